/*
 * Binds a fixed list of File models to RecyclerView rows, showing a report icon or a file icon by
 * type and a date line built from the tested or prescribed date. A row click reads the holder's
 * current adapter position, looks up that File in the same list, and hands it to the supplied
 * listener. Subclasses extend each row through initOptions, which runs after all shared fields are
 * bound.
 */
package com.zentaza.doctalk.common.viewfiles

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.helpers.DateTime
import com.zentaza.doctalk.common.models.File

import kotlinx.android.synthetic.main.layout_item_file_list.view.*

/**
 * Displays a list of files
 */
open class BaseFilesAdapter(protected val context: Context,
                            files: List<File>,
                            private val fileItemClickListener: FileItemClickListener)
    : RecyclerView.Adapter<BaseFilesAdapter.FilesViewHolder>() {

    // Item count and click lookups both index this list, so they stay in step only while it keeps
    // its size.
    private val files: List<File> = files

    interface FileItemClickListener {
        fun onFileItemClicked(file: File)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilesViewHolder {
        return FilesViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_file_list, parent, false))
    }

    override fun onBindViewHolder(holder: FilesViewHolder, position: Int) {
        val file = files.get(position)

        // Set for every row; the non-report branch may overwrite it with the description.
        holder.itemView.file_list_item_name.text = file.name

        // Default prefix for non-report files; the report branch replaces it.
        var date: String = "Prescribed on "
        val dateTime: DateTime

        if (file.type == File.REPORT) {
            // Both icons are set on every bind because holders are recycled, and a reused row
            // would otherwise keep the previous file's icon.
            holder.itemView.file_list_icon.visibility = View.INVISIBLE
            holder.itemView.report_list_icon.visibility = View.VISIBLE
            date = "Tested on "
            dateTime = DateTime(file.testedOn)
        } else {
            holder.itemView.file_list_icon.visibility = View.VISIBLE
            holder.itemView.report_list_icon.visibility = View.INVISIBLE

            // If the file has no name, show its description instead
            if (TextUtils.isEmpty(file.name)) {
                holder.itemView.file_list_item_name.text = file.description
            }
            dateTime = DateTime(file.prescribedOn)
        }

        // The match ignores case, so "Doctor" also shows the badge, while null or any other value
        // hides it.
        if ("doctor".equals(file.uploadedBy, true)) {
            holder.itemView.file_list_added_by_doctor.visibility = View.VISIBLE
        } else {
            holder.itemView.file_list_added_by_doctor.visibility = View.GONE
        }

        // The formatted date is appended to the prefix, giving for example "Tested on " followed
        // by the resource filled with day, suffix, month name and year.
        date += context.getString(R.string.date_datewithsuffix_monthandyear,
                dateTime.date, dateTime.dateSuffix, dateTime.fullMonth, dateTime.year)

        holder.itemView.file_list_item_date.text = date
        initOptions(file, holder)
    }

    /**
     * Hook for subclasses to set up extra options on a file item
     */
    open fun initOptions(file: File, holder: FilesViewHolder) {
        // do nothing
    }

    override fun getItemCount(): Int {
        return files.size
    }

    inner class FilesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    // The position is read when the click happens, so the File handed on matches
                    // the row's current place in the list.
                    fileItemClickListener.onFileItemClicked(files[adapterPosition])
                }
            })
        }
    }
}

/*
 * Shows each date as its day of month and a three-letter weekday, and highlights the one selected
 * date with an indicator, a selected colour and bold type. The owner supplies dates through
 * setData and moves the highlight through setSelectedDate. A tap only reports the date and its
 * position through the constructor lambda; the selection changes only when the owner calls
 * setSelectedDate. The selection is held as a date, not a position, and is matched by equality on
 * every bind.
 */
package com.zentaza.doctalk.app.doctor.patientschedule

import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zentaza.doctalk.app.doctor.R
import kotlinx.android.synthetic.main.layout_item_schedule_date.view.*
import org.threeten.bp.LocalDate

class DatesRecyclerAdapter(private val dateClickLambda: (LocalDate, Int) -> Unit) :
    RecyclerView.Adapter<DatesRecyclerAdapter.ScheduleDateViewHolder>() {

    /**
     * Null until setSelectedDate is first called, so no row is highlighted before then.
     */
    private var selectedDate: LocalDate? = null

    private var datesList: ArrayList<LocalDate> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleDateViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_schedule_date, parent, false)

        return ScheduleDateViewHolder(view)
    }

    /**
     * Inner so the click listener can read the adapter's current datesList.
     */
    inner class ScheduleDateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // adapterPosition is read at click time, so it follows the holder's current place
                // after list changes rather than the position it was bound at; it has none until
                // the list is laid out again after setData.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    dateClickLambda(datesList[adapterPosition], adapterPosition)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return datesList.size
    }

    override fun onBindViewHolder(holder: ScheduleDateViewHolder, position: Int) {
        val scheduleDate = datesList[position]

        holder.itemView.text_date.text = scheduleDate.dayOfMonth.toString()
        // Takes the first three letters of the enum name, so SATURDAY shows as SAT, upper case
        // whatever the locale.
        holder.itemView.text_week_day.text = scheduleDate.dayOfWeek.name.subSequence(0, 3).toString()

        // Both branches set the indicator, colours and typeface, because a recycled holder keeps
        // whatever its previous binding left.
        if (scheduleDate == selectedDate) {
            holder.itemView.image_indicator.visibility = View.VISIBLE
            holder.itemView.text_week_day.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.schedule_selected_day_text_color
                )
            )
            holder.itemView.text_date.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.schedule_selected_day_text_color
                )
            )
            holder.itemView.text_date.setTypeface(Typeface.DEFAULT_BOLD)
            holder.itemView.text_week_day.setTypeface(Typeface.DEFAULT_BOLD)
        } else {
            holder.itemView.text_date.setTypeface(Typeface.DEFAULT)
            holder.itemView.text_week_day.setTypeface(Typeface.DEFAULT)
            holder.itemView.image_indicator.visibility = View.GONE
            holder.itemView.text_week_day.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.version_two_grey
                )
            )
            holder.itemView.text_date.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.version_two_grey
                )
            )
        }
    }

    fun setData(arrayList: ArrayList<LocalDate>) {
        // Keeps the caller's list object, not a copy; the selected date is kept, so it stays
        // highlighted only if it appears in the new list.
        this.datesList = arrayList
        this.notifyDataSetChanged()
    }

    fun setSelectedDate(newDate: LocalDate) {
        val oldSelectedDate = this.selectedDate
        val newDateItemPosition = datesList.indexOfFirst { it == newDate }
        // These calls only schedule rebinds, which run on a later layout pass after selectedDate
        // is assigned below, so the new row binds as selected and the old row as unselected.
        this.notifyItemChanged(newDateItemPosition)
        this.notifyItemChanged(datesList.indexOfFirst { it == oldSelectedDate })
        this.selectedDate = newDate
    }

    fun getSelectedDatePosition() : Int {
        // Returns -1 when nothing is selected or the selected date is not in the current list.
        return datesList.indexOfFirst { it == selectedDate }
    }

}

/*
 * Shows medical records in a RecyclerView list and reports taps on them. Callers submit lists of
 * MedicalRecordUiModel through ListAdapter, which diffs each new list against the current one with
 * the callback below and then calls onCreateViewHolder and onBindViewHolder for the rows that
 * changed. Each holder writes the date, time and deleted marker into its row. It forwards taps on
 * records that are not deleted to the lambda passed to the constructor.
 */
package com.zentaza.doctalk.common.medicalrecords

import android.support.constraint.ConstraintLayout
import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zentaza.doctalk.common.R

class MedicalRecordsAdapter(private val recordClickLambda: (MedicalRecordUiModel) -> Unit) :
    ListAdapter<MedicalRecordUiModel, MedicalRecordsAdapter.MedicalRecordViewHolder>(
            MEDICAL_RECORD_DIFF_CALLBACK) {

    private companion object {
        /**
         * Rows are matched by medicalRecordUid, so a record whose other fields change keeps its
         * row and is rebound rather than removed and inserted again.
         */
        private val MEDICAL_RECORD_DIFF_CALLBACK = object : DiffUtil.ItemCallback<MedicalRecordUiModel>() {
            override fun areItemsTheSame(oldItem: MedicalRecordUiModel,
                newItem: MedicalRecordUiModel): Boolean {
                return oldItem.medicalRecordUid == newItem.medicalRecordUid
            }

            // Compared with ==, so a matched row is rebound only when equals on
            // MedicalRecordUiModel reports a difference.
            override fun areContentsTheSame(oldItem: MedicalRecordUiModel,
                newItem: MedicalRecordUiModel): Boolean {
                return oldItem == newItem
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedicalRecordViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout's params are resolved against it.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_view_item_medical_record, parent, false)
        return MedicalRecordViewHolder(view)
    }

    override fun onBindViewHolder(holder: MedicalRecordViewHolder, position: Int) {
        // getItem reads from the list most recently applied by ListAdapter, so position must come
        // from the same list.
        holder.bind(getItem(position))
    }

    inner class MedicalRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<ConstraintLayout>(R.id.layout_patient_info_medical_record).setOnClickListener {
                // The listener is attached once per holder, so the item is looked up at click time
                // because the holder is reused for other positions. A row leaving the list has none.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val uiModel = getItem(adapterPosition)
                // Deleted records stay visible in the list, but taps on them never reach
                // recordClickLambda.
                if (uiModel.isDeleted.not()) {
                    recordClickLambda(uiModel)
                }
            }
        }

        fun bind(uiModel: MedicalRecordUiModel) {
            // Views are looked up again on every bind, because the holder keeps no references to
            // them.
            itemView.findViewById<TextView>(R.id.text_date_label).text = uiModel.dateLabel
            itemView.findViewById<TextView>(R.id.text_time_label).text = uiModel.timeLabel

            // Both branches set visibility because a recycled holder may still show the marker
            // left from a deleted record it was bound to earlier.
            if (uiModel.isDeleted) {
                itemView.findViewById<TextView>(R.id.text_record_deleted).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.text_record_deleted).visibility = View.GONE
            }
        }
    }
}

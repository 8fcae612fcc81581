/*
 * Shows patient search results in a RecyclerView list, one row per DoctorSubscriber, and passes
 * row taps to the lambda given to the constructor. ListAdapter diffs each submitted list with the
 * supplied item callback. Each bind builds the row's label from the case number, full name or
 * mobile number.
 */
package com.zentaza.doctalk.app.doctor.messages

import android.content.Context
import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.common.DoctorSubscriber

class MessagesSearchAdapter(diffCallback: DiffUtil.ItemCallback<DoctorSubscriber>,
                            private val clickLambda: (DoctorSubscriber) -> Unit)
    : ListAdapter<DoctorSubscriber, MessagesSearchAdapter.MessageSearchViewHolder>(diffCallback) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessagesSearchAdapter.MessageSearchViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_message_search, parent, false)
        return MessageSearchViewHolder(view, clickLambda)
    }

    override fun onBindViewHolder(holder: MessagesSearchAdapter.MessageSearchViewHolder, position: Int) {
        val doctorSubscriber = getItem(position)
        val context: Context = holder.itemView.context
        // The label is chosen in this order. A non-empty case number wins and is formatted
        // together with the full name, even when that name is blank. Otherwise a blank name falls
        // back to the unavailable-name template filled with the mobile number, and any other name
        // is shown as it is. Example: caseNumber null and fullName "  " give the template with
        // mobileNumber.
        val searchPatientName: String = if (doctorSubscriber.caseNumber?.isNotEmpty() == true) {
            context.getString(R.string.patients_name_with_case_number,
                    doctorSubscriber.caseNumber, doctorSubscriber.fullName)
        } else {
            if (doctorSubscriber.fullName.isBlank()) {
                String.format(
                        context.getString(R.string.patient_name_unavailable),
                        doctorSubscriber.mobileNumber)
            } else {
                doctorSubscriber.fullName
            }
        }
        // The TextView is looked up again on every bind rather than kept in the holder.
        holder.itemView.findViewById<TextView>(R.id.text_messages_search_patient_name)
                .text = searchPatientName
    }

    inner class MessageSearchViewHolder(view: View,
                                        clickLambda: (DoctorSubscriber) -> Unit)
        : RecyclerView.ViewHolder(view) {
        init {
            view.setOnClickListener {
                // The item is looked up when the row is clicked, so after list updates the handler
                // gets the item now at this position, not the one first bound. A row that has just
                // been removed has no position and is ignored.
                if (adapterPosition != RecyclerView.NO_POSITION) clickLambda(getItem(adapterPosition))
            }
        }
    }
}

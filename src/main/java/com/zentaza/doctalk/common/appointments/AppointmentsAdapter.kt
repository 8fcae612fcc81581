/*
 * Binds each AppointmentUiModel to one row of the appointments list by position. Each row shows
 * date and time text and an optional colored status label. The list given at construction is read
 * in onBindViewHolder, and its size is reported by getItemCount.
 */
package com.zentaza.doctalk.common.appointments

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zentaza.doctalk.common.R

import kotlinx.android.synthetic.main.recycler_view_item_appointment.view.*

class AppointmentsAdapter(
        private val uiModels: List<AppointmentUiModel>,
        private val context: Context
) : RecyclerView.Adapter<AppointmentsAdapter.AppointmentViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppointmentViewHolder {
        // attachToRoot is false because the RecyclerView attaches row views itself; parent is
        // passed only so layout params resolve.
        val view = LayoutInflater.from(context)
                .inflate(R.layout.recycler_view_item_appointment, parent, false)
        return AppointmentViewHolder(
                view)
    }

    override fun getItemCount(): Int {
        return uiModels.size
    }

    override fun onBindViewHolder(holder: AppointmentViewHolder, position: Int) {
        val uiModel = uiModels[position]
        holder.itemView.apply {
            text_date_label.text = uiModel.dateLabel
            text_time_label.text = uiModel.timeLabel
            // Cancelled takes precedence: a model with both flags shows the cancelled label in
            // tomato. Every branch sets visibility, so a recycled row never keeps a previous row's
            // status.
            if (uiModel.cancelled) {
                val color = ContextCompat.getColor(context, R.color.tomato)
                text_appointment_status.visibility = View.VISIBLE
                text_appointment_status.setTextColor(color)
                text_appointment_status.setText(R.string.appointments_status_cancelled)
            } else if (uiModel.isUpcoming) {
                val color = ContextCompat.getColor(context, R.color.appointment_up_coming_status_background)
                text_appointment_status.visibility = View.VISIBLE
                text_appointment_status.setTextColor(color)
                text_appointment_status.setText(R.string.appointments_status_upcoming)
            } else {
                text_appointment_status.visibility = View.GONE
            }
        }
    }

    // A plain holder; the row views are reached through synthetic accessors on itemView.
    class AppointmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

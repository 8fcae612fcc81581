/*
 * Shows a doctor's appointments as rows and reports taps back through two callbacks. The owner
 * pushes each new list through update, which diffs it against the current list so only changed
 * rows are redrawn. The holders read that same list when clicked, and each bound row registers its
 * picture load in the shared disposable set.
 */
package com.zentaza.doctalk.app.doctor.patientschedule

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.common.core.UserType
import com.zentaza.doctalk.common.repos.schedules.ScheduleUiModel
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.layout_item_schedule.view.*

/**
 * One row per appointment of the day. A row tap and its options button report the row's model with
 * its current adapter position. The rows' picture loads are held in [compositeDisposable], which
 * the owner disposes when its view goes.
 */
class SchedulesRecyclerAdapter(
    private val itemClick: (ScheduleUiModel, Int) -> Unit,
    private val optionsClick: (ScheduleUiModel, Int) -> Unit
) : RecyclerView.Adapter<SchedulesRecyclerAdapter.ScheduleViewHolder>() {

    // Public so the owner can dispose it; each row only adds and removes its own loads.
    val compositeDisposable = CompositeDisposable()

    // Only ever replaced whole by update, so the diff always compares two complete lists.
    private var schedules: List<ScheduleUiModel> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_schedule, parent, false)
        return ScheduleViewHolder(view)
    }

    // Inner so it can read schedules and the callbacks. The listeners are attached once per holder
    // and look the model up at click time, so a recycled or moved row reports the appointment it
    // shows now.
    inner class ScheduleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // A row being removed by an update has no position until the list is laid out again.
            itemView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) itemClick(schedules[adapterPosition], adapterPosition)
            }
            itemView.image_button_schedule_options.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) optionsClick(schedules[adapterPosition], adapterPosition)
            }
        }
    }

    override fun getItemCount(): Int = schedules.size

    override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int) {
        val schedule = schedules[position]
        holder.itemView.text_schedule_patient_name.text = schedule.patientName
        holder.itemView.text_schedule_time.text = schedule.time
        // A null or 0 check-in time both mean not checked in, as in the options sheet.
        holder.itemView.text_schedule_checked_in.visibility =
            if (schedule.checkedInTime != null && schedule.checkedInTime != 0L) View.VISIBLE else View.GONE

        holder.itemView.profile_picture_view_schedule.apply {
            // A recycled row stops (remove disposes) the picture load of the appointment it showed.
            disposable?.also { compositeDisposable.remove(it) }
            initialize(schedule.patientUid, R.drawable.drawable_ic_patient_image_placeholder,
                R.drawable.drawable_ic_patient_image_placeholder, UserType.PATIENT)
            loadImage()
            // Adding the new load lets one dispose by the owner stop the loads of every row still
            // bound.
            disposable?.also { compositeDisposable.add(it) }
        }
    }

    fun update(schedules: List<ScheduleUiModel>) {
        // calculateDiff runs on the calling thread and must see the old list, so it runs before
        // the swap.
        val diffResult = DiffUtil.calculateDiff(SchedulesDiffCallback(this.schedules, schedules))
        this.schedules = schedules
        // The new list is in place before notifications go out, because rows rebound after them
        // read schedules and getItemCount.
        diffResult.dispatchUpdatesTo(this)
    }

    fun clear() {
        // Clearing goes through the diff too, so rows leave through removal notifications rather
        // than a full reset.
        update(emptyList())
    }
}

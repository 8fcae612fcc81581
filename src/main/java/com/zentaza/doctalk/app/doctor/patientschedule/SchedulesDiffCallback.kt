/*
 * Lets DiffUtil compare two snapshots of schedule UI models by position.
 */
package com.zentaza.doctalk.app.doctor.patientschedule

import android.support.v7.util.DiffUtil
import com.zentaza.doctalk.common.repos.schedules.ScheduleUiModel

class SchedulesDiffCallback(
        private val old: List<ScheduleUiModel>,
        private val new: List<ScheduleUiModel>) : DiffUtil.Callback() {
    /**
     * Both the identity check and the content check use equals, so any changed field is reported
     * as a removal plus an insertion rather than an in-place change.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        old[oldItemPosition] == new[newItemPosition]

    override fun getOldListSize(): Int = old.size

    override fun getNewListSize(): Int = new.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        old[oldItemPosition] == new[newItemPosition]
}

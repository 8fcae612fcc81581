/*
 * Carries one appointment's date and time labels and status flags to the list as a Parcelable;
 * cancelled has no default, so every construction must supply it.
 */
package com.zentaza.doctalk.common.appointments

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class AppointmentUiModel(
        val dateLabel: String = "",
        val timeLabel: String = "",
        val isUpcoming: Boolean = false,
        val cancelled: Boolean
) : Parcelable

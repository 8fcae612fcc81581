/*
 * Holds one medical record's display data, with date and time labels as strings, and is Parcelable
 * through @Parcelize so it fits in Bundles and Intents.
 */
package com.zentaza.doctalk.common.medicalrecords

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.Date

@Parcelize
data class MedicalRecordUiModel(
  val medicalRecordUid: String,
  val patientUid: String,
  val doctorUid: String,
  val followUpDate: Date?,
  val consultationCharge: Int?,
  val referredTo: String?,
  val suggestedDocTalkPlanDuration: Double?,
  val dateLabel: String,
  val timeLabel: String,
  val isDeleted: Boolean
) : Parcelable

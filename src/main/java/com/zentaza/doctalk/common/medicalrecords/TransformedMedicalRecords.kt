/*
 * A Result holding display-ready records; the view model emits it in place of Found.
 */
package com.zentaza.doctalk.common.medicalrecords

import com.zentaza.doctalk.common.core.Result

internal class TransformedMedicalRecords(val uiModels: List<MedicalRecordUiModel>) : Result()

package com.zentaza.doctalk.app.doctor.medicalhistory

import com.zentaza.doctalk.common.core.Result

/**
 * Result that carries the transformed medical history UI model.
 */
internal class TransformedMedicalHistory(val uiModel: MedicalHistoryUiModel) : Result()

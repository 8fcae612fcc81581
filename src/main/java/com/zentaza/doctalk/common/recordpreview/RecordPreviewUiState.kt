/*
 * Lists the states the preview view model emits. The activity maps each one to a screen change,
 * and Error carries an optional toast message.
 */
package com.zentaza.doctalk.common.recordpreview

import com.zentaza.doctalk.common.repos.medicalrecords.MedicalRecordShallowDataModel

sealed class RecordPreviewUiState {
    object InitialState: RecordPreviewUiState()
    object Loading: RecordPreviewUiState()
    class Error(val message: String?): RecordPreviewUiState()
    class ShowRecordPreview(val record: MedicalRecordShallowDataModel): RecordPreviewUiState()
}

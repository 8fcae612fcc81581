/*
 * Defines the only intent the preview screen sends, which asks to load the record with this uid.
 */
package com.zentaza.doctalk.common.recordpreview

sealed class RecordPreviewUiIntent {
    class GetRecordUiIntent(val medicalRecordUid: String): RecordPreviewUiIntent()
}

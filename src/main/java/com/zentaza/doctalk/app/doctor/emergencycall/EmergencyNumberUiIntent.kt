/*
 * Requests the emergency-number screen sends its view model: load the stored number, or save a
 * typed one.
 */
package com.zentaza.doctalk.app.doctor.emergencycall

sealed class EmergencyNumberUiIntent {
    class UpdateEmergencyNumber(val number: String, val doctorUid: String) : EmergencyNumberUiIntent()
    class GetEmergencyNumber(val doctorUid: String) : EmergencyNumberUiIntent()
}

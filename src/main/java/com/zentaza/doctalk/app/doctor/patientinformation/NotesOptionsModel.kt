/*
 * Holds one string resource ID used as a notes option label.
 */
package com.zentaza.doctalk.app.doctor.patientinformation

import android.support.annotation.StringRes

class NotesOptionsModel(
        @param:StringRes val notesOptionsRes: Int)

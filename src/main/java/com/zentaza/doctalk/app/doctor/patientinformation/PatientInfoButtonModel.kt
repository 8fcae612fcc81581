/*
 * Pairs a button's label string resource with its drawable resource and compares them by value.
 */
package com.zentaza.doctalk.app.doctor.patientinformation

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

data class PatientInfoButtonModel(
        @StringRes val buttonTextRes: Int,
        @DrawableRes val buttonDrawableRes: Int
)

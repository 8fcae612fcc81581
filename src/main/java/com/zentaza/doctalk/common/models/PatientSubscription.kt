/*
 * Models one subscription entry whose key is read from the snapshot, while Exclude keeps the key
 * out of what is written.
 */
package com.zentaza.doctalk.common.models

import com.google.firebase.database.Exclude

/**
 * One of a patient's subscriptions, stored at patientSubscriptions/<patientUid>/<doctorUid>. The
 * key (the doctor's uid) comes from the snapshot, not from the stored value.
 */
class PatientSubscription {
    @get:Exclude
    var key: String? = null
}

package com.zentaza.doctalk.app.doctor.repos.payments

import com.zentaza.doctalk.common.core.Action

/**
 * doctorUid may be null here, but patientUid is always required.
 */
data class GetPaymentAction(
        val doctorUid: String?,
        val patientUid: String
) : Action()

package com.zentaza.doctalk.app.doctor.repos.payments

import com.zentaza.doctalk.common.core.Action

/**
 * Both uids are required: they name the path v2/payments/{doctorUid}/{patientUid}.
 */
data class GetPaymentAction(
        val doctorUid: String,
        val patientUid: String
) : Action()

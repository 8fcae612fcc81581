package com.zentaza.doctalk.app.doctor.repos.payments

import com.zentaza.doctalk.common.core.Action

/**
 * doctorUid cannot be null for this action.
 */
data class GetPaymentsAction(
        val doctorUid: String
) : Action()

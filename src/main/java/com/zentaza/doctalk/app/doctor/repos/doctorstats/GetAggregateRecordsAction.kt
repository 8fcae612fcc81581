/*
 * Request naming the doctor UID whose aggregate records count should be fetched.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

import com.zentaza.doctalk.common.core.Action

data class GetAggregateRecordsAction(val doctorUid: String) : Action()

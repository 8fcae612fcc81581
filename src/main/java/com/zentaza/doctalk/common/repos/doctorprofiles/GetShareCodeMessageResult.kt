/*
 * Outcomes of a share code message request, where Success and Error both carry a nullable message
 * string.
 */
package com.zentaza.doctalk.common.repos.doctorprofiles

import com.zentaza.doctalk.common.core.Result

sealed class GetShareCodeMessageResult : Result() {
    object InFlight : GetShareCodeMessageResult()
    class Success (val message: String?) : GetShareCodeMessageResult()
    class Error (val message: String?) : GetShareCodeMessageResult()
}

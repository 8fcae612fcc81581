/*
 * Enumerates three patient groups, each paired with a fixed string groupName.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

enum class PatientGroup(
        val groupName: String) {
    AllPatients("allPatients"),
    DocTalkPatients("docTalkPatients"),
    NonDocTalkPatients("nonDocTalkPatients")
}

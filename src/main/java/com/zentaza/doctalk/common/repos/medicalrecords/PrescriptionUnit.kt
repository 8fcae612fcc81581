/*
 * Names prescription dose units; each value holds a lowercase label except NA's N/A.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

enum class PrescriptionUnit(val value: String) {
    MG("mg"),
    MEG("meg"),
    IU("iu"),
    UNITS("units"),
    GM("gm"),
    DROPS("drops"),
    ML("ml"),
    MILLION_SPORES("million spores"),
    NA("N/A")
}

/*
 * Names how often a prescribed dose is given; each constant carries a readable label in value.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

enum class PrescriptionFrequency(val value: String) {
    MORNING("Morning"),
    AFTERNOON("Afternoon"),
    NIGHT("Night"),
    ONCE("Once"),
    TWICE("Twice"),
    THRICE("Thrice"),
    FOUR_TIMES("4 times"),
    WEEKLY("Weekly"),
    STAT("Stat"),
    SOS("SoS")
}

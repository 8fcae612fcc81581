/*
 * Maps blood groups to display labels and back; fromSimpleName returns the constant whose label
 * matches, falling back to UNKNOWN for any unmatched text.
 */
package com.zentaza.doctalk.common.models

enum class BloodGroup(val simpleName: String) {

    UNKNOWN(""),
    O_NEGATIVE("O Negative (O-)"),
    O_POSITIVE("O Positive (O+)"),
    A_NEGATIVE("A Negative (A-)"),
    A_POSITIVE("A Positive (A+)"),
    B_NEGATIVE("B Negative (B-)"),
    B_POSITIVE("B Positive (B+)"),
    AB_NEGATIVE("AB Negative (AB-)"),
    AB_POSITIVE("AB Positive (AB+)");

    companion object {
        @JvmStatic
        fun fromSimpleName(simpleName: String): BloodGroup {
            // The match is exact and case-sensitive, so "o positive (o+)" yields UNKNOWN.
            val index = values().map { it.simpleName }.indexOf(simpleName)
            return if (index != -1) values()[index] else UNKNOWN
        }
    }
}

/*
 * Parses gender from display text, turning null or unmatched input into UNKNOWN.
 */
package com.zentaza.doctalk.common.models

enum class Gender {

    MALE,
    FEMALE,
    UNKNOWN;

    companion object {
        @JvmStatic
        fun fromSimpleName(simpleName: String?): Gender {
            return if (simpleName == null) {
                UNKNOWN
            } else {
                // Compares against names like "Male", so "MALE" or "male" map to UNKNOWN.
                val index = values().map { it.name.toLowerCase().capitalize() }.indexOf(simpleName)
                if (index != -1) values()[index] else UNKNOWN
            }
        }
    }
}

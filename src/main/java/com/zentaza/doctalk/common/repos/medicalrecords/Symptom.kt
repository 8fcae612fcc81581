/*
 * Holds a symptom's name, creation time, selection count, and new and hidden flags.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

import java.util.Date

data class Symptom(
    var id: String = "",
    val name: String = "",
    val createdAt: Date = Date(),
    val numberOfSelections: Int = 0,
    val isNew: Boolean = false,
    val isHidden: Boolean = false
)

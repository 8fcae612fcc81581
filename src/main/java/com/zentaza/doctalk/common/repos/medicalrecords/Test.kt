/*
 * Holds a named test entry with timestamps, a selection count and two flags.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

import java.util.Date

/**
 * Every parameter has a default, so it can be built with no arguments; id alone is var and can be
 * reassigned.
 */
data class Test(
    var id: String = "",
    val name: String = "",
    val createdAt: Date = Date(),
    val updatedAt: Date = Date(),
    val numberOfSelections: Int = 0,
    val isNew: Boolean = false,
    val isHidden: Boolean = false,
)

/*
 * Holds a named vital entry with a numeric reading, a quantity string, timestamps, a selection
 * count and flags.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

import java.util.Date

/**
 * Unlike Test, id has no default, so every construction must supply it; each Date() default is
 * taken when the instance is built.
 */
data class Vital(
    var id: String,
    val name: String = "",
    val createdAt: Date = Date(),
    val updatedAt: Date = Date(),
    val reading: Double = 0.0,
    val quantity: String = "",
    val numberOfSelections: Int = 0,
    val isNew: Boolean = false,
    val isHidden: Boolean = false
)

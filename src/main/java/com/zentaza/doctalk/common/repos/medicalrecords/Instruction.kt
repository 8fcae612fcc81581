/*
 * Plain data holder for a named instruction with timestamps, a selection count and two flags.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

import java.util.Date

/**
 * Only id is a var, so it can be assigned after the instance is built.
 */
data class Instruction(
        var id: String = "",
        val name: String = "",
        val createdAt: Date = Date(),
        val updatedAt: Date = Date(),
        val numberOfSelections: Int = 0,
        val isNew: Boolean = false,
        val isHidden: Boolean = false
)

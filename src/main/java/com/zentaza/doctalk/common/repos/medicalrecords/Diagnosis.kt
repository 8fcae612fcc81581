/*
 * Holds one diagnosis entry; every property has a default, so a no-argument constructor exists.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

import java.util.Date

data class Diagnosis(
    var id: String = "",
    val name: String = "",
    val createdAt: Date = Date(),
    val updatedAt: Date = Date(),
    val numberOfSelections: Int = 0,
    val isHidden: Boolean = false,
    val isNew: Boolean = false
)

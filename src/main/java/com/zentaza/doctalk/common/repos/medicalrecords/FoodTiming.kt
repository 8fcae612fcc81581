/*
 * Options for timing relative to food, each carrying a text value.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

enum class FoodTiming(val value: String) {
    BEFORE("Before Food"),
    AFTER("After Food"),
    EMPTY_STOMACH("Empty Stomach"),
    NA("N/A")
}

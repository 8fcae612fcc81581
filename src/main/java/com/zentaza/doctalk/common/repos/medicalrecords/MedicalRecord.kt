package com.zentaza.doctalk.common.repos.medicalrecords

/**
 * "hh" is a 12-hour clock and "a" adds the AM/PM marker.
 */
const val PATIENT_INFO_TIME_FORMAT = "hh:mm a" // For example: 08:15 AM
const val PATIENT_INFO_DATE_FORMAT = "MMM dd, yyyy" // For example: Feb 11, 2021
/**
 * The date comes first, then the time, joined by a single space.
 */
const val PATIENT_INFO_DATE_TIME_FORMAT = "$PATIENT_INFO_DATE_FORMAT $PATIENT_INFO_TIME_FORMAT"

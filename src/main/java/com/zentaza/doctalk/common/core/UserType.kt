/*
 * Lists the two kinds of user the code tells apart: patient and doctor.
 */
package com.zentaza.doctalk.common.core

enum class UserType {
    PATIENT,
    DOCTOR
}

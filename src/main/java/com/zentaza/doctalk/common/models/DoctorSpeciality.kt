package com.zentaza.doctalk.common.models

//Class representing the doctor speciality (Pediatrician, Gynecologist, etc)
enum class DoctorSpeciality(val simpleName: String) {

    /**
     * Unlike BloodGroup, there is no UNKNOWN entry or lookup by label here.
     */
    GYNAECOLOGIST("Gynaecologist"),
    PEDIATRICIAN("Pediatrician");

}

/*
 * Packs the four doctor sign-up fields into a string map and sends it through the injected
 * DoctorDetailsService. Any response becomes true.
 */
package com.zentaza.doctalk.app.doctor.common;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class DoctorDetailsModel {
    private DoctorDetailsService doctorDetailsService;

    public DoctorDetailsModel(DoctorDetailsService doctorDetailsService) {
        this.doctorDetailsService = doctorDetailsService;
    }

    public Observable<Boolean> saveDoctorDetails(String mobileNumber, String doctorName,
                                                 String speciality, String city) {
        Map<String, String> payload = new HashMap<>();
        payload.put("mobileNumber", mobileNumber);
        payload.put("doctorName", doctorName);
        payload.put("speciality", speciality);
        payload.put("city", city);
        // The response body is discarded, and errors from the service reach the subscriber
        // unchanged, because map only transforms emitted items.
        return doctorDetailsService.saveDoctorDetails(payload)
                .map(response -> true);
    }
}

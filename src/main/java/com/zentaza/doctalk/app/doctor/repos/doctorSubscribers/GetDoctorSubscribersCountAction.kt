/*
 * Carries the doctor uid whose subscriber node the count query reads.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorSubscribers

class GetDoctorSubscribersCountAction constructor(val doctorUid: String)

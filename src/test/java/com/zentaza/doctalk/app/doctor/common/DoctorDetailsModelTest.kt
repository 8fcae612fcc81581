/*
 * Checks that DoctorDetailsModel sends a doctor sign-up through a Retrofit service to the local
 * backend and reports true. The backend is started and stopped around the test and records each
 * sign-up request, so the last one can be compared field by field.
 */
package com.zentaza.doctalk.app.doctor.common

import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.app.doctor.addpatient.RetrofitProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class DoctorDetailsModelTest {

    @Before
    fun startBackend() = BackendServer.start()

    @After
    fun stopBackend() = BackendServer.stop()

    @Test
    fun requestsASignUpFromTheBackend() {
        val service = RetrofitProvider.provide(RuntimeEnvironment.getApplication()).create(DoctorDetailsService::class.java)

        var saved: Any? = null
        DoctorDetailsModel(service).saveDoctorDetails("+919876543210", "Dr. Meera Iyer", "Pediatrician", "Pune")
                .subscribe({ saved = it }, { saved = it })
        idleUntil { saved != null }

        assertEquals(true, saved)
        assertEquals(mapOf("mobileNumber" to "+919876543210", "doctorName" to "Dr. Meera Iyer",
                "speciality" to "Pediatrician", "city" to "Pune"), BackendServer.getSignUpRequests().last())
    }
}

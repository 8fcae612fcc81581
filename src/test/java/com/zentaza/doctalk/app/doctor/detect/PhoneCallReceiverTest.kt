/*
 * Tests that an incoming call from a connected patient shows that patient's name over the screen.
 * ring() sends the phone-state broadcasts in order: ringing, then off-hook, then idle. The
 * receiver starts DetectPatientService, which the test creates and starts by hand. The test then
 * reads the overlay views the window manager holds. It checks that answering stops the service and
 * removes the overlay.
 */
package com.zentaza.doctalk.app.doctor.detect

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.WindowManager
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.signInDoctor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class PhoneCallReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signInWithAPatient() {
        val doctorUid = signInDoctor()
        // as the backend's connectPatient leaves it
        FirebaseDatabase.getInstance().reference.child("doctorSubscribers/$doctorUid/p1")
                .setValue(mapOf("fullName" to "Asha Rao", "mobileNumber" to "+919876543210", "caseNumber" to ""))
        // Idles the main looper so the subscriber write is handled before any test runs.
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The incoming number is added only when given, so broadcasts without it can be sent; idling
     * afterwards lets the receiver act.
     */
    private fun phoneState(state: String, number: String?) = app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, state).apply { number?.let { putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, it) } }).also { idle() }

    /**
     * The shadow window manager lists every added view; those holding a patient-name view are the
     * overlays.
     */
    private fun overlayTexts() = (shadowOf(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager) as ShadowWindowManagerImpl)
            .views.mapNotNull { it.findViewById<TextView>(R.id.text_patient_name)?.text?.toString() }

    /**
     * The call rings: the service the receiver starts shows the caller's name until the call is answered, then goes.
     * The broadcasts after the ringing carry [endNumber] (many phones send them without the number).
     */
    private fun ring(number: String, endNumber: String? = number): List<String> {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number)
        val started = shadowOf(app).nextStartedService
        assertEquals(DetectPatientService::class.java.name, started.component!!.className)
        // Robolectric does not run a started service, so it is built from the started intent and
        // given one start command.
        val service = Robolectric.buildService(DetectPatientService::class.java, started).create().startCommand(0, 1)
        // The service must have gone into the foreground under notification id 12.
        assertEquals(12, shadowOf(service.get()).lastForegroundNotificationId)
        idle()
        val shown = overlayTexts()

        // Answering the call must stop the service, and destroying it must remove the overlay.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, endNumber)
        assertEquals(DetectPatientService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        assertEquals(emptyList<String>(), overlayTexts())
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, endNumber)
        return shown
    }

    @Test
    fun aPatientsCallShowsTheirName() {
        // The first ring's later broadcasts carry no number, yet the name must still show and the
        // service still stop.
        assertEquals(listOf("Asha Rao"), ring("+919876543210", endNumber = null))
        assertEquals(listOf("Asha Rao"), ring("+919876543210"))
    }

    @Test
    fun anUnknownOrUnnamedCallerShowsNothing() {
        assertEquals(emptyList<String>(), ring("+911112223334"))

        // a patient entry without a name: nothing to show, and the failed lookup does not crash the app
        FirebaseDatabase.getInstance().reference.child("doctorSubscribers/${FirebaseAuth.getInstance().currentUser!!.uid}/p2")
                .setValue(mapOf("mobileNumber" to "+919811122233", "caseNumber" to ""))
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Errors thrown on other threads would otherwise go unseen; this handler collects them so
        // the test can require none, and finally restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler { _, error -> crashes += error }
        try {
            assertEquals(emptyList<String>(), ring("+919811122233"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }
}

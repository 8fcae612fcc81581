/*
 * Runs SplashActivity against BackendServer, whose bootstrap JSON decides what the update check
 * answers. One test walks four answers in turn. With no answer the splash goes straight to
 * EntryActivity and finishes. With a required update it shows a dialog that back does not close
 * and starts nothing. With an optional update or an alert, the dialog's button leads on to
 * EntryActivity. The server is started before each test and stopped after it. Its JSON is cleared
 * first, so the next test begins with no answer.
 */
package com.zentaza.doctalk.app.doctor.splash

import android.app.AlertDialog
import android.content.DialogInterface
import com.zentaza.doctalk.app.doctor.TestDoctorApplication
import com.zentaza.doctalk.app.doctor.onboarding.EntryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Before
    fun startBackend() = BackendServer.start()

    @After
    fun stopBackend() {
        BackendServer.setBootstrapJson(null)
        BackendServer.stop()
    }

    /** Starts the splash with this update-check answer; returns the dialog it shows, if any, once it has answered. */
    private fun splash(bootstrapJson: String?): Pair<SplashActivity, AlertDialog?> {
        BackendServer.setBootstrapJson(bootstrapJson)
        // Clears the remembered latest dialog, so a dialog left from an earlier case in the same
        // test is not taken as this splash's.
        ShadowDialog.reset()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash answers in one of two ways, by showing a dialog or by finishing, so the
        // looper runs until either one happens.
        TestDoctorApplication.idleUntil { ShadowDialog.getLatestDialog() != null || splash.isFinishing }
        // The result is null when the splash finished without a dialog.
        return splash to ShadowDialog.getLatestDialog() as AlertDialog?
    }

    private fun assertEntryStarted(splash: SplashActivity) {
        // Reading nextStartedActivity takes that start off the application's queue, so each check
        // sees only the start that follows it.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // If nothing was started, next is null and the check fails.
        assertEquals(EntryActivity::class.java.name, next.component!!.className)
        assertEquals(true, splash.isFinishing)
    }

    @Test
    fun updateGateAnswers() {
        // nothing to do: straight on to the entry screen
        splash(null).let { (splash, dialog) ->
            assertNull(dialog)
            assertEntryStarted(splash)
        }
        // required update: a dialog that can't be left
        splash("""{"requiredUpdate":{"minimumVersionCode":2,"message":"Please update"}}""").let { (splash, dialog) ->
            assertEquals(true, dialog!!.isShowing)
            // A back press must leave the required-update dialog on screen.
            dialog.onBackPressed()
            assertEquals(true, dialog.isShowing)
            assertFalse(splash.isFinishing)
            // Nothing may be started while a required update blocks the way.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
            // Closes the dialog before the next case builds a new splash.
            dialog.dismiss()
        }
        // optional update, "Later": on to the entry screen
        splash("""{"optionalUpdate":{"minimumVersionCode":2,"message":"A new version"}}""").let { (splash, dialog) ->
            dialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            // Finishing is awaited after the tap, because the move to the entry screen follows the
            // click and is not part of it.
            TestDoctorApplication.idleUntil { splash.isFinishing }
            assertEntryStarted(splash)
        }
        // alert, "OK": on to the entry screen
        splash("""{"alert":{"message":"Maintenance tonight"}}""").let { (splash, dialog) ->
            assertEquals("Maintenance tonight", shadowOf(dialog).message.toString())
            // The assertion above reads the dialog's message before its button is tapped.
            dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            TestDoctorApplication.idleUntil { splash.isFinishing }
            assertEntryStarted(splash)
        }
    }
}

/*
 * Checks the instance-id refresh service. While signed out it stores no token. Once signed in it
 * writes the current token under refreshTokens/<uid>/<device id>. A screen's logout then removes
 * that doctor's whole token node and signs out of FirebaseAuth.
 */
package com.zentaza.doctalk.app.doctor.notifications

import android.content.Intent
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId
import com.zentaza.doctalk.app.doctor.TestDoctorApplication
import com.zentaza.doctalk.app.doctor.doctornotes.TextNotesActivity
import com.zentaza.doctalk.app.doctor.signInDoctor
import com.zentaza.doctalk.common.core.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DocTalkFirebaseInstanceIdServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun refreshToken() {
        // Started with the instance-id event intent, flags 0 and start id 1, as a token refresh
        // would start it.
        Robolectric.buildService(DocTalkFirebaseInstanceIdService::class.java, Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1)
        idle()
    }

    @Test
    fun aNewTokenIsStoredForTheDeviceUntilSignOut() {
        // The test application's fixed device id is the key the token is stored under.
        val deviceId = TestDoctorApplication.DEVICE_ID
        // signed out: nothing is stored
        refreshToken()
        assertNull(FirebaseDatabase.valueAt("refreshTokens"))

        val uid = signInDoctor()
        idle()
        refreshToken()
        assertEquals(FirebaseInstanceId.getInstance().token, FirebaseDatabase.valueAt("refreshTokens/$uid/$deviceId"))

        // sign-out, as a screen's logout() does it
        val screen = Robolectric.buildActivity(TextNotesActivity::class.java, TextNotesActivity.createIntent(app, "p1")).setup().get()
        // logout is not public on BaseActivity, so it is called by reflection on a screen that
        // extends it.
        BaseActivity::class.java.getDeclaredMethod("logout").apply { isAccessible = true }.invoke(screen)
        idle()
        // The whole uid node goes, not just this device's entry.
        assertNull(FirebaseDatabase.valueAt("refreshTokens/$uid"))
        assertNull(FirebaseAuth.getInstance().currentUser)
    }
}

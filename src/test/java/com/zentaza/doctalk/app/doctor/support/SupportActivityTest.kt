/*
 * Signs in a doctor and drives the two buttons of SupportActivity. With no app able to handle a
 * mailto SENDTO intent, the email button shows a toast that gives the support address. Once a mail
 * activity is registered with the shadow package manager, the same tap starts a SENDTO intent.
 * That intent carries the address and the subject "DOCTOR SUPPORT " followed by the doctor's uid.
 * The chat button is checked only through a log entry under the "Intercom" tag.
 */
package com.zentaza.doctalk.app.doctor.support

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.signInDoctor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SupportActivityTest {

    @Test
    fun mailsSupportWithTheDoctorsUidOrSaysWhereToWriteAndOpensTheConversations() {
        val uid = signInDoctor()
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(SupportActivity::class.java, Intent(app, SupportActivity::class.java)).setup().get()

        activity.findViewById<android.view.View>(R.id.button_support_email).performClick()
        assertEquals("You don't have a supported email app. Please reach out to us at support@example.com",
                ShadowToast.getTextOfLatestToast())

        // A mail compose activity that exists only in the shadow package manager.
        val mailApp = ComponentName("org.example.mail", "org.example.mail.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(mailApp)
        // An implicit startActivity intent resolves only to filters that include CATEGORY_DEFAULT,
        // so the filter needs that category as well as the SENDTO action and the mailto scheme.
        shadowOf(app.packageManager).addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("mailto")
        })
        activity.findViewById<android.view.View>(R.id.button_support_email).performClick()
        // The second tap must start an activity now that a handler exists.
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertArrayEquals(arrayOf("support@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("DOCTOR SUPPORT $uid", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        activity.findViewById<android.view.View>(R.id.button_support_chat).performClick()
        // The chat tap is proven by a log line mentioning the conversations list.
        assertTrue(ShadowLog.getLogsForTag("Intercom").any { it.msg.contains("conversations list") })
    }
}

/*
 * Checks both legal links on the doctor's password step: the intent from each click builds a page
 * activity, whose title, WebView URL and up arrow are checked against the app's string resources.
 */
package com.zentaza.doctalk.common.termsorprivacy

import android.support.v7.app.ActionBar
import android.view.View
import android.webkit.WebView
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.onboarding.GetPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TermsOrPrivacyActivityTest {

    @Test
    fun passwordStepOpensTheTermsAndThePrivacyPages() {
        val app = RuntimeEnvironment.getApplication()
        // None of these arguments is checked below; they only let the password screen start.
        val password = Robolectric.buildActivity(GetPasswordActivity::class.java, GetPasswordActivity.createIntent(app,
                "+919876543210", "Asha", "Rao", "Pediatrician", "Pune", 500, 800, "asha@example.com", null, "DOC42")).setup().get()
        for ((link, title, url) in listOf(
                Triple(R.id.text_terms_conditions, R.string.terms_conditions_text, R.string.terms_and_conditions_url),
                Triple(R.id.text_privacy_policy, R.string.privacy_policy_text, R.string.privacy_policy_url))) {
            password.findViewById<View>(link).performClick()
            // nextStartedActivity consumes the queued intent, so each pass reads the intent its
            // own click started.
            val intent = shadowOf(app).nextStartedActivity
            val page = Robolectric.buildActivity(TermsOrPrivacyActivity::class.java, intent).setup().get()
            assertEquals(app.getString(title), page.title)
            assertEquals(app.getString(url), shadowOf(page.findViewById<WebView>(R.id.web_view_conditions_privacy)).lastLoadedUrl)
            // Masking the display options with DISPLAY_HOME_AS_UP gives nonzero only when the up
            // arrow is shown.
            assertTrue("Up arrow", page.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        }
    }
}

/*
 * Shows either the terms and conditions or the privacy policy in a WebView, chosen by a string
 * extra that createIntent sets. onCreate inflates the layout and calls showWebPage. That method
 * sets the title and takes the matching URL from string resources. Its client shows a progress
 * dialog while a page loads and hides it once loading finishes or fails.
 */
package com.zentaza.doctalk.common.termsorprivacy

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.core.BaseActivity
import kotlinx.android.synthetic.main.activity_terms_or_privacy.*

class TermsOrPrivacyActivity : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_terms_or_privacy)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		showWebPage()
	}

	private fun showWebPage() {
		// Only the value t&c selects the terms page, so a missing extra, privacy or any other
		// value shows the privacy policy.
		val url = if (intent.getStringExtra(EXTRA_TYPE) != null &&
			intent.getStringExtra(EXTRA_TYPE) == EXTRA_TERMS_AND_CONDITIONS) {
				title = getString(R.string.terms_conditions_text)
				getString(R.string.terms_and_conditions_url)
			} else {
				title = getString(R.string.privacy_policy_text)
				getString(R.string.privacy_policy_url)
			}
		val webViewClient = object: WebViewClient() {

			override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
				showProgressDialog("Loading")
			}

			override fun onPageFinished(view: WebView, url: String) {
				hideProgressDialog()
			}

			// Failures before M arrive through this overload and later ones through the
			// request-based overload below, and both hide the dialog after a failed load.
			override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
				hideProgressDialog()
			}

			@TargetApi(Build.VERSION_CODES.M)
			override fun onReceivedError(view: WebView, req: WebResourceRequest, error: WebResourceError) {
				hideProgressDialog()
			}
		}
		web_view_conditions_privacy.webViewClient = webViewClient
		// Scale 1 with a wide viewport opens the page zoomed out to its full width.
		web_view_conditions_privacy.setInitialScale(1)
		web_view_conditions_privacy.settings.useWideViewPort = true
		web_view_conditions_privacy.loadUrl(url)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			// The up arrow enabled in onCreate acts like the back button.
			android.R.id.home -> {
				onBackPressed()
				return true
			}
		}
		return super.onOptionsItemSelected(item)
	}

	companion object {
		private const val EXTRA_TYPE = "EXTRA_TYPE"
		const val EXTRA_PRIVACY_POLICY = "privacy"
		const val EXTRA_TERMS_AND_CONDITIONS = "t&c"

		@JvmStatic
		fun createIntent(context: Context, type: String): Intent {
			val intent = Intent(context, TermsOrPrivacyActivity::class.java)
			intent.putExtra(EXTRA_TYPE, type)
			return intent
		}
	}
}

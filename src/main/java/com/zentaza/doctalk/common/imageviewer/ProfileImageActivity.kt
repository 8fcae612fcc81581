/*
 * Shows a user's profile picture full screen. onCreate reads the user id and timestamp from the
 * intent and subscribes to ImageModel's drawable stream. Each emitted drawable goes into the photo
 * view, and the screen switches from loading to content. A failure shows an error view. Clicking
 * it shows loading and, 300 ms later, checks the network.
 */
package com.zentaza.doctalk.common.imageviewer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.helpers.ConnectionDetector
import kotlinx.android.synthetic.main.activity_profile_image.*

class ProfileImageActivity : BaseImageActivity() {

    companion object {
        private const val EXTRA_UID = "EXTRA_UID"
        private const val EXTRA_TIMESTAMP = "EXTRA_TIMESTAMP"

        @JvmStatic
        fun createIntent(context: Context, userId: String?, timestamp: Long?): Intent =
                Intent(context, ProfileImageActivity::class.java)
                        .putExtra(EXTRA_UID, userId)
                        .putExtra(EXTRA_TIMESTAMP, timestamp)
    }

    private lateinit var userId: String

    private var timestamp: Long = 0

    override fun getLayoutId(): Int = R.layout.activity_profile_image

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        userId = intent.getStringExtra(EXTRA_UID)
        // A missing or null timestamp reads as 0.
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0)

        val subscription = ImageModel.INSTANCE
                .getProgressiveProfilePicDrawable(this, userId, timestamp)
                .doOnSubscribe { showLoading() }
                .subscribe({
                    photo_view.setImageDrawable(it)
                    showContent()
                },
                {
                    showError(createErrorClickListener())
                })

        addCreateSubscription(subscription)
    }

    fun showErrorIfOffline() {
        if (!ConnectionDetector.isNetworkAvailable(this)) showOffline()
        else showLoading(R.color.dark_grey)
    }

    private fun createErrorClickListener() =
            View.OnClickListener {
                showLoading(R.color.dark_grey)
                // After the 300 ms pause, the offline state is shown if no network is available.
                // Otherwise the loading view stays up on dark grey.
                Handler().postDelayed({ showErrorIfOffline() }, 300)
            }
}

package com.zentaza.doctalk.common.imageviewer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.extensions.ui.UiExtensions
import com.github.chrisbanes.photoview.PhotoView
import java.io.File
import kotlin.jvm.JvmStatic

/**
 * Activity that displays the uploaded image preview.
 */
class UploadImagePreviewActivity : BaseImageActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing path extra makes the File constructor throw, so launch only through
        // createIntent.
        val localFileUri = Uri.fromFile(File(intent.getStringExtra(EXTRA_FILE_PATH)))

        // Handle confirmation
        findViewById<Button>(R.id.button_confirm_image).setOnClickListener {
            val resultIntent = Intent()
            // The result holds the plain path, not the URI string, under the same key the launch
            // intent used.
            resultIntent.putExtra(EXTRA_FILE_PATH, localFileUri.getPath()) // Pass the selected media back to the caller
            setResult(RESULT_OK, resultIntent) // Pass back OK result with the given data
            finish() // Finish the container activity
        }

        // The confirm button is already wired, so it works even while the image is still loading
        // or has failed.
        fetchImage(localFileUri)
    }

    /**
     * Fetch the image that is to be previewed and display it.
     *
     * @param localFileUri the local file URI
     */
    private fun fetchImage(localFileUri: Uri) {
        val dimension = UiExtensions.getScreenDimensions(this@UploadImagePreviewActivity)

        // The image is sized to the screen dimensions; a load failure shows the error view instead
        // of throwing.
        val subscription = ImageModel.INSTANCE.getFileImageDrawableFromUrl(this@UploadImagePreviewActivity, localFileUri, dimension)
                .doOnSubscribe { showLoading(R.color.dark_grey) }
                .subscribe({ bitmap ->
                    val imageView = findViewById<PhotoView>(R.id.photo_view)
                    imageView.setImageBitmap(bitmap)
                    showContent()
                },
                        { showError() })

        // The subscription is handed to addCreateSubscription rather than kept in this method.
        this@UploadImagePreviewActivity.addCreateSubscription(subscription)
    }

    override fun getLayoutId(): Int = R.layout.activity_upload_image_preview

    companion object {

        /** The image path intent extra. */
        const val EXTRA_FILE_PATH = "EXTRA_FILE_PATH"

        /**
         * Creates an intent that can be used by an activity that needs to show an
         * upload image preview
         *
         * @param context the context of the activity
         * @param path the file path for the image to preview
         * @return an intent to be used to launch the upload image preview
         */
        @JvmStatic
        fun createIntent(context: Context, path: String): Intent {
            val intent = Intent(context, UploadImagePreviewActivity::class.java)
            intent.putExtra(EXTRA_FILE_PATH, path)
            return intent
        }

    }
}

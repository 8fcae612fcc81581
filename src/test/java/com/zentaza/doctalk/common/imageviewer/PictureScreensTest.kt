/*
 * Exercises the picture screens. CropImageActivity crops a picked JPEG and hands the cropped file
 * path to UploadImagePreviewActivity. Once the preview is confirmed, the crop screen returns that
 * path with RESULT_OK. ProfileImageActivity and ImageActivity each load a JPEG uploaded to storage
 * into their PhotoView. Every upload must be complete before its screen opens.
 */
package com.zentaza.doctalk.common.imageviewer

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.github.chrisbanes.photoview.PhotoView
import com.google.firebase.storage.FirebaseStorage
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.models.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PictureScreensTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * A 60×40 bitmap filled with one color and compressed as JPEG at quality 90, kept only as
     * bytes.
     */
    private fun jpeg(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF2E7D32.toInt()) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    @Test
    fun cropsThePictureAndReturnsItOnceThePreviewIsConfirmed() {
        val picture = File(app.cacheDir, "picked.jpg").apply { writeBytes(jpeg()) }
        val crop = Robolectric.buildActivity(CropImageActivity::class.java,
                CropImageActivity.createIntent(app, Uri.fromFile(picture))).setup().get()
        val cropView = crop.findViewById<ViewGroup>(R.id.crop_image_view)
        // idleUntil runs the looper until the crop view's first child is no longer VISIBLE; only
        // then is the crop menu item used.
        idleUntil { cropView.getChildAt(0).visibility != View.VISIBLE }
        shadowOf(crop).clickMenuItem(R.id.menu_crop_image)
        // Cropping ends in a started-for-result preview, so the test waits until one is queued.
        idleUntil { shadowOf(crop).peekNextStartedActivityForResult() != null }

        val previewRequest = shadowOf(crop).nextStartedActivityForResult
        assertEquals(UploadImagePreviewActivity::class.java.name, previewRequest.intent.component!!.className)
        // The preview receives the cropped file's path, and that file must not be empty.
        val croppedPath = previewRequest.intent.getStringExtra(UploadImagePreviewActivity.EXTRA_FILE_PATH)
        assertTrue(File(croppedPath).length() > 0)

        val preview = Robolectric.buildActivity(UploadImagePreviewActivity::class.java, previewRequest.intent).setup().get()
        preview.findViewById<Button>(R.id.button_confirm_image).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(preview).resultCode)
        // The preview's confirmed result is handed back to the crop screen as the answer to its
        // request.
        shadowOf(crop).receiveResult(previewRequest.intent, Activity.RESULT_OK, shadowOf(preview).resultIntent)

        assertTrue(crop.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        // The crop screen returns the same path it gave the preview.
        assertEquals(croppedPath, shadowOf(crop).resultIntent.getStringExtra(CropImageActivity.EXTRA_FILE_PATH))
    }

    @Test
    fun showsTheStoredProfilePicture() {
        val upload = FirebaseStorage.getInstance().reference.child("profilePictures/doctor1/original").putBytes(jpeg())
        // The screen opens only after the bytes are stored under profilePictures/doctor1/original.
        idleUntil { upload.isComplete }
        val activity = Robolectric.buildActivity(ProfileImageActivity::class.java,
                ProfileImageActivity.createIntent(app, "doctor1", 42L)).setup().get()
        val photo = activity.findViewById<PhotoView>(R.id.photo_view)
        // The picture loads after the screen starts, so the looper runs until the PhotoView holds
        // a drawable.
        idleUntil { photo.drawable != null }
        assertNotNull(photo.drawable)
    }

    /** A broadcast picture links no file; it is fetched from its storage path. */
    @Test
    fun showsABroadcastPicture() {
        val upload = FirebaseStorage.getInstance().reference.child("broadcasts/doctor1/b1").putBytes(jpeg())
        idleUntil { upload.isComplete }
        val message = Message("Clinic closed on Monday", "broadcast", 1705300000000L, "doctor", true, "broadcasts/doctor1/b1")
        // With fileUid null, the picture can come only from the storage path given to the
        // constructor, which is the path uploaded above.
        message.fileUid = null
        val activity = Robolectric.buildActivity(ImageActivity::class.java, ImageActivity.createIntent(app, message, "p1")).setup().get()
        val photo = activity.findViewById<PhotoView>(R.id.photo_view)
        idleUntil { photo.drawable != null }
        assertNotNull(photo.drawable)
        // The message text is shown as the screen's title.
        assertEquals("Clinic closed on Monday", activity.findViewById<TextView>(R.id.text_title).text.toString())
    }
}

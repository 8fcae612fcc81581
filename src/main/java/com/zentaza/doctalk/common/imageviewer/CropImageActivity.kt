/*
 * Lets the user crop an image given by URI, writes the crop as a PNG in the cache directory and
 * shows it in UploadImagePreviewActivity. Once the preview confirms, it returns the file path to
 * the caller. Control runs from createIntent through initCropImageView, which loads the image
 * asynchronously. The crop menu item then calls cropImage, saveFile writes off the main thread and
 * showPreview opens the preview. Finally onActivityResult relays EXTRA_FILE_PATH as this
 * activity's result. A failed crop shows a toast; a failed write also closes the screen.
 */
package com.zentaza.doctalk.common.imageviewer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.crashlytics.android.Crashlytics
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.core.BaseActivity
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.android.synthetic.main.activity_crop_image.*
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset
import rx.Emitter
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CropImageActivity : BaseActivity() {

    companion object {
        private const val EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI"
        /**
         * This key is public because both the preview's result and this activity's own result
         * carry the file path under it.
         */
        const val EXTRA_FILE_PATH = "EXTRA_FILE_PATH"

        private const val REQUEST_CODE_IMAGE_PREVIEW = 123

        @JvmStatic
        fun createIntent(context: Context, uri: Uri): Intent =
                Intent(context, CropImageActivity::class.java).putExtra(EXTRA_IMAGE_URI, uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_crop_image)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initCropImageView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.menu_crop_image -> cropImage()
        }

        // Every item still falls through to the superclass, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_crop_image, menu)

        return true
    }

    /**
     * Only a confirmed preview is relayed. Any other result leaves this screen open, so the user
     * can crop again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_IMAGE_PREVIEW && resultCode == Activity.RESULT_OK) {
            // The returned path is wrapped in a File and sent back as its absolute path under the
            // same key.
            val file = File(data?.getStringExtra(EXTRA_FILE_PATH))

            val result = Intent().putExtra(EXTRA_FILE_PATH,
                    file.absolutePath)
            setResult(Activity.RESULT_OK, result)

            finish()
        }
    }

    private fun initCropImageView() {
        val imageUri = intent.getParcelableExtra<Uri>(EXTRA_IMAGE_URI)

        crop_image_view.setShowProgressBar(true)
        crop_image_view.setAutoZoomEnabled(true)
        crop_image_view.setImageUriAsync(imageUri)
    }

    private fun cropImage() {
        // The listener is set again on each crop request, replacing the previous one.
        // getCroppedImageAsync then delivers its result to that listener.
        crop_image_view.setOnCropImageCompleteListener { _, result ->
            if (result.isSuccessful) {
                saveFile(result)
            } else {
                showToast(getString(R.string.crop_image_error_toast))
            }
        }

        crop_image_view.getCroppedImageAsync()
    }

    private fun saveFile(cropResult: CropImageView.CropResult) {
        showProgressDialog("Cropping...")

        val subscription = Observable.create<File>({
            // The file name comes from epoch seconds in UTC. Two crops in the same second share a
            // name; createNewFile then leaves the file in place and the stream below overwrites
            // it.
            val uniqueTimestamp = LocalDateTime.now().toEpochSecond(ZoneOffset.UTC)
            val file = File(cacheDir, "temp_cropped_" + uniqueTimestamp)
            val out = ByteArrayOutputStream()
            file.createNewFile()

            // PNG is lossless, so the quality argument of 0 has no effect. The whole bitmap is
            // encoded into memory before anything is written to disk.
            cropResult.bitmap.compress(Bitmap.CompressFormat.PNG, 0, out)
            val bytes = out.toByteArray()

            try {
                FileOutputStream(file).use { fos ->
                    fos.write(bytes)
                    fos.flush()
                }
                it.onNext(file)
            } catch (e: Exception) {
                Crashlytics.log("Unable to crop the file.")
                it.onError(e)
            }
        }, Emitter.BackpressureMode.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ hideProgressDialog() ; showPreview(it) }, { hideProgressDialog() ;
                    showToast(getString(R.string.crop_image_error_toast)) ; finish() })

        addCreateSubscription(subscription)
    }

    private fun returnFile(file: File) {
        val resultIntent = Intent()
        val uri = Uri.fromFile(file)

        resultIntent.putExtra(EXTRA_FILE_PATH, uri.path)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    private fun showPreview(file: File) {
        val intent = UploadImagePreviewActivity.createIntent(this, file.absolutePath)

        startActivityForResult(intent, REQUEST_CODE_IMAGE_PREVIEW)
    }
}

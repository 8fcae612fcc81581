/*
 * Lets the user take a photo, pick an image or choose a PDF, and hands the result back as
 * FileData. Each button starts an activity for a result, and onActivityResult turns the answer
 * into a local File. The camera's file comes from the saved path, and gallery and PDF picks come
 * through UriExtensions. A PDF is handed back only after its preview returns.
 */
package com.zentaza.doctalk.common.fileupload

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.content.FileProvider
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.extensions.UriExtensions
import com.zentaza.doctalk.common.pdfviewer.UploadPdfPreviewActivity
import java.io.File

/**
 * Bottom sheet offering the camera, the gallery or a PDF. The picked file is handed back as
 * FileData to the lambda given to setFileSelectLambda: a photo as the file the camera wrote through
 * the app's FileProvider ("<appId>.provider"), a gallery image or PDF as a local copy. A PDF is
 * shown in UploadPdfPreviewActivity first and handed back once confirmed.
 */
class FilePickerFragment : BottomSheetDialogFragment() {

    /**
     * Null until setFileSelectLambda is called; results that arrive before that are dropped.
     */
    private var fileSelectLambda: ((FileData) -> Unit)? = null
    /** The file the camera writes into, kept until the camera returns. */
    private var currentPhotoPath: String? = null

    fun setFileSelectLambda(lambda: (FileData) -> Unit) {
        fileSelectLambda = lambda
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_file_picker, container, false)
        view.findViewById<View>(R.id.button_file_picker_camera).setOnClickListener { openCamera() }
        view.findViewById<View>(R.id.button_file_picker_gallery).setOnClickListener { pick("image/*", REQUEST_GALLERY) }
        view.findViewById<View>(R.id.button_file_picker_pdf).setOnClickListener { pick("application/pdf", REQUEST_PDF) }
        return view
    }

    private fun openCamera() {
        // A fresh empty file in the cache folder for the camera to fill.
        val photo = File.createTempFile("photo", ".jpg", requireContext().cacheDir)
        currentPhotoPath = photo.absolutePath
        // The authority comes from the arguments, so the fragment must be made by createInstance;
        // without arguments the !! throws.
        val photoUri = FileProvider.getUriForFile(requireContext(), "${arguments!!.getString(ARG_APP_ID)}.provider", photo)
        // With EXTRA_OUTPUT the camera writes the full photo to that file, and its result Intent
        // may carry no data. That is why the camera branch reads currentPhotoPath instead. The
        // write flag lets the camera app write through the Uri.
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA)
    }

    /**
     * CATEGORY_OPENABLE limits the picker to content that can be opened as a stream, which the
     * copy fallback needs.
     */
    private fun pick(mimeType: String, requestCode: Int) =
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType(mimeType)
                    .addCategory(Intent.CATEGORY_OPENABLE), requestCode)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result from any of the four requests hands nothing back.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CAMERA -> currentPhotoPath?.let {
                fileSelectLambda?.invoke(FileData(File(it), "image/jpeg", FileSource.CAMERA))
            }
            REQUEST_GALLERY -> data?.data?.let { uri ->
                localCopy(uri)?.let {
                    // The provider's MIME type is kept when it reports one; otherwise image/jpeg
                    // is used.
                    fileSelectLambda?.invoke(FileData(it, requireContext().contentResolver.getType(uri) ?: "image/jpeg", FileSource.GALLERY))
                }
            }
            REQUEST_PDF -> data?.data?.let(::localCopy)?.let {
                // The copy's path goes to the preview, and the confirmed path comes back under
                // EXTRA_FILE_PATH with REQUEST_PDF_PREVIEW.
                startActivityForResult(UploadPdfPreviewActivity.createIntent(requireContext(), it.absolutePath), REQUEST_PDF_PREVIEW)
            }
            REQUEST_PDF_PREVIEW -> data?.getStringExtra(UploadPdfPreviewActivity.EXTRA_FILE_PATH)?.let {
                fileSelectLambda?.invoke(FileData(File(it), "application/pdf", FileSource.PDF))
            }
        }
    }

    /**
     * Uses the file on disk when the provider reveals one and otherwise copies the content into
     * the cache folder. When neither works the result is null and the pick is dropped.
     */
    private fun localCopy(uri: Uri): File? =
            UriExtensions.getFile(uri, requireContext()) ?: UriExtensions.downloadGooglePhotoToTempFile(uri, requireContext())

    companion object {
        private const val ARG_APP_ID = "appId"
        private const val REQUEST_CAMERA = 1
        private const val REQUEST_GALLERY = 2
        private const val REQUEST_PDF = 3
        private const val REQUEST_PDF_PREVIEW = 4

        fun createInstance(appId: String): FilePickerFragment = FilePickerFragment().apply {
            arguments = Bundle().apply { putString(ARG_APP_ID, appId) }
        }
    }
}

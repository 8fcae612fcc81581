package com.zentaza.doctalk.common.imageviewer

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.constants.RequestCodeConstants
import com.zentaza.doctalk.common.models.File
import com.zentaza.doctalk.common.models.Prescription
import com.zentaza.doctalk.common.models.Report
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

/**
 * Activity that displays the share image preview.
 */
class ShareImagePreviewActivity : ImageActivity() {

    override fun setupUi() {
        // Set title
        super.setupUi()

        // Grab the file from the intent (file type 72 marks a report, anything else a prescription)
        val type = intent.extras!!.getInt("fileType")
        // The marker must match what the createIntent overloads write; only 72 is read back as a
        // report.
        val file = if (type == RequestCodeConstants.REPORT) {
            File(intent.getParcelableExtra<Report>("file"))
        } else {
            File(intent.getParcelableExtra<Prescription>("file"))
        }

        // Handle confirmation
        findViewById<Button>(R.id.button_confirm).setOnClickListener {
            // The result carries the file that was built from the extras, under EXTRA_FILE_RESULT.
            val resultIntent = Intent()
            resultIntent.putExtra(EXTRA_FILE_RESULT, file) // Pass the selected media back to the caller
            setResult(RESULT_OK, resultIntent) // Pass back OK result with the given data
            finish() // Finish the container activity
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_share_image_preview

    companion object {

        /** Extra file result. */
        const val EXTRA_FILE_RESULT = "EXTRA_FILE_RESULT"

        /**
         * Creates an intent that can be used by an activity that needs to show a share image preview
         *
         * @param context the context of the activity
         * @param file the file for the image share preview
         * @return an intent to be used to launch the share image preview
         */
        @JvmStatic
        @JvmName("createShareImagePreviewIntent")
        fun createShareImagePreviewIntent(context: Context, file: File): Intent {
            // Type 1 is sent as a prescription; every other type, including unknown ones, is sent
            // as a report.
            return if (file.type == File.PRESCRIPTION) {
                createIntent(context, file.prescription)
            } else {
                createIntent(context, file.report)
            }
        }

        /**
         * Creates an intent for a report
         *
         * @param context the context of the activity
         * @param report the report to preview
         * @return an intent to be used to launch the share image preview.
         */
        private fun createIntent(context: Context, report: Report): Intent {
            val intent = Intent(context, ShareImagePreviewActivity::class.java)
            intent.putExtra("file", report)
            // setupUi checks for this exact marker to read a report back; changing it here alone
            // makes reports be read as prescriptions.
            intent.putExtra("fileType", RequestCodeConstants.REPORT)
            return intent
        }

        /**
         * Creates an intent for a prescription
         *
         * @param context the context of the activity
         * @param prescription the prescription to preview
         * @return an intent to be used to launch the share image preview.
         */
        private fun createIntent(context: Context, prescription: Prescription): Intent {
            val intent = Intent(context, ShareImagePreviewActivity::class.java)
            intent.putExtra("file", prescription)
            // Every marker other than 72 is read back as a prescription, so this value only has to
            // differ from 72.
            intent.putExtra("fileType", RequestCodeConstants.PRESCRIPTION)
            return intent
        }

    }
}

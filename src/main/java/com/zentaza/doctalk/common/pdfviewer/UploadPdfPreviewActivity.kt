/*
 * Shows a local PDF so the user can confirm it before upload. The path arrives in the launch
 * intent built by createIntent and is rendered in a PDFViewPager added to the layout. Confirming
 * returns the same path as an OK result, while back just finishes.
 */
package com.zentaza.doctalk.common.pdfviewer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.widget.Button
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.core.UiStateActivity
import es.voghdev.pdfviewpager.library.PDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter

class UploadPdfPreviewActivity : UiStateActivity() {

    private lateinit var pdfViewPager: PDFViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be present, which createIntent ensures.
        val filePath = this.intent.getStringExtra(EXTRA_FILE_PATH)

        findViewById<Button>(R.id.button_confirm_pdf).setOnClickListener {
            val resultIntent = Intent()
            resultIntent.putExtra(EXTRA_FILE_PATH, filePath)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }

        findViewById<Button>(R.id.button_back).setOnClickListener {
            finish()
        }

        loadPdf(filePath)
    }

    override fun onDestroy() {
        // Closes the pager's adapter; this relies on loadPdf having run in onCreate, since
        // pdfViewPager is lateinit.
        super.onDestroy()
        (pdfViewPager.adapter as PDFPagerAdapter).close()
    }

    private fun loadPdf(filePath: String) {
        // The pager is built from the file path and added as a child of the preview layout.
        pdfViewPager = PDFViewPager(this, filePath)
        findViewById<ConstraintLayout>(R.id.constraint_layout_pdf_preview).addView(pdfViewPager)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_upload_pdf_preview
    }

    companion object {

        const val EXTRA_FILE_PATH = "EXTRA_FILE_PATH"

        fun createIntent(context: Context, filePath: String): Intent {
            val intent = Intent(context, UploadPdfPreviewActivity::class.java)
            intent.putExtra(EXTRA_FILE_PATH, filePath)
            return intent
        }
    }
}

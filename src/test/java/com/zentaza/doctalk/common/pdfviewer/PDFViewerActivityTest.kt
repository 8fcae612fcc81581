/*
 * Covers the two sources the PDF viewer loads from. In the first test the file is uploaded to
 * Firebase Storage and described in the realtime database under the patient's prescriptions. The
 * message points at the stored path and file uid, so the viewer shows the stored title and fills
 * its details sheet from that record. In the second test the message carries a plain HTTP address
 * and no file uid, and a local JDK HttpServer serves it. Both tests wait until the pager has an
 * adapter, then expect exactly one page.
 */
package com.zentaza.doctalk.common.pdfviewer

import android.support.design.widget.BottomSheetDialog
import android.support.v4.view.ViewPager
import android.widget.Button
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.sun.net.httpserver.HttpServer
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.models.Message
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PDFViewerActivityTest {

    /** A prescription PDF shared in the chat opens from its message: downloaded from its (file://) download URL, with its details sheet. */
    @Test
    fun showsAPrescriptionSharedInTheChat() {
        val stored = FirebaseStorage.getInstance().reference.child("prescriptions/p1/rx1")
        stored.putBytes("%PDF-1.4\n%%EOF\n".toByteArray())
        // The download URL is read only after the upload finishes, because the metadata written
        // next embeds it.
        idleUntil { stored.downloadUrl.isSuccessful }
        // prescribedOn drives the sheet's date line, which is written out with an ordinal day;
        // description becomes the sheet's body text.
        FirebaseDatabase.getInstance().reference.child("patientPrescriptions/p1/rx1").setValue(mapOf(
                "name" to "Antibiotics", "description" to "Twice a day", "prescribedOn" to 1705276800000L,
                "uploadedBy" to "doctor", "mimeType" to "application/pdf", "storedAt" to stored.path,
                "downloadUrl" to stored.downloadUrl.result.toString()))
        val message = Message("Antibiotics", "prescription", 1705300000000L, "doctor", true, stored.path)
        message.fileUid = "rx1"
        message.mimeType = "application/pdf"

        val activity = Robolectric.buildActivity(PDFViewerActivity::class.java,
                PDFViewerActivity.createIntent(RuntimeEnvironment.getApplication(), message, "p1")).setup().get()
        // Loading is asynchronous, so the pager has no adapter until the download and parse are
        // done.
        idleUntil { activity.findViewById<ViewPager>(100)?.adapter != null }

        assertEquals(1, activity.findViewById<ViewPager>(100).adapter!!.count)
        assertEquals("Antibiotics", activity.findViewById<TextView>(R.id.text_title).text.toString())
        // The more-info button opens a BottomSheetDialog, which ShadowDialog then reports as the
        // latest dialog.
        activity.findViewById<Button>(R.id.button_more_info).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals("Twice a day", sheet.findViewById<TextView>(R.id.text_more_info_description)!!.text.toString())
        assertEquals("Dated 15th January 2024", sheet.findViewById<TextView>(R.id.text_more_info_date)!!.text.toString())
    }

    /** A chat attachment stored as a web address, with no linked file, is downloaded from that address. */
    @Test
    fun showsAnAttachmentFromItsWebAddress() {
        // Port 0 lets the system pick a free port, which is read back when the message's address
        // is built.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/lab.pdf") { exchange ->
            val pdf = "%PDF-1.4\n%%EOF\n".toByteArray()
            // The exact length is sent so the client reads the whole body, end marker included.
            exchange.sendResponseHeaders(200, pdf.size.toLong())
            exchange.responseBody.use { it.write(pdf) }
        }
        server.start()
        try {
            val message = Message("Lab results", "report", 1705300000000L, "patient", true, "http://127.0.0.1:${server.address.port}/lab.pdf")
            message.fileUid = null
            message.mimeType = "application/pdf"

            val activity = Robolectric.buildActivity(PDFViewerActivity::class.java,
                    PDFViewerActivity.createIntent(RuntimeEnvironment.getApplication(), message, "p1")).setup().get()
            idleUntil { activity.findViewById<ViewPager>(100)?.adapter != null }

            assertEquals(1, activity.findViewById<ViewPager>(100)?.adapter?.count)
            assertEquals("Lab results", activity.findViewById<TextView>(R.id.text_title).text.toString())
        } finally {
            // Runs even when an assertion fails, so the server never outlives the test.
            server.stop(0)
        }
    }
}

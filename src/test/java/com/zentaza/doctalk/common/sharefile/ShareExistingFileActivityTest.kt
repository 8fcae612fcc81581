/*
 * Walks the doctor's share flow on Robolectric: a report picture and its record are seeded, the
 * list's first row is clicked, and the preview that row requests is built and confirmed.
 * Robolectric starts no activity and passes no result on its own, so the test hands the preview's
 * result back itself. The database is then read for the chat message and the chat summary that the
 * share wrote.
 */
package com.zentaza.doctalk.common.sharefile

import android.graphics.Bitmap
import android.widget.Button
import android.widget.TextView
import com.github.chrisbanes.photoview.PhotoView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.app.doctor.signInDoctor
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.imageviewer.ShareImagePreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.support.v7.widget.RecyclerView
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class ShareExistingFileActivityTest {

    /** An existing picture is previewed, confirmed and lands in the chat as a message pointing at the stored file. */
    @Test
    fun sharesAnExistingReportIntoTheChat() {
        val doctorUid = signInDoctor()
        // A real JPEG is encoded so the preview can decode it, because the wait on the PhotoView's
        // drawable below needs decodable bytes.
        val picture = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The storage key is the record's storedAt without its leading slash.
        FirebaseStorage.getInstance().reference.child("reports/p1/r1").putBytes(picture.toByteArray())
        FirebaseDatabase.getInstance().reference.child("patientReports/p1/r1").setValue(mapOf("name" to "X-ray",
                "testedOn" to 1705276800000L, "mimeType" to "image/jpeg", "storedAt" to "/reports/p1/r1", "uploadedBy" to "patient"))

        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(ShareExistingFileActivity::class.java,
                ShareExistingFileActivity.createIntent(app, "p1", doctorUid, "doctor")).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_files)
        // Rows arrive asynchronously, so the first view holder is awaited before the click.
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val previewRequest = shadowOf(activity).nextStartedActivityForResult.intent
        val preview = Robolectric.buildActivity(ShareImagePreviewActivity::class.java, previewRequest).setup().get()
        idleUntil { preview.findViewById<PhotoView>(R.id.photo_view).drawable != null }
        assertEquals("X-ray", preview.findViewById<TextView>(R.id.text_title).text.toString())
        preview.findViewById<Button>(R.id.button_confirm).performClick()
        // Handing the preview's result code and data to the list activity is what makes it share
        // the file and finish.
        shadowOf(activity).receiveResult(previewRequest, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
        idleUntil { activity.isFinishing }

        assertEquals("File shared", ShadowToast.getTextOfLatestToast())
        @Suppress("UNCHECKED_CAST")
        val message = (FirebaseDatabase.valueAt("messages/${doctorUid}|p1") as Map<String, Map<String, Any>>).values.single()
        // The fields are read in this order: the report's name as text, type report, its storedAt
        // path, its key r1 as fileUid and the role passed to createIntent as sentBy.
        assertEquals(listOf("X-ray", "report", "/reports/p1/r1", "r1", "doctor"),
                listOf("text", "type", "storedAt", "fileUid", "sentBy").map { message[it] })
        assertEquals("Shared a report.", FirebaseDatabase.valueAt("doctorChats/${doctorUid}/p1/lastMessageText"))
    }
}

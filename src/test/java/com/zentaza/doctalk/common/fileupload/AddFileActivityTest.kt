/*
 * Drives AddFileActivity as it is opened from the chat messages for a signed-in doctor. A file is
 * chosen through FilePickerFragment, with the camera or a PDF, then a name and a date are entered,
 * and the test checks what the upload writes to the Realtime Database. One write is a record under
 * patientReports/p1 or patientPrescriptions/p1 with a push key. Another is a chat message under
 * messages/<doctorUid>|p1 with the same key. A third is the doctor chat's last message text. open
 * must come first, because it creates and signs in the account, grants storage permissions and
 * builds the intent. pick returns the intent the picker started, and the test answers it with
 * receiveResult.
 */
package com.zentaza.doctalk.common.fileupload

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.pdfviewer.UploadPdfPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AddFileActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The screen as the chat's share sheet opens it, for a signed-in doctor who allowed storage access. */
    private fun open(category: FileCategory): Pair<AddFileActivity, String> {
        // Creates the account, then signs in with the same email and password.
        val doctor = FirebaseAuth.createUser("doctor@example.com", "secret12")
        FirebaseAuth.getInstance().signInWithEmailAndPassword("doctor@example.com", "secret12")
        // Both storage permissions are granted before the activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The arguments are the category, the MESSAGES origin, "doctor", the patient "p1", the
        // doctor's uid and an application id. "doctor" comes back as the record's uploadedBy. The
        // application id comes back as the file provider authority with ".provider" added, as
        // checked in the camera test.
        val intent = AddFileActivity.createIntent(app, category, FileOrigin.MESSAGES, "doctor", "p1", doctor.uid, "com.zentaza.doctalk.app.doctor")
        return Robolectric.buildActivity(AddFileActivity::class.java, intent).setup().get() to doctor.uid
    }

    /** Taps the thumbnail, then one of the picker's buttons; returns what the picker started. */
    private fun pick(activity: AddFileActivity, button: Int): Intent {
        activity.findViewById<View>(R.id.image_file_thumbnail).performClick()
        // Showing the picker fragment is not immediate, so the looper runs until the fragment
        // manager holds it.
        idleUntil { activity.supportFragmentManager.fragments.isNotEmpty() }
        (activity.supportFragmentManager.fragments.single() as FilePickerFragment).dialog.findViewById<View>(button).performClick()
        // Taking nextStartedActivityForResult removes it from the queue, so each pick returns only
        // its own request.
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun sharesAReportPhotographedWithTheCamera() {
        val (activity, doctorUid) = open(FileCategory.REPORT)
        val camera = pick(activity, R.id.button_file_picker_camera)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // the camera writes its photo into the file the app's FileProvider hands it (content://<appId>.provider/cache/<name>)
        val photo = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.zentaza.doctalk.app.doctor.provider", photo.authority)
        // The JPEG is written where the camera would write it: the cache file named by the URI's
        // last path segment.
        File(app.cacheDir, photo.lastPathSegment!!).outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // The camera answers with RESULT_OK and no data, because the photo is already in the
        // EXTRA_OUTPUT file.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        activity.findViewById<EditText>(R.id.edit_text_add_info).setText("Blood test")
        // The month is zero-based here, so (2024, 0, 15) is 15 January 2024. It comes back below
        // as testedOn 1705276800000, which is 2024-01-15 00:00 UTC.
        activity.onDateSet(null, 2024, 0, 15)
        // an upload cancelled while its progress shows stores nothing and gives the form back
        val progress = activity.findViewById<View>(R.id.progress_view_upload_file)
        activity.findViewById<Button>(R.id.button_add_file).performClick()
        // Tasks run one at a time and stop as soon as the progress shows, so the cancel lands
        // while the upload is still running; idle() could let it finish.
        while (progress.visibility != View.VISIBLE) shadowOf(Looper.getMainLooper()).runOneTask()
        activity.findViewById<Button>(R.id.button_cancel).performClick()
        assertEquals("Upload Cancelled", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idle()
        // After the cancel, the progress is gone, the add button works again and nothing is stored
        // under patientReports.
        assertEquals(listOf(View.GONE, true, null), listOf(progress.visibility, activity.findViewById<Button>(R.id.button_add_file).isEnabled,
                FirebaseDatabase.valueAt("patientReports")))
        // The second tap uploads for real, and the activity finishes when the upload completes.
        activity.findViewById<Button>(R.id.button_add_file).performClick()
        idleUntil { activity.isFinishing }

        assertEquals("File upload completed", ShadowToast.getTextOfLatestToast())
        // single() also proves the cancelled attempt left no record. The record's push key is
        // reused in its storedAt path and in the chat message path.
        val (key, report) = (FirebaseDatabase.valueAt("patientReports/p1") as Map<String, Map<String, Any>>).entries.single()
        assertEquals(listOf("Blood test", "/reports/p1/$key", 1705276800000L, "doctor"),
                listOf(report["name"], report["storedAt"], report["testedOn"], report["uploadedBy"]))
        assertEquals(listOf("report", "Blood test", "image/jpeg"),
                listOf("type", "text", "mimeType").map { FirebaseDatabase.valueAt("messages/$doctorUid|p1/$key/$it") })
        assertEquals("Shared a report.", FirebaseDatabase.valueAt("doctorChats/$doctorUid/p1/lastMessageText"))
    }

    /** Only the first failing check is reported: the file, then the name, then the date, which may not lie ahead; then the PDF goes up. */
    @Test
    @Suppress("UNCHECKED_CAST")
    fun checksTheFileThenTheNameThenTheDateAndSharesAPdf() {
        // With no file chosen, the first tap must stop at the file check.
        val (activity, doctorUid) = open(FileCategory.PRESCRIPTION)
        val name = activity.findViewById<EditText>(R.id.edit_text_add_info)
        val date = activity.findViewById<EditText>(R.id.edit_text_date)
        activity.findViewById<Button>(R.id.button_add_file).performClick()
        assertEquals("Please select a prescription to proceed", ShadowToast.getTextOfLatestToast())

        // a PDF is previewed before it is taken
        val pdf = File(app.cacheDir, "rx.pdf").apply { writeText("%PDF-1.4\n%%EOF\n") }
        // The picker's PDF request is answered with a file URI. The activity then starts a preview
        // for result instead of taking the file directly.
        shadowOf(activity).receiveResult(pick(activity, R.id.button_file_picker_pdf), Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf)))
        val previewRequest = shadowOf(activity).nextStartedActivityForResult.intent
        val preview = Robolectric.buildActivity(UploadPdfPreviewActivity::class.java, previewRequest).setup().get()
        preview.findViewById<Button>(R.id.button_confirm_pdf).performClick()
        // The preview's own result code and intent are handed back to the form.
        shadowOf(activity).receiveResult(previewRequest, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.image_pdf_thumbnail).visibility)

        activity.findViewById<Button>(R.id.button_add_file).performClick()
        // With a file chosen, the name is the next check, shown as an error on its field.
        assertEquals("Please enter to proceed", name.error)
        name.setText("Antibiotics")
        activity.findViewById<Button>(R.id.button_add_file).performClick()
        // With a name entered, the date is the next check.
        assertEquals("Please enter the date to proceed", date.error)
        // A date in the year 2999 is rejected with a toast, leaves the date field empty and writes
        // nothing.
        activity.onDateSet(null, 2999, 0, 1)
        assertEquals(app.getString(R.string.date_picker_invalid_date_selected), ShadowToast.getTextOfLatestToast())
        assertEquals("", date.text.toString())
        assertNull(FirebaseDatabase.valueAt("patientPrescriptions"))

        // Month 1 is February, so this is 2024-02-01, stored below as prescribedOn 1706745600000
        // (00:00 UTC that day).
        activity.onDateSet(null, 2024, 1, 1)
        activity.findViewById<Button>(R.id.button_add_file).performClick()
        idleUntil { activity.isFinishing }
        val (key, rx) = (FirebaseDatabase.valueAt("patientPrescriptions/p1") as Map<String, Map<String, Any>>).entries.single()
        assertEquals(listOf("Antibiotics", "application/pdf", 1706745600000L), listOf(rx["name"], rx["mimeType"], rx["prescribedOn"]))
        assertEquals(listOf("prescription", "application/pdf"), listOf("type", "mimeType").map { FirebaseDatabase.valueAt("messages/$doctorUid|p1/$key/$it") })
    }
}

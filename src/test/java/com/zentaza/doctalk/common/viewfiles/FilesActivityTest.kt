/*
 * Seeds one report and one prescription for patient p1 under their separate database trees. It
 * checks that the files screen merges, orders, labels, opens and filters them, and that
 * FilesModel's delete moves a report record into the deleted-reports tree with its fields kept.
 * Both tests wait with idleUntil because the lists and the delete complete asynchronously.
 */
package com.zentaza.doctalk.common.viewfiles

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.models.File
import com.zentaza.doctalk.common.models.FilesModel
import com.zentaza.doctalk.common.pdfviewer.PDFViewerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.Observable

@RunWith(RobolectricTestRunner::class)
class FilesActivityTest {

    /** The patient's files as patient information opens them: newest first, searched by name (or a nameless prescription's description). */
    @Test
    fun listsSearchesAndOpensThePatientsFiles() {
        val root = FirebaseDatabase.getInstance().reference
        root.child("patientReports/p1/r1").setValue(mapOf("name" to "Blood test", "testedOn" to 1705276800000L,
                "createdAt" to 1705300000000L, "mimeType" to "image/jpeg", "storedAt" to "/reports/p1/r1", "uploadedBy" to "patient"))
        // The prescription has a description but no name, and both its timestamps are later than
        // the report's, so it is the first row and shows its description as its name.
        root.child("patientPrescriptions/p1/rx1").setValue(mapOf("description" to "Antibiotics", "prescribedOn" to 1706745600000L,
                "createdAt" to 1706800000000L, "mimeType" to "application/pdf", "storedAt" to "/prescriptions/p1/rx1", "uploadedBy" to "doctor"))

        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(FilesActivity::class.java,
                FilesActivity.createIntent(app, "p1", "com.zentaza.doctalk.app.doctor")).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_files)
        // Two rows means both trees have been read.
        idleUntil { list.adapter?.itemCount == 2 }

        val newest = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Antibiotics", newest.findViewById<TextView>(R.id.file_list_item_name).text.toString())
        assertEquals("Prescribed on 1st February '24", newest.findViewById<TextView>(R.id.file_list_item_date).text.toString())
        newest.performClick()
        // Its application/pdf mime type sends the click to the PDF viewer.
        assertEquals(PDFViewerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Lowercase blood still matches Blood test, so the filter ignores case; the query is not
        // submitted, so filtering follows the typed text.
        activity.searchView.setQuery("blood", false)
        idleUntil { list.adapter?.itemCount == 1 }
        assertEquals("Blood test", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.file_list_item_name).text.toString())
    }

    /** A deleted file of a patient with no subscriptions leaves the files for the deleted files, whole. */
    @Test
    fun keepsADeletedFileOfAPatientWithoutSubscriptions() {
        FirebaseDatabase.getInstance().reference.child("patientReports/p1/r1").setValue(mapOf("name" to "Blood test",
                "testedOn" to 1705276800000L, "mimeType" to "image/jpeg", "storedAt" to "/reports/p1/r1", "uploadedBy" to "patient"))
        var file: File? = null
        // An empty query yields all of p1's files; first() stops after one emission, and single()
        // requires exactly one file.
        FilesModel.fetchFiles("p1", Observable.just("")).first().subscribe { file = it.single() }
        idleUntil { file != null }

        var deleted = false
        FilesModel.deleteFile("p1", file!!).subscribe { deleted = true }
        idleUntil { deleted }
        // The key r1 is kept: the record is gone from patientReports, and its name and storedAt
        // reappear under deletedPatientReports.
        assertNull(FirebaseDatabase.valueAt("patientReports/p1/r1"))
        assertEquals("Blood test", FirebaseDatabase.valueAt("deletedPatientReports/p1/r1/name"))
        assertEquals("/reports/p1/r1", FirebaseDatabase.valueAt("deletedPatientReports/p1/r1/storedAt"))
    }
}

/*
 * Drives the medical-records list against Firestore. Three records are written, and the activity
 * opens for one patient and doctor. The list must show only that pair's records, newest first.
 * Tapping a row starts the preview activity, which is then built from that intent and must render
 * the record's PDF from its file URI. Last, a live change moves a record out of the query, and a
 * tap on its now-detached row must start nothing.
 */
package com.zentaza.doctalk.common.medicalrecords

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.recordpreview.RecordPreviewActivity
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MedicalRecordsActivityTest {

    @Test
    fun listsThePatientsRecordsNewestFirstAndPreviewsOne() {
        val app = RuntimeEnvironment.getApplication()
        // A header and an end marker are enough for the viewer to count one page. Only the older
        // record links to this file.
        val pdf = File(app.cacheDir, "record.pdf").apply { writeText("%PDF-1.4\n%%EOF\n") }
        val records = FirebaseFirestore.getInstance().collection("medicalRecords")
        records.document("older").set(mapOf("doctorUid" to "d1", "patientUid" to "p1", "createdAt" to Date(1_500_033_600_000),
                "downloadUrl" to pdf.toURI().toString()))
        records.document("newer").set(mapOf("doctorUid" to "d1", "patientUid" to "p1", "createdAt" to Date(1_599_998_400_000)))
        // Same patient but a different doctor, so the list must leave it out.
        records.document("other").set(mapOf("doctorUid" to "d2", "patientUid" to "p1", "createdAt" to Date()))
        // Flushes the pending writes before the activity runs its query.
        shadowOf(Looper.getMainLooper()).idle()

        val activity = Robolectric.buildActivity(MedicalRecordsActivity::class.java,
                MedicalRecordsActivity.createIntent(app, "p1", "d1")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_medical_records)
        // Without a measure and layout pass the RecyclerView creates no child views to read or
        // click.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.adapter!!.itemCount)
        val dates = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text_date_label).text.toString() }
        assertEquals(listOf("Sep 13, 2020", "Jul 14, 2017"), dates)

        // Row 1 is the older record, the only one that carries a download URL.
        list.getChildAt(1).performClick()
        val preview = shadowOf(app).nextStartedActivity
        assertEquals(RecordPreviewActivity::class.java.name, preview.component!!.className)

        val previewActivity = Robolectric.buildActivity(RecordPreviewActivity::class.java, preview).setup().get()
        val pager = { (previewActivity.findViewById<ViewGroup>(R.id.constraint_layout_record_preview).getChildAt(0) as? RemotePDFViewPager) }
        idleUntil { pager()?.adapter != null }
        assertEquals(1, pager()!!.adapter!!.count)

        // a tap on a row that is leaving the list opens nothing
        val leaving = list.getChildAt(0)
        // Reassigning the record to another doctor drops it from the live query, while the row
        // view captured above stays in hand.
        records.document("newer").set(mapOf("doctorUid" to "d2", "patientUid" to "p1", "createdAt" to Date(1_599_998_400_000)))
        idleUntil { list.adapter!!.itemCount == 1 }
        leaving.performClick()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}

/*
 * Checks the image notes screen end to end. Each test signs a doctor in, then either seeds note
 * records under doctorNotes/<uid>/p1 or adds them through the screen, and checks the pager, the
 * stored records and the upload notification. upload() does the whole round trip: it clicks an add
 * or replace button, picks a bottom-sheet option and hands a file back as the picker's result. It
 * then starts AddNoteService from the intent the activity queued and idles until the status text
 * shows the expected outcome. The main looper is idled after each step because work posted to it
 * runs only when the test idles it.
 */
package com.zentaza.doctalk.app.doctor.doctornotes

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.TestDoctorApplication
import com.zentaza.doctalk.app.doctor.signInDoctor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageNotesActivityTest {
    /**
     * The application context is used for intents, cache files and the notification manager.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var doctorUid: String

    @Before
    fun signIn() {
        // Every notes path in these tests is keyed by the uid that signInDoctor returns.
        doctorUid = signInDoctor()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** As PatientInformationActivity opens it (a notification tap adds the page to show). */
    private fun open(page: Int? = null) = Robolectric.buildActivity(ImageNotesActivity::class.java,
            Intent(app, ImageNotesActivity::class.java).putExtra("patientName", "Asha Rao").putExtra("patientUid", "p1")
                    .apply { page?.let { putExtra("extraCurrentPage", it) } }).setup().get().also { idle() }

    /**
     * Writes a real 40x60 PNG into the cache directory, so the picked uri points to a readable
     * file.
     */
    private fun picture(name: String) = Uri.fromFile(File(app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    })

    /** Clicks [button], picks sheet option [option] (camera, gallery, file), hands [uri] back and runs the upload it starts until [done] shows. */
    private fun upload(activity: ImageNotesActivity, button: Int, option: Int, uri: Uri, done: String = "Page uploaded") {
        activity.findViewById<TextView>(button).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(com.zentaza.doctalk.common.R.id.recycler_view_bottom_sheet_buttons)
                .findViewHolderForAdapterPosition(option)!!.itemView.performClick()
        // Picking an option starts a picker for a result; taking that start off the shadow lets
        // the test answer it with the given uri.
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The service is not run on its own here, so it is built from the intent the activity
        // started and given one start command (flags 0, start id 1).
        Robolectric.buildService(AddNoteService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // A failing upload passes the failure text as done, so this wait also covers failures.
        TestDoctorApplication.idleUntil { status(activity) == done }
    }

    private fun status(activity: Activity) = activity.findViewById<TextView>(R.id.text_notes_upload_status).text.toString()

    /**
     * The cast fails if nothing is stored yet at the patient's notes path.
     */
    private fun notes() = FirebaseDatabase.valueAt("doctorNotes/$doctorUid/p1") as Map<*, *>

    /**
     * Asks the adapter for the fragment at the current position and takes its view; the !! fails
     * if that fragment has no view yet.
     */
    private fun shownPage(pager: ViewPager) =
            ((pager.adapter as DoctorNotesAdapter).instantiateItem(pager, pager.currentItem) as DoctorNoteFragment).view!!

    /**
     * storedAt reuses the url and createdAt is fixed, so only pageRank and downloadUrl set seeded
     * records apart.
     */
    private fun note(rank: Int, url: String) = mapOf("pageRank" to rank, "downloadUrl" to url, "storedAt" to url, "mimeType" to "image/jpeg", "createdAt" to 1L)

    @Test
    fun pagesAreAddedFromTheGalleryAndShownHighestFirst() {
        val activity = open()
        upload(activity, R.id.button_add_note_page, 1, picture("one.png"))
        upload(activity, R.id.button_add_note_page, 1, picture("two.png"))

        // Sorted by rank ascending; two uploads must give ranks 1 and 2, so each new page takes
        // the next rank.
        val stored = notes().values.map { it as Map<*, *> }.sortedBy { (it["pageRank"] as Number).toLong() }
        assertEquals(listOf(1L, 2L), stored.map { (it["pageRank"] as Number).toLong() })
        assertEquals("image/jpeg", stored[0]["mimeType"])
        assertTrue((stored[0]["storedAt"] as String).startsWith("/notes/$doctorUid/p1/"))
        val pager = activity.findViewById<ViewPager>(R.id.view_pager_notes)
        assertEquals(0, pager.currentItem)
        // Position 0 shows the highest rank, so it holds the second upload (rank 2), not the
        // first.
        assertEquals(stored[1]["downloadUrl"], (pager.adapter as DoctorNotesAdapter).getDoctorNote(0).downloadUrl)
        // The label counts from the shown position, so position 0 of two pages reads "Page 1 of
        // 2".
        assertEquals("Page 1 of 2", shownPage(pager).findViewById<TextView>(R.id.page_number).text.toString())
        val picture = shownPage(pager).findViewById<ImageView>(R.id.image_view)
        // The image fills in after the page is shown, so the test waits for its drawable.
        TestDoctorApplication.idleUntil { picture.drawable != null }
        assertNotNull(picture.drawable)
        // The last notification posted belongs to the latest upload; its title is built from the
        // patient's first name.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        assertEquals("Asha's Note", shadowOf(notification).contentTitle)
        assertEquals("Upload complete", shadowOf(notification).contentText)
    }

    @Test
    fun aFileThatCannotBeReadIsReportedNotUploaded() {
        val activity = open()
        val failed = activity.getString(R.string.image_notes_upload_failed)
        // This file is never created, so reading it fails; option 2 is the file choice, and the
        // upload waits for the failure text.
        upload(activity, R.id.button_add_note_page, 2, Uri.fromFile(File(app.cacheDir, "deleted.pdf")), failed)
        assertEquals(failed, status(activity))
    }

    @Test
    fun pagesGoHighestRankFirstAndTheTappedNotificationsPageIsShown() {
        val ref = FirebaseDatabase.getInstance().reference.child("doctorNotes").child(doctorUid).child("p1")
        ref.child("a").setValue(note(2, "two"))
        ref.child("b").setValue(note(3, "three"))
        ref.child("c").setValue(note(1, "one"))
        idle()
        // Ranks 3, 2, 1 are shown highest first, so the page extra 1 selects rank 2, labelled
        // "Page 2 of 3".
        val pager = open(page = 1).findViewById<ViewPager>(R.id.view_pager_notes)
        val adapter = pager.adapter as DoctorNotesAdapter
        assertEquals(listOf(3L, 2L, 1L), (0..2).map { adapter.getDoctorNote(it).pageRank })
        assertEquals(1, pager.currentItem)
        assertEquals("Page 2 of 3", shownPage(pager).findViewById<TextView>(R.id.page_number).text.toString())
    }

    @Test
    fun aReplacedPageKeepsItsKeyAndRank() {
        val ref = FirebaseDatabase.getInstance().reference.child("doctorNotes").child(doctorUid).child("p1")
        ref.child("a").setValue(note(1, "old first"))
        ref.child("b").setValue(note(2, "second"))
        idle()
        val activity = open()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager_notes)
        // Shown highest first, the order is [b (rank 2), a (rank 1)], so position 1 is record "a".
        pager.currentItem = 1
        upload(activity, R.id.button_replace_note_page, 2, picture("scan.png"))

        // Replacing keeps the record's key instead of adding a new one, and it leaves the other
        // record and the pager position alone.
        assertEquals(setOf("a", "b"), notes().keys)
        val replaced = notes()["a"] as Map<*, *>
        assertEquals(1L, (replaced["pageRank"] as Number).toLong())
        assertNotEquals("old first", replaced["downloadUrl"])
        assertEquals("second", (notes()["b"] as Map<*, *>)["downloadUrl"])
        assertEquals(1, pager.currentItem)
    }
}

/*
 * Exercises the doctor's chat screen under Robolectric against a local backend, with one patient
 * p1 per test. openChat() starts the backend and signs a doctor in. One updateChildren call seeds
 * p1's subscription, profile and an archived chat entry. It then opens the chat as a notification
 * would and waits for the action bar's subscription line to fill. Tests send text or seed file
 * messages, wait for rows to bind, and compare the screen with what the database holds. The
 * message list is reversed, so row 0 is always the newest message.
 */
package com.zentaza.doctalk.app.doctor.chat

import android.graphics.Bitmap
import android.os.Looper
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.github.chrisbanes.photoview.PhotoView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.app.doctor.patientinformation.PatientInformationActivity
import com.zentaza.doctalk.app.doctor.signInDoctor
import com.zentaza.doctalk.common.imageviewer.ImageActivity
import com.zentaza.doctalk.common.pdfviewer.PDFViewerActivity
import com.zentaza.doctalk.common.sharefile.ShareExistingFileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendServer
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L

    /** A signed-in doctor with a connected patient p1 whose subscription ends at [endsAt] (no end when null); the chat as a notification opens it. */
    private fun openChat(endsAt: Long?): Pair<ChatActivity, String> {
        BackendServer.start()
        val doctor = signInDoctor()
        // One updateChildren writes all four paths together; a null endsAt deletes that child,
        // which is how a subscription with no end is seeded.
        FirebaseDatabase.getInstance().reference.updateChildren(mapOf(
                "patientSubscriptions/p1/$doctor/startedAt" to System.currentTimeMillis() - day,
                "patientSubscriptions/p1/$doctor/endsAt" to endsAt,
                "patientProfiles/p1/mobileNumber" to "+919800000001",
                "doctorChats/$doctor/p1" to mapOf("fullName" to "Asha Rao", "archived" to true)))
        val activity = Robolectric.buildActivity(ChatActivity::class.java, ChatActivity.createIntent(app, "p1", "Asha Rao")).setup().get()
        // The description fills only after the subscription is read, so non-empty text means the
        // screen has loaded.
        idleUntil { description(activity).text.isNotEmpty() }
        return activity to doctor
    }

    private fun description(activity: ChatActivity) = activity.supportActionBar!!.customView.findViewById<TextView>(R.id.text_action_bar_description)

    private fun send(activity: ChatActivity, text: String) {
        activity.findViewById<EditText>(R.id.edit_text_message).setText(text)
        activity.findViewById<Button>(R.id.button_send).performClick()
    }

    /**
     * Only rows already bound have a view holder; the !! fails the test for any other position.
     */
    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun chatsWithAConnectedPatient() {
        val (activity, doctor) = openChat(System.currentTimeMillis() + 30 * day)
        assertTrue(description(activity).text.startsWith("Subscribed till "))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.relative_layout_empty_chats).visibility)
        // While the chat is open, the doctor's foreground status names the patient.
        assertEquals("p1", FirebaseDatabase.valueAt("foregroundStatus/$doctor"))

        // the send button takes only text that is not blank, and sends it trimmed
        val sendButton = activity.findViewById<Button>(R.id.button_send)
        activity.findViewById<EditText>(R.id.edit_text_message).setText("   ")
        assertFalse(sendButton.isEnabled)
        activity.findViewById<EditText>(R.id.edit_text_message).setText("  Hello ")
        assertTrue(sendButton.isEnabled)
        // Sends "  Hello " first; send() then adds a second message, so two rows follow.
        sendButton.performClick()
        send(activity, "How are you?")
        val list = activity.findViewById<RecyclerView>(R.id.messages_recycler)
        // Waits for both rows, and for the newest one, row 0, to be marked Sent.
        idleUntil { list.adapter!!.itemCount == 2 && row(list, 0).findViewById<TextView>(R.id.text_sent_status).text == "Sent" }

        assertEquals(View.GONE, activity.findViewById<View>(R.id.relative_layout_empty_chats).visibility)
        // Newest first, and "  Hello " appears trimmed.
        assertEquals(listOf("How are you?", "Hello"), (0..1).map { row(list, it).findViewById<TextView>(R.id.text_chat_message).text.toString() })
        // one date header, above the day's first message (drawn at the top of the reversed list)
        assertEquals(listOf(View.GONE, View.VISIBLE), (0..1).map { row(list, it).findViewById<View>(R.id.text_date_header).visibility })
        @Suppress("UNCHECKED_CAST")
        val stored = (FirebaseDatabase.valueAt("messages/$doctor|p1") as Map<String, Map<String, Any>>).values.map { listOf(it["text"], it["type"], it["sentBy"]) }
        // Compared as sets, so the order of the stored message keys does not matter.
        assertEquals(setOf(listOf("Hello", "text", "doctor"), listOf("How are you?", "text", "doctor")), stored.toSet())
        // Sending updates the last message text and clears the archived flag seeded as true.
        assertEquals(listOf("How are you?", false), listOf("lastMessageText", "archived").map { FirebaseDatabase.valueAt("doctorChats/$doctor/p1/$it") })
        assertTrue(FirebaseDatabase.valueAt("doctorChats/$doctor/p1/lastViewedAt") is Long)
        // archived again while the chat stays open, it stays archived
        FirebaseDatabase.getInstance().reference.child("doctorChats/$doctor/p1/archived").setValue(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, FirebaseDatabase.valueAt("doctorChats/$doctor/p1/archived"))

        // the info button opens the patient's information
        activity.supportActionBar!!.customView.findViewById<View>(R.id.action_bar_info).performClick()
        assertEquals(PatientInformationActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // the share sheet offers an existing file too
        activity.findViewById<View>(R.id.button_share_file).performClick()
        val sheet = (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<RecyclerView>(R.id.recycler_view_bottom_sheet_buttons)!!
        // The sheet binds its buttons after layout, so the test waits until the third button, at
        // position 2, has a row.
        idleUntil { sheet.findViewHolderForAdapterPosition(2) != null }
        row(sheet, 2).findViewById<View>(R.id.button_bottom_picker).performClick()
        val share = shadowOf(app).nextStartedActivity
        assertEquals(ShareExistingFileActivity::class.java.name, share.component!!.className)
        // The share screen receives the doctor's uid as an extra.
        assertEquals(doctor, share.getStringExtra("EXTRA_DOCTOR_UID"))
    }

    /** A patient's report picture and the doctor's prescription PDF show as file bubbles, each opening its viewer. */
    @Test
    fun showsAndOpensTheSharedFiles() {
        // The subscription ends a day from now, so it is still active.
        val (activity, doctor) = openChat(System.currentTimeMillis() + day)
        val picture = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The report picture goes to Storage at reports/p1/r1, the same path the report message's
        // storedAt names.
        FirebaseStorage.getInstance().reference.child("reports/p1/r1").putBytes(picture.toByteArray())
        val root = FirebaseDatabase.getInstance().reference
        root.child("patientReports/p1/r1").setValue(mapOf("name" to "X-ray", "testedOn" to 1705276800000L, "uploadedBy" to "patient"))
        // storedAt is the type with an s added, then the patient and the key; report and r1 give
        // /reports/p1/r1. fileUid repeats the key.
        fun file(key: String, name: String, type: String, by: String, mime: String, at: Long) = root.child("messages/$doctor|p1/$key").setValue(mapOf("text" to name,
                "type" to type, "sentBy" to by, "mimeType" to mime, "createdAt" to at, "storedAt" to "/${type}s/p1/$key", "fileUid" to key))
        file("r1", "X-ray", "report", "patient", "image/jpeg", 1705300000000L)
        // rx1 has the larger createdAt, so in the reversed list it is row 0 and the report is row
        // 1.
        file("rx1", "Antibiotics", "prescription", "doctor", "application/pdf", 1705400000000L)
        val list = activity.findViewById<RecyclerView>(R.id.messages_recycler)
        idleUntil { list.adapter!!.itemCount == 2 && row(list, 0).findViewById<TextView>(R.id.text_sent_status).text == "Sent" }

        // Each row contributes its file name and then a type label built from the message type and
        // the MIME type.
        assertEquals(listOf("Antibiotics", "Prescription • PDF", "X-ray", "Report • Image"), (0..1).flatMap { i ->
            listOf(R.id.text_file_name, R.id.text_file_type).map { row(list, i).findViewById<TextView>(it).text.toString() } })
        row(list, 0).findViewById<View>(R.id.constraint_layout_file_bubble).performClick()
        // A PDF bubble opens the PDF viewer; only the started intent's component is checked.
        assertEquals(PDFViewerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        row(list, 1).findViewById<View>(R.id.constraint_layout_file_bubble).performClick()
        // The image viewer is built from the intent the bubble started, so its loading can be
        // followed.
        val viewer = Robolectric.buildActivity(ImageActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Waits until the picture fetched from Storage is decoded into the photo view.
        idleUntil { viewer.findViewById<PhotoView>(R.id.photo_view).drawable != null }
        assertEquals("X-ray", viewer.findViewById<TextView>(R.id.text_title).text.toString())
        // The more-info text is the report record's testedOn, formatted as a date.
        assertEquals("Dated 15th January 2024", viewer.findViewById<Button>(R.id.button_more_info).text.toString())
    }

    /** An ended subscription shows in the banner, and a send still goes out with a warning. */
    @Test
    fun warnsWhenTheSubscriptionIsOver() {
        // endsAt a day in the past makes the subscription inactive.
        val (activity, doctor) = openChat(System.currentTimeMillis() - day)
        assertEquals("No active subscription", description(activity).text.toString())
        send(activity, "Your reports are fine")
        // The message is still written despite the inactive subscription, and the toast warns
        // about it.
        idleUntil { FirebaseDatabase.valueAt("messages/$doctor|p1") != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This patient's subscription is inactive."))
    }

    /** A subscription without an end date shows as inactive. */
    @Test
    fun showsASubscriptionWithoutAnEndAsInactive() {
        // A null endsAt leaves no end date, and that shows the same way as an ended subscription.
        val (activity, _) = openChat(null)
        assertEquals("No active subscription", description(activity).text.toString())
    }
}

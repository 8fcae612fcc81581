package com.zentaza.doctalk.app.doctor.chat

import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.app.doctor.patientinformation.PatientInformationActivity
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

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val day = 24 * 60 * 60 * 1000L

    /** A signed-in doctor with a connected patient p1 whose subscription ends at [endsAt]; the chat as a notification opens it. */
    private fun openChat(endsAt: Long): Pair<ChatActivity, String> {
        BackendServer.start()
        val doctor = FirebaseAuth.createUser("doctor@example.com", "secret12").uid
        FirebaseAuth.getInstance().signInWithEmailAndPassword("doctor@example.com", "secret12")
        FirebaseDatabase.getInstance().reference.updateChildren(mapOf(
                "patientSubscriptions/p1/$doctor/endsAt" to endsAt,
                "patientProfiles/p1/mobileNumber" to "+919800000001",
                "doctorChats/$doctor/p1" to mapOf("fullName" to "Asha Rao", "archived" to true)))
        val activity = Robolectric.buildActivity(ChatActivity::class.java, ChatActivity.createIntent(app, "p1", "Asha Rao")).setup().get()
        idleUntil { description(activity).text.isNotEmpty() }
        return activity to doctor
    }

    private fun description(activity: ChatActivity) = activity.supportActionBar!!.customView.findViewById<TextView>(R.id.text_action_bar_description)

    private fun send(activity: ChatActivity, text: String) {
        activity.findViewById<EditText>(R.id.edit_text_message).setText(text)
        activity.findViewById<Button>(R.id.button_send).performClick()
    }

    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun chatsWithAConnectedPatient() {
        val (activity, doctor) = openChat(System.currentTimeMillis() + 30 * day)
        assertTrue(description(activity).text.startsWith("Subscribed till "))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.relative_layout_empty_chats).visibility)
        assertEquals("p1", FirebaseDatabase.valueAt("foregroundStatus/$doctor"))

        // the send button takes only text that is not blank, and sends it trimmed
        val sendButton = activity.findViewById<Button>(R.id.button_send)
        activity.findViewById<EditText>(R.id.edit_text_message).setText("   ")
        assertFalse(sendButton.isEnabled)
        activity.findViewById<EditText>(R.id.edit_text_message).setText("  Hello ")
        assertTrue(sendButton.isEnabled)
        sendButton.performClick()
        send(activity, "How are you?")
        val list = activity.findViewById<RecyclerView>(R.id.messages_recycler)
        idleUntil { list.adapter!!.itemCount == 2 && row(list, 0).findViewById<TextView>(R.id.text_sent_status).text == "Sent" }

        assertEquals(View.GONE, activity.findViewById<View>(R.id.relative_layout_empty_chats).visibility)
        assertEquals(listOf("How are you?", "Hello"), (0..1).map { row(list, it).findViewById<TextView>(R.id.text_chat_message).text.toString() })
        // one date header, above the day's first message (drawn at the top of the reversed list)
        assertEquals(listOf(View.GONE, View.VISIBLE), (0..1).map { row(list, it).findViewById<View>(R.id.text_date_header).visibility })
        @Suppress("UNCHECKED_CAST")
        val stored = (FirebaseDatabase.valueAt("messages/$doctor|p1") as Map<String, Map<String, Any>>).values.map { listOf(it["text"], it["type"], it["sentBy"]) }
        assertEquals(setOf(listOf("Hello", "text", "doctor"), listOf("How are you?", "text", "doctor")), stored.toSet())
        assertEquals(listOf("How are you?", false), listOf("lastMessageText", "archived").map { FirebaseDatabase.valueAt("doctorChats/$doctor/p1/$it") })
        assertTrue(FirebaseDatabase.valueAt("doctorChats/$doctor/p1/lastViewedAt") is Long)

        // the info button opens the patient's information
        activity.supportActionBar!!.customView.findViewById<View>(R.id.action_bar_info).performClick()
        assertEquals(PatientInformationActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // the share sheet offers an existing file too
        activity.findViewById<View>(R.id.button_share_file).performClick()
        val sheet = (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<RecyclerView>(R.id.recycler_view_bottom_sheet_buttons)!!
        idleUntil { sheet.findViewHolderForAdapterPosition(2) != null }
        row(sheet, 2).findViewById<View>(R.id.button_bottom_picker).performClick()
        val share = shadowOf(app).nextStartedActivity
        assertEquals(ShareExistingFileActivity::class.java.name, share.component!!.className)
        assertEquals(doctor, share.getStringExtra("EXTRA_DOCTOR_UID"))
    }

    /** An ended subscription shows in the banner, and a send still goes out with a warning. */
    @Test
    fun warnsWhenTheSubscriptionIsOver() {
        val (activity, doctor) = openChat(System.currentTimeMillis() - day)
        assertEquals("No active subscription", description(activity).text.toString())
        send(activity, "Your reports are fine")
        idleUntil { FirebaseDatabase.valueAt("messages/$doctor|p1") != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This patient's subscription is inactive."))
    }
}

/*
 * Drives the broadcast screen end to end under Robolectric against a local backend. Each test
 * signs a doctor in and seeds subscribers or quote examples in the Realtime Database. It then
 * opens the screen and reads back what landed under messages and in Storage. set() and
 * connectPatient() seed data, openScreen() builds the activity, and row() lays out a RecyclerView
 * so its rows exist. sendTo() presses send, picks a group in the sheet and waits for the screen to
 * finish. Order matters: the backend must be up and the doctor signed in before any seeding,
 * because every path is keyed by doctorUid.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.app.doctor.chat.ChatActivity
import com.zentaza.doctalk.app.doctor.signInDoctor
import com.zentaza.doctalk.common.constants.PermissionsConstants
import com.zentaza.doctalk.common.fileupload.FilePickerFragment
import com.google.firebase.storage.FirebaseStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BroadcastMessageActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var doctorUid: String

    @Before
    fun startBackendAndSignIn() {
        // Started before signing in, since signInDoctor runs against it; stopBackend tears it down
        // after every test so each test starts from its own data.
        BackendServer.start()
        doctorUid = signInDoctor()
    }

    @After
    fun stopBackend() {
        BackendServer.stop()
    }

    /**
     * Writes one value at a path relative to the database root, then passes control to idleUntil
     * so the write is handled before the test goes on.
     */
    private fun set(path: String, value: Any) {
        FirebaseDatabase.getInstance().reference.child(path).setValue(value)
        idleUntil { true }
    }

    private fun connectPatient(patientUid: String, onApp: Boolean) {
        set("doctorSubscribers/$doctorUid/$patientUid", mapOf("fullName" to "Patient $patientUid", "mobileNumber" to "+91900000000${patientUid.last()}"))
        // A refresh token is what separates a patient on the app from one who is not; the groups
        // picked in sendTo split patients by it, as the group test shows.
        if (onApp) set("refreshTokens/$patientUid/device", "token")
    }

    /** The screen as the dashboard's broadcast card opens it. */
    private fun openScreen(): BroadcastMessageActivity {
        // setup() runs the activity through create, start and resume, so the screen's loads have
        // begun before idleUntil.
        val activity = Robolectric.buildActivity(BroadcastMessageActivity::class.java, BroadcastMessageActivity.createIntent(app)).setup().get()
        idleUntil { true }
        return activity
    }

    private fun RecyclerView.row(position: Int): View {
        // A RecyclerView binds no rows until it is measured and laid out: exactly 1080 wide and at
        // most 1920 tall gives the rows room. A row still unbound makes the !! below fail the
        // test.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Send, then pick the group's row of the sheet. */
    private fun sendTo(activity: BroadcastMessageActivity, row: Int) {
        activity.findViewById<Button>(R.id.button_send_broadcast_message).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<RecyclerView>(R.id.recycler_view_broadcast_patient_group).row(row)
            .findViewById<TextView>(R.id.patient_group_name).performClick()
        // Sending closes the screen, so isFinishing marks the broadcast as gone out; the 30000 ms
        // limit leaves room for the upload and the service call.
        idleUntil(30000) { activity.isFinishing }
    }

    /**
     * Messages live under one key per doctor and patient pair, joined by a bar; a pair with no
     * messages reads as null and yields an empty list.
     */
    private fun broadcastsTo(patientUid: String): List<Map<*, *>> =
        (FirebaseDatabase.valueAt("messages/$doctorUid|$patientUid") as Map<*, *>?)?.values?.map { it as Map<*, *> } ?: emptyList()

    @Test
    fun broadcastWithAPictureToAllPatientsLandsInTheirChats() {
        connectPatient("p1", onApp = true)
        connectPatient("p2", onApp = false)
        connectPatient("p3", onApp = false)
        val activity = openScreen()
        // The count string is formatted with the Long 3L, matching the three connected patients.
        assertEquals(activity.getString(R.string.broadcast_message_patient_subscribers_count, 3L),
            activity.findViewById<TextView>(R.id.text_doctor_subscribers_count).text.toString())
        val send = activity.findViewById<Button>(R.id.button_send_broadcast_message)
        // Nothing is typed and nothing attached, so send starts disabled.
        assertFalse(send.isEnabled)

        // Attach a picture from the gallery, once storage access is granted.
        activity.findViewById<View>(R.id.text_view_add_attachment).performClick()
        shadowOf(app).grantPermissions(*PermissionsConstants.STORAGE_PERMS)
        // Granting in the shadow alone does not reach the screen, so the permission result is
        // delivered by hand with both storage permissions granted.
        activity.onRequestPermissionsResult(234, PermissionsConstants.STORAGE_PERMS, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        idleUntil { true }
        (activity.supportFragmentManager.fragments.single() as FilePickerFragment).dialog.findViewById<View>(R.id.button_file_picker_gallery).performClick()
        val picture = File(app.cacheDir, "notice.jpg")
        // A 40 by 30 bitmap compressed to JPEG gives real image bytes to compare with what is
        // stored.
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Answers the gallery request the screen just started with the picture's file Uri.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        idleUntil { true }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_attachment).visibility)
        // The text is still empty, so the attachment alone enables send.
        assertTrue(send.isEnabled)

        activity.findViewById<EditText>(R.id.edit_text_broadcast_message).setText("The clinic is closed on Monday")
        // Row 0 of the sheet is expected to reach all patients, so p1 on the app and p2 and p3 off
        // it each get a copy.
        sendTo(activity, 0)

        assertEquals("Broadcast sent", ShadowToast.getTextOfLatestToast())
        for (patientUid in listOf("p1", "p2", "p3")) {
            // single() also checks that exactly one message reached each patient.
            val message = broadcastsTo(patientUid).single()
            assertEquals(listOf("broadcast", "doctor", "The clinic is closed on Monday", "image/jpeg"),
                listOf(message["type"], message["sentBy"], message["text"], message["mimeType"]))
            // Resolves storedAt to its download URL and reads that URL's path as a local file,
            // whose bytes must equal the picked picture's.
            val stored = File(FirebaseStorage.getInstance().reference.child(message["storedAt"] as String).downloadUrl.result.path!!)
            assertTrue(message["storedAt"] as String, stored.readBytes().contentEquals(picture.readBytes()))
        }

        // The patient's chat shows it as the doctor's broadcast bubble, text under the picture.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, ChatActivity.createIntent(app, "p2", "Patient p2")).setup().get()
        idleUntil { true }
        val bubble = chat.findViewById<RecyclerView>(R.id.messages_recycler).row(0)
        assertEquals("The clinic is closed on Monday", bubble.findViewById<TextView>(R.id.text_broadcast_message).text.toString())
        // The picture loads from its stored path, and only then does the bubble open it.
        idleUntil(30000) { bubble.findViewById<View>(R.id.constraint_layout_broadcast_bubble).hasOnClickListeners() }
        assertTrue(bubble.findViewById<View>(R.id.constraint_layout_broadcast_bubble).hasOnClickListeners())
    }

    @Test
    fun onlyThePickedGroupGetsTheBroadcast() {
        connectPatient("p1", onApp = true)
        connectPatient("p2", onApp = false)
        // p1 has a refresh token and p2 has none, so the not-on-app group below must leave p1
        // without any message.
        val activity = openScreen()
        activity.findViewById<EditText>(R.id.edit_text_broadcast_message).setText("Please book your follow-up")

        sendTo(activity, 2) // Patients not on DocTalk

        assertEquals(emptyList<Map<*, *>>(), broadcastsTo("p1"))
        assertEquals("Please book your follow-up", broadcastsTo("p2").single()["text"])
    }

    @Test
    fun quotesShowByPriorityAndReplaceTypedTextOnlyWhenConfirmed() {
        // the server's examples, and a blank one
        set("broadcastMessageExamples/blank", mapOf("message" to " ", "priority" to 1))
        val activity = openScreen()
        val quotes = activity.findViewById<RecyclerView>(R.id.recycler_view_quotes)
        val text = activity.findViewById<EditText>(R.id.edit_text_broadcast_message)
        // Three rows are expected from the seeded examples, in priority order with row 0 first.
        assertEquals(3, quotes.adapter!!.itemCount)

        // Nothing typed: the quote fills the text at once.
        quotes.row(0).performClick()
        assertEquals("Flu season is here: wash your hands often and rest at home if you have a fever.", text.text.toString())

        // Typed text: the quote asks first; cancel keeps the text, replace replaces it.
        text.setText("My own words")
        quotes.row(1).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { true }
        assertEquals("My own words", text.text.toString())
        quotes.row(1).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        assertEquals("The clinic will be closed on the coming public holiday.", text.text.toString())
        // Picking a quote never sends anything: the messages root stays empty and the screen stays
        // open.
        assertNull(FirebaseDatabase.valueAt("messages"))
        assertTrue(!activity.isFinishing)
    }
}

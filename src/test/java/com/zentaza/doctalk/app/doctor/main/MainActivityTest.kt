/*
 * Exercises MainActivity's tab pager and chats list for a signed-in doctor whose profile is seeded
 * first. The first test clicks each tab button, checking that the button is selected and the
 * matching fragment is visible, and that intent extras choose the starting tab. The second seeds
 * three chats and one subscriber. It then checks the list order and unread marks, opening a chat,
 * archiving after a confirmation dialog, and searching subscribers. The last case covers a tap on
 * a row that further typing has just removed.
 */
package com.zentaza.doctalk.app.doctor.main

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.app.doctor.chat.ChatActivity
import com.zentaza.doctalk.app.doctor.dashboard.DoctorDashboardFragment
import com.zentaza.doctalk.app.doctor.messages.MessagesFragment
import com.zentaza.doctalk.app.doctor.patients.PatientsFragment
import com.zentaza.doctalk.app.doctor.patientschedule.ScheduleFragment
import com.zentaza.doctalk.app.doctor.signInDoctor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Root reference that the tests use to seed data paths.
     */
    private val root = FirebaseDatabase.getInstance().reference

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun signedInDoctor(): String {
        val uid = signInDoctor()
        // Seeds the profile, so doctorProfile.firstName can be checked once the screen loads it.
        root.child("doctorProfiles/$uid").setValue(mapOf("firstName" to "Asha", "lastName" to "Rao"))
        idle()
        return uid
    }

    private fun main(intent: Intent = Intent(app, MainActivity::class.java)) =
            Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

    /**
     * The visible page is the fragment that is resumed with userVisibleHint set; first{} throws if
     * there is none.
     */
    private fun MainActivity.page() = supportFragmentManager.fragments.first { it.userVisibleHint && it.isResumed }

    @Test
    fun tabsSwitchPagesAndANotificationPicksTheFirst() {
        signedInDoctor()
        val main = main()
        val pager = main.findViewById<ViewPager>(R.id.view_pager_main)
        // With no extras the pager starts on the chats tab.
        assertEquals(MainActivity.TAB_CHATS, pager.currentItem)
        listOf(R.id.button_main_home to DoctorDashboardFragment::class.java, R.id.button_main_schedule to ScheduleFragment::class.java,
                R.id.button_main_patients to PatientsFragment::class.java, R.id.button_main_chats to MessagesFragment::class.java)
                .forEach { (button, page) ->
                    main.findViewById<View>(button).performClick()
                    idle()
                    assertTrue(main.findViewById<View>(button).isSelected)
                    assertEquals(page, main.page().javaClass)
                }
        assertEquals("Asha", main.doctorProfile.firstName)

        // Each extra opens a fresh activity: showDashboard starts on TAB_DASHBOARD and
        // showSchedule on TAB_SCHEDULE.
        assertEquals(MainActivity.TAB_DASHBOARD, main(Intent(app, MainActivity::class.java).putExtra("showDashboard", true))
                .findViewById<ViewPager>(R.id.view_pager_main).currentItem)
        assertEquals(MainActivity.TAB_SCHEDULE, main(Intent(app, MainActivity::class.java).putExtra("showSchedule", true))
                .findViewById<ViewPager>(R.id.view_pager_main).currentItem)
    }

    @Test
    fun chatsListShowsChatsNewestFirstOpensAndArchivesThem() {
        val uid = signedInDoctor()
        val chats = root.child("doctorChats/$uid")
        // the doctor wrote Meera's last message: not unread, though the doctor has not opened the chat since
        chats.child("p1").setValue(mapOf("fullName" to "Meera", "lastMessageCreatedAt" to 1000L, "lastMessageText" to "Thanks",
                "lastMessageSentBy" to "doctor", "lastViewedAt" to 500L, "archived" to false))
        // Last message 3000 is after lastViewedAt 2000 and was not sent by the doctor, so this
        // chat is unread.
        chats.child("p2").setValue(mapOf("fullName" to "Anil", "lastMessageCreatedAt" to 3000L, "lastMessageText" to "Fever again", "lastViewedAt" to 2000L, "archived" to false))
        // Archived, so it is left out and the list holds two rows.
        chats.child("p3").setValue(mapOf("fullName" to "Zara", "lastMessageCreatedAt" to 4000L, "archived" to true))
        // Search looks through subscribers, and only p1 is one.
        root.child("doctorSubscribers/$uid/p1").setValue(mapOf("fullName" to "Meera", "mobileNumber" to "+919800000001"))
        idle()
        val main = main()
        val list = main.findViewById<RecyclerView>(R.id.recycler_view_chats)
        // The !! fails if no view holder is bound at that position.
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
        fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

        assertEquals(2, list.adapter!!.itemCount)
        // Newest first: p2 (3000) comes before p1 (1000).
        assertEquals(listOf("Anil", "Fever again"), listOf(text(row(0), R.id.text_chat_patient_name), text(row(0), R.id.text_chat_last_message)))
        // Row 0 (p2) shows the unread mark; row 1 (p1) hides it because the doctor sent the last
        // message.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), (0..1).map { row(it).findViewById<View>(R.id.view_chat_unread).visibility })

        row(0).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, opened.component!!.className)
        // The chat intent carries the patient's uid, name and last message time.
        assertEquals(listOf("p2", "Anil", 3000L), listOf(opened.getStringExtra(ChatActivity.EXTRA_PATIENT_UID),
                opened.getStringExtra(ChatActivity.EXTRA_PATIENT_NAME), opened.getLongExtra(ChatActivity.EXTRA_LAST_MESSAGE_CREATED_AT, 0)))

        // Archiving asks first, then the chat leaves the list
        row(1).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the lists diff on a background thread
        idleUntil { list.adapter!!.itemCount == 1 }
        // Archiving sets the flag rather than deleting the chat.
        assertEquals(true, FirebaseDatabase.valueAt("doctorChats/$uid/p1/archived"))
        assertEquals(1, list.adapter!!.itemCount)

        // Search lists patients instead, and a found patient opens a chat
        main.findViewById<EditText>(R.id.edit_text_messages_search).setText("mee")
        val found = main.findViewById<RecyclerView>(R.id.recycler_view_messages_search)
        idleUntil { found.adapter!!.itemCount == 1 }
        assertEquals(View.VISIBLE, found.visibility)
        // The search list gets no layout pass on its own here, so it is measured and laid out to
        // bind its first row.
        found.measure(0, 0); found.layout(0, 0, 1000, 1000)
        val meera = found.findViewHolderForAdapterPosition(0)!!.itemView
        meera.performClick()
        assertEquals("p1", shadowOf(app).nextStartedActivity.getStringExtra(ChatActivity.EXTRA_PATIENT_UID))
        // a tap on the row just as further typing takes it out of the list opens nothing
        main.findViewById<EditText>(R.id.edit_text_messages_search).setText("meex")
        idleUntil { found.adapter!!.itemCount == 0 }
        meera.performClick()
        // Null means the stale tap started no activity.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}

/*
 * Feeds push messages straight to NotificationService.onMessageReceived and inspects the single
 * notification it posts. receive() cancels all notifications first, so singleOrNull returns only
 * what this message produced, or null if it posted nothing. The first test covers a chat message:
 * its channel, title and text, the payload written under messages/<uid>|p1/m1, the refresh jobs
 * scheduled and the main-then-chat tap intents. The second covers a skipped message, default texts
 * and click_action routing to the main screen's tabs.
 */
package com.zentaza.doctalk.app.doctor.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.evernote.android.job.JobManager
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.RemoteMessage
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.chat.ChatActivity
import com.zentaza.doctalk.app.doctor.main.MainActivity
import com.zentaza.doctalk.app.doctor.signInDoctor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notificationManager = app.getSystemService(NotificationManager::class.java)

    /** Hands the service one push message and returns the notification it posted, if any. */
    private fun receive(vararg data: Pair<String, String>): Notification? {
        // Clears earlier notifications so the single one read below comes from this message.
        notificationManager.cancelAll()
        val builder = RemoteMessage.Builder("doctor")
        data.forEach { (key, value) -> builder.addData(key, value) }
        // The service is created by Robolectric and handed the message directly.
        Robolectric.buildService(NotificationService::class.java).create().get().onMessageReceived(builder.build())
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(notificationManager).allNotifications.singleOrNull()
    }

    /**
     * For a notification that opens several activities, savedIntents lists them in order, bottom
     * first.
     */
    private fun Notification.tapIntents(): List<Intent> = shadowOf(contentIntent).savedIntents.toList()

    private fun Notification.text(key: String) = extras.getCharSequence(key).toString()

    @Test
    fun aChatMessageIsStoredAndItsNotificationOpensTheChat() {
        val uid = signInDoctor()
        shadowOf(Looper.getMainLooper()).idle()

        // The payload fields end up stored as the chat message, with createdAt read as a long.
        val payload = """{"text":"Fever since morning","type":"text","sentBy":"p1","storedAt":"","mimeType":"text/plain",
            "createdAt":1700000000000,"savedInFirebase":true,"shouldSendNotification":true,"fileUid":""}"""
        val notification = receive(app.getString(R.string.chat_notification_id) to "p1",
                app.getString(R.string.chat_notification_name) to "Asha Rao",
                app.getString(R.string.chat_notification_message_id) to "m1",
                app.getString(R.string.chat_notification_message_payload) to payload,
                "gcm.notification.title" to "Asha Rao", "gcm.notification.body" to "New message",
                "body" to "Fever since morning")!!

        // title from the notification, body from the data, which wins over the notification's
        val channel = app.getString(R.string.messages_notification_channel_id)
        assertEquals(channel, notification.channelId)
        assertNotNull(notificationManager.getNotificationChannel(channel))
        assertEquals("Asha Rao", notification.text(Notification.EXTRA_TITLE))
        assertEquals("Fever since morning", notification.text(Notification.EXTRA_TEXT))

        // written through to the chat before the app syncs it
        assertEquals(mapOf("createdAt" to 1700000000000L, "savedInFirebase" to true, "mimeType" to "text/plain",
                "text" to "Fever since morning", "shouldSendNotification" to true, "type" to "text",
                "fileUid" to "", "sentBy" to "p1", "storedAt" to ""), FirebaseDatabase.valueAt("messages/$uid|p1/m1"))

        // a tap opens the chat with the main screen below it
        val (main, chat) = notification.tapIntents()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("p1", chat.getStringExtra("patientUid"))
        assertEquals("Asha Rao", chat.getStringExtra("patientName"))
        // A chat push schedules both the doctorChats and the messages refresh jobs.
        assertTrue(listOf("doctorChats", "messages").all { JobManager.instance().getAllJobRequestsForTag(it).isNotEmpty() })

        // another patient's push leaves this notification's tap on its own chat
        receive(app.getString(R.string.chat_notification_id) to "p2", app.getString(R.string.chat_notification_name) to "Ravi")
        // Index 1 is the chat intent; a later push for p2 does not change this notification's
        // patient.
        assertEquals("p1", notification.tapIntents()[1].getStringExtra("patientUid"))
    }

    @Test
    fun aTapOpensTheMainScreenByClickActionAndIntercomMessagesAreSkipped() {
        // A message carrying this receiver value posts no notification, so receive returns null.
        assertEquals(null, receive("receiver" to "intercom_sdk", "body" to "Hi from support"))

        // no title or body anywhere: the defaults
        val dashboard = receive("click_action" to "SHOW_DASHBOARD")!!
        // With no title or body in the message, the app name and "Notification" are used.
        assertEquals(app.getString(R.string.app_name), dashboard.text(Notification.EXTRA_TITLE))
        assertEquals("Notification", dashboard.text(Notification.EXTRA_TEXT))
        val toDashboard = dashboard.tapIntents().single()
        assertEquals(MainActivity::class.java.name, toDashboard.component!!.className)
        assertTrue(toDashboard.getBooleanExtra("showDashboard", false))

        val toSchedule = receive("click_action" to "SHOW_SCHEDULE")!!.tapIntents().single()
        assertTrue(toSchedule.getBooleanExtra("showSchedule", false))
        // each notification keeps its own tap: this one does not take the dashboard's
        assertEquals(false, toSchedule.getBooleanExtra("showDashboard", false))

        val toChats = receive("click_action" to "SHOW_UNREAD_CHATS", "unreadCount" to "3")!!.tapIntents().single()
        assertEquals(MainActivity::class.java.name, toChats.component!!.className)
        // The unread-chats action opens the main screen with a notificationId extra; the count
        // itself is not checked here.
        assertNotNull(toChats.getStringExtra("notificationId"))
    }
}

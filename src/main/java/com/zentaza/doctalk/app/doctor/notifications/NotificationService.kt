/*
 * Receives Firebase Cloud Messaging pushes, skips those addressed to the intercom_sdk receiver,
 * and turns the rest into high-priority system notifications. For each push, onMessageReceived
 * first stores or preloads the chat message carried in the data payload, then works out the title
 * and body. It then asks addPendingIntent for a builder whose tap target opens either the chat
 * with the sender or the main screen, with extras chosen by the click_action value. Rx writes
 * started while storing the message are held in compositeSubscription and cleared when the service
 * is destroyed.
 */
package com.zentaza.doctalk.app.doctor.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager
import com.zentaza.doctalk.app.doctor.chat.ChatActivity
import com.zentaza.doctalk.app.doctor.jobscheduler.JobScheduler
import com.zentaza.doctalk.app.doctor.main.MainActivity
import com.zentaza.doctalk.common.extensions.models.MessageExtensions
import com.zentaza.doctalk.common.models.Message
import com.zentaza.doctalk.common.rx.DatabaseAPI
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.squareup.moshi.Moshi
import java.util.Random
import java.util.UUID
import rx.subscriptions.CompositeSubscription

class NotificationService : FirebaseMessagingService() {
    /**
     * Holds the local database writes started by persistMessage, and onDestroy clears it, which
     * unsubscribes any that are still running.
     */
    private var compositeSubscription: CompositeSubscription = CompositeSubscription()

    /**
     * These are the click_action values that addPendingIntent maps to a main-screen extra or event
     * and a background job; any other value gets neither.
     */
    companion object {
        private const val KEY_CLICK_ACTION = "click_action"
        private const val SHOW_SCHEDULE = "SHOW_SCHEDULE"
        private const val SHOW_UNREAD_CHATS = "SHOW_UNREAD_CHATS"
        private const val SHOW_DASHBOARD = "SHOW_DASHBOARD"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // A push is handled unless its data names intercom_sdk as the receiver, and pushes with no
        // receiver key are handled too.
        if (!remoteMessage.data.containsKey("receiver") ||
                "intercom_sdk" != remoteMessage
                        .data["receiver"]) {
            // Persistence runs before the notification is posted, so the storage write or image
            // preload has started before the notification appears.
            persistMessage(remoteMessage)
            val notificationTitle: String = setNotificationTitle(remoteMessage)
            val notificationMessage: String = setNotificationBody(remoteMessage)

            // A random id gives each notification its own slot and its own tap target, so new
            // ones don't replace earlier ones. An id drawn twice replaces the older notification.
            val notificationId = Random().nextInt()
            val notificationBuilder = addPendingIntent(remoteMessage, notificationId)

            notificationBuilder.setSmallIcon(getNotificationIcon())
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationMessage)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(notificationMessage))
                    .setAutoCancel(true).setSound(
                            RingtoneManager.getDefaultUri(
                                    RingtoneManager.TYPE_NOTIFICATION))
            // High priority lets the notification show as heads-up on Android versions that take
            // priority from the builder rather than from the channel.
            notificationBuilder.priority = NotificationCompat.PRIORITY_HIGH

            val notificationManager = getSystemService(
                    Context.NOTIFICATION_SERVICE)
                    as NotificationManager

            notificationManager.notify(notificationId,
                    notificationBuilder.build())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeSubscription.clear()
    }

    private fun persistMessage(remoteMessage: RemoteMessage) {
        val firebaseUserUid = remoteMessage.data[getString(R.string.chat_notification_id)]
        val doctorUserUid = FirebaseAuth.getInstance().currentUser?.uid
        val messageUid = remoteMessage.data[getString(R.string.chat_notification_message_id)]
        val messagePayloadString = remoteMessage.data[getString(R.string.chat_notification_message_payload)]
        val moshi = Moshi.Builder().build()

        // All four values are required. If the sender uid, message id or payload is missing, or no
        // doctor is signed in, nothing is stored or preloaded, but the notification is still
        // shown.
        if (doctorUserUid != null && firebaseUserUid != null && messageUid != null && messagePayloadString != null) {
            val messageAdapter = moshi.adapter(Message::class.java)
            val message = messageAdapter.fromJson(messagePayloadString) as Message
            // A message with no mime type takes the preload branch, the same as an image.
            val mimeType = message.mimeType

            // Non-image messages are written to the local database; everything else is only preloaded
            if (mimeType != null && !mimeType.contains("image")) {

                // The keys are full paths under the conversation node, named by the doctor and
                // sender uids joined with a pipe. For example, doctor d1, sender u2 and message m3
                // give /messages/d1|u2/m3/text, so one multi-path update writes every field of the
                // message.
                val allBranch = "/messages/$doctorUserUid|$firebaseUserUid/$messageUid"
                val valueMap = mutableMapOf<String, Any?>()
                val branchCreatedAt = "$allBranch/createdAt"
                valueMap[branchCreatedAt] = message.createdAtLong
                val branchSavedFirebase = "$allBranch/savedInFirebase"
                valueMap[branchSavedFirebase] = message.isSavedInFirebase
                val branchMimeType = "$allBranch/mimeType"
                valueMap[branchMimeType] = message.mimeType
                val branchText = "$allBranch/text"
                valueMap[branchText] = message.text
                val branchFcmSend = "$allBranch/shouldSendNotification"
                valueMap[branchFcmSend] = message.isShouldSendNotification
                val branchType = "$allBranch/type"
                valueMap[branchType] = message.type
                val branchFileUid = "$allBranch/fileUid"
                valueMap[branchFileUid] = message.fileUid
                val branchSentBy = "$allBranch/sentBy"
                valueMap[branchSentBy] = message.sentBy
                val branchStoredAt = "$allBranch/storedAt"
                valueMap[branchStoredAt] = message.storedAt

                // The cast changes only the static type, and fields that were null stay in the map
                // as null entries.
                compositeSubscription.add(
                        DatabaseAPI.updateChildrenLocal(FirebaseDatabase.getInstance().reference,
                                (valueMap as Map<String, Any>))
                                .subscribe())
            } else {
                message.let { MessageExtensions.preLoadImageSync(it, this) }
            }
        }
    }

    /**
     * Builds the notification on the messages channel and attaches its tap target. A push that
     * carries the sender uid opens ChatActivity over its declared parent stack, and any other push
     * opens MainActivity. Both branches also schedule one-time background jobs, but only when a
     * user is signed in.
     */
    private fun addPendingIntent(remoteMessage: RemoteMessage, notificationId: Int): NotificationCompat.Builder {
        val notificationBuilder = NotificationCompat.Builder(this,
                getString(R.string.messages_notification_channel_id))
        val firebaseUserUid = remoteMessage.data[getString(R.string.chat_notification_id)]

        // Move to chat screen
        if (firebaseUserUid != null) {

            // This analytics event is logged while the notification is being built, with the
            // notification given as its origin.
            val analyticsMap = mapOf("origin" to "notification", "isUnread" to true)
            AnalyticsManager.client.logEvent(AnalyticsManager.EventType.CHAT_OPEN_CLICKED, analyticsMap)
            val resultIntent = ChatActivity.createIntent(this,
                    remoteMessage.data[getString(R.string.chat_notification_id)],
                    remoteMessage.data[getString(R.string.chat_notification_name)])

            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addParentStack(ChatActivity::class.java)
            stackBuilder.addNextIntent(resultIntent)

            // The notification's id as request code keeps one PendingIntent per notification, so a
            // new one does not overwrite the extras of earlier ones.
            val resultPendingIntent = stackBuilder.getPendingIntent(
                    notificationId, PendingIntent.FLAG_UPDATE_CURRENT)
            notificationBuilder.setContentIntent(resultPendingIntent)

            // For a chat push, both the doctorChats job and the messages job keyed by this
            // sender's uid are added.
            FirebaseAuth.getInstance().currentUser?.let {
                JobScheduler.addOneTimeBackgroundJob("doctorChats",
                        it.uid)
                JobScheduler.addOneTimeBackgroundJob("messages",
                        it.uid, firebaseUserUid)
            }
        } else {
            val resultIntent = Intent(this, MainActivity::class.java)
            val user = FirebaseAuth.getInstance().currentUser
            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addParentStack(MainActivity::class.java)
            stackBuilder.addNextIntent(resultIntent)
            // The map is mutable so that the unread-chats case can add its notificationId before
            // the map is logged at the end of the click_action block.
            val analyticsMap = mutableMapOf<String, Any>("origin" to "notification", "isUnread" to true)

            // Without a click_action key, the main screen opens with no extras, and no event or
            // job is added.
            remoteMessage.data[KEY_CLICK_ACTION]?.let {
                when (it) {
                    SHOW_DASHBOARD -> {
                        resultIntent.putExtra("showDashboard", true)
                        user?.let {
                            JobScheduler.addOneTimeBackgroundJob("doctorDashboard", user.uid)
                        }
                    }
                    SHOW_UNREAD_CHATS -> {
                        val unreadCount = remoteMessage.data["unreadCount"]
                        // This string id shadows the Int parameter only inside this branch, so the
                        // PendingIntent below still uses the Int notification id. The same UUID
                        // goes into the chat-open event, the unread event and the intent extra,
                        // which links them.
                        val notificationId = UUID.randomUUID().toString()
                        analyticsMap["notificationId"] = notificationId
                        unreadCount?.let {
                            // unreadCount arrives as a string and is converted with toInt. When
                            // the key is absent, neither the unread event nor the intent extra is
                            // added.
                            val unreadAnalyticsMap = mapOf("unreadCount" to it.toInt(),
                                    "notificationId" to notificationId)
                            AnalyticsManager.client.logEvent(AnalyticsManager.EventType.UNREAD_NOTIFICATION_CLICKED,
                                    unreadAnalyticsMap)
                            resultIntent.putExtra("notificationId", notificationId)
                        }
                        user?.let {
                            JobScheduler.addOneTimeBackgroundJob("doctorChats", user.uid)
                        }
                    }
                    SHOW_SCHEDULE -> {
                        resultIntent.putExtra("showSchedule", true)
                        user?.let {
                            JobScheduler.addOneTimeBackgroundJob("appointments", user.uid)
                        }
                    }
                }
                // This event is logged for every click_action value, including values that no
                // branch above matches.
                AnalyticsManager.client.logEvent(AnalyticsManager.EventType.CHAT_OPEN_CLICKED, analyticsMap)
            }

            // This uses the same request-code scheme as the chat branch, with the Int id passed in
            // from onMessageReceived.
            val resultPendingIntent =
                    stackBuilder.getPendingIntent(notificationId,
                            PendingIntent.FLAG_UPDATE_CURRENT)
            notificationBuilder.setContentIntent(resultPendingIntent)
        }
        return notificationBuilder
    }

    /**
     * The body from the data payload wins over the body from the notification payload, and with
     * neither, the fixed text Notification is used.
     */
    private fun setNotificationBody(remoteMessage: RemoteMessage): String {
        var notificationBody = "Notification"
        remoteMessage.notification?.body?.let {
            notificationBody = it
        }
        remoteMessage.data["body"]?.let {
            notificationBody = it
        }
        return notificationBody
    }

    /**
     * The title follows the same precedence as the body: the data title first, then the
     * notification title, then the app name.
     */
    private fun setNotificationTitle(remoteMessage: RemoteMessage): String {
        var notificationTitle: String = getString(R.string.app_name)
        remoteMessage.notification?.title?.let {
            notificationTitle = it
        }
        remoteMessage.data["title"]?.let {
            notificationTitle = it
        }
        return notificationTitle
    }

    private fun getNotificationIcon(): Int {
        return R.drawable.ic_launcher_transparent
    }
}

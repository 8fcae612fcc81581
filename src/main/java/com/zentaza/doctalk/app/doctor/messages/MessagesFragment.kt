/*
 * Shows a doctor's chat list and patient search from two live database listeners tied to the view.
 * The chats listener rebuilds the chats adapter's list on every change. The subscribers listener
 * refreshes the cached subscribers field and reruns search with the current box text, so search
 * results follow database changes as well as typing. search switches which of the two lists is
 * visible. Both adapters route taps to the overloaded openChat, which logs analytics carrying the
 * optional notification id and starts ChatActivity. A long press goes through confirmArchive,
 * which writes the archived flag that the chats listener then filters out.
 */
package com.zentaza.doctalk.app.doctor.messages

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.firebase.database.FirebaseDatabase
import com.jakewharton.rxbinding2.widget.RxTextView
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager
import com.zentaza.doctalk.app.doctor.chat.ChatActivity
import com.zentaza.doctalk.app.doctor.common.DoctorSubscriber
import com.zentaza.doctalk.common.core.BaseFragment
import com.zentaza.doctalk.common.firebase.FirebaseBranch
import com.zentaza.doctalk.common.models.Chat
import com.zentaza.doctalk.common.rx.DatabaseAPI
import kotlinx.android.synthetic.main.fragment_messages.*
import kotlinx.android.synthetic.main.layout_item_chat.view.*

/**
 * The Chats tab: the doctor's chats (doctorChats/<doctorUid>) newest first, unread ones marked;
 * a tap opens the chat, a long press offers to archive it. Typing in the search box lists the
 * doctor's patients (doctorSubscribers/<doctorUid>) instead, to open a chat with any of them.
 */
class MessagesFragment : BaseFragment() {

    private val chatsAdapter = ChatsAdapter()
    // Search result taps go to the DoctorSubscriber overload of openChat, which logs the "search"
    // origin and never counts as unread.
    private val searchAdapter = MessagesSearchAdapter(SUBSCRIBER_DIFF_CALLBACK) { openChat(it) }
    // Latest snapshot of the doctor's patients. It starts empty, so a query typed before the first
    // snapshot matches nothing until the listener fills it and reruns search.
    private var subscribers = emptyList<DoctorSubscriber>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_messages, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler_view_chats.adapter = chatsAdapter
        recycler_view_messages_search.adapter = searchAdapter

        val root = FirebaseDatabase.getInstance().reference
        // Children whose value can't be read as a Chat are dropped. Each chat keeps its database
        // key as key, which opening and archiving use. Archived chats are hidden, and the rest are
        // ordered by last message time, newest first.
        addCreateViewSubscription(DatabaseAPI.observeValueEvent(root.child(FirebaseBranch.DOCTOR_CHATS.simpleName).child(uid))
                .subscribe { snapshot ->
                    val chats = snapshot.children
                            .mapNotNull { child -> child.getValue(Chat::class.java)?.apply { key = child.key } }
                            .filter { !it.isArchived }
                            .sortedByDescending { it.lastMessageCreatedAt }
                    chatsAdapter.submitList(chats)
                    text_chats_empty.visibility = if (chats.isEmpty()) View.VISIBLE else View.GONE
                })
        addCreateViewSubscription(DatabaseAPI.observeValueEvent(root.child(FirebaseBranch.DOCTOR_SUBSCRIBERS.simpleName).child(uid))
                .subscribe { snapshot ->
                    subscribers = snapshot.children.mapNotNull { child ->
                        child.getValue(DoctorSubscriber::class.java)?.apply { patientUid = child.key }
                    }
                    // Reapplies the current query so an open search shows the new subscriber list
                    // at once.
                    search(edit_text_messages_search.text.toString())
                })
        // textChanges emits the current text on subscription, so search also runs once when the
        // view is created and sets the initial list visibility.
        addCreateViewSubscription(RxTextView.textChanges(edit_text_messages_search).subscribe { search(it.toString()) })
    }

    private fun search(query: String) {
        // A query of only spaces counts as no search: the chats list shows and the search adapter
        // is emptied. Matching trims the query and ignores case, and subscribers with no full name
        // never match. For example, " ann " matches a fullName of "Hannah".
        val searching = query.isNotBlank()
        recycler_view_messages_search.visibility = if (searching) View.VISIBLE else View.GONE
        recycler_view_chats.visibility = if (searching) View.GONE else View.VISIBLE
        searchAdapter.submitList(if (searching) subscribers.filter {
            it.fullName?.contains(query.trim(), ignoreCase = true) == true
        } else emptyList())
    }

    private fun openChat(chat: Chat) {
        AnalyticsManager.client.logEvent(AnalyticsManager.EventType.CHAT_OPEN_CLICKED, analyticsMap("chats", isUnread(chat)))
        startActivity(ChatActivity.createIntent(context, chat.fullName, chat.key, chat.profileImageLastUpdatedOn,
                chat.lastMessageCreatedAt))
    }

    private fun openChat(subscriber: DoctorSubscriber) {
        AnalyticsManager.client.logEvent(AnalyticsManager.EventType.CHAT_OPEN_CLICKED, analyticsMap("search", false))
        startActivity(ChatActivity.createIntent(context, subscriber.patientUid, subscriber.fullName))
    }

    private fun analyticsMap(origin: String, isUnread: Boolean): Map<String, Any> {
        // The notification id is added only when the fragment was created with a non-null one;
        // without it the map holds just origin and isUnread.
        val notificationId = arguments?.getString(ARG_NOTIFICATION_ID)
        return if (notificationId == null) mapOf("origin" to origin, "isUnread" to isUnread)
        else mapOf("origin" to origin, "isUnread" to isUnread, "notificationId" to notificationId)
    }

    private fun confirmArchive(chat: Chat) {
        AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.messages_archive_confirmation, chat.fullName))
                .setPositiveButton(R.string.messages_archive_yes) { _, _ ->
                    AnalyticsManager.client.logEvent(AnalyticsManager.EventType.CHAT_ARCHIVE_YES_BUTTON_CLICKED)
                    // Only the archived child of this chat is set. The chats listener then gets
                    // the change and drops the chat from the list.
                    addCreateSubscription(DatabaseAPI.setValueLocal(FirebaseDatabase.getInstance().reference
                            .child(FirebaseBranch.DOCTOR_CHATS.simpleName).child(uid).child(chat.key).child("archived"), true).subscribe())
                }
                .setNegativeButton(R.string.messages_archive_no, null)
                .show()
    }

    // An inner class, so rows can call the fragment's openChat, confirmArchive and isUnread. Rows
    // use a bare ViewHolder and reach their views through the synthetic itemView properties.
    private inner class ChatsAdapter : ListAdapter<Chat, RecyclerView.ViewHolder>(CHAT_DIFF_CALLBACK) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_item_chat, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val chat = getItem(position)
            holder.itemView.text_chat_patient_name.text = chat.fullName
            holder.itemView.text_chat_last_message.text = chat.lastMessageText
            holder.itemView.text_chat_time.text = chat.lastMessageCreatedAtString
            // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows line
            // up.
            holder.itemView.view_chat_unread.visibility = if (isUnread(chat)) View.VISIBLE else View.INVISIBLE
            // The listeners are set again on every bind, so a recycled row acts on the chat it now
            // shows.
            holder.itemView.setOnClickListener { openChat(chat) }
            holder.itemView.setOnLongClickListener {
                confirmArchive(chat)
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
    }

    /** A chat is unread while the patient's last message is newer than the doctor's last look at it. */
    private fun isUnread(chat: Chat) = chat.lastMessageSentBy != "doctor" && chat.lastMessageCreatedAt > chat.lastViewedAt

    companion object {
        private const val ARG_NOTIFICATION_ID = "notificationId"

        @JvmStatic
        fun newInstance(notificationId: String?) = MessagesFragment().apply {
            arguments = Bundle().apply { putString(ARG_NOTIFICATION_ID, notificationId) }
        }

        private val CHAT_DIFF_CALLBACK = object : DiffUtil.ItemCallback<Chat>() {
            override fun areItemsTheSame(oldItem: Chat, newItem: Chat) = oldItem.key == newItem.key
            // Always false, so DiffUtil rebinds every chat whose key persists, which picks up new
            // last messages and read state on each snapshot.
            override fun areContentsTheSame(oldItem: Chat, newItem: Chat) = false
        }

        private val SUBSCRIBER_DIFF_CALLBACK = object : DiffUtil.ItemCallback<DoctorSubscriber>() {
            override fun areItemsTheSame(oldItem: DoctorSubscriber, newItem: DoctorSubscriber) =
                    oldItem.patientUid == newItem.patientUid
            // Equality uses DoctorSubscriber's equals, so unchanged subscribers are not rebound.
            override fun areContentsTheSame(oldItem: DoctorSubscriber, newItem: DoctorSubscriber) = oldItem == newItem
        }
    }
}

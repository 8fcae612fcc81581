/*
 * Builds a MessagesRecyclerAdapter for a doctor over three chat messages ordered by createdAt, and
 * reads the items it prepares. The checks cover the shown order, the date-header flag, the date
 * label and the view type of each item. The test never creates views, so only the data side of the
 * adapter is exercised. cleanup ends the listening once the checks are done.
 */
package com.zentaza.doctalk.common.firebase

import android.app.Application
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.google.firebase.FirebaseStandIns
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.common.core.UserType
import com.zentaza.doctalk.common.models.Message
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessagesBranchManagerTest {

    /**
     * Builds the time for a day and hour in March 2024 in the default zone, with minutes and
     * seconds set to zero.
     */
    private fun at(day: Int, hour: Int) = Calendar.getInstance().apply { set(2024, Calendar.MARCH, day, hour, 0, 0) }.timeInMillis

    /** Newest first; a date header above the first message of each day; the other party's messages on the left. */
    @Test
    fun marksTheFirstMessageOfEachDay() {
        FirebaseStandIns.reset()
        // The chat node is named from the doctor id and the patient id joined by "|".
        val chat = FirebaseDatabase.getInstance().reference.child("messages/d1|p1")
        chat.child("a").setValue(mapOf("text" to "Hello", "type" to "text", "sentBy" to "patient", "createdAt" to at(4, 10)))
        chat.child("b").setValue(mapOf("text" to "Hi", "type" to "text", "sentBy" to "doctor", "createdAt" to at(4, 11)))
        chat.child("c").setValue(mapOf("text" to "Scan", "type" to "report", "sentBy" to "doctor", "createdAt" to at(5, 9)))

        // onCreateViewHolder throws because no view is ever created here; reading items and view
        // types does not need one.
        val adapter = object : MessagesRecyclerAdapter<Message>(chat.orderByChild("createdAt"), UserType.DOCTOR) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = throw UnsupportedOperationException()
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        shadowOf(Looper.getMainLooper()).idle()

        val messages = (0 until adapter.itemCount).map { adapter.getItem(it) }
        // The query runs oldest to newest, but the adapter holds the items newest first.
        assertEquals(listOf("Scan", "Hi", "Hello"), messages.map { it.text })
        // Hello (4 March, 10:00) is earlier on its day than Hi (11:00), so Hello carries the
        // header for 4 March and Hi does not.
        assertEquals(listOf(true, false, true), messages.map { it.dateHeaderVisible })
        assertEquals(listOf("Mar 5", "Mar 4", "Mar 4"), messages.map { it.dateCreatedAt })
        // For a DOCTOR adapter, the doctor's report gets type 1, the doctor's text gets 3 and the
        // patient's text gets 2.
        assertEquals(listOf(1, 3, 2), (0 until 3).map { adapter.getItemViewType(it) })
        adapter.cleanup()
    }
}

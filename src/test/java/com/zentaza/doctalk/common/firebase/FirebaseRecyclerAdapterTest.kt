/*
 * Checks that FirebaseRecyclerAdapter mirrors a database reference. It starts with the existing
 * children and follows additions, changes and removals while keeping key order. A holder from
 * onCreateViewHolder is filled by populateViewHolder. After cleanup the adapter stops listening.
 * The store is emptied before each test, so only this test's writes are seen.
 */
package com.zentaza.doctalk.common.firebase

import android.app.Application
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.firebase.FirebaseStandIns
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FirebaseRecyclerAdapterTest {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    @Before
    fun emptyStore() = FirebaseStandIns.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads every position through getItem, so the list shows the adapter's own order.
     */
    private fun FirebaseRecyclerAdapter<String, Holder>.items() = (0 until itemCount).map { getItem(it) }

    @Test
    fun keepsItsRowsInStepWithTheQuery() {
        val ref = FirebaseDatabase.getInstance().reference.child("secondaryProfile/p1")
        ref.child("a").setValue("Asha")
        ref.child("b").setValue("Ravi")

        val adapter = object : FirebaseRecyclerAdapter<String, Holder>(
                String::class.java, android.R.layout.simple_list_item_1, Holder::class.java, ref) {
            override fun populateViewHolder(viewHolder: Holder, model: String, position: Int) {
                (viewHolder.itemView as TextView).text = model
            }
        }
        // The listener delivers its data on the main looper, so items appear only after idling.
        idle()
        assertEquals(listOf("Asha", "Ravi"), adapter.items())

        ref.child("c").setValue("Meera")
        ref.child("a").setValue("Asha K")
        ref.child("b").removeValue()
        idle()
        // After c is added, a is changed and b is removed, the rows in key order are a, then c,
        // with a's new value in place.
        assertEquals(listOf("Asha K", "Meera"), adapter.items())

        // Creating the view inflates android.R.layout.simple_list_item_1, a TextView, into the
        // given parent.
        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        // Binding position 1 hands "Meera" to populateViewHolder.
        adapter.onBindViewHolder(holder, 1)
        assertEquals("Meera", (holder.itemView as TextView).text.toString())

        // After cleanup, the new child "d" is not picked up and the count stays at 2.
        adapter.cleanup()
        ref.child("d").setValue("Dev")
        idle()
        assertEquals(2, adapter.itemCount)
    }
}

package com.zentaza.doctalk.common.uielements

import android.app.Application
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EmptyStateRecyclerViewTest {

    private val items = mutableListOf<String>()

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = items[position]
        }

        override fun getItemCount() = items.size
    }

    @Test
    fun showsTheEmptyViewOnlyWhileTheAdapterHasNoItems() {
        val context = RuntimeEnvironment.getApplication()
        val recyclerView = EmptyStateRecyclerView(context)
        val emptyView = TextView(context)
        recyclerView.setEmptyView(emptyView)

        recyclerView.adapter = adapter
        assertEquals(View.VISIBLE, emptyView.visibility)
        assertEquals(View.GONE, recyclerView.visibility)

        items.add("Jan 03, 2018")
        adapter.notifyItemInserted(0)
        assertEquals(View.GONE, emptyView.visibility)
        assertEquals(View.VISIBLE, recyclerView.visibility)

        items.clear()
        adapter.notifyItemRemoved(0)
        assertEquals(View.VISIBLE, emptyView.visibility)
        assertEquals(View.GONE, recyclerView.visibility)
    }
}

/*
 * Keeps the empty view and the list in opposite visibility by checking the item count again
 * whenever the adapter, its data or the empty view changes. The same observer object moves from
 * adapter to adapter, so only the current adapter can trigger a check.
 */
package com.zentaza.doctalk.common.uielements

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View

/**
 * A RecyclerView that shows its empty view instead of itself while its adapter has no items.
 */
class EmptyStateRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private var emptyView: View? = null

    /**
     * Only whole changes, inserts and removals trigger a check, since item changes and moves do
     * not alter the count.
     */
    private val observer = object : AdapterDataObserver() {
        override fun onChanged() = checkIfEmpty()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = checkIfEmpty()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = checkIfEmpty()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // The old adapter's observer is removed first, so a replaced adapter can no longer toggle
        // this view's visibility.
        getAdapter()?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        // Checks at once, because a new adapter may already be empty or full and no observer event
        // will arrive to report it.
        checkIfEmpty()
    }

    fun setEmptyView(view: View?) {
        emptyView = view
        checkIfEmpty()
    }

    private fun checkIfEmpty() {
        // Without an empty view nothing changes, and the list keeps whatever visibility it had.
        val view = emptyView ?: return
        // A null adapter counts as zero items, so the empty view is shown.
        val empty = (adapter?.itemCount ?: 0) == 0
        view.visibility = if (empty) View.VISIBLE else View.GONE
        visibility = if (empty) View.GONE else View.VISIBLE
    }
}

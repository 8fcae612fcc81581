/*
 * Sets only the right inset, to space pixels for every item including the last, so the list ends
 * with a trailing gap. The other sides stay zero.
 */
package com.zentaza.doctalk.common.uielements

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Leaves space pixels to the right of each item of a horizontal list.
 */
class HorizontalSpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.right = space
    }
}

/*
 * Linear layout manager that makes every child fill an equal slice of the list's inner width or
 * height, so the items line up edge to edge without scrolling. Each of the three layout-params
 * factories routes its result through spanLayoutSize, which overwrites the size along the current
 * orientation.
 */
package com.zentaza.doctalk.common.bottomsheetpicker

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.ViewGroup

class SpanningLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return super.generateDefaultLayoutParams().spanLayoutSize()
    }

    override fun generateLayoutParams(c: Context?, attrs: AttributeSet?): RecyclerView.LayoutParams {
        return super.generateLayoutParams(c, attrs).spanLayoutSize()
    }

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams?): RecyclerView.LayoutParams {
        return super.generateLayoutParams(lp).spanLayoutSize()
    }

    // Shares the available space evenly between all items along the orientation
    private fun RecyclerView.LayoutParams.spanLayoutSize(): RecyclerView.LayoutParams {
        when (orientation) {
            HORIZONTAL -> {
                // For example, a width of 1000 with 20 padding on each side leaves 960, so three
                // items get 320 each. Math.round on a Double yields a Long, hence the toInt.
                this.width = Math.round(horizontalSpace.toDouble() / itemCount).toInt()
            }
            VERTICAL -> {
                this.height = Math.round(verticalSpace.toDouble() / itemCount).toInt()
            }
        }
        return this
    }

    override fun canScrollVertically() = false

    override fun canScrollHorizontally() = false

    private val horizontalSpace: Int get() = width - paddingRight - paddingLeft

    private val verticalSpace: Int get() = height - paddingBottom - paddingTop
}

/*
 * Builds its list view once, in init; rows exist only after initBottomSheetModels gives the
 * adapter the caller's models, layout and callbacks.
 */
package com.zentaza.doctalk.common.bottomsheetpicker

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View

import com.zentaza.doctalk.common.R

/**
 * A bottom sheet listing one row per option, in the caller's row layout; tapping a row hands its
 * option to onItemClick.
 */
class OptionsBottomSheet<T>(context: Context) : BottomSheetDialog(context) {

    private val recyclerView: RecyclerView

    init {
        // Inflated without a parent because the dialog becomes its container through
        // setContentView.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_options_bottom_sheet, null)
        recyclerView = view.findViewById(R.id.recycler_view_options)
        recyclerView.layoutManager = LinearLayoutManager(context)
        setContentView(view)
    }

    fun initBottomSheetModels(
            @LayoutRes layoutRes: Int,
            models: List<T>,
            bindModel: (View, T) -> Unit,
            onItemClick: (T) -> Unit
    ) {
        // Each call replaces the adapter. The adapter takes onItemClick before bindModel, the
        // reverse of this method's order.
        recyclerView.adapter = OptionsBottomSheetAdapter(layoutRes, models, onItemClick, bindModel)
    }
}

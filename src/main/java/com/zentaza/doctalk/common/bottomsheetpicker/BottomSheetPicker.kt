/*
 * Wraps a bottom sheet dialog whose content is an inflated layout holding a heading and a
 * horizontal row of buttons. The constructor inflates the layout and sets it as the dialog
 * content. initBottomSheetModels then fills the button row: SpanningLinearLayoutManager gives each
 * item an equal share of the width, and clicks go to the passed lambda. setHeading can be called
 * at any time, and show, hide and dismiss only forward to the dialog.
 */
package com.zentaza.doctalk.common.bottomsheetpicker

import android.content.Context
import android.support.annotation.StringRes
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.zentaza.doctalk.common.R

class BottomSheetPicker(context: Context) : RelativeLayout(context) {

    private val activityContext: Context
    private val recyclerViewButtons: RecyclerView
    private val textViewHeading: TextView
    private val bottomSheetDialog: BottomSheetDialog

    init {
        activityContext = context
        val view = LayoutInflater.from(context).inflate(R.layout.layout_bottom_sheet_picker, null)
        recyclerViewButtons = view.findViewById(R.id.recycler_view_bottom_sheet_buttons)
        textViewHeading = view.findViewById(R.id.text_bottom_sheet_picker_heading)
        bottomSheetDialog = BottomSheetDialog(context)
        bottomSheetDialog.setContentView(view)
    }

    fun initBottomSheetModels(sheetModels: List<BottomSheetModel>, clickLambda: (data: BottomSheetModel) -> Unit?) {

        val bottomSheetRecyclerViewAdapter = BottomSheetRecyclerViewAdapter(sheetModels, clickLambda)
        recyclerViewButtons.layoutManager = SpanningLinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, false)
        recyclerViewButtons.adapter = bottomSheetRecyclerViewAdapter
    }

    fun setHeading(@StringRes stringRes: Int) {
        textViewHeading.setText(stringRes)
    }

    fun showBottomSheet() {
        bottomSheetDialog.show()
    }

    /**
     * hide() keeps the dialog and its content for a later showBottomSheet, whereas
     * dismissBottomSheet removes it.
     */
    fun hideBottomSheet() {
        bottomSheetDialog.hide()
    }

    fun dismissBottomSheet() {
        bottomSheetDialog.dismiss()
    }
}

/*
 * Wraps a BottomSheetDialog whose content is a single inflated layout with a heading and a
 * RecyclerView of patient groups. Callers construct it with a Context, then call
 * initBottomSheetModels to attach the list and the click callback, optionally call setHeading, and
 * then show, hide or dismiss the dialog. A click is not tied to closing the sheet, so the caller
 * decides when to hide or dismiss it.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import android.content.Context
import android.support.annotation.StringRes
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.zentaza.doctalk.app.doctor.R

class PatientGroupBottomSheetPicker(
        private val context: Context
) {

    private val bottomSheetDialog: BottomSheetDialog = BottomSheetDialog(context)
    /**
     * Inflated with a null parent, so root layout params are not applied. It exists from
     * construction, so the setters work before the sheet is shown.
     */
    private val view: View = LayoutInflater.from(context)
            .inflate(R.layout.layout_patient_group_bottom_sheet, null)

    init {
        this.bottomSheetDialog.setContentView(view)
    }

    fun initBottomSheetModels(models: List<Pair<PatientGroup, String>>,
                              onItemClickListener: (PatientGroup) -> Unit) {

        val patientGroupBottomSheetAdapter =
                PatientGroupBottomSheetAdapter(models, onItemClickListener)

        // Set up the list vertically before setting the adapter.
        view.findViewById<RecyclerView>(R.id.recycler_view_broadcast_patient_group).apply {
            layoutManager = LinearLayoutManager(this@PatientGroupBottomSheetPicker.context, LinearLayoutManager.VERTICAL, false)
        }

        view.findViewById<RecyclerView>(R.id.recycler_view_broadcast_patient_group).apply {
            adapter = patientGroupBottomSheetAdapter
        }

    }

    fun setHeading(@StringRes stringRes: Int) {
        view.findViewById<TextView>(R.id.text_bottom_sheet_picker_heading).setText(stringRes)
    }

    fun showBottomSheet() {
        bottomSheetDialog.show()
    }

    fun hideBottomSheet() {
        // hide keeps the dialog so a later showBottomSheet can redisplay it, unlike
        // dismissBottomSheet.
        bottomSheetDialog.hide()
    }

    fun dismissBottomSheet() {
        bottomSheetDialog.dismiss()
    }

}

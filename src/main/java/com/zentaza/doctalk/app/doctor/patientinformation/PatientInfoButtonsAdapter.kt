/*
 * Shows each PatientInfoButtonModel as a button whose label comes from the model's string
 * resource, with its drawable drawn above the text. Tapping a button passes the matching model to
 * the supplied lambda. The click listener is set once per view holder, while binding only changes
 * text and icon. Because the listener looks up the model by adapterPosition at tap time, a
 * recycled holder reports the item it currently shows. The list is read but never changed here.
 */
package com.zentaza.doctalk.app.doctor.patientinformation

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.zentaza.doctalk.app.doctor.R

class PatientInfoButtonsAdapter(
        private val patientInfoActionModels: List<PatientInfoButtonModel>,
        private val patientInfoClickLambda: (PatientInfoButtonModel) -> Unit)
    : RecyclerView.Adapter<PatientInfoButtonsAdapter.PatientInfoButtonViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PatientInfoButtonsAdapter.PatientInfoButtonViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_view_item_patient_info_button, parent, false)
        return PatientInfoButtonViewHolder(view)
    }

    override fun onBindViewHolder(holder: PatientInfoButtonsAdapter.PatientInfoButtonViewHolder, position: Int) {
        val patientInfoModel = patientInfoActionModels[position]
        holder.itemView.findViewById<Button>(R.id.button_patient_info_action)
                .setText(patientInfoModel.buttonTextRes)
        // The arguments are left, top, right, bottom; zeros mean no drawable on those sides, so
        // only the top drawable is shown.
        holder.itemView.findViewById<Button>(R.id.button_patient_info_action)
                .setCompoundDrawablesWithIntrinsicBounds(0, patientInfoModel.buttonDrawableRes, 0, 0)
    }

    override fun getItemCount(): Int {
        return patientInfoActionModels.size
    }

    inner class PatientInfoButtonViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

        init {
            // The model is looked up on each tap rather than captured at creation, because this
            // holder is reused for other positions.
            itemView.findViewById<Button>(R.id.button_patient_info_action)
                    .setOnClickListener { patientInfoClickLambda(patientInfoActionModels[adapterPosition]) }
        }

    }
}

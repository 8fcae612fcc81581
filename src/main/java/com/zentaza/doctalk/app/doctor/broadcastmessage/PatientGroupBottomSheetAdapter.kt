/*
 * Lists patient groups in a RecyclerView. Each row shows the pair's display string, and a click on
 * its name view passes the pair's PatientGroup to the supplied lambda. Each row is inflated from
 * the same layout. Binding only sets the text, and the click listener is attached once per view
 * holder.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zentaza.doctalk.app.doctor.R

class PatientGroupBottomSheetAdapter(
        internal val dataList: List<Pair<PatientGroup, String>>,
        internal val onItemClickLambda: (PatientGroup) -> Unit)
    : RecyclerView.Adapter<PatientGroupBottomSheetAdapter.PatientGroupViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PatientGroupViewHolder {

        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.layout_item_broadcast_patient_group, parent, false)
        return PatientGroupViewHolder(view)

    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: PatientGroupViewHolder, position: Int) {

        // The view is looked up again on every bind, and a recycled holder keeps its listener, so
        // only the text changes here.
        val patientGroupTextView = holder.itemView.findViewById<TextView>(R.id.patient_group_name)
        patientGroupTextView.text = dataList[position].second

    }

    inner class PatientGroupViewHolder(
            itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.findViewById<TextView>(R.id.patient_group_name).setOnClickListener {
                // adapterPosition is read at click time, so a recycled holder resolves to
                // whichever row it is currently showing.
                onItemClickLambda(dataList[adapterPosition].first)
            }
        }

    }

}

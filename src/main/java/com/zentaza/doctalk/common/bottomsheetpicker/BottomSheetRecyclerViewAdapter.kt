/*
 * Binds a list of BottomSheetModel entries to rows of buttons, one button per model. Each view
 * holder sets its click listener once, when it is created. At click time the listener looks up the
 * model by the holder's current adapter position, so the lambda receives the model for whatever
 * position the holder is bound to then. onBindViewHolder only applies the text color, the label
 * and the top drawable.
 */
package com.zentaza.doctalk.common.bottomsheetpicker

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.zentaza.doctalk.common.R

class BottomSheetRecyclerViewAdapter(
        val bottomSheetModels: List<BottomSheetModel>,
        val clickLambda: (data: BottomSheetModel) -> Unit?)
    : RecyclerView.Adapter<BottomSheetRecyclerViewAdapter.BottomSheetItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomSheetItemViewHolder {
        val holderView = LayoutInflater.from(parent.context).inflate(R.layout.recycler_view_item_bottom_sheet, parent, false)
        return BottomSheetItemViewHolder(holderView)
    }

    override fun onBindViewHolder(holder: BottomSheetItemViewHolder, position: Int) {
        val dataModel = bottomSheetModels[position]
        with(holder.itemView) {
            val drawable = ContextCompat.getDrawable(context, dataModel.buttonDrawableRes)
            this.findViewById<Button>(R.id.button_bottom_picker).setTextColor(ContextCompat.getColor(context, dataModel.textColorRes))
            this.findViewById<Button>(R.id.button_bottom_picker).setText(dataModel.buttonTextRes)
            // Passing the drawable only in the top slot places the icon above the label text and
            // clears the other three slots.
            this.findViewById<Button>(R.id.button_bottom_picker).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)

        }
    }

    override fun getItemCount(): Int {
        return bottomSheetModels.size
    }

    inner class BottomSheetItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<Button>(R.id.button_bottom_picker).setOnClickListener { clickLambda.invoke(bottomSheetModels[adapterPosition]) }
        }
    }
}

/*
 * Generic adapter that leaves each row's appearance to the caller. It inflates the given
 * itemLayout for each holder and hands every row view, together with its model, to bindView. A
 * click anywhere on a row passes the model at the holder's current adapter position to
 * optionClickLambda. The listener is set once per holder rather than on every bind.
 */
package com.zentaza.doctalk.common.bottomsheetpicker

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class OptionsBottomSheetAdapter<OptionModel>(private val itemLayout: Int,
                                             val models: List<OptionModel>,
                                             val optionClickLambda: (optionModel: OptionModel) -> Unit,
                                             private val bindView: (View, OptionModel) -> Unit)
    : RecyclerView.Adapter<OptionsBottomSheetAdapter<OptionModel>.OptionHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder {
        val holderView = LayoutInflater.from(parent.context).inflate(itemLayout, parent, false)
        return OptionHolder(holderView)
    }

    override fun getItemCount(): Int {
        return models.size
    }

    override fun onBindViewHolder(optionHolder: OptionHolder, position: Int) {
        val model = models[position]
        with(optionHolder) { bindView(itemView, model) }

    }

    inner class OptionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                optionClickLambda(models[adapterPosition])
            }
        }
    }
}

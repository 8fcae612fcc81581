/*
 * Gives every adapter one bind call that fills any holder from its typed ui model.
 */
package com.zentaza.doctalk.common.uielements

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A view holder that fills its row from one ui model.
 */
abstract class BaseHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(uiModel: T)
}

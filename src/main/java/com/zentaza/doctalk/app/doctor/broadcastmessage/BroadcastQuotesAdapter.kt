/*
 * Shows quote suggestions as a clickable list with two alternating gradient backgrounds, and hands
 * the tapped quote to the callback given at construction.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zentaza.doctalk.app.doctor.R

class BroadcastQuotesAdapter constructor(private val itemClickLambda: (BroadcastQuoteModel) -> Unit) :
    RecyclerView.Adapter<BroadcastQuotesAdapter.QuotesViewHolder>() {

    private var quotes: List<BroadcastQuoteModel> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuotesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_item_broadcast_quotes,
            parent,
            false
        )
        return QuotesViewHolder(view)
    }

    override fun getItemCount(): Int {
        return quotes.size
    }

    override fun onBindViewHolder(holder: QuotesViewHolder, position: Int) {
        // Even rows get the blue gradient and odd rows the orange one, so positions 0, 1 and 2
        // come out blue, orange, blue.
        val gradient = if (position % 2 == 0) {
            R.drawable.gradient_broadcast_quote_blue
        } else {
            R.drawable.gradient_broadcast_quote_orange
        }
        holder.itemView.findViewById<TextView>(R.id.text_broadcast_quote).setBackgroundResource(gradient)
        holder.itemView.findViewById<TextView>(R.id.text_broadcast_quote).text = quotes[position].message
    }

    /**
     * Swaps in the new list by reference and redraws every row, without working out which items
     * changed.
     */
    fun setData(quotesList: List<BroadcastQuoteModel>) {
        this.quotes = quotesList
        notifyDataSetChanged()
    }

    /**
     * Inner so the click handler can reach the adapter's current list and callback; the quote is
     * looked up when the row is clicked, not when it is bound.
     */
    inner class QuotesViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                itemClickLambda(quotes[adapterPosition])
            }
        }
    }

}

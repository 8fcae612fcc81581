/*
 * Renders one flat, mixed list of month header rows and individual payment rows in a RecyclerView.
 * getItemViewType picks PAYMENT or MONTH from each item's runtime class, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder then casts the item and holder to that same type
 * and copies their strings into the text views. add swaps in a whole new list and redraws
 * everything. For example, [MonthUiModel, PaymentUiModel, PaymentUiModel] gives view types 1, 0,
 * 0: a month header followed by two payments.
 */
package com.zentaza.doctalk.app.doctor.paymentdetails

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zentaza.doctalk.app.doctor.R

class PaymentDetailsRecyclerAdapter : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Owned by the adapter, and the order of this list is the on-screen order of the rows.
     */
    private val uiModels: MutableList<Any> = mutableListOf()

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The casts below hold only because getItemViewType derived this type from the class of
        // the same item.
        when (viewHolder.itemViewType) {
            PAYMENT -> bindPaymentUiModel(viewHolder as PaymentViewHolder, uiModels[position] as PaymentUiModel)
            MONTH -> bindMonthUiModel(viewHolder as MonthViewHolder, uiModels[position] as MonthUiModel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            PAYMENT -> PaymentViewHolder(inflater.inflate(
                    R.layout.layout_item_payment_details_payment, parent, false
            ))
            MONTH -> MonthViewHolder(inflater.inflate(
                    R.layout.layout_item_payment_details_month, parent, false
            ))
            else -> throw IllegalArgumentException("Invalid argument")
        }

    }

    override fun getItemCount() = uiModels.size

    /**
     * Items of any other class map to -1, which onCreateViewHolder rejects with
     * IllegalArgumentException.
     */
    override fun getItemViewType(position: Int) = when {
        uiModels[position] is PaymentUiModel -> PAYMENT
        uiModels[position] is MonthUiModel -> MONTH
        else -> -1
    }

    fun add(uiModels: List<Any>) {
        // Clearing first makes add a full replacement, and an empty list leaves the RecyclerView
        // with no rows.
        this.uiModels.clear()
        this.uiModels.addAll(uiModels)

        // No finer-grained change events are sent, so every visible row is rebound.
        notifyDataSetChanged()
    }

    private fun bindPaymentUiModel(viewHolder: PaymentViewHolder, paymentUiModel: PaymentUiModel) {
        viewHolder.textPayeeName.text = paymentUiModel.payeeName
        viewHolder.textPaymentDate.text = paymentUiModel.date
        viewHolder.textPaymentValue.text = paymentUiModel.paidAmount
    }

    private fun bindMonthUiModel(viewHolder: MonthViewHolder, monthUiModel: MonthUiModel) {
        viewHolder.textPaymentMonth.text = monthUiModel.monthName
        viewHolder.textPaymentTotalValue.text = monthUiModel.totalEarned
    }

    companion object {
        /**
         * These must stay distinct, since they route both holder creation and binding.
         */
        private const val PAYMENT = 0
        private const val MONTH = 1
    }

    /**
     * Looks up its three text views once at creation, so binding doesn't repeat findViewById.
     */
    private class PaymentViewHolder(itemView: View) : ViewHolder(itemView) {
        val textPaymentDate: TextView = itemView.findViewById(R.id.text_payment_date)
        val textPayeeName: TextView = itemView.findViewById(R.id.text_payee_name)
        val textPaymentValue: TextView = itemView.findViewById(R.id.text_payment_value)
    }

    private class MonthViewHolder(itemView: View) : ViewHolder(itemView) {
        val textPaymentMonth: TextView = itemView.findViewById(R.id.text_payment_month)
        val textPaymentTotalValue: TextView = itemView.findViewById(R.id.text_payment_total_value)
    }
}

/*
 * Renders a doctor's home dashboard as a vertical list of cards, one card per BaseDashboardUiModel
 * subtype. getItemViewType maps each model to a layout resource id, onCreateViewHolder inflates
 * that layout and builds the matching holder, and onBindViewHolder passes the model to that
 * holder's bind. ListAdapter diffs each submitted list through the companion callback, so a card
 * is rebound only when its content is judged changed. Profile picture subscriptions from
 * ProfileHolder are gathered in one shared CompositeDisposable, which is disposed when the adapter
 * is detached from its RecyclerView.
 */
package com.zentaza.doctalk.app.doctor.dashboard

import android.content.Intent
import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager
import com.zentaza.doctalk.app.doctor.broadcastmessage.BroadcastMessageActivity
import com.zentaza.doctalk.app.doctor.manageprofile.ManageProfileActivity
import com.zentaza.doctalk.app.doctor.paymentdetails.PaymentDetailsActivity
import com.zentaza.doctalk.app.doctor.reviews.ReviewsActivity
import com.zentaza.doctalk.app.doctor.support.SupportActivity
import com.zentaza.doctalk.common.core.UserType
import com.zentaza.doctalk.common.extensions.ui.UiExtensions
import com.zentaza.doctalk.common.uielements.BaseHolder
import com.zentaza.doctalk.common.uielements.HorizontalSpaceItemDecoration
import com.zentaza.doctalk.common.uielements.ProfilePictureView

import io.reactivex.disposables.CompositeDisposable

class DoctorDashboardAdapter : ListAdapter<BaseDashboardUiModel, RecyclerView.ViewHolder>(DASHBOARD_ITEM_DIFF_CALLLBACK) {
    private companion object {
        private const val RUPEE_SYMBOL_CODE = "\u20B9"

        /**
         * Items are matched only by their concrete class, so two models of the same subtype in one
         * list count as the same item. For example, an old RevenueItem and a new RevenueItem are
         * treated as one card whose contents are then compared.
         */
        private val DASHBOARD_ITEM_DIFF_CALLLBACK: DiffUtil.ItemCallback<BaseDashboardUiModel> = object : DiffUtil.ItemCallback<BaseDashboardUiModel>() {
            override fun areItemsTheSame(oldItem: BaseDashboardUiModel, newItem: BaseDashboardUiModel): Boolean {
                return oldItem::class == newItem::class
            }

            // Header, revenue, feedback and medical records cards compare by equality. Profile and
            // broadcast cards always report unchanged contents, so a new ProfileItem that differs
            // in a field does not by itself cause a rebind.
            override fun areContentsTheSame(oldItem: BaseDashboardUiModel, newItem: BaseDashboardUiModel): Boolean {
                return when {
                    oldItem is BaseDashboardUiModel.HeaderItem && newItem is BaseDashboardUiModel.HeaderItem -> oldItem == newItem
                    oldItem is BaseDashboardUiModel.ProfileItem && newItem is BaseDashboardUiModel.ProfileItem -> true
                    oldItem is BaseDashboardUiModel.BroadcastMessageItem && newItem is BaseDashboardUiModel.BroadcastMessageItem -> true
                    oldItem is BaseDashboardUiModel.RevenueItem && newItem is BaseDashboardUiModel.RevenueItem -> oldItem == newItem
                    oldItem is BaseDashboardUiModel.FeedbackItem && newItem is BaseDashboardUiModel.FeedbackItem -> oldItem == newItem
                    oldItem is BaseDashboardUiModel.MedicalRecordsItem && newItem is BaseDashboardUiModel.MedicalRecordsItem -> oldItem == newItem
                    else -> false
                }
            }
        }
    }

    /**
     * One instance is shared by every ProfileHolder this adapter creates. It is handed to each
     * holder at creation, so disposing it here reaches all of their image subscriptions.
     */
    val disposable: CompositeDisposable = CompositeDisposable()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type is itself a layout resource id, so it can be inflated directly.
        // attachToRoot is false because RecyclerView attaches the view itself.
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.layout_item_doctor_dashboard_header -> HeaderHolder(itemView)
            R.layout.layout_item_doctor_dashboard_profile -> ProfileHolder(itemView, disposable)
            R.layout.layout_item_doctor_dashboard_broadcast -> BroadcastMessageHolder(itemView)
            R.layout.layout_item_doctor_dashboard_revenue -> RevenueHolder(itemView)
            // Each ratings card gets its own nested adapter, created together with its holder and
            // kept by it.
            R.layout.layout_item_doctor_dashboard_ratings -> {
                val ratingsAdapter = DashboardRatingsAdapter()
                RatingsHolder(itemView, ratingsAdapter)
            }
            R.layout.layout_item_doctor_dashboard_medical_records -> MedicalRecordsHolder(itemView)
            else -> throw IllegalArgumentException("Invalid viewType: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val uiModel = getItem(position)

        // The unchecked cast relies on getItemViewType and onCreateViewHolder pairing each model
        // type with the holder written for it. If they fall out of step, a ClassCastException
        // surfaces when bind runs.
        @Suppress("UNCHECKED_CAST")
        val baseHolder = holder as BaseHolder<BaseDashboardUiModel>
        baseHolder.bind(uiModel)
    }

    /**
     * The returned id doubles as the layout that onCreateViewHolder inflates. The when has no else
     * branch, so a new model subtype needs a branch here and a holder case in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val uiModel = getItem(position)
        return when (uiModel) {
            is BaseDashboardUiModel.HeaderItem -> R.layout.layout_item_doctor_dashboard_header
            is BaseDashboardUiModel.ProfileItem -> R.layout.layout_item_doctor_dashboard_profile
            BaseDashboardUiModel.BroadcastMessageItem -> R.layout.layout_item_doctor_dashboard_broadcast
            is BaseDashboardUiModel.RevenueItem -> R.layout.layout_item_doctor_dashboard_revenue
            is BaseDashboardUiModel.FeedbackItem -> R.layout.layout_item_doctor_dashboard_ratings
            is BaseDashboardUiModel.MedicalRecordsItem -> R.layout.layout_item_doctor_dashboard_medical_records
        }
    }

    /**
     * Ends every profile image subscription that ProfileHolders added to the shared container.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        disposable.dispose()
    }

    internal class HeaderHolder(itemView: View) : BaseHolder<BaseDashboardUiModel.HeaderItem>(itemView) {
        /**
         * Shows the name as the welcome text. Tapping support logs an event tagged with origin
         * "home" and then opens the support screen.
         */
        override fun bind(uiModel: BaseDashboardUiModel.HeaderItem) {
            itemView.findViewById<TextView>(R.id.text_doctor_welcome_message).text = uiModel.name

            itemView.findViewById<TextView>(R.id.text_support).setOnClickListener {
                AnalyticsManager.client.logEvent(AnalyticsManager.EventType.SUPPORT_CLICKED, mapOf("origin" to "home"))
                val supportIntent = Intent(itemView.context, SupportActivity::class.java)
                itemView.context.startActivity(supportIntent)
            }
        }
    }

    internal class ProfileHolder(itemView: View, private val disposable: CompositeDisposable) : BaseHolder<BaseDashboardUiModel.ProfileItem>(itemView) {
        override fun bind(uiModel: BaseDashboardUiModel.ProfileItem) {
            // drop an already disposed subscription before binding again
            itemView.findViewById<ProfilePictureView>(R.id.image_doctor_profile).disposable?.takeIf { it.isDisposed }?.also { disposable.remove(it) }

            // The same placeholder drawable is passed for both drawable arguments. The view is
            // initialized with the doctor's uid before loadImage is called.
            itemView.findViewById<ProfilePictureView>(R.id.image_doctor_profile).apply {
                initialize(uiModel.doctorUid, R.drawable.drawable_ic_doctor_profile_image_placeholder, R.drawable.drawable_ic_doctor_profile_image_placeholder, UserType.DOCTOR)
                loadImage()
            }

            // The whole card is clickable. It logs the event before opening profile management.
            itemView.setOnClickListener {
                AnalyticsManager.client.logEvent(AnalyticsManager.EventType.MANAGE_PROFILE_CLICKED)
                val manageProfileIntent = Intent(itemView.context, ManageProfileActivity::class.java)
                itemView.context.startActivity(manageProfileIntent)
            }

            // add to dispose on detach
            itemView.findViewById<ProfilePictureView>(R.id.image_doctor_profile).disposable?.also { disposable.add(it) }
        }

    }

    internal class BroadcastMessageHolder(itemView: View) : BaseHolder<BaseDashboardUiModel.BroadcastMessageItem>(itemView) {
        override fun bind(uiModel: BaseDashboardUiModel.BroadcastMessageItem) {
            itemView.setOnClickListener {
                AnalyticsManager.client.logEvent(AnalyticsManager.EventType.BROADCAST_CLICKED)
                itemView.context.startActivity(BroadcastMessageActivity.createIntent(itemView.context))
            }
        }
    }

    internal class RatingsHolder(itemView: View, private val ratingsAdapter: DashboardRatingsAdapter) : BaseHolder<BaseDashboardUiModel.FeedbackItem>(itemView) {
        /**
         * Runs once per holder rather than on each bind, so the adapter, horizontal layout manager
         * and 20 dp spacing decoration are set up only once. Adding the decoration in bind would
         * stack extra spacing on every rebind.
         */
        init {
            itemView.findViewById<RecyclerView>(R.id.recycler_view_ratings).apply {
                adapter = ratingsAdapter
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                addItemDecoration(HorizontalSpaceItemDecoration(UiExtensions.dpToPixels(20, context)))
            }
        }

        override fun bind(uiModel: BaseDashboardUiModel.FeedbackItem) {
            // submitList lets the nested adapter diff the new ratings against the ones it already
            // shows.
            ratingsAdapter.submitList(uiModel.ratings)
            // The average is shown as its default string form, for example 4.5 displays as "4.5".
            itemView.findViewById<TextView>(R.id.text_rating_value).text = uiModel.avgRating.toString()
            itemView.findViewById<Button>(R.id.button_all_reviews).setOnClickListener {
                val intent = ReviewsActivity.createIntent(itemView.context)
                itemView.context.startActivity(intent)
            }
        }
    }

    internal class RevenueHolder(itemView: View) : BaseHolder<BaseDashboardUiModel.RevenueItem>(itemView) {
        override fun bind(uiModel: BaseDashboardUiModel.RevenueItem) {
            // String concatenation converts the amount with toString, so a total of 1200 displays
            // as the symbol followed by "1200", without digit grouping.
            itemView.findViewById<TextView>(R.id.text_revenue_value).text = RUPEE_SYMBOL_CODE + uiModel.total
            itemView.findViewById<TextView>(R.id.text_monthly_revenue_value).text = RUPEE_SYMBOL_CODE + uiModel.monthly
            itemView.findViewById<Button>(R.id.button_billing_history).setOnClickListener {
                val intent = Intent(itemView.context, PaymentDetailsActivity::class.java)
                itemView.context.startActivity(intent)
            }
        }
    }

    /**
     * Both counts are shown as plain numbers with no currency prefix, unlike the revenue card.
     */
    private class MedicalRecordsHolder(itemView: View) : BaseHolder<BaseDashboardUiModel.MedicalRecordsItem>(itemView) {
        override fun bind(uiModel: BaseDashboardUiModel.MedicalRecordsItem) {
            itemView.findViewById<TextView>(R.id.text_medical_records_value).text = uiModel.total.toString()
            itemView.findViewById<TextView>(R.id.text_monthly_records_value).text = uiModel.monthly.toString()
        }
    }
}

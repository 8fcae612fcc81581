/*
 * RecyclerView adapter that shows each integer rating in its own row by inflating a rating item
 * layout and passing the value to a RatingView.
 */
package com.zentaza.doctalk.app.doctor.dashboard

import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zentaza.doctalk.app.doctor.R

class DashboardRatingsAdapter: ListAdapter<Int, DashboardRatingsAdapter.DashboardRatingHolder>(DASHBOARD_RATINGS_DIFF_CALLBACK){

    class DashboardRatingHolder(view: View): RecyclerView.ViewHolder(view)

    private companion object {
        /**
         * Items are compared by plain value, so two equal ratings count as the same item when a
         * new list is diffed.
         */
        private val DASHBOARD_RATINGS_DIFF_CALLBACK = object : DiffUtil.ItemCallback<Int>(){
            override fun areItemsTheSame(oldItem: Int, newItem: Int): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: Int, newItem: Int): Boolean {
                return oldItem == newItem
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashboardRatingHolder {
        return DashboardRatingHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_dashboard_rating, parent, false ))
    }

    override fun onBindViewHolder(holder: DashboardRatingHolder, position: Int) {
        // The holder caches no views, so the RatingView is looked up again on every bind.
        holder.itemView.findViewById<RatingView>(R.id.rating_view_dashboard).setRating(getItem(position))
    }
}

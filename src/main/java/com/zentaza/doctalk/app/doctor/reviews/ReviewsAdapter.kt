/*
 * Renders a mixed list of date headers and review rows with a ListAdapter. Its diff callback works
 * out changes between submitted lists. getItemViewType returns a layout resource id,
 * onCreateViewHolder inflates that same id and picks the matching holder, and onBindViewHolder
 * hands the item to that holder's bind. Headers show a day's date, and review rows show the
 * rating, the time and the comment.
 */
package com.zentaza.doctalk.app.doctor.reviews

import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.repos.doctorReviews.getCreatedAtTimestamp
import com.zentaza.doctalk.common.uielements.BaseHolder
import kotlinx.android.synthetic.main.layout_item_review_header.view.*
import kotlinx.android.synthetic.main.layout_item_review_item.view.*
import org.threeten.bp.format.DateTimeFormatter

class ReviewsAdapter : ListAdapter<BaseReviewModel, RecyclerView.ViewHolder>(REVIEWS_DIFF_CALLBACK) {
    /**
     * viewType is already a layout id from getItemViewType, so it goes straight to inflate; any
     * other id throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.layout_item_review_header -> HeaderHolder(inflater)
            R.layout.layout_item_review_item -> ReviewItemHolder(inflater)
            else -> throw IllegalArgumentException("Invalid viewType: $viewType")
        }
    }

    /**
     * The unchecked cast holds because getItemViewType chose this holder's class from the same
     * item's subtype.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val uiModel = getItem(position)
        @Suppress("UNCHECKED_CAST")
        (holder as BaseHolder<BaseReviewModel>).bind(uiModel)
    }

    /**
     * The when is exhaustive over the sealed class, so a new subtype will not compile until it
     * gets a layout here.
     */
    override fun getItemViewType(position: Int): Int {
        val uiModel = getItem(position)
        return when (uiModel) {
            is BaseReviewModel.HeaderItem -> R.layout.layout_item_review_header
            is BaseReviewModel.ReviewItem -> R.layout.layout_item_review_item
        }
    }

    private class HeaderHolder(itemView: View) : BaseHolder<BaseReviewModel.HeaderItem>(itemView) {
        companion object {
            private const val REVIEW_DATE_FORMAT = "dd MMMM, yyyy"
        }

        /**
         * The pattern prints a two-digit day, the month name in the default locale, a comma and
         * the year.
         */
        override fun bind(uiModel: BaseReviewModel.HeaderItem) {
            val reviewDateFormatter = DateTimeFormatter.ofPattern(REVIEW_DATE_FORMAT)
            itemView.text_review_date.text = uiModel.dateTime.format(reviewDateFormatter)
        }
    }

    private class ReviewItemHolder(itemView: View) : BaseHolder<BaseReviewModel.ReviewItem>(itemView) {
        companion object {
            private const val REVIEW_TIME_FORMATTER = "hh:mm a"
        }

        /**
         * hh:mm a is a 12-hour clock with a marker, so 14:05 shows as 02:05 PM; setRating runs
         * only when rating is non-null.
         */
        override fun bind(uiModel: BaseReviewModel.ReviewItem) {
            val reviewItemTimeFormat = DateTimeFormatter.ofPattern(REVIEW_TIME_FORMATTER)
            uiModel.review.run {
                rating?.let { itemView.rating_view_value.setRating(it) }
                itemView.text_review_time.text = getCreatedAtTimestamp().format(reviewItemTimeFormat)
                itemView.text_review_comment.text = comment
            }
        }
    }

    companion object {
        /**
         * Headers are the same item when their date-times are equal, and reviews are the same item
         * when their uid matches; a header never matches a review. Contents are then compared by
         * data-class equality, which DiffUtil checks only for items that matched.
         */
        private val REVIEWS_DIFF_CALLBACK = object : DiffUtil.ItemCallback<BaseReviewModel>() {
            override fun areItemsTheSame(oldItem: BaseReviewModel, newItem: BaseReviewModel): Boolean {
                return when {
                    newItem is BaseReviewModel.HeaderItem && oldItem is BaseReviewModel.HeaderItem -> {
                        newItem.dateTime.isEqual(oldItem.dateTime)
                    }
                    newItem is BaseReviewModel.ReviewItem && oldItem is BaseReviewModel.ReviewItem -> {
                        newItem.review.uid == oldItem.review.uid
                    }
                    else -> false
                }
            }

            override fun areContentsTheSame(oldItem: BaseReviewModel, newItem: BaseReviewModel): Boolean {
                return when {
                    newItem is BaseReviewModel.HeaderItem && oldItem is BaseReviewModel.HeaderItem -> {
                        newItem == oldItem
                    }
                    newItem is BaseReviewModel.ReviewItem && oldItem is BaseReviewModel.ReviewItem -> {
                        newItem == oldItem
                    }
                    else -> false
                }
            }
        }
    }
}

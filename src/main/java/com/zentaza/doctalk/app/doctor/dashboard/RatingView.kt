/*
 * A TextView that shows a 1–5 rating as its text and colors both its GradientDrawable background
 * and its text by rating. Ratings 1–2 are red, 3 is brown and 4–5 are emerald.
 */
package com.zentaza.doctalk.app.doctor.dashboard

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.TextView

import com.zentaza.doctalk.app.doctor.R

class RatingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    /**
     * The colors are resolved once, at construction, from the view's context.
     */
    private val fillColorMap = mapOf(
        1 to ContextCompat.getColor(context, R.color.red100),
        2 to ContextCompat.getColor(context, R.color.red100),
        3 to ContextCompat.getColor(context, R.color.brown100),
        4 to ContextCompat.getColor(context, R.color.emerald100),
        5 to ContextCompat.getColor(context, R.color.emerald100)
    )

    private val textColorMap = mapOf(
        1 to ContextCompat.getColor(context, R.color.red600),
        2 to ContextCompat.getColor(context, R.color.red600),
        3 to ContextCompat.getColor(context, R.color.brown600),
        4 to ContextCompat.getColor(context, R.color.emerald600),
        5 to ContextCompat.getColor(context, R.color.emerald600)
    )


    /**
     * The rating must be 1 to 5, or the !! lookups throw, and the background must be a
     * GradientDrawable, or the cast throws. For example, setRating(4) gives an emerald100 fill,
     * emerald600 text and the text "4".
     */
    fun setRating(rating: Int) {
        // Set fill color
        (background as GradientDrawable).apply {
            setColor(fillColorMap[rating]!!)
        }

        setTextColor(textColorMap[rating]!!)

        text = rating.toString()
    }
}

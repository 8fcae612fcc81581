/*
 * Helpers for view tests. They sign in a doctor, then read and tap the visible texts after forcing
 * a measure and layout pass, so tests act on what a user would see even when no layout pass has
 * run on its own. The text search walks the view tree depth-first, in child order.
 */
package com.zentaza.doctalk.app.doctor

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth

/** Creates a doctor's account, signs it in and returns its uid. */
fun signInDoctor(): String {
    // The account must exist before sign-in. currentUser is expected to be set right after the
    // call, and the !! fails the test if it is not.
    FirebaseAuth.createUser("doctor@example.com", "secret1")
    FirebaseAuth.getInstance().signInWithEmailAndPassword("doctor@example.com", "secret1")
    return FirebaseAuth.getInstance().currentUser!!.uid
}

/** The text views this view shows, in layout order, after laying it out at a phone's size. */
fun View.shownTextViews(): List<TextView> {
    // A fixed 1080 by 4000 pixel size gives every view bounds, even when no window layout has run.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return textViews()
}

fun View.shownTexts(): List<String> = shownTextViews().map { it.text.toString() }

fun Activity.shownTexts(): List<String> = window.decorView.shownTexts()

/** Taps the shown view that reads [text]: the tap goes to it or to the nearest parent that listens. */
fun View.clickText(text: String) {
    var view: View = shownTextViews().first { it.text.toString() == text }
    // Walks up to the first view with a click listener, so a text inside a clickable row taps the
    // row. If no ancestor listens, the topmost view is clicked.
    while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
    view.performClick()
}

private fun View.textViews(): List<TextView> = when {
    // isShown also checks the ancestors, so a visible view inside a gone parent is skipped,
    // together with all its children.
    !isShown -> emptyList()
    this is TextView -> listOf(this)
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).textViews() }
    else -> emptyList()
}

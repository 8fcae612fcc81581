/*
 * Holds one flag: a text watcher clears it on every text change, and replaceText sets it after a
 * drop-down pick. Callers read isSelectionFromPopUp to tell a picked entry from free typing.
 */
package com.zentaza.doctalk.common.uielements

import android.content.Context
import android.support.v7.widget.AppCompatAutoCompleteTextView
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

/**
 * An AutoCompleteTextView that tells whether its text was picked from the drop-down (true) or
 * typed or edited since (false).
 */
class SelectedAutoCompleteTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.support.v7.appcompat.R.attr.autoCompleteTextViewStyle
) : AppCompatAutoCompleteTextView(context, attrs, defStyleAttr) {

    /**
     * It can be read from outside, but only this class changes it. It starts false, so untouched
     * text counts as typed.
     */
    var isSelectionFromPopUp = false
        private set

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // setText called from code also runs this watcher, so text filled in
                // programmatically reads as typed.
                isSelectionFromPopUp = false
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /** Called with the chosen entry when one is picked from the drop-down. */
    override fun replaceText(text: CharSequence?) {
        super.replaceText(text)
        // It is set after the super call because super changes the text, which fires the watcher
        // and would otherwise reset the flag to false at once.
        isSelectionFromPopUp = true
    }
}

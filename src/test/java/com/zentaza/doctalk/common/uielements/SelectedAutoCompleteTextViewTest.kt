package com.zentaza.doctalk.common.uielements

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.inputmethod.CompletionInfo
import android.widget.ArrayAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SelectedAutoCompleteTextViewTest {

    @Test
    fun tellsAnEntryPickedFromTheDropDownFromTypedText() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = SelectedAutoCompleteTextView(activity)
        view.setAdapter(ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line,
                arrayOf("Cardiology", "Dermatology")))
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()

        view.setText("Cardiology")
        assertFalse(view.isSelectionFromPopUp)

        view.showDropDown()
        view.onCommitCompletion(CompletionInfo(0, 0, "Cardiology"))
        assertEquals("Cardiology", view.text.toString())
        assertTrue(view.isSelectionFromPopUp)

        view.append("s")
        assertFalse(view.isSelectionFromPopUp)
    }
}

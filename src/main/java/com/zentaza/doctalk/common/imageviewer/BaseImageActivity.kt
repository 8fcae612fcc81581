/*
 * Base for full-screen image viewers. On create it hides the status bar, finds the photo view and
 * allows zoom up to five times, then wires the back button to close the screen.
 */
package com.zentaza.doctalk.common.imageviewer

import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.core.UiStateActivity
import com.github.chrisbanes.photoview.PhotoView

abstract class BaseImageActivity : UiStateActivity() {

    protected var photoView: PhotoView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // The lookups run after super.onCreate, so the layout must already be set by then. Any
        // layout used with this class also needs a button_back view for the listener call below.
        photoView = findViewById<PhotoView>(R.id.photo_view)
        photoView?.maximumScale = 5f

        findViewById<Button>(R.id.button_back).setOnClickListener { finish() }
    }
}

/*
 * Drives the app the way a launcher would: it follows every activity start until the app has been
 * quiet for three seconds, then reports on the last activity it built. The output goes to standard
 * output and to a PNG under target/start.
 */
package com.zentaza.doctalk.app.doctor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import standin.backend.BackendServer
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: runs the app in its host, Robolectric. The backend stand-in serves the update check; the manifest's
 * DoctorApplication starts, then the launcher activity, and each activity the app starts is launched in turn
 * while the main looper idles. Prints the resumed activity and the texts of its window, and writes a PNG of it.
 * Run alone: see README.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        BackendServer.start()
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        var quietSince = System.currentTimeMillis()
        // The loop ends only after 3000 ms with no new activity, and each launched activity
        // restarts the count.
        while (System.currentTimeMillis() - quietSince < 3000) {
            if (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                // setup takes the activity through creation to resume. Each new activity replaces
                // the one reported at the end.
                activity = Robolectric.buildActivity(type, intent).setup().visible().get()
                quietSince = System.currentTimeMillis()
            }
            // Idling runs the work posted to the main thread, which may start further activities.
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity takes the oldest recorded start and removes it, so each intent
            // is launched once.
            intent = shadowOf(app).nextStartedActivity
            // It sleeps only when no start is pending, giving work on other threads time to post
            // to the looper.
            if (intent == null) Thread.sleep(50)
        }
        // This assumes the package has a launcher intent; without one, activity stays null and the
        // test fails here.
        val root = activity!!.window.decorView
        println("Resumed activity: ${activity.javaClass.name}")
        texts(root).forEach { println("  text: $it") }
        // coerceAtLeast(1) keeps createBitmap from throwing when the root was never laid out and
        // has zero size.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and mkdirs creates target/start if it is
        // missing.
        val png = File("target/start/screen.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${png.absolutePath}")
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // Blank texts are dropped. Only each view's own visibility is checked here, so INVISIBLE
        // views are skipped as well as GONE ones.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/*
 * The app is run from SplashScreenActivity under Robolectric with native graphics, against the
 * backend that startBackend returns. The activity the splash starts is rebuilt by class name from
 * its own intent, so whichever screen the splash picks is the one shown. Once the latest-news list
 * has items, the decor view is measured and laid out at exactly 1080 by 2400, the same size as the
 * bitmap it is drawn into. The printed texts come from a depth-first walk of the visible views
 * under navhost_fragment.
 */
package com.jalrelix.sanj.news

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.jalrelix.sanj.news.activity.SplashScreenActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import java.io.File
import java.time.Duration

/**
 * The start (not part of the test run): the backend stand-in, then the app's LAUNCHER activity
 * under Robolectric, handing over to MainActivity as the app does. Prints the home screen and
 * writes target/home-screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val backend = startBackend()
        println("Backend stand-in at ${backend.baseUrl}")
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Three seconds of main-looper time run the splash delay, so the next activity has already
        // been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(splash).nextStartedActivity
        // The started intent itself is passed on, so the new activity gets any extras the splash
        // put on it. asSubclass fails if the class is not an Activity.
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className)
            .asSubclass(android.app.Activity::class.java), next).setup().visible().get()
        waitUntil(20) { (main.findViewById<RecyclerView>(R.id.rv_latestNews)?.adapter?.itemCount ?: 0) > 0 }
        val root = main.window.decorView
        // EXACTLY specs fix the size, so the layout does not depend on Robolectric's default
        // display.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 2400)

        println("Screen: ${main.javaClass.simpleName}")
        println("Toolbar: ${main.findViewById<Toolbar>(R.id.toolbar).title}")
        val tabs = main.findViewById<TabLayout>(R.id.tl_home)
        println("Tabs: " + (0 until tabs.tabCount).joinToString(" | ") { tabs.getTabAt(it)!!.text.toString() })
        println("Texts shown:")
        texts(main.findViewById(R.id.navhost_fragment)).forEach { println("  $it") }

        val bitmap = Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/home-screen.png")
        // For PNG the quality value of 100 is ignored, because the format is lossless.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
        backend.stop()
    }

    /**
     * A view that is not VISIBLE drops its whole subtree. Groups are walked in child order. Blank
     * texts are skipped, and Buttons, being TextViews, are listed too.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}

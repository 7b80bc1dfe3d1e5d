/*
 * Checks the launch path: the splash screen starts MainActivity, which shows the app title, five
 * bottom tabs and a visible fragment host.
 */
package com.jalrelix.sanj.news

import android.os.Looper
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalrelix.sanj.news.activity.MainActivity
import com.jalrelix.sanj.news.activity.SplashScreenActivity
import com.jalrelix.sanj.news.utils.Global

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun splashOpensMainActivityWithItsBars() {
        // Nothing listens on port 1, so the app's requests fail at once.
        Global.setUrls(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/", "")
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Advances the main looper by three seconds, so anything the splash posted with a delay in
        // that span runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val started = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        // MainActivity is built from the splash's own started intent, so any extras it set reach
        // setup.
        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        assertEquals("Sanj Samachar", main.findViewById<Toolbar>(R.id.toolbar).title)
        val titles = main.findViewById<BottomNavigationView>(R.id.bottombar).menu.let { menu ->
            (0 until menu.size()).map { menu.getItem(it).title.toString() }
        }
        // The bottom bar holds exactly these five items, in this order.
        assertEquals(listOf("Home", "Videos", "City News", "E-Papers", "Short News"), titles)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.navhost_fragment).visibility)
    }
}

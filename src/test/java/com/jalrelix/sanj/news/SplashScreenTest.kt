/*
 * Tests cover SplashScreenActivity: registering the FCM token, handing over to MainActivity after
 * the splash delay, and the offline dialog. The token from FirebaseInstanceId is POSTed to
 * /api/store-fcm-token and stored as fcm_token in ComplexPreferences. A later launch with the same
 * stored token posts nothing, while a failed post leaves an empty stored token so the next launch
 * sends it again. Idling the main looper for three seconds runs the splash delay.
 */
package com.jalrelix.sanj.news

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.google.firebase.iid.FirebaseInstanceId
import com.jalrelix.sanj.news.activity.MainActivity
import com.jalrelix.sanj.news.activity.SplashScreenActivity
import com.jalrelix.sanj.news.utils.ComplexPreferences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest : BackendTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Only exact POST entries are counted, so a second registration would show up as 2.
     */
    private fun tokenPosts() = backend.requests.count { it == "POST /api/store-fcm-token" }

    @Test
    fun launchRegistersANewTokenOnceAndOpensMain() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        waitUntil { backend.tokens.isNotEmpty() }
        // The expected token is the one FirebaseInstanceId returns, and it must be the only value
        // the backend received.
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        assertEquals(listOf(token), backend.tokens.values.toList())
        assertEquals(token, ComplexPreferences(app).getPref("fcm_token", ""))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)

        // A second launch with the same stored token sends nothing.
        val again = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The pause and a final idle give any second post time to reach the backend before the
        // count is read.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, tokenPosts())
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
    }

    @Test
    fun aFailedRegistrationIsSentAgainOnTheNextLaunch() {
        // With the backend stopped, registration fails.
        backend.stop()
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        // The default "none" tells a stored empty string apart from a missing key. The failed post
        // must leave "".
        waitUntil { ComplexPreferences(app).getPref("fcm_token", "none") == "" }
        // The restarted backend is assigned to the inherited field, so later lookups read the new
        // one.
        backend = startBackend()
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        waitUntil { backend.tokens.isNotEmpty() }
    }

    @Test
    fun offlineLaunchShowsTheDialogAndRetryLoadsHomeNews() {
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // A null active network is the offline case. No activity may start after the splash delay,
        // and a dialog must be showing instead.
        connectivity.setActiveNetworkInfo(null)
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(splash).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)

        dialog.findViewById<Button>(R.id.btn_retry).performClick()
        // Retrying while still offline shows a toast and hides the loading image.
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, dialog.findViewById<ImageView>(R.id.iv_loading).visibility)

        // A connected Wi-Fi network makes the next retry go online.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        dialog.findViewById<Button>(R.id.btn_retry).performClick()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertEquals(true, backend.requests.contains("GET /api/home?page=1"))
        // After a retry online, home page 1 is fetched and stored as home_page_news, which must
        // contain latest_news. Then MainActivity opens.
        assertNotNull(ComplexPreferences(app).getPref("home_page_news", null).takeIf { it.contains("latest_news") })
        assertEquals(View.GONE, dialog.findViewById<ImageView>(R.id.iv_loading).visibility)
    }
}

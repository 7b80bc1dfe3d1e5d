package com.jalrelix.sanj.news

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.recyclerview.widget.RecyclerView

import com.jalrelix.sanj.news.activity.VideoDetailActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoTest : BackendTest() {

    /**
     * Searches depth first and returns the first WebView it meets, or null when the tree has none;
     * the player view builds its WebView as an inner child.
     */
    private fun webViewIn(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { webViewIn(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun videosTabPagesItsListAndARowOpensThePlayerOrShares() {
        // The full media store's insert returns null, so the shared intent ends up with no image
        // stream, which the last assertion checks.
        setUpSharing(mediaStore = false)
        val main = mainOnTab(R.id.item_video)
        val list = { main.findViewById<RecyclerView>(R.id.rv_cityNews) }
        waitUntil { (list()?.adapter?.itemCount ?: 0) == 5 }
        // Each page must be fetched exactly once: the scroll while offline must not request a
        // page, and the scrolls back online must request page 2 only once.
        scrollToTheEndOfflineThenOnline(list())
        // 8 is the first page's 5 rows plus the 3 rows of page 2.
        waitUntil { list().adapter!!.itemCount == 8 }
        assertEquals(listOf("GET /api/videos?page=1", "GET /api/videos?page=2"), backend.requests.filter { it.contains("/api/videos") })

        list().scrollToPosition(1)
        // The view holder exists only after a layout pass, and that pass runs on the looper that
        // waitUntil drives.
        waitUntil { list().findViewHolderForAdapterPosition(1) != null }
        val row = list().findViewHolderForAdapterPosition(1)!!.itemView
        row.findViewById<View>(R.id.ll_post).performClick()
        shadowOf(main).nextStartedActivity.let {
            assertEquals(VideoDetailActivity::class.java.name, it.component?.className)
            assertEquals("vid0006", it.getStringExtra("video_id"))
        }

        // Sharing asks for READ and then WRITE storage permission, and each request must be
        // answered before the next is made. answerPermission checks that the last request named
        // exactly that permission.
        row.findViewById<View>(R.id.iv_newsShare).performClick()
        answerPermission(main, Manifest.permission.READ_EXTERNAL_STORAGE, true)
        answerPermission(main, Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        // The chooser wraps the real share intent in EXTRA_INTENT.
        val share = chooserStartedBy(main).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("City bus fleet doubles\nhttps://video.example/watch?v=vid0006\n"))
        assertFalse("the image could not be stored", share.hasExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun playerLoadsTheVideoWhenReadyAndClosesWhenItEnds() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity::class.java).putExtra("video_id", "vid0003")
        val player = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup().get()
        // The host's sticky connectivity broadcast, which starts the player's initialisation.
        player.sendBroadcast(Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION))
        // One looper pass of 20 ms delivers the broadcast.
        waitUntil { true }
        val web = webViewIn(player.findViewById(R.id.youtube_player_view))!!
        val bridge = shadowOf(web).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge
        // These calls stand in for the page's JavaScript callbacks, in the order the API ready
        // signal and then the player ready signal arrive.
        bridge.sendYouTubeIFrameAPIReady()
        bridge.sendReady()
        // The load command may arrive through evaluateJavascript or through loadUrl, so both are
        // checked.
        waitUntil { shadowOf(web).lastEvaluatedJavascript?.contains("loadVideo") == true || shadowOf(web).lastLoadedUrl?.contains("loadVideo") == true }
        val asked = shadowOf(web).lastEvaluatedJavascript ?: shadowOf(web).lastLoadedUrl
        assertTrue(asked, asked.contains("loadVideo('vid0003', 0.0)"))

        bridge.sendStateChange("PLAYING")
        waitUntil { true }
        assertFalse(player.isFinishing)
        bridge.sendStateChange("ENDED")
        waitUntil { player.isFinishing }
    }

    @Test
    fun withoutAVideoIdThePlayerStaysUninitialisedAndIsStillReleased() {
        val controller = Robolectric.buildActivity(VideoDetailActivity::class.java).setup()
        val view = controller.get().findViewById<ViewGroup>(R.id.youtube_player_view)
        val web = webViewIn(view)!!
        // No bridge is registered, so the player was never initialised.
        assertNull(shadowOf(web).getJavascriptInterface("YouTubePlayerBridge"))
        controller.destroy()
        // After destroy the WebView has been removed from the player view.
        assertNull(webViewIn(view))
    }
}

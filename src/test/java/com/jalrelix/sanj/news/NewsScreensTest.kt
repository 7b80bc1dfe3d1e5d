/*
 * Robolectric tests of the news list and news detail screens against the test backend. The list
 * tests cover category and blocks lists with paging, refresh, offline handling and empty views.
 * The detail tests cover the screen's id precedence, its sections, related news and back handling.
 * Sharing is followed through the storage permissions to the chooser. Screens open straight from
 * intents built by open, and requests are compared as the backend's "METHOD path" log.
 */
package com.jalrelix.sanj.news

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.jalrelix.sanj.news.activity.NewsDetailActivity
import com.jalrelix.sanj.news.activity.NewsListActivity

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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NewsScreensTest : BackendTest() {

    private fun apiRequests() = backend.requests.filter { it.contains("/api/") }

    /**
     * Int values are put as Int extras and every other value is cast to String, so any other type
     * throws ClassCastException.
     */
    private fun <T : Activity> open(type: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
        for ((key, value) in extras) if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value as String)
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    private fun count(activity: Activity, id: Int) = activity.findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    private fun clickRow(list: RecyclerView, position: Int, viewId: Int) {
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(viewId).performClick()
    }

    /**
     * Calls the WebView client's page-finished callback by hand; the detail layout stays hidden
     * until it runs.
     */
    private fun finishPage(detail: NewsDetailActivity) {
        val web = detail.findViewById<WebView>(R.id.tv_detail)
        shadowOf(web).webViewClient.onPageFinished(web, null)
    }

    @Test
    fun categoryListLoadsPageByPageUntilTheLast() {
        val list = open(NewsListActivity::class.java, "category_id" to 1, "category_name" to "Gujarat")
        assertEquals("Gujarat", list.findViewById<TextView>(R.id.tv_newsCategory).text)
        // Category 1 has 5 items on page 1 and 3 on page 2: 5 + 3 = 8. A scroll past page 2 sends
        // no third request.
        waitUntil { count(list, R.id.rv_newsList) == 5 }
        val rows = list.findViewById<RecyclerView>(R.id.rv_newsList)
        rows.scrollBy(0, 100000)
        waitUntil { count(list, R.id.rv_newsList) == 8 }
        assertEquals(View.GONE, list.findViewById<View>(R.id.iv_loadMore).visibility)
        rows.scrollBy(0, 100000)
        waitUntil { true }
        assertEquals(listOf("GET /api/category/1/news?page=1", "GET /api/category/1/news?page=2"), apiRequests())

        // While the first-page loader shows, a pull is ignored. Once the loader is hidden, the
        // pull reloads page 1 and the list goes back to 5.
        list.findViewById<View>(R.id.iv_loading).visibility = View.VISIBLE
        pullToRefresh(list.findViewById(R.id.swipe_newsList))
        assertEquals(2, apiRequests().size)
        list.findViewById<View>(R.id.iv_loading).visibility = View.GONE
        pullToRefresh(list.findViewById(R.id.swipe_newsList))
        waitUntil { apiRequests().size == 3 && count(list, R.id.rv_newsList) == 5 }

        // The back icon finishes the list.
        list.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(list.isFinishing)
    }

    @Test
    fun offlinePagingAndRefreshStopTheirLoadersAndWorkAgainOnline() {
        val list = open(NewsListActivity::class.java, "category_id" to 1, "category_name" to "Gujarat")
        waitUntil { count(list, R.id.rv_newsList) == 5 }
        val rows = list.findViewById<RecyclerView>(R.id.rv_newsList)
        // Offline, a scroll to the end starts no request and leaves the load-more loader hidden.
        online(false)
        rows.scrollBy(0, 100000)
        assertEquals(View.GONE, list.findViewById<View>(R.id.iv_loadMore).visibility)
        online(true)
        // The list already sits at its end, so it is scrolled up first; otherwise a further scroll
        // down would not move it.
        rows.scrollBy(0, -200)
        rows.scrollBy(0, 100000)
        waitUntil { count(list, R.id.rv_newsList) == 8 }
        assertEquals(listOf("GET /api/category/1/news?page=1", "GET /api/category/1/news?page=2"), apiRequests())

        // Offline, a refresh also leaves the loader hidden; online, it fetches page 1 again as the
        // third request.
        online(false)
        pullToRefresh(list.findViewById(R.id.swipe_newsList))
        assertEquals(View.GONE, list.findViewById<View>(R.id.iv_loading).visibility)
        online(true)
        pullToRefresh(list.findViewById(R.id.swipe_newsList))
        waitUntil { apiRequests().size == 3 && count(list, R.id.rv_newsList) == 5 }
    }

    @Test
    fun aListRowSharesItsNewsButARowWithoutAnImageSharesNothing() {
        setUpSharing()
        val list = open(NewsListActivity::class.java, "category_id" to 2, "category_name" to "Rajkot")
        // Category 2 has 4 items. Its banner row 0 has no image, so sharing it after both grants
        // shows no dialog and starts nothing.
        waitUntil { count(list, R.id.rv_newsList) == 4 }
        val rows = list.findViewById<RecyclerView>(R.id.rv_newsList)
        clickRow(rows, 0, R.id.iv_shareBannerNews)
        answerPermission(list, Manifest.permission.READ_EXTERNAL_STORAGE, true)
        answerPermission(list, Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        waitUntil { true }
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(emptyList<Intent>(), startedApartFromPermissions(list))

        // The grants from the first click still hold, so this share reaches the chooser with no
        // permission answers.
        clickRow(rows, 1, R.id.iv_newsShare)
        val share = chooserStartedBy(list).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("City bus fleet doubles\nhttps://news.example/story/6\n\n"))
    }

    @Test
    fun anEmptyCategoryShowsTheNoNewsView() {
        // Category 6 has no news, so only the empty view shows.
        val list = open(NewsListActivity::class.java, "category_id" to 6, "category_name" to "Health")
        waitUntil { list.findViewById<View>(R.id.ll_noNews).visibility == View.VISIBLE }
        assertEquals(View.GONE, list.findViewById<View>(R.id.rv_newsList).visibility)
        assertEquals(View.GONE, list.findViewById<View>(R.id.iv_loading).visibility)
    }

    @Test
    fun blocksListOpensABlockDetail() {
        // With come_from set to blocks and no category, the header reads Blocks and the list loads
        // the blocks.
        val list = open(NewsListActivity::class.java, "come_from" to "blocks")
        assertEquals("Blocks", list.findViewById<TextView>(R.id.tv_newsCategory).text)
        waitUntil { count(list, R.id.rv_newsList) == 3 }
        clickRow(list.findViewById(R.id.rv_newsList), 1, R.id.ll_post)
        val started = shadowOf(list).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, started.component?.className)
        // Row 1 opens the detail screen with block_id 2.
        assertEquals(2, started.getIntExtra("block_id", 0))

        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, started).setup().get()
        waitUntil { detail.findViewById<View>(R.id.layout).visibility == View.VISIBLE }
        assertEquals("Weather", detail.findViewById<TextView>(R.id.tv_heading).text.toString())
        // A block detail shows its heading and multi-line text but hides the date and the related
        // news.
        assertEquals("Line one of weather\nLine two", detail.findViewById<TextView>(R.id.tv_subHeading).text.toString())
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tv_dateTime).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.ll_relatedNews).visibility)
        // There is exactly one list request and one detail request.
        assertEquals(listOf("GET /api/blocks", "GET /api/block/2/detail"), apiRequests())
    }

    @Test
    fun newsDetailShowsItsSectionsAndRelatedNews() {
        // News 4 has 3 images in the pager and shows its date as day-month-year.
        val detail = open(NewsDetailActivity::class.java, "news_id" to 4)
        waitUntil { detail.findViewById<View>(R.id.iv_loading).visibility == View.GONE }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.rl_image).visibility)
        assertEquals(3, detail.findViewById<ViewPager2>(R.id.vp_image).adapter!!.itemCount)
        assertEquals("State budget passed", detail.findViewById<TextView>(R.id.tv_heading).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.tv_dateTime).text.contains("-12-2026"))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tv_subHeading).visibility)
        // The layout stays hidden until the page finishes.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.layout).visibility)
        finishPage(detail)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layout).visibility)

        val related = detail.findViewById<RecyclerView>(R.id.rv_relatedNews)
        assertEquals(3, related.adapter!!.itemCount)
        clickRow(related, 0, R.id.ll_post)
        assertEquals(1, shadowOf(detail).nextStartedActivity.getIntExtra("news_id", 0))

        detail.findViewById<View>(R.id.iv_loading).visibility = View.VISIBLE
        // While the loader shows, both system back and the back icon are ignored.
        detail.onBackPressed()
        detail.findViewById<View>(R.id.iv_back).performClick()
        assertFalse("back is ignored while the loader shows", detail.isFinishing)
        detail.findViewById<View>(R.id.iv_loading).visibility = View.GONE
        detail.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun detailWithoutAnIdStopsLoadingAndLetsBackLeave() {
        // Without an id, the loader hides at once and back leaves the screen.
        val detail = open(NewsDetailActivity::class.java)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.iv_loading).visibility)
        detail.onBackPressed()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun detailTakesBlockThenCityThenNewsIdInEitherFormAndPicksItsImageView() {
        // The requests show the precedence: block_id beats city_id, and city_id beats news_id,
        // with its value used as the news id in the path. news_id also works as a String, as "10"
        // does.
        open(NewsDetailActivity::class.java, "city_id" to 7, "block_id" to 1)
        open(NewsDetailActivity::class.java, "news_id" to 2, "city_id" to 7)
        val none = open(NewsDetailActivity::class.java, "news_id" to "10")
        val one = open(NewsDetailActivity::class.java, "news_id" to 1)
        waitUntil { listOf(none, one).all { it.findViewById<View>(R.id.iv_loading).visibility == View.GONE } }
        assertEquals(listOf("GET /api/block/1/detail", "GET /api/news/7/detail", "GET /api/news/10/detail", "GET /api/news/1/detail"),
            apiRequests())
        for (detail in listOf(none, one)) {
            // Items 10 and 1 both show the toolbar image and hide the pager block.
            assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.toolbar_image).visibility)
            assertEquals(View.GONE, detail.findViewById<View>(R.id.rl_image).visibility)
        }
    }

    /** The activities started after the permission requests, which the host shows itself. */
    private fun startedApartFromPermissions(activity: Activity) =
        generateSequence { shadowOf(activity).nextStartedActivity }.filter { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }.toList()

    /**
     * Sets up sharing, opens the detail for newsId, waits for the load and runs share, which by
     * default clicks the detail's share icon. It then answers read (code 110) and write (code
     * 111); on a denial it stops after read, since no write request follows.
     */
    private fun shareFromDetail(newsId: Int, grant: Boolean,
                                share: (NewsDetailActivity) -> Unit = { it.findViewById<View>(R.id.iv_share).performClick() }): NewsDetailActivity {
        setUpSharing()
        val detail = open(NewsDetailActivity::class.java, "news_id" to newsId)
        waitUntil { detail.findViewById<View>(R.id.iv_loading).visibility == View.GONE }
        share(detail)
        for ((code, permission) in listOf(110 to Manifest.permission.READ_EXTERNAL_STORAGE, 111 to Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            assertEquals(code, answerPermission(detail, permission, grant))
            if (!grant) break
        }
        return detail
    }

    @Test
    fun sharingANewsItemEndsInTheChooserWithItsText() {
        val detail = shareFromDetail(3, grant = true)
        val chooser = chooserStartedBy(detail)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        // News 3 has a video, so its text puts the video link before the story link.
        assertTrue(text, text.startsWith("Farmers welcome early rains\nhttps://video.example/watch?v=vid0003\n\nhttps://news.example/story/3"))
        assertTrue(text.contains("Read more news on Sanj Samachar."))
        assertTrue(share.hasExtra(Intent.EXTRA_STREAM))
        // Waits until the latest dialog is no longer showing after the chooser starts.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == false }
    }

    @Test
    fun aRelatedItemIsSharedWithItsOwnLinkNotTheArticleVideo() {
        // The page is finished first, as in the detail test, before row 0 of the related list is
        // shared.
        val detail = shareFromDetail(3, grant = true) {
            finishPage(it)
            clickRow(it.findViewById(R.id.rv_relatedNews), 0, R.id.iv_shareNews)
        }
        val text = chooserStartedBy(detail).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text starts with the related item's own heading and link, with no video link.
        assertTrue(text, text.startsWith("Monsoon reaches the coast\nhttps://news.example/story/1\n\n"))
    }

    @Test
    fun aDeniedPermissionEndsTheShare() {
        val detail = shareFromDetail(1, grant = false)
        // The sleep and the wait give any late work a chance to start something before the check.
        Thread.sleep(200)
        waitUntil { true }
        assertEquals(emptyList<Intent>(), startedApartFromPermissions(detail))
        assertNull(ShadowDialog.getLatestDialog())
    }
}

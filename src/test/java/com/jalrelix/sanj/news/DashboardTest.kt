/*
 * Robolectric tests of the home dashboard against the test backend. They cover the home feed's
 * sections, tabs and paging, category tabs that page in place, pull-to-refresh, and the home list
 * adapter's row layout. Each test starts from a visible MainActivity whose first home page has
 * already filled the latest-news list, so the backend's log already holds one home request.
 * Requests are compared as "METHOD path" strings from that log. Lists are driven by scrolling,
 * clicking laid-out rows and selecting tabs, then waiting for the expected counts.
 */
package com.jalrelix.sanj.news

import android.view.View
import android.widget.FrameLayout

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.tabs.TabLayout
import com.jalrelix.sanj.news.activity.MainActivity
import com.jalrelix.sanj.news.activity.NewsDetailActivity
import com.jalrelix.sanj.news.activity.NewsListActivity
import com.jalrelix.sanj.news.adapter.HomeListAdapter
import com.jalrelix.sanj.news.callback.ShareNewsCallback
import com.jalrelix.sanj.news.fragment.DashboardFragment
import com.jalrelix.sanj.news.model.news.NewsDataItem
import com.jalrelix.sanj.news.utils.TabLayoutUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardTest : BackendTest() {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // Waiting for latest news to be non-empty makes every test begin after the first home
        // answer, so the counts below refer to page 1.
        waitUntil { count(R.id.rv_latestNews) > 0 }
    }

    private fun <T : View> view(id: Int) = main.findViewById<T>(id)
    /**
     * Yields 0 while a list has no adapter yet, so waits can poll it before the first answer
     * arrives.
     */
    private fun count(id: Int) = view<RecyclerView>(id).adapter?.itemCount ?: 0
    private fun tabs() = view<TabLayout>(R.id.tl_home)
    private fun dashboard() = main.supportFragmentManager.findFragmentById(R.id.navhost_fragment) as DashboardFragment
    /**
     * Keeps only API calls, so requests for other resources do not affect the comparisons.
     */
    private fun apiRequests() = backend.requests.filter { it.contains("/api/") }
    /**
     * Keeps only home-feed fetches, whose page number is in the query, as in GET /api/home?page=2.
     */
    private fun homeRequests() = backend.requests.filter { it.startsWith("GET /api/home") }

    private fun clickRow(listId: Int, position: Int, viewId: Int) {
        val list = view<RecyclerView>(listId)
        // A row has no view holder until the list lays it out, so the click first waits for the
        // position to be bound; the !! below relies on that wait.
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(viewId).performClick()
    }

    private fun refresh(id: Int) = pullToRefresh(view(id))

    @Test
    fun homeFeedFillsItsSectionsAndScrollingAppendsTheNextPage() {
        // Counts come from the backend's home fixture: 3 top stories, 6 categories and 5 latest
        // items on page 1. The tabs are Home followed by the category names.
        assertEquals(3, count(R.id.rv_topNews))
        assertEquals(6, count(R.id.rv_dashboardCategory))
        assertEquals(listOf("Home", "Gujarat", "Rajkot", "Entertainment", "Politics", "Sports"),
            (0 until tabs().tabCount).map { tabs().getTabAt(it)!!.text.toString() })
        assertEquals(5, count(R.id.rv_latestNews))
        assertEquals(View.VISIBLE, view<View>(R.id.rl_home).visibility)
        assertEquals(View.GONE, view<View>(R.id.iv_loading_home).visibility)

        // Scrolling far past the end triggers the next home page; 5 items from page 1 plus 7 from
        // page 2 give 12.
        view<NestedScrollView>(R.id.nsv_home).scrollTo(0, 100000)
        waitUntil { count(R.id.rv_latestNews) == 12 }
        assertEquals(View.GONE, view<View>(R.id.iv_loadMoreHome).visibility)
        // Exactly two home requests show that no third page was asked for after page 2.
        assertEquals(listOf("GET /api/home?page=1", "GET /api/home?page=2"), homeRequests())

        clickRow(R.id.rv_topNews, 0, R.id.rl_topNews)
        // nextStartedActivity pops the intent, so each check below reads the activity started by
        // the click just before it.
        shadowOf(main).nextStartedActivity.let {
            assertEquals(NewsDetailActivity::class.java.name, it.component?.className)
            assertEquals(1, it.getIntExtra("news_id", 0))
        }
        clickRow(R.id.rv_dashboardCategory, 2, R.id.cv_category)
        // Row 2 of the category grid carries category id 3.
        assertEquals(3, shadowOf(main).nextStartedActivity.getIntExtra("category_id", 0))
        clickRow(R.id.rv_latestNews, 1, R.id.ll_post)
        assertEquals(2, shadowOf(main).nextStartedActivity.getIntExtra("news_id", 0))
        view<View>(R.id.iv_moreLatestNews).performClick()
        shadowOf(main).nextStartedActivity.let {
            assertEquals(NewsListActivity::class.java.name, it.component?.className)
            // A default of -1 tells a missing extra apart from the 0 that latest news sends as its
            // category.
            assertEquals(0, it.getIntExtra("category_id", -1))
            assertEquals("Latest", it.getStringExtra("category_name"))
        }
    }

    @Test
    fun aCategoryTabPagesItsNewsInPlaceAndTheFirstTabReloadsHome() {
        tabs().getTabAt(1)!!.select()
        // Right after the selection, the other tabs are disabled while the category's first page
        // loads. They are enabled again once its 5 items show.
        assertEquals(false, TabLayoutUtils.getTabView(tabs(), 2)!!.isEnabled)
        waitUntil { count(R.id.rv_home) == 5 }
        assertEquals(View.VISIBLE, view<View>(R.id.rl_categoryNews).visibility)
        assertEquals(true, TabLayoutUtils.getTabView(tabs(), 2)!!.isEnabled)

        view<RecyclerView>(R.id.rv_home).scrollBy(0, 100000)
        // Page 2 of category 1 adds 3 items: 5 + 3 = 8.
        waitUntil { count(R.id.rv_home) == 8 }
        assertTrue(backend.requests.contains("GET /api/category/1/news?page=2"))
        val before = apiRequests()
        view<RecyclerView>(R.id.rv_home).scrollBy(0, 100000)
        // The always-true wait lets work that is already due run, so a stray request would show up
        // before the comparison.
        waitUntil { true }
        assertEquals("no page after the last", before, apiRequests())

        // Refresh asks for page 1 again, so its request appears twice and the list drops back to 5
        // items instead of growing.
        refresh(R.id.swipe_category)
        waitUntil { backend.requests.count { it == "GET /api/category/1/news?page=1" } == 2 }
        waitUntil { count(R.id.rv_home) == 5 }

        // Selecting the first tab fetches the home feed again and hides the category panel.
        tabs().getTabAt(0)!!.select()
        // rv_latestNews still holds page 1 from before, so the wait is for the new answer's rl_home.
        waitUntil { homeRequests().size == 2 && view<View>(R.id.rl_home).visibility == View.VISIBLE }
        assertEquals(5, count(R.id.rv_latestNews))
        assertEquals(View.GONE, view<View>(R.id.rl_categoryNews).visibility)
    }

    @Test
    fun pullToRefreshReloadsTheHomeFeedUnlessAFirstPageLoaderShows() {
        // While the first-page loader shows, a pull is ignored, so the request count stays at the
        // one from setUp.
        view<View>(R.id.iv_loading_home).visibility = View.VISIBLE
        refresh(R.id.swipe_home)
        assertEquals(1, homeRequests().size)
        view<View>(R.id.iv_loading_home).visibility = View.GONE
        refresh(R.id.swipe_home)
        waitUntil { homeRequests().size == 2 }
        waitUntil { view<View>(R.id.rl_home).visibility == View.VISIBLE && count(R.id.rv_latestNews) == 5 }
        // The refresh spinner stops once the answer lands, and the tab row still has 6 tabs rather
        // than a second set.
        assertEquals(false, view<SwipeRefreshLayout>(R.id.swipe_home).isRefreshing)
        assertEquals(6, tabs().tabCount)
    }

    @Test
    fun homeListPutsTheBannerFirstAndAnAdEveryFifthRow() {
        // Builds an adapter over size plain items with null image URLs, under the "home" type and
        // with a share callback that does nothing.
        fun adapter(size: Int) = HomeListAdapter(main, ArrayList<Any>((0 until size).map {
            NewsDataItem(headingUnicode = "News $it", imageUrl = null, id = it)
        }), "home", object : ShareNewsCallback {
            override fun shareNews(newsImageUrl: String, newsTitle: String, webUrl: String, videoUrl: String?) {}
        })
        assertEquals(5, adapter(5).itemCount)
        // Five items fit with no ad row, and a sixth item brings one: 6 + 1 = 7. Ten items bring
        // two: 10 + 2 = 12.
        assertEquals(7, adapter(6).itemCount)
        val ten = adapter(10)
        assertEquals(12, ten.itemCount)
        // Type 2 is the banner at row 0, type 0 marks the ad rows at positions 5 and 10, and type
        // 1 marks every other news row.
        assertEquals(listOf(2, 1, 1, 1, 1, 0, 1, 1, 1, 1, 0, 1), (0 until 12).map { ten.getItemViewType(it) })
        val parent = FrameLayout(main)
        // Binds the banner row with a null image URL; the test only needs this not to throw.
        ten.bindViewHolder(ten.createViewHolder(parent, ten.getItemViewType(0)), 0)
        val row = ten.createViewHolder(parent, ten.getItemViewType(11))
        // Row 11 shows item 9, because the two ad rows before it shift item indexes by 2.
        ten.bindViewHolder(row, 11)
        assertEquals("News 9", row.itemView.findViewById<android.widget.TextView>(R.id.tv_newstitle).text)
    }

    @Test
    fun aHomeRowSharesItsNewsEvenWhenTheImageCannotBeStored() {
        // Sharing is set up with mediaStore = false, so the shared intent is expected to carry
        // text but no image stream.
        com.jalrelix.sanj.news.setUpSharing(mediaStore = false)
        clickRow(R.id.rv_latestNews, 1, R.id.iv_newsShare)
        answerPermission(main, android.Manifest.permission.READ_EXTERNAL_STORAGE, true)
        answerPermission(main, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        val share = chooserStartedBy(main).getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        // Row 1 of latest news is news id 2, so the text starts with its heading, its link and
        // then a blank line.
        assertTrue(share.getStringExtra(android.content.Intent.EXTRA_TEXT)!!.startsWith("New bridge opens over the river\nhttps://news.example/story/2\n\n"))
        assertEquals(false, share.hasExtra(android.content.Intent.EXTRA_STREAM))
    }

    @Test
    fun enableTabsSwitchesEveryTabAndSkipsAMissingLayout() {
        val layout = TabLayout(main)
        repeat(3) { layout.addTab(layout.newTab().setText("T$it")) }
        TabLayoutUtils.enableTabs(layout, false)
        assertEquals(listOf(false, false, false), (0 until 3).map { TabLayoutUtils.getTabView(layout, it)!!.isEnabled })
        TabLayoutUtils.enableTabs(layout, true)
        assertEquals(listOf(true, true, true), (0 until 3).map { TabLayoutUtils.getTabView(layout, it)!!.isEnabled })
        TabLayoutUtils.enableTabs(null, false)
        // A layout with no tabs accepts a null flag without error. The application context gets
        // the app theme before a TabLayout is built from it.
        TabLayoutUtils.enableTabs(TabLayout(RuntimeEnvironment.getApplication().also { it.setTheme(R.style.AppTheme) }), null)
        // Index 3 is past the three tabs, so getTabView returns null.
        assertEquals(null, TabLayoutUtils.getTabView(layout, 3))
        try {
            // With tabs present, a null flag throws NullPointerException, which the catch below
            // expects.
            TabLayoutUtils.enableTabs(layout, null)
            throw AssertionError("a null flag with tabs must throw")
        } catch (expected: NullPointerException) {
        }
    }
}

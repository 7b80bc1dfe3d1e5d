/*
 * Tests cover the short-news carousel, both on MainActivity's item_blocks tab and on
 * ShortNewsActivity, against BackendTest's backend. The counts follow the backend's pages of
 * /api/get-short-news: page 1 gives 5 cards, page 2 takes the list to 10, page 3 takes it to 12,
 * and after that there is no next page. Binding the last card starts the next page.
 * ShortNewsFragment's isLoading and nextPageUrl stop a second request while one is loading, or
 * after the last page. bind reproduces a card coming into view without scrolling, so tests can
 * start page loads and press a card's views directly.
 */
package com.jalrelix.sanj.news

import android.Manifest
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.jalrelix.sanj.news.activity.MainActivity
import com.jalrelix.sanj.news.activity.ShortNewsActivity
import com.jalrelix.sanj.news.fragment.ShortNewsFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShortNewsTest : BackendTest() {

    /**
     * The backend records each request as "METHOD path?query", in arrival order, so a list
     * comparison checks both the pages asked for and their order.
     */
    private fun pageRequests() = backend.requests.filter { it.contains("/api/get-short-news") }

    private fun shortNewsTab(): MainActivity {
        val main = mainOnTab(R.id.item_blocks)
        // The tab is ready once page 1's five cards are in the adapter.
        waitUntil { (main.findViewById<RecyclerView>(R.id.rv_newsList)?.adapter?.itemCount ?: 0) == 5 }
        return main
    }

    /** Binds the card at the position, as the carousel does when it comes into view. */
    private fun bind(list: RecyclerView, position: Int): View {
        // The cast is needed because createViewHolder and bindViewHolder are typed by the
        // adapter's own holder class. View type 0 is used for every card.
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each call makes a new holder, so the returned view is bound but not attached to the
        // list.
        return adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, position) }.itemView
    }

    @Test
    fun theTabFillsTheCarouselFullScreenAndTheLastCardLoadsTheNextPage() {
        val main = shortNewsTab()
        val list = main.findViewById<RecyclerView>(R.id.rv_newsList)
        // On this tab the bottom bar is GONE, so the carousel fills the screen.
        assertEquals(View.GONE, main.findViewById<View>(R.id.bottombar).visibility)
        // Position 4 is the last card of page 1, and bringing it into view asks for page 2.
        list.scrollToPosition(4)
        waitUntil { list.adapter!!.itemCount == 10 }
        assertEquals(listOf("GET /api/get-short-news?page=1", "GET /api/get-short-news?page=2"), pageRequests())

        // Pull-to-refresh asks for page 1 again and replaces the list, taking it from 10 cards
        // back to 5.
        pullToRefresh(main.findViewById(R.id.ll_vertical_view))
        waitUntil { pageRequests().size == 3 && list.adapter!!.itemCount == 5 }
        assertEquals("GET /api/get-short-news?page=1", pageRequests().last())
    }

    @Test
    fun noPageIsAskedWhileOneLoadsOrAfterTheLast() {
        val main = shortNewsTab()
        val list = main.findViewById<RecyclerView>(R.id.rv_newsList)
        val fragment = main.supportFragmentManager.findFragmentById(R.id.navhost_fragment) as ShortNewsFragment
        // While offline, binding the last card must not start a load.
        online(false)
        bind(list, 4)
        assertFalse("offline, no page is loading", fragment.isLoading)
        online(true)
        bind(list, 4)
        assertTrue(fragment.isLoading)
        // A second bind while page 2 loads sends nothing. The final list of exactly pages 1 to 3
        // proves this.
        bind(list, 4)
        waitUntil { list.adapter!!.itemCount == 10 }
        bind(list, 9)
        // Page 3 adds 2 cards, making 12, and leaves no next page URL.
        waitUntil { list.adapter!!.itemCount == 12 }
        assertEquals(null, fragment.nextPageUrl)
        // Binding the last card after the last page sends no fourth request.
        bind(list, 11)
        waitUntil { true }
        assertEquals((1..3).map { "GET /api/get-short-news?page=$it" }, pageRequests())
    }

    @Test
    fun aLongPressTogglesTheHeaderAndATapOnItHidesIt() {
        val list = shortNewsTab().findViewById<RecyclerView>(R.id.rv_newsList)
        val card = bind(list, 0)
        val header = card.findViewById<View>(R.id.header)
        assertEquals(View.VISIBLE, header.visibility)
        // A long press switches the header between VISIBLE and INVISIBLE, never GONE. A tap on a
        // visible header hides it.
        card.performLongClick()
        assertEquals(View.INVISIBLE, header.visibility)
        card.performLongClick()
        assertEquals(View.VISIBLE, header.visibility)
        header.performClick()
        assertEquals(View.INVISIBLE, header.visibility)
    }

    @Test
    fun theCarouselShrinksACardAwayFromTheCentre() {
        val list = shortNewsTab().findViewById<RecyclerView>(R.id.rv_newsList)
        waitUntil { list.childCount >= 2 }
        val centred = list.getChildAt(0)
        val next = list.getChildAt(1)
        assertTrue("${centred.scaleX}", centred.scaleX > 0.9f)
        // The centred card stays near full size. Its neighbour is scaled to between 0.5 and 0.6,
        // by the same amount in x and y.
        assertTrue("${next.scaleX}", next.scaleX < 0.6f && next.scaleX >= 0.5f)
        assertEquals(next.scaleX, next.scaleY)
    }

    @Test
    fun sharingACardSendsItsImageWithTheShareText() {
        setUpSharing()
        val main = shortNewsTab()
        val list = main.findViewById<RecyclerView>(R.id.rv_newsList)
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_share).performClick()
        // Sharing asks for read and then write storage permission, and both are granted here.
        answerPermission(main, Manifest.permission.READ_EXTERNAL_STORAGE, true)
        answerPermission(main, Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        val chooser = chooserStartedBy(main)
        // The chooser wraps the real share intent in EXTRA_INTENT. That intent must carry an image
        // type, the share text and a stream.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Read more news on Sanj Samachar."))
        assertTrue(share.hasExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun theShortNewsScreenShowsTheSameListAndPages() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ShortNewsActivity::class.java)
        val screen = Robolectric.buildActivity(ShortNewsActivity::class.java, intent).setup().visible().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_newsList)
        waitUntil { (list.adapter?.itemCount ?: 0) == 5 }
        // ShortNewsActivity hides its loading view once page 1 has arrived.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_loading).visibility)
        list.scrollToPosition(4)
        waitUntil { list.adapter!!.itemCount == 10 }
        assertEquals(listOf("GET /api/get-short-news?page=1", "GET /api/get-short-news?page=2"), pageRequests())
    }
}

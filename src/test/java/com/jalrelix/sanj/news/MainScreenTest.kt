/*
 * Robolectric tests of MainActivity's chrome. They cover the drawer's category list and its share,
 * invite, blocks and rate items, bottom-bar navigation and titles, the my-city menu result, the
 * back-button sequence and the full-screen bars. Every test starts from a visible MainActivity
 * against the test backend. started pops one started intent per call, so each check reads the
 * intent from the click just before it.
 */
package com.jalrelix.sanj.news

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalrelix.sanj.news.activity.MainActivity
import com.jalrelix.sanj.news.activity.MyCitySelectionActivity
import com.jalrelix.sanj.news.activity.NewsListActivity
import com.jalrelix.sanj.news.fragment.DashboardFragment
import com.jalrelix.sanj.news.fragment.EPaperFragment
import com.jalrelix.sanj.news.fragment.MyCityFragment
import com.jalrelix.sanj.news.fragment.ShortNewsFragment
import com.jalrelix.sanj.news.fragment.VideoFragment
import com.jalrelix.sanj.news.utils.ComplexPreferences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : BackendTest() {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
    }

    private fun title() = main.findViewById<Toolbar>(R.id.toolbar).title.toString()
    private fun fragment() = main.supportFragmentManager.findFragmentById(R.id.navhost_fragment)
    private fun bottomBar() = main.findViewById<BottomNavigationView>(R.id.bottombar)
    private fun started() = shadowOf(main).nextStartedActivity

    @Test
    fun drawerListsCategoriesAndItsItemsOpenTheirScreens() {
        val menu = main.findViewById<RecyclerView>(R.id.rcy_menu_items)
        // The drawer fills with 6 categories from the backend; row 1 is Rajkot, with id 2.
        waitUntil { (menu.adapter?.itemCount ?: 0) == 6 }
        waitUntil { menu.findViewHolderForAdapterPosition(1) != null }
        menu.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.navi_item).performClick()
        started().let {
            assertEquals(NewsListActivity::class.java.name, it.component?.className)
            assertEquals(2, it.getIntExtra("category_id", -1))
            assertEquals("Rajkot", it.getStringExtra("category_name"))
        }

        main.findViewById<View>(R.id.tv_blocks).performClick()
        // The blocks item opens the list with come_from set to blocks.
        assertEquals("blocks", started().getStringExtra("come_from"))
        // Share-app and invite-friends both start a chooser whose text begins with the app's
        // pitch.
        for (item in listOf(R.id.tv_shareApp, R.id.tv_inviteFriends)) {
            main.findViewById<View>(item).performClick()
            val chooser = started()
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Checkout Sanj Samachar"))
        }
        main.findViewById<View>(R.id.tv_rateApp).performClick()
        // With no activity check, the market URI is started as it is.
        assertEquals("market://details?id=com.jalrelix.sanj.news", started().dataString)
    }

    @Test
    fun rateAppFallsBackToTheWebPageWithoutAStore() {
        // With activity checks on, Robolectric only starts intents that something resolves. Only
        // the web page gets a resolver here, so the market link cannot start and the app falls
        // back to the web URL.
        shadowOf(main.application).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://play.google.com/store/apps/details?id=com.jalrelix.sanj.news"))
        shadowOf(main.packageManager).addResolveInfoForIntent(web, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        main.findViewById<View>(R.id.tv_rateApp).performClick()
        assertEquals(web.dataString, started().dataString)
    }

    @Test
    fun bottomBarSwapsFragmentsAndTitles() {
        assertTrue(fragment() is DashboardFragment)
        val tabs = listOf(
            Triple(R.id.item_video, "Videos", VideoFragment::class.java),
            Triple(R.id.iten_mycity, "City News", MyCityFragment::class.java),
            Triple(R.id.item_epaper, "E-Papers", EPaperFragment::class.java),
            Triple(R.id.item_blocks, "Short News", ShortNewsFragment::class.java),
            Triple(R.id.item_home, "Sanj Samachar", DashboardFragment::class.java))
        // Each tab is selected in turn, ending on home, whose title is the app name.
        for ((id, title, type) in tabs) {
            bottomBar().selectedItemId = id
            // Each screen's first answer lands while it still shows.
            waitUntil { true }
            // The sleep gives the backend's answers time to arrive before the next wait lets them
            // land.
            Thread.sleep(300)
            waitUntil { true }
            assertEquals(title, title())
            assertEquals(type, fragment()!!.javaClass)
        }
    }

    @Test
    fun leavingAScreenBeforeItsAnswerLandsKeepsTheAppRunning() {
        // A stored city id makes the city tab request news, so every tab has an answer in flight
        // when the next one is chosen.
        ComplexPreferences(main).setPref("city_id", "1")
        for (id in listOf(R.id.item_video, R.id.iten_mycity, R.id.item_epaper, R.id.item_blocks, R.id.item_home)) {
            bottomBar().selectedItemId = id
            // Running pending transactions makes each switch take effect before the next, so
            // screens are left before their answers land.
            main.supportFragmentManager.executePendingTransactions()
        }
        val tabs = { main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tl_home) }
        waitUntil { tabs().tabCount == 6 }
        // Choosing a category tab and leaving at once leaves yet another answer pending.
        tabs().getTabAt(1)!!.select()
        bottomBar().selectedItemId = R.id.item_video
        main.supportFragmentManager.executePendingTransactions()
        Thread.sleep(500)
        // The wait lets the late answers arrive; the test holds if the activity survives them and
        // the video tab is still current.
        waitUntil { (main.findViewById<RecyclerView>(R.id.rv_cityNews)?.adapter?.itemCount ?: 0) == 5 }
        assertTrue(fragment() is VideoFragment)
    }

    @Test
    fun myCityMenuResultSwitchesToTheRenamedCityTab() {
        shadowOf(main).clickMenuItem(R.id.action_myCity)
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(MyCitySelectionActivity::class.java.name, request.intent.component?.className)
        // The city name is stored before the result arrives, as the selection screen does, and the
        // result's extra carries the same name.
        ComplexPreferences(main).setPref("city_name", "Surat")
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("city_name", "Surat"))
        waitUntil { true }
        assertEquals("City News", title())
        // The city item in the bottom bar takes the new city's name.
        assertEquals("Surat", bottomBar().menu.findItem(R.id.iten_mycity).title)
        assertTrue(fragment() is MyCityFragment)

        shadowOf(main).clickMenuItem(R.id.action_shareApp)
        assertEquals(Intent.ACTION_CHOOSER, started().action)
    }

    @Test
    fun backRestoresBarsThenReturnsHomeThenAsksBeforeExit() {
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        // With the drawer open, back only closes it and shows no toast.
        main.onBackPressed()
        assertNull("back only closes the drawer", ShadowToast.getTextOfLatestToast())
        drawer.closeDrawer(GravityCompat.START, false)
        main.enterFullScreenMode()
        // In full-screen mode, back first brings the bars back.
        main.onBackPressed()
        assertEquals(View.VISIBLE, bottomBar().visibility)

        bottomBar().selectedItemId = R.id.item_epaper
        waitUntil { main.findViewById<RecyclerView>(R.id.rv_epaper)?.adapter != null }
        // Back from another tab returns to home without finishing the activity.
        main.onBackPressed()
        waitUntil { true }
        assertEquals("Sanj Samachar", title())
        assertTrue(fragment() is DashboardFragment)
        assertFalse(main.isFinishing)

        main.onBackPressed()
        // At home, the first back only shows a toast; the second finishes the activity.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aTouchReleaseRestoresHiddenBars() {
        main.enterFullScreenMode()
        assertEquals(View.GONE, main.findViewById<View>(R.id.appBarLayout).visibility)
        // An ACTION_UP touch brings back both the app bar and the bottom bar that full-screen mode
        // hid.
        main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.appBarLayout).visibility)
        assertEquals(View.VISIBLE, bottomBar().visibility)
    }
}

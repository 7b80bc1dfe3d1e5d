/*
 * Robolectric tests of city selection and the city news tab. The selection screen writes city_id
 * and city_name to ComplexPreferences and returns the name as its result. The city tab reads the
 * stored id to page that city's news, asks for a city when none is stored, and shows an empty view
 * for a city without news. Sharing from a city row is checked after both a denial and a grant of
 * the storage permissions.
 */
package com.jalrelix.sanj.news

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalrelix.sanj.news.activity.MainActivity
import com.jalrelix.sanj.news.activity.MyCitySelectionActivity
import com.jalrelix.sanj.news.activity.NewsDetailActivity
import com.jalrelix.sanj.news.utils.ComplexPreferences

import org.junit.Assert.assertEquals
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
class MyCityTest : BackendTest() {
    /**
     * A getter, so each use builds a fresh ComplexPreferences over the application context.
     */
    private val prefs get() = ComplexPreferences(RuntimeEnvironment.getApplication())

    private fun cityTab() = mainOnTab(R.id.iten_mycity)

    private fun <T : View> MainActivity.view(id: Int) = findViewById<T>(id)

    @Test
    fun choosingACityStoresItAndReturnsItsName() {
        val select = Robolectric.buildActivity(MyCitySelectionActivity::class.java).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.rv_cityList)
        // The backend lists 4 cities; waiting for position 3 makes sure every row is laid out
        // before the names are read.
        waitUntil { (list.adapter?.itemCount ?: 0) == 4 }
        waitUntil { list.findViewHolderForAdapterPosition(3) != null }
        val names = (0 until 4).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_cityName).text }
        assertEquals(listOf("Ahmedabad", "Rajkot", "Surat", "Jamnagar"), names)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tv_cityName).performClick()
        // Picking row 1 stores Rajkot with its id as the string "1", sets RESULT_OK with the name
        // and finishes.
        assertEquals("1", prefs.getPref("city_id", ""))
        assertEquals("Rajkot", prefs.getPref("city_name", ""))
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        assertEquals("Rajkot", shadowOf(select).resultIntent.getStringExtra("city_name"))
        assertTrue(select.isFinishing)

        val back = Robolectric.buildActivity(MyCitySelectionActivity::class.java).setup().get()
        // Leaving with back finishes the screen without a result intent.
        back.onBackPressed()
        assertTrue(back.isFinishing)
        assertNull(shadowOf(back).resultIntent)
    }

    @Test
    fun theCityTabPagesTheStoredCitysNews() {
        prefs.setPref("city_id", "1")
        val main = cityTab()
        val list = { main.view<RecyclerView>(R.id.rv_cityNews) }
        waitUntil { (list().adapter?.itemCount ?: 0) == 5 }
        // Page 2 of city 1 adds 3 items to the first 5, giving 8. There are only two city
        // requests, so the scroll made while offline sent none.
        scrollToTheEndOfflineThenOnline(list())
        waitUntil { list().adapter!!.itemCount == 8 }
        assertEquals(listOf("GET /api/city/1/news?page=1", "GET /api/city/1/news?page=2"), backend.requests.filter { it.contains("/api/city") })
        list().scrollToPosition(0)
        waitUntil { list().findViewHolderForAdapterPosition(0) != null }
        list().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ll_newsBanner).performClick()
        shadowOf(main).nextStartedActivity.let {
            assertEquals(NewsDetailActivity::class.java.name, it.component?.className)
            assertEquals("the news id, under city_id", 3, it.getIntExtra("city_id", 0))
        }
    }

    @Test
    fun aCityRowSharesAfterBothPermissionsAndNotAfterADenial() {
        setUpSharing()
        prefs.setPref("city_id", "1")
        val main = cityTab()
        val list = main.view<RecyclerView>(R.id.rv_cityNews)
        waitUntil { list.findViewHolderForAdapterPosition(1) != null }
        val share = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_newsShare)
        share.performClick()
        // Requests use code 110 for read and 111 for write. Masking with 0xffff keeps the low 16
        // bits and drops any bits a fragment host adds above them.
        assertEquals(110, answerPermission(main, Manifest.permission.READ_EXTERNAL_STORAGE, false) and 0xffff)
        Thread.sleep(200)
        waitUntil { true }
        // After a denial, no dialog opens and no chooser starts.
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.action == Intent.ACTION_CHOOSER })

        share.performClick()
        // After both grants, the chooser starts with the row's heading, link and app line, plus an
        // image stream.
        assertEquals(110, answerPermission(main, Manifest.permission.READ_EXTERNAL_STORAGE, true) and 0xffff)
        assertEquals(111, answerPermission(main, Manifest.permission.WRITE_EXTERNAL_STORAGE, true) and 0xffff)
        val sent = chooserStartedBy(main).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("City bus fleet doubles\nhttps://news.example/story/6\n\nRead more news on Sanj Samachar.",
            sent.getStringExtra(Intent.EXTRA_TEXT)!!.substringBefore("\n\nFacebook"))
        assertTrue(sent.hasExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun withoutAStoredCityTheTabAsksForOneAndReloadsAfterTheChoice() {
        val main = cityTab()
        // Without a stored city, the tab shows the ask-for-city view and sends no city request.
        assertEquals(View.VISIBLE, main.view<View>(R.id.ll_noCityNews).visibility)
        assertEquals(View.GONE, main.view<View>(R.id.rl_cityNews).visibility)
        assertTrue(backend.requests.none { it.contains("/api/city") })
        main.view<View>(R.id.fab_city).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(MyCitySelectionActivity::class.java.name, request.intent.component?.className)

        // The chosen city is stored before the result arrives, as the selection screen does.
        prefs.setPref("city_id", "2")
        prefs.setPref("city_name", "Ahmedabad")
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("city_name", "Ahmedabad"))
        waitUntil { (main.view<RecyclerView>(R.id.rv_cityNews).adapter?.itemCount ?: 0) > 0 }
        assertEquals(View.GONE, main.view<View>(R.id.ll_noCityNews).visibility)
        // After the result, news loads for city 2 and the bottom item takes the city name.
        assertEquals("Ahmedabad", main.view<BottomNavigationView>(R.id.bottombar).menu.findItem(R.id.iten_mycity).title)
    }

    @Test
    fun aCityWithoutNewsShowsTheNoNewsView() {
        // City 4 has no news on the backend, so the empty view shows the no-news text and hides
        // the pick-city button.
        prefs.setPref("city_id", "4")
        val main = cityTab()
        waitUntil { main.view<View>(R.id.ll_noCityNews).visibility == View.VISIBLE }
        assertEquals("No News Available", main.view<TextView>(R.id.tv_noNews).text)
        assertEquals(View.GONE, main.view<View>(R.id.fab_city).visibility)
        assertEquals(View.GONE, main.view<View>(R.id.rv_cityNews).visibility)
    }
}

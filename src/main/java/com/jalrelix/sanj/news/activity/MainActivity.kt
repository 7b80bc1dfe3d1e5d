/*
 * Hosts the app's main screen: a toolbar with a navigation drawer, a bottom navigation bar that
 * swaps fragments into one container, and drawer items for sharing and rating. On creation it
 * animates the status bar, restores the saved city name as a tab title, shows the dashboard
 * fragment, and fetches categories whose adapter fills the drawer list; tapping a category opens
 * NewsListActivity with its id and name. The nullable Boolean isDoubleBackPressed is shared by tab
 * selection, drawer clicks, the city result and back handling, and decides whether back returns
 * home, warns, or exits. Full-screen mode hides the bars until a touch release or back press
 * restores them.
 */
package com.jalrelix.sanj.news.activity

import android.animation.ObjectAnimator
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.adapter.NavigationDrawerAdapter
import com.jalrelix.sanj.news.callback.CategorySelectionCallback
import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.fragment.DashboardFragment
import com.jalrelix.sanj.news.fragment.EPaperFragment
import com.jalrelix.sanj.news.fragment.MyCityFragment
import com.jalrelix.sanj.news.fragment.ShortNewsFragment
import com.jalrelix.sanj.news.fragment.VideoFragment
import com.jalrelix.sanj.news.model.category.CategoryDataItem
import com.jalrelix.sanj.news.model.category.CategoryResponse
import com.jalrelix.sanj.news.network.ApiClient
import com.jalrelix.sanj.news.network.ApiInterface
import com.jalrelix.sanj.news.network.RestClient
import com.jalrelix.sanj.news.utils.ComplexPreferences
import com.jalrelix.sanj.news.utils.Global
import kotlinx.android.synthetic.main.activity_main.*
import retrofit2.Call
import retrofit2.Response

class MainActivity : AppCompatActivity(), View.OnClickListener {
    private var apiService: ApiInterface? = null
    var categoryList: ArrayList<CategoryDataItem>? = null
    var adapter: ArrayAdapter<String>? = null
    /**
     * Three states drive onBackPressed: false means a non-home tab is shown, so back goes home;
     * true means home is shown, so back shows the exit warning; null means the warning was shown,
     * so the next back exits.
     */
    private var isDoubleBackPressed: Boolean? = false
    private var restClient: RestClient<CategoryResponse>? = null
    /**
     * Created in onCreate and read only through safe calls, so setBottomNavTitle does nothing if
     * it runs before onCreate.
     */
    private var complexPreferences: ComplexPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this) {}
        // ObjectAnimator.ofArgb and Window.statusBarColor need API 21, so older devices keep the
        // theme's color. On newer ones the bar fades from its current color to colorPrimaryDark,
        // interpolating in ARGB space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val from = window.statusBarColor
            val to = ContextCompat.getColor(this, R.color.colorPrimaryDark)
            ObjectAnimator.ofArgb(window, "statusBarColor", *intArrayOf(from, to))
                .start()
        }
        // Registering the toggle as a drawer listener keeps the toolbar icon updated while the
        // drawer slides, and syncState matches the icon to the drawer's current open or closed
        // state.
        val toggle = ActionBarDrawerToggle(this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        complexPreferences = ComplexPreferences(this)
        // The empty default means no city is saved yet; in that case the tab keeps the title from
        // the menu resource.
        val cityName = complexPreferences?.getPref("city_name", "")
        if (!cityName.isNullOrEmpty()) {
            bottombar.menu.findItem(R.id.iten_mycity).title = complexPreferences?.getPref("city_name", "")
        }
        toolbar.title = "Sanj Samachar"
        // Home is shown first, so the first back press goes straight to the exit warning.
        isDoubleBackPressed = true
        loadFragment(DashboardFragment(), null)
        rcy_menu_items.setHasFixedSize(true)
        rcy_menu_items.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        getCategoryList()
        // Each tab replaces the container fragment. Only home sets the back state to true; the
        // other tabs set it to false, so back first returns home. Returning true marks the tapped
        // item as selected.
        bottombar.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.item_home -> {
                        Global.isTabSet = false
                        isDoubleBackPressed = true
                        toolbar.title = "Sanj Samachar"
                        loadFragment(DashboardFragment(), null)
                    }
                    R.id.item_video -> {
                        isDoubleBackPressed = false
                        toolbar.title = "Videos"
                        loadFragment(VideoFragment(), "video")
                    }
                    R.id.iten_mycity -> {
                        isDoubleBackPressed = false
                        toolbar.title = "City News"
                        loadFragment(MyCityFragment(), "city")
                    }
                    R.id.item_epaper -> {
                        isDoubleBackPressed = false
                        toolbar.title = "E-Papers"
                        loadFragment(EPaperFragment(), "")
                    }
                    R.id.item_blocks -> {
                        isDoubleBackPressed = false
                        toolbar.title = "Short News"
                        loadFragment(ShortNewsFragment(), "")
                    }
                }
                return true
            }
        })
        tv_blocks.setOnClickListener(this)
        tv_shareApp.setOnClickListener(this)
        tv_rateApp.setOnClickListener(this)
        tv_inviteFriends.setOnClickListener(this)
    }

    /**
     * Blocks opens NewsListActivity with come_from set to blocks. Share and invite both show the
     * same share chooser, and rate opens the app's store page.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_blocks -> {
                isDoubleBackPressed = true
                val intent = Intent(this@MainActivity, NewsListActivity::class.java)
                intent.putExtra("come_from", "blocks")
                startActivity(intent)
            }
            R.id.tv_shareApp -> {
                shareApplication(this@MainActivity)
            }
            R.id.tv_inviteFriends -> {
                shareApplication(this@MainActivity)
            }
            R.id.tv_rateApp  -> {
                rateApp()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * The city action starts the city picker with request code 100, which onActivityResult matches
     * to switch to the city tab. Unknown items fall through to the superclass; handled ones return
     * true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        when (item.itemId) {
            R.id.action_myCity -> {
                val intent = Intent(this, MyCitySelectionActivity::class.java)
                intent.putExtra("come_from", "city_selection")
                startActivityForResult(intent, 100)
            }
            R.id.action_shareApp  -> {
                shareApplication(this@MainActivity)
            }
            else                  -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Refreshes the city tab label from preferences after a city is picked; with no saved name the
     * current label is left unchanged.
     */
    fun setBottomNavTitle() {
        val cityName = complexPreferences?.getPref("city_name", "")
        if (!cityName.isNullOrEmpty()) {
            bottombar.menu.findItem(R.id.iten_mycity).title = complexPreferences?.getPref("city_name", "")
        }
    }

    /**
     * Builds the Retrofit call for categories, logs its URL, and hands it to RestClient, which
     * reports back through ResponseCallback. The drawer list gets an adapter only when the body's
     * status is true and its data is non-empty. A false or null status, null data or an empty list
     * leaves the drawer without items, and a null response or a failure is only logged.
     */
    private fun getCategoryList() {
        apiService = ApiClient.getClient(this@MainActivity).create(ApiInterface::class.java)
        val makeRequest = apiService!!.getCategoryList()
        Log.e(Global.TAG, " url :: ${makeRequest.request().url()}")
        restClient = RestClient(this@MainActivity, object : ResponseCallback<CategoryResponse> {
            override fun onProcessCompleted(response: Response<CategoryResponse>?) {
                if (response != null) {
                    if (response.body()?.status == true) {
                        if (response.body()?.data != null) {
                            if (response.body()?.data?.size!! > 0) {
                                categoryList = response.body()?.data
                                // Each drawer row click passes that category's id and name, which
                                // NewsListActivity receives as the category_id and category_name
                                // extras.
                                val adapter = NavigationDrawerAdapter(this@MainActivity, categoryList!!, object : CategorySelectionCallback {
                                    override fun getPosition(position: Int, categoryId: Int, categoryName: String) {
                                        val intent = Intent(this@MainActivity, NewsListActivity::class.java)
                                        intent.putExtra("category_id", categoryId)
                                        intent.putExtra("category_name", categoryName)
                                        startActivity(intent)
                                    }
                                })
                                rcy_menu_items.adapter = adapter
                            }
                        }
                    }
                } else {
                    Log.e(Global.TAG, "no response")
                }
            }

            override fun onFailure(call: Call<CategoryResponse>, t: Throwable) {
                Log.e(Global.TAG, "block list error:::" + t.cause)
            }
        },)
        restClient!!.executeRequest(makeRequest)
    }
    /**
     * Every switch replaces whatever is in navhost_fragment. Nothing goes on the back stack, so
     * back presses don't pop these fragments and onBackPressed drives navigation instead.
     * come_from reaches the fragment as a string argument and may be null or empty.
     */
    private fun loadFragment(fragment: Fragment, come_from: String?) {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        val bundle = Bundle()
        bundle.putString("come_from", come_from)
        fragment.arguments = bundle
        transaction.replace(R.id.navhost_fragment, fragment)
        transaction.disallowAddToBackStack()
        transaction.commit()
    }

    /**
     * Only results from the city picker (request code 100) that carry extras switch to the city
     * tab. The result code is not checked, so any returned intent with extras triggers the switch,
     * while a pick that returns no data leaves the screen as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (data?.extras != null) {
                isDoubleBackPressed = false
                setBottomNavTitle()
                toolbar.title = "City News"
                loadFragment(MyCityFragment(), "city")
            }
        }
    }

    /**
     * Sends the share text directly with ACTION_SEND and no chooser; failures from startActivity,
     * such as no app handling text/plain, are caught and logged.
     */
    private fun shareApp(context: Context) {
        try {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Checkout ${context.resources.getString(R.string.app_name)} - The #1 News App\n\nAndroid: https://play.google.com/store/apps/details?id=com.jalrelix.sanj.news\n\niOS: https://apps.apple.com/us/app/sanj-samachar/id1535900496"
            )

            sendIntent.type = "text/plain"
            context.startActivity(sendIntent)
        } catch (e: Exception) {
            Log.e(Global.TAG, " shareApp exception::" + e.stackTrace)
        }
    }

    /**
     * Uses the same share text as shareApp but wraps it in a chooser titled Share App, so the user
     * picks the target app. Exceptions are logged rather than shown to the user.
     */
    private fun shareApplication(context: Context) {
        try {
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Checkout ${context.resources.getString(R.string.app_name)} - The #1 News App\n\nAndroid: https://play.google.com/store/apps/details?id=com.jalrelix.sanj.news\n\niOS: https://apps.apple.com/us/app/sanj-samachar/id1535900496"
            )

            context.startActivity(Intent.createChooser(sharingIntent, "Share App"))
        } catch (e: Exception) {
            Log.e(Global.TAG, " shareApp exception::" + e.stackTrace)
        }
    }

    private fun rateApp() {
        // The market: scheme targets an installed store app; if none can handle it,
        // ActivityNotFoundException falls back to the same listing over http. NO_HISTORY keeps the
        // store screen out of history, and NEW_DOCUMENT with MULTIPLE_TASK opens it as its own
        // task.
        val uri = Uri.parse("market://details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)))
        }
    }

    /**
     * Hides the app bar, toolbar and bottom bar for full-screen content; onBackPressed treats a
     * GONE bottom bar as the sign that this mode is on.
     */
    fun enterFullScreenMode() {
        appBarLayout.visibility = View.GONE
        toolbar.visibility = View.GONE
        bottombar.visibility = View.GONE
        if (supportActionBar != null) {
            supportActionBar?.hide()
        }
    }

    /**
     * Makes the three views hidden by enterFullScreenMode visible again.
     */
    private fun exitFullScreenMode() {
        appBarLayout.visibility = View.VISIBLE
        toolbar.visibility = View.VISIBLE
        bottombar.visibility = View.VISIBLE
    }

    /**
     * A touch release that reaches the activity, meaning no child view consumed it, ends
     * full-screen mode. Returning true consumes every event delivered here.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_UP -> {
                exitFullScreenMode()
            }
        }
        return true
    }

    /**
     * Back is handled in order: close an open drawer, else leave full-screen mode, else step
     * through the three back states.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
            return
        }
        if (bottombar.visibility == View.GONE) {
            exitFullScreenMode()
        } else {
            if (isDoubleBackPressed == false) {
                isDoubleBackPressed = true
                // Setting the selected item fires the tab listener, which reloads the dashboard
                // and sets the state to true.
                bottombar.selectedItemId = R.id.item_home
                toolbar.title = "Sanj Samachar"
            } else if (isDoubleBackPressed == true) {
                // Null means the warning was shown; it stays null until a tab, drawer item or city
                // result sets it again, and the next back press reaches super and finishes the
                // activity.
                isDoubleBackPressed = null
                val toast = Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT)
                toast.show()
            } else
                super.onBackPressed()
        }
    }
}

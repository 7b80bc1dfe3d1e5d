/*
 * Runs a news dashboard. Once the view exists it sets up the list layouts, loads page 1 of the
 * home feed, and wires scroll, swipe-refresh and tab listeners that page through either the home
 * feed or one category's news. Every path shares the paging state: pageCount holds the page to
 * request, isLoading blocks a second load-more while one is pending, and nextPageUrl must be
 * non-null before any load-more starts. Responses go to callback objects given to RestClient, each
 * built with this fragment and the page number. A second path shares one news item: storage
 * permissions are requested in turn, then the image is downloaded, stored and passed to
 * Global.shareNews.
 */
package com.jalrelix.sanj.news.fragment

import android.Manifest
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.activity.NewsListActivity
import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.model.home.CatDataItem
import com.jalrelix.sanj.news.model.home.Data
import com.jalrelix.sanj.news.model.home.HomePageNewResponse
import com.jalrelix.sanj.news.model.news.NewsByCategoryResponse
import com.jalrelix.sanj.news.model.news.NewsDataItem
import com.jalrelix.sanj.news.network.ApiClient
import com.jalrelix.sanj.news.network.ApiInterface
import com.jalrelix.sanj.news.network.RestClient
import com.jalrelix.sanj.news.utils.AppVersion
import com.jalrelix.sanj.news.utils.ComplexPreferences
import com.jalrelix.sanj.news.utils.Global
import com.jalrelix.sanj.news.utils.TabLayoutUtils
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import retrofit2.Call
import retrofit2.Response

/**
 * The lifecycle sets the order of work. onCreate turns on the options menu. onCreateView inflates
 * the layout. onActivityCreated calls init, which looks up every view with requireView, so it can
 * only run after inflation. The fragment is its own click listener, and the only view it is
 * attached to is iv_moreLatestNews.
 */
@Suppress("DEPRECATION")
class DashboardFragment : Fragment(), View.OnClickListener {
    /**
     * Rows of the category feed. Selecting a category tab or pulling swipe_category to refresh
     * replaces it with a new empty list.
     */
    var newsList: ArrayList<Any>? = null
    /**
     * Paired with newsList; it is reset at the same points and in the same way.
     */
    var newsModelList: ArrayList<NewsDataItem>? = null
    /**
     * Layout manager of rv_home. The category load-more listener reads its last visible position
     * to tell when the end of the list is on screen.
     */
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Gate for paging. Both load-more listeners do nothing while this is null, whatever the scroll
     * position.
     */
    var nextPageUrl: String? = null
    /**
     * Rebuilt from ApiClient at the start of every request method, so it always belongs to the
     * most recent call.
     */
    private var apiService: ApiInterface? = null
    /**
     * Holds the RestClient of the latest home-feed request, either the first page or a load-more;
     * each new request replaces it.
     */
    private var restClient: RestClient<HomePageNewResponse>? = null
    /**
     * The three share fields are read only by shareImageFromURI. A null or empty image URL stops
     * sharing before any dialog is shown.
     */
    var shareNewsTitle: String? = null
    var shareWebUrl: String? = null
    var shareNewsImageUrl: String? = null

    /**
     * Set to false in init before any listener is attached, so the non-null reads inside the
     * listeners always find a value. It turns true as a load-more request starts.
     */
    var isLoading: Boolean? = null
    /**
     * Page number of whichever feed is showing. It is 1 after init, a refresh or a tab change. It
     * goes up by one just before a load-more request and comes back down by one if the connection
     * check then fails. Both load-more listeners skip while it is 0.
     */
    var pageCount: Int = 0
    /**
     * Same object as the local mLayoutManager in init, the vertical manager of rv_latestNews.
     */
    var mLinearLayoutManager: LinearLayoutManager? = null
    /**
     * Home-feed rows. getHomePageNews clears and replaces this list whenever it is asked for page
     * 1.
     */
    var homePageNewsList: ArrayList<Any>? = null
    var homePageNewsModelList: ArrayList<NewsDataItem>? = null
    /**
     * The cat list is indexed by the selected tab position to find the categoryId for category
     * load-more and refresh. Its order must therefore match the tabs built by setUpTabLayout.
     */
    var homePageApiResponse: Data? = null
    /**
     * RestClient for category requests, kept apart from restClient so a category request does not
     * replace the reference to a home request.
     */
    private var newsRC: RestClient<NewsByCategoryResponse>? = null
    /**
     * Spinner dialog shown while the share image downloads. onBitmapLoaded and onBitmapFailed both
     * dismiss it.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * The two request codes let onRequestPermissionsResult tell the read result (110) from the
     * write result (111).
     */
    private val readExternalStorageReq = 110
    private val writeExternalStorageReq = 111
    /**
     * Passed as the last argument of Global.shareNews. It starts as an empty string, not null.
     */
    var shareVideoUrl: String? = ""
    // Picasso holds its targets weakly, so the share target is kept here until it is called.
    private var shareTarget: Target? = null
    private var noInternetDialog: Dialog? = null
    private var complexPreferences: ComplexPreferences? = null

    /**
     * setHasOptionsMenu(true) makes the host call onPrepareOptionsMenu for this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Only inflates the layout. attachToRoot is false because the fragment manager adds the view
     * to the container itself.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dashboard_new, container, false)
    }

    /**
     * Hides the action_myCity item while this fragment is shown. The null check covers a host menu
     * that has no such item.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        if (menu.findItem(R.id.action_myCity) != null) {
            val item = menu.findItem(R.id.action_myCity)
            item.setVisible(false)
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val builder: StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
        @Suppress("DEPRECATION")
        StrictMode.setVmPolicy(builder.build())
        init()
    }

    /**
     * Each return to this screen clears Global.isTabSet. Selecting tab 0 sets it to true again.
     */
    override fun onResume() {
        super.onResume()
        Global.isTabSet = false
    }

    /**
     * State comes first: the lists are created, pageCount is set to 1 and isLoading to false.
     * Layouts, the first request and the listeners follow. The listeners read isLoading with a
     * non-null assertion, so this order must hold.
     */
    private fun init() {
        newsList = ArrayList()
        newsModelList = ArrayList()
        homePageNewsList = ArrayList()
        homePageNewsModelList = ArrayList()
        complexPreferences = ComplexPreferences(requireActivity())
        pageCount = 1
        isLoading = false

        Global.isTabSet = false


        // Top news scrolls sideways. setHasFixedSize tells the RecyclerView that adapter changes
        // do not change its own size.
        requireView().findViewById<RecyclerView>(R.id.rv_topNews).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_topNews).setLayoutManager(
                LinearLayoutManager(
                        requireActivity(),
                        LinearLayoutManager.HORIZONTAL,
                        false
                )
        )
        // The category strip also scrolls sideways.
        requireView().findViewById<RecyclerView>(R.id.rv_dashboardCategory).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_dashboardCategory).setLayoutManager(
                LinearLayoutManager(
                        requireActivity(),
                        LinearLayoutManager.HORIZONTAL,
                        false
                )
        )

        // Latest news is a vertical list with nested scrolling off, so it moves with the enclosing
        // NestedScrollView and does not scroll on its own.
        val mLayoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.rv_latestNews).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_latestNews).setLayoutManager(mLayoutManager)
        requireView().findViewById<RecyclerView>(R.id.rv_latestNews).setNestedScrollingEnabled(false)

        mLinearLayoutManager =
                requireView().findViewById<RecyclerView>(R.id.rv_latestNews).layoutManager as LinearLayoutManager

        // Tabs are disabled and the loading animation starts before the first home request goes
        // out.
        TabLayoutUtils.enableTabs(requireView().findViewById<TabLayout>(R.id.tl_home), false)
        Glide.with(requireActivity()).load(R.drawable.ic_loading_trial)
                .into(requireView().findViewById<ImageView>(R.id.iv_loading_home))

        // When the connection check passes, the full-screen loader is shown and page 1 is
        // requested with no dialog. When it fails, a toast is the only result and no request is
        // made.
        if (Global.checkInternetConnection(requireActivity())) {
            if (requireView().findViewById<ImageView>(R.id.iv_loading_home) != null) {
                requireView().findViewById<ImageView>(R.id.iv_loading_home).visibility =
                        View.VISIBLE
            }
            getHomePageNews(null, pageCount)
        } else {
            Toast.makeText(
                    requireActivity(),
                    "Please check your internet connection!",
                    Toast.LENGTH_SHORT
            ).show()
        }

        // rv_home also has nested scrolling off, so the category feed scrolls inside the page.
        requireView().findViewById<RecyclerView>(R.id.rv_home).setLayoutManager(LinearLayoutManager(requireActivity()))
        requireView().findViewById<RecyclerView>(R.id.rv_home).setNestedScrollingEnabled(false)
        linearLayoutManager =
                requireView().findViewById<RecyclerView>(R.id.rv_home).layoutManager as LinearLayoutManager

        // endless scrolling for the home feed
        requireView().findViewById<NestedScrollView>(R.id.nsv_home)
                .setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                    // The bottom is reached when scrollY is at least the last child's height minus
                    // the viewport height. For example, 3000 px of content in a 1200 px view
                    // triggers from scrollY 1800 up. Only downward moves (scrollY greater than
                    // oldScrollY) count, so scrolling back up near the bottom loads nothing.
                    override fun onScrollChange(
                            v: NestedScrollView?,
                            scrollX: Int,
                            scrollY: Int,
                            oldScrollX: Int,
                            oldScrollY: Int
                    ) {
                        if (v != null) {
                            // The last child is the scrolling content. Its measured height is the
                            // full page length.
                            if (v.getChildAt(v.childCount - 1) != null) {
                                val view = v.getChildAt(v.childCount - 1)
                                if (scrollY >= view.measuredHeight - v.measuredHeight) {
                                    if (scrollY > oldScrollY) {
                                        if (pageCount != 0) {

                                            if (!isLoading!!) {
                                                if (nextPageUrl != null) {
                                                    Glide.with(requireActivity()).load(R.drawable.ic_loading_trial)
                                                            .into(
                                                                    requireView().findViewById<ImageView>(
                                                                            R.id.iv_loadMoreHome
                                                                    )
                                                            )
                                                    requireView().findViewById<ImageView>(R.id.iv_loadMoreHome).visibility = View.VISIBLE
                                                    TabLayoutUtils.enableTabs(
                                                            requireView().findViewById<TabLayout>(R.id.tl_home),
                                                            false
                                                    )
                                                    // isLoading turns true before the request, so the
                                                    // scroll events that keep arriving cannot start a
                                                    // second load for the same page. pageCount moves to
                                                    // the page about to be requested.
                                                    isLoading = true
                                                    pageCount++
                                                    if (Global.checkInternetConnection(
                                                                    requireActivity()
                                                            )
                                                    ) {
                                                        // Load-more for the home feed uses
                                                        // getHomePageLatestNews, which keeps the rows
                                                        // already loaded.
                                                        getHomePageLatestNews(pageCount)
                                                    } else {
                                                        // When the check fails, the attempt is undone: the
                                                        // lock is released, the page number goes back, the
                                                        // tabs are enabled and the bottom loader is hidden,
                                                        // so the next scroll can try again.
                                                        isLoading = false
                                                        pageCount--
                                                        //enable Tab
                                                        TabLayoutUtils.enableTabs(
                                                                requireView().findViewById<TabLayout>(
                                                                        R.id.tl_home
                                                                ), true
                                                        )
                                                        requireView().findViewById<ImageView>(R.id.iv_loadMoreHome).visibility = View.GONE
                                                        Toast.makeText(
                                                                requireActivity(),
                                                                "Please check your internet connection!",
                                                                Toast.LENGTH_LONG
                                                        ).show()
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                })

        requireView().findViewById<RecyclerView>(R.id.rv_home)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    // Pages the category feed shown in rv_home. It fires on downward scrolls (dy >
                    // 0) when the last visible position is the adapter's last index. For example,
                    // with 20 items it fires when position 19 is visible.
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        if (dy > 0) {
                            if (pageCount != 0) {
                                if (!isLoading!!) {
                                    if (nextPageUrl != null) {
                                        if (linearLayoutManager!!.findLastVisibleItemPosition() ==
                                                requireView().findViewById<RecyclerView>(R.id.rv_home).adapter?.itemCount!! - 1
                                        ) {

                                            // Same locking as the home listener: isLoading first,
                                            // then the page number goes up.
                                            isLoading = true
                                            pageCount++
                                            if (Global.checkInternetConnection(
                                                            requireActivity()
                                                    )
                                            ) {
                                                Glide.with(requireActivity())
                                                        .load(R.drawable.ic_loading_trial).into(
                                                                requireView().findViewById<ImageView>(
                                                                        R.id.iv_loadMore
                                                                )
                                                        )
                                                requireView().findViewById<ImageView>(R.id.iv_loadMore).visibility = View.VISIBLE
                                                // The category comes from homePageApiResponse.cat at
                                                // the selected tab's position, so that list and the
                                                // tabs must stay aligned.
                                                getNewsCategoryWise(
                                                        pageCount,
                                                        homePageApiResponse?.cat?.get(
                                                                requireView().findViewById<TabLayout>(
                                                                        R.id.tl_home
                                                                ).selectedTabPosition
                                                        )?.categoryId!!
                                                )
                                            } else {
                                                // Undoes the lock and the page increment and hides
                                                // the bottom loader, so the next scroll retries the
                                                // same page.
                                                isLoading = false
                                                pageCount--
                                                requireView().findViewById<ImageView>(R.id.iv_loadMore).visibility = View.GONE
                                                Toast.makeText(
                                                        requireActivity(),
                                                        "Please check your internet connection!",
                                                        Toast.LENGTH_LONG
                                                ).show()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_home)
                .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    // A refresh is refused while the first home load or a home load-more is
                    // showing its loader. Otherwise the feed restarts from page 1.
                    override fun onRefresh() {
                        if (requireView().findViewById<ImageView>(R.id.iv_loading_home) != null && requireView().findViewById<ImageView>(
                                        R.id.iv_loading_home
                                ).visibility == View.VISIBLE
                        ) {
                            // Stopping the spinner at once means this pull starts nothing, so two
                            // loads never overlap.
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_home).isRefreshing =
                                    false
                        } else {
                            if (requireView().findViewById<ImageView>(R.id.iv_loadMoreHome).visibility == View.VISIBLE) {
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_home).isRefreshing =
                                        false
                            } else {
                                // Tabs are disabled and the home content is hidden before the new
                                // page 1 is requested.
                                TabLayoutUtils.enableTabs(
                                        requireView().findViewById<TabLayout>(
                                                R.id.tl_home
                                        ), false
                                )
                                requireView().findViewById<LinearLayout>(
                                                R.id.rl_home
                                        ).visibility = View.GONE
                                // The home paging state is reset. getHomePageNews clears the lists
                                // again for page 1, so the result is the same either way.
                                pageCount = 1
                                isLoading = false
                                homePageNewsList?.clear()
                                homePageNewsModelList?.clear()
                                homePageNewsList = null
                                homePageNewsModelList = null
                                homePageNewsList = ArrayList()
                                homePageNewsModelList = ArrayList()

                                if (Global.checkInternetConnection(requireActivity())) {
                                    getHomePageNews(null, pageCount)
                                } else {
                                    Toast.makeText(
                                            requireActivity(),
                                            "Please check your internet connection!",
                                            Toast.LENGTH_SHORT
                                    ).show()
                                }

                            }
                        }
                    }
                })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_category)
                .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    // Mirrors the home refresh but uses the category loaders. It is refused while
                    // iv_loading_category or iv_loadMore is visible. Unlike the home refresh, it
                    // requests page 1 without a connection check.
                    override fun onRefresh() {
                        if (requireView().findViewById<ImageView>(R.id.iv_loading_category) != null && requireView().findViewById<ImageView>(
                                        R.id.iv_loading_category
                                ).visibility == View.VISIBLE
                        ) {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_category).isRefreshing =
                                    false
                        } else {
                            if (requireView().findViewById<ImageView>(R.id.iv_loadMore).visibility == View.VISIBLE) {
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_category).isRefreshing =
                                        false
                            } else {
                                TabLayoutUtils.enableTabs(
                                        requireView().findViewById<TabLayout>(R.id.tl_home),
                                        false
                                )

                                // Paging restarts at page 1 with empty category lists.
                                pageCount = 1
                                isLoading = false
                                newsList?.clear()
                                newsModelList?.clear()
                                newsList = null
                                newsModelList = null
                                newsList = ArrayList()
                                newsModelList = ArrayList()
                                // The request needs the host activity for ApiClient and
                                // RestClient, so it is skipped when the fragment is detached.
                                if (activity != null) {
                                    getNewsCategoryWise(
                                            pageCount,
                                            homePageApiResponse?.cat?.get(
                                                    requireView().findViewById<TabLayout>(R.id.tl_home).selectedTabPosition
                                            )?.categoryId!!
                                    )
                                }
                            }
                        }
                    }
                })

        // The only click target handled in onClick.
        requireView().findViewById<ImageView>(R.id.iv_moreLatestNews).setOnClickListener(this)
    }

    /**
     * Page 1 wipes both home lists first, so the callback fills them from scratch. Later pages
     * leave them as they are. The dialog, which may be null, and the page go to
     * HomePageNewsCallback together with this fragment. The RestClient cast needs an
     * AppCompatActivity host.
     */
    private fun getHomePageNews(dialog: Dialog?, page: Int) {
        if (page == 1) {
            homePageNewsList?.clear()
            homePageNewsModelList?.clear()
            homePageNewsList = null
            homePageNewsModelList = null
            homePageNewsList = ArrayList()
            homePageNewsModelList = ArrayList()
        }

        // A new ApiInterface is created for every call.
        apiService = ApiClient.getClient(requireActivity())!!.create(ApiInterface::class.java)
        val call: Call<HomePageNewResponse> = apiService!!.getHomePageNews(page)
        // Logs the resolved request URL before the call runs.
        Log.e(Global.TAG, " url :: " + call.request().url())

        val callback = HomePageNewsCallback(this, page, dialog)
        restClient = RestClient(
                activity as AppCompatActivity,
                callback
        )
        restClient?.executeRequest(call)

    }

    /**
     * Requests the same home endpoint as getHomePageNews but never resets the lists. It uses
     * HomePageLatestNewsCallback and has no dialog, which is why the scroll listener calls it for
     * pages after the first.
     */
    private fun getHomePageLatestNews(page: Int) {
        apiService = ApiClient.getClient(requireActivity())!!.create(ApiInterface::class.java)
        val call: Call<HomePageNewResponse> = apiService!!.getHomePageNews(page)
        Log.e(Global.TAG, " url :: " + call.request().url())
        Log.e(Global.TAG, "load more api:::" + page)

        val callback = HomePageLatestNewsCallback(this, page)
        restClient = RestClient(
                activity as AppCompatActivity,
                callback
        )
        restClient?.executeRequest(call)


    }


    /**
     * Public, so code outside this class can rebuild the tabs. Tab i shows
     * categoryList[i].categoryName. Tab 0 reloads the home feed. Any other tab loads
     * categoryList[tab.position]'s news, so the list order decides which category each tab opens.
     */
    @Suppress("DEPRECATION")
    fun setUpTabLayout(categoryList: ArrayList<CatDataItem>) {
        if (requireView().findViewById<TabLayout>(R.id.tl_home) != null) {
            requireView().findViewById<TabLayout>(R.id.tl_home).removeAllTabs()
            // The listener added below replaces the one from an earlier build of the tabs.
            requireView().findViewById<TabLayout>(R.id.tl_home).clearOnTabSelectedListeners()
        }

        // One tab is added per category, in list order. An empty list leaves the TabLayout with no
        // tabs.
        for (i in 0 until categoryList.size) {
            if (requireView().findViewById<TabLayout>(R.id.tl_home) != null) {
                requireView().findViewById<TabLayout>(R.id.tl_home).addTab(
                        requireView().findViewById<TabLayout>(R.id.tl_home).newTab().setText(
                                categoryList[i].categoryName
                        )
                )
            }
        }

        if (requireView().findViewById<TabLayout>(R.id.tl_home) != null) {
            // GRAVITY_FILL spreads the tabs across the available width.
            requireView().findViewById<TabLayout>(R.id.tl_home).tabGravity = TabLayout.GRAVITY_FILL
        }

        if (requireView().findViewById<TabLayout>(R.id.tl_home) != null) {

            requireView().findViewById<TabLayout>(R.id.tl_home).addOnTabSelectedListener(object :
                    TabLayout.OnTabSelectedListener {
                // Each selection disables the tabs and starts a loader first. That blocks a second
                // selection until the load's path enables them again.
                override fun onTabSelected(tab: TabLayout.Tab) { // called when tab selected
                    if (tab.position == 0) {
                        TabLayoutUtils.enableTabs(requireView().findViewById<TabLayout>(R.id.tl_home), false)
                        Glide.with(requireActivity()).load(R.drawable.ic_loading_trial).into(
                                requireView().findViewById<ImageView>(R.id.iv_loading_home)
                        )
                        if (requireView().findViewById<ImageView>(R.id.iv_loading_home) != null) {
                            requireView().findViewById<ImageView>(R.id.iv_loading_home).visibility =
                                    View.VISIBLE
                        }
                        // Both content areas are hidden until the home response arrives.
                        requireView().findViewById<LinearLayout>(R.id.rl_home).visibility =
                                View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.rl_categoryNews).visibility =
                                View.GONE
                        // Home paging restarts. The new lists are replaced once more inside
                        // getHomePageNews for page 1.
                        pageCount = 1
                        isLoading = false
                        homePageNewsList = ArrayList()
                        homePageNewsModelList = ArrayList()
                        if (Global.checkInternetConnection(requireActivity())) {
                            // Global.isTabSet is set to true only on this path, just before the
                            // request.
                            Global.isTabSet = true
                            getHomePageNews(null, pageCount)
                        } else {
                            //enable Tab
                            TabLayoutUtils.enableTabs(
                                    requireView().findViewById<TabLayout>(R.id.tl_home),
                                    true
                            )
                            Toast.makeText(
                                    requireActivity(),
                                    "Please check your internet connection!",
                                    Toast.LENGTH_SHORT
                            ).show()
                            //internet is not available
                        }


                    } else {
                        // For a category tab the home area is hidden and the category area is
                        // shown with its own loader.
                        TabLayoutUtils.enableTabs(requireView().findViewById<TabLayout>(R.id.tl_home), false)
                        Glide.with(requireActivity()).load(R.drawable.ic_loading_trial).into(
                                requireView().findViewById<ImageView>(R.id.iv_loading_category)
                        )
                        requireView().findViewById<LinearLayout>(R.id.rl_home).visibility =
                                View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.rl_categoryNews).visibility =
                                View.VISIBLE


                        // The old home list and the no-news message are hidden so they cannot show
                        // beside the category loader.
                        if (requireView().findViewById<RecyclerView>(R.id.rv_home) != null && requireView().findViewById<LinearLayout>(
                                        R.id.ll_noNews
                                ) != null
                        ) {
                            requireView().findViewById<RecyclerView>(R.id.rv_home).visibility =
                                    View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_noNews).visibility =
                                    View.GONE
                        }


                        // Category paging restarts at page 1 with empty lists.
                        pageCount = 1
                        isLoading = false
                        newsList = ArrayList()
                        newsModelList = ArrayList()
                        if (requireView().findViewById<ImageView>(R.id.iv_loading_category) != null) {
                            requireView().findViewById<ImageView>(R.id.iv_loading_category).visibility =
                                    View.VISIBLE
                        }

                        if (activity != null) {
                            // Here the category id comes from the list given to setUpTabLayout,
                            // not from homePageApiResponse.
                            getNewsCategoryWise(
                                    pageCount,
                                    categoryList[tab.position].categoryId!!
                            )
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) { // called when tab unselected

                }

                // Reselecting the current tab does nothing, so tapping it again does not reload.
                override fun onTabReselected(tab: TabLayout.Tab) {
                    // called when a tab is reselected
                }
            })
        }
    }


    /**
     * Requests one page of a category. It uses its own client field, newsRC, and
     * NewsCategoryCallback, which receives the page so it can tell a first page from a load-more.
     */
    private fun getNewsCategoryWise(page: Int, catId: Int) {
        apiService = ApiClient.getClient(
                        requireActivity()
        )!!.create(ApiInterface::class.java)
        val call: Call<NewsByCategoryResponse> =
                apiService!!.getNewsByCategory(catId, page)
        Log.e(Global.TAG, " url :: " + call.request().url())

        val callback = NewsCategoryCallback(this, page)
        newsRC = RestClient(
                activity as AppCompatActivity,
                callback
        )
        newsRC?.executeRequest(call)
    }

    /**
     * Opens the full list view for latest news. Category id 0 and the name "Latest" go as extras.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_moreLatestNews -> {
                val intent = Intent(requireActivity(), NewsListActivity::class.java)
                intent.putExtra("category_id", 0)
                intent.putExtra("category_name", "Latest")
                startActivity(intent)
            }
        }
    }

    /**
     * Clears Global.isTabSet so the flag does not stay set after the fragment is gone.
     */
    override fun onDestroy() {
        Global.isTabSet = false
        super.onDestroy()
    }

    /**
     * Entry point of the share path. On Marshmallow and later, read permission is asked for if
     * missing; if it is already granted, the write check follows. Earlier versions have no runtime
     * permissions, so sharing goes straight to the connection check.
     */
    internal fun checkReadExternalStoragePermission() {
        if (AppVersion.isMarshMallowOrLater()) {
            if (ActivityCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        readExternalStorageReq
                )
            } else {
                checkWriteExternalStoragePermission()
            }
        } else {
            if (Global.checkInternetConnection(requireActivity())) {
                shareImageFromURI()
            } else {
                Toast.makeText(
                        requireActivity(), "Please check your internet connection!",
                        Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Only acts on Marshmallow and later. Every caller reaches it only on that path, either from
     * the read check or from a permission result.
     */
    private fun checkWriteExternalStoragePermission() {
        if (AppVersion.isMarshMallowOrLater()) {
            if (ActivityCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        writeExternalStorageReq
                )
            } else {
                if (Global.checkInternetConnection(requireActivity())) {
                    shareImageFromURI()
                } else {
                    Toast.makeText(
                            requireActivity(), "Please check your internet connection!",
                            Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Android may deliver an empty grantResults when the request is interrupted, so emptiness
     * counts as denial. A granted read leads to the write check. A granted write leads to sharing
     * after a connection check. A denial only writes a log line.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == readExternalStorageReq) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(Global.TAG, "Permission granted!!!")
                checkWriteExternalStoragePermission()
            } else {
                Log.e(Global.TAG, "User denied the permission!!!")
            }
        } else if (requestCode == writeExternalStorageReq) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(Global.TAG, "Permission granted!!!")
                if (Global.checkInternetConnection(requireActivity())) {
                    shareImageFromURI()
                } else {
                    Toast.makeText(requireActivity(), "Please check your internet connection!", Toast.LENGTH_LONG).show()
                }
            } else {
                Log.e(Global.TAG, "User denied the permission!!!")
            }
        }
    }

    private fun shareImageFromURI() {
        // Without an image nothing is shared.
        if (shareNewsImageUrl.isNullOrEmpty()) return
        // The dialog appears before the download. onBitmapLoaded and onBitmapFailed dismiss it,
        // but onPrepareLoad does not.
        progressDialog = ProgressDialog.show(requireActivity(), null, null)

        // spinner tinted with the primary color, shown on a transparent dialog
        val progressBar = ProgressBar(requireActivity(), null, android.R.attr.progressBarStyle)
        progressBar.indeterminateDrawable.setColorFilter(
                ContextCompat.getColor(requireActivity(), R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN
        )
        // A transparent window background leaves only the spinner visible.
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        progressDialog?.setContentView(progressBar)

        // The Target is stored in shareTarget as it is created, so it is still referenced when
        // Picasso calls back.
        Picasso.get()
                .load(shareNewsImageUrl)
                .into(object : Target {
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        // getImageUri may return null, and the share goes ahead anyway.
                        // shareWebUrl.toString() turns a null URL into the text "null". The fourth
                        // argument is always an empty string.
                        Global.shareNews(requireActivity(), shareNewsTitle, shareWebUrl.toString(), "", getImageUri(bitmap!!), shareVideoUrl)
                        progressDialog?.dismiss()
                    }

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                        Log.e(Global.TAG, "onPrepareLoad called!!")
                    }

                    // A failed download dismisses the spinner and shares nothing.
                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                        Log.e(Global.TAG, "onBitmapFailed called!!")
                        progressDialog?.dismiss()
                    }
                }.also { shareTarget = it })
    }

    fun getBitmapFromView(bmp: Bitmap?): Uri? {
        var bmpUri: Uri? = null
        try {
            val file: File = if (Global.isSdCardPresent()) {
                File(
                        Environment.getExternalStorageDirectory().toString(),
                        "/SanjSamachar"
                )
            } else {
                File(activity?.cacheDir, "/SanjSamachar")
            }
            // The result of mkdirs is not checked. If the folder is still missing, opening the
            // stream throws, and the catch below handles it.
            if (!file.exists()) {
                file.mkdirs()
            }
            val imageFile = File(file, System.currentTimeMillis().toString() + ".jpg")
            val out = FileOutputStream(imageFile)
            bmp?.compress(Bitmap.CompressFormat.JPEG, 90, out)
            out.close()
            bmpUri = Uri.fromFile(imageFile)
        } catch (e: IOException) {
            Log.e(Global.TAG, "ioExpection::" + e.cause)
            e.printStackTrace()
        }

        return bmpUri
    }

    /**
     * Stores the bitmap as a new entry in the shared image collection with the title SanjSamachar,
     * so each share adds one entry. Returns the parsed string that insertImage gives back, or null
     * when the insert fails and the news is shared without its image.
     */
    private fun getImageUri(inImage: Bitmap): Uri? {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes)
        // insertImage adds the bitmap to MediaStore with the title SanjSamachar and no
        // description, and returns the new item's URI as a string.
        val path: String? = MediaStore.Images.Media.insertImage(activity?.contentResolver, inImage, "SanjSamachar", null)
        // The string is parsed only when it is non-null, so a failed insert gives null.
        return path?.let { Uri.parse(it) }
    }
}

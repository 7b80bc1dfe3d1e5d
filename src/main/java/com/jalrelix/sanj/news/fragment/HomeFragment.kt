/*
 * Shows a tabbed news list with one tab per category from the server, and loads further pages as
 * the user scrolls to the bottom. The category request starts on attach; its success builds the
 * tabs and loads the first page, and selecting a tab resets paging and loads that category's first
 * page. Reaching the last row asks for the next page while a next-page URL exists and no load is
 * running. The scroll listener, the tab listener and the response callbacks all share pageCount,
 * isLoading, nextPageUrl and newsList, and each response callback updates them.
 */
package com.jalrelix.sanj.news.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.adapter.HomeListAdapter
import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.callback.ShareNewsCallback
import com.jalrelix.sanj.news.model.category.CategoryDataItem
import com.jalrelix.sanj.news.model.category.CategoryResponse
import com.jalrelix.sanj.news.model.news.NewsByCategoryResponse
import com.jalrelix.sanj.news.model.news.NewsDataItem
import com.jalrelix.sanj.news.network.ApiClient
import com.jalrelix.sanj.news.network.ApiInterface
import com.jalrelix.sanj.news.network.RestClient
import com.jalrelix.sanj.news.utils.Global

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_home.*

import retrofit2.Call
import retrofit2.Response

class HomeFragment : Fragment() {

    /**
     * Set from each successful news response; null stops scroll loading, so a response without a
     * next-page URL ends paging for the current tab.
     */
    private var nextPageUrl: String? = null
    private var apiService: ApiInterface? = null
    private var restClient: RestClient<CategoryResponse>? = null
    private var newsRC: RestClient<NewsByCategoryResponse>? = null
    private var categoryList: ArrayList<CategoryDataItem>? = null
    /**
     * Holds only the data of the most recent news response, which is copied into newsList.
     */
    private var newsModelList: ArrayList<NewsDataItem>? = null
    /**
     * Rows shown by the adapter; it grows across the pages of one category and is replaced when a
     * tab is selected.
     */
    private var newsList: ArrayList<Any>? = null
    /**
     * Page number last requested; it stays 0 until init runs, and the scroll listener does nothing
     * while it is 0.
     */
    var pageCount = 0
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * True while a news page request is in flight, so scrolling does not start a second one.
     */
    var isLoading: Boolean? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The category request starts here, before the view exists, which is why setUpTabLayout
        // checks the view references for null.
        getCategoryList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (activity != null) {
            // The list, the loading image and the scroll pager are set up only when a host
            // activity is present.
            init()
        }
    }

    private fun init() {
        Glide.with(activity ?: throw NullPointerException())
            .load(R.drawable.ic_loading_trial)
            .into(iv_loading)

        newsList = ArrayList()
        newsModelList = ArrayList()
        val linearLayoutManager = LinearLayoutManager(
            activity ?: throw NullPointerException(),
            RecyclerView.VERTICAL,
            false
        )
        rv_home.layoutManager = linearLayoutManager

        rv_home.isNestedScrollingEnabled = false

        // The field is read back from rv_home so the scroll listener uses the same manager the
        // list has.
        this.linearLayoutManager = rv_home.layoutManager as LinearLayoutManager
        // Starting at 1 enables scroll paging and makes the first news request page 1.
        pageCount = 1
        isLoading = false

        rv_home.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Loads only when paging has started, no request is running and the server gave a
                // next-page URL.
                if (pageCount != 0 && (isLoading ?: throw NullPointerException()) == false && nextPageUrl != null) {
                    val lastVisibleItemPosition =
                        this@HomeFragment.linearLayoutManager?.findLastVisibleItemPosition() ?: throw NullPointerException()
                    // Triggers when the last row is visible; with 10 rows, the last visible
                    // position 9 starts the next page.
                    if (lastVisibleItemPosition == (rv_home.adapter?.itemCount ?: throw NullPointerException()) - 1) {
                        isLoading = true
                        // The page number is raised before the request and lowered again if the
                        // request cannot be made or fails.
                        pageCount += 1
                        if (Global.checkInternetConnection(activity ?: throw NullPointerException())) {
                            Glide.with(activity ?: throw NullPointerException())
                                .load(R.drawable.ic_loading_trial)
                                .into(iv_loadMore)
                            iv_loadMore.visibility = View.VISIBLE
                            // The category comes from the selected tab, whose position indexes
                            // categoryList because tabs were added in list order.
                            getNewsCategoryWise(
                                pageCount,
                                categoryList?.get(
                                    tabLayout.selectedTabPosition
                                )?.categoryId ?: throw NullPointerException()
                            )
                        } else {
                            // Without a connection the step is undone, so a later scroll asks for
                            // the same page.
                            isLoading = false
                            pageCount -= 1
                            iv_loadMore.visibility = View.GONE
                            Toast.makeText(
                                activity ?: throw NullPointerException(),
                                "Please check your internet connection!",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
        })
    }

    private fun getCategoryList() {
        // A client and service are built again on each category request.
        apiService = ApiClient.getClient(activity).create(ApiInterface::class.java)
        val categoryCall = apiService?.getCategoryList() ?: throw NullPointerException()
        Log.e(Global.TAG, " url :: " + categoryCall.request().url())
        val responseCallback = object : ResponseCallback<CategoryResponse> {

            override fun onProcessCompleted(response: Response<CategoryResponse>?) {
                if (response != null) {

                    // A false status or an empty list creates no tabs and makes no news request.
                    if (response.body()?.status == true) {

                        if (response.body()?.data != null && (response.body()?.data?.size ?: throw NullPointerException()) > 0) {
                            categoryList = response.body()?.data
                            setUpTabLayout(categoryList ?: throw NullPointerException())
                        }
                    }
                } else {
                    Log.e(Global.TAG, "no response")
                }
            }

            override fun onFailure(call: Call<CategoryResponse>, t: Throwable) {
                Log.e(Global.TAG, "block list error:::" + t.cause)
            }
        }
        restClient = RestClient(
            activity as AppCompatActivity? ?: throw NullPointerException(), responseCallback
        )
        restClient?.executeRequest(categoryCall)
    }

    private fun setUpTabLayout(categoryDataItems: ArrayList<CategoryDataItem>) {

        // Tabs are added in list order, so a tab position maps straight to categoryDataItems.
        for (i in 0 until categoryDataItems.size) {
            if (tabLayout != null) {
                tabLayout.addTab(
                    tabLayout.newTab().setText(categoryDataItems[i].categoryName)
                )
            }
        }

        tabLayout?.tabGravity = TabLayout.GRAVITY_FILL

        if (activity != null) {
            // The first load asks for pageCount, which is 1 once init has run, with category id 0
            // rather than the first tab's categoryId.
            getNewsCategoryWise(pageCount, 0)
        }

        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                // Resets paging and both lists, hides the list and the no-news view, and shows the
                // loading image until the new category's first page arrives.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    if (rv_home != null && ll_noNews != null) {
                        rv_home.visibility = View.GONE
                        ll_noNews.visibility = View.GONE
                    }
                    pageCount = 1
                    isLoading = false
                    // A new list is assigned here; the adapter keeps the old one until page 1
                    // arrives and builds a new adapter.
                    newsList = ArrayList()
                    newsModelList = ArrayList()
                    if (iv_loading != null) {
                        iv_loading.visibility = View.VISIBLE
                    }
                    if (activity != null) {
                        getNewsCategoryWise(
                            pageCount,
                            categoryDataItems[tab.position].categoryId
                                ?: throw NullPointerException()
                        )
                    }
                }
            })
        }
    }

    private fun getNewsCategoryWise(page: Int, catId: Int) {
        apiService = ApiClient.getClient(activity).create(ApiInterface::class.java)
        val newsByCategoryCall = apiService?.getNewsByCategory(catId, page)
            ?: throw NullPointerException()
        Log.e(Global.TAG, " url :: " + newsByCategoryCall.request().url())
        val responseCallback = object : ResponseCallback<NewsByCategoryResponse> {

            override fun onProcessCompleted(response: Response<NewsByCategoryResponse>?) {
                if (response != null) {

                    if (response.body()?.status == true) {

                        // Updated on every successful status, even when the data is empty, so an
                        // empty page also ends paging once the URL is null.
                        nextPageUrl = response.body()?.nextPageUrl
                        if (response.body()?.data != null && !(response.body()?.data?.isNullOrEmpty() ?: throw NullPointerException()) && (response.body()?.data?.size ?: throw NullPointerException()) > 0) {
                            newsModelList = response.body()?.data
                            // Each item is copied field by field into a new NewsDataItem and
                            // appended, so newsList holds the rows of every page loaded for the
                            // current tab.
                            for (i in 0 until (newsModelList?.size ?: throw NullPointerException())) {
                                val newsDataItem = newsModelList?.get(i)
                                val newsItem = NewsDataItem()
                                newsItem.imageUrl = newsDataItem?.imageUrl
                                newsItem.headingUnicode = newsDataItem?.headingUnicode
                                newsItem.id = newsDataItem?.id
                                newsItem.newsDate = newsDataItem?.newsDate
                                newsItem.newsTime = newsDataItem?.newsTime
                                newsItem.video = newsDataItem?.video
                                newsItem.webUrl = newsDataItem?.webUrl
                                newsList?.add(newsItem)
                            }
                            // The view updates are skipped when the views are gone, but the rows
                            // are still added to newsList.
                            if (rv_home != null && ll_noNews != null && iv_loading != null) {
                                iv_loading.visibility = View.GONE
                                rv_home.visibility = View.VISIBLE
                                ll_noNews.visibility = View.GONE
                                // Page 1 gets a new adapter over the current newsList, and its
                                // share callback does nothing.
                                if (page == 1) {
                                    rv_home.adapter = HomeListAdapter(
                                        activity ?: throw NullPointerException(),
                                        newsList,
                                        "home",
                                        object : ShareNewsCallback {
                                            override fun shareNews(
                                                newsImageUrl: String,
                                                newsTitle: String,
                                                webUrl: String,
                                                videoUrl: String?
                                            ) {

                                            }
                                        }
                                    )
                                } else {
                                    // Later pages were appended to the list the adapter was built
                                    // on, so a refresh is enough to show them.
                                    rv_home.adapter?.notifyDataSetChanged()
                                }
                            }
                        } else if (page == 1) {
                            // An empty or missing first page shows the no-news view in place of the
                            // list. A later page keeps the rows shown.
                            if (rv_home != null && ll_noNews != null && iv_loading != null) {
                                iv_loading.visibility = View.GONE
                                rv_home.visibility = View.GONE
                                ll_noNews.visibility = View.VISIBLE
                            }
                        }
                    }
                } else {
                    if (iv_loading != null) {
                        iv_loading.visibility = View.GONE
                    }
                    Log.e(Global.TAG, "no response")
                }
                // Cleared on every completion, even when the status is false or there is no
                // response, so the next bottom scroll can load again, asking again for a page that
                // did not load.
                isLoading = false
                // A page that did not load with a true status rolls the counter back; if page 3
                // returns status false, pageCount becomes 2 and the next bottom scroll asks for
                // page 3 again.
                if (response?.body()?.status != true && page > 1) pageCount = page - 1
                if (iv_loading != null && iv_loadMore != null) {
                    iv_loadMore.visibility = View.GONE
                    iv_loading.visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<NewsByCategoryResponse>, t: Throwable) {
                Log.e(Global.TAG, "news by cat error:::" + t.cause)
                // Also cleared on failure, so a failed page does not block later scroll loads, and
                // asked for again.
                isLoading = false
                // The same rollback as a bad status; page 1 is never rolled back, so pageCount
                // stays 1 after a failed first load.
                if (page > 1) pageCount = page - 1
                if (iv_loading != null && iv_loadMore != null) {
                    iv_loading.visibility = View.GONE
                    iv_loadMore.visibility = View.GONE
                }
            }
        }
        // The client takes the host as an AppCompatActivity, and a new client is made for each
        // news request.
        newsRC = RestClient<NewsByCategoryResponse>(
            activity as AppCompatActivity, responseCallback
        )
        newsRC?.executeRequest(newsByCategoryCall)
    }

}

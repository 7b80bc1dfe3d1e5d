/*
 * Handles the answer to one request for a page of latest news on the dashboard, writing into the
 * DashboardFragment it was given and switching views in that fragment's layout. On success it
 * saves the next page URL, appends trimmed copies of the page's items to the fragment's shared
 * homePageNewsList, and then either builds a new HomeListAdapter (page 1) or refreshes the
 * existing one (later pages). Unless the fragment's view is gone, both the success and failure
 * paths hide the loading images, clear fragment.isLoading and re-enable the tabs. When a later
 * page brings no data, pageCount is stepped back.
 */
package com.jalrelix.sanj.news.fragment

import android.content.Context
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.adapter.HomeListAdapter
import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.callback.ShareNewsCallback
import com.jalrelix.sanj.news.model.home.HomePageNewResponse
import com.jalrelix.sanj.news.model.news.NewsDataItem
import com.jalrelix.sanj.news.utils.Global
import com.jalrelix.sanj.news.utils.TabLayoutUtils
import retrofit2.Call
import retrofit2.Response

/**
 * page is the page number this request asked for; 1 builds the list's adapter, anything higher
 * counts as loading more.
 */
class HomePageLatestNewsCallback(private val fragment: DashboardFragment, private val page: Int) : ResponseCallback<HomePageNewResponse> {

    override fun onProcessCompleted(response: Response<HomePageNewResponse>?) {
        // A screen left before the answer has no view to show it in.
        if (fragment.view == null) return
        if (response != null) {
            if (response.body()?.data != null) {
                val data = response.body()?.data
                // This is set before the emptiness check, so even an empty page overwrites it,
                // with null if the response has no next page URL.
                fragment.nextPageUrl = response.body()?.data?.latestNews?.nextPageUrl
                val latestNewsDataList = data?.latestNews?.data
                if (latestNewsDataList != null && latestNewsDataList.isNotEmpty()) {
                    // This replaces homePageNewsModelList rather than adding to it. The cast
                    // requires the parsed list to be an ArrayList.
                    fragment.homePageNewsModelList = response.body()?.data?.latestNews?.data as ArrayList<NewsDataItem>
                    // Copies only image, heading, id, date, time and web link into fresh items appended to
                    // homePageNewsList, while homePageNewsModelList holds just this page.
                    for (i in fragment.homePageNewsModelList!!.indices) {
                        val newsItem = fragment.homePageNewsModelList?.get(i)
                        val newsData = NewsDataItem()
                        newsData.imageUrl = newsItem?.imageUrl
                        newsData.headingUnicode = newsItem?.headingUnicode
                        newsData.id = newsItem?.id
                        newsData.newsDate = newsItem?.newsDate
                        newsData.newsTime = newsItem?.newsTime
                        newsData.webUrl = newsItem?.webUrl
                        // If homePageNewsList is null, the copies are dropped.
                        fragment.homePageNewsList?.add(newsData)
                    }
                    if (fragment.requireView().findViewById<LinearLayout>(R.id.ll_latestNews) != null) {
                        val latestNewsLayout = fragment.requireView().findViewById<LinearLayout>(R.id.ll_latestNews)
                        latestNewsLayout.visibility = LinearLayout.VISIBLE
                    }
                    // For example, page 1 with 10 items gets a new adapter over 10 items. Page 2
                    // with 10 more grows the list to 20, and only a redraw is needed.
                    if (page == 1) {
                        val recyclerViewLatestNews = fragment.requireView().findViewById<RecyclerView>(R.id.rv_latestNews)
                        val context = fragment.activity as Context
                        // The share callback repeats the steps of HomePageShareNewsCallback: it
                        // stores the four share values on the fragment and then starts the
                        // permission check.
                        recyclerViewLatestNews.adapter = HomeListAdapter(context, fragment.homePageNewsList, "home", object : ShareNewsCallback {
                            override fun shareNews(newsImageUrl: String, newsTitle: String, webUrl: String, videoUrl: String?) {
                                fragment.shareNewsImageUrl = newsImageUrl
                                fragment.shareNewsTitle = newsTitle
                                fragment.shareWebUrl = webUrl
                                fragment.shareVideoUrl = videoUrl
                                fragment.checkReadExternalStoragePermission()
                            }
                        })
                    } else {
                        if (fragment.requireView().findViewById<RecyclerView>(R.id.rv_latestNews) != null) {
                            val recyclerViewLatestNews = fragment.requireView().findViewById<RecyclerView>(R.id.rv_latestNews)
                            // The refresh depends on the adapter set for page 1. If no adapter is
                            // attached, the safe call skips it.
                            recyclerViewLatestNews.adapter?.notifyDataSetChanged()
                        }
                    }
                } else if (page == 1) {
                    // An empty first page hides the section. An empty later page keeps the items
                    // already shown.
                    if (fragment.requireView().findViewById<LinearLayout>(R.id.ll_latestNews) != null) {
                        val latestNewsLayout = fragment.requireView().findViewById<LinearLayout>(R.id.ll_latestNews)
                        latestNewsLayout.visibility = LinearLayout.GONE
                    }
                }
            }
        }
        // The home layout is revealed after any completed answer, even one with no body. The
        // failure path leaves it as it was.
        if (fragment.requireView().findViewById<LinearLayout>(R.id.rl_home) != null) {
            val linearLayout = fragment.requireView().findViewById<LinearLayout>(R.id.rl_home)
            linearLayout.visibility = LinearLayout.VISIBLE
        }
        if (fragment.requireView().findViewById<ImageView>(R.id.iv_loading_home) != null) {
            val ivLoadingHome = fragment.requireView().findViewById<ImageView>(R.id.iv_loading_home)
            ivLoadingHome.visibility = ImageView.GONE
        }
        // Clearing the loading flag and re-enabling tabs lets the user switch tabs or load again;
        // a page that did not load is asked for again.
        fragment.isLoading = false
        // For example, a request for page 3 with no data sets pageCount back to 2. Page 1 is never
        // stepped back to 0.
        if (response?.body()?.data == null && page > 1) fragment.pageCount = page - 1
        // requireView here rests on the null check at the top of this call.
        TabLayoutUtils.enableTabs(fragment.requireView().findViewById<TabLayout>(R.id.tl_home), true)
        if (fragment.requireView().findViewById<ImageView>(R.id.iv_loadMoreHome) != null) {
            val ivLoadMoreHome = fragment.requireView().findViewById<ImageView>(R.id.iv_loadMoreHome)
            ivLoadMoreHome.visibility = ImageView.GONE
        }
    }

    override fun onFailure(call: Call<HomePageNewResponse>, t: Throwable) {
        // t.cause is null when the throwable has no cause. The error is logged before the view
        // check, so it is logged even after the screen was left.
        Log.e(Global.TAG, "home page error::" + t.cause)
        if (fragment.view == null) return
        // Any failure of a later page steps the count back, for example page 4 back to 3.
        if (page > 1) fragment.pageCount = page - 1
        if (fragment.requireView().findViewById<ImageView>(R.id.iv_loading_home) != null) {
            val ivLoadingHome = fragment.requireView().findViewById<ImageView>(R.id.iv_loading_home)
            ivLoadingHome.visibility = ImageView.GONE
        }
        if (fragment.requireView().findViewById<ImageView>(R.id.iv_loadMoreHome) != null) {
            val ivLoadMoreHome = fragment.requireView().findViewById<ImageView>(R.id.iv_loadMoreHome)
            ivLoadMoreHome.visibility = ImageView.GONE
        }
        fragment.isLoading = false
        TabLayoutUtils.enableTabs(fragment.requireView().findViewById<TabLayout>(R.id.tl_home), true)
    }
}

/*
 * Applies only the latest-news part of a HomePageNewResponse to NewDashboardFragment. It stores
 * the next page URL, appends the page's items to homePageNewsList, attaches a HomeListAdapter on
 * page 1 and only refreshes it on later pages. Unlike HomeNewsResponseCallback it has no dialog
 * and leaves top news, categories and tabs alone. It also rolls pageCount back when a later page
 * fails or brings no data.
 */
package com.jalrelix.sanj.news.fragment

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.adapter.HomeListAdapter
import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.model.home.HomePageNewResponse
import com.jalrelix.sanj.news.model.news.NewsDataItem
import com.jalrelix.sanj.news.utils.Global
import retrofit2.Call
import retrofit2.Response

/**
 * page picks between creating the adapter (1) and refreshing it, and pageCount falls back to one
 * below it.
 */
class LatestNewsResponseCallback(val fragment: NewDashboardFragment,
                                 private val page : Int) : ResponseCallback<HomePageNewResponse> {

    override fun onProcessCompleted(response: Response<HomePageNewResponse>?) {
        // A screen left before the answer has no view to show it in.
        if (fragment.view == null) return

        if (response != null) {
            if(response.body()?.data != null) {

                val data = response.body()?.data
                // A missing latestNews sets nextPageUrl to null, even though no items change.
                fragment.nextPageUrl = response.body()?.data?.latestNews?.nextPageUrl

                if (data?.latestNews?.data != null && data.latestNews?.data!!.isNotEmpty()) {
                    // Holds only the current page, while homePageNewsList keeps growing across
                    // pages. Only six fields are copied into each NewsDataItem; the rest keep
                    // their defaults.
                    fragment.homePageNewsModelList = response.body()?.data?.latestNews?.data

                    // A page of 8 items adds 8 entries; after pages 1 to 3 of 8 each,
                    // homePageNewsList holds 24, as long as the list is non-null.
                    for (i in 0 until fragment.homePageNewsModelList!!.size) {
                        val newsDataItem = fragment.homePageNewsModelList?.get(i)
                        val newsData = NewsDataItem()
                        newsData.imageUrl = newsDataItem?.imageUrl
                        newsData.headingUnicode = newsDataItem?.headingUnicode
                        newsData.id = newsDataItem?.id
                        newsData.newsDate = newsDataItem?.newsDate
                        newsData.newsTime = newsDataItem?.newsTime
                        newsData.webUrl = newsDataItem?.webUrl

                        fragment.homePageNewsList?.add(newsData)
                    }


                    if(fragment.requireView().findViewById<LinearLayout>(R.id.ll_latestNews) != null) {
                        fragment.requireView().findViewById<LinearLayout>(R.id.ll_latestNews).visibility =
                        View.VISIBLE
                    }
                    //Latest News List
                    if (page == 1) {
                        // Page 1 routes share taps through LatestNewsShareCallback, which reaches
                        // the fragment through this object's fragment property.
                        fragment.requireView().findViewById<RecyclerView>(R.id.rv_latestNews).adapter =
                        HomeListAdapter(
                            fragment.activity!!, fragment.homePageNewsList, "home",
                            LatestNewsShareCallback(
                                this
                            )
                        )
                    } else {

                        // The adapter set on page 1 is only told to redraw the list that was
                        // appended to above.
                        fragment.requireView().findViewById<RecyclerView>(R.id.rv_latestNews)?.adapter?.notifyDataSetChanged()
                    }

                } else if (page == 1) {
                    // Only an empty first page hides the section; a later one keeps what shows.
                    fragment.requireView().findViewById<LinearLayout>(R.id.ll_latestNews).visibility =
                    View.GONE
                }
            }
        }

        // These steps run for null or empty responses too; unlike the home callback, the tabs are
        // not re-enabled here.
        if(fragment.requireView().findViewById<LinearLayout>(R.id.rl_home) != null) {
            fragment.requireView().findViewById<LinearLayout>(R.id.rl_home).visibility =
                View.VISIBLE
        }

        if(fragment.requireView().findViewById<ImageView>(R.id.iv_loading_home) != null) {
            fragment.requireView().findViewById<ImageView>(R.id.iv_loading_home).visibility =
                View.GONE
        }

        if(fragment.requireView().findViewById<ImageView>(R.id.iv_loadMoreHome) != null) {
            fragment.requireView().findViewById<ImageView>(R.id.iv_loadMoreHome).visibility =
                View.GONE
        }
        // For example, with page 3 and no data in the body, pageCount goes back to 2; with page 1
        // it is left as it is.
        fragment.isLoading = false
        // A later page that did not load is asked for again on the next scroll.
        if (response?.body()?.data == null && page > 1) fragment.pageCount = page - 1
    }

    /**
     * Logs before the view check; the rollback runs only while the view exists, so for page 4
     * pageCount returns to 3, and page 1 leaves it unchanged.
     */
    override fun onFailure(call: Call<HomePageNewResponse>, t: Throwable) {
        Log.e(Global.TAG, "home page error::" + t.cause)
        if (fragment.view == null) return
        if (page > 1) fragment.pageCount = page - 1

        if(fragment.requireView().findViewById<ImageView>(R.id.iv_loading_home) != null) {
            fragment.requireView().findViewById<ImageView>(R.id.iv_loading_home).visibility =
                View.GONE
        }

        if(fragment.requireView().findViewById<ImageView>(R.id.iv_loadMoreHome) != null) {
            fragment.requireView().findViewById<ImageView>(R.id.iv_loadMoreHome).visibility =
                View.GONE
        }
        fragment.isLoading = false
    }


}

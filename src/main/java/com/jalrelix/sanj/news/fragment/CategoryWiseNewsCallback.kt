/*
 * Handles the answer to one request for a page of category news and writes the result into
 * NewDashboardFragment. On success it stores the next-page URL, copies chosen fields of each item
 * into the fragment's newsList, and then either builds a HomeListAdapter over that list for page 1
 * or refreshes the existing adapter for later pages. State is shared through fields on the
 * fragment: nextPageUrl, newsModelList, newsList, isLoading, pageCount and the four share fields.
 * Both the response path and the failure path end by clearing isLoading, hiding the loading images
 * and re-enabling the tabs. For a later page, a failed load moves pageCount back by one.
 */
package com.jalrelix.sanj.news.fragment

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.adapter.HomeListAdapter
import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.callback.ShareNewsCallback
import com.jalrelix.sanj.news.model.news.NewsByCategoryResponse
import com.jalrelix.sanj.news.model.news.NewsDataItem
import com.jalrelix.sanj.news.utils.Global
import com.jalrelix.sanj.news.utils.TabLayoutUtils
import retrofit2.Call
import retrofit2.Response

/**
 * page is the number of the page this request fetched. Page 1 installs a new adapter, while any
 * higher page adds rows to the list already shown.
 */
class CategoryWiseNewsCallback(
    private val fragment: NewDashboardFragment,
    private val page: Int
): ResponseCallback<NewsByCategoryResponse> {
    /**
     * Nothing is done once the fragment's view is gone.
     */
    override fun onProcessCompleted(response: Response<NewsByCategoryResponse>?) {
        // A screen left before the answer has no view to show it in.
        if (fragment.view == null) return
        // A null response only hides the category loader and logs. A response whose status is not
        // true skips both branches and goes straight to the shared cleanup below.
        if (response != null) {
            if (response.body()?.status == true) {
                // nextPageUrl is updated whenever status is true, even when the data list is null
                // or empty.
                fragment.nextPageUrl = response.body()?.nextPageUrl //gets next url
                // Rows are added only for a non-empty data list. A null or empty list falls
                // through to the page-1 placeholder branch.
                if (response.body()?.data!=null && !response.body()?.data!!.isEmpty()
                    && response.body()?.data?.size!! > 0) {
                    // newsModelList holds only this page, but newsList keeps growing. For example,
                    // two pages of 10 items leave newsModelList at 10 and add 20 rows to newsList.
                    fragment.newsModelList = response.body()?.data
                    for (i in 0 until (fragment.newsModelList?.size ?: throw NullPointerException())) {
                        val newsItem = fragment.newsModelList?.get(i)
                        // Only image, heading, id, date, time and web link are copied. Other fields keep
                        // their defaults.
                        val recentNews = NewsDataItem()
                        recentNews.imageUrl = newsItem?.imageUrl
                        recentNews.headingUnicode = newsItem?.headingUnicode
                        recentNews.id =newsItem?.id
                        recentNews.newsDate = newsItem?.newsDate
                        recentNews.newsTime = newsItem?.newsTime
                        recentNews.webUrl = newsItem?.webUrl
                        // If newsList is null, the safe call skips the add and the row is dropped
                        // without any error.
                        fragment.newsList?.add(recentNews)
                    }
                    // Visibility is changed only when all three views are found in the layout.
                    if (fragment.requireView().findViewById<RecyclerView>(R.id.rv_home) != null &&
                        fragment.requireView().findViewById<LinearLayout>(R.id.ll_noNews) != null &&
                        fragment.requireView().findViewById<ImageView>(R.id.iv_loading_category) != null) {
                        fragment.requireView().findViewById<ImageView>(R.id.iv_loading_category).visibility = View.GONE
                        fragment.requireView().findViewById<RecyclerView>(R.id.rv_home).visibility = View.VISIBLE
                        fragment.requireView().findViewById<LinearLayout>(R.id.ll_noNews).visibility = View.GONE

                        // The adapter is given the fragment's newsList object itself. Later pages
                        // append to that same list, so notifyDataSetChanged is enough to show the
                        // new rows.
                        if (page==1) {
                            fragment.requireView().findViewById<RecyclerView>(R.id.rv_home).apply {
                                adapter = HomeListAdapter(
                                    fragment.activity ?: throw NullPointerException(),
                                    fragment.newsList, "home",
                                    object : ShareNewsCallback {
                                        override fun shareNews(
                                            newsImageUrl: String,
                                            newsTitle: String,
                                            webUrl: String,
                                            videoUrl: String?
                                        ) {
                                            // All four share values are stored on the fragment
                                            // before the permission check is called, so they are
                                            // already set by the time it runs.
                                            fragment.shareNewsImageUrl = newsImageUrl
                                            fragment.shareNewsTitle = newsTitle
                                            fragment.shareWebUrl = webUrl
                                            fragment.shareVideoUrl = videoUrl
                                            fragment.checkReadExternalStoragePermission()
                                        }

                                    })
                            }
                        } else {
                            // If no adapter was installed, for example because page 1 never
                            // succeeded, the safe call does nothing.
                            fragment.requireView().findViewById<RecyclerView>(R.id.rv_home).adapter?.notifyDataSetChanged()
                        }
                    }
                }else if (page == 1) {
                    // An empty or null first page hides the list and shows the no-news
                    // placeholder. A later page keeps the rows shown.
                    if (fragment.requireView().findViewById<RecyclerView>(R.id.rv_home) != null &&
                        fragment.requireView().findViewById<LinearLayout>(R.id.ll_noNews) != null &&
                        fragment.requireView().findViewById<ImageView>(R.id.iv_loading_category) != null) {
                        fragment.requireView().findViewById<ImageView>(R.id.iv_loading_category).visibility = View.GONE
                        fragment.requireView().findViewById<RecyclerView>(R.id.rv_home).visibility = View.GONE
                        fragment.requireView().findViewById<LinearLayout>(R.id.ll_noNews).visibility = View.VISIBLE
                    }
                }
            }
        } else {
            // The load-more image is not hidden here; the shared cleanup below hides it.
            if (fragment.requireView().findViewById<ImageView>(R.id.iv_loading_category) != null) {
                fragment.requireView().findViewById<ImageView>(R.id.iv_loading_category).visibility = View.GONE
            }
            Log.e(Global.TAG, "no response")
        }
        // This runs for every response: it clears the loading flag, hides both spinners and
        // re-enables the tabs. A later page that did not load is asked for again.
        fragment.isLoading = false
        // A page counts as failed only when status is not true. For example, page 3 with status
        // false sets pageCount to 2, while status true with empty data leaves it unchanged. Page 1
        // is never rolled back.
        if (response?.body()?.status != true && page > 1) fragment.pageCount = page - 1
        // Both loaders are hidden only when both views exist.
        if (fragment.requireView().findViewById<ImageView>(R.id.iv_loading_category)!=null &&
            fragment.requireView().findViewById<ImageView>(R.id.iv_loadMore)!=null) {
            fragment.requireView().findViewById<ImageView>(R.id.iv_loadMore).visibility = View.GONE
            fragment.requireView().findViewById<ImageView>(R.id.iv_loading_category).visibility = View.GONE
        }
        if (fragment.requireView().findViewById<TabLayout>(R.id.tl_home)!=null) {
            TabLayoutUtils.enableTabs(fragment.requireView().findViewById<TabLayout>(R.id.tl_home), true)
        }
    }

    /**
     * The log happens before the view check, so it is written even when the screen is already
     * gone. Only t.cause is logged, and it can be null.
     */
    override fun onFailure(call: Call<NewsByCategoryResponse>, t: Throwable) {
        Log.e(Global.TAG,"news by cat error:::"+t.cause)
        if (fragment.view == null) return
        fragment.isLoading = false
        // Unlike the response path, any failure rolls back a later page. For example, page 2 sets
        // pageCount to 1.
        if (page > 1) fragment.pageCount = page - 1
        if (fragment.requireView().findViewById<ImageView>(R.id.iv_loading_category)!=null &&
            fragment.requireView().findViewById<ImageView>(R.id.iv_loadMore)!=null) {
            fragment.requireView().findViewById<ImageView>(R.id.iv_loading_category).visibility =View.GONE
            fragment.requireView().findViewById<ImageView>(R.id.iv_loadMore).visibility = View.GONE
        }
        if (fragment.requireView().findViewById<TabLayout>(R.id.tl_home)!=null) {
            TabLayoutUtils.enableTabs(fragment.requireView().findViewById<TabLayout>(R.id.tl_home), true)
        }

    }
}

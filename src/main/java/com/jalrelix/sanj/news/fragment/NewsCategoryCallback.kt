/*
 * Handles one page of news for a chosen category and fills rv_home in the DashboardFragment. A
 * body with status true stores the next page link. When it has rows, it appends reduced copies of
 * them to the fragment's newsList. It then builds a HomeListAdapter for page 1, or redraws the
 * existing adapter for later pages. An empty or null list on page 1 swaps the list for ll_noNews.
 * Every path that still has a view clears isLoading, stops the category refresh, hides the loading
 * images and re-enables the tabs. A failed later page moves pageCount back by one.
 */
package com.jalrelix.sanj.news.fragment

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.tabs.TabLayout
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.adapter.HomeListAdapter
import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.model.news.NewsByCategoryResponse
import com.jalrelix.sanj.news.model.news.NewsDataItem
import com.jalrelix.sanj.news.utils.Global
import com.jalrelix.sanj.news.utils.TabLayoutUtils

import retrofit2.Call
import retrofit2.Response

/**
 * owner is public so NewsCategoryShareCallback can reach the fragment through this object. page is
 * the page number this answer belongs to.
 */
class NewsCategoryCallback(val owner: DashboardFragment, private val page: Int) :
    ResponseCallback<NewsByCategoryResponse> {

    override fun onProcessCompleted(response: Response<NewsByCategoryResponse>?) {
        // A screen left before the answer has no view to show it in.
        if (owner.view == null) return
        if (response != null) {
            // A body whose status is not true changes no content. Only the cleanup below runs, and
            // the shown rows stay as they were.
            if (response.body()?.status == true) {
                // Taken from the top level of the body and written even when null, replacing the
                // previous link.
                owner.nextPageUrl = response.body()?.nextPageUrl
                if (response.body()?.data != null) {
                    if (!response.body()?.data.isNullOrEmpty() && response.body()?.data?.size!! > 0) {
                        // newsModelList holds only this page's raw rows, not the ones gathered so
                        // far.
                        owner.newsModelList = response.body()?.data
                        // Rows are reduced to image, heading, id, date, time and web link and appended.
                        // newsList is never cleared in this method.
                        for (i in 0 until owner.newsModelList!!.size) {
                            val row = owner.newsModelList?.get(i)
                            val model = NewsDataItem()
                            model.imageUrl = row?.imageUrl
                            model.headingUnicode = row?.headingUnicode
                            model.id = row?.id
                            model.newsDate = row?.newsDate
                            model.newsTime = row?.newsTime
                            model.webUrl = row?.webUrl
                            owner.newsList?.add(model)
                        }

                        // All three views must exist before any of them is changed. If one is
                        // missing, the whole block is skipped and the loading image and adapter
                        // stay as they were.
                        if (owner.requireView().findViewById<RecyclerView>(R.id.rv_home) != null &&
                            owner.requireView().findViewById<LinearLayout>(R.id.ll_noNews) != null &&
                            owner.requireView().findViewById<ImageView>(R.id.iv_loading_category) != null
                        ) {
                            owner.requireView().findViewById<ImageView>(R.id.iv_loading_category)?.visibility =
                                View.GONE
                            owner.requireView().findViewById<RecyclerView>(R.id.rv_home)?.visibility =
                                View.VISIBLE
                            owner.requireView().findViewById<LinearLayout>(R.id.ll_noNews)?.visibility =
                                View.GONE

                            // Page 1 gets a new adapter whose share callback points back to this
                            // object. Any other page only redraws the adapter rv_home already has.
                            if (page == 1) {
                                owner.requireView()
                                    .findViewById<RecyclerView>(R.id.rv_home)?.adapter =
                                    HomeListAdapter(
                                        owner.activity!!,
                                        owner.newsList,
                                        "home",
                                        NewsCategoryShareCallback(this)
                                    )
                            } else {
                                owner.requireView()
                                    .findViewById<RecyclerView>(R.id.rv_home)?.adapter?.notifyDataSetChanged()
                            }
                        }
                    } else if (page == 1) {
                        // An empty first page shows ll_noNews in place of rv_home. A null list does
                        // the same in the branch below. A later page keeps the rows shown.
                        if (owner.requireView().findViewById<RecyclerView>(R.id.rv_home) != null &&
                            owner.requireView().findViewById<LinearLayout>(R.id.ll_noNews) != null &&
                            owner.requireView().findViewById<ImageView>(R.id.iv_loading_category) != null
                        ) {
                            owner.requireView().findViewById<ImageView>(R.id.iv_loading_category)?.visibility =
                                View.GONE
                            owner.requireView().findViewById<RecyclerView>(R.id.rv_home)?.visibility =
                                View.GONE
                            owner.requireView().findViewById<LinearLayout>(R.id.ll_noNews)?.visibility =
                                View.VISIBLE
                        }
                    }
                } else if (page == 1) {
                    if (owner.requireView().findViewById<RecyclerView>(R.id.rv_home) != null &&
                        owner.requireView().findViewById<LinearLayout>(R.id.ll_noNews) != null &&
                        owner.requireView().findViewById<ImageView>(R.id.iv_loading_category) != null
                    ) {
                        owner.requireView().findViewById<ImageView>(R.id.iv_loading_category)?.visibility =
                            View.GONE
                        owner.requireView().findViewById<RecyclerView>(R.id.rv_home)?.visibility =
                            View.GONE
                        owner.requireView().findViewById<LinearLayout>(R.id.ll_noNews)?.visibility =
                            View.VISIBLE
                    }
                }
            }
        } else {
            // A null response only hides the category loading image and logs. The cleanup below
            // still runs.
            if (owner.requireView().findViewById<ImageView>(R.id.iv_loading_category) != null) {
                owner.requireView().findViewById<ImageView>(R.id.iv_loading_category)?.visibility =
                    View.GONE
            }
            Log.e(Global.TAG, "no response")
        }
        // A null response also counts as failed below, since response?.body()?.status is then
        // null. For example, page 3 with status false or no response sets pageCount to 2, while
        // page 1 never changes pageCount.
        owner.isLoading = false
        // A later page that did not load is asked for again on the next scroll.
        if (response?.body()?.status != true && page > 1) owner.pageCount = page - 1
        // iv_loadMore is hidden only when iv_loading_category also exists, because both sit under
        // one check.
        if (owner.requireView().findViewById<ImageView>(R.id.iv_loading_category) != null &&
            owner.requireView().findViewById<ImageView>(R.id.iv_loadMore) != null
        ) {
            owner.requireView().findViewById<ImageView>(R.id.iv_loadMore)?.visibility = View.GONE
            owner.requireView().findViewById<ImageView>(R.id.iv_loading_category)?.visibility =
                View.GONE
        }
        if (owner.requireView()
                .findViewById<SwipeRefreshLayout>(R.id.swipe_category) != null
        ) {
            owner.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_category).isRefreshing =
                false
        }
        TabLayoutUtils.enableTabs(owner.requireView().findViewById<TabLayout>(R.id.tl_home), true)
    }

    /**
     * Logs the cause of t, then does the same cleanup as a failed answer. For example, page 4 sets
     * pageCount back to 3, and page 1 keeps its count. The log runs even after the view is gone.
     */
    override fun onFailure(call: Call<NewsByCategoryResponse>, t: Throwable) {
        Log.e(Global.TAG, "news by cat error:::${t.cause}")
        if (owner.view == null) return
        owner.isLoading = false
        if (page > 1) owner.pageCount = page - 1
        if (owner.requireView().findViewById<ImageView>(R.id.iv_loading_category) != null &&
            owner.requireView().findViewById<ImageView>(R.id.iv_loadMore) != null
        ) {
            owner.requireView().findViewById<ImageView>(R.id.iv_loading_category)?.visibility =
                View.GONE
            owner.requireView().findViewById<ImageView>(R.id.iv_loadMore)?.visibility = View.GONE
        }
        if (owner.requireView()
                .findViewById<SwipeRefreshLayout>(R.id.swipe_category) != null
        ) {
            owner.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_category).isRefreshing =
                false
        }
        TabLayoutUtils.enableTabs(owner.requireView().findViewById<TabLayout>(R.id.tl_home), true)
    }
}

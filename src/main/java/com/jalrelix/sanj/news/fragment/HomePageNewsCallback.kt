/*
 * Handles the answer to a home page request for one page number and writes it into the
 * DashboardFragment that owns it. A body with data is stored on the fragment and its next page
 * link is kept. On the first page, the top news, category and latest news lists get new adapters.
 * Later pages only append rows and ask the existing latest news adapter to redraw. Both the answer
 * path and the failure path end by hiding the loading images, clearing isLoading and the swipe
 * refresh, and re-enabling the tabs on tl_home.
 */
package com.jalrelix.sanj.news.fragment

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.tabs.TabLayout
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.adapter.CategoryListAdapter
import com.jalrelix.sanj.news.adapter.HomeListAdapter
import com.jalrelix.sanj.news.adapter.TopNewsListAdapter
import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.model.home.HomePageNewResponse
import com.jalrelix.sanj.news.model.news.NewsDataItem
import com.jalrelix.sanj.news.utils.Global
import com.jalrelix.sanj.news.utils.TabLayoutUtils

import retrofit2.Call
import retrofit2.Response

/**
 * Holds the page number the request was made for and the dialog whose loading image is hidden at
 * the end. The dialog may be null, and then only the fragment's own indicators are reset.
 */
class HomePageNewsCallback(
    private val owner: DashboardFragment,
    private val page: Int,
    private val dialog: Dialog?
) : ResponseCallback<HomePageNewResponse> {

    /**
     * A null response or a body without data leaves the content alone. The cleanup after the outer
     * if still runs, so the spinners, the loading flag, the refresh and the disabled tabs are
     * always reset. Nothing is done once the fragment's view is gone.
     */
    override fun onProcessCompleted(response: Response<HomePageNewResponse>?) {
        // A screen left before the answer has no view to show it in.
        if (owner.view == null) return
        // A null response skips straight to the cleanup. Each read below calls response.body()
        // again instead of keeping one local.
        if (response != null) {
            if (response.body()?.data != null) {
                val data = response.body()?.data
                owner.homePageApiResponse = response.body()?.data
                // Written even when it is null, so a page without a next link replaces the link
                // left by the page before.
                owner.nextPageUrl = response.body()?.data?.latestNews?.nextPageUrl

                /*setting only once on page 1*/
                if (page < 2) {
                    if (!data?.topNews.isNullOrEmpty()) {
                        // findViewById returns null when the layout has no view with that id, so
                        // each view is looked up and checked before it is changed.
                        if (owner.requireView().findViewById<RecyclerView>(R.id.rv_topNews) != null) {
                            owner.requireView().findViewById<RecyclerView>(R.id.rv_topNews)?.adapter =
                                TopNewsListAdapter(owner.activity!!, data?.topNews!!)
                        }
                    }
                }

                // Categories are set only below page 2. The !! on data?.category throws if the
                // body carries no category list.
                if (owner.requireView()
                        .findViewById<RecyclerView>(R.id.rv_dashboardCategory) != null && page < 2
                ) {
                    owner.requireView()
                        .findViewById<RecyclerView>(R.id.rv_dashboardCategory)?.adapter =
                        CategoryListAdapter(
                            owner.activity!!,
                            data?.category!!,
                            HomePageCategorySelectionCallback(owner)
                        )
                }

                // Tabs are built only while no swipe refresh is running and Global.isTabSet is
                // false. A pull to refresh in progress therefore leaves the current tabs as they
                // are.
                if (owner.requireView()
                        .findViewById<SwipeRefreshLayout>(R.id.swipe_home) != null
                ) {
                    if (!owner.requireView()
                            .findViewById<SwipeRefreshLayout>(R.id.swipe_home).isRefreshing
                    ) {
                        if (data?.cat != null) {
                            if (!Global.isTabSet) {
                                owner.setUpTabLayout(data.cat!!)
                            }
                        }
                    }
                }

                // Each row is reduced to image, heading, id, date, time and web link and appended
                // to homePageNewsList. Nothing in this method clears that list, so pages
                // accumulate.
                if (!data?.latestNews?.data.isNullOrEmpty()) {
                    // homePageNewsModelList is replaced by this page's raw rows only, while the
                    // copies go into homePageNewsList.
                    owner.homePageNewsModelList = response.body()?.data?.latestNews?.data
                    for (i in 0 until owner.homePageNewsModelList!!.size) {
                        val row = owner.homePageNewsModelList?.get(i)
                        val model = NewsDataItem()
                        model.imageUrl = row?.imageUrl
                        model.headingUnicode = row?.headingUnicode
                        model.id = row?.id
                        model.newsDate = row?.newsDate
                        model.newsTime = row?.newsTime
                        model.webUrl = row?.webUrl
                        // If homePageNewsList is null, the ?. skips the add and this page's rows
                        // are not kept.
                        owner.homePageNewsList?.add(model)
                    }
                    if (owner.requireView().findViewById<LinearLayout>(R.id.ll_latestNews) != null) {
                        owner.requireView().findViewById<LinearLayout>(R.id.ll_latestNews)?.visibility =
                            View.VISIBLE
                    }

                    // Page 1 builds a new HomeListAdapter over homePageNewsList, with a share
                    // callback bound to the fragment. Any other page only calls
                    // notifyDataSetChanged on whatever adapter rv_latestNews already has.
                    if (page == 1) {
                        if (owner.requireView().findViewById<RecyclerView>(R.id.rv_latestNews) != null) {
                            owner.requireView()
                                .findViewById<RecyclerView>(R.id.rv_latestNews)?.adapter =
                                HomeListAdapter(
                                    owner.activity!!,
                                    owner.homePageNewsList,
                                    "home",
                                    HomePageShareNewsCallback(owner)
                                )
                        }
                    } else {
                        if (owner.requireView().findViewById<RecyclerView>(R.id.rv_latestNews) != null) {
                            owner.requireView()
                                .findViewById<RecyclerView>(R.id.rv_latestNews)?.adapter?.notifyDataSetChanged()
                        }
                    }
                } else {
                    // An empty or missing latest news list hides the whole latest news section.
                    owner.requireView().findViewById<LinearLayout>(R.id.ll_latestNews).visibility =
                        View.GONE
                }
            }
        }
        // Only the dialog's loading image is hidden here. The dialog itself is not dismissed in
        // this class.
        if (dialog != null) {
            if (dialog.findViewById<ImageView>(R.id.iv_loading) != null) {
                dialog.findViewById<ImageView>(R.id.iv_loading)?.visibility = View.GONE
            }
        }

        // rl_home is shown even when the response was null or carried no data, so the home content
        // appears in every case that reaches this point.
        if (owner.requireView().findViewById<LinearLayout>(R.id.rl_home) != null) {
            owner.requireView().findViewById<LinearLayout>(R.id.rl_home)?.visibility =
                View.VISIBLE
        }

        if (owner.requireView().findViewById<ImageView>(R.id.iv_loading_home) != null) {
            owner.requireView().findViewById<ImageView>(R.id.iv_loading_home)?.visibility =
                View.GONE
        }
        if (owner.requireView().findViewById<ImageView>(R.id.iv_loadMoreHome) != null) {
            owner.requireView().findViewById<ImageView>(R.id.iv_loadMoreHome)?.visibility =
                View.GONE
        }
        // isLoading and the tabs are released together. Both paths do this, so the tabs stay
        // disabled only until one of the two methods has run.
        owner.isLoading = false
        TabLayoutUtils.enableTabs(owner.requireView().findViewById<TabLayout>(R.id.tl_home), true)

        if (owner.requireView()
                .findViewById<SwipeRefreshLayout>(R.id.swipe_home) != null
        ) {
            owner.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_home).isRefreshing =
                false
        }
    }

    /**
     * Logs the cause of t, not t itself. It then repeats the success path's cleanup, except that
     * rl_home is not made visible.
     */
    override fun onFailure(call: Call<HomePageNewResponse>, t: Throwable) {
        Log.e(Global.TAG, "home page error::${t.cause}")
        // The log line is written before this check, so it appears even after the screen is gone.
        if (owner.view == null) return
        if (dialog != null) {
            if (dialog.findViewById<ImageView>(R.id.iv_loading) != null) {
                dialog.findViewById<ImageView>(R.id.iv_loading)?.visibility = View.GONE
            }
        }
        if (owner.requireView().findViewById<ImageView>(R.id.iv_loading_home) != null) {
            owner.requireView().findViewById<ImageView>(R.id.iv_loading_home)?.visibility =
                View.GONE
        }
        if (owner.requireView().findViewById<ImageView>(R.id.iv_loadMoreHome) != null) {
            owner.requireView().findViewById<ImageView>(R.id.iv_loadMoreHome)?.visibility =
                View.GONE
        }
        owner.isLoading = false
        TabLayoutUtils.enableTabs(owner.requireView().findViewById<TabLayout>(R.id.tl_home), true)
        if (owner.requireView()
                .findViewById<SwipeRefreshLayout>(R.id.swipe_home) != null
        ) {
            owner.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_home).isRefreshing =
                false
        }
    }
}

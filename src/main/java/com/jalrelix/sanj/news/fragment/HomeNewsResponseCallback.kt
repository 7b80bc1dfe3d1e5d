/*
 * Applies one page of the dashboard response to NewDashboardFragment: it fills the top-news,
 * category and latest-news lists, builds the tabs and stores the next page URL. Latest items are
 * appended to homePageNewsList, which grows across pages; page 1 attaches a new HomeListAdapter to
 * it, while later pages only ask the existing adapter to redraw. If the fragment still has a view,
 * both success and failure hide the dialog's and fragment's loading images, clear isLoading and
 * re-enable the tabs. This object is also the holder through which CategoryClickCallback and
 * HomeNewsShareCallback reach the fragment.
 */
package com.jalrelix.sanj.news.fragment

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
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
 * page decides whether the latest-news adapter is created (1) or refreshed (any other value);
 * dialog may be null, and then only the fragment's own loading images are hidden.
 */
class HomeNewsResponseCallback(val fragment: NewDashboardFragment,
                               private val page : Int, private val dialog: Dialog?) : ResponseCallback<HomePageNewResponse> {

    /**
     * After the view check, every response reaches the same final steps, even a null one or one
     * without data; only a body with data updates the lists.
     */
    override fun onProcessCompleted(response: Response<HomePageNewResponse>?) {
        // A screen left before the answer has no view to show it in.
        if (fragment.view == null) return

        if (response != null) {
            if(response.body()?.data != null) {

                val data = response.body()?.data
                // nextPageUrl is overwritten even when latestNews has no items, and becomes null
                // if latestNews is absent.
                fragment.nextPageUrl = response.body()?.data?.latestNews?.nextPageUrl

                //Top News List
                if ((data?.topNews != null) && data.topNews!!.isNotEmpty()) {
                    // Each view is looked up and null-checked before use, so a layout without that
                    // list skips it.
                    if(fragment.requireView().findViewById<RecyclerView>(R.id.rv_topNews) != null) {
                        fragment.requireView().findViewById<RecyclerView>(R.id.rv_topNews).adapter =
                            TopNewsListAdapter(fragment.activity!!, data.topNews!!)
                    }
                }

                //Category List
                if(fragment.requireView().findViewById<RecyclerView>(R.id.rv_dashboardCategory) != null) {

                    // The adapter gets a CategoryClickCallback built on this object, so a tapped
                    // category opens from the same fragment.
                    fragment.requireView()
                        .findViewById<RecyclerView>(R.id.rv_dashboardCategory).adapter =
                        CategoryListAdapter(fragment.activity!!, data?.category!!, CategoryClickCallback(this))
                }

                //Set up Tab
                fragment.setUpTabLayout(data?.cat!!)

                // Runs only when the page has at least one latest item; a null or empty list falls
                // to the page-1 branch below.
                if (data.latestNews?.data != null && data.latestNews?.data!!.isNotEmpty()) {
                    // Holds only the current page. homePageNewsList gains items across pages, with
                    // only six fields copied into each.
                    fragment.homePageNewsModelList = response.body()?.data?.latestNews?.data

                    // For example, a page of 10 items appends 10 new NewsDataItem objects, so
                    // after pages 1 and 2 homePageNewsList holds 20, as long as the list is
                    // non-null.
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
                        // Page 1 attaches a new adapter over homePageNewsList, with
                        // HomeNewsShareCallback routing share taps back to the fragment.
                        if( fragment.requireView().findViewById<RecyclerView>(R.id.rv_latestNews) != null) {
                            fragment.requireView().findViewById<RecyclerView>(R.id.rv_latestNews).adapter =
                            HomeListAdapter(
                                fragment.activity!!, fragment.homePageNewsList,
                                "home",
                                HomeNewsShareCallback(this)
                            )
                        }
                    } else {

                        // Later pages keep the adapter and only notify it after the items were
                        // appended above.
                        if(fragment.requireView().findViewById<RecyclerView>(R.id.rv_latestNews) != null) {
                            fragment.requireView()
                                .findViewById<RecyclerView>(R.id.rv_latestNews)?.adapter?.notifyDataSetChanged()
                        }
                    }

                } else if (page == 1) {
                    // Only an empty first page hides the section; a later one keeps what shows.
                    fragment.requireView().findViewById<LinearLayout>(R.id.ll_latestNews).visibility =
                    View.GONE
                }
            }
        }

        // Reached on every path past the view check, including a null or empty response.
        if(dialog != null) {
            if(dialog.findViewById<ImageView>(R.id.iv_loading) != null) {
                dialog.findViewById<ImageView>(R.id.iv_loading).visibility =
                    View.GONE
            }
        }

        // rl_home is made visible only here, not in onFailure.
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
        // Both methods end by clearing isLoading and enabling the tabs of tl_home.
        fragment.isLoading = false
        TabLayoutUtils.enableTabs(fragment.requireView().findViewById<TabLayout>(R.id.tl_home), true)
    }

    /**
     * Logs t.cause, which may be null, before the view check, so the failure is logged even when
     * the screen is gone; the lists and nextPageUrl are left unchanged.
     */
    override fun onFailure(call: Call<HomePageNewResponse>, t: Throwable) {
        Log.e(Global.TAG, "home page error::" + t.cause)
        if (fragment.view == null) return

        if(dialog != null) {
            if(dialog.findViewById<ImageView>(R.id.iv_loading) != null) {
                dialog.findViewById<ImageView>(R.id.iv_loading).visibility =
                    View.GONE
            }
        }

        if(fragment.requireView().findViewById<ImageView>(R.id.iv_loading_home) != null) {
            fragment.requireView().findViewById<ImageView>(R.id.iv_loading_home).visibility =
                View.GONE
        }

        if(fragment.requireView().findViewById<ImageView>(R.id.iv_loadMoreHome) != null) {
            fragment.requireView().findViewById<ImageView>(R.id.iv_loadMoreHome).visibility =
                View.GONE
        }
        fragment.isLoading = false
        TabLayoutUtils.enableTabs(fragment.requireView().findViewById<TabLayout>(R.id.tl_home), true)
    }


}

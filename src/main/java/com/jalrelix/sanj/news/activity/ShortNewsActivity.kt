/*
 * Shows a paged feed of short news items in a scaling scroll view, fetching one page at a time
 * from the API as the user reaches the last item. onCreate calls init, which resets the lists and
 * page counter and requests page 1 if a connection is available. getNewsList sends each request
 * through RestClient. Its callback copies the returned items into newsAddList, builds the adapter
 * for page 1 and only refreshes it for later pages. pageCount, isLoading and nextPageUrl are
 * shared by the scroll callback and the response handlers, so a scroll starts a new request only
 * after the previous one has finished.
 */
package com.jalrelix.sanj.news.activity

import android.app.ProgressDialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.adapter.ShortNewsListAdapter
import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.callback.ScrollCallback
import com.jalrelix.sanj.news.callback.ShareNewsCallback
import com.jalrelix.sanj.news.model.shortNews.ShortNewsDataItem
import com.jalrelix.sanj.news.model.shortNews.ShortNewsResponse
import com.jalrelix.sanj.news.network.ApiClient
import com.jalrelix.sanj.news.network.ApiInterface
import com.jalrelix.sanj.news.network.RestClient
import com.jalrelix.sanj.news.utils.ComplexPreferences
import com.jalrelix.sanj.news.utils.Global
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import kotlinx.android.synthetic.main.activity_short_news.*
import retrofit2.Call
import retrofit2.Response

class ShortNewsActivity : AppCompatActivity() {

    private var apiService: ApiInterface? = null
    private var restClient: RestClient<ShortNewsResponse>? = null
    var complexPreferences: ComplexPreferences? = null
    private var hashMap: HashMap<String, String>? = null

    var progressDialog: ProgressDialog? = null
    var newsList: java.util.ArrayList<ShortNewsDataItem>? = null
    /**
     * newsAddList collects items from every loaded page and is the list given to the adapter,
     * while newsList holds only the latest page's data.
     */
    var newsAddList: java.util.ArrayList<ShortNewsDataItem>? = null

    var lastPage: Int? = null
    /**
     * The number of the last page requested; it is rolled back when a later page fails, so the
     * next scroll asks for the same page again.
     */
    var pageCount: Int = 0
    var isLoading: Boolean = false
    /**
     * Set from each successful response; while it is null the scroll callback requests no further
     * pages.
     */
    var nextPageUrl: String? = null

    private var comeFrom: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_short_news)
        init(null)
    }

    /**
     * Starts a fresh page-1 load: both lists are emptied, pageCount is set to 1 and isLoading is
     * cleared before the scroll view is configured. pD is passed unchanged to getNewsList, and
     * onCreate passes null.
     */
    private fun init(pD: ProgressDialog?) {
        newsList = java.util.ArrayList<ShortNewsDataItem>()
        newsAddList = java.util.ArrayList<ShortNewsDataItem>()

        pageCount = 1
        isLoading = false

        rv_newsList.setItemTransitionTimeMillis(200)
        // Items away from the current position are scaled down to as little as half their size.
        rv_newsList.setItemTransformer(
            ScaleTransformer.Builder()
                .setMinScale(0.5f)
                .build()
        )

        if (Global.checkInternetConnection(this@ShortNewsActivity)) {
            // call api
            getNewsList(pageCount, pD)
        } else {
            Toast.makeText(
                this@ShortNewsActivity,
                "Please check your internet connection!",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Requests one page and handles its result asynchronously. pD, when non-null, is the dialog to
     * dismiss when the call completes; otherwise the method manages its own progressDialog.
     */
    fun getNewsList(page: Int, pD: ProgressDialog?) {
        hashMap = HashMap()
        complexPreferences = ComplexPreferences(this)

        // A dialog is created only when the caller gives none and the page is later than 1, so the
        // first page shows no dialog from this method.
        if (pD == null) {
            if (page != 1) {
                progressDialog = ProgressDialog.show(this@ShortNewsActivity, null, null)
                // The spinner is tinted with colorPrimary and the dialog window is made
                // transparent, so only the tinted spinner is visible.
                var bar: ProgressBar =
                    ProgressBar(this@ShortNewsActivity, null, android.R.attr.progressBarStyle)
                bar.indeterminateDrawable.setColorFilter(
                    ContextCompat.getColor(this@ShortNewsActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN
                )
                progressDialog?.getWindow()
                    ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                progressDialog?.setContentView(bar)
            }
        }

        apiService = ApiClient.getClient(this).create(ApiInterface::class.java)
        var shortNewsCall: Call<ShortNewsResponse> = apiService!!.getShortNews(
            page
        )
        Log.e(Global.TAG, " url :: " + shortNewsCall.request().url())

        restClient = RestClient(
            this@ShortNewsActivity,
            object : ResponseCallback<ShortNewsResponse> {
                override fun onProcessCompleted(response: Response<ShortNewsResponse>?) {

                    // A null response still dismisses whichever dialog belongs to this call before
                    // the shared cleanup below.
                    if (response != null) {
                        if (pD == null) {
                            progressDialog?.dismiss()
                        } else {
                            pD.dismiss()
                        }

                        if (response.body()?.status == true) {
                            rl_my_news.visibility = View.VISIBLE
                            ll_loading.visibility = View.GONE
                            ll_vertical_view.visibility = View.VISIBLE

                            lastPage = response.body()?.data?.lastPage
                            nextPageUrl = response.body()?.data?.nextPageUrl

                            // Content is shown only for a non-empty page; a successful status with
                            // an empty list switches to the no-items view instead.
                            if (response.body()?.data?.data != null && response.body()?.data?.data?.size!! > 0) {
                                if (ll_vertical_view != null && ll_noCartItems != null) {
                                    ll_vertical_view.visibility = View.VISIBLE
                                    ll_noCartItems.visibility = View.GONE
                                }

                                newsList = response.body()?.data?.data

                                // Each item is copied into a new ShortNewsDataItem that carries
                                // only id, imageUrl and name, then appended. A first page of 10
                                // followed by a second page of 10 leaves 20 entries.
                                for (i in 0 until newsList!!.size) {
                                    var newsInfo = newsList?.get(i)

                                    var newsAddInfo: ShortNewsDataItem = ShortNewsDataItem()
                                    newsAddInfo.id = newsInfo?.id
                                    newsAddInfo.imageUrl = newsInfo?.imageUrl
                                    newsAddInfo.name = newsInfo?.name

                                    newsAddList?.add(newsAddInfo)
                                }

                                // Only page 1 creates the adapter. Later pages append to the same
                                // newsAddList passed here and then just notify the existing
                                // adapter.
                                if (page == 1) {
                                    var adapter: ShortNewsListAdapter = ShortNewsListAdapter(
                                        this@ShortNewsActivity,
                                        this@ShortNewsActivity,
                                        newsAddList!!,
                                        object : ScrollCallback {
                                            override fun lastPositionReached() {
                                                // Example: with pageCount 1, nextPageUrl set and
                                                // nothing loading, reaching the end sets isLoading,
                                                // raises pageCount to 2 and requests page 2 with the
                                                // pD captured from the page-1 call.
                                                if (pageCount != 0 && isLoading == false && nextPageUrl != null) {
                                                    isLoading = true
                                                    pageCount += 1

                                                    if (Global.checkInternetConnection(this@ShortNewsActivity)) {
                                                        // call api
                                                        getNewsList(pageCount, pD)
                                                    } else {
                                                        // Without a connection, both changes are undone so a
                                                        // later scroll can try the same page again.
                                                        isLoading = false
                                                        pageCount -= 1
                                                        Toast.makeText(
                                                            this@ShortNewsActivity,
                                                            "Please check your internet connection!",
                                                            Toast.LENGTH_LONG
                                                        ).show()
                                                    }
                                                }
                                            }
                                        }, object : ShareNewsCallback {
                                            // The callback accepts share requests but does nothing
                                            // with them.
                                            override fun shareNews(
                                                newsImageUrl: String,
                                                newsTitle: String,
                                                webUrl: String,
                                                videoUrl: String?
                                            ) {
                                                // sharing is not handled on this screen
                                            }
                                        })

                                    rv_newsList.adapter = adapter

                                    isLoading = false
                                } else {
                                    rv_newsList.adapter?.notifyDataSetChanged()

                                    isLoading = false
                                }
                            } else {
                                // Hides both the loader and the list so that only the no-items
                                // view remains.
                                ll_loading.visibility = View.GONE
                                ll_noCartItems.visibility = View.VISIBLE
                                ll_vertical_view.visibility = View.GONE
                            }
                        }
                    } else {
                        if (pD == null) {
                            progressDialog?.dismiss()
                        } else {
                            pD.dismiss()
                        }
                    }

                    // Cleared on every completed response, including non-success ones, so a later
                    // scroll can trigger another request, which asks again for a page that failed.
                    isLoading = false
                    // Any result that is not a successful status, including a null response, rolls
                    // the counter back. If page 3 fails, pageCount returns to 2 and the next
                    // scroll requests page 3 again.
                    if (response?.body()?.status != true && page > 1) pageCount = page - 1
                }

                // A transport failure logs only the throwable's cause. It dismisses only
                // progressDialog, not a caller-supplied pD, and applies the same rollback as an
                // unsuccessful response.
                override fun onFailure(call: Call<ShortNewsResponse>, t: Throwable) {
                    Log.e(Global.TAG, "short news api error::" + t.cause)
                    progressDialog?.dismiss()
                    isLoading = false
                    if (page > 1) pageCount = page - 1
                }
            }
        )

        // The request is sent only after the callback is attached, so every completion reaches the
        // handlers above.
        restClient!!.executeRequest(shortNewsCall)
    }
}

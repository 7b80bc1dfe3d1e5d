/*
 * Shows a scrolling list of news for one category, fetched page by page, or a single list of
 * blocks when the launching intent carries "come_from" instead of "category_id". init picks the
 * mode, wires infinite scrolling and pull to refresh, and calls getNewsCategoryWise or
 * getBlockList, whose callbacks fill newsList and switch between the loading, list and empty
 * views. pageCount, isLoading and nextPageUrl are shared by the scroll listener and the news
 * callbacks, and they keep page requests from overlapping. Sharing a story runs as a chain: the
 * adapter callback stores the story in fields, storage permissions are checked or requested, and
 * then the image is downloaded, saved to the media store and passed to Global.shareNews.
 */
package com.jalrelix.sanj.news.activity

import android.Manifest
import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.adapter.BlockListAdapter
import com.jalrelix.sanj.news.adapter.HomeListAdapter
import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.callback.ShareNewsCallback
import com.jalrelix.sanj.news.model.block.BlockResponse
import com.jalrelix.sanj.news.model.news.NewsByCategoryResponse
import com.jalrelix.sanj.news.model.news.NewsDataItem
import com.jalrelix.sanj.news.network.ApiClient
import com.jalrelix.sanj.news.network.ApiInterface
import com.jalrelix.sanj.news.network.RestClient
import com.jalrelix.sanj.news.utils.AppVersion
import com.jalrelix.sanj.news.utils.Global
import com.jalrelix.sanj.news.utils.Global.Companion.TAG
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.activity_news_list.*

import retrofit2.Call
import retrofit2.Response

class NewsListActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set from the "category_id" extra; getNewsCategoryWise unwraps it with !!, so news mode needs
     * it to be present.
     */
    private var categoryId: Int? = null
    private var categoryName: String? = null
    /**
     * Any non-empty value switches the screen to the block list; null or empty means category
     * news.
     */
    private var comeFrom: String? = null
    private var restClient: RestClient<BlockResponse>? = null
    private var apiService: ApiInterface? = null
    /**
     * Gathers every loaded page in order and is the list given to HomeListAdapter on page 1; a
     * refresh replaces it with a new empty list.
     */
    private var newsList: ArrayList<Any>? = null
    /**
     * Holds only the data of the most recent page response.
     */
    private var newsModelList: ArrayList<NewsDataItem>? = null
    /**
     * Request codes that let onRequestPermissionsResult tell the read request from the write
     * request.
     */
    private val readExternalStorageReq = 110
    private val writeExternalStorageReq = 111
    /**
     * The story picked for sharing is kept in these fields because the share resumes only after a
     * permission result that arrives later.
     */
    private var shareNewsImageUrl: String? = null
    private var shareNewsTitle: String? = null
    private var shareWebUrl: String? = null
    private var shareVideoUrl: String? = null
    var progressDialog: ProgressDialog? = null
    /**
     * Number of the page last requested; it starts at 1 and rolls back when a later page fails.
     */
    var pageCount = 0
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * True while a next page is being fetched, so scrolling cannot start a second request.
     */
    var isLoading: Boolean? = null
    /**
     * Set only from news responses; null means no further page, and it also keeps block mode from
     * paginating.
     */
    var nextPageUrl: String? = null
    private var newsRC: RestClient<NewsByCategoryResponse>? = null
    // Picasso holds its targets weakly, so the share target is kept here until it is called.
    private var shareTarget: com.squareup.picasso.Target? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_list)
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        init()
    }

    private fun init() {
        // Without extras both categoryId and comeFrom stay null, so the screen falls into news
        // mode.
        if (intent.extras != null) {
            if (intent.hasExtra("category_id")) {
                categoryId = intent.getIntExtra("category_id", 0)
                categoryName = intent.getStringExtra("category_name")
                tv_newsCategory.text = categoryName
            } else {
                tv_newsCategory.text = "Blocks"
                comeFrom = intent.getStringExtra("come_from")
            }
        }

        // Glide plays the animated loading image in the full-screen spinner until the first
        // response hides it.
        Glide.with(this).load(R.drawable.ic_loading_trial).into(iv_loading)

        newsList = ArrayList()
        newsModelList = ArrayList()
        var layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_newsList.layoutManager = layoutManager
        rv_newsList.isNestedScrollingEnabled = false
        // Kept in a field so the scroll listener can ask it for the last visible position.
        linearLayoutManager = rv_newsList.layoutManager as LinearLayoutManager
        // Page 1 is the first request; the callbacks use pageNo == 1 to build a new adapter rather
        // than refresh the existing one.
        pageCount = 1
        isLoading = false
        //Check Network Connectivity
        if (Global.checkInternetConnection(this)) {
            if (comeFrom.isNullOrEmpty()) {
                getNewsCategoryWise(pageCount)
            } else {
                getBlockList()
            }
        } else {
            Toast.makeText(
                this,
                "Please check your internet connection!",
                Toast.LENGTH_LONG
            ).show()
        }

        //rv_newsList pagination
        rv_newsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Loads the next page only when no request is running, the server gave a next page
            // URL, and the last item is on screen. For example, with 20 rows and position 19
            // visible, pageCount goes from 1 to 2 and page 2 is requested.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (pageCount != 0) {
                    // isLoading is non-null here because init sets it to false before the listener
                    // is added.
                    if (!isLoading!!) {
                        if (nextPageUrl != null) {
                            // Matches only when the very last row is visible, and isLoading is set
                            // at once, so each scroll to the bottom starts at most one request.
                            if (linearLayoutManager!!.findLastVisibleItemPosition() == rv_newsList.adapter!!.itemCount - 1) {
                                isLoading = true
                                pageCount = pageCount + 1
                                if (Global.checkInternetConnection(this@NewsListActivity)) {
                                    Glide.with(this@NewsListActivity)
                                        .load(R.drawable.ic_loading_trial)
                                        .into(iv_loadMore)
                                    iv_loadMore.visibility = View.VISIBLE
                                    getNewsCategoryWise(pageCount)
                                } else {
                                    // When offline, the increment is undone and the flag cleared,
                                    // so the same page is tried on the next scroll.
                                    isLoading = false
                                    pageCount = pageCount - 1
                                    iv_loadMore.visibility = View.GONE
                                    Toast.makeText(
                                        this@NewsListActivity,
                                        "Please check your internet connection!",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        }
                    }
                }
            }

        })

        //Pull to Refresh
        swipe_newsList.setColorSchemeResources(
            R.color.colorPrimary
        )
        swipe_newsList.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A refresh is ignored while the first load or a next-page load is showing, so it
                // never overlaps a running request.
                if (iv_loading != null && iv_loading.visibility == View.VISIBLE)
                    swipe_newsList.isRefreshing = false
                else {
                    if (iv_loadMore.visibility == View.VISIBLE)
                        swipe_newsList.isRefreshing = false
                    else {
                        rv_newsList.visibility = View.GONE
                        ll_noNews.visibility = View.GONE
                        // Starts over from page 1 with fresh lists; the list stays hidden until
                        // the new first page arrives and replaces the adapter.
                        newsList?.clear()
                        newsModelList?.clear()
                        newsList = null
                        newsModelList = null
                        newsList = ArrayList()
                        newsModelList = ArrayList()
                        pageCount = 1
                        isLoading = false
                        // The swipe spinner is dismissed at once, and progress is shown by
                        // iv_loading instead.
                        swipe_newsList.isRefreshing = false
                        Glide.with(this@NewsListActivity).load(R.drawable.ic_loading_trial)
                            .into(iv_loading)
                        iv_loading.visibility = View.VISIBLE
                        if (Global.checkInternetConnection(this@NewsListActivity)) {
                            if (comeFrom.isNullOrEmpty())
                                getNewsCategoryWise(pageCount)
                            else
                                getBlockList()
                        } else {
                            iv_loading.visibility = View.GONE
                            Toast.makeText(
                                this@NewsListActivity,
                                "Please check your internet connection!",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
        })

        // Clicks are routed to this activity's onClick.
        iv_back.setOnClickListener(this)
    }

    /**
     * Only the back arrow is handled, and it closes the screen.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
        }
    }

    private fun getNewsCategoryWise(pageNo: Int) {
        apiService = ApiClient.getClient(this).create(ApiInterface::class.java)
        // Retrofit call for one page of the category; its URL is logged before RestClient runs it.
        val getNewsCategoryCall = apiService!!.getNewsByCategory(categoryId!!, pageNo)
        Log.e(TAG, " url :: " + (getNewsCategoryCall.request().url()))
        newsRC = RestClient(this, object : ResponseCallback<NewsByCategoryResponse> {
            override fun onProcessCompleted(response: Response<NewsByCategoryResponse>?) {
                if (response != null) {
                    if (response?.body()?.status == true) {
                        // Stored even when the page has no items; a null value ends pagination.
                        this@NewsListActivity.nextPageUrl = response?.body()?.nextPageUrl
                        if (response?.body()?.data != null && response.body()?.data!!.isNotEmpty() && response.body()?.data!!.size > 0) {
                            newsModelList = response.body()?.data
                            // Copies eight fields of each item into a new NewsDataItem and appends
                            // it, so newsList grows page by page and holds nothing else from the
                            // response.
                            for (i in 0 until newsModelList!!.size) {
                                val newsModel: NewsDataItem? = newsModelList?.get(i)
                                val news = NewsDataItem()
                                news.imageUrl = newsModel?.imageUrl
                                news.headingUnicode = newsModel?.headingUnicode
                                news.id = newsModel?.id
                                news.newsDate = newsModel?.newsDate
                                news.newsTime = newsModel?.newsTime
                                news.webUrl = newsModel?.webUrl
                                news.video = newsModel?.video
                                news.videoId = newsModel?.videoId
                                newsList?.add(news)
                            }
                            // These views are read from the layout when the response arrives, and
                            // the null checks skip the UI update if they are not available.
                            if (rv_newsList != null && ll_noNews != null && iv_loading != null) {
                                iv_loading.visibility = View.GONE
                                rv_newsList.visibility = View.VISIBLE
                                ll_noNews.visibility = View.GONE
                                // Page 1 gets a new HomeListAdapter over newsList; later pages
                                // were already appended above, so only a redraw is requested.
                                if (pageNo == 1) {
                                    rv_newsList.adapter = HomeListAdapter(
                                        this@NewsListActivity,
                                        newsList,
                                        "home",
                                        object : ShareNewsCallback {
                                            // Saves the chosen story and starts the permission
                                            // chain that ends in shareImageFromURI.
                                            override fun shareNews(
                                                newsImageUrl: String,
                                                newsTitle: String,
                                                webUrl: String,
                                                videoUrl: String?
                                            ) {
                                                shareNewsImageUrl = newsImageUrl
                                                shareNewsTitle = newsTitle
                                                shareWebUrl = webUrl
                                                shareVideoUrl = videoUrl
                                                checkReadExternalStoragePermission()
                                            }

                                        })
                                }else{
                                    rv_newsList.adapter?.notifyDataSetChanged()
                                }
                            }
                        } else {
                            // When there are no items, the list is hidden and the empty panel
                            // shown, on the first page or any later one.
                            if (rv_newsList != null && ll_noNews != null && iv_loading != null) {
                                iv_loading.visibility = View.GONE
                                rv_newsList.visibility = View.GONE
                                ll_noNews.visibility = View.VISIBLE
                            }
                        }
                    }
                    if (pageNo != 1) {
                        if (iv_loadMore != null) {
                            iv_loadMore.visibility = View.GONE
                        }
                    }
                } else {
                    // With no response at all, the spinners are hidden and the page is left for
                    // the cleanup below.
                    if (iv_loading != null) {
                        iv_loading.visibility = View.GONE
                    }
                    if (pageNo != 1) {
                        if (iv_loadMore != null) {
                            iv_loadMore.visibility = View.GONE
                        }
                    }
                    Log.e(TAG, "no response")
                }
                // This runs for every completed response, with or without a body or data. Clearing
                // isLoading lets the scroll listener ask for the next page again, and a page that
                // did not load is asked for again.
                isLoading = false
                // For example, if page 3 returns a false status, pageCount goes from 3 back to 2
                // and the next scroll asks for page 3 again; page 1 is never rolled back.
                if (response?.body()?.status != true && pageNo > 1) pageCount = pageNo - 1
                if (iv_loading != null) {
                    iv_loading.visibility = View.GONE
                }
                if (pageNo != 1) {
                    if (iv_loadMore != null) {
                        iv_loadMore.visibility = View.GONE
                    }
                }
            }

            // A network or parsing failure gets the same cleanup as a failed response, rolling
            // back any page after the first.
            override fun onFailure(call: Call<NewsByCategoryResponse>, throwable: Throwable) {
                Log.e(TAG, "news by cat error:::" + throwable.cause)
                isLoading = false
                if (pageNo > 1) pageCount = pageNo - 1
                if (iv_loading != null) {
                    iv_loading.visibility = View.GONE
                }
                if (pageNo != 1) {
                    if (iv_loadMore != null) {
                        iv_loadMore.visibility = View.GONE
                    }
                }
            }
        })
        newsRC!!.executeRequest(getNewsCategoryCall)
    }

    /**
     * Block mode makes one request with no paging and shows the result through BlockListAdapter.
     */
    private fun getBlockList() {
        apiService = ApiClient.getClient(this).create(ApiInterface::class.java)
        val getBlockListCall = apiService!!.getBlockList()
        Log.e(TAG, " url :: " + (getBlockListCall.request().url()))
        // Unlike the news callback, this one never sets nextPageUrl, so the scroll listener never
        // loads more.
        restClient = RestClient(this, object : ResponseCallback<BlockResponse> {
            override fun onProcessCompleted(response: Response<BlockResponse>?) {
                if (response != null) {
                    if (response?.body()?.status == true) {
                        if (response.body()?.data != null && response.body()?.data!!.size > 0) {
                            if (rv_newsList != null && ll_noNews != null) {
                                rv_newsList.visibility = View.VISIBLE
                                ll_noNews.visibility = View.GONE
                                rv_newsList.adapter =
                                    BlockListAdapter(
                                        this@NewsListActivity,
                                        response.body()?.data
                                    )
                            }
                        } else {
                            if (rv_newsList != null && ll_noNews != null) {
                                rv_newsList.visibility = View.GONE
                                ll_noNews.visibility = View.VISIBLE
                            }
                        }
                    }
                    // The spinner is hidden whether or not the status was true; a false status
                    // leaves the list and empty panel as they were.
                    if (iv_loading != null) {
                        iv_loading.visibility = View.GONE
                    }
                } else {
                    if (iv_loading != null) {
                        iv_loading.visibility = View.GONE
                    }
                }
            }

            override fun onFailure(call: Call<BlockResponse>, throwable: Throwable) {
                Log.e(TAG, "block list error:::" + throwable.cause)
                if (iv_loading != null) {
                    iv_loading.visibility = View.GONE
                }
            }
        })
        restClient!!.executeRequest(getBlockListCall)
    }

    /**
     * First step of sharing: on Marshmallow or later, read permission is checked and then write
     * permission. Below Marshmallow, runtime checks don't apply, so the share runs directly after
     * a connectivity check.
     */
    fun checkReadExternalStoragePermission() {
        if (AppVersion.isMarshMallowOrLater()) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                // Permission is not granted
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    readExternalStorageReq
                )
            } else {
                // Read permission is already granted, so the chain continues to the write check.
                checkWriteExternalStoragePermission()
            }
        } else {
            if (Global.checkInternetConnection(this))
                shareImageFromURI()
            else
                Toast.makeText(
                    this,
                    "Please check your internet connection!",
                    Toast.LENGTH_LONG
                ).show()
        }
    }

    /**
     * Reached only from code that already passed the Marshmallow check, so the outer branch has no
     * else.
     */
    private fun checkWriteExternalStoragePermission() {
        if (AppVersion.isMarshMallowOrLater()) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                // Permission is not granted
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    writeExternalStorageReq
                )
            } else {
                if (Global.checkInternetConnection(this))
                    shareImageFromURI()
                else
                    Toast.makeText(
                        this,
                        "Please check your internet connection!",
                        Toast.LENGTH_LONG
                    ).show()
            }
        }
    }

    /**
     * Results come back by request code. A granted read continues to the write check and a granted
     * write goes on to the share; a denial only logs and drops the share.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == readExternalStorageReq) {
            // grantResults can be empty when the request is cancelled, so an empty array counts as
            // a denial.
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Log.e(TAG, "Permission granted!!!")
                checkWriteExternalStoragePermission()
            } else {
                Log.e(TAG, "User denied the permission!!!")
            }
        } else if (requestCode == writeExternalStorageReq) {
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Log.e(TAG, "Permission granted!!!")
                if (Global.checkInternetConnection(this))
                    shareImageFromURI()
                else
                    Toast.makeText(
                        this,
                        "Please check your internet connection!",
                        Toast.LENGTH_LONG
                    ).show()
            } else {
                Log.e(TAG, "User denied the permission!!!")
            }
        }
    }

    private fun shareImageFromURI() {
        // Without an image nothing is shared.
        if (shareNewsImageUrl.isNullOrEmpty()) return
        // A modal, untitled dialog with a transparent window and only a spinner tinted
        // colorPrimary covers the screen while the image downloads.
        progressDialog = ProgressDialog.show(this, null, null)
        val progressBar =
            ProgressBar(this, null, android.R.attr.progressBarStyle)
        progressBar.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(this, R.color.colorPrimary),
            android.graphics.PorterDuff.Mode.SRC_IN
        )
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog?.setContentView(progressBar)

        // Downloads the stored image URL; the target is also kept in shareTarget.
        Picasso.get().load(shareNewsImageUrl)
            .into(object : com.squareup.picasso.Target {
                // Saves the bitmap to the media store to get a Uri, then hands the title, web URL,
                // image Uri and video URL to Global.shareNews before closing the dialog.
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    Global.shareNews(
                        this@NewsListActivity,
                        shareNewsTitle,
                        shareWebUrl.toString(),
                        "",
                        getImageUri(bitmap!!),
                        shareVideoUrl
                    )
                    progressDialog?.dismiss()
                }

                // A failed download closes the dialog and shares nothing.
                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                    Log.e(TAG, "onBitmapFailed called!!")
                    progressDialog?.dismiss()
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                    Log.e(TAG, "onPrepareLoad called!!")
                }
            }.also { shareTarget = it })
    }

    /**
     * This turns the bitmap into a Uri that the share can hand to another app.
     * MediaStore.insertImage adds a new gallery entry titled "SanjSamachar" on every share and
     * returns its content URI as a string, or null when the insert fails and the news is shared
     * without its image.
     */
    private fun getImageUri(inImage: Bitmap): Uri? {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes)
        val path =
            MediaStore.Images.Media.insertImage(
                this.contentResolver,
                inImage,
                "SanjSamachar",
                null
            )
        return path?.let { Uri.parse(it) }
    }

}

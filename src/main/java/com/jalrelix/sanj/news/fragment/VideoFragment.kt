/*
 * Shows video news as a paged vertical list and lets each item be shared along with its image.
 * Setup runs after the activity exists: it clears the item lists, asks the API for page 1, and
 * adds a scroll listener that requests the next page when the last row is visible. While a page is
 * loading, isLoading blocks a second request, and pageCount steps back when a later page fails.
 * Each response is copied into videosList, which the adapter built on page 1 displays and later
 * pages extend. A share tap stores its fields and passes the read and write storage permission
 * checks; Picasso then downloads the image, MediaStore stores it, and shareNews receives its URI.
 */
package com.jalrelix.sanj.news.fragment

import android.Manifest
import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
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
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.adapter.HomeListAdapter
import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.callback.ShareNewsCallback
import com.jalrelix.sanj.news.model.news.NewsByCategoryResponse
import com.jalrelix.sanj.news.model.news.NewsDataItem
import com.jalrelix.sanj.news.network.ApiClient
import com.jalrelix.sanj.news.network.ApiInterface
import com.jalrelix.sanj.news.network.RestClient
import com.jalrelix.sanj.news.utils.AppVersion
import com.jalrelix.sanj.news.utils.Global
import com.jalrelix.sanj.news.utils.Global.Companion.TAG
import com.jalrelix.sanj.news.utils.Global.Companion.checkInternetConnection
import com.jalrelix.sanj.news.utils.Global.Companion.shareNews
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.io.ByteArrayOutputStream

import retrofit2.Call
import retrofit2.Response

class VideoFragment : Fragment() {

    /**
     * Holds the items of every page loaded since the last init. The page 1 response hands this
     * same list object to the adapter, and later pages append to it before calling
     * notifyDataSetChanged.
     */
    internal var videosList: ArrayList<Any>? = null
    /**
     * Holds only the latest page's raw data. It is replaced on each successful non-empty response
     * and read item by item to fill videosList.
     */
    internal var videosModelList: ArrayList<NewsDataItem>? = null

    /**
     * Set from each successful response, but only whether it is null matters. A null value stops
     * the scroll listener from asking for more pages. Failed responses leave the previous value in
     * place.
     */
    internal var nextPageUrl: String? = null
    /**
     * Number of the page last requested. The scroll listener raises it before asking, and a
     * failure of any page above 1 sets it back. If page 3 fails it becomes 2, so the next scroll
     * to the end asks for page 3 again.
     */
    var pageCount: Int = 0
    /**
     * Null until videoNewsInit sets it to false, which happens before the scroll listener that
     * reads it is added. It is true only while a scroll-triggered page is in flight; the page 1
     * request never sets it.
     */
    var isLoading: Boolean? = null
    /**
     * The RecyclerView's own layout manager, read back in videoNewsInit. The scroll listener uses
     * it to find the last visible position.
     */
    var linearLayoutManager: LinearLayoutManager? = null

    /**
     * The RestClient of the latest request. Each call to getVideosList builds a new one around its
     * callback.
     */
    private var videosRC: RestClient<NewsByCategoryResponse>? = null
    private var apiService: ApiInterface? = null

    /**
     * Shown while the share image downloads; both Picasso outcomes dismiss it.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Request codes that let onRequestPermissionsResult tell the read request from the write
     * request.
     */
    private val readExternalStorageReq = 110
    private val writeExternalStorageReq = 111
    /**
     * These share fields are filled by the adapter's share callback. They are read later, once the
     * possibly asynchronous permission requests are answered and shareImageFromURI runs.
     */
    internal var shareNewsImageUrl: String? = null
    // Picasso holds its targets weakly, so the share target is kept here until it is called.
    private var shareTarget: Target? = null
    internal var shareNewsTitle: String? = null
    internal var shareWebUrl: String? = null
    internal var shareVideoUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    /**
     * Hides the action_myCity item while this fragment is shown. findItem returns null when the
     * host menu has no such item, which is why the lookup is checked first.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        if (menu.findItem(R.id.action_myCity) != null) {
            val item = menu.findItem(R.id.action_myCity)
            item.isVisible = false
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A builder with nothing enabled yields a VM policy with no checks, so this replaces
        // whatever VM policy the process had.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        // Runs here because setup needs both the activity and the inflated view.
        init()
    }

    /**
     * Starts the loading animation in iv_loading, then builds the list. Swipe-to-refresh calls it
     * again, which restarts from page 1.
     */
    private fun init() {

        Glide.with(activity ?: throw NullPointerException())
            .load(R.drawable.ic_loading_trial)
            .into((requireView().findViewById(R.id.iv_loading)) as ImageView)

        if (activity != null) {
            videoNewsInit()
        }
    }

    /**
     * Fresh lists mean a refresh drops earlier pages. The old adapter keeps showing its own list
     * until the page 1 answer installs a new adapter.
     */
    private fun videoNewsInit() {
        videosList = ArrayList()
        videosModelList = ArrayList()

        // This local shadows the field of the same name; the field is filled from the RecyclerView
        // a few lines below.
        val linearLayoutManager = LinearLayoutManager(activity ?: throw NullPointerException(), LinearLayoutManager.VERTICAL, false)
        (requireView().findViewById(R.id.rv_cityNews) as RecyclerView).layoutManager = linearLayoutManager
        (requireView().findViewById(R.id.rv_cityNews) as RecyclerView).isNestedScrollingEnabled = false

        this.linearLayoutManager = (requireView().findViewById(R.id.rv_cityNews) as RecyclerView).layoutManager as LinearLayoutManager

        // Page 1 is requested first. After that, pageCount moves by one step for each scroll
        // request or failure.
        pageCount = 1
        isLoading = false
        if (checkInternetConnection(activity ?: throw NullPointerException())) {
            getVideosList(pageCount)
        } else {
            Toast.makeText(activity ?: throw NullPointerException(), "Please check your internet connection!", Toast.LENGTH_LONG).show()
        }

        // Each init replaces the listener that an earlier one added.
        (requireView().findViewById(R.id.rv_cityNews) as RecyclerView).clearOnScrollListeners()
        (requireView().findViewById(R.id.rv_cityNews) as RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // RecyclerView also calls this with dx and dy of 0 after a layout changes the visible
            // range. Since dy is not checked, a new page can also be requested after a layout.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // A request already in flight, or a pageCount of 0, suppresses further requests.
                if (pageCount != 0 && (isLoading ?: throw NullPointerException()) == false) {

                    if (nextPageUrl != null) {
                        // Load the next page once the last item is visible
                        val lastVisibleItemPosition = this@VideoFragment.linearLayoutManager?.findLastVisibleItemPosition() ?: throw NullPointerException()
                        // Compares against the adapter's item count minus one. With an itemCount
                        // of 10, seeing position 9 triggers page pageCount + 1.
                        if (lastVisibleItemPosition == ((requireView().findViewById(R.id.rv_cityNews) as RecyclerView).adapter?.itemCount ?: throw NullPointerException()) - 1) {
                            // Both values change before the request, so the scroll events that
                            // keep arriving do not start a second one.
                            isLoading = true
                            pageCount++

                            if (checkInternetConnection(activity ?: throw NullPointerException())) {
                                Glide.with(activity ?: throw NullPointerException())
                                    .load(R.drawable.ic_loading_trial)
                                    .into((requireView().findViewById(R.id.iv_loadMore)) as ImageView)
                                (requireView().findViewById(R.id.iv_loadMore) as ImageView).visibility = View.VISIBLE
                                getVideosList(pageCount)
                            } else {
                                // Undoes the two changes above, so a later scroll to the end
                                // retries the same page.
                                isLoading = false
                                pageCount--
                                Toast.makeText(activity ?: throw NullPointerException(), "Please check your internet connection!", Toast.LENGTH_LONG).show()
                                (requireView().findViewById(R.id.iv_loadMore) as ImageView).visibility = View.GONE
                            }
                        }
                    }
                }
            }

        })

        (requireView().findViewById(R.id.swipe_video) as SwipeRefreshLayout).setColorSchemeResources(R.color.colorPrimary)
        (requireView().findViewById(R.id.swipe_video) as SwipeRefreshLayout).setOnRefreshListener {
            // Calling init resets the lists and pageCount and requests page 1 again. The swipe
            // spinner stops at once, leaving iv_loading to show progress.
            init()
            (requireView().findViewById(R.id.swipe_video) as SwipeRefreshLayout).isRefreshing = false
        }
    }

    /**
     * Builds a call for the given page and a callback that updates the list, the views and the
     * paging state. The call then runs through RestClient.
     */
    private fun getVideosList(page: Int) {
        apiService = ApiClient.getClient(activity).create(ApiInterface::class.java)
        val call = (apiService ?: throw NullPointerException()).getVideosList(page)
        // Logs the requested URL for each page.
        Log.e(Global.TAG, " url :: " + call.request().url())

        val mCallBack = object : ResponseCallback<NewsByCategoryResponse> {
            override fun onProcessCompleted(response: Response<NewsByCategoryResponse>?) {
                // A screen left before the answer has no view to show it in.
                if (view == null) return
                if (response != null) {
                    // A null body gives null, which is not true, so it takes the same path as
                    // status false.
                    if (response.body()?.status == true) {
                        nextPageUrl = response.body()?.nextPageUrl

                        // When the first page's data is null or empty, the empty-state layout
                        // replaces the list; an empty later page keeps the list.
                        if (response.body()?.data != null &&
                            (response.body()?.data?.isNotEmpty() ?: throw NullPointerException()) && (response.body()?.data?.size ?: throw NullPointerException()) > 0) {

                            // The page's items are copied field by field into fresh NewsDataItem
                            // objects appended to videosList. Only these eight fields carry over.
                            videosModelList = response.body()?.data
                            for (h in 0 until (videosModelList ?: throw NullPointerException()).size) {
                                val newsData = videosModelList?.get(h)
                                val newsDataItem = NewsDataItem()
                                newsDataItem.imageUrl = newsData?.imageUrl
                                newsDataItem.newsDate = newsData?.newsDate
                                newsDataItem.newsTime = newsData?.newsTime
                                newsDataItem.headingUnicode = newsData?.headingUnicode
                                newsDataItem.id = newsData?.id
                                newsDataItem.video = newsData?.video
                                newsDataItem.videoId = newsData?.videoId
                                newsDataItem.webUrl = newsData?.webUrl
                                videosList?.add(newsDataItem)
                            }

                            // findViewById returns null when the layout lacks an id, and these
                            // checks skip the view updates in that case. requireView cannot throw
                            // here because of the view check above.
                            if ((requireView().findViewById(R.id.rv_cityNews) as RecyclerView?) != null && (requireView().findViewById(R.id.ll_noCityNews) as LinearLayout?) != null && (requireView().findViewById(R.id.iv_loading) as ImageView?) != null) {
                                (requireView().findViewById(R.id.rv_cityNews) as RecyclerView).visibility = View.VISIBLE
                                (requireView().findViewById(R.id.ll_noCityNews) as LinearLayout).visibility = View.GONE

                                // A new adapter is made only for page 1, which after a refresh
                                // also replaces the old one. Later pages just notify it, because
                                // their items were appended to the list it already holds.
                                if (page == 1) {
                                    val mShareNewsCallback = object : ShareNewsCallback {
                                        // Runs when a row's share action is used. It keeps the
                                        // values for shareImageFromURI and starts the permission
                                        // chain.
                                        override fun shareNews(newsImageUrl: String, newsTitle: String, webUrl: String, videoUrl: String?) {
                                            shareNewsImageUrl = newsImageUrl
                                            shareNewsTitle = newsTitle
                                            shareWebUrl = webUrl
                                            shareVideoUrl = videoUrl
                                            checkReadExternalStoragePermission()
                                        }
                                    }
                                    val videosAdapter = HomeListAdapter(activity ?: throw NullPointerException(), videosList, "video", mShareNewsCallback)
                                    (requireView().findViewById(R.id.rv_cityNews) as RecyclerView).adapter = videosAdapter
                                } else {
                                    (requireView().findViewById(R.id.rv_cityNews) as RecyclerView).adapter?.notifyDataSetChanged()
                                }
                                if ((requireView().findViewById(R.id.iv_loading) as ImageView?) != null) {
                                    (requireView().findViewById(R.id.iv_loading) as ImageView).visibility = View.GONE
                                }
                                if (page != 1 && (requireView().findViewById(R.id.iv_loadMore) as ImageView?) != null) {
                                    (requireView().findViewById(R.id.iv_loadMore) as ImageView).visibility = View.GONE
                                }
                            }

                            // Cleared on every path of this callback, so the next scroll to the
                            // end can load again.
                            isLoading = false
                        } else {
                            if ((requireView().findViewById(R.id.rv_cityNews) as RecyclerView?) != null && (requireView().findViewById(R.id.ll_noCityNews) as LinearLayout?) != null && (requireView().findViewById(R.id.iv_loading) as ImageView?) != null) {
                                if (page == 1) {
                                    (requireView().findViewById(R.id.rv_cityNews) as RecyclerView).visibility = View.GONE
                                    (requireView().findViewById(R.id.ll_noCityNews) as LinearLayout).visibility = View.VISIBLE
                                }
                                (requireView().findViewById(R.id.iv_loading) as ImageView).visibility = View.GONE

                                if (page != 1 && (requireView().findViewById(R.id.iv_loadMore) as ImageView?) != null) {
                                    (requireView().findViewById(R.id.iv_loadMore) as ImageView).visibility = View.GONE
                                }
                            }

                            isLoading = false
                        }
                    } else {
                        // Status false: loading stops, any page above 1 steps back, and both
                        // loading images are hidden. nextPageUrl keeps its last value.
                        isLoading = false
                        if (page > 1) pageCount = page - 1
                        (requireView().findViewById(R.id.iv_loading) as ImageView).visibility = View.GONE
                        (requireView().findViewById(R.id.iv_loadMore) as ImageView).visibility = View.GONE
                    }
                } else {
                    // No response at all: the same rollback as status false. For example, page 2
                    // failing leaves pageCount at 1.
                    isLoading = false
                    if (page > 1) pageCount = page - 1

                    if ((requireView().findViewById(R.id.iv_loading) as ImageView?) != null) {
                        (requireView().findViewById(R.id.iv_loading) as ImageView).visibility = View.GONE
                    }
                    if (page != 1 && (requireView().findViewById(R.id.iv_loadMore) as ImageView?) != null) {
                        (requireView().findViewById(R.id.iv_loadMore) as ImageView).visibility = View.GONE
                    }
                    Log.e(Global.TAG, "no response")
                }
            }

            // Called on transport failure. The cause may be null and is then logged as null.
            // Logging comes before the view check, so it happens even after the view is gone.
            override fun onFailure(call: Call<NewsByCategoryResponse>, t: Throwable) {
                Log.e(Global.TAG, "news by cat error:::" + t.cause)
                if (view == null) return
                isLoading = false
                if (page > 1) pageCount = page - 1

                if ((requireView().findViewById(R.id.iv_loading) as ImageView?) != null) {
                    (requireView().findViewById(R.id.iv_loading) as ImageView).visibility = View.GONE
                }
                if (page != 1 && (requireView().findViewById(R.id.iv_loadMore) as ImageView?) != null) {
                    (requireView().findViewById(R.id.iv_loadMore) as ImageView).visibility = View.GONE
                }
            }

        }

        // The host must be an AppCompatActivity; the cast throws otherwise, and also when the
        // fragment is detached and activity is null.
        videosRC = RestClient(activity as AppCompatActivity, mCallBack)
        videosRC?.executeRequest(call)
    }

    /**
     * Entry to the share chain. When isMarshMallowOrLater() is true, the read permission is
     * checked and requested if missing, with the answer continuing in onRequestPermissionsResult.
     * If it is already granted, the chain goes on to the write check. Otherwise no runtime request
     * is made, and the image is shared straight away if the device is online.
     */
    internal fun checkReadExternalStoragePermission() {
        if (AppVersion.isMarshMallowOrLater()) {
            if (ActivityCompat.checkSelfPermission(activity ?: throw NullPointerException(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE), readExternalStorageReq)
            } else {
                checkWriteExternalStoragePermission()
            }
        } else {
            if (checkInternetConnection(activity ?: throw NullPointerException())) {
                shareImageFromURI()
            } else {
                Toast.makeText(activity ?: throw NullPointerException(), "Please check your internet connection!", Toast.LENGTH_LONG).show()
            }
        }

    }

    /**
     * There is no branch for isMarshMallowOrLater() being false; both callers reach this method
     * only after that check was true. If write is granted and the device is online, sharing
     * starts. If write is missing, the answer arrives in onRequestPermissionsResult.
     */
    private fun checkWriteExternalStoragePermission() {
        if (AppVersion.isMarshMallowOrLater()) {
            if (ActivityCompat.checkSelfPermission(activity ?: throw NullPointerException(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf<String>(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), writeExternalStorageReq)
            } else {
                if (checkInternetConnection(activity ?: throw NullPointerException())) {
                    shareImageFromURI()
                } else {
                    Toast.makeText(activity, "Please check your internet connection!", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Receives answers to requestPermissions called on this fragment, and the request code picks
     * which step of the chain to continue. The size check treats an empty result array as a
     * denial, and a denial ends the chain with only a log line.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == readExternalStorageReq) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Permission granted!!!")
                checkWriteExternalStoragePermission()
            } else {
                Log.e(TAG, "User denied the permission!!!")
            }
        } else if (requestCode == writeExternalStorageReq) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Permission granted!!!")
                if (checkInternetConnection(activity ?: throw NullPointerException())) {
                    shareImageFromURI()
                } else {
                    Toast.makeText(activity, "Please check your internet connection!", Toast.LENGTH_LONG).show()
                }
            } else {
                Log.e(TAG, "User denied the permission!!!")
            }
        }
    }

    /**
     * Shows a dialog holding only a spinner, then downloads the image with Picasso and shares it
     * once loaded.
     */
    private fun shareImageFromURI() {
        // Without an image nothing is shared.
        if (shareNewsImageUrl.isNullOrEmpty()) return
        // Shown with no title or message. Its content is then replaced by a ProgressBar tinted
        // with colorPrimary on a transparent window.
        progressDialog = ProgressDialog.show(activity ?: throw NullPointerException(), null, null)
        val progressBar = ProgressBar(activity ?: throw NullPointerException(), null, android.R.attr.progressBarStyle)
        progressBar.indeterminateDrawable.setColorFilter(ContextCompat.getColor(activity ?: throw NullPointerException(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
        if (progressDialog != null && progressDialog?.window != null) {
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (progressDialog != null) {
            progressDialog?.setContentView(progressBar)
        }

        // The dialog is dismissed on both success and failure. The target is held, so one of
        // them runs.
        Picasso.get().load(shareNewsImageUrl).into(object : Target {
            // Nothing is needed before loading besides logging.
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                Log.e(TAG, "onPrepareLoad called!!")
            }

            // The download failed: nothing is shared, and only the dialog is closed.
            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                Log.e(TAG, "onBitmapFailed called!!")
                if (progressDialog != null) {
                    progressDialog?.dismiss()
                }
            }

            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                // A null bitmap throws here. Otherwise, the title, web URL and video URL kept by
                // the share callback go to shareNews together with the URI of the stored image.
                shareNews(activity ?: throw NullPointerException(), shareNewsTitle, shareWebUrl.toString(), "", getImageUri(bitmap ?: throw NullPointerException()), shareVideoUrl)
                if (progressDialog != null) {
                    progressDialog?.dismiss()
                }
            }
        }.also { shareTarget = it })

    }

    /**
     * Called with the downloaded bitmap; its result is the image URI passed to shareNews.
     */
    private fun getImageUri(inImage: Bitmap): Uri? {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes)
        // insertImage adds the bitmap to the device's image store and returns its content URI as a
        // string, or null if the insert fails; the news is then shared without its image.
        val path = MediaStore.Images.Media.insertImage(activity?.contentResolver, inImage, "SanjSamachar", null)
        return path?.let { Uri.parse(it) }
    }

}

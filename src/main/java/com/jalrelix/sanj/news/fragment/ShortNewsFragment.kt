/*
 * Shows a paged, swipeable deck of short news cards and lets the user share a card's image. init
 * resets the paging state, sets up the card transform and pull-to-refresh, and asks for page 1.
 * getNewsList fetches one page through RestClient and appends copies of its items to newsAddList.
 * The adapter is built only for page 1, and later pages just notify it. The adapter's scroll
 * callback asks for the next page, and its share callback starts a chain of read and write storage
 * permission checks that ends in shareImageFromURI. That method downloads the image with Picasso
 * and passes a MediaStore URI to Global.shareShortNews.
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
import android.provider.MediaStore
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.activity.MainActivity
import com.jalrelix.sanj.news.adapter.ShortNewsListAdapter
import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.callback.ScrollCallback
import com.jalrelix.sanj.news.callback.ShareNewsCallback
import com.jalrelix.sanj.news.model.shortNews.ShortNewsDataItem
import com.jalrelix.sanj.news.model.shortNews.ShortNewsResponse
import com.jalrelix.sanj.news.network.ApiClient
import com.jalrelix.sanj.news.network.ApiInterface
import com.jalrelix.sanj.news.network.RestClient
import com.jalrelix.sanj.news.utils.AppVersion
import com.jalrelix.sanj.news.utils.ComplexPreferences
import com.jalrelix.sanj.news.utils.Global
import com.squareup.picasso.Picasso
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.fragment_short_news.*

import retrofit2.Call
import retrofit2.Response

class ShortNewsFragment : Fragment() {

    private var hashMap: HashMap<String, String>? = null
    var complexPreferences: ComplexPreferences? = null
    var progressDialog: ProgressDialog? = null
    /**
     * Number of the page last requested. init sets it to 1, and the scroll callback raises it
     * before each next-page request. It is rolled back when that request fails, when there is no
     * connection, or when the response has no true status. A value of 0 makes the scroll callback
     * ignore the last-card event.
     */
    var pageCount: Int = 0
    /**
     * Taken from each response whose status is true. A null value stops the scroll callback from
     * asking for more pages.
     */
    var nextPageUrl: String? = null
    /**
     * True while a next-page request is out, so repeated last-card events do not send duplicate
     * requests. It is cleared in every response and failure path.
     */
    var isLoading: Boolean = false
    var lastPage: Int? = null
    /**
     * Holds only the items of the latest page and is replaced on each response with items.
     * newsAddList collects copies from every page and is the list the adapter shows.
     */
    var newsList: ArrayList<ShortNewsDataItem>? = null
    var newsAddList: ArrayList<ShortNewsDataItem>? = null
    private var apiService: ApiInterface? = null
    private var restClient: RestClient<ShortNewsResponse>? = null
    private var categoryId: Int? = null
    private var comeFrom: String? = null
    /**
     * Request codes that onRequestPermissionsResult matches to continue the permission chain at
     * the right step.
     */
    private val readExternalStorageReq = 110
    private val writeExternalStorageReq = 111
    private var shareNewsTitle: String? = null
    private var shareNewsImageUrl: String? = null
    // Picasso holds its targets weakly, so the share target is kept here until it is called.
    private var shareTarget: com.squareup.picasso.Target? = null
    private var shareWebUrl: String? = null

    /**
     * A Fragment gets no touch events by itself, so this detector sees only the events passed in
     * through onTouchEvent. A long press is only logged.
     */
    private val gestureDetector =
        GestureDetector(object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                Log.e("", "Longpress detected")
            }
        })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onPrepareOptionsMenu is called for this fragment, which is where the city
        // item is hidden.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_short_news, container, false)
    }

    /**
     * Hides the action_myCity item while this screen is shown, if the host's menu has that item.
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
        // init uses the synthetic view references, so it has to run after onCreateView has
        // inflated the layout. Passing null means no caller-owned dialog is handed in, so page 1
        // shows only the iv_loading animation.
        init(null)
    }

    /**
     * Starts a fresh load from page 1. A non-null pD is handed to getNewsList, which dismisses
     * that dialog instead of creating its own.
     */
    private fun init(pD: ProgressDialog?) {
        // New lists drop the cards from an earlier load, so a refresh starts from an empty deck.
        // The adapter is rebuilt when page 1 arrives.
        newsList = ArrayList<ShortNewsDataItem>()
        newsAddList = ArrayList<ShortNewsDataItem>()
        pageCount = 1
        isLoading = false
        Glide.with(activity!!).load(R.drawable.ic_loading_trial).into(iv_loading)

        // Cards take 200 ms to settle, and the ScaleTransformer shrinks cards away from the centre
        // down to half size (0.5).
        rv_newsList.setItemTransitionTimeMillis(200)
        rv_newsList.setItemTransformer(
            ScaleTransformer.Builder()
                .setMinScale(0.5f)
                .build()
        )

        if (Global.checkInternetConnection(activity!!)) {
            getNewsList(pageCount, pD)
        } else {
            Toast.makeText(
                activity,
                "Please check your internet connection!",
                Toast.LENGTH_LONG
            ).show()
        }

        ll_vertical_view.setColorSchemeResources(R.color.colorPrimary)
        // A refresh runs init again, which resets the paging state and registers this listener
        // again. The spinner is cleared at once rather than when the response arrives.
        ll_vertical_view.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (activity != null) {
                    init(null)
                }
                ll_vertical_view.isRefreshing = false
            }
        })
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    /**
     * Requests one page from getShortNews and handles the answer in the ResponseCallback below.
     * That callback may call this method again for the next page, passing the same pD.
     */
    fun getNewsList(page: Int, pD: ProgressDialog?) {
        hashMap = HashMap<String, String>()

        complexPreferences = ComplexPreferences(activity!!)

        // The fragment's own dialog is shown only for later pages when the caller gave none. For
        // example, page 1 with a null pD shows only the loading animation, while page 3 with a
        // null pD shows a transparent dialog with a spinner in the primary colour.
        if (pD == null && page != 1) {
            progressDialog = ProgressDialog.show(activity!!, null, null)
            val mProgressBar = ProgressBar(activity, null, android.R.attr.progressBarStyle)

            mProgressBar.indeterminateDrawable.setColorFilter(
                ContextCompat.getColor(activity!!, R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN
            )

            // A transparent window background leaves just the tinted spinner visible, with no
            // dialog frame around it.
            if (progressDialog != null && progressDialog!!.window != null) {
                progressDialog!!.window!!.setBackgroundDrawable(
                    ColorDrawable(Color.TRANSPARENT)
                )
            }

            progressDialog?.setContentView(mProgressBar)
        }

        // A new ApiInterface is created from ApiClient for every page request.
        apiService = ApiClient.getClient(activity!!).create(ApiInterface::class.java)
        val call: Call<ShortNewsResponse> = apiService!!.getShortNews(page)

        Log.e(Global.TAG, " url :: " + call.request().url())

        restClient =
            RestClient(activity as AppCompatActivity, object : ResponseCallback<ShortNewsResponse> {
                // A null response is treated like an error: the dialog is closed, and the bottom
                // of this method clears isLoading and rolls the page back.
                override fun onProcessCompleted(response: Response<ShortNewsResponse>?) {

                    if (response != null) {
                        // Closes the dialog that belongs to this request: the caller's pD if one
                        // was passed, otherwise the fragment's own dialog.
                        if (pD == null) {
                            if (progressDialog != null) progressDialog!!.dismiss()
                        } else {
                            pD.dismiss()
                        }

                        Log.e(Global.TAG, "response:::" + response.body())
                        // A screen left before the answer has no view to show it in.
                        if (view == null) return

                        // If the status is not true, the view updates are skipped, and the code
                        // below rolls pageCount back.
                        if (response.body()?.status == true) {

                            // The host must be MainActivity, otherwise this cast throws.
                            if (activity != null) (activity as MainActivity).enterFullScreenMode()

                            // The synthetic view references are null once the view is gone, so
                            // every view is checked before it is used.
                            if (rl_my_news != null && iv_loading != null && ll_vertical_view != null && fl_shortNews != null) {
                                rl_my_news.visibility = View.VISIBLE
                                iv_loading.visibility = View.GONE
                                ll_vertical_view.visibility = View.VISIBLE
                                fl_shortNews.visibility = View.VISIBLE
                            }

                            // Each response with a true status overwrites these values. Once
                            // nextPageUrl comes back null, the scroll callback stops paging.
                            lastPage = response.body()?.data?.lastPage
                            nextPageUrl = response.body()?.data?.nextPageUrl

                            if (response.body()?.data?.data != null && response.body()?.data?.data!!.size > 0) {
                                if (ll_vertical_view != null && ll_noCartItems != null && fl_shortNews != null) {
                                    ll_vertical_view.visibility = View.VISIBLE
                                    ll_noCartItems.visibility = View.GONE
                                    fl_shortNews.visibility = View.VISIBLE
                                }

                                newsList = response.body()?.data?.data

                                // Copy the received items into the list shown by the adapter
                                for (i in 0 until newsList!!.size) {
                                    val newsInfo = newsList?.get(i)

                                    // Only id, imageUrl and name are copied into each new item
                                    // that goes into the adapter's list.
                                    val newsAddInfo = ShortNewsDataItem()
                                    newsAddInfo.id = newsInfo?.id
                                    newsAddInfo.imageUrl = newsInfo?.imageUrl
                                    newsAddInfo.name = newsInfo?.name
                                    newsAddList?.add(newsAddInfo)
                                }

                                // Page 1 builds a new adapter bound to newsAddList. Later pages
                                // add to that same list object, so a notify is enough. For
                                // example, 10 items on page 1 and 10 on page 2 leave the adapter
                                // showing 20.
                                if (page == 1) {
                                    if (activity != null) {
                                        rv_newsList.adapter = ShortNewsListAdapter(
                                            activity!!,
                                            activity!!,
                                            newsAddList!!,
                                            object : ScrollCallback {
                                                override fun lastPositionReached() {

                                                    // Does nothing while paging has not started or while
                                                    // a request is already out.
                                                    if (pageCount == 0 || isLoading) {
                                                    } else {
                                                        if (nextPageUrl == null) {
                                                        } else {
                                                            // isLoading is set before the request so that
                                                            // repeated last-card events are ignored, and the
                                                            // page goes up, for example from 1 to 2. Without a
                                                            // connection, both are undone so that the next
                                                            // scroll retries the same page.
                                                            isLoading = true
                                                            pageCount++
                                                            if (Global.checkInternetConnection(
                                                                    activity!!
                                                                )
                                                            ) {
                                                                // pD here is the dialog from the page-1 call. After
                                                                // init that is null, so each later page shows the
                                                                // fragment's own dialog.
                                                                getNewsList(pageCount, pD)
                                                            } else {
                                                                isLoading = false
                                                                pageCount--
                                                                Toast.makeText(
                                                                    activity,
                                                                    "Please check your internet connection!",
                                                                    Toast.LENGTH_LONG
                                                                ).show()
                                                            }
                                                        }
                                                    }

                                                }
                                            }, object : ShareNewsCallback {

                                                // Saves the card's details and starts the permission
                                                // chain, which leads to shareImageFromURI once both
                                                // storage permissions are granted.
                                                override fun shareNews(
                                                    newsImageUrl: String,
                                                    newsTitle: String,
                                                    webUrl: String,
                                                    videoUrl: String?
                                                ) {
                                                    shareNewsImageUrl = newsImageUrl
                                                    shareNewsTitle = newsTitle
                                                    shareWebUrl = webUrl

                                                    checkReadExternalStoragePermission()
                                                }
                                            }
                                        )
                                    }

                                    // Clears the flag on this path as well. The bottom of the
                                    // callback clears it again in every case.
                                    isLoading = false
                                } else {
                                    rv_newsList.adapter?.notifyDataSetChanged()
                                    isLoading = false
                                }
                            } else if (page == 1) {
                                // Only an empty first page shows the no-items view; a later one
                                // keeps the cards already shown.
                                if (rl_my_news != null && iv_loading != null && ll_vertical_view != null && fl_shortNews != null) {
                                    iv_loading.visibility = View.GONE
                                    ll_noCartItems.visibility = View.VISIBLE
                                    ll_vertical_view.visibility = View.GONE
                                    fl_shortNews.visibility = View.GONE
                                }
                            }
                        }
                    } else {
                        if (pD == null) {
                            if (progressDialog != null) progressDialog!!.dismiss()
                        } else {
                            pD.dismiss()
                        }
                    }
                    // isLoading is cleared whatever the response was, so a failed or empty page
                    // does not block paging for good, and a page that failed is asked for again.
                    isLoading = false
                    // For example, a failed page 3 sets pageCount back to 2, so the next last-card
                    // event asks for page 3 again.
                    if (response?.body()?.status != true && page > 1) pageCount = page - 1
                }

                // Called when the request itself fails. It rolls back a later page and closes the
                // fragment's own dialog.
                override fun onFailure(call: Call<ShortNewsResponse>, t: Throwable) {
                    Log.e(Global.TAG, "short news api error::" + t.cause)
                    if (page > 1) pageCount = page - 1
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                    }
                    isLoading = false
                }
            })
        restClient!!.executeRequest(call)
    }

    /*****
     * To Read external storage
     */
    fun checkReadExternalStoragePermission() {
        //Check for Android Version
        if (AppVersion.isMarshMallowOrLater())
        //On Marshmallow or later ask the user for the permission
        {
            // On Marshmallow or later, a missing read permission is requested, and the answer
            // comes back in onRequestPermissionsResult with readExternalStorageReq. If the
            // permission is already held, the chain moves straight to the write check.
            if (ActivityCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    readExternalStorageReq
                )
            } else {
                checkWriteExternalStoragePermission()
            }
        } else  //Below Marshmallow no runtime permission is needed
        {
            // Below Marshmallow, storage permissions are granted at install time, so sharing only
            // needs a connection.
            if (Global.checkInternetConnection(activity!!)) {
                shareImageFromURI()
            } else {
                Toast.makeText(
                    activity,
                    "Please check your internet connection!",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /*****
     * To Write external storage
     */
    private fun checkWriteExternalStoragePermission() {
        // Both callers reach this only on Marshmallow or later, so an else branch for older
        // versions is never needed.
        if (AppVersion.isMarshMallowOrLater()) {
            if (ActivityCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                // The answer arrives in onRequestPermissionsResult with writeExternalStorageReq,
                // which resumes the share from there.
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    writeExternalStorageReq
                )
            } else {
                if (Global.checkInternetConnection(activity!!)) {
                    shareImageFromURI()
                } else {
                    Toast.makeText(
                        activity,
                        "Please check your internet connection!",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Continues the read, write, share chain when a permission is granted. Each request asks for
     * one permission, so only grantResults[0] is checked. A denial is logged and the share stops
     * without telling the user.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == readExternalStorageReq) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(Global.TAG, "Permission granted!!!")
                checkWriteExternalStoragePermission()
            } else {
                Log.e(Global.TAG, "User denied the permission!!!")
            }
        } else if (requestCode == writeExternalStorageReq) {

            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(Global.TAG, "Permission granted!!!")
                if (Global.checkInternetConnection(activity!!)) {
                    shareImageFromURI()
                } else {
                    Toast.makeText(
                        activity,
                        "Please check your internet connection!",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                Log.e(Global.TAG, "User denied the permission!!!")
            }
        }
    }

    /**
     * Shows a spinner dialog, then loads the saved image URL with Picasso. Either of the two
     * Picasso result callbacks dismisses the dialog.
     */
    private fun shareImageFromURI() {
        // Without an image nothing is shared.
        if (shareNewsImageUrl.isNullOrEmpty()) return
        // This replaces the progressDialog reference. If a page dialog were still open, this
        // share's callbacks would dismiss only the new one.
        progressDialog = ProgressDialog.show(activity!!, null, null)
        val mProgressBar = ProgressBar(activity, null, android.R.attr.progressBarStyle)

        mProgressBar.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(activity!!, R.color.colorPrimary),
            PorterDuff.Mode.SRC_IN
        )

        if (progressDialog != null && (progressDialog!!.window != null)) {
            progressDialog!!.window!!.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )
        }

        progressDialog?.setContentView(mProgressBar)

        // Picasso loads the image asynchronously and keeps the target only weakly. The also block
        // stores the target in shareTarget so it survives until a callback runs.
        Picasso.get().load(shareNewsImageUrl).into(object :
            com.squareup.picasso.Target {
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                Log.e(Global.TAG, "onPrepareLoad called!!")
            }

            // A failed download only closes the spinner, so nothing is shared.
            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                Log.e(Global.TAG, "onBitmapFailed called!!")

                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
            }

            // The downloaded bitmap is saved to the shared image collection, and its URI is shared
            // with empty text. A null URI from getImageUri still reaches shareShortNews.
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                Global.shareShortNews(activity!!, "", getImageUri(bitmap!!))
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
            }

        }.also { shareTarget = it })
    }

    /**
     * insertImage writes the bitmap into the shared image collection with the title "SanjSamachar"
     * and returns its content URI as a string. Each share adds a new image there. A failed insert
     * gives null, and the share then goes without the image.
     */
    private fun getImageUri(inImage: Bitmap): Uri? {
        val bytes = ByteArrayOutputStream()
        // Compresses the bitmap as a JPEG at quality 50 into an in-memory buffer. insertImage
        // below is given the original bitmap, not this buffer.
        inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes)
        val path: String? =
            MediaStore.Images.Media.insertImage(activity?.contentResolver, inImage, "SanjSamachar", null)
        return path?.let { Uri.parse(it) }
    }
}

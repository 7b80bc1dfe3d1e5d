/*
 * Shows a paged list of news for the city saved under "city_id" in ComplexPreferences, or a
 * no-city panel when none is saved. Each page is fetched through ApiInterface and RestClient,
 * copied into newsList and shown by a HomeListAdapter that is built on page 1. Later pages are
 * requested from a scroll listener. The isLoading, pageCount and nextPageUrl fields gate those
 * requests, and the response callbacks restore them. Sharing runs from the adapter's callback,
 * through the read and then the write storage permission, to a Picasso download whose bitmap is
 * written to the media store and handed to Global.shareNews.
 */
package com.jalrelix.sanj.news.fragment

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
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
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.activity.MainActivity
import com.jalrelix.sanj.news.activity.MyCitySelectionActivity
import com.jalrelix.sanj.news.adapter.HomeListAdapter
import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.callback.ShareNewsCallback
import com.jalrelix.sanj.news.model.news.NewsByCityResponse
import com.jalrelix.sanj.news.model.news.NewsDataItem
import com.jalrelix.sanj.news.network.ApiClient
import com.jalrelix.sanj.news.network.ApiInterface
import com.jalrelix.sanj.news.network.RestClient
import com.jalrelix.sanj.news.utils.AppVersion
import com.jalrelix.sanj.news.utils.ComplexPreferences
import com.jalrelix.sanj.news.utils.Global
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import kotlinx.android.synthetic.main.fragment_my_city.*

import retrofit2.Call
import retrofit2.Response

/**
 * The floating button opens MyCitySelectionActivity, and a result carrying extras reloads the
 * whole list for the newly chosen city.
 */
class MyCityFragment : Fragment(), View.OnClickListener {
    private var complexPreferences: ComplexPreferences? = null
    /**
     * Rows handed to the adapter: cityNewsInit empties it and each successful page appends to it,
     * so it holds every page loaded since the last init.
     */
    private var newsList: ArrayList<Any>? = null
    /**
     * Holds only the raw items of the latest page, since each response replaces it.
     */
    private var newsModelList: ArrayList<NewsDataItem>? = null

    private var apiService: ApiInterface? = null
    private var newsRC: RestClient<NewsByCityResponse>? = null
    /**
     * Set from every response whose status is true; while it is null, scrolling asks for no
     * further page.
     */
    private var nextPageUrl: String? = null

    /**
     * Parsed from the stored preference string, so that string must be a valid Int or toInt throws
     * NumberFormatException.
     */
    var cityId: Int? = null

    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * True while a page request is outstanding; stays null until cityNewsInit sets it, before the
     * scroll listener that reads it with !! is added.
     */
    var isLoading: Boolean? = null
    /**
     * Number of the last page requested; 0 until cityNewsInit sets it to 1, and the scroll
     * listener does nothing while it is 0.
     */
    var pageCount = 0

    private var progressDialog: ProgressDialog? = null
    /**
     * The two request codes tell the read prompt from the write prompt in
     * onRequestPermissionsResult.
     */
    private val readExternalStorageReq = 110
    private val writeExternalStorageReq = 111
    /**
     * These four are filled by the adapter's share callback and read later by shareImageFromURI.
     */
    private var shareNewsImageUrl: String? = null
    private var shareNewsTitle: String? = null
    private var shareWebUrl: String? = null
    private var shareVideoUrl: String? = null
    // Picasso holds its targets weakly, so the share target is kept here until it is called.
    private var shareTarget: Target? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_my_city, container, false)

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init touches the synthetic view properties, so it must run after onCreateView has
        // produced the view.
        init()
    }

    /**
     * Runs on first show, on pull-to-refresh and after a city is chosen, and each run picks the
     * panel again from the stored preference.
     */
    private fun init() {
        complexPreferences = ComplexPreferences(activity!!)

        Glide.with(activity!!).load(R.drawable.ic_loading_trial).into(iv_loading)

        //Check if city is selected or not
        val selectedCityId = complexPreferences?.getPref("city_id", "")
        // The default "" stands for no saved city, so the no-city panel is shown and no request is
        // made.
        if (selectedCityId.isNullOrEmpty()) {
            rl_cityNews.visibility = View.GONE
            ll_noCityNews.visibility = View.VISIBLE
        } else {
            rl_cityNews.visibility = View.VISIBLE
            ll_noCityNews.visibility = View.GONE
            if (activity != null) {
                cityNewsInit()
            }
        }

        swipe_city.setColorSchemeResources(R.color.colorPrimary)

        // Refreshing reruns init from page 1, and the spinner is stopped at once instead of
        // waiting for the response.
        swipe_city.setOnRefreshListener {
            init()
            swipe_city.isRefreshing = false
        }

        fab_city.setOnClickListener(this)
    }

    //Load news for the selected city
    private fun cityNewsInit() {
        // Fresh lists mean a reload starts empty instead of adding page 1 again after the old
        // pages.
        complexPreferences = ComplexPreferences(activity!!)
        newsList = ArrayList()
        newsModelList = ArrayList()

        cityId = complexPreferences?.getPref("city_id", "")?.toInt()

        /*-----------------setup recyclerview layout manager-----------------*/
        val layoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        rv_cityNews.layoutManager = layoutManager
        // With nested scrolling off, the list scrolls by itself and not together with a parent.
        rv_cityNews.isNestedScrollingEnabled = false
        linearLayoutManager = rv_cityNews.layoutManager as LinearLayoutManager
        /*-----------------setup recyclerview layout manager-----------------*/
        pageCount = 1
        // Reset so a reload is not blocked by an earlier request still marked as loading.
        isLoading = false

        // Page 1 is requested before the scroll listener is attached.
        getNewsCityWise(pageCount, cityId!!)

        // Each init replaces the listener that an earlier one added.
        rv_cityNews.clearOnScrollListeners()
        rv_cityNews.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A page is requested only when paging has started, no request is outstanding and
                // the last response gave a next page URL.
                if (pageCount != 0 && !isLoading!! && nextPageUrl != null) {
                    val lastVisibleItemPosition = linearLayoutManager!!.findLastVisibleItemPosition()

                    // Fires when the last row comes into view; with 10 rows (positions 0 to 9),
                    // seeing position 9 asks for the next page.
                    if (lastVisibleItemPosition == rv_cityNews.adapter?.itemCount!! - 1) {
                        // Both are set before the request so that further scroll events during the
                        // load do not ask for the same page again.
                        isLoading = true
                        pageCount += 1
                        if (Global.checkInternetConnection(activity!!)) {
                            Glide.with(activity!!).load(R.drawable.ic_loading_trial).into(iv_loadMore)
                            iv_loadMore.visibility = View.VISIBLE
                            getNewsCityWise(pageCount, cityId!!)
                        } else {
                            // Without a connection both changes are undone, so the next scroll
                            // asks for the same page number again.
                            isLoading = false
                            pageCount -= 1
                            Toast.makeText(activity!!, "Please check your internet connection!", Toast.LENGTH_LONG).show()
                            iv_loadMore.visibility = View.GONE
                        }
                    }
                }
            }
        })
    }

    //get news city wise
    private fun getNewsCityWise(pageNumber: Int, cityId: Int) {
        // A new ApiInterface is created on every call, from the client that ApiClient gives for
        // the current activity.
        apiService = ApiClient.getClient(activity).create<ApiInterface>(ApiInterface::class.java)

        val call = apiService!!.getNewsByCity(cityId, pageNumber)

        // Logs the full request URL, including the city id and page number.
        Log.e(Global.TAG, " url :: " + call.request().url())

        // RestClient runs the call and reports to exactly one of the two callbacks below.
        newsRC = RestClient((activity as AppCompatActivity), object : ResponseCallback<NewsByCityResponse> {
            override fun onProcessCompleted(response: Response<NewsByCityResponse>?) {
                // A screen left before the answer has no view to show it in.
                if (view == null) return
                if (response != null) {
                    if (response.body()?.status == true) {
                        nextPageUrl = response.body()?.nextPageUrl
                        // Only a page with at least one item is added; an empty or missing list
                        // takes the else branch.
                        if (response.body()?.data != null && response.body()?.data?.isNotEmpty() == true && response.body()?.data?.size!! > 0) {

                            newsModelList = response.body()?.data!!
                            // Each item is copied into a new NewsDataItem with only these seven
                            // fields set, so other fields of the response are not passed to the
                            // adapter.
                            for (i in newsModelList!!.indices) {

                                val newsModel = newsModelList!![i]
                                val news = NewsDataItem()
                                news.imageUrl = newsModel?.imageUrl
                                news.headingUnicode = newsModel?.headingUnicode
                                news.id = newsModel?.id
                                news.newsDate = newsModel?.newsDate
                                news.newsTime = newsModel?.newsTime
                                news.video = newsModel?.video
                                news.webUrl = newsModel?.webUrl
                                newsList?.add(news)
                            }

                            // The synthetic views are nullable here, so the checks skip UI updates
                            // when a view cannot be found.
                            if (rv_cityNews != null && ll_noCityNews != null) {
                                rv_cityNews.visibility = View.VISIBLE
                                ll_noCityNews.visibility = View.GONE
                                // Page 1 builds the adapter over newsList; later pages have
                                // already appended to that list and only ask the adapter to
                                // redraw.
                                if (pageNumber == 1) {
                                    rv_cityNews.adapter = HomeListAdapter(activity!!, newsList!!, "city", object : ShareNewsCallback {
                                        override fun shareNews(newsImageUrl: String, newsTitle: String, webUrl: String, videoUrl: String?) {
                                            // Stored first: shareImageFromURI reads them after the
                                            // permission prompts have answered.
                                            shareNewsImageUrl = newsImageUrl
                                            shareNewsTitle = newsTitle
                                            shareWebUrl = webUrl
                                            shareVideoUrl = videoUrl
                                            checkReadExternalStoragePermission()
                                        }})
                                } else {
                                    rv_cityNews.adapter?.notifyDataSetChanged()
                                }

                                // The first-load animation is hidden once any page has loaded; the
                                // load-more animation is only hidden for page 2 onward.
                                if (iv_loading != null) {
                                    iv_loading.visibility = View.GONE
                                }

                                if (pageNumber != 1 && iv_loadMore != null) {
                                    iv_loadMore.visibility = View.GONE
                                }
                            }

                            isLoading = false
                        } else {
                            // Reached when status is true but the page has no items.
                            if (rv_cityNews != null && ll_noCityNews != null && iv_loading != null) {
                                iv_loading.visibility = View.GONE
                                if (pageNumber != 1 && iv_loadMore != null) {
                                    iv_loadMore.visibility = View.GONE
                                }
                                // A city without news shows the no-news panel; an empty later page
                                // keeps the news already shown.
                                if (pageNumber == 1) {
                                rv_cityNews.visibility = View.GONE
                                ll_noCityNews.visibility = View.VISIBLE

                                tv_noNews.text = "No News Available"

                                // The button for choosing a city is hidden while the no-news panel
                                // is showing.
                                fab_city.visibility = View.GONE
                                }
                            }
                        }
                    }
                } else {
                    // A null response hides the loading animations and logs, and leaves the list
                    // as it is.
                    if (iv_loading != null) {
                        iv_loading.visibility = View.GONE
                    }

                    if (pageNumber != 1 && iv_loadMore != null) {
                        iv_loadMore.visibility = View.GONE
                    }

                    Log.e(Global.TAG, "no response")
                }
                // Cleared here too so that a null response or a false status still lets paging
                // resume, asking again for the page that did not load.
                isLoading = false
                // Example: page 3 comes back with status false, so pageCount drops to 2 and the
                // next scroll asks for page 3 again; page 1 is never rolled back.
                if (response?.body()?.status != true && pageNumber > 1) pageCount = pageNumber - 1
            }

            // A network or conversion error restores paging the same way, without changing what is
            // shown.
            override fun onFailure(call: Call<NewsByCityResponse>, t: Throwable) {
                Log.e(Global.TAG, "news by cat error:::" + t.cause)
                isLoading = false
                if (pageNumber > 1) pageCount = pageNumber - 1
                if (iv_loading != null) {
                    iv_loading.visibility = View.GONE
                }

                if (pageNumber != 1 && iv_loadMore != null) {
                    iv_loadMore.visibility = View.GONE
                }
            }
        })
        // The call is started only after newsRC holds both callbacks.
        newsRC!!.executeRequest(call)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fab_city -> {
                var cityIntent = Intent(activity, MyCitySelectionActivity::class.java)
                // The "come_from" extra with the value "city_selection" is passed to the selection
                // screen.
                cityIntent.putExtra("come_from", "city_selection")
                // Request code 100 is matched in onActivityResult.
                startActivityForResult(cityIntent, 100)
            }
        }
    }

    /**
     * Only calls the superclass; setHasOptionsMenu in onCreate makes it run.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result code is not read: any result for request 100 that carries extras updates the
        // main screen's title and reloads.
        if (requestCode == 100 && data?.extras != null) {
            (activity as MainActivity).setBottomNavTitle()

            init()
        }
    }

    /**
     * First step of the share chain. On Marshmallow or later a missing read permission opens a
     * prompt, whose answer continues in onRequestPermissionsResult. Before Marshmallow,
     * permissions need no prompt, and the share starts once a connection is found.
     */
    private fun checkReadExternalStoragePermission() {
        if (AppVersion.isMarshMallowOrLater()) {
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE), readExternalStorageReq)
            } else {
                checkWriteExternalStoragePermission()
            }
        } else {
            if (Global.checkInternetConnection(activity!!)) {
                shareImageFromURI()
            } else {
                Toast.makeText(activity!!, "Please check your internet connection!", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Second step of the share chain. It prompts for the write permission when missing, and
     * otherwise checks for a connection and starts the share.
     */
    private fun checkWriteExternalStoragePermission() {
        if (AppVersion.isMarshMallowOrLater()) {
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), writeExternalStorageReq)
            } else {
                if (Global.checkInternetConnection(activity!!)) {
                    shareImageFromURI()
                } else {
                    Toast.makeText(activity, "Please check your internet connection!", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code shows which prompt answered: granting read moves on to the write check,
        // and granting write starts the share.
        if (requestCode == readExternalStorageReq) {
            // An empty result array means the prompt was cancelled, which is treated like a
            // denial: nothing is shared and only a log line is written.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(Global.TAG, "Permission granted!!!")
                checkWriteExternalStoragePermission()
            } else {
                Log.e(Global.TAG, "User denied the permission!!!")
            }
        } else if (requestCode == writeExternalStorageReq) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(Global.TAG, "Permission granted!!!")
                if (Global.checkInternetConnection(activity!!)) {
                    shareImageFromURI()
                } else {
                    Toast.makeText(activity, "Please check your internet connection!", Toast.LENGTH_LONG).show()
                }
            } else {
                Log.e(Global.TAG, "User denied the permission!!!")
            }
        }
    }

    /**
     * Downloads the stored image URL and shares it with the stored title, web URL and video URL,
     * while a progress dialog is shown.
     */
    private fun shareImageFromURI() {
        // Without an image nothing is shared.
        if (shareNewsImageUrl.isNullOrEmpty()) return
        // A spinner tinted with colorPrimary on a transparent background shows while the image
        // downloads.
        progressDialog = ProgressDialog.show(activity!!, null, null)
        // The bar's indeterminate drawable is recoloured with SRC_IN, so it takes colorPrimary
        // while keeping its own shape.
        val progressBar = ProgressBar(activity!!, null, android.R.attr.progressBarStyle)
        progressBar.indeterminateDrawable.setColorFilter(ContextCompat.getColor(activity!!, R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
        if (progressDialog != null && progressDialog?.window != null) {
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (progressDialog != null) {
            progressDialog?.setContentView(progressBar)
        }

        // also stores the anonymous target in shareTarget before Picasso receives it, so the field
        // keeps it alive while the download runs.
        Picasso.get().load(shareNewsImageUrl).into(object : Target {
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                Log.e(Global.TAG, "onPrepareLoad called!!")
            }

            // On a failed download the dialog is closed and nothing is shared.
            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                Log.e(Global.TAG, "onBitmapFailed called!!")
                if (progressDialog != null) {
                    progressDialog?.dismiss()
                }
            }

            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                // The downloaded bitmap is written to the media store, and its URI is shared.
                Global.shareNews(activity!!, shareNewsTitle, shareWebUrl.toString(), "", getImageUri(bitmap!!), shareVideoUrl)
                if (progressDialog != null) {
                    progressDialog?.dismiss()
                }
            }
        }.also { shareTarget = it })
    }

    // A failed insert gives null, and the news is then shared without its image.
    private fun getImageUri(inImage: Bitmap): Uri? {
        // insertImage stores the bitmap under the title "SanjSamachar" with no description and
        // returns its content URI as a string, or null when the insert fails.
        val path = MediaStore.Images.Media.insertImage(activity?.contentResolver, inImage, "SanjSamachar", null)
        return path?.let { Uri.parse(it) }
    }

}

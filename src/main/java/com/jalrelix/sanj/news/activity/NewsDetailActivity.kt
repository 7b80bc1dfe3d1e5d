/*
 * Shows one news or block item on a collapsing app-bar screen. onCreate reads which id the intent
 * carries and calls getBlockDetail or getNewsDetail. That request's callback fills the header
 * image, heading, sub-heading and HTML body, plus the related-news list for news, and stores the
 * item's image, title and web url in the detailShare fields. A share tap, from the header or a
 * related item, first writes the share fields. It then runs a chain: read permission check, write
 * permission check (resumed in onRequestPermissionsResult when a request is shown), connectivity
 * check, a Picasso bitmap download, a MediaStore insert and finally Global.shareNews. The loading
 * view iv_loading also gates back navigation, so each response path hides it.
 */
package com.jalrelix.sanj.news.activity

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
import android.text.Html
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.glide.slider.library.slidertypes.BaseSliderView
import com.glide.slider.library.tricks.ViewPagerEx
import com.google.android.gms.ads.AdRequest
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.adapter.ProductImagesAdapter
import com.jalrelix.sanj.news.adapter.RelatedNewsAdapter
import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.callback.ShareNewsCallback
import com.jalrelix.sanj.news.model.block.BlockDetailResponse
import com.jalrelix.sanj.news.model.news.NewsDetailResponse
import com.jalrelix.sanj.news.network.ApiClient
import com.jalrelix.sanj.news.network.ApiInterface
import com.jalrelix.sanj.news.network.RestClient
import com.jalrelix.sanj.news.utils.AppVersion
import com.jalrelix.sanj.news.utils.ComplexPreferences
import com.jalrelix.sanj.news.utils.Global
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.activity_scrolling.*

import retrofit2.Call
import retrofit2.Response

class NewsDetailActivity : AppCompatActivity() {

    /**
     * Video url of the pending share. Null marks a header share, which onBitmapLoaded answers with
     * the open article's youtubeUrl.
     */
    internal var shareNewsVideo: String? = null
    private var apiService: ApiInterface? = null
    private var complexPreferences: ComplexPreferences? = null
    /**
     * Each detail method replaces this request wrapper with a new one before it sends its call.
     */
    private var restClient: RestClient<BlockDetailResponse>? = null
    private var newsRC: RestClient<NewsDetailResponse>? = null
    /**
     * Stays null unless one of the three intent keys is present, and onCreate uses that to hide
     * the loader when no request is made.
     */
    private var selectedId: Int? = null
    /**
     * Request codes let onRequestPermissionsResult tell the read answer, which leads on to the
     * write check, from the write answer, which leads on to sharing.
     */
    private val readExternalStorageReq = 110
    private val writeExternalStorageReq = 111
    /**
     * The shareNews fields are what shareImageFromURI and its Picasso target read, and they are
     * set just before each checkReadExternalStoragePermission call.
     */
    internal var shareNewsImageUrl: String? = null
    internal var shareNewsTitle: String? = null
    internal var shareWebUrl: String? = null
    /**
     * Filled only by a successful detail response. Until then they are null, so a header share tap
     * returns early in shareImageFromURI because there is no image url.
     */
    internal var detailShareNewsImage: String? = null
    internal var detailShareNewsTitle: String? = null
    internal var detailShareNewsWebUrl: String? = null
    /**
     * Shown when the share image download starts, and dismissed in either Picasso callback.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Set only by the news response. The block response leaves it untouched.
     */
    internal var youtubeUrl: String? = null

    internal var videoId: String? = null
    // Picasso holds its targets weakly, so the share target is kept here until it is called.
    private var shareTarget: Target? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scrolling)
        setSupportActionBar(toolbar)

        // The builder has no detections set, so the policy it builds replaces any VM policy with
        // one that enables no VM checks for the process.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        // The app bar starts collapsed and is expanded only when a response succeeds.
        app_bar.setExpanded(false)
        rv_relatedNews.setHasFixedSize(true)
        rv_relatedNews.layoutManager = LinearLayoutManager(this)
        Glide.with(this).load(R.drawable.ic_loading_trial).into(iv_loading)

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        // The keys are checked in the order block_id, city_id, news_id, and the first one present
        // wins. city and news both lead to the same news request.
        if (intent.extras != null)
            if (intent.extras!!.containsKey("block_id")) {
                // If the key holds a non-int value, getIntExtra gives the default 0 and the
                // request is still sent for id 0.
                selectedId = intent.getIntExtra("block_id", 0)
                getBlockDetail(selectedId!!, "block")
            } else if (intent.extras!!.containsKey("city_id")) {
                selectedId = intent.getIntExtra("city_id", 0)
                getNewsDetail(selectedId!!, "city")
            } else if (intent.extras!!.containsKey("news_id")) {
                // news_id may arrive as a String or an Int. A non-empty string is parsed, for
                // example "1234" gives 1234, and text that is not a number makes toInt throw
                // NumberFormatException. An Int extra reads as null here and is then taken from
                // getIntExtra.
                val newsId = intent.getStringExtra("news_id")
                selectedId =
                    if (!newsId.isNullOrEmpty()) {
                        newsId.toInt()
                    } else {
                        intent.getIntExtra("news_id", 0)
                    }
                getNewsDetail(selectedId!!, "news")
            }
        // Without any of these ids no request is made, so there is nothing to wait for.
        if (selectedId == null) iv_loading.visibility = View.GONE
        // The scroll range is read lazily on the first offset callback, when the app bar has been
        // laid out, and then kept.
        var scrollRange = -1
        var isShow = true
        app_bar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // verticalOffset runs from 0 when fully expanded to -totalScrollRange when fully
                // collapsed. For example, with a range of 400 and an offset of -400 the sum is 0,
                // so the bar is collapsed: the toolbar title is shown and the button backgrounds
                // are cleared.
                if (scrollRange + verticalOffset == 0) {
                    toolbar.visibility = View.VISIBLE
                    tv_titleToolbar.visibility = View.VISIBLE
                    tv_titleToolbar.text = "Sanj Samachar"

                    isShow = true
                    iv_back.setBackgroundColor(Color.TRANSPARENT)
                    iv_share.setBackgroundColor(Color.TRANSPARENT)
                } else if (isShow) {
                    toolbar.visibility = View.VISIBLE
                    tv_titleToolbar.visibility=View.GONE
                    isShow = false
                    iv_back.setBackgroundColor(Color.parseColor("#709A9A9A"))
                    iv_share.setBackgroundColor(Color.parseColor("#709A9A9A"))
                }
            }
        })
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Same loader check that onBackPressed applies. onBackPressed checks it again
                // anyway.
                if (iv_loading != null && !iv_loading.isShown)
                    onBackPressed()
            }

        });
        iv_share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The header share copies the open item's values. The null video marks it as a
                // header share, so the open article's own video is attached.
                shareNewsImageUrl = detailShareNewsImage
                shareNewsTitle = detailShareNewsTitle
                shareWebUrl = detailShareNewsWebUrl
                shareNewsVideo = null
                checkReadExternalStoragePermission()
            }

        });
    }

    /**
     * Requests a block by id and fills the header and body on success. Only the comeFrom value
     * "block" builds a call, and onCreate passes no other value.
     */
    private fun getBlockDetail(blockId: Int, comeFrom: String) {
        complexPreferences = ComplexPreferences(this)
        apiService = ApiClient.getClient(this).create(ApiInterface::class.java)
        var call: Call<BlockDetailResponse>? = null
        //if current screen of block detail
        if (comeFrom == "block") {
            call = apiService!!.getBlockDetail(blockId)
        }


        // Logs the request url before the call is sent.
        Log.e(Global.TAG, " url :: " + call?.request()?.url())
        restClient = RestClient<BlockDetailResponse>(this, object : ResponseCallback<BlockDetailResponse> {
            override fun onProcessCompleted(response: Response<BlockDetailResponse>?) {
                if (response != null) {
                    val blockDetail = response.body()?.data
                    // Success needs status true and non-null data. Any other outcome only hides
                    // the loader, so the content layout stays hidden.
                    if (response.body()?.status == true && blockDetail != null) {
                        app_bar.setExpanded(true)
                        app_bar.visibility = View.VISIBLE
                        detailShareNewsImage = blockDetail.imageUrl
                        detailShareNewsTitle = blockDetail.headingUnicode
                        detailShareNewsWebUrl = blockDetail.webUrl
                        iv_loading.visibility = View.GONE
                        Glide.with(this@NewsDetailActivity)
                            .load(blockDetail.imageUrl)
                            .into(toolbar_image)
                        tv_heading.text = Html.fromHtml(blockDetail.heading)
                        // A blank title keeps the collapsing layout from drawing text over the
                        // image. When the bar is collapsed, tv_titleToolbar shows the name
                        // instead.
                        toolbar_layout.title = "  "
                        // Block items carry no date, so the date row is hidden.
                        tv_dateTime.visibility = View.GONE
                        val subHeading = blockDetail.text
                        if (!subHeading.isNullOrEmpty()){
                            tv_subHeading.visibility=View.VISIBLE
                            // Html.fromHtml folds plain newlines into spaces, so they are turned
                            // into <br> first to keep the line breaks.
                            tv_subHeading.text = Html.fromHtml(subHeading.replace("\n", "<br>"))
                        }
                        val newsDetails = blockDetail.textUnicode
                        // The body is HTML loaded with a null base url. Here the layout is shown
                        // right away, while the news path waits for onPageFinished.
                        tv_detail.loadDataWithBaseURL(
                            null, newsDetails,
                            "text/html", "utf-8", null
                        )
                        // Blocks have no related news, so that section is always hidden.
                        ll_relatedNews.visibility = View.GONE
                        layout.visibility = View.VISIBLE
                    } else
                        iv_loading.visibility = View.GONE
                } else
                    iv_loading.visibility = View.GONE
            }

            override fun onFailure(call: Call<BlockDetailResponse>, t: Throwable) {
                // t.cause is null for a throwable without a cause, so the log may print null.
                Log.e(Global.TAG, "block detail error::" + t.cause)
                iv_loading.visibility = View.GONE
            }
        })
        restClient!!.executeRequest(call!!)
    }


    /**
     * Requests a news item by id for the "city" and "news" paths. It fills the image header, text,
     * body and related list, and stores the video and share fields.
     */
    private fun getNewsDetail(newsId: Int, comeFrom: String) {
        complexPreferences = ComplexPreferences(this)
        apiService = ApiClient.getClient(this).create(ApiInterface::class.java)
        var call: Call<NewsDetailResponse>? = null
        if (comeFrom == "city" || comeFrom == "news") {
            call = apiService!!.getNewsDetail(newsId)
        }


        Log.e(Global.TAG, " url :: " + call?.request()?.url())
        // The callback object also implements the slider and page listeners, all with empty
        // bodies. Only the two response methods do any work.
        newsRC = RestClient<NewsDetailResponse>(this, object : ResponseCallback<NewsDetailResponse>,
            ViewPagerEx.OnPageChangeListener,
            BaseSliderView.OnSliderClickListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onSliderClick(slider: BaseSliderView?) {

            }

            override fun onProcessCompleted(response: Response<NewsDetailResponse>?) {
                if (response != null) {
                    val newsDetail = response.body()?.data
                    if (response.body()?.status == true && newsDetail != null) {
                        // Kept for header shares, which attach this video when shareNewsVideo is
                        // null.
                        youtubeUrl = newsDetail.video
                        videoId = newsDetail.videoId
                        detailShareNewsImage = newsDetail.imageUrl
                        detailShareNewsTitle = newsDetail.headingUnicode
                        detailShareNewsWebUrl = newsDetail.webUrl
                        if ((toolbar_image != null) && (app_bar != null)) {
                            val imageList = response.body()?.imagesList
                            // Picks the header by image count. Three images give a swipeable pager
                            // with three tabs, one image is loaded into toolbar_image, and a null
                            // or empty list shows the placeholder drawable.
                            if (!imageList.isNullOrEmpty() && imageList.size > 1) {
                                rl_image.visibility=View.VISIBLE
                                toolbar_image.visibility=View.GONE
                                val productImagesAdapter =
                                    ProductImagesAdapter(
                                        this@NewsDetailActivity,
                                        imageList
                                    )
                                vp_image.adapter = productImagesAdapter
                                // Links each tab to a pager page. The configuration lambda is
                                // empty, so the tabs have no label.
                                TabLayoutMediator(
                                    tl_image,
                                    vp_image
                                ) { tab, position ->

                                }.attach()
                            } else if (!imageList.isNullOrEmpty() && imageList.size == 1) {
                                rl_image.visibility=View.GONE
                                toolbar_image.visibility=View.VISIBLE
                                // Glide.with rejects a destroyed activity, so loading is skipped
                                // once the activity is finishing.
                                if (!isFinishing) {

                                    Glide.with(this@NewsDetailActivity)
                                        .load(imageList[0]?.imageUrl)
                                        .placeholder(R.drawable.ic_short_news_placeholder)
                                        .error(R.drawable.ic_short_news_placeholder)
                                        .into(toolbar_image)
                                }
                            } else {
                                rl_image.visibility=View.GONE
                                toolbar_image.visibility=View.VISIBLE
                                if (!isFinishing) {
                                    Glide.with(this@NewsDetailActivity)
                                        .load(R.drawable.ic_short_news_placeholder)
                                        .placeholder(R.drawable.ic_short_news_placeholder)
                                        .error(R.drawable.ic_short_news_placeholder)
                                        .into(toolbar_image)
                                }
                            }

                            app_bar.setExpanded(true)
                            app_bar.visibility = View.VISIBLE
                        }
                        iv_loading.visibility = View.GONE
                        toolbar_layout.title = "  "
                        tv_heading.text = Html.fromHtml(newsDetail.headingUnicode)
                        // Date and time are joined with a single space.
                        tv_dateTime.text = newsDetail.newsDate + " " + newsDetail.newsTime
                        val subHeading = newsDetail.subHeadingUnicode
                        if (!subHeading.isNullOrEmpty()){
                            tv_subHeading.visibility=View.VISIBLE
                            // Unlike the block path, newlines are not converted to <br> here.
                            tv_subHeading.text = Html.fromHtml(newsDetail.subHeadingUnicode)
                        }
                        val newsDetails = newsDetail.detailsUnicode
                        tv_detail.loadDataWithBaseURL(
                            null, newsDetails,
                            "text/html", "utf-8", null
                        )

                        // Keeps the content layout hidden until the WebView finishes the body. The
                        // client is set in the same main-thread callback as the load call, before
                        // the page can finish.
                        tv_detail.webViewClient = object : WebViewClient() {
                            override fun onPageFinished(view: WebView?, url: String?) {
                                super.onPageFinished(view, url)
                                layout.visibility = View.VISIBLE
                            }
                        }

                        // The related list and its header are shown only when the response has at
                        // least one related item.
                        if(!response.body()?.relatedNews.isNullOrEmpty()){
                            rv_relatedNews.adapter =
                                RelatedNewsAdapter(
                                    this@NewsDetailActivity,
                                    response.body()?.relatedNews,
                                    object : ShareNewsCallback {
                                        // Each related item passes its own image, title, url and
                                        // video. A null videoUrl is handled in onBitmapLoaded
                                        // exactly like a header share.
                                        override fun shareNews(
                                            newsImageUrl: String,
                                            newsTitle: String,
                                            webUrl: String,
                                            videoUrl: String?
                                        ) {
                                            shareNewsImageUrl = newsImageUrl
                                            shareNewsTitle = newsTitle
                                            shareWebUrl = webUrl
                                            shareNewsVideo = videoUrl
                                            checkReadExternalStoragePermission()
                                        }

                                    })
                            ll_relatedNews.visibility=View.VISIBLE
                        }else{
                            ll_relatedNews.visibility=View.GONE
                        }
                    } else
                        iv_loading.visibility = View.GONE
                } else
                    iv_loading.visibility = View.GONE
            }

            override fun onFailure(call: Call<NewsDetailResponse>, t: Throwable) {
                // Uses the same log text as the block request.
                Log.e(Global.TAG, "block detail error::" + t.cause)
                iv_loading.visibility = View.GONE
            }
        })
        newsRC!!.executeRequest(call!!)
    }

    /**
     * First link of the share chain. When AppVersion.isMarshMallowOrLater() holds and read access
     * is missing, a request is made and the chain resumes in onRequestPermissionsResult; if access
     * is granted, the write check follows. Otherwise no runtime request is made and the chain goes
     * straight to the connectivity check.
     */
    internal fun checkReadExternalStoragePermission() {
        if (AppVersion.isMarshMallowOrLater()) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), readExternalStorageReq
                )
            } else {
                checkWriteExternalStoragePermission()
            }
        } else {
            // Sharing needs the network for the image download, so offline the user only sees a
            // toast.
            if (Global.checkInternetConnection(this@NewsDetailActivity)) {
                shareImageFromURI()
            } else
                Toast.makeText(
                    this@NewsDetailActivity,
                    "Please check your internet connection!",
                    Toast.LENGTH_LONG
                ).show()
        }
    }

    /**
     * Reached only from the branch where AppVersion.isMarshMallowOrLater() held, or from a
     * permission answer, so it has no else branch. When write access is missing it asks for it; if
     * it is granted and the device is online, sharing starts.
     */
    private fun checkWriteExternalStoragePermission() {
        if (AppVersion.isMarshMallowOrLater()) {
            if (ActivityCompat.checkSelfPermission(
                    this@NewsDetailActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), writeExternalStorageReq
                )
            } else {
                if (Global.checkInternetConnection(this@NewsDetailActivity)) {
                    shareImageFromURI()
                } else
                    Toast.makeText(
                        this@NewsDetailActivity,
                        "Please check your internet connection!",
                        Toast.LENGTH_LONG
                    ).show()
            }
        }
    }

    /**
     * An empty result array, or anything other than a grant, is treated as a denial. That only
     * logs a message, so the share is dropped without telling the user.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == readExternalStorageReq) {
            // A granted read permission moves on to the write check, not straight to sharing.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(Global.TAG, "Permission granted!!!")
                checkWriteExternalStoragePermission()
            } else {
                Log.e(Global.TAG, "User denied the permission!!!")
            }
        } else if (requestCode == writeExternalStorageReq) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(Global.TAG, "Permission granted!!!")
                if (Global.checkInternetConnection(this@NewsDetailActivity)) {
                    shareImageFromURI()
                } else
                    Toast.makeText(
                        this@NewsDetailActivity,
                        "Please check your internet connection!",
                        Toast.LENGTH_LONG
                    ).show()
            } else {
                Log.e(Global.TAG, "User denied the permission!!!")
            }
        }
    }

    /**
     * Downloads the share image and hands it to Global.shareNews. A spinner dialog is shown for as
     * long as the download runs.
     */
    private fun shareImageFromURI() {
        // Without an image (the detail has not loaded, or the item has none) nothing is shared.
        if (shareNewsImageUrl.isNullOrEmpty()) return
        // The stock dialog's content is replaced by a spinner tinted with colorPrimary, and the
        // window background is made transparent so only the spinner shows.
        progressDialog = ProgressDialog.show(this@NewsDetailActivity, null, null)
        val progressBar = ProgressBar(
            this@NewsDetailActivity, null,
            android.R.attr.progressBarStyle
        )
        progressBar.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(this@NewsDetailActivity, R.color.colorPrimary),
            PorterDuff.Mode.SRC_IN
        )
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog?.setContentView(progressBar)
        Picasso.get().load(shareNewsImageUrl).into(object : Target {
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                Log.e(Global.TAG, "onPrepareLoad called!!")
            }

            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
                // The header share (shareNewsVideo null) passes the open article's own video, a
                // related item passes its own, and otherwise an empty video string is passed.
                if (shareNewsVideo == null && !youtubeUrl.isNullOrEmpty()) {
                    // toString turns a null web url into the text "null". The image uri may be
                    // null when the MediaStore insert fails.
                    Global.shareNews(
                        this@NewsDetailActivity,
                        shareNewsTitle,
                        shareWebUrl.toString(),
                        "",
                        getImageUri(bitmap!!),
                        youtubeUrl
                    )

                } else if (shareNewsVideo != null && !shareNewsVideo.isNullOrEmpty()) {
                    Global.shareNews(
                        this@NewsDetailActivity,
                        shareNewsTitle,
                        shareWebUrl.toString(),
                        "",
                        getImageUri(bitmap!!),
                        shareNewsVideo
                    )

                } else
                    Global.shareNews(
                        this@NewsDetailActivity,
                        shareNewsTitle,
                        shareWebUrl.toString(),
                        "",
                        getImageUri(bitmap!!),
                        ""
                    )
                // Dismissed only after the share call returns, so the spinner covers the
                // MediaStore insert as well.
                progressDialog?.dismiss()
            }

            // A failed download dismisses the spinner without sharing and without any message to
            // the user.
            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                Log.e(Global.TAG, "onBitmapFailed called!!")
                progressDialog?.dismiss()
            }
        }.also { shareTarget = it })
    }

    /**
     * Saves the bitmap into the shared MediaStore image collection under the title SanjSamachar
     * and parses the returned content string into the Uri handed to the share call. A failed
     * insert gives null, and the news is then shared without its image.
     */
    private fun getImageUri(inImage: Bitmap): Uri? {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes)
        val path = MediaStore.Images.Media.insertImage(contentResolver, inImage, "SanjSamachar", null)
        return path?.let { Uri.parse(it) }
    }

    /**
     * The ad is paused before the activity itself pauses, and resumed after it resumes.
     */
    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    /**
     * The ad view is destroyed before the activity's own teardown.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onBackPressed(){
        // Back is ignored while the loading view is still shown, so the screen can only be left
        // once a detail request, or a start without an id, has hidden it.
        if(iv_loading != null && !iv_loading.isShown)
            super.onBackPressed()
    }


}

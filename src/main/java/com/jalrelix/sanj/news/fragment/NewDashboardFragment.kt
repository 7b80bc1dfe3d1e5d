/*
 * Runs the home screen: a home feed, a tab bar of news categories, a paged category list in
 * rv_home, and sharing of one news image. onActivityCreated calls init, which resets the lists and
 * paging state, reads a cached HomePageModel from ComplexPreferences and requests page 1 of the
 * home feed. Each request builds a Retrofit call through ApiInterface and hands it to a RestClient
 * with a callback object that is given this fragment. setUpTabLayout builds one tab per category,
 * and selecting a tab resets pageCount, isLoading and the matching lists before it requests that
 * tab's first page. Sharing runs in order: read permission, then write permission, then a Picasso
 * download that goes into MediaStore and then to Global.shareNews.
 */
package com.jalrelix.sanj.news.fragment

import android.Manifest
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.activity.NewsListActivity
import com.jalrelix.sanj.news.model.home.CatDataItem
import com.jalrelix.sanj.news.model.home.HomePageModel
import com.jalrelix.sanj.news.model.home.HomePageNewResponse
import com.jalrelix.sanj.news.model.news.NewsByCategoryResponse
import com.jalrelix.sanj.news.model.news.NewsDataItem
import com.jalrelix.sanj.news.network.ApiClient
import com.jalrelix.sanj.news.network.ApiInterface
import com.jalrelix.sanj.news.network.RestClient
import com.jalrelix.sanj.news.utils.AppVersion
import com.jalrelix.sanj.news.utils.ComplexPreferences
import com.jalrelix.sanj.news.utils.Global
import com.jalrelix.sanj.news.utils.Global.Companion.TAG
import com.jalrelix.sanj.news.utils.Global.Companion.isSdCardPresent
import com.jalrelix.sanj.news.utils.TabLayoutUtils
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.fragment_new_dashboard.*

class NewDashboardFragment : Fragment(), View.OnClickListener {
    // Rebuilt from ApiClient.getClient(activity) before every request, so it always belongs to the
    // latest call.
    private var apiService: ApiInterface? = null
    // Client for the latest home-feed request; getHomePageNews and getHomePageLatestNews each
    // replace it.
    private var restClient: RestClient<HomePageNewResponse>? = null
    // Shown by shareImageFromURI while the share image downloads, and dismissed in both the
    // success and the failure callback of Picasso.
    var progressDialog: ProgressDialog? = null
    // Cached home model read once in init; the scroll listener and the "more" buttons take
    // category ids from it, so it can lag behind a newer response.
    private var homePageResponse: HomePageModel? = null
    private var complexPreferences: ComplexPreferences? = null
    // The scroll listener asks for another page only while this is non-null.
    var nextPageUrl: String? = null
    // Guards against overlapping page requests; the scroll listener unwraps it with !!, so init
    // must set it before any scroll event.
    var isLoading: Boolean? = null
    // Page number of the latest request: 1 after init or a tab change, raised before a scroll
    // request and lowered back if the device is offline; 0 stops paging.
    var pageCount: Int = 0
    // The same manager object as llManager on rv_latestNews.
    var mLinearLayoutManager: LinearLayoutManager? = null
    // newsList and newsModelList are replaced with empty lists each time a category tab is
    // selected.
    var newsList: ArrayList<Any>? = null
    var newsModelList: ArrayList<NewsDataItem>? = null
    // homePageNewsList and homePageNewsModelList are replaced with empty lists when tab 0 is
    // selected.
    var homePageNewsList: ArrayList<Any>? = null
    var homePageNewsModelList: ArrayList<NewsDataItem>? = null
    // Retry dialog built by openNoInternetDialog; onDestroy dismisses it if it is still showing.
    private var noInternetDialog: Dialog? = null
    // rv_home's manager; the scroll listener uses it to find the last visible row.
    var linearLayoutManager: LinearLayoutManager? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the fragment gets no onPrepareOptionsMenu calls and could not hide the
        // city action.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_dashboard, container, false)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // findItem returns null when the host menu has no such item, so the check avoids calling
        // methods on a missing item.
        if (menu.findItem(R.id.action_myCity) != null) {
            val item = menu.findItem(R.id.action_myCity)
            item.isVisible = false
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        // Runs here because init uses the synthetic view references and activity!!, which both
        // need onCreateView done and the fragment attached.
        init(null)
    }

    private fun init(comeFrom: String?) {
        newsList = java.util.ArrayList()
        newsModelList = java.util.ArrayList()
        homePageNewsList = java.util.ArrayList()
        homePageNewsModelList = java.util.ArrayList()

        // activity!! throws if the fragment is detached at this point.
        complexPreferences = ComplexPreferences(activity!!)

        // The scroll listener unwraps isLoading with !! and skips paging when pageCount is 0, so
        // both get their starting values before any view is wired.
        pageCount = 1
        isLoading = false

        rv_topNews.setHasFixedSize(true)
        rv_topNews.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        rv_dashboardCategory.setHasFixedSize(true)
        rv_dashboardCategory.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        /***
         * Latest News
         ***/
        val llManager = LinearLayoutManager(activity)
        rv_latestNews.setHasFixedSize(true)
        rv_latestNews.layoutManager = llManager

        rv_latestNews.isNestedScrollingEnabled = false
        mLinearLayoutManager = rv_latestNews.layoutManager as LinearLayoutManager
        // The scroll listener unwraps this model's category id with !!, so it must be present by
        // the time the user pages.
        homePageResponse = complexPreferences?.getObject("home_page_news", HomePageModel::class.java)

        // Tabs stay disabled while the first request runs; in this file only the scroll listener's
        // offline branch enables them again.
        TabLayoutUtils.enableTabs(tl_home, false)
        Glide.with(activity!!).load(R.drawable.ic_loading_trial).into(iv_loading_home)
        // Offline, only a toast shows: the loading image stays hidden and the tabs stay disabled.
        if (Global.checkInternetConnection(activity!!)) {
            if (iv_loading_home != null) {
                iv_loading_home.visibility = View.VISIBLE
            }
            // No retry dialog exists on the first load, so null is passed through to the callback.
            getHomePageNews(null, pageCount)
        } else {
            Toast.makeText(
                activity,
                "Please check your internet connection!",
                Toast.LENGTH_SHORT
            )
                .show()
        }


        /********
         * Home Page News
         *******/
        val mLayoutManager = LinearLayoutManager(activity)
        rv_home.layoutManager = mLayoutManager
        rv_home.isNestedScrollingEnabled = false

        linearLayoutManager = rv_home.layoutManager as LinearLayoutManager

        rv_home.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Paging fires only on a downward scroll, with paging on, no request in flight, a
            // non-null nextPageUrl, and the last row on screen. Example: with 10 items, a last
            // visible position of 9 equals 10 - 1, so page 2 is requested.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (dy > 0) {
                    if (pageCount != 0) {
                        if (isLoading!!) {
                            // currently we are loading
                        } else if (nextPageUrl != null) {
                            // rv_home must have an adapter by now, since the !! on itemCount
                            // throws when none is set.
                            if (linearLayoutManager!!.findLastVisibleItemPosition() ==
                                rv_home.adapter?.itemCount!! - 1
                            ) {
                                // Both are set before the request, so scroll events that arrive
                                // while it runs fail the isLoading check and send no duplicate.
                                isLoading = true
                                pageCount++

                                if (Global.checkInternetConnection(activity!!)) {
                                    TabLayoutUtils.enableTabs(tl_home, false)
                                    Glide.with(activity!!).load(R.drawable.ic_loading_trial)
                                        .into(iv_loadMore)
                                    iv_loadMore.visibility = View.VISIBLE

                                    // The category id comes from the cached homePageResponse at
                                    // the selected tab's index, not from the list passed to
                                    // setUpTabLayout. For example, tab 2 reads cat[2].
                                    getNewsCategoryWise(
                                        pageCount, homePageResponse?.cat?.get(tl_home.selectedTabPosition)?.categoryId!!
                                    )
                                } else {
                                    // Undoes the two changes made just above, so the next scroll
                                    // asks for the same page again.
                                    isLoading = false
                                    pageCount--
                                    TabLayoutUtils.enableTabs(tl_home, true)
                                    iv_loadMore.visibility = View.GONE
                                    Toast.makeText(
                                        activity!!,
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

        iv_moreLatestNews.setOnClickListener(this)
    }

    // The dialog goes into HomeNewsResponseCallback with the page number, so the callback gets the
    // retry dialog when the request comes from openNoInternetDialog.
    private fun getHomePageNews(noInternetDialog: Dialog?, pageCount: Int) {
        apiService = ApiClient.getClient(activity).create(ApiInterface::class.java)
        val call = apiService!!.getHomePageNews(pageCount)
        Log.e(TAG, " url :: " + call.request().url())
        val callback = HomeNewsResponseCallback(this, pageCount, noInternetDialog)
        restClient = RestClient(activity as AppCompatActivity, callback)

        restClient!!.executeRequest(call)
    }

    // Calls the same home-page endpoint as getHomePageNews but passes the result to
    // LatestNewsResponseCallback, with no dialog.
    private fun getHomePageLatestNews(pageCount: Int) {
        apiService = ApiClient.getClient(activity).create(ApiInterface::class.java)
        val call = apiService!!.getHomePageNews(pageCount)
        Log.e(TAG, " url :: " + call.request().url())
        val callback = LatestNewsResponseCallback(this, pageCount)
        restClient = RestClient(activity as AppCompatActivity, callback)

        restClient!!.executeRequest(call)
    }

    // Tab i is labeled categoryList[i] and, when selected from position 1 on, loads that entry's
    // categoryId. Every step checks tl_home for null, so a call that arrives after the view is
    // gone does nothing to the tabs.
    internal fun setUpTabLayout(categoryList: ArrayList<CatDataItem>) {
        if (tl_home != null) {
            tl_home.removeAllTabs()
            // The listener added below replaces the one from an earlier build of the tabs.
            tl_home.clearOnTabSelectedListeners()
        }

        for (i in categoryList.indices) {
            if (tl_home != null) {
                tl_home.addTab(tl_home.newTab().setText(categoryList[i].categoryName))
            }
        }

        if (tl_home != null) {
            tl_home.tabGravity = TabLayout.GRAVITY_FILL
        }

        if (tl_home != null) {
            tl_home.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Position 0 reloads the home feed, and every later position loads the
                    // category at the same index.
                    when (tab.position) {
                        // Both sections are hidden while the home feed reloads from page 1; the
                        // home-feed lists are emptied first.
                        0 -> {
                            TabLayoutUtils.enableTabs(tl_home, false)
                            Glide.with(activity!!).load(R.drawable.ic_loading_trial).into(iv_loading_home)
                            rl_home.visibility = View.GONE
                            rl_categoryNews.visibility = View.GONE

                            pageCount = 1
                            isLoading = false
                            homePageNewsList = ArrayList<Any>()
                            homePageNewsModelList = ArrayList<NewsDataItem>()

                            if (iv_loading_home != null) {
                                iv_loading_home.visibility = View.VISIBLE
                            }

                            if (Global.checkInternetConnection(activity!!)) {
                                getHomePageNews(null, pageCount)
                            } else {
                                Toast.makeText(
                                    activity,
                                    "Please check your internet connection!",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        // Same steps as the else branch: show the category section, hide rv_home
                        // and the empty-state view, reset paging and fetch page 1 of categoryList
                        // at this index.
                        1 -> {
                            TabLayoutUtils.enableTabs(tl_home, false)
                            Glide.with(activity!!).load(R.drawable.ic_loading_trial).into(iv_loading_category)

                            rl_home.visibility = View.GONE
                            rl_categoryNews.visibility = View.VISIBLE

                            // These views can be gone if the view was destroyed, so each is
                            // checked before use.
                            if (rv_home != null && ll_noNews != null) {
                                rv_home.visibility = View.GONE
                                ll_noNews.visibility = View.GONE
                            }

                            pageCount = 1
                            isLoading = false
                            newsList = ArrayList<Any>()
                            newsModelList = ArrayList<NewsDataItem>()

                            if (iv_loading_category != null) {
                                iv_loading_category.visibility = View.VISIBLE
                            }

                            if (activity != null) {
                                // categoryId!! throws if the category carries no id.
                                getNewsCategoryWise(pageCount, categoryList[tab.position].categoryId!!)
                            }
                        }
                        else -> {
                            TabLayoutUtils.enableTabs(tl_home, false)
                            Glide.with(activity!!).load(R.drawable.ic_loading_trial).into(iv_loading_category)

                            rl_home.visibility = View.GONE
                            rl_categoryNews.visibility = View.VISIBLE

                            if (rv_home != null && ll_noNews != null) {
                                rv_home.visibility = View.GONE
                                ll_noNews.visibility = View.GONE
                            }

                            pageCount = 1
                            isLoading = false
                            newsList = ArrayList<Any>()
                            newsModelList = ArrayList<NewsDataItem>()

                            if (iv_loading_category != null) {
                                iv_loading_category.visibility = View.VISIBLE
                            }

                            // getNewsCategoryWise casts activity to AppCompatActivity, so the
                            // request is only sent while the fragment is attached.
                            if (activity != null) {
                                getNewsCategoryWise(pageCount, categoryList[tab.position].categoryId!!)
                            }
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }
                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            })
        }
    }

    // Category requests use their own client field, newsRC, so they do not overwrite the home-feed
    // client in restClient.
    private fun getNewsCategoryWise(pageCount: Int, categoryId: Int) {
        apiService = ApiClient.getClient(activity).create(ApiInterface::class.java)
        val call = apiService!!.getNewsByCategory(categoryId, pageCount)
        Log.e(TAG, " url :: " + call.request().url())
        val callback = CategoryWiseNewsCallback(this, pageCount)
        newsRC = RestClient(activity as AppCompatActivity, callback)

        newsRC!!.executeRequest(call)
    }

    private var newsRC: RestClient<NewsByCategoryResponse>? = null

    // Each "more" button opens NewsListActivity with a category id and a display name; Latest uses
    // id 0.
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_moreLatestNews -> {
                val intent = Intent(activity, NewsListActivity::class.java)
                intent.putExtra("category_id", 0)
                intent.putExtra("category_name", "Latest")
                startActivity(intent)
            }

            R.id.iv_moreRajkotNews -> {
                val intent = Intent(activity, NewsListActivity::class.java)
                // get(0) needs a non-empty list; a null list gives a null id extra, but an empty
                // one throws.
                intent.putExtra("category_id", homePageResponse?.rajkotNews?.get(0)?.catId)
                intent.putExtra("category_name", "Rajkot News")
                startActivity(intent)
            }
            R.id.iv_moreNewsGuj -> {
                val intent = Intent(activity, NewsListActivity::class.java)
                intent.putExtra("category_id", homePageResponse?.gujaratNews?.get(0)?.catId)
                intent.putExtra("category_name", "News Gujarat")
                startActivity(intent)
            }
            R.id.iv_moreEntertainment -> {
                val intent = Intent(activity, NewsListActivity::class.java)
                intent.putExtra("category_id", homePageResponse?.entertainmentNews?.get(0)?.catId)
                intent.putExtra("category_name", "Entertainment")
                startActivity(intent)
            }
            R.id.iv_morePolitics -> {
                val intent = Intent(activity, NewsListActivity::class.java)
                intent.putExtra("category_id", homePageResponse?.politicsNews?.get(0)?.catId)
                intent.putExtra("category_name", "Politics")
                startActivity(intent)
            }
        }
    }

    // Builds a full-screen dialog with a transparent background, which the user can cancel. Its
    // retry button reloads the home feed at the current pageCount and passes the dialog on to the
    // callback.
    private fun openNoInternetDialog(context: Context) {
        noInternetDialog = Dialog(context)
        noInternetDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        noInternetDialog?.setCancelable(true)
        noInternetDialog?.setCanceledOnTouchOutside(true)
        noInternetDialog?.setContentView(R.layout.dialog_no_internet)
        noInternetDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        noInternetDialog?.window?.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )

        // The cast is nullable, so a layout without btn_retry leaves the dialog with no retry
        // action.
        val btnRetry = noInternetDialog?.findViewById(R.id.btn_retry) as Button?
        btnRetry?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Glide.with(this@NewDashboardFragment).load(R.drawable.ic_loading_trial)
                    .into(noInternetDialog!!.findViewById<ImageView?>(R.id.iv_loading)!!)
                // The loading image is shown before the connection check and hidden again only on
                // the offline path.
                noInternetDialog!!.findViewById<ImageView?>(R.id.iv_loading)!!.visibility = View.VISIBLE

                if (Global.checkInternetConnection(activity!!)) {
                    getHomePageNews(noInternetDialog, pageCount)
                } else {
                    noInternetDialog!!.findViewById<ImageView?>(R.id.iv_loading)!!.visibility = View.GONE
                    Toast.makeText(
                        activity,
                        "Please check your internet connection!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
        noInternetDialog?.show()
    }

    override fun onDestroy() {
        // Dismissing here keeps the dialog's window from staying attached after the fragment is
        // destroyed.
        if (noInternetDialog != null && noInternetDialog?.isShowing!!) {
            noInternetDialog?.dismiss()
        }
        super.onDestroy()
    }

    // These request codes tell the two permission results apart in onRequestPermissionsResult.
    private val readExternalStorageReq = 110
    private val writeExternalStorageReq = 111

    // Callers set these before starting the share chain. A null shareWebUrl reaches shareNews as
    // the text "null", because toString is called on the nullable value.
    var shareNewsTitle: String? = null
    var shareWebUrl: String? = null
    var shareVideoUrl: String? = ""
    var shareNewsImageUrl: String? = null
    // Picasso holds its targets weakly, so the share target is kept here until it is called.
    private var shareTarget: Target? = null

    // Starts the share chain. On Marshmallow and later the read permission is checked first, then
    // the write permission. Earlier versions grant permissions at install, so they go straight to
    // the connection check and the share.
    internal fun checkReadExternalStoragePermission() {
        if (AppVersion.isMarshMallowOrLater()) {
            if (ActivityCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), readExternalStorageReq
                )
            } else {
                checkWriteExternalStoragePermission()
            }
        } else {
            if (Global.checkInternetConnection(activity!!)) {
                shareImageFromURI()
            } else {
                Toast.makeText(activity!!, "Please check your internet connection!", Toast.LENGTH_LONG)
                    .show()
            }
        }
    }


    // Called only from the Marshmallow-or-later paths, so it has no branch for older versions.
    private fun checkWriteExternalStoragePermission() {
        if (AppVersion.isMarshMallowOrLater()) {
            if (ActivityCompat.checkSelfPermission(
                    activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), writeExternalStorageReq
                )
            } else {
                if (Global.checkInternetConnection(activity!!)) {
                    shareImageFromURI()
                } else {
                    Toast.makeText(activity, "Please check your internet connection!", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    // An empty grantResults means the request was interrupted, which is handled like a denial. A
    // granted read permission moves on to the write check, and a granted write permission goes to
    // the share.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == readExternalStorageReq) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Permission granted!!!")
                checkWriteExternalStoragePermission()
            } else {
                Log.e(TAG, "User denied the permission!!!")
            }
        } else if (requestCode == writeExternalStorageReq) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Permission granted!!!")
                if (Global.checkInternetConnection(activity!!)) {
                    shareImageFromURI()
                } else {
                    Toast.makeText(activity, "Please check your internet connection!", Toast.LENGTH_LONG)
                        .show()
                }
            } else {
                Log.e(TAG, "User denied the permission!!!")
            }
        }
    }

    // Shows a spinner dialog, downloads shareNewsImageUrl with Picasso, stores the bitmap in
    // MediaStore and hands its Uri to Global.shareNews.
    private fun shareImageFromURI() {
        // Without an image nothing is shared.
        if (shareNewsImageUrl.isNullOrEmpty()) return
        // The dialog has no title or message; its content is then swapped for a spinner tinted
        // with colorPrimary.
        progressDialog = ProgressDialog.show(activity!!, null, null)

        val progressBar = ProgressBar(activity!!, null, android.R.attr.progressBarStyle)
        progressBar.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(activity!!, R.color.colorPrimary), PorterDuff.Mode.SRC_IN
        )

        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog?.setContentView(progressBar)

        Picasso.get().load(shareNewsImageUrl).into(object : Target {

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                Log.e(TAG, "onPrepareLoad called!!")
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                Log.e(TAG, "onBitmapFailed called!!")
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
            }

            // getImageUri can return null, in which case the share still goes ahead without an
            // image Uri.
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                Global.shareNews(
                    activity!!, shareNewsTitle, shareWebUrl.toString(),
                    "", getImageUri(bitmap!!), shareVideoUrl
                )

                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
            }
        }.also { shareTarget = it })
    }

    fun getBitmapFromView(bmp: Bitmap?): Uri? {
        var bmpUri: Uri? = null
        try {
            val file: File = if (isSdCardPresent()) {
                // java.io.File treats the child as relative to the parent, so the leading slash
                // still gives a folder inside the parent directory.
                val mediaStorageDir = File(
                    Environment.getExternalStorageDirectory(), "/SanjSamachar"
                )
                mediaStorageDir
            } else {
                val mediaStorageDir = File(
                    activity?.cacheDir, "/SanjSamachar"
                )
                mediaStorageDir
            }
            // Create the storage directory if it does not exist
            if (!file.exists()) {
                file.mkdirs()
            }
            // The file is named after the current time in milliseconds, so a value of 1234 gives
            // 1234.jpg; two calls in the same millisecond share one name.
            val imageFile = File(
                file, System.currentTimeMillis().toString() + ".jpg"
            )
            val out = FileOutputStream(imageFile)
            bmp?.compress(Bitmap.CompressFormat.JPEG, 90, out)
            out.close()
            bmpUri = Uri.fromFile(imageFile)
        } catch (e: IOException) {
            Log.e(TAG, "ioExpection::" + e.cause)
            e.printStackTrace()
        }

        return bmpUri
    }

    // Called from the Picasso success callback with the downloaded bitmap; its result goes
    // straight to Global.shareNews.
    private fun getImageUri(inImage: Bitmap): Uri? {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes)
        // insertImage stores the bitmap in the shared image collection under the title
        // "SanjSamachar" and returns its content Uri as a string, or null when that fails and
        // the news is shared without its image.
        val path = MediaStore.Images.Media.insertImage(activity?.contentResolver, inImage, "SanjSamachar", null)
        return path?.let { Uri.parse(it) }
    }

}

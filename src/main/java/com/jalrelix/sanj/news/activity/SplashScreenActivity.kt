/*
 * Shows the launch screen, registers the device's push token with the backend when it differs from
 * the stored one, and then hands over to MainActivity. onCreate starts the asynchronous token
 * lookup. Depending on connectivity, it then either schedules the hand-over on the handler or
 * opens the no-internet dialog. The dialog's Retry button drives getHomePageNews, which saves the
 * first page of home news under "home_page_news" before opening MainActivity. ComplexPreferences
 * holds the shared state: the "fcm_token" key is written before registration and cleared when
 * registration fails.
 */
package com.jalrelix.sanj.news.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.model.home.HomePageNewResponse
import com.jalrelix.sanj.news.model.token.TokenModel
import com.jalrelix.sanj.news.network.ApiClient
import com.jalrelix.sanj.news.network.ApiInterface
import com.jalrelix.sanj.news.network.RestClient
import com.jalrelix.sanj.news.utils.ComplexPreferences
import com.jalrelix.sanj.news.utils.Global

import retrofit2.Call
import retrofit2.Response

class SplashScreenActivity : AppCompatActivity() {

    /**
     * Created with no looper argument on the main thread, so the delayed hand-over runs there.
     * onDestroy clears it.
     */
    private val handler = Handler()

    private var restClient: RestClient<HomePageNewResponse>? = null
    private var apiService: ApiInterface? = null
    /**
     * Kept in a field so the Retry listener can reach the dialog's loading image and pass the
     * dialog on to getHomePageNews.
     */
    private var noInternetDialog: Dialog? = null
    private var tokenRC: RestClient<TokenModel>? = null
    private var complexPreferences: ComplexPreferences? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        // Must be set before the token listener runs, because both its comparison and its write go
        // through this field.
        complexPreferences = ComplexPreferences(this)

        val firebaseInstance = FirebaseInstanceId.getInstance()
        firebaseInstance.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult>{
            override fun onComplete(task: Task<InstanceIdResult>) {
                if (task.isSuccessful) {
                    val token = task.result?.token

                    // Registration is skipped only when a non-empty token is already stored and
                    // equals the new one. For example, stored "" and new "abc" takes the else
                    // branch, and so does stored "abc" with new "xyz".
                    if (!complexPreferences?.getPref("fcm_token", "").isNullOrEmpty() &&
                        complexPreferences?.getPref("fcm_token", "") == token
                    ){
                        return
                    }else {
                        // Stored before the request because registerFCMToken reads the token back
                        // from preferences, not from this local value.
                        complexPreferences?.setPref("fcm_token", token)
                        Log.e(Global.TAG,"Hello ${token}")
                        registerFCMToken()
                    }
                } else {
                    // The stored token is left as it was, so the next launch runs the same
                    // comparison again.
                    Log.e(Global.TAG, "getInstanceId failed", task.exception)
                }
            }
        })

        // Online, opens MainActivity after 3000 ms, unless the screen is left first, whatever the
        // token lookup or registration does.
        // Those callbacks may still run after this activity has finished. Offline, the no-internet
        // dialog shows instead, and its Retry opens MainActivity once the home news loads.
        if (!Global.checkInternetConnection(this)) openNoInternetDialog(this) else
        handler.postDelayed({
            val intent = Intent(this@SplashScreenActivity, MainActivity::class.java)
            startActivity(intent)
            finish()
        }, 3000)
    }

    private fun registerFCMToken(){
        // Replaces the instance set in onCreate; later callbacks in this activity use the new one.
        complexPreferences = ComplexPreferences(this@SplashScreenActivity)
        apiService = ApiClient.getClient(this@SplashScreenActivity).create(ApiInterface::class.java)
        // Sends the token read back from preferences and the value from Global.checkAndroidId.
        // Kotlin's toString turns a null into the text "null", and the !! throws if no call is
        // produced.
        val call = apiService?.registerFCMToken(
            complexPreferences?.getPref("fcm_token", "").toString(),
            Global.checkAndroidId(this@SplashScreenActivity).toString()
        )!!

        Log.e(Global.TAG, " url :: ${call.request().url()}")
        tokenRC = RestClient(this, object : ResponseCallback<TokenModel> {
            // Success is ignored. A failure forgets the stored token, so the next launch
            // registers it again.
            override fun onProcessCompleted(response: Response<TokenModel>?) {
                if (response == null) complexPreferences?.setPref("fcm_token", "")
            }
            override fun onFailure(call: Call<TokenModel>, t: Throwable) {
                Log.e(Global.TAG, "fcm register token error::" + t.cause)
                complexPreferences?.setPref("fcm_token", "")
            }
        })

        // Hands the call to RestClient; the callback above only touches preferences and never the
        // screen.
        tokenRC?.executeRequest(call)
    }

    /**
     * Requests page 1 of home news. The dialog argument is the no-internet dialog, whose loading
     * image is hidden when the request ends; it may also be null.
     */
    private fun getHomePageNews(dialog: Dialog?){
        apiService = ApiClient.getClient(this@SplashScreenActivity).create(ApiInterface::class.java)
        val call = apiService?.getHomePageNews(1)!!

        Log.e(Global.TAG, " url :: ${call.request().url()}")
        restClient = RestClient(this, object : ResponseCallback<HomePageNewResponse> {
            override fun onProcessCompleted(response: Response<HomePageNewResponse>?) {
                // On a null response nothing is saved and no screen opens, so the user stays on
                // the dialog and can press Retry again.
                if (response != null){
                    // Saved before MainActivity starts, so the news is already in preferences when
                    // that screen opens.
                    complexPreferences?.let { pref -> pref.setObject("home_page_news",
                        response.body()?.data
                    ) }

                    val intent = Intent(this@SplashScreenActivity, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                // Runs after both success and a null response; the lookup is null if the dialog's
                // layout has no iv_loading.
                if (dialog != null && dialog.findViewById<ImageView?>(R.id.iv_loading) != null) {
                    val iv_loading = dialog.findViewById<ImageView?>(R.id.iv_loading) as ImageView
                    iv_loading.visibility = View.GONE
                }
            }

            // Only hides the loading image, which leaves the dialog open for another Retry.
            override fun onFailure(call: Call<HomePageNewResponse>, t: Throwable) {
                Log.e(Global.TAG, "home page error::" + t.cause)
                if (dialog != null && dialog.findViewById<ImageView?>(R.id.iv_loading) != null) {
                    val iv_loading = dialog.findViewById<ImageView?>(R.id.iv_loading) as ImageView
                    iv_loading.visibility = View.GONE
                }
            }
        })

        restClient?.executeRequest(call)
    }

    /**
     * Builds a full-screen, transparent, cancellable dialog. Closing it with back or an outside
     * touch leaves the splash screen with no pending hand-over, because none was posted while
     * offline.
     */
    private fun openNoInternetDialog(context: Context){
        noInternetDialog = Dialog(context)
        noInternetDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        noInternetDialog?.setCancelable(true)
        noInternetDialog?.setCanceledOnTouchOutside(true)
        noInternetDialog?.setContentView(R.layout.dialog_no_internet)
        noInternetDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        noInternetDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        noInternetDialog?.findViewById<Button>(R.id.btn_retry)?.setOnClickListener {
            // Retry first shows the animated loading image, then checks connectivity again.
            val builder: RequestBuilder<Drawable> = Glide.with(this@SplashScreenActivity)
                .load(R.drawable.ic_loading_trial)
            builder.into(noInternetDialog?.findViewById<ImageView>(R.id.iv_loading)!!)
            noInternetDialog?.findViewById<ImageView>(R.id.iv_loading)!!.visibility = View.VISIBLE

            // When connected, the image stays visible until getHomePageNews's callback hides it.
            // When offline, it is hidden at once and a toast is shown.
            if (Global.checkInternetConnection(this@SplashScreenActivity)) {
                getHomePageNews(noInternetDialog)
            } else {
                noInternetDialog?.findViewById<ImageView>(R.id.iv_loading)!!.visibility = View.GONE
                Toast.makeText(
                    this@SplashScreenActivity,
                    "Please check your internet connection!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        noInternetDialog?.show()
    }

    // Leaving the splash screen early cancels its pending hand-over to MainActivity.
    override fun onDestroy() {
        // Passing null removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}

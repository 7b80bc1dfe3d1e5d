/*
 * Fetches a list of cities from the server and lets the user pick one. A loading image shows while
 * the request runs, and it is hidden again on success, on an empty or failed reply, and on a
 * network failure. City names are laid out in centred, wrapping rows. Tapping a city stores its id
 * and name in ComplexPreferences, then returns the name to the calling screen with RESULT_OK.
 * Leaving by back finishes without a result.
 */
package com.jalrelix.sanj.news.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.adapter.CityListAdapter
import com.jalrelix.sanj.news.callback.MyCityCallback
import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.model.city.CityResponse
import com.jalrelix.sanj.news.network.ApiClient
import com.jalrelix.sanj.news.network.ApiInterface
import com.jalrelix.sanj.news.network.RestClient
import com.jalrelix.sanj.news.utils.ComplexPreferences
import com.jalrelix.sanj.news.utils.Global

import kotlinx.android.synthetic.main.my_city_select.*

import retrofit2.Call
import retrofit2.Response

class MyCitySelectionActivity : AppCompatActivity() {

    private var complexPreferences: ComplexPreferences? = null
    private var apiService: ApiInterface? = null
    private var restClient: RestClient<CityResponse>? = null
    /**
     * Names are kept in the same order as the response data, so an adapter position also indexes
     * the matching city in that data.
     */
    var cityList: ArrayList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_city_select)
        supportActionBar?.hide()
        init()
    }

    private fun init() {
        Glide.with(this@MyCitySelectionActivity).load(R.drawable.ic_loading_trial).into(iv_loading)
        complexPreferences = ComplexPreferences(this@MyCitySelectionActivity)
        rv_cityList.setHasFixedSize(true)
        // ROW with CENTER makes the city items wrap onto new lines, with each line centred.
        val flexboxLayoutManager = FlexboxLayoutManager(this@MyCitySelectionActivity)
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        flexboxLayoutManager.justifyContent = JustifyContent.CENTER
        rv_cityList.layoutManager = flexboxLayoutManager
        // Runs after the layout manager is set, so the adapter created later has a layout ready.
        getCityList()

        iv_back.setOnClickListener {
            finish()
        }
    }

    /**
     * Because setResult is never called here, the caller gets the default RESULT_CANCELED.
     */
    override fun onBackPressed() {
        finish()
    }

    private fun getCityList() {
        apiService = ApiClient.getClient(this@MyCitySelectionActivity).create(ApiInterface::class.java)
        val call = apiService!!.getCityList()
        Log.e(Global.TAG, " url :: " + call.request().url())
        restClient = RestClient<CityResponse>(this@MyCitySelectionActivity, object : ResponseCallback<CityResponse> {
            override fun onProcessCompleted(response: Response<CityResponse>?) {
                // A null response, a false status, or null or empty data all go to the else
                // branch, which only hides the loader and leaves the list empty.
                if (response != null && response.body()?.status == true && response.body()?.data != null && response.body()?.data?.size!! > 0) {
                    iv_loading.visibility = View.GONE
                    cityList = ArrayList<String>()
                    for (i in response.body()?.data?.indices!!) {
                        // A null cityName becomes the text "null" through toString.
                        cityList?.add(response.body()?.data?.get(i)?.cityName.toString())
                    }
                    rv_cityList.adapter = CityListAdapter(cityList!!, object : MyCityCallback {
                        override fun getCity(name: String, position: Int) {
                            if (complexPreferences != null) {
                                // The list holds only names, so the id is read from the response
                                // data at the same position.
                                complexPreferences?.setPref("city_id", response.body()?.data?.get(position)?.id.toString())
                            }
                            if (complexPreferences != null) {
                                complexPreferences?.setPref("city_name", response.body()?.data?.get(position)?.cityName.toString())
                            }
                            val result = Intent()
                            // The caller receives only the name, while the preferences hold both
                            // the id and the name.
                            result.putExtra("city_name", name)
                            setResult(Activity.RESULT_OK, result)
                            finish()
                        }
                    })
                } else {
                    iv_loading.visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<CityResponse>, t: Throwable) {
                Log.e(Global.TAG, "city response::" + t.cause)
                iv_loading.visibility = View.GONE
            }

        })
        // Sends the request, and the result arrives later through the callback object above.
        restClient!!.executeRequest(call)
    }
}

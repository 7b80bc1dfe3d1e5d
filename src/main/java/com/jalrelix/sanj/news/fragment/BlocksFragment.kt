/*
 * Shows a vertical list of blocks fetched from the API, and hides the my-city menu action while
 * this screen is active. The lifecycle drives the flow: onCreate enables the options menu,
 * onCreateView inflates the layout, and onActivityCreated calls init, which prepares the
 * RecyclerView and then calls getBlockList. getBlockList builds the Retrofit call and hands it to
 * RestClient together with an anonymous ResponseCallback. When a response has status true and a
 * non-empty data list, a BlockListAdapter fills the list and the no-news layout is hidden; an
 * empty or missing list shows the no-news layout instead. The loading views are hidden on every
 * outcome that arrives while the view still exists.
 */
package com.jalrelix.sanj.news.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.adapter.BlockListAdapter
import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.model.block.BlockResponse
import com.jalrelix.sanj.news.network.ApiClient
import com.jalrelix.sanj.news.network.ApiInterface
import com.jalrelix.sanj.news.network.RestClient
import com.jalrelix.sanj.news.utils.Global

import retrofit2.Call
import retrofit2.Response

class BlocksFragment : Fragment() {
    /**
     * Both fields are replaced on each getBlockList call and are only used inside that method.
     */
    private var apiService: ApiInterface? = null
    private var restClient: RestClient<BlockResponse>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the fragment's onPrepareOptionsMenu is not called, so the my-city action
        // would stay visible.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tab_sub, container, false)
    }
    override fun onPrepareOptionsMenu(menu: Menu) {
        // The menu comes from the host, so the action may be absent; hiding it only when it is
        // found avoids dereferencing a missing item.
        if (menu.findItem(R.id.action_myCity) != null) {
            val item = menu.findItem(R.id.action_myCity)
            item.isVisible = false
        }
        super.onPrepareOptionsMenu(menu)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init needs the activity, which getBlockList uses to build the API client and the
        // RestClient, so the request is skipped when the fragment is not attached.
        if (activity != null) {
            init()
        }
    }

    /**
     * initialize the views and other set initial values.
     */
    private fun init() {
        // Fixed size tells the RecyclerView that adapter changes do not resize the view itself, so
        // it can skip a full relayout on each change.
        requireView().findViewById<RecyclerView>(R.id.rv_postList).setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_postList).layoutManager = layoutManager
        // The request starts only after the layout manager is set, so the adapter the callback
        // installs can lay out its rows at once.
        getBlockList()
    }


    /**
     * executes api to fetch all block list
     */
    private fun getBlockList() {
        apiService = ApiClient.getClient(activity)!!.create(ApiInterface::class.java)
        val call = apiService?.getBlockList()
        // The request URL is logged at error level under Global.TAG, so it shows up even in
        // filtered logs.
        Log.e(Global.TAG, " url :: " + call?.request()!!.url())
        restClient =
            RestClient(
                (activity as AppCompatActivity?)!!,
                object : ResponseCallback<BlockResponse> {
                    override fun onProcessCompleted(response: Response<BlockResponse>?) {
                        // A screen left before the answer has no view to show it in.
                        if (view == null) return
                        if (response != null) {
                            // When status is not true, the list and no-news views keep their
                            // current state, and only the loading views are hidden further down.
                            if (response.body()?.status == true) {
                                // A null list or a size of 0, for example an empty data array,
                                // falls through to the else branch and shows the no-news layout.
                                if (response.body()?.data != null && response.body()?.data?.size!! > 0) {
                                    // Both views are checked before either is changed, so the list
                                    // and the no-news layout are always toggled together, never
                                    // one alone.
                                    if (requireView().findViewById<RecyclerView?>(R.id.rv_postList) != null &&
                                        requireView().findViewById<LinearLayout?>(R.id.ll_noNews) != null
                                    ) {
                                        requireView().findViewById<RecyclerView>(R.id.rv_postList).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<LinearLayout>(R.id.ll_noNews).visibility =
                                            View.GONE
                                        requireView().findViewById<RecyclerView>(R.id.rv_postList).adapter =
                                            BlockListAdapter(activity!!, response.body()?.data)
                                    }
                                } else {
                                    if (requireView().findViewById<RecyclerView?>(R.id.rv_postList) != null &&
                                        requireView().findViewById<LinearLayout?>(R.id.ll_noNews) != null
                                    ) {
                                        requireView().findViewById<RecyclerView>(R.id.rv_postList).visibility =
                                            View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.ll_noNews).visibility =
                                            View.VISIBLE
                                    }
                                }

                            }

                            // This runs for any non-null response, whatever its status, so the
                            // spinner never stays up after an answer arrives.
                            if (requireView().findViewById<ImageView?>(R.id.iv_loading) != null) {
                                (requireView().findViewById(R.id.iv_loading) as ImageView).visibility =
                                    View.GONE
                            }
                            if (requireView().findViewById<LinearLayout?>(R.id.ll_loading) != null) {
                                requireView().findViewById<LinearLayout>(R.id.ll_loading).visibility =
                                    View.GONE
                            }
                        } else {
                            // A null response leaves the list and no-news views untouched and only
                            // stops the loading display.
                            if (requireView().findViewById<ImageView?>(R.id.iv_loading) != null) {
                                (requireView().findViewById(R.id.iv_loading) as ImageView).visibility =
                                    View.GONE
                            }
                            if (requireView().findViewById<LinearLayout?>(R.id.ll_loading) != null) {
                                requireView().findViewById<LinearLayout>(R.id.ll_loading).visibility =
                                    View.GONE
                            }

                        }
                    }

                    override fun onFailure(
                        call: Call<BlockResponse>,
                        t: Throwable
                    ) {
                        // The log comes before the view check, so failures are still recorded
                        // after the user has left the screen.
                        Log.e(Global.TAG, "block list error:::" + t.cause)
                        if (view == null) return
                        if (requireView().findViewById<ImageView?>(R.id.iv_loading) != null) {
                            (requireView().findViewById(R.id.iv_loading) as ImageView).visibility =
                                View.GONE
                        }

                        if (requireView().findViewById<LinearLayout?>(R.id.ll_loading) != null) {
                            requireView().findViewById<LinearLayout>(R.id.ll_loading).visibility =
                                View.GONE
                        }
                    }
                })


        // The call is handed to the RestClient that was given the callback object above, which is
        // where the outcome is handled.
        restClient!!.executeRequest(call)
    }
}

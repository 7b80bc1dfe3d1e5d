/*
 * Shows a two-column staggered grid of e-paper entries for a single date, fetched with
 * ApiInterface.getEPaperList and delivered by RestClient to a ResponseCallback. Once the activity
 * exists, init starts the loading image, sets up the grid, requests today's papers and wires
 * swipe-to-refresh and the date taps. Choosing a date in the dialog writes it to et_date as
 * dd-MM-yyyy, puts the views back into the loading state and converts that text to yyyy-MM-dd for
 * a new request. The callback then toggles iv_loading, rv_epaper and ll_noEPaper to show the
 * result.
 */
package com.jalrelix.sanj.news.fragment

import android.app.DatePickerDialog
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
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.adapter.EPaperAdapter
import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.model.ePaper.EPaperResponse
import com.jalrelix.sanj.news.network.ApiClient
import com.jalrelix.sanj.news.network.ApiInterface
import com.jalrelix.sanj.news.network.RestClient
import com.jalrelix.sanj.news.utils.Global
import java.util.Calendar
import retrofit2.Call
import retrofit2.Response

class EPaperFragment : Fragment(), View.OnClickListener {

    /**
     * Both fields are replaced on every getEPaperList call, so they hold only the latest request's
     * client.
     */
    private var apiService: ApiInterface? = null
    private var restClient: RestClient<EPaperResponse>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag, onPrepareOptionsMenu below is not called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_epaper, container, false)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Hides the host's action_myCity item while this screen is shown; the null check covers a
        // menu that lacks that item.
        if (menu.findItem(R.id.action_myCity) != null) {
            val item = menu.findItem(R.id.action_myCity)
            item.isVisible = false
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init uses requireActivity and requireView, which throw when there is no activity or
        // view.
        if (activity != null) {
            init()
        }
    }

    private fun init() {

        Glide.with(requireActivity())
            .load(R.drawable.ic_loading_trial)
            .into(requireView().findViewById<ImageView>(R.id.iv_loading))

        requireView().findViewById<RecyclerView>(R.id.rv_epaper).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_epaper).layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // The API takes yyyy-MM-dd, while the text field shows the same day as dd-MM-yyyy.
        getEPaperList(Global.getCurrentDate("yyyy-MM-dd"))

        // for current date
        requireView().findViewById<TextInputEditText>(R.id.et_date).setText(Global.getCurrentDate("dd-MM-yyyy"))

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_epaper).setColorSchemeResources(R.color.colorPrimary)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_epaper).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (activity != null) {
                    // Refresh reruns init in full, so it requests today's papers again, resets
                    // et_date to today and registers the listeners again, whatever date was picked
                    // before.
                    init()
                }
                // The swipe indicator is cleared at once, without waiting for the request to
                // finish.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_epaper).isRefreshing = false
            }
        })

        requireView().findViewById<LinearLayout>(R.id.ll_date).setOnClickListener(this)
        requireView().findViewById<TextInputEditText>(R.id.et_date).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view != null) {
            when (view.id) {
                R.id.et_date, R.id.ll_date -> openDatePickerDialog()
            }
        }
    }

    private fun getEPaperList(selectedDate: String) {
        // A new client is created from the activity on each request.
        apiService = ApiClient.getClient(activity).create(ApiInterface::class.java)
        val call = apiService!!.getEPaperList(selectedDate)
        // Logs the full request URL, including the date query.
        Log.e(Global.TAG, " url :: " + call.request().url())

        restClient = RestClient((requireActivity() as AppCompatActivity), object : ResponseCallback<EPaperResponse> {
            override fun onProcessCompleted(response: Response<EPaperResponse>?) {
                // A screen left before the answer has no view to show it in.
                if (view == null) return
                if (response != null) {
                    // When status is not true, no paper is shown, as for an empty list.
                    if (response.body()?.status == true) {
                        // Only a non-null, non-empty list fills the grid; for example, status true
                        // with zero items takes the else branch and shows ll_noEPaper.
                        if (response.body()?.data != null && response.body()?.data?.size!! > 0) {
                            if (requireView().findViewById<RecyclerView>(R.id.rv_epaper) != null && requireView().findViewById<LinearLayout>(R.id.ll_noEPaper) != null && requireView().findViewById<ImageView>(R.id.iv_loading) != null) {
                                requireView().findViewById<ImageView>(R.id.iv_loading).visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.rv_epaper).visibility = View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.ll_noEPaper).visibility = View.GONE
                                // A new adapter on each success replaces whatever list was shown
                                // before.
                                requireView().findViewById<RecyclerView>(R.id.rv_epaper).adapter = EPaperAdapter(requireActivity(), response.body()?.data)
                            }
                        } else {
                            if (requireView().findViewById<RecyclerView>(R.id.rv_epaper) != null && requireView().findViewById<LinearLayout>(R.id.ll_noEPaper) != null && requireView().findViewById<ImageView>(R.id.iv_loading) != null) {
                                requireView().findViewById<ImageView>(R.id.iv_loading).visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.rv_epaper).visibility = View.GONE
                                requireView().findViewById<LinearLayout>(R.id.ll_noEPaper).visibility = View.VISIBLE
                            }
                        }
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_loading).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rv_epaper).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ll_noEPaper).visibility = View.VISIBLE
                    }
                } else {
                    // A null response only hides the loader; the grid and the empty message keep
                    // their earlier visibility.
                    if (requireView().findViewById<ImageView>(R.id.iv_loading) != null) {
                        requireView().findViewById<ImageView>(R.id.iv_loading).visibility = View.GONE
                    }
                    Log.e(Global.TAG, "no response")
                }
            }

            override fun onFailure(call: Call<EPaperResponse>, t: Throwable) {
                // Only the throwable's cause is logged, and a Throwable's cause can be null.
                Log.e(Global.TAG, "block list error:::" + t.cause)
                // Same guard as in onProcessCompleted: with no view left, there is nothing to
                // update.
                if (view == null) return
                if (requireView().findViewById<ImageView>(R.id.iv_loading) != null) {
                    requireView().findViewById<ImageView>(R.id.iv_loading).visibility = View.GONE
                }
            }
        })
        // Runs the call; the outcome arrives in onProcessCompleted or onFailure above.
        restClient!!.executeRequest(call)

    }

    /**
     * The dialog opens on today's date and limits the choice to the last 60 days up to today.
     */
    private fun openDatePickerDialog() {
        val mcurrentDate = Calendar.getInstance()
        val mYear = mcurrentDate.get(Calendar.YEAR)
        val mMonth = mcurrentDate.get(Calendar.MONTH)
        val mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH)

        val mDatePicker = DatePickerDialog(requireActivity(), DatePickerDialog.OnDateSetListener { _, year, month, selectedDay ->
            var strDate = ""
            // Pads the day to two digits so the text matches dd-MM-yyyy; for example, day 5
            // becomes 05, while 12 stays 12.
            if (selectedDay.toString().length < 2) {
                strDate += "0$selectedDay"
            } else {
                strDate = selectedDay.toString()
            }
            var strMonth = ""
            // DatePicker months start at 0, hence the +1 before padding; month index 2 becomes 03.
            if ((month + 1).toString().length < 2) {
                strMonth += "0" + (month + 1)
            } else {
                strMonth += (month + 1).toString()
            }

            requireView().findViewById<TextInputEditText>(R.id.et_date).setText("$strDate-$strMonth-$year")

            // for handling loading
            if (requireView().findViewById<RecyclerView>(R.id.rv_epaper) != null && requireView().findViewById<LinearLayout>(R.id.ll_noEPaper) != null) {
                // The loader is shown again because each callback branch hides it when the answer
                // arrives.
                requireView().findViewById<ImageView>(R.id.iv_loading).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_epaper).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_noEPaper).visibility = View.GONE
            }

            // The request date is read back from et_date and converted from dd-MM-yyyy to the
            // API's yyyy-MM-dd.
            getEPaperList(Global.convertDateToFormat(requireView().findViewById<TextInputEditText>(R.id.et_date).text.toString(), "dd-MM-yyyy", "yyyy-MM-dd").toString())

        }, mYear, mMonth, mDay)

        // Future dates cannot be picked; for the lower bound, 1000L keeps the product in Long, so
        // 60 days is 5,184,000,000 ms, which is more than an Int can hold.
        mDatePicker.datePicker.maxDate = mcurrentDate.timeInMillis
        // earliest selectable date is 60 days back
        mDatePicker.datePicker.minDate = mcurrentDate.timeInMillis - (1000L * 60 * 60 * 24 * 60)
        mDatePicker.show()
    }
}

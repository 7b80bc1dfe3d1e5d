/*
 * Runs a Retrofit Call asynchronously and turns its outcome into either a ResponseCallback call or
 * a Toast on the given activity, or both. executeRequest enqueues the call. onResponse passes on
 * successful non-null bodies and turns HTTP error codes into a user message and a null result.
 * onFailure passes network errors to the callback, then picks a Toast from the exception text. msg
 * keeps the latest server error text across requests made through the same instance.
 */
package com.jalrelix.sanj.news.network

import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.utils.Global

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * mActivity serves only as the Context for Toasts, and every request made through this instance
 * reports to the same responseCallback.
 */
class RestClient<T> constructor(internal var mActivity: AppCompatActivity, var responseCallback: ResponseCallback<T>) {

    /**
     * Overwritten by each 400, 401 or 404 error body and never reset here, so it may hold text
     * from an earlier request.
     */
    var msg: String? = null

    fun executeRequest(call: Call<T>) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {

                // A cancelled call returns here without any callback, so the caller gets neither a
                // result nor null.
                if (call.isCanceled) {
                    return
                }

                if (response.isSuccessful) {
                    // A successful response with an empty body reaches no callback at all.
                    if (response.body() != null) {
                        responseCallback.onProcessCompleted(response)
                    }
                } else {
                    try {
                        Log.e(Global.TAG, " Rest client error response code: " + response.code())
                        // Every error code reports back with null: 400, 401 and 404 with the
                        // server's message, any other with a generic one.
                        when (response.code()) {
                            400, 401, 404 -> {
                                // Expects a JSON error body with a "message" key. If it cannot be
                                // parsed, the exception below is caught and reports back null.
                                val jObjError = JSONObject(response.errorBody()!!.string())
                                // getString throws JSONException when the body parses but has no
                                // "message" key, which also ends in the null report below.
                                Log.e(Global.TAG, " msg ::" + jObjError.getString("message"))
                                msg = jObjError.getString("message")
                                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show()
                                responseCallback.onProcessCompleted(null)
                            }

                            else -> {
                                Toast.makeText(mActivity, "Something went wrong. Try later!", Toast.LENGTH_LONG).show()
                                responseCallback.onProcessCompleted(null)
                            }
                        }

                    } catch (e: JSONException) {
                        // IOException can come from reading the error body stream; neither catch
                        // path shows a Toast, unlike the branches above.
                        e.printStackTrace()
                        responseCallback.onProcessCompleted(null)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        responseCallback.onProcessCompleted(null)
                    }
                }

            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // The callback is told before any logging or Toast, so it runs even if the checks
                // below throw.
                responseCallback.onFailure(call, t)
                Log.e(Global.TAG, "restClient onFailure::" + t.cause)
                // A cause mentioning a closed socket or an unreachable network, or a message
                // mentioning a closed socket, gets the connection hint; any other failure,
                // including one with no cause, gets the generic hint.
                if (t.cause != null && (t.cause!!.toString().contains("java.net.SocketException: Socket closed")
                                || t.message!!.contains("java.net.SocketException: Socket closed") || t.cause!!.toString().contains("java.net.ConnectException: Network is unreachable"))) {

                    Toast.makeText(mActivity, "Please check your internet connection or try after sometime!", Toast.LENGTH_LONG).show()
                } else
                    Toast.makeText(mActivity, "Please try after sometime!", Toast.LENGTH_LONG).show()
            }
        })
    }

}

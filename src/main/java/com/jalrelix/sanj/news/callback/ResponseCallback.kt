/*
 * Generic Retrofit result callback: gets a completed, possibly null, Response or the failed call
 * with its throwable.
 */
package com.jalrelix.sanj.news.callback

import retrofit2.Call
import retrofit2.Response

interface ResponseCallback<T> {
    fun onProcessCompleted(response: Response<T>?)

    fun onFailure(
        call: Call<T>,
        t: Throwable
    )
}

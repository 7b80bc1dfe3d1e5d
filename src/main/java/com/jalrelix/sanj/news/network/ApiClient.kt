package com.jalrelix.sanj.news.network

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.jalrelix.sanj.news.utils.ComplexPreferences
import com.jalrelix.sanj.news.utils.Global

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds Retrofit on the base URL that Global.setUrls stored under "base_url", else on
 * Global.BASE_URL. Callbacks are delivered on the main thread.
 */
object ApiClient {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getClient(context: Context?): Retrofit {
        val storedUrl = if (context != null) ComplexPreferences(context).getPref("base_url", "") else ""
        return Retrofit.Builder()
            .baseUrl(if (storedUrl.isEmpty()) Global.BASE_URL else storedUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { mainHandler.post(it) }
            .build()
    }
}

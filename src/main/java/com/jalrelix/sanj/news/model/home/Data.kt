/*
 * Payload of HomePageNewResponse: Gson fills each list or object from its key, and a missing key
 * leaves that field null.
 */
package com.jalrelix.sanj.news.model.home

import com.google.gson.annotations.SerializedName

data class Data(@SerializedName("top_news") val topNews: ArrayList<TopNewsDataItem>? = null,
                @SerializedName("cat") val cat: ArrayList<CatDataItem>? = null,
                @SerializedName("category") val category: ArrayList<CategoryDataItem>? = null,
                @SerializedName("latest_news") val latestNews: LatestNews? = null
)

/*
 * Holds one page of a paged news listing as read by Gson, with paging counters and page links
 * alongside the page's news items in data.
 */
package com.jalrelix.sanj.news.model.home

import com.google.gson.annotations.SerializedName
import com.jalrelix.sanj.news.model.news.NewsDataItem

/**
 * Every field is nullable, so callers must check for null before use. from, to and prevPageUrl are
 * typed Any?, so Gson fills them with whatever JSON type arrives, such as a Double for a number.
 */
data class LatestNews(
    @SerializedName("first_page_url")
    val firstPageUrl:String?="",
    @SerializedName("path")
    val path:String?="",
    @SerializedName("per_page")
    val perPage:Int?=null,
    @SerializedName("total")
    val total:Int?=null,
    @SerializedName("data")
    val data: ArrayList<NewsDataItem>?=null,
    @SerializedName("last_page")
    val lastPage:Int?=null,
    @SerializedName("last_page_url")
    val lastPageUrl:String?="",
    @SerializedName("next_page_url")
    val nextPageUrl:String?="",
    @SerializedName("from")
    val from:Any?=null,
    @SerializedName("to")
    val to:Any?=null,
    @SerializedName("prev_page_url")
    val prevPageUrl:Any?=null,
    @SerializedName("current_page")
    val currentPage:Int?=null
)

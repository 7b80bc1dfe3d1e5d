/*
 * Describes one top news entry read from JSON by Gson: its heading, image, date, time and web
 * link, keyed by id.
 */
package com.jalrelix.sanj.news.model.home

import com.google.gson.annotations.SerializedName

/**
 * Only webUrl is a var, so it alone can be reassigned after parsing.
 */
data class TopNewsDataItem(
    @SerializedName("news_date")
    val newsDate:String?="",
    @SerializedName("image_url")
    val imageUrl:String?="",
    @SerializedName("heading_unicode")
    val headingUnicode:String?="",
    @SerializedName("id")
    val id:Int?=null,
    @SerializedName("news_time")
    val newsTime:String?="",
    @SerializedName("web_url")
    var webUrl:String?=""
)

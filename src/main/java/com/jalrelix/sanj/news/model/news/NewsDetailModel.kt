/*
 * Holds the main article and each related article in NewsDetailResponse. It uses NewsDataItem's
 * keys except cat_id, and only webUrl can be reassigned after parsing.
 */
package com.jalrelix.sanj.news.model.news

import com.google.gson.annotations.SerializedName

data class NewsDetailModel(
    @field:SerializedName("primary_image")
    val primaryImage: String? = "",
    @field:SerializedName("sub_heading_unicode")
    val subHeadingUnicode: String? = "",
    @field:SerializedName("heading_unicode")
    val headingUnicode: String? = "",
    @field:SerializedName("image_url")
    val imageUrl: String? = "",
    @field:SerializedName("news_date")
    val newsDate: String? = "",
    @field:SerializedName("news_time")
    val newsTime: String? = "",
    @field:SerializedName("id")
    val id: Int? = null,
    @field:SerializedName("video")
    val video: String? = "",
    @field:SerializedName("video_id")
    val videoId: String? = "",
    @field:SerializedName("details_unicode")
    val detailsUnicode: String? = "",
    @field:SerializedName("web_url")
    var webUrl: String? = ""

)

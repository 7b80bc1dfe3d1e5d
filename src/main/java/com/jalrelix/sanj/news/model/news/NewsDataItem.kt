/*
 * Holds one news entry that Gson decodes from JSON, with each key mapped by name onto a property.
 * Every property is a nullable var, so callers can change any field after parsing.
 */
package com.jalrelix.sanj.news.model.news

import com.google.gson.annotations.SerializedName

/**
 * Keys missing from the JSON keep the constructor defaults, which are empty strings or null ids,
 * while an explicit JSON null sets the property to null.
 */
data class NewsDataItem(
    @field:SerializedName("primary_image")
    var primaryImage: String? = "",
    @field:SerializedName("image_url")
    var imageUrl: String? = "",
    @field:SerializedName("sub_heading_unicode")
    var subHeadingUnicode: String? = "",
    @field:SerializedName("heading_unicode")
    var headingUnicode: String? = "",
    @field:SerializedName("news_date")
    var newsDate: String? = "",
    @field:SerializedName("news_time")
    var newsTime: String? = "",
    @field:SerializedName("video_id")
    var videoId: String? = "",
    @field:SerializedName("id")
    var id: Int? = null,
    @field:SerializedName("video")
    var video: String? = "",
    @field:SerializedName("details_unicode")
    var detailsUnicode: String? = "",
    @field:SerializedName("cat_id")
    var catId: Int? = null,
    @field:SerializedName("web_url")
    var webUrl: String? = ""

)

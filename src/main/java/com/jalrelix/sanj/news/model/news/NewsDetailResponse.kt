package com.jalrelix.sanj.news.model.news

import com.google.gson.annotations.SerializedName

/**
 * Because categoriesList has no default, Gson bypasses the constructor. Declared defaults are
 * skipped, and categoriesList can still be null.
 */
data class NewsDetailResponse(
    @SerializedName("data")
    val data: NewsDetailModel? = null,
    @SerializedName("status")
    val status: Boolean? = null,
    @SerializedName("related_news")
    var relatedNews: ArrayList<NewsDetailModel>? = null,
    @SerializedName("city_name")
    var cityName: String? = "",
    @SerializedName("categories")
    var categoriesList: ArrayList<String>,
    @SerializedName("images")
    var imagesList: ArrayList<ImagesDataItem>? = null
    )

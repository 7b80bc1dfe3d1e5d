package com.jalrelix.sanj.news.model.news

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Gson builds it through the no-argument constructor, and a
 * missing or null categories key leaves categoriesList null.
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
    var categoriesList: ArrayList<String>? = null,
    @SerializedName("images")
    var imagesList: ArrayList<ImagesDataItem>? = null
    )

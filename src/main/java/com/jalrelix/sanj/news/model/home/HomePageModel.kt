/*
 * Payload of HomePageResponse: top news and both category lists reuse the item types found in
 * Data, while every other section is a plain list of NewsDataItem.
 */
package com.jalrelix.sanj.news.model.home

import com.google.gson.annotations.SerializedName
import com.jalrelix.sanj.news.model.news.NewsDataItem

/**
 * Each field is read only from the exact key in its annotation, for example politicsNews from
 * "politics_new", so changing either side breaks the mapping.
 */
data class HomePageModel(
        @SerializedName("top_news") val topNews: ArrayList<TopNewsDataItem>? = null,
        @SerializedName("cat") val cat: ArrayList<CatDataItem>? = null,
        @SerializedName("gujarat_news") val gujaratNews: ArrayList<NewsDataItem>? = null,
        @SerializedName("category") val category: ArrayList<CategoryDataItem>? = null,
        @SerializedName("latest_news") val latestNews: ArrayList<NewsDataItem>? = null,
        @SerializedName("rajkot_news") val rajkotNews: ArrayList<NewsDataItem>? = null,
        @SerializedName("entertainment_news") val entertainmentNews: ArrayList<NewsDataItem>? = null,
        @SerializedName("politics_new") val politicsNews: ArrayList<NewsDataItem>? = null
)

/*
 * Gson models for the short-news answer. The top level holds a status and a page wrapper, and the
 * page holds its entry list, last page number and next-page URL, all nullable.
 */
package com.jalrelix.sanj.news.model.shortNews

import com.google.gson.annotations.SerializedName

/**
 * data holds one page of short news.
 */
data class ShortNewsResponse(@SerializedName("data") val data: ShortNewsPage? = null,
                             @SerializedName("status") val status: Boolean? = null
)

data class ShortNewsPage(@SerializedName("data") val data: ArrayList<ShortNewsDataItem>? = null,
                         @SerializedName("last_page") val lastPage: Int? = null,
                         @SerializedName("next_page_url") val nextPageUrl: String? = null
)

/*
 * Gson model of one short-news entry; the id defaults to null, and the image URL and name default
 * to empty strings.
 */
package com.jalrelix.sanj.news.model.shortNews

import com.google.gson.annotations.SerializedName

data class ShortNewsDataItem(@SerializedName("id") var id: Int? = null,
                             @SerializedName("image_url") var imageUrl: String? = "",
                             @SerializedName("name") var name: String? = ""
)

/*
 * Gson maps a category's "name" and "id" JSON keys onto this class.
 */
package com.jalrelix.sanj.news.model.home

import com.google.gson.annotations.SerializedName

data class CatDataItem(@SerializedName("name") val categoryName: String? = "",
                       @SerializedName("id") val categoryId: Int? = null
)

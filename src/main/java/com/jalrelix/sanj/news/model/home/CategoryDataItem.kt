/*
 * Same shape as CatDataItem, but Gson reads the name from "category_name".
 */
package com.jalrelix.sanj.news.model.home

import com.google.gson.annotations.SerializedName

data class CategoryDataItem(@SerializedName("category_name") val categoryName: String? = "",
                            @SerializedName("id") val categoryId: Int? = null
)

/*
 * Gson fills categoryName from "category_name" and id from "id"; either may be null.
 */
package com.jalrelix.sanj.news.model.home

import com.google.gson.annotations.SerializedName

data class CategoryItem(@SerializedName("category_name") val categoryName: String? = "",
                        @SerializedName("id") val id: Int? = null
)

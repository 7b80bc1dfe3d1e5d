/*
 * Holds one category from a JSON payload, mapped by Gson through SerializedName keys.
 */
package com.jalrelix.sanj.news.model.category

import com.google.gson.annotations.SerializedName

data class CategoryDataItem(

        @field:SerializedName("category_name")
        val categoryName: String? = "",

        @field:SerializedName("id")
        val categoryId: Int? = null
    )

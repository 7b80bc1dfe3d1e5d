/*
 * Gson-mapped list entry holding an image URL, numeric id and title for one block.
 */
package com.jalrelix.sanj.news.model.block

import com.google.gson.annotations.SerializedName

data class BlockDataItem(@SerializedName("image_url") val imageUrl: String? = "",
                         @SerializedName("id") val id: Int? = null,
                         @SerializedName("title")val title: String? = "")

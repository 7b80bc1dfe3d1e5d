/*
 * Gson-mapped block detail: heading and text each arrive under a plain and a unicode key,
 * alongside image, id, title and link.
 */
package com.jalrelix.sanj.news.model.block

import com.google.gson.annotations.SerializedName

data class BlockDetailModel(@SerializedName("heading") val heading: String? = null,
                            @SerializedName("heading_unicode") val headingUnicode: String? = null,
                            @SerializedName("image_url") val imageUrl: String? = null,
                            @SerializedName("text_unicode") val textUnicode: String? = null,
                            @SerializedName("id") val id: Int? = null,
                            @SerializedName("text") val text: String? = null,
                            @SerializedName("title") val title: String? = null,
    @SerializedName("web_url") var webUrl: String? = "")

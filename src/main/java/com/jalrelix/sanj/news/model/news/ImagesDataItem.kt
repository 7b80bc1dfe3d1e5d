/*
 * Holds one image entry, an id and an image URL, read from JSON by Gson.
 */
package com.jalrelix.sanj.news.model.news

import com.google.gson.annotations.SerializedName

data class ImagesDataItem(

	@field:SerializedName("id")
	 var id: Int?,

	@field:SerializedName("image_url")
	 var imageUrl: String?
)

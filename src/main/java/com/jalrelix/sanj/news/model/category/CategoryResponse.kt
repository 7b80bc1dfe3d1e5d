/*
 * Pairs category items with a status flag; either is null if its key is missing.
 */
package com.jalrelix.sanj.news.model.category

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class CategoryResponse(

	@field:SerializedName("data")
	val data: ArrayList<CategoryDataItem>? = null,

	@field:SerializedName("status")
	val status: Boolean? = null
)

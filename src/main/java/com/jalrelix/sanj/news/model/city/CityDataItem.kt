/*
 * Holds one city parsed by Gson, with its id and a numeric sort order.
 */
package com.jalrelix.sanj.news.model.city

import com.google.gson.annotations.SerializedName

data class CityDataItem(

	@field:SerializedName("city_name")
	val cityName: String? = "",

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("sort_order")
	val sortOrder: Int? = null
)

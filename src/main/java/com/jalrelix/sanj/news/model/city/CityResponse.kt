/*
 * Pairs a read-only list of cities with a status flag from the response.
 */
package com.jalrelix.sanj.news.model.city

import com.google.gson.annotations.SerializedName

data class CityResponse(

	@field:SerializedName("data")
	val data: List<CityDataItem>? = null,

	@field:SerializedName("status")
	val status: Boolean? = null
)

/*
 * Models one page of a paged news-by-city reply, with the same paging keys as the category reply
 * plus city_name. Gson fills each property from its annotated JSON key.
 */
package com.jalrelix.sanj.news.model.news

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * With every parameter defaulted, absent keys keep "" for the URL and city strings and null for
 * the counts. An explicit JSON null still replaces them, and prevPageUrl, typed Any?, accepts any
 * JSON value.
 */
data class NewsByCityResponse(

	@field:SerializedName("per_page")
	var perPage: Int? = null,

	@field:SerializedName("data")
	var data: ArrayList<NewsDataItem>? = null,

	@field:SerializedName("last_page")
	var lastPage: Int? = null,

	@field:SerializedName("next_page_url")
	var nextPageUrl: String? = "",

	@field:SerializedName("prev_page_url")
	var prevPageUrl: Any? = null,

	@field:SerializedName("first_page_url")
	var firstPageUrl: String? = "",

	@field:SerializedName("path")
	var path: String? = "",

	@field:SerializedName("city_name")
	var cityName: String? = "",

	@field:SerializedName("total")
	var total: Int? = null,

	@field:SerializedName("last_page_url")
	var lastPageUrl: String? = "",

	@field:SerializedName("from")
	var from: Int? = null,

	@field:SerializedName("to")
	var to: Int? = null,

	@field:SerializedName("current_page")
	var currentPage: Int? = null,

	@field:SerializedName("status")
	var status: Boolean? = null
)

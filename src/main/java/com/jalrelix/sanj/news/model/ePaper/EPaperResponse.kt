/*
 * Wraps e-paper items in a mutable ArrayList beside a nullable status flag.
 */
package com.jalrelix.sanj.news.model.ePaper

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class EPaperResponse(

		@field:SerializedName("data")
		var data: ArrayList<EPaperDataItem>? = null,

		@field:SerializedName("status")
		var status: Boolean? = null
)

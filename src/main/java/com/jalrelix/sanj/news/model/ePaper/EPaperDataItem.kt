/*
 * Holds one e-paper issue: image and PDF links, date and time kept as raw strings, plus a region
 * id and name.
 */
package com.jalrelix.sanj.news.model.ePaper

import com.google.gson.annotations.SerializedName

/**
 * Every property is a var, so callers can change an item after Gson fills it.
 */
data class EPaperDataItem(

        @field:SerializedName("image_url")
        var imageUrl: String?="",

        @field:SerializedName("pdf_url")
        var pdfUrl: String? = "",

        @field:SerializedName("news_date")
        var newsDate: String? = "",

        @field:SerializedName("news_time")
        var newsTime: String? = "",

        @field:SerializedName("id")
        var id: Int? = null,

        @field:SerializedName("region")
        var region: Int? = null,

        @field:SerializedName("region_name")
        var regionName: String? = "",
)

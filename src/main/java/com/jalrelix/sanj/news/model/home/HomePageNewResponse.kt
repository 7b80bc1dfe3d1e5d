/*
 * Top-level envelope pairing a Data payload with a status flag; both nullable.
 */
package com.jalrelix.sanj.news.model.home

import com.google.gson.annotations.SerializedName

data class HomePageNewResponse(@SerializedName("data") val data: Data? = null,
                               @SerializedName("status") val status: Boolean? = null
)

/*
 * Same envelope as HomePageNewResponse, except its data holds a HomePageModel.
 */
package com.jalrelix.sanj.news.model.home

import com.google.gson.annotations.SerializedName

data class HomePageResponse(@SerializedName("data") val data: HomePageModel? = null,
                            @SerializedName("status") val status: Boolean? = null
)

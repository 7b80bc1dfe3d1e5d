/*
 * Gson envelope for a block list plus status flag; either is null when missing.
 */
package com.jalrelix.sanj.news.model.block

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class BlockResponse(@SerializedName("data") val data: ArrayList<BlockDataItem>? = null,
                         @SerializedName("status") val status: Boolean? = null)

/*
 * Pairs one block detail with a status flag; both are null when absent.
 */
package com.jalrelix.sanj.news.model.block

import com.google.gson.annotations.SerializedName

data class BlockDetailResponse(@SerializedName("data") val data: BlockDetailModel? = null,
                               @SerializedName("status") val status: Boolean? = null)

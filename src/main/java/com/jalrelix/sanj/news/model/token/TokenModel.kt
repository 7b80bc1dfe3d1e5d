package com.jalrelix.sanj.news.model.token

import com.google.gson.annotations.SerializedName

/**
 * The answer to api/store-fcm-token.
 */
data class TokenModel(@SerializedName("status") val status: Boolean? = null,
                      @SerializedName("message") val message: String? = null
)

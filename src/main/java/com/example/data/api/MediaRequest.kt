/*
 * Request body holding one required url, with a generated Moshi adapter.
 */
package com.example.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MediaRequest(
    val url: String
)

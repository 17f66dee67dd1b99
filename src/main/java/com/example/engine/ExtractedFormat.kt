/*
 * One download option: id, display label, file extension, URL, watermark flag.
 */
package com.example.engine

data class ExtractedFormat(
    val id: String,
    val quality: String,
    val format: String,
    val url: String,
    val isNoWatermark: Boolean
)

/*
 * Immutable record of one extracted media item: title, author, source URL, duration, a format
 * list, and nullable cover, video and audio links.
 */
package com.example.engine

data class ExtractedMedia(
    val title: String,
    val author: String,
    val coverUrl: String?,
    val hdVideoUrl: String?,
    val sdVideoUrl: String?,
    val audioUrl: String?,
    val duration: Int,
    val originalUrl: String,
    val watermarkVideoUrl: String?,
    val availableFormats: List<ExtractedFormat>
)

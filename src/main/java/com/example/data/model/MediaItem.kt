/*
 * Describes one fetched media item with separate video and audio URLs, sizes in megabytes, and its
 * platform type.
 */
package com.example.data.model

/**
 * Timestamp defaults to construction time in epoch milliseconds.
 */
data class MediaItem(
    val id: String,
    val title: String,
    val author: String,
    val platform: PlatformType,
    val originalUrl: String,
    val videoUrl: String,
    val audioUrl: String,
    val coverUrl: String,
    val durationSeconds: Int,
    val videoSizeMb: Double,
    val audioSizeMb: Double,
    val resolution: String = "1080p Full HD",
    val timestamp: Long = System.currentTimeMillis()
)

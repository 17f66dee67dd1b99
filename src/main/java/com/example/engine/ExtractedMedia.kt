package com.example.engine

data class ExtractedMedia(
    val title: String,
    val author: String,
    val coverUrl: String?,
    val videoUrl1080p: String?,
    val videoUrl720p: String?,
    val audioUrl: String?,
    val durationSeconds: Int,
    val sourceUrl: String,
    val watermarkVideoUrl: String?,
    val formats: List<Map<String, Any?>>
)

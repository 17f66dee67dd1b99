package com.example.data.local

import androidx.compose.ui.graphics.Color

/**
 * Not a Room entity; colorBanner ties this class to Compose UI.
 */
data class LiveNewsArticle(
    val id: String,
    val headline: String,
    val sourceName: String,
    val category: String,
    val timestamp: String,
    val url: String,
    val summary: String,
    val colorBanner: Color,
    val imageUrl: String
)

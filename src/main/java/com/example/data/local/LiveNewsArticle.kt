package com.example.data.local

import androidx.compose.ui.graphics.Color

/**
 * Not a Room entity; badgeColor ties this class to Compose UI.
 */
data class LiveNewsArticle(
    val id: String,
    val title: String,
    val source: String,
    val category: String,
    val time: String,
    val url: String,
    val snippet: String,
    val badgeColor: Color,
    val imageUrl: String
)

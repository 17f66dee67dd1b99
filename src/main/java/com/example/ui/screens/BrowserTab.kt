package com.example.ui.screens

/**
 * Equality covers id too, so two tabs with the same url stay distinct.
 */
data class BrowserTab(
    val id: String,
    val title: String,
    val url: String
)

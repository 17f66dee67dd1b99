package com.example.ui.screens

import com.example.data.model.PlatformType

/**
 * A saved link; as a data class, equality compares title, url and platform.
 */
data class BrowserShortcut(
    val title: String,
    val url: String,
    val platform: PlatformType
)

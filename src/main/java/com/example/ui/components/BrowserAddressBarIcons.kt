/*
 * Holds two composable lambdas that each draw one Material icon in the same fixed grey tint, at 16
 * dp and 24 dp respectively.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal val clearIconContent: @Composable () -> Unit = {
    Icon(
        Icons.Default.Close,
        contentDescription = "Clear",
        modifier = Modifier.size(16.dp),
        tint = Color(0xFF5F6368)
    )
}

/**
 * The description is what accessibility services announce for this icon.
 */
internal val downloadMediaIconContent: @Composable () -> Unit = {
    Icon(
        Icons.Default.FileDownload,
        contentDescription = "Download Video/Media",
        modifier = Modifier.size(24.dp),
        tint = Color(0xFF5F6368)
    )
}

package com.example.ui.components

import androidx.compose.ui.graphics.vector.ImageVector
import com.example.ui.screens.AppTab

/** One entry of the bottom bar: filled icon when selected, outlined otherwise. */
data class NavigationTabItem(
    val tab: AppTab,
    val title: String,
    val filledIcon: ImageVector,
    val outlinedIcon: ImageVector,
    val testTag: String
)

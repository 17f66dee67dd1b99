package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Carries isDark alongside the colours, so each palette states which mode it belongs to.
 */
data class AppColors(
    val isDark: Boolean,
    val background: Color,
    val surface: Color,
    val surfaceVariant: Color,
    val card: Color,
    val cardBorder: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val primary: Color,
    val onPrimary: Color,
    val secondary: Color,
    val accent: Color,
    val divider: Color
)

package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.ui.theme.AppTheme

/**
 * The RowScope receiver lets this fill a Material3 button's content slot. Being a top-level val,
 * one instance serves every use.
 */
val clearTextButtonLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = "Clear",
        color = Color(0xFFEF4444),
        fontWeight = FontWeight.Bold
    )
}

val cancelTextButtonLambda: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}

/**
 * AppTheme.isDark() is read inside the lambda, so the tint follows the current theme at each
 * composition, not at initialization.
 */
val sheetBackIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        tint = if (AppTheme.isDark()) Color.White else Color(0xFF1E293B)
    )
}

/**
 * Both branches are opaque ARGB Longs, and the chosen one is wrapped in a single Color call.
 */
val clearIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Delete,
        contentDescription = "Clear",
        tint = Color(if (AppTheme.isDark()) 0xFFA1A1AA else 0xFF64748B)
    )
}

val dividerLambda: @Composable () -> Unit = {
    HorizontalDivider(
        thickness = 1.dp,
        color = Color(if (AppTheme.isDark()) 0xFF27272A else 0xFFE2E8F0)
    )
}

val closeIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Delete",
        modifier = Modifier.size(16.dp),
        tint = Color(if (AppTheme.isDark()) 0xFF71717A else 0xFF94A3B8)
    )
}

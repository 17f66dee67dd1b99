/*
 * Composable label for a platform filter entry, drawn as padded 11sp text.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.AppTheme

internal class PlatformFilterLabel(val isSel: Boolean, val plat: String) : @Composable () -> Unit {
    /**
     * Selection drives both styling choices: a selected entry uses the theme's primary color and
     * bold weight, otherwise textSecondary and normal weight.
     */
    @Composable override operator fun invoke() { Text(plat, modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
            color = if (isSel) AppTheme.colors.primary else AppTheme.colors.textSecondary,
            fontSize = 11.sp, fontWeight = if (isSel) FontWeight.Bold else FontWeight.Normal) }
}

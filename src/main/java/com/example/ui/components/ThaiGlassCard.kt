/*
 * Draws a translucent "glass" card whose border can carry an animated rainbow gradient.
 * rememberRunningGlowBorderBrush drives a 0-to-1 progress value forever and rebuilds a repeating
 * linear gradient whose window slides diagonally as progress moves. ThaiGlassCard takes that brush
 * for its border stroke and layers a tinted shadow, a clip to the shape, a glass gradient and a
 * water tint behind the caller's content. Both functions read AppTheme.isDark to choose between
 * dark and light palettes.
 */
package com.example.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.example.ui.theme.AppTheme

@Composable
fun rememberRunningGlowBorderBrush(
    durationMillis: Int = 3600,
    isDark: Boolean = AppTheme.isDark
): Brush {
    // The transition moves progress from 0 to 1 linearly over durationMillis, then jumps back to 0
    // (Restart), so each cycle is one full slide of the gradient.
    val infiniteTransition = rememberInfiniteTransition(label = "runningGlowBorder")
    val progress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "progress"
    )

    // Keyed on progress, so a new Brush is built on every animation frame where progress changes;
    // isDark in the key swaps the palette as soon as the theme flips.
    return remember(progress, isDark) {
        // Each palette starts and ends on the same color, so where one repeated tile meets the
        // next there is no visible seam.
        val colors = if (isDark) {
            listOf(
                Color(0xFF00E5FF).copy(alpha = 0.85f), // Cyan
                Color(0xFF38BDF8).copy(alpha = 0.5f),  // Sky blue
                Color(0xFF818CF8).copy(alpha = 0.65f), // Indigo
                Color(0xFFA855F7).copy(alpha = 0.8f),  // Purple
                Color(0xFFEC4899).copy(alpha = 0.6f),  // Pink
                Color(0xFF10B981).copy(alpha = 0.75f), // Emerald
                Color(0xFF00E5FF).copy(alpha = 0.85f)  // Seamless loop split
            )
        } else {
            listOf(
                Color(0xFF0284C7).copy(alpha = 0.75f), // Blue
                Color(0xFF00B4D8).copy(alpha = 0.65f), // Cyan
                Color(0xFF7C3AED).copy(alpha = 0.55f), // Violet
                Color(0xFFDB2777).copy(alpha = 0.45f), // Pink
                Color(0xFF059669).copy(alpha = 0.65f), // Emerald
                Color(0xFF0284C7).copy(alpha = 0.75f)  // Seamless split
            )
        }
        // These are fixed pixel lengths, not the card's size, so a card smaller than 1200 by 1000
        // px shows only part of one gradient tile at a time.
        val width = 1200f
        val height = 1000f
        // The gradient vector is always (1200, 1000) and repeats beyond its ends; it slides along
        // itself by one whole vector per cycle, so the restart matches the end. At progress 0.5,
        // start is (600, 500) and end is (1800, 1500).
        Brush.linearGradient(
            colors = colors,
            start = Offset(x = progress * width, y = progress * height),
            end = Offset(x = (progress + 1f) * width, y = (progress + 1f) * height),
            tileMode = TileMode.Repeated
        )
    }
}

@Composable
fun ThaiGlassCard(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(22.dp),
    elevation: Dp = 8.dp,
    borderWidth: Dp = 1.3.dp,
    tintWaterColor: Color = if (AppTheme.isDark) {
        // This default is computed at the call site from AppTheme.isDark, so callers who pass
        // nothing get a tint matching the current theme.
        Color(0xFF0369A1).copy(alpha = 0.08f)
    } else {
        Color(0xFF0284C7).copy(alpha = 0.05f)
    },
    enableGlowingBorder: Boolean = true,
    content: @Composable BoxScope.() -> Unit
) {
    val isDark = AppTheme.isDark
    // Called on every composition whatever enableGlowingBorder is, which keeps the order of
    // remembered state the same between recompositions.
    val runningGlowBrush = rememberRunningGlowBorderBrush(isDark = isDark)
    
    // Glass background gradient
    val glassGradient = remember(isDark) {
        if (isDark) {
            Brush.linearGradient(
                colors = listOf(
                    Color(0xFF0F1A33).copy(alpha = 0.62f),
                    Color(0xFF1E2D4A).copy(alpha = 0.50f),
                    Color(0xFF0A1326).copy(alpha = 0.65f)
                )
            )
        } else {
            Brush.linearGradient(
                colors = listOf(
                    Color.White.copy(alpha = 0.70f),
                    Color(0xFFF0F9FF).copy(alpha = 0.55f),
                    Color.White.copy(alpha = 0.65f)
                )
            )
        }
    }
    
    // Shadow colors tint the elevation glow; dark mode uses stronger alphas (0.16 and 0.35 against
    // 0.10 and 0.18) so the glow stays visible on a dark backdrop.
    val shadowAmbientColor = if (isDark) Color(0xFF00E5FF).copy(alpha = 0.16f) else Color(0xFF0284C7).copy(alpha = 0.10f)
    val shadowSpotColor = if (isDark) Color(0xFF0070F3).copy(alpha = 0.35f) else Color(0xFF0284C7).copy(alpha = 0.18f)
    
    // Apply borders
    val borderStroke = BorderStroke(borderWidth, runningGlowBrush)

    // shadow comes before clip and uses clip = false, so the shadow spreads outside the shape
    // while the backgrounds after the clip stay inside it; the tint is painted over the glass
    // gradient.
    Box(
        modifier = modifier
            .shadow(
                elevation = elevation,
                shape = shape,
                clip = false,
                ambientColor = shadowAmbientColor,
                spotColor = shadowSpotColor
            )
            .clip(shape)
            .background(glassGradient)
            .background(tintWaterColor)
            .then(
                if (enableGlowingBorder) {
                    Modifier.border(borderStroke, shape)
                } else {
                    // A two-stop gradient of the same color gives a solid cardBorder stroke while
                    // still passing a Brush, matching the glowing branch.
                    Modifier.border(
                        BorderStroke(
                            borderWidth,
                            Brush.linearGradient(
                                colors = listOf(AppTheme.colors.cardBorder, AppTheme.colors.cardBorder)
                            )
                        ),
                        shape
                    )
                }
            )
    ) {
        // content runs in BoxScope, so callers can align children inside the card.
        content()
    }
}

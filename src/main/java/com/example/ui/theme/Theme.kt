/*
 * Picks the dark or light palette and can swap its primary colour for an accent given as a hex
 * string. It then publishes the result two ways: through the app's own composition locals and
 * through the Material3 color scheme. The same override is applied to both, so custom-coloured
 * widgets and Material components agree on primary.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Code read outside MyApplicationTheme falls back to the dark palette; being static, a new value
 * recomposes the whole subtree under the provider.
 */
val LocalAppColors = staticCompositionLocalOf { DarkAppColors }
/**
 * The default of true matches the dark fallback above.
 */
val LocalIsDarkMode = compositionLocalOf { true }

// ─── MATERIAL3 COLOR SCHEMES ──────────────────────────────────────────────────
private val DarkColorScheme = darkColorScheme(
    primary = NeonCyan,
    onPrimary = Color(0xFF021727),
    primaryContainer = Color(0xFF0F2B48),
    onPrimaryContainer = Color(0xFFC7EBFF),
    secondary = NeonTeal,
    onSecondary = Color(0xFF003822),
    secondaryContainer = Color(0xFF054F33),
    onSecondaryContainer = Color(0xFF86F7C8),
    tertiary = ElectricBlue,
    background = DarkBackground,
    onBackground = TextPrimary,
    surface = DarkSurface,
    onSurface = TextPrimary,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = TextSecondary,
    outline = DarkCardBorder
)

private val LightColorScheme = lightColorScheme(
    primary = OceanPrimary,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE0F2FE),
    onPrimaryContainer = Color(0xFF0369A1),
    secondary = OceanSecondary,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFCCFBF1),
    onSecondaryContainer = Color(0xFF0F766E),
    tertiary = ElectricBlue,
    background = LightBackground,
    onBackground = LightTextPrimary,
    surface = LightSurface,
    onSurface = LightTextPrimary,
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = LightTextSecondary,
    outline = LightCardBorder
)

/**
 * accentHex goes to android.graphics.Color.parseColor, which accepts forms like "#FF5722" and
 * throws IllegalArgumentException for text it cannot parse.
 */
@Composable
fun MyApplicationTheme(
    isDarkTheme: Boolean = true,
    accentHex: String? = null,
    content: @Composable () -> Unit
) {
    // The accent chosen in Theme selection replaces the palette's primary colour
    val accent = accentHex?.let { Color(android.graphics.Color.parseColor(it)) }
    // copy changes only primary; onPrimary keeps the palette's value, and a null accent leaves the
    // palette untouched.
    val appColors = (if (isDarkTheme) DarkAppColors else LightAppColors).let { if (accent != null) it.copy(primary = accent) else it }
    // Mirrors the override on the Material scheme so both sources report the same primary.
    val colorScheme = (if (isDarkTheme) DarkColorScheme else LightColorScheme).let { if (accent != null) it.copy(primary = accent) else it }

    // Wrapping MaterialTheme lets content read both the locals and MaterialTheme.colorScheme.
    CompositionLocalProvider(
        LocalAppColors provides appColors,
        LocalIsDarkMode provides isDarkTheme
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content
        )
    }
}

package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// ─── DARK ATMOSPHERIC PALETTE (Refined with translucent cards) ────────────────
// Base background is transparent so whatever is drawn behind the theme shows through
val DarkBackground           = Color.Transparent            // Base transparent
val DarkSurface              = Color(0xFF0B172E).copy(alpha = 0.65f) // Dark glass surface container
val DarkSurfaceVariant       = Color(0xFF112242).copy(alpha = 0.55f) // Stronger glass layer

// Cards are translucent (frosted glass look)
val DarkCard                 = Color(0xFF0D1B36).copy(alpha = 0.65f) // Glass card fill
val DarkCardBorder           = Color(0xFF38BDF8).copy(alpha = 0.35f) // Glowing frosted border

val DarkDivider              = Color(0xFF38BDF8).copy(alpha = 0.20f)

val TextPrimary              = Color(0xFFF8FAFC)                    // Snow white typography
val TextSecondary            = Color(0xFF94A3B8)                    // Sky silver
val TextMuted                = Color(0xFF64748B)                    // Muted slate silver

// ─── LIGHT ATMOSPHERIC PALETTE (Elegant Glass) ────────────────────────────────
val LightBackground          = Color.Transparent            // Transparent backdrop
val LightSurface             = Color(0xFFFFFFFF).copy(alpha = 0.72f) // Frosty white surface container
val LightSurfaceVariant      = Color(0xFFF0F9FF).copy(alpha = 0.65f) // Cool-sky-blue variant container
val LightCard                = Color(0xFFFFFFFF).copy(alpha = 0.75f) // Frost card stack
val LightCardBorder          = Color(0xFF0284C7).copy(alpha = 0.30f) // Ocean blue outline bounds
val LightDivider             = Color(0xFF0284C7).copy(alpha = 0.18f)

val LightTextPrimary         = Color(0xFF0A192F)                    // High contrast deep navy
val LightTextSecondary       = Color(0xFF1E3A5F)                    // Dark sky slate
val LightTextMuted           = Color(0xFF475569)                    // Soft blue gray

// ─── CYBER-FROST ACCENTS ──────────────────────────────────────────────────────
val NeonCyan                 = Color(0xFF00D2FF)                    // Glowing cyber cyan
val SkyBlueGlow              = Color(0xFF38BDF8)                    // Sky blue core glow
val ElectricBlue             = Color(0xFF0070F3)                    // Electric blue
val RoyalAzure               = Color(0xFF2563EB)                    // Vibrant royal blue structure

val NeonTeal                 = Color(0xFF00F5A0)
val NeonGreen                = Color(0xFF10B981)                    // Cyber spring emerald
val NeonPurple               = Color(0xFFA855F7)                    // Electrical violet

val SunsetRose               = Color(0xFFF43F5E)
val ErrorRed                 = Color(0xFFEF4444)

// Extended glacier paints
val OceanPrimary             = Color(0xFF0284C7)
val OceanSecondary           = Color(0xFF0EA5E9)

// ─── UTILITY: Profile streak badge ────────────────────────────────────────────
val BadgeBgGreen             = Color(0xFF063327).copy(alpha = 0.75f) // Translucent dark green
val BadgeBorderGreen         = Color(0xFF065F46)                    // Deep green bounds
val BadgeTextGreen           = Color(0xFF34D399)                    // Bright emerald text

// ─── ACTION BUTTONS GRADIENTS ─────────────────────────────────────────────────
val ActionButtonGradientStart = Color(0xFF00D2FF)
val ActionButtonGradientEnd   = Color(0xFF00B4D8)

val DarkAppColors = AppColors(
    isDark = true,
    background = DarkBackground,
    surface = DarkSurface,
    surfaceVariant = DarkSurfaceVariant,
    card = DarkCard,
    cardBorder = DarkCardBorder,
    textPrimary = TextPrimary,
    textSecondary = TextSecondary,
    textMuted = TextMuted,
    primary = NeonCyan,
    onPrimary = Color(0xFF021727), // Deep navy contrast
    secondary = NeonTeal,
    accent = ElectricBlue,
    divider = DarkDivider
)

val LightAppColors = AppColors(
    isDark = false,
    background = LightBackground,
    surface = LightSurface,
    surfaceVariant = LightSurfaceVariant,
    card = LightCard,
    cardBorder = LightCardBorder,
    textPrimary = LightTextPrimary,
    textSecondary = LightTextSecondary,
    textMuted = LightTextMuted,
    primary = OceanPrimary,
    onPrimary = Color.White,
    secondary = OceanSecondary,
    accent = NeonCyan,
    divider = LightDivider
)

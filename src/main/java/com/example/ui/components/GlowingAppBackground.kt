/*
 * Draws a full-screen background behind the supplied content and animates effects over it. The
 * selected wallpaper ID is read from the repository and resolved to a wallpaper object. One
 * infinite transition drives four looping values that the drawing code reads. If the wallpaper
 * exists and has a non-blank image URL, three layers are stacked: the image, a tint, and a Canvas
 * with sun, water or star effects chosen by ID. Otherwise only the themed gradient shows, plus
 * shimmering glow spots in dark mode. The caller's content is always composed last, so it sits
 * above every layer.
 */
package com.example.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.data.repository.MediaRepository
import com.example.ui.theme.AppTheme
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Global app background.
 *
 * Features:
 *  - The selected wallpaper image fills the screen behind all content.
 *  - For known wallpapers, animated sun glow, water ripples, glints or stars are drawn on a
 *    Canvas above the image.
 *  - A saturation-boosting color matrix filter is applied to the wallpaper image.
 *  - A gradient fallback (with soft glowing spots in dark mode) when no wallpaper is chosen.
 */
@Composable
fun GlowingAppBackground(
    repository: MediaRepository,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // Collecting the state here makes this composable recompose whenever the selected ID changes,
    // which in turn re-keys the lookup below and the effect choice in the Canvas.
    val selectedWallpaperId by repository.selectedWallpaperId.collectAsState()
    val isDark = AppTheme.isDark

    // Resolve current wallpaper object safely based on ID
    val currentWallpaper = remember(selectedWallpaperId) {
        // The search reruns only when the ID changes. A missing match yields null, which sends
        // rendering to the fallback branch.
        repository.availableWallpapers.find { it.id == selectedWallpaperId }
    }

    // All four animated values below come from this single transition, so they start together and
    // keep running while this composable stays in composition.
    val infiniteTransition = rememberInfiniteTransition(label = "live_wallpaper_env")

    // Continuous phase driving water ripples, glints and star twinkle
    val wavePhase by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 2f * PI.toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(7000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "wave_phase"
    )

    // Sun breathing pulse for sunrise focal points
    val sunPulse by infiniteTransition.animateFloat(
        initialValue = 0.72f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(4800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "sun_pulse"
    )

    // Slow sway for sun rays
    val raySway by infiniteTransition.animateFloat(
        initialValue = -0.05f,
        targetValue = 0.05f,
        animationSpec = infiniteRepeatable(
            animation = tween(6200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "ray_sway"
    )

    // Slow cyclic shimmer for animated focal points
    val shimmerAlpha by infiniteTransition.animateFloat(
        initialValue = 0.14f,
        targetValue = 0.26f,
        animationSpec = infiniteRepeatable(
            animation = tween(3500, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "shimmer_alpha"
    )

    // Color matrix filter: boost saturation for high-vibrance wallpaper
    val vividColorFilter = remember {
        // Created once with no key and reused across recompositions. A saturation factor above 1
        // pushes colors away from gray. It is applied only to the wallpaper image, not to the
        // overlays or effects.
        ColorFilter.colorMatrix(
            ColorMatrix().apply {
                // A value of 1 would leave colors unchanged and 0 would make them grayscale; 1.18
                // strengthens existing color by about 18 percent.
                setToSaturation(1.18f)
            }
        )
    }

    // Children draw in declaration order above this Box's own gradient. That gradient is visible
    // only where nothing covers it, for example before the image loads or in the fallback branch.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                brush = if (isDark) {
                    // In a vertical gradient with three colors and no stops given, the colors are
                    // spread evenly from the top edge, through the middle, to the bottom edge.
                    Brush.verticalGradient(
                        colors = listOf(
                            Color(0xFF060D1E),
                            Color(0xFF0A1733),
                            Color(0xFF050B18)
                        )
                    )
                } else {
                    Brush.verticalGradient(
                        colors = listOf(
                            Color(0xFFF0F6FF),
                            Color(0xFFE4F0FE),
                            Color(0xFFF0F6FF)
                        )
                    )
                }
            )
    ) {
        // A null wallpaper, a null URL and a blank URL all fall to the fallback branch. This null
        // check also lets the image URL be read directly below.
        if (currentWallpaper != null && !currentWallpaper.imageUrl.isNullOrBlank()) {
            // Layer 1: The actual fullscreen wallpaper image
            Box(modifier = Modifier.fillMaxSize()) {
                // Crop scales the image, keeping its aspect ratio, until it covers the whole box,
                // and cuts off whatever overflows.
                AsyncImage(
                    model = currentWallpaper.imageUrl,
                    contentDescription = "Background Wallpaper",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    colorFilter = vividColorFilter
                )

                // Layer 2: Subtle color overlay over the wallpaper.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            brush = if (isDark) {
                                // Drawn over the image so the wallpaper picks up a light tint that
                                // follows the theme. The darker or lighter shade is chosen by
                                // isDark, the same way as the outer gradient.
                                Brush.verticalGradient(
                                    colors = listOf(
                                        Color(0x1F020612),
                                        Color(0x0D020612),
                                        Color(0x26020816)
                                    )
                                )
                            } else {
                                Brush.verticalGradient(
                                    colors = listOf(
                                        Color(0x14FFFFFF),
                                        Color(0x05FFFFFF),
                                        Color(0x18F0F8FF)
                                    )
                                )
                            }
                        )
                )

                // Layer 3: Animated focal points drawn on a Canvas for the known wallpapers.
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // Canvas size is in pixels. Every position below is a fraction of width or
                    // height, so the effects scale with the screen.
                    val width = size.width
                    val height = size.height

                    // Determine which effects the active wallpaper gets
                    val hasWater = selectedWallpaperId == "mountain_aurora" ||
                        selectedWallpaperId == "lake_reflection"
                    // mountain_aurora and lake_reflection get both sun and water effects,
                    // misty_peaks gets only the sun, and neon_mountain gets only stars. Any other
                    // ID gets no effects, so the Canvas draws nothing.
                    val hasSunrise = selectedWallpaperId == "mountain_aurora" ||
                        selectedWallpaperId == "misty_peaks" || selectedWallpaperId == "lake_reflection"
                    val hasStars = selectedWallpaperId == "neon_mountain"

                    // ── A. Pulsing sun glow focal point ──
                    if (hasSunrise) {
                        // Because hasSunrise gates this block, the else branch is reached only for
                        // mountain_aurora.
                        val sunCenter = when (selectedWallpaperId) {
                            "misty_peaks" -> Offset(width * 0.78f, height * 0.16f)
                            "lake_reflection" -> Offset(width * 0.54f, height * 0.24f)
                            else -> Offset(width * 0.72f, height * 0.20f)
                        }
                        // The glow radius breathes with sunPulse. On a canvas 1080 px wide it
                        // moves between 1080 × 0.52 × 0.72 ≈ 404 px and 561.6 px.
                        val sunRadius = width * 0.52f * sunPulse

                        // Warm outer glow
                        drawCircle(
                            brush = Brush.radialGradient(
                                colors = listOf(
                                    Color(0xFFFFE599).copy(alpha = 0.22f * sunPulse),
                                    Color(0xFFFFB74D).copy(alpha = 0.11f * sunPulse),
                                    Color.Transparent
                                ),
                                center = sunCenter,
                                radius = sunRadius
                            ),
                            radius = sunRadius,
                            center = sunCenter
                        )

                        // Crisp radiant rays fanning from the sun
                        val rayAngles = listOf(0.55f, 0.85f, 1.18f, 1.52f, 1.92f)
                        // Angles are in radians, and screen y grows downward, so positive sines
                        // point below the sun. The range 0.55 to 1.92 fans the rays from
                        // down-right to slightly down-left. Even-indexed rays sway with raySway
                        // and odd ones sway the opposite way at 0.8 strength, so neighboring rays
                        // move apart and back together.
                        rayAngles.forEachIndexed { i, rayAngle ->
                            val baseAngle = rayAngle + raySway * (if (i % 2 == 0) 1f else -0.8f)
                            // This is the half-angle of each wedge, so every ray is a 0.17 rad
                            // triangle.
                            val spread = 0.085f
                            // Ray length comes from height rather than width, so on tall screens
                            // the rays reach past the glow circle.
                            val rayLength = height * 0.58f
                            val a1 = Offset(
                                sunCenter.x + (cos(baseAngle - spread) * rayLength),
                                sunCenter.y + (sin(baseAngle - spread) * rayLength)
                            )
                            val a2 = Offset(
                                sunCenter.x + (cos(baseAngle + spread) * rayLength),
                                sunCenter.y + (sin(baseAngle + spread) * rayLength)
                            )
                            // This builds a triangle from the sun center to the two far corners.
                            // close() adds the third edge so the shape can be filled.
                            val rayPath = Path().apply {
                                moveTo(sunCenter.x, sunCenter.y)
                                lineTo(a1.x, a1.y)
                                lineTo(a2.x, a2.y)
                                close()
                            }
                            // drawPath fills by default. The radial gradient is centered on the
                            // sun with a radius equal to the ray length, so each ray fades to
                            // transparent at its tip.
                            drawPath(
                                path = rayPath,
                                brush = Brush.radialGradient(
                                    colors = listOf(
                                        Color(0xFFFFE082).copy(alpha = 0.10f * sunPulse),
                                        Color(0xFFFFCC80).copy(alpha = 0.03f),
                                        Color.Transparent
                                    ),
                                    center = sunCenter,
                                    radius = rayLength
                                )
                            )
                        }
                    }

                    // ── B. Water ripple lines ──
                    // Layered luminous ripple arcs drifting horizontally across the lower part of the scene.
                    if (hasWater) {
                        // Eight bands, with t running 0, 0.125 … 0.875 and never reaching 1. baseY
                        // therefore spans from 0.64 to 0.9025 of the height.
                        val bandCount = 8
                        for (i in 0 until bandCount) {
                            val t = i.toFloat() / bandCount
                            // Each band sits lower down and drifts independently
                            val baseY = height * (0.64f + t * 0.30f)
                            // Each band drifts up to ±4.5% of width. A phase offset of 0.9 rad per
                            // band keeps neighboring bands out of step.
                            val drift = sin(wavePhase + i * 0.9f) * (width * 0.045f)
                            // The span grows from 0.45 to 0.8175 of width for lower bands.
                            // Example: with width 1000, band 0 and zero drift, the span is 450,
                            // startX is 275 and endX is 725, which centers it.
                            val spanFrac = 0.45f + (t * 0.42f)
                            val startX = width * (1f - spanFrac) * 0.5f + drift
                            val endX = startX + width * spanFrac

                            // Soft luminous arc spanning the band
                            val bandPath = Path().apply {
                                moveTo(startX, baseY)
                                val midX = (startX + endX) * 0.5f
                                // Crest amplitude goes from 3 to 6.5 pixels, in raw pixels rather
                                // than dp. This is the control-point offset; a quadratic curve
                                // actually bends to half of it at its midpoint.
                                val crest = (4f * t + 3f) *
                                    sin(wavePhase * 1.3f + i)
                                // The path stays open and is only stroked, so it draws as a single
                                // arc line.
                                quadraticBezierTo(midX, baseY + crest, endX, baseY)
                            }

                            // Horizontal gradient that fades out at both ends of the ripple.
                            val bandAlpha = 0.16f - t * 0.06f
                            // The gradient runs exactly from startX to endX, so each arc fades out
                            // at both ends. Peak opacity drops from 0.16 to about 0.11 for lower
                            // bands, while stroke width grows from 2.2 dp to about 4.4 dp.
                            drawPath(
                                path = bandPath,
                                brush = Brush.horizontalGradient(
                                    colors = listOf(
                                        Color.Transparent,
                                        Color(0xFF7DD3FC).copy(alpha = 0.14f - 0.05f * t),
                                        Color.White.copy(alpha = bandAlpha),
                                        Color(0xFF38BDF8).copy(alpha = 0.12f - 0.04f * t),
                                        Color.Transparent
                                    ),
                                    startX = startX,
                                    endX = endX
                                ),
                                style = Stroke(
                                    width = (2.2f + t * 2.5f).dp.toPx(),
                                    cap = StrokeCap.Round
                                )
                            )
                        }

                        // Sparkle glints — tiny bright dashes that shimmer over the water
                        val glintCount = 10
                        for (i in 0 until glintCount) {
                            // The modulo wraps positions only for i = 9, since 0.783 mod 0.78 ≈
                            // 0.003, which moves that glint back to about 0.12 of width. The other
                            // glints step diagonally to the right and downward.
                            val gx = width * ((0.12f + (i * 0.087f) % 0.78f))
                            // i × 0.031 stays below 0.28 for every i up to 9, so there is no wrap.
                            // Glints sit between 0.66 and about 0.94 of the height.
                            val gy = height * (0.66f + ((i * 0.031f) % 0.28f))
                            // This maps a sine from −1..1 to 0..1. The doubled phase makes each
                            // glint flicker twice per 7-second cycle, and the offset of 1.4 rad
                            // per glint keeps them out of step.
                            val shimmer = (sin(wavePhase * 2f + i * 1.4f) + 1f) * 0.5f
                            val glintAlpha = 0.28f * shimmer
                            // Each glint is a dash 28 dp long, centered on gx, with opacity
                            // between 0 and 0.28.
                            drawLine(
                                color = Color.White.copy(alpha = glintAlpha),
                                start = Offset(gx - 14.dp.toPx(), gy),
                                end = Offset(gx + 14.dp.toPx(), gy),
                                strokeWidth = 1.6f.dp.toPx(),
                                cap = StrokeCap.Round
                            )
                        }
                    }

                    // ── C. Twinkling stars ──
                    if (hasStars) {
                        for (i in 0 until 14) {
                            // With the modulo wrap, for example at i = 7 where 0.959 mod 0.86 =
                            // 0.099, the stars scatter across the width instead of lining up.
                            val sx = width * ((0.08f + (i * 0.137f) % 0.86f))
                            // The y position wraps at 0.36, for example at i = 6 where 0.426
                            // becomes 0.066. This keeps every star within the top 0.42 of the
                            // height.
                            val sy = height * ((0.06f + (i * 0.071f) % 0.36f))
                            // Uses the same 0..1 mapping as the glints, with a 1.8× phase speed
                            // and a 1.7 rad offset per star. Opacity ranges from 0 to 0.55.
                            val twinkle = (sin(wavePhase * 1.8f + i * 1.7f) + 1f) * 0.5f
                            // Star radius cycles through 1.4, 2.0 and 2.6 dp according to i % 3.
                            drawCircle(
                                color = Color(0xFFE0F2FE).copy(alpha = 0.55f * twinkle),
                                radius = (1.4f + (i % 3) * 0.6f).dp.toPx(),
                                center = Offset(sx, sy)
                            )
                        }
                    }
                }
            }
        } else {
            // Fallback styling when no wallpaper is shown: soft glowing spots in dark mode
            if (isDark) {
                // In light mode the fallback is just the outer gradient. Each spot has a fixed dp
                // size and is offset past a screen edge or corner, so it reads as a partial glow.
                // With no center or radius given, the radial gradient is centered in the box.
                Box(
                    modifier = Modifier
                        .size(340.dp)
                        .align(Alignment.TopEnd)
                        .offset(x = 100.dp, y = (-60).dp)
                        .alpha(shimmerAlpha)
                        .background(
                            brush = Brush.radialGradient(
                                colors = listOf(
                                    Color(0xFF00D2FF),
                                    Color(0xFF0284C7).copy(alpha = 0.5f),
                                    Color.Transparent
                                )
                            )
                        )
                )

                // Opacity is 0.85 × shimmerAlpha, from about 0.12 to 0.22, so this spot pulses in
                // step with the first but fainter.
                Box(
                    modifier = Modifier
                        .size(380.dp)
                        .align(Alignment.CenterStart)
                        .offset(x = (-120).dp, y = 50.dp)
                        .alpha(shimmerAlpha * 0.85f)
                        .background(
                            brush = Brush.radialGradient(
                                colors = listOf(
                                    Color(0xFF0070F3),
                                    Color(0xFF1E3A8A).copy(alpha = 0.4f),
                                    Color.Transparent
                                )
                            )
                        )
                )

                // Opacity is 0.7 × shimmerAlpha, from about 0.10 to 0.18, making this the faintest
                // of the three spots.
                Box(
                    modifier = Modifier
                        .size(300.dp)
                        .align(Alignment.BottomEnd)
                        .offset(x = 60.dp, y = 80.dp)
                        .alpha(shimmerAlpha * 0.7f)
                        .background(
                            brush = Brush.radialGradient(
                                colors = listOf(
                                    Color(0xFF00E5FF),
                                    Color(0xFF0369A1).copy(alpha = 0.35f),
                                    Color.Transparent
                                )
                            )
                        )
                )
            }
        }

        // Render app sheets / screen UI directly on top
        content()
    }
}

/*
 * Draws a platform's logo with Compose vector shapes instead of image assets. PlatformBrandIcon
 * sizes and clips a Box, and its Canvas passes the canvas width and height in pixels to one
 * DrawScope extension chosen by PlatformType. Each draw function first fills the whole canvas with
 * a background color or gradient, then paints shapes whose positions, radii and stroke widths are
 * fractions of w and h, so the logo scales with the requested size. Paint order inside each
 * function matters because later shapes cover earlier ones, and several logos make holes by
 * painting the background color again on top. The draw functions share no state and are public
 * DrawScope extensions, so any Canvas can call them.
 */
package com.example.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.data.model.PlatformType

/**
 * The size parameter sets both width and height in Dp, and the corner clip is a quarter of it, so
 * the default 36dp icon gets 9dp corners. Caller modifiers come first in the chain, so they wrap
 * the sized and clipped box.
 */
@Composable
fun PlatformBrandIcon(
    platform: PlatformType,
    modifier: Modifier = Modifier,
    size: Dp = 36.dp
) {
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(size * 0.25f)),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The Dp parameter named size shadows the DrawScope property inside this lambda, so
            // this.size is needed to get the canvas Size in pixels. At density 3, a 36dp icon
            // gives w = h = 108px.
            val w = this.size.width
            val h = this.size.height
            // There is no else arm, so any constant added to PlatformType must be given its own
            // arm here.
            when (platform) {
                PlatformType.TIKTOK -> drawTikTokLogo(w, h)
                PlatformType.YOUTUBE -> drawYouTubeLogo(w, h)
                PlatformType.INSTAGRAM -> drawInstagramLogo(w, h)
                PlatformType.CAPCUT -> drawCapCutLogo(w, h)
                PlatformType.FACEBOOK -> drawFacebookLogo(w, h)
                PlatformType.X -> drawXLogo(w, h)
                PlatformType.SPOTIFY -> drawSpotifyLogo(w, h)
                PlatformType.PINTEREST -> drawPinterestLogo(w, h)
                PlatformType.REDDIT -> drawRedditLogo(w, h)
                PlatformType.SNAPCHAT -> drawSnapchatLogo(w, h)
                PlatformType.TELEGRAM -> drawTelegramLogo(w, h)
                PlatformType.SOUNDCLOUD -> drawSoundCloudLogo(w, h)
                PlatformType.THREADS -> drawThreadsLogo(w, h)
                PlatformType.TWITCH -> drawTwitchLogo(w, h)
                PlatformType.LINKEDIN -> drawLinkedInLogo(w, h)
                PlatformType.VIMEO -> drawVimeoLogo(w, h)
                PlatformType.DAILYMOTION -> drawDailymotionLogo(w, h)
                PlatformType.LIKEE -> drawLikeeLogo(w, h)
                PlatformType.KWAI -> drawKwaiLogo(w, h)
                PlatformType.BILIBILI -> drawBilibiliLogo(w, h)
                PlatformType.TUMBLR -> drawTumblrLogo(w, h)
                PlatformType.BANDCAMP -> drawBandcampLogo(w, h)
                PlatformType.MIXCLOUD -> drawMixcloudLogo(w, h)
                // CHROME and GENERIC share the globe drawing.
                PlatformType.CHROME, PlatformType.GENERIC -> drawWebGlobeLogo(w, h)
            }
        }
    }
}

/**
 * Draws three copies of one note-shaped path, each offset slightly, over a black fill.
 */
fun DrawScope.drawTikTokLogo(w: Float, h: Float) {
    // TikTok Brand color black and RGB stacked notes
    drawRect(color = Color.Black)

    val cx = w * 0.46f
    val cy = h * 0.52f
    // The note is laid out on a 48-unit grid scaled by s, so w = 96 gives s = 2. Because only w
    // sets the scale, the shape keeps its proportions even if the canvas is not square.
    val s = w / 48f

    // This local helper captures cx, cy and s, and dx, dy shift the whole note. The path runs from
    // the stem foot (3, 6) up to (3, -12), curves out to the flag tip at x = 13, comes back to the
    // stem top at (-1, -16), and goes down the left stem edge. Three cubics then round the note
    // head between x = -13 and 3 and return to the start.
    fun drawNote(dx: Float, dy: Float, color: Color) {
        val p = Path()
        p.moveTo(cx + dx + 3f * s, cy + dy + 6f * s)
        p.lineTo(cx + dx + 3f * s, cy + dy - 12f * s)
        p.cubicTo(cx + dx + 6f * s, cy + dy - 8f * s, cx + dx + 11f * s, cy + dy - 6f * s, cx + dx + 13f * s, cy + dy - 5f * s)
        p.lineTo(cx + dx + 13f * s, cy + dy - 9f * s)
        p.cubicTo(cx + dx + 9f * s, cy + dy - 10f * s, cx + dx + 5f * s, cy + dy - 13f * s, cx + dx + 3f * s, cy + dy - 16f * s)
        p.lineTo(cx + dx - 1f * s, cy + dy - 16f * s)
        p.lineTo(cx + dx - 1f * s, cy + dy + 2f * s)
        p.cubicTo(cx + dx - 3f * s, cy + dy - 1f * s, cx + dx - 7f * s, cy + dy - 1f * s, cx + dx - 10f * s, cy + dy + 2f * s)
        p.cubicTo(cx + dx - 13f * s, cy + dy + 5f * s, cx + dx - 12f * s, cy + dy + 10f * s, cx + dx - 8f * s, cy + dy + 12f * s)
        p.cubicTo(cx + dx - 4f * s, cy + dy + 13f * s, cx + dx + 2f * s, cy + dy + 11f * s, cx + dx + 3f * s, cy + dy + 6f * s)
        p.close()
        drawPath(p, color = color)
    }

    // Layers with Cyan and Pink
    drawNote(-1.5f * s, -1.5f * s, Color(0xFF25F4EE)) // Cyan
    drawNote(1.5f * s, 1.5f * s, Color(0xFFFE2C55)) // Hot Pink
    // White is drawn last, so it covers most of the cyan copy (shifted up-left) and the pink copy
    // (shifted down-right), which show only as edges. At w = 96 each shift is 3px.
    drawNote(0f, 0f, Color.White) // White
}

/**
 * The rounded red rect covers the full canvas, and a white triangle is filled on top of it.
 */
fun DrawScope.drawYouTubeLogo(w: Float, h: Float) {
    // Red rounded rect with white play triangle
    drawRoundRect(
        color = Color(0xFFFF0000),
        size = Size(w, h),
        cornerRadius = CornerRadius(w * 0.22f, h * 0.22f)
    )

    // The vertices are (0.40, 0.32), (0.68, 0.50) and (0.40, 0.68), so the triangle is symmetric
    // about y = 0.5. Its centroid is at x ≈ 0.493, which keeps it near the middle horizontally.
    val playPath = Path().apply {
        moveTo(w * 0.40f, h * 0.32f)
        lineTo(w * 0.68f, h * 0.50f)
        lineTo(w * 0.40f, h * 0.68f)
        close()
    }
    drawPath(path = playPath, color = Color.White)
}

/**
 * The gradient runs from the bottom-left corner (0, h) to the top-right corner (w, 0), so the
 * first color sits bottom-left and the last sits top-right.
 */
fun DrawScope.drawInstagramLogo(w: Float, h: Float) {
    // Gorgeous Instagram Gradient
    drawRect(
        brush = Brush.linearGradient(
            colors = listOf(
                Color(0xFF833AB4),
                Color(0xFFC13584),
                Color(0xFFE1306C),
                Color(0xFFFD1D1D),
                Color(0xFFF77737),
                Color(0xFFFCAF45)
            ),
            start = Offset(0f, h),
            end = Offset(w, 0f)
        )
    )

    // White outline of Instagram icon
    val pad = w * 0.22f
    // The outline is inset by pad = 0.22w on each side, so its box is 0.56w wide. The 0.08w stroke
    // is centered on that edge and spreads 0.04w both ways. pad is taken from w for both axes,
    // which assumes a square canvas.
    drawRoundRect(
        color = Color.White,
        topLeft = Offset(pad, pad),
        size = Size(w - pad * 2, h - pad * 2),
        cornerRadius = CornerRadius(w * 0.16f, h * 0.16f),
        style = Stroke(width = w * 0.08f)
    )
    // The lens ring has radius 0.16w and is centered on the canvas, and its stroke width matches
    // the outer outline.
    drawCircle(
        color = Color.White,
        radius = w * 0.16f,
        center = Offset(w * 0.5f, h * 0.5f),
        style = Stroke(width = w * 0.08f)
    )
    // This small filled dot sits near the top-right corner of the outline.
    drawCircle(
        color = Color.White,
        radius = w * 0.038f,
        center = Offset(w * 0.69f, h * 0.31f)
    )
}

/**
 * Two stroked four-point outlines are stacked vertically on a near-black fill.
 */
fun DrawScope.drawCapCutLogo(w: Float, h: Float) {
    // CapCut black brand logo
    drawRect(color = Color(0xFF0F0F12))

    // Drawing CapCut representative icon shape
    val stroke = w * 0.10f
    // The upper shape spans y 0.22 to 0.52 and the lower one spans 0.48 to 0.78. The bottom point
    // of the first and the top point of the second therefore cross in the band between 0.48 and
    // 0.52, which links the two shapes.
    val upperRhombus = Path().apply {
        moveTo(w * 0.22f, h * 0.38f)
        lineTo(w * 0.50f, h * 0.22f)
        lineTo(w * 0.78f, h * 0.38f)
        lineTo(w * 0.50f, h * 0.52f)
        close()
    }
    drawPath(upperRhombus, color = Color.White, style = Stroke(width = stroke, cap = StrokeCap.Round))

    val lowerRhombus = Path().apply {
        moveTo(w * 0.22f, h * 0.62f)
        lineTo(w * 0.50f, h * 0.48f)
        lineTo(w * 0.78f, h * 0.62f)
        lineTo(w * 0.50f, h * 0.78f)
        close()
    }
    drawPath(lowerRhombus, color = Color.White, style = Stroke(width = stroke, cap = StrokeCap.Round))
}

/**
 * The white letter path touches the bottom edge (h) and the top edge (0), so the letter is cut off
 * by the canvas there. It starts at the bottom right of the stem, climbs to the crossbar, curves
 * over the top and comes back down the left side of the stem.
 */
fun DrawScope.drawFacebookLogo(w: Float, h: Float) {
    // Blue bg with white f
    drawRect(color = Color(0xFF1877F2))

    val fPath = Path().apply {
        moveTo(w * 0.68f, h)
        lineTo(w * 0.68f, h * 0.53f)
        lineTo(w * 0.83f, h * 0.53f)
        lineTo(w * 0.85f, h * 0.38f)
        lineTo(w * 0.68f, h * 0.38f)
        lineTo(w * 0.68f, h * 0.27f)
        cubicTo(w * 0.68f, h * 0.17f, w * 0.74f, h * 0.13f, w * 0.84f, h * 0.13f)
        lineTo(w * 0.85f, h * 0.01f)
        cubicTo(w * 0.79f, 0f, w * 0.69f, 0f, w * 0.59f, 0f)
        cubicTo(w * 0.44f, 0f, w * 0.40f, h * 0.11f, w * 0.40f, h * 0.25f)
        lineTo(w * 0.40f, h * 0.38f)
        lineTo(w * 0.23f, h * 0.38f)
        lineTo(w * 0.23f, h * 0.53f)
        lineTo(w * 0.40f, h * 0.53f)
        lineTo(w * 0.40f, h)
        close()
    }
    drawPath(fPath, color = Color.White, style = Fill)
}

/**
 * The letter is traced as one closed outline of eleven corners on a 100-unit grid.
 */
fun DrawScope.drawXLogo(w: Float, h: Float) {
    // Black background with X tech logo
    drawRect(color = Color.Black)

    // Exact scale down for X path
    val sc = w / 100f
    val xPath = Path().apply {
        moveTo(73f * sc, 22f * sc)
        lineTo(83f * sc, 22f * sc)
        lineTo(58f * sc, 50.5f * sc)
        lineTo(88f * sc, 82f * sc)
        lineTo(67f * sc, 82f * sc)
        lineTo(50.5f * sc, 64f * sc)
        lineTo(32f * sc, 82f * sc)
        lineTo(22f * sc, 82f * sc)
        lineTo(48f * sc, 53.5f * sc)
        lineTo(19f * sc, 22f * sc)
        lineTo(40f * sc, 22f * sc)
        lineTo(55f * sc, 38.5f * sc)
        close()
    }
    drawPath(xPath, color = Color.White, style = Fill)
}

/**
 * Three open dark curves are stroked on green, each slightly thinner than the one above it.
 */
fun DrawScope.drawSpotifyLogo(w: Float, h: Float) {
    // Green background with 3 audio curves
    drawRect(color = Color(0xFF1ED760))

    val lineColor = Color(0xFF121212)
    // Each wave starts at (0.24w, offsetY + 0.05) and ends at (0.76w, offsetY + 0.08), with
    // control points above both ends, so it bows upward. For offsetY = 0.38 the wave runs from y
    // 0.43h to 0.46h, and its control points lie at 0.32h and 0.33h.
    fun drawArcWave(offsetY: Float, sweep: Float, strokeW: Float) {
        val p = Path().apply {
            moveTo(w * 0.24f, h * (offsetY + 0.05f))
            cubicTo(
                w * 0.42f, h * (offsetY - 0.06f),
                w * 0.64f, h * (offsetY - 0.05f),
                w * 0.76f, h * (offsetY + 0.08f)
            )
        }
        drawPath(p, color = lineColor, style = Stroke(width = strokeW, cap = StrokeCap.Round))
    }

    // The offsets step by 0.12h and the stroke widths shrink from 0.08w to 0.06w going down.
    drawArcWave(0.38f, 50f, w * 0.08f)
    drawArcWave(0.5f, 45f, w * 0.07f)
    drawArcWave(0.62f, 40f, w * 0.06f)
}

/**
 * Draws a letter from two stroked white paths sharing one stroke width.
 */
fun DrawScope.drawPinterestLogo(w: Float, h: Float) {
    // Pinterest Red Background
    drawRect(color = Color(0xFFE60023))

    val strokeW = w * 0.09f
    // Pin long shaft
    val stem = Path().apply {
        moveTo(w * 0.44f, h * 0.22f)
        lineTo(w * 0.38f, h * 0.78f)
    }
    drawPath(stem, color = Color.White, style = Stroke(width = strokeW, cap = StrokeCap.Round))

    // The bowl starts just below the top of the stem, swings right to about 0.74w and comes back
    // to the stem near mid-height at (0.40, 0.52).
    val curve = Path().apply {
        moveTo(w * 0.42f, h * 0.24f)
        cubicTo(
            w * 0.72f, h * 0.20f,
            w * 0.74f, h * 0.54f,
            w * 0.40f, h * 0.52f
        )
    }
    drawPath(curve, color = Color.White, style = Stroke(width = strokeW, cap = StrokeCap.Round))
}

/**
 * The white body, ears and antenna come first. The eyes and mouth are then painted in the
 * background orange on top of them, so they read as holes.
 */
fun DrawScope.drawRedditLogo(w: Float, h: Float) {
    // Reddit Red Background
    drawRect(color = Color(0xFFFF4500))

    // Body of alien
    drawOval(
        color = Color.White,
        topLeft = Offset(w * 0.20f, h * 0.32f),
        size = Size(w * 0.60f, h * 0.42f)
    )

    // Ears
    drawCircle(
        color = Color.White,
        radius = w * 0.08f,
        center = Offset(w * 0.22f, h * 0.45f)
    )
    // The ears are centered at x 0.22 and 0.78, right at the sides of the oval body, which spans x
    // 0.20 to 0.80. This makes each ear half overlap the body.
    drawCircle(
        color = Color.White,
        radius = w * 0.08f,
        center = Offset(w * 0.78f, h * 0.45f)
    )

    // Eyes
    drawCircle(
        color = Color(0xFFFF4500),
        radius = w * 0.05f,
        center = Offset(w * 0.38f, h * 0.50f)
    )
    // The eyes mirror each other about x = 0.5 and sit at y 0.50, inside the body's vertical range
    // of 0.32 to 0.74.
    drawCircle(
        color = Color(0xFFFF4500),
        radius = w * 0.05f,
        center = Offset(w * 0.62f, h * 0.50f)
    )

    // Mouth
    val mouth = Path().apply {
        moveTo(w * 0.38f, h * 0.62f)
        quadraticTo(
            w * 0.50f, h * 0.69f,
            w * 0.62f, h * 0.62f
        )
    }
    // The mouth is a quadratic curve whose control point lies below its ends, so it forms a smile.
    // It is stroked, not filled.
    drawPath(mouth, color = Color(0xFFFF4500), style = Stroke(width = w * 0.04f, cap = StrokeCap.Round))

    // Antenna with ball
    val stem = Path().apply {
        // The antenna starts at (0.50, 0.32), which is the top center of the body oval, goes up,
        // then bends right. The ball is centered just past its end.
        moveTo(w * 0.50f, h * 0.32f)
        lineTo(w * 0.54f, h * 0.18f)
        lineTo(w * 0.66f, h * 0.22f)
    }
    drawPath(stem, color = Color.White, style = Stroke(width = w * 0.04f, cap = StrokeCap.Round))
    drawCircle(
        color = Color.White,
        radius = w * 0.045f,
        center = Offset(w * 0.68f, h * 0.22f)
    )
}

fun DrawScope.drawSnapchatLogo(w: Float, h: Float) {
    // Snapchat small logo white ghost on hot yellow
    drawRect(color = Color(0xFFFFFC00))

    // The outline is seven cubics that mirror each other about x = 0.5 (for example 0.32 ↔ 0.68
    // and 0.25 ↔ 0.75). It starts and ends at the head top, (0.50, 0.22).
    val ghostPath = Path().apply {
        moveTo(w * 0.50f, h * 0.22f)
        cubicTo(w * 0.32f, h * 0.22f, w * 0.32f, h * 0.48f, w * 0.25f, h * 0.56f)
        cubicTo(w * 0.20f, h * 0.60f, w * 0.22f, h * 0.66f, w * 0.28f, h * 0.64f)
        cubicTo(w * 0.33f, h * 0.63f, w * 0.36f, h * 0.70f, w * 0.42f, h * 0.76f)
        cubicTo(w * 0.46f, h * 0.79f, w * 0.54f, h * 0.79f, w * 0.58f, h * 0.76f)
        cubicTo(w * 0.64f, h * 0.70f, w * 0.67f, h * 0.63f, w * 0.72f, h * 0.64f)
        cubicTo(w * 0.78f, h * 0.66f, w * 0.80f, h * 0.60f, w * 0.75f, h * 0.56f)
        cubicTo(w * 0.68f, h * 0.48f, w * 0.68f, h * 0.22f, w * 0.50f, h * 0.22f)
        close()
    }
    drawPath(ghostPath, color = Color.White)
    // The same path is stroked after it is filled, so the black outline lies over the white edge.
    // Half of the 0.035w stroke falls inside the shape.
    drawPath(ghostPath, color = Color.Black, style = Stroke(width = w * 0.035f))
}

/**
 * Draws a white plane polygon over blue, and then a lighter triangle over part of it.
 */
fun DrawScope.drawTelegramLogo(w: Float, h: Float) {
    // Telegram bright blue plane
    drawRect(color = Color(0xFF26A5E4))

    val planePath = Path().apply {
        moveTo(w * 0.24f, h * 0.50f)
        lineTo(w * 0.76f, h * 0.26f)
        lineTo(w * 0.60f, h * 0.74f)
        lineTo(w * 0.46f, h * 0.62f)
        lineTo(w * 0.42f, h * 0.70f)
        lineTo(w * 0.38f, h * 0.58f)
        close()
    }
    drawPath(planePath, color = Color.White)

    // Inner light blue accent shading
    val tailPath = Path().apply {
        // This triangle reuses the plane vertices (0.46, 0.62) and (0.60, 0.74) and is drawn after
        // the plane. It therefore shades the lower fold without leaving the plane outline.
        moveTo(w * 0.46f, h * 0.62f)
        lineTo(w * 0.60f, h * 0.74f)
        lineTo(w * 0.52f, h * 0.54f)
        close()
    }
    drawPath(tailPath, color = Color(0xFFD2EAF5))
}

/**
 * Brush.verticalGradient with no start or end spans the full canvas height, from the first color
 * at the top to the second at the bottom.
 */
fun DrawScope.drawSoundCloudLogo(w: Float, h: Float) {
    // SoundCloud Orange backdrop with audio waves
    drawRect(
        brush = Brush.verticalGradient(
            colors = listOf(
                Color(0xFFFF5500),
                Color(0xFFFF3300)
            )
        )
    )

    val barWidth = w * 0.045f
    val bars = listOf(0.18f, 0.32f, 0.44f, 0.36f)
    // The bars sit at x = 0.24, 0.32, 0.40 and 0.48 times w, all ending on the baseline 0.66h.
    // Their tops are 0.66 minus mult, which gives 0.48, 0.34, 0.22 and 0.30 of h. Round caps
    // extend each bar by half its width past both ends.
    for ((index, mult) in bars.withIndex()) {
        val x = w * (0.24f + index * 0.08f)
        drawLine(
            color = Color.White,
            start = Offset(x, h * 0.66f - h * mult),
            end = Offset(x, h * 0.66f),
            strokeWidth = barWidth,
            cap = StrokeCap.Round
        )
    }
    // White cloud
    val cloudPath = Path().apply {
        // The cloud starts at x 0.52, just right of the last bar's half-width edge at about 0.50.
        // It shares the bars' baseline at 0.66h.
        moveTo(w * 0.52f, h * 0.66f)
        lineTo(w * 0.76f, h * 0.66f)
        cubicTo(w * 0.85f, h * 0.66f, w * 0.85f, h * 0.50f, w * 0.76f, h * 0.50f)
        cubicTo(w * 0.76f, h * 0.34f, w * 0.56f, h * 0.34f, w * 0.52f, h * 0.48f)
        close()
    }
    drawPath(cloudPath, color = Color.White)
}

/**
 * Draws one open stroked path on a near-black fill.
 */
fun DrawScope.drawThreadsLogo(w: Float, h: Float) {
    // Threads Matte Black background
    drawRect(color = Color(0xFF101010))

    // The path makes one outer loop from (0.54, 0.28), down the left side, around the bottom and
    // up the right side. It then spirals inward through a smaller loop and stops at (0.60, 0.50)
    // without closing, so the round cap finishes the inner end.
    val loop = Path().apply {
        moveTo(w * 0.54f, h * 0.28f)
        cubicTo(w * 0.36f, h * 0.28f, w * 0.32f, h * 0.42f, w * 0.32f, h * 0.52f)
        cubicTo(w * 0.32f, h * 0.66f, w * 0.40f, h * 0.74f, w * 0.52f, h * 0.74f)
        cubicTo(w * 0.64f, h * 0.74f, w * 0.70f, h * 0.64f, w * 0.70f, h * 0.54f)
        cubicTo(w * 0.70f, h * 0.38f, w * 0.58f, h * 0.36f, w * 0.50f, h * 0.36f)
        cubicTo(w * 0.42f, h * 0.36f, w * 0.38f, h * 0.42f, w * 0.38f, h * 0.50f)
        cubicTo(w * 0.38f, h * 0.58f, w * 0.44f, h * 0.62f, w * 0.50f, h * 0.62f)
        cubicTo(w * 0.56f, h * 0.62f, w * 0.60f, h * 0.56f, w * 0.60f, h * 0.50f)
    }
    drawPath(loop, color = Color.White, style = Stroke(width = w * 0.08f, cap = StrokeCap.Round))
}

/**
 * Draws a white chat-bubble polygon, then cuts two eye slots into it by painting strokes in the
 * background purple.
 */
fun DrawScope.drawTwitchLogo(w: Float, h: Float) {
    // Twitch Purple with white chat shape
    drawRect(color = Color(0xFF9146FF))

    // The top-right corner is cut at an angle from (0.74, 0.20) to (0.82, 0.32). The bottom edge
    // drops into a tail that reaches y 0.76 between x 0.46 and 0.66.
    val chatPath = Path().apply {
        moveTo(w * 0.22f, h * 0.20f)
        lineTo(w * 0.74f, h * 0.20f)
        lineTo(w * 0.82f, h * 0.32f)
        lineTo(w * 0.82f, h * 0.64f)
        lineTo(w * 0.66f, h * 0.64f)
        lineTo(w * 0.58f, h * 0.76f)
        lineTo(w * 0.50f, h * 0.76f)
        lineTo(w * 0.46f, h * 0.64f)
        lineTo(w * 0.22f, h * 0.64f)
        close()
    }
    drawPath(chatPath, color = Color.White)

    // Eyes dark spots
    drawLine(
        color = Color(0xFF9146FF),
        start = Offset(w * 0.45f, h * 0.38f),
        end = Offset(w * 0.45f, h * 0.52f),
        strokeWidth = w * 0.06f,
        cap = StrokeCap.Round
    )
    // Both eye strokes span y 0.38 to 0.52, and their round caps extend them by 0.03w at each end.
    drawLine(
        color = Color(0xFF9146FF),
        start = Offset(w * 0.62f, h * 0.38f),
        end = Offset(w * 0.62f, h * 0.52f),
        strokeWidth = w * 0.06f,
        cap = StrokeCap.Round
    )
}

/**
 * Draws the two letters from white strokes and a dot. The square caps make line ends extend half
 * the stroke (0.04w) past their endpoints.
 */
fun DrawScope.drawLinkedInLogo(w: Float, h: Float) {
    // Linkedin Blue background
    drawRect(color = Color(0xFF0A66C2))

    val strokeW = w * 0.08f
    // Draw the "in"
    // i line
    drawCircle(
        color = Color.White,
        radius = w * 0.045f,
        center = Offset(w * 0.32f, h * 0.32f)
    )
    // With the square cap, the i stem covers about y 0.40 to 0.76 rather than exactly 0.44 to
    // 0.72.
    drawLine(
        color = Color.White,
        start = Offset(w * 0.32f, h * 0.44f),
        end = Offset(w * 0.32f, h * 0.72f),
        strokeWidth = strokeW,
        cap = StrokeCap.Square
    )

    // n body
    val nPath = Path().apply {
        moveTo(w * 0.48f, h * 0.72f)
        lineTo(w * 0.48f, h * 0.44f)
        // This moveTo starts a second subpath, so the stem and the arch are stroked separately.
        // The arch begins on the stem at 0.52h, rises over to (0.70, 0.56) and drops to the 0.72
        // baseline.
        moveTo(w * 0.48f, h * 0.52f)
        cubicTo(
            w * 0.52f, h * 0.42f,
            w * 0.70f, h * 0.42f,
            w * 0.70f, h * 0.56f
        )
        lineTo(w * 0.70f, h * 0.72f)
    }
    drawPath(nPath, color = Color.White, style = Stroke(width = strokeW, cap = StrokeCap.Square))
}

fun DrawScope.drawVimeoLogo(w: Float, h: Float) {
    // Vimeo Aqua background with white 'v'
    drawRect(color = Color(0xFF1AB7EA))

    // Draws a closed six-corner polygon tracing a letter: left arm, bottom point, a wide right arm
    // up to the top, and an inner notch.
    val vPath = Path().apply {
        moveTo(w * 0.26f, h * 0.34f)
        lineTo(w * 0.44f, h * 0.72f)
        lineTo(w * 0.74f, h * 0.28f)
        lineTo(w * 0.56f, h * 0.28f)
        lineTo(w * 0.44f, h * 0.54f)
        lineTo(w * 0.36f, h * 0.34f)
        close()
    }
    drawPath(vPath, color = Color.White)
}

/**
 * Draws a stroked vertical line and ring that together form a letter.
 */
fun DrawScope.drawDailymotionLogo(w: Float, h: Float) {
    // Dailymotion dark background with white circle and line
    drawRect(color = Color(0xFF111111))

    val strokeW = w * 0.09f
    drawLine(
        color = Color.White,
        start = Offset(w * 0.65f, h * 0.24f),
        end = Offset(w * 0.65f, h * 0.74f),
        strokeWidth = strokeW,
        cap = StrokeCap.Round
    )
    // The ring's right edge is 0.48 + 0.17 = 0.65, the same x as the vertical line. Its bottom is
    // 0.57 + 0.17 = 0.74, matching the line's lower end, so the two shapes join.
    drawCircle(
        color = Color.White,
        radius = w * 0.17f,
        center = Offset(w * 0.48f, h * 0.57f),
        style = Stroke(width = strokeW)
    )
}

fun DrawScope.drawLikeeLogo(w: Float, h: Float) {
    // Likee dark background with gradient heart
    drawRect(color = Color(0xFF16161A))

    // The heart is two cubics that go from the bottom point (0.50, 0.74) up to the top notch
    // (0.50, 0.38) and back down on the mirrored side.
    val heartPath = Path().apply {
        moveTo(w * 0.50f, h * 0.74f)
        cubicTo(w * 0.15f, h * 0.50f, w * 0.18f, h * 0.24f, w * 0.50f, h * 0.38f)
        cubicTo(w * 0.82f, h * 0.24f, w * 0.85f, h * 0.50f, w * 0.50f, h * 0.74f)
        close()
    }
    // Brush.linearGradient with no start or end runs from the top-left corner to the bottom-right
    // corner of the canvas. The three colors therefore shift diagonally across the heart.
    drawPath(
        path = heartPath,
        brush = Brush.linearGradient(
            colors = listOf(
                Color(0xFFFF007A),
                Color(0xFFFF8A00),
                Color(0xFF00E5FF)
            )
        )
    )
}

/**
 * Draws a white rounded-rect face, then two background-colored dots as eyes on top of it.
 */
fun DrawScope.drawKwaiLogo(w: Float, h: Float) {
    // Kwai Tech Logo in Red/Orange
    drawRect(color = Color(0xFFFF5000))

    drawRoundRect(
        color = Color.White,
        topLeft = Offset(w * 0.24f, h * 0.32f),
        size = Size(w * 0.52f, h * 0.40f),
        cornerRadius = CornerRadius(w * 0.1f, h * 0.1f)
    )
    // Eyes
    drawCircle(
        color = Color(0xFFFF5000),
        radius = w * 0.045f,
        center = Offset(w * 0.42f, h * 0.52f)
    )
    // The eyes mirror each other about x = 0.5, at 0.42 and 0.58, both at y 0.52 inside the face's
    // range of 0.32 to 0.72.
    drawCircle(
        color = Color(0xFFFF5000),
        radius = w * 0.045f,
        center = Offset(w * 0.58f, h * 0.52f)
    )
}

fun DrawScope.drawBilibiliLogo(w: Float, h: Float) {
    // Blue Background with TV structure
    drawRect(color = Color(0xFF00A1D6))

    // The same thin width is used for both antennas.
    val stroke = w * 0.04f
    // TV Antennas
    drawLine(
        color = Color.White,
        start = Offset(w * 0.50f, h * 0.32f),
        end = Offset(w * 0.38f, h * 0.20f),
        strokeWidth = stroke,
        cap = StrokeCap.Round
    )
    drawLine(
        color = Color.White,
        start = Offset(w * 0.50f, h * 0.32f),
        end = Offset(w * 0.62f, h * 0.20f),
        strokeWidth = stroke,
        cap = StrokeCap.Round
    )
    // The screen's top edge is at 0.34h, just below the point where the antennas meet (0.32h). The
    // antennas' round caps close that gap.
    drawRoundRect(
        color = Color.White,
        topLeft = Offset(w * 0.22f, h * 0.34f),
        size = Size(w * 0.56f, h * 0.42f),
        cornerRadius = CornerRadius(w * 0.1f, h * 0.1f)
    )

    // Stats icons lines
    drawLine(color = Color(0xFF00A1D6), start = Offset(w * 0.38f, h * 0.52f), end = Offset(w * 0.44f, h * 0.56f), strokeWidth = w * 0.035f, cap = StrokeCap.Round)
    // The two strokes mirror each other about x = 0.5 and are painted in the background blue over
    // the white screen, so they show as cut-out marks.
    drawLine(color = Color(0xFF00A1D6), start = Offset(w * 0.62f, h * 0.52f), end = Offset(w * 0.56f, h * 0.56f), strokeWidth = w * 0.035f, cap = StrokeCap.Round)
}

/**
 * Draws a crossbar line and a stem path with a curved foot, both with the same stroke width.
 */
fun DrawScope.drawTumblrLogo(w: Float, h: Float) {
    // Tumblr Slated Blue with white T
    drawRect(color = Color(0xFF36465D))

    val strokeW = w * 0.09f
    // The square caps stretch the crossbar by 0.045w on each side, so it covers about x 0.275 to
    // 0.725.
    drawLine(
        color = Color.White,
        start = Offset(w * 0.32f, h * 0.40f),
        end = Offset(w * 0.68f, h * 0.40f),
        strokeWidth = strokeW,
        cap = StrokeCap.Square
    )
    // The stem drops from 0.24h to 0.62h. The quadratic then bends it right into a foot ending at
    // (0.66, 0.74), and round caps soften both ends.
    val tPath = Path().apply {
        moveTo(w * 0.48f, h * 0.24f)
        lineTo(w * 0.48f, h * 0.62f)
        quadraticTo(
            w * 0.50f, h * 0.74f,
            w * 0.66f, h * 0.74f
        )
    }
    drawPath(tPath, color = Color.White, style = Stroke(width = strokeW, cap = StrokeCap.Round))
}

fun DrawScope.drawBandcampLogo(w: Float, h: Float) {
    // Bandcamp teal background with parallelogram
    drawRect(color = Color(0xFF1DA0C3))

    // Both horizontal edges are 0.36w long, with the top shifted 0.20w right of the bottom, which
    // gives a parallelogram leaning right.
    val p = Path().apply {
        moveTo(w * 0.42f, h * 0.32f)
        lineTo(w * 0.78f, h * 0.32f)
        lineTo(w * 0.58f, h * 0.68f)
        lineTo(w * 0.22f, h * 0.68f)
        close()
    }
    drawPath(p, color = Color.White)
}

fun DrawScope.drawMixcloudLogo(w: Float, h: Float) {
    // Mixcloud purple background
    drawRect(color = Color(0xFF5000FF))

    val stroke = w * 0.08f
    // This is an open five-point polyline, not a closed shape. The outer legs run at x 0.28 and
    // 0.72, and the middle dips to 0.54h.
    val mPath = Path().apply {
        moveTo(w * 0.28f, h * 0.66f)
        lineTo(w * 0.28f, h * 0.36f)
        lineTo(w * 0.50f, h * 0.54f)
        lineTo(w * 0.72f, h * 0.36f)
        lineTo(w * 0.72f, h * 0.66f)
    }
    drawPath(mPath, color = Color.White, style = Stroke(width = stroke, cap = StrokeCap.Round))
}

/**
 * Draws the globe used for CHROME and GENERIC: an outlined circle, a narrow stroked oval as a
 * meridian, and a horizontal equator line, all in one accent color.
 */
fun DrawScope.drawWebGlobeLogo(w: Float, h: Float) {
    // Simple dark rounded square with a modern web globe/link symbol
    drawRect(color = Color(0xFF1E293B))

    val strokeW = w * 0.06f
    drawCircle(
        color = Color(0xFF00E5FF),
        radius = w * 0.28f,
        center = Offset(w * 0.5f, h * 0.5f),
        style = Stroke(width = strokeW)
    )
    // The oval spans y 0.22 to 0.78, which equals the circle's diameter of 0.56 on a square
    // canvas, so it touches the circle at top and bottom.
    drawOval(
        color = Color(0xFF00E5FF),
        topLeft = Offset(w * 0.36f, h * 0.22f),
        size = Size(w * 0.28f, h * 0.56f),
        style = Stroke(width = w * 0.05f)
    )
    // The equator runs from x 0.22 to 0.78, exactly the circle's left and right edges (0.5 ±
    // 0.28).
    drawLine(
        color = Color(0xFF00E5FF),
        start = Offset(w * 0.22f, h * 0.5f),
        end = Offset(w * 0.78f, h * 0.5f),
        strokeWidth = w * 0.05f
    )
}

/*
 * Defines fixed pieces of the settings screen's UI as composable lambdas stored in the properties
 * of a singleton object. Each property is built once when the object is first used, and callers
 * reuse that same instance on every composition. None of them take parameters or handle clicks, so
 * behavior comes from the containers they are passed into. The receiver types decide where they
 * fit: BoxScope rows go into Box-style content slots, RowScope blocks go into Row-style slots such
 * as a Material button's content, and plain lambdas go anywhere. Colors from AppTheme.colors are
 * read when the lambda is composed, so they follow the current theme.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.AppTheme
import com.example.ui.theme.ElectricBlue
import com.example.ui.theme.NeonCyan
import com.example.ui.theme.NeonGreen

/** Shared composable lambdas used by the settings screen. */
internal object SettingsScreenComposableSingletons {

    /**
     * Centers a 20dp arrow inside whatever space the parent gives it. Inside backButton's 38dp
     * circle this leaves (38 − 20) / 2 = 9dp on each side. The "Back" description is the only
     * accessibility label, because the surrounding Surface has none.
     */
    internal val backArrowIcon: @Composable () -> Unit = {
        Box(
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
                modifier = Modifier.size(20.dp),
                tint = AppTheme.colors.textPrimary,
            )
        }
    }

    // Round back button surface wrapping the arrow icon above
    internal val backButton: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.size(38.dp),
            shape = CircleShape,
            color = AppTheme.colors.surfaceVariant.copy(alpha = 0.85f),
            border = BorderStroke(1.dp, AppTheme.colors.cardBorder),
            content = backArrowIcon,
        )
    }

    /**
     * The receiver is BoxScope, so the caller's Box decides size and clicks, and this lambda only
     * lays out content. The outer Row places the text group and the trailing chevron at opposite
     * ends, with 16dp padding all around.
     */
    internal val themeSettingsRow: @Composable BoxScope.() -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // weight(1f) lets this group take all width left after the 16dp chevron. A long
            // subtitle then wraps instead of pushing the chevron off screen.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The clip comes before the background, so the gradient is painted only inside the
                // 12dp rounded corners. Swapping the two would paint a square tile. linearGradient
                // without start or end points runs diagonally from top-left to bottom-right.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(
                            Brush.linearGradient(
                                listOf(ElectricBlue, NeonCyan),
                            ),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The null description marks this icon as decorative, because the title text
                    // next to it carries the meaning. The white tint contrasts with the
                    // blue-to-cyan tile.
                    Icon(
                        imageVector = Icons.Default.Palette,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = Color.White,
                    )
                }
                Column {
                    Text(
                        text = "Theme & Wallpaper",
                        color = AppTheme.colors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // A 16sp line height on 12sp text keeps the wrapped lines of this long
                    // subtitle close together.
                    Text(
                        text = "Mountain background photos, glowing blue theme & button colors",
                        color = AppTheme.colors.textSecondary,
                        fontSize = 12.sp,
                        lineHeight = 16.sp,
                    )
                }
            }
            // The chevron has its own description, so screen readers announce where the row leads.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowForwardIos,
                contentDescription = "Open Theme",
                modifier = Modifier.size(16.dp),
                tint = AppTheme.colors.primary,
            )
        }
    }

    /**
     * No tint or text color is set here, so the Icon and Text take the content color of the
     * enclosing container, such as a button's content color. The 6dp spacer separates the icon
     * from the label.
     */
    internal val openGalleryButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.PhotoLibrary,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = "Open Phone Gallery",
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * Built the same way as the gallery content, with the colors inherited from the container. The
     * gap is 4dp instead of 6dp, and the label is bold.
     */
    internal val clearHistoryButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.DeleteOutline,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = "Clear",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Uses the same layout as themeSettingsRow, with the same weight, padding and 44dp tile. Only
     * the gradient colors, the icon and its black tint, and the texts differ. The subtitle here
     * sets no lineHeight, so it uses the default spacing.
     */
    internal val aboutSettingsRow: @Composable BoxScope.() -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(
                            Brush.linearGradient(
                                listOf(NeonCyan, NeonGreen),
                            ),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Default.Info,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = Color.Black,
                    )
                }
                Column {
                    Text(
                        text = "About App (অ্যাবাউট অ্যাপ)",
                        color = AppTheme.colors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = "Version 2.6.0 • App logo, features, storage & privacy details",
                        color = AppTheme.colors.textSecondary,
                        fontSize = 12.sp,
                    )
                }
            }
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowForwardIos,
                contentDescription = "Open About",
                modifier = Modifier.size(16.dp),
                tint = AppTheme.colors.primary,
            )
        }
    }

    /**
     * Only the text and its inner 8dp by 3dp padding are drawn here. Any pill background or border
     * around it must come from the caller.
     */
    internal val updatedBadgeLabel: @Composable () -> Unit = {
        Text(
            text = "UPDATED",
            modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 3.dp),
            color = NeonGreen,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Stacks three text lines inside 12dp padding: a label, a file path and a change summary. The
     * spacers are 2dp and 6dp, so the label and path read as one pair, apart from the summary.
     */
    internal val apkInfoContent: @Composable () -> Unit = {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                text = "📂 Repository File Location:",
                color = AppTheme.colors.primary,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(2.dp))
            // The path is fixed display text. Nothing here reads from or checks the file system.
            Text(
                text = "/apk_download/VidNexo_latest.apk",
                color = AppTheme.colors.textPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(Modifier.height(6.dp))
            // The summary is also fixed text with 15sp line height for 11sp type. It must be
            // edited by hand whenever the listed content changes.
            Text(
                text = "✓ All v2.6.0 updates: Auto-fetch on link entry, smart URL extractor from share titles, offline video playback fix, Bilibili engine integration, CapCut no-watermark extraction & accurate private post handling.",
                color = AppTheme.colors.textSecondary,
                fontSize = 11.sp,
                lineHeight = 15.sp,
            )
        }
    }

    /**
     * Unlike the other RowScope contents, this one sets white on both the icon and the text. It
     * stays white whatever content color the enclosing button supplies, and the 8dp spacer is the
     * widest gap among the button contents.
     */
    internal val exportApkButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Download,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Export / Download APK (এপিকে সেভ করুন)",
            color = Color.White,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

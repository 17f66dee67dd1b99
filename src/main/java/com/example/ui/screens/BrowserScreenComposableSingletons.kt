/*
 * Holds a fixed set of composable lambdas that the browser screen passes into slots for labels,
 * icons, bottom-sheet drag handles and lazy-list items. Each one is a val built once when the
 * object is first used, so every caller gets the same lambda instance instead of a new one on each
 * recomposition. The receiver type shows where each one fits: a plain () -> Unit for generic
 * slots, RowScope for content laid out in a row, and LazyItemScope for content given straight to a
 * lazy list item. Values read from AppTheme or DailyNewsRepository are read inside the lambda
 * body, so they are fetched each time the lambda composes, not frozen when the object is created.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.local.DailyNewsRepository
import com.example.ui.components.MediaExtractionLoadingCard
import com.example.ui.theme.AppTheme
import com.example.ui.theme.NeonCyan

/**
 * The opt-in covers the experimental Material3 bottom-sheet API behind the two drag-handle lambdas
 * further down.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal object BrowserScreenComposableSingletons {

    /**
     * Draws nothing, for slots that need a non-null lambda but should stay blank.
     */
    @JvmField
    val emptyContent: @Composable () -> Unit = { }

    /**
     * The icon and the label share one fixed colour, so they read as a single label whatever
     * colour the host container uses.
     */
    @JvmField
    val downloadVideoButtonContent: @Composable () -> Unit = {
        // ─── DOWNLOAD REEL / VIDEO ROW ───
        Row(
            modifier = Modifier
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The 18dp size matches the other row icons here, which keeps the icon level with the
            // 12.5sp text once the row centres them vertically.
            Icon(
                imageVector = Icons.Default.Download,
                contentDescription = "Download Video",
                tint = Color(0xFF031B2A),
                modifier = Modifier.size(18.dp)
            )
            Text(
                text = "Download Reel / Video",
                color = Color(0xFF031B2A),
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    /**
     * AppTheme.colors is read each time this composes, so the one shared lambda still follows a
     * theme change.
     */
    @JvmField
    val tabSheetDragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle(
            color = AppTheme.colors.cardBorder
        )
    }

    /**
     * Both the tint and the text colour switch on AppTheme.isDark with the same condition, so the
     * icon and the label always change together.
     */
    @JvmField
    val newTabButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "New Tab",
            modifier = Modifier.size(18.dp),
            tint = if (AppTheme.isDark) Color(0xFF031B2A) else Color.White
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "New Tab",
            color = if (AppTheme.isDark) Color(0xFF031B2A) else Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Uses the muted theme colour so the close icon stays less prominent than the tab title next
     * to it.
     */
    @JvmField
    val closeTabIconContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close Tab",
            modifier = Modifier.size(18.dp),
            tint = AppTheme.colors.textMuted
        )
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy list item's content, so
     * the header scrolls with the list.
     */
    @JvmField
    val trendingSearchesHeader: @Composable LazyItemScope.() -> Unit = {
        Row(
            modifier = Modifier
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The null contentDescription keeps screen readers on the text beside it and off this
            // decorative icon.
            Icon(
                imageVector = Icons.Default.TrendingUp,
                contentDescription = null,
                tint = Color(0xFF0284C7),
                modifier = Modifier.size(17.dp)
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = "TRENDING & POPULAR SEARCHES",
                color = Color(0xFF0F172A),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.5.sp
            )
        }
    }

    /**
     * At 15dp this is smaller than the other icons, so it fits inside a compact text field
     * trailing slot.
     */
    @JvmField
    val clearQueryIconContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "Clear",
            modifier = Modifier.size(15.dp),
            tint = Color(0xFF64748B)
        )
    }

    /**
     * The padding sits on the Text itself, so the label brings its own spacing into whatever
     * clickable container hosts it.
     */
    @JvmField
    val searchButtonContent: @Composable () -> Unit = {
        Text(
            text = "Search",
            modifier = Modifier
                .padding(horizontal = 14.dp, vertical = 7.dp),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * getTodayDateFormatted runs on every composition of this badge, so a recomposition after the
     * date changes shows the new day without rebuilding the lambda.
     */
    @JvmField
    val newsDateBadgeContent: @Composable () -> Unit = {
        Text(
            text = DailyNewsRepository.getTodayDateFormatted(),
            modifier = Modifier
                .padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color(0xFF0284C7),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }

    @JvmField
    val refreshNewsIconContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Refresh News",
            modifier = Modifier.size(16.dp),
            tint = Color(0xFF0284C7)
        )
    }

    /**
     * Adds 30dp of empty space as the last item, so the end of the list can scroll clear of the
     * bottom edge.
     */
    @JvmField
    val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(30.dp))
    }

    /**
     * Uses the same Download icon as the video row but tints it NeonCyan instead of the fixed
     * colour used there.
     */
    @JvmField
    val downloadPhotoIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Download,
            contentDescription = "Download photo",
            modifier = Modifier.size(18.dp),
            tint = NeonCyan
        )
    }

    @JvmField
    val copyLinkIconContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ContentCopy,
            contentDescription = "Copy link",
            modifier = Modifier.size(16.dp),
            tint = NeonCyan
        )
    }

    /**
     * The icon and the text are both fixed to white, so they stay readable only on a filled button
     * background.
     */
    @JvmField
    val tryAgainButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Try Again",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Wraps the loading card as a lazy item, with 12dp of vertical padding to set it apart from
     * the items around it.
     */
    @JvmField
    val analysingCardItem: @Composable LazyItemScope.() -> Unit = {
        MediaExtractionLoadingCard(
            modifier = Modifier
                .padding(vertical = 12.dp)
        )
    }

    @JvmField
    val searchGoogleButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color(0xFF0284C7)
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(text = "Search Google", color = Color(0xFF0284C7))
    }

    /**
     * copy returns a new Color at half alpha and leaves AppTheme.colors.textMuted unchanged.
     */
    @JvmField
    val downloadSheetDragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle(
            color = AppTheme.colors.textMuted.copy(alpha = 0.5f)
        )
    }

    /**
     * With no size modifier, the icon takes the default icon size.
     */
    @JvmField
    val closeSheetIconContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = AppTheme.colors.textMuted
        )
    }

    @JvmField
    val viewDownloadsLinkContent: @Composable RowScope.() -> Unit = {
        Text(text = "View Downloads", color = NeonCyan, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Leaving out a colour lets the Text take the content colour that its enclosing button
     * provides.
     */
    @JvmField
    val closeButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Close", fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }

    @JvmField
    val downloadAllButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Download All", color = NeonCyan, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * The Icon has no tint and the Text has no colour, so both follow the host button's content
     * colour and always match each other.
     */
    @JvmField
    val viewDownloadsButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Folder, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text("View Downloads", fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }

    @JvmField
    val retryAnalysisButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text("Retry Analysis", fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * At 22dp and 15sp this is the largest button content here, which marks it as the main action
     * of the download sheet.
     */
    @JvmField
    val downloadAndSaveButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Download, contentDescription = null, modifier = Modifier.size(22.dp))
        Spacer(Modifier.width(8.dp))
        Text("Download & Save to Device", fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
    }
}

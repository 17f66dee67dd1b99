/*
 * Holds each button and icon body of the batch downloader as one prebuilt composable lambda in a
 * field, so callers hand the same instance to a slot on every recomposition instead of building a
 * new lambda each time. The fields typed RowScope.() -> Unit can only run inside a row scope, such
 * as a Material3 Button content slot, while the plain () -> Unit fields fit icon slots with no
 * receiver. Nothing is shared between fields; each reads only theme values when it composes.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.AppTheme
import com.example.ui.theme.ErrorRed
import com.example.ui.theme.NeonCyan

@Suppress("unused")
internal object BatchDownloaderSectionComposableSingletons {
    @JvmField
    val pasteAllLinksContent: @Composable RowScope.() -> Unit = @Composable {
        // The icon passes a null content description because the Text beside it already labels the
        // button for accessibility.
        Icon(Icons.Default.ContentPaste, null, Modifier.size(14.dp), NeonCyan)
        Spacer(Modifier.width(4.dp))
        Text("Paste All Links", color = NeonCyan, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
    }
    

    @JvmField
    val clearLinkIconContent: @Composable () -> Unit = @Composable {
        // The icon-only lambdas give a description such as "Clear", since they have no text for a
        // screen reader to read.
        Icon(Icons.Default.Close, "Clear", Modifier.size(16.dp), AppTheme.colors.textSecondary)
    }
    

    @JvmField
    val pasteLinkIconContent: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.ContentPaste, "Paste", Modifier.size(18.dp), AppTheme.colors.primary)
    }
    

    @JvmField
    val removeLinkIconContent: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.DeleteOutline, "Remove", Modifier.size(18.dp), ErrorRed)
    }
    

    @JvmField
    val addBoxContent: @Composable RowScope.() -> Unit = @Composable {
        Icon(Icons.Default.Add, null, Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text("Add Box", fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
    

    @JvmField
    val addThreeBoxesContent: @Composable RowScope.() -> Unit = @Composable {
        Text("+3 Boxes", fontSize = 11.5.sp, fontWeight = FontWeight.Medium)
    }
    

    @JvmField
    val resetAllContent: @Composable RowScope.() -> Unit = @Composable {
        // AppTheme.colors is read when the lambda composes, so it follows the current theme, while
        // NeonCyan and ErrorRed are fixed imports.
        Text("Reset All", color = AppTheme.colors.textSecondary, fontSize = 12.sp)
    }
    

    @JvmField
    val downloadAllLinksContent: @Composable RowScope.() -> Unit = @Composable {
        // The white tint and white text are fixed and do not follow AppTheme.
        Icon(Icons.Default.Download, null, Modifier.size(16.dp), Color.White)
        Spacer(Modifier.width(4.dp))
        Text("Download All", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
    

    @JvmField
    val downloadVideoContent: @Composable RowScope.() -> Unit = @Composable {
        Icon(Icons.Default.Download, null, Modifier.size(16.dp), Color.White)
        Spacer(Modifier.width(4.dp))
        Text("Download", color = Color.White, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
    }
    

    @JvmField
    val downloadMp3Content: @Composable RowScope.() -> Unit = @Composable {
        // With no tint given, the Material3 Icon uses LocalContentColor, so it takes on the
        // content color of the enclosing button, as does the Text below.
        Icon(Icons.Default.Audiotrack, null, Modifier.size(14.dp))
        Spacer(Modifier.width(2.dp))
        Text("MP3", fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
    

    @JvmField
    val backToBatchListContent: @Composable RowScope.() -> Unit = @Composable {
        // The AutoMirrored arrow flips in right-to-left layouts, so it still points backwards
        // there.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", Modifier.size(18.dp), NeonCyan)
        Spacer(Modifier.width(6.dp))
        Text("Back to Batch List", color = NeonCyan, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
    
}

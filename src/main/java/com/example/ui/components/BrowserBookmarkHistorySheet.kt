/*
 * Shows saved bookmarks or browsing history from a BrowserHistoryManager in a modal bottom sheet,
 * one list at a time, chosen by a two-button tab row. Both lists are read from the manager once,
 * on first composition, and held in local state. After each delete or clear, the sheet calls the
 * manager and then reads the list again into that state. The confirmation dialog sits outside the
 * sheet and is driven by a boolean flag. When it is confirmed, it clears whichever list is showing
 * at that moment.
 */
package com.example.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.local.BrowserHistoryManager

import com.example.ui.theme.AppTheme
import com.example.ui.theme.ErrorRed

/**
 * Has a RowScope receiver because TextButton's content slot is a RowScope lambda; it is the red
 * label of the clear dialog's confirm button.
 */
val clearTextButtonLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = "Clear",
        color = ErrorRed,
        fontWeight = FontWeight.Bold
    )
}

val cancelTextButtonLambda: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}

/**
 * AppTheme.isDark is read inside the lambda, so the tint follows the current theme at each
 * composition, not at initialization.
 */
val sheetBackIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        tint = if (AppTheme.isDark) Color.White else Color(0xFF1E293B)
    )
}

/**
 * Trash icon in the sheet header. Its grey tint switches between two values with the theme, read
 * at each composition.
 */
val clearIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Delete,
        contentDescription = "Clear",
        tint = Color(if (AppTheme.isDark) 0xFFA1A1AA else 0xFF64748B)
    )
}

/**
 * One-pixel-high rule between the tab row and the list, with a darker colour in the dark theme.
 */
val dividerLambda: @Composable () -> Unit = {
    HorizontalDivider(
        thickness = 1.dp,
        color = Color(if (AppTheme.isDark) 0xFF27272A else 0xFFE2E8F0)
    )
}

/**
 * Small 16 dp cross used as the per-row delete button in the history list.
 */
val closeIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Delete",
        modifier = Modifier.size(16.dp),
        tint = Color(if (AppTheme.isDark) 0xFF71717A else 0xFF94A3B8)
    )
}

/**
 * The browser's bookmarks and history sheet: one list at a time, rows open their page, and the
 * header's clear button asks before emptying the shown list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BrowserBookmarkHistorySheet(
    historyManager: BrowserHistoryManager,
    showHistoryFirst: Boolean,
    onNavigateUrl: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Starts on the tab given by showHistoryFirst. remember has no key, so a later change of that
    // parameter does not switch tabs.
    var showHistory by remember { mutableStateOf(showHistoryFirst) }
    // Kept as a MutableState object rather than a delegated var, so BrowserBookmarkItem receives
    // the same state holder that this sheet reads and that the clear action assigns.
    val bookmarks = remember { mutableStateOf(historyManager.getBookmarks()) }
    // Each history deletion or clear below calls the manager, then reads getHistory() again and
    // assigns the result here.
    var history by remember { mutableStateOf(historyManager.getHistory()) }
    // True while the clear-confirmation dialog is shown. Only the header trash button sets it, and
    // the dialog's buttons reset it.
    var confirmClear by remember { mutableStateOf(false) }
    val textColor = AppTheme.colors.textPrimary

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = AppTheme.colors.surface) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The back arrow closes the sheet through the same onDismiss callback as a swipe
                // or outside tap.
                IconButton(onClick = onDismiss, content = sheetBackIconLambda)
                Text(
                    text = if (showHistory) "History" else "Bookmarks",
                    color = textColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                // Clearing happens only in the dialog. Which list it empties is decided by
                // showHistory when Clear is pressed, not when this button is tapped.
                IconButton(onClick = { confirmClear = true }, content = clearIconLambda)
            }
            // The tabs only flip showHistory. Neither list is reloaded on switching, so both keep
            // their last read values.
            Row {
                TextButton(onClick = { showHistory = false }) { Text("Bookmarks", color = textColor) }
                TextButton(onClick = { showHistory = true }) { Text("History", color = textColor) }
            }
            dividerLambda()
            // Caps the list at 480 dp tall; longer lists scroll inside this bound.
            LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 480.dp)) {
                if (showHistory) {
                    // With an empty list, items(0) adds nothing, so this placeholder is the only
                    // row.
                    if (history.isEmpty()) item { Text("No history yet", color = textColor, modifier = Modifier.padding(16.dp)) }
                    items(history.size) { index ->
                        val entry = history[index]
                        // A tap first hands the URL to onNavigateUrl, then closes the sheet.
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable { onNavigateUrl(entry.url); onDismiss() }.padding(vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(entry.title, color = textColor, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                Text(entry.url, color = AppTheme.colors.textMuted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                            // Deletes by the entry's id, then reloads the whole history list so
                            // this row disappears.
                            IconButton(onClick = {
                                historyManager.deleteHistory(entry.id)
                                history = historyManager.getHistory()
                            }, content = closeIconLambda)
                        }
                    }
                } else {
                    if (bookmarks.value.isEmpty()) item { Text("No bookmarks yet", color = textColor, modifier = Modifier.padding(16.dp)) }
                    // Bookmark rows are drawn by BrowserBookmarkItem, which receives the list, the
                    // row index, both callbacks, the manager and the bookmarks state.
                    items(bookmarks.value.size) { index ->
                        BrowserBookmarkItem(bookmarks.value, index, onNavigateUrl, onDismiss, historyManager, bookmarks)
                    }
                }
            }
        }
    }

    // Rendered as a sibling of the sheet, so the dialog appears on top of it while the sheet stays
    // open.
    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            title = { Text(if (showHistory) "Clear history?" else "Clear bookmarks?") },
            confirmButton = {
                TextButton(onClick = {
                    if (showHistory) {
                        historyManager.clearHistory()
                        // Reading the list again after clearHistory() makes the history tab show
                        // whatever the manager now returns, typically triggering the empty
                        // placeholder.
                        history = historyManager.getHistory()
                    } else {
                        historyManager.clearBookmarks()
                        bookmarks.value = historyManager.getBookmarks()
                    }
                    confirmClear = false
                }, content = clearTextButtonLambda)
            },
            dismissButton = { TextButton(onClick = { confirmClear = false }, content = cancelTextButtonLambda) }
        )
    }
}

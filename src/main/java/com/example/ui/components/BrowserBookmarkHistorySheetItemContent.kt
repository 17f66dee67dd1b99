/*
 * Draws one bookmark as a row in a lazy list, with a round bookmark icon, the title and URL, and a
 * delete button. Tapping the row passes the entry's URL to onNavigateUrl and then calls onDismiss.
 * The delete button removes the entry through historyManager and writes a freshly read list into
 * bookmarksState, which the caller shares with the list that shows these rows. Colors switch on
 * AppTheme.isDark.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.local.BrowserBookmarkEntry
import com.example.data.local.BrowserHistoryManager
import com.example.ui.theme.AppTheme
import com.example.ui.theme.ErrorRed

/** One row of the bookmark list: opens the bookmark on click and offers a remove button. */
@Composable
internal fun LazyItemScope.BrowserBookmarkItem(
    items: List<BrowserBookmarkEntry>,
    index: Int,
    onNavigateUrl: (String) -> Unit,
    onDismiss: () -> Unit,
    historyManager: BrowserHistoryManager,
    bookmarksState: MutableState<List<BrowserBookmarkEntry>>
) {
    // The caller must pass an index inside items, because list indexing throws on an out-of-range
    // value.
    val bookmarkEntry = items[index]
    // The click handler calls onNavigateUrl before onDismiss, so the URL is handed off before the
    // sheet is closed.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = {
                onNavigateUrl(bookmarkEntry.url)
                onDismiss()
            })
            .padding(horizontal = 4.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The 36 dp circle uses the same dark and light fill colors as the divider below the row.
        Box(
            modifier = Modifier.size(36.dp)
                .clip(CircleShape)
                .background(
                    if (AppTheme.isDark) Color(0xFF27272A) else Color(0xFFF1F5F9)
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Default.Bookmark,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = ErrorRed
            )
        }

        Spacer(modifier = Modifier.width(12.dp))

        // weight(1f) gives the text column all the width the icon and the delete button leave
        // free. This keeps the button at the row's end, while long titles and URLs are cut with an
        // ellipsis on one line.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = bookmarkEntry.title,
                color = if (AppTheme.isDark) Color.White else Color(0xFF0F172A),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = bookmarkEntry.url,
                color = Color(if (AppTheme.isDark) 0xFF71717A else 0xFF94A3B8),
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // The delete lambda is remembered and keyed on historyManager and bookmarkEntry, so it is
        // rebuilt when a different entry lands at this index.
        val onIconClicked = remember(
            historyManager, bookmarkEntry
        ) {
            {
                historyManager.deleteBookmark(bookmarkEntry.id)
                // The whole list is read again from the manager instead of dropping one item
                // locally, so the state matches what the manager holds. Assigning the value makes
                // readers of bookmarksState recompose.
                bookmarksState.value = historyManager.getBookmarks()
            }
        }
        IconButton(
            onClick = onIconClicked,
            modifier = Modifier.size(32.dp)
        ) {
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = null
            )
        }
    }
    // The divider is drawn after every row, including the last one.
    HorizontalDivider(
        thickness = 0.8.dp,
        color = if (AppTheme.isDark) Color(0xFF27272A) else Color(0xFFF1F5F9)
    )
}

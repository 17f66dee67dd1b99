/*
 * Draws one row of a browser tab list: a lock or globe icon chosen by the tab's URL scheme, the
 * tab's title and URL on two ellipsized lines, and a close button. The class keeps the tab,
 * whether it is active, and five shared MutableState holders that it never reads itself; it casts
 * them back to concrete types only to build the close button's action.
 */
package com.example.ui.screens

import android.webkit.WebView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.AppTheme

class BrowserTabCardContent(
    private val tab: BrowserTab,
    private val isActive: Boolean,
    private val tabs: MutableState<*>,
    private val activeTabId: MutableState<*>,
    private val currentUrl: MutableState<*>,
    private val inputUrl: MutableState<*>,
    private val webViewRef: MutableState<*>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val isHttps = tab.url.startsWith("https://")
            // The active tab tints its icon with the theme's primary colour, and every other tab
            // uses the muted text colour.
            val iconColor = if (isActive) AppTheme.colors.primary else AppTheme.colors.textMuted
            
            Icon(
                imageVector = if (isHttps) Icons.Default.Lock else Icons.Default.Public,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = iconColor
            )
            Spacer(modifier = Modifier.width(12.dp))
            
            // Weight 1f gives the text column all width left after the icon, spacer and 32dp
            // button, so long titles ellipsize rather than pushing the button off the row.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                // A title that is empty or only whitespace shows as Untitled Tab.
                Text(
                    text = tab.title.ifBlank { "Untitled Tab" },
                    color = AppTheme.colors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Only the exact string about:blank becomes Empty Tab, and any other URL shows as
                // is.
                Text(
                    text = if (tab.url == "about:blank") "Empty Tab" else tab.url,
                    color = AppTheme.colors.textSecondary,
                    fontSize = 11.5.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            
            // The click handler is kept across recompositions until the tab changes
            IconButton(
                onClick = remember(tab) {
                    // These casts are unchecked, so the constructor's holders must really hold
                    // these types.
                    @Suppress("UNCHECKED_CAST")
                    BrowserTabCloseAction(tab, tabs as MutableState<List<BrowserTab>>, activeTabId as MutableState<String>, currentUrl as MutableState<String>, inputUrl as MutableState<String>, webViewRef as MutableState<WebView?>)
                },
                modifier = Modifier.size(32.dp),
                content = BrowserScreenComposableSingletons.closeTabIconContent
            )
        }
    }
}

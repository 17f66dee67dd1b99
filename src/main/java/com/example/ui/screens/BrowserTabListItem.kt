/*
 * Renders one entry of a lazy tab list as a Card for the tab at the given index, highlighted when
 * its id matches activeTabId. The shared state holders are passed through to the click action and
 * to the card body.
 */
package com.example.ui.screens

import android.webkit.WebView
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.ui.theme.AppTheme

class BrowserTabListItem(
    private val items: List<Any>,
    private val activeTabId: MutableState<String>,
    private val currentUrl: MutableState<String>,
    private val inputUrl: MutableState<String>,
    private val webViewRef: MutableState<WebView?>,
    private val showTabSwitcher: MutableState<Boolean>,
    private val tabs: MutableState<List<BrowserTab>>
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int): Unit =
        run {
            // The index must be within items and that element must be a BrowserTab, or this
            // throws.
            val tab = items[index] as BrowserTab
            // Reading activeTabId.value here means a change of active id recomposes the card and
            // moves the highlight.
            val isActive = tab.id == activeTabId.value
            // Keyed on tab, so one click action is kept across recompositions and rebuilt only
            // when tab changes by equality.
            Card(onClick = remember(tab) {
                BrowserTabSwitchAction(tab,
                    activeTabId,
                    currentUrl,
                    inputUrl,
                    webViewRef,
                    showTabSwitcher)
            }, modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = if (isActive) {
                    // An active card uses one of two fixed colors picked by AppTheme.isDark, not
                    // the theme card color.
                    Color(if (AppTheme.isDark) 0xFF0F2B48 else 0xFFECFDF5)
                } else {
                    AppTheme.colors.card
                }),
                border = BorderStroke(if (isActive) 2.dp else 1.dp,
                if (isActive) AppTheme.colors.primary else AppTheme.colors.cardBorder), content = {
                    BrowserTabCardContent(tab,
                        isActive,
                        tabs,
                        activeTabId,
                        currentUrl,
                        inputUrl,
                        webViewRef)(this)
                })
        }
}

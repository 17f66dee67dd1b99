/*
 * Closes one browser tab by updating the shared tab list, active tab id, URL fields and WebView,
 * replacing the only tab with a blank one rather than leaving the list empty.
 */
package com.example.ui.screens

import android.webkit.WebView
import androidx.compose.runtime.MutableState

class BrowserTabCloseAction(
    private val tab: BrowserTab,
    private val tabs: MutableState<List<BrowserTab>>,
    private val activeTabId: MutableState<String>,
    private val currentUrl: MutableState<String>,
    private val inputUrl: MutableState<String>,
    private val webViewRef: MutableState<WebView?>
) : Function0<Unit> {
    override fun invoke() {
        // With two or more tabs, this tab is removed; if it was active, the last remaining tab
        // takes over, e.g. closing active B from [A, B, C] activates C.
        if (tabs.value.size > 1) {
            val newTabs = tabs.value.filter { it.id != tab.id }
            tabs.value = newTabs
            if (activeTabId.value == tab.id) {
                val next = newTabs.last()
                activeTabId.value = next.id
                currentUrl.value = next.url
                inputUrl.value = if (next.url == "about:blank") "" else next.url
                // With no WebView attached, the state still changes but nothing loads.
                webViewRef.value?.loadUrl(next.url)
            }
        } else {
            // Closing the only tab replaces it with a blank one
            val fresh = BrowserTab("tab_${System.currentTimeMillis()}", "New Tab", "about:blank")
            tabs.value = listOf(fresh)
            activeTabId.value = fresh.id
            currentUrl.value = "about:blank"
            inputUrl.value = ""
            webViewRef.value?.loadUrl("about:blank")
        }
    }
}

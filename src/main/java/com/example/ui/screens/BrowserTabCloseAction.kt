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
        // With at least two tabs and unique ids, the filtered list keeps an element for last().
        if (currentTabs(tabs).size > 1) {
            val newTabs = currentTabs(tabs).filter { it.id != tab.id }
            setTabs(tabs, newTabs)
            // Closing a background tab leaves the active tab and its page untouched.
            if (currentActiveTabId(activeTabId) == tab.id) {
                // Focus goes to the last tab in the list, not the closed tab's neighbour.
                val next = newTabs.last()
                setActiveTabId(activeTabId, next.id)
                setCurrentUrl(currentUrl, next.url)
                setInputUrl(inputUrl, if (next.url == "about:blank") "" else next.url)
                currentWebView(webViewRef)?.loadUrl(next.url)
            }
        } else {
            // Closing the only tab replaces it with a blank one
            val fresh = BrowserTab("tab_${System.currentTimeMillis()}", "New Tab", "about:blank")
            setTabs(tabs, listOf(fresh))
            setActiveTabId(activeTabId, fresh.id)
            setCurrentUrl(currentUrl, "about:blank")
            setInputUrl(inputUrl, "")
            currentWebView(webViewRef)?.loadUrl("about:blank")
        }
    }
}

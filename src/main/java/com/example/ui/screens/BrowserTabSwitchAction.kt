/*
 * Makes the given tab active, syncs both URL fields and the WebView to its URL, then hides the tab
 * switcher.
 */
package com.example.ui.screens

import android.webkit.WebView
import androidx.compose.runtime.MutableState

class BrowserTabSwitchAction(
    private val tab: BrowserTab,
    private val activeTabId: MutableState<String>,
    private val currentUrl: MutableState<String>,
    private val inputUrl: MutableState<String>,
    private val webViewRef: MutableState<WebView?>,
    private val showTabSwitcher: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        activeTabId.value = tab.id
        currentUrl.value = tab.url
        // A blank tab shows an empty address field instead of about:blank, as the close action
        // does.
        inputUrl.value = if (tab.url == "about:blank") "" else tab.url
        webViewRef.value?.loadUrl(tab.url)
        showTabSwitcher.value = false
    }
}

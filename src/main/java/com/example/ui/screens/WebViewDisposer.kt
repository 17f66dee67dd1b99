/*
 * On dispose, stops loading and pauses the held WebView and timers if one is present, swallowing
 * any exception thrown.
 */
package com.example.ui.screens

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class WebViewDisposer(private val webViewRef: MutableState<WebView?>) : DisposableEffectResult {
    override fun dispose() {
        try { webViewRef.value?.let { web ->
            web.stopLoading()
            web.onPause()
            web.pauseTimers()
        } } catch (_: Exception) { }
    }
}

/*
 * Receives video sources reported by page script and forwards url, title and poster to
 * onMediaDetected, posted to the WebView's thread.
 */
package com.example.ui.screens

import android.webkit.JavascriptInterface
import android.webkit.WebView

// JavascriptInterface Bridge class
class VidNexoBridge(
    private val webView: WebView,
    private val onMediaDetected: (String, String, String) -> Unit
) {
    @JavascriptInterface
    fun onMediaFound(url: String, title: String, poster: String) {
        webView.post {
            onMediaDetected(url, title, poster)
        }
    }
}

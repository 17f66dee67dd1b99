/*
 * Forwards a WebView's load progress and non-blank titles to the caller's callbacks, refuses every
 * permission and geolocation prompt from pages, and sends new-window requests into the existing
 * view. For a popup it hands the WebView a hidden helper view through the transport message; the
 * helper's first navigation is loaded into the original view, and the helper is then destroyed.
 */
package com.example.ui.screens

import android.os.Message
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

// Browser WebChromeClient
class BrowserWebChromeClient(
    private val onProgress: (Int) -> Unit,
    private val onTitle: (String) -> Unit
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        onProgress(newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        // Null or blank titles are dropped, so the caller keeps whatever title it last received.
        if (!title.isNullOrBlank()) {
            onTitle(title)
        }
    }

    // Pages get no camera, microphone or location: the app asks for none of them.
    override fun onPermissionRequest(request: PermissionRequest?) {
        request?.let {
            try {
                it.deny()
            } catch (_: Exception) {
            }
        }
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        // The two false arguments refuse access and ask not to retain the choice, so the prompt
        // comes back on the next request.
        callback?.invoke(origin, false, false)
    }

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        // Load URLs opened in a new window inside the current view instead
        val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return true
        if (view == null) return true
        val tempWebView = WebView(view.context)
        tempWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(v: WebView?, req: WebResourceRequest?): Boolean {
                val u = req?.url?.toString()
                if (!u.isNullOrBlank()) {
                    view.loadUrl(u)
                }
                // The popup's view has handed on its URL and is not shown: free it
                view.post { tempWebView.destroy() }
                return true
            }
            // This is the same redirect for the older string-based callback.
            override fun shouldOverrideUrlLoading(v: WebView?, u: String?): Boolean {
                if (!u.isNullOrBlank()) {
                    view.loadUrl(u)
                }
                view.post { tempWebView.destroy() }
                return true
            }
        }
        transport.webView = tempWebView
        resultMsg.sendToTarget()
        return true
    }
}

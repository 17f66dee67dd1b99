/*
 * Drives page loading for an in-app browser: it mirrors the start, finish and failure of
 * main-frame loads into Compose state and callbacks, answers listed ad and tracker subresources
 * with empty replies, and reports likely video files. Media reaches onMediaDetected by two routes:
 * request URLs seen in shouldInterceptRequest, and a script injected after each finished page that
 * polls video elements and calls a JavaScript bridge. Both shouldOverrideUrlLoading overloads
 * funnel into handleUrlIntercept, which decides for each link whether to load it here, open it
 * externally or drop it.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import java.io.ByteArrayInputStream

// Browser WebViewClient
class BrowserWebViewClient(
    private val pageError: MutableState<String?>,
    private val onUrlChanged: (String) -> Unit,
    private val lastLoadedUrl: MutableState<String?>,
    private val onProgressChanged: (Int) -> Unit,
    private val failedUrl: MutableState<String?>,
    private val isAdBlockEnabled: Boolean,
    private val webView: WebView,
    private val onMediaDetected: (String, String, String) -> Unit,
    private val context: Context
) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Clearing the error at each new start keeps an earlier failure from showing over the new
        // page.
        pageError.value = null
        if (url != null) {
            lastLoadedUrl.value = url
            onUrlChanged(url)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (url != null) {
            onUrlChanged(url)
        }
        // Progress is set to 100 whatever the chrome client last reported. The script below clears
        // any interval left in the same document before starting a new 2500 ms one, so repeated
        // finish events do not stack timers. It reports the same source again on each tick.
        onProgressChanged(100)

        // Real-time direct media extraction (DOM interceptor)
        // Inject JavaScript to monitor <video src> elements periodically and notify Android natively
        view?.evaluateJavascript(
            """
            (function() {
                function checkMediaElements() {
                    try {
                        document.querySelectorAll('video').forEach(function(v) {
                            var s = v.currentSrc || v.src;
                            if (!s) {
                                var srcEl = v.querySelector('source');
                                if (srcEl) s = srcEl.src;
                            }
                            if (s && s.startsWith('http')) {
                                window.VidNexoBridge && window.VidNexoBridge.onMediaFound(s, document.title || '', v.poster || '');
                            }
                        });
                    } catch(e) {}
                }
                checkMediaElements();
                if (window._vidnexoTimer) clearInterval(window._vidnexoTimer);
                window._vidnexoTimer = setInterval(checkMediaElements, 2500);
            })();
            """.trimIndent(), null
        )
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Refuse pages with invalid certificates
        handler?.cancel()
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // Only main-frame failures set the error state, so failed images, scripts and other
        // subresources are ignored.
        if (request?.isForMainFrame == true) {
            onProgressChanged(100)
            val reqUrl = request.url?.toString() ?: ""
            // A blank or about:blank request still ends the progress indicator but records no
            // error and no retry URL.
            if (reqUrl.isBlank() || reqUrl == "about:blank") return
            // A fixed message is used when the engine gives no description, and failedUrl keeps
            // the URL in its original case.
            pageError.value = error?.description?.toString() ?: "Network error"
            failedUrl.value = reqUrl
        }
    }

    /**
     * This runs off the main thread, which is why the media callback below is posted to the view.
     * Returning null or the super result lets the request go ahead normally.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // Leave main-frame requests untouched
        if (request?.isForMainFrame == true) return null
        
        val reqUrl = request?.url?.toString()?.lowercase() ?: return null
        
        // Intercept and block ad & tracking utilities
        val isSearchEngine = reqUrl.contains("google.") || reqUrl.contains("gstatic.com") || reqUrl.contains("googleapis.com") || reqUrl.contains("bing.com") || reqUrl.contains("duckduckgo.com")
        // The search-engine test uses contains on the whole lowercased URL, so a URL with one of
        // those markers anywhere in it, even in its query string, is never blocked.
        if (isAdBlockEnabled && !isSearchEngine) {
            val isAdOrTracker = reqUrl.contains("doubleclick.net") || 
                                reqUrl.contains("googlesyndication.com") || 
                                reqUrl.contains("scorecardresearch.com") || 
                                reqUrl.contains("taboola.com") || 
                                reqUrl.contains("outbrain.com") || 
                                reqUrl.contains("criteo.com") || 
                                reqUrl.contains("adsystem.com")
                                
            if (isAdOrTracker) {
                // A blocked request gets an empty 204 reply instead of a network fetch, so the
                // page sees a finished but empty resource.
                return WebResourceResponse(
                    "text/plain",
                    "UTF-8",
                    204,
                    "No Content",
                    emptyMap(),
                    ByteArrayInputStream(ByteArray(0))
                )
            }
        }

        // Snoop for direct downloadable video streams
        val isRealVideoStream = (reqUrl.endsWith(".mp4") || 
                                reqUrl.endsWith(".m4v") || 
                                reqUrl.endsWith(".webm") || 
                                (reqUrl.contains("fbcdn.net") && (reqUrl.contains(".mp4") || reqUrl.contains("bytestart"))) || 
                                (reqUrl.contains("cdninstagram.com") && reqUrl.contains(".mp4")) || 
                                (reqUrl.contains("tiktokcdn.com") && reqUrl.contains(".mp4"))) &&
                                !reqUrl.contains("preview") && !reqUrl.contains("favicon")

        // endsWith tests the whole URL, so a file with a query string after its extension matches
        // only through the host-specific contains checks. Any URL containing preview or favicon is
        // excluded. Title and poster are unknown here and are passed as empty strings.
        if (isRealVideoStream) {
            val fullUrl = request.url?.toString() ?: ""
            webView.post {
                onMediaDetected(fullUrl, "", "")
            }
        }

        return super.shouldInterceptRequest(view, request)
    }

    /**
     * Returns true when the WebView must not load target itself and false to let it go ahead. The
     * checks run in this order: intent URIs, the listed app schemes, other non-web schemes, then
     * http and https links.
     */
    fun handleUrlIntercept(view: WebView?, target: String): Boolean {
        val urlStr = target.lowercase()
        val socialSchemes = arrayOf(
            "instagram://", "fb://", "facebook://", "snssdk", "tiktok://", 
            "twitter://", "x://", "vnd.youtube", "threads://", "market://"
        )

        if (target.startsWith("intent://", ignoreCase = true)) {
            try {
                val intent = Intent.parseUri(target, Intent.URI_INTENT_SCHEME)
                // Extract normal fallback web URL if available
                val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                // A fallback is taken only when it is an http or https address; otherwise the
                // check falls through to the intent's data.
                if (!fallbackUrl.isNullOrBlank() && (fallbackUrl.startsWith("http://", ignoreCase = true) || fallbackUrl.startsWith("https://", ignoreCase = true))) {
                    view?.loadUrl(fallbackUrl)
                    return true
                }
                
                // Extract data payload if is an HTTP web link
                val dataStr = intent.dataString
                if (!dataStr.isNullOrBlank() && (dataStr.startsWith("http://", ignoreCase = true) || dataStr.startsWith("https://", ignoreCase = true))) {
                    view?.loadUrl(dataStr)
                    return true
                }
            } catch (e: Exception) {
                // Ignore intents that cannot be parsed
            }
            // Whether parsing fails or neither URL qualifies, the intent is consumed without
            // launching any app.
            return true // Block any further intent attempts
        }

        // Block common social media deep links
        for (scheme in socialSchemes) {
            if (urlStr.startsWith(scheme)) {
                // Try to parse webpage link href from Instagram style scheme: soc://?href=https://...
                if (target.contains("href=")) {
                    try {
                        val hrefUrl = Uri.parse(target).getQueryParameter("href")
                        if (!hrefUrl.isNullOrBlank() && (hrefUrl.startsWith("http://", true) || hrefUrl.startsWith("https://", true))) {
                            view?.loadUrl(hrefUrl)
                            return true
                        }
                    } catch (e: Exception) {}
                }
                return true // Block the deep link
            }
        }

        // Block other non-web schemes
        if (!target.startsWith("http://", ignoreCase = true) && !target.startsWith("https://", ignoreCase = true)) {
            // Launch native utility schemes like mailto and tel normally
            try {
                // Only mailto and tel, matched case-sensitively, open an external app; a failed
                // launch and every other scheme are dropped silently.
                if (target.startsWith("mailto:") || target.startsWith("tel:")) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(target)))
                }
            } catch (e: Exception) {}
            return true
        }

        // Load the URL ourselves unless it is already the current page
        if (view != null && target != view.url) {
            view.loadUrl(target)
            return true
        }
        // This is reached when the view is null or target equals its current URL, so the WebView
        // performs that load itself.
        return false
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val urlStr = request?.url?.toString() ?: return false
        return handleUrlIntercept(view, urlStr)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url == null) return false
        return handleUrlIntercept(view, url)
    }
}

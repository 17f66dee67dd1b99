package com.example.engine

import okhttp3.Headers

/**
 * Headers for the CapCut page request: a mobile browser user agent and a capcut.com Referer, so
 * the page is served as it is to the CapCut share sheet's browser.
 */
object CapCutAndroidClientConfig {
    fun createAppHeaders(url: String): Headers = Headers.Builder()
        .add("User-Agent", "Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36")
        .add("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
        .add("Accept-Language", "en-US,en;q=0.9")
        // A link on capcut.com refers to itself; short links and other hosts get the site root.
        .add("Referer", if (url.contains("capcut.com", ignoreCase = true)) url else "https://www.capcut.com/")
        .build()
}

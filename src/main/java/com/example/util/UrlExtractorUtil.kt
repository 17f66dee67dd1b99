package com.example.util

import java.net.URI

object UrlExtractorUtil {
    /**
     * Zero-width, bidi-control, word-joiner and BOM characters are not in the URL character class,
     * so left in place they would cut a URL short or hide inside pasted text.
     */
    private val INVISIBLE_CHARS_REGEX = Regex("[\\u200B-\\u200F\\u202A-\\u202E\\u2060\\uFEFF]")

    private val HTTP_URL_REGEX = Regex(
        """https?://[A-Za-z0-9\-._~:/?#\[\]@!$&'()*+,;=%]+""",
        RegexOption.IGNORE_CASE
    )

    private val SCHEMELESS_KNOWN_URL_REGEX = Regex(
        """(?<![A-Za-z0-9@])(?:www\.)?(?:capcut\.com|tiktok\.com|vt\.tiktok\.com|vm\.tiktok\.com|instagram\.com|instagr\.am|facebook\.com|fb\.watch|fb\.com|m\.facebook\.com|youtube\.com|youtu\.be|m\.youtube\.com|bilibili\.com|m\.bilibili\.com|b23\.tv|bili2233\.cn|x\.com|twitter\.com|pinterest\.com|pin\.it|reddit\.com|redd\.it|threads\.net|snapchat\.com|t\.snapchat\.com|story\.snapchat\.com|open\.spotify\.com|spotify\.com|spotify\.link|spoti\.fi|soundcloud\.com|vimeo\.com|dailymotion\.com|twitch\.tv|linkedin\.com|likee\.video|kwai\.com|douyin\.com|tumblr\.com|bandcamp\.com|mixcloud\.com|t\.me)/[A-Za-z0-9\-._~:/?#\[\]@!$&'()*+,;=%]+""",
        RegexOption.IGNORE_CASE
    )

    private val SPOTIFY_TRACK_URI_REGEX = Regex(
        """spotify:track:([A-Za-z0-9]{22})""",
        RegexOption.IGNORE_CASE
    )

    // Bare Bilibili IDs — matched AFTER URL patterns to avoid false positives inside a full URL.
    private val BARE_BVID_REGEX = Regex(
        """(?<![A-Za-z0-9])(BV[0-9A-Za-z]{10})(?![A-Za-z0-9])"""
    )
    private val BARE_AVID_REGEX = Regex(
        """(?<![A-Za-z0-9])av(\d{4,})(?![A-Za-z0-9])""",
        RegexOption.IGNORE_CASE
    )

    // Known social media hosts (used to pick the "best" URL when multiple are found).
    private val MEDIA_PRIORITY_HOSTS = listOf(
        "capcut.com",
        "tiktok.com",
        "instagram.com", "instagr.am",
        "facebook.com", "fb.watch", "fb.com",
        "youtube.com", "youtu.be",
        "bilibili.com", "b23.tv", "bili2233.cn",
        "x.com", "twitter.com",
        "pinterest.com", "pin.it",
        "reddit.com", "redd.it",
        "threads.net",
        "snapchat.com",
        "spotify.com", "spotify.link", "spoti.fi",
        "soundcloud.com",
        "vimeo.com",
        "dailymotion.com",
        "twitch.tv",
        "linkedin.com",
        "likee.video",
        "kwai.com",
        "douyin.com",
        "tumblr.com",
        "bandcamp.com",
        "mixcloud.com",
        "t.me"
    )

    // File extensions that indicate a direct media file — never a social page.
    private val DIRECT_MEDIA_EXTENSIONS = listOf(
        ".mp4", ".mov", ".webm", ".m4v", ".m3u8",
        ".mp3", ".m4a", ".aac", ".ogg", ".wav", ".flac",
        ".jpg", ".jpeg", ".png", ".webp"
    )

    /**
     * Strips Unicode-invisible characters and extracts a clean http(s):// URL,
     * preferring one from a known media host.
     * Falls back to schemeless known hosts, common spotify:track URIs,
     * bare Bilibili BV/av ids, or an empty string.
     */
    fun extractCleanUrl(rawText: String?): String {
        if (rawText.isNullOrBlank()) return ""
        val sanitized = INVISIBLE_CHARS_REGEX.replace(rawText, "").trim()
        if (sanitized.isEmpty()) return ""

        val httpUrls = HTTP_URL_REGEX
            .findAll(sanitized)
            .map { trimTrailingUrlPunctuation(it.value) }
            .filter { isSyntacticallyValidHttpUrl(it) }
            .distinct()
            .toList()
        if (httpUrls.isNotEmpty()) {
            // Return the first URL from a priority host if found, otherwise the first URL.
            val priorityMatch = httpUrls.firstOrNull { url ->
                val host = extractHost(url)
                // The leading-dot suffix check admits subdomains such as "vt.tiktok.com" but
                // rejects look-alikes such as "nottiktok.com".
                MEDIA_PRIORITY_HOSTS.any { priority -> host == priority || host.endsWith(".$priority") }
            }
            return priorityMatch ?: httpUrls.first()
        }

        // Only the first schemeless match is tried. If it fails validation, later matches are
        // ignored and the Spotify and Bilibili fallbacks run.
        val fallbackKnownHost = SCHEMELESS_KNOWN_URL_REGEX.find(sanitized)?.value
        if (!fallbackKnownHost.isNullOrBlank()) {
            val trimmed = trimTrailingUrlPunctuation(fallbackKnownHost)
            val normalized = "https://$trimmed"
            if (isSyntacticallyValidHttpUrl(normalized)) return normalized
        }

        // Spotify-specific URI form (spotify:track:<id>)
        val spotifyId = SPOTIFY_TRACK_URI_REGEX.find(sanitized)?.groupValues?.getOrNull(1)
        if (!spotifyId.isNullOrBlank()) {
            return "https://open.spotify.com/track/$spotifyId"
        }

        // Bare Bilibili IDs
        val bvid = BARE_BVID_REGEX.find(sanitized)?.groupValues?.getOrNull(1)
        if (!bvid.isNullOrBlank()) return "https://www.bilibili.com/video/$bvid"
        val avNumber = BARE_AVID_REGEX.find(sanitized)?.groupValues?.getOrNull(1)
        // Requires at least four digits, so short tokens such as "av1" are ignored.
        if (!avNumber.isNullOrBlank()) return "https://www.bilibili.com/video/av$avNumber"

        return ""
    }

    /**
     * Resolver for text that may contain several URLs.
     * It first tries URL extraction and only falls back to the original
     * sanitized text when no valid URL can be found.
     */
    fun resolveInputToUrl(rawText: String?): String {
        val extracted = extractCleanUrl(rawText)
        if (extracted.isNotBlank()) return extracted
        // Returns the sanitized input even when it holds no URL. Null input gives "".
        return rawText?.let { INVISIBLE_CHARS_REGEX.replace(it, "").trim() } ?: ""
    }

    fun extractAllUrls(rawText: String?): List<String> {
        if (rawText.isNullOrBlank()) return emptyList()
        val sanitized = INVISIBLE_CHARS_REGEX.replace(rawText, "")
        // Keeps first-seen order and drops duplicates.
        val urls = LinkedHashSet<String>()

        HTTP_URL_REGEX.findAll(sanitized).forEach { match ->
            val trimmed = trimTrailingUrlPunctuation(match.value)
            if (isSyntacticallyValidHttpUrl(trimmed)) urls.add(trimmed)
        }
        if (urls.isEmpty()) {
            SCHEMELESS_KNOWN_URL_REGEX.findAll(sanitized).forEach { match ->
                val trimmed = trimTrailingUrlPunctuation(match.value)
                val normalized = "https://$trimmed"
                if (isSyntacticallyValidHttpUrl(normalized)) urls.add(normalized)
            }
        }
        // Spotify, BV and av forms are collected together here. extractCleanUrl instead returns
        // only the first one found, in that order.
        if (urls.isEmpty()) {
            SPOTIFY_TRACK_URI_REGEX.findAll(sanitized).forEach { match ->
                val spotifyId = match.groupValues.getOrNull(1)
                if (!spotifyId.isNullOrBlank()) urls.add("https://open.spotify.com/track/$spotifyId")
            }
            BARE_BVID_REGEX.findAll(sanitized).forEach { match ->
                val bvid = match.groupValues.getOrNull(1)
                if (!bvid.isNullOrBlank()) urls.add("https://www.bilibili.com/video/$bvid")
            }
            BARE_AVID_REGEX.findAll(sanitized).forEach { match ->
                val avid = match.groupValues.getOrNull(1)
                if (!avid.isNullOrBlank()) urls.add("https://www.bilibili.com/video/av$avid")
            }
        }

        return urls.toList()
    }

    /**
     * Checks whether a URL is suitable for auto-fetch: an http(s) scheme,
     * a dotted host with a TLD of at least two characters, and either a
     * non-empty path or a query parameter with a non-empty value.
     */
    fun isAutoFetchableUrl(cleanUrl: String): Boolean {
        if (cleanUrl.isBlank()) return false

        if (!cleanUrl.startsWith("http://", ignoreCase = true) &&
            !cleanUrl.startsWith("https://", ignoreCase = true)
        ) return false

        return try {
            val uri = URI(cleanUrl)
            val host = uri.host?.lowercase() ?: ""
            if (host.isBlank() || !host.contains('.')) return false
            val tld = host.substringAfterLast('.')
            if (tld.length < 2) return false

            val rawPath = uri.rawPath ?: ""
            val hasPath = rawPath.trim('/').isNotEmpty()

            val rawQuery = uri.rawQuery ?: ""
            // A pair counts only with both a key and a value. "a=1" counts, but "a=", "=1" and "a"
            // do not.
            val hasMeaningfulQuery = rawQuery.split('&').any { pair ->
                val sep = pair.indexOf('=')
                sep > 0 && sep < pair.length - 1
            }

            return hasPath || hasMeaningfulQuery
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Determines whether the cleaned URL points to a known social page host
     * (as opposed to a direct media file).
     */
    fun isSocialPageHost(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        val lower = url.trim().lowercase()
        // Lowercasing first makes the scheme check case-insensitive.
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) return false

        // Strip query + fragment for extension check
        val pathOnly = lower.substringBefore('?').substringBefore('#')
        if (DIRECT_MEDIA_EXTENSIONS.any { pathOnly.endsWith(it) }) return false

        val host = extractHost(lower)
        if (host.isBlank()) return false

        return MEDIA_PRIORITY_HOSTS.any { priority ->
            host == priority || host.endsWith(".$priority")
        }
    }

    // ── Internal helpers ────────────────────────────────────────────────────

    private fun extractHost(url: String): String = try {
        val uri = URI(url)
        (uri.host?.lowercase() ?: "").removePrefix("www.")
    } catch (_: Exception) {
        // Manual fallback: strip scheme, keep the text up to the first '/', '?' or '#'
        url.substringAfter("://", "")
            .substringBefore('/')
            .substringBefore('?')
            .substringBefore('#')
            .lowercase()
            .removePrefix("www.")
    }

    private fun isSyntacticallyValidHttpUrl(url: String): Boolean {
        if (!url.startsWith("http://", ignoreCase = true) &&
            !url.startsWith("https://", ignoreCase = true)
        ) return false
        return try {
            val uri = URI(url)
            // java.net.URI leaves host null when it cannot parse the authority as a server name,
            // for example a host containing '_'. Such URLs are rejected.
            val host = uri.host ?: ""
            if (host.isBlank() || !host.contains('.')) return false
            host.substringAfterLast('.').length >= 2
        } catch (_: Exception) {
            false
        }
    }

    private fun trimTrailingUrlPunctuation(raw: String): String {
        var result = raw.trim()
        while (result.isNotEmpty()) {
            val last = result.last()
            val shouldTrim = when (last) {
                '.', ',', ';', ':', '!', '?', '"', '\'', '>', ']', '}' -> true
                ')' -> result.count { it == ')' } > result.count { it == '(' }
                else -> false
            }
            if (!shouldTrim) break
            result = result.dropLast(1)
        }
        return result
    }
}

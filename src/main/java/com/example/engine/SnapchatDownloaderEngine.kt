/*
 * Turns a shared Snapchat link into a MediaResponse holding a primary video URL, a watermarked URL
 * and a cover image. extractMedia checks the link and then takes one of two paths. Links with one
 * marker go straight to variant derivation. Other links have their page HTML fetched, and
 * parseSpotlightHtml collects candidates from meta tags, ld+json blocks, the __NEXT_DATA__ script
 * and raw HTML scans. deriveVariantsAndVerify rewrites the chosen CDN URL into variants and probes
 * them with HEAD requests through the shared client before buildMediaResponse fills the result.
 * Every network call here uses the blocking execute(), so callers must stay off Android's main
 * thread.
 */
package com.example.engine

import android.util.Log
import com.example.data.api.MediaResponse
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

object SnapchatDownloaderEngine {

    /**
     * Shared by the page fetch and every HEAD probe. Redirects are followed, so resp.request.url
     * in extractMedia reflects the final page after redirects, and probes judge the final target
     * rather than a 3xx.
     */
    @JvmField
    val client = OkHttpClient.Builder()
        .followRedirects(true)
        .followSslRedirects(true)
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS)
        .build()

    fun isSnapchatUrl(url: String?): Boolean {
        // Null or blank input is rejected before lowercasing, so the substring checks below never
        // see null.
        if (url.isNullOrBlank()) return false
        val lower = url.lowercase()
        // This is a plain substring test on the lowercased text, not a host parse, so a marker
        // appearing anywhere in the URL (query included) passes.
        return lower.contains("snapchat.com") || lower.contains("")
    }

    /**
     * Runs on Dispatchers.IO because execute() blocks. Any Exception thrown inside is logged and
     * returned as Result.failure, so callers only need to inspect the Result.
     */
    suspend fun extractMedia(rawUrl: String): Result<MediaResponse> = withContext(Dispatchers.IO) {
        try {
            val cleanUrl = rawUrl.trim()
            if (!isSnapchatUrl(cleanUrl)) {
                return@withContext Result.failure(IllegalArgumentException("Not a valid Snapchat URL."))
            }

            // Links with this marker skip the page fetch entirely. The link itself is treated as
            // the CDN URL, no fallback cover is passed, and the title and author are fixed.
            if (cleanUrl.contains("", ignoreCase = true)) {
                val (verifiedPrimary, verifiedWatermark, verifiedCover) =
                    deriveVariantsAndVerify(cleanUrl, null)

                return@withContext Result.success(
                    buildMediaResponse(
                        verifiedPrimary,
                        verifiedWatermark,
                        verifiedCover,
                        "Snapchat Spotlight HD",
                        "@snapchat",
                        cleanUrl
                    )
                )
            }

            // Otherwise fetch the page HTML
            val req = Request.Builder()
                .url(cleanUrl)
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36")
                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                .header("Accept-Language", "")
                .header("Referer", "https://www.snapchat.com/")
                .build()

            // Blocking call; the response must be closed on every path, either explicitly below or
            // by string() reading the body.
            val resp = client.newCall(req).execute()
            if (!resp.isSuccessful) {
                // Closed before returning so the connection is released; resp.code is still
                // readable afterwards.
                resp.close()
                return@withContext Result.failure(
                    Exception("Snapchat returned HTTP ${resp.code}. Make sure the Spotlight or Story link is public.")
                )
            }

            // The post-redirect URL becomes the source URL, so spotlight id and author extraction
            // see the resolved path rather than a short link.
            val finalUrl = resp.request.url.toString()
            // A missing body becomes an empty string, which is then reported as an empty page.
            val html = resp.body?.string().orEmpty()
            if (html.isBlank()) {
                return@withContext Result.failure(Exception("Snapchat returned an empty page."))
            }

            // Try to extract structured Video details
            val mediaResp = parseSpotlightHtml(html, finalUrl)
            if (mediaResp != null) {
                return@withContext Result.success(mediaResp)
            } else {
                return@withContext Result.failure(
                    Exception("No public Snapchat video stream found. Private snaps or expired stories cannot be downloaded.")
                )
            }
        } catch (e: Exception) {
            Log.e("SnapchatEngine", "Snapchat extraction failed: ${e.message}", e)
            Result.failure(e)
        }
    }

    // ── HTML PARSER ───────────────────────────────────────────────────────────

    data class LdJsonInfo(
        val title: String?,
        val author: String?,
        val thumbnailUrl: String?,
        val contentUrl: String?
    )

    /**
     * Returns null only when no video URL is found in any source; once a URL is found, a response
     * is always built, with default title and author if needed.
     */
    internal fun parseSpotlightHtml(html: String, sourceUrl: String): MediaResponse? {
        val ldInfo = parseLdJsonVideoObject(html)

        val ogVideo = findMetaTag(html, "og:video")
            ?: findMetaTag(html, "og:video:secure_url")
            ?: findMetaTag(html, "twitter:player:stream")
        val ogVideoClean = ogVideo?.unescapeUrl()

        val ogImage = findMetaTag(html, "og:image")
            ?: findMetaTag(html, "og:image:secure_url")
            ?: findMetaTag(html, "twitter:image")
        val ogImageClean = ogImage?.unescapeUrl()

        val spotlightId = extractSpotlightId(sourceUrl)
        val nextDataUrl = extractFromNextData(html, spotlightId)

        /**
         * Priority: og:video family, then ld+json contentUrl, then __NEXT_DATA__, then a raw HTML
         * scan. The first non-blank value wins, and if all are empty the whole parse returns null.
         */
        val rawCdnVideoUrl = when {
            !ogVideoClean.isNullOrBlank() -> ogVideoClean
            ldInfo.contentUrl?.isNotBlank() == true -> ldInfo.contentUrl
            nextDataUrl?.isNotBlank() == true -> nextDataUrl
            else -> findPrimaryCdnVideoInHtml(html)?.takeIf { it.isNotBlank() }
        } ?: return null

        // Select cover thumbnail with fallback sequence
        val coverCandidate = ldInfo.thumbnailUrl ?: ogImageClean

        // Verify the derived variants with HEAD requests
        val (verifiedPrimary, verifiedWatermark, verifiedCover) =
            deriveVariantsAndVerify(rawCdnVideoUrl, coverCandidate)

        // Clean Title
        val rawOgTitle = findMetaTag(html, "og:title")?.decodeHtmlEntities()
        /**
         * Title falls back from ld+json name or headline, to the cleaned og:title, to a fixed
         * label; author follows the same pattern below.
         */
        val title = ldInfo.title?.takeIf { it.isNotBlank() }
            ?: cleanSnapchatTitle(rawOgTitle)
            ?: "Snapchat Spotlight HD"

        // Extract author
        val author = ldInfo.author?.takeIf { it.isNotBlank() }
            ?: extractAuthorFromUrlOrTitle(sourceUrl, rawOgTitle)
            ?: "@snapchat"

        return buildMediaResponse(
            noWmUrl = verifiedPrimary,
            wmUrl = verifiedWatermark,
            coverUrl = verifiedCover,
            title = title,
            author = author,
            sourceUrl = sourceUrl
        )
    }

    /**
     * Scans every ld+json script, but only top-level objects typed VideoObject or
     * SocialMediaPosting contribute. Each field keeps the first non-blank value found across
     * blocks. A block that is not a JSON object (an array, for example) throws and is skipped.
     */
    fun parseLdJsonVideoObject(html: String): LdJsonInfo {
        var title: String? = null
        var author: String? = null
        var thumbnailUrl: String? = null
        var contentUrl: String? = null

        val ldPattern = Regex(
            """<script[^>]*type=["']application/ld\+json["'][^>]*>(.*?)</script>""",
            setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE)
        )

        ldPattern.findAll(html).forEach { match ->
            val json = match.groupValues.getOrNull(1)?.trim() ?: return@forEach
            try {
                val obj = JSONObject(json)
                val type = obj.optString("@type")
                if (type.equals("VideoObject", ignoreCase = true) ||
                    type.equals("SocialMediaPosting", ignoreCase = true)
                ) {
                    if (title.isNullOrBlank()) {
                        title = obj.optString("name").takeIf { it.isNotBlank() }
                            ?: obj.optString("headline").takeIf { it.isNotBlank() }
                    }
                    if (thumbnailUrl.isNullOrBlank()) {
                        // Accepts thumbnailUrl as a string or as the first array element. If
                        // neither yields a value, it tries the first element of an image array.
                        thumbnailUrl = when (val thumb = obj.opt("thumbnailUrl")) {
                            is String -> thumb.takeIf { it.isNotBlank() }
                            is JSONArray -> thumb.optString(0).takeIf { it.isNotBlank() }
                            else -> null
                        } ?: (obj.opt("image") as? JSONArray)?.optString(0)?.takeIf { it.isNotBlank() }
                    }
                    if (contentUrl.isNullOrBlank()) {
                        contentUrl = obj.optString("contentUrl").takeIf { it.isNotBlank() }
                    }

                    if (author.isNullOrBlank()) {
                        val creator = obj.optJSONObject("creator") ?: obj.optJSONObject("author")
                        if (creator != null) {
                            val altName = creator.optString("alternateName").takeIf { it.isNotBlank() }
                            val displayName = creator.optString("name").takeIf { it.isNotBlank() }
                            // Example: name "Demo" with alternateName "@demo" gives "Demo
                            // (@demo)"; alternateName alone gives "@demo". The leading @ is
                            // stripped first, so it never doubles.
                            author = when {
                                altName != null && displayName != null -> "$displayName (@${altName.removePrefix("@")})"
                                altName != null -> "@${altName.removePrefix("@")}"
                                else -> displayName
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Ignore malformed segments
            }
        }
        // Any field not found stays null, so callers must null-check every property.
        return LdJsonInfo(title, author, thumbnailUrl, contentUrl)
    }

    /**
     * Returns null when no __NEXT_DATA__ script exists. When a spotlight id is known, it first
     * searches only the 8000 characters starting at the id's first occurrence, to prefer a URL
     * tied to this item. Example: id at index 1200 in a 5000-character script scans 1200 to 5000.
     * Otherwise, or if that window has nothing, it scans the whole script.
     */
    fun extractFromNextData(html: String, spotlightId: String?): String? {
        val nextDataRegex = Regex(
            """<script[^>]*id=["']__NEXT_DATA__["'][^>]*>(.*?)</script>""",
            setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE)
        )
        val nextDataMatch = nextDataRegex.find(html)?.groupValues?.getOrNull(1) ?: return null

        if (!spotlightId.isNullOrBlank()) {
            val idx = nextDataMatch.indexOf(spotlightId)
            if (idx >= 0) {
                val endIdx = (idx + 8000).coerceAtMost(nextDataMatch.length)
                val segment = nextDataMatch.substring(idx, endIdx)
                val foundInSegment = findPrimaryCdnVideoInHtml(segment)
                if (foundInSegment != null) return foundInSegment
            }
        }
        return findPrimaryCdnVideoInHtml(nextDataMatch)
    }

    /**
     * Three patterns are tried in order, and the first match wins and is unescaped, so an earlier
     * pattern always outranks a later one even if it appears further into the text.
     */
    fun findPrimaryCdnVideoInHtml(source: String): String? {
        val primaryPattern = Regex("", RegexOption.IGNORE_CASE)
        primaryPattern.find(source)?.let { return it.value.unescapeUrl() }

        val secondaryPattern = Regex("", RegexOption.IGNORE_CASE)
        secondaryPattern.find(source)?.let { return it.value.unescapeUrl() }

        val fallbackPattern = Regex("", RegexOption.IGNORE_CASE)
        fallbackPattern.find(source)?.let { return it.value.unescapeUrl() }

        return null
    }

    // ── VARIANT MAPPING & VERIFICATION ────────────────────────────────────────

    fun deriveVariantsAndVerify(
        rawCdnUrl: String,
        fallbackCover: String?
    ): Triple<String, String, String> {
        // Unescaping happens before the query split, so an entity-encoded ampersand cannot hide
        // the '?'. baseWithoutQuery is the token-free form and cleanUnescapedUrl keeps the query.
        val cleanUnescapedUrl = rawCdnUrl.unescapeUrl()
        val baseWithoutQuery = cleanUnescapedUrl.substringBefore('?')

        val candidatePrimaryClean: String
        val candidatePrimaryTokenized: String
        val candidateWatermark: String
        val candidateCoverClean: String

        // The first matching branch decides all four candidates: a clean base, a tokenized form
        // with the query, a watermark form and a cover form.
        when {
            baseWithoutQuery.contains("", ignoreCase = true) -> {
                candidatePrimaryClean      = baseWithoutQuery.replace("", "", ignoreCase = true)
                candidatePrimaryTokenized  = cleanUnescapedUrl.replace("", "", ignoreCase = true)
                candidateWatermark         = cleanUnescapedUrl
                candidateCoverClean    = baseWithoutQuery.replace("", "", ignoreCase = true)
            }
            baseWithoutQuery.contains("", ignoreCase = true) -> {
                candidatePrimaryClean      = baseWithoutQuery
                candidatePrimaryTokenized  = cleanUnescapedUrl
                candidateWatermark         = cleanUnescapedUrl.replace("", "", ignoreCase = true)
                candidateCoverClean    = baseWithoutQuery.replace("", "", ignoreCase = true)
            }
            baseWithoutQuery.contains("", ignoreCase = true) -> {
                candidatePrimaryClean      = baseWithoutQuery.replace("", "", ignoreCase = true)
                candidatePrimaryTokenized  = cleanUnescapedUrl.replace("", "", ignoreCase = true)
                candidateWatermark         = cleanUnescapedUrl.replace("", "", ignoreCase = true)
                candidateCoverClean    = baseWithoutQuery.replace("", "", ignoreCase = true)
            }
            else -> {
                // Fallback standard types
                candidatePrimaryClean      = cleanUnescapedUrl
                candidatePrimaryTokenized  = cleanUnescapedUrl
                candidateWatermark         = cleanUnescapedUrl
                candidateCoverClean    = fallbackCover ?: ""
            }
        }

        // Verify primary URL variants with HEAD requests
        val finalPrimary = when {
            // Probes the query-free URL first. The tokenized form is probed only when it differs,
            // which avoids a duplicate HEAD. If both fail, the watermark URL is used without being
            // verified.
            isUrlReachable(candidatePrimaryClean, "video/") -> candidatePrimaryClean
            candidatePrimaryTokenized != candidatePrimaryClean && isUrlReachable(candidatePrimaryTokenized, "video/") -> candidatePrimaryTokenized
            else -> candidateWatermark // Fall back to the watermarked variant
        }

        // A derived cover is used only if it answers HEAD as an image. Otherwise the caller's
        // cover wins, unescaped. With no caller cover, the derived candidate is returned
        // unverified and may be blank.
        val finalCover = when {
            candidateCoverClean.isNotBlank() && isUrlReachable(candidateCoverClean, "image/") -> candidateCoverClean
            fallbackCover.isNullOrBlank() -> candidateCoverClean
            else -> fallbackCover.unescapeUrl()
        }

        // The watermark URL is returned as-is and never probed.
        return Triple(finalPrimary, candidateWatermark, finalCover)
    }

    /**
     * True only for a 2xx status whose Content-Type starts with the prefix, is
     * application/octet-stream, or is missing. Examples: 200 video/mp4 is true, 200 text/html is
     * false, 403 is false. Blank URLs, malformed URLs and timeouts return false.
     */
    fun isUrlReachable(url: String, expectedMimePrefix: String): Boolean {
        if (url.isBlank()) return false
        return try {
            val req = Request.Builder()
                .url(url)
                .head()
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36")
                .build()
            client.newCall(req).execute().use { resp ->
                val contentType = resp.header("Content-Type")?.lowercase() ?: ""
                val isSuccess = resp.code in 200..299
                val isMatchingMime = contentType.isNotBlank() && (
                        contentType.startsWith(expectedMimePrefix) ||
                                contentType == "application/octet-stream"
                        )
                isSuccess && (isMatchingMime || contentType.isBlank())
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Produces one response shape for both extraction paths, with ok always true; failures are
     * reported by extractMedia before this is reached.
     */
    fun buildMediaResponse(
        noWmUrl: String,
        wmUrl: String,
        coverUrl: String,
        title: String,
        author: String,
        sourceUrl: String
    ): MediaResponse {
        // A blank cover is replaced by a fixed placeholder image so the image fields are never
        // empty.
        val safeCover = if (coverUrl.isBlank()) {
            "https://images.unsplash.com/photo-1518770660439-4636190af475?w=800&auto=format&fit=crop&q=80"
        } else {
            coverUrl
        }

        // The primary URL fills the play, download, 1080 and audio-play fields, while the
        // watermark URL goes only to audioDownloadUrl. Duration is 0.0 and mediaType is always
        // video. The millisecond timestamp makes filenames differ between calls.
        return MediaResponse(
            ok = true,
            title = title,
            author = author,
            platform = "Snapchat",
            duration = 0.0,
            mediaType = "video",
            thumbnail = safeCover,
            cover = safeCover,
            imageUrls = listOf(safeCover),
            images = listOf(safeCover),
            playUrl = noWmUrl,
            videoDownloadUrl = noWmUrl,
            video1080Url = noWmUrl,
            audioPlayUrl = noWmUrl,
            audioDownloadUrl = wmUrl,
            filename = "Snapchat_Spotlight_${System.currentTimeMillis()}"
        )
    }

    /**
     * Returns the path part after a "spotlight" segment, matched case-insensitively. Without one,
     * it returns the last part only if it has at least 8 characters, which filters out short path
     * pieces. A URI syntax error yields null.
     */
    fun extractSpotlightId(url: String): String? {
        return try {
            val uri = URI(url)
            val path = uri.path.orEmpty().trim('/')
            val parts = path.split(*charArrayOf())
            val spIdx = parts.indexOfFirst { it.equals("spotlight", ignoreCase = true) }
            if (spIdx >= 0 && spIdx + 1 < parts.size) {
                parts[spIdx + 1]
            } else {
                parts.lastOrNull()?.takeIf { it.length >= 8 }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns null for blank input. Otherwise it returns the first trimmed part that is not
     * "Spotlight", does not start with "Posted " and does not contain "likes,". If no part
     * qualifies, it returns the whole trimmed title.
     */
    fun cleanSnapchatTitle(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        val parts = raw.split(*charArrayOf()).map { it.trim() }
        return parts.firstOrNull { segment ->
            segment.isNotBlank() &&
                    !segment.equals("Spotlight", ignoreCase = true) &&
                    !segment.startsWith("Posted ", ignoreCase = true) &&
                    !segment.contains("likes,", ignoreCase = true)
        }?.takeIf { it.isNotBlank() } ?: raw.trim()
    }

    /**
     * A capture from the URL is returned as written. A handle found in the title is returned with
     * "@" added, so the two sources can differ in prefix.
     */
    fun extractAuthorFromUrlOrTitle(url: String, rawTitle: String?): String? {
        val usernameMatch = Regex("", RegexOption.IGNORE_CASE).find(url)
        if (!usernameMatch?.groupValues?.getOrNull(1).isNullOrBlank()) {
            return usernameMatch?.groupValues?.getOrNull(1)
        }

        if (!rawTitle.isNullOrBlank()) {
            val handlePattern = Regex("")
            val match = handlePattern.find(rawTitle)
            if (!match?.groupValues?.getOrNull(1).isNullOrBlank()) {
                return "@${match?.groupValues?.getOrNull(1)}"
            }
        }
        return null
    }

    /**
     * Matches both attribute orders, property or name before content and the reverse, and the
     * first tag found wins. The name is regex-escaped so colons and dots match literally. The
     * captured value stops at the first quote of either kind.
     */
    fun findMetaTag(html: String, attrName: String): String? {
        val propertyFirstPattern = Regex("""<meta[^>]+(?:property|name)=["']${Regex.escape(attrName)}["'][^>]+content=["']([^"']+)["']""", RegexOption.IGNORE_CASE)
        val contentFirstPattern = Regex("""<meta[^>]+content=["']([^"']+)["'][^>]+(?:property|name)=["']${Regex.escape(attrName)}""", RegexOption.IGNORE_CASE)
        return propertyFirstPattern.find(html)?.groupValues?.getOrNull(1) ?: contentFirstPattern.find(html)?.groupValues?.getOrNull(1)
    }

    /**
     * Only the listed entities are replaced, in this order and each in one pass; any other entity
     * is left as written.
     */
    fun String.decodeHtmlEntities(): String {
        return this.replace("", "&")
            .replace("", "<")
            .replace("", ">")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace("", "'")
            .replace("", " ")
    }

    /**
     * Runs entity decoding first, then turns JSON-escaped "\/" into "/" and trims, so URLs copied
     * from inline scripts or meta attributes become usable.
     */
    fun String.unescapeUrl(): String {
        return this.decodeHtmlEntities()
            .replace("", "&")
            .replace("\\/", "/")
            .trim()
    }
}

/*
 * Turns pasted share text into an ExtractedMedia. It takes the first link in the text, sends
 * TikTok links to JSON API endpoints and scrapes every other link as a CapCut page. The CapCut
 * path fetches the page once through the shared client, then tries three parsers in order: a
 * __NEXT_DATA__ block, an inline script holding loaderData.$.templateDetail, and a bare
 * capcutvod.com link with Open Graph tags. Every successful path builds its download options
 * through buildFormatList, so the format list repeats the result's URL fields. Work runs on
 * Dispatchers.IO, and exceptions thrown inside extract come back as Result.failure.
 */
package com.example.engine

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * As a singleton, cookieStore and okHttpClient are shared by every extraction in the process.
 */
object CapCutExtractor {
    // In-memory cookie jar keyed by host
    private val cookieStore = mutableMapOf<String, MutableList<Cookie>>()

    /**
     * Redirects are followed, so the request on the final response can differ from the one sent;
     * extractCapCutMedia reads it back as finalUrl. Connect and read time out after 25 seconds
     * each.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .cookieJar(object : CookieJar {
            // Cookies are grouped by exact host, so cookies set by one subdomain are not sent to a
            // redirect target on another host. A cookie set again replaces the old one, and
            // expired ones are dropped.
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                val host = url.host
                val currentCookies = cookieStore.getOrPut(host) { mutableListOf() }
                // A stored cookie is replaced only when name, domain and path all match, so a
                // cookie with the same name but another path stays as a separate entry.
                currentCookies.removeAll { old -> cookies.any { it.name == old.name && it.domain == old.domain && it.path == old.path } }
                currentCookies.addAll(cookies)
                // Pruning runs after the add, so a response that sets an expiry already in the
                // past removes that cookie instead of storing it.
                currentCookies.removeAll { it.expiresAt < System.currentTimeMillis() }
            }

            override fun loadForRequest(url: HttpUrl): List<Cookie> {
                // Returns the stored list for the exact host as is; expired entries stay until the
                // next save for that host.
                return cookieStore[url.host] ?: emptyList()
            }
        })
        .followRedirects(true)
        .followSslRedirects(true)
        .connectTimeout(25, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS)
        .build()

    /**
     * Switching to the IO dispatcher matters because the helpers below make blocking execute()
     * calls.
     */
    suspend fun extract(rawUrl: String): Result<ExtractedMedia> = withContext(Dispatchers.IO) {
        try {
            // Text with no http or https link yields a failure without any network call.
            val cleanUrl = extractUrl(rawUrl)
                ?: return@withContext Result.failure(IllegalArgumentException("Invalid URL: Please provide a valid CapCut or TikTok link."))

            // The TikTok test runs first, so any link that passes it never reaches the CapCut
            // scraper.
            if (isTikTokUrl(cleanUrl)) {
                return@withContext extractTikTokMedia(cleanUrl)
            }

            return@withContext extractCapCutMedia(cleanUrl)
        } catch (e: Exception) {
            // Mostly network errors from extractCapCutMedia land here, because the TikTok path and
            // the JSON parsers catch their own exceptions.
            Log.e("CapCutExtractor", "Extraction failed: ${e.message}", e)
            Result.failure(e)
        }
    }

    fun extractUrl(text: String): String? {
        val linkRegex = Pattern.compile("https?://[^\\s]+")
        val matcher = linkRegex.matcher(text)
        return if (matcher.find()) {
            matcher.group(0)?.trim(' ', '"', '\'', '>')
        } else {
            null
        }
    }

    /**
     * A case-insensitive substring test over the whole URL, query string included.
     */
    fun isTikTokUrl(url: String): Boolean {
        return url.lowercase().contains("tiktok.com") || 
               url.lowercase().contains("vt.tiktok") || 
               url.lowercase().contains("vm.tiktok")
    }

    private fun extractCapCutMedia(cleanUrl: String): Result<ExtractedMedia> {
        val request = Request.Builder()
            .url(cleanUrl)
            .headers(CapCutAndroidClientConfig.createAppHeaders(cleanUrl))
            .build()

        // execute() blocks until the redirect chain ends, storing cookies from each hop in
        // cookieStore.
        val response = okHttpClient.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            return Result.failure(Exception("HTTP error ${response.code} fetching CapCut page"))
        }

        // A missing body becomes an empty string, so no attempt matches and the final failure is
        // returned.
        val html = response.body?.string() ?: ""
        // For a short share link this is the resolved page URL, and attempts 2 and 3 report it as
        // originalUrl.
        val finalUrl = response.request.url.toString()

        // Attempt 1: __NEXT_DATA__ Server-Rendered Metadata Extraction
        val ssrRegex = Pattern.compile("<script id=\"__NEXT_DATA__\"[^>]*>(.*?)</script>", Pattern.DOTALL)
        // The non-greedy DOTALL match captures only the first __NEXT_DATA__ script body.
        val ssrMatch = ssrRegex.matcher(html)
        if (ssrMatch.find()) {
            val jsonStr = ssrMatch.group(1) ?: ""
            // A null here falls through to the script scan; a success carries the empty
            // originalUrl set by parseNextDataJson.
            val media = parseNextDataJson(jsonStr)
            if (media != null) {
                return Result.success(media)
            }
        }

        // Attempt 2: embedded script JSON with loaderData.$.templateDetail
        val modernScriptsResult = parseModernCapCutScripts(html, finalUrl)
        if (modernScriptsResult != null) {
            return Result.success(modernScriptsResult)
        }

        // Attempt 3: direct capcutvod.com stream link detection
        val vodRegex = Pattern.compile("(https://[a-zA-Z0-9.-]*capcutvod\\.com/[^\"'\\s<]+)")
        // The first matching link fills every video slot, so HD, SD and watermark point to one
        // file. The match stops at a quote, whitespace or '<', and &amp; entities are decoded
        // next.
        val vodMatch = vodRegex.matcher(html)
        if (vodMatch.find()) {
            val streamUrl = vodMatch.group(1)?.replace("&amp;", "&") ?: ""
            if (streamUrl.isNotEmpty()) {
                // With no og:image tag the cover stays null and buildFormatList adds no cover
                // entry.
                val cover = extractMetaTag(html, "og:image")?.replace("&amp;", "&")
                // Example: og:title "CapCut template: Summer &amp; Sun" becomes "Summer & Sun".
                val title = extractMetaTag(html, "og:title")
                    ?.removePrefix("CapCut template: ")
                    ?.replace("&amp;", "&")
                    ?.trim() ?: "CapCut HD Video"
                val author = extractMetaTag(html, "og:site_name") ?: "CapCut Creator"

                // With three equal video URLs and no audio, the list holds three video entries for
                // one file, plus a cover entry when one was found.
                val formats = buildFormatList(
                    hdUrl = streamUrl,
                    sdUrl = streamUrl,
                    watermarkUrl = streamUrl,
                    audioUrl = null,
                    coverUrl = cover
                )

                return Result.success(
                    ExtractedMedia(
                        title = title,
                        author = author,
                        coverUrl = cover,
                        hdVideoUrl = streamUrl,
                        sdVideoUrl = streamUrl,
                        audioUrl = null,
                        duration = 0,
                        originalUrl = finalUrl,
                        watermarkVideoUrl = streamUrl,
                        availableFormats = formats
                    )
                )
            }
        }

        // Reached only when all three attempts found no stream URL.
        return Result.failure(Exception("Unable to locate clean CapCut stream. The video may be private."))
    }

    /**
     * Walks script elements in page order and returns the first one that yields a non-empty
     * videoUrl. A script whose text is not a single JSON object, such as a variable assignment,
     * throws in the JSONObject constructor and is skipped by the inner catch.
     */
    private fun parseModernCapCutScripts(html: String, finalUrl: String): ExtractedMedia? {
        try {
            val scriptPattern = Pattern.compile("<script[^>]*>(.*?)</script>", Pattern.DOTALL)
            val scriptMatcher = scriptPattern.matcher(html)
            while (scriptMatcher.find()) {
                val scriptContent = scriptMatcher.group(1)?.trim() ?: ""
                // A substring check skips scripts lacking either key before the costlier JSON
                // parse.
                if (!scriptContent.contains("templateDetail") || !scriptContent.contains("videoUrl")) continue

                // Try parsing the script content as JSON
                try {
                    val root = JSONObject(scriptContent)
                    // Each missing level moves on to the next script instead of failing the whole
                    // scan.
                    val loaderData = root.optJSONObject("loaderData") ?: continue
                    val dollarObj = loaderData.optJSONObject("$") ?: continue
                    val templateDetail = dollarObj.optJSONObject("templateDetail") ?: continue

                    // The title is the JSON title if non-empty, otherwise og:title without its
                    // prefix, otherwise "CapCut Template".
                    val title = templateDetail.optString("title").let {
                        if (it.isNotEmpty()) it else extractMetaTag(html, "og:title")?.removePrefix("CapCut template: ") ?: "CapCut Template"
                    }
                    val coverUrl = templateDetail.optString("coverUrl").let { 
                        if (it.isNotEmpty()) it else extractMetaTag(html, "og:image") 
                    }
                    val videoUrl = templateDetail.optString("videoUrl")
                    val authorObj = templateDetail.optJSONObject("author")
                    // The default applies only when the author object is missing; an author object
                    // without a name gives an empty string from optString.
                    val authorName = authorObj?.optString("name") ?: "CapCut Creator"
                    // The value is read as milliseconds and divided as integers: 15500 gives 15,
                    // and zero or negative gives 0.
                    val durationMs = templateDetail.optInt("templateDuration", 0)
                    val durationSec = if (durationMs > 0) durationMs / 1000 else 0

                    // An empty videoUrl lets the loop try later scripts.
                    if (videoUrl.isNotEmpty()) {
                        val cleanVideoUrl = videoUrl.replace("&amp;", "&")
                        val cleanCover = coverUrl?.replace("&amp;", "&")
                        return ExtractedMedia(
                            title = title,
                            author = authorName,
                            coverUrl = cleanCover,
                            hdVideoUrl = cleanVideoUrl,
                            sdVideoUrl = cleanVideoUrl,
                            audioUrl = null,
                            duration = durationSec,
                            originalUrl = finalUrl,
                            watermarkVideoUrl = cleanVideoUrl,
                            availableFormats = buildFormatList(
                                hdUrl = cleanVideoUrl,
                                sdUrl = cleanVideoUrl,
                                watermarkUrl = cleanVideoUrl,
                                audioUrl = null,
                                coverUrl = cleanCover
                            )
                        )
                    }
                } catch (e: Exception) {
                    // ignore JSON parsing failures on non-JSON scripts safely
                }
            }
        } catch (e: Exception) {
            // any other failure falls through to null
        }
        return null
    }

    /**
     * Tries the endpoints in order, and the first reply with code 0 and a data object wins. Any
     * exception or other reply moves on to the next endpoint. The share link is URL-encoded so its
     * own query travels as one parameter.
     */
    private fun extractTikTokMedia(cleanUrl: String): Result<ExtractedMedia> {
        // Tries each endpoint in order until one returns usable data
        val apiEndpoints = listOf(
            "https://www.tikwm.com/api/?url=" + URLEncoder.encode(cleanUrl, "UTF-8"),
            "https://api16-normal-c-useast1a.tiktokv.com/aweme/v1/feed/"
        )

        for (endpoint in apiEndpoints) {
            try {
                val req = Request.Builder()
                    .url(endpoint)
                    .header("User-Agent", "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 Chrome/124.0.0.0 Mobile Safari/537.36")
                    .build()

                val res = okHttpClient.newCall(req).execute()
                // Only a null body skips here; a non-JSON body throws in the next line and is
                // caught below.
                val body = res.body?.string() ?: continue
                val json = JSONObject(body)

                // A missing code defaults to -1, so it counts as a failed reply.
                if (json.optInt("code", -1) == 0 && json.has("data")) {
                    val data = json.getJSONObject("data")
                    // Example: play "", hdplay "", wmplay "w" gives playUrl "w", so HD, SD and
                    // watermark all become "w".
                    val playUrl = data.optString("play").ifEmpty { data.optString("wmplay") }
                    val noWmUrl = data.optString("hdplay").ifEmpty { playUrl }
                    val wmUrl = data.optString("wmplay").ifEmpty { playUrl }
                    val musicUrl = data.optString("music")
                    val coverUrl = data.optString("cover")
                    val title = data.optString("title").ifEmpty { "TikTok Video (No Watermark)" }
                    val authorObj = data.optJSONObject("author")
                    // An author object without nickname gives an empty name, not the default.
                    val authorName = authorObj?.optString("nickname") ?: "TikTok User"
                    val duration = data.optInt("duration", 0)

                    val formats = buildFormatList(
                        hdUrl = noWmUrl.ifEmpty { playUrl },
                        sdUrl = playUrl,
                        watermarkUrl = wmUrl,
                        audioUrl = musicUrl,
                        coverUrl = coverUrl
                    )

                    return Result.success(
                        ExtractedMedia(
                            title = title,
                            author = authorName,
                            coverUrl = coverUrl,
                            hdVideoUrl = noWmUrl.ifEmpty { playUrl },
                            sdVideoUrl = playUrl,
                            audioUrl = musicUrl.ifEmpty { null },
                            duration = duration,
                            originalUrl = cleanUrl,
                            watermarkVideoUrl = wmUrl,
                            availableFormats = formats
                        )
                    )
                }
            } catch (e: Exception) {
                continue
            }
        }

        // Reached when every endpoint threw, had no body or lacked code 0 with data.
        return Result.failure(Exception("Failed to extract TikTok media without watermark."))
    }

    /**
     * Missing props or pageProps throws and returns null, and so does data with no video_url, so
     * the script scan runs next.
     */
    private fun parseNextDataJson(jsonStr: String): ExtractedMedia? {
        try {
            val root = JSONObject(jsonStr)
            val props = root.getJSONObject("props")
            val pageProps = props.getJSONObject("pageProps")

            // Find videoData (or templateDetail) inside pageProps
            val videoData = pageProps.optJSONObject("videoData") ?: pageProps.optJSONObject("templateDetail")
            if (videoData != null) {
                // The default applies only when the key is absent; an empty title string stays
                // empty.
                val title = videoData.optString("title", "CapCut Video")
                val cover = videoData.optString("cover_url")
                val hdUrl = videoData.optString("video_url")
                if (hdUrl.isEmpty()) return null
                val musicUrl = videoData.optString("music_url")
                val watermarkUrl = videoData.optString("wm_video_url")
                val authorName = videoData.optString("author_name", "CapCut Creator")
                val duration = videoData.optInt("duration", 0)

                val formats = buildFormatList(
                    hdUrl = hdUrl,
                    sdUrl = hdUrl,
                    watermarkUrl = watermarkUrl.ifEmpty { hdUrl },
                    audioUrl = musicUrl,
                    coverUrl = cover
                )

                return ExtractedMedia(
                    title = title,
                    author = authorName,
                    coverUrl = cover,
                    hdVideoUrl = hdUrl,
                    sdVideoUrl = hdUrl,
                    audioUrl = if (musicUrl.isEmpty()) null else musicUrl,
                    duration = duration,
                    originalUrl = "",
                    watermarkVideoUrl = if (watermarkUrl.isEmpty()) hdUrl else watermarkUrl,
                    availableFormats = formats
                )
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    /**
     * Adds entries in a fixed order (HD, SD, watermark, audio, cover), skipping null or blank
     * URLs, so an empty list means no usable link. Ids and labels are fixed strings, not measured
     * from the media, and one URL may appear under several ids. Only the watermark entry has
     * isNoWatermark false.
     */
    private fun buildFormatList(
        hdUrl: String,
        sdUrl: String,
        watermarkUrl: String?,
        audioUrl: String?,
        coverUrl: String?
    ): List<ExtractedFormat> {
        val list = mutableListOf<ExtractedFormat>()
        if (hdUrl.isNotBlank()) {
            list.add(ExtractedFormat("video_1080p", "HD No-Watermark (1080p)", "mp4", hdUrl, true))
        }
        if (sdUrl.isNotBlank()) {
            list.add(ExtractedFormat("video_720p", "Clean No-Watermark (720p)", "mp4", sdUrl, true))
        }
        if (!watermarkUrl.isNullOrBlank()) {
            list.add(ExtractedFormat("video_wm", "Watermark Video", "mp4", watermarkUrl, false))
        }
        if (!audioUrl.isNullOrBlank()) {
            list.add(ExtractedFormat("audio_original", "Original Lossless Audio", "mp3", audioUrl, true))
        }
        if (!coverUrl.isNullOrBlank()) {
            list.add(ExtractedFormat("cover_hd", "Ultra HD Cover Picture", "jpg", coverUrl, true))
        }
        return list
    }

    private fun extractMetaTag(html: String, property: String): String? {
        // Matches only tags where property or name comes before content, with either quote style,
        // and the value cannot contain a quote. Pattern.quote makes ':' match literally. Example:
        // `<meta property="og:title" content="Hi">` gives "Hi"; only the first match is used.
        val r = Pattern.compile("<meta[^>]+(?:property|name)=[\"']${Pattern.quote(property)}[\"'][^>]+content=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE)
        val m = r.matcher(html)
        return if (m.find()) m.group(1) else null
    }
}

/*
 * Turns a Bilibili link into one MediaResponse through the public web API, running on the IO
 * dispatcher when entered through extractMedia. The input is parsed into a BilibiliTarget of ids,
 * and the metadata, page HTML and playurl JSON are fetched with requests that all pass through
 * buildApiRequest. buildMediaResponseFromPlayData then picks the tracks with the comparator chain.
 * The companion's cookies and streamPairings are shared by every engine instance: visitor cookies
 * reach a request only if ensureVisitorCookies ran before it was built, and pairings exist only
 * after a response with a DASH video has been built.
 */
package com.example.data.api

import android.util.Log
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Resolves Bilibili video pages, BV/av ids, b23.tv short links, multi-part videos and bangumi
 * episodes/seasons to DASH video + audio streams and a fallback MP4, through the public web API.
 */
class BilibiliDownloaderEngine {

    /**
     * One DASH representation. The url has already been moved to https by parseTracks, qualityId
     * and codecId are the raw "id" and "codecid" values, and bandwidth only breaks ties.
     */
    data class DashTrack(val url: String, val qualityId: Int, val codecId: Int, val bandwidth: Long)

    /**
     * Any id may be null, but parseBilibiliTarget never builds one with all four ids null; page is
     * 1-based and defaults to 1.
     */
    data class BilibiliTarget(
        val bvid: String?,
        val aid: Long?,
        val page: Int,
        val resolvedUrl: String,
        val epId: Long? = null,
        val seasonId: Long? = null
    )

    /**
     * Stored once for each chosen DASH video URL, so a download of any of those URLs can find its
     * audio and MP4.
     */
    data class StreamPairing(val audioUrl: String?, val fallbackMp4Url: String?)

    companion object {
        private const val TAG = "BilibiliEngine"
        private const val USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"

        private val BILIBILI_HOST = Regex("""^https?://([a-z0-9-]+\.)*(bilibili\.com|b23\.tv|bili2233\.cn)([:/?#]|$)""", RegexOption.IGNORE_CASE)
        private val BVID = Regex("""(BV[0-9A-Za-z]{10})""")
        /**
         * The lookbehind rejects a letter or digit before "av", so "nav123" gives no aid while
         * "/AV123" gives 123.
         */
        private val AVID = Regex("""(?<![A-Za-z0-9])av(\d+)""", RegexOption.IGNORE_CASE)
        private val EPID = Regex("""(?<![A-Za-z0-9])ep(\d+)""", RegexOption.IGNORE_CASE)
        private val SEASON_ID = Regex("""(?<![A-Za-z0-9])ss(\d+)""", RegexOption.IGNORE_CASE)
        /**
         * Only reads p from a query string, so "?p=3" and "&p=3" give 3, and "/p=3" gives nothing.
         */
        private val PAGE = Regex("""[?&]p=(\d+)""")

        // Visitor cookies (buvid3/buvid4) shared by every engine and by the media downloads.
        private val cookies = ConcurrentHashMap<String, String>()

        // DASH video URL -> its audio stream and fallback MP4, filled when a response is built.
        private val streamPairings = ConcurrentHashMap<String, StreamPairing>()

        /**
         * The pattern is anchored with ^, so share text with words before the link returns false.
         */
        fun isBilibiliUrl(url: String): Boolean = BILIBILI_HOST.containsMatchIn(url.trim())

        fun isBilibiliCdnUrl(url: String): Boolean {
            // A malformed URI or one without a host returns false instead of throwing.
            val host = runCatching { URI(url.trim()).host?.lowercase() }.getOrNull() ?: return false
            return host.endsWith("bilivideo.com") || host.endsWith("bilivideo.cn") || host.endsWith("hdslb.com") ||
                (host.startsWith("upos-") && host.endsWith("akamaized.net"))
        }

        /**
         * Null for any URL that no built response in this process has recorded, since the map
         * lives only in memory.
         */
        fun getStreamPairing(url: String): StreamPairing? = streamPairings[url]

        fun getCookieHeader(): String = cookies.entries.joinToString("; ") { "${it.key}=${it.value}" }

        /** AVC plays and muxes everywhere, so it ranks above HEVC, then AV1; unknown codecs rank last. */
        fun codecPriority(codecId: Int): Int = when (codecId) {
            7 -> 3
            12 -> 2
            13 -> 1
            else -> 0
        }

        /** Fills the stream fields each screen reads from whichever of them the engine set. */
        fun normalizeToMediaResponse(media: MediaResponse): MediaResponse = media.copy(
            ok = true,
            platform = media.platform ?: "Bilibili",
            playUrl = media.playUrl ?: media.videoDownloadUrl,
            videoDownloadUrl = media.videoDownloadUrl ?: media.playUrl,
            thumbnail = media.thumbnail ?: media.cover
        )
    }

    /**
     * Redirects are followed, which resolveShortUrl relies on to reach the final address of a
     * short link.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .followRedirects(true)
        .followSslRedirects(true)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    suspend fun extractMedia(rawInput: String): Result<MediaResponse> = withContext(Dispatchers.IO) {
        BilibiliDownloaderEngineExtractMedia(rawInput, this@BilibiliDownloaderEngine)()
    }

    /** Runs the whole extraction again after a failure, up to three times; null when all fail. */
    suspend fun fetchBilibiliMetadataWithFullRetry(url: String): MediaResponse? {
        // The return inside onSuccess leaves the whole function on the first success; attempts
        // follow each other with no delay.
        repeat(3) { attempt ->
            extractMedia(url).onSuccess { return it }
                .onFailure { Log.w(TAG, "attempt ${attempt + 1} failed: ${it.message}") }
        }
        return null
    }

    /**
     * Headers are built at call time, so cookies added after one request appear in the next ones.
     */
    fun buildApiRequest(url: String): Request = Request.Builder()
        .url(url)
        .header("User-Agent", USER_AGENT)
        .header("Referer", "https://www.bilibili.com/")
        .header("Origin", "https://www.bilibili.com")
        .header("Accept", "application/json, text/plain, */*")
        .header("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8")
        .header("Cookie", getCookieHeader())
        .build()

    fun upgradeHttps(url: String): String = when {
        url.isBlank() -> url
        url.startsWith("//") -> "https:$url"
        url.startsWith("http://") -> "https://" + url.removePrefix("http://")
        else -> url
    }

    fun normalizeInputUrl(url: String): String = upgradeHttps(url.trim()).substringBefore('#')

    /** Gets buvid3/buvid4 from the fingerprint API once; without them the API throttles harder. */
    fun ensureVisitorCookies() {
        // Only buvid3 is checked, so if the API gave no b_3, the next call asks again.
        if (cookies.containsKey("buvid3")) return
        try {
            client.newCall(buildApiRequest("https://api.bilibili.com/x/frontend/finger/spi")).execute().use { response ->
                val data = JSONObject(response.body?.string().orEmpty()).optJSONObject("data") ?: return
                data.optString("b_3").takeIf { it.isNotBlank() }?.let { cookies["buvid3"] = it }
                data.optString("b_4").takeIf { it.isNotBlank() }?.let { cookies["buvid4"] = it }
                // b_nut is the current Unix time in seconds, set whenever the response has a data
                // object.
                cookies["b_nut"] = (System.currentTimeMillis() / 1000).toString()
            }
        } catch (e: Exception) {
            // A failure is only logged; later requests go out without visitor cookies.
            Log.w(TAG, "visitor cookies failed: ${e.message}")
        }
    }

    fun resolveShortUrl(url: String): String = try {
        // The URL of the last request after redirects is the resolved link; the body is never
        // read.
        client.newCall(buildApiRequest(url)).execute().use { it.request.url.toString() }
    } catch (e: Exception) {
        Log.w(TAG, "short link failed: ${e.message}")
        // On failure the input comes back unchanged, so parsing can still try it.
        url
    }

    fun parseBilibiliTarget(url: String): BilibiliTarget? {
        // Each regex uses its first match independently, so one URL can yield a bvid and an ep id
        // together.
        val bvid = BVID.find(url)?.groupValues?.get(1)
        val aid = AVID.find(url)?.groupValues?.get(1)?.toLongOrNull()
        val epId = EPID.find(url)?.groupValues?.get(1)?.toLongOrNull()
        val seasonId = SEASON_ID.find(url)?.groupValues?.get(1)?.toLongOrNull()
        if (bvid == null && aid == null && epId == null && seasonId == null) return null
        val page = PAGE.find(url)?.groupValues?.get(1)?.toIntOrNull() ?: 1
        return BilibiliTarget(bvid, aid, page, url, epId, seasonId)
    }

    /** The video page's window.__INITIAL_STATE__ and window.__playinfo__, null when the page fails. */
    fun fetchFromHtmlPage(pageUrl: String): Pair<JSONObject?, JSONObject?>? = try {
        // A non-success status yields empty HTML, so both lookups miss and the result is null.
        client.newCall(buildApiRequest(pageUrl)).execute().use { response ->
            val html = if (response.isSuccessful) response.body?.string().orEmpty() else ""
            val initialState = scriptJson(html, "window.__INITIAL_STATE__")
            val playInfo = scriptJson(html, "window.__playinfo__")
            if (initialState == null && playInfo == null) null else initialState to playInfo
        }
    } catch (e: Exception) {
        Log.w(TAG, "page fetch failed: ${e.message}")
        null
    }

    private fun scriptJson(html: String, marker: String): JSONObject? {
        // JSONTokener reads one value starting at the first '{' after the marker and stops at its
        // end, so script text after the object is ignored; a value that is not an object gives
        // null.
        val start = html.indexOf(marker).takeIf { it >= 0 }?.let { html.indexOf('{', it) } ?: return null
        return runCatching { JSONTokener(html.substring(start)).nextValue() as? JSONObject }.getOrNull()
    }

    fun fetchUgcPlayUrlJson(bvid: String, aid: Long, cid: Long, fnval: Int, qn: Int, platformHtml5: Boolean = false): JSONObject? {
        // A non-blank bvid is preferred; otherwise the request uses the numeric aid.
        val id = if (bvid.isNotBlank()) "bvid=$bvid" else "avid=$aid"
        val platform = if (platformHtml5) "&platform=html5&high_quality=1" else ""
        return fetchPlayData("https://api.bilibili.com/x/player/playurl?$id&cid=$cid&qn=$qn&fnval=$fnval&fnver=0&fourk=1$platform")
    }

    fun fetchPgcPlayUrlJson(epId: Long, bvid: String, aid: Long, cid: Long, fnval: Int, qn: Int): JSONObject? =
        fetchPlayData("https://api.bilibili.com/pgc/player/web/playurl?ep_id=$epId&bvid=$bvid&avid=$aid&cid=$cid&qn=$qn&fnval=$fnval&fnver=0&fourk=1")

    // The UGC API answers in "data", the PGC API in "result"; a non-zero code gives null.
    private fun fetchPlayData(url: String): JSONObject? = try {
        client.newCall(buildApiRequest(url)).execute().use { response ->
            val json = JSONObject(response.body?.string().orEmpty())
            // The body is parsed before the status is checked, so a non-JSON body throws and is
            // caught below as null; a missing code counts as -1.
            if (!response.isSuccessful || json.optInt("code", -1) != 0) null
            else json.optJSONObject("data") ?: json.optJSONObject("result")
        }
    } catch (e: Exception) {
        Log.w(TAG, "playurl failed: ${e.message}")
        null
    }

    fun fetchDashPlayJson(bvid: String, aid: Long, cid: Long): JSONObject? =
        fetchUgcPlayUrlJson(bvid, aid, cid, fnval = 4048, qn = 120)

    /**
     * This is the same request as the DASH variant, but with the html5 platform flag and different
     * fnval and qn values.
     */
    fun fetchDurlPlayJson(bvid: String, aid: Long, cid: Long): JSONObject? =
        fetchUgcPlayUrlJson(bvid, aid, cid, fnval = 1, qn = 80, platformHtml5 = true)

    /**
     * A null array gives an empty list; entries that are not objects or have no URL under either
     * key spelling are dropped.
     */
    private fun parseTracks(array: JSONArray?): List<DashTrack> = (0 until (array?.length() ?: 0)).mapNotNull { i ->
        val item = array?.optJSONObject(i) ?: return@mapNotNull null
        val url = upgradeHttps(item.optString("baseUrl").ifBlank { item.optString("base_url") })
        if (url.isBlank()) null
        else DashTrack(url, item.optInt("id"), item.optInt("codecid"), item.optLong("bandwidth"))
    }

    fun buildMediaResponseFromPlayData(
        bvid: String,
        cid: Long,
        title: String,
        author: String,
        coverUrl: String,
        durationSec: Int,
        dashPlayJson: JSONObject?,
        durlPlayJson: JSONObject?
    ): Result<MediaResponse> {
        val dash = dashPlayJson?.optJSONObject("dash")
        val videos = parseTracks(dash?.optJSONArray("video"))
        // The chain compares codec priority first, then bandwidth, then qualityId, and the maximum
        // is taken. A codecid 7 track at quality 80 (priority 3) therefore beats a codecid 12
        // track at quality 120 (priority 2).
        val bestVideo = videos.maxWithOrNull(
            ThenByQualityIdComparator(BestVideoThenByBandwidthComparator(BestVideoCodecPriorityComparator()))
        )
        // The first element after sorting is the audio track with the highest bandwidth.
        val bestAudio = parseTracks(dash?.optJSONArray("audio")).sortedWith(DescendingBandwidthComparator()).firstOrNull()
        // The durl JSON is tried before the DASH JSON, taking the first non-blank url of the first
        // durl entry.
        val mp4 = listOfNotNull(durlPlayJson, dashPlayJson).firstNotNullOfOrNull { play ->
            upgradeHttps(play.optJSONArray("durl")?.optJSONObject(0)?.optString("url").orEmpty()).ifBlank { null }
        }
        // Fails only when there is neither a DASH video nor an MP4 URL.
        val videoUrl = bestVideo?.url ?: mp4
            ?: return Result.failure(Exception("No playable Bilibili stream found for $bvid"))

        // Picks a track only among those with exactly this qualityId, by codec priority then
        // bandwidth; null when that quality is absent.
        fun qualityUrl(qualityId: Int) = videos.filter { it.qualityId == qualityId }
            .maxWithOrNull(PerQualityThenByBandwidthComparator(PerQualityCodecPriorityComparator()))?.url
        // In the response, 80, 64 and 32 fill video1080Url, video720Url and video480Url.
        val qualityUrls = listOf(qualityUrl(80), qualityUrl(64), qualityUrl(32))
        // Pairings are recorded only when a DASH video exists, and they are never removed from the
        // map.
        if (bestVideo != null) {
            val pairing = StreamPairing(bestAudio?.url, mp4)
            (qualityUrls + bestVideo.url).filterNotNull().forEach { streamPairings[it] = pairing }
        }

        // The audio URLs fall back to the MP4 when there is no DASH audio, but pairedAudioUrl
        // stays null in that case; a blank title becomes "Bilibili <bvid>".
        return Result.success(
            MediaResponse(
                ok = true,
                title = title.ifBlank { "Bilibili $bvid" },
                author = author,
                platform = "Bilibili",
                duration = durationSec.toDouble(),
                mediaType = "video",
                thumbnail = coverUrl,
                cover = coverUrl,
                playUrl = videoUrl,
                audioPlayUrl = bestAudio?.url ?: mp4,
                videoDownloadUrl = videoUrl,
                audioDownloadUrl = bestAudio?.url ?: mp4,
                video1080Url = qualityUrls[0],
                video720Url = qualityUrls[1],
                video480Url = qualityUrls[2],
                pairedAudioUrl = bestAudio?.url,
                fallbackMp4Url = mp4,
                filename = "bilibili_${bvid}_$cid.mp4",
                source = "Bilibili"
            )
        )
    }
}

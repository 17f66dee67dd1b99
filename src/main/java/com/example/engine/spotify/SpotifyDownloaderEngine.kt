/*
 * Every network step here returns null instead of throwing, so each caller can fall back to the
 * next source. One OkHttpClient serves all requests through getText, which gives null for a
 * non-2xx status or an IOException. Moshi parses JSON into plain Map and List trees. The helpers
 * mapAt, stringAt, mapsAt and longAt read those trees, and a missing or mistyped key gives null,
 * empty or 0. extractTrack calls these functions in order: input link, canonical link, track id,
 * metadata, then SoundCloud audio.
 */
package com.example.engine.spotify

import android.util.Log
import com.example.util.UrlExtractorUtil
import com.squareup.moshi.Moshi
import java.net.URI
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Spotify track links: metadata from the public embed page (its __NEXT_DATA__ JSON) or the oEmbed
 * endpoint, and a full-length stream found by searching SoundCloud for the same track.
 */
object SpotifyDownloaderEngine {

    private const val TAG = "SpotifyEngine"
    /**
     * Sent on every request through request().
     */
    private const val USER_AGENT = "Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36"

    /**
     * Redirects are followed so that resolveCanonicalTrackUrl can read the final address from the
     * response.
     */
    private val client = OkHttpClient.Builder()
        .followRedirects(true)
        .followSslRedirects(true)
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS)
        .build()

    /**
     * Adapts Any, so JSON objects come back as Maps, arrays as Lists and numbers as Double.
     */
    private val jsonAdapter = Moshi.Builder().build().adapter(Any::class.java)

    /**
     * A host matches when it equals one of these or ends with "." plus one of them.
     */
    private val SPOTIFY_HOSTS = listOf("spotify.com", "spotify.link", "spoti.fi")
    /**
     * Needs exactly 22 letters or digits after "track/" or "track:" with no 23rd character
     * following. A link to an album or a playlist therefore finds no id.
     */
    private val TRACK_ID_REGEX = Regex("""track[/:]([A-Za-z0-9]{22})(?![A-Za-z0-9])""")
    /**
     * DOT_MATCHES_ALL lets the JSON span several lines. The lazy .*? stops at the first </script>.
     */
    private val NEXT_DATA_REGEX = Regex("""<script[^>]*id="__NEXT_DATA__"[^>]*>(.*?)</script>""", RegexOption.DOT_MATCHES_ALL)
    /**
     * Captures only the URLs of .js assets on a-v2.sndcdn.com.
     */
    private val SOUNDCLOUD_SCRIPT_REGEX = Regex("""<script[^>]+src="(https://a-v2\.sndcdn\.com/assets/[^"]+\.js)"""")
    /**
     * Accepts both client_id:"…" and client_id="…", with optional spaces around the separator.
     */
    private val SOUNDCLOUD_CLIENT_ID_REGEX = Regex("""client_id\s*[:=]\s*"([A-Za-z0-9]+)"""")

    /** A SoundCloud stream whose length matches the track may differ from it by this much. */
    private const val DURATION_TOLERANCE_MS = 15_000L

    /**
     * A field is null, empty or 0 when its source did not supply it.
     */
    data class TrackMetadata(
        val title: String?,
        val artists: List<String>,
        val durationMs: Long,
        val coverUrl: String?,
        val coverVariants: List<SpotifyCoverVariant>,
        val preview30sUrl: String?,
        val releaseDate: String?
    )

    /**
     * url is the stream to play. The fallback fields are the SoundCloud track's own details, used
     * when Spotify metadata is missing.
     */
    data class FullLengthAudio(
        val url: String,
        val format: String,
        val source: String,
        val fallbackTitle: String?,
        val fallbackArtists: List<String>,
        val fallbackDurationMs: Long,
        val fallbackCover: String?
    )

    /**
     * The input is lowercased first, so hosts match in any case. A URI that fails to parse or has
     * no host gives "", which matches nothing. For example, open.spotify.com matches through
     * ".spotify.com", but notspotify.com does not.
     */
    fun isSpotifyUrl(url: String): Boolean {
        val lower = url.trim().lowercase(Locale.ROOT)
        if (lower.startsWith("spotify:")) return true
        val host = try { URI(lower).host.orEmpty() } catch (e: Exception) { "" }
        return SPOTIFY_HOSTS.any { host == it || host.endsWith(".$it") }
    }

    /**
     * The cast checks only that the value is a Map, not the types of its keys.
     */
    fun mapAt(m: Map<String, Any?>, key: String): Map<String, Any?>? {
        @Suppress("UNCHECKED_CAST")
        return m[key] as? Map<String, Any?>
    }

    /**
     * A blank string is treated the same as a missing one.
     */
    fun stringAt(m: Map<String, Any?>, key: String): String? = (m[key] as? String)?.takeIf { it.isNotBlank() }

    /**
     * List elements that are not Maps are dropped.
     */
    private fun mapsAt(m: Map<String, Any?>, key: String): List<Map<String, Any?>> {
        @Suppress("UNCHECKED_CAST")
        return (m[key] as? List<*>).orEmpty().filterIsInstance<Map<String, Any?>>()
    }

    /**
     * A missing or non-numeric value gives 0. Moshi's Double is truncated, so 213.9 becomes 213.
     */
    private fun longAt(m: Map<String, Any?>, key: String): Long = (m[key] as? Number)?.toLong() ?: 0L

    /** The first Spotify link in pasted or shared text; a spotify:track URI becomes its web link. */
    fun extractSpotifyInputUrl(rawInput: String): String? =
        UrlExtractorUtil.extractAllUrls(rawInput).firstOrNull { isSpotifyUrl(it) }

    /** Expands a short link (spotify.link, spoti.fi) to the track link it leads to. */
    fun resolveCanonicalTrackUrl(url: String): String {
        // No request is made when the text already has a track id or is on open.spotify.com.
        if (extractTrackId(url) != null || url.contains("open.spotify.com")) return url
        return try {
            // With redirects on, resp.request is the last hop, so its URL is the expanded link.
            // The body is never read, and use closes the response.
            client.newCall(request(url)).execute().use { it.request.url.toString() }
        } catch (e: Exception) {
            Log.w(TAG, "Short link not expanded: $url", e)
            // When expansion fails, the input link is kept.
            url
        }
    }

    /** The 22-character base62 id of a track link or spotify:track URI; null for albums and playlists. */
    fun extractTrackId(url: String): String? = TRACK_ID_REGEX.find(url)?.groupValues?.get(1)

    fun fetchSpotifyEmbedMetadata(trackId: String, identityUrl: String): TrackMetadata? {
        // The track link is sent as the Referer. A failed request gives null.
        val html = getText("https://open.spotify.com/embed/track/$trackId", referer = identityUrl) ?: return null
        return parseEmbedNextData(html)
    }

    private fun parseEmbedNextData(html: String): TrackMetadata? {
        // Walks props.pageProps.state.data.entity, and any missing level ends the walk with null.
        val root = NEXT_DATA_REGEX.find(html)?.groupValues?.get(1)?.let { parseJson(it) } ?: return null
        val entity = listOf("props", "pageProps", "state", "data", "entity")
            .fold<String, Map<String, Any?>?>(root) { m, key -> m?.let { mapAt(it, key) } } ?: return null
        // The title is required. Without one the whole result is null, which sends extractTrack to
        // oEmbed.
        val title = stringAt(entity, "name") ?: stringAt(entity, "title") ?: return null
        // Cover entries without a url are skipped. After sorting, the first entry also becomes
        // coverUrl.
        val covers = mapAt(entity, "coverArt")?.let { mapsAt(it, "sources") }.orEmpty()
            .mapNotNull { s -> stringAt(s, "url")?.let { SpotifyCoverVariant(longAt(s, "width").toInt(), longAt(s, "height").toInt(), it) } }
            .sortedWith(WidestCoverFirstComparator())
        // releaseDate keeps only the part before 'T', so "2020-05-01T00:00:00Z" becomes
        // "2020-05-01".
        return TrackMetadata(
            title = title,
            artists = mapsAt(entity, "artists").mapNotNull { stringAt(it, "name") },
            durationMs = longAt(entity, "duration"),
            coverUrl = covers.firstOrNull()?.url,
            coverVariants = covers,
            preview30sUrl = mapAt(entity, "audioPreview")?.let { stringAt(it, "url") },
            releaseDate = mapAt(entity, "releaseDate")?.let { stringAt(it, "isoString") }?.substringBefore('T')
        )
    }

    /** oEmbed gives only the title and a thumbnail: no artists, duration or preview. */
    fun fetchSpotifyOEmbedMetadata(identityUrl: String, trackId: String): TrackMetadata? {
        // The builder URL-encodes the track link as the url query parameter.
        val oembedUrl = "https://open.spotify.com/oembed".toHttpUrl().newBuilder()
            .addQueryParameter("url", identityUrl).build().toString()
        val json = getJson(oembedUrl) ?: return null
        // Without a title there is no metadata from this source either.
        val title = stringAt(json, "title") ?: return null
        val thumb = stringAt(json, "thumbnail_url")
        Log.d(TAG, "Embed page had no data for $trackId; using oEmbed")
        return TrackMetadata(
            title = title,
            artists = emptyList(),
            durationMs = 0L,
            coverUrl = thumb,
            coverVariants = listOfNotNull(thumb?.let { SpotifyCoverVariant(longAt(json, "thumbnail_width").toInt(), longAt(json, "thumbnail_height").toInt(), it) }),
            preview30sUrl = null,
            releaseDate = null
        )
    }

    /**
     * Returns null for a blank title without making any request. Any exception during the lookup
     * is logged and also becomes null.
     */
    fun resolveFullLengthAudio(
        trackId: String,
        spotifyUrl: String,
        title: String,
        artists: List<String>,
        expectedDurationMs: Long
    ): FullLengthAudio? {
        if (title.isBlank()) return null
        return try {
            // The search query is the title followed by the artists, space-joined. For example,
            // "Song" by ["A", "B"] becomes "Song A B".
            fetchViaSoundCloud((listOf(title) + artists).joinToString(" "), expectedDurationMs)
        } catch (e: Exception) {
            Log.w(TAG, "SoundCloud lookup failed for $trackId ($spotifyUrl)", e)
            null
        }
    }

    /**
     * Searches SoundCloud (api-v2) and takes the first track whose length matches, skipping snipped
     * (30 s preview) transcodings; the transcoding url answers {"url": stream}.
     */
    private fun fetchViaSoundCloud(query: String, expectedDurationMs: Long): FullLengthAudio? {
        // The client id is scraped again on every call, and if none is found the lookup ends.
        val clientId = soundCloudClientId() ?: return null
        // Asks for at most 10 search results.
        val searchUrl = "https://api-v2.soundcloud.com/search/tracks".toHttpUrl().newBuilder()
            .addQueryParameter("q", query)
            .addQueryParameter("client_id", clientId)
            .addQueryParameter("limit", "10")
            .build().toString()
        val tracks = getJson(searchUrl)?.let { mapsAt(it, "collection") }.orEmpty()
        for (track in tracks) {
            val durationMs = longAt(track, "duration")
            // Only applied when a duration is known. With an expected 200000 ms, a 214000 ms track
            // is kept, while a 216000 ms track differs by more than 15000 and is skipped.
            if (expectedDurationMs > 0 && abs(durationMs - expectedDurationMs) > DURATION_TOLERANCE_MS) continue
            // Transcodings with snipped set to true are dropped. Those without the key are kept.
            val transcodings = mapAt(track, "media")?.let { mapsAt(it, "transcodings") }.orEmpty()
                .filter { it["snipped"] != true }
                .sortedWith(TranscodingPreferenceComparator())
            // Transcodings are tried in score order, and the first one that yields a stream URL
            // ends the whole search.
            for (transcoding in transcodings) {
                val transcodingUrl = stringAt(transcoding, "url") ?: continue
                // Adds client_id to the transcoding URL, and also track_authorization when the
                // track has one.
                val streamRequest = transcodingUrl.toHttpUrl().newBuilder().addQueryParameter("client_id", clientId)
                stringAt(track, "track_authorization")?.let { streamRequest.addQueryParameter("track_authorization", it) }
                // If this transcoding gives no URL, the next one is tried.
                val streamUrl = getJson(streamRequest.build().toString())?.let { stringAt(it, "url") } ?: continue
                // A MIME type containing "mpeg" maps to mp3 and one containing "ogg" maps to ogg.
                // Anything else, including an empty type, maps to m4a.
                val mime = mapAt(transcoding, "format")?.let { stringAt(it, "mime_type") }.orEmpty()
                return FullLengthAudio(
                    url = streamUrl,
                    format = when { mime.contains("mpeg") -> "mp3"; mime.contains("ogg") -> "ogg"; else -> "m4a" },
                    source = stringAt(track, "permalink_url") ?: transcodingUrl,
                    fallbackTitle = stringAt(track, "title"),
                    fallbackArtists = listOfNotNull(mapAt(track, "user")?.let { stringAt(it, "username") }),
                    fallbackDurationMs = durationMs,
                    fallbackCover = stringAt(track, "artwork_url")
                )
            }
        }
        // Reached when no result passed the duration check or no transcoding answered.
        return null
    }

    /** The public web client's id, read from the scripts the soundcloud.com page loads. */
    private fun soundCloudClientId(): String? {
        // Fetches the soundcloud.com home page, whose script tags are searched for the client id.
        val page = getText("https://soundcloud.com/") ?: return null
        // Scripts are tried from last to first. Each is fetched only until one contains a client
        // id.
        return SOUNDCLOUD_SCRIPT_REGEX.findAll(page).map { it.groupValues[1] }.toList().asReversed()
            .firstNotNullOfOrNull { script -> getText(script)?.let { SOUNDCLOUD_CLIENT_ID_REGEX.find(it)?.groupValues?.get(1) } }
    }

    /**
     * The Referer header is set only when one is given.
     */
    private fun request(url: String, referer: String? = null): Request = Request.Builder()
        .url(url)
        .header("User-Agent", USER_AGENT)
        .apply { if (referer != null) header("Referer", referer) }
        .build()

    /**
     * Only an IOException becomes null. An invalid URL fails in Request.Builder, and that
     * exception reaches the caller.
     */
    private fun getText(url: String, referer: String? = null): String? = try {
        client.newCall(request(url, referer)).execute().use { resp ->
            if (resp.isSuccessful) resp.body?.string() else null
        }
    } catch (e: java.io.IOException) {
        Log.w(TAG, "Request failed: $url", e)
        null
    }

    /**
     * A failed request and unparsable text both give null.
     */
    private fun getJson(url: String): Map<String, Any?>? = getText(url)?.let { parseJson(it) }

    /**
     * A top-level array, a string or malformed text gives null rather than an exception.
     */
    private fun parseJson(text: String): Map<String, Any?>? {
        @Suppress("UNCHECKED_CAST")
        return try { jsonAdapter.fromJson(text) as? Map<String, Any?> } catch (e: Exception) { null }
    }
}

/*
 * Checks Spotify track extraction against JSON fixtures that each test writes into a temporary
 * folder. serve writes shared media and SoundCloud files plus the test's own pairs, then starts
 * StubSites over that folder, so it must run before extractTrack. The spotifyTrack and
 * soundCloudTrack fixtures vary the embed flag, duration and snipped flag to steer which source
 * fills each field, and the tests assert the merged track or the failure message. The link-parsing
 * and transcoding-ranking tests need no sites, and stop closes whatever serve started after each
 * test.
 */
package com.example.engine.spotify

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubSites

/** Spotify track links: embed/oEmbed metadata and a full-length SoundCloud stream, against the stand-in sites. */
@RunWith(RobolectricTestRunner::class)
class SpotifyDownloaderEngineTest {
    /**
     * JUnit gives each test a fresh root and deletes it afterwards, so fixtures never leak between
     * tests.
     */
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Stays null in tests that never call serve, which is why stop null-checks it before closing.
     */
    private var sites: StubSites? = null
    /**
     * A 22-character track ID; linksAndTrackIds drops its first character to get a 21-character ID
     * that must be rejected.
     */
    private val id = "4uLU6hMCjMI75M1A2tKUQC"

    /**
     * Shared files are written first and the caller's pairs after, so a pair with the same path
     * replaces a shared file; the sites start only once every file exists.
     */
    private fun serve(vararg files: Pair<String, String>) {
        val data = tmp.root
        File(data, "media").mkdirs()
        // 4096 bytes counting 0 to 255 over and over; this is the progressive stream the
        // full-audio URL points at.
        File(data, "media/song.mp3").writeBytes(ByteArray(4096) { it.toByte() })
        File(data, "soundcloud").mkdirs()
        File(data, "soundcloud/app.json").writeText("""{"clientId": "web1client2id"}""")
        // The path is always relative to the root, so parentFile is never null; mkdirs creates
        // folders such as spotify/ on first use.
        files.forEach { (path, json) -> File(data, path).apply { parentFile!!.mkdirs() }.writeText(json) }
        sites = StubSites.start(data.toPath(), "key")
    }

    @After fun stop() { sites?.close() }

    /**
     * Covers are listed smallest first so the tests can show the engine reorders them widest
     * first.
     */
    private fun spotifyTrack(embed: Boolean) = "spotify/$id.json" to """{"title": "Never Gonna Give You Up",
        "artists": ["Rick Astley", "Guest"], "durationMs": 213000, "embed": $embed,
        "covers": [{"url": "https://i.scdn.co/media/c300.jpg", "width": 300, "height": 300},
                   {"url": "https://i.scdn.co/media/c640.jpg", "width": 640, "height": 640}],
        "previewUrl": "https://p.scdn.co/media/preview.mp3", "releaseDate": "1987-07-27"}"""

    /**
     * HLS is listed before progressive, so the progressive pick in the first test comes from
     * ranking, not list order.
     */
    private fun soundCloudTrack(durationMs: Long, snipped: Boolean) = "soundcloud/rick.json" to """{
        "title": "Never Gonna Give You Up", "username": "rickastleyofficial", "durationMs": $durationMs,
        "snipped": $snipped, "artworkUrl": "https://i.scdn.co/media/art.jpg", "transcodings": [
          {"protocol": "hls", "mimeType": "audio/mpeg", "media": "song.m3u8"},
          {"protocol": "progressive", "mimeType": "audio/mpeg", "media": "song.mp3"}]}"""

    /**
     * The link has leading text, a locale segment and a query; sourceUrl comes back without the
     * locale and the query. Artists join with ", ", the 640 cover leads, and the SoundCloud page
     * URL is built from the username and the fixture name rick.
     */
    @Test fun extractTrackGivesMetadataAndFullLengthStream() = runBlocking {
        serve(spotifyTrack(embed = true), soundCloudTrack(211000, snipped = false))
        val track = SpotifyDownloaderEngine.extractTrack("Listen https://open.spotify.com/intl-de/track/$id?si=x1").getOrThrow()
        assertEquals(id, track.trackId)
        assertEquals("Never Gonna Give You Up", track.title)
        assertEquals("Rick Astley, Guest", track.artistDisplay)
        assertEquals(213000L, track.durationMs)
        assertEquals(listOf(640, 300), track.coverVariants.map { it.width })
        assertEquals("https://i.scdn.co/media/c640.jpg", track.coverUrl)
        assertEquals("https://p.scdn.co/media/preview.mp3", track.preview30sUrl)
        assertEquals("1987-07-27", track.releaseDate)
        assertEquals("https://cf-media.sndcdn.com/media/song.mp3", track.fullAudioUrl)
        assertEquals("mp3", track.fullAudioFormat)
        assertEquals("https://soundcloud.com/rickastleyofficial/rick", track.fullAudioSource)
        assertEquals("https://open.spotify.com/track/$id", track.sourceUrl)
    }

    /**
     * With embed false, the title and the 300 cover still arrive, but artist and duration come
     * from the SoundCloud match (211000, not 213000) and no preview is set.
     */
    @Test fun withoutEmbedDataOEmbedAndSoundCloudFillTheTrack() = runBlocking {
        serve(spotifyTrack(embed = false), soundCloudTrack(211000, snipped = false))
        val track = SpotifyDownloaderEngine.extractTrack("spotify:track:$id").getOrThrow()
        assertEquals("Never Gonna Give You Up", track.title)
        assertEquals("https://i.scdn.co/media/c300.jpg", track.coverUrl)
        assertEquals("rickastleyofficial", track.artistDisplay)
        assertEquals(211000L, track.durationMs)
        assertNull(track.preview30sUrl)
        assertEquals("https://cf-media.sndcdn.com/media/song.mp3", track.fullAudioUrl)
    }

    /**
     * A 30000 ms snipped match is only a clip, so extraction fails with a message that names the
     * title.
     */
    @Test fun onlyThePreviewFailsTheTrack() = runBlocking {
        serve(spotifyTrack(embed = true), soundCloudTrack(30000, snipped = true))
        val error = SpotifyDownloaderEngine.extractTrack("https://open.spotify.com/track/$id").exceptionOrNull()
        assertEquals("Unable to resolve full-length audio for \"Never Gonna Give You Up\". Please try again shortly.", error?.message)
    }

    /**
     * A non-Spotify link fails as invalid, while a playlist link passes the Spotify check but has
     * no track ID.
     */
    @Test fun linksAndTrackIds() = runBlocking {
        assertEquals(id, SpotifyDownloaderEngine.extractTrackId("spotify:track:$id"))
        assertEquals(id, SpotifyDownloaderEngine.extractTrackId("https://open.spotify.com/embed/track/$id?utm=1"))
        assertNull(SpotifyDownloaderEngine.extractTrackId("https://open.spotify.com/track/${id.drop(1)}"))
        assertTrue(SpotifyDownloaderEngine.isSpotifyUrl("https://spotify.link/AbC123"))
        assertTrue(SpotifyDownloaderEngine.isSpotifyUrl("https://spoti.fi/3xYz"))
        assertFalse(SpotifyDownloaderEngine.isSpotifyUrl("https://notspotify.com/track/$id"))
        assertEquals("Please enter a valid Spotify track link.",
            SpotifyDownloaderEngine.extractTrack("https://soundcloud.com/a/b").exceptionOrNull()?.message)
        assertTrue(SpotifyDownloaderEngine.extractTrack("https://open.spotify.com/playlist/$id")
            .exceptionOrNull()!!.message!!.startsWith("Could not find a Spotify track ID"))
    }

    /**
     * t builds the url plus format map (protocol, mime_type) that the comparator reads; the input
     * is in roughly reverse preference order.
     */
    @Test fun transcodingsRankProgressiveThenAacThenMpeg() {
        fun t(protocol: String, mime: String, url: String = "https://api-v2.soundcloud.com/media/x/$protocol") =
            mapOf("url" to url, "format" to mapOf("protocol" to protocol, "mime_type" to mime))
        val ranked = listOf(
            t("hls", "audio/ogg; codecs=\"opus\""),
            t("hls", "audio/mpeg"),
            t("hls", "audio/mp4; codecs=\"mp4a.40.2\""),
            t("progressive", "audio/mpeg")
        ).sortedWith(TranscodingPreferenceComparator())
        // Each entry is flattened to protocol/mime so the whole ranking is compared in one
        // assertion.
        assertEquals(listOf("progressive/audio/mpeg", "hls/audio/mp4; codecs=\"mp4a.40.2\"", "hls/audio/mpeg", "hls/audio/ogg; codecs=\"opus\""),
            ranked.map { (it["format"] as Map<*, *>).let { f -> "${f["protocol"]}/${f["mime_type"]}" } })
    }
}

/*
 * Tests the Bilibili path: link parsing, DASH track choice and stream pairing, resolving video,
 * short-link and episode links through MediaRepository against StubSites, and a DASH download
 * saved as one muxed file. StreamFileExtractor replaces the MediaExtractor shadow, so any file the
 * download opens becomes a single track made of that file's own bytes. It is a video track when
 * the first byte is 'V' and an audio track otherwise. up() writes the JSON that StubSites serves
 * from the bilibili folder, meaning one two-part video, one short-link redirect and one season,
 * along with the part-2 stream files, and gives the network the INTERNET capability. down() closes
 * StubSites.
 */
package com.example.data.api

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.example.data.DownloadHistoryTest.Companion.freshRepository
import com.example.data.repository.fetchFromApi
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.util.DataSource
import stubs.StubSites

/** The extractor shadow serves each downloaded stream as one track, video or audio by its first byte. */
@Implements(MediaExtractor::class)
class StreamFileExtractor : ShadowMediaExtractor() {
    /**
     * The track is registered for the path before the base shadow's setDataSource, so the base
     * shadow finds it. An empty file would throw at bytes[0].
     */
    @Implementation
    override fun setDataSource(path: String) {
        val bytes = File(path).readBytes()
        val format = if (bytes[0] == 'V'.code.toByte()) MediaFormat.createVideoFormat("video/avc", 1920, 1080)
        else MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, bytes)
        super.setDataSource(path)
    }
}

/** Bilibili links through MediaRepository as the app creates it, against the outside-sites stand-in. */
@RunWith(RobolectricTestRunner::class)
class BilibiliEngineTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var sites: StubSites
    /**
     * Every stream URL in the fixtures lives under this CDN path, and StubSites answers it from
     * the media folder.
     */
    private val cdn = "https://upos-sz-mirrorcos.bilivideo.com/media"

    /**
     * Builds one AVC video track (codecid 7), one audio track and an MP4 fallback. Example:
     * streams("p2") gives $cdn/p2-v.m4s, $cdn/p2-a.m4s and $cdn/p2.mp4. The raw string opens with
     * three quotes, so the fourth quote is part of the JSON.
     */
    private fun streams(name: String) = """"video": [{"id": 80, "codecid": 7, "bandwidth": 900000, "url": "$cdn/$name-v.m4s"}],
        "audio": [{"id": 30280, "bandwidth": 320000, "url": "$cdn/$name-a.m4s"}], "mp4": "$cdn/$name.mp4""""

    @Before fun up() {
        val dir = File(tmp.root, "bilibili").apply { mkdirs() }
        // Two parts of 100 and 200 seconds. A link to p=2 must report 200 seconds, not the video's
        // total of 300.
        File(dir, "BV1xx411c7mD.json").writeText("""{"bvid": "BV1xx411c7mD", "aid": 170001, "title": "Trip", "owner": "Uploader",
            "pic": "https://i0.hdslb.com/media/c.jpg", "duration": 300, "pages": [
            {"cid": 1001, "part": "Intro", "duration": 100, ${streams("p1")}},
            {"cid": 1002, "part": "Mountains", "duration": 200, ${streams("p2")}}]}""")
        // The short link redirects to part 2, with extra query parameters the parser must ignore.
        File(dir, "AbCd12.json").writeText("""{"redirect": "https://www.bilibili.com/video/BV1xx411c7mD?p=2&share_source=copy_web"}""")
        // The second episode's duration of 1,440,000 is expected back as 1440.0 seconds.
        File(dir, "ss3001.json").writeText("""{"season_id": 3001, "title": "Show", "cover": "https://i0.hdslb.com/media/s.jpg",
            "episodes": [{"id": 5001, "bvid": "BV1ep411c7aa", "aid": 9, "cid": 2001, "title": "1", "long_title": "Start", ${streams("e1")}},
            {"id": 5002, "bvid": "BV1ep411c7bb", "aid": 10, "cid": 2002, "title": "2", "long_title": "Next", "duration": 1440000, ${streams("e2")}}]}""")
        File(tmp.root, "media").mkdirs()
        // The first byte of each file tells StreamFileExtractor which kind of track to create.
        File(tmp.root, "media/p2-v.m4s").writeBytes(ByteArray(3000) { if (it == 0) 'V'.code.toByte() else 1 })
        File(tmp.root, "media/p2-a.m4s").writeBytes(ByteArray(1000) { if (it == 0) 'A'.code.toByte() else 2 })
        sites = StubSites.start(tmp.root.toPath(), "")
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @After fun down() = sites.close()

    /**
     * The extractor shadow is installed only for this test.
     */
    @Config(shadows = [StreamFileExtractor::class])
    @Test fun linksResolveToDashWithAudioAndMp4AndDownloadMuxesOneFile() = runBlocking {
        val repo = freshRepository()
        // A direct part-2 link and a short link inside other text must resolve to the same part.
        for (link in listOf("https://www.bilibili.com/video/BV1xx411c7mD/?p=2", "看这个 https://b23.tv/AbCd12")) {
            val media = repo.fetchFromApi(link).getOrThrow()
            // The title joins the video title, "P" with the part number, and the part name.
            assertEquals("Trip - P2 Mountains", media.title)
            assertEquals(listOf("$cdn/p2-v.m4s", "$cdn/p2-a.m4s", "$cdn/p2.mp4", "Uploader", "Bilibili"),
                listOf(media.playUrl, media.pairedAudioUrl, media.fallbackMp4Url, media.author, media.platform))
            assertEquals(200.0, media.duration)
        }
        val episode = repo.fetchFromApi("https://www.bilibili.com/bangumi/play/ep5002").getOrThrow()
        assertEquals("Show 第2话 Next", episode.title)
        assertEquals(listOf("$cdn/e2-v.m4s", "$cdn/e2-a.m4s", "$cdn/e2.mp4"), listOf(episode.playUrl, episode.pairedAudioUrl, episode.fallbackMp4Url))
        assertEquals(1440.0, episode.duration)

        val app = ApplicationProvider.getApplicationContext<Context>()
        val saved = tmp.newFile()
        // Captures the bytes written to the first item inserted into the video collection.
        shadowOf(app.contentResolver).registerOutputStreamSupplier(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1")) { saved.outputStream() }
        // No audio URL is handed over: the engine's stream pairing supplies it.
        repo.downloadFile("$cdn/p2-v.m4s", "trip.mp4", "Trip", "mp4", showToast = false)
        val deadline = System.currentTimeMillis() + 60_000
        // Waits up to 60 seconds, polling every 5 ms. The assertion that follows reports the
        // status message if the task did not complete.
        while (repo.currentDownloadTask.value!!.let { !it.isCompleted && !it.isFailed } && System.currentTimeMillis() < deadline) Thread.sleep(5)
        assertTrue(repo.currentDownloadTask.value!!.statusMessage, repo.currentDownloadTask.value!!.isCompleted)
        // The muxer shadow writes the video samples, then the audio samples, into the one output file.
        assertArrayEquals(File(tmp.root, "media/p2-v.m4s").readBytes() + File(tmp.root, "media/p2-a.m4s").readBytes(), saved.readBytes())
    }

    @Test fun unknownVideoFailsWithTheEngineMessage() = runBlocking {
        // No data file exists for this BV id, so the engine's own not-found message is expected.
        val error = freshRepository().fetchFromApi("https://www.bilibili.com/video/BV1zz411c7zz").exceptionOrNull()
        assertEquals("Bilibili video not found or deleted (啥都木有)", error?.message)
    }

    @Test fun targetParsingAndLinkRecognition() {
        val engine = BilibiliDownloaderEngine()
        // The page comes from p=3, and other query parameters are ignored.
        val video = engine.parseBilibiliTarget("https://www.bilibili.com/video/BV1xx411c7mD/?p=3&spm_id_from=333.1")!!
        assertEquals(listOf<Any?>("BV1xx411c7mD", null, 3, null, null), listOf(video.bvid, video.aid, video.page, video.epId, video.seasonId))
        // An av link fills the aid, and the page defaults to 1.
        val av = engine.parseBilibiliTarget("https://m.bilibili.com/video/av170001")!!
        assertEquals(listOf<Any?>(null, 170001L, 1), listOf(av.bvid, av.aid, av.page))
        assertEquals(5002L, engine.parseBilibiliTarget("https://www.bilibili.com/bangumi/play/ep5002")!!.epId)
        assertEquals(3001L, engine.parseBilibiliTarget("https://www.bilibili.com/bangumi/play/ss3001")!!.seasonId)
        // A link that names no video, episode or season parses to null.
        assertNull(engine.parseBilibiliTarget("https://www.bilibili.com/read/cv123"))

        assertTrue(listOf("https://b23.tv/x", "https://bili2233.cn/x", "https://m.bilibili.com/video/av1", "http://bilibili.com")
            .all { BilibiliDownloaderEngine.isBilibiliUrl(it) })
        // The host itself must be Bilibili's, so a longer host name or a Bilibili URL inside the
        // query is rejected.
        assertFalse(listOf("https://notbilibili.com/video/BV1xx411c7mD", "https://a.com/?u=bilibili.com")
            .any { BilibiliDownloaderEngine.isBilibiliUrl(it) })
        // A protocol-relative URL gains https:, http becomes https, and an empty string stays
        // empty.
        assertEquals(listOf("https://i0.hdslb.com/a.jpg", "https://x.com/a", ""), listOf("//i0.hdslb.com/a.jpg", "http://x.com/a", "").map(engine::upgradeHttps))
    }

    @Test fun trackChoicePrefersAvcThenBandwidthAndRegistersThePairing() {
        val engine = BilibiliDownloaderEngine()
        fun track(id: Int, codec: Int, bw: Int, url: String) = """{"id": $id, "codecid": $codec, "bandwidth": $bw, "baseUrl": "$url"}"""
        // Traced: the id-120 track and the hevc track lose to the AVC tracks (codecid 7). Among
        // the id-80 AVC tracks, bandwidth 4000 beats 3000, so 80-avc plays and fills the 1080
        // slot. 64-avc fills the 720 slot, and no track fills 480. Audio takes the 320 track over
        // the 64 one.
        val dash = JSONObject("""{"dash": {"video": [${track(120, 13, 9000, "//c/4k-av1")}, ${track(80, 12, 5000, "//c/80-hevc")},
            ${track(80, 7, 3000, "//c/80-avc-low")}, ${track(80, 7, 4000, "//c/80-avc")}, ${track(64, 7, 2000, "//c/64-avc")}],
            "audio": [${track(30216, 0, 64, "//c/a64")}, ${track(30280, 0, 320, "//c/a320")}]}}""")
        // Only the first durl entry becomes the fallback, upgraded to https.
        val durl = JSONObject("""{"durl": [{"url": "http://c/f.mp4"}, {"url": "http://c/other.mp4"}]}""")
        val media = engine.buildMediaResponseFromPlayData("BV1", 1, "T", "A", "", 10, dash, durl).getOrThrow()
        assertEquals(listOf("https://c/80-avc", "https://c/80-avc", "https://c/64-avc", null, "https://c/a320", "https://c/f.mp4"),
            listOf(media.playUrl, media.video1080Url, media.video720Url, media.video480Url, media.pairedAudioUrl, media.fallbackMp4Url))
        // Every chosen video URL is registered with its audio and fallback. Even the 720 choice,
        // 64-avc, pairs with a320 and f.mp4.
        assertEquals(BilibiliDownloaderEngine.StreamPairing("https://c/a320", "https://c/f.mp4"), BilibiliDownloaderEngine.getStreamPairing("https://c/64-avc"))

        // Without DASH the MP4 plays alone; with neither there is no stream.
        assertEquals("https://c/f.mp4", engine.buildMediaResponseFromPlayData("BV1", 1, "T", "A", "", 10, null, durl).getOrThrow().playUrl)
        // An empty play-data object with no durl gives a failed Result.
        assertTrue(engine.buildMediaResponseFromPlayData("BV1", 1, "T", "A", "", 10, JSONObject(), null).isFailure)
    }
}

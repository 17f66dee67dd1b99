/*
 * Feeds pasted or shared text to MediaRepository.fetchFromApi and checks the Result it returns.
 * The cases are preset links offline, the empty-input message, direct media links and their cache,
 * the offline message, CapCut pages, page scraping, Bilibili recovery through the cloud extractor,
 * and the cloud client's key and configuration errors. Tests that need the network run inside
 * withSites, which sets the cloud base URL and key as system properties, marks the device online
 * and serves the files that put() wrote while the block runs. clearCloudSettings removes both
 * properties after each test so they cannot carry into the next.
 */
package com.example.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import com.example.data.DownloadHistoryTest.Companion.freshRepository
import com.example.data.api.VidNexoApiClient
import com.example.data.repository.fetchFromApi
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.StubSites

/** Resolving a pasted or shared link (the fetchFromApi chain) through MediaRepository as the app creates it. */
@RunWith(RobolectricTestRunner::class)
class ResolveLinkTest {
    @get:Rule val data = TemporaryFolder()

    /** Writes one stand-in data file (site folder / name). */
    private fun put(path: String, text: String) = data.root.resolve(path).apply { parentFile.mkdirs() }.writeText(text)

    /** The stand-in sites up with key "k-test", the cloud extractor pointed at them, the device online. */
    private fun <T> withSites(block: suspend () -> T): T {
        // The properties are set before the repository is built inside the block, and the key
        // matches the one StubSites is started with.
        System.setProperty("vidnexo.cloud.baseUrl", "https://cloud-extractor.test")
        System.setProperty("vidnexo.cloud.apiKey", "k-test")
        setOnline(true)
        return StubSites.start(data.root.toPath(), "k-test").use { runBlocking { block() } }
    }

    @After fun clearCloudSettings() {
        System.clearProperty("vidnexo.cloud.baseUrl")
        System.clearProperty("vidnexo.cloud.apiKey")
    }

    /**
     * Online means the default network is active and has the INTERNET capability. Offline only
     * clears the active flag.
     */
    private fun setOnline(online: Boolean) {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val cm = ctx.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setDefaultNetworkActive(online)
        if (online) {
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        }
    }

    /**
     * The device is offline, yet a preset link still resolves to local files. The link is also
     * picked out of the surrounding text and emoji.
     */
    @Test fun sharedTextWithPresetLinkResolvesOfflineToLocalFiles() = runBlocking {
        val repo = freshRepository()
        setOnline(false)
        val media = repo.fetchFromApi("Funny reel 😂 https://www.facebook.com/share/r/1Esdpwux2k/ shared via Facebook").getOrThrow()
        assertEquals("Facebook", media.platform)
        assertTrue(media.ok && File(media.playUrl!!).isFile && File(media.audioPlayUrl!!).isFile)
    }

    @Test fun emptyInputDirectLinkCacheAndOfflineMessage() = runBlocking {
        val repo = freshRepository()
        setOnline(false)
        // Spaces plus a zero-width space count as no input.
        assertEquals("Please provide a valid media link.", repo.fetchFromApi("  \u200B ").exceptionOrNull()?.message)

        val link = "https://media.example.com/media/clip.mp4?sig=1"
        val direct = repo.fetchFromApi("look: $link").getOrThrow()
        assertEquals(link, direct.playUrl)
        assertEquals("video", direct.mediaType)
        assertEquals("Direct Video", direct.platform)
        assertEquals(link, direct.audioDownloadUrl) // the MP3 comes out of the linked video
        // The second call returns the very same object. It holds although the first input had text
        // before the link, so the cache goes by the extracted link.
        assertSame(direct, repo.fetchFromApi(link).getOrThrow())

        // A link that is neither a preset nor a direct file needs the network, so it fails with
        // the offline message.
        val offline = repo.fetchFromApi("https://www.youtube.com/watch?v=abc123").exceptionOrNull()?.message
        assertTrue(offline!!.startsWith("You are currently offline."))
    }

    @Test fun capcutTemplateResolvesFromItsPage() = withSites {
        put("media/cap.mp4", "x".repeat(200))
        // The page data gives the title, author, cover, video link and a duration of 18 seconds.
        put("capcut/t1.json", """{"url":"https://www.capcut.com/t/Zs8abc/","page":"loader_data","title":"Slow motion","author":"Maker",
            "cover":"https://media.example.com/media/cap.jpg","video":"https://media.example.com/media/cap.mp4","duration":18}""")
        val media = freshRepository().fetchFromApi("https://www.capcut.com/t/Zs8abc/").getOrThrow()
        assertEquals("https://media.example.com/media/cap.mp4", media.playUrl)
        assertEquals("Maker", media.author)
        assertEquals("CapCut", media.platform)
        assertEquals(18.0, media.duration!!, 0.0)
        // A CapCut page that is not there fails with the chain's own text (no preset, no page to scrape).
        assertEquals("HTTP error 404 fetching CapCut page",
            freshRepository().fetchFromApi("https://www.capcut.com/t/missing1/").exceptionOrNull()?.message)
        // Page data with no video link is no answer: the later attempts run, and find nothing here.
        put("capcut/t2.json", """{"url":"https://www.capcut.com/t/Zs8nolink/","title":"No link"}""")
        // This message comes from the end of the chain, after every attempt has found nothing.
        assertEquals("Unable to locate clean CapCut stream. The video may be private.",
            freshRepository().fetchFromApi("https://www.capcut.com/t/Zs8nolink/").exceptionOrNull()?.message)
    }

    @Test fun pageScrapeReadsOpenGraphVideo() = withSites {
        put("pages/p1.json", """{"url":"https://www.example.com/watch/42","title":"Harbour at dusk","video":"https://media.example.com/media/h.mp4"}""")
        // A plain web page is read for its title and video link.
        val scraped = freshRepository().generatePreviewForUrl("https://www.example.com/watch/42")
        assertEquals("Harbour at dusk", scraped.title)
        assertEquals("https://media.example.com/media/h.mp4", scraped.playUrl)
    }

    /**
     * No bilibili data file exists for this video, so the engine fails and the cloud extractor's
     * answer is used.
     */
    @Test fun bilibiliFailureComesBackThroughTheCloudExtractor() = withSites {
        val link = "https://www.bilibili.com/video/BV1xx411c7mD"
        put("cloud/b1.json", """{"url":"$link","title":"Backup title","platform":"Bilibili","play_url":"https://media.example.com/media/b.mp4"}""")
        val media = freshRepository().fetchFromApi(link).getOrThrow()
        assertEquals("https://media.example.com/media/b.mp4", media.playUrl)
        assertTrue(media.ok)
    }

    @Test fun cloudExtractorKeyAndConfigErrors() = withSites {
        val link = "https://www.youtube.com/watch?v=abc123"
        put("cloud/y1.json", """{"url":"$link","title":"Clip","play_url":"https://media.example.com/media/y.mp4"}""")
        val client = VidNexoApiClient()
        assertEquals("Clip", client.fetchMedia(link, "k-test").getOrThrow().title)
        // A missing key and a wrong key must give the same non-blank message, and neither may be
        // the text that reports a cloud answer.
        val noKey = client.fetchMedia(link, "").exceptionOrNull()?.message
        val badKey = client.fetchMedia(link, "wrong").exceptionOrNull()?.message
        assertTrue(!noKey.isNullOrBlank() && !noKey.startsWith("Cloud extractor answered") && badKey == noKey)
        // Once the base URL property is gone, the static call reports that the extractor is not
        // configured.
        System.clearProperty("vidnexo.cloud.baseUrl")
        assertTrue(VidNexoApiClient.fetchMediaFromVidnexoCloud(link).exceptionOrNull()!!.message!!.contains("not configured"))
    }
}

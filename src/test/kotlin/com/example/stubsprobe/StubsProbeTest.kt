package com.example.stubsprobe

import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubSites
import java.nio.file.Files

// Throwaway check (deleted after use)
@RunWith(RobolectricTestRunner::class)
class StubsProbeTest {
    private val data = Files.createTempDirectory("stubs")
    private lateinit var sites: StubSites
    @Before fun up() {
        Files.createDirectories(data.resolve("pages"))
        Files.writeString(data.resolve("pages/p.json"), """{"url":"https://www.example.com/a","title":"T","video":"https://media.example.com/media/v.mp4"}""")
        sites = StubSites.start(data, "k")
    }
    @After fun down() = sites.close()
    @Test fun page() {
        OkHttpClient().newCall(Request.Builder().url("https://www.example.com/a").build()).execute().use {
            assertEquals(200, it.code); println(it.body!!.string())
        }
        OkHttpClient().newCall(Request.Builder().url("https://www.example.com/b").build()).execute().use { assertEquals(404, it.code) }
    }
}

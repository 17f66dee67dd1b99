package com.example

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.StubSites
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

/**
 * The start command (not part of the test run): launches the real MainActivity under Robolectric,
 * with the outside-sites stand-in up, optionally with a shared link, and reports what the screen shows.
 * mvn -B test -Dtest=StartApp [-Dshare="<text>"] [-Dstubs.data=<folder>] [-Dvidnexo.cloud.apiKey=<key>]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        val data = System.getProperty("stubs.data")?.takeIf { it.isNotBlank() }?.let { Paths.get(it) }
            ?: Files.createTempDirectory("stubs-data")
        val key = System.getProperty("vidnexo.cloud.apiKey", "")
        // The cloud extractor's settings point at the stand-in unless the run names another.
        if (System.getProperty("vidnexo.cloud.baseUrl") == null) System.setProperty("vidnexo.cloud.baseUrl", "https://cloud-extractor.test")
        StubSites.start(data, key).use {
            val share = System.getProperty("share").orEmpty()
            val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            if (share.isNotBlank()) intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share)
            ActivityScenario.launch<MainActivity>(intent).use { scenario ->
                rule.waitForIdle()
                println("=== Screen ===\n" + rule.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
                val png = File("target/start-screen.png")
                png.parentFile.mkdirs()
                scenario.onActivity { activity ->
                    val root = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                    root.draw(Canvas(bitmap))
                    png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("Screenshot: ${png.absolutePath}")
            }
        }
    }
}

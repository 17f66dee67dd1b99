/*
 * Drives the app shell and Settings through MainActivity: bottom tabs, Back handling, wallpaper,
 * dark mode and accent colour, switches, gallery, clearing history, About, a platform fetch screen
 * and APK export. Colours are checked by drawing the whole window in software and reading one
 * pixel at a fractional spot inside a node, then comparing within a small tolerance. Lasting state
 * is checked in two ways: by reading a new MediaRepository, or by recreating the activity and
 * looking again. The glow test alone swaps the content for a bare composition and drives the clock
 * by hand, and freshDb resets the database before each launch.
 */
package com.example.ui

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.compose.setContent
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.data.repository.MediaRepository
import com.example.ui.components.rememberRunningGlowBorderBrush
import com.example.util.ApkExportHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.example.data.DownloadHistoryTest.Companion.freshDatabaseRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.math.abs

/** The shell (bar, tabs, Back, background) and the Settings area, driven through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShellTest {
    // The database singleton outlives one Robolectric test: forget it before the rule launches the activity
    @get:Rule(order = 0) val freshDb = freshDatabaseRule()
    /**
     * Order 1 launches the activity only after the database reset.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each use reads the current application context.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Lets the first composition settle before the test looks for nodes.
     */
    private fun start() = rule.waitForIdle()
    /**
     * Goes through the activity's back dispatcher as a system Back would, then waits for
     * recomposition.
     */
    private fun back() { rule.activity.onBackPressedDispatcher.onBackPressed(); rule.waitForIdle() }
    private fun home() = rule.onNodeWithContentDescription("Settings") // Home's settings icon
    private fun openSettings() = home().performClick()
    /**
     * A substring match that must hit exactly one node; scrolling first keeps rows further down
     * the list reachable.
     */
    private fun tap(text: String) = rule.onNodeWithText(text, substring = true).performScrollTo().performClick()
    // The window drawn in software (captureToImage waits for a frame Robolectric never commits)
    private fun SemanticsNodeInteraction.pixel(x: Float, y: Float): Color {
        // x and y are fractions of the node's window bounds; a node at left 20, width 200, top
        // 100, height 40 read at (0.5, 0.15) samples pixel (120, 106).
        val b = fetchSemanticsNode().boundsInWindow
        val view = rule.activity.window.decorView
        // Redraws the whole decor view on each call, so the pixel shows the current state.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        return Color(bitmap.getPixel((b.left + b.width * x).toInt(), (b.top + b.height * y).toInt()))
    }
    private fun exportButton() = rule.onNodeWithText("Export / Download APK", substring = true).performScrollTo()
    /**
     * Sums channel differences on a 0 to 1 scale, so the result ranges from 0 to 3.
     */
    private fun distance(a: Color, b: Color) = abs(a.red - b.red) + abs(a.green - b.green) + abs(a.blue - b.blue)
    /**
     * The 0.05 tolerance allows for blending and rounding; the failure message shows the colour
     * actually read.
     */
    private fun assertColor(expected: Color, actual: Color) = assertTrue("$actual", distance(expected, actual) < 0.05f)

    /**
     * The browser tab is hidden by default; Back leaves Downloads for Home, and from the theme
     * page it returns to the Settings list (Browser Tab row) before Home.
     */
    @Test fun barTabsAndBackRules() {
        start()
        rule.onNodeWithTag("nav_tab_home").assertExists()
        rule.onNodeWithTag("nav_tab_browser").assertDoesNotExist()
        rule.onNodeWithContentDescription("Background Wallpaper").assertExists() // default wallpaper
        rule.onNodeWithTag("nav_tab_downloads").performClick()
        home().assertDoesNotExist()
        back()
        home().assertExists()
        openSettings()
        tap("Theme & Wallpaper")
        rule.onNodeWithText("Dark Mode").assertExists()
        back()
        rule.onNodeWithText("Dark Mode").assertDoesNotExist()
        rule.onNodeWithText("Browser Tab").assertExists()
        back()
        home().assertExists()
    }

    /**
     * One click turns notifications off, so they start on; the value is read through a new
     * MediaRepository, so it must come from stored settings.
     */
    @Test fun settingsSwitchesGalleryAndClear() {
        start()
        openSettings()
        rule.onNodeWithTag("browser_tab_switch").performClick()
        back()
        rule.onNodeWithTag("nav_tab_browser").performClick()
        home().assertDoesNotExist()
        rule.onNodeWithTag("nav_tab_home").performClick()
        openSettings()
        rule.onNodeWithTag("browser_tab_switch").performClick()
        rule.onNodeWithTag("notifications_switch").performClick()
        back()
        rule.onNodeWithTag("nav_tab_browser").assertDoesNotExist()
        assertFalse(MediaRepository(app).isNotificationsEnabled.value)

        openSettings()
        tap("Open Phone Gallery")
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app).nextStartedActivity.data)
        val downloads = MediaRepository(app).allDownloads
        // Waits for the presets to exist, so Clear has rows to remove.
        rule.waitUntil(10_000) { runBlocking { downloads.first() }.isNotEmpty() } // seeded presets
        tap("Clear")
        rule.waitUntil(10_000) { runBlocking { downloads.first() }.isEmpty() }
    }

    @Test fun themeChoicesApplyAndSurviveRestart() {
        // The same colour as the accent tag clicked below, fully opaque.
        val rose = Color(0xFFF43F5E)
        start()
        openSettings()
        tap("Theme & Wallpaper")
        rule.onNodeWithTag("dark_mode_switch").performClick()
        tap("Deep Glowing Blue")
        rule.onNodeWithContentDescription("Background Wallpaper").assertDoesNotExist()
        // The top-left corner must be bright once dark mode is off and the blue background
        // replaces the wallpaper.
        assertTrue(rule.onRoot().pixel(0.01f, 0.01f).luminance() > 0.8f) // light gradient
        tap("Starry Neon Mountain")
        rule.onNodeWithContentDescription("Background Wallpaper").assertExists()
        rule.onNodeWithTag("accent_#F43F5E").performScrollTo().performClick()
        back()
        // The export button's upper middle must show the chosen accent.
        assertColor(rose, exportButton().pixel(0.5f, 0.15f))

        rule.activityRule.scenario.recreate() // restart: a new activity and repository read the saved choices
        rule.waitForIdle()
        rule.onNodeWithContentDescription("Background Wallpaper").assertExists()
        openSettings()
        assertColor(rose, exportButton().pixel(0.5f, 0.15f))
        tap("Theme & Wallpaper")
        // Dark mode must still be off after recreate.
        rule.onNodeWithTag("dark_mode_switch").assertIsOff()
    }

    /**
     * Draws the glow brush into a 400 by 200 bitmap and reads points (300, 100) and (20, 180).
     * After 1800 ms they must differ by more than 0.1, so the border is not flat; after 3560 ms
     * both must be back within 0.1 of their start colours, so the loop shows no jump.
     */
    @Test fun glowBorderRunsAcrossTheCardAndLoops() {
        var brush: Brush? = null
        // With autoAdvance off, animation time moves only when the test advances the clock.
        rule.mainClock.autoAdvance = false
        // Replaces the app UI with a bare composition that hands out the brush.
        rule.runOnUiThread { rule.activity.setContent { brush = rememberRunningGlowBorderBrush(isDark = true) } }
        rule.waitForIdle()
        rule.mainClock.advanceTimeByFrame()
        // A 400 x 200 card filled with the brush, read at two points
        fun colors(): List<Color> {
            val image = ImageBitmap(400, 200)
            // brush is set once the composition has run, which the waitForIdle above ensures.
            CanvasDrawScope().draw(Density(1f), LayoutDirection.Ltr, androidx.compose.ui.graphics.Canvas(image), Size(400f, 200f)) { drawRect(brush!!) }
            return image.toPixelMap().run { listOf(this[300, 100], this[20, 180]) }
        }
        val start = colors()
        rule.mainClock.advanceTimeBy(1800)
        val middle = colors()
        assertTrue("flat border $middle", distance(middle[0], middle[1]) > 0.1f)
        rule.mainClock.advanceTimeBy(1760) // just before the cycle restarts
        colors().zip(start).forEach { (end, begin) -> assertTrue("jump $begin -> $end", distance(begin, end) < 0.1f) }
    }

    @Test fun aboutShowsLogoAndVersion() {
        start()
        openSettings()
        tap("About App")
        rule.onNodeWithContentDescription("App logo").assertExists()
        rule.onNodeWithText("Version v2.6.0").assertExists()
    }

    /**
     * hasClickAction picks the TikTok platform card over plain TikTok text; the screen shows the
     * tiktok.com hint, and the fetched result must mention sample_creator.
     */
    @Test fun platformScreenFetchesALink() {
        start()
        val tiktok = hasText("TikTok") and hasClickAction()
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(tiktok)
        rule.onNode(tiktok).performClick()
        rule.onNodeWithText("tiktok.com").assertExists()
        rule.onNodeWithTag("platform_url_input").performTextInput("https://vt.tiktok.com/ZSgfs6TYH/") // offline preset
        rule.onNodeWithText("Fetch").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("sample_creator", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        back()
        home().assertExists()
    }

    @Test fun exportApkHandsContentUriToChooser() {
        // Writes 64 bytes at the app's sourceDir only when no file exists there, so the export has
        // an APK file to read.
        File(app.applicationInfo.sourceDir).run { if (!exists()) { parentFile?.mkdirs(); writeBytes(ByteArray(64)) } }
        start()
        openSettings()
        exportButton().performClick()
        // The chooser wraps an inner intent whose EXTRA_STREAM must be a content URI under the
        // fileprovider authority's cache path.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Suppresses the warning on the single-argument getParcelableExtra.
        @Suppress("DEPRECATION")
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.example.fileprovider/cache/${ApkExportHelper.APK_FILE_NAME}", uri.toString())
    }
}

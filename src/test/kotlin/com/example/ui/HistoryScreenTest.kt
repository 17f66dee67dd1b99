/*
 * Drives the Downloads tab through MainActivity, using history rows that saved writes through the
 * repository before launch. saved waits for the four preset rows, clears them and saves the test's
 * rows oldest first; openDownloads then launches the activity, opens the tab and waits for row
 * menus. The tests cover newest-first order, search and chip filters, a favourite kept across a
 * relaunch, rename where a blank title keeps the old one, deletion of row and file, and the media
 * specs dialog. saved must run before openDownloads, and end closes the scenario after each test.
 */
package com.example.ui

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.data.DownloadHistoryTest.Companion.freshRepository
import com.example.data.api.MediaResponse
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.test.core.app.ActivityScenario
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The Downloads tab, driven through MainActivity with downloads saved through the repository's save path. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HistoryScreenTest {
    // Effects run on a dispatching test dispatcher: the unconfined default resumes a coroutine on the IO thread that
    // finished its withContext, where the delete toast cannot show (the app's own dispatcher resumes on the main thread)
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())
    /**
     * Set only by openDownloads, which every test calls, so end always has a scenario to close.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    /** Replaces the offline presets by the given (title, platform, fileUrl) rows, saved in order (oldest first). */
    private fun saved(vararg rows: Triple<String, String, String>) = runBlocking {
        val repo = freshRepository()
        // Waits up to 15 s for exactly four rows, so clearing happens after the presets are in;
        // withTimeout throws if they never reach four.
        withTimeout(15_000) { repo.allDownloads.first { it.size == 4 } }
        repo.clearAllDownloads()
        // Every row gets author @maker, a playUrl built from its title, type video and the given
        // file path ("" for none).
        rows.forEach { (title, platform, file) ->
            repo.saveMediaToHistory(MediaResponse(ok = true, title = title, author = "@maker", platform = platform,
                playUrl = "https://media.example.com/media/$title.mp4"), "https://example.com/$title", "video", file)
            // Spaces the saves so their save times differ and each later row sorts as newer.
            Thread.sleep(5)
        }
    }

    @After fun end() = scenario.close()

    /**
     * Must come after saved; the wait ends once at least one row's More button exists, meaning the
     * list has loaded.
     */
    private fun openDownloads() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithTag("nav_tab_downloads").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("More").fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Returns false when nothing matches, whereas onNodeWithText would throw.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * fetchSemanticsNode fails unless exactly one node has the text; a smaller top means higher on
     * screen.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
    /**
     * onNodeWithContentDescription needs a single More button, so tests that use menu save only
     * one row.
     */
    private fun menu(entry: String) {
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText(entry).performClick()
    }

    /**
     * A tall window keeps all three rows on screen at once so top can measure each.
     */
    @Config(qualifiers = "w400dp-h900dp")
    @Test fun listsNewestFirstSearchesAndFiltersByChip() {
        saved(Triple("Sunset Beach", "TikTok", ""), Triple("Mountain Song", "Spotify", ""), Triple("City Lights", "Bilibili", ""))
        openDownloads()
        // Saved oldest first (Sunset, Mountain, City), so newest first puts City Lights on top.
        assertTrue(top("City Lights") < top("Mountain Song") && top("Mountain Song") < top("Sunset Beach"))

        // spoti matches the Spotify platform, and sunset later matches a title.
        rule.onNodeWithText("Search title, creator, or platform...").performTextInput("spoti")
        rule.waitForIdle()
        assertTrue(shown("Mountain Song") && !shown("Sunset Beach") && !shown("City Lights"))
        rule.onNodeWithContentDescription("Clear").performClick()
        rule.onNodeWithText("Search title, creator, or platform...").performTextInput("sunset")
        rule.waitForIdle()
        assertTrue(shown("Sunset Beach") && !shown("Mountain Song"))
        rule.onNodeWithContentDescription("Clear").performClick()

        rule.onNodeWithText("Bilibili").performClick()
        rule.waitForIdle()
        assertTrue(shown("City Lights") && !shown("Sunset Beach") && !shown("Mountain Song"))
        rule.onNodeWithText("All").performClick()
        rule.waitForIdle()
        assertTrue(shown("Sunset Beach"))
    }

    /**
     * Closing and relaunching builds a new activity, so the filled heart must come from stored
     * state.
     */
    @Test fun favouriteSurvivesRestart() {
        saved(Triple("Sunset Beach", "TikTok", ""))
        openDownloads()
        rule.onNodeWithContentDescription("Add favorite").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Remove favorite").fetchSemanticsNodes().isNotEmpty() }
        scenario.close()
        openDownloads()
        rule.onNodeWithContentDescription("Remove favorite").assertExists()
    }

    /**
     * The second Save with an empty field closes the dialog but keeps Golden Hour.
     */
    @Test fun renameWithNewTitleAndKeepWithBlank() {
        saved(Triple("Sunset Beach", "TikTok", ""))
        openDownloads()
        menu("Rename Title")
        rule.onNodeWithText("Title").performTextClearance()
        rule.onNodeWithText("Title").performTextInput("Golden Hour")
        rule.onNodeWithText("Save").performClick()
        rule.waitUntil(10_000) { shown("Golden Hour") }
        menu("Rename Title")
        rule.onNodeWithText("Title").performTextClearance()
        rule.onNodeWithText("Save").performClick()
        rule.waitUntil(10_000) { !shown("Rename Download") }
        rule.onNodeWithText("Golden Hour").assertExists()
    }

    /**
     * The file sits in filesDir and its absolute path is stored as the row's file, so the delete
     * must remove both.
     */
    @Test fun deleteRemovesRowAndFile() {
        val file = File(ApplicationProvider.getApplicationContext<Context>().filesDir, "beach.mp4").apply { writeText("video") }
        saved(Triple("Sunset Beach", "TikTok", file.absolutePath))
        openDownloads()
        menu("Delete")
        rule.onNodeWithText("Delete From Device?").assertExists()
        rule.onNodeWithText("Delete").performClick()
        rule.waitUntil(10_000) { !shown("Sunset Beach") }
        assertFalse(file.exists())
    }

    /**
     * The dialog shows the saved playUrl and author; Close then Back returns to Home.
     */
    @Test fun viewMediaSpecsShowsStoredResponseThenBack() {
        saved(Triple("Sunset Beach", "TikTok", ""))
        openDownloads()
        menu("View Media Specs")
        rule.onNodeWithText("Media Inspector").assertExists()
        rule.onNodeWithText("https://media.example.com/media/Sunset Beach.mp4").assertExists()
        rule.onNodeWithText("@maker").assertExists()
        rule.onNodeWithText("Close").performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithContentDescription("Settings").assertExists() // Home
    }
}

/*
 * Drives Home through MainActivity with an offline preset TikTok link that the app answers from
 * bundled files. Every action first scrolls the first scrollable container to its target: fetch
 * types a link into the URL field and taps Fetch, and waitFor keeps scrolling until a node shows
 * up. The tests cover the result card, a download written through the content resolver that then
 * appears in recent downloads, the message for a blank link, batch results numbered in input
 * order, and the image and video viewers. freshDb runs before the activity rule launches the app.
 */
package com.example.ui

import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.example.MainActivity
import com.example.data.DownloadHistoryTest.Companion.freshDatabaseRule
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Home, its result card, downloads, batch downloader and media viewer, driven through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    // The database singleton outlives one Robolectric test: forget it before the rule launches the activity
    @get:Rule(order = 0) val freshDb = freshDatabaseRule()
    /**
     * Order 1 makes the launch come after the database reset.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val tiktok = "https://vt.tiktok.com/ZSgfs6TYH/" // offline preset (bundled files)

    /**
     * Uses the first node that can scroll to a child; throws when no such child matches.
     */
    private fun scrollTo(m: SemanticsMatcher) { rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(m) }
    /**
     * runCatching turns a failed scroll into false, so waitUntil polls for up to 20 s and leaves
     * the node scrolled into view.
     */
    private fun waitFor(m: SemanticsMatcher) = rule.waitUntil(20_000) { runCatching { scrollTo(m) }.isSuccess }
    // Clicks through the semantics action: the list may move between a scroll and an injected touch
    private fun tap(m: SemanticsMatcher) = rule.onNode(m).performSemanticsAction(SemanticsActions.OnClick)
    /**
     * The field and the button may both be off screen, so each gets its own scroll.
     */
    private fun fetch(link: String) {
        scrollTo(hasTestTag("home_url_input"))
        rule.onNodeWithTag("home_url_input").performTextInput(link)
        scrollTo(hasText("Fetch"))
        tap(hasText("Fetch"))
    }

    /**
     * The card line joins author and platform with bullets.
     */
    @Test fun presetLinkShowsItsResultCard() {
        fetch(tiktok)
        waitFor(hasContentDescription("Cover"))
        rule.onNodeWithText("sample_creator • TikTok • TikTok").assertExists() // author • platform
    }

    @Test fun downloadCompletesAndJoinsRecentDownloads() {
        // Robolectric's media provider gives no output stream: the first saved video's bytes go to a temporary file
        val saved = File.createTempFile("saved", ".mp4").apply { deleteOnExit() }
        shadowOf(rule.activity.contentResolver).registerOutputStreamSupplier(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1")) { saved.outputStream() }
        fetch(tiktok)
        waitFor(hasContentDescription("Cover"))
        // hasClickAction limits the match to the button, not plain text nodes that also read
        // Download.
        tap(hasText("Download") and hasClickAction())
        waitFor(hasText("Download complete"))
        assertTrue(saved.length() > 100) // the bundled preset video
        tap(hasContentDescription("Dismiss"))
        // After Dismiss, the saved item must be listed under recent downloads by its author.
        waitFor(hasText("By @sample creator"))
    }

    /**
     * fetch("") types nothing, so Fetch runs on an empty field.
     */
    @Test fun blankFieldFetchShowsTheChainsMessage() {
        fetch("")
        waitFor(hasText("Please provide a valid media link."))
    }

    /**
     * Fields are tagged by index; the test waits for the third result, then scrolls back to the
     * first two, so numbering follows input order.
     */
    @Test fun batchListsResultsInInputOrder() {
        val links = listOf("https://www.capcut.com/tv2/ZSgfsa4TP/", tiktok, "https://www.facebook.com/share/r/1Esdpwux2k/")
        links.forEachIndexed { i, link ->
            scrollTo(hasTestTag("batch_link_$i"))
            rule.onNodeWithTag("batch_link_$i").performTextInput(link)
        }
        scrollTo(hasText("Download All"))
        tap(hasText("Download All"))
        waitFor(hasText("3. Facebook Video Reel"))
        scrollTo(hasText("1. #foryou#viral#capcut#fyp#slowmo"))
        scrollTo(hasText("2. TikTok by @sample_creator"))
    }

    /**
     * Tapping Cover opens the zoomable image viewer, and View opens the video player, whose rewind
     * control must vanish after Back.
     */
    @Test fun viewerOpensTheCoverImageAndTheVideo() {
        fetch(tiktok)
        waitFor(hasContentDescription("Cover"))
        rule.onNodeWithContentDescription("Cover").performClick()
        rule.onNodeWithText("Pinch to zoom • Double tap to reset").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onAllNodesWithText("Pinch to zoom • Double tap to reset").assertCountEquals(0)
        tap(hasText("View"))
        rule.onNodeWithContentDescription("Rewind 10 seconds").assertExists()
        rule.onNodeWithContentDescription("Back").performClick() // releases the player
        rule.onNodeWithContentDescription("Rewind 10 seconds").assertDoesNotExist()
    }
}

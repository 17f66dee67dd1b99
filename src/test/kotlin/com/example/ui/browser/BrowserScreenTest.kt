/*
 * Robolectric UI tests for the Browser tab, run against the real MainActivity. Before each test
 * the database is reset, the browser tab is switched on, the activity is launched and the browser
 * nav tab is tapped. Tests then drive the Compose tree by test tag, text and content description.
 * Page activity comes from calling the installed WebViewClient and WebChromeClient callbacks by
 * hand, because Robolectric's shadow WebView only records loads and never fetches pages. Results
 * are read back from the shadow's last loaded URL, the semantics tree or the MediaRepository.
 */
package com.example.ui.browser

import android.app.Application
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.data.repository.MediaRepository
import com.example.ui.screens.VidNexoBridge
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import com.example.data.DownloadHistoryTest.Companion.freshDatabase
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import androidx.test.core.app.ActivityScenario
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** The Browser tab, started from MainActivity; pages are driven through the WebView's clients. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrowserScreenTest {
    /**
     * An empty rule hosts no activity of its own; it only sees nodes once the ActivityScenario in
     * start has launched MainActivity.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * onActivity runs the block on the main thread before returning, so the lateinit local is
     * assigned by the time it is read.
     */
    private fun activity(): MainActivity { lateinit var a: MainActivity; scenario.onActivity { a = it }; return a }

    @Before fun start() {
        // Runs before the repository write and the launch, so the browser-tab setting below is
        // stored after the database is reset.
        freshDatabase()
        MediaRepository(app).setBrowserTabEnabled(true)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Fails if no node tagged nav_tab_browser is on screen.
        rule.onNodeWithTag("nav_tab_browser").performClick()
    }
    /**
     * Closing the scenario after each test ends the activity, so the next test's launch starts a
     * new one.
     */
    @After fun end() = scenario.close()

    private fun webView(): WebView {
        // Depth-first walk that returns the first WebView met, checking a view itself before
        // descending into a ViewGroup's children in index order.
        fun find(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The !! makes the test fail at once if no WebView is attached under the decor view.
        return find(activity().window.decorView)!!
    }
    /**
     * Only the URL of the most recent loadUrl call, recorded by the shadow.
     */
    private fun lastUrl() = shadowOf(webView()).lastLoadedUrl
    /**
     * Replacing the text and firing the IME action follows the same path as typing and pressing Go
     * on the keyboard.
     */
    private fun go(text: String) = rule.onNodeWithTag("browser_address_bar").run { performTextReplacement(text); performImeAction() }
    /** Opens [url] and lets the page "load": start, title, finish. */
    private fun visit(url: String, title: String) {
        go(url)
        // The callbacks go to the clients the screen installed, in the order a real load reports
        // them, so the screen sees start, title and finish.
        webView().webViewClient.onPageStarted(webView(), url, null)
        webView().webChromeClient!!.onReceivedTitle(webView(), title)
        webView().webViewClient.onPageFinished(webView(), url)
        // Lets recomposition triggered by these callbacks finish before the caller asserts.
        rule.waitForIdle()
    }
    /**
     * Idling before pressing back flushes pending composition; idling after lets the back
     * handler's navigation settle.
     */
    private fun back() { rule.waitForIdle(); activity().onBackPressedDispatcher.onBackPressed(); rule.waitForIdle() }
    /**
     * A node with no TestTag yields null, which compares unequal to true, so untagged nodes never
     * match.
     */
    private fun tagStarts(prefix: String) = SemanticsMatcher("tag $prefix") { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith(prefix) == true }
    /**
     * Takes the first node that can scroll to a child as the portal list. Scrolling brings lazily
     * composed items into the tree so later lookups can find them.
     */
    private fun scrollPortalTo(matcher: SemanticsMatcher) = rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(matcher)

    @Test fun portalShowsShortcutsNewsByCategoryAndTrending() {
        rule.onNodeWithTag("browser_portal_tiktok").assertExists()
        // Matches any node that reports a horizontal scroll range, here the category chip row.
        val chips = SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)
        scrollPortalTo(chips)
        // Scrolls the chip row itself, since the Sports chip may sit off-screen horizontally.
        rule.onNode(chips).performScrollToNode(hasText("Sports 🏏"))
        // Limiting the match to descendants of the chip row avoids hitting the same text elsewhere
        // on the portal.
        rule.onNode(hasText("Sports 🏏") and hasAnyAncestor(chips)).performClick()
        scrollPortalTo(tagStarts("news_card_sports"))
        // Counts only nodes currently in the semantics tree, so cards a lazy list has not composed
        // are not counted.
        assertEquals(1, rule.onAllNodes(tagStarts("news_card_")).fetchSemanticsNodes().size)
        scrollPortalTo(hasText("Cricket highlights"))
        rule.onNodeWithText("TRENDING & POPULAR SEARCHES").assertExists()
        rule.onNodeWithText("Cricket highlights").performClick()
        // Spaces in the entry's text are encoded as + in the search query.
        assertEquals("https://www.google.com/search?q=Cricket+highlights", lastUrl())
    }

    @Test fun addressBarSearchesWordsAndOpensUrls() {
        go("funny cats")
        // Plain words become a Google search, e.g. "funny cats" gives q=funny+cats.
        assertEquals("https://www.google.com/search?q=funny+cats", lastUrl())
        go("example.com/page")
        assertEquals("https://example.com/page", lastUrl())
        // The address bar then shows the full URL.
        rule.onNodeWithText("https://example.com/page").assertExists()
    }

    @Test fun tabsOpenSwitchAndClose() {
        go("example.com")
        rule.onNodeWithTag("browser_tabs_button").performClick()
        rule.onNodeWithContentDescription("New Tab").performClick()
        rule.onNodeWithTag("browser_portal_tiktok").assertExists() // the new tab is blank
        rule.onNodeWithTag("browser_tabs_button").performClick()
        rule.onNodeWithText("Tabs (2)").assertExists()
        // The tab list shows a tab by its URL; tapping it loads that URL in the WebView again.
        rule.onNodeWithText("https://example.com").performClick()
        assertEquals("https://example.com", lastUrl())
        rule.onNodeWithTag("browser_portal_tiktok").assertDoesNotExist()
        rule.onNodeWithTag("browser_tabs_button").performClick()
        // onLast picks the second Close Tab button, which belongs to the tab opened second.
        rule.onAllNodesWithContentDescription("Close Tab").onLast().performClick() // the blank tab
        rule.onNodeWithText("Tabs (1)").assertExists()
        rule.onNodeWithText("Empty Tab").assertDoesNotExist()
        // The URL text is in both the address field and the tab sheet. Excluding nodes with a
        // SetText action leaves the sheet row, since onNode needs exactly one match.
        rule.onNode(hasText("https://example.com") and !hasSetTextAction()).performClick() // switching closes the sheet
    }

    @Test fun bookmarkIsListedAndRemoved() {
        // The title passed here is the text the bookmark list shows.
        visit("https://example.com/", "Example Domain")
        rule.onNodeWithContentDescription("Add Bookmark").performClick()
        rule.onNodeWithContentDescription("Remove Bookmark").assertExists()
        rule.onNodeWithContentDescription("Bookmarks & History").performClick()
        rule.onNodeWithText("Example Domain").assertExists()
        // The clickable child of the row holding the title; the next assertion checks that tapping
        // it removes the entry.
        rule.onNode(hasClickAction() and hasParent(hasText("Example Domain"))).performClick()
        rule.onNodeWithText("Example Domain").assertDoesNotExist()
    }

    @Test fun defaultBookmarkIsRemoved() {
        rule.onNodeWithContentDescription("Bookmarks & History").performClick()
        // No bookmark is added in this test, so this entry must come from the fresh database or
        // app defaults.
        rule.onNode(hasClickAction() and hasParent(hasText("https://www.facebook.com"))).performClick()
        rule.onNodeWithText("https://www.facebook.com").assertDoesNotExist()
    }

    @Test fun historyListsVisitedPagesAndClears() {
        visit("https://example.com/", "Example Domain")
        back() // to the portal, so no address field is showing a Clear button
        rule.onNodeWithContentDescription("Bookmarks & History").performClick()
        rule.onNodeWithText("History").performClick()
        rule.onNodeWithText("Example Domain").assertExists()
        rule.onNodeWithContentDescription("Clear").performClick()
        // After the icon, a node with the text Clear must exist to finish the clearing.
        rule.onNodeWithText("Clear").performClick()
        rule.onNodeWithText("No history yet").assertExists()
    }

    @Test fun mediaFromPageBridgeOpensDownloadSheetAndSaves() {
        val repo = MediaRepository(app)
        visit("https://www.tiktok.com/@sample_creator/video/1", "TikTok")
        // The screen registered a JavaScript interface under this name. The shadow returns it, so
        // the test can call it as page script would.
        val bridge = shadowOf(webView()).getJavascriptInterface("VidNexoBridge") as VidNexoBridge
        bridge.onMediaFound(repo.USER_PRESET_TIKTOK, "TikTok", "")
        // Runs anything the bridge posted to the main looper before the UI is queried.
        ShadowLooper.idleMainLooper()
        rule.onNodeWithText("Download Reel / Video").performClick()
        // Polls for up to 10 seconds, since the download sheet fills in after asynchronous work.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Download & Save to Device").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("TikTok by @sample_creator").assertExists()
        rule.onNodeWithText("Download & Save to Device").performClick()
        // Polls the repository's first emission until a row with the preset URL shows up.
        rule.waitUntil(10_000) { runBlocking { repo.allDownloads.first() }.any { it.originalUrl == repo.USER_PRESET_TIKTOK } }
        val row = runBlocking { repo.allDownloads.first() }.first { it.originalUrl == repo.USER_PRESET_TIKTOK }
        assertEquals("video", row.mediaType)
    }

    @Test fun downloadsOpenedFromHomeBackToHomeAfterAVisitFromTheBrowser() {
        visit("https://www.tiktok.com/@sample_creator/video/1", "TikTok")
        (shadowOf(webView()).getJavascriptInterface("VidNexoBridge") as VidNexoBridge).onMediaFound(MediaRepository(app).USER_PRESET_TIKTOK, "TikTok", "")
        ShadowLooper.idleMainLooper()
        rule.onNodeWithText("Download Reel / Video").performClick()
        rule.onNodeWithText("View Downloads").performClick()
        rule.onNodeWithTag("nav_tab_home").performClick()
        scrollPortalTo(hasText("View All"))
        rule.onNodeWithText("View All").performClick()
        // Back returns to Home, where View All was tapped, even though the downloads screen was
        // first opened from the browser.
        back()
        rule.onNodeWithTag("home_url_input").assertExists() // Home, not the browser
    }

    @Test fun pagePermissionRequestsAreRefused() {
        visit("https://example.com/", "Example Domain")
        var granted: Array<String>? = null
        var denied = false
        // The request only records what the screen does. The test expects deny with grant never
        // called.
        webView().webChromeClient!!.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://example.com/")
            override fun getResources() = arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>) { granted = resources }
            override fun deny() { denied = true }
        })
        var location: Boolean? = null
        // location stays null if the callback is never invoked, so asserting false proves an
        // explicit refusal.
        webView().webChromeClient!!.onGeolocationPermissionsShowPrompt("https://example.com/") { _, allow, _ -> location = allow }
        assertTrue(denied && granted == null)
        assertEquals(false, location)
    }

    @Test fun failedLoadShowsErrorPageAndRetries() {
        go("https://unreachable.example/")
        // Marked as a main-frame request, the case this test expects to produce an error page.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://unreachable.example/")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        webView().webViewClient.onReceivedError(webView(), request, error)
        rule.onNodeWithText("net::ERR_NAME_NOT_RESOLVED").assertExists()
        // Loading another URL changes the recorded last URL, so an assertion against the failed
        // URL can only pass if Try Again loads it again.
        webView().loadUrl("about:blank") // so the retry's load is seen
        rule.onNodeWithText("Try Again").performClick()
        assertEquals("https://unreachable.example/", lastUrl())
        rule.onNodeWithText("Try Again").assertDoesNotExist()
    }
}

package com.example.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.assertTextEquals
import com.example.MainActivity
import com.example.data.local.AppDatabase
import org.junit.After
import org.junit.Before
import com.example.data.DownloadHistoryTest.Companion.freshDatabase
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/** Start: the launcher shows the shell, and a shared or viewed link opens the Browser tab with it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var controller: ActivityController<MainActivity>

    // The database singleton outlives one Robolectric test
    @Before fun freshDb() = freshDatabase()

    // A live activity keeps its animations running into the next test
    @After fun end() = controller.close()

    @Test fun shareTextOpensBrowserTabWithItsLink() {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "Look at this https://vt.tiktok.com/ZSgfs6TYH/")
        controller = Robolectric.buildActivity(MainActivity::class.java, share).setup()
        rule.onNodeWithTag("browser_address_bar").assertTextEquals("https://vt.tiktok.com/ZSgfs6TYH/")
    }

    @Test fun laterViewIntentSwitchesFromHomeToBrowser() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        rule.onNodeWithContentDescription("Settings").assertExists() // Home
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/page")))
        rule.onNodeWithTag("browser_address_bar").assertTextEquals("https://example.com/page")
    }
}

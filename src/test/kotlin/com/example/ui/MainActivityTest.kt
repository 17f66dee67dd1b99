package com.example.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.test.platform.app.InstrumentationRegistry
import com.example.MainActivity
import com.example.data.DownloadHistoryTest.Companion.freshDatabaseRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Start: the launcher shows the shell, and a shared link opens the Browser tab with it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    private val share = Intent(Intent.ACTION_SEND).setClassName("com.example", MainActivity::class.java.name).setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, "Look at this https://vt.tiktok.com/ZSgfs6TYH/")

    // The database singleton outlives one Robolectric test: forget it before the rule launches the activity
    @get:Rule(order = 0) val freshDb = freshDatabaseRule()
    @get:Rule(order = 1) val rule = AndroidComposeTestRule(ActivityScenarioRule<MainActivity>(share)) { r ->
        lateinit var a: MainActivity; r.scenario.onActivity { a = it }; a
    }

    @Test fun shareTextOpensBrowserTabWithItsLink() {
        rule.onNodeWithTag("browser_address_bar").assertTextEquals("https://vt.tiktok.com/ZSgfs6TYH/")
    }

    @Test fun laterViewIntentReachesTheRunningActivity() {
        // singleTop: the system hands a later link to onNewIntent of the activity that runs
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/page"))
        rule.runOnUiThread {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rule.activity, view)
            rule.activity.intent = share // the scenario finds the activity to close by the intent that it launched
        }
        rule.onNodeWithTag("browser_address_bar").assertTextEquals("https://example.com/page")
    }
}

/*
 * Hosts the app's top-level navigation as one composable that keeps the current tab, the selected
 * platform, the Settings sub-screen and the browser target URL in remembered state. The bottom bar
 * and the screen callbacks change that state, and an AnimatedContent crossfades to whichever
 * screen the state selects. A selected platform takes precedence over every tab. System Back is
 * handled by three BackHandlers whose enabled conditions never overlap. Whether the bottom bar
 * shows depends on scroll and webpage flags that HomeScreen and BrowserScreen report back.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.example.data.model.PlatformType
import com.example.data.repository.MediaRepository
import com.example.ui.components.GlowingAppBackground
import com.example.ui.components.ThaiGlassBottomBar

/**
 * Receives one MediaRepository and passes it down to every child screen, so all screens read the
 * same data source.
 */
@Composable
fun MainScreen(
    repository: MediaRepository,
    initialSharedUrl: String = "",
    openBrowserImmediately: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Because of remember, the start tab is chosen only on first composition: the browser if it
    // was requested or a non-blank shared URL arrived, otherwise Home. Later URL changes reach the
    // tab through the LaunchedEffect below.
    var currentTab by remember { mutableStateOf(if (openBrowserImmediately || initialSharedUrl.isNotBlank()) AppTab.BROWSER else AppTab.HOME) }
    // Only the browser's downloads callback sets this, and any bottom-bar choice clears it.
    // Opening Downloads from Home leaves it null, so Back returns to Home.
    var previousTabBeforeDownloads by remember { mutableStateOf<AppTab?>(null) }
    // Only HomeScreen sets this, and only PlatformScreen's back clears it; while it is non-null
    // the bottom bar is hidden and no tab screen is drawn.
    var selectedPlatform by remember { mutableStateOf<PlatformType?>(null) }
    
    // Configurable browser search or navigation target
    var browserTargetUrl by remember { mutableStateOf(initialSharedUrl) }

    // Secondary settings navigation sub-screen
    var settingsSubScreen by remember { mutableStateOf(SettingsSubScreen.NONE) }

    // When a deep intent or share occurs, auto-navigate to browser tab immediately
    LaunchedEffect(initialSharedUrl) {
        // The effect reruns whenever the URL key changes, and a blank value leaves all state
        // untouched.
        if (initialSharedUrl.isNotBlank()) {
            browserTargetUrl = initialSharedUrl
            // The target is stored before the tab switch, so BrowserScreen first composes with the
            // new URL.
            currentTab = AppTab.BROWSER
            // Clearing the platform is needed because a selected platform would otherwise cover
            // the browser.
            selectedPlatform = null
        }
    }

    // Handle system Back button presses cleanly:
    // 1. On Settings sub-screen -> return to settings root
    BackHandler(enabled = currentTab == AppTab.SETTINGS && settingsSubScreen != SettingsSubScreen.NONE) {
        // While this handler is enabled, the root Settings handler below is disabled, so a single
        // Back press moves up only one level.
        settingsSubScreen = SettingsSubScreen.NONE
    }
    // 2. On Settings root -> return to Home
    BackHandler(enabled = currentTab == AppTab.SETTINGS && settingsSubScreen == SettingsSubScreen.NONE) {
        currentTab = AppTab.HOME
    }
    // 3. On Downloads screen -> return to Home or previous tab
    BackHandler(enabled = currentTab == AppTab.DOWNLOADS) {
        // The previous tab is always cleared on the way out, so a later visit from Home cannot
        // return to a stale tab.
        if (previousTabBeforeDownloads != null) {
            currentTab = previousTabBeforeDownloads ?: AppTab.HOME
            previousTabBeforeDownloads = null
        } else {
            currentTab = AppTab.HOME
        }
    }

    // Observe browser enabled preference
    val isBrowserTabEnabled by repository.isBrowserTabEnabled.collectAsState()

    // UI state for collapse effects
    var isHomeScrollingDown by remember { mutableStateOf(false) }
    // BrowserScreen reports this through onWebpageActiveChange; true hides the bar so a page can
    // use the full height.
    var isBrowserWebpageActive by remember { mutableStateOf(false) }

    // Compute whether bottom bar should be visible
    val shouldShowBottomBar = selectedPlatform == null && currentTab != AppTab.SETTINGS && when (currentTab) {
        // Example: Home while scrolling down gives false, Downloads always gives true and Settings
        // is always false.
        AppTab.HOME -> !isHomeScrollingDown
        AppTab.BROWSER -> !isBrowserWebpageActive
        else -> true
    }

    // Apply GlowingAppBackground behind everything
    GlowingAppBackground(repository = repository, modifier = modifier.fillMaxSize()) {
        // Zero contentWindowInsets mean innerPadding carries only the bottom bar's height, and
        // each screen chooses how much of it to apply.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            bottomBar = {
                AnimatedVisibility(
                    visible = shouldShowBottomBar,
                    enter = slideInVertically(
                        animationSpec = spring(dampingRatio = 0.8f, stiffness = 400f),
                        initialOffsetY = { it }
                    ) + fadeIn(),
                    exit = slideOutVertically(
                        animationSpec = spring(dampingRatio = 0.8f, stiffness = 400f),
                        targetOffsetY = { it }
                    ) + fadeOut()
                ) {
                    // Offsets of the full height make the bar slide in from below and out
                    // downward, with a fade on top.
                    ThaiGlassBottomBar(
                        currentTab = currentTab,
                        onTabSelected = { tab ->
                            if (tab == AppTab.BROWSER && currentTab != AppTab.BROWSER) {
                                // Clear generic setup target when explicitly choosing the browser tab
                                browserTargetUrl = ""
                            }
                            currentTab = tab
                            previousTabBeforeDownloads = null
                            if (tab == AppTab.SETTINGS) {
                                // Choosing Settings from the bar always opens its root, even if a
                                // sub-screen was open before.
                                settingsSubScreen = SettingsSubScreen.NONE
                            }
                        },
                        isBrowserTabEnabled = isBrowserTabEnabled
                    )
                }
            },
            containerColor = Color.Transparent,
            contentWindowInsets = WindowInsets(0, 0, 0, 0) // Let inner screens manage statusBars/navigationBars padding
        ) { innerPadding ->
            // Crossfade between screens
            AnimatedContent(
                targetState = Triple(selectedPlatform, currentTab, settingsSubScreen),
                transitionSpec = {
                    fadeIn() togetherWith fadeOut()
                },
                label = "screen_transition"
            ) { (platform, tab, subScreen) ->
                if (platform != null) {
                    // Platform screen replaces the tabs while a platform is selected
                    PlatformScreen(
                        platform = platform,
                        repository = repository,
                        onBack = { selectedPlatform = null },
                        modifier = Modifier.padding(innerPadding)
                    )
                } else {
                    // The screen is picked from the destructured target state rather than the live
                    // variables, so the outgoing screen keeps its old content while it fades out.
                    when (tab) {
                        AppTab.HOME -> {
                            // This screen receives the original shared URL rather than
                            // browserTargetUrl. It applies only the bottom padding, so the top
                            // inset is left to the screen itself.
                            HomeScreen(
                                repository = repository,
                                pendingSharedUrl = initialSharedUrl,
                                onNavigateToPlatform = { selectedPlatform = it },
                                onNavigateToBrowser = { url ->
                                    browserTargetUrl = url
                                    currentTab = AppTab.BROWSER
                                },
                                onNavigateToDownloads = {
                                    currentTab = AppTab.DOWNLOADS
                                },
                                onNavigateToSettings = {
                                    settingsSubScreen = SettingsSubScreen.NONE
                                    currentTab = AppTab.SETTINGS
                                },
                                onScrollStateChange = { isScrollingDown ->
                                    isHomeScrollingDown = isScrollingDown
                                },
                                modifier = Modifier.padding(bottom = innerPadding.calculateBottomPadding())
                            )
                        }
                        // Here innerPadding is not applied and the modifier fills the whole area,
                        // so the bottom bar draws over the browser.
                        AppTab.BROWSER -> {
                            // Gets browserTargetUrl, which is set by Home's onNavigateToBrowser,
                            // by the share effect, or cleared to empty when the tab is chosen from
                            // another tab.
                            BrowserScreen(
                                repository = repository,
                                initialUrl = browserTargetUrl,
                                onBack = {
                                    currentTab = AppTab.HOME
                                },
                                onNavigateToDownloads = {
                                    previousTabBeforeDownloads = AppTab.BROWSER
                                    currentTab = AppTab.DOWNLOADS
                                },
                                onWebpageActiveChange = { isWebpage ->
                                    isBrowserWebpageActive = isWebpage
                                },
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                        AppTab.DOWNLOADS -> {
                            // The onBack logic here repeats the Downloads BackHandler, so the
                            // on-screen back button and system Back land on the same tab.
                            HistoryScreen(
                                repository = repository,
                                onBack = {
                                    if (previousTabBeforeDownloads != null) {
                                        // Example: opened from the browser, the previous tab is
                                        // BROWSER, so we return there and reset it to null. The
                                        // elvis fallback only matters if the value is read as
                                        // null.
                                        currentTab = previousTabBeforeDownloads ?: AppTab.HOME
                                        previousTabBeforeDownloads = null
                                    } else {
                                        currentTab = AppTab.HOME
                                    }
                                },
                                modifier = Modifier.padding(innerPadding)
                            )
                        }
                        // Settings hides the bottom bar, so its screens leave only through their
                        // own onBack callbacks or system Back.
                        AppTab.SETTINGS -> {
                            // The sub-screen comes from the AnimatedContent target, so moving
                            // between Settings levels also crossfades.
                            when (subScreen) {
                                SettingsSubScreen.THEME -> {
                                    ThemeSelectionScreen(
                                        repository = repository,
                                        onBack = { settingsSubScreen = SettingsSubScreen.NONE },
                                        modifier = Modifier.padding(innerPadding)
                                    )
                                }
                                SettingsSubScreen.ABOUT -> {
                                    AboutAppScreen(
                                        repository = repository,
                                        onBack = { settingsSubScreen = SettingsSubScreen.NONE },
                                        modifier = Modifier.padding(innerPadding)
                                    )
                                }
                                SettingsSubScreen.NONE -> {
                                    // The root's onBack goes to Home without touching
                                    // settingsSubScreen, which is already NONE at this level.
                                    SettingsScreen(
                                        repository = repository,
                                        onBack = { currentTab = AppTab.HOME },
                                        onNavigateToTheme = { settingsSubScreen = SettingsSubScreen.THEME },
                                        onNavigateToAbout = { settingsSubScreen = SettingsSubScreen.ABOUT },
                                        modifier = Modifier.padding(innerPadding)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

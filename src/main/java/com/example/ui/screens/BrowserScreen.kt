package com.example.ui.screens

import android.annotation.SuppressLint
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.example.data.api.MediaResponse
import com.example.data.local.BrowserHistoryManager
import com.example.data.local.DailyNewsRepository
import com.example.data.model.PlatformType
import com.example.data.repository.MediaRepository
import com.example.data.repository.fetchFromApi
import com.example.ui.components.BrowserBookmarkHistorySheet
import com.example.ui.components.clearIconContent
import com.example.ui.components.downloadMediaIconContent
import com.example.ui.screens.BrowserScreenComposableSingletons as Singletons
import com.example.ui.theme.AppTheme
import com.example.ui.theme.NeonCyan
import kotlinx.coroutines.launch
import java.net.URLEncoder

private val browserShortcuts = listOf(
    BrowserShortcut("TikTok", "https://www.tiktok.com", PlatformType.TIKTOK),
    BrowserShortcut("YouTube", "https://m.youtube.com", PlatformType.YOUTUBE),
    BrowserShortcut("Instagram", "https://www.instagram.com", PlatformType.INSTAGRAM),
    BrowserShortcut("Facebook", "https://www.facebook.com", PlatformType.FACEBOOK),
    BrowserShortcut("X", "https://x.com", PlatformType.X),
    BrowserShortcut("Pinterest", "https://www.pinterest.com", PlatformType.PINTEREST)
)

private val trendingSearches = listOf(
    "Trending TikTok videos", "Funny reels", "Cricket highlights", "New music videos", "Cooking recipes", "Travel vlogs"
)

/** A word becomes a Google search; anything that looks like an address is opened, with https added when it has no scheme. */
private fun toBrowserUrl(input: String): String {
    val text = input.trim()
    return when {
        text.startsWith("http://", true) || text.startsWith("https://", true) || text == "about:blank" -> text
        !text.contains(' ') && text.contains('.') -> "https://$text"
        else -> "https://www.google.com/search?q=" + URLEncoder.encode(text, "UTF-8")
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun BrowserScreen(
    repository: MediaRepository,
    initialUrl: String,
    onBack: () -> Unit,
    onNavigateToDownloads: () -> Unit,
    onWebpageActiveChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val historyManager = remember { BrowserHistoryManager(context) }
    val firstTab = remember { BrowserTab("tab_${System.currentTimeMillis()}", "New Tab", "about:blank") }
    val tabs = remember { mutableStateOf(listOf(firstTab)) }
    val activeTabId = remember { mutableStateOf(firstTab.id) }
    val currentUrl = remember { mutableStateOf("about:blank") }
    val inputUrl = remember { mutableStateOf("") }
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    val showTabSwitcher = remember { mutableStateOf(false) }
    val pageError = remember { mutableStateOf<String?>(null) }
    val failedUrl = remember { mutableStateOf<String?>(null) }
    val lastLoadedUrl = remember { mutableStateOf<String?>(null) }
    var pageTitle by remember { mutableStateOf("") }
    var progress by remember { mutableIntStateOf(100) }
    var detectedMediaUrl by remember { mutableStateOf<String?>(null) }
    var downloadSheetUrl by remember { mutableStateOf<String?>(null) }
    var showBookmarkSheet by remember { mutableStateOf(false) }
    val showPortal = currentUrl.value == "about:blank" && pageError.value == null
    var isBookmarked by remember(currentUrl.value) { mutableStateOf(historyManager.isBookmarked(currentUrl.value)) }
    val barTint = AppTheme.colors.textPrimary
    val focusManager = LocalFocusManager.current

    fun updateActiveTab(title: String?, url: String?) {
        tabs.value = tabs.value.map { if (it.id == activeTabId.value) it.copy(title = title ?: it.title, url = url ?: it.url) else it }
    }

    fun navigate(input: String) {
        if (input.isBlank()) return
        val target = toBrowserUrl(input)
        pageError.value = null
        currentUrl.value = target
        inputUrl.value = target
        updateActiveTab(null, target)
        webViewRef.value?.loadUrl(target)
    }

    val onUrlChanged: (String) -> Unit = { url ->
        if (url != currentUrl.value) {
            detectedMediaUrl = null
            pageTitle = ""
        }
        currentUrl.value = url
        inputUrl.value = if (url == "about:blank") "" else url
        updateActiveTab(null, url)
        historyManager.addHistory(pageTitle, url)
    }
    val onMediaDetected: (String, String, String) -> Unit = { url, _, _ -> detectedMediaUrl = url }

    LaunchedEffect(initialUrl) { if (initialUrl.isNotBlank()) navigate(initialUrl) }
    LaunchedEffect(showPortal) { onWebpageActiveChange(!showPortal) }
    DisposableEffect(webViewRef) { WebViewDisposer(webViewRef) }

    fun goBack() {
        val web = webViewRef.value
        when {
            showPortal -> onBack()
            web != null && web.canGoBack() -> web.goBack()
            else -> {
                pageError.value = null
                currentUrl.value = "about:blank"
                inputUrl.value = ""
                updateActiveTab("New Tab", "about:blank")
                web?.loadUrl("about:blank")
            }
        }
    }
    BackHandler { goBack() }

    Column(modifier = modifier.background(AppTheme.colors.background).statusBarsPadding()) {
        // Address bar: back, address/search field, page actions, bookmarks & history, tabs
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { goBack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = barTint)
            }
            TextField(
                value = inputUrl.value,
                onValueChange = { inputUrl.value = it },
                modifier = Modifier.weight(1f).testTag("browser_address_bar"),
                placeholder = { Text("Search or type web address", color = barTint.copy(alpha = 0.5f), fontSize = 13.sp) },
                trailingIcon = if (inputUrl.value.isNotEmpty()) {
                    { IconButton(onClick = { inputUrl.value = "" }, content = clearIconContent) }
                } else null,
                singleLine = true,
                shape = RoundedCornerShape(22.dp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go),
                keyboardActions = KeyboardActions(onGo = { focusManager.clearFocus(); navigate(inputUrl.value) }),
                colors = TextFieldDefaults.colors(focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent)
            )
            if (!showPortal) {
                IconButton(onClick = { downloadSheetUrl = detectedMediaUrl ?: currentUrl.value }, content = downloadMediaIconContent)
                IconButton(onClick = { isBookmarked = historyManager.toggleBookmark(pageTitle, currentUrl.value) }) {
                    Icon(if (isBookmarked) Icons.Default.Bookmark else Icons.Default.BookmarkBorder, contentDescription = if (isBookmarked) "Remove Bookmark" else "Add Bookmark", tint = barTint)
                }
            }
            IconButton(onClick = { showBookmarkSheet = true }) {
                Icon(Icons.Default.History, contentDescription = "Bookmarks & History", tint = barTint)
            }
            Surface(onClick = { showTabSwitcher.value = true }, shape = RoundedCornerShape(6.dp), border = BorderStroke(1.5.dp, barTint), color = Color.Transparent, modifier = Modifier.padding(end = 8.dp).testTag("browser_tabs_button")) {
                Text("${tabs.value.size}", color = barTint, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp))
            }
        }
        if (progress < 100 && !showPortal) {
            LinearProgressIndicator(progress = { progress / 100f }, modifier = Modifier.fillMaxWidth().height(2.dp), color = NeonCyan)
        }

        Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        settings.mediaPlaybackRequiresUserGesture = false
                        webViewClient = BrowserWebViewClient(pageError, onUrlChanged, lastLoadedUrl, { progress = it }, failedUrl, true, this, onMediaDetected, ctx)
                        webChromeClient = BrowserWebChromeClient({ progress = it }, { title ->
                            pageTitle = title
                            updateActiveTab(title, null)
                            historyManager.addHistory(title, currentUrl.value)
                        })
                        addJavascriptInterface(VidNexoBridge(this, onMediaDetected), "VidNexoBridge")
                        resumeTimers()
                        webViewRef.value = this
                        if (currentUrl.value != "about:blank") loadUrl(currentUrl.value)
                    }
                },
                modifier = Modifier.fillMaxSize()
            )

            if (showPortal) {
                BrowserHomePortal(onNavigateUrl = { navigate(it) })
            }

            pageError.value?.let { error ->
                // Error page over the failed load
                Column(
                    modifier = Modifier.fillMaxSize().background(AppTheme.colors.surface).padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Icon(Icons.Default.CloudOff, contentDescription = null, tint = barTint, modifier = Modifier.size(56.dp))
                    Spacer(Modifier.height(12.dp))
                    Text("This page couldn't load", color = barTint, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text(error, color = AppTheme.colors.textSecondary, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp, bottom = 18.dp))
                    Button(
                        onClick = { failedUrl.value?.let { navigate(it) } },
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0284C7)),
                        content = Singletons.tryAgainButtonContent
                    )
                    TextButton(
                        onClick = { navigate("https://www.google.com/search?q=" + URLEncoder.encode(failedUrl.value ?: "", "UTF-8")) },
                        content = Singletons.searchGoogleButtonContent
                    )
                }
            }

            if (detectedMediaUrl != null && !showPortal) {
                Surface(
                    onClick = { downloadSheetUrl = detectedMediaUrl },
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp),
                    shape = RoundedCornerShape(24.dp),
                    color = NeonCyan,
                    shadowElevation = 6.dp,
                    content = Singletons.downloadVideoButtonContent
                )
            }
        }
    }

    if (showTabSwitcher.value) {
        ModalBottomSheet(
            onDismissRequest = { showTabSwitcher.value = false },
            containerColor = AppTheme.colors.surface,
            dragHandle = Singletons.tabSheetDragHandle
        ) {
            Column(modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 24.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Tabs (${tabs.value.size})", color = barTint, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    Button(
                        onClick = {
                            val fresh = BrowserTab("tab_${System.currentTimeMillis()}", "New Tab", "about:blank")
                            tabs.value = tabs.value + fresh
                            BrowserTabSwitchAction(fresh, activeTabId, currentUrl, inputUrl, webViewRef, showTabSwitcher)()
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = AppTheme.colors.primary),
                        content = Singletons.newTabButtonContent
                    )
                }
                Spacer(Modifier.height(12.dp))
                LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(tabs.value.size) { index ->
                        BrowserTabListItem(tabs.value, activeTabId, currentUrl, inputUrl, webViewRef, showTabSwitcher, tabs)(this, index)
                    }
                }
            }
        }
    }

    if (showBookmarkSheet) {
        BrowserBookmarkHistorySheet(historyManager, false, { navigate(it) }, { showBookmarkSheet = false })
    }

    downloadSheetUrl?.let { url ->
        BrowserDownloadSheet(repository, url, onNavigateToDownloads) { downloadSheetUrl = null }
    }
}

/** The start portal: search, shortcuts, news by category and trending searches. */
@Composable
private fun BrowserHomePortal(onNavigateUrl: (String) -> Unit) {
    var query by remember { mutableStateOf("") }
    val selectedCategory = remember { mutableStateOf(DailyNewsRepository.getNewsCategories().first()) }
    var refreshSeed by remember { mutableIntStateOf(0) }
    val categories = remember { DailyNewsRepository.getNewsCategories() }
    val news = remember(refreshSeed) { DailyNewsRepository.getDailyNews(refreshSeed) }
    val shownNews = news.filter { selectedCategory.value == categories.first() || it.category == selectedCategory.value }
    val shortcutRows = remember { browserShortcuts.chunked(2) }
    val suggestions = trendingSearches.filter { query.isNotBlank() && it.contains(query.trim(), ignoreCase = true) }
    val hint = Color(0xFF94A3B8)

    LazyColumn(modifier = Modifier.fillMaxSize().background(Color(0xFFF8FAFC)).padding(horizontal = 16.dp)) {
        item {
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                TextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Search Google or type a URL", color = hint, fontSize = 13.sp) },
                    trailingIcon = if (query.isNotEmpty()) {
                        { IconButton(onClick = { query = "" }, content = Singletons.clearQueryIconContent) }
                    } else null,
                    singleLine = true,
                    shape = RoundedCornerShape(14.dp),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { onNavigateUrl(query) }),
                    colors = TextFieldDefaults.colors(focusedContainerColor = Color.White, unfocusedContainerColor = Color.White, focusedTextColor = Color(0xFF0F172A), unfocusedTextColor = Color(0xFF0F172A), focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent)
                )
                Spacer(Modifier.width(8.dp))
                Surface(onClick = { onNavigateUrl(query) }, shape = RoundedCornerShape(12.dp), color = Color(0xFF0284C7), content = Singletons.searchButtonContent)
            }
        }
        items(suggestions.size, contentType = SuggestionContentType(BrowserHomePortalNullContentType, suggestions)) { index ->
            SuggestionItemContent(suggestions, onNavigateUrl)(this, index)
        }
        items(shortcutRows.size, contentType = BrowserHomePortalItemContentType(BrowserHomePortalNullContentType, shortcutRows)) { index ->
            with(BrowserHomePortalShortcutRows(shortcutRows) { onNavigateUrl(it.url) }) { invoke(index) }
        }
        item {
            Row(modifier = Modifier.fillMaxWidth().padding(top = 14.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("LIVE NEWS", color = Color(0xFF0F172A), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(8.dp))
                Surface(shape = RoundedCornerShape(6.dp), color = Color(0xFFE0F2FE), content = Singletons.newsDateBadgeContent)
                Spacer(Modifier.weight(1f))
                IconButton(onClick = { refreshSeed++ }, content = Singletons.refreshNewsIconContent)
            }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(bottom = 12.dp)) {
                items(categories.size, contentType = BrowserHomePortalItemContentType(BrowserHomePortalNullContentType, categories)) { index ->
                    BrowserHomePortalCategoryChip(categories, selectedCategory)(this, index)
                }
            }
        }
        items(shownNews.size, contentType = BrowserHomePortalItemContentType(BrowserHomePortalNullContentType, shownNews)) { index ->
            with(BrowserHomePortalNewsCards(shownNews) { BrowserNewsOpen(onNavigateUrl, it)() }) { invoke(index) }
        }
        item(content = Singletons.trendingSearchesHeader)
        items(trendingSearches.size, contentType = SuggestionContentType(BrowserHomePortalNullContentType, trendingSearches)) { index ->
            SuggestionItemContent(trendingSearches, onNavigateUrl)(this, index)
        }
        item(content = Singletons.bottomSpacerItem)
    }
}

/**
 * The download sheet for a link found on a page: analyses it with repository.fetchFromApi, offers
 * the formats it has, and saves the chosen one to the device; a video or MP3 also gets a row in
 * the downloads history.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BrowserDownloadSheet(
    repository: MediaRepository,
    url: String,
    onNavigateToDownloads: () -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    var attempt by remember { mutableIntStateOf(0) }
    var result by remember(url) { mutableStateOf<Result<MediaResponse>?>(null) }
    val selectedFormat = remember(url) { mutableStateOf(DownloadFormatSelection.VIDEO_HD) }
    var downloadStarted by remember(url) { mutableStateOf(false) }
    val textColor = AppTheme.colors.textPrimary

    LaunchedEffect(url, attempt) {
        result = null
        val fetched = repository.fetchFromApi(url)
        fetched.getOrNull()?.let { resp ->
            selectedFormat.value = DownloadFormatSelection.VIDEO_HD
            chooseDefaultDownloadFormat(resp.bestVideoUrl, resp.bestAudioUrl, resp, selectedFormat)
        }
        result = fetched
    }

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = AppTheme.colors.surface, dragHandle = Singletons.downloadSheetDragHandle) {
        LazyColumn(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 24.dp)) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Download Media", color = textColor, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    TextButton(onClick = { onDismiss(); onNavigateToDownloads() }, content = Singletons.viewDownloadsLinkContent)
                    IconButton(onClick = onDismiss, content = Singletons.closeSheetIconContent)
                }
            }
            val current = result
            val resp = current?.getOrNull()
            when {
                current == null -> item(content = Singletons.analysingCardItem)
                resp == null -> item {
                    Text(current.exceptionOrNull()?.message ?: "Could not analyse this link.", color = Color(0xFFEF4444), fontSize = 13.sp, modifier = Modifier.padding(vertical = 12.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = { attempt++ }, content = Singletons.retryAnalysisButtonContent)
                        OutlinedButton(onClick = onDismiss, content = Singletons.closeButtonContent)
                    }
                }
                else -> {
                    val videoDlUrl = resp.bestVideoUrl
                    val audioDlUrl = resp.bestAudioUrl
                    val photos = resp.allImagesList
                    val videoId = url.trimEnd('/').substringAfterLast('/').substringBefore('?').filter { it.isLetterOrDigit() }.ifBlank { "media" }
                    val downloadPhotos = {
                        photos.forEachIndexed { i, img ->
                            repository.downloadFile(resp.imageDownloadUrls?.getOrNull(i) ?: img, "${videoId}_photo_${i + 1}.jpg", "photo_${i + 1}", "jpg")
                        }
                    }
                    item {
                        Row(modifier = Modifier.padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                            AsyncImage(model = resp.bestThumbnail, contentDescription = resp.title, contentScale = ContentScale.Crop, modifier = Modifier.size(64.dp).background(Color.Black, RoundedCornerShape(10.dp)))
                            Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
                                Text(resp.title ?: "Media", color = textColor, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                                Text(resp.author ?: resp.platform ?: "", color = AppTheme.colors.textSecondary, fontSize = 12.sp, maxLines = 1)
                            }
                            IconButton(onClick = { clipboard.setText(AnnotatedString(videoDlUrl ?: url)) }, content = Singletons.copyLinkIconContent)
                        }
                    }
                    item {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(bottom = 12.dp)) {
                            listOfNotNull(
                                (DownloadFormatSelection.VIDEO_HD to "Video HD").takeIf { videoDlUrl != null },
                                (DownloadFormatSelection.AUDIO_HQ to "Audio MP3").takeIf { audioDlUrl != null },
                                (DownloadFormatSelection.PHOTOS_GALLERY to "Photos (${photos.size})").takeIf { photos.isNotEmpty() },
                                (DownloadFormatSelection.COVER_IMAGE to "Cover").takeIf { resp.bestThumbnail != null }
                            ).forEach { (format, label) ->
                                val chosen = selectedFormat.value == format
                                Surface(onClick = { selectedFormat.value = format }, shape = RoundedCornerShape(10.dp), color = if (chosen) NeonCyan else AppTheme.colors.card, border = BorderStroke(1.dp, AppTheme.colors.cardBorder)) {
                                    Text(label, color = if (chosen) Color(0xFF031B2A) else textColor, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp))
                                }
                            }
                        }
                    }
                    if (selectedFormat.value == DownloadFormatSelection.PHOTOS_GALLERY) {
                        item {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Singletons.downloadPhotoIcon()
                                Text(" ${photos.size} photo(s)", color = textColor, fontSize = 13.sp, modifier = Modifier.weight(1f))
                                TextButton(onClick = downloadPhotos, content = Singletons.downloadAllButtonContent)
                            }
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(bottom = 12.dp)) {
                                val photoCard = BrowserDownloadSheetPhotoCard(photos, resp, repository, videoId, context)
                                items(photos.size) { i -> photoCard(this, i) }
                            }
                        }
                    }
                    item {
                        Button(
                            onClick = {
                                when (selectedFormat.value) {
                                    DownloadFormatSelection.VIDEO_HD -> videoDlUrl?.let { dl ->
                                        repository.downloadFile(dl, resp.filename, resp.title, "mp4", resp.bestThumbnail ?: "", resp.platform ?: "", pairedAudioUrl = resp.pairedAudioUrl, fallbackVideoUrl = resp.fallbackMp4Url)
                                        scope.launch { saveVideoToHistory(repository, resp, url, dl) }
                                    }
                                    DownloadFormatSelection.AUDIO_HQ -> audioDlUrl?.let { dl ->
                                        repository.downloadFile(dl, null, resp.title, "mp3", resp.bestThumbnail ?: "", resp.platform ?: "")
                                        scope.launch { saveAudioToHistory(repository, resp, url, dl) }
                                    }
                                    DownloadFormatSelection.PHOTOS_GALLERY -> downloadPhotos()
                                    DownloadFormatSelection.COVER_IMAGE -> resp.bestThumbnail?.let { repository.downloadFile(it, "${videoId}_cover.jpg", resp.title, "jpg") }
                                }
                                downloadStarted = true
                            },
                            modifier = Modifier.fillMaxWidth().height(54.dp),
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = NeonCyan, contentColor = Color(0xFF031B2A)),
                            content = Singletons.downloadAndSaveButtonContent
                        )
                    }
                    if (downloadStarted) {
                        item {
                            OutlinedButton(
                                onClick = { onDismiss(); onNavigateToDownloads() },
                                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                                content = Singletons.viewDownloadsButtonContent
                            )
                        }
                    }
                }
            }
        }
    }
}

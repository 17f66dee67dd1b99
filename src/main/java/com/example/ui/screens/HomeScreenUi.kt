/*
 * Builds the home screen as one lazy list whose items are driven by local state holders and two
 * repository streams. A fetch can start from the Fetch button, Retry, Auto-Fill or an incoming
 * shared link. Each one runs in the screen's coroutine scope and writes its outcome into the
 * result or error state, which adds or removes the matching list items on the next recomposition.
 * The current download task and the download history are collected from the repository, and a play
 * request waits in playTarget until the viewer dialog dismisses it. Fixed icon and label contents
 * come from the shared singleton object through piece, and scroll direction is reported to the
 * caller as the list moves.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.api.MediaResponse
import com.example.data.model.PlatformType
import com.example.data.repository.MediaRepository
import com.example.data.repository.fetchFromApi
import com.example.ui.components.BatchDownloaderSection
import com.example.ui.components.DedicatedMediaViewerDialog
import com.example.ui.components.MediaResultView
import com.example.ui.components.PlatformBrandIcon
import com.example.ui.components.ThaiGlassCard
import com.example.ui.theme.AppTheme
import com.example.ui.theme.ErrorRed
import com.example.util.UrlExtractorUtil
import kotlinx.coroutines.launch

// The capture-free contents live in HomeScreenComposableSingletons. Their fields hold plain
// function types; an erased cast hands them on as composable ones (a direct `as` checks the
// arity, which a ComposableLambda, being every FunctionN at once, fails beyond Function2).
private typealias HomePieces = HomeScreenComposableSingletons

/**
 * T is erased, so this cast checks nothing when it runs. It accepts any lambda, and a value of the
 * wrong shape only fails later, when the slot that receives it invokes it.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> piece(lambda: Any): T = lambda as T

/**
 * Home: paste or auto-fill a link and fetch it, the result card, the current download, recent
 * downloads, the batch downloader and the platform grid with its search.
 */
@Composable
fun HomeScreen(
    repository: MediaRepository,
    pendingSharedUrl: String,
    onNavigateToPlatform: (PlatformType) -> Unit,
    onNavigateToBrowser: (String) -> Unit,
    onNavigateToDownloads: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onScrollStateChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    // Only urlInput, platformQuery and showAllPlatforms use rememberSaveable, so they survive
    // recreation. The fetch result, the error, the fetching flag and playTarget reset to empty.
    var urlInput by rememberSaveable { mutableStateOf("") }
    var isFetching by remember { mutableStateOf(false) }
    var result by remember { mutableStateOf<MediaResponse?>(null) }
    var resultUrl by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var platformQuery by rememberSaveable { mutableStateOf("") }
    var showAllPlatforms by rememberSaveable { mutableStateOf(false) }
    var playTarget by remember { mutableStateOf<String?>(null) }
    // Collected state means a new task or a changed progress value from the repository recomposes
    // the download card without any call from this screen.
    val currentTask by repository.currentDownloadTask.collectAsState()
    // The initial empty list lets the recent-downloads section render with no rows before the
    // first emission arrives.
    val downloads by repository.allDownloads.collectAsState(initial = emptyList())
    val listState = rememberLazyListState()

    // The chain extracts the link from share text itself and answers a blank field with its message.
    fun fetch() {
        // The text is captured before launching, so edits made while the request is in flight
        // change neither what is fetched nor the URL stored in resultUrl.
        val input = urlInput
        isFetching = true
        errorMessage = null
        // Clearing the old result first removes the previous result card while the new request
        // runs, so a stale card is never shown beside a fresh error.
        result = null
        scope.launch {
            repository.fetchFromApi(input)
                .onSuccess {
                    result = it
                    // resultUrl is set only on success and from the captured input, so
                    // MediaResultView always receives the link that produced its response.
                    resultUrl = UrlExtractorUtil.resolveInputToUrl(input)
                }
                .onFailure { errorMessage = it.message ?: "Could not fetch this link." }
            // This runs after either branch, so the Fetch button re-enables whether the request
            // succeeded or failed.
            isFetching = false
        }
    }

    // The effect restarts only when pendingSharedUrl changes value, so the same shared link
    // arriving twice in a row does not trigger a second fetch.
    LaunchedEffect(pendingSharedUrl) {
        if (pendingSharedUrl.isNotBlank()) {
            urlInput = UrlExtractorUtil.resolveInputToUrl(pendingSharedUrl)
            // fetch reads urlInput, so the resolved URL has to be assigned before the call.
            if (UrlExtractorUtil.isAutoFetchableUrl(urlInput)) fetch()
        }
    }

    // Reports the scroll direction so the shell can hide the bottom bar while scrolling down.
    LaunchedEffect(listState) {
        // Starting from (0, 0) means the first emission at the top of the list equals previous and
        // is not reported.
        var previous = 0 to 0
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }.collect { now ->
            if (now != previous) {
                // Down means a later first item, or the same item scrolled further in. For
                // example, (2, 40) to (2, 90) reports true, and (3, 0) to (2, 500) reports false.
                onScrollStateChange(now.first > previous.first || (now.first == previous.first && now.second > previous.second))
                // previous only advances on a change, so each comparison is against the last
                // position actually reported.
                previous = now
            }
        }
    }

    LazyColumn(
        state = listState,
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = 16.dp, end = 16.dp, bottom = 24.dp,
            top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding() + 12.dp
        ),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(
                    shape = RoundedCornerShape(50), color = AppTheme.colors.surfaceVariant,
                    content = piece(HomePieces.engineStatusPill)
                )
                Spacer(modifier = Modifier.width(8.dp))
                // weight with fill = false lets the server pill take at most the width left over,
                // so a long host name is ellipsized and the settings button is never pushed off
                // screen.
                Surface(
                    shape = RoundedCornerShape(50), color = AppTheme.colors.surfaceVariant,
                    modifier = Modifier.weight(1f, fill = false),
                    content = piece(HomePieces.serverPill)
                )
                // IconButton's content slot is a plain composable, so the two-argument settings
                // lambda passes through piece unchanged.
                IconButton(onClick = onNavigateToSettings, content = piece(HomePieces.settingsIcon))
            }
        }
        item {
            ThaiGlassCard(
                modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
                content = piece(HomePieces.engineStatusCard)
            )
        }
        item {
            ThaiGlassCard(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "Paste a link", color = AppTheme.colors.textPrimary, fontSize = 15.sp,
                            fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f)
                        )
                        // Auto-Fill takes the link from the clipboard and fetches it right away when it can.
                        Surface(
                            onClick = {
                                urlInput = UrlExtractorUtil.extractCleanUrl(clipboard.getText()?.text)
                                if (UrlExtractorUtil.isAutoFetchableUrl(urlInput)) fetch()
                            },
                            shape = RoundedCornerShape(50), color = AppTheme.colors.primary,
                            content = piece(HomePieces.autoFillLabel)
                        )
                    }
                    OutlinedTextField(
                        value = urlInput,
                        onValueChange = { urlInput = it },
                        placeholder = piece(HomePieces.urlPlaceholder),
                        trailingIcon = if (urlInput.isNotEmpty()) {
                            { IconButton(onClick = { urlInput = "" }, content = piece(HomePieces.clearUrlIcon)) }
                        } else null,
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        modifier = Modifier.fillMaxWidth().testTag("home_url_input")
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        OutlinedButton(
                            onClick = {
                                val text = clipboard.getText()?.text ?: ""
                                urlInput = UrlExtractorUtil.extractCleanUrl(text).ifBlank { text }
                            },
                            modifier = Modifier.weight(1f),
                            content = piece(HomePieces.pasteButtonContent)
                        )
                        Button(
                            onClick = { fetch() },
                            enabled = !isFetching,
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = AppTheme.colors.primary)
                        ) {
                            if (isFetching) {
                                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                            } else {
                                Text("Fetch", color = Color.White, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }
        // The error card is a list item only while errorMessage is non-null. Dismiss removes the
        // item by clearing the message.
        errorMessage?.let { message ->
            item {
                ThaiGlassCard(modifier = Modifier.fillMaxWidth(), enableGlowingBorder = false) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Text(message, color = ErrorRed, fontSize = 13.sp)
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                            TextButton(onClick = { errorMessage = null }, content = piece(HomePieces.dismissErrorLabel))
                            // Retry calls fetch with the field's current text, which may have been
                            // edited since the failed request.
                            TextButton(onClick = { fetch() }, content = piece(HomePieces.retryLabel))
                        }
                    }
                }
            }
        }
        result?.let { response ->
            item { MediaResultView(response = response, originalUrl = resultUrl, repository = repository) }
        }
        // This card is present only while the repository reports a current task. Dismissing it
        // goes through the repository, not through local state.
        currentTask?.let { task ->
            item {
                ThaiGlassCard(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            AsyncImage(
                                model = task.thumbnailUrl, contentDescription = null, contentScale = ContentScale.Crop,
                                modifier = Modifier.size(44.dp).clip(RoundedCornerShape(10.dp)).background(AppTheme.colors.surfaceVariant)
                            )
                            Spacer(modifier = Modifier.width(10.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    task.title, color = AppTheme.colors.textPrimary, fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis
                                )
                                Text(
                                    when {
                                        task.isFailed -> task.statusMessage
                                        task.isCompleted -> "Download complete"
                                        else -> "${(task.progress * 100).toInt()}% • ${task.statusMessage}"
                                    },
                                    color = if (task.isFailed) ErrorRed else AppTheme.colors.textSecondary,
                                    fontSize = 11.5.sp, maxLines = 2, overflow = TextOverflow.Ellipsis
                                )
                            }
                            IconButton(onClick = { repository.dismissCurrentDownload() }, content = piece(HomePieces.dismissDownloadIcon))
                        }
                        // A completed task gets the Play button only when it has a local file. A
                        // failed task shows neither the button nor the progress bar, leaving only
                        // its status message.
                        if (task.isCompleted && task.localFileUrl.isNotBlank()) {
                            Button(
                                onClick = { playTarget = task.localFileUrl },
                                colors = ButtonDefaults.buttonColors(containerColor = AppTheme.colors.primary),
                                content = piece(HomePieces.playNowButtonContent)
                            )
                        } else if (!task.isFailed) {
                            LinearProgressIndicator(
                                progress = { task.progress }, modifier = Modifier.fillMaxWidth(),
                                color = AppTheme.colors.primary
                            )
                        }
                    }
                }
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Recent Downloads", color = AppTheme.colors.textPrimary, fontSize = 15.sp,
                    fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f)
                )
                TextButton(onClick = onNavigateToDownloads, content = piece(HomePieces.viewAllLabel))
            }
        }
        // Only the three first entries of the collected list are shown. LazyColumn needs each key
        // to be unique among its items, so ids must not repeat within those three.
        items(downloads.take(3), key = { it.id }) { item ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable(onClick = onNavigateToDownloads),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AsyncImage(
                    model = item.coverUrl, contentDescription = null, contentScale = ContentScale.Crop,
                    modifier = Modifier.size(48.dp).clip(RoundedCornerShape(10.dp)).background(AppTheme.colors.surfaceVariant)
                )
                Spacer(modifier = Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        item.title, color = AppTheme.colors.textPrimary, fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        listOf(item.platformName, item.mediaType, item.durationFormatted).filter { it.isNotBlank() }.joinToString(" • "),
                        color = AppTheme.colors.textSecondary, fontSize = 11.5.sp, maxLines = 1
                    )
                }
            }
        }
        item { BatchDownloaderSection(repository = repository) }
        item {
            // The query is trimmed, so a field holding only spaces counts as empty and keeps the
            // collapsed eight-platform view.
            val query = platformQuery.trim()
            // GENERIC is never offered as a tile. An empty query matches every other entry,
            // because every string contains the empty string.
            val matching = PlatformType.entries.filter { it != PlatformType.GENERIC && it.displayName.contains(query, ignoreCase = true) }
            // Typing a query always shows every match. Without one, the grid is capped at 8 until
            // the user expands it, which is two rows of four.
            val shown = if (showAllPlatforms || query.isNotEmpty()) matching else matching.take(8)
            ThaiGlassCard(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Platforms", color = AppTheme.colors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    OutlinedTextField(
                        value = platformQuery,
                        onValueChange = { platformQuery = it },
                        leadingIcon = piece(HomePieces.platformSearchIcon),
                        placeholder = piece(HomePieces.platformSearchPlaceholder),
                        trailingIcon = if (platformQuery.isNotEmpty()) {
                            { IconButton(onClick = { platformQuery = "" }, content = piece(HomePieces.clearPlatformSearchIcon)) }
                        } else null,
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        modifier = Modifier.fillMaxWidth().height(52.dp)
                    )
                    shown.chunked(4).forEach { row ->
                        Row(modifier = Modifier.fillMaxWidth()) {
                            row.forEach { platform ->
                                Column(
                                    modifier = Modifier.weight(1f).clip(RoundedCornerShape(12.dp))
                                        .clickable { onNavigateToPlatform(platform) }.padding(vertical = 6.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    PlatformBrandIcon(platform = platform, size = 40.dp)
                                    Text(
                                        platform.displayName, color = AppTheme.colors.textSecondary, fontSize = 11.sp,
                                        maxLines = 1, modifier = Modifier.padding(top = 4.dp)
                                    )
                                }
                            }
                            // Short rows are padded with weighted spacers so every tile keeps a
                            // quarter of the width. For example, a row of 3 tiles gets 1 spacer.
                            repeat(4 - row.size) { Spacer(modifier = Modifier.weight(1f)) }
                        }
                    }
                    // The expand button appears only when the collapsed view actually hides
                    // entries. With 10 matches and 8 shown it appears, and with exactly 8 it does
                    // not. Once pressed, showAllPlatforms stays true and is saved.
                    if (!showAllPlatforms && query.isEmpty() && matching.size > shown.size) {
                        TextButton(
                            onClick = { showAllPlatforms = true },
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                            content = piece(HomePieces.showAllPlatformsLabel)
                        )
                    }
                }
            }
        }
    }

    playTarget?.let { url ->
        val isVideo = currentTask?.mediaType != "photos"
        // The dialog is outside the LazyColumn, so it stays open while the list scrolls. Clearing
        // playTarget on dismiss removes it on the next recomposition.
        DedicatedMediaViewerDialog(mediaUrl = url, isVideo = isVideo, title = currentTask?.title ?: "", onDismiss = { playTarget = null })
    }
}

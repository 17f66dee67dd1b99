/*
 * Shows the saved-downloads list, narrowed by a search query and a platform chip, and drives
 * dialogs from it: viewing, details, renaming and deleting an item. The list comes from the
 * repository's downloads flow, and derived lists are rebuilt on each recomposition. Each dialog
 * shows while its nullable state holds an item, and closes when that state is set back to null.
 * Menu actions in each row set one of these holders, and the dialogs read them after the main
 * column. Saving to the gallery starts a repository download, and a banner offering open and share
 * appears once the repository's current task reports it has completed.
 */
package com.example.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.local.DownloadEntity
import com.example.data.model.PlatformType
import com.example.data.repository.MediaRepository
import com.example.ui.components.DedicatedMediaViewerDialog
import com.example.ui.components.PlatformBrandIcon
import com.example.ui.components.ThaiGlassCard
import com.example.ui.theme.AppTheme
import com.example.ui.theme.BadgeTextGreen
import com.example.ui.theme.ErrorRed
import kotlinx.coroutines.launch

/**
 * The Downloads tab: every saved download, newest first (the DAO's order), narrowed by the search
 * text (title, creator or platform) and a platform chip, with the item menu, its dialogs and the
 * saved-to-gallery banner.
 */
@Composable
fun HistoryScreen(
    repository: MediaRepository,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The context is kept for Intents, Toasts and the clipboard; the coroutine scope is tied to
    // this composable and runs the suspend delete and rename helpers.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts as an empty list, so until the flow first emits, the screen shows the "No downloads
    // yet" message instead of a list.
    val downloads by repository.allDownloads.collectAsState(initial = emptyList())
    // favoriteIds and currentDownloadTask are collected without an initial value, so they are
    // state flows that always hold a current value.
    val favoriteIds by repository.favoriteIds.collectAsState()
    val currentTask by repository.currentDownloadTask.collectAsState()

    // Only the query is a delegated var; the other holders stay MutableState objects because the
    // holder itself is passed to helpers such as PlatformFilterClick and StartRenameAction.
    var searchQuery by remember { mutableStateOf("") }
    val selectedPlatformFilter = remember { mutableStateOf<String?>(null) }
    val itemToView = remember { mutableStateOf<DownloadEntity?>(null) }
    val itemToShowDetails = remember { mutableStateOf<DownloadEntity?>(null) }
    val itemToRename = remember { mutableStateOf<DownloadEntity?>(null) }
    val renameInput = remember { mutableStateOf("") }
    val itemToDeleteFromDevice = remember { mutableStateOf<DownloadEntity?>(null) }
    // Set true by the row's save-to-gallery action and false only by the banner's dismiss button;
    // it gates the banner together with the task's completion.
    var gallerySaveRequested by remember { mutableStateOf(false) }

    // The chip list holds the non-blank platform names in download order, each once, so a blank
    // platformName never becomes a chip.
    val platforms = downloads.map { it.platformName }.filter { it.isNotBlank() }.distinct()
    // The query is trimmed, and an empty query passes every item; otherwise title, author or
    // platformName must contain it, ignoring case. The platform filter is then ANDed on as an
    // exact, case-sensitive match. For example, " tok " becomes "tok" and matches platformName
    // "TikTok" with no chip selected.
    val filtered = downloads.filter { item ->
        val q = searchQuery.trim()
        (q.isEmpty() || item.title.contains(q, ignoreCase = true) || item.author.contains(q, ignoreCase = true) ||
            item.platformName.contains(q, ignoreCase = true)) &&
            (selectedPlatformFilter.value == null || item.platformName == selectedPlatformFilter.value)
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The back button and the empty-state home button both call onBack.
        TextButton(onClick = onBack, content = HistoryScreenComposableSingletons.downloadsBackButtonContent)

        // The trailing clear icon only exists while the query is non-empty; clearing sets it to ""
        // and shows every item again.
        OutlinedTextField(
            value = searchQuery,
            onValueChange = { searchQuery = it },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            shape = RoundedCornerShape(16.dp),
            placeholder = HistoryScreenComposableSingletons.searchPlaceholder,
            leadingIcon = HistoryScreenComposableSingletons.searchIcon,
            trailingIcon = if (searchQuery.isNotEmpty()) {
                { IconButton(onClick = { searchQuery = "" }, content = HistoryScreenComposableSingletons.clearSearchIcon) }
            } else null
        )

        // The chip row is hidden when no download has a non-blank platform name. It scrolls
        // sideways so any number of chips fits.
        if (platforms.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The "All" chip counts as selected while no filter is set, and clicking it clears
                // the filter. PlatformFilterLabel returns a composable that is invoked at once
                // inside the chip.
                PlatformChip(selectedPlatformFilter.value == null, { selectedPlatformFilter.value = null }) { PlatformFilterLabel(selectedPlatformFilter.value == null, "All")() }
                platforms.forEach { plat ->
                    val isSel = selectedPlatformFilter.value == plat
                    // A chip is selected only when the filter equals that exact platform string.
                    PlatformChip(isSel, PlatformFilterClick(plat, selectedPlatformFilter)) { PlatformFilterLabel(isSel, plat)() }
                }
            }
        }

        // The banner needs both a save request from this screen and a completed current task.
        // Dismissing it only clears the request flag.
        if (gallerySaveRequested && currentTask?.isCompleted == true) {
            // A missing task or file URL becomes "", so Open shows the "no saved file yet" toast
            // and Share does nothing.
            val savedUri = currentTask?.localFileUrl ?: ""
            Surface(shape = RoundedCornerShape(14.dp), color = BadgeTextGreen.copy(alpha = 0.12f), modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The weighted box takes the free width, which pushes the dismiss icon to
                        // the row's end.
                        Box(Modifier.weight(1f)) { HistoryScreenComposableSingletons.savedToGalleryNotice() }
                        IconButton(onClick = { gallerySaveRequested = false }, content = HistoryScreenComposableSingletons.dismissSavedBannerIcon)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = { openSavedFile(context, savedUri, currentTask?.mediaType ?: "") }, content = HistoryScreenComposableSingletons.openGalleryButtonContent)
                        OutlinedButton(onClick = { shareSavedFile(context, savedUri, currentTask?.mediaType ?: "") }, content = HistoryScreenComposableSingletons.shareButtonContent)
                    }
                }
            }
        }

        // An empty list gets one of two messages: "No downloads yet" when nothing is stored at
        // all, or "No downloads match your search" when the query or chip filtered everything out.
        if (filtered.isEmpty()) {
            Column(Modifier.fillMaxWidth().padding(top = 40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    if (downloads.isEmpty()) "No downloads yet" else "No downloads match your search",
                    color = AppTheme.colors.textSecondary,
                    fontSize = 14.sp
                )
                TextButton(onClick = onBack, content = HistoryScreenComposableSingletons.homeButtonContent)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Keying items by the entity id keeps each row's remembered state, such as its
                // open menu, with the same download when filtering or new downloads shift
                // positions.
                items(
                    count = filtered.size,
                    key = ItemKeyLookup({ (it as DownloadEntity).id }, filtered),
                    contentType = ItemContentTypeLookup(NullContentType, filtered)
                ) { index ->
                    val item = filtered[index]
                    // Only the save-to-gallery and open-in-gallery callbacks are written inline.
                    // Save sets the banner flag before the download starts, downloads fileUrl (or
                    // originalUrl when fileUrl is blank), and picks the extension from mediaType:
                    // "audio" gives mp3, "photos" gives jpg, and anything else gives mp4.
                    HistoryItemRow(
                        item = item,
                        isFavorite = favoriteIds.contains(item.id),
                        onOpen = OpenItemViewerAction(item, itemToView),
                        onToggleFavorite = ToggleFavoriteAction(repository, item),
                        onSaveToGallery = {
                            gallerySaveRequested = true
                            repository.downloadFile(
                                rawUrl = item.fileUrl.ifBlank { item.originalUrl },
                                suggestedFileName = null,
                                fallbackTitle = item.title,
                                extension = when (item.mediaType) {
                                    "audio" -> "mp3"
                                    "photos" -> "jpg"
                                    else -> "mp4"
                                },
                                coverUrl = item.coverUrl,
                                platformName = item.platformName
                            )
                        },
                        onOpenInGallery = { openSavedFile(context, item.fileUrl, item.mediaType) },
                        onViewSpecs = ShowItemDetailsAction(item, itemToShowDetails),
                        onRename = StartRenameAction(item, itemToRename, renameInput),
                        onDelete = RequestDeleteFromDeviceAction(item, itemToDeleteFromDevice)
                    )
                }
            }
        }
    }

    // The viewer plays fileUrl, or falls back to coverUrl when that is blank. Every media type
    // except "photos" is passed as video, so audio goes through the video path.
    itemToView.value?.let { item ->
        DedicatedMediaViewerDialog(
            mediaUrl = item.fileUrl.ifBlank { item.coverUrl },
            isVideo = item.mediaType != "photos",
            title = item.title,
            onDismiss = { itemToView.value = null }
        )
    }

    // Confirming runs deleteFromDeviceAndNotify in the screen's scope and passes it the dialog
    // holder. Cancelling or dismissing only clears the holder and deletes nothing.
    itemToDeleteFromDevice.value?.let { target ->
        AlertDialog(
            onDismissRequest = { itemToDeleteFromDevice.value = null },
            icon = HistoryScreenComposableSingletons.deleteFromDeviceIcon,
            title = HistoryScreenComposableSingletons.deleteFromDeviceTitle,
            text = { Text("\"${target.title}\" will be removed from your phone and from Downloads.", color = AppTheme.colors.textSecondary) },
            confirmButton = {
                Button(
                    onClick = { scope.launch { deleteFromDeviceAndNotify(target, repository, context, itemToDeleteFromDevice) } },
                    colors = ButtonDefaults.buttonColors(containerColor = ErrorRed),
                    content = HistoryScreenComposableSingletons.deleteButtonContent
                )
            },
            dismissButton = { TextButton(onClick = { itemToDeleteFromDevice.value = null }, content = HistoryScreenComposableSingletons.cancelDeleteLabel) }
        )
    }

    // The text field edits renameInput, which StartRenameAction receives alongside the rename
    // holder. Saving hands both to renameDownloadAndClose in a coroutine.
    itemToRename.value?.let { target ->
        AlertDialog(
            onDismissRequest = { itemToRename.value = null },
            title = HistoryScreenComposableSingletons.renameDialogTitle,
            text = {
                OutlinedTextField(
                    value = renameInput.value,
                    onValueChange = { renameInput.value = it },
                    singleLine = true,
                    label = HistoryScreenComposableSingletons.titleFieldLabel
                )
            },
            confirmButton = {
                TextButton(
                    onClick = { scope.launch { renameDownloadAndClose(repository, target, renameInput, itemToRename) } },
                    content = HistoryScreenComposableSingletons.saveRenameLabel
                )
            },
            dismissButton = { TextButton(onClick = { itemToRename.value = null }, content = HistoryScreenComposableSingletons.cancelRenameLabel) }
        )
    }

    // Parsing is remembered per rawJson, so it reruns only when another item's JSON is shown. A
    // null result makes each field fall back to the entity's own column.
    itemToShowDetails.value?.let { item ->
        val response = remember(item.rawJson) { repository.parseStoredResponse(item.rawJson) }
        // Rows with a blank value are dropped. Video URL and Audio URL have no entity fallback, so
        // they vanish when parsing returns null or those fields are null.
        val specs = listOf(
            "Title" to (response?.title ?: item.title),
            "Creator" to (response?.author ?: item.author),
            "Platform" to (response?.platform ?: item.platformName),
            "Media Type" to (response?.mediaType ?: item.mediaType),
            "Duration" to item.durationFormatted,
            "Size" to item.fileSizeFormatted,
            "Video URL" to (response?.bestVideoUrl ?: ""),
            "Audio URL" to (response?.bestAudioUrl ?: ""),
            "Thumbnail" to (response?.bestThumbnail ?: item.coverUrl),
            "Saved File" to item.fileUrl
        ).filter { it.second.isNotBlank() }
        // The confirm button clears the details holder and sets the viewer holder in the same
        // click, so the next composition swaps this dialog for the media viewer.
        AlertDialog(
            onDismissRequest = { itemToShowDetails.value = null },
            title = HistoryScreenComposableSingletons.mediaInspectorTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each row copies its own value with its label as the clip label, so the toast
                    // reads, for example, "Title copied".
                    specs.forEach { (label, value) ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(label, color = AppTheme.colors.textMuted, fontSize = 11.sp)
                                Text(value, color = AppTheme.colors.textPrimary, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                            }
                            IconButton(onClick = { copyToClipboard(context, label, value) }, content = HistoryScreenComposableSingletons.copySpecIcon)
                        }
                    }
                    // The source URL row is not part of the filtered specs, so it shows even when
                    // originalUrl is blank. It is cut to one line with an ellipsis.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(item.originalUrl, color = AppTheme.colors.textSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                        IconButton(onClick = { copyToClipboard(context, "Source", item.originalUrl) }, content = HistoryScreenComposableSingletons.copySourceIcon)
                    }
                    // This button opens the same saved file as the row menu's open-in-gallery
                    // action.
                    TextButton(onClick = { openSavedFile(context, item.fileUrl, item.mediaType) }, content = HistoryScreenComposableSingletons.openInGalleryButtonContent)
                }
            },
            confirmButton = {
                Button(onClick = {
                    itemToShowDetails.value = null
                    itemToView.value = item
                }, content = HistoryScreenComposableSingletons.playOpenButtonContent)
            },
            dismissButton = { TextButton(onClick = { itemToShowDetails.value = null }, content = HistoryScreenComposableSingletons.closeSpecsLabel) }
        )
    }
}

/**
 * A pill-shaped filter chip. Corners at 50 percent give the pill, and clipping before clickable
 * keeps the ripple inside it. Selection only changes the fill color.
 */
@Composable
private fun PlatformChip(isSel: Boolean, onClick: () -> Unit, label: @Composable () -> Unit) {
    Surface(
        modifier = Modifier.clip(RoundedCornerShape(50)).clickable(onClick = onClick),
        shape = RoundedCornerShape(50),
        color = if (isSel) AppTheme.colors.primary.copy(alpha = 0.18f) else AppTheme.colors.surfaceVariant
    ) { label() }
}

/**
 * One card per download. The whole card opens the viewer, the star toggles the favorite, and a
 * dropdown menu holds the other actions. Its own only state is whether the menu is open.
 */
@Composable
private fun HistoryItemRow(
    item: DownloadEntity,
    isFavorite: Boolean,
    onOpen: () -> Unit,
    onToggleFavorite: () -> Unit,
    onSaveToGallery: () -> Unit,
    onOpenInGallery: () -> Unit,
    onViewSpecs: () -> Unit,
    onRename: () -> Unit,
    onDelete: () -> Unit
) {
    var menuOpen by remember { mutableStateOf(false) }
    // The stored platform name is matched to a PlatformType by displayName, ignoring case; a name
    // with no match uses GENERIC for the brand icon.
    val platform = PlatformType.entries.firstOrNull { it.displayName.equals(item.platformName, ignoreCase = true) } ?: PlatformType.GENERIC
    ThaiGlassCard(modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen), enableGlowingBorder = false) {
        Row(Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The cover is cropped into a 64dp rounded tile, with a white circle holding the play
            // icon drawn over its center.
            Box(Modifier.size(64.dp).clip(RoundedCornerShape(12.dp)).background(AppTheme.colors.surfaceVariant), contentAlignment = Alignment.Center) {
                AsyncImage(model = item.coverUrl, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                Box(Modifier.size(30.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.85f)), contentAlignment = Alignment.Center) {
                    HistoryScreenComposableSingletons.thumbnailPlayIcon()
                }
            }
            Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                Text(item.title, color = AppTheme.colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    PlatformBrandIcon(platform = platform, size = 16.dp)
                    // Blank parts are dropped and repeats removed before joining. For example,
                    // author "Ana", platform "YouTube" and duration "" give "Ana • YouTube", and
                    // an author equal to the platform name appears once.
                    Text(
                        listOf(item.author, item.platformName, item.durationFormatted).filter { it.isNotBlank() }.distinct().joinToString(" • "),
                        color = AppTheme.colors.textSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // The icon, description and tint all depend on isFavorite: a filled amber star when it
            // is true, an outlined muted star when it is false.
            IconButton(onClick = onToggleFavorite) {
                Icon(
                    if (isFavorite) Icons.Filled.Star else Icons.Filled.StarBorder,
                    contentDescription = if (isFavorite) "Remove favorite" else "Add favorite",
                    tint = if (isFavorite) Color(0xFFFBBF24) else AppTheme.colors.textMuted
                )
            }
            // The Box anchors the dropdown to the more-options button so the menu opens beside it.
            Box {
                IconButton(onClick = { menuOpen = true }, content = HistoryScreenComposableSingletons.moreMenuIcon)
                // Each item closes the menu first and then runs its callback, so the menu is
                // already gone when a dialog opens.
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    DropdownMenuItem(text = HistoryScreenComposableSingletons.saveToGalleryMenuText, leadingIcon = HistoryScreenComposableSingletons.saveToGalleryMenuIcon, onClick = { menuOpen = false; onSaveToGallery() })
                    DropdownMenuItem(text = HistoryScreenComposableSingletons.openInGalleryMenuText, leadingIcon = HistoryScreenComposableSingletons.openInGalleryMenuIcon, onClick = { menuOpen = false; onOpenInGallery() })
                    DropdownMenuItem(text = HistoryScreenComposableSingletons.viewSpecsMenuText, leadingIcon = HistoryScreenComposableSingletons.viewSpecsMenuIcon, onClick = { menuOpen = false; onViewSpecs() })
                    DropdownMenuItem(text = HistoryScreenComposableSingletons.renameMenuText, leadingIcon = HistoryScreenComposableSingletons.renameMenuIcon, onClick = { menuOpen = false; onRename() })
                    DropdownMenuItem(text = HistoryScreenComposableSingletons.deleteMenuText, leadingIcon = HistoryScreenComposableSingletons.deleteMenuIcon, onClick = { menuOpen = false; onDelete() })
                }
            }
        }
    }
}

private fun mimeFor(mediaType: String): String = when (mediaType) {
    "audio" -> "audio/*"
    "photos" -> "image/*"
    else -> "video/*"
}

/** ACTION_VIEW on the saved file, so the phone's gallery or player opens it. */
private fun openSavedFile(context: Context, fileUrl: String, mediaType: String) {
    // A blank path is reported with a toast, and no intent is sent.
    if (fileUrl.isBlank()) {
        Toast.makeText(context, "This download has no saved file yet", Toast.LENGTH_SHORT).show()
        return
    }
    // Any exception from startActivity, such as no app for the MIME type, becomes a toast instead
    // of a crash.
    try {
        // NEW_TASK lets this start from a non-Activity context. The read grant lets the receiving
        // app read a content URI.
        context.startActivity(
            Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(fileUrl), mimeFor(mediaType))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    } catch (e: Exception) {
        Toast.makeText(context, "No app can open this file", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Sends the saved file through the system share chooser. A blank path returns without any message.
 */
private fun shareSavedFile(context: Context, fileUrl: String, mediaType: String) {
    if (fileUrl.isBlank()) return
    val send = Intent(Intent.ACTION_SEND).setType(mimeFor(mediaType))
        .putExtra(Intent.EXTRA_STREAM, Uri.parse(fileUrl))
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // The read grant sits on the inner send intent, and the chooser gets NEW_TASK so it can start
    // from any context.
    context.startActivity(Intent.createChooser(send, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * The label is used both as the clip's description and in the confirmation toast.
 */
private fun copyToClipboard(context: Context, label: String, value: String) {
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(label, value))
    Toast.makeText(context, "$label copied", Toast.LENGTH_SHORT).show()
}

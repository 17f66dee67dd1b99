package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import com.example.data.api.MediaResponse
import com.example.data.repository.MediaRepository
import com.example.ui.theme.AppTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fetched media: cover, title, author, audio preview, and its video, MP3 and photo downloads.
 * With [onNavigateToDownloads] set, a download opens the Downloads screen once its history entry
 * is saved; without it the screen stays, and the progress shows in the notification.
 */
@Composable
fun MediaResultView(
    response: MediaResponse,
    originalUrl: String,
    repository: MediaRepository,
    onNavigateToDownloads: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    val scope = rememberCoroutineScope()
    // The viewer's target: the URL and whether it is a video.
    var viewerTarget by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    val cover = response.bestThumbnail ?: ""
    val videoUrl = response.bestVideoUrl
    val images = response.allImagesList
    val previewUrl = response.preview30sUrl?.takeIf { it.isNotBlank() } ?: response.bestAudioUrl

    ThaiGlassCard(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AsyncImage(
                    model = cover,
                    contentDescription = "Cover",
                    modifier = Modifier
                        .size(84.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(AppTheme.colors.surfaceVariant)
                        .clickable(enabled = cover.isNotBlank()) { viewerTarget = cover to false },
                    contentScale = ContentScale.Crop
                )
                Spacer(modifier = Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = response.title?.takeIf { it.isNotBlank() } ?: "Untitled media",
                        color = AppTheme.colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                        maxLines = 2, overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = listOfNotNull(response.author?.takeIf { it.isNotBlank() }, response.platform?.takeIf { it.isNotBlank() }).joinToString(" • "),
                        color = AppTheme.colors.textSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis
                    )
                }
                // The video when there is one, else the first image.
                val viewUrl = videoUrl ?: images.firstOrNull()
                if (viewUrl != null) {
                    Surface(
                        onClick = { viewerTarget = viewUrl to (videoUrl != null) },
                        shape = RoundedCornerShape(10.dp),
                        color = Color(0xFF00B4D8).copy(alpha = 0.12f),
                        content = viewButtonContent
                    )
                }
            }
            if (!previewUrl.isNullOrBlank()) {
                AudioPreviewPlayer(audioUrl = previewUrl)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                if (videoUrl != null) {
                    Button(
                        onClick = { startVideoDownload(scope, repository, response, originalUrl, videoUrl, onNavigateToDownloads) },
                        colors = ButtonDefaults.buttonColors(containerColor = AppTheme.colors.primary),
                        content = BatchDownloaderSectionComposableSingletons.downloadVideoContent
                    )
                }
                if (response.hasRealAudio || videoUrl != null) {
                    OutlinedButton(
                        onClick = { startMp3Download(scope, repository, response, originalUrl, onNavigateToDownloads) },
                        content = BatchDownloaderSectionComposableSingletons.downloadMp3Content
                    )
                }
                if (response.hasMultipleImages || (videoUrl == null && images.isNotEmpty())) {
                    OutlinedButton(onClick = {
                        images.forEachIndexed { i, img ->
                            repository.downloadFile(img, null, "${response.title ?: "Photo"} ${i + 1}", "jpg", cover, response.platform ?: "", showToast = i == 0)
                        }
                    }, content = downloadAllContent)
                }
            }
        }
    }

    viewerTarget?.let { (url, isVideo) ->
        DedicatedMediaViewerDialog(mediaUrl = url, isVideo = isVideo, title = response.title ?: "", onDismiss = { viewerTarget = null })
    }
}

/** Saves the video to history, then downloads it; the repository publishes its progress. */
internal fun startVideoDownload(
    scope: CoroutineScope,
    repository: MediaRepository,
    response: MediaResponse,
    originalUrl: String,
    videoUrl: String,
    onNavigateToDownloads: (() -> Unit)? = null
) {
    scope.launch {
        if (onNavigateToDownloads != null) {
            saveVideoToHistoryThenNavigate(repository, response, originalUrl, videoUrl, onNavigateToDownloads)
        } else {
            saveVideoToHistory(repository, response, originalUrl, videoUrl)
        }
        withContext(Dispatchers.Main) { // downloadFile toasts, so it runs on the main thread
            repository.downloadFile(
                videoUrl, response.filename, response.title, "mp4",
                coverUrl = response.bestThumbnail ?: "", platformName = response.platform ?: "",
                pairedAudioUrl = response.pairedAudioUrl, fallbackVideoUrl = response.fallbackMp4Url
            )
        }
    }
}

/** Saves the audio to history, then downloads it as MP3 (the video's audio track when there is no audio URL). */
internal fun startMp3Download(
    scope: CoroutineScope,
    repository: MediaRepository,
    response: MediaResponse,
    originalUrl: String,
    onNavigateToDownloads: (() -> Unit)? = null
) {
    val audioUrl = response.bestAudioUrl ?: response.bestVideoUrl ?: return
    scope.launch {
        if (onNavigateToDownloads != null) {
            saveMusicToHistoryThenNavigate(repository, response, originalUrl, audioUrl, onNavigateToDownloads)
        } else {
            saveAudioToHistory(repository, response, originalUrl, audioUrl)
        }
        withContext(Dispatchers.Main) {
            repository.downloadFile(
                audioUrl, null, response.title, "mp3",
                coverUrl = response.bestThumbnail ?: "", platformName = response.platform ?: ""
            )
        }
    }
}

/** Plays the response's preview or audio URL; the player is built on the first Play. */
@Composable
internal fun AudioPreviewPlayer(audioUrl: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val playerState = remember { mutableStateOf<Player?>(null) }
    val isPlayingState = remember { mutableStateOf(false) }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(AppTheme.colors.surfaceVariant)
            .padding(horizontal = 6.dp)
            .height(44.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = {
            val player = playerState.value ?: ExoPlayer.Builder(context).build().also { p ->
                p.addListener(object : Player.Listener {
                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        isPlayingState.value = isPlaying
                    }
                })
                p.setMediaItem(androidx.media3.common.MediaItem.fromUri(audioUrl))
                p.prepare()
                playerState.value = p
            }
            if (player.isPlaying) player.pause() else player.play()
        }) {
            Icon(
                imageVector = if (isPlayingState.value) Icons.Default.Pause else Icons.Default.PlayArrow,
                contentDescription = if (isPlayingState.value) "Pause preview" else "Play preview",
                tint = AppTheme.colors.primary
            )
        }
        Text("Audio preview", color = AppTheme.colors.textSecondary, fontSize = 12.sp)
    }

    DisposableEffect(audioUrl) { AudioPreviewPlayerDisposable(playerState, isPlayingState) }
}

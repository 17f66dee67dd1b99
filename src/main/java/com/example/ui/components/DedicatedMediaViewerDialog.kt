/*
 * Opens a URL or local path in a full-screen black dialog. A video plays through an ExoPlayer
 * shown in an inflated PlayerView, with rewind and forward buttons that move 10 s. An image loads
 * through Coil's AsyncImage, with pinch zoom, panning only while zoomed, and a double-tap reset. A
 * top bar holds back, the title and a share button, which builds a send intent in shareMedia.
 */
package com.example.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.FileProvider
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.example.R
import java.io.File
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * White icons sized for the black viewer background, passed by reference as IconButton content
 * slots.
 */
val mediaBackIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        modifier = Modifier.size(22.dp),
        tint = Color.White
    )
}

val rewindIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Replay10,
        contentDescription = "Rewind 10 seconds",
        modifier = Modifier.size(24.dp),
        tint = Color.White
    )
}

val shareIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Share,
        contentDescription = "Share",
        modifier = Modifier.size(20.dp),
        tint = Color.White
    )
}

val forward10IconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Forward10,
        contentDescription = "Forward 10 seconds",
        modifier = Modifier.size(24.dp),
        tint = Color.White
    )
}

val replay10SkipLabelLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Replay10,
        contentDescription = "-10s",
        modifier = Modifier.size(24.dp),
        tint = Color.White
    )
}

val forward10SkipLabelLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Forward10,
        contentDescription = "+10s",
        modifier = Modifier.size(24.dp),
        tint = Color.White
    )
}

/**
 * Gesture hint shown in a translucent pill under the image; it is not shown for video.
 */
val pinchHintTextLambda: @Composable () -> Unit = {
    Text(
        text = "Pinch to zoom • Double tap to reset",
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color.White.copy(alpha = 0.85f),
        fontSize = 11.5.sp
    )
}

/**
 * Full-screen viewer: an image with pinch zoom and double-tap reset, or a video in a PlayerView
 * with ±10 s seek. Both can be shared.
 */
@Composable
fun DedicatedMediaViewerDialog(
    mediaUrl: String,
    isVideo: Boolean,
    title: String = "",
    onDismiss: () -> Unit
) {
    // Captured outside the Dialog so the same Context builds the player and starts the share
    // chooser.
    val context = LocalContext.current
    // Turning off the platform default width lets the black Box cover the whole screen instead of
    // a dialog-sized window.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            if (isVideo) {
                // Keyed on mediaUrl, so a new URL builds a new player. prepare() plus
                // playWhenReady makes playback start as soon as the media is buffered.
                val player = remember(mediaUrl) {
                    ExoPlayer.Builder(context).build().apply {
                        setMediaItem(androidx.media3.common.MediaItem.fromUri(mediaUrl))
                        prepare()
                        playWhenReady = true
                    }
                }
                // Releases the player when the dialog leaves composition, or when a new player
                // replaces it after a URL change.
                DisposableEffect(player) { onDispose { player.release() } }
                // The PlayerView comes from a layout resource, and the remembered player is
                // attached to it in the factory.
                AndroidView(
                    factory = { ctx ->
                        (LayoutInflater.from(ctx).inflate(R.layout.view_exo_player, null) as PlayerView).also { it.player = player }
                    },
                    modifier = Modifier.fillMaxSize()
                )
                Row(
                    modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 72.dp),
                    horizontalArrangement = Arrangement.spacedBy(32.dp)
                ) {
                    // Steps back 10 000 ms, clamped at zero; for example, at 4 000 ms it computes
                    // -6 000 and seeks to 0.
                    IconButton(onClick = { player.seekTo((player.currentPosition - 10_000L).coerceAtLeast(0L)) }, content = rewindIconLambda)
                    // Adds 10 000 ms to the current position, for example 12 000 ms becomes 22 000
                    // ms.
                    IconButton(onClick = { player.seekTo(player.currentPosition + 10_000L) }, content = forward10IconLambda)
                }
            } else {
                // Zoom factor and pan offset live only in this image branch and start at 1x and
                // centred.
                var scale by remember { mutableFloatStateOf(1f) }
                var offset by remember { mutableStateOf(Offset.Zero) }
                AsyncImage(
                    model = mediaUrl,
                    contentDescription = title.ifBlank { "Image" },
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(Unit) {
                            // The new scale is the old scale times the gesture's zoom, kept within
                            // 1 to 5; for example, 2 × 1.5 gives 3, and 1.2 × 0.5 gives 0.6,
                            // clamped to 1.
                            detectTransformGestures { _, pan, zoom, _ ->
                                scale = (scale * zoom).coerceIn(1f, 5f)
                                // Pan builds up only while zoomed in; once the scale falls back to
                                // 1, the offset resets to zero so the image is centred again.
                                offset = if (scale > 1f) offset + pan else Offset.Zero
                            }
                        }
                        .pointerInput(Unit) {
                            // A separate pointerInput block, so double-tap detection runs
                            // alongside the transform detector. A double tap restores 1x and no
                            // offset.
                            detectTapGestures(onDoubleTap = {
                                scale = 1f
                                offset = Offset.Zero
                            })
                        }
                        .graphicsLayer(scaleX = scale, scaleY = scale, translationX = offset.x, translationY = offset.y)
                )
                // A pill with fully rounded ends (50 percent corners) on a half-transparent black
                // background, 24 dp above the navigation bar.
                Surface(
                    modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 24.dp),
                    shape = RoundedCornerShape(50),
                    color = Color.Black.copy(alpha = 0.5f),
                    content = pinchHintTextLambda
                )
            }
            // Placed last in the Box, so the top bar draws above the video or image, and it is
            // padded below the status bar.
            Row(
                modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onDismiss, content = mediaBackIconLambda)
                Text(
                    text = title, color = Color.White, fontSize = 14.sp, maxLines = 1,
                    overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f)
                )
                // Hands the same URL and media kind to shareMedia, which decides how to share
                // them.
                IconButton(onClick = { shareMedia(context, mediaUrl, isVideo) }, content = shareIconLambda)
            }
        }
    }
}

/** Shares a web link as text and a local file as a stream through the app's FileProvider. */
private fun shareMedia(context: Context, mediaUrl: String, isVideo: Boolean) {
    // The intent's type and extras are filled in below, depending on whether the URL is a web link
    // or local content.
    val intent = Intent(Intent.ACTION_SEND)
    // The "http" prefix check also matches "https" and any letter case, so such links are sent as
    // plain text.
    if (mediaUrl.startsWith("http", ignoreCase = true)) {
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, mediaUrl)
    } else {
        val uri = if (mediaUrl.startsWith("content://")) Uri.parse(mediaUrl)
        else FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", File(mediaUrl.removePrefix("file://")))
        intent.type = if (isVideo) "video/*" else "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // Gives the receiving app temporary read access to the shared URI, so it can open the
        // stream.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    try {
        // Wrapped in a chooser and started with NEW_TASK, so it can launch from a Context that is
        // not an Activity.
        context.startActivity(Intent.createChooser(intent, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) {
        // When no app can handle the intent or the start fails, the error is only logged and the
        // viewer stays open.
        android.util.Log.e("MediaViewer", "Share failed: ${e.message}")
    }
}

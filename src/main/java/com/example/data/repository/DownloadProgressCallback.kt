/*
 * Turns four-value progress ticks into shared byte counters, a current-task snapshot on the
 * repository and a progress notification. DownloadProgressCallback captures the download's
 * identity, output path and thumbnail once; each invoke forwards them with the tick to
 * publishDownloadProgress. That function writes the counters first, so holders of the same Ref
 * boxes can read the latest counts, then builds the task and notification from one computed media
 * type. Each tick returns Unit.
 */
package com.example.data.repository

import android.graphics.Bitmap
import com.example.data.model.PlatformType
import com.example.util.DownloadNotificationHelper
import com.example.util.GallerySyncHelper
import java.io.File
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Implementing Function4 lets an instance stand in for a (Float, Long, Long, String) -> Any?
 * lambda.
 */
class DownloadProgressCallback(
    val bytesRead: Ref.LongRef,
    val totalBytes: Ref.LongRef,
    val repository: MediaRepository,
    val fileId: Long,
    val url: String,
    val title: String,
    val author: String,
    val extension: String,
    val platform: PlatformType,
    val outputPath: String,
    val thumbnail: Bitmap?,
) : Function4<Float, Long, Long, String, Any?> {
    /**
     * Each progress tick passes every captured field and the four reported values, unchanged, to
     * publishDownloadProgress.
     */
    override fun invoke(progress: Float, downloaded: Long, total: Long, statusMsg: String): Any? =
        publishDownloadProgress(bytesRead, totalBytes, repository, fileId, url, title, author, extension, platform, outputPath, thumbnail, progress, downloaded, total, statusMsg)
}

/**
 * Keeps the reported counters in the shared boxes and publishes the tick as the current task and
 * the progress notification, as downloadFileTask's own muxer callback does. statusMsg is the
 * speed text the muxer reports.
 */
internal fun publishDownloadProgress(
    bytesRead: Ref.LongRef,
    totalBytes: Ref.LongRef,
    repository: MediaRepository,
    fileId: Long,
    url: String,
    title: String,
    author: String,
    extension: String,
    platform: PlatformType,
    outputPath: String,
    thumbnail: Bitmap?,
    progress: Float,
    downloaded: Long,
    total: Long,
    statusMsg: String
): Any? {
    // Each tick replaces the stored values rather than adding to them.
    bytesRead.element = downloaded
    totalBytes.element = total
    // Any kind other than AUDIO or IMAGE falls back to video.
    val mediaType = when (GallerySyncHelper.determineMediaKind(title = title, mediaType = "", extension = extension)) {
        GallerySyncHelper.MediaKind.AUDIO -> "audio"
        GallerySyncHelper.MediaKind.IMAGE -> "photos"
        else -> "video"
    }
    // toInt truncates, so 0.999 shows 99%.
    val percentStr = "${(progress * 100).toInt()}%"
    // 1048576 is 1024 squared, so 5,242,880 bytes prints 5.0 MB; Locale.US keeps a dot as decimal
    // separator.
    val bytesMB = String.format(Locale.US, "%.1f MB", downloaded / 1048576f)
    // A total of zero or less yields a status such as 5.0 MB / HD (40%).
    val totMB = if (total > 0) String.format(Locale.US, "%.1f MB", total / 1048576f) else "HD"
    repository._currentDownloadTask.value = DownloadTask(
        id = fileId,
        fileName = File(outputPath).name,
        title = title,
        platformName = platform.displayName,
        platformType = platform,
        mediaType = mediaType,
        progress = progress,
        downloadedBytes = downloaded,
        totalBytes = total,
        speed = statusMsg,
        status = "$bytesMB / $totMB ($percentStr)",
        statusMessage = "Downloading: $title..."
    )
    // toInt keeps only the low 32 bits of fileId as the notification id.
    DownloadNotificationHelper.showProgressNotification(repository.context, fileId.toInt(), title, platform.displayName, mediaType, (progress * 100).toInt(), statusMsg, thumbnail)
    return Unit
}

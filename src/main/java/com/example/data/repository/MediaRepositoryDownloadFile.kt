/*
 * Fetches one media item into a cache temp file, chosen by the source's scheme: http(s) from the
 * network, content or android.resource URIs through the ContentResolver, and anything else as a
 * local file path. Video that BilibiliDownloaderEngine detects, or that has a paired audio stream,
 * goes to BilibiliMuxerHelper. Other network sources are streamed here. Both network paths publish
 * throttled progress through _currentDownloadTask and a notification. After a non-empty temp file
 * is confirmed, audio requests may have their video track stripped, and the file is saved to the
 * gallery. The temp file is then deleted, DAO rows are pointed at the gallery URI, and a final
 * completed or failed DownloadTask is posted.
 */
package com.example.data.repository

import android.media.MediaExtractor
import android.net.Uri
import android.util.Log
import com.example.data.api.BilibiliDownloaderEngine
import com.example.data.model.PlatformType
import com.example.util.BilibiliMuxerHelper
import com.example.util.DownloadNotificationHelper
import com.example.util.GallerySyncHelper
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import okhttp3.Request

/**
 * Reports its outcome only by replacing _currentDownloadTask and posting notifications. rawUrl is
 * the source and is also the key for the DAO update. finalCover is used when rawUrl is blank.
 * pairedAudioUrl and fallbackVideoUrl override what the engine pairs with the URL. kind only picks
 * the folder label in the completion text.
 */
internal suspend fun MediaRepository.downloadFileTask(
        finalCover: String,
        mediaTypeStr: String,
        finalPlatformName: String,
        taskId: Long,
        finalFileName: String,
        rawUrl: String,
        pairedAudioUrl: String?,
        fallbackVideoUrl: String?,
        isVideo: Boolean,
        mimeType: String,
        isAudio: Boolean,
        cleanExt: String,
        platformType: PlatformType,
        kind: GallerySyncHelper.MediaKind,
        finalTitle: String
    ) {
        // Loaded once and reused for every progress notification and for the completion
        // notification.
        val coverBitmap = DownloadNotificationHelper.loadCoverBitmap(context, finalCover, mediaTypeStr, finalPlatformName)

        // Copy the source media into a temporary cache file
        val tempFile = File(context.cacheDir, "vidnexo_temp_${taskId}_$finalFileName")
        // This is the single success flag read by the failure check after the try block. Each
        // branch sets it only after confirming that the temp file is non-empty.
        var downloadOk = false
        // Written by the muxer callback, the read loops and the copy branch. It becomes the size
        // shown in the final status.
        var downloadedBytes = 0L
        var totalBytes = 0L

        try {
            // Fall back to the cover URL when no media URL was given
            var extractedRawUrl = rawUrl
            // With a blank media URL and a non-blank cover, the cover itself is downloaded.
            // rawUrl, not this value, is still used as the DAO key.
            if (extractedRawUrl.isBlank() && finalCover.isNotBlank()) {
                extractedRawUrl = finalCover
            }

            if (extractedRawUrl.startsWith("http://") || extractedRawUrl.startsWith("https://")) {
                val pairing = BilibiliDownloaderEngine.getStreamPairing(extractedRawUrl)
                // Caller arguments win over the engine's pairing, and a blank string counts as
                // absent at both levels. For example, pairedAudioUrl "" with a pairing audio URL
                // "a" resolves to "a".
                val resolvedPairedAudio = pairedAudioUrl?.takeIf { it.isNotBlank() } ?: pairing?.audioUrl?.takeIf { it.isNotBlank() }
                val resolvedFallbackMp4 = fallbackVideoUrl?.takeIf { it.isNotBlank() } ?: pairing?.fallbackMp4Url?.takeIf { it.isNotBlank() }

                val isActuallyBiliCdn = BilibiliDownloaderEngine.isBilibiliCdnUrl(extractedRawUrl)
                // This is true either by the CDN check or by having any non-blank paired audio. A
                // URL outside that CDN that has paired audio still gets the special headers or the
                // muxer.
                val isBilibili = isActuallyBiliCdn || resolvedPairedAudio.isNullOrBlank() == false

                // Only video goes through the muxer. Audio or images from the same source use the
                // plain download below with the extra headers.
                if (isVideo && isBilibili) {
                    try {
                        // Download the separate Bilibili video/audio streams and mux them into one file
                        val muxedBytes = BilibiliMuxerHelper.downloadAndMuxBilibiliVideo(fastMetadataClient, extractedRawUrl, resolvedPairedAudio, resolvedFallbackMp4, tempFile) { progress, curBytes, totBytes, speedStr ->
                            downloadedBytes = curBytes
                            // The callback writes the outer counters, so they hold the last
                            // reported values if the muxer throws partway.
                            totalBytes = totBytes

                            // progress is a 0..1 fraction, and the percentage is truncated. For
                            // example, 0.437 gives "43%".
                            val percentStr = "${(progress * 100).toInt()}%"
                            // 1048576 is the number of bytes in a MiB, so 5242880 bytes gives "5.0
                            // MB". Locale.US keeps a dot as the decimal separator.
                            val bytesMB = String.format(Locale.US, "%.1f MB", curBytes / 1048576f)
                            // An unknown total (zero or less) is shown as the "HD" label instead
                            // of a size.
                            val totMB = if (totBytes > 0) String.format(Locale.US, "%.1f MB", totBytes / 1048576f) else "HD"

                            // Each update replaces the whole DownloadTask value rather than
                            // changing fields, so collectors see a new object every time.
                            _currentDownloadTask.value = DownloadTask(
                                id = taskId,
                                fileName = finalFileName,
                                title = finalTitle,
                                thumbnailUrl = finalCover,
                                platformName = finalPlatformName,
                                platformType = platformType,
                                mediaType = mediaTypeStr,
                                progress = progress,
                                downloadedBytes = curBytes,
                                totalBytes = totBytes,
                                speed = speedStr,
                                status = "$bytesMB / $totMB ($percentStr)",
                                statusMessage = "Downloading: $finalTitle..."
                            )
                            // taskId is narrowed to Int for the notification id, so only its low
                            // 32 bits identify the notification.
                            DownloadNotificationHelper.showProgressNotification(context, taskId.toInt(), finalTitle, finalPlatformName, mediaTypeStr, (progress * 100).toInt(), speedStr, coverBitmap)
                        }
                        // Success needs a positive muxer result and a non-empty file. The sizes
                        // are then taken from the file on disk, overriding the last callback
                        // values.
                        if (muxedBytes > 0 && tempFile.exists() && tempFile.length() > 0) {
                            totalBytes = tempFile.length()
                            downloadedBytes = totalBytes
                            downloadOk = true
                        }
                    } catch (e: Exception) {
                        // Errors are logged and swallowed. downloadOk stays false, so the shared
                        // failure block below handles cleanup and state.
                        Log.e("MediaRepository", "Media stream download failed: ${e.message}", e)
                    }
                } else {
                    // Plain single-stream download
                    try {
                        // A desktop browser User-Agent is sent for the special path and a mobile
                        // one otherwise. Accept is always a wildcard.
                        val reqBuilder = Request.Builder()
                            .url(extractedRawUrl)
                            .header("User-Agent", if (isBilibili) "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36" else "Mozilla/5.0 (Linux; Android 14; Mobile) AppleWebKit/537.36")
                            .header("Accept", "*/*")
                        // Referer, Origin and the engine's cookie header are added only when
                        // isBilibili is true.
                        if (isBilibili) {
                            reqBuilder.header("Referer", "https://www.bilibili.com/")
                                .header("Origin", "https://www.bilibili.com")
                                .header("Cookie", BilibiliDownloaderEngine.getCookieHeader())
                        }
                        val streamReq = reqBuilder.build()

                        // execute() blocks the calling coroutine's thread until the response
                        // headers arrive.
                        val streamResp = fastMetadataClient.newCall(streamReq).execute()
                        // A non-success response is closed, writes nothing and leaves downloadOk false.
                        if (streamResp.isSuccessful && streamResp.body != null) {
                            val streamBody = streamResp.body!!
                            // OkHttp reports -1 when the length is unknown, so totalBytes can be
                            // -1 here. Later checks only use it when it is above zero.
                            totalBytes = streamBody.contentLength()
                            FileOutputStream(tempFile).use { fos ->
                                streamBody.byteStream().use { streamIn ->
                                    val buffer = ByteArray(16384)
                                    var lastUpdateTime = System.currentTimeMillis()
                                    var bytesSinceLastUpdate = 0L
                                    var bytesRead: Int
                                    // also() stores the read count before the comparison, so -1
                                    // ends the loop without being written.
                                    while (streamIn.read(buffer).also { bytesRead = it } != -1) {
                                        fos.write(buffer, 0, bytesRead)
                                        downloadedBytes += bytesRead.toLong()
                                        bytesSinceLastUpdate += bytesRead.toLong()

                                        val currentTime = System.currentTimeMillis()
                                        // Progress is posted at most once per 250 ms window. A
                                        // transfer that finishes within 250 ms posts no progress
                                        // at all.
                                        if (currentTime - lastUpdateTime >= 250) {
                                            val elapsedMillis = currentTime - lastUpdateTime
                                            // The speed is the MiB received in the window divided
                                            // by the seconds elapsed. For example, 2097152 bytes
                                            // in 500 ms gives 2 / 0.5 = 4.0 MB/s.
                                            val speedMbps = if (elapsedMillis > 0) {
                                                ((bytesSinceLastUpdate / (1024f * 1024f)) / (elapsedMillis / 1000f))
                                            } else {
                                                3.8f
                                            }
                                            // The displayed speed never goes below 1.2, so a
                                            // measured 0.3 shows as "1.2 MB/s".
                                            val speedString = String.format(Locale.US, "%.1f MB/s", speedMbps.coerceAtLeast(1.2f))

                                            // With a known total, progress is clamped to
                                            // 0.05–0.98, so 10 of 1000 bytes shows 5%. An unknown
                                            // total shows a fixed 50%.
                                            val progress = if (totalBytes > 0) {
                                                (downloadedBytes.toFloat() / totalBytes.toFloat()).coerceIn(0.05f, 0.98f)
                                            } else {
                                                0.5f
                                            }

                                            val percentStr = "${(progress * 100).toInt()}%"
                                            val bytesMB = String.format(Locale.US, "%.1f MB", downloadedBytes / 1048576f)
                                            val totMB = if (totalBytes > 0) String.format(Locale.US, "%.1f MB", totalBytes / 1048576f) else "HD"

                                            _currentDownloadTask.value = DownloadTask(
                                                id = taskId,
                                                fileName = finalFileName,
                                                title = finalTitle,
                                                thumbnailUrl = finalCover,
                                                platformName = finalPlatformName,
                                                platformType = platformType,
                                                mediaType = mediaTypeStr,
                                                progress = progress,
                                                downloadedBytes = downloadedBytes,
                                                totalBytes = totalBytes,
                                                speed = speedString,
                                                status = "$bytesMB / $totMB ($percentStr)",
                                                statusMessage = "Downloading: $finalTitle..."
                                            )
                                            DownloadNotificationHelper.showProgressNotification(context, taskId.toInt(), finalTitle, finalPlatformName, mediaTypeStr, (progress * 100).toInt(), speedString, coverBitmap)
                                            // Resetting both values starts a new measurement
                                            // window, so speed reflects only recent throughput.
                                            lastUpdateTime = currentTime
                                            bytesSinceLastUpdate = 0L
                                        }
                                    }
                                    // Flushing happens before use() closes the stream, so all
                                    // buffered bytes reach the file before its size is checked
                                    // below.
                                    fos.flush()
                                }
                            }
                            // Success depends only on a non-empty file. downloadedBytes keeps the
                            // counted total, while totalBytes may remain -1.
                            if (tempFile.exists() && tempFile.length() > 0) {
                                downloadOk = true
                            }
                        } else streamResp.close()
                    } catch (e: Exception) {
                        Log.e("MediaRepository", "Media stream download failed: ${e.message}", e)
                    }
                }
            } else if (extractedRawUrl.startsWith("android.resource://") || extractedRawUrl.startsWith("content://")) {
                val uri = Uri.parse(extractedRawUrl)
                // This path posts no progress. If openInputStream returns null, the block is
                // skipped, no file is written and downloadOk stays false.
                context.contentResolver.openInputStream(uri)?.use { inStream ->
                    FileOutputStream(tempFile).use { outStream ->
                        val buffer = ByteArray(16384)
                        var bytesRead: Int
                        while (inStream.read(buffer).also { bytesRead = it } != -1) {
                            outStream.write(buffer, 0, bytesRead)
                            downloadedBytes += bytesRead.toLong()
                        }
                        outStream.flush()
                    }
                }
                // totalBytes is taken from the file, while downloadedBytes already holds the bytes
                // counted in the loop.
                if (tempFile.exists() && tempFile.length() > 0) {
                    totalBytes = tempFile.length()
                    downloadOk = true
                }
            } else {
                val cleanPath = if (extractedRawUrl.startsWith("file://")) {
                    Uri.parse(extractedRawUrl).path ?: ""
                } else {
                    extractedRawUrl
                }
                val sourceF = File(cleanPath)
                // A missing or empty source leaves downloadOk false, so the failure block runs.
                if (sourceF.exists() && sourceF.length() > 0) {
                    // overwrite = true replaces any leftover temp file with the same task id and
                    // name.
                    sourceF.copyTo(tempFile, overwrite = true)
                    totalBytes = tempFile.length()
                    downloadedBytes = totalBytes
                    downloadOk = true
                }
            }
        } catch (e: Exception) {
            // This catches ContentResolver and file-copy errors. The network branches catch their
            // own errors earlier.
            Log.e("MediaRepository", "Media stream download failed: ${e.message}", e)
        }

        // This is the one failure exit for every source: the temp file is removed and a failed
        // state is posted, with no notification.
        if (!downloadOk || !tempFile.exists() || tempFile.length() <= 0) {
            try { if (tempFile.exists()) tempFile.delete() } catch (_: Exception) {}
            _currentDownloadTask.value = DownloadTask(
                id = taskId,
                fileName = finalFileName,
                title = finalTitle,
                thumbnailUrl = finalCover,
                platformName = finalPlatformName,
                platformType = platformType,
                mediaType = mediaTypeStr,
                progress = 0f,
                isFailed = true,
                statusMessage = "Download failed: Connection or file error"
            )
            return
        }

        // For audio requests, pull the audio track out of files that also carry video
        var actualMimeType = mimeType
        var actualFileName = finalFileName
        var targetAlbumName = "VidNexo"
        // Audio requests probe the tracks of the downloaded file before it is saved.
        if (isAudio) {
            val extractorVideo = MediaExtractor()
            // Any extractor error counts as having no video track, so the file is kept as it is.
            val hasVideoTrack = try {
                extractorVideo.setDataSource(tempFile.absolutePath)
                var foundVideo = false
                for (i in 0 until extractorVideo.trackCount) {
                    val mime = extractorVideo.getTrackFormat(i).getString(android.media.MediaFormat.KEY_MIME) ?: ""
                    if (mime.startsWith("video/")) {
                        foundVideo = true
                        break
                    }
                }
                foundVideo
            } catch (_: Exception) {
                false
            } finally {
                // The finally block releases the extractor whether probing succeeded or threw.
                extractorVideo.release()
            }

            if (hasVideoTrack) {
                // "clip.mp4" becomes "clip.m4a". A name without a dot keeps its whole text, so
                // "clip" becomes "clip.m4a".
                val m4aFileName = actualFileName.substringBeforeLast('.') + ".m4a"
                // The timestamp prefix keeps this name apart from the task's own temp file in the
                // same cache directory.
                val m4aTempFile = File(context.cacheDir, "audio_pure_${System.currentTimeMillis()}_$m4aFileName")
                // When extraction fails, the original file, name and MIME type go to the gallery
                // unchanged.
                val success = GallerySyncHelper.extractAudioTrack(tempFile, m4aTempFile)
                if (success && m4aTempFile.exists() && m4aTempFile.length() > 0) {
                    try { tempFile.delete() } catch (_: Exception) {}
                    // The extracted audio takes over the temp file's path, so the save and delete
                    // steps below need no change.
                    m4aTempFile.renameTo(tempFile)
                    actualFileName = m4aFileName
                    actualMimeType = "audio/mp4"
                    targetAlbumName = "CapSnap"
                    // The size is refreshed so the final status reports the smaller audio-only
                    // file.
                    downloadedBytes = tempFile.length()
                }
            } else {
                // Audio without a video track goes to the alternate album for m4a files or a
                // matching platform. The MIME type changes only when the name ends in .m4a.
                if (cleanExt.equals("m4a", ignoreCase = true) || platformType == PlatformType.SNAPCHAT || finalPlatformName.equals("Snapchat", ignoreCase = true)) {
                    targetAlbumName = "CapSnap"
                    if (actualFileName.endsWith(".m4a", ignoreCase = true)) {
                        actualMimeType = "audio/mp4"
                    }
                }
            }
        }

        // Save to the phone gallery under the target album
        val galleryUri = GallerySyncHelper.saveToPhoneGallery(
            context = context,
            sourceFile = tempFile,
            fileName = actualFileName,
            mimeType = actualMimeType,
            mediaType = mediaTypeStr,
            isVideo = isVideo,
            albumName = targetAlbumName
        )

        // Remove the temporary cache file after copying to phone storage
        try {
            // The temp file is deleted whether or not the gallery save returned a URI.
            tempFile.delete()
        } catch (_: Exception) {}

        // A null URI means the gallery save failed, and the else branch posts the failed state.
        if (galleryUri != null) {
            val resolvedPath = galleryUri.toString()

            try {
                // Rows are matched by the original rawUrl, not by the cover fallback. Errors here
                // are silently ignored.
                downloadDao.updateFileUrlByRemoteUrl(rawUrl, resolvedPath)
                downloadDao.updateLatestFileUrl(resolvedPath)
            } catch (_: Exception) {}

            // Mark the task complete
            val finalSizeMb = String.format(Locale.US, "%.1f MB", downloadedBytes / 1048576f)
            // Both sides use the same size, so 3145728 bytes gives "3.0 MB / 3.0 MB (100%)".
            val finalStatus = "$finalSizeMb / $finalSizeMb (100%)"

            // kind, not isAudio, picks the folder label. AUDIO maps to Music, IMAGE to Pictures
            // and anything else to Movies. The label is only shown in the status text.
            val folderName = when (kind) {
                GallerySyncHelper.MediaKind.AUDIO -> "Music/$targetAlbumName"
                GallerySyncHelper.MediaKind.IMAGE -> "Pictures/$targetAlbumName"
                else -> "Movies/$targetAlbumName"
            }

            val completeTxt = "✓ Saved to $folderName & Gallery"

            // The completed state uses actualFileName, which may now end in .m4a, and sets the
            // total equal to the downloaded size.
            _currentDownloadTask.value = DownloadTask(
                id = taskId,
                fileName = actualFileName,
                title = finalTitle,
                thumbnailUrl = finalCover,
                platformName = finalPlatformName,
                platformType = platformType,
                mediaType = mediaTypeStr,
                progress = 1.0f,
                downloadedBytes = downloadedBytes,
                totalBytes = downloadedBytes,
                speed = "Complete",
                status = finalStatus,
                isCompleted = true,
                statusMessage = completeTxt,
                localFileUrl = resolvedPath
            )

            if (resolvedPath.isNotBlank()) {
                // Point the stored download entry at the saved local copy
                try {
                    downloadDao.updateFileUrlByRemoteUrl(rawUrl, resolvedPath)
                    downloadDao.updateLatestFileUrl(resolvedPath)
                } catch (e: Exception) {
                    // Unlike the earlier attempt, failures of this update are logged as a warning.
                    Log.w("MediaRepository", "Failed updating download entity with local path: ${e.message}")
                }
                DownloadNotificationHelper.showCompleteNotification(context, taskId.toInt(), finalTitle, finalPlatformName, mediaTypeStr, actualFileName, coverBitmap, resolvedPath)
            } else {
                // Both branches post the same completion notification, so a blank path still
                // produces it.
                DownloadNotificationHelper.showCompleteNotification(context, taskId.toInt(), finalTitle, finalPlatformName, mediaTypeStr, actualFileName, coverBitmap, resolvedPath)
            }
        } else {
            // On failure
            _currentDownloadTask.value = DownloadTask(
                id = taskId,
                fileName = finalFileName,
                title = finalTitle,
                thumbnailUrl = finalCover,
                platformName = finalPlatformName,
                platformType = platformType,
                mediaType = mediaTypeStr,
                progress = 0f,
                isFailed = true,
                statusMessage = "Failed to save media to phone storage"
            )
        }
    }

/*
 * Downloads Bilibili media over OkHttp with browser-like headers plus the session cookie from
 * BilibiliDownloaderEngine. It joins separate DASH video and audio streams into one MP4 using the
 * platform MediaExtractor and MediaMuxer. downloadAndMuxBilibiliVideo drives the flow: video into
 * a temporary file, then audio, then muxing. On a failed step it tries fallbackMp4Url or falls
 * back to the video-only file. Every transfer goes through downloadSingleStream, which maps its
 * progress onto a slice of one shared 0..1 range so the caller sees a single continuous bar.
 */
package com.example.util

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import com.example.data.api.BilibiliDownloaderEngine
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.Locale
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Bilibili DASH: video + audio are separate CDN streams.
 * Downloads both tracks then muxes into one MP4 file without ffmpeg.
 */
object BilibiliMuxerHelper {

    private const val TAG = "BilibiliMuxerHelper"

    /**
     * Every download request is built here, so each call sends the bilibili.com Referer and Origin
     * and the current cookie header.
     */
    fun buildBilibiliMediaRequest(url: String): Request {
        return Request.Builder()
            .url(url)
            .header(
                "User-Agent",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
            )
            .header("Referer", "https://www.bilibili.com/")
            .header("Origin", "https://www.bilibili.com")
            .header("Accept", "*/*")
            .header("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8")
            .header("Connection", "keep-alive")
            .header("Cookie", BilibiliDownloaderEngine.getCookieHeader())
            .build()
    }

    /**
     * Returns the byte size of the final file, or the downloaded byte count when a stream is
     * written straight to outputFile. Returns -1 when the video fails and no fallback URL is
     * given. The temporary stream files are created in outputFile's parent directory.
     */
    fun downloadAndMuxBilibiliVideo(
        httpClient: OkHttpClient,
        videoUrl: String,
        audioUrl: String?,
        fallbackMp4Url: String?,
        outputFile: File,
        onProgress: (progress: Float, downloaded: Long, total: Long, speed: String) -> Unit
    ): Long {
        // No audio URL, or one equal to the video URL, means a single complete stream. It is
        // written directly to outputFile over the default 0.05–0.98 progress range.
        if (audioUrl.isNullOrBlank() || audioUrl == videoUrl) {
            // No separate audio — download single stream
            return downloadSingleStream(httpClient, videoUrl, outputFile, onProgress = onProgress)
        }

        // This check sits before the try, so the throw happens before any temporary file exists.
        val cacheDir = outputFile.parentFile
            ?: throw IllegalStateException("Missing parent directory")
        // One nanoTime token names both temporary files, which keeps calls sharing a directory
        // from colliding.
        val token = System.nanoTime()
        val videoTmp = File(cacheDir, "bili_v_${token}.m4s")
        val audioTmp = File(cacheDir, "bili_a_${token}.m4s")

        try {
            // Progress slices are video 0.05–0.72, audio 0.72–0.88, muxing 0.92 and finalizing
            // 0.99. Half the video reports 0.05 + 0.67 × 0.5 = 0.385.
            val videoBytes = downloadSingleStream(
                httpClient, videoUrl, videoTmp,
                progressStart = 0.05f, progressEnd = 0.72f, onProgress
            )
            // Without video there is nothing to mux, so the fallback MP4 becomes the result, or -1
            // if there is none.
            if (videoBytes <= 0L || !videoTmp.exists()) {
                return if (!fallbackMp4Url.isNullOrBlank()) {
                    downloadSingleStream(
                        httpClient, fallbackMp4Url, outputFile,
                        progressStart = 0.05f, progressEnd = 0.98f, onProgress
                    )
                } else -1L
            }

            val audioBytes = downloadSingleStream(
                httpClient, audioUrl, audioTmp,
                progressStart = 0.72f, progressEnd = 0.88f, onProgress
            )
            // If audio fails and the fallback also fails, the result is the video track alone,
            // copied without audio.
            if (audioBytes <= 0L || !audioTmp.exists()) {
                if (!fallbackMp4Url.isNullOrBlank()) {
                    val fb = downloadSingleStream(
                        httpClient, fallbackMp4Url, outputFile,
                        progressStart = 0.5f, progressEnd = 0.98f, onProgress
                    )
                    if (fb > 0L) return fb
                }
                videoTmp.copyTo(outputFile, overwrite = true)
                return outputFile.length()
            }

            // Muxing has no byte-level progress, so downloaded and total both report the combined
            // stream size.
            onProgress(0.92f, videoBytes + audioBytes, videoBytes + audioBytes, "Muxing MP4...")
            val muxed = muxDashTracksToMp4(videoTmp, audioTmp, outputFile)
            if (muxed && outputFile.exists() && outputFile.length() > 0L) {
                onProgress(0.99f, outputFile.length(), outputFile.length(), "Finalizing...")
                return outputFile.length()
            }

            // A failed mux can leave a partial file. It is removed before the fallback so it is
            // not returned as a result.
            if (outputFile.exists()) outputFile.delete()
            if (!fallbackMp4Url.isNullOrBlank()) {
                val fb = downloadSingleStream(
                    httpClient, fallbackMp4Url, outputFile,
                    progressStart = 0.5f, progressEnd = 0.98f, onProgress
                )
                if (fb > 0L) return fb
            }

            // This is the last resort: the file has video but no audio.
            videoTmp.copyTo(outputFile, overwrite = true)
            return outputFile.length()
        } finally {
            // This runs on every return and exception path. runCatching keeps a failed delete from
            // replacing the result or the exception in flight.
            runCatching { if (videoTmp.exists()) videoTmp.delete() }
            runCatching { if (audioTmp.exists()) audioTmp.delete() }
        }
    }

    /**
     * Streams the URL into targetFile in 16 KiB chunks and returns the bytes read. It returns -1
     * on a non-success status, a missing body, an empty file or any exception.
     */
    fun downloadSingleStream(
        httpClient: OkHttpClient,
        url: String,
        targetFile: File,
        progressStart: Float = 0.05f,
        progressEnd: Float = 0.98f,
        onProgress: (progress: Float, downloaded: Long, total: Long, speed: String) -> Unit
    ): Long {
        return try {
            httpClient.newCall(buildBilibiliMediaRequest(url)).execute().use { response ->
                val body = if (response.isSuccessful) response.body else null
                if (body == null) {
                    Log.w(TAG, "Stream request failed (${response.code}) for $url")
                    // This is a non-local return from downloadSingleStream, and use still closes
                    // the response.
                    return -1L
                }
                // contentLength is -1 when no length is sent. Stream progress then stays at 0.5,
                // midway in the caller's slice.
                val totalBytes = body.contentLength()
                var downloadedBytes = 0L
                var windowBytes = 0L
                var windowStart = System.currentTimeMillis()

                // FileOutputStream truncates any existing target file before writing.
                FileOutputStream(targetFile).use { output ->
                    body.byteStream().use { input ->
                        val buffer = ByteArray(16 * 1024)
                        // Callbacks fire at most once per 250 ms window. A final stretch shorter
                        // than that produces no callback, so the slice's end value may not be
                        // reported.
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                            downloadedBytes += read
                            windowBytes += read
                            val now = System.currentTimeMillis()
                            val windowMillis = now - windowStart
                            if (windowMillis >= 250L) {
                                // Speed is the window's bytes divided by its duration: 2 MiB over
                                // 500 ms gives 4.0 MB/s.
                                val speedMbps = (windowBytes / (1024f * 1024f)) / (windowMillis / 1000f)
                                val speedText = String.format(Locale.US, "%.1f MB/s", speedMbps.coerceAtLeast(1.2f))
                                val streamProgress = if (totalBytes > 0L) {
                                    (downloadedBytes.toFloat() / totalBytes).coerceIn(0f, 1f)
                                } else 0.5f
                                // The stream fraction is scaled into the caller's slice. In
                                // 0.72–0.88 at 25 % this gives 0.72 + 0.16 × 0.25 = 0.76.
                                val overall = progressStart + (progressEnd - progressStart) * streamProgress
                                onProgress(overall, downloadedBytes, totalBytes, speedText)
                                windowBytes = 0L
                                windowStart = now
                            }
                        }
                        output.flush()
                    }
                }
                // An empty file counts as a failure even after a successful status.
                if (targetFile.exists() && targetFile.length() > 0L) downloadedBytes else -1L
            }
        } catch (e: Exception) {
            Log.e(TAG, "downloadSingleStream failed: ${e.message}", e)
            -1L
        }
    }

    /**
     * Returns true only if each file has a track of the right type and every sample is written. It
     * writes all video samples first and then all audio samples, with no interleaving by time.
     */
    private fun muxDashTracksToMp4(
        videoFile: File,
        audioFile: File,
        outputFile: File
    ): Boolean {
        val videoExtractor = MediaExtractor()
        val audioExtractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        var started = false
        try {
            videoExtractor.setDataSource(videoFile.absolutePath)
            var videoTrackIndex = -1
            var videoFormat: MediaFormat? = null
            // Only the first track whose MIME type starts with "video/" is used. The audio loop
            // below does the same for "audio/".
            for (i in 0 until videoExtractor.trackCount) {
                val format = videoExtractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME).orEmpty()
                if (mime.startsWith("video/")) {
                    videoTrackIndex = i
                    videoFormat = format
                    break
                }
            }
            if (videoTrackIndex < 0 || videoFormat == null) return false
            videoExtractor.selectTrack(videoTrackIndex)

            audioExtractor.setDataSource(audioFile.absolutePath)
            var audioTrackIndex = -1
            var audioFormat: MediaFormat? = null
            for (i in 0 until audioExtractor.trackCount) {
                val format = audioExtractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME).orEmpty()
                if (mime.startsWith("audio/")) {
                    audioTrackIndex = i
                    audioFormat = format
                    break
                }
            }
            if (audioTrackIndex < 0 || audioFormat == null) return false
            audioExtractor.selectTrack(audioTrackIndex)

            // Both tracks must be added before start, and the formats are passed through
            // unchanged.
            muxer = MediaMuxer(outputFile.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            val videoOut = muxer.addTrack(videoFormat)
            val audioOut = muxer.addTrack(audioFormat)
            muxer.start()
            // stop is only valid after start, and finally relies on this flag to know whether to
            // call it.
            started = true

            // One direct buffer is reused for every sample of both tracks, so each sample must fit
            // within 2 MiB.
            val buffer = ByteBuffer.allocateDirect(2 * 1024 * 1024)
            val info = MediaCodec.BufferInfo()

            var lastVideoUs = 0L
            while (true) {
                buffer.clear()
                val size = videoExtractor.readSampleData(buffer, 0)
                if (size < 0) break
                // Timestamps are kept non-decreasing: sample times 0, 40000, 33000 are written as
                // 0, 40000, 40000.
                val sampleUs = videoExtractor.sampleTime.coerceAtLeast(lastVideoUs)
                lastVideoUs = sampleUs
                info.offset = 0
                info.size = size
                info.presentationTimeUs = sampleUs
                // Extractor flags and codec buffer flags are separate constant sets, so they are
                // translated.
                info.flags = videoExtractor.sampleFlags.toCodecBufferFlags()
                muxer.writeSampleData(videoOut, buffer, info)
                videoExtractor.advance()
            }

            // The clamp restarts at 0 because timestamps are checked per track.
            var lastAudioUs = 0L
            while (true) {
                buffer.clear()
                val size = audioExtractor.readSampleData(buffer, 0)
                if (size < 0) break
                val sampleUs = audioExtractor.sampleTime.coerceAtLeast(lastAudioUs)
                lastAudioUs = sampleUs
                info.offset = 0
                info.size = size
                info.presentationTimeUs = sampleUs
                info.flags = audioExtractor.sampleFlags.toCodecBufferFlags()
                muxer.writeSampleData(audioOut, buffer, info)
                audioExtractor.advance()
            }
            // The finally block still runs after this return, stopping the muxer, which completes
            // the file. The caller checks the file size as well.
            return true
        } catch (e: Exception) {
            Log.e(TAG, "MediaMuxer failed: ${e.message}", e)
            return false
        } finally {
            // Each release has its own try, so one failure does not skip the remaining cleanup.
            try {
                if (started) muxer?.stop()
            } catch (_: Exception) {}
            try {
                muxer?.release()
            } catch (_: Exception) {}
            try {
                videoExtractor.release()
            } catch (_: Exception) {}
            try {
                audioExtractor.release()
            } catch (_: Exception) {}
        }
    }

    /**
     * Only the sync and partial-frame bits carry over, and any other extractor flag is dropped.
     */
    private fun Int.toCodecBufferFlags(): Int {
        var flags = 0
        if (this and MediaExtractor.SAMPLE_FLAG_SYNC != 0) {
            flags = flags or MediaCodec.BUFFER_FLAG_KEY_FRAME
        }
        if (this and MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME != 0) {
            flags = flags or MediaCodec.BUFFER_FLAG_PARTIAL_FRAME
        }
        return flags
    }
}

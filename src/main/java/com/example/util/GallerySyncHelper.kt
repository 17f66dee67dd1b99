package com.example.util

import android.content.ContentValues
import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import java.io.File
import java.nio.ByteBuffer

/**
 * Sorts downloads into audio, image or video, saves them into the phone's media collections
 * (Movies/, Music/ or Pictures/ plus the album) and removes them again.
 */
object GallerySyncHelper {

    private const val TAG = "GallerySyncHelper"

    /**
     * Every classification ends in exactly one of these, and VIDEO is what is left when nothing
     * points to audio or an image.
     */
    enum class MediaKind { AUDIO, IMAGE, VIDEO }

    /**
     * Entries are lower case with no dot, because determineMediaKind strips the dot and lowercases
     * before it looks an extension up.
     */
    private val audioExtensions = setOf("mp3", "m4a", "aac", "wav", "ogg", "opus", "flac")
    private val imageExtensions = setOf("jpg", "jpeg", "png", "webp", "gif", "heic")

    /**
     * The extension decides first (a blank one is taken from the title's last dot), then the media
     * type's wording; anything else is video.
     */
    fun determineMediaKind(title: String, mediaType: String, extension: String): MediaKind {
        // Example: ".MP3" becomes "mp3"; a blank extension with title "song.FLAC" becomes "flac";
        // a title with no dot gives "", which leaves the choice to mediaType.
        val ext = extension.removePrefix(".").ifBlank { title.substringAfterLast('.', "") }.lowercase()
        val type = mediaType.lowercase()
        // Audio is tested first, so extension "mp3" with mediaType "image" is AUDIO, and "jpg"
        // with mediaType "music" is also AUDIO.
        return when {
            ext in audioExtensions || type.contains("audio") || type.contains("music") -> MediaKind.AUDIO
            ext in imageExtensions || type.contains("photo") || type.contains("image") -> MediaKind.IMAGE
            else -> MediaKind.VIDEO
        }
    }

    /** MIME type from the file name's extension, else the kind's usual type. */
    fun resolveMimeType(fileName: String, mediaType: String, kind: MediaKind): String {
        // Only the text after the last dot counts, so "clip" with no dot gives "" and falls
        // through to the kind-based default.
        return when (fileName.substringAfterLast('.', "").lowercase()) {
            "mp4", "m4v" -> "video/mp4"
            "webm" -> "video/webm"
            "mkv" -> "video/x-matroska"
            "mov" -> "video/quicktime"
            "mp3" -> "audio/mpeg"
            "m4a" -> "audio/mp4"
            "aac" -> "audio/aac"
            "wav" -> "audio/wav"
            "ogg", "opus" -> "audio/ogg"
            "flac" -> "audio/flac"
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "webp" -> "image/webp"
            "gif" -> "image/gif"
            "heic" -> "image/heic"
            else -> when (kind) {
                // With an unknown extension, AUDIO and IMAGE get their commonest type. VIDEO
                // passes mediaType through only if it already starts with "image/" or "audio/", so
                // mediaType "image/png" gives "image/png" and "video" gives "video/mp4".
                MediaKind.AUDIO -> "audio/mpeg"
                MediaKind.IMAGE -> "image/jpeg"
                else -> if (mediaType.startsWith("image/") || mediaType.startsWith("audio/")) mediaType else "video/mp4"
            }
        }
    }

    /**
     * Removes a saved download: content:// through the resolver, file:// and plain paths from the
     * file system. A web URL or a blank value is no file here, so it gives false.
     */
    fun deleteMediaFilePermanently(context: Context, fileUrl: String, title: String, mediaType: String): Boolean {
        // A blank value or a web URL is not a local item, so nothing is touched.
        if (fileUrl.isBlank() || fileUrl.startsWith("http://") || fileUrl.startsWith("https://")) return false
        return try {
            if (fileUrl.startsWith("content://")) {
                // Success means the resolver reported at least one removed row; zero rows gives
                // false.
                context.contentResolver.delete(Uri.parse(fileUrl), null, null) > 0
            } else {
                val path = if (fileUrl.startsWith("file://")) Uri.parse(fileUrl).path ?: "" else fileUrl
                val file = File(path)
                // A missing file gives false without calling delete.
                file.exists() && file.delete()
            }
        } catch (e: Exception) {
            // Any exception is logged and turned into false; title and mediaType are used only in
            // this message.
            Log.w(TAG, "Could not delete $mediaType '$title': ${e.message}")
            false
        }
    }

    /** Copies the first audio track of src into dst (an .m4a container). */
    fun extractAudioTrack(src: File, dst: File): Boolean {
        // The extractor is created before the try so the finally block can release it on every
        // path. The muxer stays null until an audio track is found.
        val extractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        return try {
            extractor.setDataSource(src.absolutePath)
            // This picks the first track whose MIME type starts with "audio/", so a
            // video-then-audio file uses track 1. With no such track, the early return still runs
            // the finally block.
            val trackIndex = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: return false
            val format = extractor.getTrackFormat(trackIndex)
            extractor.selectTrack(trackIndex)
            val mux = MediaMuxer(dst.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            muxer = mux
            // MediaMuxer needs every track added before start().
            val outTrack = mux.addTrack(format)
            mux.start()
            // The buffer must hold the largest sample. If the format gives no maximum, 1024 * 1024
            // = 1,048,576 bytes is used.
            val bufferSize = if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 1024 * 1024
            val buffer = ByteBuffer.allocate(bufferSize)
            val info = MediaCodec.BufferInfo()
            while (true) {
                // readSampleData writes from offset 0, so each pass starts from a cleared buffer.
                buffer.clear()
                val size = extractor.readSampleData(buffer, 0)
                // A negative size means the extractor has no more samples.
                if (size < 0) break
                // Position 0 and limit size make the muxer take exactly the bytes just read.
                buffer.position(0)
                buffer.limit(size)
                // The sample keeps the extractor's timestamp, and a sync sample is marked as a key
                // frame in the muxer's terms.
                info.set(0, size, extractor.sampleTime, if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0)
                mux.writeSampleData(outTrack, buffer, info)
                // advance() returns false after the last sample, which ends the copy even if no
                // negative read was seen.
                if (!extractor.advance()) break
            }
            // stop() finalizes the container. Success then also requires dst to exist with a
            // non-zero length.
            mux.stop()
            dst.exists() && dst.length() > 0
        } catch (e: Exception) {
            Log.e(TAG, "Audio extraction failed: ${e.message}", e)
            false
        } finally {
            // An error from releasing the muxer is swallowed so the extractor below is still
            // released.
            try { muxer?.release() } catch (_: Exception) {}
            extractor.release()
        }
    }

    /**
     * Copies sourceFile into the media collection that its MIME type belongs to, under
     * Movies/, Music/ or Pictures/ and the album. Returns the saved item's Uri, or null.
     */
    fun saveToPhoneGallery(
        context: Context,
        sourceFile: File,
        fileName: String,
        mimeType: String,
        mediaType: String,
        isVideo: Boolean,
        albumName: String
    ): Uri? {
        // The MIME prefix wins, then the isVideo flag, then determineMediaKind on the file name,
        // with a blank extension so it is taken from the name. Example: "application/octet-stream"
        // with "a.mp3" gives AUDIO and lands under Music/.
        val kind = when {
            mimeType.startsWith("audio/") -> MediaKind.AUDIO
            mimeType.startsWith("image/") -> MediaKind.IMAGE
            mimeType.startsWith("video/") || isVideo -> MediaKind.VIDEO
            else -> determineMediaKind(fileName, mediaType, "")
        }
        val baseDir = when (kind) {
            MediaKind.AUDIO -> Environment.DIRECTORY_MUSIC
            MediaKind.IMAGE -> Environment.DIRECTORY_PICTURES
            else -> Environment.DIRECTORY_MOVIES
        }
        return try {
            // From Android 10 the item goes through MediaStore with a relative path. Earlier
            // versions copy straight into the public directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val collection = when (kind) {
                    MediaKind.AUDIO -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    MediaKind.IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    else -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                }
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    // Example: a video in album "X" is stored under "Movies/X".
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "$baseDir/$albumName")
                    // IS_PENDING 1 keeps the item hidden while its bytes are written; the update
                    // after the copy sets it back to 0.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
                val resolver = context.contentResolver
                // A failed insert returns null before anything is written.
                val uri = resolver.insert(collection, values) ?: return null
                val out = resolver.openOutputStream(uri)
                // Without an output stream, the new row is deleted so no empty pending item
                // remains.
                if (out == null) {
                    resolver.delete(uri, null, null)
                    return null
                }
                // Both streams are closed by use even if the copy throws.
                out.use { o -> sourceFile.inputStream().use { it.copyTo(o) } }
                resolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
                uri
            } else {
                // mkdirs creates the album folder and any missing parents.
                val dir = File(Environment.getExternalStoragePublicDirectory(baseDir), albumName)
                if (!dir.exists()) dir.mkdirs()
                val target = File(dir, fileName)
                // A file of the same name in the album is replaced.
                sourceFile.copyTo(target, overwrite = true)
                Uri.fromFile(target)
            }
        } catch (e: Exception) {
            // Any failure on either path is logged and gives null.
            Log.e(TAG, "Saving $fileName to the gallery failed: ${e.message}", e)
            null
        }
    }
}

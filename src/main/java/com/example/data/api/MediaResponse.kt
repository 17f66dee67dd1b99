/*
 * Holds one decoded media reply and picks usable values from its overlapping fields. Every field
 * is optional with a default, so absent keys decode to null or false. The computed properties
 * check candidates in a fixed order and skip null or blank strings. allImagesList merges the image
 * lists, and the has flags build on these picks. Each property is recomputed on every access.
 */
package com.example.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MediaResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val title: String? = null,
    val author: String? = null,
    val platform: String? = null,
    val duration: Double? = null,
    @Json(name = "media_type") val mediaType: String? = null,

    // Thumbnails
    val thumbnail: String? = null,
    val cover: String? = null,
    @Json(name = "thumbnail_url") val thumbnailUrl: String? = null,

    // Lists of images
    val images: List<String>? = null,
    @Json(name = "image_urls") val imageUrls: List<String>? = null,
    @Json(name = "image_download_urls") val imageDownloadUrls: List<String>? = null,

    // Playback and download URLs
    @Json(name = "play_url") val playUrl: String? = null,
    @Json(name = "audio_play_url") val audioPlayUrl: String? = null,
    @Json(name = "video_download_url") val videoDownloadUrl: String? = null,
    @Json(name = "audio_download_url") val audioDownloadUrl: String? = null,
    @Json(name = "video_1080_url") val video1080Url: String? = null,
    @Json(name = "video_720_url") val video720Url: String? = null,
    @Json(name = "video_480_url") val video480Url: String? = null,
    @Json(name = "paired_audio_url") val pairedAudioUrl: String? = null,
    @Json(name = "fallback_mp4_url") val fallbackMp4Url: String? = null,
    @Json(name = "preview_30s_url") val preview30sUrl: String? = null,

    val filename: String? = null,
    val source: String? = null
) {
    val bestThumbnail: String?
        get() {
            // A blank thumbnail falls through, so thumbnail "" and cover "c.jpg" yields "c.jpg";
            // imageDownloadUrls is never checked here.
            return thumbnail?.takeIf { it.isNotBlank() }
                ?: cover?.takeIf { it.isNotBlank() }
                ?: thumbnailUrl?.takeIf { it.isNotBlank() }
                ?: images?.firstOrNull { it.isNotBlank() }
                ?: imageUrls?.firstOrNull { it.isNotBlank() }
        }

    val bestVideoUrl: String?
        get() {
            // Only these two fields are tried; the quality-specific and fallback URLs never feed
            // bestVideoUrl or hasRealVideo.
            return playUrl?.takeIf { it.isNotBlank() }
                ?: videoDownloadUrl?.takeIf { it.isNotBlank() }
        }

    val bestAudioUrl: String?
        get() {
            return audioPlayUrl?.takeIf { it.isNotBlank() }
                ?: audioDownloadUrl?.takeIf { it.isNotBlank() }
        }

    val allImagesList: List<String>
        get() {
            // First appearance order is kept across the three lists, so images [a, ""] and
            // imageUrls [a, b] give [a, b].
            val result = mutableListOf<String>()
            (images ?: emptyList()).forEach { if (it.isNotBlank() && !result.contains(it)) result.add(it) }
            (imageUrls ?: emptyList()).forEach { if (it.isNotBlank() && !result.contains(it)) result.add(it) }
            (imageDownloadUrls ?: emptyList()).forEach { if (it.isNotBlank() && !result.contains(it)) result.add(it) }
            // The thumbnail is used only when no list contributes an entry, so it adds at most one
            // item.
            if (result.isEmpty()) {
                bestThumbnail?.takeIf { it.isNotBlank() }?.let { result.add(it) }
            }
            return result
        }

    val hasRealVideo: Boolean
        get() = !bestVideoUrl.isNullOrBlank()

    val hasRealAudio: Boolean
        get() = !bestAudioUrl.isNullOrBlank()

    /**
     * This needs two distinct non-blank URLs; a lone thumbnail fallback never makes it true.
     */
    val hasMultipleImages: Boolean
        get() = allImagesList.size > 1
}

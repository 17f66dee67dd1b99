/*
 * Turns a user-supplied link into a MediaResponse by walking a fixed chain of sources: the
 * response cache, a pass-through for direct video files, an offline preset, dedicated extractors
 * for Bilibili, CapCut, Snapchat and Spotify, and finally a general API with preset and generic
 * fallbacks. Both functions extend MediaRepository and share its responseCache, preset lookup,
 * network check, extractors and apiKey. The public entry moves to the IO dispatcher and delegates
 * to the private chain, whose first matching branch returns. Each newly built successful response
 * is put into responseCache under the resolved URL, so a repeat request stops at the cache check.
 * Every extractor call has its own timeout; timeouts and exceptions become failures, while
 * CancellationException is rethrown so cancelling the caller ends the chain.
 */
package com.example.data.repository

import android.util.Log
import com.example.data.api.BilibiliDownloaderEngine
import com.example.data.api.MediaResponse
import com.example.data.model.PlatformType
import com.example.engine.ExtractedMedia
import com.example.engine.SnapchatDownloaderEngine
import com.example.engine.spotify.SpotifyDownloaderEngine
import com.example.engine.spotify.SpotifyTrackResult
import com.example.util.UrlExtractorUtil
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

suspend fun MediaRepository.fetchFromApi(url: String): Result<MediaResponse> =
    // The chain copies files and makes blocking calls, so it runs on the IO dispatcher.
    withContext(Dispatchers.IO) { fetchFromApiChain(url) }

private suspend fun MediaRepository.fetchFromApiChain(url: String): Result<MediaResponse> {
    // The cache key and all later checks use this resolved form, so different inputs that resolve
    // to the same link share one cache entry.
    val resolvedUrl = UrlExtractorUtil.resolveInputToUrl(url)
    // An unresolvable input fails before the cache, the network or any extractor is touched.
    if (resolvedUrl.isEmpty()) {
        return Result.failure(Exception("Please provide a valid media link."))
    }

    responseCache.get(resolvedUrl)?.let { return Result.success(it) }

    // Direct media URL pass-through
    val normLower = resolvedUrl.lowercase(Locale.ROOT).substringBefore('?')
    if (normLower.endsWith(".mp4") || normLower.endsWith(".mov") || normLower.endsWith(".webm") || normLower.endsWith(".m4v")) {
        val directTitle = resolvedUrl.substringAfterLast("/").substringBefore("?").ifBlank { "Direct Video Stream" }
        // Playback and both download URLs all point at the same file, and the filename carries the
        // current time in milliseconds.
        val respDirect = MediaResponse(
            ok = true,
            title = directTitle,
            author = "@direct_media",
            platform = "Direct Video",
            duration = null,
            mediaType = "video",
            cover = "https://images.unsplash.com/photo-1518770660439-4636190af475?w=800&auto=format&fit=crop&q=80",
            images = emptyList(),
            imageUrls = emptyList(),
            playUrl = resolvedUrl,
            audioPlayUrl = resolvedUrl,
            videoDownloadUrl = resolvedUrl,
            audioDownloadUrl = resolvedUrl,
            filename = "video_${System.currentTimeMillis()}.mp4"
        )
        responseCache.put(resolvedUrl, respDirect)
        return Result.success(respDirect)
    }

    // The preset is looked up once and reused as the offline answer, the CapCut audio fallback,
    // the timeout choice for the general API and the last fallback before generic extraction.
    val preset = getOfflinePresetMedia(resolvedUrl)

    // When offline, only a preset can answer; no extractor is attempted.
    if (!isNetworkAvailable()) {
        if (preset != null) {
            responseCache.put(resolvedUrl, preset)
            return Result.success(preset)
        }
        return Result.failure(Exception("You are currently offline. Please connect to Wi-Fi or mobile data to fetch new links."))
    }

    // Bilibili is tested before detectPlatform, so these links never reach the CapCut, Snapchat,
    // Spotify or general API branches.
    if (BilibiliDownloaderEngine.isBilibiliUrl(resolvedUrl)) {
        val bilibiliResult: Result<MediaResponse> = try {
            // A timeout yields null, which becomes a failure. Thrown exceptions become failures
            // too, so the backup below gets a chance; only a cancelled caller stops the chain.
            withTimeoutOrNull(30000L) {
                extractBilibili(resolvedUrl)
            } ?: Result.failure(Exception("Bilibili extraction timed out. Please try again."))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        if (bilibiliResult.isSuccess) {
            val response = bilibiliResult.getOrThrow()
            responseCache.put(resolvedUrl, response)
            return Result.success(response)
        }
        // The backup gets 25 seconds; a timeout or an exception both end up as null and are
        // treated as no result.
        val backupResult = try {
            withTimeoutOrNull(25000L) { extractApiBackup(resolvedUrl) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        if (backupResult != null && backupResult.isSuccess) {
            val backupResp = backupResult.getOrThrow()
            // A backup success counts only if it is marked ok and carries a play or download URL;
            // otherwise the primary failure is returned.
            if (backupResp.ok && (!backupResp.playUrl.isNullOrBlank() || !backupResp.videoDownloadUrl.isNullOrBlank())) {
                val enriched = enrichMediaResponse(resolvedUrl, backupResp)
                responseCache.put(resolvedUrl, enriched)
                return Result.success(enriched)
            }
        }
        // The reported error is the primary extractor's, not the backup's.
        return Result.failure(bilibiliResult.exceptionOrNull() ?: Exception("Unable to extract Bilibili video from this link."))
    }

    val platform = detectPlatform(resolvedUrl)

    if (platform == PlatformType.CAPCUT) {
        val capcutResult: Result<ExtractedMedia> = try {
            withTimeoutOrNull(30000L) { extractCapcut(resolvedUrl) }
                ?: Result.failure(Exception("CapCut extraction timed out. Please try again."))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

        if (capcutResult.isSuccess) {
            val capcutMedia = capcutResult.getOrThrow()
            // The HD URL is preferred; audio falls back from the extracted track to the preset's
            // audio and then to the video itself, e.g. with no audioUrl and no preset,
            // audioPlayUrl equals hdVideoUrl.
            val primaryVideo = capcutMedia.hdVideoUrl ?: capcutMedia.sdVideoUrl
            val capcutResponse = MediaResponse(
                ok = true,
                title = capcutMedia.title,
                author = capcutMedia.author,
                platform = "CapCut",
                cover = capcutMedia.coverUrl,
                thumbnail = capcutMedia.coverUrl,
                duration = capcutMedia.duration.toDouble(),
                audioPlayUrl = capcutMedia.audioUrl ?: preset?.audioPlayUrl ?: primaryVideo,
                videoDownloadUrl = primaryVideo,
                audioDownloadUrl = capcutMedia.audioUrl ?: preset?.audioDownloadUrl ?: primaryVideo,
                playUrl = capcutMedia.hdVideoUrl ?: primaryVideo,
                video720Url = capcutMedia.sdVideoUrl ?: primaryVideo
            )
            val enriched = enrichMediaResponse(resolvedUrl, capcutResponse)
            responseCache.put(resolvedUrl, enriched)
            return Result.success(enriched)
        }
        // When extraction fails, a preset is tried first, then generic extraction, and only then
        // the error.
        if (preset != null) {
            responseCache.put(resolvedUrl, preset)
            return Result.success(preset)
        }
        // Try generic real-file extraction before giving up
        resolveGenuinePublicMediaOrNull(resolvedUrl)?.let {
            responseCache.put(resolvedUrl, it)
            return Result.success(it)
        }
        return Result.failure(
            capcutResult.exceptionOrNull()
                ?: Exception("No watermark-free video was found for this CapCut link. Copy the link from CapCut's Share menu and try again.")
        )
    }

    // Snapchat uses its own dedicated engine
    if (platform == PlatformType.SNAPCHAT || SnapchatDownloaderEngine.isSnapchatUrl(resolvedUrl)) {
        // Snapchat has no preset or generic fallback, so any extractor failure is returned
        // directly.
        val snapResult: Result<MediaResponse> = try {
            withTimeoutOrNull(30000L) { extractSnap(resolvedUrl) }
                ?: Result.failure(Exception("Snapchat extraction timed out. Please try again."))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        if (snapResult.isSuccess) {
            val media = snapResult.getOrThrow()
            val enriched = enrichMediaResponse(resolvedUrl, media)
            responseCache.put(resolvedUrl, enriched)
            return Result.success(enriched)
        }
        return Result.failure(snapResult.exceptionOrNull() ?: Exception("Unable to extract public video from this Snapchat link."))
    }

    // Spotify uses its own dedicated engine
    if (platform == PlatformType.SPOTIFY || SpotifyDownloaderEngine.isSpotifyUrl(resolvedUrl)) {
        // Spotify gets the longest dedicated timeout, 45 seconds, and like Snapchat has no
        // fallback.
        val spotifyResult: Result<SpotifyTrackResult> = try {
            withTimeoutOrNull(45000L) { extractSpotify(resolvedUrl) }
                ?: Result.failure(Exception("Spotify extraction timed out. Please try again."))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

        if (spotifyResult.isSuccess) {
            val track = spotifyResult.getOrThrow()
            // Milliseconds become fractional seconds, e.g. 215500 gives 215.5; a zero or negative
            // value gives 0.0.
            val durationSec = if (track.durationMs > 0) track.durationMs / 1000.0 else 0.0
            // A blank format defaults to "mp3", which becomes the file extension.
            val normalizedFormat = track.fullAudioFormat.lowercase(Locale.ROOT).ifBlank { "mp3" }
            // Runs of other characters become one underscore and edge underscores are dropped,
            // e.g. "Song: Name!" gives "Song_Name" and the file "Song_Name_Spotify.mp3"; a title
            // with no usable characters falls back to the track id.
            val safeTitle = track.title.replace("[^A-Za-z0-9._-]+".toRegex(), "_").trim('_').ifBlank { track.trackId }
            // Both video URL fields are null, so consumers treat the result as audio-only.
            val spotifyResponse = MediaResponse(
                ok = true,
                title = track.title,
                author = track.artistDisplay,
                platform = "Spotify",
                mediaType = "audio",
                duration = durationSec,
                cover = track.coverUrl,
                thumbnail = track.coverUrl,
                images = listOfNotNull(track.coverUrl.takeIf { it.isNotBlank() }),
                playUrl = null,
                videoDownloadUrl = null,
                audioPlayUrl = track.fullAudioUrl,
                audioDownloadUrl = track.fullAudioUrl,
                preview30sUrl = track.preview30sUrl,
                filename = "${safeTitle}_Spotify.${normalizedFormat}"
            )
            val enriched = enrichMediaResponse(resolvedUrl, spotifyResponse)
            responseCache.put(resolvedUrl, enriched)
            return Result.success(enriched)
        }
        return Result.failure(spotifyResult.exceptionOrNull() ?: Exception("Unable to extract music from this Spotify track link."))
    }

    // The timeout below is 25 seconds when a preset can answer, 85 seconds for YouTube, and 40
    // seconds otherwise.
    val isYouTubeOrSpotify = platform == PlatformType.YOUTUBE || platform == PlatformType.SPOTIFY

    // A bundled preset allows a short timeout since it serves as the fallback
    val socialTimeoutMs = if (preset != null) {
        25000L
    } else if (isYouTubeOrSpotify) {
        85000L
    } else {
        40000L
    }

    // The key is read once before the timed call, so the whole request uses a single value.
    val currentKey = apiKey
    val apiResult: Result<MediaResponse> = try {
        withTimeoutOrNull(socialTimeoutMs) {
            extractApi(resolvedUrl, currentKey)
        } ?: Result.failure(Exception("Server took too long to respond for ${platform.displayName}. Please try again."))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    if (apiResult.isSuccess) {
        val media = apiResult.getOrThrow()

        // A video URL that points back at a social page host does not count as a playable video.
        val hasValidVideo = (!media.playUrl.isNullOrBlank() && !UrlExtractorUtil.isSocialPageHost(media.playUrl)) ||
                (!media.videoDownloadUrl.isNullOrBlank() && !UrlExtractorUtil.isSocialPageHost(media.videoDownloadUrl))
        val hasValidAudioOrImages = !media.images.isNullOrEmpty() ||
                !media.audioPlayUrl.isNullOrBlank()

        // A response that succeeded but is not ok, or has no usable video, images or audio, falls
        // through to the preset, generic and error steps below.
        if (media.ok && (hasValidVideo || hasValidAudioOrImages)) {
            val enriched = enrichMediaResponse(resolvedUrl, media)
            responseCache.put(resolvedUrl, enriched)
            return Result.success(enriched)
        }
    }

    // If the API fails or times out and a preset exists, fall back to it.
    if (preset != null) {
        Log.d("MediaRepository", "Falling back to bundled preset media for $resolvedUrl")
        responseCache.put(resolvedUrl, preset)
        return Result.success(preset)
    }

    // No preset available — try generic real-file extraction before showing error.
    resolveGenuinePublicMediaOrNull(resolvedUrl)?.let {
        responseCache.put(resolvedUrl, it)
        return Result.success(it)
    }

    // The message is chosen in order: the exception's message, then the response's own error text
    // when the call succeeded but was rejected, then a platform default.
    val apiError = apiResult.exceptionOrNull()
    val errorMsg = apiError?.localizedMessage?.takeIf { it.isNotBlank() }
        ?: apiResult.getOrNull()?.error?.takeIf { it.isNotBlank() }

    return Result.failure(
        Exception(
            errorMsg ?: when (platform) {
                PlatformType.CAPCUT -> "No watermark-free video was found for this CapCut link. Copy the link from CapCut's Share menu and try again."
                PlatformType.YOUTUBE -> "Our download servers couldn't fetch this YouTube video right now. Private or age-restricted videos may not work."
                PlatformType.FACEBOOK,
                PlatformType.INSTAGRAM -> "This post couldn't be fetched. It may be private, friends-only, from a Story or private group, or require login. Public Reels and posts usually work."
                else -> "No playable video, audio, or photos were found for this link. Please make sure the post is public and try again."
            }
        )
    )
}

/*
 * Turns pasted text into one Spotify track with a playable full-length stream, working on the IO
 * dispatcher. It takes the first Spotify link in the text, expands it to a track link and reads
 * the track id. It then gets metadata from the embed page, or from oEmbed when the embed page
 * gives nothing, and asks SoundCloud for matching audio. Spotify metadata fills each field first,
 * and the SoundCloud track's own details fill the gaps. Every failure, thrown or detected, comes
 * back as Result.failure instead of escaping.
 */
package com.example.engine.spotify

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SpotifyDownloaderEngine.extractTrack(rawInput: String): Result<SpotifyTrackResult> = withContext(Dispatchers.IO) {
        try {
            val spotifyUrl = extractSpotifyInputUrl(rawInput)
                ?: return@withContext Result.failure(IllegalArgumentException("Please enter a valid Spotify track link."))

            // If a short link cannot be expanded, the original text comes back unchanged, and the
            // id lookup below then fails for it.
            val canonicalUrl = resolveCanonicalTrackUrl(spotifyUrl)
            val trackId = extractTrackId(canonicalUrl)
                ?: return@withContext Result.failure(IllegalArgumentException("Could not find a Spotify track ID in this link. Playlists/albums are not single tracks."))

            // Rebuilt from the id alone, so query strings and anything else in the input link are
            // dropped.
            val identityUrl = "https://open.spotify.com/track/$trackId"
            // oEmbed is asked only when the embed page gives null.
            val metadata = fetchSpotifyEmbedMetadata(trackId, identityUrl)
                ?: fetchSpotifyOEmbedMetadata(identityUrl, trackId)

            // Called even when metadata is null. A blank title makes resolveFullLengthAudio return
            // null without any request, which leads to the failure below.
            val fullLengthAudio = resolveFullLengthAudio(
                trackId = trackId,
                spotifyUrl = identityUrl,
                title = metadata?.title.orEmpty(),
                artists = metadata?.artists.orEmpty(),
                expectedDurationMs = metadata?.durationMs ?: 0L
            )

            // Each field takes the first non-blank value in order: Spotify, then SoundCloud, then
            // a default. For example, a missing embed title and a SoundCloud title of "X" give
            // "X".
            val finalTitle = metadata?.title?.takeIf { it.isNotBlank() } ?: fullLengthAudio?.fallbackTitle?.takeIf { it.isNotBlank() } ?: "Spotify Track ($trackId)"
            val finalArtists = metadata?.artists?.takeIf { it.isNotEmpty() } ?: fullLengthAudio?.fallbackArtists?.takeIf { it.isNotEmpty() } ?: emptyList()
            // A duration of 0 from Spotify falls through to the SoundCloud track's duration.
            val finalDurationMs = metadata?.durationMs?.takeIf { it > 0L } ?: fullLengthAudio?.fallbackDurationMs ?: 0L
            val finalCover = metadata?.coverUrl?.takeIf { it.isNotBlank() } ?: fullLengthAudio?.fallbackCover?.takeIf { it.isNotBlank() } ?: ""

            // Checked after the final fields are chosen, so the error message can name the
            // resolved title.
            if (fullLengthAudio == null || fullLengthAudio.url.isBlank()) {
                return@withContext Result.failure(IllegalStateException("Unable to resolve full-length audio for \"$finalTitle\". Please try again shortly."))
            }

            // Rejects a stream whose URL equals Spotify's 30-second preview.
            if (metadata?.preview30sUrl?.isNotBlank() == true && fullLengthAudio.url == metadata.preview30sUrl) {
                return@withContext Result.failure(IllegalStateException("Full-length audio matched only 30s preview; aborting to protect quality."))
            }

            // artistDisplay joins the artist names with ", " and shows "Unknown Artist" when the
            // list is empty.
            val track = SpotifyTrackResult(
                trackId = trackId,
                title = finalTitle,
                artists = finalArtists,
                artistDisplay = finalArtists.joinToString(", ").ifBlank { "Unknown Artist" },
                durationMs = finalDurationMs,
                fullAudioUrl = fullLengthAudio.url,
                fullAudioFormat = fullLengthAudio.format,
                fullAudioSource = fullLengthAudio.source,
                coverUrl = finalCover,
                coverVariants = metadata?.coverVariants ?: emptyList(),
                preview30sUrl = metadata?.preview30sUrl?.takeIf { it.isNotBlank() },
                releaseDate = metadata?.releaseDate,
                sourceUrl = identityUrl
            )

            Result.success(track)
        } catch (e: Exception) {
            // Any exception from the steps above is returned as a failure, not thrown.
            Result.failure(e)
        }
    }

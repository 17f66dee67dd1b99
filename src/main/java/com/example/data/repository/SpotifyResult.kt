package com.example.data.repository

import com.example.engine.spotify.SpotifyDownloaderEngine

/**
 * Uses extractTrack, not extractMedia, so the result is whatever that call returns.
 */
@Suppress("unused")
suspend fun MediaRepository.spotifyResult(trimmed: String) =
    SpotifyDownloaderEngine.extractTrack(trimmed)

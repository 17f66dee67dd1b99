/*
 * Calls the separately imported extractTrack extension on SpotifyDownloaderEngine; the repository
 * goes unused.
 */
package com.example.data.repository

import com.example.engine.spotify.SpotifyDownloaderEngine
import com.example.engine.spotify.extractTrack

suspend fun MediaRepository.extractSpotify(trimmed: String) =
    SpotifyDownloaderEngine.extractTrack(trimmed)

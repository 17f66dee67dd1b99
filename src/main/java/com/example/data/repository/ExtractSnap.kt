/*
 * Passes the trimmed link straight to SnapchatDownloaderEngine.extractMedia, using no repository
 * state.
 */
package com.example.data.repository

import com.example.engine.SnapchatDownloaderEngine

suspend fun MediaRepository.extractSnap(trimmed: String) =
    SnapchatDownloaderEngine.extractMedia(trimmed)

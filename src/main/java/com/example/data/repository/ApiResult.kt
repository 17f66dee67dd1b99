package com.example.data.repository

/**
 * Makes the same request as apiBackup, but the caller chooses the key to send.
 */
suspend fun MediaRepository.apiResult(
    trimmed: String,
    currentKey: String,
) = apiClient.fetchMedia(trimmed, currentKey)

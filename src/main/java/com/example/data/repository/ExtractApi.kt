package com.example.data.repository

/**
 * Makes the same request as extractApiBackup, but the caller chooses the key to send.
 */
suspend fun MediaRepository.extractApi(
    trimmed: String,
    currentKey: String,
) = apiClient.fetchMedia(trimmed, currentKey)

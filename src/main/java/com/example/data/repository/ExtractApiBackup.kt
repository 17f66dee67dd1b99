package com.example.data.repository

/**
 * Sends the repository's stored apiKey, unlike extractApi, which takes its key per call.
 */
suspend fun MediaRepository.extractApiBackup(trimmed: String) =
    apiClient.fetchMedia(trimmed, apiKey)

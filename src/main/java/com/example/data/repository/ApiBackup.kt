package com.example.data.repository

/**
 * Sends the repository's stored apiKey, unlike apiResult, which takes its key per call.
 */
suspend fun MediaRepository.apiBackup(trimmed: String) =
    apiClient.fetchMedia(trimmed, apiKey)

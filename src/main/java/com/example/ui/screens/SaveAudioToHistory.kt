/*
 * Records an audio history entry by passing the response and both URLs to the repository with kind
 * audio.
 */
package com.example.ui.screens

import com.example.data.api.MediaResponse
import com.example.data.repository.MediaRepository

internal suspend fun saveAudioToHistory(repository: MediaRepository, response: MediaResponse, originalUrl: String, downloadUrl: String) {
    repository.saveMediaToHistory(response, originalUrl, "audio", downloadUrl)
}

package com.example.ui.components

import com.example.data.api.MediaResponse
import com.example.data.repository.MediaRepository

/** Saves an audio entry to history using the audio fallback URL. */
internal suspend fun saveAudioToHistory(repository: MediaRepository, response: MediaResponse, url: String, audioFallbackUrl: String) {
    // Stored as type "audio" with the fallback URL, while url keeps the original link.
    repository.saveMediaToHistory(response, url, "audio", audioFallbackUrl)
}

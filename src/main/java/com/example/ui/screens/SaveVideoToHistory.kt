package com.example.ui.screens

import com.example.data.api.MediaResponse
import com.example.data.repository.MediaRepository

/**
 * ══════════════════════════════════════════════════════════════════════════════
 *  HISTORY SAVE HELPER
 *  Saves media to local history silently — no UI feedback.
 * ══════════════════════════════════════════════════════════════════════════════
 */
internal suspend fun saveVideoToHistory(repository: MediaRepository, response: MediaResponse, originalUrl: String, downloadUrl: String) {
    // The literal "video" is the media type stored with the history entry; the audio helper passes
    // "audio".
    repository.saveMediaToHistory(response, originalUrl, "video", downloadUrl)
}

package com.example.ui.components

import com.example.data.api.MediaResponse
import com.example.data.repository.MediaRepository

/** Saves a music entry to history and navigates to the Downloads screen. */
internal suspend fun saveMusicToHistoryThenNavigate(
    repository: MediaRepository,
    response: MediaResponse,
    origUrl: String,
    audioUrl: String,
    onNavigateToDownloads: () -> Unit
) {
    repository.saveMediaToHistory(response, origUrl, "music", audioUrl)
    // Runs only after the save completes; a failed save throws before navigating away.
    onNavigateToDownloads()
}

package com.example.ui.components

import com.example.data.api.MediaResponse
import com.example.data.repository.MediaRepository

/** Saves a video entry to history and navigates to the Downloads screen. */
internal suspend fun saveVideoToHistoryThenNavigate(
    repository: MediaRepository,
    response: MediaResponse,
    origUrl: String,
    videoUrl: String,
    onNavigateToDownloads: () -> Unit
) {
    repository.saveMediaToHistory(response, origUrl, "video", videoUrl)
    // Navigation runs only after the save returns; if saving throws, the screen stays put.
    onNavigateToDownloads()
}

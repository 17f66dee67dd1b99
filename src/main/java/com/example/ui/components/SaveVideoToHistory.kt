package com.example.ui.components

import com.example.data.api.MediaResponse
import com.example.data.repository.MediaRepository

/** Saves a video entry to history with the given download URL. */
internal suspend fun saveVideoToHistory(repository: MediaRepository, response: MediaResponse, url: String, videoDlUrl: String) {
    // Stored as type "video" with the download URL, while url keeps the original link.
    repository.saveMediaToHistory(response, url, "video", videoDlUrl)
}

/*
 * Saves renameInput as the download's new title via the repository, then clears itemToRename; if
 * the rename throws, the selection stays set.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.local.DownloadEntity
import com.example.data.repository.MediaRepository

internal suspend fun renameDownloadAndClose(
    repository: MediaRepository,
    target: DownloadEntity,
    renameInput: MutableState<String>,
    itemToRename: MutableState<DownloadEntity?>
) {
    repository.renameDownload(target.id, renameInput.value) 
    itemToRename.value = null
}

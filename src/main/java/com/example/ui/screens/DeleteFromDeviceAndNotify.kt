/*
 * Clears the pending device-delete selection, permanently deletes the download via the repository,
 * then shows a short toast.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.data.local.DownloadEntity
import com.example.data.repository.MediaRepository

internal suspend fun deleteFromDeviceAndNotify(
    target: DownloadEntity,
    repository: MediaRepository,
    context: Context,
    itemToDeleteFromDevice: MutableState<DownloadEntity?>
) {
    // Cleared first, so it stays null even if the delete below throws.
    itemToDeleteFromDevice.value = null
    repository.deleteDownloadPermanently(target)
    Toast.makeText(context, "✓ Deleted permanently from Phone Gallery & Device Memory", Toast.LENGTH_SHORT).show()
}

/*
 * Click handler that has the repository toggle the item's favorite flag by id.
 */
package com.example.ui.screens

import com.example.data.local.DownloadEntity
import com.example.data.repository.MediaRepository

internal class ToggleFavoriteAction(val repository: MediaRepository, val item: DownloadEntity) : () -> Unit {
    override operator fun invoke() { repository.toggleFavorite(item.id) }
}

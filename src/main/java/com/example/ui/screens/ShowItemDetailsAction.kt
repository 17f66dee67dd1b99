package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.local.DownloadEntity

/**
 * Writes itemToShowDetails, which is a different state from the itemToView used by
 * OpenItemViewerAction.
 */
internal class ShowItemDetailsAction(
    val item: DownloadEntity,
    val itemToShowDetails: MutableState<DownloadEntity?>
) : () -> Unit {
    override operator fun invoke() { itemToShowDetails.value = item }
}

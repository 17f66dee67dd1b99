package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.local.DownloadEntity

/**
 * Stores item in itemToView, which opens the media viewer; clicking again just writes the same item.
 */
internal class OpenItemViewerAction(
    val item: DownloadEntity,
    val itemToView: MutableState<DownloadEntity?>
) : () -> Unit {
    override operator fun invoke() { itemToView.value = item }
}

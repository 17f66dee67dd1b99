package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.local.DownloadEntity

/**
 * Stores item in itemForDetail; clicking again just writes the same item.
 */
internal class OpenItemDetailAction(
    val item: DownloadEntity,
    val itemForDetail: MutableState<DownloadEntity?>
) : () -> Unit {
    override operator fun invoke() { itemForDetail.value = item }
}

/*
 * Click handler that opens renaming for an item.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.local.DownloadEntity

internal class StartRenameAction(
    val item: DownloadEntity,
    val itemToRename: MutableState<DownloadEntity?>,
    val renameInput: MutableState<String>
) : () -> Unit {
    override operator fun invoke() {
        itemToRename.value = item 
        // Prefills the input with the current title so editing starts from it.
        renameInput.value = item.title 
    }
}

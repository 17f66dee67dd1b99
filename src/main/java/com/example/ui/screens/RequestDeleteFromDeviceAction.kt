/*
 * Click handler that marks its item as pending device deletion by storing it in the shared state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.local.DownloadEntity

internal class RequestDeleteFromDeviceAction(
    val item: DownloadEntity,
    val itemToDeleteFromDevice: MutableState<DownloadEntity?>
) : () -> Unit {
    override operator fun invoke() { itemToDeleteFromDevice.value = item }
}

/*
 * Sets a fallback download format only when there is no video URL; a non-null video URL, even an
 * empty one, leaves the selection as it is.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.api.MediaResponse

fun chooseDefaultDownloadFormat(
    videoDlUrl: String?,
    audioDlUrl: String?,
    resp: MediaResponse,
    selectedFormat: MutableState<DownloadFormatSelection>
) {
    if (videoDlUrl == null) {
        selectedFormat.value = when {
            // Order sets priority: a non-blank audio URL wins, then a non-empty image list, then
            // the cover image.
            !audioDlUrl.isNullOrBlank() -> DownloadFormatSelection.AUDIO_HQ
            !resp.images.isNullOrEmpty() -> DownloadFormatSelection.PHOTOS_GALLERY
            else -> DownloadFormatSelection.COVER_IMAGE
        }
    }
}

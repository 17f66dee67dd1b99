package com.example.ui.screens

/** The format the browser's download sheet saves; a video is chosen first when the page has one. */
enum class DownloadFormatSelection {
    VIDEO_HD,
    AUDIO_HQ,
    PHOTOS_GALLERY,
    COVER_IMAGE
}

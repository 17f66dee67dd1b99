/*
 * Immutable snapshot of a fetch: running flag, progress, status text and seconds left.
 */
package com.example.data.model

data class DownloadProgressState(
    val isFetching: Boolean = false,
    val progress: Float = 0f,
    val statusText: String = "",
    val timeRemainingSeconds: Int = 0
)

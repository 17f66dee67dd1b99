/*
 * Tears down the shared preview player when its Compose effect ends, then resets both states to no
 * player and not playing.
 */
package com.example.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

/** Stops and releases the preview player when the effect leaves the composition. */
internal class AudioPreviewPlayerDisposable(
    val playerState: MutableState<Player?>,
    val isPlayingState: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        // Exceptions from the player are swallowed so that the state reset below always runs.
        try {
            playerState.value?.stop()
            playerState.value?.clearMediaItems()
            playerState.value?.release()
        } catch (_: Exception) {}
        playerState.value = null
        isPlayingState.value = false
    }
}

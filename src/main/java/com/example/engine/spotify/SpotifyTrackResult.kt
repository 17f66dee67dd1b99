/*
 * Immutable value record for one resolved track: its metadata, full-audio link, cover images, and
 * a nullable preview and release date.
 */
package com.example.engine.spotify

data class SpotifyTrackResult(
    val trackId: String,
    val title: String,
    val artists: List<String>,
    val artistDisplay: String,
    val durationMs: Long,
    val fullAudioUrl: String,
    val fullAudioFormat: String,
    val fullAudioSource: String,
    val coverUrl: String,
    val coverVariants: List<SpotifyCoverVariant>,
    val preview30sUrl: String?,
    val releaseDate: String?,
    val sourceUrl: String
)

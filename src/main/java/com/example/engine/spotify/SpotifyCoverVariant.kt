/*
 * Immutable record pairing one cover URL with its width and height.
 */
package com.example.engine.spotify

data class SpotifyCoverVariant(
    val width: Int,
    val height: Int,
    val url: String
)

package com.example.data.repository

/**
 * Turns a technical failure text (exception message, HTTP status) into the text shown to the user.
 */
object VidNexoError {
    fun getFriendlyMessage(raw: String): String {
        val lower = raw.lowercase()
        return when {
            "timeout" in lower || "timed out" in lower ->
                "The server took too long to respond. Please try again."
            "unable to resolve host" in lower || "failed to connect" in lower || "connection" in lower ->
                "Couldn't reach the server. Please check your internet connection and try again."
            else ->
                "No playable video, audio, or photos were found for this link. Please make sure the post is public and try again."
        }
    }
}

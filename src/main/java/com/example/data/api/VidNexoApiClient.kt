package com.example.data.api

import com.example.engine.spotify.SpotifyDownloaderEngine
import com.example.engine.spotify.extractTrack
import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Client of the cloud extractor: POSTs a MediaRequest as JSON to VidNexoConfig.baseUrl + /api/extract
 * with the key in the X-API-Key header, and reads the answer as a MediaResponse.
 */
class VidNexoApiClient {
    // The generated adapters (MediaRequestJsonAdapter, MediaResponseJsonAdapter) are found through
    // @JsonClass, so no reflection factory is needed.
    private val moshi = Moshi.Builder().build()
    private val requestAdapter = moshi.adapter(MediaRequest::class.java)
    private val responseAdapter = moshi.adapter(MediaResponse::class.java)

    /**
     * An HTTP error or an unreadable body is a failure carrying the server's error text when the
     * body has one. A blank key sends no key header, and the server's refusal is returned.
     */
    suspend fun fetchMedia(url: String, apiKey: String): Result<MediaResponse> = withContext(Dispatchers.IO) {
        try {
            val baseUrl = VidNexoConfig.baseUrl
            if (baseUrl.isBlank()) {
                return@withContext Result.failure(Exception("The cloud extractor is not configured (vidnexo.cloud.baseUrl is not set)."))
            }
            val builder = Request.Builder()
                .url("$baseUrl/api/extract")
                .header("Accept", "application/json")
                .post(requestAdapter.toJson(MediaRequest(url)).toRequestBody("application/json; charset=utf-8".toMediaType()))
            if (apiKey.isNotBlank()) builder.header("X-API-Key", apiKey)

            client.newCall(builder.build()).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                val parsed = try { responseAdapter.fromJson(body) } catch (e: Exception) { null }
                if (resp.isSuccessful && parsed != null) {
                    Result.success(parsed)
                } else {
                    Result.failure(Exception(parsed?.error?.takeIf { it.isNotBlank() }
                        ?: "Cloud extractor answered HTTP ${resp.code} with no readable media."))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The Spotify engine's track as a MediaResponse; on failure ok is false and error holds the
     * engine's message.
     */
    suspend fun getSpotifyMedia(url: String): MediaResponse {
        val track = SpotifyDownloaderEngine.extractTrack(url).getOrElse { e ->
            return MediaResponse(ok = false, error = e.message ?: "Unable to extract music from this Spotify track link.", platform = "Spotify")
        }
        val cover = track.coverUrl.takeIf { it.isNotBlank() }
        return MediaResponse(
            ok = true,
            title = track.title,
            author = track.artistDisplay,
            platform = "Spotify",
            duration = if (track.durationMs > 0) track.durationMs / 1000.0 else 0.0,
            mediaType = "audio",
            thumbnail = cover,
            images = listOfNotNull(cover),
            playUrl = track.fullAudioUrl,
            audioPlayUrl = track.fullAudioUrl,
            audioDownloadUrl = track.fullAudioUrl,
            preview30sUrl = track.preview30sUrl,
            source = "Spotify"
        )
    }

    companion object {
        private val client = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()

        /** The same request as fetchMedia, with the key from VidNexoConfig. */
        suspend fun fetchMediaFromVidnexoCloud(url: String): Result<MediaResponse> =
            VidNexoApiClient().fetchMedia(url, VidNexoConfig.apiKey)
    }
}

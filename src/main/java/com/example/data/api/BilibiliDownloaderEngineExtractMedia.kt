/*
 * Turns raw user input into a media result by reducing it to a URL, normalizing it, resolving
 * short links and parsing the target. The engine call that ensures visitor cookies runs before any
 * short-link resolution or extraction request. A target with an episode or season id takes the
 * bangumi path, and any other target takes the UGC path. Any other exception becomes a
 * Result.failure.
 */
package com.example.data.api

import android.util.Log
import com.example.util.UrlExtractorUtil
import kotlinx.coroutines.CancellationException

internal class BilibiliDownloaderEngineExtractMedia(
    private val rawInput: String,
    private val engine: BilibiliDownloaderEngine
) {
    suspend operator fun invoke(): Result<MediaResponse> {
        return try {
            val rawCleaned = UrlExtractorUtil.resolveInputToUrl(rawInput)
            val cleaned = engine.normalizeInputUrl(rawCleaned)
            engine.ensureVisitorCookies()

            // The host check ignores case and matches anywhere in the string, so a long URL that
            // mentions these hosts is also treated as short.
            val isShortUrl = cleaned.contains("b23.tv", ignoreCase = true) ||
                    cleaned.contains("bili2233.cn", ignoreCase = true)

            val targetUrl = if (isShortUrl) {
                engine.resolveShortUrl(cleaned)
            } else {
                cleaned
            }

            val parsedTarget = engine.parseBilibiliTarget(targetUrl)
            if (parsedTarget == null) {
                return Result.failure(
                    Exception(
                        "Invalid Bilibili link. Supported: bilibili.com/video/BV..., b23.tv/..., ep..., ss..."
                    )
                )
            }

            if (parsedTarget.epId != null || parsedTarget.seasonId != null) {
                engine.extractBangumiMedia(parsedTarget)
            } else {
                engine.extractUgcMedia(parsedTarget)
            }
        } catch (e: CancellationException) {
            // A cancelled caller stops; it is not handed a failure to go on with.
            throw e
        } catch (e: Exception) {
            Log.e("BilibiliEngine", "Bilibili extraction error: ${e.message}", e)
            // When localizedMessage is null, the generic text is used, and the original exception
            // is kept only in the log.
            Result.failure(Exception(e.localizedMessage ?: "Failed to extract Bilibili video"))
        }
    }
}

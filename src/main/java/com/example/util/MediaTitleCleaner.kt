/*
 * Turns a raw media title into a display title by splitting on whitespace and '#', dropping spam
 * tags and tokens with no letters or digits, rejoining, trimming edge punctuation, capitalizing
 * the first letter and capping the length at 90. Blank input, or a result shorter than two
 * characters, yields a fallback such as "Media Video".
 */
package com.example.util

import java.util.Locale

object MediaTitleCleaner {
    private val spamTags = setOf(
        "foryou", "foryoupage", "fyp", "viral", "trending", "trend", "popular",
        "capcut", "capcuttemplate", "tiktok", "reels", "reel", "shorts", "short",
        "explore", "exploremore", "explorepage", "video", "audio", "music", "template",
        "edit", "fy", "foryourpage", "duet", "like", "follow", "blowthisup",
        "xyzbca", "status", "viralvideo", "fyp\u30b7", "fypage", "love"
    )

    fun clean(rawTitle: String?, platformName: String = "Media", mediaType: String = "video"): String {
        val platform = platformName.ifBlank { "Media" }
        // The check ignores case, so a mediaType of "Music_track" gives "Media Audio".
        val isAudio = mediaType.contains("audio", ignoreCase = true) || mediaType.contains("music", ignoreCase = true)
        val defaultFallback = "$platform ${if (isAudio) "Audio" else "Video"}"
        val raw = rawTitle?.trim()
        if (raw.isNullOrBlank()) return defaultFallback

        val tokens = raw.split("[\\s#]+".toRegex()).filter { it.isNotBlank() }
        val cleanTokens = mutableListOf<String>()
        for (token in tokens) {
            // Matching uses this lowercased form, so "FYP_" matches "fyp", while a kept token
            // keeps its original case.
            val lowerStripped = token.lowercase().trim('_', '-', '.', ',')
            // Keep only tokens that are not spam tags and contain at least one letter or digit
            val hasContent = lowerStripped.any { it.isLetterOrDigit() }
            if (!spamTags.contains(lowerStripped) && hasContent) {
                val cleanedWord = token.replace('_', ' ')
                    .replace('-', ' ')
                    .trim()
                if (cleanedWord.isNotBlank()) {
                    cleanTokens.add(cleanedWord)
                }
            }
        }

        val cleaned = cleanTokens.joinToString(" ")
            .replace("[#]+".toRegex(), "")
            .replace("\\s+".toRegex(), " ")
            .trim(' ', '-', '•', '_', ',', '|', '.', ':')

        // For example, "#fyp #viral x" leaves only "x", so the fallback is returned.
        if (cleaned.isBlank() || cleaned.length < 2) return defaultFallback

        val finalTitle = if (cleaned.first().isLowerCase()) {
            cleaned.replaceFirstChar { it.titlecase(Locale.ROOT) }
        } else {
            cleaned
        }

        return finalTitle.take(90)
    }
}

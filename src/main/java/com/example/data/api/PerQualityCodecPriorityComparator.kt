/*
 * Orders tracks ascending by the number codecPriority returns for each codecId, so the lower
 * number sorts first and equal numbers return 0.
 */
package com.example.data.api

import java.util.Comparator

import kotlin.comparisons.compareValues

class PerQualityCodecPriorityComparator : Comparator<BilibiliDownloaderEngine.DashTrack> {
    override fun compare(a: BilibiliDownloaderEngine.DashTrack, b: BilibiliDownloaderEngine.DashTrack): Int = compareValues(
        BilibiliDownloaderEngine.codecPriority(a.codecId),
        BilibiliDownloaderEngine.codecPriority(b.codecId)
    )
}

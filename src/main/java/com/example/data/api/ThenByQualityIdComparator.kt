/*
 * Adds a tie-break to another track comparator: its result wins when non-zero, and only ties are
 * settled by qualityId.
 */
package com.example.data.api

import java.util.Comparator

import kotlin.comparisons.compareValues

class ThenByQualityIdComparator(
    private val previous: Comparator<BilibiliDownloaderEngine.DashTrack>
) : Comparator<BilibiliDownloaderEngine.DashTrack> {
    override fun compare(a: BilibiliDownloaderEngine.DashTrack, b: BilibiliDownloaderEngine.DashTrack): Int {
        val prev = previous.compare(a, b)
        if (prev != 0) return prev
        // Ascending, so for tracks tied earlier, ids 32 and 64 sort with 32 first.
        return compareValues(a.qualityId, b.qualityId)
    }
}

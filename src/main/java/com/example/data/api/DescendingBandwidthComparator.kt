/*
 * Orders DashTrack values from highest to lowest bandwidth.
 */
package com.example.data.api

class DescendingBandwidthComparator : Comparator<BilibiliDownloaderEngine.DashTrack> {
    override fun compare(a: BilibiliDownloaderEngine.DashTrack, b: BilibiliDownloaderEngine.DashTrack): Int {
        return compareValues(b.bandwidth, a.bandwidth)
    }
}

/*
 * Sorts SoundCloud transcoding maps by a score built from their format and URL, and
 * fetchViaSoundCloud tries them in that order.
 */
package com.example.engine.spotify

// Orders SoundCloud transcodings by preference score, highest first
internal class TranscodingPreferenceComparator : Comparator<Any?> {
        /**
         * Both arguments are cast to Map, which holds for the lists mapsAt builds.
         */
        override fun compare(a: Any?, b: Any?): Int {
            val elementB = b as Map<String, Any?>
            val fmtB = SpotifyDownloaderEngine.mapAt(elementB, "format")
            val protoB = (fmtB?.let { SpotifyDownloaderEngine.stringAt(it, "protocol") } ?: "")
            val mimeB = (fmtB?.let { SpotifyDownloaderEngine.stringAt(it, "mime_type") } ?: "")
            val urlB = (SpotifyDownloaderEngine.stringAt(elementB, "url") ?: "")
            // The score adds 100 for a progressive protocol, 40 for an mp4a MIME type or an
            // "aac_160k" URL, and 30 for an mpeg MIME type. A progressive audio/mpeg entry scores
            // 130, and an HLS mp4a entry scores 40.
            val scoreB = (if (protoB == "progressive") 100 else 0) +
                (if (mimeB.contains("mp4a") || urlB.contains("aac_160k")) 40 else 0) +
                (if (mimeB.contains("mpeg")) 30 else 0)
            
            val elementA = a as Map<String, Any?>
            val fmtA = SpotifyDownloaderEngine.mapAt(elementA, "format")
            val protoA = (fmtA?.let { SpotifyDownloaderEngine.stringAt(it, "protocol") } ?: "")
            val mimeA = (fmtA?.let { SpotifyDownloaderEngine.stringAt(it, "mime_type") } ?: "")
            val urlA = (SpotifyDownloaderEngine.stringAt(elementA, "url") ?: "")
            val scoreA = (if (protoA == "progressive") 100 else 0) +
                (if (mimeA.contains("mp4a") || urlA.contains("aac_160k")) 40 else 0) +
                (if (mimeA.contains("mpeg")) 30 else 0)
                
            // Comparing B to A puts higher scores first. Equal scores give 0, and since sortedWith
            // is stable, ties keep the order of the search response.
            return scoreB.compareTo(scoreA)
        }
    }

package com.example.engine.spotify

// Orders cover variants by width, widest first
internal class WidestCoverFirstComparator : Comparator<SpotifyCoverVariant> {
        override fun compare(a: SpotifyCoverVariant, b: SpotifyCoverVariant): Int {
            return b.width.compareTo(a.width)
        }
    }

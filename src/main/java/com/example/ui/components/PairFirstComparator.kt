package com.example.ui.components

/** Orders pairs by their index stored in [Pair.first]. */
internal class PairFirstComparator : Comparator<Pair<Int?, *>> {
    override fun compare(a: Pair<Int?, *>, b: Pair<Int?, *>): Int {
        // compareValues puts a null index before any non-null index.
        return compareValues(a.first, b.first)
    }
}

package com.example.ui.components

import com.example.data.api.MediaResponse
import com.example.data.repository.MediaRepository
import com.example.data.repository.fetchFromApi

/** Fetches one URL and tags the result with its batch index. */
internal suspend fun fetchIndexedMedia(
    repository: MediaRepository,
    url: String,
    idx: Int
): Pair<Int, Pair<String, Result<MediaResponse>>> {
    val r = repository.fetchFromApi(url)
    // The index lets callers sort results back into input order, as PairFirstComparator does.
    return idx to (url to r)
}

/*
 * Resolves a Bilibili video target into a MediaResponse. It first reads metadata and the CID from
 * the view API. When the CID or title is still missing, it falls back to the video web page. It
 * then fetches DASH and durl play data at the same time and passes everything to
 * buildMediaResponseFromPlayData. The metadata lives in local variables that later stages may fill
 * in or overwrite, and a CID of zero ends the call with a failure before any play request is made.
 */
package com.example.data.api

import android.util.Log
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import org.json.JSONObject

internal suspend fun BilibiliDownloaderEngine.extractUgcMedia(
  target: BilibiliDownloaderEngine.BilibiliTarget
): Result<MediaResponse> = coroutineScope {
  // The bvid is preferred, and the aid is used only when the bvid is null or blank.
  val viewUrl = if (!target.bvid.isNullOrBlank()) {
    "https://api.bilibili.com/x/web-interface/view?bvid=${target.bvid}"
  } else {
    "https://api.bilibili.com/x/web-interface/view?aid=${target.aid}"
  }

  var bvid = target.bvid.orEmpty()
  var cid = 0L
  var aid = target.aid ?: 0L
  var title = ""
  var author = ""
  var coverUrl = ""
  // Defaults to 30 seconds when neither the API nor the page supplies a duration.
  var durationSec = 30

  // A thrown error is only logged, so a failed view call still reaches the HTML fallback below.
  try {
    client.newCall(buildApiRequest(viewUrl)).execute().use { response ->
      val body = response.body?.string().orEmpty()
      if (response.isSuccessful && body.isNotBlank()) {
        val json = JSONObject(body)
        val code = json.optInt("code", -1)
        if (code == 0) {
          val data = json.optJSONObject("data")
          if (data != null) {
            bvid = data.optString("bvid").ifBlank { bvid }
            aid = data.optLong("aid", aid)
            val videoTitle = data.optString("title").trim()
            coverUrl = upgradeHttps(data.optString("pic"))
            author = data.optJSONObject("owner")?.optString("name")?.trim().orEmpty()
            durationSec = data.optInt("duration", 30)

            val pages = data.optJSONArray("pages")
            if (pages != null && pages.length() > 0) {
              // The page number is 1-based and clamped to the list, so page 0 picks index 0 and
              // page 5 of a 3-part video picks index 2.
              val index = (target.page - 1).coerceIn(0, pages.length() - 1)
              val page = pages.optJSONObject(index)
              if (page != null) {
                cid = page.optLong("cid", 0L)
                val partTitle = page.optString("part").trim()
                val partDuration = page.optInt("duration", 0)
                // A positive per-part duration replaces the whole-video duration.
                if (partDuration > 0) durationSec = partDuration
                // Multi-part videos get the part name appended to the title
                title = if (pages.length() > 1 && partTitle.isNotBlank() && partTitle != videoTitle) {
                  "$videoTitle - P${target.page} $partTitle"
                } else {
                  videoTitle
                }
              }
            } else {
              // Without a pages array, the video-level CID and plain title are used.
              cid = data.optLong("cid", 0L)
              title = videoTitle
            }
          }
        } else {
          val message = json.optString("message").ifBlank { "Bilibili API error ($code)" }
          // Only these codes fail at once; any other nonzero code leaves cid at 0 and falls
          // through to the web-page fallback.
          when (code) {
            -404, 62002, 62004 ->
              return@coroutineScope Result.failure(
                Exception("Bilibili video not found or deleted ($message)")
              )
          }
        }
      }
    }
  } catch (e: Exception) {
    Log.w("BilibiliEngine", "view API failed: ${e.message}")
  }

  var htmlPlayInfo: JSONObject? = null

  // Fall back to the video web page when the view API gave no CID or title
  if (cid == 0L || title.isBlank()) {
    val pageUrl = if (bvid.isNotBlank()) {
      "https://www.bilibili.com/video/$bvid/?p=${target.page}"
    } else {
      target.resolvedUrl
    }
    // The result pairs the page's initial state with its embedded play info; the play info is kept
    // for later use as play data.
    val htmlData = fetchFromHtmlPage(pageUrl)
    if (htmlData != null) {
      val (initialState, playInfo) = htmlData
      htmlPlayInfo = playInfo
      val videoData = initialState?.optJSONObject("videoData")
      if (videoData != null) {
        bvid = videoData.optString("bvid").ifBlank { bvid }
        aid = videoData.optLong("aid", aid)
        // Page values only fill blanks, so values from the view API take priority.
        if (title.isBlank()) title = videoData.optString("title").trim()
        if (coverUrl.isBlank()) coverUrl = upgradeHttps(videoData.optString("pic"))
        if (author.isBlank()) {
          author = videoData.optJSONObject("owner")?.optString("name")?.trim().orEmpty()
        }
        // This runs only when the view API set a duration of zero or less.
        if (durationSec <= 0) durationSec = videoData.optInt("duration", 30)
        val pages = videoData.optJSONArray("pages")
        if (cid == 0L && pages != null && pages.length() > 0) {
          val index = (target.page - 1).coerceIn(0, pages.length() - 1)
          cid = pages.optJSONObject(index)?.optLong("cid", 0L) ?: 0L
        }
        // When the pages array gave no CID, the video-level CID is tried.
        if (cid == 0L) {
          cid = videoData.optLong("cid", 0L)
        }
      }
    }
  }

  if (cid == 0L) {
    return@coroutineScope Result.failure(
      Exception("Could not resolve Bilibili video CID. Please check the link.")
    )
  }

  // Both play requests run concurrently inside this coroutine scope.
  val dashJobDeferred = async { fetchDashPlayJson(bvid, aid, cid) }
  val durlJobDeferred = async { fetchDurlPlayJson(bvid, aid, cid) }

  val dashPlayJson = dashJobDeferred.await()
  val durlPlayJson = durlJobDeferred.await()

  // If either request returned data, the DASH result is used even when it is null and only durl
  // succeeded; otherwise the HTML play info is used.
  val activePlayData = if (dashPlayJson != null || durlPlayJson != null) {
    dashPlayJson
  } else {
    if (htmlPlayInfo == null && bvid.isNotBlank()) {
      // The page is fetched again only if the earlier fallback never ran or returned no play info.
      htmlPlayInfo = fetchFromHtmlPage("https://www.bilibili.com/video/$bvid/?p=${target.page}")?.second
    }
    // The play info's data object is used when present, otherwise the whole play info object.
    htmlPlayInfo?.optJSONObject("data") ?: htmlPlayInfo
  }

  return@coroutineScope buildMediaResponseFromPlayData(
    bvid = bvid,
    cid = cid,
    title = title,
    author = author,
    coverUrl = coverUrl,
    durationSec = durationSec,
    dashPlayJson = activePlayData,
    durlPlayJson = durlPlayJson
  )
}

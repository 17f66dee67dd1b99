/*
 * Resolves a Bilibili Bangumi episode into a MediaResponse. It fetches season metadata by ep_id or
 * season_id, picks one episode from it, and stores that episode's ids, title, cover and duration
 * in local variables. Once a cid is known, it requests DASH and MP4 play data concurrently and
 * passes both results, with the metadata, to buildMediaResponseFromPlayData. A non-success HTTP
 * status, a blank body, a nonzero API code, missing season data or a zero cid returns
 * Result.failure early.
 */
package com.example.data.api

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import org.json.JSONObject

internal suspend fun BilibiliDownloaderEngine.extractBangumiMedia(target: BilibiliDownloaderEngine.BilibiliTarget): Result<MediaResponse> = coroutineScope {
    val seasonApi = if (target.epId != null) {
        "https://api.bilibili.com/pgc/view/web/season?ep_id=${target.epId}"
    } else {
        "https://api.bilibili.com/pgc/view/web/season?season_id=${target.seasonId}"
    }

    // These locals start as fallbacks and are overwritten only if an episode is selected.
    var epId = target.epId ?: 0L
    var bvid = ""
    var aid = 0L
    var cid = 0L
    var videoTitle = ""
    val author = "Bilibili Bangumi"
    var coverUrl = ""
    // Kept at 30 when the episode has no positive duration.
    var durationSeconds = 30

    val response = client.newCall(buildApiRequest(seasonApi)).execute()
    response.use {
        val body = it.body?.string().orEmpty()
        if (!it.isSuccessful || body.isBlank()) {
            // Returning from inside use still closes the response.
            return@coroutineScope Result.failure(Exception("Failed to fetch Bilibili Bangumi metadata"))
        }

        val root = JSONObject(body)
        if (root.optInt("code", -1) != 0) {
            return@coroutineScope Result.failure(Exception(root.optString("message").ifBlank { "Bangumi episode unavailable" }))
        }

        val result = root.optJSONObject("result")
            ?: return@coroutineScope Result.failure(Exception("Missing Bangumi season data"))

        val seasonTitle = result.optString("season_title").ifBlank { result.optString("title") }.trim()
        val seasonCover = upgradeHttps(result.optString("cover"))
        val episodes = result.optJSONArray("episodes")
        var selectedEpisode: JSONObject? = null
        if (episodes != null && episodes.length() > 0) {
            if (target.epId != null) {
                for (i in 0 until episodes.length()) {
                    val episode = episodes.optJSONObject(i) ?: continue
                    if (episode.optLong("id") == target.epId) {
                        selectedEpisode = episode
                        break
                    }
                }
            }
            // Used when only a season id was given or no episode matched the requested ep id.
            if (selectedEpisode == null) {
                selectedEpisode = episodes.optJSONObject(0)
            }
        }

        if (selectedEpisode != null) {
            // Keeps the requested ep id if the episode lacks an id field.
            epId = selectedEpisode.optLong("id", epId)
            bvid = selectedEpisode.optString("bvid")
            aid = selectedEpisode.optLong("aid", 0L)
            cid = selectedEpisode.optLong("cid", 0L)

            val shortTitle = selectedEpisode.optString("title").trim()
            val longTitle = selectedEpisode.optString("long_title").trim()
            videoTitle = buildString {
                append(seasonTitle)
                if (shortTitle.isNotBlank()) {
                    // For example, season "S", title "3" and long title "Intro" give "S 第3话
                    // Intro".
                    append(" 第").append(shortTitle).append("话")
                }
                if (longTitle.isNotBlank()) {
                    append(" ").append(longTitle)
                }
            }.trim()

            val episodeCover = upgradeHttps(selectedEpisode.optString("cover"))
            coverUrl = if (episodeCover.isNotBlank()) episodeCover else seasonCover

            val duration = selectedEpisode.optInt("duration", 0)
            if (duration > 0) {
                // Values above 10000 are taken as milliseconds, so 1420000 becomes 1420, while
                // 1400 stays as it is.
                durationSeconds = if (duration > 10_000) duration / 1000 else duration
            }
        }
    }

    // A zero cid means no episode was found or the selected one lacked a cid.
    if (cid == 0L) {
        return@coroutineScope Result.failure(Exception("Could not resolve Bangumi episode stream"))
    }

    // Fetch the DASH (fnval=4048, qn=120) and MP4 (fnval=1, qn=80) play data concurrently.
    val dashDeferred = async {
        fetchPgcPlayUrlJson(epId, bvid, aid, cid, fnval = 4048, qn = 120)
    }
    val mp4Deferred = async {
        fetchPgcPlayUrlJson(epId, bvid, aid, cid, fnval = 1, qn = 80)
    }

    val dashRes = dashDeferred.await()
    val mp4Res  = mp4Deferred.await()

    // Without a bvid, an ep id of 123 gives the id "ep123".
    val resolvedBvid = bvid.ifBlank { "ep$epId" }
    val finalTitle = videoTitle.ifBlank { "Bilibili Bangumi ep$epId" }

    buildMediaResponseFromPlayData(
        bvid = resolvedBvid,
        cid = cid,
        title = finalTitle,
        author = author,
        coverUrl = coverUrl,
        durationSec = durationSeconds,
        dashPlayJson = dashRes,
        durlPlayJson = mp4Res
    )
}

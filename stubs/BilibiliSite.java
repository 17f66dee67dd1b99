package stubs;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Bilibili (tests and the start launcher only, never part of the app): answers the
 * public web API and page routes the app calls, computed from the data folder.
 *
 * <p>Data files, in {@code <data>/bilibili/}:
 * <ul>
 * <li>{@code <bvid>.json}, a video: {@code bvid}, {@code aid}, {@code title}, {@code pic} (cover URL),
 *     {@code owner} (author name), {@code duration} (seconds), {@code pages}: [{@code cid}, {@code part},
 *     {@code duration}, and that part's streams]. Streams: {@code video}: [{@code id} (quality id, 80 = 1080P,
 *     64 = 720P, 32 = 480P), {@code codecid} (7 AVC, 12 HEVC, 13 AV1), {@code bandwidth}, {@code url}],
 *     {@code audio}: [{@code id}, {@code bandwidth}, {@code url}], {@code mp4}: the progressive MP4 URL.
 *     Media URLs are {@code https://<cdn host in stubs/hosts>/media/<name>}.</li>
 * <li>{@code ss<season id>.json}, a bangumi season: {@code season_id}, {@code title}, {@code cover},
 *     {@code episodes}: [{@code id} (ep id), {@code bvid}, {@code aid}, {@code cid}, {@code title},
 *     {@code long_title}, {@code cover}, {@code duration} (ms), and the episode's streams as above].</li>
 * <li>{@code <code>.json}, a short link: {@code redirect}, where {@code b23.tv/<code>} leads.</li>
 * </ul>
 * Routes: /x/frontend/finger/spi, /x/web-interface/view, /x/player/playurl (and /x/player/wbi/playurl),
 * /pgc/view/web/season, /pgc/player/web/playurl, /video/&lt;bvid|avN&gt;/ pages with __playinfo__ and
 * __INITIAL_STATE__, and short links on b23.tv / bili2233.cn. Unknown items answer {@code code -404}.
 */
public final class BilibiliSite {
    private BilibiliSite() {}

    public static boolean handle(StubExchange x) throws IOException {
        try {
            return route(x);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static boolean route(StubExchange x) throws IOException, JSONException {
        if (x.host.equals("b23.tv") || x.host.equals("bili2233.cn")) {
            JSONObject link = item(x, x.path.substring(1));
            if (link == null || !link.has("redirect")) return false;
            x.redirect(link.getString("redirect"));
            return true;
        }
        switch (x.path) {
            case "/x/frontend/finger/spi":
                x.json(200, new JSONObject().put("code", 0).put("message", "ok").put("data", new JSONObject()
                        .put("b_3", UUID.randomUUID().toString().toUpperCase() + "infoc")
                        .put("b_4", UUID.randomUUID().toString().toUpperCase())).toString());
                return true;
            case "/x/web-interface/view": {
                JSONObject video = video(x, x.query.get("bvid"), x.query.get("aid"));
                x.json(200, video == null ? missing() : ok("data", viewData(video)));
                return true;
            }
            case "/x/player/playurl":
            case "/x/player/wbi/playurl": {
                JSONObject video = video(x, x.query.get("bvid"), x.query.get("avid"));
                JSONObject page = video == null ? null : byLong(video.optJSONArray("pages"), "cid", x.query.get("cid"));
                x.json(200, page == null ? missing() : ok("data", playData(x, page)));
                return true;
            }
            case "/pgc/view/web/season": {
                JSONObject season = season(x);
                x.json(200, season == null ? missing() : ok("result", seasonResult(season)));
                return true;
            }
            case "/pgc/player/web/playurl": {
                JSONObject season = season(x);
                JSONObject episode = season == null ? null : byLong(season.optJSONArray("episodes"), "cid", x.query.get("cid"));
                x.json(200, episode == null ? missing() : ok("result", playData(x, episode)));
                return true;
            }
            default:
                break;
        }
        if (x.path.startsWith("/video/")) {
            String id = x.path.substring("/video/".length()).replace("/", "");
            JSONObject video = id.toLowerCase().startsWith("av") ? video(x, null, id.substring(2)) : video(x, id, null);
            if (video == null) return false;
            JSONArray pages = video.optJSONArray("pages");
            int p = 1;
            try {
                p = Integer.parseInt(x.query.getOrDefault("p", "1"));
            } catch (NumberFormatException ignored) {
            }
            JSONObject page = pages == null || pages.length() == 0 ? new JSONObject()
                    : pages.getJSONObject(Math.max(0, Math.min(p - 1, pages.length() - 1)));
            String playInfo = new JSONObject().put("code", 0).put("message", "0").put("data", playData(x, page)).toString();
            String state = new JSONObject().put("bvid", video.optString("bvid")).put("p", p).put("videoData", viewData(video)).toString();
            x.html(200, "<!DOCTYPE html><html><head><title>" + video.optString("title") + "_哔哩哔哩_bilibili</title>"
                    + "<script>window.__playinfo__=" + playInfo + "</script>"
                    + "<script>window.__INITIAL_STATE__=" + state + ";(function(){var s;})();</script></head><body></body></html>");
            return true;
        }
        return false;
    }

    private static String ok(String key, JSONObject value) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "0").put("ttl", 1).put(key, value).toString();
    }

    private static String missing() throws JSONException {
        return new JSONObject().put("code", -404).put("message", "啥都木有").put("ttl", 1).toString();
    }

    private static JSONObject item(StubExchange x, String name) throws IOException, JSONException {
        if (name == null || !name.matches("[A-Za-z0-9_-]+")) return null;
        Path file = x.data.resolve("bilibili").resolve(name + ".json");
        return Files.isRegularFile(file) ? new JSONObject(Files.readString(file)) : null;
    }

    /** By bvid (the file name), else by aid across the video files. */
    private static JSONObject video(StubExchange x, String bvid, String aid) throws IOException, JSONException {
        if (bvid != null && !bvid.isEmpty()) return item(x, bvid);
        for (JSONObject json : all(x, "BV*.json")) {
            if (String.valueOf(json.optLong("aid")).equals(aid)) return json;
        }
        return null;
    }

    /** By season_id (the file name), else the season holding ep_id. */
    private static JSONObject season(StubExchange x) throws IOException, JSONException {
        String seasonId = x.query.get("season_id");
        if (seasonId != null) return item(x, "ss" + seasonId);
        for (JSONObject json : all(x, "ss*.json")) {
            if (byLong(json.optJSONArray("episodes"), "id", x.query.get("ep_id")) != null) return json;
        }
        return null;
    }

    private static java.util.List<JSONObject> all(StubExchange x, String glob) throws IOException, JSONException {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        Path dir = x.data.resolve("bilibili");
        if (!Files.isDirectory(dir)) return list;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, glob)) {
            for (Path f : files) list.add(new JSONObject(Files.readString(f)));
        }
        return list;
    }

    private static JSONObject byLong(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            if (String.valueOf(o.optLong(key)).equals(value)) return o;
        }
        return null;
    }

    private static JSONObject viewData(JSONObject video) throws JSONException {
        JSONArray pages = new JSONArray();
        JSONArray given = video.optJSONArray("pages");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject p = given.getJSONObject(i);
            pages.put(new JSONObject().put("cid", p.optLong("cid")).put("page", i + 1)
                    .put("part", p.optString("part")).put("duration", p.optInt("duration")));
        }
        return new JSONObject().put("bvid", video.optString("bvid")).put("aid", video.optLong("aid"))
                .put("title", video.optString("title")).put("pic", video.optString("pic"))
                .put("owner", new JSONObject().put("mid", video.optLong("aid")).put("name", video.optString("owner")))
                .put("duration", video.optInt("duration"))
                .put("cid", pages.length() > 0 ? pages.getJSONObject(0).optLong("cid") : 0).put("pages", pages);
    }

    private static JSONObject seasonResult(JSONObject season) throws JSONException {
        JSONArray episodes = new JSONArray();
        JSONArray given = season.optJSONArray("episodes");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject e = given.getJSONObject(i);
            JSONObject out = new JSONObject();
            for (String key : new String[]{"id", "bvid", "aid", "cid", "title", "long_title", "cover", "duration"}) {
                if (e.has(key)) out.put(key, e.get(key));
            }
            episodes.put(out.put("ep_id", e.optLong("id")));
        }
        return new JSONObject().put("season_id", season.optLong("season_id"))
                .put("season_title", season.optString("title")).put("title", season.optString("title"))
                .put("cover", season.optString("cover")).put("episodes", episodes);
    }

    /** DASH (fnval bit 16) with the tracks at or below qn, else a progressive MP4 in durl. */
    private static JSONObject playData(StubExchange x, JSONObject streams) throws JSONException {
        int fnval = parse(x.query.get("fnval"), 1);
        int qn = parse(x.query.get("qn"), 80);
        JSONObject data = new JSONObject().put("quality", qn);
        if ((fnval & 16) == 0) {
            String mp4 = streams.optString("mp4");
            JSONArray durl = new JSONArray();
            if (!mp4.isEmpty()) durl.put(new JSONObject().put("order", 1).put("url", mp4).put("backup_url", new JSONArray()));
            return data.put("format", "mp4").put("durl", durl);
        }
        JSONArray video = new JSONArray();
        JSONArray givenVideo = streams.optJSONArray("video");
        for (int i = 0; givenVideo != null && i < givenVideo.length(); i++) {
            JSONObject v = givenVideo.getJSONObject(i);
            if (v.optInt("id") > qn) continue;
            int codecid = v.optInt("codecid", 7);
            String codecs = codecid == 12 ? "hev1.1.6.L150.90" : codecid == 13 ? "av01.0.08M.08.0.110.01.01.01.0" : "avc1.640032";
            video.put(track(v).put("codecid", codecid).put("codecs", codecs).put("mimeType", "video/mp4").put("mime_type", "video/mp4"));
        }
        JSONArray audio = new JSONArray();
        JSONArray givenAudio = streams.optJSONArray("audio");
        for (int i = 0; givenAudio != null && i < givenAudio.length(); i++) {
            audio.put(track(givenAudio.getJSONObject(i)).put("codecid", 0).put("codecs", "mp4a.40.2")
                    .put("mimeType", "audio/mp4").put("mime_type", "audio/mp4"));
        }
        return data.put("format", "flv").put("dash", new JSONObject().put("video", video).put("audio", audio));
    }

    private static JSONObject track(JSONObject given) throws JSONException {
        String url = given.optString("url");
        return new JSONObject().put("id", given.optInt("id")).put("bandwidth", given.optLong("bandwidth"))
                .put("baseUrl", url).put("base_url", url)
                .put("backupUrl", new JSONArray()).put("backup_url", new JSONArray());
    }

    private static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

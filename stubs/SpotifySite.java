package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for outside sites (tests and the start launcher only): the Spotify embed page and oEmbed endpoint,
 * and SoundCloud's web page, script asset, api-v2 track search and transcoding (stream) lookup.
 *
 * <p>data/spotify/&lt;trackId&gt;.json, one Spotify track:
 * <pre>
 *   title        string            track name
 *   artists      [string]          artist names
 *   durationMs   number            track length
 *   covers       [{url, width, height}]  cover images (oEmbed's thumbnail is the first)
 *   previewUrl   string, optional  the 30 s preview (audioPreview.url)
 *   releaseDate  string, optional  "YYYY-MM-DD"
 *   embed        boolean, default true; false: the embed page carries no __NEXT_DATA__ (only oEmbed answers)
 * </pre>
 * data/soundcloud/app.json: {"clientId": "..."}, the client_id the web app's script carries and api-v2 accepts
 * (api-v2 answers 401 to any other; without this file the script is missing).
 * <br>data/soundcloud/&lt;name&gt;.json, one SoundCloud track, found by a search whose q contains its title:
 * <pre>
 *   title, username   strings
 *   durationMs        number; the length of what the transcodings play
 *   snipped           boolean, default false; true: only a 30 s snippet plays (policy SNIP)
 *   artworkUrl        string, optional
 *   transcodings      [{protocol ("progressive"/"hls"), mimeType, media}]; media names a file under media/,
 *                     streamed from https://cf-media.sndcdn.com/media/&lt;media&gt;
 * </pre>
 */
public final class SpotifySite {
    private static final Pattern EMBED = Pattern.compile("/embed/track/([A-Za-z0-9]+)");
    private static final Pattern TRACK_URL = Pattern.compile("https://open\\.spotify\\.com/track/([A-Za-z0-9]+)");
    private static final Pattern TRANSCODING = Pattern.compile("/media/soundcloud:tracks:([\\w-]+)/(\\d+)/stream/\\w+");

    private SpotifySite() {
    }

    public static boolean handle(StubExchange x) throws IOException {
        try {
            switch (x.host) {
                case "open.spotify.com": return spotify(x);
                case "soundcloud.com": return soundCloudPage(x);
                case "a-v2.sndcdn.com": return soundCloudScript(x);
                case "api-v2.soundcloud.com": return soundCloudApi(x);
                default: return false;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static boolean spotify(StubExchange x) throws IOException, JSONException {
        Matcher embed = EMBED.matcher(x.path);
        if (embed.matches()) {
            JSONObject t = read(x.data.resolve("spotify").resolve(embed.group(1) + ".json"));
            if (t == null) return false;
            String body = "<div id=\"root\"></div>";
            if (t.optBoolean("embed", true)) {
                JSONObject entity = new JSONObject()
                        .put("type", "track").put("id", embed.group(1)).put("uri", "spotify:track:" + embed.group(1))
                        .put("name", t.getString("title")).put("title", t.getString("title"))
                        .put("duration", t.optLong("durationMs"))
                        .put("coverArt", new JSONObject().put("sources", t.optJSONArray("covers") == null ? new JSONArray() : t.getJSONArray("covers")));
                JSONArray artists = new JSONArray();
                JSONArray names = t.optJSONArray("artists");
                for (int i = 0; names != null && i < names.length(); i++) artists.put(new JSONObject().put("name", names.getString(i)));
                entity.put("artists", artists);
                if (t.has("previewUrl")) entity.put("audioPreview", new JSONObject().put("url", t.getString("previewUrl")).put("format", "MP3_96"));
                if (t.has("releaseDate")) entity.put("releaseDate", new JSONObject().put("isoString", t.getString("releaseDate") + "T00:00:00Z"));
                JSONObject next = new JSONObject().put("props", new JSONObject().put("pageProps", new JSONObject()
                        .put("state", new JSONObject().put("data", new JSONObject().put("entity", entity)))));
                body += "<script id=\"__NEXT_DATA__\" type=\"application/json\">" + next + "</script>";
            }
            x.html(200, "<!DOCTYPE html><html><head><title>Spotify Embed</title></head><body>" + body + "</body></html>");
            return true;
        }
        if (x.path.equals("/oembed")) {
            Matcher url = TRACK_URL.matcher(x.query.getOrDefault("url", ""));
            JSONObject t = url.lookingAt() ? read(x.data.resolve("spotify").resolve(url.group(1) + ".json")) : null;
            if (t == null) return false;
            JSONObject o = new JSONObject().put("html", "<iframe src=\"https://open.spotify.com/embed/track/" + url.group(1) + "\"></iframe>")
                    .put("width", 456).put("height", 152).put("version", "1.0").put("provider_name", "Spotify")
                    .put("provider_url", "https://spotify.com").put("type", "rich").put("title", t.getString("title"));
            JSONArray covers = t.optJSONArray("covers");
            if (covers != null && covers.length() > 0) {
                JSONObject c = covers.getJSONObject(0);
                o.put("thumbnail_url", c.getString("url")).put("thumbnail_width", c.optInt("width")).put("thumbnail_height", c.optInt("height"));
            }
            x.json(200, o.toString());
            return true;
        }
        return false;
    }

    private static boolean soundCloudPage(StubExchange x) throws IOException {
        if (!x.path.equals("/")) return false;
        x.html(200, "<!DOCTYPE html><html><head><title>SoundCloud</title></head><body>"
                + "<script crossorigin src=\"https://a-v2.sndcdn.com/assets/0-vendor.js\"></script>"
                + "<script crossorigin src=\"https://a-v2.sndcdn.com/assets/49-app.js\"></script></body></html>");
        return true;
    }

    private static boolean soundCloudScript(StubExchange x) throws IOException, JSONException {
        String clientId = clientId(x);
        if (x.path.equals("/assets/0-vendor.js")) {
            x.html(200, "/* vendor */ var n = {};");
        } else if (x.path.equals("/assets/49-app.js") && clientId != null) {
            x.html(200, "(function(){var e={env:\"production\",client_id:\"" + clientId + "\"};})();");
        } else {
            return false;
        }
        return true;
    }

    private static boolean soundCloudApi(StubExchange x) throws IOException, JSONException {
        String clientId = clientId(x);
        boolean search = x.path.equals("/search/tracks");
        Matcher transcoding = TRANSCODING.matcher(x.path);
        if (!search && !transcoding.matches()) return false;
        if (clientId == null || !clientId.equals(x.query.get("client_id"))) {
            x.json(401, "{}");
            return true;
        }
        if (search) {
            String q = x.query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            JSONArray collection = new JSONArray();
            for (Path p : list(x.data.resolve("soundcloud"))) {
                JSONObject t = read(p);
                String name = p.getFileName().toString().replaceFirst("\\.json$", "");
                // Unlike SoundCloud's real search, which also returns partial matches, a track is
                // listed here only when the lowercased query contains its whole title.
                if (t != null && t.has("title") && q.contains(t.getString("title").toLowerCase(Locale.ROOT))) {
                    collection.put(track(name, t));
                }
            }
            x.json(200, new JSONObject().put("collection", collection).put("total_results", collection.length()).toString());
            return true;
        }
        JSONObject t = read(x.data.resolve("soundcloud").resolve(transcoding.group(1) + ".json"));
        JSONArray list = t == null ? null : t.optJSONArray("transcodings");
        int i = Integer.parseInt(transcoding.group(2));
        if (list == null || i >= list.length()) return false;
        x.json(200, new JSONObject().put("url", "https://cf-media.sndcdn.com/media/" + list.getJSONObject(i).getString("media")).toString());
        return true;
    }

    private static JSONObject track(String name, JSONObject t) throws JSONException {
        boolean snipped = t.optBoolean("snipped", false);
        long duration = t.optLong("durationMs");
        JSONArray transcodings = new JSONArray();
        JSONArray given = t.optJSONArray("transcodings");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject g = given.getJSONObject(i);
            transcodings.put(new JSONObject()
                    .put("url", "https://api-v2.soundcloud.com/media/soundcloud:tracks:" + name + "/" + i + "/stream/" + g.getString("protocol"))
                    .put("duration", duration).put("snipped", snipped)
                    .put("format", new JSONObject().put("protocol", g.getString("protocol")).put("mime_type", g.getString("mimeType"))));
        }
        JSONObject track = new JSONObject().put("kind", "track").put("title", t.getString("title"))
                .put("duration", duration).put("full_duration", duration).put("policy", snipped ? "SNIP" : "ALLOW")
                .put("permalink_url", "https://soundcloud.com/" + t.optString("username") + "/" + name)
                .put("user", new JSONObject().put("username", t.optString("username")))
                .put("track_authorization", "auth-" + name)
                .put("media", new JSONObject().put("transcodings", transcodings));
        if (t.has("artworkUrl")) track.put("artwork_url", t.getString("artworkUrl"));
        return track;
    }

    private static String clientId(StubExchange x) throws IOException, JSONException {
        JSONObject app = read(x.data.resolve("soundcloud").resolve("app.json"));
        return app == null ? null : app.optString("clientId", null);
    }

    private static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".json")).sorted().collect(Collectors.toList());
        }
    }

    private static JSONObject read(Path file) throws IOException, JSONException {
        return Files.isRegularFile(file) ? new JSONObject(Files.readString(file)) : null;
    }
}

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.net.BindException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Locale;
import java.util.stream.Stream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for outside sites, for tests and the start launcher only (never part of the app).
 * Listens on 127.0.0.1:443 (TLS, key from the javax.net.ssl.trustStore keystore made by make-keystore.sh) and :80;
 * the app's real host names reach it through -Djdk.net.hosts.file=stubs/hosts. A test starts it in @Before with a
 * data folder it wrote and closes it in @After: {@code StubSites.start(dataDir, "key")}. One server per machine at a
 * time: a start waits (up to two minutes) while another JVM holds the ports.
 *
 * Every answer is computed from the data folder and the request; what the folder does not hold is a 404. The only
 * exceptions need no data: Bilibili's /x/frontend/finger/spi and SoundCloud's root page and vendor script.
 * An item is found by its "url" field: host (lower case) and path (without a trailing '/') must equal those of the
 * requested page or of the url parameter; the query is ignored.
 *
 * media/NAME                 GET/HEAD https://ANY-STUBBED-HOST/media/NAME, Content-Type from the extension,
 *                            Content-Length, single byte ranges.
 * bilibili hosts             BilibiliSite; open.spotify.com and SoundCloud hosts: SpotifySite.
 * cloud/ID.json              POST /api/extract (any other host, e.g. https://cloud-extractor.test) with body
 *                            {"url": ...} and header X-API-Key equal to the key the server was started with
 *                            (a missing header counts as ""). Fields: "url", then any MediaResponse JSON fields
 *                            (title, author, platform, duration, media_type, thumbnail, cover, images, play_url,
 *                            audio_play_url, video_download_url, ...), answered as they are with "ok" true unless the
 *                            item sets "ok"/"error". Wrong key: 401 {"ok":false,"error":...}; unknown url: 404 the same.
 * tiktok/ID.json             "url", "title", "author" (nickname), "cover", "play", "hdplay", "wmplay", "music",
 *                            "duration" (s). GET www.tikwm.com/api/?url=U answers {"code":0,"msg":"success","data":{id,
 *                            title, cover, duration, play, hdplay, wmplay, music, author{nickname}}}, or for an unknown
 *                            url 200 {"code":-1,"msg":...} as the real site does. GET www.tiktok.com/oembed?url=U
 *                            answers {version, type, title, author_name, thumbnail_url (= cover), provider_name}.
 *                            The feed host (api16-normal-c-useast1a.tiktokv.com) names no video in the app's request,
 *                            so it holds nothing: 404.
 * capcut/ID.json             "url", "title", "author", "cover", "video", "wm_video", "music", "duration" (s),
 *                            "page": "next_data" (default: __NEXT_DATA__ props.pageProps.videoData with snake_case keys),
 *                            "loader_data" (a JSON script {"loaderData":{"$":{"templateDetail":{title, coverUrl,
 *                            videoUrl, author{name}, templateDuration (ms)}}}}) or "vod" (the video link in the page,
 *                            for a https://v16-cc.capcutvod.com/media/... url). Every page has og:title "CapCut template: TITLE", og:image,
 *                            og:site_name. GET on any capcut.com host.
 * snapchat/ID.json           "url", "title", "author" (name), "handle" (alternateName), "video", "cover": a page with
 *                            og:title, og:image, og:video and an ld+json VideoObject (name, thumbnailUrl, contentUrl,
 *                            creator{name, alternateName}). GET/HEAD on any snapchat.com host.
 * pages/NAME.json            "url", "title", "image", "video", "site_name" (all but url optional): a plain HTML page
 *                            with <title> and og:title, og:image, og:video, og:site_name, on any other host.
 */
public final class StubSites implements AutoCloseable {
    private final HttpsServer https;
    private final HttpServer http;
    private final ExecutorService pool;

    private StubSites(HttpsServer https, HttpServer http, ExecutorService pool) {
        this.https = https;
        this.http = http;
        this.pool = pool;
    }

    /** Starts the server on 127.0.0.1:443 (TLS, key from the javax.net.ssl.trustStore keystore) and :80. */
    public static StubSites start(Path data, String apiKey) throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        if (store == null) throw new IllegalStateException("javax.net.ssl.trustStore is not set (see stubs/make-keystore.sh)");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(store))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        InetAddress local = InetAddress.getByName("127.0.0.1");
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-sites");
            t.setDaemon(true);
            return t;
        });
        HttpsServer https = null;
        HttpServer http = null;
        for (long deadline = System.currentTimeMillis() + 120_000; ; Thread.sleep(250)) {
            try {
                https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
                http = HttpServer.create(new InetSocketAddress(local, 80), 0);
                break;
            } catch (BindException e) {
                if (https != null) https.stop(0);
                https = null;
                if (System.currentTimeMillis() > deadline) throw e;
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", exchange -> serve(exchange, data, apiKey));
            server.setExecutor(pool);
            server.start();
        }
        return new StubSites(https, http, pool);
    }

    @Override
    public void close() {
        https.stop(0);
        http.stop(0);
        pool.shutdownNow();
    }

    private static void serve(HttpExchange exchange, Path data, String apiKey) throws IOException {
        try {
            StubExchange x = new StubExchange(exchange, data, apiKey);
            if (!dispatch(x)) x.notFound();
        } catch (IOException | JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private static boolean dispatch(StubExchange x) throws IOException, JSONException {
        if (x.path.startsWith("/media/") && media(x)) return true;
        if (isBilibili(x.host)) return BilibiliSite.handle(x);
        if (x.host.equals("open.spotify.com") || x.host.contains("soundcloud") || x.host.endsWith(".sndcdn.com")) return SpotifySite.handle(x);
        if (x.host.equals("www.tikwm.com")) return x.path.startsWith("/api") && tikwm(x);
        if (x.host.endsWith("tiktokv.com")) return false;
        if (x.host.equals("www.tiktok.com") && x.path.startsWith("/oembed")) return oembed(x);
        if (x.host.equals("capcut.com") || x.host.endsWith(".capcut.com")) return capcut(x);
        if (x.host.equals("snapchat.com") || x.host.endsWith(".snapchat.com")) return snapchat(x);
        if ("POST".equals(x.method) && x.path.equals("/api/extract")) return cloud(x);
        return page(x);
    }

    /** The cloud extractor: POST {"url": ...} with the X-API-Key header; MediaResponse JSON. */
    private static boolean cloud(StubExchange x) throws IOException, JSONException {
        String key = x.headers.getOrDefault("x-api-key", "");
        if (!key.equals(x.apiKey == null ? "" : x.apiKey)) {
            x.json(401, new JSONObject().put("ok", false).put("error", "Invalid or missing API key.").toString());
            return true;
        }
        String url;
        try {
            url = new JSONObject(new String(x.body, StandardCharsets.UTF_8)).getString("url");
        } catch (JSONException e) {
            x.json(400, new JSONObject().put("ok", false).put("error", "The request body must be {\"url\": ...}.").toString());
            return true;
        }
        JSONObject item = item(x, "cloud", url);
        if (item == null) {
            x.json(404, new JSONObject().put("ok", false).put("error", "No media found for " + url).toString());
            return true;
        }
        item.remove("url");
        item.remove("id");
        if (!item.has("ok")) item.put("ok", true);
        x.json(200, item.toString());
        return true;
    }

    /** tikwm: {"code":0,"data":{...}} for a known url, else its own error code. */
    private static boolean tikwm(StubExchange x) throws IOException, JSONException {
        JSONObject item = item(x, "tiktok", x.query.getOrDefault("url", ""));
        if (item == null) {
            x.json(200, new JSONObject().put("code", -1).put("msg", "Url parsing is failed! Please check url.").toString());
            return true;
        }
        JSONObject data = new JSONObject().put("id", item.optString("id"));
        for (String f : new String[]{"title", "cover", "play", "hdplay", "wmplay", "music"}) data.put(f, item.optString(f));
        data.put("duration", item.optInt("duration"));
        data.put("author", new JSONObject().put("nickname", item.optString("author")));
        x.json(200, new JSONObject().put("code", 0).put("msg", "success").put("data", data).toString());
        return true;
    }

    /** TikTok oEmbed for a known url. */
    private static boolean oembed(StubExchange x) throws IOException, JSONException {
        JSONObject item = item(x, "tiktok", x.query.getOrDefault("url", ""));
        if (item == null) return false;
        x.json(200, new JSONObject().put("version", "1.0").put("type", "video").put("provider_name", "TikTok")
                .put("title", item.optString("title")).put("author_name", item.optString("author"))
                .put("thumbnail_url", item.optString("cover")).toString());
        return true;
    }

    /** A CapCut template page in one of the three shapes the app reads. */
    private static boolean capcut(StubExchange x) throws IOException, JSONException {
        JSONObject item = item(x, "capcut", x.baseUrl() + x.path);
        if (item == null) return false;
        String body;
        switch (item.optString("page", "next_data")) {
            case "loader_data":
                JSONObject detail = new JSONObject().put("title", item.optString("title"))
                        .put("coverUrl", item.optString("cover")).put("videoUrl", item.optString("video"))
                        .put("author", new JSONObject().put("name", item.optString("author")))
                        .put("templateDuration", item.optInt("duration") * 1000);
                body = "<script>" + new JSONObject().put("loaderData", new JSONObject().put("$",
                        new JSONObject().put("templateDetail", detail))) + "</script>";
                break;
            case "vod":
                body = "<video src=\"" + attr(item.optString("video")) + "\"></video>";
                break;
            default:
                JSONObject video = new JSONObject().put("title", item.optString("title"))
                        .put("cover_url", item.optString("cover")).put("video_url", item.optString("video"))
                        .put("music_url", item.optString("music")).put("wm_video_url", item.optString("wm_video"))
                        .put("author_name", item.optString("author")).put("duration", item.optInt("duration"));
                body = "<script id=\"__NEXT_DATA__\" type=\"application/json\">" + new JSONObject().put("props",
                        new JSONObject().put("pageProps", new JSONObject().put("videoData", video))) + "</script>";
        }
        x.html(200, "<!DOCTYPE html><html><head><title>" + text(item.optString("title")) + "</title>"
                + meta("og:title", "CapCut template: " + item.optString("title")) + meta("og:image", item.optString("cover"))
                + meta("og:site_name", "CapCut") + "</head><body>" + body + "</body></html>");
        return true;
    }

    /** A Snapchat Spotlight page: og tags and an ld+json VideoObject. */
    private static boolean snapchat(StubExchange x) throws IOException, JSONException {
        JSONObject item = item(x, "snapchat", x.baseUrl() + x.path);
        if (item == null) return false;
        JSONObject ld = new JSONObject().put("@context", "https://schema.org").put("@type", "VideoObject")
                .put("name", item.optString("title")).put("thumbnailUrl", item.optString("cover"))
                .put("contentUrl", item.optString("video"))
                .put("creator", new JSONObject().put("name", item.optString("author")).put("alternateName", item.optString("handle")));
        x.html(200, "<!DOCTYPE html><html><head><title>" + text(item.optString("title")) + "</title>"
                + meta("og:title", item.optString("title")) + meta("og:image", item.optString("cover"))
                + meta("og:video", item.optString("video"))
                + "<script type=\"application/ld+json\">" + ld + "</script></head><body></body></html>");
        return true;
    }

    /** A plain page with og: tags. */
    private static boolean page(StubExchange x) throws IOException, JSONException {
        JSONObject item = item(x, "pages", x.baseUrl() + x.path);
        if (item == null) return false;
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head>");
        if (item.has("title")) html.append("<title>").append(text(item.optString("title"))).append("</title>");
        for (String f : new String[]{"title", "image", "video", "site_name"}) {
            if (item.has(f)) html.append(meta("og:" + f, item.optString(f)));
        }
        x.html(200, html.append("</head><body></body></html>").toString());
        return true;
    }

    /** The item in data/SITE/*.json whose "url" names the same host and path as url; its "id" is the file name. */
    static JSONObject item(StubExchange x, String site, String url) throws IOException, JSONException {
        String wanted = key(url);
        Path dir = x.data.resolve(site);
        if (wanted == null || !Files.isDirectory(dir)) return null;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".json")).sorted()::iterator) {
                JSONObject item = new JSONObject(Files.readString(f));
                if (wanted.equals(key(item.optString("url")))) {
                    if (!item.has("id")) item.put("id", f.getFileName().toString().replaceFirst("\\.json$", ""));
                    return item;
                }
            }
        }
        return null;
    }

    private static String key(String url) {
        try {
            URI u = URI.create(url.trim());
            if (u.getHost() == null) return null;
            String path = u.getPath() == null ? "" : u.getPath();
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            return u.getHost().toLowerCase(Locale.ROOT) + path;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String meta(String property, String content) {
        return content.isEmpty() ? "" : "<meta property=\"" + property + "\" content=\"" + attr(content) + "\">";
    }

    private static String attr(String s) {
        return text(s).replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String text(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static boolean isBilibili(String host) {
        return host.equals("bilibili.com") || host.endsWith(".bilibili.com") || host.equals("b23.tv")
                || host.equals("bili2233.cn") || host.endsWith(".bilivideo.com") || host.endsWith(".bilivideo.cn")
                || host.endsWith(".hdslb.com");
    }

    /** media/<name> on any host; GET/HEAD with Content-Type from the extension, Content-Length and Range. */
    private static boolean media(StubExchange x) throws IOException {
        Path file = x.data.resolve("media").resolve(x.path.substring("/media/".length())).normalize();
        if (!file.startsWith(x.data.resolve("media").normalize()) || !Files.isRegularFile(file)) return false;
        x.file(file, contentType(file.getFileName().toString()));
        return true;
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "mp4": return "video/mp4";
            case "m4s": return "video/mp4";
            case "m4a": return "audio/mp4";
            case "mp3": return "audio/mpeg";
            case "webm": return "video/webm";
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "webp": return "image/webp";
            case "gif": return "image/gif";
            case "m3u8": return "application/vnd.apple.mpegurl";
            case "json": return "application/json";
            case "html": return "text/html; charset=utf-8";
            default: return "application/octet-stream";
        }
    }
}

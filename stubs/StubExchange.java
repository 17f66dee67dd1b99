/*
 * Wraps one exchange from the JDK's built-in HTTP server as a parsed request. It exposes the
 * upper-case method, the lower-case host without its port, the decoded path (a '+' stays a '+'),
 * and the first value of each query key and header. The whole body is read in the constructor. The
 * request is answered through json, html, redirect, file or notFound, and each of these sends the
 * status and headers, writes any body and closes the exchange. A file answer serves whole files or
 * a single byte range, and a Range header that lists several ranges is ignored, so the whole file
 * goes out with 200.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for outside sites (tests and the start launcher only): one request to {@link StubSites},
 * with the helpers every site route answers through.
 */
public final class StubExchange {
    public final String method;              // "GET", "HEAD", "POST"
    public final String host;                // Host header without port, lower case
    public final String path;                // URL path without the query, e.g. "/x/web-interface/view"
    public final Map<String, String> query;  // decoded query parameters
    public final Map<String, String> headers; // request headers, lower-case names
    public final byte[] body;                // request body (POST), empty otherwise
    public final Path data;                  // the data folder the server was started with
    public final String apiKey;              // the cloud extractor key the server was started with
    private final HttpExchange exchange;

    StubExchange(HttpExchange exchange, Path data, String apiKey) throws IOException {
        this.exchange = exchange;
        this.data = data;
        this.apiKey = apiKey;
        this.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        Map<String, String> h = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            if (e.getKey() != null && !e.getValue().isEmpty()) h.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
        }
        this.headers = Collections.unmodifiableMap(h);
        String hostHeader = h.getOrDefault("host", "localhost");
        int colon = hostHeader.lastIndexOf(':');
        if (colon > 0 && !hostHeader.endsWith("]")) hostHeader = hostHeader.substring(0, colon);
        this.host = hostHeader.toLowerCase(Locale.ROOT);
        this.path = exchange.getRequestURI().getRawPath() == null ? "/"
                : URLDecoder.decode(exchange.getRequestURI().getRawPath().replace("+", "%2B"), StandardCharsets.UTF_8);
        Map<String, String> q = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        this.query = Collections.unmodifiableMap(q);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(buf);
        }
        this.body = buf.toByteArray();
    }

    /** "https://" + host. */
    public String baseUrl() {
        return "https://" + host;
    }

    public void json(int status, String json) throws IOException {
        send(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public void html(int status, String html) throws IOException {
        send(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** 302 with Location. */
    public void redirect(String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        send(302, "text/plain; charset=utf-8", new byte[0]);
    }

    /**
     * A file for GET/HEAD with Content-Type, Content-Length and single byte ranges ("Range: bytes=a-b"). The body goes
     * out at 64 KiB per millisecond at most, so a large file takes time on any machine, as it does over a real link.
     */
    public void file(Path file, String contentType) throws IOException {
        if (!Files.isRegularFile(file)) {
            notFound();
            return;
        }
        long size = Files.size(file);
        long start = 0, end = size - 1;
        int status = 200;
        String range = headers.get("range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String spec = range.substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    start = Math.max(0, size - Long.parseLong(spec.substring(1)));
                } else {
                    start = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) end = Math.min(end, Long.parseLong(spec.substring(dash + 1)));
                }
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                start = 0;
                end = size - 1;
            }
            if (start >= size || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                send(416, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        long length = size == 0 ? 0 : end - start + 1;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(method)) {
            exchange.getResponseHeaders().set("Content-Length", Long.toString(length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (InputStream in = Files.newInputStream(file); OutputStream out = exchange.getResponseBody()) {
            in.skipNBytes(start);
            byte[] chunk = new byte[64 * 1024];
            long left = length;
            while (left > 0) {
                int n = in.read(chunk, 0, (int) Math.min(chunk.length, left));
                if (n < 0) break;
                out.write(chunk, 0, n);
                left -= n;
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
        exchange.close();
    }

    /** 404. */
    public void notFound() throws IOException {
        send(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private void send(int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(method) || bytes.length == 0) {
            if (bytes.length > 0) exchange.getResponseHeaders().set("Content-Length", Integer.toString(bytes.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}

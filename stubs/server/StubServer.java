// Stand-in server on 127.0.0.1 for the two servers the app calls and that can't be reached here:
// the app server (POST /api/WebService.php/<method>) and the YouTube Data API v3 (GET
// /youtube/v3/search and /videos). Every answer is computed from videos.tsv and appinfo.json
// beside this file. It also serves the thumbnail and ad images it hands out (/image/...) as plain
// one-colour placeholders.
// Run: java stubs/server/StubServer.java [port]   (default 8765, the port in the app's strings.xml)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StubServer {
    static final String APP_PACKAGE = "com.selbenix.fmusic";
    static final int PAGE_SIZE = 50;

    static class Video {
        String id, kind, title;
        int chart, seconds;
    }

    static final List<Video> videos = new ArrayList<>();
    static final Map<String, Video> byId = new HashMap<>();
    static final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    static String appInfo;
    static String base;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        base = "http://127.0.0.1:" + port;
        Path dir = Paths.get(System.getProperty("stub.data", "stubs/server"));
        for (String line : Files.readAllLines(dir.resolve("videos.tsv"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\t");
            Video v = new Video();
            v.id = f[0];
            v.chart = Integer.parseInt(f[1]);
            v.kind = f[2];
            v.seconds = Integer.parseInt(f[3]);
            v.title = f[4];
            videos.add(v);
            byId.put(v.id, v);
        }
        appInfo = new String(Files.readAllBytes(dir.resolve("appinfo.json")), StandardCharsets.UTF_8).replace("{base}", base);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/WebService.php/", StubServer::appServer);
        server.createContext("/youtube/v3/", StubServer::youtube);
        server.createContext("/image/", StubServer::image);
        server.start();
        System.out.println("stub server on " + base);
    }

    // ---- the app server: form fields in, {"retcode","retmsg","retdata"} out
    static void appServer(HttpExchange ex) throws IOException {
        Map<String, String> p = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String method = ex.getRequestURI().getPath().substring("/api/WebService.php/".length());
        if (!APP_PACKAGE.equals(p.get("app_package"))) {
            send(ex, 200, answer(1, "unknown app_package", "{}"));
            return;
        }
        switch (method) {
            case "registerDevice":
                String token = p.getOrDefault("push_token", "");
                if (token.isEmpty()) {
                    send(ex, 200, answer(2, "push_token missing", "{}"));
                    return;
                }
                pushTokens.put(token, p.get("app_package"));
                send(ex, 200, answer(0, "registered", "{}"));
                return;
            case "getAppInfo":
                send(ex, 200, answer(0, "ok", appInfo));
                return;
            case "getVideoByRank":
                List<Video> chart = videos.stream().filter(v -> v.chart > 0)
                        .sorted(Comparator.comparingInt(v -> v.chart)).collect(Collectors.toList());
                send(ex, 200, answer(0, "ok", "{\"video\":" + links(chart) + "}"));
                return;
            case "getVideoByDivision":
                String division = p.getOrDefault("division", "");
                int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
                List<Video> all = videos.stream().filter(v -> v.kind.equals(division)).collect(Collectors.toList());
                List<Video> slice = all.subList(Math.min(all.size(), (page - 1) * PAGE_SIZE), Math.min(all.size(), page * PAGE_SIZE));
                send(ex, 200, answer(0, "ok", "{\"total_count\":" + all.size() + ",\"video\":" + links(slice) + "}"));
                return;
            default:
                send(ex, 404, answer(3, "unknown method " + method, "{}"));
        }
    }

    static String answer(int retcode, String retmsg, String retdata) {
        return "{\"retcode\":" + retcode + ",\"retmsg\":" + q(retmsg) + ",\"retdata\":" + retdata + "}";
    }

    static String links(List<Video> list) {
        return list.stream().map(v -> "{\"f_link\":" + q("https://youtu.be/" + v.id) + ",\"f_division\":" + q(v.kind) + "}")
                .collect(Collectors.joining(",", "[", "]"));
    }

    // ---- the YouTube Data API v3: search (title words, videoDuration, maxResults, pageToken) and videos by id
    static void youtube(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        if (p.getOrDefault("key", "").isEmpty()) {
            send(ex, 403, "{\"error\":{\"code\":403,\"message\":\"API key missing\"}}");
            return;
        }
        // Unlike YouTube, which requires a part parameter on both search and videos, this ignores
        // part and always returns the same fixed fields.
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/search")) {
            String[] words = p.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
            String duration = p.getOrDefault("videoDuration", "any");
            if (!Arrays.asList("any", "long", "medium", "short").contains(duration)) {
                send(ex, 400, "{\"error\":{\"code\":400,\"message\":\"invalid videoDuration\"}}");
                return;
            }
            // Matches only videos whose titles contain every query word, kept in file order,
            // whereas YouTube ranks results by relevance over more than titles.
            List<Video> hits = videos.stream()
                    .filter(v -> Arrays.stream(words).allMatch(w -> v.title.toLowerCase(Locale.ROOT).contains(w)))
                    .filter(v -> duration.equals("any")
                            || duration.equals("short") && v.seconds < 240
                            || duration.equals("medium") && v.seconds >= 240 && v.seconds <= 1200
                            || duration.equals("long") && v.seconds > 1200)
                    .collect(Collectors.toList());
            int max = Math.min(PAGE_SIZE, Integer.parseInt(p.getOrDefault("maxResults", "5")));
            // The page token is a plain start offset, for example "5" after a first page of five
            // hits, unlike YouTube's opaque token strings.
            int from = Integer.parseInt(p.getOrDefault("pageToken", "0"));
            int to = Math.min(hits.size(), from + max);
            StringBuilder sb = new StringBuilder("{\"kind\":\"youtube#searchListResponse\",");
            if (to < hits.size()) sb.append("\"nextPageToken\":").append(q(String.valueOf(to))).append(',');
            sb.append("\"pageInfo\":{\"totalResults\":").append(hits.size()).append("},\"items\":");
            sb.append(hits.subList(Math.min(from, to), to).stream()
                    .map(v -> "{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":" + q(v.id)
                            + "},\"snippet\":{\"title\":" + q(v.title) + "}}")
                    .collect(Collectors.joining(",", "[", "]")));
            send(ex, 200, sb.append('}').toString());
        } else if (path.endsWith("/videos")) {
            // Gives only the high thumbnail, pointing at this server's own placeholder image,
            // where YouTube lists several thumbnail sizes.
            String items = Arrays.stream(p.getOrDefault("id", "").split(",")).map(byId::get).filter(v -> v != null)
                    .map(v -> "{\"kind\":\"youtube#video\",\"id\":" + q(v.id) + ",\"snippet\":{\"title\":" + q(v.title)
                            + ",\"thumbnails\":{\"high\":{\"url\":" + q(base + "/image/thumb/" + v.id + ".png") + "}}},"
                            + "\"contentDetails\":{\"duration\":" + q(iso(v.seconds)) + "}}")
                    .collect(Collectors.joining(",", "[", "]"));
            send(ex, 200, "{\"kind\":\"youtube#videoListResponse\",\"items\":" + items + "}");
        } else {
            send(ex, 404, "{\"error\":{\"code\":404,\"message\":\"not found\"}}");
        }
    }

    static String iso(int seconds) {
        // For 45 seconds this writes PT0M45S, keeping a zero minute field that YouTube leaves out
        // (PT45S).
        return "PT" + (seconds >= 3600 ? seconds / 3600 + "H" : "") + seconds / 60 % 60 + "M" + seconds % 60 + "S";
    }

    // ---- placeholder images: one colour, taken from the name
    static void image(HttpExchange ex) throws IOException {
        // Every image, thumbnail or not, is 320 by 180, whereas a YouTube high thumbnail is 480 by
        // 360.
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((ex.getRequestURI().getPath().hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        send(ex, 200, out.toByteArray());
    }

    static Map<String, String> params(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, status, json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}

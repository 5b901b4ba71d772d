// A stand-in for the web image search and suggestion service used by the app's tests and start command.
// Run: java stubs/SearchServer.java PORT (on 127.0.0.1). Every answer is computed from the request:
//   /search?tbm=isch&q=Q&start=N&tbs=CODES  20 results from N of a 100-image catalogue made from Q, filtered by CODES
//   /img?w=W&h=H&c=AARRGGBB&t=png|jpg|gif   an image of that size filled with that colour
//   /page?q=Q&n=N                           a page naming image N of Q
//   /complete/search?q=P                    ["P",[...]]: words and searched queries starting with P; 400 without P
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.util.*;
import java.util.concurrent.Executors;

/**
 * Answers image searches from an invented catalogue of 100 images per query, each built by Img.of
 * from a generator seeded with the query's hash and the image's index, so the same query always
 * gives the same images, unlike a real web image search, whose results come from indexed sites and
 * change over time. Every image link points back to this server's /img path, which draws one flat
 * colour, and each /page link only describes its image. Suggestions come only from the fixed word
 * list plus queries already searched since this process started, at most ten.
 */
public class SearchServer {
    static final String[] COLORS = {"red", "orange", "yellow", "green", "teal", "blue", "purple", "pink", "white", "gray", "black", "brown"};
    static final int[] RGB = {0xE53935, 0xFB8C00, 0xFDD835, 0x43A047, 0x00897B, 0x1E88E5, 0x8E24AA, 0xEC407A, 0xFFFFFF, 0x9E9E9E, 0x000000, 0x6D4C41};
    static final String[] TYPES = {"face", "photo", "clipart", "lineart", "animated"};
    static final String[] RIGHTS = {"none", "f", "fm", "fc", "fmc"};
    static final List<String> WORDS = List.of("apple", "beach", "bird", "book", "car", "cat", "city", "cloud", "dog", "flower",
            "forest", "garden", "horse", "house", "lake", "moon", "mountain", "ocean", "river", "road", "sea", "sky", "snow",
            "star", "sun", "sunset", "tiger", "train", "tree", "water");
    static final Set<String> searched = Collections.synchronizedSet(new LinkedHashSet<>());
    static final Charset U = StandardCharsets.UTF_8;
    static final String HTML = "text/html; charset=utf-8";
    static String base;

    /** Image n of a query's catalogue; ages are skewed young so that qdr:d finds some. */
    record Img(int n, int color, boolean gray, boolean trans, int size, int w, int h, int type, String ext, int age, String right) {
        static Img of(String q, int n) {
            SplittableRandom r = new SplittableRandom(q.hashCode() * 1000L + n);
            boolean gray = r.nextInt(5) == 0;
            int color = gray ? 8 + r.nextInt(3) : r.nextInt(12), type = r.nextInt(5), size = r.nextInt(3);
            boolean trans = type != 4 && r.nextInt(5) == 0;
            int w = size == 0 ? 1024 + r.nextInt(577) : size == 1 ? 400 + r.nextInt(401) : 32 + r.nextInt(97);
            int h = size == 2 ? w : w * (60 + r.nextInt(81)) / 100;
            String ext = type == 4 ? "gif" : trans || r.nextBoolean() ? "png" : "jpg";
            return new Img(n, color, gray, trans, size, w, h, type, ext, (int) (1001 * Math.pow(r.nextDouble(), 3)), RIGHTS[r.nextInt(5)]);
        }

        /** True if every tbs code allows this image; "isc:x" names the colour of "ic:specific". */
        boolean allowed(String tbs) {
            for (String code : tbs.split(",")) {
                String[] kv = code.split(":", 2);
                String v = kv.length > 1 ? kv[1] : "";
                boolean ok = switch (kv[0]) {
                    case "itp" -> TYPES[type].equals(v);
                    case "ic" -> v.equals("gray") ? gray : !v.equals("trans") || trans;
                    case "isc" -> COLORS[color].equals(v);
                    case "isz" -> v.equals("lmi".substring(size, size + 1));
                    case "qdr" -> age <= switch (v) { case "d" -> 1; case "w" -> 7; case "m" -> 31; default -> 365; };
                    case "sur" -> v.chars().allMatch(ch -> right.indexOf(ch) >= 0);
                    default -> true;
                };
                if (!ok) return false;
            }
            return true;
        }

        String url(int tw, int th) {
            return String.format("%s/img?w=%d&h=%d&c=%08x&t=%s", base, tw, th, (trans ? 0x80 : 0xFF) << 24 | RGB[color], ext);
        }

        String describe() {
            return (gray ? "gray " : "") + (trans ? "transparent " : "") + COLORS[color] + " " + TYPES[type] + ", " + w + "x" + h
                    + " " + ext + ", " + age + " days, rights " + right;
        }
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        base = "http://127.0.0.1:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", SearchServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    static void handle(HttpExchange x) throws IOException {
        Map<String, String> p = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            String[] a = kv.split("=", 2);
            p.put(URLDecoder.decode(a[0], U), a.length > 1 ? URLDecoder.decode(a[1], U) : "");
        }
        String q = p.getOrDefault("q", "");
        switch (x.getRequestURI().getPath()) {
            case "/search" -> send(x, 200, HTML, search(q, Integer.parseInt(p.getOrDefault("start", "0")), p.getOrDefault("tbs", "")));
            case "/complete/search" -> {
                if (q.isBlank()) send(x, 400, "text/plain", "q is required".getBytes());
                else send(x, 200, "application/json", complete(q).getBytes(U));
            }
            case "/img" -> image(x, Integer.parseInt(p.get("w")), Integer.parseInt(p.get("h")), (int) Long.parseLong(p.get("c"), 16), p.get("t"));
            case "/page" -> send(x, 200, HTML, ("<html><body><h1>Image " + p.get("n") + " for " + q.replace("&", "&amp;").replace("<", "&lt;")
                    + "</h1><p>" + Img.of(q, Integer.parseInt(p.get("n"))).describe() + "</p></body></html>").getBytes(U));
            default -> send(x, 404, "text/plain", "not found".getBytes());
        }
    }

    static byte[] search(String q, int start, String tbs) {
        if (!q.isBlank()) searched.add(q.trim());
        List<Img> hits = new ArrayList<>();
        for (int n = 0; n < 100; n++) {
            Img i = Img.of(q, n);
            if (i.allowed(tbs)) hits.add(i);
        }
        StringBuilder b = new StringBuilder("<html><body>\n");
        String qe = URLEncoder.encode(q, U);
        for (Img i : hits.subList(Math.min(start, hits.size()), Math.min(start + 20, hits.size()))) {
            int tw = Math.min(i.w, 200), th = Math.max(1, i.h * tw / i.w);
            b.append(String.format("<div class=\"rg_meta\">{\"tu\":\"%s\",\"ou\":\"%s\",\"ow\":%d,\"oh\":%d,\"ru\":\"%s/page?q=%s&n=%d\",\"ity\":\"%s\"}</div>\n",
                    i.url(tw, th), i.url(i.w, i.h), i.w, i.h, base, qe, i.n, i.ext));
        }
        return b.append("</body></html>\n").toString().getBytes(U);
    }

    static String complete(String q) {
        Set<String> all = new LinkedHashSet<>(WORDS);
        synchronized (searched) { all.addAll(searched); }
        StringJoiner j = new StringJoiner(",", "[" + json(q) + ",[", "]]");
        all.stream().filter(s -> s.toLowerCase().startsWith(q.toLowerCase())).limit(10).forEach(s -> j.add(json(s)));
        return j.toString();
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void image(HttpExchange x, int w, int h, int argb, String t) throws IOException {
        BufferedImage img = new BufferedImage(w, h, t.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        int[] row = new int[w];
        Arrays.fill(row, argb);
        for (int y = 0; y < h; y++) img.setRGB(0, y, w, 1, row, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, t, out);
        send(x, 200, t.equals("jpg") ? "image/jpeg" : "image/" + t, out.toByteArray());
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
        x.close();
    }
}

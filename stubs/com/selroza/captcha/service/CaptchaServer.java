// Stand-in for the captcha service (not served anywhere here): HTTP on 127.0.0.1 issuing slide and tap challenges (/slide/g.html) and checking answers (/slide/se.html).
package com.selroza.captcha.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Slide challenges: a 360x140 picture with a 44 px gap at (x, y) and the cut-out piece; the answer
 * passes when the track moved the piece by x (scaled to the client's width w) within 8 source px.
 * Tap challenges (product dsc / i-dsc): a 640x333 picture with three shapes and desc naming one;
 * the tap (the point before the track's closing 0,0) passes within 40 source px of its centre.
 * click-bind rounds submitted without a track pass. Each challenge is answered once.
 */
public class CaptchaServer {
    public static final int SLIDE_W = 360, SLIDE_H = 140, PIECE = 44, TOLERANCE = 8;
    public static final int TAP_W = 640, TAP_H = 333, SPOT = 40;
    private static final int[] COLORS = {0xFFD93A33, 0xFF2F7DE1, 0xFFF2C11D};
    private static final String[] NAMES = {"红色", "蓝色", "黄色"};
    private static final String[] SHAPES = {"圆形", "方形", "菱形"};

    /** An issued challenge: the gap's or the spot's centre in source pixels. */
    public static final class Challenge {
        public final boolean tap;
        public final int x, y, width;

        Challenge(boolean tap, int x, int y, int width) {
            this.tap = tap;
            this.x = x;
            this.y = y;
            this.width = width;
        }
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Challenge> open = new ConcurrentHashMap<>();
    private volatile Challenge last;

    public CaptchaServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/slide/g.html", exchange -> answer(exchange, () -> fetch(query(exchange))));
        http.createContext("/slide/se.html", exchange -> answer(exchange, () -> check(query(exchange))));
        http.start();
    }

    /** The base URL for the captcha's setting (JdjrCaptchaDialog.URL_PROPERTY). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The challenge issued last (what a person would see on the screen). */
    public Challenge lastChallenge() {
        return last;
    }

    public void stop() {
        http.stop(0);
    }

    private JSONObject fetch(Map<String, String> q) throws JSONException, IOException {
        String appId = q.get("appId");
        if (appId == null || appId.isEmpty() || "null".equals(appId)) {
            return new JSONObject().put("success", "0").put("message", "appId required");
        }
        String product = q.get("product");
        boolean tap = "dsc".equals(product) || "i-dsc".equals(product);
        String key = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        JSONObject reply = new JSONObject().put("success", "1").put("challenge", key);
        Challenge challenge = tap ? tapChallenge(reply) : slideChallenge(reply);
        open.put(key, challenge);
        last = challenge;
        return reply;
    }

    private Challenge slideChallenge(JSONObject reply) throws JSONException, IOException {
        Picture bg = scenery(SLIDE_W, SLIDE_H);
        int x = PIECE + 30 + random.nextInt(SLIDE_W - 2 * PIECE - 40);
        int y = 8 + random.nextInt(SLIDE_H - PIECE - 16);
        Picture piece = new Picture(PIECE, PIECE);
        for (int j = 0; j < PIECE; j++) {
            System.arraycopy(bg.pixels, (y + j) * SLIDE_W + x, piece.pixels, j * PIECE, PIECE);
        }
        piece.frame(0, 0, PIECE, 0xFFFFFFFF);
        bg.darken(x, y, PIECE);
        bg.frame(x, y, PIECE, 0xFFFFFFFF);
        reply.put("bg", bg.png()).put("patch", piece.png()).put("y", y);
        return new Challenge(false, x, y, SLIDE_W);
    }

    private Challenge tapChallenge(JSONObject reply) throws JSONException, IOException {
        Picture bg = scenery(TAP_W, TAP_H);
        int target = random.nextInt(3);
        int cell = TAP_W / 3;
        int[] order = {0, 1, 2};
        for (int i = 2; i > 0; i--) {
            int j = random.nextInt(i + 1), t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
        Challenge challenge = null;
        for (int i = 0; i < 3; i++) {
            int cx = i * cell + 60 + random.nextInt(cell - 120);
            int cy = 60 + random.nextInt(TAP_H - 120);
            bg.shape(order[i], cx, cy, 36);
            if (order[i] == target) {
                challenge = new Challenge(true, cx, cy, TAP_W);
            }
        }
        Picture icon = new Picture(PIECE, PIECE);
        icon.shape(target, PIECE / 2, PIECE / 2, 18);
        reply.put("bg", bg.png()).put("patch", icon.png()).put("y", 0)
                .put("desc", "请点击" + NAMES[target] + SHAPES[target]);
        return challenge;
    }

    private JSONObject check(Map<String, String> q) throws JSONException {
        JSONObject body = new JSONObject(new String(Base64.getUrlDecoder().decode(q.get("data")), StandardCharsets.UTF_8));
        Challenge challenge = open.remove(body.optString("c"));
        boolean pass = false;
        if (challenge != null) {
            JSONArray d = body.optJSONArray("d");
            if (d == null) {
                pass = "click-bind".equals(body.optString("product"));
            } else if (challenge.tap && d.length() >= 2) {
                double scale = body.getDouble("w") / challenge.width;
                JSONObject p = d.getJSONObject(d.length() - 2);
                pass = Math.hypot(p.getInt("x") - challenge.x * scale, p.getInt("y") - challenge.y * scale) <= SPOT * scale;
            } else if (!challenge.tap && d.length() >= 2) {
                double scale = body.getDouble("w") / challenge.width;
                int moved = d.getJSONObject(d.length() - 1).getInt("x") - d.getJSONObject(1).getInt("x");
                pass = Math.abs(moved - challenge.x * scale) <= TOLERANCE * scale;
            }
        }
        if (pass) {
            return new JSONObject().put("success", "1")
                    .put("validate", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        }
        boolean tap = challenge != null && challenge.tap;
        return new JSONObject().put("success", "0").put("nextVerify", tap ? "DSC_VERIFY" : "SLIDE_VERIFY");
    }

    private Picture scenery(int w, int h) {
        Picture picture = new Picture(w, h);
        for (int j = 0; j < h; j++) {
            int mix = 255 * j / h;
            int rgb = 0xFF000000 | (0x9C + (0xE8 - 0x9C) * mix / 255) << 16
                    | (0xD3 + (0xF4 - 0xD3) * mix / 255) << 8 | (0xF5 + (0xFB - 0xF5) * mix / 255);
            java.util.Arrays.fill(picture.pixels, j * w, (j + 1) * w, rgb);
        }
        for (int i = 0; i < 14; i++) {
            int rgb = 0xFF000000 | (60 + random.nextInt(120)) << 16 | (120 + random.nextInt(100)) << 8 | (60 + random.nextInt(90));
            int r = h / 5 + random.nextInt(h / 2);
            picture.oval(random.nextInt(w) - r / 2 + r, h - random.nextInt(h / 3), r, r / 2, rgb);
        }
        return picture;
    }

    /** An ARGB pixel grid with the few shapes the challenges draw, written as PNG. */
    private static final class Picture {
        final int w, h;
        final int[] pixels;

        Picture(int w, int h) {
            this.w = w;
            this.h = h;
            pixels = new int[w * h];
        }

        void set(int x, int y, int argb) {
            if (x >= 0 && y >= 0 && x < w && y < h) {
                pixels[y * w + x] = argb;
            }
        }

        /** Filled ellipse centred at (cx, cy) with radii rx, ry. */
        void oval(int cx, int cy, int rx, int ry, int argb) {
            for (int y = cy - ry; y <= cy + ry; y++) {
                for (int x = cx - rx; x <= cx + rx; x++) {
                    double dx = (x - cx) / (double) rx, dy = (y - cy) / (double) ry;
                    if (dx * dx + dy * dy <= 1) {
                        set(x, y, argb);
                    }
                }
            }
        }

        /** 0 circle, 1 square, 2 diamond, in the colour of that kind. */
        void shape(int kind, int cx, int cy, int r) {
            for (int y = cy - r; y <= cy + r; y++) {
                for (int x = cx - r; x <= cx + r; x++) {
                    int dx = x - cx, dy = y - cy;
                    if (kind == 1 || (kind == 0 && dx * dx + dy * dy <= r * r) || (kind == 2 && Math.abs(dx) + Math.abs(dy) <= r)) {
                        set(x, y, COLORS[kind]);
                    }
                }
            }
        }

        void darken(int x0, int y0, int size) {
            for (int y = y0; y < y0 + size; y++) {
                for (int x = x0; x < x0 + size; x++) {
                    int p = pixels[y * w + x];
                    pixels[y * w + x] = 0xFF000000 | ((p >> 16 & 0xFF) * 2 / 5) << 16 | ((p >> 8 & 0xFF) * 2 / 5) << 8 | (p & 0xFF) * 2 / 5;
                }
            }
        }

        void frame(int x0, int y0, int size, int argb) {
            for (int i = 0; i < size; i++) {
                set(x0 + i, y0, argb);
                set(x0 + i, y0 + size - 1, argb);
                set(x0, y0 + i, argb);
                set(x0 + size - 1, y0 + i, argb);
            }
        }

        /** Base64 of an 8-bit RGBA PNG. */
        String png() throws IOException {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    int p = pixels[y * w + x];
                    raw.write(p >> 16 & 0xFF);
                    raw.write(p >> 8 & 0xFF);
                    raw.write(p & 0xFF);
                    raw.write(p >>> 24);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteBuffer header = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 6);
            chunk(png, "IHDR", header.array());
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (DeflaterOutputStream out = new DeflaterOutputStream(packed)) {
                raw.writeTo(out);
            }
            chunk(png, "IDAT", packed.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        }

        private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
            byte[] name = type.getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(name);
            crc.update(data);
            png.write(ByteBuffer.allocate(4).putInt(data.length).array());
            png.write(name);
            png.write(data);
            png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private interface Work {
        JSONObject run() throws Exception;
    }

    /** 200 with the JSON reply, or 400 when the request can't be read. */
    private static void answer(HttpExchange exchange, Work work) throws IOException {
        byte[] bytes;
        int status = 200;
        try {
            bytes = work.run().toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

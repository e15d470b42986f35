// Stand-in for the captcha service (not served anywhere here): HTTP on 127.0.0.1 issuing slide and tap challenges (/slide/g.html) and checking answers (/slide/se.html).
package com.selroza.captcha.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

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
    private static final Color[] COLORS = {new Color(0xD9, 0x3A, 0x33), new Color(0x2F, 0x7D, 0xE1), new Color(0xF2, 0xC1, 0x1D)};
    private static final String[] NAMES = {"red", "blue", "yellow"};
    private static final String[] SHAPES = {"circle", "square", "diamond"};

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
        BufferedImage bg = scenery(SLIDE_W, SLIDE_H);
        int x = PIECE + 30 + random.nextInt(SLIDE_W - 2 * PIECE - 40);
        int y = 8 + random.nextInt(SLIDE_H - PIECE - 16);
        BufferedImage piece = new BufferedImage(PIECE, PIECE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = piece.createGraphics();
        g.drawImage(bg.getSubimage(x, y, PIECE, PIECE), 0, 0, null);
        g.setColor(Color.WHITE);
        g.drawRect(0, 0, PIECE - 1, PIECE - 1);
        g.dispose();
        g = bg.createGraphics();
        g.setColor(new Color(0, 0, 0, 140));
        g.fillRect(x, y, PIECE, PIECE);
        g.setColor(Color.WHITE);
        g.drawRect(x, y, PIECE - 1, PIECE - 1);
        g.dispose();
        reply.put("bg", png(bg)).put("patch", png(piece)).put("y", y);
        return new Challenge(false, x, y, SLIDE_W);
    }

    private Challenge tapChallenge(JSONObject reply) throws JSONException, IOException {
        BufferedImage bg = scenery(TAP_W, TAP_H);
        Graphics2D g = bg.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int target = random.nextInt(3);
        int cell = TAP_W / 3;
        int[] xs = new int[3], ys = new int[3];
        for (int i = 0; i < 3; i++) {
            xs[i] = i * cell + 60 + random.nextInt(cell - 120);
            ys[i] = 60 + random.nextInt(TAP_H - 120);
        }
        int[] order = {0, 1, 2};
        for (int i = 2; i > 0; i--) {
            int j = random.nextInt(i + 1), t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
        for (int i = 0; i < 3; i++) {
            shape(g, order[i], xs[i], ys[i], 36);
        }
        g.dispose();
        int spot = -1;
        for (int i = 0; i < 3; i++) {
            if (order[i] == target) {
                spot = i;
            }
        }
        BufferedImage icon = new BufferedImage(PIECE, PIECE, BufferedImage.TYPE_INT_ARGB);
        g = icon.createGraphics();
        shape(g, target, PIECE / 2, PIECE / 2, 18);
        g.dispose();
        reply.put("bg", png(bg)).put("patch", png(icon)).put("y", 0)
                .put("desc", "Tap the " + NAMES[target] + " " + SHAPES[target]);
        return new Challenge(true, xs[spot], ys[spot], TAP_W);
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

    private BufferedImage scenery(int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new java.awt.GradientPaint(0, 0, new Color(0x9C, 0xD3, 0xF5), 0, h, new Color(0xE8, 0xF4, 0xFB)));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < 14; i++) {
            g.setColor(new Color(60 + random.nextInt(120), 120 + random.nextInt(100), 60 + random.nextInt(90)));
            int r = h / 5 + random.nextInt(h / 2);
            g.fillOval(random.nextInt(w) - r / 2, h - r / 2 - random.nextInt(h / 3), r * 2, r);
        }
        g.dispose();
        return image;
    }

    private static void shape(Graphics2D g, int kind, int cx, int cy, int r) {
        g.setColor(COLORS[kind]);
        if (kind == 0) {
            g.fillOval(cx - r, cy - r, 2 * r, 2 * r);
        } else if (kind == 1) {
            g.fillRect(cx - r, cy - r, 2 * r, 2 * r);
        } else {
            g.fillPolygon(new int[]{cx, cx + r, cx, cx - r}, new int[]{cy - r, cy, cy + r, cy}, 4);
        }
    }

    private static String png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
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

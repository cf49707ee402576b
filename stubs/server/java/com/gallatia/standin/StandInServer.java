/*
 * Stand-in for the servers the app talks to and that can't be had here: the content API, the image
 * resizer, the media host and the update-check service. The app reaches it as its HTTP proxy
 * (http.proxyHost / http.proxyPort), so every request comes with an absolute URI and is answered
 * by its path. Everything it answers comes from the data folder it is given, read on each request.
 */
package com.gallatia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StandInServer {

    private static final Pattern DEVICE = Pattern.compile("/v1/devices/([^/]+)");
    private static final Pattern MANUAL = Pattern.compile("/v1/devices/([^/]+)/manuals/([^/]+)");
    private static final Pattern RESIZE = Pattern.compile("/image/fill/(\\d+)x(\\d+)/([^/]+)/img\\.png");
    private static final Pattern MEDIA = Pattern.compile("/media/([\\w.-]+\\.png)");

    private final File data;
    private final HttpServer server;

    private StandInServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts a server on the given port (0: a free one) answering from the data folder. */
    public static StandInServer start(File data, int port) throws IOException {
        return new StandInServer(data, port);
    }

    /** Makes this JVM's HTTP traffic go through the server, as a phone's proxy setting would. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public File data() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        try {
            Matcher m;
            if (path.startsWith("/v1/") && exchange.getRequestHeaders().getFirst("appid") == null) {
                send(exchange, 401, "text/plain", "appid missing".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/v1/devices")) {
                sendJson(exchange, read("devices.json"));
            } else if ((m = MANUAL.matcher(path)).matches()) {
                sendJson(exchange, read("manuals/" + m.group(1) + "-" + m.group(2) + ".json"));
            } else if ((m = DEVICE.matcher(path)).matches()) {
                sendJson(exchange, device(m.group(1)));
            } else if ((m = RESIZE.matcher(path)).matches()) {
                String source = new String(Base64.getUrlDecoder().decode(m.group(3)), StandardCharsets.UTF_8);
                send(exchange, 200, "image/png", fill(fetch(source), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))));
            } else if ((m = MEDIA.matcher(path)).matches()) {
                send(exchange, 200, "image/png", read("media/" + m.group(1)));
            } else if (path.equals("/v1/check")) {
                sendJson(exchange, check(query(uri, "version")).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (java.nio.file.NoSuchFileException e) {
            send(exchange, 404, "text/plain", new byte[0]);
        } catch (RuntimeException | IOException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] read(String name) throws IOException {
        return Files.readAllBytes(new File(data, name).toPath());
    }

    /** One device of the list, by its id; 404 when the list has none with that id. */
    private byte[] device(String id) throws IOException {
        for (JsonElement device : JsonParser.parseString(new String(read("devices.json"), StandardCharsets.UTF_8)).getAsJsonArray()) {
            if (device.getAsJsonObject().get("id").getAsString().equals(id)) {
                return device.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        throw new java.nio.file.NoSuchFileException(id);
    }

    /** Compares the version with the minimum and latest ones of version.json. */
    private JsonObject check(String version) throws IOException {
        JsonObject versions = JsonParser.parseString(new String(read("version.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        if (compare(version, versions.get("minimum").getAsString()) < 0) {
            answer.addProperty("state", "updateRequired");
            answer.addProperty("message", versions.get("required_message").getAsString());
        } else if (compare(version, versions.get("latest").getAsString()) < 0) {
            answer.addProperty("state", "updateOptional");
            answer.addProperty("message", versions.get("optional_message").getAsString());
        } else {
            answer.addProperty("state", "upToDate");
        }
        answer.addProperty("action", versions.get("store").getAsString());
        return answer;
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static String query(URI uri, String name) {
        for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name) && parts.length == 2) {
                return java.net.URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return "0";
    }

    /** Fetches a source picture the way the real resizer would: over HTTP, here through this server. */
    private byte[] fetch(String source) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection(
                new Proxy(Proxy.Type.HTTP, server.getAddress()));
        if (connection.getResponseCode() != 200) {
            throw new java.nio.file.NoSuchFileException(source);
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Scales the picture to cover width x height, then crops the middle. */
    static byte[] fill(byte[] png, int width, int height) throws IOException {
        BufferedImage source = ImageIO.read(new java.io.ByteArrayInputStream(png));
        double scale = Math.max((double) width / source.getWidth(), (double) height / source.getHeight());
        int w = (int) Math.ceil(source.getWidth() * scale);
        int h = (int) Math.ceil(source.getHeight() * scale);
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, (width - w) / 2, (height - h) / 2, w, h, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, byte[] body) throws IOException {
        String etag = "\"" + sha1(body) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        send(exchange, 200, "application/json", body);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String sha1(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the server on its own: java ... StandInServer DATA_FOLDER [PORT]. */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(new File(args.length > 0 ? args[0] : "stubs/server/data"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Stand-in servers on port " + server.port() + "; use it as the HTTP proxy");
    }
}

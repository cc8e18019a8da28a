// Stand-in for the app's backend (the http://…example/ hosts), which can't be had here: serves api.php
// and /upload/ files from stubs/backend/data.json and stubs/backend/upload/. Tests reach it through
// http.proxyHost/http.proxyPort.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {
    static final Path DATA = Path.of("stubs/backend/data.json");
    static final Path UPLOAD = Path.of("stubs/backend/upload");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on port " + server.getAddress().getPort());
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            if (host != null) host = host.replaceFirst(":\\d+$", "");
            if (path.endsWith("api.php")) {
                String json = api(host, uri.getQuery());
                if (json == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.contains("/upload/")) {
                Path file = UPLOAD.resolve(path.substring(path.lastIndexOf('/') + 1));
                if (path.endsWith("/") || !Files.isRegularFile(file)) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/png", Files.readAllBytes(file));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @SuppressWarnings("unchecked")
    static String api(String host, String query) throws IOException {
        Map<String, Object> data = (Map<String, Object>) new Reader(Files.readString(DATA)).value();
        Object listName = ((Map<String, Object>) data.get("hosts")).get(host);
        if (listName == null) return null;
        List<Object> list = (List<Object>) ((Map<String, Object>) data.get("lists")).get(listName);
        String catId = null;
        if (query != null) for (String p : query.split("&")) if (p.startsWith("cat_id=")) catId = p.substring(7);
        StringBuilder sb = new StringBuilder("{\"MaterialWallpaper\":[");
        boolean first = true;
        for (Object o : list) {
            Map<String, Object> cat = (Map<String, Object>) o;
            if (catId == null) {
                sb.append(first ? "" : ",").append("{\"cid\":").append(str(cat.get("cid")))
                  .append(",\"category_name\":").append(str(cat.get("category_name")))
                  .append(",\"category_image\":").append(str(cat.get("category_image"))).append('}');
                first = false;
            } else if (catId.equals(cat.get("cid"))) {
                for (Object img : (List<Object>) cat.get("images")) {
                    sb.append(first ? "" : ",").append("{\"cat_name\":").append(str(cat.get("category_name")))
                      .append(",\"images\":").append(str(img)).append('}');
                    first = false;
                }
            }
        }
        return sb.append("]}").toString();
    }

    static String str(Object s) {
        return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Minimal JSON reader: objects, arrays and strings (enough for data.json). */
    static class Reader {
        final String s;
        int i;
        Reader(String s) { this.s = s; }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (skip() != '}') {
                    String k = string();
                    skip(); i++; // ':'
                    m.put(k, value());
                    if (skip() == ',') i++;
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (skip() != ']') {
                    l.add(value());
                    if (skip() == ',') i++;
                }
                i++;
                return l;
            }
            if (c == '"') return string();
            throw new IllegalStateException("unsupported JSON at " + i);
        }

        String string() {
            StringBuilder sb = new StringBuilder();
            i++; // opening quote
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                if (e == 'u') { sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
            }
            return sb.toString();
        }

        char skip() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }
    }
}

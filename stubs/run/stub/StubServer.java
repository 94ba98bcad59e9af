/*
 * Stub server standing for the publisher's settings, action-log and install servers (not reachable
 * here). Listens on 127.0.0.1 only:
 *   POST /index/setting    the settings JSON file, re-read on each request
 *   POST /travel_with_dog/userActionLog/addActionLogByNologin    keeps and prints the posted form, {"code":0}
 *   GET  /share?icode=CODE the share page: remembers CODE for the caller's address
 *   GET/POST /index/icode  {"data":{"icode":"CODE"}} last shared from the caller's address, or ""
 *   anything else          404
 * Standalone: java stubs/run/stub/StubServer.java PORT [SETTINGS_JSON_FILE]   (PORT 0 picks a free port)
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    // each action-log form received, in order
    public final List<Map<String, String>> actions = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final File settings;
    private final HttpServer server;

    public StubServer(int port, File settings) throws IOException {
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            if (post && path.equals("/index/setting")) {
                send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(settings.toPath()));
            } else if (post && path.equals("/travel_with_dog/userActionLog/addActionLogByNologin")) {
                Map<String, String> form = parse(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
                actions.add(form);
                System.out.println("[stub server] action log: " + form);
                send(ex, 200, "application/json; charset=utf-8", "{\"code\":0}");
            } else if (path.equals("/share")) {
                String code = parse(ex.getRequestURI().getRawQuery()).get("icode");
                if (code != null) {
                    codes.put(ip, code);
                }
                send(ex, 200, "text/html; charset=utf-8", "<html><body>Invite saved. Install the game.</body></html>");
            } else if (path.equals("/index/icode")) {
                String code = codes.getOrDefault(ip, "").replace("\\", "\\\\").replace("\"", "\\\"");
                send(ex, 200, "application/json; charset=utf-8", "{\"data\":{\"icode\":\"" + code + "\"}}");
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parse(String s) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(Integer.parseInt(args[0]),
                new File(args.length > 1 ? args[1] : "stubs/run/settings.json"));
        s.start();
        System.out.println("[stub server] listening on 127.0.0.1:" + s.port());
    }
}

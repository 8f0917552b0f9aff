// Stand-in for the web servers of the stand-in devices (see StandIn): one JDK HttpServer per port
// of a powered-on device; requests go to the endpoint registered for their path.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Http {
    /** One part of the device API: answers a request to the path it is registered for. */
    public interface Endpoint {
        Reply handle(Device device, Device.Port port, Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Headers headers;
        public final byte[] body;
        /** Query and url-encoded form fields together. */
        public final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            body = exchange.getRequestBody().readAllBytes();
            parse(exchange.getRequestURI().getRawQuery());
            String type = headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String field : form.split("&")) {
                int equals = field.indexOf('=');
                String name = equals < 0 ? field : field.substring(0, equals);
                String value = equals < 0 ? "" : field.substring(equals + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        /** A cookie of the Cookie header, e.g. PHPSESSID; null when absent. */
        public String cookie(String name) {
            String header = headers.getFirst("Cookie");
            if (header != null) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(name)) {
                        return pair[1];
                    }
                }
            }
            return null;
        }
    }

    public static class Reply {
        private static final ObjectMapper MAPPER = new ObjectMapper();
        int status;
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body;
            headers.put("Content-Type", contentType);
        }

        public static Reply json(Object value) throws IOException {
            return new Reply(200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(value));
        }

        /** {"success":true}, with "data" when there is any. */
        public static Reply ok(Object data) throws IOException {
            return json(data == null ? map("success", true) : map("success", true, "data", data));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Reply status(int status) {
            this.status = status;
            return this;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** An ordered JSON object from name, value pairs, e.g. map("success", true, "data", data). */
    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<>();
    /** Paths answered without a session: the pages and the logins. */
    static final Set<String> PUBLIC_PATHS = ConcurrentHashMap.newKeySet();

    static {
        // The reachability checks: GET / (NAS, AFA SAN) and GET /login.php (SAN).
        ENDPOINTS.put("/", (device, port, request) -> Reply.text(200, device.name));
        PUBLIC_PATHS.add("/");
        LoginApi.register();
        MonitorApi.register();
        SystemApi.register();
        MailApi.register();
    }

    /** A session id a login handed out and the request carries as its PHPSESSID cookie. */
    static boolean loggedIn(Device device, Request request) {
        String session = request.cookie("PHPSESSID");
        return session != null && device.sessions.contains(session);
    }

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Device.Port, HttpServer> servers = new ConcurrentHashMap<>();

    void open(Device device) throws IOException {
        for (Device.Port port : device.ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress(port.address, port.httpPort), 0);
            server.createContext("/", exchange -> serve(device, port, exchange));
            server.setExecutor(executor);
            server.start();
            servers.put(port, server);
        }
    }

    void close(Device device) {
        for (Device.Port port : device.ports) {
            HttpServer server = servers.remove(port);
            if (server != null) {
                server.stop(0);
            }
        }
    }

    private void serve(Device device, Device.Port port, HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            String op = request.param("op") != null ? request.param("op") : request.param("act");
            device.log(request.method + " " + port.address + ":" + port.httpPort + request.path + (op == null ? "" : " op=" + op));
            Endpoint endpoint = ENDPOINTS.get(request.path);
            if (endpoint == null) {
                reply = Reply.text(404, "Not found");
            } else if (!PUBLIC_PATHS.contains(request.path) && !loggedIn(device, request)) {
                reply = Reply.json(map("success", false, "msg", "Not logged in.")).status(401);
            } else {
                reply = endpoint.handle(device, port, request);
            }
        } catch (Exception exception) {
            device.log("error: " + exception);
            reply = Reply.text(500, exception.toString());
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}

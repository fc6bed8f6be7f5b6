package servers.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import servers.freeswitch.FreeswitchServer;

/**
 * Plain stand-in of the app backend (the dispatch server and, later, the other services the app
 * calls over REST; a server that commands terminals, so not rebuilt): a small HTTP server on
 * 127.0.0.1 keeping an in-memory store seeded from seed.json beside this file, answering each path
 * the app calls from that store. Paths are registered as {@link Route}s by one class per service
 * area ({@link DispatchRoutes} for the dispatch server); a path with no route answers 404.
 * Parameters are read from the query string and from a form body; a JSON body is handed on whole
 * as the parameter "body"; the text parts of a multipart body are parameters too, and a file
 * part gives its file name as the parameter and its byte count as "name.length". A path prefix
 * may instead get an {@link ExchangeRoute}, which sees the method, headers and raw body and
 * writes its own reply (the tus upload protocol). One server may listen on several ports (the
 * app fixes some ports on a host of its settings), answering the same paths from the same store
 * on each. The audio conferences it starts are held on a FreeSWITCH stand-in when one is
 * attached ({@link #useFreeswitch}), as the dispatch server has its FreeSWITCH dial the members in.
 */
public final class BackendServer implements Closeable {
    /** Answers one path: the returned object is sent back as JSON. */
    public interface Route {
        Object answer(Map<String, String> params, JsonObject store);
    }

    /** Answers every path under a prefix itself: status, headers and body. */
    public interface ExchangeRoute {
        void answer(HttpExchange exchange, byte[] body, JsonObject store) throws IOException;
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, ExchangeRoute> exchangeRoutes = new ConcurrentHashMap<>();
    private final JsonObject store;
    private final Gson gson = new Gson();
    private final List<HttpServer> servers = new ArrayList<>();
    private volatile FreeswitchServer freeswitch;

    public BackendServer() {
        InputStream seed = BackendServer.class.getResourceAsStream("seed.json");
        if (seed == null) {
            throw new IllegalStateException("servers/backend/seed.json is not on the class path");
        }
        store = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        DispatchRoutes.register(this);
        AppRoutes.register(this);
        MediaRoutes.register(this);
        ShellRoutes.register(this);
        BusinessRoutes.register(this);
        RecordRoutes.register(this);
    }

    /** The usual reply: result "000" when done, another code and a message when not. */
    public static JsonObject result(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** Adds the answer of a path (given without its leading '/'). */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Holds the conferences started here on this FreeSWITCH stand-in (null: none). */
    public void useFreeswitch(FreeswitchServer freeswitch) {
        this.freeswitch = freeswitch;
    }

    FreeswitchServer freeswitch() {
        return freeswitch;
    }

    /** Adds the answer of every path starting with prefix (given without its leading '/'). */
    public void route(String prefix, ExchangeRoute route) {
        exchangeRoutes.put(prefix, route);
    }

    /** The store; hold its lock while reading it from another thread. */
    public JsonObject store() {
        return store;
    }

    /** Listens (also) on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "").replaceAll("/+", "/");
            for (Map.Entry<String, ExchangeRoute> e : exchangeRoutes.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    byte[] body = readAll(exchange.getRequestBody());
                    synchronized (store) {
                        e.getValue().answer(exchange, body, store);
                    }
                    return;
                }
            }
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, gson.toJson(result("404", "no such path: " + path)));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            } else if (type != null && type.startsWith("application/json")) {
                params.put("body", new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parts(readAll(exchange.getRequestBody()), type.replaceAll("^.*boundary=\"?([^\";]+)\"?.*$", "$1"), params);
            }
            Object reply;
            synchronized (store) {
                reply = route.answer(params, store);
            }
            send(exchange, 200, gson.toJson(reply));
        } catch (RuntimeException e) {
            send(exchange, 500, gson.toJson(result("500", e.toString())));
        }
    }

    static void parse(String encoded, Map<String, String> params) throws UnsupportedEncodingException {
        if (encoded == null) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The parts of a multipart body: a text part by its name, a file part by its file name and length. */
    private static void parts(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (file.find() && file.start() < split) {
                params.put(name.group(1), file.group(1));
                params.put(name.group(1) + ".length", String.valueOf(value.length));
            } else {
                params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

// Stand-in for the app's REST backend: a small working HTTP server on 127.0.0.1, in memory, seeded from stubserver/seed.json.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

/**
 * The backend the app's Retrofit endpoints, its notifications and message-center clients, its web views (surveys, pages)
 * and its S3 video upload talk to. {@link #start(int)} runs it; {@link #reset()} puts the state back to the seed.
 */
public class StubBackend {

    public static final int DEFAULT_PORT = 8765;

    private final HttpServer server;
    private final ExecutorService executor;
    private final StubApi api = new StubApi();

    private StubBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stub-backend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) and returns it running. */
    public static StubBackend start(int port) {
        try {
            StubBackend backend = new StubBackend(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend stand-in on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", the value for BuildConfig.API_URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Puts every member, activity, comment, like, file... back as seed.json has them and ends all sessions. */
    public void reset() {
        synchronized (api) {
            api.reset();
        }
    }

    /** Runs on port 8765, or on the port of the "api.url" system property, until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        int port = DEFAULT_PORT;
        String apiUrl = System.getProperty("api.url");
        if (apiUrl != null && !apiUrl.isEmpty()) {
            int fromUrl = URI.create(apiUrl).getPort();
            if (fromUrl > 0) {
                port = fromUrl;
            }
        }
        StubBackend backend = start(port);
        System.out.println("Backend stand-in listening on " + backend.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        StubApi.Reply reply;
        String base = "http://127.0.0.1:" + port();
        try {
            StubRequest request = new StubRequest(exchange);
            base = request.base;
            synchronized (api) {
                reply = dispatch(request);
            }
        } catch (Exception e) {
            reply = StubApi.error(500, String.valueOf(e));
        }
        byte[] body = reply.body;
        if (reply.contentType.startsWith("application/json") || reply.contentType.startsWith("text/html")) {
            body = new String(body, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private StubApi.Reply dispatch(StubRequest request) throws Exception {
        boolean pathKnown = false;
        String method = "HEAD".equals(request.method) ? "GET" : request.method;
        for (StubApi.Route route : api.routes) {
            Matcher m = route.pattern.matcher(request.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(method)) {
                continue;
            }
            for (int i = 0; i < route.names.size(); i++) {
                request.pathParams.put(route.names.get(i), StubRequest.decode(m.group(i + 1)));
            }
            JsonObject me = api.memberFor(request);
            if (route.needsSession && me == null) {
                return StubApi.notLoggedIn();
            }
            try {
                return route.handler.handle(request, me);
            } catch (StubApi.ApiError e) {
                return StubApi.error(200, e.getMessage());
            }
        }
        return pathKnown ? StubApi.error(405, "Method not allowed") : StubApi.error(404, "Not found: " + request.path);
    }
}

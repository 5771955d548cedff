// Stand-in for the cloud service and the VMS service of the app, which can't be had here:
// a small in-memory replacement on loopback. One base URL serves both (cloud paths such as
// gateway?service=X, /jpush_login, stream?service=record.query; VMS at /VMS2Service.cgi?Cmd=X;
// the update file at /updatefile).
// Alone: java -cp target/test-classes:<class path> com.melrarel.cloudhome.stubserver.StubServer [port]
// In-process: new StubServer().start(port) ... reset() ... stop().
package com.melrarel.cloudhome.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int DEFAULT_PORT = 18080;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final CloudApi cloud = new CloudApi();
    public final VmsApi vms = new VmsApi();
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new StubServer().start(port);
        System.out.println("Cloud/VMS stand-in listening on http://127.0.0.1:" + port + "/");
    }

    /**
     * One listener a port in the process: a second StubServer started on the same port (from another
     * class loader, as Robolectric's sandboxes are) takes the listener over and answers from then on.
     */
    public synchronized StubServer start(int port) throws IOException {
        String key = "stubserver.http." + port;
        http = (HttpServer) System.getProperties().get(key);
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            // A clip being streamed to a player does not hold up the other requests.
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            System.getProperties().put(key, http);
        } else {
            http.removeContext("/");
        }
        http.createContext("/", this::handle);
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            System.getProperties().remove("stubserver.http." + http.getAddress().getPort());
            http.stop(0);
            http = null;
        }
    }

    /** Forgets every account, device, message, firmware package and VMS camera. */
    public synchronized void reset() {
        cloud.reset();
        vms.reset();
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try (InputStream in = ex.getRequestBody()) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parse(body));
            }
            // URLs handed out point back at whatever address the caller used to reach this server.
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            synchronized (this) {
                if (path.equals("/VMS2Service.cgi") || path.startsWith("/vms/")) {
                    reply = vms.handle(path, params, body, ex.getRequestHeaders().getFirst("Cookie"), base);
                } else {
                    reply = cloud.handle(path, params, base);
                }
            }
        } catch (RuntimeException e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            reply = new Reply(500, "text/plain", trace.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (reply.cookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", reply.cookie);
        }
        ex.getResponseHeaders().add("Content-Type", reply.type);
        if (reply.stream != null) {
            // Written outside the lock, chunked, for as long as the stream goes on.
            ex.sendResponseHeaders(reply.status, 0);
            try (OutputStream out = ex.getResponseBody()) {
                reply.stream.write(out);
            }
            return;
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** One HTTP answer. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String cookie;
        /** Writes a body of no set length instead of body. */
        Body stream;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply file(String type, byte[] body) {
            return new Reply(200, type, body);
        }

        static Reply stream(String type, Body stream) {
            Reply reply = new Reply(200, type, new byte[0]);
            reply.stream = stream;
            return reply;
        }

        static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A body written while the client reads, as long as it goes on. */
    interface Body {
        void write(OutputStream out) throws IOException;
    }

    /** A refusal the app reads from errorCode (cloud) or returnState (VMS). */
    static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}

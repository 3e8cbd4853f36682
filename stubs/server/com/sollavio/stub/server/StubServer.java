// Stand-in for the app's backend (the hosts service.example, api.example, upload.example and the
// number-location service): a small HTTP server on 127.0.0.1 with only the endpoints the app calls,
// state in memory, every reply computed from the requests.
package com.sollavio.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * The backend stand-in. Start it with {@link #start(int)} (port 0 picks a free one) or use the
 * one per JVM from {@link #shared()}, which also sets the system property {@code app.server}
 * that the app's clients read (AppConfig.serverUrl), so every host the code names reaches it.
 * <p>
 * Endpoints are routes from a path (without host and leading slash, e.g.
 * "appservice/user/login"; the method does not matter, GET and POST alike) to a {@link Handler}.
 * Each area of the backend is a class that registers its routes in its constructor and keeps its
 * own state; tests read that state as a phone would (e.g. {@code accounts.smsCode(phone)}). To
 * grow the server, add such a class and a field for it here.
 */
public class StubServer {
    /** System property the app reads for the server address. */
    public static final String PROPERTY = "app.server";

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static StubServer shared;

    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    /** Users, passwords, login tokens, SMS and image-captcha codes. */
    public final Accounts accounts;
    /** Files uploaded through multipart calls, served back under "files/". */
    public final Files files;
    /** Banners, notices, version, caller numbers, call lines and the call-fee offer. */
    public final StartEndpoints start;
    /** Call-back requests with the minutes they need, and the number location. */
    public final Calls calls = new Calls(this);
    /** Balance, top-up packages and orders, prepaid cards and bills. */
    public final Me me = new Me(this);
    /** Friends, groups, invitations, collections and IM tokens (ChatEndpoints). */
    public final ChatEndpoints chat;
    /** Circle (moments) posts, praise, comments, tags and limits (CircleEndpoints). */
    public final CircleEndpoints circle;
    /** Business cards, company dynamics, card media uploads, pay orders. */
    public final CardEndpoints card;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        files = new Files(this);
        accounts = new Accounts(this);
        start = new StartEndpoints(this);
        chat = new ChatEndpoints(this);
        circle = new CircleEndpoints(this);
        card = new CardEndpoints(this);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    /**
     * The server of this JVM (class loader), started on a free port at the first call; it sets
     * {@link #PROPERTY} to its address. Clients built before the first call keep their old address,
     * so call this before the app builds any.
     */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
            System.setProperty(PROPERTY, shared.url());
        }
        return shared;
    }

    /** The base address, e.g. "http://127.0.0.1:43121/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets all state (users, tokens, codes, files...). */
    public void reset() {
        accounts.reset();
        files.reset();
        start.reset();
        me.reset();
        chat.reset();
        circle.reset();
        card.reset();
        log.clear();
    }

    /** Adds or replaces the endpoint at path (leading slashes are ignored). */
    public void route(String path, Handler handler) {
        routes.put(path.replaceAll("^/+", ""), handler);
    }

    /** "METHOD path" of every request so far, oldest first. */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            log.add(req.method + " " + req.path);
            Handler h = routes.get(req.path);
            if (h == null) {
                System.err.println("StubServer: no endpoint for " + req.method + " " + req.path + " " + req.params);
                reply = Reply.notFound(req.path);
            } else {
                reply = h.handle(req);
            }
        } catch (Reply.Failure f) {
            reply = f.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.fail(500, "server error: " + e);
        }
        byte[] out = reply.body instanceof byte[] ? (byte[]) reply.body
                : (reply.body instanceof String ? (String) reply.body : GSON.toJson(reply.body))
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.httpStatus, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Runs the server until the process ends: {@code StubServer [port]} (default 0: any free port). */
    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StubServer listening on " + s.url());
        Thread.currentThread().join();
    }
}

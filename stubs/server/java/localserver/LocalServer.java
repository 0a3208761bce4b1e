// Local stand-in for the app's server: its REST API over HTTP and its chat socket.io server, on this machine.
package localserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.HashedWheelTimer;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class LocalServer {

    /** The help pages that DefaultHelp opens, by path, with their titles. */
    static final Map<String, String> HELP_PAGES = Map.of("/", "HangApp: consejos de uso", "/terminos-de-uso/", "Términos de uso",
            "/politica-de-privacidad/", "Política de privacidad", "/consejos-de-seguridad/", "Consejos de seguridad",
            "/reglas-de-convivencia/", "Reglas de convivencia");

    static class Part {
        final String name, filename;
        final byte[] bytes;

        Part(String name, String filename, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    static class Req {
        String method, path, key;
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        final List<Part> files = new ArrayList<>();

        String f(String name) { return form.get(name); }

        int page() { return Store.number(query.getOrDefault("page", ""), 1); }

        List<Part> files(String name) {
            return files.stream().filter(p -> name.equals(p.name)).collect(Collectors.toList());
        }
    }

    interface Handler { JsonObject handle(Req r, int id); }

    static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(path.replace("#", "(\\d+)"));
            this.handler = handler;
        }
    }

    final Store store;
    final List<Route> routes = new ArrayList<>();
    final HttpServer http;
    final SocketIOServer socket;

    public static LocalServer start(int httpPort, int socketPort) {
        try {
            return new LocalServer(httpPort, socketPort);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start(8765, 8766);
        System.out.println("Local server on http://127.0.0.1:8765 (socket.io on 8766)");
        new CountDownLatch(1).await();
    }

    public void stop() {
        http.stop(0);
        socket.stop();
    }

    /** Back to the seed data. */
    public void reset() {
        store.reset();
    }

    private LocalServer(int httpPort, int socketPort) throws IOException, InterruptedException {
        store = new Store("http://127.0.0.1:" + httpPort);
        routes();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(new DefaultThreadFactory("local-http", true)));
        // The dispatcher thread takes the daemon state of the thread that starts it.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();

        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        config.getSocketConfig().setReuseAddress(true);
        // Netty takes the app's "Dalvik" VM for Android and would compress with JZlib, which is not here.
        config.setHttpCompression(false);
        config.setWebsocketCompression(false);
        socket = new SocketIOServer(config) {
            @Override
            protected void initGroups() {
                set(this, SocketIOServer.class, "bossGroup", new NioEventLoopGroup(0, new DefaultThreadFactory("local-socket", true)));
                set(this, SocketIOServer.class, "workerGroup", new NioEventLoopGroup(0, new DefaultThreadFactory("local-socket", true)));
            }
        };
        Object scheduler = get(get(socket, SocketIOServer.class, "pipelineFactory"), null, "scheduler");
        set(scheduler, null, "executorService", new HashedWheelTimer(new DefaultThreadFactory("local-socket-timer", true)));
        // A chat screen joins the room of its chat's token; every new message of that chat goes to the room.
        socket.addEventListener("subscribe", String.class, (client, token, ack) -> client.joinRoom(token));
        ObjectMapper mapper = new ObjectMapper();
        store.emitter = (room, json) -> {
            try {
                socket.getRoomOperations(room).sendEvent("private", mapper.readValue(json, Map.class));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        };
        socket.start();
    }

    static Object get(Object target, Class<?> type, String name) {
        try {
            Field f = (type == null ? target.getClass() : type).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object target, Class<?> type, String name, Object value) {
        try {
            Field f = (type == null ? target.getClass() : type).getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // region Routes

    Store.User me(Req r) {
        Store.User u = store.byKey(r.key);
        if (u == null) throw Store.error(401, "Unauthorized");
        return u;
    }

    Store.User viewer(Req r) {
        return store.byKey(r.key);
    }

    void on(String method, String path, Handler h) {
        routes.add(new Route(method, path, h));
    }

    void routes() {
        Store s = store;
        on("POST", "/api/v2/auth/login", (r, id) -> s.login(r.f("email"), null, r.f("password")));
        on("POST", "/api/v2/auth/register/email", (r, id) -> s.registerEmail(r.f("name"), r.f("email"), r.f("password")));
        on("POST", "/api/v2/auth/login/facebook", (r, id) -> s.loginToken(r.f("token"), "facebook-test:"));
        on("POST", "/api/v2/auth/login/google", (r, id) -> s.loginToken(r.f("token"), "google-test:"));
        on("POST", "/api/v2/auth/register", (r, id) -> s.registerNickname(me(r), r.f("nickname"), r.f("promotion_code")));
        on("POST", "/api/v1/auth/password/reset", (r, id) -> s.resetPassword(r.f("email")));
        on("POST", "/api/v1/auth/login", (r, id) -> r.f("facebook_id") != null || r.f("google_id") != null
                ? s.loginSocial(r.f("facebook_id"), r.f("google_id"), false)
                : s.login(r.f("email"), r.f("nickname"), r.f("password")));
        on("POST", "/api/v1/auth/register", (r, id) -> s.registerV1(r.form));

        on("GET", "/api/v1/user", (r, id) -> s.me(me(r)));
        on("PUT", "/api/v1/user", (r, id) -> {
            List<Part> avatar = r.files("avatar");
            return s.updateMe(me(r), r.form, avatar.isEmpty() ? null : avatar.get(0).bytes,
                    avatar.isEmpty() ? null : avatar.get(0).filename);
        });
        on("POST", "/api/v2/user/verify", (r, id) -> s.verify(me(r), r.f("telephone")));
        on("GET", "/api/v1/user/#", (r, id) -> s.profile(id, viewer(r)));
        on("POST", "/api/v1/user/#/follow", (r, id) -> s.follow(me(r), id));
        on("DELETE", "/api/v1/user/#/follow", (r, id) -> s.unfollow(me(r), id));
        on("GET", "/api/v1/followed", (r, id) -> s.followed(me(r)));
        on("GET", "/api/v1/users", (r, id) -> s.users(r.query.get("nickname"), r.page(), viewer(r)));
        on("GET", "/api/v1/user/#/clothes/on-sale", (r, id) -> s.onSale(id, r.page(), viewer(r)));
        on("GET", "/api/v1/user/#/reviews", (r, id) -> s.reviews(id, r.page()));

        on("GET", "/api/v1/clothes/discover", (r, id) -> s.clothes(r.query, false, r.page(), me(r)));
        on("GET", "/api/v1/clothes", (r, id) -> s.clothes(r.query, false, r.page(), null));
        on("GET", "/api/v1/clothes/inspire", (r, id) -> s.clothes(r.query, true, r.page(), viewer(r)));
        on("GET", "/api/v1/cloth/#", (r, id) -> s.cloth(id, viewer(r)));
        on("POST", "/api/v1/cloth", (r, id) -> s.saveCloth(me(r), 0, r.form, r.files("images[]")));
        on("PUT", "/api/v1/cloth/#", (r, id) -> s.saveCloth(me(r), id, r.form, r.files("images[]")));
        on("DELETE", "/api/v1/cloth/#", (r, id) -> s.deleteCloth(me(r), id));
        on("GET", "/api/v1/cloth/#/visualize", (r, id) -> s.visualize(id));

        on("POST", "/api/v1/favourite", (r, id) -> s.favourite(me(r), Store.number(String.valueOf(r.f("cloth_id")), -1)));
        on("DELETE", "/api/v1/favourite/#", (r, id) -> s.unfavourite(me(r), id));
        on("GET", "/api/v1/favourites", (r, id) -> s.favourites(me(r), r.page()));

        on("GET", "/api/v1/chats", (r, id) -> s.chats(me(r), false));
        on("GET", "/api/v1/chats/received", (r, id) -> s.chats(me(r), true));
        on("POST", "/api/v1/chat", (r, id) -> s.createChat(me(r), Store.number(String.valueOf(r.f("cloth_id")), -1)));
        on("GET", "/api/v1/chat/#", (r, id) -> s.chat(me(r), id));
        on("GET", "/api/v1/chat/#/messages", (r, id) -> s.messages(me(r), id));
        on("POST", "/api/v1/chat/#/message", (r, id) -> s.send(me(r), id, r.f("message")));

        on("POST", "/api/v2/cloth/#/buy", (r, id) -> s.buy(me(r), id));
        on("POST", "/api/v2/chat/#/offer", (r, id) -> s.offer(me(r), id, r.f("hangs")));
        on("POST", "/api/v1/chat/#/offer", (r, id) -> s.offer(me(r), id, r.f("hangs")));
        on("PUT", "/api/v2/offer/#/accept", (r, id) -> s.acceptOffer(me(r), id));
        on("PUT", "/api/v1/deal/#/confirm", (r, id) -> s.confirmDeal(me(r), id));
        on("DELETE", "/api/v1/deal/#", (r, id) -> s.deleteDeal(me(r), id));
        on("POST", "/api/v1/review", (r, id) -> s.review(me(r), r.f("sold_cloth_id"), r.f("score"), r.f("description")));

        on("GET", "/api/v1/notifications", (r, id) -> s.notifications(me(r), r.page()));
        on("GET", "/api/v1/categories", (r, id) -> s.categories());
        on("GET", "/api/v1/category/#", (r, id) -> s.category(id));
        on("GET", "/api/v1/brands", (r, id) -> s.brands());
        on("GET", "/api/v1/referrals/invited", (r, id) -> s.referrals(me(r)));
        // Google's Geocoding API also requires a key and takes parameters such as language; only
        // latlng and address are read here.
        on("GET", "/maps/api/geocode/json", (r, id) -> s.geocode(r.query.get("latlng"), r.query.get("address")));
        on("POST", "/api/v1/promotion/apply", (r, id) -> s.applyPromotion(me(r), r.f("promotion_code")));
    }

    // endregion

    // region HTTP

    void handle(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            if (r.method.equals("GET") && r.path.startsWith("/images/")) {
                byte[] bytes = store.file(r.path.substring("/images/".length()));
                if (bytes == null) throw Store.error(404, "Not found");
                send(ex, 200, bytes, r.path.endsWith(".png") ? "image/png" : "image/jpeg");
                return;
            }
            if (r.method.equals("GET") && r.path.equals("/blog/")) {
                send(ex, 200, store.blogPage().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                return;
            }
            if (r.method.equals("GET") && HELP_PAGES.containsKey(r.path)) {
                String title = HELP_PAGES.get(r.path);
                send(ex, 200, ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                        + "</h1></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                return;
            }
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(r.path);
                if (route.method.equals(r.method) && m.matches()) {
                    json(ex, 200, route.handler.handle(r, m.groupCount() > 0 ? Integer.parseInt(m.group(1)) : 0));
                    return;
                }
            }
            throw Store.error(404, "Not found");
        } catch (Store.ApiError e) {
            json(ex, e.status, error(e.message));
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, error(new com.google.gson.JsonPrimitive(String.valueOf(e))));
        }
    }

    static JsonObject error(JsonElement message) {
        JsonObject inner = new JsonObject();
        inner.add("message", message);
        JsonObject o = new JsonObject();
        o.add("error", inner);
        return o;
    }

    static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(body).getBytes(StandardCharsets.UTF_8),
                "application/json; charset=utf-8");
    }

    static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads the query and a form-urlencoded, multipart or JSON body; "_method" turns a POST into that method. */
    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getPath();
        r.key = ex.getRequestHeaders().getFirst("X-Authorization");
        decode(ex.getRequestURI().getRawQuery(), r.query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && boundary.find()) {
            multipart(body, boundary.group(1), r);
        } else if (type.contains("json") && body.length > 0) {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject())
                json.getAsJsonObject().entrySet().stream().filter(e -> e.getValue().isJsonPrimitive())
                        .forEach(e -> r.form.put(e.getKey(), e.getValue().getAsString()));
        } else {
            decode(new String(body, StandardCharsets.UTF_8), r.form);
        }
        if (r.method.equals("POST") && r.form.get("_method") != null) r.method = r.form.get("_method").toUpperCase();
        return r;
    }

    static void decode(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static void multipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (filename.find()) r.files.add(new Part(name.group(1), filename.group(1), content));
                else r.form.putIfAbsent(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // endregion
}

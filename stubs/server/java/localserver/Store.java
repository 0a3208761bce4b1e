// Local stand-in for the app's server: the in-memory data (loaded from seed.json) and what each call does to it.
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

class Store {

    static final int PER_PAGE = 20;
    static final int REFERRAL_HANGS = 4;

    static class User {
        int id, hangs, views;
        float score;
        boolean verified;
        Integer referrer;
        String nickname, name, surname, email, password, avatar, apiKey, biography, sex, birth_date, created_at,
                telephone, facebook_id, google_id;
        List<Integer> following = new ArrayList<>(), favourites = new ArrayList<>();
        List<String> promotions = new ArrayList<>();
    }

    static class Image { int id; String image; }
    static class Brand { int id; String name; boolean is_confirmed = true; }
    static class Sub { int id, id_parent; String name; }
    static class Category { int id; String name; List<Sub> subcategories = new ArrayList<>(); }

    static class Cloth {
        int id, user_id, hangs_cost, visualizations, status = 1, brand_id, category_id, subcategory_id;
        boolean deleted;
        String name, description, color, size, sex, latitude, longitude, postal_code, created_at;
        List<Image> images = new ArrayList<>();
    }

    static class Chat { int id, owner_id, cloth_id; String token, created_at, updated_at; }
    static class Msg { int id, chat_id, sender_id; String message, created_at; }
    static class Offer { int id, chat_id, sender_id, hangs; boolean accepted; }
    static class Deal { int id, chat_id, hangs; String origin; boolean confirmed; }
    static class Review { int id, user_id, reviewer_id, cloth_id; float score; String description, created_at; }
    static class Note { int id, user_id; String type, message, data, created_at; }
    static class Promotion { String code; int hangs; }
    static class Post { String title, body, created_at; }
    static class Place { String postal_code, city; double lat, lng; }

    static class Seed {
        List<User> users; List<Brand> brands; List<Category> categories; List<Cloth> clothes;
        List<Promotion> promotions; List<Post> blog; Map<String, String> art; List<Place> places;
    }

    static class ApiError extends RuntimeException {
        final int status;
        final JsonElement message;

        ApiError(int status, JsonElement message) {
            super(message.toString());
            this.status = status;
            this.message = message;
        }
    }

    static ApiError error(int status, String message) {
        return new ApiError(status, new JsonPrimitive(message));
    }

    /** A 400 validation error keyed by field, as the app's forms read it. */
    static ApiError invalid(String field, String message) {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        a.add(message);
        o.add(field, a);
        return new ApiError(400, o);
    }

    final String base;
    BiConsumer<String, String> emitter = (room, json) -> { };
    final Map<String, byte[]> files = new HashMap<>();
    List<User> users; List<Brand> brands; List<Category> categories; List<Cloth> clothes; List<Promotion> promotions;
    List<Post> blog;
    List<Place> places;
    List<Chat> chats; List<Msg> msgs; List<Offer> offers; List<Deal> deals; List<Review> reviews; List<Note> notes;
    int seq;

    Store(String base) {
        this.base = base;
        reset();
    }

    synchronized void reset() {
        Seed s = new Gson().fromJson(new InputStreamReader(
                Store.class.getResourceAsStream("/localserver/seed.json"), StandardCharsets.UTF_8), Seed.class);
        users = s.users; brands = s.brands; categories = s.categories; clothes = s.clothes; promotions = s.promotions; blog = s.blog;
        places = s.places;
        chats = new ArrayList<>(); msgs = new ArrayList<>(); offers = new ArrayList<>(); deals = new ArrayList<>();
        reviews = new ArrayList<>(); notes = new ArrayList<>();
        seq = 1000;
        files.clear();
        for (Map.Entry<String, String> e : s.art.entrySet()) files.put(e.getKey(), png(Color.decode(e.getValue())));
        for (User u : users) if (u.avatar != null) u.avatar = base + u.avatar;
        for (Cloth c : clothes) for (Image i : c.images) i.image = base + i.image;
    }

    static byte[] png(Color color) {
        try {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(color);
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static <T> T find(List<T> list, Predicate<T> p) {
        for (T t : list) if (p.test(t)) return t;
        return null;
    }

    static <T> T found(T t) {
        if (t == null) throw error(404, "Not found");
        return t;
    }

    /** Saves an uploaded file and answers its URL; the thumbnail paths are served from the same bytes. */
    String saveFile(String prefix, String filename, byte[] bytes) {
        String ext = filename != null && filename.lastIndexOf('.') > 0
                ? filename.substring(filename.lastIndexOf('.')).toLowerCase() : ".jpg";
        String name = prefix + "-" + (++seq) + ext;
        files.put(name, bytes);
        return base + "/images/" + name;
    }

    synchronized byte[] file(String name) {
        return files.get(name.replaceAll("-thumbnail\\(\\d+x\\d+\\)", ""));
    }

    // region JSON

    JsonObject user(User u, User viewer, boolean withKey) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("nickname", u.nickname);
        // A user without a name or surname gets empty text, as one without a picture gets the default one.
        o.addProperty("name", u.name != null ? u.name : "");
        o.addProperty("surname", u.surname != null ? u.surname : "");
        o.addProperty("email", u.email);
        o.addProperty("avatar", u.avatar != null ? u.avatar : base + "/images/avatar.png");
        if (withKey) o.addProperty("apiKey", u.apiKey);
        o.addProperty("hangs", u.hangs);
        o.addProperty("score", u.score);
        o.addProperty("followers", users.stream().filter(f -> f.following.contains(u.id)).count());
        o.addProperty("followed", u.following.size());
        o.addProperty("views", u.views);
        o.addProperty("biography", u.biography);
        o.addProperty("sex", u.sex);
        o.addProperty("birth_date", u.birth_date);
        o.addProperty("created_at", u.created_at);
        o.addProperty("verified", u.verified);
        o.addProperty("followed_by_me", viewer != null && viewer.following.contains(u.id));
        return o;
    }

    JsonObject cloth(Cloth c, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("description", c.description);
        o.addProperty("hangs_cost", c.hangs_cost);
        o.addProperty("favourites", users.stream().filter(u -> u.favourites.contains(c.id)).count());
        o.addProperty("visualizations", c.visualizations);
        o.addProperty("color", c.color);
        o.addProperty("size", c.size);
        o.addProperty("sex", c.sex);
        o.addProperty("status", c.status);
        o.addProperty("latitude", c.latitude);
        o.addProperty("longitude", c.longitude);
        o.addProperty("postal_code", c.postal_code);
        o.add("images", new Gson().toJsonTree(c.images));
        o.add("user", user(userById(c.user_id), viewer, false));
        Brand b = find(brands, x -> x.id == c.brand_id);
        o.add("brand", b == null ? null : new Gson().toJsonTree(b));
        Category cat = find(categories, x -> x.id == c.category_id);
        o.add("category", cat == null ? null : new Gson().toJsonTree(cat));
        Sub sub = cat == null ? null : find(cat.subcategories, x -> x.id == c.subcategory_id);
        o.add("subcategory", sub == null ? null : new Gson().toJsonTree(sub));
        Chat chat = viewer == null ? null : find(chats, x -> x.cloth_id == c.id && x.owner_id == viewer.id);
        o.addProperty("chat_id", chat == null ? 0 : chat.id);
        o.addProperty("is_favourite", viewer != null && viewer.favourites.contains(c.id));
        o.addProperty("created_at", c.created_at);
        return o;
    }

    JsonObject message(Msg m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("message", m.message);
        o.addProperty("chat_id", m.chat_id);
        o.addProperty("chat_token", chatById(m.chat_id).token);
        o.add("sender", user(userById(m.sender_id), null, false));
        o.addProperty("created_at", m.created_at);
        return o;
    }

    JsonObject chat(Chat ch, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", ch.id);
        o.addProperty("token", ch.token);
        List<Msg> list = chatMessages(ch);
        o.addProperty("messages_count", list.size());
        Deal d = activeDeal(ch);
        o.addProperty("deal_id", d == null ? 0 : d.id);
        o.addProperty("owner_id", ch.owner_id);
        o.add("owner", user(userById(ch.owner_id), viewer, false));
        o.addProperty("cloth_id", ch.cloth_id);
        o.add("cloth", cloth(clothById(ch.cloth_id), viewer));
        o.add("last_message", list.isEmpty() ? null : message(list.get(0)));
        o.addProperty("created_at", ch.created_at);
        o.addProperty("updated_at", ch.updated_at);
        return o;
    }

    static JsonObject deal(Deal d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("origin", d.origin);
        o.addProperty("hangs", d.hangs);
        o.addProperty("chat_id", d.chat_id);
        return o;
    }

    static JsonObject data(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    static <T> JsonObject page(List<T> list, int page, Function<T, JsonElement> render) {
        return page(list, page, PER_PAGE, render);
    }

    /** The whole list as one page. */
    static <T> JsonObject all(List<T> list, Function<T, JsonElement> render) {
        return page(list, 1, Math.max(1, list.size()), render);
    }

    /** One 1-based page of the list, with the pagination meta the app reads. */
    static <T> JsonObject page(List<T> list, int page, int perPage, Function<T, JsonElement> render) {
        int total = Math.max(1, (list.size() + perPage - 1) / perPage);
        JsonArray a = new JsonArray();
        list.stream().skip((long) (Math.max(page, 1) - 1) * perPage).limit(perPage).forEach(t -> a.add(render.apply(t)));
        JsonObject p = new JsonObject();
        p.addProperty("current_page", Math.max(page, 1));
        p.addProperty("total_pages", total);
        JsonObject meta = new JsonObject();
        meta.add("pagination", p);
        JsonObject o = data(a);
        o.add("meta", meta);
        return o;
    }

    // endregion

    // region Lookups

    User userById(int id) { return found(find(users, u -> u.id == id)); }
    Cloth clothById(int id) { return found(find(clothes, c -> c.id == id && !c.deleted)); }
    Chat chatById(int id) { return found(find(chats, c -> c.id == id)); }

    synchronized User byKey(String key) {
        return key == null ? null : find(users, u -> key.equals(u.apiKey));
    }

    List<Msg> chatMessages(Chat ch) {
        return msgs.stream().filter(m -> m.chat_id == ch.id).sorted(Comparator.comparingInt((Msg m) -> m.id).reversed())
                .collect(Collectors.toList());
    }

    Deal activeDeal(Chat ch) {
        return find(deals, d -> d.chat_id == ch.id && !d.confirmed);
    }

    Deal clothDeal(Cloth c) {
        return find(deals, d -> !d.confirmed && chatById(d.chat_id).cloth_id == c.id);
    }

    Chat participantChat(User me, int chatId) {
        Chat ch = chatById(chatId);
        if (ch.owner_id != me.id && clothById(ch.cloth_id).user_id != me.id) throw error(403, "Forbidden");
        return ch;
    }

    void notify(User to, String type, String message, JsonElement data) {
        Note n = new Note();
        n.id = ++seq; n.user_id = to.id; n.type = type; n.message = message; n.data = data.toString(); n.created_at = now();
        notes.add(n);
    }

    Msg post(Chat ch, User sender, String text) {
        Msg m = new Msg();
        m.id = ++seq; m.chat_id = ch.id; m.sender_id = sender.id; m.message = text; m.created_at = now();
        msgs.add(m);
        ch.updated_at = m.created_at;
        emitter.accept(ch.token, message(m).toString());
        return m;
    }

    // endregion

    // region Accounts

    User newUser() {
        User u = new User();
        u.id = ++seq; u.apiKey = UUID.randomUUID().toString().replace("-", ""); u.created_at = now();
        users.add(u);
        return u;
    }

    void checkEmail(String email, User me) {
        if (empty(email)) throw invalid("email", "The email field is required.");
        if (find(users, u -> u != me && email.equalsIgnoreCase(u.email)) != null)
            throw invalid("email", "The email has already been taken.");
    }

    void checkNickname(String nickname, User me) {
        if (find(users, u -> u != me && nickname.equalsIgnoreCase(u.nickname)) != null)
            throw invalid("nickname", "The nickname has already been taken.");
    }

    void checkPassword(String password) {
        if (password == null || password.length() < 6) throw invalid("password", "The password must be at least 6 characters.");
    }

    /** The referrer whose nickname is the code; an empty code is no referral. */
    User referrer(String code, User me) {
        if (empty(code)) return null;
        User r = find(users, u -> u != me && code.trim().equalsIgnoreCase(u.nickname));
        if (r == null) throw invalid("promotion_code", "The selected promotion code is invalid.");
        return r;
    }

    void refer(User me, User referrer) {
        if (referrer == null) return;
        me.referrer = referrer.id;
        me.hangs += REFERRAL_HANGS;
        notify(referrer, "NEW_REFERRAL", "@" + me.nickname + " se ha registrado con tu código", user(me, referrer, false));
    }

    synchronized JsonObject login(String email, String nickname, String password) {
        User u = find(users, x -> x.password != null && x.password.equals(password)
                && (email != null && email.equalsIgnoreCase(x.email) || nickname != null && nickname.equalsIgnoreCase(x.nickname)));
        if (u == null) throw error(401, "Invalid credentials");
        return data(user(u, u, true));
    }

    synchronized JsonObject loginSocial(String facebookId, String googleId, boolean create) {
        User u = find(users, x -> facebookId != null && facebookId.equals(x.facebook_id) || googleId != null && googleId.equals(x.google_id));
        if (u == null && !create) throw error(401, "Invalid credentials");
        if (u == null) {
            u = newUser();
            u.facebook_id = facebookId; u.google_id = googleId;
        }
        return data(user(u, u, true));
    }

    /** The sign-in stand-ins hand out tokens "facebook-test:<id>" and "google-test:<id>". */
    synchronized JsonObject loginToken(String token, String prefix) {
        if (token == null || !token.startsWith(prefix) || token.length() == prefix.length()) throw error(401, "Invalid token");
        String id = token.substring(prefix.length());
        return prefix.startsWith("facebook") ? loginSocial(id, null, true) : loginSocial(null, id, true);
    }

    synchronized JsonObject registerEmail(String name, String email, String password) {
        checkEmail(email, null);
        checkPassword(password);
        User u = newUser();
        u.name = name; u.email = email; u.password = password;
        return data(user(u, u, true));
    }

    synchronized JsonObject registerNickname(User me, String nickname, String code) {
        if (empty(nickname)) throw invalid("nickname", "The nickname field is required.");
        checkNickname(nickname, me);
        User r = referrer(code, me);
        me.nickname = nickname;
        refer(me, r);
        return data(user(me, me, true));
    }

    /** The first registration call: e-mail and password, or a Facebook / Google id. */
    synchronized JsonObject registerV1(Map<String, String> f) {
        checkEmail(f.get("email"), null);
        if (!empty(f.get("nickname"))) checkNickname(f.get("nickname"), null);
        if (!empty(f.get("telephone")) && find(users, u -> f.get("telephone").equals(u.telephone)) != null)
            throw invalid("telephone", "The telephone has already been taken.");
        if (empty(f.get("facebook_id")) && empty(f.get("google_id"))) checkPassword(f.get("password"));
        User r = referrer(empty(f.get("promotion_code")) ? f.get("referral_nickname") : f.get("promotion_code"), null);
        User u = newUser();
        u.email = f.get("email"); u.password = f.get("password"); u.name = f.get("name"); u.surname = f.get("surname");
        u.nickname = empty(f.get("nickname")) ? null : f.get("nickname");
        u.telephone = f.get("telephone"); u.sex = f.get("sex");
        u.facebook_id = f.get("facebook_id"); u.google_id = f.get("google_id");
        refer(u, r);
        return data(user(u, u, true));
    }

    synchronized JsonObject resetPassword(String email) {
        found(find(users, u -> email != null && email.equalsIgnoreCase(u.email)));
        JsonObject o = new JsonObject();
        o.addProperty("success", "Password reset e-mail sent");
        return o;
    }

    // endregion

    // region Users

    synchronized JsonObject me(User me) {
        return data(user(me, me, true));
    }

    synchronized JsonObject updateMe(User me, Map<String, String> f, byte[] avatar, String avatarName) {
        if (f.get("nickname") != null) checkNickname(f.get("nickname"), me);
        if (f.get("email") != null) checkEmail(f.get("email"), me);
        if (f.get("nickname") != null) me.nickname = f.get("nickname");
        if (f.get("email") != null) me.email = f.get("email");
        if (f.get("name") != null) me.name = f.get("name");
        if (f.get("surname") != null) me.surname = f.get("surname");
        if (f.get("telephone") != null) me.telephone = f.get("telephone");
        if (f.get("sex") != null) me.sex = f.get("sex");
        if (f.get("birth_date") != null) me.birth_date = f.get("birth_date");
        if (f.get("biography") != null) me.biography = f.get("biography");
        if (avatar == null && !empty(f.get("avatar"))) {
            String b64 = f.get("avatar");
            avatar = Base64.getMimeDecoder().decode(b64.substring(b64.indexOf(',') + 1));
            avatarName = "avatar.png";
        }
        if (avatar != null) me.avatar = saveFile("avatar", avatarName, avatar);
        return data(user(me, me, true));
    }

    synchronized JsonObject verify(User me, String telephone) {
        if (empty(telephone)) throw invalid("telephone", "The telephone field is required.");
        if (find(users, u -> u != me && telephone.equals(u.telephone)) != null)
            throw error(400, "SQLSTATE[23000]: Integrity constraint violation: 1062 Duplicate entry '" + telephone
                    + "' for key 'users_telephone_unique'");
        me.telephone = telephone;
        me.verified = true;
        return data(user(me, me, true));
    }

    synchronized JsonObject profile(int id, User viewer) {
        User u = userById(id);
        if (viewer != u) u.views++;
        return data(user(u, viewer, viewer == u));
    }

    synchronized JsonObject follow(User me, int id) {
        User u = userById(id);
        if (u == me) throw error(400, "You cannot follow yourself");
        if (!me.following.contains(id)) {
            me.following.add(id);
            notify(u, "NEW_FOLLOWER", "@" + me.nickname + " ha empezado a seguirte", user(me, u, false));
        }
        JsonArray a = new JsonArray();
        a.add(user(u, me, false));
        return data(a);
    }

    synchronized JsonObject unfollow(User me, int id) {
        User u = userById(id);
        me.following.remove(Integer.valueOf(id));
        return user(u, me, false);
    }

    synchronized JsonObject followed(User me) {
        return all(me.following.stream().map(this::userById).collect(Collectors.toList()), u -> user(u, me, false));
    }

    synchronized JsonObject users(String nickname, int page, User viewer) {
        String q = nickname == null ? "" : nickname.toLowerCase();
        return page(users.stream().filter(u -> u.nickname != null && u.nickname.toLowerCase().contains(q))
                .collect(Collectors.toList()), page, u -> user(u, viewer, false));
    }

    synchronized JsonObject onSale(int userId, int page, User viewer) {
        userById(userId);
        return page(clothes.stream().filter(c -> c.user_id == userId && !c.deleted)
                .sorted(Comparator.comparingInt((Cloth c) -> c.id).reversed()).collect(Collectors.toList()), page, c -> cloth(c, viewer));
    }

    synchronized JsonObject reviews(int userId, int page) {
        userById(userId);
        return page(reviews.stream().filter(r -> r.user_id == userId)
                .sorted(Comparator.comparingInt((Review r) -> r.id).reversed()).collect(Collectors.toList()), page, this::review);
    }

    JsonObject review(Review r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("score", r.score);
        o.addProperty("description", r.description);
        o.add("user", user(userById(r.reviewer_id), null, false));
        o.addProperty("created_at", r.created_at);
        return o;
    }

    // endregion

    // region Clothes

    static double distance(Cloth c, double lat, double lng) {
        try {
            double la = Math.toRadians(Double.parseDouble(c.latitude)), lo = Math.toRadians(Double.parseDouble(c.longitude));
            double dLa = la - Math.toRadians(lat), dLo = lo - Math.toRadians(lng);
            double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLo / 2), 2);
            return 12742 * Math.asin(Math.sqrt(h));
        } catch (RuntimeException e) {
            return Double.MAX_VALUE;
        }
    }

    static boolean matches(Cloth c, Map<String, String> f) {
        String v;
        if (!empty(v = f.get("name")) && (c.name == null || !c.name.toLowerCase().contains(v.toLowerCase()))) return false;
        if (!empty(v = f.get("size")) && !v.equalsIgnoreCase(c.size)) return false;
        if (!empty(v = f.get("color")) && !v.equalsIgnoreCase(c.color)) return false;
        // "fu" asks for female or unisex clothes, "f" for female only.
        if (!empty(v = f.get("sex")) && (empty(c.sex) || !v.contains(c.sex))) return false;
        if (!empty(v = f.get("min_hangs_cost")) && c.hangs_cost < Integer.parseInt(v.trim())) return false;
        if (!empty(v = f.get("max_hangs_cost")) && c.hangs_cost > Integer.parseInt(v.trim())) return false;
        if (!empty(v = f.get("category_id")) && c.category_id != Integer.parseInt(v.trim())) return false;
        if (!empty(v = f.get("subcategory_id")) && c.subcategory_id != Integer.parseInt(v.trim())) return false;
        if (!empty(v = f.get("brand_id")) && c.brand_id != Integer.parseInt(v.trim())) return false;
        return empty(v = f.get("postal_code")) || v.equals(c.postal_code);
    }

    /** Available clothes for the filters: newest first, or nearest first when a location is given. */
    synchronized JsonObject clothes(Map<String, String> f, boolean newest, int page, User viewer) {
        Comparator<Cloth> order = Comparator.comparing((Cloth c) -> c.created_at).thenComparingInt(c -> c.id).reversed();
        try {
            double lat = Double.parseDouble(f.get("latitude")), lng = Double.parseDouble(f.get("longitude"));
            if (!newest) order = Comparator.comparingDouble(c -> distance(c, lat, lng));
        } catch (RuntimeException e) {
            // no usable location: newest first
        }
        return page(clothes.stream().filter(c -> !c.deleted && c.status == 1 && matches(c, f)).sorted(order)
                .collect(Collectors.toList()), page, c -> cloth(c, viewer));
    }

    synchronized JsonObject cloth(int id, User viewer) {
        return data(cloth(clothById(id), viewer));
    }

    static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Creates (id 0) or updates a cloth; "images[]" files replace the set of images. */
    synchronized JsonObject saveCloth(User me, int id, Map<String, String> f, List<LocalServer.Part> images) {
        Cloth c = id == 0 ? null : clothById(id);
        if (c == null) {
            c = new Cloth();
            c.id = ++seq; c.user_id = me.id; c.created_at = now();
            clothes.add(c);
        } else if (c.user_id != me.id) {
            throw error(403, "Forbidden");
        }
        if (f.get("name") != null) c.name = f.get("name");
        if (f.get("description") != null) c.description = f.get("description");
        if (f.get("hangs_cost") != null) c.hangs_cost = number(f.get("hangs_cost"), c.hangs_cost);
        if (f.get("size") != null) c.size = f.get("size");
        if (f.get("color") != null) c.color = f.get("color");
        if (f.get("sex") != null) c.sex = f.get("sex");
        if (f.get("postal_code") != null) c.postal_code = f.get("postal_code");
        if (f.get("latitude") != null) c.latitude = f.get("latitude");
        if (f.get("longitude") != null) c.longitude = f.get("longitude");
        if (f.get("category_id") != null) c.category_id = number(f.get("category_id"), 0);
        if (f.get("subcategory_id") != null) c.subcategory_id = number(f.get("subcategory_id"), 0);
        if (f.get("brand_id") != null) {
            c.brand_id = number(f.get("brand_id"), 0);
        } else if (!empty(f.get("brand_name"))) {
            Brand b = find(brands, x -> x.name.equalsIgnoreCase(f.get("brand_name").trim()));
            if (b == null) {
                b = new Brand();
                b.id = ++seq; b.name = f.get("brand_name").trim(); b.is_confirmed = false;
                brands.add(b);
            }
            c.brand_id = b.id;
        }
        if (!images.isEmpty()) {
            c.images = new ArrayList<>();
            for (LocalServer.Part p : images) {
                Image i = new Image();
                i.id = ++seq;
                i.image = saveFile("cloth-" + c.id, p.filename, p.bytes);
                c.images.add(i);
            }
        }
        return data(cloth(c, me));
    }

    synchronized JsonObject deleteCloth(User me, int id) {
        Cloth c = clothById(id);
        if (c.user_id != me.id) throw error(403, "Forbidden");
        c.deleted = true;
        for (User u : users) u.favourites.remove(Integer.valueOf(id));
        JsonObject o = new JsonObject();
        o.addProperty("success", "true");
        return data(o);
    }

    synchronized JsonObject visualize(int id) {
        Cloth c = clothById(id);
        c.visualizations++;
        JsonObject o = new JsonObject();
        o.addProperty("visualized", true);
        return o;
    }

    // endregion

    // region Favourites

    synchronized JsonObject favourite(User me, int clothId) {
        Cloth c = clothById(clothId);
        if (!me.favourites.contains(clothId)) {
            me.favourites.add(0, clothId);
            if (c.user_id != me.id)
                notify(userById(c.user_id), "NEW_FAVOURITE", "A @" + me.nickname + " le gusta tu prenda " + c.name,
                        cloth(c, userById(c.user_id)));
        }
        return data(cloth(c, me));
    }

    synchronized JsonObject unfavourite(User me, int clothId) {
        JsonObject o = new JsonObject();
        o.addProperty("deleted", me.favourites.remove(Integer.valueOf(clothId)));
        return o;
    }

    synchronized JsonObject favourites(User me, int page) {
        return page(me.favourites.stream().map(id -> find(clothes, c -> c.id == id)).collect(Collectors.toList()),
                page, c -> cloth(c, me));
    }

    // endregion

    // region Chats and deals

    synchronized JsonObject chats(User me, boolean receivedOnly) {
        List<Chat> list = chats.stream().filter(ch -> {
                    Cloth c = find(clothes, x -> x.id == ch.cloth_id && !x.deleted);
                    return c != null && (c.user_id == me.id || !receivedOnly && ch.owner_id == me.id);
                })
                .sorted(Comparator.comparingInt((Chat ch) -> {
                    List<Msg> m = chatMessages(ch);
                    return m.isEmpty() ? ch.id : m.get(0).id;
                }).reversed()).collect(Collectors.toList());
        return all(list, ch -> chat(ch, me));
    }

    Chat openChat(User me, Cloth c) {
        Chat ch = find(chats, x -> x.cloth_id == c.id && x.owner_id == me.id);
        if (ch == null) {
            ch = new Chat();
            ch.id = ++seq; ch.owner_id = me.id; ch.cloth_id = c.id; ch.token = UUID.randomUUID().toString();
            ch.created_at = ch.updated_at = now();
            chats.add(ch);
        }
        return ch;
    }

    synchronized JsonObject createChat(User me, int clothId) {
        Cloth c = clothById(clothId);
        if (c.user_id == me.id) throw error(400, "You cannot chat about your own cloth");
        Deal d = clothDeal(c);
        if (d != null && chatById(d.chat_id).owner_id != me.id) throw error(410, "The cloth is already dealing");
        return data(chat(openChat(me, c), me));
    }

    synchronized JsonObject chat(User me, int id) {
        return data(chat(participantChat(me, id), me));
    }

    synchronized JsonObject messages(User me, int chatId) {
        return all(chatMessages(participantChat(me, chatId)), this::message);
    }

    /** The message under "data" and, for the older screens that read it bare, at the top level too. */
    synchronized JsonObject send(User me, int chatId, String text) {
        if (empty(text)) throw invalid("message", "The message field is required.");
        JsonObject m = message(post(participantChat(me, chatId), me, text));
        JsonObject o = m.deepCopy();
        o.add("data", m);
        return o;
    }

    /** Deal and offer messages carry their JSON in the message text: {"deal":{...}} or {"offer":{...}}. */
    static JsonObject wrap(String key, JsonObject value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    synchronized JsonObject buy(User me, int clothId) {
        Cloth c = clothById(clothId);
        if (c.user_id == me.id) throw error(400, "You cannot buy your own cloth");
        if (c.status != 1 || clothDeal(c) != null) throw error(410, "The cloth is already dealing");
        if (me.hangs < c.hangs_cost) throw error(403, "Not enough hangs");
        Chat ch = openChat(me, c);
        Deal d = new Deal();
        d.id = ++seq; d.chat_id = ch.id; d.hangs = c.hangs_cost; d.origin = "buy";
        deals.add(d);
        post(ch, me, wrap("deal", deal(d)).toString());
        User seller = userById(c.user_id);
        notify(seller, "NEW_DEAL", "@" + me.nickname + " quiere tu prenda " + c.name, chat(ch, seller));
        return data(chat(ch, me));
    }

    synchronized JsonObject offer(User me, int chatId, String hangs) {
        Chat ch = participantChat(me, chatId);
        Cloth c = clothById(ch.cloth_id);
        int n = number(hangs == null ? "" : hangs, 0);
        if (n < 1) throw invalid("hangs", "The hangs must be at least 1.");
        if (c.status != 1 || clothDeal(c) != null) throw error(410, "The cloth is already dealing");
        Offer of = new Offer();
        of.id = ++seq; of.chat_id = ch.id; of.sender_id = me.id; of.hangs = n;
        offers.add(of);
        JsonObject m = new JsonObject();
        m.addProperty("id", of.id);
        m.addProperty("hangs", of.hangs);
        post(ch, me, wrap("offer", m).toString());
        User other = userById(ch.owner_id == me.id ? c.user_id : ch.owner_id);
        notify(other, "NEW_OFFER", "@" + me.nickname + " te ha hecho una oferta de " + n + " hangers por " + c.name, chat(ch, other));
        JsonObject o = m.deepCopy();
        o.addProperty("chat_id", ch.id);
        return data(o);
    }

    synchronized JsonObject acceptOffer(User me, int offerId) {
        Offer of = found(find(offers, x -> x.id == offerId));
        Chat ch = participantChat(me, of.chat_id);
        Cloth c = clothById(ch.cloth_id);
        if (of.sender_id == me.id) throw error(403, "You cannot accept your own offer");
        boolean newer = offers.stream().anyMatch(x -> x.chat_id == ch.id && x.id > of.id);
        if (of.accepted || newer || c.status != 1 || clothDeal(c) != null) throw error(410, "The offer is no longer valid");
        User buyer = userById(ch.owner_id);
        if (buyer.hangs < of.hangs) throw error(403, "Not enough hangs");
        of.accepted = true;
        Deal d = new Deal();
        d.id = ++seq; d.chat_id = ch.id; d.hangs = of.hangs; d.origin = "offer";
        deals.add(d);
        post(ch, me, wrap("deal", deal(d)).toString());
        User sender = userById(of.sender_id);
        notify(sender, "NEW_DEAL", "@" + me.nickname + " ha aceptado tu oferta por " + c.name, chat(ch, sender));
        return data(deal(d));
    }

    /** The buyer got the cloth: the hangs go from the buyer to the seller and the cloth is sold. */
    synchronized JsonObject confirmDeal(User me, int dealId) {
        Deal d = found(find(deals, x -> x.id == dealId));
        Chat ch = chatById(d.chat_id);
        Cloth c = clothById(ch.cloth_id);
        if (ch.owner_id != me.id) throw error(403, "Only the buyer confirms the deal");
        if (d.confirmed) throw error(410, "The deal is already confirmed");
        if (me.hangs < d.hangs) throw error(403, "Not enough hangs");
        User seller = userById(c.user_id);
        me.hangs -= d.hangs;
        seller.hangs += d.hangs;
        d.confirmed = true;
        c.status = 2;
        notify(seller, "SOLD_CLOTH", "Has vendido " + c.name + " por " + d.hangs + " hangers", cloth(c, seller));
        return data(deal(d));
    }

    synchronized JsonObject deleteDeal(User me, int dealId) {
        Deal d = found(find(deals, x -> x.id == dealId));
        participantChat(me, d.chat_id);
        if (d.confirmed) throw error(410, "The deal is already confirmed");
        deals.remove(d);
        return data(deal(d));
    }

    /** The buyer of a sold cloth rates its seller; the seller's score is the mean of the ratings. */
    synchronized JsonObject review(User me, String clothId, String score, String description) {
        Cloth c = found(find(clothes, x -> x.id == number(clothId == null ? "" : clothId, -1)));
        found(find(deals, d -> d.confirmed && chatById(d.chat_id).cloth_id == c.id && chatById(d.chat_id).owner_id == me.id));
        Review r = new Review();
        r.id = ++seq; r.user_id = c.user_id; r.reviewer_id = me.id; r.cloth_id = c.id;
        r.score = number(score == null ? "" : score, 0); r.description = description; r.created_at = now();
        reviews.add(r);
        userById(c.user_id).score = (float) reviews.stream().filter(x -> x.user_id == c.user_id)
                .mapToDouble(x -> x.score).average().orElse(0);
        return data(review(r));
    }

    // endregion

    // region Geocoding

    /** Geocoding answer from the table of places: the nearest one to "lat,lng", or the one whose postal code (else city) is in the address. */
    synchronized JsonObject geocode(String latlng, String address) {
        Place p = null;
        if (latlng != null) {
            String[] ll = latlng.split(",");
            // A latlng that is not two comma-separated numbers ends in a 500 error here, while
            // Google's API answers with status INVALID_REQUEST.
            double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
            // The nearest place is found by squared degree difference over the seeded table, so
            // any point, however far away, gets some place whenever the table is not empty; Google
            // answers from its own map data for the point itself.
            p = places.stream().min(Comparator.comparingDouble(x -> Math.pow(x.lat - lat, 2) + Math.pow(x.lng - lng, 2))).orElse(null);
        } else if (address != null) {
            String text = address.toLowerCase();
            p = find(places, x -> text.contains(x.postal_code));
            if (p == null) p = find(places, x -> text.contains(x.city.toLowerCase()));
        }
        JsonArray results = new JsonArray();
        if (p != null) {
            JsonArray components = new JsonArray();
            components.add(component(p.postal_code, "postal_code"));
            components.add(component(p.city, "locality"));
            // The country is always Spain here and each component carries only long_name; Google
            // gives the place's real country and a short_name as well.
            components.add(component("Spain", "country"));
            JsonObject location = new JsonObject();
            location.addProperty("lat", p.lat);
            location.addProperty("lng", p.lng);
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            result.add("geometry", geometry);
            results.add(result);
        }
        // No status field is sent; Google's response always has one, with ZERO_RESULTS when the
        // results list is empty.
        JsonObject o = new JsonObject();
        o.add("results", results);
        return o;
    }

    static JsonObject component(String name, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("long_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        o.add("types", types);
        return o;
    }

    // endregion

    // region Notifications, catalogue, referrals, promotions

    synchronized JsonObject notifications(User me, int page) {
        return page(notes.stream().filter(n -> n.user_id == me.id).sorted(Comparator.comparingInt((Note n) -> n.id).reversed())
                .collect(Collectors.toList()), page, n -> new Gson().toJsonTree(n).getAsJsonObject());
    }

    /** The blog page the side menu's "Blog" row shows: the posts, newest first. */
    synchronized String blogPage() {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Blog</title></head><body>");
        blog.stream().sorted(Comparator.comparing((Post p) -> p.created_at).reversed()).forEach(p -> html.append("<h2>")
                .append(p.title).append("</h2><p><small>").append(p.created_at).append("</small></p><p>").append(p.body).append("</p>"));
        return html.append("</body></html>").toString();
    }

    synchronized JsonObject categories() {
        return data(new Gson().toJsonTree(categories));
    }

    synchronized JsonObject category(int id) {
        return data(new Gson().toJsonTree(found(find(categories, c -> c.id == id))));
    }

    synchronized JsonObject brands() {
        return data(new Gson().toJsonTree(brands));
    }

    synchronized JsonObject referrals(User me) {
        return all(users.stream().filter(u -> u.referrer != null && u.referrer == me.id).collect(Collectors.toList()), u -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", u.id);
            o.add("invited_user", user(u, me, false));
            o.addProperty("uploaded_clothes", clothes.stream().filter(c -> c.user_id == u.id && !c.deleted).count());
            return o;
        });
    }

    synchronized JsonObject applyPromotion(User me, String code) {
        Promotion p = find(promotions, x -> x.code.equalsIgnoreCase(code == null ? "" : code.trim()));
        if (p == null) throw invalid("promotion_code", "The selected promotion code is invalid.");
        if (me.promotions.contains(p.code)) throw invalid("promotion_code", "The promotion code has already been used.");
        me.promotions.add(p.code);
        me.hangs += p.hangs;
        notify(me, "EARNED_HANGERS", "Has ganado " + p.hangs + " hangers", user(me, me, false));
        return data(user(me, me, true));
    }

    // endregion
}

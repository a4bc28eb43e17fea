/*
 * Stand-in for the app's REST server (not part of the app's sources). Plain Java 17, JDK only.
 * Run from the repository root:  java stubs/server/ServerStub.java [--port=8080]
 *   [--invalid-android-version=0] [--app-assets=src/main/assets] [--media=stubs/server/media]
 * (or env SYDARIO_PORT, SYDARIO_INVALID_ANDROID_VERSION). Listens on 127.0.0.1 only, keeps all
 * state in memory, prints one line when ready and serves until killed.
 *
 * URL layout: /api/...  the REST API (Retrofit base URL http://127.0.0.1:8080/api/)
 *             /assets/... media: any *.mp3 is the silent placeholder in media/; raw_media/<qari>/<surah>.zip
 *                 and raw_media/words_audio/<surah>.zip are built on the fly with entries <id>.mp3 for
 *                 the verse_start_id/verse_count (word_start_id/word_count) ranges of the app's own
 *                 surah_audio_data.json; profile_pictures/<user>.jpg, photos/<id>.jpg (uploads), sahabats/<n>.png
 *             /...      a plain web page (WEB_URL, SHARE_WEB_URL/<surah>-<verse>)
 *
 * JSON shapes (errors: non-2xx with {"error": text, "error_code": code}; 401 when a call needs
 * "Authorization: Token <token>" and it is missing or wrong):
 *   hafiz         {username, origin, living, working, description, verified, profile_picture, note_count,
 *                  photo_count, update_fcm_token, bookmarks_string*, activities_string*}  (* own profile only)
 *   HafizData     {token, hafiz}                                   login, register, edit (no token)
 *   verse         {id, surah_name, verse_number, page_number}      from surah_audio_data.json / pages_data.json
 *   photo         {id, url}
 *   note          {public_id, text, privacy, date "yyyy-MM-ddTHH:mm:ss" UTC, comments_count, reported, hafiz, verse, photos[photo]}
 *   NoteData      {page, total_pages, notes[note]}
 *   comment       {public_id, text, date, hafiz}
 *   CommentData   {page, total_pages, comment_notes[comment]}
 *   FeedData      {page, total_pages, feeds[{type: "note", note}]}
 *   sahabat       {image_url, title, description, explain_page_url, redirect_page_url, tab_bar_color}
 *   SahabatData   {page, total_pages, sahabats[sahabat]}
 *   waqaf         {code}
 *   config        {invalid_android_version}  (PUT config/ with it sets the value, for tests)
 *   PrayerTimeData {name, prayer_times[{date "yyyy-MM-dd", hijri "yyyy-MM-dd", imsak, fajr, sunrise, dhuhr, asr,
 *                  maghrib, isha}]}  times in epoch seconds, dates in the location's time zone, yesterday..+7 days;
 *                  error_code "unsupported_country" for countries other than MY, ID, SG, BN.
 *                  (PUT prayer_time/ makes the next one fail as a gateway does, with a page, for tests)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class ServerStub {
    static final String API_PREFIX = "/api/";
    static final String ASSETS_PREFIX = "/assets/";

    static class User { int id; String username, email, password, origin = "", living = "", working = "", description = "",
        bookmarks = "", activities = "", fcmToken = "", deviceName = ""; byte[] picture; }
    static class Photo { int id; byte[] data; Note note; }
    static class Note { String publicId, privacy, text, date; int verseId; User user; List<Photo> photos = new ArrayList<>(); }
    static class Comment { String publicId, text, date; Note note; User user; }
    static class Sahabat { String title, description, explain, color; }

    static final List<User> users = new ArrayList<>();
    static final Map<String, User> tokens = new HashMap<>();
    static final List<Note> notes = new ArrayList<>();      // newest first
    static final List<Comment> comments = new ArrayList<>(); // oldest first
    static final Map<Integer, Photo> photos = new HashMap<>();
    static final Map<String, String> promos = new HashMap<>(); // uuid -> code, null once dismissed
    static final Map<String, Map<String, String>> devices = new HashMap<>();
    static final List<Sahabat> sahabats = new ArrayList<>();
    static final Random random = new Random();
    static int nextId = 1, invalidAndroidVersion;
    static boolean prayerTimeDown;
    static Path appAssets, media;

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (String a : args) if (a.startsWith("--") && a.contains("=")) opt.put(a.substring(2, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
        int port = Integer.parseInt(opt.getOrDefault("port", System.getenv().getOrDefault("SYDARIO_PORT", "8080")));
        invalidAndroidVersion = Integer.parseInt(opt.getOrDefault("invalid-android-version", System.getenv().getOrDefault("SYDARIO_INVALID_ANDROID_VERSION", "0")));
        appAssets = Path.of(opt.getOrDefault("app-assets", "src/main/assets"));
        media = Path.of(opt.getOrDefault("media", "stubs/server/media"));
        String[][] made = {{"Zaid", "Memorises a page each morning", "", "#2E7D32"}, {"Aisyah", "Reads the tafsir with friends", "", "#1565C0"},
            {"Hamzah", "Opens this page outside the app", "open_external", "#C62828"}};
        for (String[] m : made) { Sahabat s = new Sahabat(); s.title = m[0]; s.description = m[1]; s.explain = m[2]; s.color = m[3]; sahabats.add(s); }

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ServerStub::handle);
        server.start();
        System.out.println("Server stand-in ready on http://127.0.0.1:" + port + "/ (api " + API_PREFIX + ", assets " + ASSETS_PREFIX + ")");
    }

    static synchronized void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.startsWith(API_PREFIX)) api(ex, path.substring(API_PREFIX.length()).split("/"));
            else if (path.startsWith(ASSETS_PREFIX)) asset(ex, path.substring(ASSETS_PREFIX.length()));
            else page(ex, path);
        } catch (Exception e) {
            e.printStackTrace();
            try { error(ex, 500, "server_error", String.valueOf(e)); } catch (Exception ignored) { }
        } finally { ex.close(); }
    }

    // ---- API ----

    static void api(HttpExchange ex, String[] p) throws Exception {
        String m = ex.getRequestMethod(), first = p.length > 0 ? p[0] : "";
        String id = p.length > 1 ? p[1] : null;
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        List<Object[]> parts = new ArrayList<>();
        Map<String, String> f = readBody(ex, parts);
        User viewer = tokens.get(token(ex));
        String key = m + " " + first + (id == null ? "" : p.length > 2 ? " " + p[2] : " id");
        switch (key) {
            case "GET feed" -> {
                List<Object> items = new ArrayList<>();
                for (Note n : notes) if (n.privacy.equals("public")) items.add(map("type", "note", "note", note(ex, n, viewer)));
                send(ex, 200, paged(q, items, "feeds"));
            }
            case "GET prayer_time" -> prayerTime(ex, q);
            // for tests only (the app never sends it): the next GET prayer_time fails with a page, not JSON
            case "PUT prayer_time" -> { prayerTimeDown = true; send(ex, 204, null); }
            case "POST hafizs login" -> login(ex, f);
            case "POST hafizs resetpassword" -> resetPassword(ex, f);
            case "GET hafizs id" -> {
                User u = userByName(id);
                if (u == null) error(ex, 404, "not_found", "User not found");
                else send(ex, 200, hafiz(ex, u, viewer));
            }
            case "POST hafiz" -> register(ex, f);
            case "PUT hafiz id" -> { if (need(ex, viewer)) editHafiz(ex, viewer, f, parts); }
            case "GET notes", "GET all_notes" -> listNotes(ex, first, q, viewer);
            case "GET notes id" -> {
                Note n = visibleNote(id, viewer);
                if (n == null) error(ex, 404, "not_found", "Note not found");
                else send(ex, 200, note(ex, n, viewer));
            }
            case "POST notes photo" -> { if (need(ex, viewer)) notePhoto(ex, id, viewer, f, parts); }
            case "POST note" -> { if (need(ex, viewer)) saveNote(ex, null, viewer, f); }
            case "PUT note id" -> { if (need(ex, viewer)) saveNote(ex, id, viewer, f); }
            case "DELETE note id" -> {
                if (!need(ex, viewer)) return;
                Note n = ownNote(ex, id, viewer);
                if (n == null) return;
                notes.remove(n);
                comments.removeIf(c -> c.note == n);
                n.photos.forEach(ph -> photos.remove(ph.id));
                send(ex, 204, null);
            }
            case "GET comment_notes" -> {
                Note n = visibleNote(q.getOrDefault("note_public_id", ""), viewer);
                if (n == null) { error(ex, 404, "not_found", "Note not found"); return; }
                List<Object> items = new ArrayList<>();
                for (Comment c : comments) if (c.note == n) items.add(comment(ex, c, viewer));
                send(ex, 200, paged(q, items, "comment_notes"));
            }
            case "POST comment_note", "PUT comment_note id" -> { if (need(ex, viewer)) saveComment(ex, id, viewer, f); }
            case "DELETE comment_note id" -> {
                if (!need(ex, viewer)) return;
                Comment c = ownComment(ex, id, viewer);
                if (c != null) { comments.remove(c); send(ex, 204, null); }
            }
            case "GET promos" -> {
                String uuid = q.getOrDefault("uuid", "");
                if (!promos.containsKey(uuid)) promos.put(uuid, "WAQAF-" + randomId(6).toUpperCase());
                if (promos.get(uuid) == null) error(ex, 404, "not_found", "No promo");
                else send(ex, 200, map("code", promos.get(uuid)));
            }
            case "DELETE promos id" -> { promos.put(id, null); send(ex, 204, null); }
            case "GET sahabats" -> {
                List<Object> items = new ArrayList<>();
                for (int i = 0; i < sahabats.size(); i++) {
                    Sahabat s = sahabats.get(i);
                    items.add(map("image_url", base(ex) + ASSETS_PREFIX + "sahabats/" + (i + 1) + ".png", "title", s.title,
                        "description", s.description, "explain_page_url", s.explain,
                        "redirect_page_url", base(ex) + "/sahabat/" + (i + 1), "tab_bar_color", s.color));
                }
                send(ex, 200, paged(Map.of("count", "100"), items, "sahabats"));
            }
            case "GET config" -> send(ex, 200, map("invalid_android_version", invalidAndroidVersion));
            // for tests only (the app never sends it): sets what GET config answers
            case "PUT config" -> { invalidAndroidVersion = intOf(f.get("invalid_android_version"), 0); send(ex, 204, null); }
            case "POST device" -> {
                if (viewer != null) f.put("username", viewer.username);
                devices.put(f.getOrDefault("device_field_2", ""), f);
                send(ex, 204, null);
            }
            default -> error(ex, 404, "not_found", "No such endpoint: " + m + " " + ex.getRequestURI().getPath());
        }
    }

    static void login(HttpExchange ex, Map<String, String> f) throws Exception {
        String name = f.getOrDefault("username", "");
        for (User u : users)
            if ((u.username.equals(name) || u.email.equalsIgnoreCase(name)) && u.password.equals(f.get("password"))) {
                send(ex, 200, map("token", newToken(u), "hafiz", hafiz(ex, u, u)));
                return;
            }
        error(ex, 400, "login_error_wrong_credentials", "Wrong username or password");
    }

    static void resetPassword(HttpExchange ex, Map<String, String> f) throws Exception {
        String email = f.getOrDefault("email", "");
        for (User u : users) if (u.email.equalsIgnoreCase(email)) {
            System.out.println("Password reset requested for " + u.username + " <" + u.email + ">");
            send(ex, 200, map());
            return;
        }
        error(ex, 400, "email_not_found", "No account uses this e-mail");
    }

    static void register(HttpExchange ex, Map<String, String> f) throws Exception {
        String name = f.getOrDefault("username", "").trim(), email = f.getOrDefault("email", "").trim(), pass = f.getOrDefault("password", "");
        String problem = name.isEmpty() ? "A username is required" : userByName(name) != null ? "This username is taken"
            : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "A valid e-mail is required"
            : users.stream().anyMatch(u -> u.email.equalsIgnoreCase(email)) ? "This e-mail is already registered"
            : pass.length() < 8 ? "The password needs at least 8 characters" : null;
        if (problem != null) { error(ex, 400, "register_error", problem); return; }
        User u = new User();
        u.id = nextId++; u.username = name; u.email = email; u.password = pass;
        users.add(u);
        send(ex, 200, map("token", newToken(u), "hafiz", hafiz(ex, u, u)));
    }

    static void editHafiz(HttpExchange ex, User u, Map<String, String> f, List<Object[]> parts) throws Exception {
        for (Object[] part : parts) if (part[0].equals("profile_picture")) u.picture = (byte[]) part[1];
        String name = f.getOrDefault("username", u.username).trim();
        if (name.isEmpty() || (userByName(name) != null && userByName(name) != u)) {
            error(ex, 400, "username_error", name.isEmpty() ? "A username is required" : "This username is taken");
            return;
        }
        u.username = name;
        u.origin = f.getOrDefault("origin", u.origin); u.living = f.getOrDefault("living", u.living);
        u.working = f.getOrDefault("working", u.working); u.description = f.getOrDefault("description", u.description);
        u.bookmarks = f.getOrDefault("bookmarks_string", u.bookmarks); u.activities = f.getOrDefault("activities_string", u.activities);
        u.fcmToken = f.getOrDefault("fcm_token", u.fcmToken); u.deviceName = f.getOrDefault("device_name", u.deviceName);
        send(ex, 200, map("hafiz", hafiz(ex, u, u)));
    }

    static void listNotes(HttpExchange ex, String which, Map<String, String> q, User viewer) throws Exception {
        boolean byVerse = q.containsKey("surah"), all = which.equals("all_notes");
        User owner = all ? null : q.containsKey("username") ? userByName(q.get("username")) : viewer;
        if (!all && !q.containsKey("username") && !need(ex, viewer)) return;
        int verseId = byVerse ? verseId(q.get("surah"), intOf(q.get("ayat"), 0)) : 0;
        List<Object> items = new ArrayList<>();
        for (Note n : notes)
            if ((owner == null ? all : n.user == owner) && (!byVerse || n.verseId == verseId)
                && (n.privacy.equals("public") || (!all && n.user == viewer))) items.add(note(ex, n, viewer));
        send(ex, 200, paged(q, items, "notes"));
    }

    static void saveNote(HttpExchange ex, String id, User viewer, Map<String, String> f) throws Exception {
        Note n = id == null ? new Note() : ownNote(ex, id, viewer);
        if (n == null) return;
        String privacy = f.getOrDefault("privacy", ""), text = f.getOrDefault("text", "").trim();
        if (!privacy.equals("public") && !privacy.equals("private")) { error(ex, 400, "invalid_privacy", "Privacy must be public or private"); return; }
        if (text.isEmpty()) { error(ex, 400, "empty_text", "The note has no text"); return; }
        if (id == null) {
            n.verseId = intOf(f.get("verse_id"), 0);
            if (n.verseId <= 0) { error(ex, 400, "invalid_verse", "verse_id is required"); return; }
            n.publicId = randomId(10); n.user = viewer; n.date = now();
            notes.add(0, n);
        }
        n.privacy = privacy; n.text = text;
        send(ex, 200, note(ex, n, viewer));
    }

    static void notePhoto(HttpExchange ex, String noteId, User viewer, Map<String, String> f, List<Object[]> parts) throws Exception {
        Note n = ownNote(ex, noteId, viewer);
        if (n == null) return;
        if (f.containsKey("id")) {
            Photo ph = photos.get(intOf(f.get("id"), 0));
            if (ph == null || ph.note != n) { error(ex, 404, "not_found", "Photo not found"); return; }
            photos.remove(ph.id); n.photos.remove(ph);
            send(ex, 204, null);
            return;
        }
        for (Object[] part : parts) if (part[0].equals("photo")) {
            Photo ph = new Photo();
            ph.id = nextId++; ph.data = (byte[]) part[1]; ph.note = n;
            photos.put(ph.id, ph); n.photos.add(ph);
            send(ex, 200, photo(ex, ph));
            return;
        }
        error(ex, 400, "no_photo", "No photo part was sent");
    }

    static void saveComment(HttpExchange ex, String id, User viewer, Map<String, String> f) throws Exception {
        String text = f.getOrDefault("text", "").trim();
        if (text.isEmpty()) { error(ex, 400, "empty_text", "The comment has no text"); return; }
        Comment c;
        if (id == null) {
            Note n = visibleNote(f.getOrDefault("note_public_id", ""), viewer);
            if (n == null) { error(ex, 404, "not_found", "Note not found"); return; }
            c = new Comment();
            c.publicId = randomId(10); c.note = n; c.user = viewer; c.date = now();
            comments.add(c);
        } else if ((c = ownComment(ex, id, viewer)) == null) return;
        c.text = text;
        send(ex, 200, comment(ex, c, viewer));
    }

    // ---- API helpers ----

    static boolean need(HttpExchange ex, User viewer) throws Exception {
        if (viewer == null) error(ex, 401, "unauthorized", "Please log in again");
        return viewer != null;
    }

    static String token(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Token ") ? h.substring(6).trim() : "";
    }

    static String newToken(User u) { String t = randomId(40); tokens.put(t, u); return t; }

    static User userByName(String name) {
        for (User u : users) if (u.username.equals(name)) return u;
        return null;
    }

    static Note visibleNote(String id, User viewer) {
        for (Note n : notes) if (n.publicId.equals(id) && (n.privacy.equals("public") || n.user == viewer)) return n;
        return null;
    }

    static Note ownNote(HttpExchange ex, String id, User viewer) throws Exception {
        Note n = visibleNote(id, viewer);
        if (n == null) error(ex, 404, "not_found", "Note not found");
        else if (n.user != viewer) error(ex, 403, "forbidden", "This note is not yours");
        return n == null || n.user != viewer ? null : n;
    }

    static Comment ownComment(HttpExchange ex, String id, User viewer) throws Exception {
        for (Comment c : comments) if (c.publicId.equals(id)) {
            if (c.user == viewer) return c;
            error(ex, 403, "forbidden", "This comment is not yours");
            return null;
        }
        error(ex, 404, "not_found", "Comment not found");
        return null;
    }

    static Map<String, Object> hafiz(HttpExchange ex, User u, User viewer) {
        int noteCount = 0, photoCount = 0;
        for (Note n : notes) if (n.user == u) { noteCount++; photoCount += n.photos.size(); }
        Map<String, Object> h = map("username", u.username, "origin", u.origin, "living", u.living, "working", u.working,
            "description", u.description, "verified", false,
            "profile_picture", u.picture == null ? "" : base(ex) + ASSETS_PREFIX + "profile_pictures/" + u.id + ".jpg",
            "note_count", noteCount, "photo_count", photoCount, "update_fcm_token", u.fcmToken.isEmpty());
        if (u == viewer) { h.put("bookmarks_string", u.bookmarks); h.put("activities_string", u.activities); }
        return h;
    }

    static Map<String, Object> note(HttpExchange ex, Note n, User viewer) {
        List<Object> list = new ArrayList<>();
        for (Photo ph : n.photos) list.add(photo(ex, ph));
        long count = comments.stream().filter(c -> c.note == n).count();
        return map("public_id", n.publicId, "text", n.text, "privacy", n.privacy, "date", n.date, "comments_count", count,
            "reported", false, "hafiz", hafiz(ex, n.user, viewer), "verse", verse(n.verseId), "photos", list);
    }

    static Map<String, Object> photo(HttpExchange ex, Photo ph) {
        return map("id", ph.id, "url", base(ex) + ASSETS_PREFIX + "photos/" + ph.id + ".jpg");
    }

    static Map<String, Object> comment(HttpExchange ex, Comment c, User viewer) {
        return map("public_id", c.publicId, "text", c.text, "date", c.date, "hafiz", hafiz(ex, c.user, viewer));
    }

    static Map<String, Object> paged(Map<String, String> q, List<Object> items, String name) {
        int count = Math.max(1, intOf(q.get("count"), 5)), page = Math.max(1, intOf(q.get("page"), 1));
        int from = Math.min(items.size(), (page - 1) * count);
        return map("page", page, "total_pages", Math.max(1, (items.size() + count - 1) / count),
            name, items.subList(from, Math.min(items.size(), from + count)));
    }

    // ---- verses, from the app's own surah_audio_data.json and pages_data.json ----

    static List<Map<String, String>> jsonObjects(String file) {
        List<Map<String, String>> list = new ArrayList<>();
        try {
            Matcher o = Pattern.compile("\\{[^{}]*\\}").matcher(Files.readString(appAssets.resolve(file)));
            while (o.find()) {
                Map<String, String> fields = new HashMap<>();
                Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(o.group());
                while (m.find()) fields.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
                list.add(fields);
            }
        } catch (Exception e) { System.out.println("Cannot read " + appAssets.resolve(file) + ": " + e); }
        return list;
    }

    static Map<String, Object> verse(int id) {
        String surahName = ""; int number = 0, page = 0;
        for (Map<String, String> s : jsonObjects("surah_audio_data.json")) {
            int start = intOf(s.get("verse_start_id"), 0);
            if (id >= start && id < start + intOf(s.get("verse_count"), 0)) { surahName = s.getOrDefault("name_display", ""); number = id - start + 1; }
        }
        List<Map<String, String>> pages = jsonObjects("pages_data.json");
        for (int i = 0; i < pages.size(); i++) if (intOf(pages.get(i).get("verse_id"), Integer.MAX_VALUE) <= id) page = i + 1;
        return map("id", id, "surah_name", surahName, "verse_number", number, "page_number", page);
    }

    /** The app sends the surah's transliterated name (or a number) with the verse number. */
    static int verseId(String surah, int ayat) {
        String key = surah.toLowerCase().replaceAll("[^\\p{L}\\d]", "");
        int surahNo = intOf(surah, 0);
        for (Map<String, String> page : jsonObjects("pages_data.json"))
            if (page.getOrDefault("surah", "").toLowerCase().replaceAll("[^\\p{L}\\d]", "").equals(key)) surahNo = intOf(page.get("surah_no"), 0);
        for (Map<String, String> s : jsonObjects("surah_audio_data.json"))
            if (intOf(s.get("id"), -1) == surahNo || s.getOrDefault("name_display", "").toLowerCase().replaceAll("[^\\p{L}\\d]", "").equals(key))
                if (ayat >= 1 && ayat <= intOf(s.get("verse_count"), 0)) return intOf(s.get("verse_start_id"), 0) + ayat - 1;
        return -1;
    }

    // ---- prayer times: sun-position formulas, fajr 20 deg, isha 18 deg, asr shafi'i, imsak fajr - 10 min ----

    static void prayerTime(HttpExchange ex, Map<String, String> q) throws Exception {
        if (prayerTimeDown) {
            prayerTimeDown = false;
            bytes(ex, 502, "text/html; charset=utf-8", "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String country = q.getOrDefault("country", "").toUpperCase();
        String name = Map.of("MY", "Malaysia", "ID", "Indonesia", "SG", "Singapore", "BN", "Brunei").get(country);
        if (name == null) { error(ex, 400, "unsupported_country", "Prayer times are not served for " + country); return; }
        double lat, lng;
        try { lat = Double.parseDouble(q.get("lat")); lng = Double.parseDouble(q.get("lng")); }
        catch (Exception e) { error(ex, 400, "invalid_location", "lat and lng are required"); return; }
        // Indonesia has three zones (WIB +7, WITA +8, WIT +9); the others are +8.
        ZoneOffset zone = ZoneOffset.ofHours(!country.equals("ID") ? 8 : lng < 114.5 ? 7 : lng < 126 ? 8 : 9);
        LocalDate today = LocalDate.now(zone);
        List<Object> days = new ArrayList<>();
        for (LocalDate d = today.minusDays(1); d.isBefore(today.plusDays(8)); d = d.plusDays(1)) {
            long day = d.toEpochDay();
            double jd = day + 2440587.5 - lng / 360;
            double fajr = sunTime(jd, lat, 20, 5, true), sunrise = sunTime(jd, lat, 0.833, 6, true);
            double dhuhr = midDay(jd + 0.5), asr = asrTime(jd, lat), maghrib = sunTime(jd, lat, 0.833, 18, false);
            double isha = sunTime(jd, lat, 18, 18, false);
            HijrahDate h = HijrahDate.from(d);
            days.add(map("date", d.toString(),
                "hijri", String.format("%d-%02d-%02d", h.get(ChronoField.YEAR), h.get(ChronoField.MONTH_OF_YEAR), h.get(ChronoField.DAY_OF_MONTH)),
                "imsak", epoch(day, fajr, lng) - 600, "fajr", epoch(day, fajr, lng), "sunrise", epoch(day, sunrise, lng),
                "dhuhr", epoch(day, dhuhr, lng), "asr", epoch(day, asr, lng), "maghrib", epoch(day, maghrib, lng), "isha", epoch(day, isha, lng)));
        }
        send(ex, 200, map("name", String.format("%s (%.4f, %.4f)", name, lat, lng), "prayer_times", days));
    }

    /** Declination (degrees) and equation of time (hours) at Julian date jd. */
    static double[] sun(double jd) {
        double d = jd - 2451545.0, g = Math.toRadians(357.529 + 0.98560028 * d), q = (280.459 + 0.98564736 * d) % 360;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g)), e = Math.toRadians(23.439 - 0.00000036 * d);
        double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        return new double[] {Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l))), q / 15 - fixHour(ra)};
    }

    static double fixHour(double h) { return h - 24 * Math.floor(h / 24); }

    static double midDay(double jd) { return fixHour(12 - sun(jd)[1]); }

    /** Local solar time when the sun is `angle` degrees below the horizon, before (morning) or after noon. */
    static double sunTime(double jd, double lat, double angle, double guess, boolean morning) {
        double decl = Math.toRadians(sun(jd + guess / 24)[0]), la = Math.toRadians(lat);
        double t = Math.toDegrees(Math.acos((-Math.sin(Math.toRadians(angle)) - Math.sin(decl) * Math.sin(la)) / (Math.cos(decl) * Math.cos(la)))) / 15;
        double noon = midDay(jd + guess / 24);
        return morning ? noon - t : noon + t;
    }

    static double asrTime(double jd, double lat) {
        double decl = sun(jd + 13.0 / 24)[0];
        double angle = -Math.toDegrees(Math.atan(1 / (1 + Math.tan(Math.toRadians(Math.abs(lat - decl))))));
        return sunTime(jd, lat, angle, 13, false);
    }

    /** Epoch seconds of a local solar time on the given day, rounded to the minute. */
    static long epoch(long day, double solarHours, double lng) {
        return day * 86400 + Math.round((solarHours - lng / 15) * 60) * 60;
    }

    // ---- assets and web pages ----

    static void asset(HttpExchange ex, String path) throws Exception {
        String[] p = path.split("/");
        String file = p[p.length - 1], stem = file.replaceAll("\\..*", "");
        if (file.endsWith(".mp3")) { bytes(ex, 200, "audio/mpeg", Files.readAllBytes(media.resolve("silence.mp3"))); return; }
        if (file.endsWith(".zip") && p[0].equals("raw_media")) {
            boolean words = p.length > 1 && p[1].equals("words_audio");
            for (Map<String, String> s : jsonObjects("surah_audio_data.json")) if (s.getOrDefault("id", "").equals(stem)) {
                int start = intOf(s.get(words ? "word_start_id" : "verse_start_id"), 0), count = intOf(s.get(words ? "word_count" : "verse_count"), 0);
                byte[] mp3 = Files.readAllBytes(media.resolve("silence.mp3"));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    for (int i = start; i < start + count; i++) { zip.putNextEntry(new ZipEntry(i + ".mp3")); zip.write(mp3); zip.closeEntry(); }
                }
                bytes(ex, 200, "application/zip", out.toByteArray());
                return;
            }
        }
        byte[] image = null;
        if (p[0].equals("profile_pictures")) for (User u : users) if (String.valueOf(u.id).equals(stem)) image = u.picture;
        if (p[0].equals("photos") && photos.containsKey(intOf(stem, 0))) image = photos.get(intOf(stem, 0)).data;
        if (p[0].equals("sahabats") && intOf(stem, 0) >= 1 && intOf(stem, 0) <= sahabats.size()) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode(sahabats.get(intOf(stem, 0) - 1).color).getRGB();
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            image = out.toByteArray();
        }
        if (image == null) { bytes(ex, 404, "text/plain", ("No asset " + path).getBytes(StandardCharsets.UTF_8)); return; }
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(image));
        bytes(ex, 200, type == null ? "image/jpeg" : type, image);
    }

    static void page(HttpExchange ex, String path) throws Exception {
        String title = path.equals("/") ? "Sydario" : path.substring(1), text = "A page of the local stand-in server.";
        Matcher share = Pattern.compile("/share/(\\d+)-(\\d+)").matcher(path);
        Matcher sahabat = Pattern.compile("/sahabat/(\\d+)").matcher(path);
        if (share.matches()) {
            String name = share.group(1);
            for (Map<String, String> s : jsonObjects("surah_audio_data.json")) if (s.getOrDefault("id", "").equals(share.group(1))) name = s.get("name_display");
            title = "Surah " + name + ", verse " + share.group(2);
        } else if (sahabat.matches() && intOf(sahabat.group(1), 0) >= 1 && intOf(sahabat.group(1), 0) <= sahabats.size()) {
            Sahabat s = sahabats.get(intOf(sahabat.group(1), 0) - 1);
            title = s.title; text = s.description;
        }
        bytes(ex, 200, "text/html; charset=utf-8", ("<!doctype html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
            + "</title></head><body><h1>" + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- HTTP, forms, JSON ----

    static String base(HttpExchange ex) { return "http://" + ex.getRequestHeaders().getFirst("Host"); }

    /** Reads a url-encoded form, or a multipart body whose file parts go to `parts` as {name, bytes}. */
    static Map<String, String> readBody(HttpExchange ex, List<Object[]> parts) throws Exception {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/")) return parseForm(new String(body, StandardCharsets.UTF_8));
        Map<String, String> form = new HashMap<>();
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] data = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) parts.add(new Object[] {name, data});
            else form.put(name, new String(data, StandardCharsets.UTF_8));
        }
        return form;
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    static void error(HttpExchange ex, int status, String code, String message) throws Exception {
        send(ex, status, map("error", message, "error_code", code));
    }

    static void send(HttpExchange ex, int status, Object body) throws Exception {
        if (body == null) { ex.sendResponseHeaders(status, -1); return; }
        bytes(ex, status, "application/json; charset=utf-8", json(body).getBytes(StandardCharsets.UTF_8));
    }

    static void bytes(HttpExchange ex, int status, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        ex.getResponseBody().write(data);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof List<?> l) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            l.forEach(v -> j.add(json(v)));
            return j.toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static int intOf(String s, int fallback) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return fallback; }
    }

    static String randomId(int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
        return b.toString();
    }

    static String now() { return LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")); }
}

// Stand-in for the app's PHP back end (the <name>.php endpoints that the code calls under its thirteen
// host names, over http and https, and the PDF, audio and image files they name). It answers on
// 127.0.0.1:80 and :443 by the last path segment, whatever the host and folder, from the seed data in
// stubs/data/seed.json, keeping what is posted (users, attempts, support messages, bookings) in memory.
// The hosts file stubs/data/hosts and the trust store stubs/data/truststore.p12 point the code's
// host names here. GET /_stub/<list> answers a list as stored (e.g. /_stub/attempts), for tests;
// /_stub/requests lists each <name>.php called, as "https <name>" or "http <name>".
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    // endpoint, list in the seed data, the posted fields that filter it
    private static final String[][] LISTS = {
            {"get_mpsc_parent.php", "parents"},
            {"get_mpsc_child.php", "children", "parentid"},
            {"get_mpsc_row.php", "rows", "parentid", "childid"},
            {"get_mpsc_other.php", "other", "parentid"},
            {"get_mpsc_interview.php", "interview", "parentid", "childid"},
            {"get_mpsc_syllabus_fee.php", "syllabus_fee", "parentid", "childid", "rowid"},
            {"get_prepare_quesset_affair.php", "row_items", "parentid", "childid", "rowid"},
            {"get_mpsc_lecture_subject.php", "subjects", "rowid"},
            {"get_mpsc_lecsub_chapter.php", "chapters", "subjectid"},
            {"get_mpsc_chapter_notes.php", "chapter_notes", "chapterid"},
            {"get_mpsc_chapter_videos.php", "chapter_videos", "chapterid"},
            {"get_mpsc_chapter_question_set.php", "chapter_sets", "chapterid"},
            {"get_mpsc_chapter_question_list.php", "questions", "setid"},
            {"get_live_test_parent.php", "live_parents"},
            {"get_live_test_child.php", "live_children", "parentid"},
            {"get_live_question_set.php", "live_sets", "parentid", "childid"},
            {"get_live_question_list.php", "questions", "setid"},
            {"get_demo_lecture.php", "demo_lectures"},
            {"get_mpsc_with_diac.php", "mpsc_with_diac"},
            {"get_mpsc_diac_updates.php", "diac_updates"},
            {"get_mpsc_guidance.php", "guidance"},
            {"get_mpsc_updates.php", "mpsc_updates"},
            {"get_package_list.php", "packages"},
    };

    private static boolean started;
    private static Path dataDir;
    private static JSONObject db;
    private static final Map<String, byte[]> uploads = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            dataDir = Paths.get(System.getProperty("user.dir"), "stubs", "data");
            db = new JSONObject(new String(Files.readAllBytes(dataDir.resolve("seed.json")), StandardCharsets.UTF_8));
            db.put("requests", new JSONArray());
            HttpServer http;
            HttpsServer https;
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (BindException e) {
                started = true; // another JVM or class loader already serves
                return;
            }
            try {
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (BindException e) {
                http.stop(0);
                started = true;
                return;
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(dataDir.resolve("keystore.p12").toFile())) {
                keyStore.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", BackendServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            started = true;
            System.out.println("[backend] serving on http://127.0.0.1:80 and https://127.0.0.1:443");
        } catch (Exception e) {
            throw new IllegalStateException("back-end stand-in failed to start", e);
        }
    }

    public static void main(String[] a) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, p);
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), p, files);
            } else if (body.length > 0) {
                Matcher cs = Pattern.compile("charset=([\\w-]+)").matcher(contentType == null ? "" : contentType);
                parseForm(new String(body, StandardCharsets.ISO_8859_1),
                        cs.find() ? java.nio.charset.Charset.forName(cs.group(1)) : StandardCharsets.ISO_8859_1, p);
            }
            synchronized (BackendServer.class) {
                if (path.startsWith("/_stub/")) {
                    out = db.getJSONArray(name).toString().getBytes(StandardCharsets.UTF_8);
                } else if (name.endsWith(".php")) {
                    db.getJSONArray("requests").put((ex instanceof HttpsExchange ? "https " : "http ") + name);
                    out = answer(name, p, files).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    out = uploads.get(name);
                    Path file = dataDir.resolve("media").resolve(name);
                    if (out == null && !name.isEmpty() && Files.isRegularFile(file)) {
                        out = Files.readAllBytes(file);
                    }
                    if (out == null) {
                        code = 404;
                        out = "Not found".getBytes(StandardCharsets.UTF_8);
                        type = "text/plain";
                    } else {
                        type = mediaType(name);
                    }
                }
            }
            System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                    + path + " " + p.keySet() + " -> " + code);
        } catch (Exception e) {
            code = 500;
            type = "text/plain";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            e.printStackTrace();
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject answer(String name, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        for (String[] list : LISTS) {
            if (list[0].equals(name)) {
                JSONArray data = new JSONArray();
                JSONArray all = db.getJSONArray(list[1]);
                for (int i = 0; i < all.length(); i++) {
                    JSONObject item = all.getJSONObject(i);
                    boolean match = true;
                    for (int k = 2; k < list.length; k++) {
                        match &= matches(item, list[k], p.get(list[k]));
                    }
                    if (match) {
                        data.put(item);
                    }
                }
                JSONObject r = data.length() > 0 ? ok("Success") : fail("No record found");
                r.put("data", data);
                if (name.equals("get_mpsc_chapter_notes.php") || name.equals("get_mpsc_chapter_videos.php")) {
                    r.put("is_buy_course", String.valueOf(find("bookings", "user_id", p.get("user_id")) != null));
                }
                return r;
            }
        }
        JSONObject user;
        switch (name) {
            case "signup.php": {
                if (empty(p.get("name")) || empty(p.get("mobile")) || empty(p.get("password"))) {
                    return fail("Name, mobile number and password are required");
                }
                if (find("users", "mobile", p.get("mobile")) != null) {
                    return fail("This mobile number is already registered");
                }
                JSONArray users = db.getJSONArray("users");
                int id = 0;
                for (int i = 0; i < users.length(); i++) {
                    id = Math.max(id, Integer.parseInt(users.getJSONObject(i).getString("id")));
                }
                String otp = String.valueOf(1000 + random.nextInt(9000));
                user = new JSONObject().put("id", String.valueOf(id + 1)).put("username", p.get("name"))
                        .put("email", "").put("mobile", p.get("mobile")).put("password", p.get("password"))
                        .put("pincode", str(p.get("pincode"))).put("profile_pic", "")
                        .put("my_referral", "DIAC" + (id + 1)).put("use_referral", str(p.get("refer_code")))
                        .put("device_token", str(p.get("device_token"))).put("otp", otp);
                users.put(user);
                sms(p.get("mobile"), otp);
                return ok("OTP sent to your mobile number").put("user_id", user.getString("id"));
            }
            case "otp_verify.php":
                user = find("users", "id", p.get("user_id"));
                if (user == null || !user.getString("mobile").equals(p.get("mobile"))
                        || empty(p.get("otp")) || !user.getString("otp").equals(p.get("otp"))) {
                    return fail("Invalid OTP");
                }
                user.put("otp", "");
                return userAnswer(user, "Mobile number verified");
            case "login.php":
                user = find("users", "mobile", p.get("mobile"));
                if (user == null || !user.getString("password").equals(p.get("password"))) {
                    return fail("Invalid mobile number or password");
                }
                return userAnswer(user, "Login successful");
            case "get_profile.php":
                user = find("users", "id", p.get("user_id"));
                return user == null ? fail("User not found") : userAnswer(user, "Success");
            case "update_profile.php": {
                user = find("users", "id", p.get("userid"));
                if (user == null) {
                    return fail("User not found");
                }
                JSONObject other = find("users", "mobile", p.get("mobile"));
                if (other != null && other != user) {
                    return fail("This mobile number is already registered");
                }
                user.put("username", str(p.get("username"))).put("email", str(p.get("email")))
                        .put("mobile", str(p.get("mobile"))).put("pincode", str(p.get("pincode")));
                byte[] picture = files.get("profile_pic");
                if (picture != null && picture.length > 0) {
                    String file = p.get("profile_pic");
                    String stored = "profile_" + user.getString("id") + "_" + System.currentTimeMillis()
                            + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : ".jpg");
                    uploads.put(stored, picture);
                    user.put("profile_pic", "http://files.example/diac/uploads/" + stored);
                }
                return userAnswer(user, "Profile updated successfully");
            }
            case "support.php":
                if (empty(p.get("message"))) {
                    return fail("Please write your message");
                }
                db.getJSONArray("support").put(new JSONObject().put("userid", str(p.get("userid")))
                        .put("name", str(p.get("name"))).put("email", str(p.get("email")))
                        .put("mobile", str(p.get("mobile"))).put("message", p.get("message")));
                return ok("Thank you, we will contact you soon");
            case "attempted_question_answer.php":
                if (find("users", "id", p.get("student_id")) == null || empty(p.get("set_id"))) {
                    return fail("Unknown student or question set");
                }
                db.getJSONArray("attempts").put(new JSONObject(p));
                return ok("Your answers are saved");
            case "booking.php":
                if (find("users", "id", p.get("user_id")) == null || find("packages", "id", p.get("package_id")) == null
                        || empty(p.get("payment_id"))) {
                    return fail("Booking failed");
                }
                db.getJSONArray("bookings").put(new JSONObject().put("user_id", p.get("user_id"))
                        .put("package_id", p.get("package_id")).put("payment_id", p.get("payment_id")));
                return ok("Package bought successfully");
            case "get_notification.php": {
                JSONArray data = new JSONArray();
                JSONArray all = db.getJSONArray("notifications");
                for (int i = 0; i < all.length(); i++) {
                    String to = all.getJSONObject(i).getString("user_id");
                    if (to.equals("0") || to.equals(p.get("user_id"))) {
                        data.put(all.getJSONObject(i));
                    }
                }
                return (data.length() > 0 ? ok("Success") : fail("No notification")).put("data", data);
            }
            default:
                return fail("Unknown request " + name);
        }
    }

    // the user's fields as get_profile.php answers them (login.php and otp_verify.php answer the same)
    private static JSONObject userAnswer(JSONObject user, String message) throws Exception {
        JSONObject u = new JSONObject();
        for (String f : new String[]{"id", "username", "email", "mobile", "profile_pic", "my_referral", "use_referral"}) {
            u.put(f, user.getString(f));
        }
        u.put("area_code", user.getString("pincode"));
        return ok(message).put("data", new JSONArray().put(u));
    }

    // a seed field matches a posted value when it equals it or, as an array, holds it
    private static boolean matches(JSONObject item, String field, String value) throws Exception {
        Object v = item.opt(field);
        if (v == null || value == null) {
            return false;
        }
        if (v instanceof JSONArray) {
            JSONArray arr = (JSONArray) v;
            for (int i = 0; i < arr.length(); i++) {
                if (arr.getString(i).equals(value)) {
                    return true;
                }
            }
            return false;
        }
        return String.valueOf(v).equals(value);
    }

    private static JSONObject find(String list, String field, String value) throws Exception {
        JSONArray all = db.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            if (matches(all.getJSONObject(i), field, value)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    // the SMS gateway: the OTP goes to stdout and to target/backend-sms.log as "mobile otp"
    private static void sms(String mobile, String otp) throws IOException {
        System.out.println("[backend] SMS to " + mobile + ": your OTP is " + otp);
        Path log = Paths.get(System.getProperty("user.dir"), "target", "backend-sms.log");
        Files.createDirectories(log.getParent());
        Files.write(log, (mobile + " " + otp + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static JSONObject ok(String message) throws Exception {
        return new JSONObject().put("status", "true").put("message", message);
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("status", "false").put("message", message);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String mediaType(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".wav") ? "audio/wav"
                : n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".png") ? "image/png"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    private static void parseForm(String s, java.nio.charset.Charset cs, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            p.put(URLDecoder.decode(k, cs.name()), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs.name()));
        }
    }

    // multipart/form-data: text parts go to p; a file part goes to files, its file name to p
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (n.find()) {
                if (f.find()) {
                    files.put(n.group(1), content);
                    p.put(n.group(1), f.group(1));
                } else {
                    p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

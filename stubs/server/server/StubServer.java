// Stand-in for the app's own server (the API under BCConfig.ServerIP and the downloads under
// BCConfig.DownloadBaseUrl): a plain JDK HTTP server on a free loopback port, data in memory.
// Tests start it, point BCConfig.ServerIP at apiBase() and BCConfig.DownloadBaseUrl at
// downloadBase(), and read what the app stored through the getters below.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    /** The app's result_text_heart0..3 strings (res/values/strings.xml). */
    static final String HEART0 = "Abnormal";
    static final String HEART1 = "Normal";
    static final String HEART2 = "Borderline";
    static final String HEART3 = "No clear signal";

    public static class Release {
        public String version, downloadUrl, descZh, descEn;
        public int updateType;
    }

    public static class Feedback {
        public String account, title, message, contactWay;
        public long time;
    }

    /** A failed call: answered as {code, message, data:null}. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One HTTP answer. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private HttpServer http;
    final Accounts accounts = new Accounts(this);
    final Evals evals = new Evals(this);
    final Community community = new Community(this);
    /** Served files (avatars, recordings, releases) by URL path. */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final List<Release> releases = new ArrayList<Release>();
    final List<Feedback> feedback = new ArrayList<Feedback>();
    String shopTitleZh = "家庭听诊套装限时优惠";
    String shopTitleEn = "Home auscultation kit offer";

    public static StubServer start() {
        StubServer s = new StubServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        final StubServer srv = s;
        s.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                srv.serve(ex);
            }
        });
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String apiBase() {
        return downloadBase() + "/api/";
    }

    public String downloadBase() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- test-facing reads and set-up ----

    public synchronized String captchaFor(String phone) {
        return accounts.captchas.get(phone);
    }

    public synchronized void addRelease(String version, String downloadUrl, byte[] apk, int updateType,
                                        String descZh, String descEn) {
        Release r = new Release();
        r.version = version;
        r.downloadUrl = downloadUrl.startsWith("/") ? downloadUrl : "/" + downloadUrl;
        r.updateType = updateType;
        r.descZh = descZh;
        r.descEn = descEn;
        releases.add(r);
        files.put(r.downloadUrl, apk);
    }

    /** Registers an account directly (the app's own path is a/mp/captcha then a/r). */
    public synchronized Accounts.Account addAccount(String phone, String plainPassword) {
        return accounts.create(phone, md5(plainPassword));
    }

    public synchronized Accounts.Account account(String phone) {
        return accounts.byPhone.get(phone);
    }

    public synchronized List<Accounts.Member> members(String phone) {
        return accounts.membersOf(phone);
    }

    /** All stored measurements of the account (type "hr", "hs" or "ls"), oldest first. */
    public synchronized List<Evals.Eval> evals(String phone) {
        List<Evals.Eval> l = new ArrayList<Evals.Eval>();
        for (Evals.Eval e : evals.all) {
            if (e.account.equals(phone)) l.add(e);
        }
        return l;
    }

    public synchronized List<Feedback> feedback() {
        return new ArrayList<Feedback>(feedback);
    }

    public synchronized List<Community.News> news() {
        return new ArrayList<Community.News>(community.news);
    }

    public synchronized List<Community.Comment> comments() {
        return new ArrayList<Community.Comment>(community.comments);
    }

    /** A served file by path or by full download URL, or null. */
    public synchronized byte[] file(String pathOrUrl) {
        String p = pathOrUrl.startsWith(downloadBase()) ? pathOrUrl.substring(downloadBase().length()) : pathOrUrl;
        return files.get(p);
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- dispatch ----

    private void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Req req = Req.read(ex);
            synchronized (this) {
                r = route(req);
            }
        } catch (Fail f) {
            r = fail(f.code, f.getMessage());
        } catch (RuntimeException e) {
            r = fail(2, "bad request: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(r.body);
        out.close();
    }

    private Reply route(Req req) {
        String p = req.path;
        Reply r = accounts.handle(p, req);
        if (r == null) r = evals.handle(p, req);
        if (r == null) r = community.handle(p, req);
        if (r == null) r = other(p, req);
        if (r != null) return r;
        byte[] f = files.get(p);
        if (f != null) return new Reply(200, contentType(p), f);
        if (p.startsWith("/api/")) return fail(2, "unknown endpoint " + p);
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(String p) {
        if (p.endsWith(".wav")) return "audio/wav";
        if (p.endsWith(".jpg")) return "image/jpeg";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    static Reply json(Map<String, Object> m) {
        return new Reply(200, "application/json; charset=utf-8", Json.write(m).getBytes(StandardCharsets.UTF_8));
    }

    static Reply ok(Object data) {
        return json(Json.obj("code", 1, "message", "ok", "data", data));
    }

    static Reply fail(int code, String message) {
        return json(Json.obj("code", code, "message", message, "data", null));
    }

    static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The "from"/"size" window of a newest-first list (size counts items from "from"). */
    static <T> List<T> page(List<T> l, Req r) {
        int from = Math.max(0, r.num("from", 0));
        int size = r.num("size", l.size());
        int end = (int) Math.min((long) l.size(), (long) from + Math.max(0, size));
        return from >= end ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, end));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- feedback, updates, links and plain pages ----

    private Reply other(String p, Req r) {
        if (p.equals("/api/fb/a")) {
            Accounts.Account a = accounts.auth(r);
            Map<String, Object> fb = Json.parseObj(r.get("feedback"));
            if (Json.str(fb, "message").trim().isEmpty()) throw new Fail(2, "feedback is empty");
            Feedback f = new Feedback();
            f.account = a.phone;
            f.title = Json.str(fb, "title");
            f.message = Json.str(fb, "message");
            f.contactWay = Json.str(fb, "contactWay");
            f.time = System.currentTimeMillis();
            feedback.add(f);
            return ok(null);
        }
        if (p.equals("/api/app/u")) {
            // Asked before sign-in too (empty token), so it is not authenticated.
            List<Object> l = new ArrayList<Object>();
            for (Release x : releases) {
                if (r.get("os").equalsIgnoreCase("android") && newer(x.version, r.get("version"))) {
                    l.add(Json.obj("version", x.version, "descZh", x.descZh, "descEn", x.descEn,
                            "downloadUrl", x.downloadUrl, "updateType", x.updateType));
                }
            }
            return ok(l);
        }
        if (p.equals("/api/sp/link")) {
            accounts.auth(r);
            return ok(Json.obj("link", downloadBase() + "/shop", "disaccountZh", shopTitleZh, "disaccountEn", shopTitleEn));
        }
        if (p.equals("/api/sh/link")) {
            Accounts.Account a = accounts.auth(r);
            return ok(Json.obj("link", downloadBase() + "/share/app?from=" + a.uid));
        }
        if (p.equals("/shop")) {
            return html(shopTitleEn, "<p>" + esc(shopTitleZh) + "</p>");
        }
        if (p.equals("/share/app")) {
            return html("Listen at home", "<p>A friend invites you to check heart and lung sounds at home.</p>"
                    + "<p><a href=\"" + downloadBase() + "/api/page/help\">How it works</a></p>");
        }
        if (p.equals("/api/page/help")) {
            return html("Help", "<ol><li>Sign in and pick a family member.</li>"
                    + "<li>Place the stethoscope on each point shown and hold still while it records.</li>"
                    + "<li>Upload the recordings; the results and the health report appear under Records.</li></ol>");
        }
        if (p.equals("/api/page/agreement")) {
            return html("User agreement", "<p>Recordings and results you upload are kept for your account and "
                    + "its family members only. Results are for reference and are not a diagnosis.</p>");
        }
        if (p.startsWith("/api/diag/")) {
            String who = accounts.memberTitle(p.substring("/api/diag/".length()));
            return html("Self-check", (who == null ? "" : "<p>For: " + esc(who) + "</p>")
                    + "<form><p><label><input type=\"checkbox\" name=\"q1\"> Short of breath when climbing stairs</label></p>"
                    + "<p><label><input type=\"checkbox\" name=\"q2\"> Chest pain or pressure</label></p>"
                    + "<p><label><input type=\"checkbox\" name=\"q3\"> Cough for more than two weeks</label></p>"
                    + "<p><label><input type=\"checkbox\" name=\"q4\"> Swollen ankles</label></p></form>"
                    + "<p>If any of these apply, record heart and lung sounds and show the report to a doctor.</p>");
        }
        return null;
    }

    /** True when dotted version a is newer than b ("1.10" > "1.9"). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? digits(x[i]) : 0, q = i < y.length ? digits(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    static int digits(String s) {
        String d = s.replaceAll("[^0-9]", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d.length() > 9 ? d.substring(0, 9) : d);
    }
}

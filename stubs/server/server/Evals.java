// Part of the stand-in for the app's server: measurements (hr/eval, hs/eval, ls/eval), their
// history readers (eval/...), deletes, report and share pages. Heart and lung recordings get a
// score from the uploaded WAV itself (its RMS level and the steadiness of its envelope): a
// stand-in, not a diagnosis.
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Accounts.Account;
import server.Accounts.Member;
import server.StubServer.Fail;
import server.StubServer.Reply;

public class Evals {
    public static class Point {
        public String label, sid, result, rate = "";
        public int n, score, status, position;
    }

    /** One measurement; type "hr" (camera heart rate), "hs" (heart sounds) or "ls" (lung sounds). */
    public static class Eval {
        public int id, memberId;
        public String type, account, familyCode, measureDate, measurePlace, measurePlaceEn;
        /** hr: the rate's band; hs: the best point; ls: the worst point (score = minScore). */
        public int rate, score, status, position;
        public String result = "", sid = "", wave = "[]";
        public List<Point> points = new ArrayList<Point>();
    }

    private static final Pattern DELETE = Pattern.compile("/api/(hr|hs|ls)/eval/delete/(-?\\d+)");
    private static final Pattern REPORT = Pattern.compile("/api/(hs|ls)/eval/(rp|s)/(-?\\d+)/([^/]+)");
    private static final Pattern SHARE = Pattern.compile("/share/(hs|ls)/([^/]+)");
    private static final Comparator<Eval> NEWEST = new Comparator<Eval>() {
        @Override
        public int compare(Eval x, Eval y) {
            int c = y.measureDate.compareTo(x.measureDate);
            return c != 0 ? c : y.id - x.id;
        }
    };

    private final StubServer s;
    final List<Eval> all = new ArrayList<Eval>();
    private int nextId = 1, nextSid = 10000001;

    Evals(StubServer s) {
        this.s = s;
    }

    Reply handle(String p, Req r) {
        if (p.equals("/api/hr/eval")) return heartRate(r);
        if (p.equals("/api/hs/eval") || p.equals("/api/ls/eval")) return upload(r, p.substring(5, 7));
        if (p.startsWith("/api/eval/")) return read(p.substring("/api/eval/".length()), r);
        Matcher m = DELETE.matcher(p);
        if (m.matches()) {
            Eval e = find(s.accounts.auth(r), Integer.parseInt(m.group(2)), m.group(1));
            all.remove(e);
            for (Point pt : e.points) s.files.remove(wavPath(e, pt));
            return StubServer.ok(null);
        }
        m = REPORT.matcher(p);
        if (m.matches()) {
            if (m.group(2).equals("s")) {
                Eval e = bySid(s.accounts.auth(r), m.group(1), m.group(3), m.group(4));
                String url = s.downloadBase() + "/share/" + e.type + "/" + m.group(4);
                return StubServer.ok(Json.obj("url", r.get("lan").equals("en") ? url + "?lan=en" : url));
            }
            try {
                Account a = s.accounts.auth(r);
                return report(a, bySid(a, m.group(1), m.group(3), m.group(4)));
            } catch (Fail f) {
                return StubServer.html("Health report", "<p>" + StubServer.esc(f.getMessage()) + "</p>");
            }
        }
        m = SHARE.matcher(p);
        if (m.matches()) {
            for (Eval e : all) {
                if (e.type.equals(m.group(1)) && hasSid(e, m.group(2))) {
                    return StubServer.html(kind(e) + " result", "<p>Measured " + StubServer.esc(e.measureDate)
                            + "</p><p>Overall: " + StubServer.esc(e.result) + " (score " + e.score + ")</p>"
                            + table(e, false));
                }
            }
            return StubServer.html("Shared result", "<p>This result was removed.</p>");
        }
        return null;
    }

    private Eval newEval(Account a, String type, int memberId, Map<String, ?> f) {
        s.accounts.member(a, memberId);
        Eval e = new Eval();
        e.id = nextId++;
        e.type = type;
        e.account = a.phone;
        e.memberId = memberId;
        e.familyCode = Json.str(f, "familyCode");
        e.measureDate = Json.str(f, "measureDate");
        e.measurePlace = Json.str(f, "measurePlace");
        e.measurePlaceEn = Json.str(f, "measurePlaceEn");
        return e;
    }

    private Reply heartRate(Req r) {
        Account a = s.accounts.auth(r);
        Map<String, Object> d = Json.parseObj(r.get("heartRateEval"));
        if (d.isEmpty()) throw new Fail(2, "no measurement received");
        Eval e = newEval(a, "hr", (int) Accounts.dbl(Json.str(d, "memberId"), -1), d);
        e.rate = (int) Math.round(Accounts.dbl(Json.str(d, "rate"), 0));
        StringBuilder w = new StringBuilder("[");
        for (String t : Json.str(d, "data").replace("[", "").replace("]", "").split(",")) {
            if (t.trim().isEmpty()) continue;
            w.append(w.length() > 1 ? "," : "").append((long) Accounts.dbl(t, 0));
        }
        e.wave = w.append("]").toString();
        if (e.rate <= 0) {
            e.status = 1;
            e.result = StubServer.HEART3;
        } else {
            // 1 = low, 2 = normal (60..100 bpm), 3 = high; position 0..30 inside the band
            e.status = e.rate < 60 ? 1 : e.rate <= 100 ? 2 : 3;
            e.position = e.status == 1 ? band(e.rate, 40, 60) : e.status == 2 ? band(e.rate, 60, 100) : band(e.rate, 100, 160);
            e.result = e.status == 2 ? StubServer.HEART1 : StubServer.HEART2;
        }
        e.score = e.position;
        all.add(e);
        return StubServer.ok(Json.obj("id", e.id, "rate", e.rate, "status", e.status, "result", e.result,
                "position", e.position));
    }

    private Reply upload(Req r, String type) {
        Account a = s.accounts.auth(r);
        Member m = null;
        int memberId;
        String temp = r.get("tempMemberId");
        if (!temp.isEmpty()) {
            // a member made offline: created once, later uploads with the same temp id reuse it
            m = s.accounts.byTempId(a, temp);
            if (m == null) {
                m = s.accounts.addMember(a, r.f, r.files.get("avatar"));
                m.tempMemberId = temp;
            }
            memberId = m.id;
        } else {
            memberId = r.num("memberId", -1);
        }
        Eval e = newEval(a, type, memberId, r.f);
        List<byte[]> wavs = new ArrayList<byte[]>();
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            String label = r.f.get(f.getKey() + "Point");
            if (label == null) continue;
            Point pt = new Point();
            pt.label = label;
            pt.n = StubServer.digits(label) > 0 ? StubServer.digits(label) : e.points.size() + 1;
            pt.rate = r.get(f.getKey() + "Rate");
            grade(type, pt, score(f.getValue(), type.equals("hs")));
            pt.sid = String.valueOf(nextSid++);
            e.points.add(pt);
            wavs.add(f.getValue());
        }
        if (e.points.isEmpty()) throw new Fail(2, "no recordings received");
        for (int i = 0; i < wavs.size(); i++) s.files.put(wavPath(e, e.points.get(i)), wavs.get(i));
        Collections.sort(e.points, new Comparator<Point>() {
            @Override
            public int compare(Point x, Point y) {
                return x.n - y.n;
            }
        });
        Point pick = pick(e);
        e.result = pick.result;
        e.status = pick.status;
        e.score = pick.score;
        e.position = pick.position;
        e.sid = pick.sid;
        if (type.equals("ls")) {
            for (Point pt : e.points) {
                if (pt.sid.compareTo(e.sid) < 0) e.sid = pt.sid;
            }
        }
        all.add(e);
        List<Object> out = new ArrayList<Object>();
        for (Point pt : e.points) {
            out.add(Json.obj("measurePoint", pt.label, "result", pt.result, "status", pt.status, "score", pt.score,
                    "position", pt.position, "sid", pt.sid, "familyMember", m == null ? null : s.accounts.evalJson(m)));
        }
        return StubServer.ok(out);
    }

    /** Heart: the best point (as the app's getMaxSid/getMaxScore); lung: the worst (minScore). */
    private static Point pick(Eval e) {
        Point pick = e.points.get(0);
        for (Point pt : e.points) {
            if (e.type.equals("hs") ? pt.score > pick.score : pt.score < pick.score) pick = pt;
        }
        return pick;
    }

    /** Score bands: >=80 normal, 60..79 borderline, <60 abnormal; score -1 = no usable signal. */
    private static void grade(String type, Point pt, int score) {
        pt.result = score < 0 ? StubServer.HEART3 : score >= 80 ? StubServer.HEART1
                : score >= 60 ? StubServer.HEART2 : StubServer.HEART0;
        pt.score = Math.max(0, score);
        pt.position = score < 0 ? 0 : score >= 80 ? band(score, 80, 100) : score >= 60 ? band(score, 60, 80) : band(score, 0, 60);
        if (type.equals("ls")) {
            pt.status = pt.score >= 80 ? 2 : pt.score >= 60 ? 1 : 0;          // lung: 0 bad, 1 normal, 2 good
        } else {
            pt.status = pt.result.equals(StubServer.HEART1) ? 2 : pt.result.equals(StubServer.HEART0) ? 1 : 3;
        }                                                                       // heart dial: 1 red, 2 green, 3 yellow
    }

    private static int band(double v, double lo, double hi) {
        return (int) Math.max(0, Math.min(30, Math.round((v - lo) * 30 / (hi - lo))));
    }

    /**
     * 0..100 from a WAV (PCM 8/16-bit; a headerless file is read as 16-bit 8000 Hz): half from the
     * RMS level (-55 dBFS gives 0, -20 dBFS or louder the full half), half from how steady the
     * envelope is (1 - its coefficient of variation): over 0.25 s for lung sounds, over 1 s for
     * heart sounds, whose beats are further apart. -1 when there is no usable signal.
     */
    static int score(byte[] b, boolean heart) {
        int off = 0, end = b.length, bits = 16, ch = 1, rate = 8000;
        if (b.length >= 12 && new String(b, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")) {
            off = -1;
            int p = 12;
            while (p + 8 <= b.length) {
                String id = new String(b, p, 4, StandardCharsets.ISO_8859_1);
                int size = le(b, p + 4, 4);
                if (id.equals("fmt ") && p + 24 <= b.length) {
                    ch = Math.max(1, le(b, p + 10, 2));
                    rate = Math.max(1, le(b, p + 12, 4));
                    bits = le(b, p + 22, 2) == 8 ? 8 : 16;
                } else if (id.equals("data")) {
                    off = p + 8;
                    end = size < 0 || off + size > b.length ? b.length : off + size;
                    break;
                }
                if (size < 0) break;
                p += 8 + size + (size & 1);
            }
            if (off < 0) return -1;
        }
        int frame = bits / 8 * ch, n = (end - off) / frame, win = Math.max(1, heart ? rate : rate / 4);
        if (n <= 0) return -1;
        double sum = 0, winSum = 0;
        List<Double> env = new ArrayList<Double>();
        for (int i = 0; i < n; i++) {
            int o = off + i * frame;
            double v = bits == 8 ? ((b[o] & 0xff) - 128) / 128.0 : (short) ((b[o] & 0xff) | (b[o + 1] << 8)) / 32768.0;
            sum += v * v;
            winSum += v * v;
            if ((i + 1) % win == 0 || i == n - 1) {
                env.add(Math.sqrt(winSum / ((i % win) + 1)));
                winSum = 0;
            }
        }
        double db = 20 * Math.log10(Math.sqrt(sum / n) + 1e-12);
        if (db < -55) return -1;
        double mean = 0, var = 0;
        for (double x : env) mean += x / env.size();
        for (double x : env) var += (x - mean) * (x - mean) / env.size();
        double steady = 1 - Math.min(1, Math.sqrt(var) / (mean + 1e-12));
        double level = Math.max(0, Math.min(1, (db + 55) / 35));
        return (int) Math.max(1, Math.min(100, Math.round(50 * level + 50 * steady)));
    }

    private static int le(byte[] b, int p, int len) {
        int v = 0;
        for (int i = len - 1; i >= 0; i--) v = (v << 8) | (b[p + i] & 0xff);
        return v;
    }

    private String wavPath(Eval e, Point pt) {
        return "/files/" + e.type + "/" + e.id + "/wav/" + pt.n + ".wav";
    }

    private Eval find(Account a, int id, String type) {
        for (Eval e : all) {
            if (e.id == id && e.type.equals(type) && e.account.equals(a.phone)) return e;
        }
        throw new Fail(2, "record not found");
    }

    private static boolean hasSid(Eval e, String sid) {
        if (e.sid.equals(sid)) return true;
        for (Point pt : e.points) {
            if (pt.sid.equals(sid)) return true;
        }
        return false;
    }

    private Eval bySid(Account a, String type, String memberId, String sid) {
        for (Eval e : all) {
            if (e.account.equals(a.phone) && e.type.equals(type) && String.valueOf(e.memberId).equals(memberId)
                    && hasSid(e, sid)) return e;
        }
        throw new Fail(2, "record not found");
    }

    /** The member's records of one type, newest first, within beginDate..endDate when given. */
    private List<Eval> list(Account a, String type, Req r) {
        int mid = r.num("memberId", -1);
        s.accounts.member(a, mid);
        String from = r.get("beginDate"), to = r.get("endDate");
        List<Eval> l = new ArrayList<Eval>();
        for (Eval e : all) {
            if (e.account.equals(a.phone) && e.type.equals(type) && e.memberId == mid
                    && (from.isEmpty() || e.measureDate.compareTo(from) >= 0)
                    && (to.isEmpty() || e.measureDate.compareTo(to) <= 0)) l.add(e);
        }
        Collections.sort(l, NEWEST);
        return l;
    }

    private Eval latest(Account a, String type, Req r) {
        List<Eval> l = list(a, type, r);
        if (l.isEmpty()) throw new Fail(2, "no record yet");
        return l.get(0);
    }

    private Reply read(String what, Req r) {
        Account a = s.accounts.auth(r);
        List<Object> out = new ArrayList<Object>();
        if (what.equals("his/hr")) {
            for (Eval e : StubServer.page(list(a, "hr", r), r)) out.add(hrJson(e));
        } else if (what.equals("his/h") || what.equals("his/h/n")) {
            for (Eval e : StubServer.page(list(a, "hs", r), r)) out.add(heartJson(e));
        } else if (what.equals("his/l") || what.equals("his/l/n")) {
            // one row per point (the worst point last), so "from"/"size" count points
            List<Object> rows = new ArrayList<Object>();
            for (Eval e : list(a, "ls", r)) rows.addAll(lungRows(e, what.endsWith("/n")));
            out = StubServer.page(rows, r);
        } else if (what.equals("result")) {
            int t = r.num("type", -1);
            Eval e = find(a, r.num("id", -1), t == 0 ? "ls" : t == 1 ? "hs" : t == 2 ? "hr" : "");
            if (e.type.equals("hr")) out.add(Json.obj("id", e.id, "wave", e.wave));
            for (Point pt : e.points) {
                out.add(Json.obj("path", s.downloadBase() + wavPath(e, pt), "point", pt.label, "result", pt.result,
                        "status", pt.status, "score", pt.score, "sid", pt.sid));
            }
        } else if (what.equals("recent")) {
            List<Eval> mine = new ArrayList<Eval>();
            for (Eval e : all) {
                if (e.account.equals(a.phone)) mine.add(e);
            }
            Collections.sort(mine, NEWEST);
            return StubServer.ok(Json.obj("id", mine.isEmpty() ? 0 : mine.get(0).memberId));
        } else if (what.equals("data/hr")) {
            return StubServer.ok(hrJson(latest(a, "hr", r)));
        } else if (what.equals("data/h/n")) {
            return StubServer.ok(heartJson(latest(a, "hs", r)));
        } else if (what.equals("data/l")) {
            Eval e = latest(a, "ls", r);
            return StubServer.ok(Json.obj("id", e.id, "score", e.score, "result", e.result, "status", e.status,
                    "minScore", e.score, "sid", e.sid, "measurePlace", e.measurePlace,
                    "measurePlaceEn", e.measurePlaceEn, "measureDate", e.measureDate, "items", items(e)));
        } else {
            return null;
        }
        return StubServer.ok(out);
    }

    private static Map<String, Object> hrJson(Eval e) {
        return Json.obj("id", e.id, "rate", e.rate, "status", e.status, "position", e.position, "result", e.result,
                "measureDate", e.measureDate, "measurePlace", e.measurePlace, "measurePlaceEn", e.measurePlaceEn);
    }

    /** A heart record: flat summary fields (eval/his/h) plus per-point items (eval/his/h/n). */
    private static Map<String, Object> heartJson(Eval e) {
        return Json.obj("id", e.id, "sid", e.sid, "score", e.score, "result", e.result, "status", e.status,
                "position", e.position, "measureDate", e.measureDate, "measurePlace", e.measurePlace,
                "measurePlaceEn", e.measurePlaceEn, "items", items(e));
    }

    private static List<Object> items(Eval e) {
        List<Object> l = new ArrayList<Object>();
        for (Point pt : e.points) {
            l.add(Json.obj("point", pt.label, "result", pt.result, "score", pt.score, "status", pt.status,
                    "sid", pt.sid, "position", pt.position));
        }
        return l;
    }

    /**
     * Lung rows, one per point, each also carrying all items and minScore. eval/his/l (flat
     * readers) gets the point's own result/score/status/sid per row; eval/his/l/n the record's.
     * The worst point comes last, so a reader that keeps the last row's result gets the overall one.
     */
    private static List<Object> lungRows(Eval e, boolean overall) {
        List<Point> order = new ArrayList<Point>(e.points);
        Point worst = pick(e);
        order.remove(worst);
        order.add(worst);
        List<Object> rows = new ArrayList<Object>();
        for (Point pt : order) {
            rows.add(Json.obj("id", e.id, "measureDate", e.measureDate, "measurePlace", e.measurePlace,
                    "measurePlaceEn", e.measurePlaceEn, "measurePoint", pt.label,
                    "result", overall ? e.result : pt.result, "score", overall ? e.score : pt.score,
                    "status", overall ? e.status : pt.status, "sid", overall ? e.sid : pt.sid,
                    "minScore", e.score, "items", items(e)));
        }
        return rows;
    }

    private static String kind(Eval e) {
        return e.type.equals("hs") ? "Heart sound" : "Lung sound";
    }

    private String table(Eval e, boolean links) {
        StringBuilder b = new StringBuilder("<table border=\"1\"><tr><th>Point</th><th>Score</th><th>Result</th>");
        b.append(e.type.equals("hs") ? "<th>Heart rate</th>" : "").append(links ? "<th>Recording</th>" : "").append("</tr>");
        for (Point pt : e.points) {
            b.append("<tr><td>").append(StubServer.esc(pt.label)).append("</td><td>").append(pt.score)
                    .append("</td><td>").append(StubServer.esc(pt.result)).append("</td>");
            if (e.type.equals("hs")) b.append("<td>").append(pt.rate.isEmpty() || pt.rate.equals("0") ? "--" : StubServer.esc(pt.rate)).append("</td>");
            if (links) b.append("<td><a href=\"").append(s.downloadBase()).append(wavPath(e, pt)).append("\">play</a></td>");
            b.append("</tr>");
        }
        return b.append("</table>").toString();
    }

    private Reply report(Account a, Eval e) {
        String who = a.nickname.isEmpty() ? a.name : a.nickname;
        for (Member m : s.accounts.membersOf(a.phone)) {
            if (m.id == e.memberId) who = m.title;
        }
        return StubServer.html(kind(e) + " report", "<p>Member: " + StubServer.esc(who) + "</p><p>Measured: "
                + StubServer.esc(e.measureDate) + " " + StubServer.esc(e.measurePlaceEn.isEmpty() ? e.measurePlace : e.measurePlaceEn)
                + "</p><p>Overall: " + StubServer.esc(e.result) + " (score " + e.score + ")</p>" + table(e, true)
                + "<p>Scores come from the loudness and steadiness of each recording. They are not a diagnosis.</p>");
    }
}

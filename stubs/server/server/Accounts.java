// Part of the stand-in for the app's server: accounts (a/...) and family members (m/...).
package server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import server.StubServer.Fail;
import server.StubServer.Reply;

public class Accounts {
    public static class Account {
        public int uid;
        public String phone, password, token, familyCode;
        public String name = "", nickname = "", gender = "", bod = "", occupation = "";
        public double weight, height;
    }

    public static class Member {
        public int id;
        public String account, familyCode, tempMemberId = "";
        public String title = "", code = "", gender = "", bod = "", tel = "", occupation = "";
        public double weight, height;
    }

    private final StubServer s;
    final Map<String, Account> byPhone = new LinkedHashMap<String, Account>();
    final List<Member> members = new ArrayList<Member>();
    final Map<String, String> captchas = new HashMap<String, String>();
    private final SecureRandom rnd = new SecureRandom();
    private int nextUid = 1, nextMember = 1;

    Accounts(StubServer s) {
        this.s = s;
    }

    Account create(String phone, String md5) {
        if (phone.isEmpty() || md5.isEmpty()) throw new Fail(2, "phone number and password are required");
        if (byPhone.containsKey(phone)) throw new Fail(2, "this number is already registered");
        Account a = new Account();
        a.uid = nextUid++;
        a.phone = phone;
        a.password = md5.toLowerCase();
        a.familyCode = "F" + (100000 + a.uid);
        byPhone.put(phone, a);
        return a;
    }

    /** Checks account, password (MD5 hex) and token of a signed-in call. */
    Account auth(Req r) {
        Account a = signIn(r);
        if (a.token == null || !a.token.equals(r.get("token"))) throw new Fail(-1, "please sign in again");
        return a;
    }

    private Account signIn(Req r) {
        Account a = byPhone.get(r.get("account"));
        if (a == null || !a.password.equalsIgnoreCase(r.get("password"))) {
            throw new Fail(0, "account and password do not match");
        }
        return a;
    }

    List<Member> membersOf(String phone) {
        List<Member> l = new ArrayList<Member>();
        for (Member m : members) {
            if (m.account.equals(phone)) l.add(m);
        }
        return l;
    }

    /** The member with this id in the account's family; 0 is the owner (null is returned). */
    Member member(Account a, int id) {
        if (id == 0) return null;
        for (Member m : members) {
            if (m.id == id && m.account.equals(a.phone)) return m;
        }
        throw new Fail(2, "family member not found");
    }

    Member byTempId(Account a, String temp) {
        for (Member m : members) {
            if (m.account.equals(a.phone) && m.tempMemberId.equals(temp)) return m;
        }
        return null;
    }

    /** Title of member id (as text) for plain pages, or null. */
    String memberTitle(String id) {
        for (Member m : members) {
            if (String.valueOf(m.id).equals(id)) return m.title;
        }
        return null;
    }

    Member addMember(Account a, Map<String, ?> f, byte[] avatar) {
        Member m = new Member();
        m.id = nextMember++;
        m.account = a.phone;
        m.familyCode = a.familyCode;
        fill(m, f);
        if (m.title.trim().isEmpty()) throw new Fail(2, "please enter a name for the member");
        members.add(m);
        if (avatar != null && avatar.length > 0) s.files.put(avatarPath(m), avatar);
        return m;
    }

    private static void fill(Member m, Map<String, ?> f) {
        m.title = val(f, "title", m.title);
        m.code = val(f, "code", m.code);
        m.gender = val(f, "gender", m.gender);
        m.bod = val(f, "bod", m.bod);
        m.tel = val(f, "tel", m.tel);
        m.occupation = val(f, "occupation", m.occupation);
        m.weight = dbl(val(f, "weight", null), m.weight);
        m.height = dbl(val(f, "height", null), m.height);
    }

    private static String val(Map<String, ?> f, String k, String def) {
        return f.get(k) == null ? def : Json.str(f, k);
    }

    static double dbl(String s, double def) {
        try {
            return s == null ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    String avatarUrl(Account a) {
        return s.downloadBase() + "/files/avatar/u" + a.uid + ".jpg";
    }

    String avatarPath(Member m) {
        return "/files/avatar/m" + m.id + ".jpg";
    }

    /** The member as m/l lists it. */
    Map<String, Object> listJson(Member m) {
        return Json.obj("id", m.id, "bod", m.bod.isEmpty() ? null : m.bod, "occupation", m.occupation,
                "title", m.title, "weight", m.weight, "height", m.height, "gender", m.gender,
                "familyCode", m.familyCode, "avatar", s.downloadBase() + avatarPath(m), "code", m.code);
    }

    /** The member as the measurement uploads return it (bod in epoch ms). */
    Map<String, Object> evalJson(Member m) {
        long bod = 0;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            // noon UTC: formats to the same day in any device time zone
            bod = f.parse(m.bod.trim() + " 12:00").getTime();
        } catch (Exception e) {
            // unparseable or empty birthday: epoch 0
        }
        return Json.obj("id", m.id, "avatarFileName", s.downloadBase() + avatarPath(m), "code", m.code,
                "title", m.title, "bod", bod, "weight", m.weight, "height", m.height, "gender", m.gender,
                "familyCode", m.familyCode);
    }

    private Map<String, Object> profile(Account a) {
        return Json.obj("bod", a.bod.isEmpty() ? null : a.bod, "name", a.name, "nickname", a.nickname,
                "family_code", a.familyCode, "gender", a.gender, "weight", a.weight, "height", a.height,
                "tel", a.phone, "occupation", a.occupation);
    }

    private Reply signedIn(Account a) {
        if (a.token == null) a.token = String.format("%016x%016x", rnd.nextLong(), rnd.nextLong());
        return StubServer.json(Json.obj("code", 1, "message", "ok", "token", a.token, "data", profile(a)));
    }

    private String takeCaptcha(String phone, String code) {
        String c = captchas.get(phone);
        if (c == null || !c.equals(code.trim())) throw new Fail(2, "wrong verification code");
        return captchas.remove(phone);
    }

    Reply handle(String p, Req r) {
        if (p.equals("/api/a/l")) {
            return signedIn(signIn(r));
        }
        if (p.equals("/api/a/r")) {
            String phone = r.get("account");
            if (byPhone.containsKey(phone)) throw new Fail(2, "this number is already registered");
            takeCaptcha(phone, r.get("code"));
            return signedIn(create(phone, r.get("password")));
        }
        if (p.equals("/api/a/mp/captcha")) {
            String phone = r.get("account");
            if (phone.trim().isEmpty()) throw new Fail(2, "phone number is missing");
            String code = String.valueOf(100000 + rnd.nextInt(900000));
            captchas.put(phone, code);
            return StubServer.ok(code);
        }
        if (p.startsWith("/api/a/m/")) {
            String md5 = p.substring("/api/a/m/".length());
            Account a = byPhone.get(r.get("account"));
            if (a == null) throw new Fail(2, "this number is not registered");
            if (!md5.matches("[0-9a-fA-F]{32}")) throw new Fail(2, "bad password");
            takeCaptcha(a.phone, r.get("captcha"));
            a.password = md5.toLowerCase();
            return StubServer.ok(null);
        }
        if (p.equals("/api/a/u")) {
            Account a = auth(r);
            Map<String, Object> d = Json.parseObj(r.get("accountData"));
            a.nickname = val(d, "nickname", a.nickname);
            a.name = val(d, "name", a.name);
            a.gender = val(d, "gender", a.gender);
            a.bod = val(d, "bod", a.bod);
            a.occupation = val(d, "occupation", a.occupation);
            a.weight = dbl(val(d, "weight", null), a.weight);
            a.height = dbl(val(d, "height", null), a.height);
            return StubServer.ok(profile(a));
        }
        if (p.equals("/api/a/uavt")) {
            Account a = auth(r);
            s.files.put(avatarUrl(a).substring(s.downloadBase().length()), image(r));
            return StubServer.ok(avatarUrl(a));
        }
        if (p.equals("/api/a/gavt")) {
            // The URL is fixed per account; it serves the image once one was uploaded.
            return StubServer.ok(avatarUrl(auth(r)));
        }
        if (p.equals("/api/m/l")) {
            Account a = auth(r);
            List<Object> l = new ArrayList<Object>();
            for (Member m : membersOf(a.phone)) l.add(listJson(m));
            return StubServer.ok(l);
        }
        if (p.equals("/api/m/a")) {
            Member m = addMember(auth(r), r.f, r.files.get("avatar"));
            return StubServer.ok(Json.obj("id", m.id, "avatar", s.downloadBase() + avatarPath(m)));
        }
        if (p.equals("/api/m/u")) {
            Account a = auth(r);
            Map<String, Object> d = Json.parseObj(r.get("familyMember"));
            Member m = member(a, (int) dbl(Json.str(d, "id"), -1));
            if (m == null) throw new Fail(2, "the account owner is changed in the account profile");
            fill(m, d);
            if (m.title.trim().isEmpty()) throw new Fail(2, "please enter a name for the member");
            return StubServer.ok(listJson(m));
        }
        if (p.equals("/api/m/uavt")) {
            Account a = auth(r);
            Member m = member(a, r.num("id", -1));
            if (m == null) throw new Fail(2, "family member not found");
            s.files.put(avatarPath(m), image(r));
            return StubServer.ok(s.downloadBase() + avatarPath(m));
        }
        if (p.equals("/api/m/d")) {
            Account a = auth(r);
            Member m = member(a, r.num("id", -1));
            if (m == null) throw new Fail(2, "the account owner cannot be deleted");
            for (Iterator<Member> it = members.iterator(); it.hasNext(); ) {
                if (it.next() == m) it.remove();
            }
            s.files.remove(avatarPath(m));
            return StubServer.ok(null);
        }
        return null;
    }

    private static byte[] image(Req r) {
        byte[] b = r.files.get("avatar");
        if (b == null || b.length == 0) throw new Fail(2, "no image received");
        return b;
    }
}

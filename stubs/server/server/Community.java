// Part of the stand-in for the app's server: community news (ms/...) read from
// stubs/server/news.json, with likes, favourites and comments per account, and the news pages.
package server;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.Accounts.Account;
import server.StubServer.Fail;
import server.StubServer.Reply;

public class Community {
    public static class News {
        public int id;
        public String title, body, titleZh, bodyZh;
        public long publishDate;
        public final Set<String> likes = new LinkedHashSet<String>();
        public final Set<String> favourites = new LinkedHashSet<String>();
    }

    public static class Comment {
        public int id, newsId;
        public String account, message;
        public long time;
        public final Set<String> likes = new LinkedHashSet<String>();
    }

    private final StubServer s;
    final List<News> news = new ArrayList<News>();
    final List<Comment> comments = new ArrayList<Comment>();
    private int nextComment = 1;

    Community(StubServer s) {
        this.s = s;
        try {
            Object list = Json.parse(new String(Files.readAllBytes(newsFile().toPath()), "UTF-8"));
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (Object o : (List<?>) list) {
                @SuppressWarnings("unchecked")
                Map<String, Object> m = (Map<String, Object>) o;
                News n = new News();
                n.id = news.size() + 1;
                n.title = Json.str(m, "title");
                n.body = Json.str(m, "body");
                n.titleZh = Json.str(m, "titleZh");
                n.bodyZh = Json.str(m, "bodyZh");
                n.publishDate = f.parse(Json.str(m, "date")).getTime();
                news.add(n);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read stubs/server/news.json", e);
        }
        Collections.sort(news, new Comparator<News>() {
            @Override
            public int compare(News x, News y) {
                return Long.compare(y.publishDate, x.publishDate);
            }
        });
    }

    /** stubs/server/news.json, looked for above the working directory and the class location. */
    private static File newsFile() {
        List<File> starts = new ArrayList<File>();
        starts.add(new File("").getAbsoluteFile());
        try {
            starts.add(new File(Community.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception e) {
            // only the working directory is searched
        }
        for (File d : starts) {
            for (File f = d; f != null; f = f.getParentFile()) {
                File c = new File(f, "stubs/server/news.json");
                if (c.isFile()) return c;
            }
        }
        throw new IllegalStateException("stubs/server/news.json not found");
    }

    private News find(int id) {
        for (News n : news) {
            if (n.id == id) return n;
        }
        throw new Fail(2, "news not found");
    }

    private Comment comment(int id) {
        for (Comment c : comments) {
            if (c.id == id) return c;
        }
        throw new Fail(2, "comment not found");
    }

    private Map<String, Object> row(News n, String account, boolean zh) {
        int all = 0, mine = 0;
        for (Comment c : comments) {
            if (c.newsId != n.id) continue;
            all++;
            if (c.account.equals(account)) mine++;
        }
        String title = zh && !n.titleZh.isEmpty() ? n.titleZh : n.title;
        String body = zh && !n.bodyZh.isEmpty() ? n.bodyZh : n.body;
        String message = "<h3>" + StubServer.esc(title) + "</h3><p>" + StubServer.esc(body) + "</p><p><a href=\""
                + s.downloadBase() + "/news/" + n.id + "\">" + (zh ? "阅读全文" : "Read more") + "</a></p>";
        return Json.obj("id", n.id, "title", title, "message", message, "publishDate", n.publishDate,
                "publishTime", n.publishDate, "favorate", n.favourites.size(), "praise", n.likes.size(),
                "feedback", all, "myfavorate", n.favourites.contains(account) ? 1 : 0,
                "mypraise", n.likes.contains(account) ? 1 : 0, "myfeedback", mine);
    }

    Reply handle(String p, Req r) {
        if (p.startsWith("/news/")) {
            News n = find((int) Accounts.dbl(p.substring(6), -1));
            StringBuilder b = new StringBuilder("<p>" + new SimpleDateFormat("yyyy-MM-dd").format(n.publishDate) + "</p><p>"
                    + StubServer.esc(n.body) + "</p><p>" + n.likes.size() + " likes, " + n.favourites.size()
                    + " favourites</p><ul>");
            for (Comment c : comments) {
                if (c.newsId == n.id) b.append("<li>").append(StubServer.esc(c.message)).append("</li>");
            }
            return StubServer.html(n.title, b.append("</ul>").toString());
        }
        if (!p.startsWith("/api/ms/")) return null;
        Account a = s.accounts.auth(r);
        String op = p.substring("/api/ms/".length());
        boolean zh = !r.get("lan").equals("en");
        List<Object> out = new ArrayList<Object>();
        if (op.equals("l") || op.equals("f/l")) {
            List<News> l = new ArrayList<News>();
            for (News n : news) {
                if (op.equals("l") || n.favourites.contains(a.phone)) l.add(n);
            }
            for (News n : StubServer.page(l, r)) out.add(row(n, a.phone, zh));
            return StubServer.ok(out);
        }
        if (op.equals("f")) {
            Map<String, Object> d = Json.parseObj(r.get("messageFeedback"));
            News n = find((int) Accounts.dbl(Json.str(d, "messageId"), -1));
            String type = Json.str(d, "feedbackType");
            if (type.equals("1")) {
                n.likes.add(a.phone);
            } else if (type.equals("3")) {
                n.favourites.add(a.phone);
            } else if (type.equals("2")) {
                if (Json.str(d, "feedbackMessage").trim().isEmpty()) throw new Fail(2, "the comment is empty");
                Comment c = new Comment();
                c.id = nextComment++;
                c.newsId = n.id;
                c.account = a.phone;
                c.message = Json.str(d, "feedbackMessage");
                c.time = System.currentTimeMillis();
                comments.add(c);
                return StubServer.ok(Json.obj("id", c.id));
            } else {
                throw new Fail(2, "unknown feedbackType");
            }
            return StubServer.ok(row(n, a.phone, zh));
        }
        if (op.equals("f/d") || op.equals("p/d")) {
            News n = find(r.num("messageId", -1));
            (op.equals("f/d") ? n.favourites : n.likes).remove(a.phone);
            return StubServer.ok(row(n, a.phone, zh));
        }
        if (op.equals("fb/l")) {
            List<Comment> l = new ArrayList<Comment>();
            News n = find(r.num("id", -1));
            for (int i = comments.size() - 1; i >= 0; i--) {
                if (comments.get(i).newsId == n.id) l.add(comments.get(i));
            }
            for (Comment c : StubServer.page(l, r)) {
                Account by = s.accounts.byPhone.get(c.account);
                String nick = by == null ? c.account : !by.nickname.isEmpty() ? by.nickname : !by.name.isEmpty() ? by.name : c.account;
                out.add(Json.obj("id", c.id, "feedback_message", c.message, "feedbackTime", c.time, "nickname", nick,
                        "avatar", by == null ? "" : s.accounts.avatarUrl(by), "account", c.account,
                        "praise", c.likes.size(), "mypraise", c.likes.contains(a.phone) ? 1 : 0));
            }
            return StubServer.ok(out);
        }
        if (op.equals("fb/d")) {
            Comment c = comment(r.num("feedbackId", -1));
            if (!c.account.equals(a.phone)) throw new Fail(2, "only your own comments can be deleted");
            comments.remove(c);
            return StubServer.ok(null);
        }
        if (op.equals("fb/p") || op.equals("fb/p/d")) {
            Comment c = comment(r.num("feedbackId", -1));
            if (op.equals("fb/p")) {
                c.likes.add(a.phone);
            } else {
                c.likes.remove(a.phone);
            }
            return StubServer.ok(Json.obj("praise", c.likes.size()));
        }
        return null;
    }
}

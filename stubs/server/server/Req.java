// Part of the stand-in for the app's server: one HTTP request with its query, form-urlencoded or
// multipart/form-data fields and uploaded file parts.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Req {
    final String method;
    final String path;
    /** Query and body fields; body fields win. */
    final Map<String, String> f = new HashMap<String, String>();
    /** File parts by part name, in upload order. */
    final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    Req(String method, String path) {
        this.method = method;
        this.path = path;
    }

    static Req read(HttpExchange ex) throws IOException {
        Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath());
        form(ex.getRequestURI().getRawQuery(), r.f);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/")) {
            r.multipart(body, type);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.f);
        }
        return r;
    }

    String get(String k) {
        String v = f.get(k);
        return v == null ? "" : v;
    }

    int num(String k, int def) {
        try {
            return (int) Double.parseDouble(get(k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    /** Splits a multipart body on its boundary; parts with a filename are files, others text. */
    private void multipart(byte[] body, String type) {
        int bi = type.indexOf("boundary=");
        if (bi < 0) return;
        String b = type.substring(bi + 9).split(";")[0].trim();
        if (b.startsWith("\"")) b = b.substring(1, b.length() - 1);
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipLine(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            part(body, start, end);
            pos = next;
        }
    }

    private void part(byte[] body, int start, int end) {
        int sep = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (sep < 0 || sep > end) return;
        String headers = new String(body, start, sep - start, StandardCharsets.UTF_8);
        String name = null;
        boolean isFile = false;
        for (String h : headers.split("\r\n")) {
            if (!h.toLowerCase().startsWith("content-disposition")) continue;
            name = attr(h, "name");
            isFile = attr(h, "filename") != null;
        }
        if (name == null) return;
        byte[] data = new byte[end - (sep + 4)];
        System.arraycopy(body, sep + 4, data, 0, data.length);
        if (isFile) {
            files.put(name, data);
        } else {
            f.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    /** The quoted value of a header attribute, percent escapes for quote/CR/LF undone. */
    private static String attr(String h, String key) {
        int k = 0;
        while ((k = h.indexOf(key + "=\"", k)) >= 0) {
            char before = k == 0 ? ' ' : h.charAt(k - 1);
            if (before == ' ' || before == ';') {
                int s = k + key.length() + 2;
                int e = h.indexOf('"', s);
                return h.substring(s, e < 0 ? h.length() : e)
                        .replace("%22", "\"").replace("%0D", "\r").replace("%0A", "\n");
            }
            k++;
        }
        return null;
    }

    private static int skipLine(byte[] b, int i) {
        while (i < b.length && b[i] != '\n') i++;
        return i + 1;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}

// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement backend (stands in for the app's server): one request as the handlers
 * see it. Query string, url-encoded form body and the plain fields of a multipart body all land in
 * one parameter map; multipart file parts are kept by part name. Parameter names are trimmed,
 * because the app sends at least one key with a leading space (" auth_id").
 */
public final class Call {

    /** One file part of a multipart body. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** Thrown by handlers; becomes {"result":code,"msg":msg,"data":null}. */
    public static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public final String method;
    public final String path;
    /** "http://host:port/" as the client addressed this server. */
    public final String base;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final List<Part> parts = new ArrayList<Part>();

    Call(String method, String path, String base) {
        this.method = method;
        this.path = path;
        this.base = base;
    }

    public Map<String, String> params() {
        return params;
    }

    public List<Part> files() {
        return parts;
    }

    public Part file(String name) {
        for (Part p : parts) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    public boolean has(String key) {
        String v = params.get(key);
        return v != null && !v.isEmpty();
    }

    /** The value, or "" when absent. */
    public String str(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    /** The first non-empty value among the keys, or "". */
    public String first(String... keys) {
        for (String k : keys) {
            if (has(k)) {
                return str(k);
            }
        }
        return "";
    }

    public int integer(String key, int dflt) {
        try {
            return Integer.parseInt(str(key).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public double dbl(String key, double dflt) {
        try {
            return Double.parseDouble(str(key).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** A required parameter; missing or empty gives error -4 (invalid parameters). */
    public String need(String key) throws ApiError {
        if (!has(key)) {
            throw new ApiError(-4, "missing parameter " + key);
        }
        return str(key);
    }

    void addQuery(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k).trim(), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits a multipart/form-data body written by hand (as the app's uploaders do). */
    void addMultipart(byte[] body, String contentType) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            String t = piece.trim();
            if (t.toLowerCase().startsWith("boundary=")) {
                boundary = t.substring(9).trim();
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            // skip the line end after the delimiter
            if (start < body.length && body[start] == '\r') {
                start++;
            }
            if (start < body.length && body[start] == '\n') {
                start++;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                next = body.length;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int sepLen = 4;
            if (headerEnd < 0 || headerEnd > next) {
                headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                sepLen = 2;
            }
            if (headerEnd >= 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int contentStart = headerEnd + sepLen;
                int contentEnd = next;
                // drop the line end before the next delimiter
                if (contentEnd - 1 >= contentStart && body[contentEnd - 1] == '\n') {
                    contentEnd--;
                }
                if (contentEnd - 1 >= contentStart && body[contentEnd - 1] == '\r') {
                    contentEnd--;
                }
                byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                System.arraycopy(body, contentStart, content, 0, content.length);
                addPart(headers, content);
            }
            pos = next < body.length ? next : -1;
        }
    }

    private void addPart(String headers, byte[] content) {
        String name = null;
        String fileName = null;
        String type = null;
        for (String line : headers.split("\r?\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                fileName = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring(13).trim();
            }
        }
        if (name == null) {
            return;
        }
        if (fileName != null) {
            parts.add(new Part(name.trim(), fileName, type, content));
        } else {
            params.put(name.trim(), new String(content, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String line, String attr) {
        String key = attr + "=\"";
        int i = 0;
        while (true) {
            i = line.indexOf(key, i);
            if (i < 0) {
                return null;
            }
            // "name=" must not be the tail of "filename="
            char before = i == 0 ? ' ' : line.charAt(i - 1);
            if (before == ' ' || before == ';') {
                int end = line.indexOf('"', i + key.length());
                return end < 0 ? line.substring(i + key.length()) : line.substring(i + key.length(), end);
            }
            i += key.length();
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

// Part of the stand-in for the app's backend (stubs/server): one parsed request.
package com.sollavio.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request as the endpoints see it: the method, the path without the host prefix and leading
 * slashes (e.g. "appservice/user/login"), and every parameter merged from the query string and
 * the body, whether form-encoded, JSON (top-level values) or multipart (text parts; file parts go
 * to {@link #files}).
 */
public class Req {
    public final String method;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Part> files = new LinkedHashMap<>();
    /** The JSON body, or null when the body was not JSON. */
    public JsonElement json;

    /** One uploaded file of a multipart body. */
    public static class Part {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Part(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        // Read from the raw target, as "//appservice/..." would parse as a host name.
        String target = ex.getRequestURI().toString().replaceFirst("^\\w+://[^/]+", "");
        int q = target.indexOf('?');
        path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8")
                .replaceAll("^/+", "").replaceAll("/{2,}", "/");
        decodeForm(q < 0 ? null : target.substring(q + 1));
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (body.length == 0) {
            return;
        }
        if (type.startsWith("application/json")) {
            json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonNull() ? null
                            : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else if (type.startsWith("multipart/")) {
            String boundary = ex.getRequestHeaders().getFirst("Content-Type").replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            decodeMultipart(body, boundary);
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    /** The JSON body as an object (empty when the body was not a JSON object). */
    public JsonObject jsonObject() {
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    private void decodeForm(String raw) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private void decodeMultipart(byte[] body, String boundary) {
        // ISO-8859-1 maps bytes 1:1 to chars, so part bodies can be cut out by index.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) {
                break;
            }
            int headersEnd = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf("\r\n" + delim, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = all.substring(start, headersEnd);
            String name = headers.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            byte[] content = all.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (headers.matches("(?is).*\\bfilename=\".*")) {
                String fileName = headers.replaceAll("(?is).*\\bfilename=\"([^\"]*)\".*", "$1");
                String ct = headers.matches("(?is).*content-type:.*")
                        ? headers.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : null;
                files.put(name, new Part(fileName, ct, content));
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

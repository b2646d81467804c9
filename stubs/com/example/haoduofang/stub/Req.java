// Stand-in back end (test code): a request as the stand-in handlers read it (query and form values, the caller).
package com.example.haoduofang.stub;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

/**
 * Wraps a RecordedRequest: query parameters, then a body's form pairs or, for a JSON object body,
 * its top-level values as strings fill params, with later keys replacing earlier ones; str gives
 * "" and num or dbl the default when a value is absent or unparsable.
 */
public class Req {
    public final RecordedRequest raw;
    public final String path;
    public final String host;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final String body;

    Req(RecordedRequest raw) {
        this.raw = raw;
        HttpUrl url = raw.getRequestUrl();
        path = url.encodedPath();
        String h = raw.getHeader("Host");
        if (h == null) h = raw.getHeader(":authority"); // HTTP/2 names the host there
        host = h == null ? "" : h.replaceAll(":\\d+$", "");
        for (String name : url.queryParameterNames()) params.put(name, url.queryParameter(name));
        body = raw.getBody().readUtf8();
        String type = raw.getHeader("Content-Type");
        if (!body.isEmpty() && (type == null || type.contains("form-urlencoded") || !body.trim().startsWith("{"))) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        } else if (!body.isEmpty()) {
            try {
                JSONObject json = new JSONObject(body);
                for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    params.put(k, json.get(k).toString());
                }
            } catch (Exception ignored) {
                // not JSON: the handler reads body itself
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public String str(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public long num(String name, long def) {
        try {
            return Long.parseLong(str(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double dbl(String name, double def) {
        try {
            return Double.parseDouble(str(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String token() {
        String t = raw.getHeader("Authorization");
        return t == null ? "" : t;
    }

    /** The logged-in user named by the Authorization token, or null. */
    public JSONObject user() {
        return Store.userByToken(token());
    }
}

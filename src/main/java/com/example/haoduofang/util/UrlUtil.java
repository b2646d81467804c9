/*
 * Appends map entries to a URL as URL-encoded query parameters; the two public overloads differ
 * only in value type and share one builder.
 */
package com.example.haoduofang.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlUtil {
    public static String attachParamsObject(String url, Map<String, Object> params) {
        return attach(url, params);
    }

    public static String attachParamsLong(String url, Map<String, Long> params) {
        return attach(url, params);
    }

    private static String attach(String url, Map<String, ?> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // An existing '?' means parameters are already there, so the first new pair joins with
        // '&'; for example "/list" with page=2 gives "/list?page=2".
        boolean first = !url.contains("?");
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            sb.append(first ? "?" : "&");
            first = false;
            // Keys and values are UTF-8 form-encoded, so a space becomes '+' and a null value
            // becomes empty; the pairs follow the map's iteration order.
            sb.append(encode(entry.getKey())).append("=")
                    .append(encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}

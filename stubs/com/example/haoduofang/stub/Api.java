// Stand-in back end (test code): the JSON envelope {"code","message","data"} of every reply.
package com.example.haoduofang.stub;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Api {
    private Api() {}

    public static MockResponse ok(Object data) {
        return envelope("0", "", data);
    }

    public static MockResponse fail(String message) {
        return envelope("1", message, "");
    }

    public static MockResponse envelope(String code, String message, Object data) {
        try {
            JSONObject o = new JSONObject();
            o.put("code", code);
            o.put("message", message);
            o.put("data", data == null ? "" : data);
            return json(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** data = {"total": total, "items": items} */
    public static MockResponse list(int total, List<JSONObject> items) {
        try {
            JSONObject d = new JSONObject();
            d.put("total", total);
            d.put("items", new JSONArray(items));
            return ok(d);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** page of 30 (or size) starting at index page*size */
    public static <T> List<T> page(List<T> all, long page, int size) {
        int from = (int) Math.min(all.size(), Math.max(0, page) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    public static MockResponse json(String text) {
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/json;charset=utf-8").setBody(text);
    }

    public static MockResponse notFound() {
        return new MockResponse().setResponseCode(404).setBody("not found");
    }
}

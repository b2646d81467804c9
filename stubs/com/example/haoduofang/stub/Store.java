// Stand-in back end (test code): its in-memory state, loaded from stubs/data/*.json at each start.
package com.example.haoduofang.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Store {
    private static final Map<String, Object> data = new HashMap<>();
    /** Other state the handlers keep (by key), cleared at each start. */
    public static final Map<String, Object> state = new HashMap<>();

    private Store() {}

    public static synchronized void reset() {
        data.clear();
        state.clear();
    }

    public static Path dir() {
        return Paths.get(System.getProperty("stub.data", "stubs/data"));
    }

    private static synchronized Object load(String name) {
        return data.computeIfAbsent(name, n -> {
            try {
                String text = new String(Files.readAllBytes(dir().resolve(n + ".json")), StandardCharsets.UTF_8).trim();
                return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("stubs/data/" + n + ".json: " + e, e);
            }
        });
    }

    /** The (mutable) array stubs/data/name.json holds. */
    public static JSONArray array(String name) {
        return (JSONArray) load(name);
    }

    /** The (mutable) object stubs/data/name.json holds. */
    public static JSONObject object(String name) {
        return (JSONObject) load(name);
    }

    /** The objects of stubs/data/name.json that match. */
    public static synchronized List<JSONObject> items(String name, Predicate<JSONObject> match) {
        JSONArray a = array(name);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && match.test(o)) out.add(o);
        }
        return out;
    }

    public static JSONObject first(String name, Predicate<JSONObject> match) {
        List<JSONObject> l = items(name, match);
        return l.isEmpty() ? null : l.get(0);
    }

    /** One more than the largest "id" in stubs/data/name.json. */
    public static synchronized long nextId(String name) {
        long max = 0;
        JSONArray a = array(name);
        for (int i = 0; i < a.length(); i++) max = Math.max(max, a.optJSONObject(i).optLong("id"));
        return max + 1;
    }

    public static JSONObject userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        return first("users", u -> token.equals(u.optString("token")));
    }

    public static JSONObject userById(long id) {
        return first("users", u -> u.optLong("id") == id);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T keep(String key, java.util.function.Supplier<T> init) {
        return (T) state.computeIfAbsent(key, k -> init.get());
    }
}

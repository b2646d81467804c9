// Stand-in back end (test code): communities. Stands in for https://app.example:8443/community/list (keyword
// search over a city, province or the country; records the name in the user's community search history) and
// https://app.service.example:8443/community/getbasecontent, /community/listnear (within 1000 m),
// /community/createcommunity, /user/setmycommunity and /user/getmycommunity (a user's favourite communities).
// Data: stubs/data/communities.json ("favoredby" = ids of the users who start with it as a favourite; a created one
// gets "createuserid").
package com.example.haoduofang.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommunityApi {
    private CommunityApi() {}

    /** Most results /community/list returns (the app says 最多显示100条). */
    static final int MAX_LIST = 100;
    /** "Nearby" radius in metres. */
    static final double NEAR = 1000;
    /** Nearby communities shown on a community page when showall = 0. */
    static final int NEAR_FEW = 5;

    static void register(Map<String, Route> routes) {
        routes.put("/community/list", CommunityApi::list);
        routes.put("/community/getbasecontent", CommunityApi::getBaseContent);
        routes.put("/community/listnear", CommunityApi::listNear);
        routes.put("/community/createcommunity", CommunityApi::create);
        routes.put("/user/setmycommunity", CommunityApi::setMy);
        routes.put("/user/getmycommunity", CommunityApi::getMy);
    }

    /** A CommunityBase as the app reads it. */
    static JSONObject base(JSONObject c) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", c.optLong("id"));
        o.put("name", c.optString("name"));
        o.put("type", c.optString("type"));
        o.put("city", c.optString("city"));
        o.put("county", c.optString("county"));
        o.put("address", c.optString("address"));
        o.put("latitude", c.optDouble("latitude", 0));
        o.put("longitude", c.optDouble("longitude", 0));
        return o;
    }

    static MockResponse bases(List<JSONObject> list) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject c : list) items.add(base(c));
        return Api.list(items.size(), items);
    }

    /** Office buildings (大厦) and homes are kept apart. */
    static boolean sameKind(String type, JSONObject c) {
        return "大厦".equals(type) == "大厦".equals(c.optString("type"));
    }

    /** key = part of the name or address; type 0 = in city, 1 = in province, 2 = whole country. */
    static MockResponse list(Req req) throws JSONException {
        String key = req.str("key").trim();
        if (key.isEmpty()) return Api.fail("请输入小区名称");
        long type = req.num("type", 0);
        String province = req.str("province");
        String city = req.str("city");
        List<JSONObject> found = Store.items("communities", c ->
                (c.optString("name").contains(key) || c.optString("address").contains(key))
                        && (type == 2 || (type == 1 ? province.equals(c.optString("province")) : city.equals(c.optString("city")))));
        SearchApi.record(req.num("userid", 0), 1, key);
        return bases(found.subList(0, Math.min(found.size(), MAX_LIST)));
    }

    /** The community of that name in that city (an empty list when none). */
    static MockResponse getBaseContent(Req req) throws JSONException {
        String city = req.str("city");
        String name = req.str("community");
        return bases(Store.items("communities", c -> c.optString("name").equals(name)
                && (city.isEmpty() || city.equals(c.optString("city")))));
    }

    /** Communities of the same kind within NEAR metres of the point, nearest first, without the community itself. */
    static MockResponse listNear(Req req) throws JSONException {
        long id = req.num("id", 0);
        double lat = req.dbl("latitude", 0);
        double lon = req.dbl("longitude", 0);
        String type = req.str("type");
        List<JSONObject> found = Store.items("communities", c -> c.optLong("id") != id && sameKind(type, c)
                && SearchApi.distance(lat, lon, c.optDouble("latitude", 0), c.optDouble("longitude", 0)) <= NEAR);
        found.sort(Comparator.comparingDouble(c -> SearchApi.distance(lat, lon, c.optDouble("latitude", 0), c.optDouble("longitude", 0))));
        int max = req.num("showall", 0) == 1 ? MAX_LIST : NEAR_FEW;
        return bases(found.subList(0, Math.min(found.size(), max)));
    }

    /** A logged-in user adds a community; the same name twice in one city is refused. */
    static MockResponse create(Req req) throws JSONException {
        JSONObject user = req.user();
        if (user == null) return Api.fail("请先登录");
        String name = req.str("name").trim();
        String city = req.str("city");
        if (name.isEmpty()) return Api.fail("请输入小区名称");
        if (city.isEmpty()) return Api.fail("请选择小区所在的城市");
        if (Store.first("communities", c -> c.optString("name").equals(name) && c.optString("city").equals(city)) != null) {
            return Api.fail("该小区已存在");
        }
        JSONObject c = new JSONObject();
        c.put("id", Store.nextId("communities"));
        c.put("name", name);
        c.put("type", req.str("type"));
        c.put("province", req.str("province"));
        c.put("city", city);
        c.put("county", req.str("county"));
        c.put("address", req.str("address"));
        c.put("latitude", req.dbl("lat", 0));
        c.put("longitude", req.dbl("lon", 0));
        c.put("createuserid", user.optLong("id"));
        Store.array("communities").put(c);
        List<JSONObject> one = new ArrayList<>();
        one.add(c);
        return bases(one);
    }

    /** Per user id: favourite community ids, newest first (seeded from "favoredby"). */
    static Map<Long, List<Long>> favourites() {
        return Store.keep("community.my", () -> {
            Map<Long, List<Long>> map = new HashMap<>();
            for (JSONObject c : Store.items("communities", c -> c.has("favoredby"))) {
                JSONArray users = c.optJSONArray("favoredby");
                for (int i = 0; users != null && i < users.length(); i++) {
                    map.computeIfAbsent(users.optLong(i), k -> new ArrayList<>()).add(c.optLong("id"));
                }
            }
            return map;
        });
    }

    /** addordel 1 = add to the user's favourites, 0 = remove. */
    static MockResponse setMy(Req req) {
        JSONObject user = req.user();
        if (user == null) return Api.fail("请先登录");
        long id = req.num("id", 0);
        if (Store.first("communities", c -> c.optLong("id") == id) == null) return Api.fail("小区不存在");
        List<Long> mine = favourites().computeIfAbsent(user.optLong("id"), k -> new ArrayList<>());
        mine.remove(Long.valueOf(id));
        if (req.num("addordel", 1) == 1) mine.add(0, id);
        return Api.ok("");
    }

    static MockResponse getMy(Req req) throws JSONException {
        JSONObject user = req.user();
        if (user == null) return Api.fail("请先登录");
        List<JSONObject> list = new ArrayList<>();
        for (long id : favourites().getOrDefault(user.optLong("id"), new ArrayList<>())) {
            JSONObject c = Store.first("communities", x -> x.optLong("id") == id);
            if (c != null) list.add(c);
        }
        return bases(list);
    }
}

// Stand-in back end (test code): keyword search, search history and the search list.
// Stands in for https://app.house-search.example:8443/article/searchcondition (the condition search of
// SearchResultActivity) and https://app.service.example:8443/search/listmy, /search/deleteall (a user's
// search history, kept per user and kind: keyOrCommunity 0 = keywords, 1 = community names).
package com.example.haoduofang.stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;

public final class SearchApi {
    private SearchApi() {}

    /** The condition kinds SearchResultActivity sends ("kind:value" or "kind:value:sub", space-joined). */
    static final String[] KINDS = {"城市", "小区", "关键字", "房产类型", "附近", "区县", "地铁", "总价", "月租",
            "户型", "面积", "卫生间", "朝向", "排序", "楼层", "房龄", "装修", "电梯", "车位", "看房时间", "亮点"};

    static void register(Map<String, Route> routes) {
        routes.put("/article/searchcondition", SearchApi::searchCondition);
        routes.put("/search/listmy", SearchApi::listMy);
        routes.put("/search/deleteall", SearchApi::deleteAll);
    }

    /** Per "userid:keyOrCommunity": the names searched, newest first. */
    static Map<String, List<String>> history() {
        return Store.keep("search.history", HashMap::new);
    }

    /** Records a search of a logged-in user (also for other areas: community names with keyOrCommunity 1). */
    public static synchronized void record(long userid, int keyOrCommunity, String name) {
        if (userid <= 0 || name == null || name.isEmpty() || Store.userById(userid) == null) return;
        List<String> list = history().computeIfAbsent(userid + ":" + keyOrCommunity, k -> new ArrayList<>());
        list.remove(name);
        list.add(0, name);
    }

    static MockResponse listMy(Req req) {
        JSONObject user = req.user();
        if (user == null) return Api.fail("请先登录");
        List<String> list = history().getOrDefault(user.optLong("id") + ":" + req.num("keyOrCommunity", 0), new ArrayList<>());
        try {
            JSONObject data = new JSONObject();
            data.put("total", list.size());
            data.put("items", new org.json.JSONArray(list));
            return Api.ok(data);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static MockResponse deleteAll(Req req) {
        JSONObject user = req.user();
        if (user == null) return Api.fail("请先登录");
        history().remove(user.optLong("id") + ":" + req.num("keyOrCommunity", 0));
        return Api.ok("");
    }

    /** Splits the conditions string into kind -> values; a word without a known kind continues the value before. */
    static Map<String, List<String>> parseConditions(String conditions) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        String kind = null;
        List<String> values = null;
        for (String word : conditions.split(" ")) {
            if (word.isEmpty()) continue;
            int colon = word.indexOf(':');
            String k = colon > 0 ? word.substring(0, colon) : "";
            if (java.util.Arrays.asList(KINDS).contains(k)) {
                kind = k;
                values = map.computeIfAbsent(kind, x -> new ArrayList<>());
                values.add(word.substring(colon + 1));
            } else if (values != null && !values.isEmpty()) {
                values.set(values.size() - 1, values.get(values.size() - 1) + " " + word);
            }
        }
        return map;
    }

    static MockResponse searchCondition(Req req) {
        String city = req.str("city");
        long renttypeid = req.num("renttypeid", 0);
        long housetypeid = req.num("housetypeid", 0);
        long pageNum = Math.max(1, req.num("pageNum", 1));
        int pageSize = (int) Math.max(1, req.num("pageSize", 30));
        double lat = req.dbl("lat", 0);
        double lon = req.dbl("lon", 0);
        Map<String, List<String>> cond = parseConditions(req.str("conditions"));

        List<JSONObject> found = Store.items("listings", a -> a.optInt("type") == 0 && HomeApi.shown(a)
                && (city.isEmpty() || city.equals(a.optString("city")))
                && (renttypeid <= 0 || a.optLong("renttypeid") == renttypeid)
                && (housetypeid <= 0 || a.optLong("housetypeid") == housetypeid)
                && matches(a, cond, lat, lon));
        sort(found, cond, lat, lon);

        // the name the user typed: a keyword, or the last part of a metro (line:station) or county (county:street) condition
        if (pageNum == 1) {
            for (String kind : new String[]{"关键字", "地铁", "区县"})
                for (String v : cond.getOrDefault(kind, List.of())) record(req.num("userid", 0), 0, v.substring(v.lastIndexOf(':') + 1));
        }
        return Api.list(found.size(), Api.page(found, pageNum - 1, pageSize));
    }

    /** Every kind must hold; within a kind any one value is enough. */
    static boolean matches(JSONObject a, Map<String, List<String>> cond, double lat, double lon) {
        for (Map.Entry<String, List<String>> e : cond.entrySet()) {
            boolean any = false;
            for (String v : e.getValue()) {
                if (matchOne(a, e.getKey(), v, lat, lon)) {
                    any = true;
                    break;
                }
            }
            if (!any) return false;
        }
        return true;
    }

    static boolean matchOne(JSONObject a, String kind, String v, double lat, double lon) {
        String[] parts = v.split(":");
        switch (kind) {
            case "城市":
                return v.equals(a.optString("city"));
            case "小区":
                return v.equals(a.optString("community"));
            case "关键字":
                for (String f : new String[]{"title", "keywords", "community", "address", "county", "street", "metro", "metrostation", "housetype"}) {
                    if (a.optString(f).contains(v)) return true;
                }
                return false;
            case "房产类型":
                return v.equals(a.optString("housetype"));
            case "附近":
                return distance(lat, lon, a.optDouble("lat", 0), a.optDouble("lon", 0)) <= firstNumber(v);
            case "区县":
                return parts[0].equals(a.optString("county")) && (parts.length < 2 || parts[1].equals(a.optString("street")));
            case "地铁":
                return parts[0].equals(a.optString("metro")) && (parts.length < 2 || parts[1].equals(a.optString("metrostation")));
            case "总价":
                return inRange(a.optDouble("price", 0), v, 10000);
            case "月租":
                return inRange(a.optDouble("price", 0), v, 1);
            case "面积":
                return inRange(a.optDouble("housesize", 0), v, 1);
            case "房龄":
                return a.optInt("buildyear") > 0 && inRange(LocalDate.now().getYear() - a.optInt("buildyear"), v, 1);
            case "户型":
                return v.equals(a.optString("bedroom"));
            case "卫生间":
                return v.equals(a.optString("washroom"));
            case "朝向":
                return v.equals(a.optString("houseface"));
            case "楼层":
                return a.optString("floor").startsWith(v);
            case "装修":
                return v.equals(a.optString("decoration"));
            case "电梯":
                return v.equals(a.optString("lift"));
            case "车位":
                return v.equals(a.optString("parkinglot"));
            case "看房时间":
                return v.equals(a.optString("seehouse"));
            case "亮点":
                return java.util.Arrays.asList(a.optString("keywords").split(" ")).contains(v);
            case "排序":
            default:
                return true;
        }
    }

    /** "500元以下" / "10万元以下" / "2年内" = up to n, "a-b…" = from a up to b, "n…以上" = over n (times unit). */
    static boolean inRange(double x, String v, double unit) {
        Matcher m = Pattern.compile("(\\d+)(?:-(\\d+))?").matcher(v);
        if (!m.find()) return true;
        double a = Double.parseDouble(m.group(1)) * unit;
        if (m.group(2) != null) return x >= a && x < Double.parseDouble(m.group(2)) * unit;
        if (v.contains("以上")) return x >= a;
        return x < a;
    }

    static double firstNumber(String v) {
        Matcher m = Pattern.compile("(\\d+)").matcher(v);
        return m.find() ? Double.parseDouble(m.group(1)) : 0;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    /** 排序 as asked; otherwise nearest first with 附近, else newest (ordertime) first. */
    static void sort(List<JSONObject> list, Map<String, List<String>> cond, double lat, double lon) {
        String order = cond.containsKey("排序") ? cond.get("排序").get(0) : "";
        Comparator<JSONObject> c;
        switch (order) {
            case "价格从低到高":
                c = Comparator.comparingDouble(a -> a.optDouble("price", 0));
                break;
            case "价格从高到低":
                c = Comparator.comparingDouble((JSONObject a) -> a.optDouble("price", 0)).reversed();
                break;
            case "面积从小到大":
                c = Comparator.comparingDouble(a -> a.optDouble("housesize", 0));
                break;
            case "面积从大到小":
                c = Comparator.comparingDouble((JSONObject a) -> a.optDouble("housesize", 0)).reversed();
                break;
            default:
                if (cond.containsKey("附近")) {
                    c = Comparator.comparingDouble(a -> distance(lat, lon, a.optDouble("lat", 0), a.optDouble("lon", 0)));
                } else {
                    c = Comparator.comparingLong((JSONObject a) -> a.optLong("ordertime")).reversed();
                }
        }
        list.sort(c);
    }
}

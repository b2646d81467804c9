// Stand-in back end (test code): listings feed, categories, geography, streets, metro, highlights, resource versions, city centre and adverts,
// the last location a device sends, and the Tianditu geocoder (api.tianditu.gov.cn/geocoder: reverse = nearest seed county,
// forward = the named county's or street's point; the key must be the one CoreApi handed out).
package com.example.haoduofang.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HomeApi {
    private HomeApi() {}

    /** Listings shown in the feed and searches: published ones, not drafts nor deleted. */
    public static boolean shown(JSONObject a) {
        return a.optInt("issu", 1) == 1 && a.optInt("draft", 0) == 0 && a.optInt("deleted", 0) == 0;
    }

    /** Geography levels by id: province 156pp0000, city 156ppcc00, county 156ppccxx. */
    static boolean isProvince(long id) {
        return id % 10000 == 0;
    }

    static boolean isCity(long id) {
        return !isProvince(id) && id % 100 == 0;
    }

    static boolean isCounty(long id) {
        return id % 100 != 0;
    }

    public static JSONObject cityByName(String name) {
        return Store.first("geography", g -> isCity(g.optLong("categoryid")) && g.optString("name").equals(name));
    }

    public static JSONObject geographyById(long id) {
        return Store.first("geography", g -> g.optLong("categoryid") == id);
    }

    /** The counties of a city, in seed order. */
    public static List<JSONObject> countiesOf(long cityId) {
        return Store.items("geography", g -> isCounty(g.optLong("categoryid")) && g.optLong("categoryid") / 100 * 100 == cityId);
    }

    /** A Category as the app reads it: id (0 = not chosen), categoryid, name; a county's issuname is its city's name
     *  (CountyPopupWindow lists a city's counties by it). */
    static JSONObject category(JSONObject g) throws JSONException {
        JSONObject c = new JSONObject();
        c.put("id", 0);
        c.put("categoryid", g.optLong("categoryid"));
        c.put("name", g.optString("name"));
        long id = g.optLong("categoryid");
        if (id < 1000000000L && isCounty(id)) {
            JSONObject city = geographyById(id / 100 * 100);
            if (city != null) c.put("issuname", city.optString("name"));
        }
        return c;
    }

    /** data {total1, total2, items}: the first list, then the second, as Categories. */
    static JSONObject split(List<JSONObject> first, List<JSONObject> second) throws JSONException {
        JSONObject d = new JSONObject();
        JSONArray items = new JSONArray();
        for (JSONObject o : first) items.put(category(o));
        for (JSONObject o : second) items.put(category(o));
        d.put("total1", first.size());
        d.put("total2", second.size());
        d.put("items", items);
        return d;
    }

    static JSONObject resources() {
        return Store.object("resources");
    }

    static void register(Map<String, Route> routes) {
        // 首页房源: 本城市已发布的房源, 按 ordertime 从新到旧, 每页 30 条; ordertime>0 时取排在它之后的
        routes.put("/article/listhome", req -> {
            String city = req.str("city");
            if (city.isEmpty()) return Api.fail("缺少城市");
            long cursor = req.num("ordertime", 0);
            List<JSONObject> all = Store.items("listings", a -> city.equals(a.optString("city")) && shown(a));
            all.sort(Comparator.comparingLong((JSONObject a) -> a.optLong("ordertime")).reversed());
            List<JSONObject> rest = new ArrayList<>();
            for (JSONObject a : all) if (cursor <= 0 || a.optLong("ordertime") < cursor) rest.add(a);
            List<JSONObject> page = Api.page(rest, 0, 30);
            JSONObject d = new JSONObject();
            d.put("total1", all.size());
            d.put("total2", page.size());
            d.put("items", new JSONArray(page));
            return Api.ok(d);
        });
        routes.put("/category/listall", req -> Api.list(Store.array("categories").length(), Store.items("categories", c -> true)));
        routes.put("/category/listaeographyall", req -> {
            List<JSONObject> provinces = Store.items("geography", g -> isProvince(g.optLong("categoryid")));
            List<JSONObject> cities = Store.items("geography", g -> isCity(g.optLong("categoryid")));
            List<JSONObject> counties = Store.items("geography", g -> isCounty(g.optLong("categoryid")));
            JSONArray items = new JSONArray();
            for (List<JSONObject> l : List.of(provinces, cities, counties)) for (JSONObject g : l) items.put(category(g));
            JSONObject d = new JSONObject();
            d.put("version", resources().optString("geographyversion"));
            d.put("total1", provinces.size());
            d.put("total2", cities.size());
            d.put("total3", counties.size());
            d.put("items", items);
            return Api.ok(d);
        });
        // 本市的行政区(total1)和各区的街道(total2)
        routes.put("/category/liststreetall", req -> {
            JSONObject city = cityByName(req.str("cityname"));
            if (city == null) return Api.fail("没有该城市的街道数据");
            List<JSONObject> counties = countiesOf(city.optLong("categoryid"));
            List<JSONObject> streets = Store.items("streets", s -> s.optLong("categoryid") < 1000000000000L
                    && s.optLong("categoryid") / 100000 * 100 == city.optLong("categoryid"));
            return Api.ok(split(counties, streets));
        });
        // 县区的街道(total1)和街道下的村/社区(total2)
        routes.put("/category/listvillageall", req -> {
            JSONObject city = cityByName(req.str("cityname"));
            JSONObject county = city == null ? null : Store.first("geography", g -> isCounty(g.optLong("categoryid"))
                    && g.optLong("categoryid") / 100 * 100 == city.optLong("categoryid") && g.optString("name").equals(req.str("countyname")));
            if (county == null) return Api.fail("没有该县区的街道数据");
            long cid = county.optLong("categoryid");
            List<JSONObject> streets = Store.items("streets", s -> s.optLong("categoryid") / 1000 == cid);
            List<JSONObject> villages = Store.items("streets", s -> s.optLong("categoryid") / 1000000 == cid);
            return Api.ok(split(streets, villages));
        });
        routes.put("/metro/listcity", req -> {
            String city = req.str("cityname");
            List<JSONObject> stations = Store.items("metro", m -> city.equals(m.optString("city")));
            JSONObject d = new JSONObject();
            d.put("version", resources().optString("metroversion"));
            d.put("total", stations.size());
            d.put("items", new JSONArray(stations));
            return Api.ok(d);
        });
        routes.put("/metro/chechexsit", req -> {
            String city = req.str("cityname");
            return Api.ok(Store.first("metro", m -> city.equals(m.optString("city"))) != null);
        });
        routes.put("/highlights/listcommonuse", req -> {
            JSONArray names = Store.object("highlights").getJSONArray("commonuse");
            JSONObject d = new JSONObject();
            d.put("version", resources().optString("highlightsversion"));
            d.put("total", names.length());
            d.put("items", new JSONArray(names.toString()));
            return Api.ok(d);
        });
        routes.put("/highlights/gethighlightcategory", req -> highlightList("categories"));
        routes.put("/highlights/gethighlightsall", req -> highlightList("all"));
        routes.put("/category/checkupdateresource", req -> Api.ok(new JSONObject(resources().toString())));
        routes.put("/city/getlatlon", req -> {
            JSONObject city = cityByName(req.str("city"));
            if (city == null) return Api.fail("没有该城市的位置");
            JSONObject d = new JSONObject();
            d.put("name", city.optString("name"));
            d.put("address", city.optString("name"));
            d.put("lat", city.optDouble("lat"));
            d.put("lon", city.optDouble("lon"));
            return Api.ok(d);
        });
        routes.put("/search/getcityadvert", req -> {
            String city = req.str("city");
            List<JSONObject> adverts = Store.items("adverts", a -> city.equals(a.optString("city")));
            return Api.list(adverts.size(), adverts);
        });
        // 设备最后的位置, 按 userid(未登录为 0)和城市记下
        routes.put("/user/sendlastlocation", req -> {
            if (req.str("city").isEmpty()) return Api.fail("缺少城市");
            JSONObject loc = new JSONObject();
            loc.put("userid", req.num("userid", 0));
            loc.put("city", req.str("city"));
            loc.put("county", req.str("county"));
            loc.put("lat", req.dbl("lat", 0));
            loc.put("lon", req.dbl("lon", 0));
            lastLocations().put(req.num("userid", 0), loc);
            return Api.ok("");
        });
        routes.put("/geocoder", HomeApi::geocoder);
    }

    /** userid -> the last location that user's device sent. */
    public static Map<Long, JSONObject> lastLocations() {
        return Store.keep("lastLocations", HashMap::new);
    }

    static MockResponse highlightList(String key) throws JSONException {
        JSONArray a = Store.object("highlights").getJSONArray(key);
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) items.add(a.getJSONObject(i));
        return Api.list(items.size(), items);
    }

    private static final Pattern NUM = Pattern.compile("['\"]?(lon|lat)['\"]?\\s*:\\s*['\"]?(-?[0-9.]+)");
    private static final Pattern KEYWORD = Pattern.compile("['\"]?keyWord['\"]?\\s*:\\s*['\"]([^'\"]*)['\"]");

    static MockResponse geocoder(Req req) throws JSONException {
        if (!CoreApi.tiandituKey().equals(req.str("tk"))) {
            return new MockResponse().setResponseCode(403)
                    .setHeader("Content-Type", "application/json;charset=utf-8")
                    .setBody("{\"msg\":\"非法key\",\"status\":\"1\"}");
        }
        if (!req.str("postStr").isEmpty()) return reverse(req.str("postStr"));
        if (!req.str("ds").isEmpty()) return forward(req.str("ds"));
        return Api.json("{\"msg\":\"参数错误\",\"status\":\"1\"}");
    }

    /** Reverse: the seed county nearest to the point. */
    static MockResponse reverse(String postStr) throws JSONException {
        Double lat = null, lon = null;
        Matcher m = NUM.matcher(postStr);
        while (m.find()) {
            if (m.group(1).equals("lat")) lat = Double.parseDouble(m.group(2));
            else lon = Double.parseDouble(m.group(2));
        }
        if (lat == null || lon == null) return Api.json("{\"msg\":\"参数错误\",\"status\":\"1\"}");
        JSONObject best = null;
        double bestD = Double.MAX_VALUE;
        // The reverse geocoder picks the seed county whose stored centre lies nearest the point.
        // It scales longitude by the cosine of the latitude and compares squared degrees. The
        // Tianditu service instead resolves the point against its own administrative boundaries,
        // so near a border this stub can name a different county.
        for (JSONObject g : Store.items("geography", g -> isCounty(g.optLong("categoryid")))) {
            double dLat = g.optDouble("lat") - lat, dLon = (g.optDouble("lon") - lon) * Math.cos(Math.toRadians(lat));
            double d = dLat * dLat + dLon * dLon;
            if (d < bestD) {
                bestD = d;
                best = g;
            }
        }
        long countyId = best.optLong("categoryid");
        JSONObject city = geographyById(countyId / 100 * 100);
        JSONObject province = geographyById(countyId / 10000 * 10000);
        JSONObject comp = new JSONObject();
        comp.put("nation", "中国");
        comp.put("province", province.optString("name"));
        comp.put("province_code", String.valueOf(province.optLong("categoryid")));
        comp.put("city", city.optString("name"));
        comp.put("city_code", String.valueOf(city.optLong("categoryid")));
        comp.put("county", best.optString("name"));
        comp.put("county_code", String.valueOf(countyId));
        // town: the county's nearest seed street, "" where the seed has none
        String town = "";
        double townD = Double.MAX_VALUE;
        // The town is the seed street of that county with the nearest stored point, using unscaled
        // degrees. Tianditu reports the township that contains the point.
        for (JSONObject st : Store.items("streets", st -> st.optLong("categoryid") / 1000 == countyId)) {
            double dLat = st.optDouble("lat") - lat, dLon = st.optDouble("lon") - lon, d = dLat * dLat + dLon * dLon;
            if (d < townD) {
                townD = d;
                town = st.optString("name");
            }
        }
        comp.put("town", town);
        // Address, road and poi are always empty in this stub, and formatted_address joins only
        // the province, city and county names. The Tianditu reverse geocoder fills these from its
        // own map data.
        comp.put("address", "");
        comp.put("road", "");
        comp.put("poi", "");
        JSONObject location = new JSONObject();
        location.put("lon", lon);
        location.put("lat", lat);
        JSONObject result = new JSONObject();
        result.put("formatted_address", province.optString("name") + city.optString("name") + best.optString("name"));
        result.put("location", location);
        result.put("addressComponent", comp);
        JSONObject o = new JSONObject();
        o.put("result", result);
        o.put("msg", "ok");
        o.put("status", "0");
        return Api.json(o.toString());
    }

    /** Forward: the point of the county or street named by keyWord. */
    static MockResponse forward(String ds) throws JSONException {
        Matcher m = KEYWORD.matcher(ds);
        String word = m.find() ? m.group(1) : "";
        // the keyword may carry the province and city before the name ("广东省广州市天河区石牌街道"): street first
        JSONObject hit = Store.first("streets", s -> !s.optString("name").isEmpty() && word.endsWith(s.optString("name")));
        String level = "乡镇";
        if (hit == null) {
            hit = Store.first("geography", g -> isCounty(g.optLong("categoryid")) && word.endsWith(g.optString("name")));
            level = "区县";
        }
        if (word.isEmpty() || hit == null) return Api.json("{\"msg\":\"无结果\",\"status\":\"101\"}");
        JSONObject location = new JSONObject();
        location.put("lon", hit.optDouble("lon"));
        location.put("lat", hit.optDouble("lat"));
        location.put("level", level);
        location.put("keyWord", word);
        // The score is fixed at 100 in this stub, unlike Tianditu, which rates how well the match
        // fits.
        location.put("score", 100);
        JSONObject o = new JSONObject();
        o.put("location", location);
        o.put("msg", "ok");
        o.put("status", "0");
        return Api.json(o.toString());
    }
}

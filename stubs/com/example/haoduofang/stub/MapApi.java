// Stand-in back end (test code): Tianditu POI search (https://api.tianditu.gov.cn/v2/search, seed POIs of stubs/data/pois.json
// matching the keyword within the radius) and map tiles (https://t0..t7.tianditu.gov.cn/vec_w|cva_w/wmts, one plain PNG),
// both only for the key CoreApi handed out; the map searches of app.house-search.example (/article/searchconditioninmap:
// communities with matching listings, /category/listcitycountylatlon: a city's counties with their listing counts);
// app.service.example/community/listnear1kmbyusercreate (user-created communities, "createuserid" > 0, within 1 km) and the
// uploads of app.upload-server.example (/community/autoupload, /school/autoupload, /community/autouploadbylatlon), which
// add the POIs the app found to communities.json's data (schools to a list of their own).
package com.example.haoduofang.stub;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the app's map requests from the shared Store, with register mapping each request path to
 * a handler that reads a Req and returns a MockResponse. The POI search and both tile paths first
 * compare the tk parameter with CoreApi.tiandituKey() and reply 403 on a mismatch. The search then
 * keeps seed POIs by keyword and distance, sorts them nearest first and pages them by start and
 * count. The map searches group shown listings by community or count them per county. The upload
 * handlers read a multipart form and add a community, or a school to its own kept list, only when
 * the city has none of that name.
 */
public final class MapApi {
    private MapApi() {}

    static void register(Map<String, Route> routes) {
        routes.put("/v2/search", MapApi::poiSearch);
        routes.put("/vec_w/wmts", MapApi::tile);
        routes.put("/cva_w/wmts", MapApi::tile);
        routes.put("/article/searchconditioninmap", MapApi::searchInMap);
        routes.put("/category/listcitycountylatlon", MapApi::cityCounties);
        routes.put("/community/listnear1kmbyusercreate", MapApi::nearByUserCreate);
        routes.put("/community/autoupload", MapApi::autoUploadCommunities);
        routes.put("/school/autoupload", MapApi::autoUploadSchools);
        routes.put("/community/autouploadbylatlon", MapApi::autoUploadByLatLon);
    }

    /** Schools the app uploaded (name, level, province, city, county, address, lat, lon). */
    public static List<JSONObject> schools() {
        return Store.keep("map.schools", ArrayList::new);
    }

    static MockResponse badKey() {
        return new MockResponse().setResponseCode(403).setHeader("Content-Type", "application/json;charset=utf-8")
                .setBody("{\"msg\":\"非法key\",\"status\":\"1\"}");
    }

    /** Tianditu 周边搜索 (queryType 3): POIs whose kind is the keyword or whose name holds it, within queryRadius
     *  metres of pointLonlat ("lon,lat"), nearest first, count from start. */
    static MockResponse poiSearch(Req req) throws JSONException {
        if (!CoreApi.tiandituKey().equals(req.str("tk"))) return badKey();
        JSONObject post;
        try {
            post = new JSONObject(req.str("postStr"));
        } catch (JSONException e) {
            return Api.json("{\"msg\":\"参数错误\",\"status\":{\"infocode\":2,\"cndesc\":\"参数错误\"}}");
        }
        String keyWord = post.optString("keyWord");
        String[] point = post.optString("pointLonlat").split(",");
        if (keyWord.isEmpty() || point.length != 2 || post.optInt("queryType") != 3)
            return Api.json("{\"msg\":\"参数错误\",\"status\":{\"infocode\":2,\"cndesc\":\"参数错误\"}}");
        double lon = Double.parseDouble(point[0].trim()), lat = Double.parseDouble(point[1].trim());
        double radius = post.optDouble("queryRadius", 1000);
        int start = Math.max(0, post.optInt("start", 0));
        int count = Math.max(1, post.optInt("count", 10));

        // Results come only from the seed POIs in the Store, matched by exact kind or a name
        // substring within the radius, and any queryType other than 3 gets the parameter error,
        // whereas the real search service offers further query types and its own ranking.
        List<JSONObject> found = Store.items("pois", p -> (p.optString("kind").equals(keyWord) || p.optString("name").contains(keyWord))
                && SearchApi.distance(lat, lon, p.optDouble("lat"), p.optDouble("lon")) <= radius);
        found.sort(Comparator.comparingDouble(p -> SearchApi.distance(lat, lon, p.optDouble("lat"), p.optDouble("lon"))));

        JSONArray pois = new JSONArray();
        for (JSONObject p : found.subList(Math.min(start, found.size()), Math.min(start + count, found.size()))) {
            JSONObject o = new JSONObject();
            o.put("name", p.optString("name"));
            o.put("address", p.optString("address"));
            o.put("lonlat", p.optDouble("lon") + "," + p.optDouble("lat"));
            o.put("poiType", p.optInt("poiType", 101));
            o.put("typeName", p.optString("kind"));
            o.put("province", p.optString("province"));
            o.put("city", p.optString("city"));
            o.put("county", p.optString("county"));
            o.put("distance", Math.round(SearchApi.distance(lat, lon, p.optDouble("lat"), p.optDouble("lon"))) + "m");
            o.put("hotPointID", p.optString("id"));
            JSONArray lines = p.optJSONArray("lines");
            if (lines != null) {
                JSONArray stationData = new JSONArray();
                for (int i = 0; i < lines.length(); i++) {
                    stationData.put(new JSONObject().put("lineName", lines.getString(i)).put("uuid", p.optString("id") + "-" + i));
                }
                o.put("stationData", stationData);
            }
            pois.put(o);
        }
        JSONObject reply = new JSONObject();
        reply.put("resultType", 1);
        reply.put("count", String.valueOf(found.size()));
        reply.put("keyWord", keyWord);
        reply.put("pois", pois);
        reply.put("status", new JSONObject().put("infocode", 1000).put("cndesc", "服务正常"));
        return Api.json(reply.toString());
    }

    /** WMTS GetTile of the vector and annotation layers: the same plain PNG for every valid tile. */
    static MockResponse tile(Req req) throws Exception {
        if (!CoreApi.tiandituKey().equals(req.str("tk"))) return badKey();
        long z = req.num("TILEMATRIX", -1), x = req.num("TILECOL", -1), y = req.num("TILEROW", -1);
        if (!"GetTile".equals(req.str("REQUEST")) || z < 1 || z > 18 || x < 0 || y < 0 || x >= (1L << z) || y >= (1L << z))
            return new MockResponse().setResponseCode(400).setBody("bad tile request");
        // Unlike a real WMTS layer, which returns the imagery of the tile asked for, every valid
        // z/x/y on both the vector and the annotation path gets the same 256x256 single-colour
        // PNG, taken from Store.keep under "map.tile".
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(Store.keep("map.tile", MapApi::plainPng)));
    }

    /** A 256x256 PNG of one light colour. */
    static byte[] plainPng() {
        try {
            int size = 256;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + size * 3];
                for (int i = 0; i < size; i++) {
                    row[1 + i * 3] = (byte) 0xF2;
                    row[2 + i * 3] = (byte) 0xEF;
                    row[3 + i * 3] = (byte) 0xE9;
                }
                for (int i = 0; i < size; i++) z.write(row);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
                    .put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The listings the map search finds: those of the city, rent and house type that meet every condition. */
    static List<JSONObject> mapListings(Req req, String city) {
        long renttypeid = req.num("renttypeid", 0);
        long housetypeid = req.num("housetypeid", 0);
        double lat = req.dbl("lat", 0), lon = req.dbl("lon", 0);
        Map<String, List<String>> cond = SearchApi.parseConditions(req.str("conditions"));
        return Store.items("listings", a -> a.optInt("type") == 0 && HomeApi.shown(a)
                && (city.isEmpty() || city.equals(a.optString("city")))
                && (renttypeid <= 0 || a.optLong("renttypeid") == renttypeid)
                && (housetypeid <= 0 || a.optLong("housetypeid") == housetypeid)
                && SearchApi.matches(a, cond, lat, lon));
    }

    /** Communities holding matching listings, as CommunityHouse (name, latitude, longitude, count), most listings first. */
    static MockResponse searchInMap(Req req) throws JSONException {
        String city = req.str("city");
        if (city.isEmpty()) return Api.fail("缺少城市");
        Map<String, JSONObject> byCommunity = new LinkedHashMap<>();
        for (JSONObject a : mapListings(req, city)) {
            String name = a.optString("community");
            if (name.isEmpty()) continue;
            JSONObject house = byCommunity.get(name);
            if (house == null) {
                JSONObject c = Store.first("communities", o -> o.optLong("id") == a.optLong("communityid"));
                house = new JSONObject();
                house.put("name", name);
                house.put("latitude", c != null ? c.optDouble("latitude") : a.optDouble("lat"));
                house.put("longitude", c != null ? c.optDouble("longitude") : a.optDouble("lon"));
                house.put("count", 0);
                byCommunity.put(name, house);
            }
            house.put("count", house.getInt("count") + 1);
        }
        List<JSONObject> all = new ArrayList<>(byCommunity.values());
        all.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("count")).reversed());
        long pageNum = Math.max(1, req.num("pageNum", 1));
        int pageSize = (int) Math.max(1, req.num("pageSize", 100));
        return Api.list(all.size(), Api.page(all, pageNum - 1, pageSize));
    }

    /** The counties of the named city at their centres, each with the number of listings shown there. */
    static MockResponse cityCounties(Req req) throws JSONException {
        JSONObject city = HomeApi.cityByName(req.str("city"));
        if (city == null) return Api.fail("没有该城市");
        JSONObject province = HomeApi.geographyById(city.optLong("categoryid") / 10000 * 10000);
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject county : HomeApi.countiesOf(city.optLong("categoryid"))) {
            String name = county.optString("name");
            JSONObject o = new JSONObject();
            o.put("name", name);
            o.put("address", (province == null ? "" : province.optString("name")) + city.optString("name") + name);
            o.put("lat", county.optDouble("lat"));
            o.put("lon", county.optDouble("lon"));
            o.put("count", Store.items("listings", a -> a.optInt("type") == 0 && HomeApi.shown(a)
                    && city.optString("name").equals(a.optString("city")) && name.equals(a.optString("county"))).size());
            items.add(o);
        }
        return Api.list(items.size(), items);
    }

    /** Communities users created ("createuserid" > 0) of the type asked ("小区" or "大厦") within 1 km, as CommunityBase. */
    static MockResponse nearByUserCreate(Req req) throws JSONException {
        double lat = req.dbl("latitude", 0), lon = req.dbl("longitude", 0);
        String type = req.str("type");
        if (type.isEmpty() || (lat == 0 && lon == 0)) return Api.fail("参数错误");
        List<JSONObject> found = Store.items("communities", c -> c.optLong("createuserid") > 0
                && c.optString("type").contains(type)
                && SearchApi.distance(lat, lon, c.optDouble("latitude"), c.optDouble("longitude")) <= 1000);
        found.sort(Comparator.comparingDouble(c -> SearchApi.distance(lat, lon, c.optDouble("latitude"), c.optDouble("longitude"))));
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject c : found) {
            JSONObject o = new JSONObject();
            for (String k : new String[]{"id", "name", "type", "city", "county", "address", "latitude", "longitude"}) o.put(k, c.opt(k));
            items.add(o);
        }
        return Api.list(items.size(), items);
    }

    /** The text fields of a multipart/form-data body. */
    static Map<String, String> multipart(Req req) {
        Map<String, String> parts = new HashMap<>();
        String type = req.raw.getHeader("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = "--" + type.substring(b + "boundary=".length()).replace("\"", "").trim();
        for (String part : req.body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, headEnd));
            if (!m.find()) continue;
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            parts.put(m.group(1), value);
        }
        return parts;
    }

    static JSONObject communityNamed(String city, String name) {
        return Store.first("communities", c -> c.optString("city").equals(city) && c.optString("name").equals(name));
    }

    static JSONObject newCommunity(String name, String type, String province, String city, String county,
                                   String address, double lat, double lon) throws JSONException {
        JSONObject c = new JSONObject();
        c.put("id", Store.nextId("communities"));
        c.put("name", name);
        c.put("type", type);
        c.put("province", province);
        c.put("city", city);
        c.put("county", county);
        c.put("street", "");
        c.put("address", address);
        c.put("latitude", lat);
        c.put("longitude", lon);
        Store.array("communities").put(c);
        return c;
    }

    /** The POIs of a Tianditu search reply, or null when the text is not one. */
    static JSONArray poisOf(String result) {
        try {
            JSONArray pois = new JSONObject(result).optJSONArray("pois");
            return pois == null ? new JSONArray() : pois;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Communities (type 普通住宅) or buildings (type 大厦) of a Tianditu reply; the ones the city lacks are added. */
    static MockResponse autoUploadCommunities(Req req) throws JSONException {
        Map<String, String> f = multipart(req);
        String province = f.getOrDefault("province", ""), city = f.getOrDefault("city", ""), county = f.getOrDefault("county", "");
        String type = f.getOrDefault("type", "");
        if (province.isEmpty() || city.isEmpty() || county.isEmpty()) return Api.fail("缺少省市区县");
        if (!type.equals("普通住宅") && !type.equals("大厦")) return Api.fail("类型错误");
        JSONArray pois = poisOf(f.getOrDefault("communitylist", ""));
        if (pois == null) return Api.fail("列表格式错误");
        int added = 0;
        for (int i = 0; i < pois.length(); i++) {
            JSONObject p = pois.getJSONObject(i);
            String[] lonlat = p.optString("lonlat").split(",");
            if (p.optString("name").isEmpty() || lonlat.length != 2 || communityNamed(city, p.optString("name")) != null) continue;
            newCommunity(p.optString("name"), type.equals("大厦") ? "大厦" : "小区", province, city, county,
                    p.optString("address"), Double.parseDouble(lonlat[1]), Double.parseDouble(lonlat[0]));
            added++;
        }
        return Api.ok(added);
    }

    /** Schools of a Tianditu reply at the level given (小学, 中学, 大专院校); the ones not known yet are added. */
    static MockResponse autoUploadSchools(Req req) throws JSONException {
        Map<String, String> f = multipart(req);
        String province = f.getOrDefault("province", ""), city = f.getOrDefault("city", ""), county = f.getOrDefault("county", "");
        if (province.isEmpty() || city.isEmpty() || county.isEmpty()) return Api.fail("缺少省市区县");
        JSONArray pois = poisOf(f.getOrDefault("infolist", ""));
        if (pois == null) return Api.fail("列表格式错误");
        int added = 0;
        for (int i = 0; i < pois.length(); i++) {
            JSONObject p = pois.getJSONObject(i);
            String name = p.optString("name");
            String[] lonlat = p.optString("lonlat").split(",");
            if (name.isEmpty() || lonlat.length != 2
                    || schools().stream().anyMatch(s -> s.optString("city").equals(city) && s.optString("name").equals(name))) continue;
            JSONObject s = new JSONObject();
            s.put("name", name);
            s.put("level", f.getOrDefault("level", ""));
            s.put("province", province);
            s.put("city", city);
            s.put("county", county);
            s.put("address", p.optString("address"));
            s.put("lat", Double.parseDouble(lonlat[1]));
            s.put("lon", Double.parseDouble(lonlat[0]));
            schools().add(s);
            added++;
        }
        return Api.ok(added);
    }

    /** One community at a point; added when the city has none of that name. */
    static MockResponse autoUploadByLatLon(Req req) throws JSONException {
        String province = req.str("province"), city = req.str("city"), county = req.str("county"), name = req.str("community");
        double lat = req.dbl("lat", 0), lon = req.dbl("lon", 0);
        if (name.isEmpty() || city.isEmpty() || (lat == 0 && lon == 0)) return Api.fail("参数错误");
        if (communityNamed(city, name) != null) return Api.ok(0);
        newCommunity(name, "小区", province, city, county, "", lat, lon);
        return Api.ok(1);
    }
}

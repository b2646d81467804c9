// Stand-in back end (test code): publishing and editing listings, villages, county centres.
// Stands in for https://app.service.example:8443/article/add and /article/update (the editor's form, ArticleInfo
// field names; draft 1 keeps it in the owner's drafts, draft 0 publishes it into the feed, the search and my
// listings) and /category/getcountylatlon (a county's centre from stubs/data/geography.json).
// /category/listvillageall and /metro/chechexsit are answered by HomeApi from the same seed data.
package com.example.haoduofang.stub;

import java.util.Map;

import org.json.JSONObject;

public final class PublishApi {
    private PublishApi() {}

    /** Text fields of the editor's form, stored as sent. */
    static final String[] TEXT = {"title", "priceyuan", "bedroom", "livingroom", "washroom", "houseface", "floor",
            "decoration", "lift", "parkinglot", "seehouse", "keywords", "description", "province", "city", "county",
            "street", "village", "community", "address", "school", "surrounding", "metro", "metrostation"};
    static final String[] INT = {"renttypeid", "housetypeid"};
    static final String[] DOUBLE = {"price", "housesize", "lat", "lon"};

    static void register(Map<String, Route> routes) {
        routes.put("/article/add", req -> {
            JSONObject user = req.user();
            if (user == null) return Api.fail("请先登录");
            int draft = (int) req.num("draft", 0);
            String missing = draft == 0 ? missing(req) : "";
            if (!missing.isEmpty()) return Api.fail(missing);
            long now = System.currentTimeMillis();
            JSONObject a = new JSONObject();
            a.put("id", Store.nextId("listings"));
            a.put("type", 0);
            a.put("userid", user.optLong("id"));
            a.put("username", user.optString("username"));
            a.put("nickname", user.optString("nickname"));
            a.put("userpicurl", user.optString("userpicurl"));
            a.put("picturethumb", "");
            a.put("hasvideo", 0);
            a.put("videowidth", 0);
            a.put("videoheight", 0);
            a.put("createtime", now);
            a.put("adclickvalid", 0);
            a.put("insertadvert", 0);
            a.put("showphoneflag", 0);
            a.put("othertableid", 0);
            fill(a, req);
            a.put("issu", 1);
            a.put("draft", draft);
            a.put("ordertime", now);
            Store.array("listings").put(a);
            return Api.ok(a);
        });
        routes.put("/article/update", req -> {
            JSONObject user = req.user();
            if (user == null) return Api.fail("请先登录");
            JSONObject a = ListingApi.listing(req.num("id", 0));
            if (a == null) return Api.fail("该房源不存在");
            if (a.optLong("userid") != user.optLong("id")) return Api.fail("只能修改自己发布的房源");
            int draft = (int) req.num("draft", 0);
            String missing = draft == 0 ? missing(req) : "";
            if (!missing.isEmpty()) return Api.fail(missing);
            // a draft published now comes to the top of the feed
            if (draft == 0 && a.optInt("draft", 0) == 1) a.put("ordertime", System.currentTimeMillis());
            fill(a, req);
            a.put("draft", draft);
            return Api.ok(a);
        });
        // 区县中心: data {name, address, lat, lon}
        routes.put("/category/getcountylatlon", req -> {
            JSONObject city = HomeApi.cityByName(req.str("city"));
            JSONObject county = null;
            if (city != null) {
                for (JSONObject g : HomeApi.countiesOf(city.optLong("categoryid"))) {
                    if (g.optString("name").equals(req.str("county"))) county = g;
                }
            }
            if (county == null) return Api.fail("没有该区县的位置");
            JSONObject d = new JSONObject();
            d.put("name", county.optString("name"));
            d.put("address", city.optString("name") + county.optString("name"));
            d.put("lat", county.optDouble("lat"));
            d.put("lon", county.optDouble("lon"));
            return Api.ok(d);
        });
    }

    /** The form's values into the listing, with the type names and the community's id. */
    static void fill(JSONObject a, Req req) throws Exception {
        for (String f : TEXT) a.put(f, req.str(f));
        for (String f : INT) a.put(f, (int) req.num(f, 0));
        for (String f : DOUBLE) a.put(f, req.dbl(f, 0));
        a.put("renttype", categoryName(a.optInt("renttypeid")));
        a.put("housetype", categoryName(a.optInt("housetypeid")));
        long communityid = req.num("communityid", 0);
        if (communityid == 0) {
            JSONObject c = Store.first("communities", o -> o.optString("city").equals(a.optString("city"))
                    && o.optString("name").equals(a.optString("community")));
            if (c != null) communityid = c.optLong("id");
        }
        a.put("communityid", communityid);
    }

    static String categoryName(int categoryid) {
        JSONObject c = Store.first("categories", o -> o.optInt("categoryid") == categoryid);
        return c == null ? "" : c.optString("name");
    }

    /** What a published listing must have, as the app's FormatUtil.checkMustParam asks. */
    static String missing(Req req) {
        if (req.str("title").trim().isEmpty()) return "请填写标题";
        if (categoryName((int) req.num("renttypeid", 0)).isEmpty()) return "请选择出租出售类型";
        if (categoryName((int) req.num("housetypeid", 0)).isEmpty()) return "请选择房屋类型";
        if (req.str("county").isEmpty()) return "请选择区县";
        if (req.str("city").isEmpty() || req.str("community").isEmpty()) return "请选择小区";
        if (req.dbl("price", 0) <= 0) return "请填写价格";
        if (req.str("priceyuan").isEmpty()) return "请选择价格单位";
        return "";
    }
}

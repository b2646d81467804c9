// Stand-in back end (test code): my listings, drafts, favourites, history, promotion, listing detail, user page, follow and block.
// Listings are the seed's stubs/data/listings.json records, changed in place; favourites, browse history, click promotions
// and follow/block lists are kept per user in Store.state. The seed's "issu" is 1 for a published listing (HomeApi.shown);
// the app's ArticleBaseInfo.issu is 0 for listed and 1 for taken down (its /article/setissu param), so replies here carry that.
package com.example.haoduofang.stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Serves HTTP routes for a user's listings, drafts, favourites, browse history, click promotions,
 * user summaries and follow/block lists. Listings are read through Store, and per-user maps and
 * lists are kept in Store.keep state under listing.* keys. Handlers that change a listing call
 * own, which returns either the listing or a failure response, so each handler checks instanceof
 * JSONObject before casting. Replies go through out, which copies a listing and maps a stored issu
 * of 1 (or a missing one) to 0 and any other value to 1; setissu stores the inverse. When a
 * logged-in user opens a non-draft listing through getcontent without preview, the listing moves
 * to the newest end of that user's history, the history is trimmed to HISTORY_MAX, and adClick is
 * called if the viewer is not the owner.
 */
public final class ListingApi {
    private ListingApi() {}

    /** Browse history keeps the newest 300 per user. */
    static final int HISTORY_MAX = 300;

    static JSONObject listing(long id) {
        return Store.first("listings", a -> a.optLong("id") == id && a.optInt("deleted", 0) == 0);
    }

    static boolean isDraft(JSONObject a) {
        return a.optInt("draft", 0) == 1;
    }

    /** A listing as the app reads it (issu 0 listed, 1 taken down). */
    static JSONObject out(JSONObject a) throws Exception {
        JSONObject o = new JSONObject(a.toString());
        o.put("issu", a.optInt("issu", 1) == 1 ? 0 : 1);
        return o;
    }

    static List<JSONObject> outAll(List<JSONObject> list) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject a : list) l.add(out(a));
        return l;
    }

    static JSONObject idParam(long id, long param) throws Exception {
        JSONObject d = new JSONObject();
        d.put("id", id);
        d.put("param", param);
        return d;
    }

    /** userid -> (articleid -> time added), newest last. */
    static Map<Long, LinkedHashMap<Long, Long>> favorites() {
        return Store.keep("listing.favorites", HashMap::new);
    }

    static LinkedHashMap<Long, Long> favoritesOf(long userid) {
        return favorites().computeIfAbsent(userid, k -> new LinkedHashMap<>());
    }

    /** userid -> history records {id, articleid, time}, newest last. */
    static Map<Long, List<JSONObject>> history() {
        return Store.keep("listing.history", HashMap::new);
    }

    static List<JSONObject> historyOf(long userid) {
        return history().computeIfAbsent(userid, k -> new ArrayList<>());
    }

    static long nextId(String key) {
        long[] n = Store.keep("listing.next." + key, () -> new long[]{0});
        return ++n[0];
    }

    /** Click promotions (ArticleAdInfo fields + "userid"). */
    static List<JSONObject> ads() {
        return Store.keep("listing.ads", ArrayList::new);
    }

    /** Clicks on promotions (AdHistoryInfo fields). */
    static List<JSONObject> adHistory() {
        return Store.keep("listing.adHistory", ArrayList::new);
    }

    /** userid -> the users one follows (1) or blocks (2). */
    static Set<Long> focusBlackOf(int focusblack, long userid) {
        Map<Long, Set<Long>> m = Store.keep(focusblack == 1 ? "listing.focus" : "listing.black", HashMap::new);
        return m.computeIfAbsent(userid, k -> new LinkedHashSet<>());
    }

    /** The listings of a user or a community, as my listings and the user and community pages count and list them.
     *  The owner (myuserid) sees own taken-down ones too; others see published ones only. */
    static List<JSONObject> byUserOrCommunity(Req req, long myuserid) {
        long userid = req.num("userid", 0);
        int draft = (int) req.num("draft", 0);
        String city = req.str("city"), community = req.str("community");
        List<JSONObject> l = Store.items("listings", a -> a.optInt("deleted", 0) == 0 && a.optInt("type", 0) == 0
                && (userid == 0 || a.optLong("userid") == userid)
                && (city.isEmpty() || city.equals(a.optString("city")))
                && (community.isEmpty() || community.equals(a.optString("community")))
                && (isDraft(a) ? 1 : 0) == draft
                && (draft == 1 || HomeApi.shown(a) || (userid != 0 && userid == myuserid)));
        if (draft == 1 && (userid == 0 || userid != myuserid)) l.clear();   // drafts are the owner's only
        l.sort(Comparator.comparingLong((JSONObject a) -> a.optLong("ordertime")).reversed());
        return l;
    }

    /** Reads a logged-in user's own listing, or says why not. */
    static Object own(Req req) {
        JSONObject user = req.user();
        if (user == null) return Api.fail("请先登录");
        JSONObject a = listing(req.num("articleid", 0));
        if (a == null) return Api.fail("该房源不存在");
        if (a.optLong("userid") != user.optLong("id")) return Api.fail("只能操作自己发布的房源");
        return a;
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    /** A user as UserMiddleInfo reads it, seen by myuserid. */
    static JSONObject middleInfo(JSONObject u, long myuserid) throws Exception {
        long id = u.optLong("id");
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("nickname", u.optString("nickname"));
        o.put("userpic", u.optString("userpic"));
        o.put("level", u.optInt("level"));
        o.put("levelname", u.optString("levelname"));
        o.put("focuscount", focusBlackOf(1, id).size());
        int fans = 0;
        Map<Long, Set<Long>> focus = Store.keep("listing.focus", HashMap::new);
        for (Set<Long> s : focus.values()) if (s.contains(id)) fans++;
        o.put("fanscount", fans);
        o.put("isfocus", myuserid != 0 && focusBlackOf(1, myuserid).contains(id) ? 1 : 0);
        o.put("isblack", myuserid != 0 && focusBlackOf(2, myuserid).contains(id) ? 1 : 0);
        return o;
    }

    /** A viewer (not the owner) opening a listing with a running click promotion uses one point of it. */
    static void adClick(JSONObject a, JSONObject viewer) throws Exception {
        for (JSONObject ad : ads()) {
            if (ad.optLong("articleid") != a.optLong("id") || ad.optInt("clickorkey") != 0 || ad.optInt("valid") != 1) continue;
            ad.put("point", ad.optInt("point") - 1);
            ad.put("count", ad.optInt("count") + 1);
            JSONObject h = new JSONObject();
            h.put("id", nextId("adHistory"));
            h.put("adid", ad.optLong("id"));
            h.put("userid", viewer.optLong("id"));
            h.put("nickname", viewer.optString("nickname"));
            h.put("keyword", "");
            h.put("point", 1);
            h.put("createtime", System.currentTimeMillis());
            adHistory().add(h);
            if (ad.optInt("point") <= 0) {
                ad.put("valid", 0);
                a.put("adclickvalid", 0);
            }
            return;
        }
    }

    /** For tests: a favourite a user added earlier. */
    public static void favorite(long userid, long articleid) {
        favoritesOf(userid).put(articleid, System.currentTimeMillis());
    }

    public static boolean isFavorite(long userid, long articleid) {
        return favoritesOf(userid).containsKey(articleid);
    }

    /** For tests: a listing a user viewed earlier (newest last). */
    public static void visited(long userid, long articleid) throws Exception {
        JSONObject rec = new JSONObject();
        rec.put("id", nextId("history"));
        rec.put("articleid", articleid);
        rec.put("time", System.currentTimeMillis());
        historyOf(userid).add(rec);
    }

    /** The listings a user's browse history holds, newest first. */
    public static List<Long> visits(long userid) {
        List<Long> l = new ArrayList<>();
        for (JSONObject h : historyOf(userid)) l.add(0, h.optLong("articleid"));
        return l;
    }

    /** Whether userid follows (1) or blocks (2) other. */
    public static boolean focusBlack(int focusblack, long userid, long other) {
        return focusBlackOf(focusblack, userid).contains(other);
    }

    /** For tests: userid follows (1) or blocks (2) other. */
    public static void setFocusBlack(int focusblack, long userid, long other) {
        focusBlackOf(focusblack, userid).add(other);
    }

    /** For tests: the click promotions (ArticleAdInfo fields + userid). */
    public static List<JSONObject> adList() {
        return ads();
    }

    static void register(Map<String, Route> routes) {
        // 各出租出售类型的房源数量: data {total, items:[{categoryid, count}]}
        routes.put("/article/getcategorycount", req -> {
            Map<Integer, Integer> counts = new LinkedHashMap<>();
            for (JSONObject a : byUserOrCommunity(req, req.num("myuserid", 0))) counts.merge(a.optInt("renttypeid"), 1, Integer::sum);
            List<JSONObject> items = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                JSONObject o = new JSONObject();
                o.put("categoryid", e.getKey());
                o.put("count", e.getValue());
                items.add(o);
            }
            return Api.list(items.size(), items);
        });
        // 某人或某小区某出租出售类型(和房屋类型)的房源
        routes.put("/article/listbyuseridorcommunity", req -> {
            int renttypeid = (int) req.num("renttypeid", 0), housetypeid = (int) req.num("housetypeid", 0);
            List<JSONObject> l = byUserOrCommunity(req, req.num("queryuserid", 0));
            l.removeIf(a -> a.optInt("renttypeid") != renttypeid || (housetypeid != 0 && a.optInt("housetypeid") != housetypeid));
            return Api.list(l.size(), outAll(l));
        });
        // 推送前排: 今日免费次数(freeordercount, 0 为没有)用完后, pay=1 时花 ordertimepay 积分
        routes.put("/article/setordertime", req -> {
            Object o = own(req);
            if (!(o instanceof JSONObject)) return (okhttp3.mockwebserver.MockResponse) o;
            JSONObject a = (JSONObject) o, user = req.user();
            Map<Long, String> days = Store.keep("listing.ordertimeDay", HashMap::new);
            String today = LocalDate.now().toString();
            if (!today.equals(days.get(user.optLong("id")))) {
                days.put(user.optLong("id"), today);
                user.put("todayusecount", 0);
            }
            int free = user.optInt("freeordercount"), used = user.optInt("todayusecount"), pay = user.optInt("ordertimepay");
            boolean freeLeft = free != 0 && used < free;
            JSONObject d = new JSONObject();
            if (req.num("pay", 0) == 1 && !freeLeft) {
                if (user.optInt("pointcount") < pay) {
                    d.put("value", 1);
                    d.put("message", "积分不足，推送前排需要" + pay + "积分，请先购买积分");
                    return Api.ok(d);
                }
                user.put("pointcount", user.optInt("pointcount") - pay);
                d.put("message", "已花费" + pay + "积分，房源已推送至前排");
            } else if (freeLeft) {
                d.put("message", "房源已推送至前排，今日免费次数还剩" + (free - used - 1) + "次");
            } else {
                d.put("value", 1);
                d.put("message", "今日免费最前排次数已经用完");
                return Api.ok(d);
            }
            user.put("todayusecount", used + 1);
            a.put("ordertime", System.currentTimeMillis());
            d.put("value", 0);
            return Api.ok(d);
        });
        // 上架(param 0)/下架(param 1)
        routes.put("/article/setissu", req -> {
            Object o = own(req);
            if (!(o instanceof JSONObject)) return (okhttp3.mockwebserver.MockResponse) o;
            JSONObject a = (JSONObject) o;
            if (isDraft(a)) return Api.fail("草稿请先发布");
            long param = req.num("param", 0);
            a.put("issu", param == 1 ? 0 : 1);
            return Api.ok(idParam(a.optLong("id"), param));
        });
        routes.put("/article/delete", req -> {
            Object o = own(req);
            if (!(o instanceof JSONObject)) return (okhttp3.mockwebserver.MockResponse) o;
            JSONObject a = (JSONObject) o;
            a.put("deleted", 1);
            return Api.ok(idParam(a.optLong("id"), req.num("param", 0)));
        });
        // 草稿免费发布: 必填项(标题、出租出售类型、房屋类型、城市和小区、价格)齐全才能发布
        routes.put("/article/setdraftfreeissu", req -> {
            Object o = own(req);
            if (!(o instanceof JSONObject)) return (okhttp3.mockwebserver.MockResponse) o;
            JSONObject a = (JSONObject) o;
            if (!isDraft(a)) return Api.fail("该房源不是草稿");
            String missing = a.optString("title").trim().isEmpty() ? "请填写标题"
                    : a.optInt("renttypeid") == 0 ? "请选择出租出售类型"
                    : a.optInt("housetypeid") == 0 ? "请选择房屋类型"
                    : a.optString("city").isEmpty() || a.optString("community").isEmpty() ? "请选择小区"
                    : a.optDouble("price", 0) <= 0 ? "请填写价格" : "";
            if (!missing.isEmpty()) return Api.fail(missing);
            a.put("draft", 0);
            a.put("issu", 1);
            a.put("ordertime", System.currentTimeMillis());
            return Api.ok(idParam(a.optLong("id"), req.num("param", 0)));
        });
        // 收藏(param 1)/取消收藏(param 0)
        routes.put("/article/addfavorites", req -> {
            JSONObject user = req.user();
            if (user == null) return Api.fail("请先登录");
            long articleid = req.num("articleid", 0);
            LinkedHashMap<Long, Long> fav = favoritesOf(user.optLong("id"));
            if (req.num("param", 0) == 1) {
                if (listing(articleid) == null) return Api.fail("该房源不存在");
                fav.remove(articleid);
                fav.put(articleid, System.currentTimeMillis());
            } else {
                fav.remove(articleid);
            }
            return Api.ok(idParam(articleid, req.num("param", 0)));
        });
        // 我的收藏: 新的在前; searchname 不为空时只取标题或小区含有它的
        routes.put("/article/myfavorites", req -> {
            JSONObject user = req.user();
            List<JSONObject> l = new ArrayList<>();
            if (user != null) {
                for (Long id : favoritesOf(user.optLong("id")).keySet()) {
                    JSONObject a = listing(id);
                    if (a != null && !isDraft(a)) l.add(0, a);
                }
            }
            return myList(req, l);
        });
        // 浏览记录(最近300条): 每个房源一条, othertableid 为记录的 id
        routes.put("/article/browsehistory2", req -> {
            JSONObject user = req.user();
            List<JSONObject> l = new ArrayList<>();
            if (user != null) {
                for (JSONObject h : historyOf(user.optLong("id"))) {
                    JSONObject a = listing(h.optLong("articleid"));
                    if (a == null) continue;
                    JSONObject item = new JSONObject(a.toString());
                    item.put("othertableid", h.optLong("id"));
                    l.add(0, item);
                }
            }
            return myList(req, l);
        });
        // 删除一条浏览记录(id 为记录的 id), 返回的 id 是该记录的 id
        routes.put("/article/delbrowsehistory2", req -> {
            JSONObject user = req.user();
            if (user == null) return Api.fail("请先登录");
            long id = req.num("id", 0);
            if (!historyOf(user.optLong("id")).removeIf(h -> h.optLong("id") == id)) return Api.fail("该浏览记录不存在");
            return Api.ok(idParam(id, 0));
        });
        // 房源详情; 登录用户浏览(非预览)时记入浏览记录, 并带上是否已收藏(favorites)
        routes.put("/article/getcontent", req -> {
            JSONObject a = listing(req.num("id", 0));
            if (a == null) return Api.fail("该房源不存在");
            JSONObject user = req.user();
            boolean mine = user != null && user.optLong("id") == a.optLong("userid");
            if (!mine && (isDraft(a) || !HomeApi.shown(a))) return Api.fail("该房源已下架");
            JSONObject d = out(a);
            d.put("favorites", 0);
            if (user != null) {
                long uid = user.optLong("id");
                d.put("favorites", favoritesOf(uid).containsKey(a.optLong("id")) ? 1 : 0);
                if (req.num("preview", 0) == 0 && !isDraft(a)) {
                    List<JSONObject> h = historyOf(uid);
                    h.removeIf(x -> x.optLong("articleid") == a.optLong("id"));
                    JSONObject rec = new JSONObject();
                    rec.put("id", nextId("history"));
                    rec.put("articleid", a.optLong("id"));
                    rec.put("time", System.currentTimeMillis());
                    h.add(rec);
                    while (h.size() > HISTORY_MAX) h.remove(0);
                    if (!mine) adClick(a, user);
                }
            }
            return Api.ok(d);
        });
        // 附近的房源: 除自己外离 lat/lon 最近的 count 个已发布房源
        routes.put("/article/searchbylatlon", req -> {
            long id = req.num("id", 0);
            double lat = req.dbl("lat", 0), lon = req.dbl("lon", 0);
            List<JSONObject> l = Store.items("listings", a -> a.optLong("id") != id && a.optInt("type", 0) == 0 && HomeApi.shown(a));
            l.sort(Comparator.comparingDouble(a -> distance(lat, lon, a.optDouble("lat"), a.optDouble("lon"))));
            List<JSONObject> near = new ArrayList<>(l.subList(0, (int) Math.min(l.size(), Math.max(0, req.num("count", 10)))));
            return Api.list(near.size(), outAll(near));
        });
        // 点击推广: 为自己已上架的房源投入 point 积分, 别人每浏览一次用掉 1 积分
        routes.put("/article/addadclick", req -> {
            Object o = own(req);
            if (!(o instanceof JSONObject)) return (okhttp3.mockwebserver.MockResponse) o;
            JSONObject a = (JSONObject) o, user = req.user();
            if (isDraft(a) || !HomeApi.shown(a)) return Api.fail("只有上架的房源才能推广");
            if (a.optInt("adclickvalid") == 1) return Api.fail("该房源已在点击推广中");
            int point = (int) req.num("point", 0);
            if (point <= 0) return Api.fail("请填写推广积分");
            if (user.optInt("pointcount") < point) return Api.fail("积分不足，请先购买积分");
            user.put("pointcount", user.optInt("pointcount") - point);
            JSONObject ad = new JSONObject();
            ad.put("id", nextId("ad"));
            ad.put("userid", user.optLong("id"));
            ad.put("articleid", a.optLong("id"));
            ad.put("title", a.optString("title"));
            ad.put("renttypeid", a.optInt("renttypeid"));
            ad.put("clickorkey", 0);
            ad.put("keyword", "");
            ad.put("point", point);
            ad.put("count", 0);
            ad.put("valid", 1);
            ad.put("createtime", System.currentTimeMillis());
            ads().add(ad);
            a.put("adclickvalid", 1);
            return Api.ok(ad);
        });
        // 我的推广: articleid 为 0 时取全部
        routes.put("/article/getmyad", req -> {
            JSONObject user = req.user();
            if (user == null) return Api.fail("请先登录");
            long articleid = req.num("articleid", 0), clickorkey = req.num("clickorkey", 0);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject ad : ads()) {
                if (ad.optLong("userid") == user.optLong("id") && ad.optInt("clickorkey") == clickorkey
                        && (articleid == 0 || ad.optLong("articleid") == articleid)) l.add(0, ad);
            }
            return Api.list(l.size(), l);
        });
        // 删除推广: 没用完的积分退回
        routes.put("/article/delad", req -> {
            JSONObject user = req.user();
            if (user == null) return Api.fail("请先登录");
            long adid = req.num("adid", 0);
            JSONObject ad = null;
            for (JSONObject x : ads()) if (x.optLong("id") == adid && x.optLong("userid") == user.optLong("id")) ad = x;
            if (ad == null) return Api.fail("该推广不存在");
            ads().remove(ad);
            if (ad.optInt("valid") == 1) user.put("pointcount", user.optInt("pointcount") + Math.max(0, ad.optInt("point")));
            JSONObject a = listing(ad.optLong("articleid"));
            if (a != null && ad.optInt("clickorkey") == 0) a.put("adclickvalid", 0);
            JSONObject d = new JSONObject();
            d.put("id", adid);
            return Api.ok(d);
        });
        routes.put("/article/getadhistory", req -> {
            JSONObject user = req.user();
            if (user == null) return Api.fail("请先登录");
            long adid = req.num("adid", 0);
            boolean mine = false;
            for (JSONObject x : ads()) if (x.optLong("id") == adid && x.optLong("userid") == user.optLong("id")) mine = true;
            if (!mine) return Api.fail("该推广不存在");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject h : adHistory()) if (h.optLong("adid") == adid) l.add(0, h);
            return Api.list(l.size(), l);
        });
        routes.put("/user/getusermiddleinfo", req -> {
            JSONObject u = Store.userById(req.num("id", 0));
            if (u == null) return Api.fail("用户不存在");
            return Api.ok(middleInfo(u, req.num("myuserid", 0)));
        });
        routes.put("/user/setmyfocus", req -> setFocusBlack(req, 1));
        routes.put("/user/setmyblack", req -> setFocusBlack(req, 2));
        // 我关注(focusblack 1)或屏蔽(2)的用户
        routes.put("/user/getmyfocusblack", req -> {
            JSONObject user = req.user();
            if (user == null) return Api.fail("请先登录");
            List<JSONObject> l = new ArrayList<>();
            for (Long id : focusBlackOf((int) req.num("focusblack", 1), user.optLong("id"))) {
                JSONObject u = Store.userById(id);
                if (u != null) l.add(0, middleInfo(u, user.optLong("id")));
            }
            return Api.list(l.size(), l);
        });
    }

    static okhttp3.mockwebserver.MockResponse setFocusBlack(Req req, int focusblack) throws Exception {
        JSONObject user = req.user();
        if (user == null) return Api.fail("请先登录");
        long id = req.num("id", 0);
        if (id == user.optLong("id")) return Api.fail("不能关注或屏蔽自己");
        if (Store.userById(id) == null) return Api.fail("用户不存在");
        Set<Long> set = focusBlackOf(focusblack, user.optLong("id"));
        if (req.num("addordel", 1) == 1) set.add(id);
        else set.remove(id);
        JSONObject d = new JSONObject();
        d.put("id", id);
        d.put("addordel", req.num("addordel", 1));
        return Api.ok(d);
    }

    /** My favourites and history lists: a page of pageSize from pageNum 1, filtered by searchname. */
    static okhttp3.mockwebserver.MockResponse myList(Req req, List<JSONObject> l) throws Exception {
        String name = req.str("searchname");
        if (!name.isEmpty()) l.removeIf(a -> !a.optString("title").contains(name) && !a.optString("community").contains(name));
        int size = (int) Math.max(1, req.num("pageSize", 30));
        List<JSONObject> page = Api.page(l, req.num("pageNum", 1) - 1, size);
        return Api.list(l.size(), outAll(page));
    }
}

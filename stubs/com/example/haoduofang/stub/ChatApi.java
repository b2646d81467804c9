// Stand-in back end (test code): chat messages and contacts, AI creations.
// stubs/data/chat.json holds the admin (the service account every contact list starts with), the messages
// (each user's deletion hides them only for that user; a user the receiver blocked, in ListingApi's block list, cannot send)
// and the users' AI creations. The push of a new message goes through Relay (the WebSocket), sent by the app itself.
package com.example.haoduofang.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatApi {
    private ChatApi() {}

    static void register(Map<String, Route> routes) {
        // contacts of the caller: the admin first, then everyone with a message the caller has not deleted
        routes.put("/talkmessage/listsender", req -> {
            JSONObject me = req.user();
            if (me == null) return Api.fail("请先登录");
            long myid = me.optLong("id");
            long adminid = admin().optLong("userid");
            Map<Long, JSONObject> senders = new TreeMap<>();
            senders.put(adminid, sender(adminid));
            for (JSONObject m : visible(myid, 0)) {
                long other = other(m, myid);
                JSONObject s = senders.computeIfAbsent(other, ChatApi::sender);
                if (m.optLong("createtime") >= s.optLong("lasttime")) {
                    s.put("lastmsg", m.optString("msg"));
                    s.put("lasttime", m.optLong("createtime"));
                }
                if (m.optLong("receiveuserid") == myid && m.optInt("isread") == 0)
                    s.put("unreadcount", s.optInt("unreadcount") + 1);
            }
            List<JSONObject> items = new ArrayList<>();
            items.add(senders.remove(adminid));
            items.addAll(senders.values());
            return Api.list(items.size(), items);
        });
        // the conversation with otherUserid, oldest first; what the caller receives counts as read
        routes.put("/talkmessage/listbyuserid", req -> {
            JSONObject me = req.user();
            if (me == null) return Api.fail("请先登录");
            long myid = me.optLong("id");
            long other = req.num("otherUserid", 0);
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject m : visible(myid, other)) {
                if (m.optLong("receiveuserid") == myid) m.put("isread", 1);
                items.add(view(m));
            }
            return Api.list(items.size(), items);
        });
        routes.put("/talkmessage/add", req -> {
            JSONObject me = req.user();
            if (me == null) return Api.fail("请先登录");
            long myid = me.optLong("id");
            long other = req.num("otherUserid", 0);
            String msg = req.str("msg").trim();
            if (msg.isEmpty()) return Api.fail("消息不能为空");
            if (other == myid) return Api.fail("不能给自己发消息");
            if (other != admin().optLong("userid") && Store.userById(other) == null) return Api.fail("用户不存在");
            if (ListingApi.focusBlackOf(2, other).contains(myid)) return Api.fail("对方已将您屏蔽，消息无法送达");
            JSONArray all = messages();
            long id = 0;
            for (int i = 0; i < all.length(); i++) id = Math.max(id, all.getJSONObject(i).optLong("id"));
            JSONObject m = new JSONObject();
            m.put("id", id + 1);
            m.put("senduserid", myid);
            m.put("receiveuserid", other);
            m.put("msg", msg);
            m.put("createtime", System.currentTimeMillis());
            m.put("isread", 0);
            m.put("deletedby", new JSONArray());
            all.put(m);
            return Api.ok(view(m));
        });
        // deletes the whole conversation with otherUserid for the caller only
        routes.put("/talkmessage/setdeletebyuserid", req -> {
            JSONObject me = req.user();
            if (me == null) return Api.fail("请先登录");
            long myid = me.optLong("id");
            long other = req.num("otherUserid", 0);
            List<JSONObject> list = visible(myid, other);
            for (JSONObject m : list) m.getJSONArray("deletedby").put(myid);
            return Api.ok(String.valueOf(list.size()));
        });
        routes.put("/user/getmyaicreate", req -> {
            JSONObject me = req.user();
            if (me == null) return Api.fail("请先登录");
            long myid = me.optLong("id");
            List<JSONObject> items = new ArrayList<>();
            JSONArray all = aiCreates();
            for (int i = all.length() - 1; i >= 0; i--) {   // newest first
                JSONObject a = all.getJSONObject(i);
                if (a.optLong("userid") == myid) items.add(a);
            }
            return Api.list(items.size(), items);
        });
        routes.put("/user/deletemyaicreate", req -> {
            JSONObject me = req.user();
            if (me == null) return Api.fail("请先登录");
            long id = req.num("id", 0);
            JSONArray all = aiCreates();
            for (int i = 0; i < all.length(); i++) {
                JSONObject a = all.getJSONObject(i);
                if (a.optLong("id") == id && a.optLong("userid") == me.optLong("id")) {
                    all.remove(i);
                    return Api.ok(String.valueOf(id));
                }
            }
            return Api.fail("记录不存在");
        });
    }

    static JSONObject admin() {
        return Store.object("chat").optJSONObject("admin");
    }

    static JSONArray messages() {
        return Store.object("chat").optJSONArray("messages");
    }

    static JSONArray aiCreates() {
        return Store.object("chat").optJSONArray("aicreate");
    }

    /** Messages of myid (with other, or with anyone when other is 0) that myid has not deleted, oldest first. */
    static List<JSONObject> visible(long myid, long other) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = messages();
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            long from = m.optLong("senduserid"), to = m.optLong("receiveuserid");
            if (from != myid && to != myid) continue;
            if (other != 0 && other(m, myid) != other) continue;
            JSONArray deleted = m.getJSONArray("deletedby");
            boolean gone = false;
            for (int j = 0; j < deleted.length(); j++) gone |= deleted.getLong(j) == myid;
            if (!gone) out.add(m);
        }
        out.sort((a, b) -> Long.compare(a.optLong("createtime"), b.optLong("createtime")));
        return out;
    }

    static long other(JSONObject m, long myid) {
        return m.optLong("senduserid") == myid ? m.optLong("receiveuserid") : m.optLong("senduserid");
    }

    static JSONObject sender(long userid) {
        try {
            JSONObject s = new JSONObject();
            JSONObject user = userid == admin().optLong("userid") ? admin() : Store.userById(userid);
            s.put("userid", userid);
            s.put("nickname", user == null ? "" : user.optString("nickname"));
            s.put("userpic", user == null ? "" : user.optString("userpic"));
            s.put("lastmsg", "");
            s.put("lasttime", 0);
            s.put("unreadcount", 0);
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A message as the app reads it. */
    static JSONObject view(JSONObject m) throws Exception {
        JSONObject v = new JSONObject();
        for (String k : new String[] {"id", "senduserid", "receiveuserid", "msg", "createtime"}) v.put(k, m.get(k));
        return v;
    }
}

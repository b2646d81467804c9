// Stand-in back end (test code): the chat server's WebSocket (wss://app.example:8443/WebSocket).
// A client joins with {"joinuserId", "passwordmd5"}; "hb" is a heartbeat; {"notify": id, "msg": m} reaches user id as
// {"notify": sender, "msg": m}. A second join of the same user tells the first one "+!-repeat_userid*#$".
package com.example.haoduofang.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;

public final class Relay {
    private static final Map<Long, WebSocket> joined = new ConcurrentHashMap<>();

    private Relay() {}

    static void reset() {
        for (WebSocket ws : joined.values()) ws.close(1001, "server stop");
        joined.clear();
    }

    static MockResponse upgrade() {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            long userid;

            @Override
            public void onMessage(WebSocket ws, String text) {
                if (text.equals("hb")) return;
                try {
                    JSONObject m = new JSONObject(text);
                    if (m.has("joinuserId")) {
                        long id = m.optLong("joinuserId");
                        JSONObject user = Store.userById(id);
                        if (user == null || !user.optString("passwordMd5").equals(m.optString("passwordmd5"))) {
                            ws.close(1008, "join refused");
                            return;
                        }
                        userid = id;
                        WebSocket old = joined.put(id, ws);
                        if (old != null && old != ws) old.send("+!-repeat_userid*#$");
                    } else if (m.has("notify") && userid != 0) {
                        JSONObject out = new JSONObject();
                        out.put("notify", String.valueOf(userid));
                        out.put("msg", m.optString("msg"));
                        push(m.optLong("notify"), out.toString());
                    }
                } catch (Exception e) {
                    ws.close(1003, "bad message");
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                joined.remove(userid, ws);
                ws.close(code, reason);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, okhttp3.Response response) {
                joined.remove(userid, ws);
            }
        });
    }

    /** Sends text to the user's socket; false when the user is not joined. */
    public static boolean push(long userid, String text) {
        WebSocket ws = joined.get(userid);
        return ws != null && ws.send(text);
    }

    public static boolean isJoined(long userid) {
        return joined.containsKey(userid);
    }
}

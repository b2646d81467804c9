// Stand-in back end (test code): point packages and payment orders. Billing itself is not rebuilt: an order
// is paid only when the billing stand-in (stubs/com/alipay/sdk/app/PayTask) reports it paid, which only test code can
// make it do; then the points are credited and {"trade_success"} is pushed to the buyer over the WebSocket.
package com.example.haoduofang.stub;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class PointApi {
    private PointApi() {}

    /** orderNo -> order {orderNo, userid, tradeTime, channel, money, buypoint, givepoint, subject, status} */
    static Map<String, JSONObject> orders() {
        return Store.keep("orders", LinkedHashMap::new);
    }

    static void register(Map<String, Route> routes) {
        routes.put("/user/getuserbuypointtype", req -> {
            JSONObject user = req.user();
            if (user == null || user.optLong("id") != req.num("userid", -1)) return Api.fail("请先登录");
            List<JSONObject> types = Store.items("points", t -> true);
            return Api.list(types.size(), types);
        });
        routes.put("/alipay/getorderinfo", req -> newOrder(req, "alipay"));
        routes.put("/wxpay/getorderinfo", req -> newOrder(req, "wxpay"));
        routes.put("/user/queryorderno", req -> {
            JSONObject user = req.user();
            if (user == null) return Api.fail("请先登录");
            JSONObject order = orders().get(req.str("orderNo"));
            if (order == null || order.optLong("userid") != user.optLong("id")) return Api.fail("订单不存在");
            switch (order.optString("status")) {
                case "paid":
                    return Api.ok("支付成功，已到账" + (order.optInt("buypoint") + order.optInt("givepoint")) + "积分");
                case "failed":
                    return Api.fail("订单支付失败");
                default:
                    return Api.fail("订单尚未支付");
            }
        });
    }

    private static okhttp3.mockwebserver.MockResponse newOrder(Req req, String channel) throws Exception {
        JSONObject user = req.user();
        if (user == null) return Api.fail("请先登录");
        long buypoint = req.num("pointValue", -1), givepoint = req.num("giveValue", -1);
        JSONObject type = Store.first("points", t -> t.optLong("buypoint") == buypoint && t.optLong("givepoint") == givepoint);
        if (type == null) return Api.fail("积分套餐不存在");
        // the price the user's discounts give (the app shows and sends the same)
        double money = type.optDouble("money") * user.optInt("advertdiscount", 100) / 100.0 * user.optInt("leveldiscount", 100) / 100.0;
        if (money < 0.01) money = 0.01;
        if (Math.abs(req.dbl("currentPrice", -1) - money) > 0.005) return Api.fail("订单金额不正确");

        JSONObject order = new JSONObject();
        String orderNo = "HDF" + System.currentTimeMillis() + String.format("%04d", orders().size() + 1);
        order.put("orderNo", orderNo);
        order.put("userid", user.optLong("id"));
        order.put("tradeTime", System.currentTimeMillis());
        order.put("channel", channel);
        order.put("money", Math.round(money * 100) / 100.0);
        order.put("buypoint", buypoint);
        order.put("givepoint", givepoint);
        order.put("subject", req.str("subject"));
        order.put("status", "unpaid");
        orders().put(orderNo, order);

        String orderInfo;
        if (channel.equals("alipay")) {
            String content = "out_trade_no=" + orderNo + "&total_amount=" + order.optDouble("money")
                    + "&subject=" + URLEncoder.encode(req.str("subject"), StandardCharsets.UTF_8);
            // The sign here is just an MD5 of the content string. Alipay's app payment strings are
            // signed with the merchant's RSA key and carry a sign_type, so only this stub's
            // billing side can read this string.
            orderInfo = content + "&sign=" + AccountApi.md5(content);
        } else {
            JSONObject wx = new JSONObject();
            wx.put("WEIXIN_APPID", CoreApi.wechatAppId());
            wx.put("partnerid", "1900000109");
            wx.put("prepayid", "wx" + orderNo);
            wx.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("package", "Sign=WXPay");
            // WeChat Pay signs the sorted key=value pairs together with the merchant's API key.
            // This sign is only the upper-cased MD5 of the JSON text, and partnerid is a fixed
            // value.
            wx.put("sign", AccountApi.md5(wx.toString()).toUpperCase());
            orderInfo = wx.toString();
        }
        JSONObject data = new JSONObject();
        data.put("userid", user.optLong("id"));
        data.put("tradeTime", order.optLong("tradeTime"));
        data.put("orderNo", orderNo);
        data.put("orderInfo", orderInfo);
        return Api.ok(data);
    }

    /** The billing stand-in's report on the order its orderInfo names: paid credits the points once. */
    public static void billed(String orderInfo, boolean paid) {
        synchronized (Store.class) {
            String orderNo = "";
            for (String pair : orderInfo.split("&")) {
                if (pair.startsWith("out_trade_no=")) orderNo = pair.substring("out_trade_no=".length());
            }
            JSONObject order = orders().get(orderNo);
            if (order == null || !order.optString("status").equals("unpaid")) return;
            try {
                order.put("status", paid ? "paid" : "failed");
                long userid = order.optLong("userid");
                if (paid) {
                    JSONObject user = Store.userById(userid);
                    user.put("pointcount", user.optInt("pointcount") + order.optInt("buypoint") + order.optInt("givepoint"));
                }
                Relay.push(userid, paid ? "{\"trade_success\"}" : "{\"trade_fail\"}");
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

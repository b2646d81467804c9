// Stand-in back end (test code): users, login, SMS codes, registration, password, WeChat sign-in, sign-in points, user info.
// SMS codes go to target/sms-outbox.txt, one "phone code" line each (the phone's inbox for tests and runs).
// WeChat sign-in stand-in: an authorization code stands for the WeChat account "openid-" + code.
package com.example.haoduofang.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class AccountApi {
    /** Points one daily sign-in adds. */
    public static final int SIGNIN_POINTS = 5;
    private static final SecureRandom random = new SecureRandom();

    private AccountApi() {}

    static void register(Map<String, Route> routes) {
        // auto login of a saved account: username (or WeChat openid) + the passwordMd5 a login handed out
        routes.put("/user/login", req -> {
            String username = req.str("username"), openid = req.str("openid");
            JSONObject user = !username.isEmpty() ? byUsername(username)
                    : !openid.isEmpty() ? byOpenid(openid) : null;
            if (user == null) return Api.fail("用户不存在");
            if (req.str("passwordMd5").isEmpty() || !req.str("passwordMd5").equals(user.optString("passwordMd5")))
                return Api.fail("登录已失效，请重新登录");
            return Api.ok(loginReply(user));
        });
        // username + password, the password as Base64(XOR(password, transferkey of the device's uuid))
        routes.put("/user/loginnormal", req -> {
            String key = CoreApi.transferKeys().get(req.str("uuid"));
            if (key == null) return Api.fail("设备未登记，请重新启动APP");
            JSONObject user = byUsername(req.str("username"));
            if (user == null) return Api.fail("用户不存在");
            if (user.optString("password").isEmpty()) return Api.fail("该用户未设置密码，请使用短信验证码登录");
            if (!user.optString("password").equals(password(req, key))) return Api.fail("用户名或密码错误");
            return Api.ok(loginReply(user));
        });
        routes.put("/user/logout", req -> {
            JSONObject user = req.user();
            // a token that is no longer current (the user logged in elsewhere) has no session left to end
            if (user != null && String.valueOf(user.optLong("id")).equals(req.str("userid"))) user.put("token", "");
            return Api.ok("已退出登录");
        });
        routes.put("/user/signin", req -> {
            JSONObject user = req.user();
            if (user == null || user.optLong("id") != req.num("id", -1)) return Api.fail("请先登录");
            String today = LocalDate.now().toString();
            if (today.equals(user.optString("signday"))) return Api.fail("今天已经签到过了，明天再来吧");
            user.put("signday", today);
            user.put("signcount", user.optInt("signcount") + 1);
            user.put("pointcount", user.optInt("pointcount") + SIGNIN_POINTS);
            return Api.ok(user.optInt("pointcount"));
        });
        routes.put("/user/getuserinfo", req -> {
            JSONObject user = req.user();
            if (user == null || user.optLong("id") != req.num("userid", -1)) return Api.fail("请先登录");
            return Api.ok(view(user));
        });
        routes.put("/user/getuserpointcount", req -> {
            JSONObject user = req.user();
            if (user == null || user.optLong("id") != req.num("userid", -1)) return Api.fail("请先登录");
            return Api.ok(user.optInt("pointcount"));
        });

        routes.put("/sms/send", req -> sendSms(req.str("phoneNumber")));
        // the same, for a device known by its uuid only
        routes.put("/sms/send2", req -> {
            if (!CoreApi.transferKeys().containsKey(req.str("uuid"))) return Api.fail("设备未登记，请重新启动APP");
            return sendSms(req.str("phoneNumber"));
        });
        routes.put("/sms/login", req -> {
            String phone = req.str("phoneNumber");
            String wrong = checkCode(phone, req.str("code"));
            if (wrong != null) return Api.fail(wrong);
            JSONObject user = byUsername(phone);
            if (user == null) return Api.fail("该手机号尚未注册，请先注册");
            smsCodes().remove(phone);
            return Api.ok(loginReply(user));
        });
        routes.put("/sms/registe", req -> {
            String key = CoreApi.transferKeys().get(req.str("uuid"));
            if (key == null) return Api.fail("设备未登记，请重新启动APP");
            String phone = req.str("phoneNumber");
            if (byUsername(phone) != null) return Api.fail("该手机号已注册，请直接登录");
            String wrong = checkCode(phone, req.str("code"));
            if (wrong != null) return Api.fail(wrong);
            String password = password(req, key);
            if (password == null || password.isEmpty()) return Api.fail("密码不能为空");
            smsCodes().remove(phone);
            JSONObject user = newUser(phone, password, "", "");
            JSONObject reply = loginReply(user);
            reply.put("justnewuser", "1");
            return Api.ok(reply);
        });
        // data = the new passwordMd5
        routes.put("/sms/modifypassword", req -> {
            JSONObject user = req.user();
            if (user == null || user.optLong("id") != req.num("userid", -1)) return Api.fail("请先登录");
            String key = CoreApi.transferKeys().get(req.str("uuid"));
            if (key == null) return Api.fail("设备未登记，请重新启动APP");
            String phone = req.str("phone");
            if (!user.optString("username").isEmpty() && !user.optString("username").equals(phone))
                return Api.fail("手机号与账号不一致");
            if (user.optString("username").isEmpty() && byUsername(phone) != null)
                return Api.fail("该手机号已被其它账号使用");
            String wrong = checkCode(phone, req.str("code"));
            if (wrong != null) return Api.fail(wrong);
            String password = password(req, key);
            if (password == null || password.isEmpty()) return Api.fail("密码不能为空");
            smsCodes().remove(phone);
            user.put("username", phone);
            user.put("password", password);
            user.put("passwordMd5", md5(password));
            return Api.ok(user.optString("passwordMd5"));
        });

        routes.put("/wechat/login", req -> {
            String code = req.str("code");
            if (code.isEmpty()) return Api.fail("微信授权失败");
            JSONObject user = byOpenid(openidOfCode(code));
            boolean created = user == null;
            // a WeChat account seen for the first time gets a new user with a password of its own
            if (created) user = newUser("", UUID.randomUUID().toString().substring(0, 8),
                    "微信用户" + code.substring(Math.max(0, code.length() - 4)), code);
            JSONObject reply = loginReply(user);
            reply.put("justnewuser", created ? "1" : "0");
            return Api.ok(reply);
        });
        routes.put("/wechat/binding", req -> {
            JSONObject user = req.user();
            if (user == null) return Api.fail("请先登录");
            String code = req.str("code");
            if (code.isEmpty()) return Api.fail("微信授权失败");
            JSONObject other = byOpenid(openidOfCode(code));
            if (other != null && other != user) return Api.fail("该微信号已绑定其它账号");
            user.put("openid", openidOfCode(code));
            user.put("unionid", "unionid-" + code);
            return Api.ok(view(user));
        });
    }

    static JSONObject byUsername(String username) {
        if (username.isEmpty()) return null;
        return Store.first("users", u -> username.equals(u.optString("username")));
    }

    static JSONObject byOpenid(String openid) {
        if (openid.isEmpty()) return null;
        return Store.first("users", u -> openid.equals(u.optString("openid")));
    }

    static String openidOfCode(String code) {
        return "openid-" + code;
    }

    static String password(Req req, String key) {
        try {
            return CoreApi.decodePassword(req.str("password"), key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static JSONObject newUser(String username, String password, String nickname, String wechatCode) throws Exception {
        JSONObject user = new JSONObject();
        user.put("id", Store.nextId("users"));
        user.put("username", username);
        user.put("password", password);
        user.put("passwordMd5", md5(password));
        user.put("token", "");
        user.put("nickname", nickname);
        user.put("userpic", "");
        user.put("openid", wechatCode.isEmpty() ? "" : openidOfCode(wechatCode));
        user.put("unionid", wechatCode.isEmpty() ? "" : "unionid-" + wechatCode);
        user.put("justnewuser", "0");
        user.put("level", 0);
        user.put("levelname", "普通用户");
        user.put("leveldiscount", 100);
        user.put("levelexpiretime", 0);
        user.put("canissucount", 5);
        user.put("freeordercount", 0);
        user.put("todayusecount", 0);
        user.put("ordertimepay", 10);
        user.put("pointcount", 0);
        user.put("signcount", 0);
        user.put("advertdiscount", 100);
        user.put("advertname", "");
        user.put("adverturl", "");
        Store.array("users").put(user);
        return user;
    }

    /** phone -> the last code sent to it */
    static Map<String, String> smsCodes() {
        return Store.keep("smsCodes", HashMap::new);
    }

    static okhttp3.mockwebserver.MockResponse sendSms(String phone) throws IOException {
        if (phone.isEmpty()) return Api.fail("手机号码不能为空");
        if (!phone.matches("1\\d{10}")) return Api.fail("手机号码格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes().put(phone, code);
        Path outbox = Paths.get(System.getProperty("stub.sms.outbox", "target/sms-outbox.txt"));
        if (outbox.getParent() != null) Files.createDirectories(outbox.getParent());
        Files.write(outbox, (phone + " " + code + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return Api.ok("验证码已发送，请查收短信");
    }

    /** null when code is the one last sent to phone, else the refusal */
    static String checkCode(String phone, String code) {
        if (phone.isEmpty()) return "手机号码不能为空";
        String sent = smsCodes().get(phone);
        if (sent == null) return "请先获取验证码";
        if (!sent.equals(code)) return "验证码错误";
        return null;
    }

    /** A new session: a fresh token (the previous one of this user ends), and the user as the app's UserInfo. */
    static JSONObject loginReply(JSONObject user) throws Exception {
        user.put("token", UUID.randomUUID().toString());
        return view(user);
    }

    /** The user as UserInfo reads it: every field but the stand-in's own (password, sign-in day). */
    public static JSONObject view(JSONObject user) throws Exception {
        JSONObject out = new JSONObject(user.toString());
        out.remove("password");
        out.remove("signday");
        return out;
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}

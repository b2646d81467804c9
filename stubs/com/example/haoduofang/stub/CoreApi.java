// Stand-in back end (test code): start-up calls (transfer of the map and WeChat keys, supported features,
// anonymous login) and the http info pages of houseinfo.example/appinfo/.
package com.example.haoduofang.stub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONObject;

public final class CoreApi {
    private CoreApi() {}

    /** The map key the stand-in hands out this run; the Tianditu stand-in accepts only it. */
    public static String tiandituKey() {
        return Store.keep("tiandituKey", () -> UUID.randomUUID().toString().replace("-", ""));
    }

    public static String wechatAppId() {
        return Store.keep("wechatAppId", () -> "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
    }

    /** uuid -> the transfer key that device sent; passwords from it are decoded with that key. */
    public static Map<String, String> transferKeys() {
        return Store.keep("transferKeys", HashMap::new);
    }

    /** Base64(XOR(password, key)) back to the password, with the key the device's uuid sent. */
    public static String decodePassword(String encoded, String key) {
        byte[] data = Base64.getDecoder().decode(encoded);
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) data[i] ^= k[i % k.length];
        return new String(data, StandardCharsets.UTF_8);
    }

    static String encode(String plain, String key) {
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) data[i] ^= k[i % k.length];
        return Base64.getEncoder().encodeToString(data);
    }

    static void register(Map<String, Route> routes) {
        routes.put("/article/getwi_thtran_sfe_rkeys", req -> {
            String uuid = req.str("uuid"), key = req.str("transferkey");
            if (uuid.isEmpty() || key.isEmpty()) return Api.fail("缺少设备标识");
            transferKeys().put(uuid, key);
            JSONObject keys = new JSONObject();
            keys.put("tiandituAppKey", encode(tiandituKey(), key));
            keys.put("wechatAppId", encode(wechatAppId(), key));
            return Api.ok(keys);
        });
        routes.put("/article/getsupport2", req -> Api.ok(new JSONObject(Store.object("support").toString())));
        routes.put("/user/anonymouslogin", req -> {
            if (req.str("uniqueid").isEmpty()) return Api.fail("缺少设备标识");
            Map<String, String> devices = Store.keep("anonymousDevices", HashMap::new);
            devices.put(req.str("uniqueid"), req.str("brand") + " " + req.str("model") + " " + req.str("appversion"));
            return Api.ok("");
        });
        routes.put("/appinfo/", req -> {
            Path file = Store.dir().resolve("appinfo").resolve(req.path.substring("/appinfo/".length()));
            if (req.path.contains("..") || !Files.isRegularFile(file)) return Api.notFound();
            String name = file.getFileName().toString();
            String type = name.endsWith(".html") ? "text/html;charset=utf-8"
                    : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            return new MockResponse().setResponseCode(200).setHeader("Content-Type", type)
                    .setBody(new Buffer().write(Files.readAllBytes(file)));
        });
    }
}

/*
 * Takes the top-level "code" value out of a JSON response and returns "" when it is missing or the
 * text is malformed.
 */
package com.example.haoduofang.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    // 返回结果中的 code, 无法解析时返回 ""
    public static String getResultCode(String result) {
        try {
            return new JSONObject(result).getString("code");
        } catch (JSONException e) {
            return "";
        }
    }
}

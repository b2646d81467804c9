/*
 * Maps server JSON into pojo objects and lists by reflection, matching JSON keys to public field
 * names. Whole responses go through getData, which gives null for code "1"; list parsers then read
 * data.items through itemsToList, and every object ends in toPojo. The article-list parser also
 * writes the reported total into MainActivity.instance, and the location parser reads a different
 * reverse-geocoding response that is keyed on status instead of code.
 */
package com.example.haoduofang.util;

import android.util.Log;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.ui.pojo.AdHistoryInfo;
import com.example.haoduofang.ui.pojo.AiCreateInfo;
import com.example.haoduofang.ui.pojo.ArticleAdInfo;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.example.haoduofang.ui.pojo.ArticleInfo;
import com.example.haoduofang.ui.pojo.Category;
import com.example.haoduofang.ui.pojo.CityAdvert;
import com.example.haoduofang.ui.pojo.CommunityBase;
import com.example.haoduofang.ui.pojo.CommunityHouse;
import com.example.haoduofang.ui.pojo.LocationInfo;
import com.example.haoduofang.ui.pojo.MapLocation;
import com.example.haoduofang.ui.pojo.Metro;
import com.example.haoduofang.ui.pojo.MsgSenderInfo;
import com.example.haoduofang.ui.pojo.UserBuyPointType;
import com.example.haoduofang.ui.pojo.UserInfo;
import com.example.haoduofang.ui.pojo.UserMiddleInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析服务器返回的 JSON。返回结果为 {"code":"0"|"1","message":...,"data":...}，
 * 列表的 data 为 {"total":n,"items":[...]}，各项的字段名与 pojo 的字段名相同。
 * 参数名为 result 的方法取整个返回结果(code 为 "1" 时返回 null)，其它取 data 或单项。
 */
public class ParseResult {
    private static final String TAG = "ParseResult";

    /*************************************** 用户 ***************************************/
    public static UserInfo parse_UserInfo(String data) throws JSONException {
        // The argument is a single object string, not a full response, so no code check happens
        // here.
        return toPojo(new JSONObject(data), UserInfo.class);
    }

    public static UserMiddleInfo parse_UserMiddleInfo(String data) throws JSONException {
        return toPojo(new JSONObject(data), UserMiddleInfo.class);
    }

    public static List<UserBuyPointType> parseResult_for_UserBuyPointType(String result) throws JSONException {
        return parseList(result, UserBuyPointType.class);
    }

    public static List<MsgSenderInfo> parse_SenderList(String result) throws JSONException {
        return parseList(result, MsgSenderInfo.class);
    }

    // data 为 {"total":n,"items":[...]}
    public static List<AiCreateInfo> parse_AiCreateInfoList(String data) throws JSONException {
        // Takes the data object itself, so no code check happens here.
        return itemsToList(new JSONObject(data), AiCreateInfo.class);
    }

    // 搜索历史: items 为字符串数组
    public static List<String> parse_ResultSearchName(String result) throws JSONException {
        // getString turns numeric items into their text, so a mixed array still parses.
        JSONObject data = getData(result);
        if (data == null) return null;
        List<String> list = new ArrayList<>();
        // Uses the same items layout as list responses, but the entries are plain strings, not
        // objects.
        JSONArray items = data.optJSONArray("items");
        if (items == null) return list;
        for (int i = 0; i < items.length(); i++) {
            list.add(items.getString(i));
        }
        return list;
    }

    /*************************************** 房源 ***************************************/
    // 同时把 data.total 记为找到的房源总数(MainActivity.nTotalHouseCount)
    public static List<ArticleBaseInfo> parse_ArticleBaseList(String result) throws JSONException {
        JSONObject data = getData(result);
        if (data == null) return null;
        List<ArticleBaseInfo> list = itemsToList(data, ArticleBaseInfo.class);
        if (MainActivity.instance != null) {
            // Falls back to the number of parsed items when total is absent, and is skipped while
            // MainActivity.instance is null.
            MainActivity.instance.nTotalHouseCount = data.optInt("total", list.size());
        }
        return list;
    }

    /**
     * Parses one list item that has already been taken out as its own JSON object string.
     */
    public static ArticleBaseInfo parse_ItemResultToArticleBase(String item) throws JSONException {
        return toPojo(new JSONObject(item), ArticleBaseInfo.class);
    }

    // 发布、编辑、详情返回的一条房源(data 对象)
    public static ArticleInfo parse_ArticleInfo(String data) throws JSONException {
        return toPojo(new JSONObject(data), ArticleInfo.class);
    }

    // data 为 {"total":n,"items":[{"categoryid":出租出售类型id,"count":数量},...]}
    public static Map<Integer, Integer> parse_ArticleCategoryCount(String data) throws JSONException {
        // Returns an empty map, never null, when items is missing.
        Map<Integer, Integer> map = new HashMap<>();
        JSONArray items = new JSONObject(data).optJSONArray("items");
        if (items == null) return map;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // getInt accepts numeric strings, and a repeated categoryid keeps the last count.
            map.put(item.getInt("categoryid"), item.getInt("count"));
        }
        return map;
    }

    public static List<ArticleAdInfo> parse_ArticleAdInfoList(String result) throws JSONException {
        return parseList(result, ArticleAdInfo.class);
    }

    public static AdHistoryInfo parese_AdHistoryItem(String item) throws JSONException {
        return toPojo(new JSONObject(item), AdHistoryInfo.class);
    }

    public static List<CityAdvert> parse_CityAdvertList(String result) throws JSONException {
        return parseList(result, CityAdvert.class);
    }

    /*************************************** 小区 ***************************************/
    public static List<CommunityBase> parse_CommunityBaseList(String result) throws JSONException {
        return parseList(result, CommunityBase.class);
    }

    public static List<CommunityHouse> parse_CommunityHouseList(String result) throws JSONException {
        return parseList(result, CommunityHouse.class);
    }

    /*************************************** 地理 ***************************************/
    public static List<Category> parseResultToCategoryList(String result) throws JSONException {
        return parseList(result, Category.class);
    }

    public static Category parse_Category(String item) throws JSONException {
        return toPojo(new JSONObject(item), Category.class);
    }

    // 城市的各区县中心: items 为 {"name","address","lat","lon"}
    public static List<MapLocation> parse_ListCityCountyLatLonList(String result) throws JSONException {
        return parseList(result, MapLocation.class);
    }

    // 城市中心: data 为 {"name":城市名,"lat","lon"}; 无法解析或 code 为 "1" 时返回 null
    public static MapLocation parse_CityLatLon(String result) {
        try {
            JSONObject data = getData(result);
            if (data == null) return null;
            return toPojo(data, MapLocation.class);
        } catch (JSONException e) {
            Log.e(TAG, "parse_CityLatLon: " + e);
            return null;
        }
    }

    public static List<Metro> parseMetro(String result) throws JSONException {
        return parseList(result, Metro.class);
    }

    // data.version, JSON null 或 code 为 "1" 时为 ""
    public static String parseMetroVersion(String result) throws JSONException {
        JSONObject data = getData(result);
        // Without this check a JSON null version would come back from getString as the text
        // "null".
        if (data == null || data.isNull("version")) return "";
        return data.getString("version");
    }

    // data 为 true/false
    public static boolean parse_CheckExsitMetro(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        // A missing code key throws JSONException, and data given as the string "true" also reads
        // as true.
        if (json.getString("code").equals("1")) return false;
        return json.optBoolean("data", false);
    }

    /**
     * 天地图逆地理编码结果:
     * {"status":"0","result":{"addressComponent":{"province","city","county","city_code","county_code"}}}
     * 直辖市的 city 为空, 取省名; city_code 为空时由 county_code 得到(156110105 -> 156110100)。
     * 经纬度取定位的 lat/lon。无法解析时返回 null。
     */
    public static LocationInfo parse_Location(String result, double lat, double lon) {
        try {
            JSONObject json = new JSONObject(result);
            // A missing status reads as "" and is treated as a failure, the same as any status
            // other than "0".
            if (!json.optString("status").equals("0")) {
                Log.e(TAG, "parse_Location status: " + json.optString("msg"));
                return null;
            }
            JSONObject address = json.getJSONObject("result").getJSONObject("addressComponent");
            LocationInfo info = new LocationInfo();
            // optString turns an absent key into "", so missing components leave no nulls in
            // LocationInfo.
            info.provinceName = address.optString("province");
            info.cityName = address.optString("city");
            // Falling back to the province keeps cityName non-empty when the response leaves city
            // blank.
            if (info.cityName.isEmpty()) {
                info.cityName = info.provinceName;
            }
            info.countyName = address.optString("county");
            info.cityCode = address.optString("city_code");
            String countyCode = address.optString("county_code");
            // Only a 9-character county code is rewritten, as its first seven characters plus
            // "00"; otherwise cityCode stays empty.
            if (info.cityCode.isEmpty() && countyCode.length() == 9) {
                info.cityCode = countyCode.substring(0, 7) + "00";
            }
            // The coordinates come from the caller's location fix, not from the response.
            info.lat = lat;
            info.lon = lon;
            return info;
        } catch (JSONException e) {
            Log.e(TAG, "parse_Location: " + e);
            return null;
        }
    }

    /*************************************** 通用 ***************************************/
    // 整个返回结果的 data 对象; code 为 "1" 时返回 null, data 为空时返回空对象
    private static JSONObject getData(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        // getString throws when code is missing, so each caller of getData passes that on as a
        // JSONException.
        if (json.getString("code").equals("1")) return null;
        JSONObject data = json.optJSONObject("data");
        // A missing or non-object data becomes an empty object, so list parsers return an empty
        // list rather than null.
        return data == null ? new JSONObject() : data;
    }

    private static <T> List<T> parseList(String result, Class<T> cls) throws JSONException {
        JSONObject data = getData(result);
        // null here means the server returned code "1", which is different from an empty list.
        if (data == null) return null;
        return itemsToList(data, cls);
    }

    private static <T> List<T> itemsToList(JSONObject data, Class<T> cls) throws JSONException {
        List<T> list = new ArrayList<>();
        JSONArray items = data.optJSONArray("items");
        // A missing items array gives an empty list; an entry that is not an object makes
        // getJSONObject throw and stops the whole list.
        if (items == null) return list;
        for (int i = 0; i < items.length(); i++) {
            list.add(toPojo(items.getJSONObject(i), cls));
        }
        return list;
    }

    // 按字段名把 JSON 的值填到 pojo 的 public 字段; 没有的键或 JSON null 保留默认值
    private static <T> T toPojo(JSONObject json, Class<T> cls) throws JSONException {
        T obj;
        try {
            // Needs a public no-argument constructor; otherwise the reflective failure is thrown
            // again below as a JSONException that names the class.
            obj = cls.getConstructor().newInstance();
            // getFields returns public fields only, inherited ones included; static and final
            // fields are skipped.
            for (Field field : cls.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
                String name = field.getName();
                if (!json.has(name) || json.isNull(name)) continue;
                Class<?> type = field.getType();
                // org.json converts where it can: a numeric value fills a String field with its
                // text, and "12" fills an int field. A value that cannot be converted throws
                // JSONException, and fields of any other type, such as lists, are left untouched.
                if (type == String.class) {
                    field.set(obj, json.getString(name));
                } else if (type == int.class) {
                    field.setInt(obj, json.getInt(name));
                } else if (type == long.class) {
                    field.setLong(obj, json.getLong(name));
                } else if (type == double.class) {
                    field.setDouble(obj, json.getDouble(name));
                } else if (type == float.class) {
                    // JSONObject has no float getter, so the double is narrowed.
                    field.setFloat(obj, (float) json.getDouble(name));
                } else if (type == boolean.class) {
                    field.setBoolean(obj, json.getBoolean(name));
                }
            }
        } catch (ReflectiveOperationException e) {
            // Wrapping lets callers handle reflection failures through the same JSONException they
            // already declare.
            throw new JSONException(cls.getSimpleName() + ": " + e);
        }
        return obj;
    }
}

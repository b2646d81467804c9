/*
 * Holds formatting and checking helpers for house listings: price and area text without trailing
 * zeros, numbers shown in red, string splitting and cutting, version comparison, great-circle
 * distance, and a check of required fields before publishing that shows the first gap as a toast.
 * Price and area both use stripZeros, so whole values print with no decimals and no exponent form.
 */
package com.example.haoduofang.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.example.haoduofang.ui.pojo.ArticleInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FormatUtil {

    /**
     * 价格显示: 0 返回 ""(不显示价格); 一万及以上以"万"为单位(最多两位小数), 例如 2500000 -> "250万";
     * 其它按 decimals 位小数显示, 例如 3500 -> "3500"。单位文字由 priceyuan 给出。
     */
    public static String priceToString(double price, int decimals) {
        // Only exactly 0 means no price; negative prices go to the plain branch below.
        if (price == 0) {
            return "";
        }
        if (price >= 10000) {
            // For example 12345 -> 1.2345 -> 1.23 -> "1.23万". Only the input is compared with
            // 10000, so 9999.6 with 0 decimals rounds to "10000" and gets no unit.
            return stripZeros(BigDecimal.valueOf(price / 10000).setScale(2, RoundingMode.HALF_UP)) + "万";
        }
        return stripZeros(BigDecimal.valueOf(price).setScale(decimals, RoundingMode.HALF_UP));
    }

    private static String stripZeros(BigDecimal value) {
        // A zero result, such as 0.004 at 2 decimals, returns "0" directly and skips
        // stripTrailingZeros.
        if (value.signum() == 0) return "0";
        // toPlainString avoids exponent form: 250.00 strips to 2.5E+2 and prints as "250".
        return value.stripTrailingZeros().toPlainString();
    }

    // 金额显示两位小数, 例如 12.5 -> "12.50"
    public static String formatDouble(double value) {
        // Locale.CHINA fixes '.' as the decimal separator, and rounding is half-up.
        return String.format(Locale.CHINA, "%.2f", value);
    }

    // 把字符串中的数字(含小数点)显示为红色
    public static SpannableString makeNumbersRed(String text) {
        SpannableString ss = new SpannableString(text);
        int i = 0;
        while (i < text.length()) {
            // A run must start with a digit but may then take in dots: in "约3.5万" the span covers
            // "3.5", while in ".5" only "5" turns red.
            if (Character.isDigit(text.charAt(i))) {
                int start = i;
                while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
                    i++;
                }
                ss.setSpan(new ForegroundColorSpan(Color.RED), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                i++;
            }
        }
        return ss;
    }

    // 按空白(含全角空格)分隔, 去掉空项
    public static List<String> splitByBlank(String text) {
        List<String> list = new ArrayList<>();
        if (text == null) return list;
        for (String s : text.split("[\\s\\u3000]+")) {
            if (!s.isEmpty()) list.add(s);
        }
        return list;
    }

    // 超过 maxLength 的部分截去, 以"..."结尾
    public static String truncateString(String text, int maxLength) {
        // Null passes through unchanged; longer text becomes maxLength characters plus "...", so
        // the result can be three characters longer than maxLength.
        if (text == null || text.length() <= maxLength) return text;
        return text.substring(0, maxLength) + "...";
    }

    // 取最后四个字符(用于隐藏用户名/openid)
    public static String lastFour(String text) {
        if (text == null) return "";
        return text.length() <= 4 ? text : text.substring(text.length() - 4);
    }

    // 两个经纬度值保留两位小数后是否相同
    public static boolean equalsTwoDecimal(double a, double b) {
        // The rounded text is compared, so 39.899 and 39.901 both give "39.90" and count as equal;
        // Locale.US keeps '.' as the separator.
        return String.format(Locale.US, "%.2f", a).equals(String.format(Locale.US, "%.2f", b));
    }

    // 服务器版本号(如 "1.0.2")是否比本地版本号新, 按点分隔的数字逐段比较
    public static boolean isNewVersionAvailable(String localVersion, String serverVersion) {
        String[] local = localVersion.split("\\.");
        String[] server = serverVersion.split("\\.");
        // Missing segments count as 0, so "1.2" and "1.2.0" are equal; "1.0.2" against "1.0.10"
        // compares 2 with 10 and reports a newer server version.
        int n = Math.max(local.length, server.length);
        for (int i = 0; i < n; i++) {
            long l = i < local.length ? parseLong(local[i]) : 0;
            long s = i < server.length ? parseLong(server[i]) : 0;
            if (s != l) return s > l;
        }
        return false;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            // A non-numeric segment such as "beta" counts as 0.
            return 0;
        }
    }

    // 两点间的直线距离(米)
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        // Uses the haversine formula with a mean Earth radius of 6371000 m, so the result is in
        // metres.
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static int getMin(int[] values) {
        // An empty array throws ArrayIndexOutOfBoundsException; values[0] starts the scan and is
        // compared with itself once more.
        int min = values[0];
        for (int v : values) min = Math.min(min, v);
        return min;
    }

    public static int getMax(int[] values) {
        int max = values[0];
        for (int v : values) max = Math.max(max, v);
        return max;
    }

    // 列表中插入的广告条数
    public static int findInsertAdvertCount(List<ArticleBaseInfo> list) {
        int count = 0;
        for (ArticleBaseInfo info : list) {
            if (info.insertadvert == 1) count++;
        }
        return count;
    }

    // 面积、朝向、楼层基本参数, 以" | "分隔, 例如 "89㎡ | 南 | 中楼层"
    public static String getBaseParam(List<ArticleBaseInfo> list, int position) {
        ArticleBaseInfo info = list.get(position);
        List<String> params = new ArrayList<>();
        // An area of 89.50 becomes "89.5㎡", and a size of zero or less is left out. houseface and
        // floor must be non-null, and when every part is missing the result is "".
        if (info.housesize > 0) {
            params.add(stripZeros(BigDecimal.valueOf(info.housesize).setScale(2, RoundingMode.HALF_UP)) + "㎡");
        }
        if (!info.houseface.isEmpty()) params.add(info.houseface);
        if (!info.floor.isEmpty()) params.add(info.floor);
        return String.join(" | ", params);
    }

    /**
     * 发布前检查必填项(标题、出租出售类型、房屋类型、区县、城市和小区、价格及单位), 取 articleBaseInfo,
     * 为 null 时取 articleInfo。缺项时提示并返回 false。
     */
    public static boolean checkMustParam(Context context, ArticleBaseInfo articleBaseInfo, ArticleInfo articleInfo,
                                         int picturecount, int showphoneflag) {
        String title, city, county, community, priceyuan;
        int renttypeid, housetypeid;
        double price;
        // articleBaseInfo is used whenever it is non-null; when both are null the check fails with
        // no toast.
        if (articleBaseInfo != null) {
            title = articleBaseInfo.title;
            renttypeid = articleBaseInfo.renttypeid;
            housetypeid = articleBaseInfo.housetypeid;
            city = articleBaseInfo.city;
            county = articleBaseInfo.county;
            community = articleBaseInfo.community;
            price = articleBaseInfo.price;
            priceyuan = articleBaseInfo.priceyuan;
        } else if (articleInfo != null) {
            title = articleInfo.title;
            renttypeid = articleInfo.renttypeid;
            housetypeid = articleInfo.housetypeid;
            city = articleInfo.city;
            county = articleInfo.county;
            community = articleInfo.community;
            price = articleInfo.price;
            priceyuan = articleInfo.priceyuan;
        } else {
            return false;
        }
        String error = "";
        // The checks run in this order, and only the first missing item is reported.
        if (title == null || title.trim().isEmpty()) {
            error = "请填写标题";
        } else if (renttypeid == 0) {
            error = "请选择出租出售类型";
        } else if (housetypeid == 0) {
            error = "请选择房屋类型";
        } else if (county == null || county.isEmpty()) {
            error = "请选择区县";
        } else if (city == null || city.isEmpty() || community == null || community.isEmpty()) {
            error = "请选择小区";
        } else if (price <= 0) {
            error = "请填写价格";
        } else if (priceyuan == null || priceyuan.isEmpty()) {
            error = "请选择价格单位";
        }
        if (!error.isEmpty()) {
            // MainActivity.instance must be set whenever a field is missing.
            MainActivity.instance.showToast(context, error);
            return false;
        }
        return true;
    }
}

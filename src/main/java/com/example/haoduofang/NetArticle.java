/*
 * Sends a listing form for adding or updating and handles the server's reply. net_Article builds
 * the form from the ArticleInfo fields, the current user id and the draft flag. It posts the form
 * with MainActivity's token as Authorization and keeps a waiting dialog up while the request runs.
 * Failures and non-200 replies dismiss the dialog and show a toast. A 200 body is read on the
 * OkHttp thread, then handed to the main thread. There handleArticle parses the body and passes
 * the saved listing to MainActivity.issuSuccess.
 */
package com.example.haoduofang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.example.haoduofang.ui.pojo.ArticleInfo;
import com.example.haoduofang.util.ParseResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetArticle {
    private static final String TAG = "NetArticle";

    // 新增或更新房源：url 为 /article/add 或 /article/update，bAdd 表示新增；draft 1 为保存到草稿箱
    public static void net_Article(Context context, String url, ArticleInfo articleInfo, int draft, boolean bAdd,
                                   boolean bFlag2, boolean bFlag3, int nValue1, int nValue2, int nValue3){
        Log.v(TAG, "net_Article() url=" + url + " draft=" + draft + " bAdd=" + bAdd);
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        // Form field names follow the ArticleInfo fields one to one, except userid, which comes
        // from the logged-in user, and draft, which comes from the argument; numbers are sent as
        // their decimal strings.
        RequestBody formBody = new FormBody.Builder()
                .add("id", String.valueOf(articleInfo.id))
                .add("userid", String.valueOf(MainActivity.instance.getUserId_2()))
                .add("draft", String.valueOf(draft))
                .add("title", articleInfo.title)
                .add("renttypeid", String.valueOf(articleInfo.renttypeid))
                .add("housetypeid", String.valueOf(articleInfo.housetypeid))
                .add("price", String.valueOf(articleInfo.price))
                .add("priceyuan", articleInfo.priceyuan)
                .add("housesize", String.valueOf(articleInfo.housesize))
                .add("bedroom", articleInfo.bedroom)
                .add("livingroom", articleInfo.livingroom)
                .add("washroom", articleInfo.washroom)
                .add("houseface", articleInfo.houseface)
                .add("floor", articleInfo.floor)
                .add("decoration", articleInfo.decoration)
                .add("lift", articleInfo.lift)
                .add("parkinglot", articleInfo.parkinglot)
                .add("seehouse", articleInfo.seehouse)
                .add("keywords", articleInfo.keywords)
                .add("description", articleInfo.description)
                .add("province", articleInfo.province)
                .add("city", articleInfo.city)
                .add("county", articleInfo.county)
                .add("street", articleInfo.street)
                .add("village", articleInfo.village)
                .add("communityid", String.valueOf(articleInfo.communityid))
                .add("community", articleInfo.community)
                .add("address", articleInfo.address)
                .add("lat", String.valueOf(articleInfo.lat))
                .add("lon", String.valueOf(articleInfo.lon))
                .add("school", articleInfo.school)
                .add("surrounding", articleInfo.surrounding)
                .add("metro", articleInfo.metro)
                .add("metrostation", articleInfo.metrostation)
                .build();
        // The Authorization header carries the token exactly as MainActivity returns it, with no
        // scheme prefix added here.
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        // The dialog is created before the call is enqueued; when it comes back null, no request
        // is sent.
        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Covers connection errors and timeouts; the toast depends on bAdd, 发布 for a new
                // listing and 保存 for an update.
                Log.e(TAG, "net_Article onFailure - > result : " + e.toString());
                dlg.dismiss();
                MainActivity.instance.showToastInMain(bAdd ? "发布失败，请稍后再试" : "保存失败，请稍后再试");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Any status other than 200, even another 2xx, counts as failure and gets the same
                // message as onFailure.
                if( response.code() != 200){
                    Log.e(TAG, "net_Article onResponse -> result 失败: " + response);
                    dlg.dismiss();
                    MainActivity.instance.showToastInMain(bAdd ? "发布失败，请稍后再试" : "保存失败，请稍后再试");
                    return;
                }
                // The body is read here, off the main thread; only the finished string crosses to
                // the main looper, where the views are touched.
                final String result = response.body().string();
                Log.v(TAG, "net_Article onResponse -> result : " + result);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissing on the main thread right before parsing keeps the dialog
                        // visible until the result is handled.
                        dlg.dismiss();
                        try {
                            handleArticle(context, result, draft);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    // 成功时 data 为保存后的房源(带 id)
    public static void handleArticle(Context context, String result, int draft) throws JSONException {
        JSONObject json = new JSONObject(result);
        // The server marks an error with code "1" plus a message to show; any other code counts as
        // success, and data must then hold the saved listing.
        if (json.getString("code").equals("1")) {
            MainActivity.instance.showToast(context, json.getString("message"));
            return;
        }
        // context must be an Activity; if that activity finished while the request was in flight,
        // the result is dropped without touching the UI.
        Activity activity = (Activity) context;
        if (activity.isFinishing() || activity.isDestroyed()) return;
        ArticleInfo articleInfo = ParseResult.parse_ArticleInfo(json.getString("data"));
        // 发布的房源要出现在首页：下次回到首页时刷新
        if (draft == 0) MainActivity.instance.bNeedUpdateHome = true;
        // The draft flag goes on with the listing, e.g. draft 1 from a save to the draft box
        // leaves bNeedUpdateHome unchanged.
        MainActivity.instance.issuSuccess(context, articleInfo, draft);
    }
}

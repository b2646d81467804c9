/*
 * Wraps calls to a single backend for the app's screens: users, articles, ads, communities, search
 * history, login, and chat senders. Most features pair a net_ method with a handler. The net_
 * method builds either a GET URL with UrlUtil.attachParamsObject or a POST form, often shows a
 * waiting dialog, and enqueues the call on the shared OkHttpClient. The callback reads the body on
 * OkHttp's worker thread and posts a Runnable to the main looper. There, the handler parses the
 * JSON envelope (code, data, message) and hands the result to whichever activity or fragment the
 * context turns out to be, chosen by its simple class name. Shared state lives on
 * MainActivity.instance: user id, token, uuid, userInfo, currentFragment, and a few flags.
 */
package com.example.haoduofang.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.MyApplication;
import com.example.haoduofang.NetArticle;
import com.example.haoduofang.ui.chat.ChatFragment;
import com.example.haoduofang.ui.chat.TalkSenderActivity;
import com.example.haoduofang.ui.chat.msdlg.MsgDlgActivity;
import com.example.haoduofang.ui.community.CommunityActivity;
import com.example.haoduofang.ui.community.CommunitySearchActivity;
import com.example.haoduofang.ui.community.CreateCommunityActivity;
import com.example.haoduofang.ui.home.ArticleInfoActivity;
import com.example.haoduofang.ui.home.HomeFragment;
import com.example.haoduofang.ui.issu.HouseRelationshipActivity;
import com.example.haoduofang.ui.login.LoginRegisteActivity;
import com.example.haoduofang.ui.login.LoginSmsActivity;
import com.example.haoduofang.ui.login.LoginUserActivity;
import com.example.haoduofang.ui.login.ModifyPasswordActivity;
import com.example.haoduofang.ui.map.MapSelectActivity;
import com.example.haoduofang.ui.my.Ad.MyAdHistoryListActivity;
import com.example.haoduofang.ui.my.Ad.MyAdListActivity;
import com.example.haoduofang.ui.my.MyAiCreateActivity;
import com.example.haoduofang.ui.my.MyArticleListActivity;
import com.example.haoduofang.ui.my.MyCommunityListActivity;
import com.example.haoduofang.ui.my.MyFocusBlackActivity;
import com.example.haoduofang.ui.my.MyFragment;
import com.example.haoduofang.ui.my.UserInfoActivity;
import com.example.haoduofang.ui.my.UserPageActivity;
import com.example.haoduofang.ui.pojo.AdHistoryInfo;
import com.example.haoduofang.ui.pojo.AiCreateInfo;
import com.example.haoduofang.ui.pojo.ArticleAdInfo;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.example.haoduofang.ui.pojo.ArticleInfo;
import com.example.haoduofang.ui.pojo.CommunityBase;
import com.example.haoduofang.ui.pojo.MapLocation;
import com.example.haoduofang.ui.pojo.MsgSenderInfo;
import com.example.haoduofang.ui.pojo.UserInfo;
import com.example.haoduofang.ui.pojo.UserMiddleInfo;
import com.example.haoduofang.ui.search.SearchActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

/**
 * Holds only static methods and the log TAG, so it keeps no request state of its own. Everything a
 * request needs beyond its arguments is read from MainActivity.instance or MyApplication at the
 * moment the request is built.
 */
public class NetHandle {
    /**
     * Delegates to NetArticle.net_Article with the update endpoint. The only argument that differs
     * from net_addArticle, besides the URL, is the fifth, which is false here and true there. The
     * draft flag and the context are passed through unchanged.
     */
    public static void net_updateArticle(Context context, ArticleInfo articleInfo, int draft){
        NetArticle.net_Article(context, "https://app.service.example:8443/article/update", articleInfo, draft, false, false, false, 0, 0, 0 );
    }

    /**
     * Same call as net_updateArticle, but against the add endpoint and with the fifth argument set
     * to true. All the request building and response handling happen inside NetArticle.
     */
    public static void net_addArticle(Context context, ArticleInfo articleInfo, int draft){
        NetArticle.net_Article(context, "https://app.service.example:8443/article/add", articleInfo, draft, true, false, false, 0, 0, 0 );
    }

    /**************************************************************************************
     *
     *          获取用户的UserMiddleInfo
     *
     **************************************************************************************/
    private static final String TAG = "NetHandle";
    /**
     * Fetches summary data about user id, as seen by the current user. myuserid comes from
     * getUserId_2 and id is the user being viewed. No Authorization header and no waiting dialog
     * are used, so the screen stays interactive. A network failure or a non-200 status is only
     * logged and never reaches the screen.
     */
    public static void net_sendGetUserMiddleInfo(Context context, long id){
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("myuserid", MainActivity.instance.getUserId_2());
        getParams.put("id", id);
        String getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/user/getusermiddleinfo", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Accept", "application/json;odata=verbose")
                .build();

        // enqueue returns at once. onFailure and onResponse later run on an OkHttp worker thread,
        // not the UI thread, which is why the result is handed over through a main-looper Handler
        // further down.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "net_sendGetUserMiddleInfo onFailure - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200 stops here with just a log line. MsgDlgActivity is
                // therefore told about an error only when the server answers 200 with code "1",
                // never on an HTTP-level failure.
                if( response.code() != 200){
                    Log.e(TAG, "net_sendGetUserMiddleInfo onResponse -> result 失败: "+response);
                    return;
                }
                // The body is read to a String on the worker thread. This consumes the response
                // body, so it can be read only once; the posted Runnable captures this final copy.
                final String result = response.body().string();
                Log.v(TAG, "net_sendGetUserMiddleInfo succ");
                // Posting to the main looper moves handleGetUserMiddleInfo onto the UI thread,
                // where it may safely call activity methods that touch views.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleGetUserMiddleInfo(context, result);
                        } catch (JSONException e) {
                            // A JSONException from parsing is rethrown unchecked inside the
                            // main-thread Runnable, so nothing in this class catches it.
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Requires context to be an Activity, because the cast fails otherwise. The liveness check
     * comes first: the response can arrive after the user has left the screen, and a finishing or
     * destroyed activity is skipped before any JSON is parsed.
     */
    public static void handleGetUserMiddleInfo(Context context, String result) throws JSONException {
        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }

        // The activity's simple class name drives the dispatch below. Renaming one of the target
        // activity classes without changing the matching case string silently stops that screen
        // from receiving results.
        String currentActivityName = oldActivity.getClass().getSimpleName();
        JSONObject jsonObject = new JSONObject(result);
        // The response must carry both code and data keys, because getString throws a
        // JSONException when a key is missing. This happens before the error check, so even error
        // responses need a data field here.
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        // Code "1" is the server's error marker. Its message is shown as a toast, and
        // MsgDlgActivity additionally gets setUserMiddleInfoError. Any other code value, for
        // example "0", falls through and is treated as success.
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(context, error);
            if( currentActivityName.equals("MsgDlgActivity")){
                MsgDlgActivity activity = (MsgDlgActivity)context;
                if( activity.isFinishing() || activity.isDestroyed()){
                    return;
                }
                activity.setUserMiddleInfoError();
            }
            return;
        }

        // Parses only the data field into a UserMiddleInfo before dispatch, so both target screens
        // receive the same object.
        UserMiddleInfo userMiddleInfo = ParseResult.parse_UserMiddleInfo(data);

        // Only UserPageActivity and MsgDlgActivity receive the result. From any other activity the
        // parsed info is dropped without a log line.
        switch( currentActivityName){
            case "UserPageActivity":{
                UserPageActivity activity = (UserPageActivity)context;
                activity.setUserMiddleInfo(userMiddleInfo);
                break;
            }
            case "MsgDlgActivity":{
                MsgDlgActivity activity = (MsgDlgActivity)context;
                activity.setUserMiddleInfo(userMiddleInfo);
                break;
            }
        }
    }

    /**************************************************************************************
     *
     *          获取某个人或某个小区的发布帖子
     *
     **************************************************************************************/
    public static void net_sendGetArticleBaseByUserIdOrCommunity(Context context, int renttypeid, long userid, int draft, String city , String community, int housetypeid){
        // Lists articles for one user or one community. queryuserid is the current user, while
        // userid, city and community select whose articles are listed. renttypeid is sent as a
        // filter and also carried into the handler, where it picks the label for the result list.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("queryuserid",  MainActivity.instance.getUserId_2());
        getParams.put("userid", userid);
        getParams.put("draft", draft);
        getParams.put("renttypeid", renttypeid);
        getParams.put("city", city);
        getParams.put("community", community);
        getParams.put("housetypeid", housetypeid);
        String getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/article/listbyuseridorcommunity", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        // showNetWaiting returns null when the context activity is already gone. In that case the
        // request is never sent. Otherwise the returned dialog must be dismissed on each path:
        // failure, non-200, and after handling on the main thread.
        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "net_sendGetArticleBaseByUserIdOrCommunity onFailure - > result : "+e.toString());
                // The dialog is closed on failure so the screen does not stay blocked. The failure
                // itself is only logged, and no handler runs.
                dlg.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    Log.e(TAG, "net_sendGetArticleBaseByUserIdOrCommunity onResponse -> result 失败: "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendGetArticleBaseByUserIdOrCommunity -> onResponse -> result : "+ result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The handler runs before dismiss. If it throws, the dismiss on the
                            // next line is not reached.
                            handleGetArticleBaseByUserIdOrCommunity(context, renttypeid, result);
                            dlg.dismiss();
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Does not look at the code field. The whole response string goes to parse_ArticleBaseList,
     * which is left to pull the list out of it. The liveness check still runs first so a closed
     * screen is not touched.
     */
    public static void handleGetArticleBaseByUserIdOrCommunity(Context context, int renttypeid, String result) throws JSONException {
        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }
        List<ArticleBaseInfo> list = ParseResult.parse_ArticleBaseList( result);
        String currentActivityName = oldActivity.getClass().getSimpleName();
        // getRenttype turns the numeric rent type into display text for UserPageActivity and
        // CommunityActivity. MyArticleListActivity instead receives the raw renttypeid, for
        // example 2 rather than its label.
        String description = MainActivity.instance.getRenttype( renttypeid);
        switch( currentActivityName){
            case "UserPageActivity":{
                UserPageActivity activity = (UserPageActivity)context;
                activity.setArticleBaseInfo( description, list);
                break;
            }
            case "MyArticleListActivity":{
                MyArticleListActivity activity = (MyArticleListActivity)context;
                activity.setArticleBaseInfo( renttypeid, list);
                break;
            }
            case "CommunityActivity":{
                CommunityActivity activity = (CommunityActivity)context;
                activity.setArticleBaseInfo( description, list);
                break;
            }
        }
    }


    /**
     * Requests per-category article counts for a user or community, using the same userid, draft,
     * city and community filters as the article list. This is typically used alongside
     * net_sendGetArticleBaseByUserIdOrCommunity on the same three screens.
     */
    public static void net_sendGetCatetoryCount(Context context, long userid, int draft, String city, String community){
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("myuserid", MainActivity.instance.getUserId_2());
        getParams.put("userid", userid);
        getParams.put("draft", draft);
        getParams.put("city", city);
        getParams.put("community", community);
        String getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/article/getcategorycount", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                Log.e(TAG, "net_sendGetCatetoryCount onFailure - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    Log.e(TAG, "net_sendGetCatetoryCount onResponse -> result 失败: "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendGetCatetoryCount succ"+result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The handler runs before the dialog is dismissed, so the counts are
                            // applied while the waiting dialog is still up.
                            handleGetCatetoryCount(context, result);
                            dlg.dismiss();
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }


    /**
     * Checks the server code before the activity's liveness. An error toast is therefore shown
     * even when the requesting screen has since finished, while successful counts are delivered
     * only to a live screen.
     */
    public static void handleGetCatetoryCount(Context context, String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(context, error);
            return;
        }

        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }

        // The map stays null when the server sends JSON null for data. org.json's getString
        // renders a JSON null as the text "null", which is what the check compares against. Each
        // target activity's setArticleCategoryCount must therefore accept null.
        Map<Integer, Integer> categoryCountMap = null;
        if (data.equals("null") == false) {
            // parse_ArticleCategoryCount turns the data text into a map keyed by category id with
            // the article count as value. For instance, two categories in data yield a two-entry
            // map.
            categoryCountMap = ParseResult.parse_ArticleCategoryCount( data);
        }

        String currentActivityName = oldActivity.getClass().getSimpleName();
        switch( currentActivityName){
            case "UserPageActivity":{
                UserPageActivity activity = (UserPageActivity)context;
                activity.setArticleCategoryCount(categoryCountMap);
                break;
            }
            case "MyArticleListActivity":{
                MyArticleListActivity activity = (MyArticleListActivity)context;
                activity.setArticleCategoryCount(categoryCountMap);
                break;
            }
            case "CommunityActivity":{
                CommunityActivity activity = (CommunityActivity)context;
                activity.setArticleCategoryCount(categoryCountMap);
                break;
            }
        }
    }

    /**************************************************************************************
     *
     *          关注和屏蔽
     *
     **************************************************************************************/
    public static void net_sendSetMyFocusBlack(Context context, long id, int focusblack, int addordel){
        // Returns before building anything when id is the current user, so no request is sent and
        // no callback runs.
        if( id == MainActivity.instance.getUserId_2() ) {   // 不能关注或屏蔽自己
            return;
        }

        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        String getUrl;
        // focusblack selects the endpoint: 1 goes to setmyfocus, and every other value, such as 0
        // or 2, goes to setmyblack. addordel is sent unchanged and only interpreted by the server
        // and the screens.
        if( focusblack == 1 ) { // 1-关注, 否则屏蔽
            getUrl = "https://app.service.example:8443/user/setmyfocus";
        }else {
            getUrl = "https://app.service.example:8443/user/setmyblack";
        }
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("id", id);
        getParams.put("addordel", addordel);
        getUrl = UrlUtil.attachParamsObject(getUrl, getParams);
        // Sends the Authorization token from MainActivity.instance, because this request changes
        // the current user's own lists.
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();

        // No waiting dialog is shown. The response body is read only for logging. The handler is
        // called with the original arguments rather than anything parsed from the result, so on
        // any 200 reply the screen updates even if the server's code reports an error.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "net_sendSetMyFocusBlack onFailure - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    Log.e(TAG, "net_sendSetMyFocusBlack onResponse -> result 失败: "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendSetMyFocusBlack -> onResponse -> result : "+ result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleSetMyFocusBlack(context, id, focusblack, addordel);
                    }
                });
            }
        });
    }

    /**
     * Routes the change to the screen that started it. MyFocusBlackActivity gets only the affected
     * id, while MsgDlgActivity and UserPageActivity get focusblack and addordel so they can
     * reflect which list changed and in which direction.
     */
    public static void handleSetMyFocusBlack(Context context, long id, int focusblack, int addordel){
        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }
        String currentActivityName = oldActivity.getClass().getSimpleName();
        switch( currentActivityName){
            case "MyFocusBlackActivity":{
                MyFocusBlackActivity activity = (MyFocusBlackActivity)context;
                activity.handleSetMyFocusBlack(id);
                break;
            }
            case "MsgDlgActivity":{
                MsgDlgActivity activity = (MsgDlgActivity)context;
                activity.handleSetMyFocusBlack(focusblack, addordel);
                break;
            }
            case "UserPageActivity":{
                UserPageActivity activity = (UserPageActivity)context;
                activity.handleSetMyFocusBlack(focusblack, addordel);
                break;
            }
        }
    }


    /**************************************************************************************
     *
     *          删除和某个用户所有的消息
     *
     **************************************************************************************/
    public static void net_deleteAllTalkMsgByUserId(Context context, long otherUserid){
        // Sends a POST form carrying otherUserid with the Authorization header, asking the server
        // to delete the current user's whole conversation with that user. A waiting dialog covers
        // the call.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        RequestBody formBody;
        Request request;
        formBody = new FormBody.Builder()
                .add("otherUserid", String.valueOf(otherUserid))
                .build();
        request = new Request.Builder()
                .url("https://app.service.example:8443/talkmessage/setdeletebyuserid")
                .addHeader("Authorization", MainActivity.instance.getToken())
                .post(formBody)
                .build();
        Log.v(TAG, "删除用户全部消息 start ...");

        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                Log.e(TAG, "删除用户全部消息  onFailure -> result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    Log.e(TAG, "删除用户全部消息 onResponse -> result 失败: "+response);
                    return;
                }
                // The body is read but never parsed. Any 200 answer counts as a successful delete
                // for the screens notified below.
                final String result = response.body().string();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.v(TAG, "删除用户全部消息 成功");
                            handleDeleteAllTalkMsgByUserId(context, otherUserid);
                            dlg.dismiss();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Forwards the deleted user's id to the screen that asked. When the context is MainActivity,
     * the current fragment is cast to ChatFragment, so this branch requires the chat tab to be the
     * one showing; any other fragment there fails the cast.
     */
    public static void handleDeleteAllTalkMsgByUserId( Context context, long otherUserid){
        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }
        String currentActivityName = oldActivity.getClass().getSimpleName();
        switch( currentActivityName){
            case "TalkSenderActivity":{
                TalkSenderActivity activity = (TalkSenderActivity)context;
                activity.handleDeleteAllTalkMsgByUserId(otherUserid);
                break;
            }
            case "MsgDlgActivity":{
                MsgDlgActivity activity = (MsgDlgActivity)context;
                activity.handleDeleteAllTalkMsgByUserId(otherUserid);
                break;
            }
            case "MainActivity":{
                ChatFragment fragment = (ChatFragment) MainActivity.instance.currentFragment;
                fragment.handleDeleteAllTalkMsgByUserId(otherUserid);
                break;
            }
        }
    }

    /**************************************************************************************
     *
     *          获取广告列表
     *
     **************************************************************************************/
    public static void net_getMyAd(Context context, long articleid, int clickorkey){
        // Loads the ad list for one article. clickorkey is sent to the server and also passed to
        // the handler so MyAdListActivity knows which of its lists the data belongs to. The
        // request is authorized and covered by a waiting dialog.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        String getUrl;
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("articleid", articleid);
        getParams.put("clickorkey", clickorkey);
        getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/article/getmyad", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                Log.e(TAG, "net_getMyAd - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    Log.e(TAG, "net_getMyAd -> result 失败: "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_getMyAd -> result : "+result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleMyAd(context, clickorkey, result);
                            dlg.dismiss();
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Casts the context straight to MyAdListActivity, so this may only be called from that screen.
     * There is no code check: the whole response is given to parse_ArticleAdInfoList.
     */
    public static void handleMyAd(Context context, int clickorkey, String result) throws JSONException {
        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }

        List<ArticleAdInfo> list = ParseResult.parse_ArticleAdInfoList( result);
        MyAdListActivity activity = (MyAdListActivity)context;
        activity.setArticleAdInfoList( list, clickorkey);
    }

    /**
     * Only adid and clickorkey go to the server. articleid and renttypeid never leave the device;
     * they are captured by the callback purely so the handler can tell the screen which row to
     * update. No waiting dialog is shown.
     */
    public static void net_sendDeleteAd(Context context, long articleid, long adid, int clickorkey, int renttypeid){
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();

        String getUrl;
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("adid", adid);
        getParams.put("clickorkey", clickorkey);
        getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/article/delad", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "net_sendDeleteAd - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    Log.e(TAG, "net_sendDeleteAd -> result 失败: "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendDeleteAd -> result : "+result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleDeleteAd(context, articleid, adid, clickorkey, renttypeid,  result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * The result string is not inspected, so any 200 reply is treated as a completed delete. The
     * context must be a MyAdListActivity, because it is cast unconditionally after the liveness
     * check.
     */
    public static void handleDeleteAd(Context context, long articleid, long adid, int clickorkey, int renttypeid, String result) throws JSONException {
        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }
        MyAdListActivity activity = (MyAdListActivity)context;
        activity.handleDeleteAd(articleid, adid, clickorkey, renttypeid);
    }

    /**************************************************************************************
     *
     *          获取广告点击列表历史记录
     *
     **************************************************************************************/
    public static void net_sendGetAdHistoryList(Context context, long adid, int clickorkey){
        // Fetches the history records of one ad. clickorkey chooses which kind of history the
        // server returns and is echoed back to the screen along with the list.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("adid", adid);
        getParams.put("clickorkey", clickorkey);
        String getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/article/getadhistory", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                Log.e(TAG, "net_sendGetAdClickHistoryList - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    Log.e(TAG, "net_sendGetAdClickHistoryList -> result 失败: "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendGetAdClickHistoryList -> result : "+result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleGetAdHistoryList(context, adid, clickorkey, result);
                            dlg.dismiss();
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Expects data to be an object with an items array, e.g. data {"items":[a,b]} yields a
     * two-element list. Each item is taken back out as its JSON text and parsed separately by
     * parese_AdHistoryItem. An empty items array delivers an empty list. The code field is not
     * checked.
     */
    public static void handleGetAdHistoryList(Context context, long adid, int clickorkey, String result) throws JSONException {
        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }
        MyAdHistoryListActivity activity = (MyAdHistoryListActivity)context;

        List<AdHistoryInfo> list = new ArrayList<AdHistoryInfo>();
        JSONObject jsonObject = new JSONObject( result);
        String data = jsonObject.getString("data");
        JSONObject jsonObject2 = new JSONObject( data);
        JSONArray jsonArray = jsonObject2.getJSONArray("items");
        for( int i = 0; i < jsonArray.length(); i++){
            String item = jsonArray.getString(i);
            AdHistoryInfo historyInfo = ParseResult.parese_AdHistoryItem( item);
            list.add(historyInfo);
        }

        activity.handleGetAdHistoryList( list, clickorkey);
    }

    /**************************************************************************************
     *
     *          指定城市的推荐推送
     *
     **************************************************************************************/
    public static void net_sendGetCityAdvert(Context context, String city){
        // isRunningGetCityAdvert on MainActivity is a single-flight guard. While one request is
        // outstanding, further calls return at once, so repeated triggers such as screen refreshes
        // do not stack requests.
        if( MainActivity.instance.isRunningGetCityAdvert == true) {
            Log.e(TAG, "net_sendGetCityAdvert isRunningGetCityAdvert");
            return;
        }
        // The flag is set before the request is built. It is cleared again in onFailure, on a
        // non-200 status, and after the handler on the main thread. Those are the three ways this
        // call can end without an exception.
        MainActivity.instance.isRunningGetCityAdvert = true;

        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("userid", MainActivity.instance.getUserId_2());
        getParams.put("city", city);
        String getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/search/getcityadvert", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Accept", "application/json;odata=verbose")
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MainActivity.instance.isRunningGetCityAdvert = false;
                Log.e(TAG, "net_sendGetCityAdvert onFailure - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    MainActivity.instance.isRunningGetCityAdvert = false;
                    Log.e(TAG, "net_sendGetCityAdvert onResponse -> result 失败: "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendGetCityAdvert onResponse -> result : "+result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleGetCitydvert(context, result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }

                        // The flag is cleared only after handleGetCitydvert returns normally. When
                        // the handler throws, this line is skipped and the flag remains set.
                        MainActivity.instance.isRunningGetCityAdvert = false;
                    }
                });
            }
        });
    }

    /**
     * Stores the parsed list on MainActivity.instance whether or not the home screen is visible,
     * so it is available later. It is shown immediately only when the user is in MainActivity and
     * the current fragment is HomeFragment. The liveness check used by other handlers is not done
     * here.
     */
    public static void handleGetCitydvert(Context context, String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(context, error);
            return;
        }

        MainActivity.instance.cityAdvertList = ParseResult.parse_CityAdvertList(result);

        // Reading currentFragment's class needs currentFragment to be non-null when this handler
        // runs.
        String currentFragment = MainActivity.instance.currentFragment.getClass().getSimpleName();
        if ( ViewUtil.checkIsInMainActivity(context) && currentFragment.equals("HomeFragment")){
            HomeFragment activity = (HomeFragment)MainActivity.instance.currentFragment;
            activity.showCityAdvert();
        }
    }

    /**************************************************************************************
     *
     *          获取某个区的经纬度
     *
     **************************************************************************************/
    public static void net_sendGetCountyLatLon(Context context, String city, String county){
        // Looks up a representative location for one county of a city. No token is sent and no
        // waiting dialog is shown. The reply feeds either a map centre or a community-creation
        // form.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("city", city);
        getParams.put("county", county);
        String getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/category/getcountylatlon", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "net_sendGetCountyLatLon onFailure - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    Log.e(TAG, "net_sendGetCountyLatLon onResponse -> result 失败: "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendGetCountyLatLon onResponse -> result : "+result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleGetCountyLatLon(context, result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Parses data as an object with name, address, lat and lon into a MapLocation. Missing keys,
     * or lat and lon values that are not numbers, raise a JSONException. The server error check
     * comes before the liveness check, so error toasts are shown even after the screen has closed.
     */
    public static void handleGetCountyLatLon(Context context, String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(context, error);
            return;
        }

        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }

        JSONObject jsonObject2 = new JSONObject( data);
        MapLocation mapLocation = new MapLocation();
        mapLocation.name = jsonObject2.getString("name");
        mapLocation.address = jsonObject2.getString("address");
        mapLocation.lat = jsonObject2.getDouble("lat");
        mapLocation.lon = jsonObject2.getDouble("lon");

        String currentActivityName = oldActivity.getClass().getSimpleName();
        switch( currentActivityName){
            // HouseRelationshipActivity needs only the coordinates, so it receives a GeoPoint
            // built from lat and lon. CreateCommunityActivity receives the full MapLocation,
            // including name and address.
            case "HouseRelationshipActivity":{
                HouseRelationshipActivity activity = (HouseRelationshipActivity)context;
                activity.setGeoPointCounty( new GeoPoint(mapLocation.lat, mapLocation.lon));
                break;
            }
            case "CreateCommunityActivity":{
                CreateCommunityActivity activity = (CreateCommunityActivity)context;
                activity.handleGetCountyLatLon( mapLocation);
                break;
            }
        }
    }


    /**************************************************************************************
     *
     *          创建小区
     *
     **************************************************************************************/
    public static void net_sendCreateCommunity(Context context, String province, String city, String county, String name,
                                               String address, double lat, double lon, String type){
        // Creates a community with a GET request whose query carries every field, lat and lon
        // included, as doubles. It needs the Authorization token and shows a waiting dialog.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        String getUrl;
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("province", province);
        getParams.put("city", city);
        getParams.put("county", county);
        getParams.put("name", name);
        getParams.put("address", address);
        getParams.put("lat", lat);
        getParams.put("lon", lon);
        getParams.put("type", type);
        getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/community/createcommunity", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                Log.e(TAG, "net_sendCreateCommunity onFailure - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    Log.e(TAG, "net_sendCreateCommunity onResponse -> result 失败: "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendCreateCommunity onResponse -> result : "+result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Here the dialog is dismissed before the handler runs, so it closes
                            // even when parsing throws.
                            dlg.dismiss();
                            handleCreateCommunity(context, result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * On success, parse_CommunityBaseList reads the community list from the whole response and
     * passes it to CreateCommunityActivity. From any other screen the list is dropped.
     */
    public static void handleCreateCommunity(Context context, String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(context, error);
            return;
        }

        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }

        List<CommunityBase> list = ParseResult.parse_CommunityBaseList(result);

        String currentActivityName = oldActivity.getClass().getSimpleName();
        switch( currentActivityName){
            case "CreateCommunityActivity":{
                CreateCommunityActivity activity = (CreateCommunityActivity)context;
                activity.handleCreateCommunity(list);
                break;
            }
        }
    }

    /**************************************************************************************
     *
     *               获取验证码
     *
     **************************************************************************************/
    public static void net_sendGetSms(Context context, String phoneNumber){
        // Asks the server to send a verification SMS to phoneNumber, using a POST form with no
        // token. On a network failure or a non-200 status a fixed toast asks the user to try
        // another login method, and no handler runs.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        RequestBody formBody;
        Request request;
        formBody = new FormBody.Builder()
                .add("phoneNumber", phoneNumber)
                .build();
        request = new Request.Builder()
                .url("https://app.service.example:8443/sms/send")
                .post(formBody)
                .build();
        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // showToastInMain is used here because this callback runs on OkHttp's worker
                // thread, not the UI thread.
                MainActivity.instance.showToastInMain( "获取验证码-失败，请使用其它方式登录，谢谢合作");
                dlg.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    MainActivity.instance.showToastInMain( "获取验证码-失败，请使用其它方式登录，谢谢合作");
                    dlg.dismiss();
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendGetSms  -> onResponse -> result : "+ result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dlg.dismiss();
                            handleGetSms(context, result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * data is read only after the error check, so an error reply needs no data key. On success the
     * server's data text itself, such as a confirmation message, is shown as the toast. Nothing
     * else is updated, and the context is used only for the toast.
     */
    public static void handleGetSms(Context context, String result) throws JSONException {

        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(context, error);
            return;
        }
        String data = jsonObject.getString("data");
        MainActivity.instance.showToast(context, data);
    }

    /**
     * Same flow as net_sendGetSms, but it posts to the send2 endpoint and adds the device uuid
     * from MainActivity.instance. The reply goes through the same handleGetSms.
     */
    public static void net_sendGetSms2(Context context, String phoneNumber){
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        RequestBody formBody;
        Request request;
        formBody = new FormBody.Builder()
                .add("phoneNumber", phoneNumber)
                .add("uuid", MainActivity.instance.uuid)
                .build();
        request = new Request.Builder()
                .url("https://app.service.example:8443/sms/send2")
                .post(formBody)
                .build();

        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MainActivity.instance.showToastInMain( "获取验证码-失败，请使用其它方式登录，谢谢合作");
                dlg.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    MainActivity.instance.showToastInMain( "获取验证码-失败，请使用其它方式登录，谢谢合作");
                    dlg.dismiss();
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendGetSms2  -> onResponse -> result : "+ result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dlg.dismiss();
                            handleGetSms(context, result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**************************************************************************************
     *
     *          短信方式注册用户
     *
     **************************************************************************************/
    public static void net_sendSmsRegiste(Context context, String phoneNumber, String password, String code){
        // Registers a new account from a phone number, a password and the SMS code. It also
        // reports device brand, model, OS, uuid and app version, much like the login calls do.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();

        // The password is XORed with the application's transfer key by
        // XOREncryptionWithBase64.xorEncrypt, and the resulting bytes are Base64-encoded with
        // java.util.Base64's standard encoder. That text is what goes into the form instead of the
        // plain password.
        byte[] encryptedData = XOREncryptionWithBase64.xorEncrypt( password, MyApplication.getInstance().getTransferKey());
        String passwordEncrped = Base64.getEncoder().encodeToString(encryptedData);

        RequestBody formBody;
        Request request;
        // uuid is sent twice, as uuid and as uniqueid, both taken from MainActivity.instance.uuid.
        formBody = new FormBody.Builder()
                .add("uuid", MainActivity.instance.uuid)
                .add("phoneNumber", phoneNumber)
                .add("password", passwordEncrped)
                .add("code", code)
                .add("brand", DeviceInfo.getDeviceBrand())  // 品牌
                .add("model", DeviceInfo.getDeviceModel())  // 型号
                .add("os", "android")
                .add("uniqueid", MainActivity.instance.uuid)
                .add("appversion", MainActivity.instance.getAppVersion())
                .build();
        request = new Request.Builder()
                .url("https://app.service.example:8443/sms/registe")
                .post(formBody)
                .build();
        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                MainActivity.instance.showToastInMain( "注册-网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    MainActivity.instance.showToastInMain( "注册-网络错误");
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendSmsRegiste  -> onResponse succ");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dlg.dismiss();
                            handleSmsRegiste(context, result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Requires a LoginRegisteActivity context, because it is cast after the liveness check. On
     * code "1" the screen is told false after a toast. On success the user info from data is
     * applied, then initNetRequest runs, then the location upload, and only then is the screen
     * told true.
     */
    private static void handleSmsRegiste(Context context, String result) throws JSONException {

        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");

        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }

        LoginRegisteActivity activity = (LoginRegisteActivity) context;
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(context, error);
            activity.handleSmsRegiste( false);
            return;
        }

        UserInfo userInfo = ParseResult.parse_UserInfo( data);

        // loginSucc comes first, so the initNetRequest and net_sendMyLastLocation calls that
        // follow read whatever user id and token loginSucc leaves on MainActivity.instance.
        MainActivity.instance.loginSucc( userInfo);
        MainActivity.instance.initNetRequest();
        net_sendMyLastLocation();

        activity.handleSmsRegiste( true);
    }


    /**************************************************************************************
     *
     *          短信方式登录用户
     *
     **************************************************************************************/
    public static void net_sendSmsLogin(Context context, String phoneNumber, String code){
        // Logs in with a phone number and SMS code. No password is involved. The same device
        // fields as registration are reported so the server can record the device.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();

        RequestBody formBody;
        Request request;
        formBody = new FormBody.Builder()
                .add("phoneNumber", phoneNumber)
                .add("code", code)
                .add("brand", DeviceInfo.getDeviceBrand())  // 品牌
                .add("model", DeviceInfo.getDeviceModel())  // 型号
                .add("os", "android")
                .add("uniqueid", MainActivity.instance.uuid)
                .add("appversion", MainActivity.instance.getAppVersion())
                .build();
        request = new Request.Builder()
                .url("https://app.service.example:8443/sms/login")
                .post(formBody)
                .build();
        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                MainActivity.instance.showToastInMain( "短信登录-网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    MainActivity.instance.showToastInMain( "短信登录-网络错误");
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendSmsLogin  -> onResponse succ");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dlg.dismiss();
                            handleSmsLogin(context, result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as handleSmsRegiste, but it requires a LoginSmsActivity context and calls its
     * handleSmsLogin with the outcome.
     */
    private static void handleSmsLogin(Context context, String result) throws JSONException {

        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");

        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }

        LoginSmsActivity activity = (LoginSmsActivity)context;
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(context, error);
            activity.handleSmsLogin(false);
            return;
        }

        UserInfo userInfo = ParseResult.parse_UserInfo( data);

        MainActivity.instance.loginSucc( userInfo);
        MainActivity.instance.initNetRequest();
        net_sendMyLastLocation();

        activity.handleSmsLogin( true);
    }

    /**************************************************************************************
     *
     *          普通登录
     *
     **************************************************************************************/
    public static void net_sendLoginNormal(Context context, String username, String password){
        // Logs in with a username and password. The password is XORed with the transfer key and
        // Base64-encoded, exactly as in registration, before it is added to the form.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();

        byte[] encryptedData = XOREncryptionWithBase64.xorEncrypt( password, MyApplication.getInstance().getTransferKey());
        String passwordEncrped = Base64.getEncoder().encodeToString(encryptedData);

        RequestBody formBody;
        Request request;
        formBody = new FormBody.Builder()
                .add("uuid", MainActivity.instance.uuid)
                .add("username", username)
                .add("password", passwordEncrped)
                .add("brand", DeviceInfo.getDeviceBrand())
                .add("model", DeviceInfo.getDeviceModel())   // 型号
                .add("os", "android")
                .add("uniqueid", MainActivity.instance.uuid)
                .add("appversion", MainActivity.instance.getAppVersion())
                .build();
        request = new Request.Builder()
                .url("https://app.service.example:8443/user/loginnormal")
                .post(formBody)
                .build();

        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                MainActivity.instance.showToastInMain( "用户登录-网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    MainActivity.instance.showToastInMain( "用户登录-网络错误");
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendLoginNormal  -> onResponse succ");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dlg.dismiss();
                            handleNormalLogin(context, result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Requires a LoginUserActivity context. On success it does the same three steps as the SMS
     * login (loginSucc, initNetRequest, location upload) and additionally calls getHomePage(true)
     * before telling the screen true.
     */
    public static void handleNormalLogin(Context context, String result) throws JSONException {

        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");

        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }

        LoginUserActivity activity = (LoginUserActivity)context;
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(context, error);
            activity.handleNormalLogin(false);
            return;
        }

        UserInfo userInfo = ParseResult.parse_UserInfo( data);

        MainActivity.instance.loginSucc( userInfo);
        MainActivity.instance.initNetRequest();
        net_sendMyLastLocation();
        MainActivity.instance.getHomePage( true);
        activity.handleNormalLogin( true);
    }

    /**************************************************************************************
     *
     *          修改密码(app)
     *
     **************************************************************************************/
    public static void net_sendMofityPassword(Context context, String phoneNumber, String password, String code){
        // Changes the password of the current user, identified by userid and phone and checked
        // against the SMS code. The new password gets the same XOR and Base64 treatment as at
        // login, and the request carries the Authorization token.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();

        byte[] encryptedData = XOREncryptionWithBase64.xorEncrypt( password, MyApplication.getInstance().getTransferKey());
        String passwordEncrped = Base64.getEncoder().encodeToString(encryptedData);

        RequestBody formBody;
        Request request;
        formBody = new FormBody.Builder()
                .add("uuid", MainActivity.instance.uuid)
                .add("userid", String.valueOf(MainActivity.instance.getUserId_2()))
                .add("phone", phoneNumber)
                .add("password", passwordEncrped)
                .add("code", code)
                .build();
        request = new Request.Builder()
                .url("https://app.service.example:8443/sms/modifypassword")
                .post(formBody)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .build();

        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                MainActivity.instance.showToastInMain( "修改密码-失败，网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    MainActivity.instance.showToastInMain( "修改密码-失败，网络错误");
                    return;
                }
                final String result = response.body().string();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dlg.dismiss();
                            handleMofityPassword(context, result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Requires a ModifyPasswordActivity context. On code "1" it calls handleMofityPassword with an
     * empty string and false. On success the server's data text is passed on with true.
     */
    private static void handleMofityPassword(Context context, String result) throws JSONException {

        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");

        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }

        ModifyPasswordActivity activity = (ModifyPasswordActivity)context;
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(context, error);
            activity.handleMofityPassword("", false);
            return;
        }

        activity.handleMofityPassword(data, true);
    }

    /**************************************************************************************
     *
     *          绑定微信号
     *
     **************************************************************************************/
    public static void net_sendBindingWechat(String code){
        // Links a WeChat account to the logged-in user using the code from the WeChat
        // authorization flow. There is no context parameter, so the waiting dialog is attached to
        // MainActivity.instance.
        String getUrl;
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("code", code);
        getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/wechat/binding", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();

        Dialog dlg = MainActivity.instance.showNetWaiting(MainActivity.instance);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                MainActivity.instance.showToastInMain( "网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    MainActivity.instance.showToastInMain( "网络错误");
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendBindingWechat onResponse -> result : "+result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dlg.dismiss();
                            handleBindingWechat(result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies only openid, nickname and unionid from the reply into the existing
     * MainActivity.instance.userInfo, leaving its other fields as they were. The screen recorded
     * in mPrevContextWecharLogin is then refreshed; it is cast to UserInfoActivity, so only that
     * screen may set it before binding.
     */
    public static void handleBindingWechat(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(MainActivity.instance, error);
            return;
        }

        UserInfo userInfo = ParseResult.parse_UserInfo( data);
        MainActivity.instance.userInfo.openid = userInfo.openid;
        MainActivity.instance.userInfo.nickname = userInfo.nickname;
        MainActivity.instance.userInfo.unionid = userInfo.unionid;

        if( MainActivity.instance.mPrevContextWecharLogin == null){
            return;
        }
        UserInfoActivity userInfoActivity = (UserInfoActivity)MainActivity.instance.mPrevContextWecharLogin;
        if( userInfoActivity.isFinishing() || userInfoActivity.isDestroyed()){
            return;
        }
        // userpic comes from the already stored userInfo, not from the binding reply, because only
        // three fields were copied above.
        userInfoActivity.showBindWechat(MainActivity.instance.userInfo.openid, MainActivity.instance.userInfo.nickname, MainActivity.instance.userInfo.userpic);

    }


    /**************************************************************************************
     *
     *          微信登录
     *
     **************************************************************************************/
    public static void net_sendWechatLogin(String code){
        // Logs in with a WeChat authorization code over GET, with no token and with the same
        // device fields as the other login calls. The waiting dialog hangs on
        // MainActivity.instance, because no context is passed in.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("code", code);
        getParams.put("brand", DeviceInfo.getDeviceBrand());  // 品牌
        getParams.put("model", DeviceInfo.getDeviceModel());
        getParams.put("os", "android");
        getParams.put("uniqueid", MainActivity.instance.uuid);
        getParams.put("appversion", MainActivity.instance.getAppVersion());
        String getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/wechat/login", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        Dialog dlg = MainActivity.instance.showNetWaiting(MainActivity.instance);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                MainActivity.instance.showToastInMain( "微信登录失败，网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    MainActivity.instance.showToastInMain( "微信登录失败，网络错误");
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendWechatLogin onResponse succ");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dlg.dismiss();
                            handleWechatLogin(result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * After loginSucc, initNetRequest and the location upload, success is judged by whether
     * MainActivity.instance.userInfo has a non-empty openid; an empty one shows a failure toast.
     * justnewuser "1" picks the new-user message, which also notes the auto-assigned password.
     */
    public static void handleWechatLogin(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(MainActivity.instance, error);
            return;
        }

        UserInfo userInfo = ParseResult.parse_UserInfo( data);
        MainActivity.instance.loginSucc(userInfo);
        MainActivity.instance.initNetRequest();
        net_sendMyLastLocation();

        if( MainActivity.instance.userInfo.openid.isEmpty()){
            MainActivity.instance.showToast(MainActivity.instance, "微信登录失败");
        }else {

            String info;
            if( MainActivity.instance.userInfo.justnewuser.equals("1") ){
                info = "新微信用户【" + MainActivity.instance.userInfo.nickname + "】登录成功，系统已自动为您分配密码，您可以随时修改";
            }else {
                info = "微信用户【" + MainActivity.instance.userInfo.nickname + "】登录成功";
            }
            MainActivity.instance.showToast(MainActivity.instance, info);

            // Refreshes the visible screen. In MainActivity, MyFragment redraws the user info and
            // ChatFragment reloads its sender list. Outside MainActivity, a previous context that
            // is a TalkSenderActivity reloads its senders. Any other screen is left as it is.
            if (ViewUtil.checkIsInMainActivity(MainActivity.instance) == true) {
                String currentFragment = MainActivity.instance.currentFragment.getClass().getSimpleName();
                switch (currentFragment) {
                    case "MyFragment":
                        MyFragment myFragment = (MyFragment) MainActivity.instance.currentFragment;
                        myFragment.ShowUserInfo();
                        break;
                    case "ChatFragment":
                        ChatFragment chatFragment = (ChatFragment) MainActivity.instance.currentFragment;
                        chatFragment.net_sendListSender();
                        break;
                }
            } else if( MainActivity.instance.mPrevContextWecharLogin != null ){
                Activity prevActivity = (Activity) MainActivity.instance.mPrevContextWecharLogin;
                String prevActivityName = prevActivity.getClass().getSimpleName();
                switch (prevActivityName) {
                    case "TalkSenderActivity":
                        TalkSenderActivity activity = (TalkSenderActivity) MainActivity.instance.mPrevContextWecharLogin;
                        activity.net_sendListSender();
                        break;
                }
            }
        }
    }


    /**************************************************************************************
     *
     *          获取用户的积分数量
     *
     **************************************************************************************/
    public static void net_getUserPointCount(){
        // Fetches the current user's point count with the Authorization token and no dialog.
        // Errors are only logged.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("userid", MainActivity.instance.getUserId_2());
        String getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/user/getuserpointcount", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "net_getUserPointCount onFailure - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    Log.e(TAG, "net_getUserPointCount onResponse -> result 失败: "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_getUserPointCount succ ");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleUserPointCount(result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    public static void handleUserPointCount(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        // data is read before code is checked, so even an error reply must contain a data key or a
        // JSONException is thrown.
        String data = jsonObject.getString("data");
        if (jsonObject.getString("code").equals("1")) {
            MainActivity.instance.showToast(MainActivity.instance, jsonObject.getString("message"));
            return;
        }
        // data must be a whole number in text, e.g. "250" becomes 250. Text that is not numeric
        // makes Integer.parseInt throw a NumberFormatException, which the caller's JSONException
        // catch does not cover.
        MainActivity.instance.userInfo.pointcount = Integer.parseInt( data);

        // The stored count is shown immediately only when MyFragment is on screen. Otherwise it
        // waits in userInfo until that fragment next draws it.
        if ( ViewUtil.checkIsInMainActivity(MainActivity.instance) == true){
            String currentFragment = MainActivity.instance.currentFragment.getClass().getSimpleName();
            if (currentFragment.equals("MyFragment")) {
                MyFragment fragment = (MyFragment) MainActivity.instance.currentFragment;
                fragment.ShowUserInfo();
            }
        }
    }


    /**************************************************************************************
     *
     *          刷新用户信息
     *
     **************************************************************************************/
    public static void net_GetUserInfo(){
        // Refreshes the current user's membership and counter fields from the server, with the
        // Authorization token and no dialog.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("userid", MainActivity.instance.getUserId_2());
        String getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/user/getuserinfo", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "net_GetUserInfo onFailure - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    Log.e(TAG, "net_GetUserInfo onResponse -> result 失败: "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_GetUserInfo onResponse -> result : "+ result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleGetUserInfo(result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies eight fields from the reply into the stored userInfo: level, levelname, canissucount,
     * freeordercount, leveldiscount, levelexpiretime, pointcount and signcount. Fields such as
     * token or nickname are left untouched, and no screen is redrawn here.
     */
    public static void handleGetUserInfo(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(MainActivity.instance, error);
            return;
        }

        UserInfo userInfo = ParseResult.parse_UserInfo( data);

        MainActivity.instance.userInfo.level = userInfo.level;
        MainActivity.instance.userInfo.levelname = userInfo.levelname;
        MainActivity.instance.userInfo.canissucount = userInfo.canissucount;
        MainActivity.instance.userInfo.freeordercount = userInfo.freeordercount;
        MainActivity.instance.userInfo.leveldiscount = userInfo.leveldiscount;
        MainActivity.instance.userInfo.levelexpiretime = userInfo.levelexpiretime;
        MainActivity.instance.userInfo.pointcount = userInfo.pointcount;
        MainActivity.instance.userInfo.signcount = userInfo.signcount;
    }

    /**************************************************************************************
     *
     *          获取指定经纬度一公里范围内用户创建的社区列表
     *
     **************************************************************************************/
    public static void net_sendGetNear1kmByUserCreate(Context context, Double latitude, Double longitude, String type){
        // Lists communities created by the current user near a point, sending id, latitude,
        // longitude and type. Failures go to the verbose log rather than the error log.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("id", MainActivity.instance.getUserId_2());
        getParams.put("latitude", latitude);
        getParams.put("longitude", longitude);
        getParams.put("type", type);
        String getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/community/listnear1kmbyusercreate", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v(TAG, "net_sendGetNear1kmByUserCreate onFailure - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    Log.v(TAG, "net_sendGetNear1kmByUserCreate onResponse -> result 失败: "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendGetNear1kmByUserCreate -> onResponse -> result : "+result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleGetNear1kmByUserCreate(context, type, result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }
    /**
     * strKey is the same type string sent with the request. It is handed back so MapSelectActivity
     * can tell which of its lists this result belongs to. Results reach only MapSelectActivity.
     */
    public static void handleGetNear1kmByUserCreate(Context context, String strKey, String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(MainActivity.instance, error);
            return;
        }

        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }

        List<CommunityBase> communityBaseList = ParseResult.parse_CommunityBaseList(result);
        String currentActivityName = oldActivity.getClass().getSimpleName();
        if( currentActivityName.equals("MapSelectActivity")){
            MapSelectActivity activity = (MapSelectActivity)context;
            activity.setCommunityBaseList(strKey, communityBaseList);
        }
    }


    /**************************************************************************************
     *
     *          获取消息发送者列表
     *
     **************************************************************************************/
    public static void net_sendListSenderAll(Context context, String url){
        // Does nothing when the user is not logged in, so no dialog appears and no request is
        // made. The caller supplies the full URL, so different sender-list endpoints can share
        // this response handling.
        if( MainActivity.instance.getIsLogin() == false ) {
            return;
        }
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();

        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                Log.v(TAG, "net_sendListSenderAll onFailure - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    Log.e(TAG, "net_sendListSenderAll onResponse -> result 失败: "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendListSenderAll onResponse -> result 成功: "+result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dlg.dismiss();
                            handleGetListSenderAll( context, result);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Assumes the first entry of the parsed list is a fixed entry that always stays on top. The
     * list must therefore hold at least one item, because get(0) throws on an empty list.
     */
    public static void handleGetListSenderAll( Context context, String result) throws JSONException {

        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(MainActivity.instance, error);
            return;
        }

        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }

        List<MsgSenderInfo> listSource = ParseResult.parse_SenderList(result);

        String currentActivityName = oldActivity.getClass().getSimpleName();

        MsgSenderInfo admin = listSource.get(0);
        listSource.remove( 0);
        // 消息发送者按时间倒序排序
        listSource.sort((c1, c2) -> Long.compare(c2.lasttime, c1.lasttime));

        // 第一项固定放到列表的0
        List<MsgSenderInfo> list = new ArrayList<MsgSenderInfo>();
        list.add( admin);
        list.addAll( listSource);

        // TalkSenderActivity receives the list directly. In MainActivity the list is delivered
        // only if ChatFragment is the current fragment, and otherwise it is dropped.
        switch( currentActivityName){
            case "TalkSenderActivity":{
                TalkSenderActivity activity = (TalkSenderActivity)oldActivity;
                activity.handleGetListSenderAll(list);
                break;
            }
            case "MainActivity":{
                if( MainActivity.instance.currentFragment.getClass().getSimpleName().equals("ChatFragment")) {
                    ChatFragment fragment = (ChatFragment) MainActivity.instance.currentFragment;
                    fragment.handleGetListSenderAll(list);
                }
                break;
            }
        }
    }


    /**************************************************************************************
     *
     *          收藏或取消收藏小区
     *
     **************************************************************************************/
    public static void net_sendSetMyCommunity(Context context, long id, int addordel){
        // Adds or removes a community from the current user's saved communities, as the addordel
        // flag tells the server. It is authorized and shows a waiting dialog.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        String getUrl;
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("id", id);
        getParams.put("addordel", addordel);
        getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/user/setmycommunity", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                Log.e(TAG, "net_sendGetCommunityInfo onFailure - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    Log.e(TAG, "net_sendGetCommunityInfo onResponse -> result 失败: "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendGetCommunityInfo -> onResponse -> result : "+result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dlg.dismiss();
                            handleSetMyCommunity(context, result, id, addordel);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * CommunityActivity receives addordel so it can show the new saved state.
     * MyCommunityListActivity receives the community id so it can update that entry in its list.
     */
    public static void handleSetMyCommunity(Context context, String result, long id, int addordel) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(MainActivity.instance, error);
            return;
        }

        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }

        String currentActivityName = oldActivity.getClass().getSimpleName();
        switch( currentActivityName){
            case "CommunityActivity":{
                CommunityActivity activity = (CommunityActivity)context;
                activity.handleSetMyCommunity( addordel);
                break;
            }
            case "MyCommunityListActivity":{
                MyCommunityListActivity activity = (MyCommunityListActivity)context;
                activity.handleSetMyCommunity( id);
                break;
            }
        }
    }


    /**************************************************************************************
     *
     *          获取搜索历史纪录
     *
     **************************************************************************************/
    public static void net_getSearchName(Context context, int keyOrCommunity){
        // Loads the user's search history. keyOrCommunity selects which history is wanted. Unlike
        // the clear call there is no login check: with no userInfo, owner id 0 is sent.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();

        long owner_id;
        if( MainActivity.instance.userInfo == null){
            owner_id = 0L;
        }else{
            owner_id = MainActivity.instance.userInfo.id;
        }

        String getUrl;
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("userid", owner_id);
        getParams.put("keyOrCommunity", keyOrCommunity);

        getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/search/listmy", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "net_getSearchName  onFailure -> result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    Log.e(TAG, "net_getSearchName onResponse -> result 失败: "+response);
                    return;
                }

                final String result = response.body().string();
                Log.v(TAG, "net_getSearchName onResponse "+"成功");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleSearchName(context, result, keyOrCommunity);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * parse_ResultSearchName extracts the history strings from the whole response. Either search
     * screen receives them through its showSearchname.
     */
    public static void handleSearchName(Context context, String result, int keyOrCommunity) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(MainActivity.instance, error);
            return;
        }

        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }

        List<String> list = ParseResult.parse_ResultSearchName(result);
        String currentActivityName = oldActivity.getClass().getSimpleName();
        switch( currentActivityName){
            case "SearchActivity":{
                SearchActivity activity = (SearchActivity)context;
                activity.showSearchname( list);
                break;
            }
            case "CommunitySearchActivity":{
                CommunitySearchActivity activity = (CommunitySearchActivity)context;
                activity.showSearchname( list);
                break;
            }
        }
    }

    /**************************************************************************************
     *
     *          清除所有搜索历史纪录
     *
     **************************************************************************************/
    public static void net_cleanAllSearchName(Context context, int keyOrCommunity){
        // Returns before doing anything when not logged in. The owner id falls back to 0 only when
        // userInfo is null even though the login check passed.
        if( MainActivity.instance.getIsLogin() == false ) {
            return;
        }

        long owner_id;
        if( MainActivity.instance.userInfo == null){
            owner_id = 0L;
        }else{
            owner_id = MainActivity.instance.userInfo.id;
        }

        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        RequestBody formBody ;
        Request request;
        formBody = new FormBody.Builder()
                .add("userid", String.valueOf(owner_id))
                .add("keyOrCommunity", String.valueOf(keyOrCommunity))
                .build();
        request = new Request.Builder()
                .url("https://app.service.example:8443/search/deleteall")
                .addHeader("Authorization", MainActivity.instance.getToken())
                .post(formBody)
                .build();

        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                Log.e(TAG, "recvMsg  onFailure -> result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    Log.e(TAG, "onResponse -> result 失败: "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "成功, 消息 ID : "+result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dlg.dismiss();
                            handleCleanAllSearchNameResult(context, result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Tells SearchActivity or CommunitySearchActivity to empty its shown history. The server's
     * data is not used, and the error check is the only use of the reply.
     */
    public static void handleCleanAllSearchNameResult(Context context, String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(MainActivity.instance, error);
            return;
        }

        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }

        String currentActivityName = oldActivity.getClass().getSimpleName();
        switch( currentActivityName){
            case "SearchActivity":{
                SearchActivity activity = (SearchActivity)context;
                activity.cleanAllSearchname();
                break;
            }
            case "CommunitySearchActivity":{
                CommunitySearchActivity activity = (CommunitySearchActivity)context;
                activity.cleanAllSearchname();
                break;
            }
        }
    }

    /**************************************************************************************
     *
     *          获取文章列表(根据经纬度)
     *
     **************************************************************************************/
    public static void net_sendGetArticleBase_searchbylatlon(Context context, Long id, double lat, double lon, int count){
        // Searches articles near lat and lon. id is a boxed Long and is sent as given. count is
        // passed to the server unchanged. No token is sent.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("id", id);
        getParams.put("lat", lat);
        getParams.put("lon", lon);
        getParams.put("count", count);
        String getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/article/searchbylatlon", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Accept", "application/json;odata=verbose")
                .build();

        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                Log.e(TAG, "net_sendGetArticleBase_searchbylatlon onFailure - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    Log.e(TAG, "net_sendGetArticleBase_searchbylatlon onResponse -> result 失败: "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendGetArticleBase_searchbylatlon -> onResponse -> result : "+ result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dlg.dismiss();
                            resultToGetArticleBase_searchbylatlon(context, result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * parse_ArticleBaseList reads the list from the whole response, and only ArticleInfoActivity
     * receives it.
     */
    public static void resultToGetArticleBase_searchbylatlon(Context context, String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(MainActivity.instance, error);
            return;
        }

        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }

        List<ArticleBaseInfo> list = ParseResult.parse_ArticleBaseList( result);
        String currentActivityName = oldActivity.getClass().getSimpleName();
        switch( currentActivityName){
            case "ArticleInfoActivity":{
                ArticleInfoActivity activity = (ArticleInfoActivity)context;
                activity.setArticleBase_searchbylatlon( list);
                break;
            }
        }
    }

    /**************************************************************************************
     *
     *          获取附近的小区
     *
     **************************************************************************************/
    public static void net_sendGetNearCommunity(Context context, CommunityBase communityBase, int showAll){
        // Sends the id, latitude, longitude and type of an existing community, plus showAll, to
        // list the communities around it. communityBase must be non-null, because its fields are
        // read directly.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("id", communityBase.id);
        getParams.put("latitude", communityBase.latitude);
        getParams.put("longitude", communityBase.longitude);
        getParams.put("type", communityBase.type);
        getParams.put("showall", showAll);
        String getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/community/listnear", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Accept", "application/json;odata=verbose")
                .build();

        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                Log.v(TAG, "net_sendGetNearCommunity onFailure - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    Log.v(TAG, "net_sendGetNearCommunity onResponse -> result 失败: "+response);
                    return;
                }

                final String result = response.body().string();
                Log.v(TAG, "net_sendGetNearCommunity -> onResponse -> result : "+ result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dlg.dismiss();
                            resultToNearCommunity(context, result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * The same parsed list goes to CommunityActivity as nearby communities, or to
     * CommunitySearchActivity as its result list.
     */
    public static void resultToNearCommunity(Context context, String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(MainActivity.instance, error);
            return;
        }

        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }

        List<CommunityBase> list = ParseResult.parse_CommunityBaseList(result);
        String currentActivityName = oldActivity.getClass().getSimpleName();
        switch( currentActivityName){
            case "CommunityActivity":{
                CommunityActivity activity = (CommunityActivity)context;
                activity.setNearCommunity( list);
                break;
            }
            case "CommunitySearchActivity":{
                CommunitySearchActivity activity = (CommunitySearchActivity)context;
                activity.setCommunityBaseList( list);
                break;
            }
        }
    }

    /**************************************************************************************
     *
     *          获取小区信息
     *
     **************************************************************************************/
    public static void net_sendGetCommunityBase(Context context, String city, String community){

        // Looks up one community by city and name, without a token, to fill in community details
        // on an article screen.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("city", city);
        getParams.put("community", community);
        String getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/community/getbasecontent", getParams);

        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                Log.e(TAG, "net_sendGetCommunityBase onFailure - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    Log.e(TAG, "net_sendGetCommunityBase onResponse -> result 失败: "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendGetCommunityBase -> onResponse -> result : "+result);
                // A lambda version of the same main-thread post used elsewhere. The dialog is
                // dismissed before the handler so it closes even if parsing throws.
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        dlg.dismiss();
                        resultToCommunityBaseInfo(context, result);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                });
            }
        });
    }

    /**
     * Returns without a screen update when the parsed list is null or empty. Otherwise only the
     * first community, list.get(0), is passed to ArticleInfoActivity, and any further matches are
     * ignored.
     */
    public static void resultToCommunityBaseInfo(Context context, String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(MainActivity.instance, error);
            return;
        }

        Activity oldActivity = (Activity)context;
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }

        List<CommunityBase> list = ParseResult.parse_CommunityBaseList( result);
        if( list == null ){
            return;
        }
        if( list.isEmpty()){
            return;
        }

        String currentActivityName = oldActivity.getClass().getSimpleName();
        switch( currentActivityName){
            case "ArticleInfoActivity":{
                ArticleInfoActivity activity = (ArticleInfoActivity)context;
                activity.setCommunityBase( list.get(0));
                break;
            }
        }
    }


    /**************************************************************************************
     *
     *          发送当前经纬度
     *
     **************************************************************************************/
    public static void net_sendMyLastLocation(){
        // Reports the last known city, county and coordinates stored on MainActivity.instance for
        // the current user. It is called right after each login path. There is no dialog, no token
        // and no main-thread step: the reply is only logged.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("userid", String.valueOf(MainActivity.instance.getUserId_2()))
                .add("city", MainActivity.instance.lastcity)
                .add("county", MainActivity.instance.lastcounty)
                .add("lat", String.valueOf(MainActivity.instance.lastLat))
                .add("lon", String.valueOf(MainActivity.instance.lastLon))
                .build();
        Request request = new Request.Builder()
                .url("https://app.service.example:8443/user/sendlastlocation")
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "net_sendMyLastLocation onFailure - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    Log.e(TAG, "net_sendMyLastLocation onFailure - > result : "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendMyLastLocation  -> onResponse -> result : "+ result);
            }
        });
    }

    /**************************************************************************************
     *
     *          查询用户的AI创建列表
     *
     **************************************************************************************/
    public static void net_sendGetMyAICreate(Context context){
        // Lists the current user's AI-created records through a POST form carrying userid and the
        // Authorization token, behind a waiting dialog.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("userid", String.valueOf(MainActivity.instance.getUserId_2()))
                .build();
        Request request = new Request.Builder()
                .url("https://app.service.example:8443/user/getmyaicreate")
                .post(formBody)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .build();
        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                Log.e(TAG, "net_sendGetMyAICreate onFailure - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    Log.e(TAG, "net_sendGetMyAICreate onFailure - > result : "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendGetMyAICreate  -> onResponse -> result : "+ result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dlg.dismiss();
                            handleGetMyAICreate(context, result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike many handlers here, this one parses the data field itself rather than the whole
     * response. The list is delivered only when the context is a live MyAiCreateActivity.
     */
    public static void handleGetMyAICreate(Context context, String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(MainActivity.instance, error);
            return;
        }
        Activity oldActivity = (Activity)context;
        if( oldActivity == null ){
            return;
        }
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }
        List<AiCreateInfo> list;
        list = ParseResult.parse_AiCreateInfoList( data);

        String currentActivityName = oldActivity.getClass().getSimpleName();
        if( currentActivityName.equals("MyAiCreateActivity")){
            MyAiCreateActivity activity = (MyAiCreateActivity) context;
            activity.setAiCreateInfoList(list);
        }
    }

    /**************************************************************************************
     *
     *          删除自己的AI创建记录
     *
     **************************************************************************************/
    public static void net_sendDeleteAiCreate(Context context, long id){
        // Deletes one of the user's AI-created records by id through an authorized POST, behind a
        // waiting dialog.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("id", String.valueOf(id))
                .build();
        Request request = new Request.Builder()
                .url("https://app.service.example:8443/user/deletemyaicreate")
                .post(formBody)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .build();
        Dialog dlg = MainActivity.instance.showNetWaiting(context);
        if( dlg == null){
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                Log.e(TAG, "net_sendDeleteAiCreate onFailure - > result : "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( response.code() != 200){
                    dlg.dismiss();
                    Log.e(TAG, "net_sendDeleteAiCreate onFailure - > result : "+response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendDeleteAiCreate  -> onResponse -> result : "+ result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dlg.dismiss();
                            handleDeleteAiCreate(context, result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * On success, data is expected to be a number in text, e.g. "42" becomes 42L, and is passed to
     * delAiCreateInfoList. Text that is not numeric makes Long.parseLong throw a
     * NumberFormatException, which the caller's JSONException catch does not cover.
     */
    public static void handleDeleteAiCreate(Context context, String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if( code.equals("1") ){
            String error = jsonObject.getString("message");
            MainActivity.instance.showToast(MainActivity.instance, error);
            return;
        }
        Activity oldActivity = (Activity)context;
        if( oldActivity == null ){
            return;
        }
        if( oldActivity.isFinishing() || oldActivity.isDestroyed()){
            return;
        }

        String currentActivityName = oldActivity.getClass().getSimpleName();
        if( currentActivityName.equals("MyAiCreateActivity")){
            MyAiCreateActivity activity = (MyAiCreateActivity) context;
            activity.delAiCreateInfoList( Long.parseLong(data));
        }
    }


}

/*
 * Fetches reference data over HTTP GET with the shared OkHttp client: house categories, resource
 * version strings, districts and streets, streets and residential compounds of a county,
 * nationwide province/city/county data, city metro lines, a metro-existence flag, city center
 * coordinates and highlight tags. Each net_ method builds a query URL and enqueues the call, and
 * on success usually posts the body to the main looper, where a parse method reads the code/data
 * JSON envelope into lists. Results are stored in fields of MainActivity.instance or handed to the
 * activity passed as context. Several requests are guarded by isRunning flags on
 * MainActivity.instance; each flag is set before enqueueing and cleared on network failure, on a
 * non-success status, or on the main thread just before parsing. A successful category load
 * schedules the version check half a second later, and that check re-fetches streets, geography,
 * metro and highlights whose version strings differ from the saved ones.
 */
package com.example.haoduofang;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.example.haoduofang.ui.community.CommunityActivity;
import com.example.haoduofang.ui.home.HomeFragment;
import com.example.haoduofang.ui.issu.HouseRelationshipActivity;
import com.example.haoduofang.ui.issu.IssuFragment;
import com.example.haoduofang.ui.pojo.Category;
import com.example.haoduofang.ui.pojo.MapLocation;
import com.example.haoduofang.ui.pojo.Metro;
import com.example.haoduofang.ui.pojo.UpdateResource;
import com.example.haoduofang.ui.search.SearchResultActivity;
import com.example.haoduofang.util.DeviceInfo;
import com.example.haoduofang.util.FileUtil;
import com.example.haoduofang.util.FormatUtil;
import com.example.haoduofang.util.ParseResult;
import com.example.haoduofang.util.UrlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class holds no state of its own; shared results and busy flags
 * live in fields of MainActivity.instance, which the methods read and write directly.
 */
public class NetGetGeography {
    /**
     * Log tag for most messages here; a few highlight failures are logged under literal tags
     * instead.
     */
    private static final String TAG="NetGetGeography";


/********************************************************************************************************************/
//    获取支持一手、二手房、分类
public static void net_sendGetCategoryAll(Context context) {
    // Requests the full category list. While the busy flag is set, a second call is dropped rather
    // than queued. The flag is cleared on network failure, on a non-200 status, or on the main
    // thread just before parsing, so a later call can run again.
    if(MainActivity.instance.isRunningGetCategoryAll){
        Log.e(TAG,"net_sendGetCategoryAll isRunningGetCategoryAll");
        return ;
    }
    // Set before enqueueing, so any call made while this request is pending returns early.
    MainActivity.instance.isRunningGetCategoryAll=true;
    OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
    // With no userInfo the query carries userid 0, and the request is still sent.
    long myid = MainActivity.instance.userInfo != null ? MainActivity.instance.userInfo.id : 0;
    Map<String, Long> map = new HashMap<>();
    map.put("userid", myid);
    String url= UrlUtil.attachParamsLong("https://server.example:8443/category/listall", map);
    Request request = new Request.Builder()
            .url(url)
            .method("GET",null)
            .addHeader("Accept","application/json;odata=verbose")
            .build();
    // enqueue runs these callbacks on an OkHttp worker thread. For that reason the body is read
    // here, but it is handled through a Handler bound to the main looper.
    okHttpClient.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            MainActivity.instance.isRunningGetCategoryAll=false;
            Log.e(TAG,"net_sendGetCategoryAll onFailure - > result : "+e.toString());
        }
        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            // Only status 200 counts as success; any other code, including other 2xx codes, is
            // logged and the response is dropped.
            if(response.code()!=200){
                MainActivity.instance.isRunningGetCategoryAll=false;
                Log.e(TAG,"net_sendGetCategoryAll onResponse -> result 失败: " + response );
                return ;
            }
            // The body is read in full on the worker thread, and only this string is passed to the
            // main thread.
            final String result=response.body().string();
            Log.v(TAG,"net_sendGetCategoryAll onResponse -> result : "+result);
            //在主线程中处理 UI 更新
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Cleared before parsing, so a JSONException thrown by the handler still
                    // leaves the flag reset.
                    MainActivity.instance.isRunningGetCategoryAll=false;
                    try {
                        handleGetCategoryAll(context,result);
                    } catch (JSONException e) {
                        // A malformed body is rethrown unchecked and surfaces as an uncaught
                        // exception on the main thread.
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    });
}
    /**
     * Runs on the main thread. It refreshes the shared category lists, then the top-level fragment
     * that is showing, then schedules the resource version check. When parsing yields no list it
     * returns before both steps, so a failed category load never starts the version check.
     */
    public static void handleGetCategoryAll(Context context,String result) throws JSONException {
        if(!parseResult_for_CategoryAll(result))return ;
        // The fragment is matched by simple class name, so only HomeFragment and IssuFragment are
        // refreshed; with any other fragment only the delayed version check runs.
        String classname=MainActivity.instance.currentFragment.getClass().getSimpleName();
        if(classname.equals("HomeFragment")){
            HomeFragment homeFragment=(HomeFragment)MainActivity.instance.currentFragment;
            // Home articles are fetched only when that list is empty, so reloading categories does
            // not refetch articles already shown.
            if(homeFragment.isEmptyArticleHomepage()){
                homeFragment.net_sendGetArticleHomepage(true);
            }
            homeFragment.showCategoryHome();
            homeFragment.showCategoryOne();
        }else if(classname.equals("IssuFragment")){
            IssuFragment issuFragment=(IssuFragment) MainActivity.instance.currentFragment;
            issuFragment.showAll();
        }
        //休眠0.5秒，再查询
        Handler handler = new Handler();
        // A Handler built without a looper binds to the current thread, which is the main thread
        // because this method runs from a main-looper post; the version check starts 500 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 在这里执行延时操作
                net_checkNeedUpdateResource(context);
            }
        }, 500);
    }
    /**
     * Rebuilds the three shared category lists. Every entry goes into categoryAllList and also
     * into exactly one of categoryOneList or categoryTwoList, chosen by categoryid. Returns false
     * and leaves the old lists untouched when ParseResult yields null.
     */
    public static boolean parseResult_for_CategoryAll(String result) throws JSONException {
        List<Category> list=ParseResult.parseResultToCategoryList(result);
        if(list==null)return false;
        // New list objects replace the old ones, so code still holding a previous list reference
        // keeps the old contents.
        MainActivity.instance.categoryAllList=new ArrayList<>();
        MainActivity.instance.categoryOneList=new ArrayList<>();
        MainActivity.instance.categoryTwoList=new ArrayList<>();
        for(int i=0;i<list.size();i++){
            Category category=list.get(i);
            MainActivity.instance.categoryAllList.add(category);
            // Split at 100. For example, categoryid 57 goes to categoryOneList, while 100 and 250
            // go to categoryTwoList. Each list keeps the server's order.
            if(category.categoryid<100){
                MainActivity.instance.categoryOneList.add(category);
            }else{
                MainActivity.instance.categoryTwoList.add(category);
            }
        }
        return true;
    }
/********************************************************************************************************************/
//    检查资源更新
public static void net_checkNeedUpdateResource(Context context) {
    // Asks the server for the current version strings of the app, geography, metro and highlight
    // data, sending the user id plus device brand and model. It has no busy flag, so each call
    // sends a request.
    OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
    long myid = MainActivity.instance.userInfo != null ? MainActivity.instance.userInfo.id : 0;
    Map<String, Object> map = new HashMap<>();
    map.put("userid", myid);
    map.put("brand", DeviceInfo.getDeviceBrand());
    map.put("model", DeviceInfo.getDeviceModel());
    String url= UrlUtil.attachParamsObject("https://server.example:8443/category/checkupdateresource", map);
    Request request = new Request.Builder()
            .url(url)
            .method("GET",null)
            .addHeader("Accept","application/json;odata=verbose")
            .build();
    okHttpClient.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            Log.e(TAG,"net_checkNeedUpdateResource onFailure - > result : "+e.toString());
        }
        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            // Failures are only logged; none of the cached version fields change.
            if(response.code()!=200){
                Log.e(TAG,"net_checkNeedUpdateResource onResponse -> result 失败: " + response );
                return ;
            }
            final String result=response.body().string();
            Log.v(TAG,"net_checkNeedUpdateResource onResponse -> result : "+result);
            //在主线程中处理 UI 更新
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        handleNeedUpdateResource(context,result);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    });
}
    /**
     * Compares each version from the server with the one cached on MainActivity and starts a
     * re-fetch for each part that differs. A missing field makes getString throw, and the caller
     * rethrows that as an unchecked exception.
     */
    public static void handleNeedUpdateResource(Context context,String result) throws JSONException {
        JSONObject json=new JSONObject(result);
        String code=json.getString("code");
        String data=json.getString("data");
        // On code "1" this returns silently, whereas the other parsers in this class show the
        // server message for that code.
        if(code.equals("1"))return;
        JSONObject jsonobj=new JSONObject(data);
        UpdateResource obj=new UpdateResource();
        obj.appurl=jsonobj.getString("appurl");
        obj.appversioncode=jsonobj.getString("appversioncode");
        obj.appversionname=jsonobj.getString("appversionname");
        obj.appversionnote=jsonobj.getString("appversionnote");
        obj.geographyversion=jsonobj.getString("geographyversion");
        obj.metroversion=jsonobj.getString("metroversion");
        obj.highlightsversion=jsonobj.getString("highlightsversion");
        obj.ResetString();

        // An empty app version code skips the app update check entirely.
        if(!obj.appversioncode.isEmpty()){
         if(FormatUtil.isNewVersionAvailable(MainActivity.instance.getAppVersion(), obj.appversioncode)){
                // 服务器版本号比本地版本号高
                //延时0.2秒,再弹出android更新对话框
                Handler handler = new Handler();
                // The update dialog is posted 200 ms later instead of being shown at once; the
                // runnable captures obj, so it shows the values from this response.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 在这里执行延时操作
                        MainActivity.instance.showUpdateNewAppVersion(obj.appversioncode,obj.appurl,obj.appversionnote);
                    }
                }, 200);
            }
        }
        //重新获取 省市区街道
        if(!obj.geographyversion.equals(MainActivity.instance.geographyversion)){
            // The comparison is plain string equality, not ordering, so any difference triggers a
            // reload, including an older server value or an empty cached one. Both the current
            // city's districts and streets and the nationwide geography are fetched, each under
            // its own busy flag.
            Log.v(TAG,"省、市、区、街道数据库更新...");
            net_sendGetStreetAll(context,MainActivity.instance.getCityName());
            net_sendGetGeographyAll();
        }
        //重新获取 本市的地铁
        if(!obj.metroversion.equals(MainActivity.instance.metroversion)){
            // Same string-equality rule; only the current city's metro list is fetched.
            Log.v(TAG,"本市地铁数据库更新...");
            net_sendGetCityMetro(context,MainActivity.instance.getCityName());
        }
        //重新获取 常用亮点
        if(!obj.highlightsversion.equals(MainActivity.instance.highlightsversion)){
            // Same rule for highlight tags; net_getHighlightsCommonUse saves the new version only
            // after it has parsed the list.
            Log.v(TAG,"常用亮点数据库更新...");
            net_getHighlightsCommonUse(context);
        }
    }
/********************************************************************************************************************/
//    获取本市的行政区、街道
public static void net_sendGetStreetAll(Context context,String cityname) {
    // Fetches the districts and streets of one city. The busy flag is shared across cities, so a
    // request for a second city is dropped while the first is pending.
    if(MainActivity.instance.isRunningGetStreet){
        Log.e(TAG,"net_sendGetStreetAll isRunningGetStreet");
        return ;
    }
    MainActivity.instance.isRunningGetStreet=true;
    OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
    long myid = MainActivity.instance.userInfo != null ? MainActivity.instance.userInfo.id : 0;
    Map<String, Object> map = new HashMap<>();
    map.put("cityname", cityname);
    String url= UrlUtil.attachParamsObject("https://server.example:8443/category/liststreetall", map);
    Request request = new Request.Builder()
            .url(url)
            .method("GET",null)
            .addHeader("Accept","application/json;odata=verbose")
            .build();
    // The reply is delivered later to whatever context was passed in, so the caller picks the
    // receiving screen by the context it supplies.
    okHttpClient.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            MainActivity.instance.isRunningGetStreet=false;
            Log.e(TAG,"net_sendGetStreetAll onFailure - > result : "+e.toString());
        }
        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            // Only status 200 is accepted, and the flag is released before returning.
            if(response.code()!=200){
                MainActivity.instance.isRunningGetStreet=false;
                Log.e(TAG,"net_sendGetStreetAll onResponse -> result 失败: " + response );
                return ;
            }
            final String result=response.body().string();
            Log.v(TAG,"net_sendGetStreetAll onResponse -> result : "+result);
            int len=result.length();
            //在主线程中处理 UI 更新
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Cleared before parsing, so a parse exception does not block later street
                        // requests.
                        MainActivity.instance.isRunningGetStreet=false;
                        parseResult_for_Street(context,result);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    });
}
    /**
     * Reads the code/data envelope. On code "1" it shows the server message as a toast and stops.
     * Otherwise the items array holds total1 district entries followed by total2 street entries.
     * These are split by index into two new lists, which are delivered according to the activity
     * passed as context.
     */
    public static void parseResult_for_Street(Context context,String result) throws JSONException {
        JSONObject json=new JSONObject(result);
        String code=json.getString("code");
        String data=json.getString("data");
        if(code.equals("1")){//msg
            String message=json.getString("message");
            MainActivity.instance.showToast(context,message);
            return ;
        }
        JSONObject jsonobj=new JSONObject(data);
        // The totals arrive as strings and go through Integer.parseInt, so a non-numeric value
        // throws NumberFormatException rather than JSONException.
        int total1=Integer.parseInt(jsonobj.getString("total1"));
        int total2=Integer.parseInt(jsonobj.getString("total2"));
        int total=total1+total2;
        JSONArray jsonArray=jsonobj.getJSONArray("items");
        List<Category> cityAreaList=new ArrayList<>();
        List<Category> streetAllList=new ArrayList<>();
        // The loop runs to total1+total2, not to the array length. With total1=3 and total2=5,
        // indices 0-2 become districts and 3-7 streets. An array shorter than 8 makes getString
        // throw, and entries after index 7 are ignored.
        for (int i = 0; i < total; i++) {
            String item=jsonArray.getString(i);
            Category category=ParseResult.parse_Category(item);
            if(i<total1){
                cityAreaList.add(category);
            }else{
                streetAllList.add(category);
            }
        }

        // The context must be an Activity for this cast; delivery then depends on its simple class
        // name.
        Activity currentActivity =(Activity) context;
        String classname=currentActivity.getClass().getSimpleName();
        switch (classname){
            case "MainActivity":
                // For MainActivity the lists become the app-wide district and street lists, and
                // the raw response text, not the parsed lists, is written to my_files/street.txt.
                MainActivity.instance.mycityAreaList=cityAreaList;
                MainActivity.instance.streetAllList=streetAllList;
                //保存到本地文件
                FileUtil.writeInternalTextFile(MainActivity.instance,"my_files/street.txt",result);
                break;
            // SearchResultActivity receives the two lists directly and nothing is written to a
            // file. For any other activity name the parsed result is discarded.
            case"SearchResultActivity":
                ((SearchResultActivity)currentActivity).setAreaStreet(cityAreaList,streetAllList);
                break;
        }
    }
/********************************************************************************************************************/
//    获取县区的小区
    public static void net_sendGetVillageAll(Context context,String cityname,String countyname,List<Category> streetList,List<Category> villageList) {
        // Fetches the streets and residential compounds of one county. It has no busy flag. The
        // caller owns streetList and villageList, and results are appended on the main thread
        // without clearing, so repeated calls with the same lists accumulate entries.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        long myid = MainActivity.instance.userInfo != null ? MainActivity.instance.userInfo.id : 0;
        Map<String, Object> map = new HashMap<>();
        map.put("cityname", cityname);
        map.put("countyname", countyname);
        String url= UrlUtil.attachParamsObject("https://server.example:8443/category/listvillageall", map);
        Request request = new Request.Builder()
                .url(url)
                .method("GET",null)
                .addHeader("Accept","application/json;odata=verbose")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG,"net_sendGetVillageAll onFailure - > result : "+e.toString());
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Non-200 replies are only logged; the caller's lists stay as they were and the
                // screen is not refreshed.
                if(response.code()!=200){
                    Log.e(TAG,"net_sendGetVillageAll onResponse -> result 失败: " + response );
                    return ;
                }
                final String result=response.body().string();
                Log.v(TAG,"net_sendGetVillageAll onResponse -> result : "+result);
                //在主线程中处理 UI 更新
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            parseResult_for_Village(context,result,streetList,villageList);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }
    /**
     * Uses the same envelope and index split as the street parser: the first total1 items are
     * appended to streetList and the rest to villageList. On code "1" it shows the toast and
     * returns without refreshing. Otherwise the context must be a HouseRelationshipActivity.
     */
    public static void parseResult_for_Village(Context context,String result,List<Category> streetList,List<Category> villageList) throws JSONException {
        JSONObject json=new JSONObject(result);
        String code=json.getString("code");
        String data=json.getString("data");
        if(code.equals("1")){//msg
            String message=json.getString("message");
            MainActivity.instance.showToast(context,message);
            return ;
        }
        JSONObject jsonobj=new JSONObject(data);
        int total1=Integer.parseInt(jsonobj.getString("total1"));
        int total2=Integer.parseInt(jsonobj.getString("total2"));
        int total=total1+total2;
        JSONArray jsonArray=jsonobj.getJSONArray("items");
        // With total1=2 and total2=4, items 0-1 are appended to streetList and items 2-5 to
        // villageList.
        for (int i = 0; i < total; i++) {
            String item=jsonArray.getString(i);
            Category category=ParseResult.parse_Category(item);
            if(i<total1){
                streetList.add(category);
            }else{
                villageList.add(category);
            }
        }
        // The street control is refreshed only after both lists are filled, so it sees the whole
        // reply at once.
        HouseRelationshipActivity houseRelationshipActivity=(HouseRelationshipActivity) context;
        houseRelationshipActivity.showStreetControl();
    }
/********************************************************************************************************************/
//    获取城市的地理位置信息：省、市、市辖、县级市、县、街道、自治州、区
public static void net_sendGetGeographyAll() {
    // Fetches nationwide province, city and county data under its own busy flag, which is released
    // the same way as the other guarded requests.
    if(MainActivity.instance.isRunningGetGeography){
        Log.e(TAG,"net_sendGetGeographyAll isRunningGetGeography");
        return ;
    }
    MainActivity.instance.isRunningGetGeography=true;
    OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
    long myid = MainActivity.instance.userInfo != null ? MainActivity.instance.userInfo.id : 0;
    Map<String, Long> map = new HashMap<>();
    map.put("userid", myid);
    String url= UrlUtil.attachParamsLong("https://server.example:8443/category/listaeographyall", map);
    Request request = new Request.Builder()
            .url(url)
            .method("GET",null)
            .addHeader("Accept","application/json;odata=verbose")
            .build();
    okHttpClient.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            MainActivity.instance.isRunningGetGeography=false;
            Log.e(TAG,"net_sendGetGeographyAll onFailure - > result : "+e.toString());
        }
        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            if(response.code()!=200){
                MainActivity.instance.isRunningGetGeography=false;
                Log.e(TAG,"net_sendGetGeographyAll onResponse -> result 失败: " + response );
                return ;
            }
            final String result=response.body().string();
            int len=result.length();
            Log.v(TAG,"net_sendGetGeographyAll onResponse -> result : "+result);
            //在主线程中处理 UI 更新
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The steps run in this order: clear the flag, write the raw text to
                        // my_files/geography.txt, rebuild the lists, then parse and save the
                        // version. Because the file is written first, even a code "1" reply is
                        // cached. In that case an empty version is saved, so the next check again
                        // sees a difference from any non-empty server version. If the list parse
                        // throws, the version is not saved, but the file has already been written.
                        MainActivity.instance.isRunningGetGeography=false;
                        //保存到本地文件
                        FileUtil.writeInternalTextFile(MainActivity.instance,"my_files/geography.txt",result);
                        parseResult_for_Geography(result);
                        //保存地理位置版本号
                        MainActivity.instance.geographyversion=parseGeographyVersion(result);
                        MainActivity.instance.saveGeographyVersion();
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    });
}
    /**
     * Reads data.version from the same response the geography lists come from. On code "1" it
     * shows the message as a toast and returns an empty string.
     */
    public static String parseGeographyVersion(String result) throws JSONException {
        JSONObject json=new JSONObject(result);
        String code=json.getString("code");
        String data=json.getString("data");
        if(code.equals("1")){//msg
            String message=json.getString("message");
            MainActivity.instance.showToast(MainActivity.instance,message);
            return "";
        }
        JSONObject jsonobj=new JSONObject(data);
        String version=jsonobj.getString("version");
        // The text "null" is mapped to an empty string, so a null version on the server is stored
        // as empty.
        if(version.equals("null"))version="";
        return version;
    }
    /**
     * Rebuilds provinceList, cityList and countyList from one items array. The array is laid out
     * as total1 entries for the first list, then total2 city entries, then total3 county entries,
     * split by index.
     */
    public static void parseResult_for_Geography(String result) throws JSONException {
        JSONObject json=new JSONObject(result);
        String code=json.getString("code");
        String data=json.getString("data");
        if(code.equals("1")){//msg
            String message=json.getString("message");
            MainActivity.instance.showToast(MainActivity.instance,message);
            return ;
        }
        JSONObject jsonobj=new JSONObject(data);
        int total1=Integer.parseInt(jsonobj.getString("total1"));
        int total2=Integer.parseInt(jsonobj.getString("total2"));
        int total3=Integer.parseInt(jsonobj.getString("total3"));
        // Example: totals of 5, 10 and 20 send indices 0-4 to the first branch, 5-14 to cityList
        // and 15-34 to countyList. As in the street parser, an array shorter than 35 makes
        // getString throw.
        int total=total1+total2+total3;
        JSONArray jsonArray=jsonobj.getJSONArray("items");
        // The lists are replaced before the loop, so an exception partway through leaves them
        // partly filled instead of keeping the old data.
        MainActivity.instance.provinceList=new ArrayList<>();
        MainActivity.instance.cityList=new ArrayList<>();
        MainActivity.instance.countyList=new ArrayList<>();
        for (int i = 0; i < total; i++) {
            String item=jsonArray.getString(i);
            Category category=ParseResult.parse_Category(item);
            if(i<total1){
                // Only entries whose categoryid is a multiple of 10000 have their long official
                // names shortened. For example, id 450000 (remainder 0) is checked, while 450100
                // (remainder 100) keeps its name unchanged.
                if(category.categoryid%10000==0){
                    if(category.name.equals("新疆维吾尔自治区"))category.name="新疆";
                    else if(category.name.equals("内蒙古自治区"))category.name="内蒙古";
                    else if(category.name.equals("西藏自治区"))category.name="西藏";
                    else if(category.name.equals("宁夏回族自治区"))category.name="宁夏";
                    else if(category.name.equals("广西壮族自治区"))category.name="广西";
                    else if(category.name.equals("香港特别行政区"))category.name="香港";
                    else if(category.name.equals("澳门特别行政区"))category.name="澳门";
                }
                // This filter applies to every entry in the first segment and runs after the
                // renaming. Entries renamed to the two short forms checked here, and entries with
                // the third name, are left out of provinceList and not added to any other list.
                if (!category.name.equals("香港") && !category.name.equals("澳门") && !category.name.equals("台湾省")) {
                    MainActivity.instance.provinceList.add(category);
                }
            }else if(i<total1+total2){
                MainActivity.instance.cityList.add(category);
            }else{
                MainActivity.instance.countyList.add(category);
            }
        }
    }
/********************************************************************************************************************/
//获取城市的地铁数据
public static void net_sendGetCityMetro(Context context,String cityname) {
    // Fetches the metro lines of one city. The busy flag is shared by every screen that calls
    // this, so a request from a second screen is dropped while another is pending.
    if(MainActivity.instance.isRunningGetCityMetro){
        Log.e(TAG,"net_sendGetCityMetro isRunningGetCityMetro");
        return ;
    }
    MainActivity.instance.isRunningGetCityMetro=true;
    OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
    Map<String, Object> map = new HashMap<>();
    map.put("cityname", cityname);
    String url= UrlUtil.attachParamsObject("https://server.example:8443/metro/listcity", map);
    Request request = new Request.Builder()
            .url(url)
            .method("GET",null)
            .addHeader("Accept","application/json;odata=verbose")
            .build();
    okHttpClient.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            MainActivity.instance.isRunningGetCityMetro=false;
            Log.e(TAG,"net_sendGetCityMetro onFailure - > result : "+e.toString());
        }
        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            if(response.code()!=200){
                MainActivity.instance.isRunningGetCityMetro=false;
                Log.e(TAG,"net_sendGetCityMetro onResponse -> result 失败: " + response );
                return ;
            }
            final String result=response.body().string();
            Log.v(TAG,"net_sendGetCityMetro onResponse -> result : "+result);
            //在主线程中处理 UI 更新
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Cleared before parsing. The parsed list then goes to the activity passed as
                    // context, chosen by its simple class name.
                    MainActivity.instance.isRunningGetCityMetro=false;
                    try {
                        List<Metro> metros=ParseResult.parseMetro(result);
                        Activity activity=(Activity) context;
                        String classname=activity.getClass().getSimpleName();
                        switch(classname){
                            case "MainActivity":
                                // Only the MainActivity case stores the list app-wide, saves the
                                // metro version and writes the raw text to my_files/metro.txt. The
                                // two screen cases just receive the parsed list, and any other
                                // activity discards it.
                                MainActivity.instance.metroList=metros;
                                //保存地铁版本号
                                MainActivity.instance.metroversion=ParseResult.parseMetroVersion(result);
                                MainActivity.instance.saveMetroVersion();
                                //保存数据到文件
                                FileUtil.writeInternalTextFile(MainActivity.instance,"my_files/metro.txt",result);
                                break;
                            case "HouseRelationshipActivity":
                                Handler handler = new Handler(Looper.getMainLooper());
                                ((HouseRelationshipActivity) context).setMetroCurrentCityList(metros);
                                break;
                            case "SearchResultActivity":
                                ((SearchResultActivity) context).setMetroCurrentCityList(metros);
                                break;
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    });
}
/********************************************************************************************************************/
//检查是否存在地铁
    public static void net_sendGetCheckExsitMetro(Context context,String cityname) {
        // Asks whether a city has a metro. It is the only request in this class that sends the
        // login token, in an Authorization header.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> map = new HashMap<>();
        map.put("cityname", cityname);
        String url= UrlUtil.attachParamsObject("https://server.example:8443/metro/chechexsit", map);
        Request request = new Request.Builder()
                .url(url)
                .method("GET",null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept","application/json;odata=verbose")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG,"net_sendGetCheckExsitMetro onFailure - > result : "+e.toString());
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A non-200 reply is only logged and no result is delivered.
                if(response.code()!=200){
                    Log.e(TAG,"net_sendGetCheckExsitMetro onResponse -> result 失败: " + response );
                    return ;
                }
                final String result=response.body().string();
                Log.v(TAG,"net_sendGetCheckExsitMetro -> onResponse -> result : "+result);
                try {
                    // The parsed flag is passed straight to the dispatcher below.
                    boolean bExsitMetro=ParseResult.parse_CheckExsitMetro(result);
                    resultToCheckExsitMetro(context,bExsitMetro);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
    /**
     * Delivers the flag according to the activity's simple class name; only CommunityActivity
     * receives it, and for any other caller the result is dropped.
     */
    public static void resultToCheckExsitMetro(Context context,boolean bExsitMetro){
        Activity activity=(Activity)context;
        String classname=activity.getClass().getSimpleName();
        switch(classname){
            case "CommunityActivity":
                ((CommunityActivity)activity).setCheckExsitMetro(bExsitMetro);
                break;
        }
    }
/********************************************************************************************************************/
//    获取城市中心经纬度
    public static void net_sendGetCityLatLonByCityName(String cityName) {
        // Looks up a city's center latitude and longitude by name. It has no busy flag, so
        // overlapping lookups for different cities can each return.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> map = new HashMap<>();
        map.put("city", cityName);
        String url= UrlUtil.attachParamsObject("https://server.example:8443/city/getlatlon", map);
        Request request = new Request.Builder()
                .url(url)
                .method("GET",null)
                .addHeader("Accept","application/json;odata=verbose")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG,"net_sendGetCityLatLonByCityName onFailure - > result : "+e.toString());
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if(response.code()!=200){
                    Log.e(TAG,"net_sendGetCityLatLonByCityName onResponse -> result 失败: " + response );
                    return ;
                }
                final String result=response.body().string();
                Log.v(TAG,"net_sendGetCityLatLonByCityName -> onResponse -> result : "+result);
                MapLocation location=ParseResult.parse_CityLatLon(result);
                // When parse_CityLatLon returns null, nothing is updated.
                if (location == null) return;
                //只在返回的城市与当前城市一致时更新
                if(MainActivity.instance.cityname.equals(location.name)){
                    // Because the reply's city name is checked against the city that is current
                    // when the reply arrives, a reply for a city switched away from during the
                    // request is ignored.
                    MainActivity.instance.setCityLatLon(location.lat,location.lon);
                }
            }
        });
    }
/********************************************************************************************************************/
//    获取常用亮点
public static void net_getHighlightsCommonUse(Context context) {
    // Fetches the commonly used highlight tags. Here any 2xx status counts as success through
    // isSuccessful, while the requests above accept only 200.
    if(MainActivity.instance.isRunningGetHighlightsCommonUse){
        Log.e(TAG,"net_getHighlightsCommonUse isRunningGetHighlightsCommonUse");
        return ;
    }
    MainActivity.instance.isRunningGetHighlightsCommonUse=true;
    OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
    Request request = new Request.Builder()
            .url("https://server.example:8443/highlights/listcommonuse")
            .method("GET", null)
            .addHeader("Accept", "application/json;odata=verbose")
            .build();
    okHttpClient.newCall(request)
            .enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    MainActivity.instance.isRunningGetHighlightsCommonUse=false;
                    Log.e("net_getHighlightsCommonUse OkHttp", "请求失败：" + e.getMessage());
                }
                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if (response.isSuccessful()) {
                        final String result = response.body().string();
                        Log.v(TAG,"net_getHighlightsCommonUse -> result：" + result);
                        //在主线程中处理 UI 更新
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The steps run in this order: clear the flag, rebuild the list,
                                // parse and save the version, then write the raw text to
                                // my_files/highlights.txt. Both parsers catch JSONException
                                // themselves, so a malformed JSON body does not stop the version
                                // save or the file write.
                                MainActivity.instance.isRunningGetHighlightsCommonUse=false;
                                parseResult_for_Highlights(context,result);
                                //保存常用亮点版本号
                                MainActivity.instance.highlightsversion=parseHighlightsVersion(result);
                                MainActivity.instance.saveHighlightsversion();
                                //保存数据到文件
                                FileUtil.writeInternalTextFile(MainActivity.instance,"my_files/highlights.txt",result);
                            }
                        });
                    } else {
                        // On a non-2xx status the flag is released here, because nothing is posted
                        // to the main thread.
                        MainActivity.instance.isRunningGetHighlightsCommonUse=false;
                        Log.e("NetGetGeography", "net_getHighlightsCommonUse fail 状态码：" + response.code());
                    }
                }
            });
}
    /**
     * Fetches the highlight categories into hightlightsCategory under its own busy flag. The flag
     * is cleared on failure, on a non-2xx status, or on the main thread before parsing.
     */
    public static void net_getHighlightsCategory(Context context) {
        if(MainActivity.instance.isRunningGetHighlightsCategory){
            Log.e(TAG,"net_getHighlightsCategory isRunningGetHighlightsCategory");
            return ;
        }
        MainActivity.instance.isRunningGetHighlightsCategory=true;
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Request request = new Request.Builder()
                .url("https://server.example:8443/highlights/gethighlightcategory")
                .method("GET", null)
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        MainActivity.instance.isRunningGetHighlightsCategory=false;
                        Log.e("NetGetGeography", "请求失败：" + e.getMessage());
                    }
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        if (response.isSuccessful()) {
                            final String result = response.body().string();
                            Log.v(TAG,"net_getHighlightsCategory -> result：" + result);
                            //在主线程中处理 UI 更新
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Cleared before parsing, so a parse exception does not block
                                    // later category requests.
                                    MainActivity.instance.isRunningGetHighlightsCategory=false;
                                    try {
                                        parseHighlightsCategory(context,result);
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            });
                        } else {
                            MainActivity.instance.isRunningGetHighlightsCategory=false;
                            Log.e("NetGetGeography", "net_getHighlightsCategory fail 状态码：" + response.code());
                        }
                    }
                });
    }
    /**
     * Replaces hightlightsCategory only when ParseResult returns a list; on null the previous list
     * stays.
     */
    public static void parseHighlightsCategory(Context context,String result) throws JSONException {
        List<Category> list=ParseResult.parseResultToCategoryList(result);
        if(list==null)return ;
        MainActivity.instance.hightlightsCategory=list;
    }
    /**
     * Fetches every highlight into hightlightsAll. It has no busy flag, so each call sends a
     * request, and each non-null reply replaces the list; the last one parsed wins.
     */
    public static void net_getHighlightsAll(Context context) {
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Request request = new Request.Builder()
                .url("https://server.example:8443/highlights/gethighlightsall")
                .method("GET", null)
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        Log.e("NetGetGeography", "请求失败：" + e.getMessage());
                    }
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        // Any 2xx reply is parsed on the main thread; other statuses are only
                        // logged.
                        if (response.isSuccessful()) {
                            final String result = response.body().string();
                            Log.v(TAG,"net_getHighlightsAll -> result：" + result);
                            //在主线程中处理 UI 更新
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        parseHighlightsAll(context,result);
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            });
                        } else {
                            Log.e("NetGetGeography", "net_getHighlightsAll fail 状态码：" + response.code());
                        }
                    }
                });
    }
    /**
     * Follows the same rule as parseHighlightsCategory: the list is replaced only when parsing
     * returns a non-null list.
     */
    public static void parseHighlightsAll(Context context,String result) throws JSONException {
        List<Category> list=ParseResult.parseResultToCategoryList(result);
        if(list==null)return ;
        MainActivity.instance.hightlightsAll=list;
    }
    /**
     * Works like parseGeographyVersion, but catches JSONException itself and returns an empty
     * string, so a malformed body saves an empty highlights version. On code "1" it also shows the
     * message as a toast.
     */
    public static String parseHighlightsVersion(String result) {
        try {
            JSONObject json=new JSONObject(result);
            String code=json.getString("code");
            String data=json.getString("data");
            if(code.equals("1")){
                String message=json.getString("message");
                MainActivity.instance.showToast(MainActivity.instance,message);
                return "";
            }
            JSONObject jsonobj=new JSONObject(data);
            String version=jsonobj.getString("version");
            if(version.equals("null"))version="";
            return version;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Resets highlightsCommonuse to a new empty list first. A code "1" reply, a zero total or a
     * JSON error therefore leaves it empty, or partly filled if the error occurs mid-loop, rather
     * than keeping the old tags.
     */
    public static void parseResult_for_Highlights(Context context,String result){
        try {
            MainActivity.instance.highlightsCommonuse=new ArrayList<>();
            JSONObject json=new JSONObject(result);
            String code=json.getString("code");
            String data=json.getString("data");
            if(code.equals("1")){//msg
                String message=json.getString("message");
                MainActivity.instance.showToast(context,message);
                return ;
            }
            JSONObject jsonobj=new JSONObject(data);
            int total=Integer.parseInt(jsonobj.getString("total"));
            // A total of 0 returns before items is read, so the items key is not required in that
            // case.
            if(total==0)return ;
            JSONArray jsonArray=jsonobj.getJSONArray("items");
            // total only decides whether items is read at all. The loop then takes every entry in
            // the array, whatever its length.
            for (int i = 0; i < jsonArray.length(); i++) {
                // Entries are stored as plain strings, not parsed into Category objects.
                MainActivity.instance.highlightsCommonuse.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
/********************************************************************************************************************/


}

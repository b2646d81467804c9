/*
 * Turns coordinates or a place keyword into location data by calling the Tianditu geocoder through
 * the shared OkHttp client, then hands the result to app screens. Each net_ method builds a GET
 * URL with the key from MainActivity.instance and enqueues it. Failures are only logged. On an
 * HTTP 200 the body is read, and parsing and handling are posted to the main looper, so activity
 * and fragment state is changed on the UI thread. Reverse geocoding feeds either the city state in
 * MainActivity.instance or the screen that asked for a community's location, while keyword
 * geocoding sends a point back to the asking screen. Every handler dereferences the
 * MainActivity.instance singleton, so it must exist before any call.
 */
package com.example.haoduofang;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.haoduofang.ui.community.CommunityActivity;
import com.example.haoduofang.ui.home.HomeFragment;
import com.example.haoduofang.ui.issu.HouseRelationshipActivity;
import com.example.haoduofang.ui.pojo.LocationInfo;
import com.example.haoduofang.ui.search.SearchResultActivity;
import com.example.haoduofang.util.FormatUtil;
import com.example.haoduofang.util.NetAutoUpload;
import com.example.haoduofang.util.NetHandle;
import com.example.haoduofang.util.ParseResult;
import com.example.haoduofang.util.ViewUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

/**
 * A stateless holder of static methods: all state lives in MainActivity.instance and the calling
 * activities.
 */
public class NetGetTianditu {
    private static final String TAG = "NetGetTianditu";
    //根据经纬度，获取县市代号

    public static void net_sendGetCountyByLatLon(Context context, double lat, double lon, boolean firstmsg){

        OkHttpClient client = MyApplication.getOkHttpClient();
        // Longitude comes first in postStr, and %f writes each coordinate with six decimals, so
        // lat 31.2 and lon 121.5 give 'lon':121.500000,'lat':31.200000.
        String url = String.format("https://api.tianditu.gov.cn/geocoder?postStr={'lon':%f,'lat':%f,'ver':1}&type=geocode&tk=%s",lon,lat,MainActivity.instance.API_KEY);
        final Request request = new Request.Builder()
                .url(url)
                .get()//默认就是GET请求，可以不写
                .build();
        Log.v(TAG," net_sendGetCountyByLatLon start ...");
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 錯誤
                Log.e(TAG,"net_sendGetCountyByLatLon onFailure -> result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any non-200 status closes the response and stops here, so nothing is posted and
                // no handler runs; the same holds after onFailure.
                if(response.code() != 200){
                    Log.e(TAG,"onResponse -> result 失败: " + response);
                    response.close();
                    return ;
                }
                String result = response.body().string();
                Log.v(TAG,"net_sendGetCountyByLatLon onResponse -> result : " + result);
                // The body is read on OkHttp's background thread, then parsing and handling are
                // posted to the main looper because the handlers change MainActivity and fragment
                // state.
                new Handler(Looper.getMainLooper()).post(new Runnable(){
                    @Override
                    public void run() {
                        LocationInfo locationInfo = ParseResult.parse_Location(result,lat,lon);
                        // A null parse result drops the reply without any notice.
                        if(locationInfo == null) return;
                        handleGetCityCountyByLatLon(context,locationInfo,firstmsg);
                    }
                });
            }///onResponse
        });
    }

    public static void handleGetCityCountyByLatLon(Context context, LocationInfo locationInfo,boolean firstmsg){
        // The location is stored before the city check, so the latest fix is kept even when no
        // city name is known yet and nothing else runs.
        MainActivity.instance.mCurrentLocationInfo = locationInfo;
        
        if(!MainActivity.instance.cityname.isEmpty())//判断是否获得城市名称
        {
            // firstmsg selects the full first-location handling; later fixes only save the
            // position and report it to the server.
            if(firstmsg)
            {
                handleGetCityCountyByLatLon_FirstMsg(context,locationInfo);
            }
            else
            {
            //update saveLastLatLon
                MainActivity.instance.saveLastLatLon(locationInfo.cityName,locationInfo.countyName,locationInfo.lat,locationInfo.lon);
                NetHandle.net_sendMyLastLocation();
            }
        }
    }
    public static void handleGetCityCountyByLatLon_FirstMsg(Context context,LocationInfo locationInfo){
        if(MainActivity.instance.cityname.equals(locationInfo.cityName)){//定位城市名称相同
            // This compares MainActivity's previous coordinates with the new fix through
            // FormatUtil.equalsTwoDecimal, so it must run before setCityInfo below, which
            // overwrites them. The homepage is reloaded only while MainActivity shows a
            // HomeFragment.
            if(!FormatUtil.equalsTwoDecimal(MainActivity.instance.getLat(),locationInfo.lat) ||
                    !FormatUtil.equalsTwoDecimal(MainActivity.instance.getLon(),locationInfo.lon)){
                String currentFragmentType = MainActivity.instance.currentFragment.getClass().getSimpleName();
                if(ViewUtil.checkIsInMainActivity(context) && currentFragmentType.equals("HomeFragment")){
                    Log.v(TAG,"最新位置与上一次的最后位置相差超过1km，重新获取homepage");
                    ((HomeFragment)MainActivity.instance.currentFragment).net_sendGetArticleHomepage(true);
                }
            }
            // In the same city, the new position becomes the current city info, is saved and
            // reported, and the city's adverts are requested.
            MainActivity.instance.setCityInfo(locationInfo.provinceName,locationInfo.cityName,locationInfo.countyName,locationInfo.cityCode,
                                            locationInfo.lat,locationInfo.lon);
            MainActivity.instance.saveLastLatLon(locationInfo.cityName,locationInfo.countyName,locationInfo.lat,locationInfo.lon);
            NetHandle.net_sendMyLastLocation();
            //第一次获取城市广告
            NetHandle.net_sendGetCityAdvert(context, MainActivity.instance.getCityName());
        }
        else{//不一样提醒用户是否切换城市
            // A different city is still saved and reported as the last position before the notice
            // checks, so a suppressed notice does not lose the fix.
            MainActivity.instance.saveLastLatLon(locationInfo.cityName,locationInfo.countyName,locationInfo.lat,locationInfo.lon);
            NetHandle.net_sendMyLastLocation();
            // strCancelNoticeCityName holds a city for which the switch notice is skipped.
            if(locationInfo.cityName.equals(MainActivity.instance.strCancelNoticeCityName)){//取消提示城市
                return;
            }

            String currentFragmentType = MainActivity.instance.currentFragment.getClass().getSimpleName();
            // This is used only for the log below; the decision rests on the fragment type.
            String currentActivityName = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningTasks(1).get(0).topActivity.getClassName();
            Log.v(TAG,"第一条定位消息返回：" + currentFragmentType + "," + "currentActivity:" + currentActivityName);
            // The notice is shown at once only when a HomeFragment is visible and no other dialog
            // is up. Otherwise bNofityCityChanged is set so the notice can be shown later.
            if(ViewUtil.checkIsInMainActivity(context) && currentFragmentType.equals("HomeFragment")){
                HomeFragment homefragment = (HomeFragment)MainActivity.instance.currentFragment;
                if(MainActivity.instance.isShowingOtherDialog == true)
                {
                    MainActivity.instance.bNofityCityChanged = true;
                }
                else{//显示城市切换提于提示
                    homefragment.showNofityCityChanged(context,locationInfo);
                }
            }
            else{
                MainActivity.instance.bNofityCityChanged = true;
            }
        }
    }

    //根据经纬度，获取县市代号
    public static void net_sendGetCountyLocationByLatLon(Context context, double lat, double lon,String community){

        OkHttpClient client = MyApplication.getOkHttpClient();
        // This is the same reverse-geocode request as net_sendGetCountyByLatLon; only the handling
        // of the reply differs, and it carries the community name along.
        String url = String.format("https://api.tianditu.gov.cn/geocoder?postStr={'lon':%f,'lat':%f,'ver':1}&type=geocode&tk=%s",lon,lat,MainActivity.instance.API_KEY);
        final Request request = new Request.Builder()
                .url(url)
                .get()//默认就是GET请求，可以不写
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 錯誤
                Log.e(TAG,"net_sendGetCountyLocationByLatLon onFailure -> result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() != 200){
                    Log.e(TAG,"net_sendGetCountyLocationByLatLon onResponse -> result 失败: " + response);
                    response.close();
                    return ;
                }
                String result = response.body().string();
                Log.v(TAG," net_sendGetCountyLocationByLatLon onResponse -> result : " + result);
                new Handler(Looper.getMainLooper()).post(new Runnable(){
                    @Override
                    public void run() {
                        handleGetCountyLocationByLatLon(context,lat,lon,community,result);
                    }
                });
            }///onResponse
        });
    }
    public static void handleGetCountyLocationByLatLon(Context context, double lat, double lon,String community,String strJson){
        LocationInfo locationInfo = ParseResult.parse_Location(strJson,lat,lon);
        if(locationInfo == null){
            return;
        }
        // When the province is none of the four listed names and the geocoder returned the
        // province as the city, a suffix is appended so cityName differs from provinceName. For
        // one of the four listed names the city stays unchanged.
        if((!locationInfo.provinceName.equals("北京市") && !locationInfo.provinceName.equals("上海市") && !locationInfo.provinceName.equals("天津市")
                && !locationInfo.provinceName.equals("重庆市"))
                && locationInfo.cityName.equals(locationInfo.provinceName)){
            locationInfo.cityName += "直辖";
        }
        // The upload runs for every parsed reply, whichever screen is current.
        NetAutoUpload.net_autouploadCommunityByLatLon(lat,lon,community,locationInfo.provinceName,locationInfo.cityName,locationInfo.countyName);
        //将信息反馈到各个Activity
        String currentActivityName = ((Activity)context).getClass().getSimpleName();
        // Dispatch goes by the context's simple class name. The context must be an Activity or the
        // cast throws, and any other Activity receives nothing.
        switch(currentActivityName){
            case "HouseRelationshipActivity":
                HouseRelationshipActivity houseRelationshipActivity = (HouseRelationshipActivity)context;
                houseRelationshipActivity.setLocationInfo(locationInfo);
                break;
            case "CommunityActivity":
                CommunityActivity communityActivity = (CommunityActivity)context;
                communityActivity.setLocationInfo(locationInfo);
                break;
            default:
                break;
        }
    }

    public static void net_getGeocoderByKeyword(Context context,String strCounty,String strStreet) {
        // A non-empty county takes precedence. For example, county "" and a street name searches
        // the street, and the parser later uses the same test to pick the target field.
        String keyWord = strCounty.isEmpty()?strStreet:strCounty;
        OkHttpClient client = MyApplication.getOkHttpClient();
        String url = String.format("https://api.tianditu.gov.cn/geocoder?ds={\"keyWord\":\"%s\"}&tk=%s",keyWord,MainActivity.instance.API_KEY);
        final Request request = new Request.Builder()
                .url(url)
                .get()//默认就是GET请求，可以不写
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 錯誤
                Log.e(TAG,"net_getGeocoderByKeyword onFailure -> result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() != 200){
                    Log.e(TAG,"net_getGeocoderByKeyword onResponse -> result 失败: " + response);
                    response.close();
                    return ;
                }

                final String result = response.body().string();
                Log.v(TAG,"net_getGeocoderByKeyword onResponse -> result : " + result);
                   new Handler(Looper.getMainLooper()).post(new Runnable(){
                  @Override
                  public void run() {
                        // strCounty and strStreet are passed on so the parser knows whether the
                        // point belongs to the county or the street.
                        parseGeocoderJson(context,result,strCounty,strStreet);
                  }
                });
            }///onResponse
        });
    }

    static public void parseGeocoderJson(Context context, String jsonStr,String strCounty,String strStreet){
        String strLatLon = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            // Android's getString also returns a nested object as its JSON text, so the location
            // is parsed again as an object holding lat and lon.
            strLatLon = json.getString("location");
            json = new JSONObject(strLatLon);
            double lat = json.getDouble("lat");
            double lon = json.getDouble("lon");
            String currentActivityName = ((Activity)context).getClass().getSimpleName();
            switch(currentActivityName){
                case "HouseRelationshipActivity":
                    HouseRelationshipActivity houseRelationshipActivity = (HouseRelationshipActivity)context;
                    // This matches the keyword choice: a non-empty county means the point is the
                    // county's, otherwise it is the street's.
                    if(!strCounty.isEmpty()){
                        houseRelationshipActivity.setGeoPointCounty(new GeoPoint(lat,lon));
                    }
                    else{
                        houseRelationshipActivity.setGeoPointStreet(new GeoPoint(lat,lon));
                    }
                    break;
                case "SearchResultActivity":
                    SearchResultActivity searchResultActivity = (SearchResultActivity)context;
                    // SearchResultActivity always receives the point as a county point, whichever
                    // keyword was searched.
                    searchResultActivity.setGeoPointCounty(new GeoPoint(lat,lon));
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            // Missing keys or bad JSON end here after the stack trace, so no screen receives a
            // point.
            e.printStackTrace();
        }
    }


}

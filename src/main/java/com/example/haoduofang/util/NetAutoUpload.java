/*
 * Sends three kinds of location data to a server: a community with its coordinates, a list of
 * community buildings, and a list of schools. Each uses the shared OkHttpClient from
 * MyApplication. Every method builds a POST body, enqueues it and returns at once, so nothing
 * reaches the caller. The callbacks run on OkHttp's worker threads and only log. An upload counts
 * as successful only when the status is 200 and JsonUtil.getResultCode reads "0" from the body.
 */
package com.example.haoduofang.util;

import android.util.Log;

import com.example.haoduofang.MyApplication;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetAutoUpload {
    private static final String TAG = "NetAutoUpload";

    /**
     * Unlike the two methods below, this one checks none of its strings before adding them to the
     * form.
     */
    public static void net_autouploadCommunityByLatLon(double lat, double lon, String community, String province, String city, String county)
    {
        //第一步，获取OkHttpClient对象
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();

        // Latitude and longitude travel as decimal text through String.valueOf; for example, 30.5
        // becomes "30.5".
        RequestBody requestBody = new FormBody.Builder()
                .add("province", province)
                .add("city", city)
                .add("county", county)
                .add("community", community)
                .add("lat", String.valueOf(lat))
                .add("lon", String.valueOf(lon))
                .build();
        Request request = new Request.Builder()
                .url("https://app.upload-server.example:8443/community/autouploadbylatlon")
                .addHeader("Content-Type", "application/json;charset=utf-8")
                .post(requestBody) // 使用POST方法
                .build();
        //new call方法里面，将请求封装成了任务
        Log.v(TAG, "net_autouploadCommunityByLatLon start ... ");
        // enqueue runs the call in the background, so this method returns before any response
        // arrives.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "net_autouploadCommunityByLatLon onFailure - > result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Only an exact 200 passes, so other 2xx codes are logged as failures. Closing the
                // response releases its connection, because the body is not read on this path.
                if (response.code() != 200) {
                    // 请求错误
                    Log.e(TAG, "net_autouploadCommunityByLatLon onResponse -> result 失败: " + response);
                    response.close();
                    return;
                }

                // string() reads the whole body into memory and closes the response.
                String result = response.body().string();

                // A 200 reply with an empty body, or with a result code other than "0", is logged
                // and otherwise ignored, with no retry.
                if (null == result || result.isEmpty() || (!JsonUtil.getResultCode(result).equals("0")))
                {
                    Log.e(TAG, "net_autouploadCommunityByLatLon onResponse -> result 失败: " + result);
                    return;
                }

                Log.v(TAG, "net_autouploadCommunityByLatLon onResponse 成功 ");

            }
        });
    }

    /**
     * Returns silently when province, city, county or communityList is null or empty. type is sent
     * without any check.
     */
    public static void net_autouploadCommunityBuilding(String province, String city, String county, String type, String communityList) {
        if (null == province || province.isEmpty())
            return;

        if (null == city || city.isEmpty())
            return;

        if (null == county || county.isEmpty())
            return;

        if (null == communityList || communityList.isEmpty())
            return;

        //第一步，获取OkHttpClient对象
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        // 创建MultipartBody.Builder对象
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // 设置MultipartBody的内容类型为FORM
        builder.setType(MultipartBody.FORM);
        // 添加其他参数
        builder.addFormDataPart("province", province);
        builder.addFormDataPart("city", city);
        builder.addFormDataPart("county", county);
        builder.addFormDataPart("type", type);
        // The list is sent as a text/plain file part whose field name and filename are both
        // "communitylist". Other fields are plain form parts in the same multipart/form-data body.
        builder.addFormDataPart("communitylist", "communitylist", RequestBody.create(MediaType.parse("text/plain"), communityList));
        // 构建MultipartBody
        RequestBody requestBody = builder.build();

        //第二步，构建request
        Request request = new Request.Builder()
                .url("https://app.upload-server.example:8443/community/autoupload")
                .post(requestBody)
                .build();

        //第三步
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "net_autouploadCommunityBuilding onFailure - > result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Same status handling as the lat/lon upload: anything but 200 is logged and the
                // unread response is closed.
                if (response.code() != 200) {
                    // 请求错误
                    Log.e(TAG, "net_autouploadCommunityBuilding onResponse -> result 失败: " + response);
                    response.close();
                    return;
                }

                String result = response.body().string();
                if (null == result || result.isEmpty() || (!JsonUtil.getResultCode(result).equals("0")))
                {
                    Log.e(TAG, "net_autouploadCommunityBuilding onResponse -> result 失败: " + result);
                    return;
                }
                Log.v(TAG, "net_autouploadCommunityBuilding onResponse 成功");
            }
        });
    }

    /**
     * Same shape as the building upload, with level in place of type and infolist as the required
     * list. Empty or null location fields or an empty list skip the request entirely.
     */
    public static void net_autouploadSchool(String province, String city, String county, String level, String infolist) {
        if (null == province || province.isEmpty())
            return;

        if (null == city || city.isEmpty())
            return;

        if (null == county || county.isEmpty())
            return;

        if (null == infolist || infolist.isEmpty())
            return;

        //第一步，获取OkHttpClient对象
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        // 创建MultipartBody.Builder对象
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // 设置MultipartBody的内容类型为FORM
        builder.setType(MultipartBody.FORM);
        // 添加其他参数
        builder.addFormDataPart("province", province);
        builder.addFormDataPart("city", city);
        builder.addFormDataPart("county", county);
        builder.addFormDataPart("level", level);
        // The school list goes as a text/plain file part named "infolist", with the filename also
        // "infolist".
        builder.addFormDataPart("infolist", "infolist", RequestBody.create(MediaType.parse("text/plain"), infolist));
        // 构建MultipartBody
        RequestBody requestBody = builder.build();

        //第二步，构建request
        Request request = new Request.Builder()
                .url("https://app.upload-server.example:8443/school/autoupload")
                .post(requestBody)
                .build();

        //第三步
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "net_autouploadSchool onFailure - > result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    // 请求错误
                    Log.e(TAG, "net_autouploadSchool onResponse -> result 失败: " + response);
                    response.close();
                    return;
                }

                String result = response.body().string();
                // Success again needs a non-empty body whose result code is "0"; otherwise the
                // body text is logged as a failure.
                if (null == result || result.isEmpty() || (!JsonUtil.getResultCode(result).equals("0")))
                {
                    Log.e(TAG, "net_autouploadSchool onResponse -> result 失败: " + result);
                    return;
                }
                Log.v(TAG, "net_autouploadSchool onResponse 成功");
            }
        });
    }
}

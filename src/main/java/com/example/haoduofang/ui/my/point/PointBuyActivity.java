/*
 * Lists the user's point-purchase packages, shows a discounted price for the selected one, and
 * pays for it through WeChat Pay or Alipay. onCreate starts the package request. When the reply
 * arrives, the list is filled with the middle package selected, and the payment and money panels
 * are shown. Selection sets pointValue, giveValue and mCurrentPrice, which onClick reads to ask
 * the server for an order. handleOrderInfo stores that order in myOrderInfo and starts the chosen
 * payment SDK. After an Alipay success, the order number is queried again. Every network callback
 * posts to the main looper before touching views or fields.
 */
package com.example.haoduofang.ui.my.point;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.haoduofang.MainActivity;
import com.example.haoduofang.MyApplication;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.chat.TalkSenderActivity;
import com.example.haoduofang.ui.metro.CustomAdapter;
import com.example.haoduofang.ui.pojo.MyOrderInfo;
import com.example.haoduofang.ui.pojo.UserBuyPointType;
import com.example.haoduofang.util.FormatUtil;
import com.example.haoduofang.util.ParseResult;
import com.example.haoduofang.util.ScreenUtils;
import com.example.haoduofang.util.UrlUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks through onClick, so every clickable view in onCreate shares one
 * dispatcher keyed by view id.
 */
public class PointBuyActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "PointBuyActivity";


    ListView lvUserBuyPointTypeList;
    CustomAdapter adapter;
    List<UserBuyPointType> mDataList;
    /**
     * Stays 0 until the package list loads; a payment tap before then sends 0 points.
     */
    int pointValue = 0;
    int giveValue = 0;
    ImageView ivAdvert;
    /**
     * Starting price of 300.0, which is sent as-is if a payment button is tapped before
     * showCurrentPrice has run.
     */
    double mCurrentPrice = 300.0;
    TextView tvmCurrentPrice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_point_buy);

        // INVISIBLE rather than GONE keeps the icon's space in the layout, so the header keeps its
        // shape when chat is off.
        if (MainActivity.instance.supportChat == false) {
            findViewById(R.id.iv_message).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.main).setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_background));

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_message).setOnClickListener(this);
        findViewById(R.id.tv_userserviceagreement).setOnClickListener(this);
        findViewById(R.id.btn_pay_by_wechatpay).setOnClickListener(this);
        findViewById(R.id.btn_pay_by_alipay).setOnClickListener(this);
        findViewById(R.id.iv_pay_by_wechatpay).setOnClickListener(this);
        findViewById(R.id.iv_pay_by_alipay).setOnClickListener(this);
        lvUserBuyPointTypeList = findViewById(R.id.lv_userbuypointtypelist);
        ivAdvert = findViewById(R.id.iv_advert_image);
        // The advert banner URL comes from the logged-in user's info; Glide loads it
        // asynchronously with automatic disk caching.
        String url = MainActivity.instance.userInfo.adverturl;
        Glide.with(this)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(ivAdvert);


        tvmCurrentPrice = findViewById(R.id.tv_money_count);

        // The shared WeChat client is registered only on API 33 and above. Below that the field
        // stays null, but payByWechat builds its own client, so paying does not depend on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            wechatPayRegister();

        // Package loading starts here. The payment and money panels stay hidden until
        // handleGetUserBuyPointType succeeds.
        net_sendGetUserBuyPointType(PointBuyActivity.this, MainActivity.instance.getUserId_2());

        // Edge-to-edge drawing puts content under the system bars, so the root view is padded by
        // the bar insets to keep controls reachable.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    //=========================================  微信进行支付  ======================================================
    private IWXAPI wechatApi = null;


    /**
     * Registers the app id with the WeChat SDK once, then again whenever the refresh broadcast
     * arrives, so the SDK keeps a current registration.
     */
    public void wechatPayRegister() {
        wechatApi = WXAPIFactory.createWXAPI(this, MainActivity.instance.WX_APPID, true);
        wechatApi.registerApp(MainActivity.instance.WX_APPID);
        // The three-argument registerReceiver overload that takes a flags value exists only from
        // API 26, hence this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    wechatApi.registerApp(MainActivity.instance.WX_APPID);
                }
            }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Expects the order's orderInfo string to be a JSON object holding the seven WeChat fields. A
     * missing key throws JSONException, which the main-thread runnable in net_getOrderInfo
     * rethrows as RuntimeException.
     */
    public void payByWechat(String result) throws JSONException {
        // A fresh client local to this call, which shadows the field, so a payment can be sent
        // even when wechatPayRegister never ran.
        IWXAPI wechatApi = WXAPIFactory.createWXAPI(this, MainActivity.instance.WX_APPID, true);

        JSONObject json = new JSONObject(result);


        PayReq request = new PayReq();
        request.appId = json.getString("WEIXIN_APPID");
        request.partnerId = json.getString("partnerid");
        request.prepayId = json.getString("prepayid");
        request.nonceStr = json.getString("noncestr");
        request.timeStamp = json.getString("timestamp");
        request.packageValue = json.getString("package");
        request.sign = json.getString("sign");
        wechatApi.sendReq(request);
    }

    //=========================================   支付宝支付 ========================================================
    private void net_queryOrderNoPayIsSucc(String orderNo) {
        // Asks the server about one order number after Alipay reports success, sending the same
        // token and Accept headers as the other requests here.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> para = new HashMap<>();
        para.put("orderNo", orderNo);

        String url = UrlUtil.attachParamsObject("https://app.pointshop.example:8443/user/queryorderno", para);
        Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A transport failure only shows a toast; nothing is retried and the payment
                // result is not re-queried.
                MainActivity.instance.showToastInMain("网络错误");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Any status other than 200 counts as a network error. The response is closed here
                // because its body is never read.
                if (response.code() != 200) {
                    MainActivity.instance.showToastInMain("网络错误");
                    response.close();
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_queryOrderNoPayIsSucc succ ");
                // The reply is handled on the main thread because handleQueryOrderNoPayIsSucc
                // shows toasts.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        try {
                            handleQueryOrderNoPayIsSucc(result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * A code of "1" means failure and shows the server message. Any other code shows the data
     * text. The reply must carry "data" even on failure, because it is read before the code check.
     */
    private void handleQueryOrderNoPayIsSucc(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        String data = json.getString("data");
        boolean bSucc = json.getString("code").equals("1") ? false : true;

        if (!bSucc) {
            MainActivity.instance.showToast(this, json.getString("message"));
            return;
        }

        MainActivity.instance.showToast(this, data);
    }

    /**
     * Holds the order from the latest successful handleOrderInfo, or null if none was made or
     * creation failed. payByAli_V2 and handleAlipayResult read it.
     */
    MyOrderInfo myOrderInfo = null;

    //=========================================   阿里支付 ========================================================
    //新版支付，远程获取签名
    public void payByAli_V2() {

        // Without a stored, non-empty order string there is nothing to hand to Alipay, so the call
        // does nothing.
        if (myOrderInfo == null || myOrderInfo.orderInfo.isEmpty())
            return;

        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Only its
        // result map is passed back to the UI thread.
        new Thread(() -> {
            PayTask alipay = new PayTask(PointBuyActivity.this);
            Map<String, String> result = alipay.payV2(myOrderInfo.orderInfo, true);

            runOnUiThread(() -> handleAlipayResult(result));
        }).start();
    }

    /**
     * The codes match the toasts: "9000" is success and "6001" is a user cancel. Any other status,
     * or a missing one, falls to the failure toast with the memo text.
     */
    private void handleAlipayResult(Map<String, String> result) {
        String resultStatus = result.get("resultStatus");
        String resultMemo = result.get("memo");
        if ("9000".equals(resultStatus)) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
            // Success on the device is followed by a server query on the same order number, whose
            // answer is shown as a second toast.
            net_queryOrderNoPayIsSucc(myOrderInfo.orderNo);
        } else if ("6001".equals(resultStatus)) {
            Toast.makeText(this, "支付取消", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "支付失败：" + resultMemo, Toast.LENGTH_LONG).show();
        }
    }

    //获取支付信息 （weChatOrAli  1是微信支付， 2是支付宝支付）
    public void net_getOrderInfo(int weChatOrAli, double currentPrice, int pointValue, int giveValue, String note, String subject) {
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        String url = "";
        // A value of 1 picks the WeChat order endpoint; any other value picks the Alipay one.
        if (weChatOrAli == 1)
            url = "https://app.pointshop.example:8443/wxpay/getorderinfo";
        else
            url = "https://app.pointshop.example:8443/alipay/getorderinfo";

        // The package and price chosen on screen go as query parameters. For example, 300.0, 500,
        // 50, an empty note and the default subject are appended to the URL.
        Map<String, Object> para = new HashMap<>();
        para.put("currentPrice", currentPrice);
        para.put("pointValue", pointValue);
        para.put("giveValue", giveValue);
        para.put("note", note);
        para.put("subject", subject);

        url = UrlUtil.attachParamsObject(url, para);
        Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();

        // The waiting dialog must be open before the request is sent, because both callbacks
        // dismiss it. A null dialog aborts without any request.
        Dialog dlg = MainActivity.instance.showNetWaiting(this);
        if (dlg == null) {
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // The dialog is dismissed on every path: here, on a non-200 status, and before
                // handling a good reply.
                dlg.dismiss();
                MainActivity.instance.showToastInMain("网络错误");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.code() != 200) {
                    dlg.dismiss();
                    MainActivity.instance.showToastInMain("网络错误");
                    response.close();
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_getOrderInfo succ ");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        try {
                            // Dismissal comes first, so the dialog closes even when parsing then
                            // throws.
                            dlg.dismiss();
                            handleOrderInfo(weChatOrAli, result);
                        } catch (JSONException | InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * A code of "1" shows the server message behind a note naming the unavailable channel. Any
     * other code is read as an order and paid at once.
     */
    public void handleOrderInfo(int weChatOrAli, String result) throws JSONException, InterruptedException {
        JSONObject json = new JSONObject(result);
        String data = json.getString("data");
        if (json.getString("code").equals("1")) {
            String alipayname = weChatOrAli == 1 ? "微信支付暂时不可用, " : "支付宝支付暂时不可用, ";
            MainActivity.instance.showToast(this, alipayname + json.getString("message"));
            return;
        }

        // The order is rebuilt from the nested data JSON. Any missing key throws before
        // myOrderInfo is used, but after the field has already been replaced.
        myOrderInfo = new MyOrderInfo();
        JSONObject subjson = new JSONObject(data);
        myOrderInfo.userid = subjson.getLong("userid");
        myOrderInfo.tradeTime = subjson.getLong("tradeTime");
        myOrderInfo.orderNo = subjson.getString("orderNo");
        myOrderInfo.orderInfo = subjson.getString("orderInfo");
        myOrderInfo.ResetString();

        // An empty order string resets myOrderInfo to null, so payByAli_V2's guard and later
        // handlers never see a half-made order.
        if (myOrderInfo.orderInfo.isEmpty()) {
            Toast.makeText(this, "创建订单出错", Toast.LENGTH_SHORT).show();
            myOrderInfo = null;
            return;
        }

        Log.v(TAG, myOrderInfo.orderInfo);
        Toast.makeText(this, weChatOrAli == 1 ? "弹出微信支付，开始支付" : "弹出支付宝支付，开始支付", Toast.LENGTH_SHORT).show();
        // The channel follows the same rule as the URL choice: 1 is WeChat and anything else is
        // Alipay.
        if (weChatOrAli != 1) {
            payByAli_V2();
        } else {
            payByWechat(myOrderInfo.orderInfo);
        }

    }

    /**
     * Subject and note are built on every click, though only the two payment branches use them.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        String subject = "";
        String note = "";

        // An exact match on 0.01, the floor that showCurrentPrice clamps to, gives the test-only
        // subject and note. Otherwise the subject is the label plus pointValue, for example 500
        // points gives the label followed by 500, and the note stays empty.
        if (mCurrentPrice == 0.01) {
            subject = "测试专用_购买积分";
            note = "测试专用";
        } else
            subject = "购买积分" + String.valueOf(pointValue);

        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_message) {
            startActivity(new Intent(this, TalkSenderActivity.class));
        } else if (id == R.id.tv_userserviceagreement) {
            MainActivity.instance.net_getSystemInfoType("好房多用户服务协议", "user_serviceagreement.html");
        } else if (id == R.id.btn_pay_by_wechatpay || id == R.id.iv_pay_by_wechatpay) {
            net_getOrderInfo(1, mCurrentPrice, pointValue, giveValue, note, subject);
        } else if (id == R.id.btn_pay_by_alipay || id == R.id.iv_pay_by_alipay) {
            net_getOrderInfo(2, mCurrentPrice, pointValue, giveValue, note, subject);
        }
    }


    /**
     * Discounts are percentages where 100 means none. The advert discount is named whenever it is
     * below 100. The level discount is named only when it is below 100 and the level is above 0,
     * and it is joined with " + " if both apply.
     */
    public void showCurrentPrice(double currentPrice) {
        //计算折扣 ===========================================================================================
        int advertdiscount = MainActivity.instance.userInfo.advertdiscount;
        String discountNote = "";
        if (advertdiscount < 100) {
            discountNote = MainActivity.instance.userInfo.advertname + MainActivity.instance.userInfo.advertdiscount + "折";
        }
        if (MainActivity.instance.userInfo.leveldiscount < 100 &&  MainActivity.instance.userInfo.level > 0)  {
            discountNote += discountNote.isEmpty() ? "" : " + ";
            discountNote += MainActivity.instance.userInfo.levelname + "折扣" + MainActivity.instance.userInfo.leveldiscount + "折";
        }

        // With no discount to name, the note view is removed from the layout rather than left
        // empty.
        if (discountNote.isEmpty())
            findViewById(R.id.tv_discount_note).setVisibility(View.GONE);
        else
            ((TextView)findViewById(R.id.tv_discount_note)).setText(discountNote);
        //计算折扣 ===========================================================================================

        mCurrentPrice = currentPrice * MainActivity.instance.userInfo.advertdiscount / 100.0 * MainActivity.instance.userInfo.leveldiscount / 100.0;
        // Both discounts scale the list price. For example, 300 with an advert discount of 90 and
        // a level discount of 80 gives 300×90/100×80/100 = 216.0. Any result under 0.01 is raised
        // to 0.01.
        if (mCurrentPrice < 0.01)
            mCurrentPrice = 0.01;

        SpannableString ss = null;
        // The original price alone is shown only when both discounts are exactly 100; otherwise
        // original and discounted prices appear together.
        if (MainActivity.instance.userInfo.advertdiscount == 100 && MainActivity.instance.userInfo.leveldiscount == 100) {
            ss = FormatUtil.makeNumbersRed("人民币：+" + FormatUtil.formatDouble(currentPrice) + "元");
        } else {
            ss = FormatUtil.makeNumbersRed("人民币原价：" + FormatUtil.formatDouble(currentPrice) + "元，现价：" + FormatUtil.formatDouble(mCurrentPrice) + "元");
        }

        // This is the same view that onCreate stored in tvmCurrentPrice; makeNumbersRed formats
        // the text as a spannable.
        TextView tvMoneyCount = findViewById(R.id.tv_money_count);
        tvMoneyCount.setText(ss);
    }

    /**
     * Fetches the packages offered to this user id. The context is kept only to convert dp to
     * pixels later.
     */
    public void net_sendGetUserBuyPointType(Context context, long userid) {
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> para = new HashMap<>();
        para.put("userid", userid);
        String url = UrlUtil.attachParamsObject("https://app.pointshop.example:8443/user/getuserbuypointtype", para);
        Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Transport failures are only logged, so the list, payment channels and money
                // panel stay hidden.
                Log.e(TAG, "net_sendGetUserBuyPointType - > result : " + e.toString());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A non-200 status is logged and returned without reading or closing the body.
                if (response.code() != 200) {
                    Log.e(TAG, "net_sendGetUserBuyPointType -> result 失败: " + response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendGetUserBuyPointType -> result : " + result);
                // Posting to the main looper lets the handler build the adapter and change views
                // safely.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        try {
                            handleGetUserBuyPointType(context, result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * A code of "1" shows the server message through MainActivity's own context and leaves the
     * screen unchanged.
     */
    public void handleGetUserBuyPointType(Context context, String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        String code = json.getString("code");
        String message = json.getString("data");
        //请求失败
        if (code.equals("1")) {
            MainActivity.instance.showToast(MainActivity.instance, json.getString("message"));
            return;
        }

        // The whole reply, not just its data field, goes to the parser that produces the package
        // list.
        mDataList = ParseResult.parseResult_for_UserBuyPointType(result);

        List<String> sampleData = new ArrayList<>();
        for (int i = 0; i < mDataList.size(); i++) {
            // Each package name is used as a format pattern with buypoint and givepoint as
            // arguments. For example, a pattern "%d + %d" with 100 and 20 gives "100 + 20".
            String str = String.format(mDataList.get(i).name, mDataList.get(i).buypoint, mDataList.get(i).givepoint);
            sampleData.add(str);
        }
        adapter = new CustomAdapter(this, sampleData);
        adapter.setIsAddData(false);
        adapter.setWithCheck(true);
        adapter.setSingleSelect(true);
        adapter.setPadding(6);
        // The middle package is preselected by integer division: five items select index 2, and
        // four items also select index 2.
        adapter.setSelectedPosition(mDataList.size() / 2);
        lvUserBuyPointTypeList.setAdapter(adapter);
        // The stored values and price are set from the preselected package, so paying without
        // tapping the list buys the middle package.
        pointValue = mDataList.get(mDataList.size() / 2).buypoint;
        giveValue = mDataList.get(mDataList.size() / 2).givepoint;
        showCurrentPrice(mDataList.get(mDataList.size() / 2).money);
        // 【关键】动态调整 ListView 高度（根据子项数量）
        ViewGroup.LayoutParams params = lvUserBuyPointTypeList.getLayoutParams();
        // The height is set to the row count times 40dp, so every row shows inside the scrolling
        // parent without the list scrolling itself.
        params.height = adapter.getCount() * ScreenUtils.dip2px(context, 40);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lvUserBuyPointTypeList.setLayoutParams(params);

        // The payment channels and price appear only now, after a valid package list exists.
        findViewById(R.id.ll_pay_channel).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_money).setVisibility(View.VISIBLE);

        // 设置点击事件
        lvUserBuyPointTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moving the adapter's single selection first keeps the checked row in step with
                // the values set below.
                adapter.setSelectedPosition(position);
                //获取所有选中项
                adapter.getSelectData();

                // A tap replaces the points, bonus and discounted price that the next payment will
                // send.
                pointValue = mDataList.get(position).buypoint;
                giveValue = mDataList.get(position).givepoint;
                showCurrentPrice(mDataList.get(position).money);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each time the screen comes to the front, this activity and its message icon are handed
        // to MainActivity's web socket setup.
        ImageView ivMessage = findViewById(R.id.iv_message);
        MainActivity.instance.setWebSocketParam(this, ivMessage);
    }
}

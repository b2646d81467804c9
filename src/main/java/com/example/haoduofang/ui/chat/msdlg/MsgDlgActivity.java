/*
 * Shows one conversation with the user whose id arrives in the UserId extra. The signed-in user
 * can send text, toggle the follow and block flags, and delete the whole conversation. onCreate
 * closes the screen at once when warningLogin returns true; otherwise it requests the other user's
 * profile and loads the messages. Reading and sending use OkHttp callbacks that post the parsing
 * back to the main looper, where handleReadMsg replaces msgList and handleSendMessage appends the
 * saved message. While the screen is resumed, the main activity's currentOtherTalkId holds the
 * other user's id, and it is reset to 0 on pause.
 */
package com.example.haoduofang.ui.chat.msdlg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.MyApplication;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.pojo.UserMiddleInfo;
import com.example.haoduofang.util.NetHandle;
import com.example.haoduofang.util.UrlUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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

/** 和某个用户的会话 */
public class MsgDlgActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MsgDlgActivity";

    /**
     * Stays 0 when the extra is missing, and that value is then sent with every request.
     */
    long otherUserId = 0;
    String otherNickname = "";
    /**
     * Follow and block states as 1 for on and 0 for off; the buttons always send the opposite
     * value, so they act as toggles.
     */
    int isfocus = 0, isblack = 0;
    /**
     * Each element is one raw message object, read by TalkMsgAdapter through the keys id,
     * senduserid, createtime and msg.
     */
    List<JSONObject> msgList = new ArrayList<JSONObject>();
    TalkMsgAdapter adapter;
    ListView lvMsgList;
    EditText etMsg;
    /**
     * Set when a read starts and cleared on every exit path of its callbacks, so a call made while
     * a read is running is dropped, not queued.
     */
    boolean isReading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_dlg);
        otherUserId = getIntent().getLongExtra("UserId", 0);
        // Only logged; the conversation loads the same way whether or not the screen was opened
        // from a notification.
        String notifyMsg = getIntent().getStringExtra("message");
        if (notifyMsg != null) {
            Log.v(TAG, "从通知进入: " + notifyMsg);
        }

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_focus).setOnClickListener(this);
        findViewById(R.id.btn_black).setOnClickListener(this);
        findViewById(R.id.btn_delete_all).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        etMsg = findViewById(R.id.et_msg);
        lvMsgList = findViewById(R.id.lv_msglist);
        adapter = new TalkMsgAdapter();
        lvMsgList.setAdapter(adapter);

        // The views are wired before this check; when warningLogin returns true the screen closes
        // before any request is made.
        if (MainActivity.instance.warningLogin(this)) {
            finish();
            return;
        }
        NetHandle.net_sendGetUserMiddleInfo(this, otherUserId);
        // true shows the waiting dialog for this first load.
        readMsgFromNet(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 正在和对方聊天时，不弹出对方的新消息通知
        MainActivity.instance.currentOtherTalkId = otherUserId;
        MainActivity.instance.setWebSocketParam(this, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reset to 0 so notifications from this user appear again once the conversation is no
        // longer in front.
        MainActivity.instance.currentOtherTalkId = 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_send) {
            // Trimmed, so text made only of spaces is rejected like empty text, and surrounding
            // spaces are never sent.
            String msg = etMsg.getText().toString().trim();
            if (msg.isEmpty()) {
                MainActivity.instance.showToastShort(this, "请输入消息");
                return;
            }
            net_sendMessage(msg);
        } else if (id == R.id.btn_focus) {
            // Type 1 is follow and the last argument is the new state: isfocus 1 sends 0 to
            // unfollow, isfocus 0 sends 1 to follow.
            NetHandle.net_sendSetMyFocusBlack(this, otherUserId, 1, isfocus == 1 ? 0 : 1);
        } else if (id == R.id.btn_black) {
            // Type 2 is block, toggled the same way as follow.
            NetHandle.net_sendSetMyFocusBlack(this, otherUserId, 2, isblack == 1 ? 0 : 1);
        } else if (id == R.id.btn_delete_all) {
            // otherNickname is still empty here if the profile has not arrived yet.
            new AlertDialog.Builder(this).setMessage("确定删除与【" + otherNickname + "】的全部消息吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            NetHandle.net_deleteAllTalkMsgByUserId(MsgDlgActivity.this, otherUserId);
                        }
                    })
                    .setNegativeButton("取消", null).show();
        }
    }

    /**
     * Stores the other user's profile fields, then refreshes the title and the follow and block
     * button labels.
     */
    public void setUserMiddleInfo(UserMiddleInfo userMiddleInfo) {
        otherNickname = userMiddleInfo.nickname;
        isfocus = userMiddleInfo.isfocus;
        isblack = userMiddleInfo.isblack;
        ((TextView) findViewById(R.id.tv_pagetitle)).setText(otherNickname);
        showFocusBlack();
    }

    /**
     * Disables both toggle buttons so no follow or block change can be sent once the profile
     * request has failed.
     */
    public void setUserMiddleInfoError() {
        ((TextView) findViewById(R.id.tv_pagetitle)).setText("未知用户");
        findViewById(R.id.btn_focus).setEnabled(false);
        findViewById(R.id.btn_black).setEnabled(false);
    }

    /**
     * focusblack 1 means follow and any other value means block; addordel is the new state, stored
     * as is before the labels are refreshed.
     */
    public void handleSetMyFocusBlack(int focusblack, int addordel) {
        String strMsg;
        if (focusblack == 1) {
            isfocus = addordel;
            strMsg = addordel == 1 ? "已关注" : "已取消关注";
        } else {
            isblack = addordel;
            strMsg = addordel == 1 ? "已屏蔽" : "已取消屏蔽";
        }
        showFocusBlack();
        MainActivity.instance.showToastShort(this, strMsg);
    }

    /**
     * Each label names the action a tap performs; for example, isfocus 1 shows the unfollow text.
     */
    void showFocusBlack() {
        ((Button) findViewById(R.id.btn_focus)).setText(isfocus == 1 ? "取消关注" : "关注");
        ((Button) findViewById(R.id.btn_black)).setText(isblack == 1 ? "取消屏蔽" : "屏蔽");
    }

    public void handleDeleteAllTalkMsgByUserId(long otherUserid) {
        // Only the local list is cleared; nothing is reloaded from the server.
        msgList.clear();
        adapter.notifyDataSetChanged();
        MainActivity.instance.showToastShort(this, "已删除全部消息");
    }

    /** 读取和对方的消息
     *
     * @param bShowWaiting 是否显示等待框（收到新消息时自动刷新，不显示）
     */
    public void readMsgFromNet(boolean bShowWaiting) {
        // Both early returns leave isReading unchanged and show no dialog.
        if (isReading) return;
        if (!MainActivity.instance.getIsLogin()) return;
        isReading = true;
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("otherUserid", otherUserId);
        // otherUserid goes into the query string through attachParamsObject.
        String getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/talkmessage/listbyuserid", getParams);
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        // The dialog is captured by the callbacks and dismissed on failure, on a non-200 status,
        // or just before the body is handled.
        Dialog dlg = bShowWaiting ? MainActivity.instance.showNetWaiting(this) : null;

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread; here isReading is cleared directly, while the success
                // path clears it inside the posted Runnable.
                isReading = false;
                if (dlg != null) dlg.dismiss();
                Log.e(TAG, "readMsgFromNet onFailure - > result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    isReading = false;
                    if (dlg != null) dlg.dismiss();
                    Log.e(TAG, "readMsgFromNet onResponse -> result 失败: " + response);
                    return;
                }
                // The body is read here, off the main thread, and only the resulting string is
                // handed to the main looper.
                final String result = response.body().string();
                Log.v(TAG, "readMsgFromNet -> onResponse -> result : " + result);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        isReading = false;
                        if (dlg != null) dlg.dismiss();
                        try {
                            handleReadMsg(result);
                        } catch (JSONException e) {
                            // A body that does not parse is rethrown unchecked on the main thread.
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    void handleReadMsg(String result) throws JSONException {
        // The screen may have closed while the request was running; the result is then dropped.
        if (isFinishing() || isDestroyed()) return;
        JSONObject jsonObject = new JSONObject(result);
        // code "1" marks an error reported by the server; its message is shown and the list is
        // left unchanged.
        if (jsonObject.getString("code").equals("1")) {
            MainActivity.instance.showToast(this, jsonObject.getString("message"));
            return;
        }
        JSONArray items = jsonObject.getJSONObject("data").getJSONArray("items");
        // The list is replaced, not merged, so after each read it holds exactly the server's items
        // in their given order.
        msgList.clear();
        for (int i = 0; i < items.length(); i++) {
            msgList.add(items.getJSONObject(i));
        }
        adapter.notifyDataSetChanged();
        // Scrolls to the last row of msgList.
        lvMsgList.setSelection(msgList.size() - 1);
    }

    /** 发送消息：保存到服务器，再通过WebSocket通知对方 */
    void net_sendMessage(String msg) {
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("otherUserid", String.valueOf(otherUserId))
                .add("msg", msg)
                .build();
        Request request = new Request.Builder()
                .url("https://app.service.example:8443/talkmessage/add")
                .addHeader("Authorization", MainActivity.instance.getToken())
                .post(formBody)
                .build();
        // When showNetWaiting returns null the request is never enqueued and the typed text stays
        // in the input.
        Dialog dlg = MainActivity.instance.showNetWaiting(this);
        if (dlg == null) {
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dlg.dismiss();
                Log.e(TAG, "net_sendMessage onFailure - > result : " + e.toString());
                // This callback runs off the main thread, so the main-thread toast variant is
                // used.
                MainActivity.instance.showToastInMain("网络错误，消息未发送");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    dlg.dismiss();
                    Log.e(TAG, "net_sendMessage onResponse -> result 失败: " + response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_sendMessage -> onResponse -> result : " + result);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dlg.dismiss();
                        try {
                            // msg is the trimmed text captured in onClick, passed on so it can be
                            // forwarded over the web socket.
                            handleSendMessage(msg, result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    void handleSendMessage(String msg, String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        // On code "1" the server's message is shown, and nothing is appended or sent over the web
        // socket.
        if (jsonObject.getString("code").equals("1")) {
            MainActivity.instance.showToast(this, jsonObject.getString("message"));
            return;
        }
        // The other user is notified before the finishing check, so the notice still goes out if
        // this screen has closed; it is skipped only when no web socket client exists.
        if (MainActivity.instance.webSocketClient != null) {
            MainActivity.instance.webSocketClient.notifyNewMessage(otherUserId, MainActivity.instance.getHidename(), msg);
        }
        if (isFinishing() || isDestroyed()) return;
        // The input is cleared only after the server accepted the message, so a failed send keeps
        // the text for another try.
        etMsg.setText("");
        // The server's data object is appended as returned, so it must carry the same keys the
        // adapter reads.
        msgList.add(jsonObject.getJSONObject("data"));
        adapter.notifyDataSetChanged();
        lvMsgList.setSelection(msgList.size() - 1);
    }

    /**
     * Reads msgList directly, so every change to msgList has to be followed by
     * notifyDataSetChanged.
     */
    class TalkMsgAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // optLong returns 0 when the id key is missing.
            return msgList.get(position).optLong("id");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; every field below is set on both the mine and other
            // branches, so nothing from a previous row remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(MsgDlgActivity.this).inflate(R.layout.item_talk_msg, parent, false);
            }
            JSONObject item = msgList.get(position);
            // A message counts as mine when its senduserid equals getUserId_2; it then gets the me
            // label, end alignment and its own background color.
            boolean bMine = item.optLong("senduserid") == MainActivity.instance.getUserId_2();
            // createtime is taken as epoch milliseconds and shown as month-day hour:minute.
            String strTime = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(item.optLong("createtime")));
            TextView tvTime = convertView.findViewById(R.id.tv_msgtime);
            TextView tvMsg = convertView.findViewById(R.id.tv_msg);
            tvTime.setText((bMine ? "我" : otherNickname) + "  " + strTime);
            tvTime.setGravity(bMine ? Gravity.END : Gravity.START);
            tvMsg.setText(item.optString("msg"));
            tvMsg.setBackgroundColor(bMine ? 0xFFC8F0DC : 0xFFEEEEEE);
            ((LinearLayout) convertView).setGravity(bMine ? Gravity.END : Gravity.START);
            // The row root is cast to LinearLayout, so the item_talk_msg layout must use one as
            // its root.
            return convertView;
        }
    }
}

/*
 * Keeps one OkHttp WebSocket open for the logged-in user and turns incoming frames into Android UI
 * reactions. start() opens the socket; its listener's onOpen sends a join frame, flushes notify
 * frames queued while offline, and starts a heartbeat thread. onClosed and onFailure of the
 * current socket stop that thread and post start() again on the main looper 2 s later, unless
 * stop() was called. Incoming text is posted to the main thread, where handleOnMessage branches on
 * the frame text: a system notification, a forced logout, payment toasts, or a refresh of the
 * screen last registered through setActivity and setImageView. The volatile flags are shared by
 * the main thread, OkHttp callback threads and the heartbeat thread, and they gate start(),
 * reconnect() and sending.
 */
package com.example.haoduofang;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import com.example.haoduofang.ui.chat.ChatFragment;
import com.example.haoduofang.ui.chat.TalkSenderActivity;
import com.example.haoduofang.ui.chat.msdlg.MsgDlgActivity;
import com.example.haoduofang.util.FormatUtil;
import com.example.haoduofang.util.NetHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClient {
    private static final String TAG = "WebSocketClient";
    /**
     * Seconds between heartbeat frames; passed to scheduleWithFixedDelay together with
     * TimeUnit.SECONDS.
     */
    private static final long HEARTBEAT_INTERVAL = 30; // 秒
    /** 通知ID */
    private static final int NOTIFICATION_ID = 1;

    /**
     * The socket treated as current; the listener callbacks compare against it to ignore events
     * from a socket replaced by a later start(), and stop() sets it to null.
     */
    private WebSocket mWebSocket;
    /**
     * Non-null only while a heartbeat runs, and startHeartbeat uses that as its guard against
     * starting a second one.
     */
    private ScheduledExecutorService scheduler;

    public long userid = 0;
    private OkHttpClient client;
    private Request request;

    volatile boolean isOpened = false;
    volatile boolean isConnecting = false;
    /**
     * Set by stop() and never cleared in this class, so after it start() and reconnect() return at
     * once and a new instance is needed to connect again.
     */
    volatile boolean isStoped = false;
    /**
     * Set when a notify frame arrives and cleared when a registered activity handles the message
     * or clearNewMsgFlag runs; setImageView reads it to pick the icon.
     */
    volatile boolean isHasNewMsg = false;

    /**
     * handleOnMessage chooses its screen action by this activity's simple class name.
     */
    Activity   pActivity = null;
    ImageView  ivIcon = null;
    /**
     * Sender ids taken from notify frames, kept without duplicates and handed to the chat screens,
     * which clear it after showing them.
     */
    List<String> senderUserIdList = new CopyOnWriteArrayList<String>();

    // 通知信息列表
    private final List<String> notifyMsgList = new CopyOnWriteArrayList<String>();

    /**
     * Only prepares the client and the request; no connection is made until start() is called.
     */
    public WebSocketClient(long userid) {
        this.userid = userid;
        client = new OkHttpClient();
        request = new Request.Builder()
                .url("wss://app.example:8443/WebSocket")
                .build();
    }

    ///////////////////////
    // set的函数
    ///////////////////////

    /** 设置当前显示的页面
     *
     * @param pActivity 当前显示的页面
     */
    public void setActivity(Activity pActivity) {
        this.pActivity = pActivity;
        if (pActivity == null) {
            System.out.println("WebSocket: " + "pActivity 被设置成 null ");
        } else {
            System.out.println("WebSocket: " + "pActivity 被设置成 : " + pActivity.getClass().getSimpleName());
        }
    }

    /** 清除消息提示图标
     *
     */
    public void clearNewMsgFlag() {
        // The icon change goes through post() so it runs on the view's UI thread whatever thread
        // calls this.
        isHasNewMsg = false;
        if (ivIcon != null) {
            ivIcon.post(() -> ivIcon.setImageResource(R.drawable.message_icon));
        }
    }

    /** 设置当前的消息提示图标
     * @param ivIcon 消息提示图标,如果启动聊天功能，会出现新的消息提示图标
     */
    public void setImageView(ImageView ivIcon) {
        // The icon is stored even while disconnected so later messages can still update it; only
        // this initial icon choice depends on the connection.
        this.ivIcon = ivIcon;
        /* 只有在已经建立连接的条件下， 才有必要设置图标 */
        if (!isConnected()) {
            return;
        }

        /* 设置 消息图标状态 */
        if (ivIcon != null) {
            if (isHasNewMsg) {
                ivIcon.post(() -> ivIcon.setImageResource(R.drawable.message_icon_newmsg));
            } else {
                ivIcon.post(() -> ivIcon.setImageResource(R.drawable.message_icon));
            }
        }
    }

    /** websocket连接
     *
     */
    public void start() {
        // A reconnect that is still pending when another attempt is already under way or open
        // returns here, so there is never more than one attempt in parallel.
        if (isOpened || isStoped || isConnecting) {
            return;// 连接中，不能再次连接
        }

        System.out.println("WebSocket  = client.newWebSocket() start");
        // Set before newWebSocket so a second start() arriving before onOpen or onFailure is
        // rejected.
        isConnecting = true;
        // newWebSocket returns immediately; the callbacks below run later on OkHttp threads.
        mWebSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                System.out.println(webSocket + " onOpen : " + response.toString());
                isOpened = true;
                isConnecting = false;

                // The join frame goes first, carrying the user id and password hash, before any
                // queued notify frames.
                sendJoinMessage(String.valueOf(userid));

                // 发送通知信息
                for (String msgJson :  new ArrayList<String>(notifyMsgList)) {
                    try {
                        // 每条间隔50ms发送
                        TimeUnit.MILLISECONDS.sleep(50);
                        sendMessage(msgJson);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                // The queue is emptied once the snapshot has been sent.
                notifyMsgList.clear();

                // 开启心跳
                startHeartbeat();
            }

            //当服务端返回数据时回调
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // 切换到主线程处理消息
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        handleOnMessage(text);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                });
            }

            //将要关闭时回调
            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                System.out.println("mWebSocket: " + mWebSocket
                        + ", webSocket：" + webSocket + " onClosing : " + reason);
                // 连接将要关闭
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                System.out.println("mWebSocket: " + mWebSocket
                        + ", webSocket：" + webSocket + " onClosed : " + reason);
                // Only the socket held in mWebSocket restarts the connection; a replaced socket
                // just logs, so one connection never starts two reconnect chains.
                if (mWebSocket == webSocket) {
                    Log.v(TAG, "onClosed 当前socket，需要重连接");

                    // 当这个是当前代表 连接，直接停掉心跳
                    if (scheduler != null) {
                        // The heartbeat must be shut down and nulled here, because startHeartbeat
                        // in the next onOpen refuses to run while scheduler is non-null.
                        scheduler.shutdownNow();
                        scheduler = null;
                    }

                    reconnect();
                } else {
                    Log.v(TAG, "onClosed 关闭上一个socket");
                }
            }

            //出现异常时回调
            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                System.out.println("mWebSocket: " + mWebSocket
                        + ", webSocket：" + webSocket + " onFailure ");
                // Same rule as onClosed: only a failure of the current socket stops the heartbeat
                // and reconnects.
                if (mWebSocket == webSocket) {
                    Log.v(TAG, "onFailure 当前socket，需要重连接");

                    // 当这个是当前代表 连接，直接停掉心跳
                    if (scheduler != null) {
                        scheduler.shutdownNow();
                        scheduler = null;
                    }

                    reconnect();
                } else {
                    Log.v(TAG, "onFailure 关闭上一个重复的socket");
                }
            }
        });
        System.out.println(mWebSocket + " = client.newWebSocket() finish");
    }

    /**
     * Clears both state flags first so the posted start() is not rejected; failures keep retrying
     * every 2000 ms with no limit or growing delay until stop() sets isStoped.
     */
    private void reconnect() {
        isOpened = false;
        isConnecting = false;

        if (isStoped) {
            return;
        }

        // 在主线程的Looper中添加一个延迟2秒的Runnable任务
        new Handler(Looper.getMainLooper()).postDelayed(this::start, 2000);
    }

    private void handleOnMessage(String text) throws JSONException {

        // Frames are told apart by their opening text or exact content rather than by parsing, so
        // a notify object must begin exactly with {"notify".
        if (text.startsWith("{\"notify\"")) {// 有其它用户通知新消息
            // Without chat support notify frames are dropped whole and never reach the icon or
            // screen updates below.
            if (!MainActivity.instance.supportChat) {
                return;
            }

            try {
                JSONObject jsonResponse = new JSONObject(text);
                String sendUserId = jsonResponse.getString("notify");
                String msg = jsonResponse.getString("msg");
                isHasNewMsg = true;

                System.out.println("sendUserId:" + sendUserId);
                // parseLong throws NumberFormatException for a non-numeric id, which the catch
                // below handles by dropping the frame before the id is recorded.
                showNotification(Long.parseLong(sendUserId), msg);

                // 查询 sendUserId 有没有在 senderUserIdList中存在
                if (!senderUserIdList.contains(sendUserId)) {
                    // The contains check keeps ids unique; two notify frames from sender 42 leave
                    // one entry.
                    senderUserIdList.add(sendUserId);
                }
            } catch (JSONException | NumberFormatException e) {
                Log.e(TAG, "handleOnMessage notify: " + e);
                return;
            }
        } else if (text.equals("+!-repeat_userid*#$")) { // 有重复登陆
            // 展示信息
            MainActivity.instance.showToast(MainActivity.instance, "您已在其它设备上重新登录，本设备的登录即将退出");

            // Logout runs on the top activity when there is one, otherwise on MainActivity.
            Activity curActivity = MyApplication.getInstance().getTopActivity();
            if (curActivity != null) {
                // 登出
                MainActivity.instance.net_userLogout(curActivity, true);
            } else {
                MainActivity.instance.net_userLogout(MainActivity.instance, true);
            }

            return;

        } else if (text.startsWith("{\"trade_success\"}")) {// 订单交易成功
            MainActivity.instance.showToast(MainActivity.instance, "支付后台返回信息：支付成功");
            // 刷新数据
            NetHandle.net_GetUserInfo();
            return;
        } else if (text.startsWith("{\"trade_fail\"}")) {// 订单交易失败
            MainActivity.instance.showToast(MainActivity.instance, "支付失败");
            return;
        }

        //  切换到主线程更新UI
        if (ivIcon != null) {
            //  增加震动
            MainActivity.instance.vibratorOnce();
            ivIcon.post(() -> ivIcon.setImageResource(R.drawable.message_icon_newmsg));
        }

        if (pActivity != null) {
            // The flag is cleared because the registered screen handles the message now, although
            // the new-message icon set above stays shown.
            isHasNewMsg = false;

            // Screens not listed get no action, and senderUserIdList then keeps growing until a
            // chat screen consumes it.
            switch (pActivity.getClass().getSimpleName()) {
                case "MainActivity":
                    // 处理在MainActivity界面里面接收到的新消息
                    handleNewMsgInMainActivity();
                    senderUserIdList.clear();
                    break;
                case "MsgDlgActivity":
                    MsgDlgActivity msgDlgActivity= (MsgDlgActivity) pActivity;
                    // The sender list is not cleared in this branch, unlike the other two.
                    msgDlgActivity.readMsgFromNet(false);
                    break;
                case "TalkSenderActivity":
                    TalkSenderActivity talkSenderActivity = (TalkSenderActivity) pActivity;
                    talkSenderActivity.showSendUserIdList(senderUserIdList);
                    senderUserIdList.clear();

                    //  增加震动
                    MainActivity.instance.vibratorOnce();
                    break;
            }
        }
    }

    /** 处理在MainActivity界面里面接收到的新消息
     *
     */
    private void handleNewMsgInMainActivity() {
        //  增加震动
        MainActivity.instance.vibratorOnce();
        // ChatFragment receives the sender list and the three tabs get a flag through
        // setNewMsgFlag; any other fragment gets only the vibration.
        switch (MainActivity.instance.currentFragment.getClass().getSimpleName()) {
            case "ChatFragment":
                ChatFragment chatFragment= (ChatFragment) MainActivity.instance.currentFragment;
                chatFragment.showSendUserIdList(senderUserIdList);
                break;
            case "HomeFragment":
            case "MyFragment":
            case "IssuFragment":
                MainActivity.instance.setNewMsgFlag();
                break;
        }
    }

    // 停止连接
    public void stop() {
        Log.v(TAG, "mWebSocket: " + mWebSocket + " stop() ");
        // Set before closing; together with mWebSocket becoming null, this keeps the coming
        // onClosed from reconnecting.
        isStoped = true;
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }

        if (mWebSocket != null) {
            // 1000 is the normal-closure status code of the WebSocket protocol.
            mWebSocket.close(1000, "Normal closure");
            mWebSocket = null;
            isOpened = false;
        }
    }

    // 是否已连接
    public boolean isConnected() {
        // Both checks are needed: mWebSocket is assigned as soon as start() runs, long before the
        // socket opens.
        return mWebSocket != null && isOpened;
    }

    private void sendJoinMessage(String userId) {
        if (mWebSocket != null) {
            // Built by string formatting, sending the id under joinuserId and MainActivity's
            // stored passwordMd5 under passwordmd5.
            String message = String.format("{\"joinuserId\": \"%s\"," +
                            "\"passwordmd5\": \"%s\"" +
                            "}",
                    userId,
                    MainActivity.instance.userInfo.passwordMd5);
            mWebSocket.send(message);
            Log.d(TAG, "Join message sent: " + userId);
        }
    }

    /** 发送消息，前提是消息设置为Json模式
     *
     */
    public void sendMessage(String message) {
        // Frames sent while disconnected are dropped without notice; only notifyNewMessage queues
        // its frames.
        if (isConnected()) {
            mWebSocket.send(message);
        }
    }

    // JSON字符串中特殊字符转义
    public static String escapeJson(String input) {
        // Backslashes are replaced first, otherwise the backslashes added for quotes would be
        // doubled; a"b becomes a\"b. Other control characters are left as they are.
        return input.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\b", "\\b")
                .replace("\f", "\\f")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }


    /** 通知服务器有新消息
     *
     * @param talkOtherUserId 聊天对象的Id
     * @param myusername 我的用户名
     * @param msg 消息内容
     */
    public void notifyNewMessage(long talkOtherUserId, String myusername, String msg) {
        if (talkOtherUserId == 0) {
            Log.e(TAG, "Notify message has failed, because talkOtherUserId == 0");
            return;
        }

        // The sender name is prefixed and the text cut to 24 before escaping, so escaping can make
        // the sent text longer than that limit.
        msg = FormatUtil.truncateString(myusername + ":" + msg, 24);
        msg = escapeJson(msg);
        // The id goes in as a quoted string, which the receiver's handleOnMessage reads with
        // getString and parseLong.
        String message = String.format("{\"notify\": \"%s\", " +
                        "\"msg\": \"%s\"" +
                        "}",
                talkOtherUserId,
                msg);

        if (isConnected()) {
            mWebSocket.send(message);
            Log.d(TAG, MainActivity.instance.getUserId_2() +
                    " send : Notify message has sent to " + talkOtherUserId );
        } else  {
            Log.e(TAG, "Notify message has failed, because websocket is not connected");
            // Queued frames are sent after the join frame on the next onOpen; the queue has no
            // size limit.
            notifyMsgList.add(message);
        }
    }

    private void showNotification(long userid, String message) {
        if (!MainActivity.instance.checkNofityPermission()) {
            return;
        }

        // No notification is shown for the user whose chat is currently open.
        if (userid == MainActivity.instance.currentOtherTalkId) {
            return;
        }

        String appName = MainActivity.instance.getString(R.string.app_name);
        // 获取NotificationManager实例
        NotificationManager notificationManager = (NotificationManager) MainActivity.instance.getSystemService(Context.NOTIFICATION_SERVICE);

        // 创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every notification; creating a channel that already exists with the same id
            // does nothing.
            NotificationChannel channel = new NotificationChannel("chat_channel", "聊天消息", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(MainActivity.instance, MsgDlgActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("UserId", userid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT the same PendingIntent is reused with the
        // latest extras, and with the fixed NOTIFICATION_ID each notification replaces the
        // previous one.
        PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 创建一个通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MainActivity.instance, "chat_channel")
                .setContentTitle(appName)
                .setContentText(message)
                .setSmallIcon(R.drawable.appicon_108x108)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // 显示通知
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /** 心跳处理
     *
     */
    private void startHeartbeat() {
        if (scheduler != null) {
            Log.e(TAG, "不可重复启动 startHeartbeat");
            return;
        } else {
            Log.v(TAG, "启动 startHeartbeat");
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Initial delay 0 sends the first heartbeat at once, then each next one 30 s after the
        // previous run ends.
        scheduler.scheduleWithFixedDelay(() -> {
            if (isConnected()) {
                // If the logged-in user has changed, stop() runs on this heartbeat thread and
                // shuts down its own scheduler.
                if (userid != MainActivity.instance.getUserId_2()) {
                    Log.e(TAG, "WebSocket的宿主UserId != MainActivity.instance.getUserId()");
                    stop();
                } else {
                    mWebSocket.send("hb"); // 发送心跳包
                }
            }
        }, 0, HEARTBEAT_INTERVAL, TimeUnit.SECONDS);
    }



}

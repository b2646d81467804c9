/*
 * Robolectric tests of in-app chat between the app, logged in as user 1, and user 3, who is driven
 * by a plain OkHttp client. That client logs in over the server's HTTP API and joins its WebSocket
 * relay. User 3 sends a message by storing it through /talkmessage/add and then sending a notify
 * frame on the relay. Everything user 3's socket receives is queued for assertions. The tests
 * check the contact list order, sending and receiving in an open conversation, following, blocking
 * and deleting, notifications and the tab icon flag on incoming messages, the logged-out state,
 * and the app without chat support.
 */
package com.example.haoduofang.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.TestSupport;
import com.example.haoduofang.stub.Relay;
import com.example.haoduofang.stub.Store;
import com.example.haoduofang.stub.StubServer;
import com.example.haoduofang.ui.chat.msdlg.MsgDlgActivity;
import com.example.haoduofang.ui.community.CommunitySearchActivity;
import com.example.haoduofang.ui.community.CommunityTest;
import com.example.haoduofang.ui.home.ArticleInfoActivity;
import com.example.haoduofang.ui.home.ArticleInfoTest;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** Chat between 张三 (user 1, the app) and 王五 (user 3, a plain client of the stand-in here). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatTest {
    private static final String API = "https://app.service.example:8443";
    /**
     * A single client serves all of user 3's HTTP calls and the relay socket.
     */
    private final OkHttpClient http = new OkHttpClient();
    /**
     * This is user 3's login token, set by joinOther and sent as the Authorization header by
     * otherSends and otherReads. joinOther must therefore run before either of them.
     */
    private String token3;
    /**
     * This stays null until joinOther runs, which is why down() checks it before cancelling.
     */
    private WebSocket ws3;
    /**
     * Holds every text frame user 3's socket receives, in arrival order. A blocking queue is used
     * because OkHttp delivers frames on its own thread while the test polls from the main thread.
     */
    private final BlockingQueue<String> got3 = new LinkedBlockingQueue<>();

    @Before
    public void up() throws Exception {
        StubServer.start();
        TestSupport.privacyAccepted();
    }

    @After
    public void down() throws Exception {
        if (ws3 != null) ws3.cancel();
        StubServer.stop();
    }

    /**
     * Builds a lowercase hex MD5 with two digits per byte. %02x keeps leading zeros, so byte 0x0a
     * becomes "0a". The same form is sent to the login endpoint and in the relay join frame.
     */
    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /**
     * Writes into the MyPreferences file that the app reads. Only Integer and Boolean values are
     * handled; any other type fails the Boolean cast. commit() writes synchronously, so the value
     * is stored before the activity starts.
     */
    private static void prefs(String name, Object value) {
        android.content.SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) e.putInt(name, (Integer) value); else e.putBoolean(name, (Boolean) value);
        e.commit();
    }

    /** 张三 logged in by the app itself, Home's feed shown, its WebSocket joined. */
    private MainActivity startLoggedIn() throws Exception {
        // start() logs user 1 in and shows the feed. The socket counts as ready only when the
        // app's client reports connected and the relay also lists user 1 as joined.
        MainActivity main = ArticleInfoTest.start();
        TestSupport.waitFor("socket", () -> main.webSocketClientIsConnected() && Relay.isJoined(1));
        return main;
    }

    /** 王五 logs in and joins the relay with a plain okhttp client. */
    private void joinOther() throws Exception {
        String md5 = md5("pass333");
        try (Response r = http.newCall(new Request.Builder().url(API + "/user/login")
                .post(new FormBody.Builder().add("username", "13800000003").add("passwordMd5", md5).build()).build()).execute()) {
            // The token is taken from data.token in the login reply.
            token3 = new JSONObject(r.body().string()).getJSONObject("data").getString("token");
        }
        ws3 = http.newWebSocket(new Request.Builder().url("wss://app.example:8443/WebSocket").build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                // Joining means sending one JSON frame with the user id and the password hash as
                // soon as the socket opens.
                ws.send("{\"joinuserId\": \"3\", \"passwordmd5\": \"" + md5 + "\"}");
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                got3.add(text);
            }
        });
        // The socket opens asynchronously, so the method waits until the relay reports user 3
        // joined before any test sends.
        TestSupport.waitFor("王五 joined", () -> Relay.isJoined(3));
    }

    /** 王五 sends a message to 张三 as the app does: stored by the stand-in, then notified over the relay. */
    private void otherSends(String msg) throws Exception {
        try (Response r = http.newCall(new Request.Builder().url(API + "/talkmessage/add").header("Authorization", token3)
                .post(new FormBody.Builder().add("otherUserid", "1").add("msg", msg).build()).build()).execute()) {
            // Code "0" marks a stored message. It is stored before the notify goes out, so the app
            // finds it when the notify makes it fetch again.
            assertEquals("0", new JSONObject(r.body().string()).getString("code"));
        }
        // The notify frame addresses user 1 and carries "nickname:message". This is the text the
        // app shows in its notification.
        ws3.send("{\"notify\": \"1\", \"msg\": \"王五:" + msg + "\"}");
    }

    private String otherReads() throws Exception {
        return reads(token3, 1);
    }

    /**
     * Returns the raw JSON of the conversation between the token's owner and user other. The tests
     * only check whether a message text appears in it.
     */
    private String reads(String token, long other) throws Exception {
        try (Response r = http.newCall(new Request.Builder().url(API + "/talkmessage/listbyuserid?otherUserid=" + other)
                .header("Authorization", token).build()).execute()) {
            return r.body().string();
        }
    }

    private static int msgCount(MsgDlgActivity dlg) {
        // The number of rows in the open conversation, read from the list's adapter.
        return ((ListView) dlg.findViewById(R.id.lv_msglist)).getAdapter().getCount();
    }

    private static ChatFragment openChatTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        TestSupport.idle();
        // After the tab switch has been idled, currentFragment is expected to be the chat tab's
        // ChatFragment.
        return (ChatFragment) main.currentFragment;
    }

    private static boolean navIconIs(MainActivity main, int resId) {
        MenuItem item = ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.navigation_dashboard);
        // Compares the pixels of the chat tab's icon with the decoded drawable, because the icon
        // and the decoded bitmap are different objects.
        return ((BitmapDrawable) item.getIcon()).getBitmap().sameAs(BitmapFactory.decodeResource(main.getResources(), resId));
    }

    @Test
    public void contactsFromMessageIconAndChatTabAdminFirstThenNewest() throws Exception {
        MainActivity main = startLoggedIn();
        // A one-element array lets openFromFeed hand back the listing it tapped.
        ArticleBaseInfo[] tapped = new ArticleBaseInfo[1];
        ArticleInfoActivity detail = ArticleInfoTest.openFromFeed(main, tapped);
        detail.findViewById(R.id.iv_message).performClick();
        TalkSenderActivity talk = TestSupport.follow(detail, TalkSenderActivity.class).get();
        TestSupport.waitFor("contacts in the message screen", () -> talk.adapter.getCount() == 3);
        assertEquals("王五", talk.adapter.getItem(1).nickname);
        ListView lv = talk.findViewById(R.id.lv_senderlist);
        // Position 2 is the third contact. The test expects its user id, 2, to arrive as the
        // UserId extra.
        lv.performItemClick(null, 2, talk.adapter.getItemId(2));
        assertEquals(2L, TestSupport.follow(talk, MsgDlgActivity.class).get().getIntent().getLongExtra("UserId", 0));

        // the listing's contact button opens the talk with its poster
        detail.findViewById(R.id.btn_contact).performClick();
        MsgDlgActivity dlg = TestSupport.follow(detail, MsgDlgActivity.class).get();
        // The expected title is the nickname stored for the listing's userid.
        String poster = Store.userById(tapped[0].userid).getString("nickname");
        TestSupport.waitFor("talk with the poster", () -> poster.equals(((TextView) dlg.findViewById(R.id.tv_pagetitle)).getText().toString()));

        ChatFragment chat = openChatTab(main);
        TestSupport.waitFor("contacts", () -> chat.adapter.getCount() == 3);
        // The admin contact comes first, and the other contacts follow ordered by their newest
        // message.
        assertEquals("好房多客服", chat.adapter.getItem(0).nickname);
        assertEquals("王五", chat.adapter.getItem(1).nickname);      // newest talk
        assertEquals("好的，周六上午十点见。", chat.adapter.getItem(1).lastmsg);
        assertEquals("李四", chat.adapter.getItem(2).nickname);
        // the first visit opens the talk with the admin, once
        Intent first = shadowOf(main).getNextStartedActivity();
        assertEquals(MsgDlgActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(100L, first.getLongExtra("UserId", 0));
        assertFalse(main.firstmsgdlg);
    }

    @Test
    public void loggedOutChatAsksToLogin() {
        // With no saved login, both the message screen and the chat tab show the login panel and
        // no contacts.
        MainActivity main = TestSupport.startMain().get();
        CommunitySearchActivity search = CommunityTest.fromHome(main, "找小区", CommunitySearchActivity.class);
        search.findViewById(R.id.iv_message).performClick();
        TalkSenderActivity talk = TestSupport.follow(search, TalkSenderActivity.class).get();
        assertEquals(View.VISIBLE, talk.findViewById(R.id.ll_login).getVisibility());
        assertEquals(0, talk.adapter.getCount());

        ChatFragment chat = openChatTab(main);
        assertEquals(View.VISIBLE, chat.root.findViewById(R.id.ll_login).getVisibility());
        chat.root.findViewById(R.id.btn_login).performClick();
        // The login button on the chat tab starts the SMS login screen.
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("LoginSmsActivity"));
    }

    @Test
    public void conversationSendReceiveFollowAndDelete() throws Exception {
        // Setting firstmsgdlg to false prevents the automatic talk with the admin, so the next
        // started activity is the one opened by the tap.
        prefs("firstmsgdlg", false);
        MainActivity main = startLoggedIn();
        joinOther();
        ChatFragment chat = openChatTab(main);
        TestSupport.waitFor("contacts", () -> chat.adapter.getCount() == 3);
        ((ListView) chat.root.findViewById(R.id.lv_senderlist)).performItemClick(null, 1, chat.adapter.getItemId(1));
        MsgDlgActivity dlg = TestSupport.follow(main, MsgDlgActivity.class).get();
        // The stored conversation with user 3 starts with three messages.
        TestSupport.waitFor("talk with 王五", () -> msgCount(dlg) == 3
                && "王五".equals(((TextView) dlg.findViewById(R.id.tv_pagetitle)).getText().toString()));

        ((EditText) dlg.findViewById(R.id.et_msg)).setText("周六见");
        dlg.findViewById(R.id.btn_send).performClick();
        // Both must arrive: a fourth row in the list and a relay frame delivered to user 3's
        // socket.
        TestSupport.waitFor("sent", () -> msgCount(dlg) == 4 && !got3.isEmpty());
        // Parsing both sides as JSONObject removes differences in spacing, so the frame has to
        // match in its keys and values.
        assertEquals(new JSONObject("{\"notify\":\"1\",\"msg\":\"张三:周六见\"}").toString(), new JSONObject(got3.poll()).toString());
        assertTrue(otherReads().contains("周六见"));

        // The notify reaches the open conversation, which fetches the conversation again and shows
        // the reply as the fifth row (index 4).
        otherSends("好的");          // the open conversation refreshes itself
        TestSupport.waitFor("reply shown", () -> msgCount(dlg) == 5);
        assertEquals("好的", ((JSONObject) ((ListView) dlg.findViewById(R.id.lv_msglist)).getAdapter().getItem(4)).optString("msg"));

        dlg.findViewById(R.id.btn_focus).performClick();
        // Each button's label flips only after the server's reply, so the test waits for the new
        // label.
        TestSupport.waitFor("followed", () -> "取消关注".equals(((Button) dlg.findViewById(R.id.btn_focus)).getText().toString()));
        dlg.findViewById(R.id.btn_black).performClick();
        TestSupport.waitFor("blocked", () -> "取消屏蔽".equals(((Button) dlg.findViewById(R.id.btn_black)).getText().toString()));

        dlg.findViewById(R.id.btn_delete_all).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("deleted", () -> msgCount(dlg) == 0);
        // The delete affects user 1's view only. User 3 still reads the message, while user 1's
        // listing of the talk with user 3 no longer has it.
        assertTrue(otherReads().contains("周六见"));   // gone for 张三 only
        assertFalse(reads(main.getToken(), 3).contains("周六见"));
    }

    @Test
    public void incomingNotifiesVibratesFlagsAndRefreshes() throws Exception {
        prefs("firstmsgdlg", false);
        // A notifybyvibrate value of 1 turns on vibration for incoming messages. The test later
        // expects a 200 ms vibration.
        prefs("notifybyvibrate", 1);
        // POST_NOTIFICATIONS is a runtime permission, so it is granted here to let the app post
        // its notification.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = startLoggedIn();
        joinOther();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        otherSends("在吗？");
        TestSupport.waitFor("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("王五:在吗？", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's PendingIntent opens MsgDlgActivity with the sender's id, 3, as
        // UserId.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MsgDlgActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3L, open.getLongExtra("UserId", 0));
        assertEquals(200L, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // An incoming message while the chat tab is not open swaps in the new-message icon.
        assertTrue(navIconIs(main, R.drawable.talkmsg_icon_noselected_newmsg));

        ChatFragment chat = openChatTab(main);   // opening the tab clears the flag
        assertTrue(navIconIs(main, R.drawable.talkmsg_icon));
        TestSupport.waitFor("contacts", () -> chat.adapter.getCount() == 3);
        assertEquals("在吗？", chat.adapter.getItem(1).lastmsg);
        // The row shows the newest message and the unread count that the server reports for this
        // contact.
        assertEquals(2, chat.adapter.getItem(1).unreadcount);

        // While the chat tab is open, a relay notify refreshes the contact list in place.
        otherSends("看房时间定了吗？");   // the open list refreshes itself
        TestSupport.waitFor("list refreshed", () -> "看房时间定了吗？".equals(chat.adapter.getItem(1).lastmsg));

        // Builds the activity from the notification's own intent, as a tap would. The expected 5
        // rows are the 3 stored messages plus the 2 sent in this test.
        MsgDlgActivity dlg = Robolectric.buildActivity(MsgDlgActivity.class, open).setup().get();   // the notification tapped
        TestSupport.waitFor("talk from the notification", () -> msgCount(dlg) == 5
                && "王五".equals(((TextView) dlg.findViewById(R.id.tv_pagetitle)).getText().toString()));
    }

    @Test
    public void withoutChatSupportNoTabAndPushesIgnored() throws Exception {
        // With support off, the chat tab and the message icon should be absent, and the app should
        // not notify.
        Store.object("support").put("supportChat", "0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = startLoggedIn();
        TestSupport.waitFor("support known", () -> ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu().size() == 3);
        assertNull(((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.navigation_dashboard));
        // The message icon on the community search screen is hidden rather than removed.
        assertEquals(View.INVISIBLE, CommunityTest.fromHome(main, "找小区", CommunitySearchActivity.class)
                .findViewById(R.id.iv_message).getVisibility());
        joinOther();
        otherSends("在吗？");
        // Nothing happens to wait for when a push is ignored. So the looper simply runs for 1.5 s,
        // giving a notify time to arrive, and then the test checks that nothing was posted.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor("push delivered", () -> System.currentTimeMillis() > end);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}

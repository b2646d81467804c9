/*
 * Robolectric tests that drive the app's login and account flows against a stub server that is
 * started before and stopped after each test. The helpers start MainActivity with or without a
 * saved login, click through to the login, register and account screens with TestSupport.follow,
 * read SMS codes from the file the stub writes, and build the reply intent the WeChat SDK would
 * deliver. Each test then checks MainActivity's login state and userInfo, the latest toast or
 * dialog, and the records in the stub's Store. start() sets app and main, and every helper that
 * touches them must run after it.
 */
package com.example.haoduofang.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.TestSupport;
import com.example.haoduofang.stub.Relay;
import com.example.haoduofang.stub.Store;
import com.example.haoduofang.stub.StubServer;
import com.example.haoduofang.ui.my.UserInfoActivity;
import com.example.haoduofang.wxapi.WXEntryActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void up() throws Exception {
        // Started before every test, so each test begins with the stub's requests and stored
        // records as the server sets them up.
        StubServer.start();
    }

    @After
    public void down() throws Exception {
        // Stopped after every test, so the next test's start() talks to a fresh server.
        StubServer.stop();
    }

    /**
     * The EditText cast throws ClassCastException if the id names any other kind of view.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The last code the stand-in's SMS outbox holds for the phone. */
    private static String smsCode(String phone) throws Exception {
        // The stub appends one line per sent code, the phone, a space and then the code; the file
        // is read again on every call so a code sent just before is seen.
        List<String> lines = Files.readAllLines(Paths.get("target/sms-outbox.txt"), StandardCharsets.UTF_8);
        // Scans from the end so the newest code wins when a phone was sent several, as in the
        // password test that asks twice.
        for (int i = lines.size() - 1; i >= 0; i--) {
            // Example: with the line "13800000002 4821" and phone 13800000002, the substring
            // starts at index 12, past the space, and gives "4821". The trailing space in the
            // prefix keeps a phone from matching a longer number that starts with it.
            if (lines.get(i).startsWith(phone + " ")) return lines.get(i).substring(phone.length() + 1).trim();
        }
        // No line for the phone means the app never asked the stub to send a code.
        throw new AssertionError("no code for " + phone);
    }

    private static void waitToast(String text) {
        // Polls because the toast appears only after the stub's reply is handled, not on the click
        // itself.
        TestSupport.waitFor("toast " + text, () -> TestSupport.toast().equals(text));
    }

    /**
     * Set by start(); tests pause, stop and destroy it before starting a second MainActivity.
     */
    private ActivityController<MainActivity> app;
    private MainActivity main;

    /** Starts the app (logged in as the user given, else logged out) and waits for its keys and the login. */
    private void start(String... login) throws Exception {
        TestSupport.privacyAccepted();
        if (login.length == 2) TestSupport.savedLogin(login[0], login[1]);
        app = TestSupport.startMain();
        main = app.get();
        // Waits for the SDK handle, a non-empty API key and a login state that matches the
        // arguments: two arguments expect logged in, and any other count expects logged out.
        TestSupport.waitFor("start", () -> main.wxapi != null && !main.API_KEY.isEmpty() && main.getIsLogin() == (login.length == 2));
    }

    /** Logged out, Home's tv_login opens the SMS login (no username saved yet). */
    private LoginSmsActivity openLogin() throws Exception {
        start();
        main.findViewById(R.id.tv_login).performClick();
        // The SMS login screen the click starts, built and resumed so its views can be clicked.
        return TestSupport.follow(main, LoginSmsActivity.class).get();
    }

    /** Logged in, the My tab's account entry opens the account screen. */
    private UserInfoActivity openAccount(String username, String password) throws Exception {
        start(username, password);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_my);
        // Lets the tab switch finish so the My tab's views exist before tv_userinfo is looked up.
        TestSupport.idle();
        main.findViewById(R.id.tv_userinfo).performClick();
        return TestSupport.follow(main, UserInfoActivity.class).get();
    }

    /** What the WeChat app sends back to WXEntryActivity after an authorization (the SDK's message format). */
    private static ActivityController<WXEntryActivity> wechatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // Zero is the SDK's success code, so WXEntryActivity treats the reply as an authorization.
        resp.errCode = 0;
        // The stub server uses this code to pick the account, so each test passes the code of the
        // account it expects.
        resp.code = code;
        resp.state = "wechat_sdk_demo";
        Bundle bundle = new Bundle();
        // Serializes the response into the extras the SDK reads back when it parses the intent.
        resp.toBundle(bundle);
        Intent intent = new Intent().putExtras(bundle);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", 1);
        intent.putExtra("_mmessage_appPackage", pkg);
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 1, pkg));
        intent.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
        // setup() runs create, start and resume, so the activity handles the intent before this
        // returns.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    @Test
    public void passwordLoginThenNextStartLogsInByItself() throws Exception {
        LoginSmsActivity sms = openLogin();
        // From the SMS screen, this button switches to the username and password screen.
        sms.findViewById(R.id.bt_username_login).performClick();
        LoginUserActivity login = TestSupport.follow(sms, LoginUserActivity.class).get();

        type(login, R.id.et_phone, "13800000001");
        type(login, R.id.et_password, "abc12");
        login.findViewById(R.id.login_button).performClick();
        // A wrong password gives only a toast: the login screen stays open and MainActivity stays
        // logged out.
        waitToast("用户名或密码错误");
        assertFalse(main.getIsLogin());

        type(login, R.id.et_password, "abc123");
        login.findViewById(R.id.login_button).performClick();
        // A successful login both logs MainActivity in and finishes the login screen.
        TestSupport.waitFor("logged in", () -> main.getIsLogin() && login.isFinishing());
        assertEquals("张三", main.userInfo.nickname);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_sign_in).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());

        // The first app is torn down fully before the second starts, so only the new instance acts
        // on the saved login.
        app.pause().stop().destroy();
        // Cleared so the check below sees only the requests of the second start.
        StubServer.served.clear();
        MainActivity again = TestSupport.startMain().get();
        TestSupport.waitFor("logged in again", again::getIsLogin);
        // Entries end with a space and the path, so this proves the second start logged in again
        // through /user/login.
        assertTrue(StubServer.served.stream().anyMatch(x -> x.endsWith(" /user/login")));
        assertEquals(1, again.userInfo.id);
    }

    @Test
    public void smsLoginWithCodeFromOutbox() throws Exception {
        LoginSmsActivity first = openLogin();
        first.findViewById(R.id.bt_username_login).performClick();
        LoginUserActivity user = TestSupport.follow(first, LoginUserActivity.class).get();
        user.findViewById(R.id.bt_sms_login).performClick();
        LoginSmsActivity sms = TestSupport.follow(user, LoginSmsActivity.class).get();
        // Moving between the two login screens finishes the one left, so both earlier screens are
        // finishing.
        assertTrue(first.isFinishing() && user.isFinishing());

        sms.findViewById(R.id.bt_get_sms).performClick();
        // The order of the checks: an empty phone is refused first, then a phone without the
        // privacy box ticked.
        assertEquals("请输入手机号码", TestSupport.toast());
        type(sms, R.id.et_phone, "13800000002");
        sms.findViewById(R.id.bt_get_sms).performClick();
        assertEquals("请先阅读并勾选同意《隐私保护政策》", TestSupport.toast());
        sms.findViewById(R.id.privacy_checkbox).performClick();
        sms.findViewById(R.id.bt_get_sms).performClick();
        waitToast("验证码已发送，请查收短信");

        // The code is the one the stub just wrote for this phone.
        type(sms, R.id.et_sms, smsCode("13800000002"));
        sms.findViewById(R.id.login_button).performClick();
        TestSupport.waitFor("logged in", () -> main.getIsLogin() && sms.isFinishing());
        assertEquals("李四", main.userInfo.nickname);
    }

    @Test
    public void registerLogsTheNewUserIn() throws Exception {
        LoginSmsActivity sms = openLogin();
        sms.findViewById(R.id.tv_registe).performClick();
        LoginRegisteActivity registe = TestSupport.follow(sms, LoginRegisteActivity.class).get();

        type(registe, R.id.et_phone, "13900000009");
        registe.findViewById(R.id.bt_get_sms).performClick();
        waitToast("验证码已发送，请查收短信");
        type(registe, R.id.et_sms, smsCode("13900000009"));
        type(registe, R.id.et_password, "newpass9");
        registe.findViewById(R.id.bt_registe).performClick();
        TestSupport.waitFor("registered", () -> main.getIsLogin() && registe.isFinishing());
        assertEquals("13900000009", main.userInfo.username);
        // The id MainActivity holds matches the id the stub stored for the new username.
        assertEquals(main.userInfo.id, Store.first("users", u -> u.optString("username").equals("13900000009")).optLong("id"));
    }

    @Test
    public void modifiedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        UserInfoActivity info = openAccount("13800000003", "pass333");
        info.findViewById(R.id.bt_modify_password).performClick();
        ModifyPasswordActivity modify = TestSupport.follow(info, ModifyPasswordActivity.class).get();

        // The phone field starts filled with the logged-in username.
        assertEquals("13800000003", ((EditText) modify.findViewById(R.id.et_phone)).getText().toString());
        modify.findViewById(R.id.bt_get_sms).performClick();
        waitToast("验证码已发送，请查收短信");
        // Picks a code sure to differ from the real one: "111111" if the stub sent "000000", else
        // "000000".
        type(modify, R.id.et_sms, "000000".equals(smsCode("13800000003")) ? "111111" : "000000");
        type(modify, R.id.et_password, "newpass3");
        modify.findViewById(R.id.bt_modify_password).performClick();
        waitToast("验证码错误");
        // The newest code in the outbox, which the wrong try above did not use up.
        type(modify, R.id.et_sms, smsCode("13800000003"));
        modify.findViewById(R.id.bt_modify_password).performClick();
        waitToast("密码修改成功");

        // next start: the saved login of the new password (one app at a time: its socket would be told of a repeat login)
        app.pause().stop().destroy();
        ActivityController<MainActivity> again = TestSupport.startMain();
        // This second start logs in with the saved login, which by now holds the new password.
        TestSupport.waitFor("logged in with the new password", again.get()::getIsLogin);
        again.pause().stop().destroy();
        // a start with the old password's saved login is refused
        TestSupport.savedLogin("13800000003", "pass333");
        // Started with the saved login set back to the old password, so the stub refuses it.
        MainActivity old = TestSupport.startMain().get();
        waitToast("登录已失效，请重新登录");
        assertFalse(old.getIsLogin());
    }

    @Test
    public void wechatButtonsSayNotInstalledAndTheSdkAnswerLogsIn() throws Exception {
        LoginSmsActivity sms = openLogin();
        sms.findViewById(R.id.privacy_checkbox).performClick();
        sms.findViewById(R.id.bt_wechat_login).performClick();
        // With no WeChat app on the Robolectric device, the button only shows this toast.
        assertEquals("未安装微信", TestSupport.toast());

        // the WeChat app's answer for the account 王五 authorized
        wechatAnswers("wangwu");
        TestSupport.waitFor("wechat login", main::getIsLogin);
        waitToast("微信用户【王五】登录成功");
        // The stub's account for the code "wangwu" has id 3.
        assertEquals(3, main.userInfo.id);

        // a WeChat account not seen before becomes a new user
        wechatAnswers("newcomer1");
        // The openid is "openid-" followed by the code the reply carries.
        TestSupport.waitFor("new wechat user", () -> main.userInfo.openid.equals("openid-newcomer1"));
        // The new user's name ends with the last four characters of the code: "newcomer1" gives
        // "mer1".
        waitToast("新微信用户【微信用户mer1】登录成功，系统已自动为您分配密码，您可以随时修改");
    }

    @Test
    public void dailySignInOncePerDay() throws Exception {
        start("13800000001", "abc123");
        main.findViewById(R.id.iv_sign_in).performClick();
        waitToast("签到成功，积分增加5");
        // MainActivity's copy of the points after the first sign-in is 125, five more than before.
        assertEquals(125, main.userInfo.pointcount);
        main.findViewById(R.id.iv_sign_in).performClick();
        waitToast("今天已经签到过了，明天再来吧");
        // The stub's own record still holds 125 after the second tap, so the repeat added nothing.
        assertEquals(125, Store.userById(1).optInt("pointcount"));
    }

    @Test
    public void accountScreenBindsWechatAndLogsOut() throws Exception {
        UserInfoActivity info = openAccount("13800000001", "abc123");
        assertEquals("昵称：张三", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("手机号：13800000001", ((TextView) info.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("微信：未绑定", ((TextView) info.findViewById(R.id.tv_wechat)).getText().toString());

        info.findViewById(R.id.bt_bind_wechat).performClick();
        assertEquals("未安装微信", TestSupport.toast());
        // with WeChat installed, bindingWeChat would have set these before the app answered
        main.isBindingWechat = true;
        main.mPrevContextWecharLogin = info;
        wechatAnswers("zhangsan");
        // Binding sets the user's openid to the one the stub gives for "zhangsan".
        TestSupport.waitFor("bound", () -> "openid-zhangsan".equals(main.userInfo.openid));
        assertEquals("微信：已绑定【张三】", ((TextView) info.findViewById(R.id.tv_wechat)).getText().toString());
        // Once an account is bound, the bind button is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.bt_bind_wechat).getVisibility());

        info.findViewById(R.id.bt_logout).performClick();
        TestSupport.waitFor("logged out", () -> !main.getIsLogin());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Logging out shows a dialog, and it is confirming that dialog that finishes the account
        // screen.
        assertEquals("已退出登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(info.isFinishing());
        // The stub has cleared user 1's stored token.
        assertEquals("", Store.userById(1).optString("token"));
    }

    @Test
    public void loginElsewhereKicksThisDeviceOut() throws Exception {
        start("13800000001", "abc123");
        // Waits until the app's socket has joined the stub's relay as user 1; without this the
        // second join below might come first.
        TestSupport.waitFor("socket joined", () -> Relay.isJoined(1));

        // the same user on another device joins the chat server
        WebSocket other = new OkHttpClient().newWebSocket(
                new Request.Builder().url("wss://app.example:8443/WebSocket").build(), new WebSocketListener() {});
        // A second join for the same user id, from outside the app.
        other.send("{\"joinuserId\": \"1\", \"passwordmd5\": \"e9a5b934db6905019371cfe0d9a9ede8\"}");

        waitToast("您已在其它设备上重新登录，本设备的登录即将退出");
        // The toast comes first, then the app logs out and shows the same text in a dialog.
        TestSupport.waitFor("logged out", () -> !main.getIsLogin());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您已在其它设备上重新登录，本设备的登录即将退出", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(main.isFinishing());
        // Code 1000 is the WebSocket normal closure.
        other.close(1000, "");
    }
}

/*
 * Robolectric tests of the My tab in MainActivity, run against a stub server that is started
 * before each test and stopped after it. startOnMyTab is the shared starting point, and
 * PointBuyTest also uses it: it accepts privacy, saves user 1's login, writes one preference,
 * starts MainActivity, waits for login and base data, then selects the My tab. One test follows
 * the tab from logged out, to logged in, to a session that has ended on the server. The other
 * clicks every entry and checks the intent that click starts. Robolectric's started-activity queue
 * is read in order, so each click is checked against the intent it queued.
 */
package com.example.haoduofang.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.TestSupport;
import com.example.haoduofang.stub.Store;
import com.example.haoduofang.stub.StubServer;
import com.example.haoduofang.ui.login.LoginSmsActivity;
import com.example.haoduofang.ui.my.point.PointBuyActivity;
import com.example.haoduofang.ui.webview.WebViewActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    @Before
    public void up() throws Exception {
        // Each test gets its own server run, and down stops it even when an assertion fails.
        StubServer.start();
    }

    @After
    public void down() throws Exception {
        StubServer.stop();
    }

    /** User 1 (张三) logged in, the My tab open: where the "my" screens start. */
    public static MainActivity startOnMyTab() throws Exception {
        TestSupport.privacyAccepted();
        TestSupport.savedLogin("13800000001", "abc123");
        // commit writes synchronously, so the value is stored before MainActivity is started two
        // lines later.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                .edit().putInt("hasNodifyCheckNotity", 1).commit();
        MainActivity main = TestSupport.startMain().get();
        // The tab is opened only after the login has finished and both category lists are
        // non-empty, so the callers' assertions see the logged-in screen.
        TestSupport.waitFor("login", () -> main.getIsLogin() && main.wxapi != null && main.categoryOneList != null
                && !main.categoryOneList.isEmpty() && main.categoryTwoList != null && !main.categoryTwoList.isEmpty());
        openMyTab(main);
        return main;
    }

    /**
     * Selects the item through the bottom navigation, as a user tap would, then requires that
     * MainActivity's current fragment is MyFragment after TestSupport.idle.
     */
    private static void openMyTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_my);
        TestSupport.idle();
        assertTrue(main.currentFragment instanceof MyFragment);
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutOffersLoginLoggedInShowsTheUser() throws Exception {
        TestSupport.privacyAccepted();
        MainActivity main = TestSupport.startMain().get();
        openMyTab(main);
        // With no saved login, the tab shows the login prompt and hides the user info block.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_userinfo).getVisibility());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens asked for by the start (the location permission)
        }
        // Logged out, point purchase only shows a toast and starts no screen. The drain just above
        // makes the assertNull see this click alone.
        main.findViewById(R.id.tv_point_buy).performClick();
        assertEquals("请先登录", TestSupport.toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginSmsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A second MainActivity is started after the login is saved, so the logged-in state comes
        // from a fresh start.
        TestSupport.savedLogin("13800000001", "abc123");
        MainActivity again = TestSupport.startMain().get();
        TestSupport.waitFor("login", again::getIsLogin);
        // The server value changes after the login has completed. Seeing 150 on the tab proves
        // that opening the tab fetched the user again instead of reusing what login returned.
        Store.userById(1).put("pointcount", 150);  // points changed on the server since the login
        openMyTab(again);
        TestSupport.waitFor("refreshed points", () -> text(again, R.id.tv_pointcount).equals("积分：150"));
        assertEquals("张三", text(again, R.id.tv_nickname));
        assertEquals("等级：黄金会员", text(again, R.id.tv_level));
        assertEquals(View.GONE, again.findViewById(R.id.tv_login).getVisibility());

        // the session ends on the server (a login on another phone): the tab asks to log in and keeps the points
        Store.userById(1).put("token", "another phone's");
        // The count is taken before the tab is reopened, so the wait below counts only the toasts
        // that this refresh produces.
        int toasts = ShadowToast.shownToastCount();
        ((BottomNavigationView) again.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_home);
        TestSupport.idle();
        openMyTab(again);
        TestSupport.waitFor("asked to log in for the points and for the user", () -> ShadowToast.shownToastCount() == toasts + 2
                && "请先登录".equals(TestSupport.toast()));
        // The failed refresh leaves the previously shown points in place.
        assertEquals("积分：150", text(again, R.id.tv_pointcount));
    }

    @Test
    public void entriesStartTheirScreens() throws Exception {
        MainActivity main = startOnMyTab();
        // Each row is {view id, expected activity, expected "type" extra}. A -1 means getIntExtra
        // found no "type" or found -1, since -1 is also the default passed below.
        Object[][] screens = {
                {R.id.tv_my_issuance, MyArticleListActivity.class, 50}, {R.id.tv_my_draft, MyArticleListActivity.class, 52},
                {R.id.tv_my_favorites, MyArticleListActivity.class, 51}, {R.id.tv_my_browsehistory, MyArticleListActivity.class, 53},
                {R.id.tv_point_buy, PointBuyActivity.class, -1}, {R.id.tv_my_community, MyCommunityListActivity.class, -1},
                {R.id.tv_my_focus_black, MyFocusBlackActivity.class, -1}, {R.id.tv_my_ai_create, MyAiCreateActivity.class, -1},
                {R.id.tv_userinfo, UserInfoActivity.class, -1}};
        for (Object[] s : screens) {
            main.findViewById((Integer) s[0]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) s[1]).getName(), started.getComponent().getClassName());
            // s[2] is a boxed Integer and the int is boxed too, so this compares Integers, for
            // example 50 against 50 for tv_my_issuance.
            assertEquals(s[2], started.getIntExtra("type", -1));
        }

        // Each info entry must open WebViewActivity, with webUrl set to the fixed appinfo base
        // followed by the matching MainActivity constant.
        Object[][] pages = {
                {R.id.tv_help, MainActivity.INFO_HELP}, {R.id.tv_about, MainActivity.INFO_ABOUT},
                {R.id.tv_firm_qualification, MainActivity.INFO_FIRM_QUALIFICATION}, {R.id.tv_privacy, MainActivity.INFO_PRIVACY},
                {R.id.tv_thanks_copyright, MainActivity.INFO_THANKS_COPYRIGHT}, {R.id.tv_permission, MainActivity.INFO_PERMISSION},
                {R.id.tv_user_serviceagreement, MainActivity.INFO_USER_SERVICEAGREEMENT}, {R.id.tv_regulations, MainActivity.INFO_REGULATIONS}};
        for (Object[] p : pages) {
            main.findViewById((Integer) p[0]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("http://houseinfo.example/appinfo/" + p[1], started.getStringExtra("webUrl"));
        }
    }
}

/*
 * Robolectric tests of app start-up against StubServer. The first start shows the privacy screen.
 * Agreeing leads to fetching map and WeChat keys and the support settings, while declining
 * finishes the app. A later start skips the privacy screen. Back navigation first returns to Home
 * and then asks before exiting. Each test drives MainActivity through TestSupport, which runs the
 * main looper until a condition holds.
 */
package com.example.haoduofang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;

import com.example.haoduofang.stub.CoreApi;
import com.example.haoduofang.stub.Store;
import com.example.haoduofang.stub.StubServer;
import com.example.haoduofang.ui.home.HomeFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * NATIVE graphics mode lets view drawing produce real pixels, which the screenshot relies on. The
 * qualifiers fix the screen at 360x640 dp so layouts measure the same way on every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Before
    public void up() throws Exception {
        // Each test gets its own server. The @After method stops it even when the test fails, so
        // no test sees another's data.
        StubServer.start();
    }

    @After
    public void down() throws Exception {
        StubServer.stop();
    }

    @Test
    public void startShowsFourTabsAndHome() throws Exception {
        // Without the saved privacy flag, MainActivity would start the privacy screen instead of
        // settling on Home.
        TestSupport.privacyAccepted();
        MainActivity main = TestSupport.startMain().get();
        Menu menu = ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // With chat support left at the server's default, the bar has four tabs. The next test
        // expects three once support is switched off.
        assertEquals(4, menu.size());
        assertEquals(R.id.navigation_home, menu.getItem(0).getItemId());
        assertEquals(R.id.navigation_dashboard, menu.getItem(1).getItemId());
        assertTrue(main.currentFragment instanceof HomeFragment);
        // Keys arrive asynchronously from the server, so the test waits for them before drawing
        // the screenshot.
        TestSupport.waitFor("keys", () -> !main.API_KEY.isEmpty());
        TestSupport.screenshot(main.getWindow().getDecorView(), "start-home.png");
    }

    @Test
    public void firstStartAgreeFetchesKeysAndNextStartSkipsPrivacy() throws Exception {
        // This switches chat support off in the server's data before start. The chat tab should
        // then disappear once the support settings arrive.
        Store.object("support").put("supportChat", "0");
        MainActivity main = TestSupport.startMain().get();
        // No privacy flag is saved, so the start asks for the privacy screen. The test waits until
        // that intent has been started before following it.
        TestSupport.waitFor("privacy screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<FirstPrivacyActivity> privacy = TestSupport.follow(main, FirstPrivacyActivity.class);
        assertEquals("http://houseinfo.example/appinfo/privacy.html",
                shadowOf((android.webkit.WebView) privacy.get().findViewById(R.id.wv_webcontent)).getLastLoadedUrl());
        privacy.get().findViewById(R.id.btn_agree).performClick();
        // The privacy screen was started for a result. Handing its result back is what lets
        // MainActivity continue to fetch keys and log in anonymously.
        TestSupport.deliverResult(main, privacy.get());

        // All three conditions must hold together: the keys are fetched, the anonymous login is
        // done, and the menu has shrunk to three items because supportChat is 0.
        TestSupport.waitFor("keys and support", () -> !main.API_KEY.isEmpty() && main.isAnonymouseLogined
                && ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu().size() == 3);
        assertEquals(CoreApi.tiandituKey(), main.API_KEY);
        assertEquals(CoreApi.wechatAppId(), main.WX_APPID);
        assertFalse(main.supportChat);
        assertNull(((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.navigation_dashboard));

        // This second start sees the flag saved by agreeing. The loop drains every intent it
        // started and checks that none opens the privacy screen.
        MainActivity again = TestSupport.startMain().get();
        TestSupport.waitFor("keys again", () -> !again.API_KEY.isEmpty());
        Intent next;
        while ((next = shadowOf(again).getNextStartedActivity()) != null)
            assertFalse(String.valueOf(next.getComponent()).contains("FirstPrivacyActivity"));
    }

    @Test
    public void firstStartDeclineFinishes() {
        MainActivity main = TestSupport.startMain().get();
        TestSupport.waitFor("privacy screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<FirstPrivacyActivity> privacy = TestSupport.follow(main, FirstPrivacyActivity.class);
        privacy.get().findViewById(R.id.btn_disagree).performClick();
        TestSupport.deliverResult(main, privacy.get());
        // Declining hands back a result that makes MainActivity finish.
        assertTrue(main.isFinishing());
    }

    @Test
    public void backGoesHomeThenAsksBeforeExit() {
        TestSupport.privacyAccepted();
        MainActivity main = TestSupport.startMain().get();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // Moving to the My tab leaves Home, so the first back press has a tab to return from.
        nav.setSelectedItemId(R.id.navigation_my);
        TestSupport.idle();
        assertFalse(main.currentFragment instanceof HomeFragment);
        main.getOnBackPressedDispatcher().onBackPressed();
        TestSupport.idle();
        assertTrue(main.currentFragment instanceof HomeFragment);

        // On Home, back does not finish at once. It shows a confirm dialog, and only its positive
        // button finishes the activity.
        main.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("确认退出吗"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(main.isFinishing());
    }
}

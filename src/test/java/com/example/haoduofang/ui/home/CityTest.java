/*
 * Robolectric tests for the home screen's city adverts, the web page screen, the city picker popup
 * and the handling of a location fix, all run against the stub server. startHome launches
 * MainActivity and waits until the feed, city list, key and advert list are loaded. fix puts
 * MainActivity at the top of the shadow task list and then delivers a simulated GPS location.
 * switchQuestions collects the city-switch dialogs shown so far. The tests share state through the
 * HomeTest preferences, HomeApi.lastLocations and the static MainActivity.instance, and each test
 * gets a fresh stub server from up.
 */
package com.example.haoduofang.ui.home;

import static com.example.haoduofang.ui.home.HomeTest.byText;
import static com.example.haoduofang.ui.home.HomeTest.prefs;
import static com.example.haoduofang.ui.home.HomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.TestSupport;
import com.example.haoduofang.stub.HomeApi;
import com.example.haoduofang.stub.StubServer;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.example.haoduofang.ui.search.SearchActivity;
import com.example.haoduofang.ui.webview.WebViewActivity;

import org.json.JSONObject;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** City adverts, web pages, the city picker and the location fix. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CityTest {
    /**
     * One-permission array, used both to grant location in the shadow application and as the
     * permissions argument to onRequestPermissionsResult.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Before
    public void up() throws Exception {
        StubServer.start();
        prefs().edit().putInt("hasNodifyCheckNotity", 1).commit();
    }

    @After
    public void down() throws Exception {
        StubServer.stop();
    }

    static HomeFragment startHome() {
        TestSupport.privacyAccepted();
        MainActivity main = TestSupport.startMain().get();
        HomeFragment home = (HomeFragment) main.currentFragment;
        // Waits for the feed, the city list, a non-empty API_KEY and the advert list, so every
        // test starts with the home data in place.
        TestSupport.waitFor("home loaded", () -> home.adapter != null && home.adapter.getItemCount() > 0
                && main.cityList != null && !main.API_KEY.isEmpty() && main.cityAdvertList != null);
        return home;
    }

    static TextView text(HomeFragment home, int id) {
        // The generic findViewById return is cast to TextView at the call site, so an id of
        // another view type fails there.
        return home.root.findViewById(id);
    }

    static PopupWindow popup() {
        // Gives the most recently shown popup, so it has to be read after the click that opens the
        // popup it refers to.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static void fix(MainActivity main, double lat, double lon) {
        // the task list the system keeps: the app's screen on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        // The task list is set on the shadow ActivityManager before the fix is simulated, so a
        // running-task query made while the fix is handled sees main on top.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Stamping the location with the current time makes it a fresh fix rather than an old one.
        location.setTime(System.currentTimeMillis());
        // The shadow LocationManager passes the simulated location to the listeners registered
        // with it.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    @Test
    public void advertSlotsOpenTheirPageOrSearch() {
        HomeFragment home = startHome();
        MainActivity main = MainActivity.instance;
        TestSupport.waitFor("adverts", () -> text(home, R.id.tv_cityadvert1).getText().toString().equals("天河新盘"));
        assertEquals("找房热线", text(home, R.id.tv_cityadvert3).getText().toString());
        // The fourth slot has no advert in the stub data, so its label stays empty.
        assertEquals("", text(home, R.id.tv_cityadvert4).getText().toString());

        // The first slot opens a web page; the Intent that started gives back for WebViewActivity
        // carries the page address as webUrl.
        home.root.findViewById(R.id.ll_cityadvert1).performClick();
        Intent page = started(main, WebViewActivity.class);
        assertEquals("http://houseinfo.example/appinfo/help.html", page.getStringExtra("webUrl"));
        // Both slot 3 and slot 6 lead to the search screen rather than to a web page.
        home.root.findViewById(R.id.ll_cityadvert3).performClick();
        started(main, SearchActivity.class);
        home.root.findViewById(R.id.ll_cityadvert6).performClick();
        started(main, SearchActivity.class);
    }

    @Test
    public void webPageShowsTitleAndUrlAndGoesBack() {
        HomeFragment home = startHome();
        MainActivity main = MainActivity.instance;
        // Opens the user service agreement with an explicit title, which the page screen keeps.
        main.net_getSystemInfoType("用户服务协议", MainActivity.INFO_USER_SERVICEAGREEMENT);
        ActivityController<WebViewActivity> c = TestSupport.follow(main, WebViewActivity.class);
        WebViewActivity web = c.get();
        WebView wv = web.findViewById(R.id.wv_webcontent);
        assertEquals("http://houseinfo.example/appinfo/user_serviceagreement.html", shadowOf(wv).getLastLoadedUrl());
        assertEquals("用户服务协议", ((TextView) web.findViewById(R.id.tv_pagetitle)).getText().toString());
        // A title that arrives from the page later does not replace the title that was passed in.
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "其它标题");
        assertEquals("用户服务协议", ((TextView) web.findViewById(R.id.tv_pagetitle)).getText().toString());
        web.findViewById(R.id.iv_back).performClick();
        assertTrue(web.isFinishing());

        // without webTitle the page's own title is shown
        home.root.findViewById(R.id.ll_cityadvert2).performClick();
        WebViewActivity advert = TestSupport.follow(main, WebViewActivity.class).get();
        WebView wv2 = advert.findViewById(R.id.wv_webcontent);
        assertEquals("http://houseinfo.example/appinfo/regulations.html", shadowOf(wv2).getLastLoadedUrl());
        shadowOf(wv2).getWebChromeClient().onReceivedTitle(wv2, "社区规范");
        assertEquals("社区规范", ((TextView) advert.findViewById(R.id.tv_pagetitle)).getText().toString());
    }

    @Test
    public void cityPickerSwitchesCityAndReloads() {
        HomeFragment home = startHome();
        MainActivity main = MainActivity.instance;
        TextView label = text(home, R.id.tv_cityname);
        // ▼ marks the picker as closed and ▲ marks it as open.
        assertEquals("广州市▼", label.getText().toString());

        label.performClick();
        assertEquals("广州市▲", label.getText().toString());
        View content = popup().getContentView();
        TextView level = content.findViewById(R.id.tv_category);
        assertEquals("广东省", level.getText().toString());
        assertNotNull(byText(content, "深圳市"));
        assertNull(byText(content, "武汉市"));
        // The back arrow moves the list up from the province's cities to the top level, 中国内陆省市.
        content.findViewById(R.id.iv_back).performClick();
        assertEquals("中国内陆省市", level.getText().toString());
        byText(content, "湖北省").performClick();
        assertNotNull(byText(content, "武汉市"));
        content.findViewById(R.id.iv_back).performClick();
        byText(content, "广东省").performClick();
        byText(content, "深圳市").performClick();
        // Idling lets the dismiss and the reload that the choice starts run.
        TestSupport.idle();
        assertFalse(popup().isShowing());

        // The 深圳 reload is complete when the stub's 4 listings, a latitude between 22.5 and 22.6,
        // the 南山好房 advert and 3 metro lines are all present.
        TestSupport.waitFor("深圳 loaded", () -> home.adapter.getItemCount() == 4 && main.cityLat > 22.5 && main.cityLat < 22.6
                && text(home, R.id.tv_cityadvert1).getText().toString().equals("南山好房")
                && main.metroList != null && main.metroList.size() == 3);
        for (ArticleBaseInfo a : home.adapter.getArticleBaseInfos()) assertEquals("深圳市", a.city);
        // the first row shows its new listing's keywords, which 广州's first listing lacked
        assertEquals(View.VISIBLE, firstRow(home).findViewById(R.id.tfl_keywords).getVisibility());
        assertEquals("深圳市▼", label.getText().toString());
        assertEquals("深圳市", prefs().getString("cityname", ""));
        // The choice is saved to preferences with the city code 156440300, so it survives a
        // restart.
        assertEquals(156440300, prefs().getInt("citycode", 0));

        // closing without a choice restores the arrow
        label.performClick();
        assertEquals("深圳市▲", label.getText().toString());
        // Dismissing the popup directly, with no choice, must still flip the arrow back.
        popup().dismiss();
        TestSupport.idle();
        assertEquals("深圳市▼", label.getText().toString());
        assertEquals("深圳市", main.cityname);
        // choosing the city already shown closes the popup and restores the arrow
        // (location refused at the first request: the picker opens again once allowed in the system settings)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        label.performClick();
        assertEquals("深圳市▲", label.getText().toString());
        // Picking the city already shown closes the popup without reloading.
        byText(popup().getContentView(), "深圳市").performClick();
        assertFalse(popup().isShowing());
        TestSupport.idle();
        assertEquals("深圳市▼", label.getText().toString());

        // back in 广州 (once the reload that the location start brings is in), the first row shows its
        // listing's metro line, which 深圳's first listing lacked
        label.performClick();
        // Waits for the reload to leave 4 items and for the latest dialog to stop showing before
        // 广州 is chosen, so that reload cannot overwrite the new city's data.
        TestSupport.waitFor("reload", () -> home.adapter.getItemCount() == 4 && !ShadowDialog.getLatestDialog().isShowing());
        byText(popup().getContentView(), "广州市").performClick();
        // Requires 30 items and a first row whose title matches adapter item 0, so the row checked
        // below is bound to 广州 data rather than left over from 深圳.
        TestSupport.waitFor("广州 loaded", () -> home.adapter.getItemCount() == 30 && firstRow(home) != null && home.adapter
                .getArticleBaseInfos().get(0).title.equals(((TextView) firstRow(home).findViewById(R.id.tv_title)).getText().toString()));
        assertEquals("3号线-石牌桥", ((TextView) firstRow(home).findViewById(R.id.tv_metro)).getText().toString());
        assertEquals(View.VISIBLE, firstRow(home).findViewById(R.id.ll_metro).getVisibility());
    }

    static View firstRow(HomeFragment home) {
        // Position 0 has no holder when it is not laid out, and firstRow then returns null, which
        // the waits guard against.
        RecyclerView.ViewHolder row = home.rvArticleList.findViewHolderForAdapterPosition(0);
        return row == null ? null : row.itemView;
    }

    @Test
    public void permissionAskedThenFixInCityIsSavedAndSent() throws Exception {
        HomeFragment home = startHome();
        MainActivity main = MainActivity.instance;
        // Without the permission, tapping the label requests fine location.
        text(home, R.id.tv_cityname).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        TestSupport.waitFor("explanation", () -> main.explanationDialog != null && main.explanationDialog.isShowing());
        // Closes the popup that opened with the request, so that only the permission path goes on.
        popup().dismiss();

        shadowOf(main.getApplication()).grantPermissions(LOCATION);
        // The permission result is delivered by hand with a granted result, and handling it clears
        // the explanation dialog.
        main.onRequestPermissionsResult(MainActivity.PERMISSION_LOCATION_CODE, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(main.explanationDialog);
        fix(main, 23.1260, 113.3580);
        // Waits until the stub records a location under key 0L, which happens once the fix has
        // been turned into a city and county and sent.
        TestSupport.waitFor("location sent", () -> HomeApi.lastLocations().containsKey(0L));
        JSONObject sent = HomeApi.lastLocations().get(0L);
        assertEquals("广州市", sent.getString("city"));
        assertEquals("天河区", sent.getString("county"));
        // A tolerance of 0.001 degrees covers the rounding the values go through on the way to the
        // stub.
        assertEquals(23.1260, sent.getDouble("lat"), 0.001);
        assertEquals(113.3580, sent.getDouble("lon"), 0.001);
        assertEquals("天河区", main.countyname);
        // The last latitude is saved as a float, so it too is compared with a tolerance.
        assertEquals(23.1260, prefs().getFloat("lastlat", 0), 0.001);
        assertEquals("广州市", main.mCurrentLocationInfo.cityName);
    }

    @Test
    public void fixInAnotherCityAsksToSwitchAndRemembersCancel() {
        // Granted before launch, so the app can take the fix without prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        HomeFragment home = startHome();
        MainActivity main = MainActivity.instance;
        // A 深圳 fix while 广州 is shown leads to a question about switching city.
        fix(main, 22.5420, 114.0560);
        TestSupport.waitFor("switch question", () -> switchQuestions().size() == 1);
        AlertDialog ask = switchQuestions().get(0);
        assertEquals("您是否需要切换到新城市【深圳市】？", shadowOf(ask).getMessage().toString());
        // Accepting switches the city and county and reloads the feed, which has 4 items for 深圳.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("switched", () -> home.adapter.getItemCount() == 4);
        assertEquals("深圳市", main.cityname);
        assertEquals("福田区", main.countyname);
        assertEquals("深圳市▼", text(home, R.id.tv_cityname).getText().toString());

        // back in 广州 by the picker's saved choice, a 深圳 fix asks again; 取消 is remembered
        prefs().edit().putString("provincename", "广东省").putString("cityname", "广州市").putInt("citycode", 156440100).commit();
        MainActivity again = TestSupport.startMain().get();
        TestSupport.waitFor("located again", () -> !again.API_KEY.isEmpty());
        fix(again, 22.5420, 114.0560);
        // Shown dialogs accumulate across activities within the test, so the new question is the
        // second one.
        TestSupport.waitFor("asked again", () -> switchQuestions().size() == 2);
        // Cancelling stores the refused city under CancelNoticeCityName and keeps 广州.
        switchQuestions().get(1).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals("深圳市", prefs().getString("CancelNoticeCityName", ""));
        assertEquals("广州市", again.cityname);

        MainActivity third = TestSupport.startMain().get();
        TestSupport.waitFor("keys", () -> !third.API_KEY.isEmpty());
        // Clears the recorded locations so the wait below only matches this third fix.
        HomeApi.lastLocations().clear();
        fix(third, 22.5420, 114.0560);
        TestSupport.waitFor("fix handled", () -> third.mCurrentLocationInfo != null && HomeApi.lastLocations().containsKey(0L)
                && "深圳市".equals(HomeApi.lastLocations().get(0L).optString("city")));
        TestSupport.idle();
        // Still two questions: after a cancel, a fix in the same city asks nothing and the city
        // stays 广州.
        assertEquals(2, switchQuestions().size());
        assertEquals("广州市", third.cityname);
    }

    /** The city-switch questions shown so far. */
    static List<AlertDialog> switchQuestions() {
        // Keeps only the AlertDialogs whose message starts with the switch question, in the order
        // getShownDialogs returns them, so index 0 is the first one asked.
        List<AlertDialog> asks = new java.util.ArrayList<>();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null
                    && shadowOf((AlertDialog) d).getMessage().toString().startsWith("您是否需要切换到新城市")) asks.add((AlertDialog) d);
        }
        return asks;
    }

    @Test
    public void refusedPermissionIsRemembered() {
        HomeFragment home = startHome();
        MainActivity main = MainActivity.instance;
        TextView label = text(home, R.id.tv_cityname);
        label.performClick();
        popup().dismiss();
        // A denied result is stored as locationIsRefuse 1 in preferences.
        main.onRequestPermissionsResult(MainActivity.PERMISSION_LOCATION_CODE, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("1", prefs().getString("locationIsRefuse", ""));
        // Once a refusal is stored, the tap shows a toast asking for the permission in system
        // settings and the label keeps ▼.
        label.performClick();
        assertEquals("请先在系统里为本APP开启定位权限", TestSupport.toast());
        assertEquals("广州市▼", label.getText().toString());
    }
}

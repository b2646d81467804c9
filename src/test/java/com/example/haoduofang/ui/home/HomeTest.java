/*
 * Drives the Home tab of MainActivity under Robolectric against StubServer. It checks the feed's
 * paging and refresh, item taps, the empty-feed hint, the category shortcuts, and how base data is
 * kept in files and fetched again. Each test starts StubServer in up() and stops it in down().
 * Most tests enter through startHome(), which accepts privacy, starts MainActivity and waits until
 * the first 30 items are bound. Everything shares the MyPreferences store through prefs(), so
 * values written there carry into any later MainActivity started in the same test.
 */
package com.example.haoduofang.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.graphics.Insets;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.TestSupport;
import com.example.haoduofang.stub.Store;
import com.example.haoduofang.stub.StubServer;
import com.example.haoduofang.ui.community.CommunitySearchActivity;
import com.example.haoduofang.ui.issu.HouseRelationshipActivity;
import com.example.haoduofang.ui.loan.LoanCalcActivity;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.example.haoduofang.ui.search.SearchResultActivity;
import com.example.haoduofang.ui.webview.WebViewActivity;
import com.example.haoduofang.util.FileUtil;
import com.example.haoduofang.util.FormatUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Home's feed, its categories and the base data it keeps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

    /**
     * Runs before every test. StubServer is started before the preference write and before any
     * activity exists, so MainActivity's first requests meet a running server.
     */
    @Before
    public void up() throws Exception {
        StubServer.start();
        // the notification question was asked on an earlier run
        prefs().edit().putInt("hasNodifyCheckNotity", 1).commit();
    }

    /**
     * Stops StubServer after each test, so the next test's up() starts it fresh.
     */
    @After
    public void down() throws Exception {
        StubServer.stop();
    }

    /**
     * The same MyPreferences file, in private mode, that tests seed before starting MainActivity
     * and read afterwards, for example geographyversion.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    /** The TextView under root showing exactly text, or null. */
    static TextView byText(View root, String text) {
        // Depth-first search with children in index order, so the first match in that order wins.
        // A leaf that is not a TextView, or a group with no children, gives null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView tv = byText(((ViewGroup) root).getChildAt(i), text);
                if (tv != null) return tv;
            }
        }
        return null;
    }

    /**
     * Pops the next started intent off the shadow activity's queue, so each call consumes one
     * launch. It fails when nothing is queued or when the target's fully qualified class name
     * differs from cls.
     */
    static Intent started(MainActivity main, Class<?> cls) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Assumes Home is the fragment shown right after start. Waiting for exactly 30 items means the
     * first page is bound, so callers can use adapter positions 0 to 29.
     */
    static HomeFragment startHome() {
        TestSupport.privacyAccepted();
        MainActivity main = TestSupport.startMain().get();
        HomeFragment home = (HomeFragment) main.currentFragment;
        TestSupport.waitFor("first page", () -> home.adapter != null && home.adapter.getItemCount() == 30);
        return home;
    }

    /**
     * Sends DOWN and then UP 50 ms later at (10, 10) in the view's own coordinates. Unlike
     * performClick, this goes through the view's touch handling.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void feedShowsCityTwoColumnsPagesByOrdertimeAndRefreshes() throws Exception {
        HomeFragment home = startHome();
        RecyclerView rv = home.rvArticleList;
        // Also waits for the category adapter, so the screenshot shows both the feed and the
        // categories.
        TestSupport.waitFor("categories", () -> home.categoryHomeAdapter != null);
        TestSupport.screenshot(MainActivity.instance.getWindow().getDecorView(), "home-feed.png");
        assertEquals(2, ((StaggeredGridLayoutManager) rv.getLayoutManager()).getSpanCount());
        List<ArticleBaseInfo> list = home.adapter.getArticleBaseInfos();
        // Every item must be in 广州市, and ordertime must fall strictly from each item to the next:
        // newest first, with no equal timestamps.
        for (int i = 0; i < list.size(); i++) {
            assertEquals("广州市", list.get(i).city);
            if (i > 0) assertTrue(list.get(i - 1).ordertime > list.get(i).ordertime);
        }
        // Position 0 must already be laid out, because findViewHolderForAdapterPosition gives null
        // for rows that are not on screen.
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(list.get(0).title, ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(FormatUtil.priceToString(list.get(0).price, 0), ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals(list.get(0).priceyuan, ((TextView) row.findViewById(R.id.tv_priceyuan)).getText().toString());
        // a 二手房 item shows its unit price
        int sale = 0;
        while (!list.get(sale).renttype.equals("二手房") || list.get(sale).type != 0) sale++;
        // The first 二手房 item of type 0 may be off screen, so a holder is created and bound
        // directly. The index sale is passed both as viewType and as position.
        ArticleWaterfallAdapter.ViewHolder vh = home.adapter.onCreateViewHolder(rv, sale);
        home.adapter.onBindViewHolder(vh, sale);
        // The unit price is price over housesize, truncated by the int cast: 3000000 over 100
        // shows 30000元/㎡, and 1000000 over 3 shows 333333元/㎡.
        assertEquals((int) (list.get(sale).price / list.get(sale).housesize) + "元/㎡", vh.tvUnitprice.getText().toString());

        // scrolling near the end loads the next listings after the last ordertime
        rv.scrollBy(0, 30000);
        // Scrolling far past the end raises the count from 30 to 40, so the next page adds 10
        // items.
        TestSupport.waitFor("second page", () -> home.adapter.getItemCount() == 40);
        // The loop re-reads list, which has to be the adapter's live list to yield 40 ids. Forty
        // distinct ids mean the second page repeats no item of the first, consistent with paging
        // after the last ordertime.
        Set<Long> ids = new HashSet<>();
        for (ArticleBaseInfo a : list) ids.add(a.id);
        assertEquals(40, ids.size());
        View fab = home.root.findViewById(R.id.fab_home);
        // The FAB only becomes visible once the list has been scrolled down.
        TestSupport.waitFor("fab", () -> fab.getVisibility() == View.VISIBLE);

        // the FAB jumps back to the top
        tap(fab);
        TestSupport.idle();
        // The tap hides the FAB at once, while the scroll back to the top finishes later, hence
        // the separate wait.
        assertEquals(View.INVISIBLE, fab.getVisibility());
        TestSupport.waitFor("top", () -> !rv.canScrollVertically(-1));

        // pull-down at the top refreshes from the first page
        JSONObject fresh = new JSONObject(Store.array("listings").getJSONObject(0).toString());
        // id 999 is not among the first 40, and an ordertime of now makes it the newest, so after
        // refresh it must come first.
        fresh.put("id", 999).put("title", "刚发布的房源").put("ordertime", System.currentTimeMillis());
        Store.array("listings").put(fresh);
        Thread.sleep(2100);
        long t = SystemClock.uptimeMillis();
        // A hand-made drag: DOWN at y=100, eight MOVE events at y=120, 160 and so on up to 400,
        // then UP at 400, which is a 300 px pull while the list is at its top.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 400; y += 40)
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        // The refresh replaces the 40 loaded items with a fresh first page of 30, headed by the
        // new listing.
        TestSupport.waitFor("refreshed", () -> home.adapter.getItemCount() == 30
                && home.adapter.getArticleBaseInfos().get(0).id == 999);
    }

    @Test
    public void statusBarSpaceStaysOneBarHighAcrossTabSwitches() {
        HomeFragment home = startHome();
        MainActivity main = MainActivity.instance;
        // the phone's window hands the status bar height to the screen each time it is shown
        WindowInsets bar = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 72, 0, 0)).build();
        home.root.dispatchApplyWindowInsets(bar);
        // Two rounds of switching away and back, each followed by the same insets. If padding were
        // added each time instead of set, the top padding would reach 144 or 216 instead of 72.
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.navigation_my).performClick();
            TestSupport.waitFor("My tab", () -> !(main.currentFragment instanceof HomeFragment));
            main.findViewById(R.id.navigation_home).performClick();
            TestSupport.waitFor("Home tab", () -> main.currentFragment == home);
            home.root.dispatchApplyWindowInsets(bar);
        }
        assertEquals(72, home.root.getPaddingTop());
    }

    @Test
    public void itemTapsOpenDetailOrWebPage() {
        HomeFragment home = startHome();
        MainActivity main = MainActivity.instance;
        RecyclerView rv = home.rvArticleList;
        ArticleBaseInfo first = home.adapter.getArticleBaseInfos().get(0);
        // Clicking the bound row of position 0 opens the detail screen with that item's fields as
        // extras.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = started(main, ArticleInfoActivity.class);
        assertEquals(first.id, detail.getLongExtra("id", 0));
        assertEquals(first.userid, detail.getLongExtra("userid", 0));
        assertEquals(first.nickname, detail.getStringExtra("nickname"));
        assertEquals(first.housetype, detail.getStringExtra("housetype"));
        // getBooleanExtra defaults to true here, so false proves the preview extra was actually
        // put, with the value false.
        assertFalse(detail.getBooleanExtra("preview", true));

        // Finds the first item whose type is not 0. Like the 二手房 item above, it is bound into a
        // fresh holder because it may be off screen.
        int web = 0;
        while (home.adapter.getArticleBaseInfos().get(web).type == 0) web++;
        ArticleWaterfallAdapter.ViewHolder vh = home.adapter.onCreateViewHolder(rv, web);
        home.adapter.onBindViewHolder(vh, web);
        vh.itemView.performClick();
        Intent page = started(main, WebViewActivity.class);
        // For such an item, the title is what goes out as the webUrl extra.
        assertEquals(home.adapter.getArticleBaseInfos().get(web).title, page.getStringExtra("webUrl"));
    }

    @Test
    public void noListingsShowsHintThatAsksLoginOrOpensPublishing() throws Exception {
        // Seeds 武汉市 as the current city before MainActivity starts. The test expects the feed for
        // this city to be empty.
        prefs().edit().putString("provincename", "湖北省").putString("cityname", "武汉市").putString("countyname", "")
                .putInt("citycode", 156420100).putString("lastcity", "武汉市").commit();
        TestSupport.privacyAccepted();
        MainActivity main = TestSupport.startMain().get();
        HomeFragment home = (HomeFragment) main.currentFragment;
        View hint = home.root.findViewById(R.id.tv_nosearchresult);
        // Waits for categoryOneList as well as the hint, so the hint is tapped with categories
        // already loaded.
        TestSupport.waitFor("empty feed", () -> home.adapter != null && hint.getVisibility() == View.VISIBLE
                && main.categoryOneList != null);
        assertEquals(View.GONE, home.rvArticleList.getVisibility());
        hint.performClick();
        // Logged out, tapping the hint only shows 请先登录用户.
        assertEquals("请先登录用户", TestSupport.toast());
        Intent next;
        // Drains every queued launch and checks that none opens the publishing screen. Launches of
        // other screens are allowed.
        while ((next = shadowOf(main).getNextStartedActivity()) != null)
            assertFalse(next.getComponent().getClassName().endsWith("HouseRelationshipActivity"));

        // The saved login makes the next MainActivity log in at start. The prefs still hold 武汉市,
        // so its feed is empty again.
        TestSupport.savedLogin("13800000001", "abc123");
        MainActivity again = TestSupport.startMain().get();
        HomeFragment home2 = (HomeFragment) again.currentFragment;
        TestSupport.waitFor("login and empty feed", () -> again.getIsLogin() && again.categoryTwoList != null
                && home2.root.findViewById(R.id.tv_nosearchresult).getVisibility() == View.VISIBLE);
        home2.root.findViewById(R.id.tv_nosearchresult).performClick();
        Intent publish = started(again, HouseRelationshipActivity.class);
        // Logged in, the hint opens publishing with the first entry of each category level as its
        // defaults.
        assertEquals(again.categoryOneList.get(0).name, publish.getStringExtra("renttype"));
        assertEquals(again.categoryTwoList.get(0).name, publish.getStringExtra("categoryname"));
    }

    @Test
    public void categoriesOpenSearchLoanAndCommunity() {
        HomeFragment home = startHome();
        MainActivity main = MainActivity.instance;
        TestSupport.waitFor("categories", () -> home.categoryHomeAdapter != null && home.rvCategoryOne.getChildCount() > 0);
        // The drag-to-right hint is shown once the categories are bound.
        assertEquals(View.VISIBLE, home.root.findViewById(R.id.iv_dragtoright).getVisibility());

        ((View) byText(home.rvCategoryOne, "二手房").getParent()).performClick();
        Intent rent = started(main, SearchResultActivity.class);
        // 二手房 carries renttypeid 3, and the city extra is the current city, 广州市.
        assertEquals(3, rent.getIntExtra("renttypeid", 0));
        assertEquals("广州市", rent.getStringExtra("city"));

        // 住宅 is on the first page of the category pager and opens search with housetypeid 101.
        TestSupport.waitFor("first page of house types", () -> byText(home.vpCategoryHome, "住宅") != null);
        ((View) byText(home.vpCategoryHome, "住宅").getParent()).performClick();
        Intent house = started(main, SearchResultActivity.class);
        assertEquals(101, house.getIntExtra("housetypeid", 0));

        // The indicator has one entry per pager page, which makes two.
        assertEquals(2, home.gridIndicator.getAdapter().getCount());
        // Switching pages without animation still moves the indicator's currentPos to 1. The loan
        // and community shortcuts sit on that second page.
        home.vpCategoryHome.setCurrentItem(1, false);
        TestSupport.waitFor("second page", () -> byText(home.vpCategoryHome, "房贷计算") != null);
        assertEquals(1, home.indicatorAdapter.currentPos);
        ((View) byText(home.vpCategoryHome, "房贷计算").getParent()).performClick();
        started(main, LoanCalcActivity.class);
        ((View) byText(home.vpCategoryHome, "找小区").getParent()).performClick();
        started(main, CommunitySearchActivity.class);
    }

    @Test
    public void baseDataIsKeptInFilesAndFetchedAgainWhenItsVersionChanges() throws Exception {
        HomeFragment home = startHome();
        MainActivity main = MainActivity.instance;
        // Waits for the street file too, since the checks below read all four files written at the
        // first start.
        TestSupport.waitFor("base data", () -> main.cityList != null && main.metroList != null && main.streetAllList != null
                && main.highlightsCommonuse != null && !main.highlightsCommonuse.isEmpty()
                && FileUtil.fileInternalIsExist(main, MainActivity.STREET_FILENAME));
        for (String f : new String[]{MainActivity.GEOGRAPHY_FILENAME, MainActivity.METRO_FILENAME, MainActivity.HIGHLIGHTS_FILENAME})
            assertTrue(f, FileUtil.fileInternalIsExist(main, f));
        // Counts of the base data as served: 2 provinces, 3 cities and 5 areas of the current
        // city.
        assertEquals(2, main.provinceList.size());
        assertEquals(3, main.cityList.size());
        assertEquals(5, main.mycityAreaList.size());
        assertEquals("1", prefs().getString("geographyversion", ""));

        // next start: read back from the files; only the changed geography is fetched again
        StubServer.served.clear();
        // Only geographyversion and appversioncode change. Unchanged versions should let metro and
        // highlights come from the files.
        Store.object("resources").put("geographyversion", "2").put("appversioncode", "1.0.2");
        MainActivity again = TestSupport.startMain().get();
        // cityList is already filled right after get(), read back from the file rather than waited
        // for.
        assertEquals(3, again.cityList.size());
        assertEquals(main.metroList.size(), again.metroList.size());
        assertEquals(main.streetAllList.size(), again.streetAllList.size());
        assertEquals(main.highlightsCommonuse, again.highlightsCommonuse);
        // A newer appversioncode brings up an AlertDialog whose message begins with the new
        // version.
        TestSupport.waitFor("new version", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("发现新版本 : 1.0.2"));
        TestSupport.waitFor("geography again", () -> "2".equals(prefs().getString("geographyversion", "")));
        String served = StubServer.served.toString();
        // The street list is requested again under the new geography version, while the metro and
        // highlights paths are not requested at all.
        assertTrue(served, served.contains("server.example /category/liststreetall"));
        assertFalse(served.contains(" /metro/listcity"));
        assertFalse(served.contains(" /highlights/listcommonuse"));
    }
}

/*
 * Robolectric tests of house search: the entry screen and its history, the results list with its
 * paging, the filter popups and the condition chips they add, and the community-only mode. The
 * step helpers drive the screens. home starts MainActivity and waits for base data. openSearch and
 * results follow into SearchActivity and then SearchResultActivity. research runs one UI action
 * and waits until the list has received a new adapter, and then returns its rows. Chips are read
 * from the condition grid by their title text, so a test can compare them in screen order and tap
 * one to remove it. Listings added to Store before a search are served by the stub server in that
 * search.
 */
package com.example.haoduofang.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.TestSupport;
import com.example.haoduofang.stub.Store;
import com.example.haoduofang.stub.StubServer;
import com.example.haoduofang.ui.community.CommunityActivity;
import com.example.haoduofang.ui.community.CommunitySearchActivity;
import com.example.haoduofang.ui.community.CommunityTest;
import com.example.haoduofang.ui.flowlayout.TagFlowLayout;
import com.example.haoduofang.ui.home.ArticleInfoActivity;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.example.haoduofang.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics and a fixed 360×640dp xhdpi screen give views real sizes, which the results
 * screenshot depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {

    @Before
    public void up() throws Exception {
        StubServer.start();
    }

    @After
    public void down() throws Exception {
        StubServer.stop();
    }

    // ---------------------------------------------------------------- steps

    static MainActivity home() {
        // Only privacy is accepted and no login is saved, so these searches run as a guest.
        TestSupport.privacyAccepted();
        return started(TestSupport.startMain().get());
    }

    static MainActivity started(MainActivity main) {
        // Searching waits for the city name and for the area, street and metro lists, because the
        // tests expect the city in the search intent and station and street names to be
        // recognised.
        TestSupport.waitFor("base data", () -> main.categoryOneList != null && !main.categoryOneList.isEmpty()
                && main.mycityAreaList != null && main.streetAllList != null && main.metroList != null
                && !main.getCityName().isEmpty());
        return main;
    }

    static SearchActivity openSearch(MainActivity main) {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.iv_search).performClick();
        return TestSupport.follow(main, SearchActivity.class).get();
    }

    static void send(SearchActivity s, String key) {
        EditText et = s.findViewById(R.id.et_searchname);
        et.setText(key);
        // Sends the done action to the field's editor-action listener, as the keyboard's done key
        // would.
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static SearchResultActivity results(SearchActivity s, String key) {
        while (shadowOf(s).getNextStartedActivity() != null) ;
        send(s, key);
        SearchResultActivity r = TestSupport.follow(s, SearchResultActivity.class).get();
        // The results are read only once the list has an adapter.
        TestSupport.waitFor("results", () -> list(r).getAdapter() != null);
        return r;
    }

    static ListView list(SearchResultActivity r) {
        return r.findViewById(R.id.lv_searchresultlist);
    }

    static List<ArticleBaseInfo> rows(SearchResultActivity r) {
        return ((SearchResultListAdapter) list(r).getAdapter()).getArticleBaseInfos();
    }

    /** Does the step and waits for the new list it asks for. */
    static List<ArticleBaseInfo> research(SearchResultActivity r, Runnable step) {
        Object before = list(r).getAdapter();
        step.run();
        TestSupport.waitFor("new results", () -> list(r).getAdapter() != before);
        return rows(r);
    }

    static List<String> chips(SearchResultActivity r) {
        GridLayout gl = r.findViewById(R.id.gl_conditionlist);
        List<String> out = new ArrayList<>();
        // Titles are read in grid order, which is the order the tests assert.
        for (int i = 0; i < gl.getChildCount(); i++)
            out.add(((TextView) gl.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        return out;
    }

    /**
     * Returns the first chip whose title matches exactly. On failure, the error lists the chips
     * that are there.
     */
    static View chip(SearchResultActivity r, String text) {
        GridLayout gl = r.findViewById(R.id.gl_conditionlist);
        for (int i = 0; i < gl.getChildCount(); i++)
            if (((TextView) gl.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals(text))
                return gl.getChildAt(i);
        throw new AssertionError("no chip " + text + " in " + chips(r));
    }

    static View popup(SearchResultActivity r, int button) {
        r.findViewById(button).performClick();
        TestSupport.idle();
        // The popup is taken as the application's latest PopupWindow, and it must be showing
        // before its content is returned.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    static void pick(View popup, int listId, String item) {
        ListView lv = popup.findViewById(listId);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // The item is matched with equals against the adapter's items, so those items must be
            // Strings equal to the label. The click passes no view, with i as both position and
            // id.
            if (item.equals(lv.getAdapter().getItem(i))) {
                lv.performItemClick(null, i, i);
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the popup list");
    }

    /** Taps the tag of a grouped list (title row, then its tags). */
    static void tag(View popup, int listId, String title, String item) {
        ListView lv = popup.findViewById(listId);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Rows are made with getView instead of being read from the screen, so rows outside
            // the visible area can be reached as well. A row with the right title but no such tag
            // is skipped, and the search goes on.
            View row = lv.getAdapter().getView(i, null, lv);
            if (!((TextView) row.findViewById(R.id.tv_title)).getText().toString().equals(title)) continue;
            ViewGroup tags = row.findViewById(R.id.gl_items);
            for (int j = 0; j < tags.getChildCount(); j++) {
                if (((TextView) tags.getChildAt(j)).getText().toString().equals(item)) {
                    tags.getChildAt(j).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no " + title + ":" + item + " in the popup");
    }

    /** The next screen the app asked for, skipping the system's permission requests. */
    static Intent nextScreen(android.app.Activity a) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null && i.getComponent() == null) ;
        return i;
    }

    static List<String> history(SearchActivity s) {
        TagFlowLayout tags = s.findViewById(R.id.id_search_flowlayout);
        List<String> out = new ArrayList<>();
        // Tags are read in display order, which the tests expect to be newest first.
        for (int i = 0; i < tags.getChildCount(); i++) out.add(((TextView) tags.getChildAt(i)).getText().toString());
        return out;
    }

    static void scrollDown(ListView lv) {
        long t = SystemClock.uptimeMillis();
        // Sends a single ACTION_MOVE whose down time and event time are the same. The tests repeat
        // it inside waitFor until the list reacts.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10, 0));
        TestSupport.idle();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void searchEntryRefusesEmptyAndKeepsGuestHistory() {
        MainActivity main = home();
        SearchActivity s = openSearch(main);

        // Clears whatever the new search screen queued on start, so the checks below see only what
        // the sends start.
        nextScreen(s);
        // A key made only of spaces counts as empty: a toast appears and no screen starts.
        send(s, "  ");
        assertEquals("请输入搜索内容", TestSupport.toast());
        assertNull(nextScreen(s));

        send(s, "南北");
        Intent keyword = nextScreen(s);
        assertEquals(SearchResultActivity.class.getName(), keyword.getComponent().getClassName());
        assertEquals("南北", keyword.getStringExtra("searchname"));
        // A plain keyword travels as searchname, together with the current city.
        assertEquals("广州市", keyword.getStringExtra("city"));
        // A station name is sent as line-station in searchmetro without a searchname, and a street
        // name is sent as county-street in searchstreet.
        send(s, "石牌桥");
        Intent metro = nextScreen(s);
        assertEquals("3号线-石牌桥", metro.getStringExtra("searchmetro"));
        assertNull(metro.getStringExtra("searchname"));
        send(s, "猎德街道");
        assertEquals("天河区-猎德街道", nextScreen(s).getStringExtra("searchstreet"));

        SearchActivity again = openSearch(main);
        // The guest history lists the three searches newest first. Tapping the third one moves 南北
        // to the front.
        assertEquals(List.of("猎德街道", "石牌桥", "南北"), history(again));
        ((TagFlowLayout) again.findViewById(R.id.id_search_flowlayout)).getChildAt(2).performClick();
        assertEquals("南北", nextScreen(again).getStringExtra("searchname"));
        assertEquals(List.of("南北", "猎德街道", "石牌桥"), history(again));

        again.findViewById(R.id.iv_cleanall).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(List.of(), history(again));
        assertEquals("", FileUtil.readInternalTextFile(again, MainActivity.LOCAL_SEARCH_KEY_HISTORY));
    }

    @Test
    public void userHistoryComesFromServerAndClearsThere() throws Exception {
        TestSupport.privacyAccepted();
        TestSupport.savedLogin("13800000001", "abc123");
        MainActivity main = started(TestSupport.startMain().get());
        TestSupport.waitFor("login", main::getIsLogin);

        // Logged in, each search is stored on the server, and the next search screen shows that
        // history newest first.
        results(openSearch(main), "花园");
        results(openSearch(main), "猎德");       // a metro station
        results(openSearch(main), "猎德街道");   // a street
        SearchActivity again = openSearch(main);
        TestSupport.waitFor("server history", () -> history(again).equals(List.of("猎德街道", "猎德", "花园")));

        again.findViewById(R.id.iv_cleanall).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("cleared", () -> StubServer.served.stream().anyMatch(x -> x.endsWith("/search/deleteall")));
        // The number of history requests is counted before the third screen opens, so the wait
        // below knows a fresh request was made after the server-side clear.
        int asked = (int) StubServer.served.stream().filter(x -> x.endsWith("/search/listmy")).count();
        SearchActivity third = openSearch(main);
        TestSupport.waitFor("history asked", () -> StubServer.served.stream().filter(x -> x.endsWith("/search/listmy")).count() > asked);
        TestSupport.idle();
        assertEquals(List.of(), history(third));
    }

    @Test
    public void resultsListCountsEndsAndShowsNoResult() throws Exception {
        MainActivity main = home();
        // more 天河 rentals than one page of 30: copies of a seed one, older than it
        org.json.JSONObject seed = Store.first("listings", a -> a.optInt("type") == 0 && a.optLong("renttypeid") == 1
                && a.optString("county").equals("天河区") && a.optString("city").equals("广州市"));
        // Copy i gets id 1000 + i and times i lower than the seed, for example id 1001 with
        // ordertime one below the seed's.
        for (int i = 1; i <= 30; i++)
            Store.array("listings").put(new org.json.JSONObject(seed.toString()).put("id", 1000 + i)
                    .put("ordertime", seed.optLong("ordertime") - i).put("createtime", seed.optLong("createtime") - i));
        SearchResultActivity r = results(openSearch(main), "天河");
        List<ArticleBaseInfo> rows = rows(r);
        // The first page holds 30 rows. Each row is a rental and contains 天河 in at least one of
        // the checked fields.
        assertEquals(30, rows.size());
        for (ArticleBaseInfo a : rows) {
            assertEquals("出租", a.renttype);
            assertTrue(a.title + a.keywords + a.community + a.address + a.county, (a.title + a.keywords + a.community + a.address + a.county).contains("天河"));
        }
        int total = main.nTotalHouseCount;
        assertTrue(total > 30);
        // The total comes from MainActivity, and the toast reports it in 为您找到N套房源.
        assertEquals("为您找到" + total + "套房源", TestSupport.toast());
        assertEquals(List.of("天河"), chips(r));
        assertEquals(View.GONE, r.findViewById(R.id.tv_nosearchresult).getVisibility());
        TestSupport.screenshot(r.getWindow().getDecorView(), "search-results.png");

        // With the selection on the last loaded row, scrolling is retried until the list holds
        // every matching row.
        list(r).setSelection(rows.size() - 1);
        TestSupport.waitFor("the next page", () -> {
            scrollDown(list(r));
            return rows(r).size() == total;
        });
        // Scrolling at the very last row shows the end toast.
        list(r).setSelection(total - 1);
        TestSupport.waitFor("the end", () -> {
            scrollDown(list(r));
            return "到底了".equals(TestSupport.toast());
        });

        // Searching again from the results screen's own box and icon with a key that matches
        // nothing gives an empty list and shows the no-result text.
        List<ArticleBaseInfo> none = research(r, () -> {
            ((EditText) r.findViewById(R.id.et_searchname)).setText("没有这样的房子");
            r.findViewById(R.id.iv_search).performClick();
        });
        assertTrue(none.isEmpty());
        assertEquals(View.VISIBLE, r.findViewById(R.id.tv_nosearchresult).getVisibility());
    }

    @Test
    public void filtersAddChipsAndAChipTapRemovesIt() {
        SearchResultActivity r = results(openSearch(home()), "天河区");
        assertEquals(List.of("天河区"), chips(r));
        int all = rows(r).size();
        // A key that is a district name gives the 天河区 chip, and every row is in that county.
        for (ArticleBaseInfo a : rows(r)) assertEquals("天河区", a.county);

        View layout = popup(r, R.id.btn_layout);
        tag(layout, R.id.lv_type2, "户型", "2室");
        // The layout popup applies its tags only on its OK button, and the result adds a 2室 chip.
        List<ArticleBaseInfo> twoRooms = research(r, () -> layout.findViewById(R.id.btn_ok).performClick());
        assertEquals(List.of("天河区", "2室"), chips(r));
        assertFalse(twoRooms.isEmpty());
        for (ArticleBaseInfo a : twoRooms) assertTrue(a.title, a.title.contains("2室") && a.county.equals("天河区"));

        View price = popup(r, R.id.btn_price);
        List<ArticleBaseInfo> cheap = research(r, () -> pick(price, R.id.lv_type2, "4000-5000元"));
        // The price chip is placed before the room chip even though it was added later.
        assertEquals(List.of("天河区", "4000-5000元", "2室"), chips(r));
        for (ArticleBaseInfo a : cheap) assertTrue(a.price >= 4000 && a.price < 5000 && a.title.contains("2室"));

        // Tapping a chip removes it and searches again, so the price-only search returns more rows
        // than price plus rooms did.
        List<ArticleBaseInfo> anyRooms = research(r, () -> chip(r, "2室").performClick());
        assertEquals(List.of("天河区", "4000-5000元"), chips(r));
        assertTrue(anyRooms.size() > cheap.size());
        for (ArticleBaseInfo a : anyRooms) assertTrue(a.price >= 4000 && a.price < 5000);

        View area = popup(r, R.id.btn_area);
        pick(area, R.id.lv_type1, "地铁");
        pick(area, R.id.lv_type2, "3号线");
        tag(area, R.id.lv_type3, "3号线", "珠江新城");
        List<ArticleBaseInfo> metro = research(r, () -> area.findViewById(R.id.btn_ok).performClick());
        // A metro pick replaces the 天河区 chip with line:station and keeps the price chip.
        assertEquals(List.of("3号线:珠江新城", "4000-5000元"), chips(r));
        assertFalse(metro.isEmpty());
        for (ArticleBaseInfo a : metro) assertTrue(a.metro.equals("3号线") && a.metrostation.equals("珠江新城"));

        View streets = popup(r, R.id.btn_area);
        pick(streets, R.id.lv_type1, "区县");
        pick(streets, R.id.lv_type2, "天河区");
        tag(streets, R.id.lv_type3, "天河区", "猎德街道");
        List<ArticleBaseInfo> street = research(r, () -> streets.findViewById(R.id.btn_ok).performClick());
        // A street pick makes the chip county:street, with 街道 dropped from the name. Each row is
        // checked against the street stored for its listing id.
        assertEquals(List.of("天河区:猎德", "4000-5000元"), chips(r));
        assertFalse(street.isEmpty());
        for (ArticleBaseInfo a : street)
            assertEquals("猎德街道", Store.first("listings", o -> o.optLong("id") == a.id).optString("street"));

        // Dropping the price chip can only widen the street search.
        List<ArticleBaseInfo> county = research(r, () -> chip(r, "4000-5000元").performClick());
        assertTrue(county.size() >= street.size());
        research(r, () -> chip(r, "天河区:猎德").performClick());
        // Removing the area chip leaves no chips, and the unfiltered search returns more rows than
        // the first 天河区 search did.
        assertEquals(List.of(), chips(r));
        assertTrue(rows(r).size() > all);
    }

    @Test
    public void typeChipAndRentTabSearchAgain() throws Exception {
        MainActivity main = home();
        // one 二手房 of 天河区 published without its size
        org.json.JSONObject seed = Store.first("listings", a -> a.optInt("type") == 0 && a.optLong("renttypeid") == 3
                && a.optString("county").equals("天河区"));
        // The copy gets id 1001 and housesize 0, so the unit-price check below has a listing
        // without a size to look at.
        Store.array("listings").put(new org.json.JSONObject(seed.toString()).put("id", 1001).put("housesize", 0));
        SearchResultActivity r = results(openSearch(main), "天河区");
        View type = popup(r, R.id.btn_category);
        List<ArticleBaseInfo> flats = research(r, () -> pick(type, R.id.lv_type2, "公寓"));
        // A type chip is placed ahead of the county chip.
        assertEquals(List.of("公寓", "天河区"), chips(r));
        assertFalse(flats.isEmpty());
        for (ArticleBaseInfo a : flats) assertEquals("公寓", a.housetype);

        // Removing the type chip drops the type id as well, so every type comes back.
        List<ArticleBaseInfo> any = research(r, () -> chip(r, "公寓").performClick());
        assertTrue(any.stream().anyMatch(a -> !a.housetype.equals("公寓")));

        RecyclerView tabs = r.findViewById(R.id.rv_rent_type);
        // Rent tab position 2 is the 二手房 tab. findViewHolderForAdapterPosition returns null for a
        // position that has not been laid out.
        List<ArticleBaseInfo> sold = research(r, () -> tabs.findViewHolderForAdapterPosition(2).itemView.performClick());
        assertFalse(sold.isEmpty());
        for (ArticleBaseInfo a : sold) assertEquals("二手房", a.renttype);

        // the row the list hands back for the listing without a size shows no unit price
        ListView lv = list(r);
        int sized = 0, unsized = 0;
        while (sold.get(sized).housesize == 0) sized++;
        while (sold.get(unsized).id != 1001) unsized++;
        View row = lv.getAdapter().getView(sized, null, lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_priceunit).getVisibility());
        // Passing the sized row as the convertView checks that a recycled row which showed a unit
        // price gets it hidden for the unsized listing.
        assertEquals(View.GONE, lv.getAdapter().getView(unsized, row, lv).findViewById(R.id.tv_priceunit).getVisibility());
    }

    @Test
    public void rowAndKeywordTagOpenTheListing() {
        SearchResultActivity r = results(openSearch(home()), "学区房");
        ListView lv = list(r);
        ArticleBaseInfo first = rows(r).get(0);
        // A row click opens ArticleInfoActivity with that listing as a serializable extra.
        lv.getAdapter().getView(0, null, lv).performClick();
        Intent open = nextScreen(r);
        assertEquals(ArticleInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(first.id, ((ArticleBaseInfo) open.getSerializableExtra("ArticleBaseInfo")).id);

        View row = lv.getAdapter().getView(0, null, lv);
        ViewGroup keywords = row.findViewById(R.id.tfl_keywords);
        assertEquals(View.VISIBLE, keywords.getVisibility());
        // Tapping a keyword tag inside a row opens the same listing as the row itself.
        keywords.getChildAt(0).performClick();
        assertEquals(first.id, ((ArticleBaseInfo) nextScreen(r).getSerializableExtra("ArticleBaseInfo")).id);
    }

    @Test
    public void communityModeListsThatCommunityOnly() {
        // The search starts from a community page's all-listings button, through CommunityTest's
        // helpers.
        CommunitySearchActivity s = CommunityTest.searchScreen(home());
        CommunityTest.search(s, "猎德花园");
        CommunityTest.tap(s, "猎德花园");
        CommunityActivity page = TestSupport.follow(s, CommunityActivity.class).get();
        page.findViewById(R.id.btn_allarticle).performClick();
        SearchResultActivity r = TestSupport.follow(page, SearchResultActivity.class).get();
        TestSupport.waitFor("results", () -> list(r).getAdapter() != null);

        EditText et = r.findViewById(R.id.et_searchname);
        // In community mode the box shows the city and community, cannot be edited, adds no chips,
        // and lists only that community's listings.
        assertEquals("广州市 猎德花园", et.getText().toString());
        assertFalse(et.isEnabled());
        assertEquals(List.of(), chips(r));
        assertFalse(rows(r).isEmpty());
        for (ArticleBaseInfo a : rows(r)) assertEquals("猎德花园", a.community);
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void moreChipsKeepTheirKindWhereTheValueAloneIsUnclear() {
        SearchResultActivity r = results(openSearch(home()), "天河区");
        View more = popup(r, R.id.btn_more);
        tag(more, R.id.lv_type2, "排序", "价格从高到低");
        // The second sort pick replaces the first, because only one sort choice can be active.
        tag(more, R.id.lv_type2, "排序", "价格从低到高");   // 排序 is one choice only
        tag(more, R.id.lv_type2, "电梯", "有");
        tag(more, R.id.lv_type2, "看房时间", "仅周末");
        List<ArticleBaseInfo> rows = research(r, () -> more.findViewById(R.id.btn_ok).performClick());
        // Sort and viewing-time chips show their value alone, while 有 gets its group name, as in
        // 电梯:有. The rows must then come back with prices in non-decreasing order.
        assertEquals(List.of("天河区", "价格从低到高", "电梯:有", "仅周末"), chips(r));
        for (int i = 1; i < rows.size(); i++) assertTrue(rows.get(i - 1).price <= rows.get(i).price);
    }

    @Test
    public void mapModeMoreChoicesKeepTheirOwnGroup() {
        // Map mode leaves 排序 out, so 楼层 is the first group; its picks must still read 楼层 (slip 4).
        SearchResultActivity r = results(openSearch(home()), "天河区");
        r.mSearchType = 2;   // the popup as map mode builds it
        View more = popup(r, R.id.btn_more);
        r.mSearchType = 1;   // then searched as a list, to see what the choice sent
        tag(more, R.id.lv_type2, "楼层", "中");
        tag(more, R.id.lv_type2, "房龄", "2-5年");
        List<ArticleBaseInfo> rows = research(r, () -> more.findViewById(R.id.btn_ok).performClick());
        // The floor pick keeps its 楼层 group in the chip, the age pick shows its value alone, and
        // every row is on a middle floor.
        assertEquals(List.of("天河区", "楼层:中", "2-5年"), chips(r));
        assertFalse(rows.isEmpty());
        for (ArticleBaseInfo a : rows) assertEquals("中楼层", a.floor);
    }
}

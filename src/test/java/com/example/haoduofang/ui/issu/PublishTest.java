/*
 * Drives publishing a listing under Robolectric with StubServer: the publish tab, the
 * HouseRelationshipActivity editor, and its street, community, metro and county pickers. It then
 * checks what reached Store and where the listing shows up. publishTab starts MainActivity,
 * optionally with a saved login, waits for base data and opens the publish tab. openEditor builds
 * on it by tapping a rent type and a house type and following the launch into the editor.
 * publishTab sets the static field main, which later helpers such as openEditor, confirm's callers
 * and myList read, so publishTab has to run first. confirm closes the editor through its success
 * dialog and returns the ArticleInfo result, which listing() looks up in Store by id.
 */
package com.example.haoduofang.ui.issu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.TestSupport;
import com.example.haoduofang.stub.HomeApi;
import com.example.haoduofang.stub.Store;
import com.example.haoduofang.stub.StubServer;
import com.example.haoduofang.ui.Geography.StreetVillagePopupWindow;
import com.example.haoduofang.ui.community.CommunitySearchActivity;
import com.example.haoduofang.ui.home.ArticleWaterfallAdapter;
import com.example.haoduofang.ui.login.LoginSmsActivity;
import com.example.haoduofang.ui.map.MapSelectActivity;
import com.example.haoduofang.ui.my.AiLoanTest;
import com.example.haoduofang.ui.my.MyArticleListActivity;
import com.example.haoduofang.ui.search.SearchActivity;
import com.example.haoduofang.ui.search.SearchResultActivity;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.example.haoduofang.ui.pojo.ArticleInfo;
import com.example.haoduofang.ui.pojo.MapLocation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing a listing, from the publish tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublishTest {
    /**
     * The MainActivity last started by publishTab. It is static so the static helpers, also used
     * from other test classes, can reach it.
     */
    static MainActivity main;

    /**
     * Privacy is accepted before each test, ahead of any startMain.
     */
    @Before
    public void up() throws Exception {
        StubServer.start();
        TestSupport.privacyAccepted();
    }

    @After
    public void down() throws Exception {
        StubServer.stop();
    }

    /** The app started (logged in as 张三 or not), its base data in, the publish tab open. */
    public static IssuFragment publishTab(boolean login) throws Exception {
        // The same key HomeTest sets, written before each start of MainActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                .edit().putInt("hasNodifyCheckNotity", 1).commit();
        // The saved login has to be in place before startMain for the app to log in at start.
        if (login) TestSupport.savedLogin("13800000001", "abc123");
        main = TestSupport.startMain().get();
        // With login true, this waits for the saved login to take effect. The lists the editor
        // draws on, such as categories, counties, highlights and metro, must also be present and
        // non-empty.
        TestSupport.waitFor("base data", () -> main.getIsLogin() == login && main.categoryOneList != null
                && !main.categoryOneList.isEmpty() && main.countyList != null && main.highlightsCommonuse != null
                && !main.highlightsCommonuse.isEmpty() && main.metroList != null && !main.metroList.isEmpty());
        main.findViewById(R.id.navigation_issu).performClick();
        TestSupport.waitFor("publish tab", () -> main.currentFragment instanceof IssuFragment);
        return (IssuFragment) main.currentFragment;
    }

    /** The listing editor for a new listing of those types, opened from the publish tab (logged in as 张三). */
    public static HouseRelationshipActivity openEditor(String renttype, String housetype) throws Exception {
        IssuFragment issu = publishTab(true);
        // Both labels are looked up on the tab by exact text, for example 出租 and then 住宅, and the
        // second tap opens the editor.
        byText(issu.getView(), renttype).performClick();
        byText(issu.getView(), housetype).performClick();
        HouseRelationshipActivity editor = TestSupport.follow(main, HouseRelationshipActivity.class).get();
        // The street field only becomes visible once the editor has its streets.
        TestSupport.waitFor("streets", () -> editor.findViewById(R.id.tv_street).getVisibility() == View.VISIBLE);
        return editor;
    }

    /** Picks 石牌街道 石牌村 in the street popup; the editor then finds the street's centre. */
    public static void pickStreet(HouseRelationshipActivity editor) {
        // Row 1 under 石牌街道 is 石牌村. After the pick, it waits for the street's centre point.
        pickVillage(editor, 1, "石牌村");
        streetCentred(editor);
    }

    /** Picks 石牌街道 and the village in that row of the street popup. */
    static void pickVillage(HouseRelationshipActivity editor, int row, String village) {
        editor.findViewById(R.id.tv_street).performClick();
        // The popup is taken as the latest dialog, so StreetVillagePopupWindow is a Dialog
        // subclass.
        StreetVillagePopupWindow streets = (StreetVillagePopupWindow) ShadowDialog.getLatestDialog();
        ((ListView) streets.findViewById(R.id.lv_listleft)).performItemClick(null, 0, 0);   // 石牌街道
        ListView right = streets.findViewById(R.id.lv_listright);
        // Checks that the row holds the expected village before picking it, so a shifted list
        // fails here rather than later.
        assertEquals(village, right.getItemAtPosition(row));
        right.performItemClick(null, row, row);
        streets.findViewById(R.id.btn_ok).performClick();
        TestSupport.idle();
        // The street field then shows the street and the village separated by one space.
        assertEquals("石牌街道 " + village, text(editor, R.id.tv_street));
    }

    public static void streetCentred(HouseRelationshipActivity editor) {
        // geoPointStreet is filled asynchronously after a street is picked.
        TestSupport.waitFor("street centre", () -> editor.geoPointStreet != null);
    }

    /**
     * The same depth-first search as HomeTest.byText: the first exact text match in child order,
     * or null.
     */
    public static TextView byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView tv = byText(((ViewGroup) root).getChildAt(i), text);
                if (tv != null) return tv;
            }
        }
        return null;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Compares value by equals with each spinner item, so the items must be strings. The first
     * match is selected; with no match an AssertionError names the value.
     */
    static void choose(Activity a, int id, String value) {
        Spinner sp = a.findViewById(id);
        for (int i = 0; i < sp.getCount(); i++) {
            if (value.equals(sp.getItemAtPosition(i))) {
                sp.setSelection(i);
                return;
            }
        }
        throw new AssertionError(value + " not offered");
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps 确定 on the 发布成功/保存成功 box; the editor closes and hands back the listing. */
    static ArticleInfo confirm(HouseRelationshipActivity editor, String title) {
        // Waits until the latest AlertDialog carries the given title, 发布成功 or 保存成功.
        TestSupport.waitFor(title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // OK on the box finishes the editor with RESULT_OK and the saved listing as the
        // ArticleInfo extra.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return (ArticleInfo) shadowOf(editor).getResultIntent().getSerializableExtra("ArticleInfo");
    }

    static JSONObject listing(long id) {
        // Returns the first stored listing with that id. optLong gives 0 for an entry without an
        // id.
        return Store.first("listings", a -> a.optLong("id") == id);
    }

    @Test
    public void publishTabListsTheTypesAndOpensTheEditorForTheChosenOnes() throws Exception {
        IssuFragment issu = publishTab(true);
        assertEquals(View.GONE, issu.getView().findViewById(R.id.tv_login).getVisibility());
        assertNotNull(byText(issu.getView(), "出售二手房"));
        // The loan shortcut shown on Home is not offered here; only listing types are.
        assertNull(byText(issu.getView(), "房贷计算"));
        byText(issu.getView(), "出售二手房").performClick();
        byText(issu.getView(), "公寓").performClick();
        HouseRelationshipActivity editor = TestSupport.follow(main, HouseRelationshipActivity.class).get();
        Intent intent = editor.getIntent();
        assertEquals("二手房", intent.getStringExtra("renttype"));
        assertEquals("公寓", intent.getStringExtra("categoryname"));
        // 公寓 carries category id 8. articleid 0 marks a new listing, and the default of -1 proves
        // the extra was set.
        assertEquals(8, intent.getLongExtra("categoryid", 0));
        assertEquals(0, intent.getLongExtra("articleid", -1));
        assertEquals("二手房", ((Spinner) editor.findViewById(R.id.sp_renttype)).getSelectedItem());
        assertEquals("公寓", ((Spinner) editor.findViewById(R.id.sp_housetype)).getSelectedItem());
        // The price unit spinner starts at 元 for 二手房.
        assertEquals("元", ((Spinner) editor.findViewById(R.id.sp_priceyuan)).getSelectedItem());
    }

    @Test
    public void loggedOutTheTabAsksToLogIn() throws Exception {
        IssuFragment issu = publishTab(false);
        assertEquals(View.VISIBLE, issu.getView().findViewById(R.id.tv_login).getVisibility());
        // Logged out, tapping a type only shows 请先登录 and opens the SMS login screen.
        byText(issu.getView(), "住宅").performClick();
        assertEquals("请先登录", TestSupport.toast());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginSmsActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void newListingIsPublishedWithItsFieldsAndShowsInTheFeed() throws Exception {
        HouseRelationshipActivity editor = openEditor("出租", "住宅");
        // A new listing starts in the current city and county.
        assertEquals("广州市 天河区", text(editor, R.id.tv_county));
        type(editor, R.id.et_title, "石牌两房 近地铁");
        type(editor, R.id.et_price, "3200");
        type(editor, R.id.et_housesize, "88.5");
        choose(editor, R.id.sp_bedroom, "2室");
        choose(editor, R.id.sp_livingroom, "1厅");
        choose(editor, R.id.sp_washroom, "1卫");
        choose(editor, R.id.sp_houseface, "南北");
        choose(editor, R.id.sp_floor, "中");
        choose(editor, R.id.sp_decoration, "精装修");
        choose(editor, R.id.sp_lift, "有");
        choose(editor, R.id.sp_parkinglot, "固定");
        choose(editor, R.id.sp_seehouse, "随时看房");
        ((CheckBox) byText(editor.findViewById(R.id.gl_highlights), "南北通透")).setChecked(true);
        type(editor, R.id.et_keywords, "学区");
        type(editor, R.id.et_description, "采光好");

        // street and village of 天河区
        pickStreet(editor);

        // the community, picked from the community search
        editor.findViewById(R.id.tv_community).performClick();
        CommunitySearchActivity search = TestSupport.follow(editor, CommunitySearchActivity.class).get();
        ShadowToast.reset();
        EditText et = search.findViewById(R.id.et_searchname);
        et.setText("石牌");
        // IME_ACTION_DONE on the name field starts the community search.
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ListView found = search.findViewById(R.id.lv_communitybase_list);
        TestSupport.waitFor("communities", () -> found.getCount() > 0);
        found.performItemClick(null, 0, 0);
        // Hands the search screen's result back to the editor, which fills both the community and
        // its address.
        TestSupport.deliverResult(editor, search);
        assertEquals("石牌小区", text(editor, R.id.tv_community));
        assertEquals("天河区石牌东路12号", text(editor, R.id.tv_address));

        // a metro exit picked on the map (one only) becomes line and station
        editor.findViewById(R.id.tv_metro).performClick();
        MapSelectActivity map = TestSupport.follow(editor, MapSelectActivity.class).get();
        // The editor opens the map with SelectType 108, the value this metro pick expects.
        assertEquals(108, map.getIntent().getIntExtra("SelectType", 0));
        ListView exits = map.findViewById(R.id.lv_infolist);
        TestSupport.waitFor("metro exits", () -> exits.getAdapter() != null && exits.getAdapter().getCount() == 2);
        // OK stays disabled until an exit is picked.
        assertFalse(map.findViewById(R.id.btn_ok).isEnabled());
        // Tapping two exits leaves one entry in the selection list, so a later pick replaces the
        // earlier one. The last one tapped, the 石牌桥 exit, is what the editor gets.
        for (String exit : new String[]{"岗顶地铁站B口", "石牌桥地铁站A口"}) {
            int i = 0;
            while (!((MapLocation) exits.getAdapter().getItem(i)).name.equals(exit)) i++;
            // Builds a fresh row view for index i and clicks it, rather than relying on a laid-out
            // child.
            exits.getAdapter().getView(i, null, exits).performClick();
            TestSupport.idle();
        }
        assertEquals(1, ((ListView) map.findViewById(R.id.lv_selectlist)).getAdapter().getCount());
        map.findViewById(R.id.btn_ok).performClick();
        TestSupport.deliverResult(editor, map);
        assertEquals("3号线 石牌桥", text(editor, R.id.tv_metro));
        // opened again, it starts with that station chosen, which OK keeps
        editor.findViewById(R.id.tv_metro).performClick();
        MapSelectActivity again = TestSupport.follow(editor, MapSelectActivity.class).get();
        again.findViewById(R.id.btn_ok).performClick();
        TestSupport.deliverResult(editor, again);
        assertEquals("3号线 石牌桥", text(editor, R.id.tv_metro));

        editor.findViewById(R.id.btn_issu).performClick();
        ArticleInfo back = confirm(editor, "发布成功");
        JSONObject a = listing(back.id);
        assertEquals("石牌两房 近地铁", back.title);
        // HomeApi.shown is true for the published listing and false for the draft below.
        assertTrue(HomeApi.shown(a));
        // userid 1 is the account from the saved login.
        assertEquals(1, a.getLong("userid"));
        // 出租 is sent as renttypeid 1 and 住宅 as housetypeid 101, the same id the Home category
        // shortcut uses.
        assertEquals(1, a.getInt("renttypeid"));
        assertEquals(101, a.getInt("housetypeid"));
        assertEquals(3200, a.getDouble("price"), 0);
        // For 出租 the price unit is stored as 元/月.
        assertEquals("元/月", a.getString("priceyuan"));
        assertEquals(88.5, a.getDouble("housesize"), 0);
        assertEquals("2室", a.getString("bedroom"));
        // The spinner value 中 is stored as 中楼层.
        assertEquals("中楼层", a.getString("floor"));
        assertEquals("有", a.getString("lift"));
        // The checked highlight and the typed keywords are joined with one space, highlight first.
        assertEquals("南北通透 学区", a.getString("keywords"));
        assertEquals("石牌街道", a.getString("street"));
        assertEquals("石牌村", a.getString("village"));
        assertEquals(1, a.getLong("communityid"));
        assertEquals("石牌桥", a.getString("metrostation"));

        // back on Home, the feed starts with it
        main.findViewById(R.id.navigation_home).performClick();
        // Reads the current fragment's view afresh on each poll, with null checks, since the Home
        // view may not exist yet after the tab switch.
        TestSupport.waitFor("feed", () -> {
            View v = main.currentFragment.getView();
            RecyclerView rv = v == null ? null : v.findViewById(R.id.rv_msglist);
            return rv != null && rv.getAdapter() instanceof ArticleWaterfallAdapter
                    && !((ArticleWaterfallAdapter) rv.getAdapter()).getArticleBaseInfos().isEmpty()
                    && ((ArticleWaterfallAdapter) rv.getAdapter()).getArticleBaseInfos().get(0).id == back.id;
        });

        // the search finds it by its title, and My listings hold it
        main.findViewById(R.id.iv_search).performClick();
        SearchActivity s = TestSupport.follow(main, SearchActivity.class).get();
        EditText key = s.findViewById(R.id.et_searchname);
        key.setText("石牌两房");
        key.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Submitting the search opens the result screen, whose list is polled for the new id.
        ListView results = TestSupport.follow(s, SearchResultActivity.class).get().findViewById(R.id.lv_searchresultlist);
        TestSupport.waitFor("found by the search", () -> holds(results, back.id));
        // My listings is opened from the My tab and must also hold the new listing.
        ListView mine = myList(R.id.tv_my_issuance).findViewById(R.id.lv_articlelist);
        TestSupport.waitFor("in my listings", () -> holds(mine, back.id));
    }

    static MyArticleListActivity myList(int entry) {
        // Opens the given entry of the My tab through AiLoanTest's helper and follows the launch
        // into MyArticleListActivity.
        return AiLoanTest.fromMyTab(main, entry, MyArticleListActivity.class);
    }

    static boolean holds(ListView lv, long id) {
        // The adapter is re-checked on every step, so a list with no adapter yet just gives false.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
            if (((ArticleBaseInfo) lv.getAdapter().getItem(i)).id == id) return true;
        return false;
    }

    @Test
    public void aVillageListedTwiceUnderItsStreetIsPickedFromEitherRow() throws Exception {
        HouseRelationshipActivity editor = openEditor("出租", "住宅");
        // Row 3 of 石牌街道 is 南景园社区, a village the test name says appears twice under that street.
        // pickVillage checks that the row and the field both show it.
        pickVillage(editor, 3, "南景园社区");
    }

    @Test
    public void aDraftIsSavedWithoutTheRequiredFieldsAndKeptOutOfTheFeed() throws Exception {
        HouseRelationshipActivity editor = openEditor("出租", "住宅");
        type(editor, R.id.et_title, "还没写完的房源");
        // A draft is saved with only a title, which publishing alone would refuse.
        editor.findViewById(R.id.btn_draft).performClick();
        ArticleInfo back = confirm(editor, "保存成功");
        JSONObject a = listing(back.id);
        // The stored draft flag is 1, and the draft is kept out of the feed while still shown
        // under My drafts.
        assertEquals(1, a.getInt("draft"));
        assertFalse(HomeApi.shown(a));
        ListView drafts = myList(R.id.tv_my_draft).findViewById(R.id.lv_articlelist);
        TestSupport.waitFor("in my drafts", () -> holds(drafts, back.id));
    }

    @Test
    public void publishingAsksForEachRequiredFieldBeforeSending() throws Exception {
        HouseRelationshipActivity editor = openEditor("出租", "住宅");
        editor.findViewById(R.id.btn_issu).performClick();
        // Publishing asks for the title first and, once a title is typed, for the community.
        assertEquals("请填写标题", TestSupport.toast());
        type(editor, R.id.et_title, "标题");
        editor.findViewById(R.id.btn_issu).performClick();
        assertEquals("请选择小区", TestSupport.toast());
        TestSupport.idle();
        // After idling, no /article/add request went out, so validation stops before sending.
        assertFalse(StubServer.served.toString().contains("/article/add"));
    }

    @Test
    public void editingFromMyListingsLoadsTheListingAndSavesIt() throws Exception {
        publishTab(true);
        MyArticleListActivity list = myList(R.id.tv_my_issuance);
        ListView lv = list.findViewById(R.id.lv_articlelist);
        TestSupport.waitFor("my listings", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        int p = 0;
        while (!((ArticleBaseInfo) lv.getAdapter().getItem(p)).city.equals("深圳市")) p++;
        ArticleBaseInfo row = (ArticleBaseInfo) lv.getAdapter().getItem(p);
        // 编辑 in the swipe menu of a listing in 深圳
        lv.setSelection(p);
        int at = p;
        TestSupport.waitFor("its row", () -> lv.getChildAt(at - lv.getFirstVisiblePosition()) != null);
        // Child views are indexed from the first visible row, so the adapter position is shifted
        // by getFirstVisiblePosition.
        byText(lv.getChildAt(at - lv.getFirstVisiblePosition()), "编辑").performClick();
        HouseRelationshipActivity editor = TestSupport.follow(list, HouseRelationshipActivity.class).get();
        String title = row.title;
        TestSupport.waitFor("listing loaded", () -> text(editor, R.id.et_title).equals(title));
        assertEquals("深圳市 福田区", text(editor, R.id.tv_county));

        // the county picker opens at the listing's own city (福田区 marked)
        editor.findViewById(R.id.tv_county).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The picker lists the listing's own city, with its current county marked by a trailing √,
        // and it has no 广州市 county such as 天河区.
        assertNotNull(byText(popup.getContentView(), "福田区√"));
        assertNull(byText(popup.getContentView(), "天河区"));
        byText(popup.getContentView(), "南山区").performClick();
        popup.getContentView().findViewById(R.id.btn_ok).performClick();
        TestSupport.idle();
        assertEquals("深圳市 南山区", text(editor, R.id.tv_county));

        type(editor, R.id.et_title, "改过的标题");
        editor.findViewById(R.id.btn_issu).performClick();
        ArticleInfo back = confirm(editor, "发布成功");
        // Saving an edited listing keeps its id instead of creating a new one.
        assertEquals(row.id, back.id);
        JSONObject a = listing(row.id);
        assertEquals("改过的标题", a.getString("title"));
        assertEquals("南山区", a.getString("county"));
        TestSupport.deliverResult(list, editor);
        // row is the list adapter's own item, so delivering the editor's result updates it in
        // place.
        assertEquals("改过的标题", row.title);
    }
}

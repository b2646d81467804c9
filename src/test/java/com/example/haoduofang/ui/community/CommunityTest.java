/*
 * Robolectric tests of community search and community pages, each against a fresh StubServer with
 * the privacy flag already saved. They cover searching from Home over widening ranges and refusing
 * bad keys. They check search history kept in a local file, or on the server when logged in. They
 * also cover pick mode returning a community or a map pick to the listing editor, nearby mode, the
 * community page, the favourites list and creating a new community. The static helpers fromHome,
 * searchScreen, search and tap are also used by other test classes to reach these screens the way
 * a user does.
 */
package com.example.haoduofang.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.TestSupport;
import com.example.haoduofang.stub.StubServer;
import com.example.haoduofang.ui.issu.HouseRelationshipActivity;
import com.example.haoduofang.ui.issu.PublishTest;
import com.example.haoduofang.ui.map.MapSelectActivity;
import com.example.haoduofang.ui.my.AiLoanTest;
import com.example.haoduofang.ui.my.MyCommunityListActivity;
import com.example.haoduofang.ui.pojo.CommunityBase;
import com.example.haoduofang.ui.pojo.MapLocation;
import com.example.haoduofang.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommunityTest {

    @Before
    public void up() throws Exception {
        StubServer.start();
        TestSupport.privacyAccepted();
    }

    @After
    public void down() throws Exception {
        StubServer.stop();
    }

    /**
     * With login, a saved credential makes the app log in at start. The wait covers the keys and
     * the first category list, and the logged-in state only when login was asked for.
     */
    MainActivity start(boolean login) throws Exception {
        if (login) TestSupport.savedLogin("13800000001", "abc123");
        MainActivity main = TestSupport.startMain().get();
        TestSupport.waitFor("base data", () -> !main.API_KEY.isEmpty() && main.categoryOneList != null
                && !main.categoryOneList.isEmpty() && (!login || main.getIsLogin()));
        return main;
    }

    /** Taps an entry on the second page of Home's house-type pager and follows the screen it opens. */
    public static <T extends Activity> T fromHome(MainActivity main, String entry, Class<T> cls) {
        ViewPager2 vp = main.findViewById(R.id.vp_categoryhome);
        TestSupport.waitFor("house types", () -> vp.getAdapter() != null);
        // The entry sits on the pager's second page (index 1). Passing false skips the smooth
        // scroll so that page is bound right away.
        vp.setCurrentItem(1, false);
        TestSupport.waitFor(entry, () -> PublishTest.byText(vp, entry) != null);
        ((View) PublishTest.byText(vp, entry).getParent()).performClick();
        return TestSupport.follow(main, cls).get();
    }

    public static CommunitySearchActivity searchScreen(MainActivity main) {
        return fromHome(main, "找小区", CommunitySearchActivity.class);
    }

    /**
     * Reads the community names straight from the adapter's data list, in list order.
     */
    static List<String> names(ListView lv) {
        List<String> l = new ArrayList<>();
        for (CommunityBase c : ((CommunityBaseAdapter) lv.getAdapter()).getDataList()) l.add(c.name);
        return l;
    }

    /** Types the key and sends it from the keyboard, then waits for the reply's toast. */
    public static void search(CommunitySearchActivity s, String key) {
        // The toast is reset first so that the wait ends only on a toast raised by this search.
        ShadowToast.reset();
        EditText et = s.findViewById(R.id.et_searchname);
        et.setText(key);
        // Sends the key the same way the keyboard's Done action does.
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.waitFor("search " + key, () -> !TestSupport.toast().isEmpty());
    }

    public static void tap(CommunitySearchActivity s, String name) {
        ListView lv = s.findViewById(R.id.lv_communitybase_list);
        int pos = names(lv).indexOf(name);
        // If the name is absent, indexOf returns -1 and the click goes to position -1.
        lv.performItemClick(null, pos, pos + 1);
    }

    /** Searches from Home's community entry and opens the named result's page. */
    static CommunityActivity openCommunity(MainActivity main, String key, String name) {
        CommunitySearchActivity s = searchScreen(main);
        search(s, key);
        tap(s, name);
        return TestSupport.follow(s, CommunityActivity.class).get();
    }

    /**
     * Clearing the history asks for confirmation. After the positive button and an idle, the
     * in-memory history list is empty.
     */
    static void clearAll(CommunitySearchActivity s) {
        s.findViewById(R.id.iv_cleanall).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(s.mySearchList.isEmpty());
    }

    @Test
    public void searchFromHomeOverRangesKeepsHistoryAndOpensCommunity() throws Exception {
        CommunitySearchActivity s = searchScreen(start(false));
        search(s, "花园");
        // The default range finds 3 communities. Each wider range finds one more (4 for the
        // province, 5 for the country), adding a name the narrower range lacked.
        assertEquals("为您找到3个小区", TestSupport.toast());
        ListView lv = s.findViewById(R.id.lv_communitybase_list);
        assertTrue(names(lv).contains("天河南花园"));
        assertFalse(names(lv).contains("华富花园"));
        ShadowToast.reset();
        s.rbSearchMyProvince.setChecked(true);
        TestSupport.waitFor("province", () -> TestSupport.toast().equals("为您找到4个小区"));
        assertTrue(names(lv).contains("华富花园"));
        assertFalse(names(lv).contains("东湖花园"));
        ShadowToast.reset();
        s.rbSearchMyCountry.setChecked(true);
        TestSupport.waitFor("country", () -> TestSupport.toast().equals("为您找到5个小区"));
        assertTrue(names(lv).contains("东湖花园"));

        // The searched key is written to the local history file, and clearAll empties that file.
        assertEquals("花园", FileUtil.readInternalTextFile(s, "my_files/searchcommunity.txt"));
        clearAll(s);
        assertEquals("", FileUtil.readInternalTextFile(s, "my_files/searchcommunity.txt"));

        tap(s, "天河南花园");
        assertEquals("天河南花园", TestSupport.follow(s, CommunityActivity.class).get().mCommunityBase.name);
    }

    @Test
    public void emptyTooLongOrUnknownKeysAreRefusedOrSayNothingFound() throws Exception {
        CommunitySearchActivity s = searchScreen(start(false));
        EditText et = s.findViewById(R.id.et_searchname);
        // A blank key and a 17-character key (ten plus seven characters) are both refused. Only
        // the long one shows a toast. Neither reaches /community/list or enters the history.
        et.setText("   ");
        s.findViewById(R.id.iv_search).performClick();
        et.setText("一二三四五六七八九十一二三四五六七");
        s.findViewById(R.id.iv_search).performClick();
        assertEquals("搜索小区的名称太长了", TestSupport.toast());
        assertTrue(s.mySearchList.isEmpty());
        assertFalse(StubServer.served.toString().contains("/community/list"));

        // An unknown key gets a "nothing found" toast and shows the no-result view.
        search(s, "没有这个小区");
        assertTrue(TestSupport.toast().startsWith("没有找到对应的小区"));
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_nosearchresult).getVisibility());
    }

    @Test
    public void userHistoryComesFromServerAndClearAllEmptiesIt() throws Exception {
        MainActivity main = start(true);
        // When logged in, the history is kept on the server. A fresh search screen reads back the
        // key the previous screen searched.
        search(searchScreen(main), "林和");
        CommunitySearchActivity again = searchScreen(main);
        TestSupport.waitFor("server history", () -> again.mySearchList.contains("林和"));

        clearAll(again);
        // Waiting for the dialog to close gives the server-side clear time to finish before the
        // next search.
        TestSupport.waitFor("cleared on server", () -> !ShadowDialog.getLatestDialog().isShowing());
        search(again, "五山");
        CommunitySearchActivity third = searchScreen(main);
        TestSupport.waitFor("history read", () -> third.mySearchList.contains("五山"));
        // After the clear, only the key searched afterwards remains in the history.
        assertEquals(List.of("五山"), third.mySearchList);
    }

    @Test
    public void pickModeFromTheEditorReturnsAResultOrAMapPick() throws Exception {
        HouseRelationshipActivity editor = PublishTest.openEditor("出租", "写字楼");
        editor.findViewById(R.id.tv_community).performClick();
        CommunitySearchActivity s = TestSupport.follow(editor, CommunitySearchActivity.class).get();
        // When opened from the listing editor, the search screen hides the range options.
        assertEquals(View.GONE, s.findViewById(R.id.ll_search_range).getVisibility());
        search(s, "大厦");
        tap(s, "珠江国际大厦");
        // Tapping a result finishes with RESULT_OK. The result carries the name, the coordinates
        // and the CommunityBase object, and the editor shows the name.
        assertTrue(s.isFinishing());
        Intent result = shadowOf(s).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals("珠江国际大厦", result.getStringExtra("Community"));
        assertEquals(23.1185, result.getDoubleExtra("lat", 0), 1e-6);
        assertEquals(6, ((CommunityBase) result.getSerializableExtra("CommunityBase")).id);
        TestSupport.deliverResult(editor, s);
        assertEquals("珠江国际大厦", ((TextView) editor.findViewById(R.id.tv_community)).getText().toString());

        editor.findViewById(R.id.tv_community).performClick();
        CommunitySearchActivity map = TestSupport.follow(editor, CommunitySearchActivity.class).get();
        map.findViewById(R.id.btn_search_map).performClick();
        Intent toMap = shadowOf(map).getNextStartedActivity();
        assertEquals(MapSelectActivity.class.getName(), toMap.getComponent().getClassName());
        // The map button opens the picker with SelectType 106. The picked place is passed on to
        // the editor without a CommunityBase.
        assertEquals(106, toMap.getIntExtra("SelectType", 0));
        Intent picked = new Intent().putExtra("Community", "新大厦").putExtra("Address", "天河路1号")
                .putExtra("lat", 23.1).putExtra("lon", 113.3);
        shadowOf(map).receiveResult(toMap, Activity.RESULT_OK, picked);
        assertTrue(map.isFinishing());
        assertNull(shadowOf(map).getResultIntent().getSerializableExtra("CommunityBase"));
        TestSupport.deliverResult(editor, map);
        assertEquals("新大厦", ((TextView) editor.findViewById(R.id.tv_community)).getText().toString());
    }

    @Test
    public void nearbyModeFromTheCommunityPageListsSameKindWithin1000m() throws Exception {
        CommunityActivity c = openCommunity(start(false), "花园", "天河南花园");
        c.findViewById(R.id.btn_near_all).performClick();
        CommunitySearchActivity s = TestSupport.follow(c, CommunitySearchActivity.class).get();
        ListView lv = s.findViewById(R.id.lv_communitybase_list);
        TestSupport.waitFor("nearby", () -> lv.getAdapter() != null);
        // Nearby mode lists only communities of the same kind within 1000 m, under a title naming
        // the starting community.
        assertEquals("[天河南花园]附近1000米左右住宅/小区", ((TextView) s.findViewById(R.id.tv_title)).getText().toString());
        // 天河南苑 is about 470 m away; 林和苑 about 1150 m.
        assertEquals(List.of("天河南苑"), names(lv));
        tap(s, "天河南苑");
        assertEquals(CommunityActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // Tapping a nearby result opens its community page and closes this list.
        assertTrue(s.isFinishing());
    }

    @Test
    public void communityPageShowsListingsNearbyMetroAndTogglesFavourite() throws Exception {
        CommunityActivity c = openCommunity(start(true), "林和", "林和苑");
        LinearLayout near = c.findViewById(R.id.ll_nearcommunity);
        ListView lv = c.findViewById(R.id.lv_articlelist);
        // The page fills asynchronously, so the test waits for the metro flag, the nearby row and
        // a non-empty listing list.
        TestSupport.waitFor("page", () -> c.bExsitMetro && near.getChildCount() > 0 && lv.getAdapter() != null
                && !lv.getAdapter().isEmpty());
        assertEquals("天河南苑", ((TextView) near.getChildAt(0)).getText().toString());
        assertEquals("林和苑", c.mArticleBaseInfoList.get(0).community);
        // The listings first shown belong to the page's current rent type.
        assertEquals(c.mRentType, c.mArticleBaseInfoList.get(0).renttypeid);
        TextView other = (TextView) ((LinearLayout) c.findViewById(R.id.ll_renttype)).getChildAt(1);
        // The second rent type's label ends with its listing count, here (1).
        assertTrue(other.getText().toString().endsWith("(1)"));
        other.performClick();
        // The label's tag holds its rent type id, and the reloaded listings must carry that id.
        TestSupport.waitFor("another rent type", () -> !c.mArticleBaseInfoList.isEmpty()
                && c.mArticleBaseInfoList.get(0).renttypeid == (int) other.getTag());

        // Each tap on the favourite icon flips bMyCommunity once the server replies.
        c.findViewById(R.id.iv_favorite).performClick();
        TestSupport.waitFor("favourite on", () -> c.bMyCommunity);
        c.findViewById(R.id.iv_favorite).performClick();
        TestSupport.waitFor("favourite off", () -> !c.bMyCommunity);

        c.findViewById(R.id.btn_surrounding).performClick();
        // The surroundings screen is told about the metro found for this community.
        assertTrue(shadowOf(c).getNextStartedActivity().getBooleanExtra("HaveMetro", false));
    }

    @Test
    public void myCommunitiesListsFavouritesAndRemovesOne() throws Exception {
        MainActivity main = start(true);
        // The logged-in user starts with two favourite communities.
        MyCommunityListActivity my = AiLoanTest.fromMyTab(main, R.id.tv_my_community, MyCommunityListActivity.class);
        ListView lv = my.findViewById(R.id.lv_communitylist);
        TestSupport.waitFor("list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertTrue(names(lv).contains("猎德花园"));

        int pos = names(lv).indexOf("猎德花园");
        // The long-press listener is called directly, and the confirm dialog then removes the
        // favourite.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos + 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("removed", () -> lv.getAdapter().getCount() == 1);

        ListView lv2 = AiLoanTest.fromMyTab(main, R.id.tv_my_community, MyCommunityListActivity.class)
                .findViewById(R.id.lv_communitylist);
        TestSupport.waitFor("list again", () -> lv2.getAdapter() != null);
        // Reopening the screen shows the list reloaded from the server, with only the remaining
        // favourite.
        assertEquals(List.of("天河南花园"), names(lv2));
    }

    @Test
    public void createdCommunityIsReturnedAndFoundBySearchAndByTheMapPicker() throws Exception {
        HouseRelationshipActivity editor = PublishTest.openEditor("出租", "住宅");
        editor.findViewById(R.id.tv_createcommunity).performClick();
        CreateCommunityActivity c = TestSupport.follow(editor, CreateCommunityActivity.class).get();
        // The county centre loads asynchronously, and the map picker needs it.
        TestSupport.waitFor("county centre", () -> c.countyLat != 0);

        ((EditText) c.findViewById(R.id.et_name)).setText("新建测试苑");
        c.findViewById(R.id.btn_ok).performClick();
        // Confirming is refused until a point has been picked on the map.
        assertEquals("请在地图上选取小区的位置", TestSupport.toast());
        c.findViewById(R.id.btn_selectpoint).performClick();
        Intent toMap = shadowOf(c).getNextStartedActivity();
        // The picker opens with SelectType 103 and starts at the county centre.
        assertEquals(103, toMap.getIntExtra("SelectType", 0));
        assertEquals(c.countyLat, toMap.getDoubleExtra("countylat", 0), 1e-9);
        Intent picked = new Intent().putExtra("Address", "广东省广州市天河区体育西路1号")
                .putExtra("lat", c.countyLat + 0.002).putExtra("lon", c.countyLon);   // about 220 m from the centre
        shadowOf(c).receiveResult(toMap, Activity.RESULT_OK, picked);
        // The address field keeps only the part after the province and city prefix.
        assertEquals("天河区体育西路1号", ((EditText) c.findViewById(R.id.et_address)).getText().toString());

        c.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitFor("created", c::isFinishing);
        // The created community comes back as a CommunityBase, and the editor shows its name.
        CommunityBase created = (CommunityBase) shadowOf(c).getResultIntent().getSerializableExtra("CommunityBase");
        assertEquals("新建测试苑", created.name);
        TestSupport.deliverResult(editor, c);
        assertEquals("新建测试苑", ((TextView) editor.findViewById(R.id.tv_community)).getText().toString());

        editor.findViewById(R.id.tv_community).performClick();
        CommunitySearchActivity s = TestSupport.follow(editor, CommunitySearchActivity.class).get();
        search(s, "测试苑");
        // A search now finds the new community, and so does the map picker's list of places within
        // 1 km.
        assertEquals(List.of("新建测试苑"), names(s.findViewById(R.id.lv_communitybase_list)));
        s.findViewById(R.id.btn_search_map).performClick();
        ListView picks = TestSupport.follow(s, MapSelectActivity.class).get().findViewById(R.id.lv_infolist);
        TestSupport.waitFor("in the picker's 1 km list", () -> {
            for (int i = 0; picks.getAdapter() != null && i < picks.getAdapter().getCount(); i++)
                if (((MapLocation) picks.getAdapter().getItem(i)).name.equals("新建测试苑")) return true;
            return false;
        });
    }
}

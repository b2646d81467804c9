package com.example.haoduofang.ui.community;

import com.example.haoduofang.ui.issu.HouseRelationshipActivity;
import com.example.haoduofang.ui.issu.IssuFragment;
import com.example.haoduofang.ui.issu.PublishTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.TestSupport;
import com.example.haoduofang.stub.StubServer;
import com.example.haoduofang.ui.home.HomeFragment;
import com.example.haoduofang.ui.map.MapSelectActivity;
import com.example.haoduofang.ui.my.MyCommunityListActivity;
import com.example.haoduofang.ui.pojo.CommunityBase;
import com.example.haoduofang.util.FileUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    }

    @After
    public void down() throws Exception {
        StubServer.stop();
    }

    MainActivity start(boolean login) throws Exception {
        TestSupport.privacyAccepted();
        if (login) TestSupport.savedLogin("13800000001", "abc123");
        MainActivity main = TestSupport.startMain().get();
        TestSupport.waitFor("base data", () -> !main.API_KEY.isEmpty() && main.categoryOneList != null
                && !main.categoryOneList.isEmpty() && (!login || main.getIsLogin()));
        return main;
    }

    static CommunityBase community(long id, String name, String city, double lat, double lon) {
        CommunityBase c = new CommunityBase();
        c.id = id;
        c.name = name;
        c.type = "小区";
        c.city = city;
        c.latitude = lat;
        c.longitude = lon;
        return c;
    }

    static List<String> names(ListView lv) {
        List<String> l = new ArrayList<>();
        for (CommunityBase c : ((CommunityBaseAdapter) lv.getAdapter()).getDataList()) l.add(c.name);
        return l;
    }

    /** Types the key and sends it from the keyboard, then waits for the reply's toast. */
    static void search(CommunitySearchActivity s, String key) {
        ShadowToast.reset();
        EditText et = s.findViewById(R.id.et_searchname);
        et.setText(key);
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.waitFor("search " + key, () -> !TestSupport.toast().isEmpty());
    }

    static CommunitySearchActivity open(Intent intent) {
        CommunitySearchActivity s = Robolectric.buildActivity(CommunitySearchActivity.class, intent).setup().get();
        TestSupport.idle();
        return s;
    }

    @Test
    public void searchFromHomeOverRangesKeepsHistoryAndOpensCommunity() throws Exception {
        MainActivity main = start(false);
        ((HomeFragment) main.currentFragment).start_CommunityActivity();
        CommunitySearchActivity s = TestSupport.follow(main, CommunitySearchActivity.class).get();

        search(s, "花园");
        assertEquals("为您找到3个小区", TestSupport.toast());
        ListView lv = s.findViewById(R.id.lv_communitybase_list);
        assertTrue(names(lv).contains("天河南花园"));
        assertFalse(names(lv).contains("华富花园"));
        ShadowToast.reset();
        s.rbSearchMyCountry.setChecked(true);
        TestSupport.waitFor("country", () -> TestSupport.toast().equals("为您找到4个小区"));
        assertTrue(names(lv).contains("华富花园"));

        assertEquals("花园", FileUtil.readInternalTextFile(s, "my_files/searchcommunity.txt"));
        s.findViewById(R.id.iv_cleanall).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(s.mySearchList.isEmpty());
        assertEquals("", FileUtil.readInternalTextFile(s, "my_files/searchcommunity.txt"));

        int pos = names(lv).indexOf("天河南花园");
        lv.performItemClick(null, pos, pos + 1);
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(CommunityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("天河南花园", ((CommunityBase) next.getSerializableExtra("CommunityBase")).name);
    }

    @Test
    public void emptyTooLongOrUnknownKeysAreRefusedOrSayNothingFound() throws Exception {
        start(false);
        CommunitySearchActivity s = open(new Intent(ctx(), CommunitySearchActivity.class));
        EditText et = s.findViewById(R.id.et_searchname);
        et.setText("   ");
        s.findViewById(R.id.iv_search).performClick();
        et.setText("一二三四五六七八九十一二三四五六七");
        s.findViewById(R.id.iv_search).performClick();
        assertEquals("搜索小区的名称太长了", TestSupport.toast());
        assertTrue(s.mySearchList.isEmpty());
        assertFalse(StubServer.served.toString().contains("/community/list"));

        search(s, "没有这个小区");
        assertTrue(TestSupport.toast().startsWith("没有找到对应的小区"));
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_nosearchresult).getVisibility());
    }

    @Test
    public void userHistoryComesFromServerAndClearAllEmptiesIt() throws Exception {
        start(true);
        CommunitySearchActivity first = open(new Intent(ctx(), CommunitySearchActivity.class));
        search(first, "林和");
        CommunitySearchActivity again = open(new Intent(ctx(), CommunitySearchActivity.class));
        TestSupport.waitFor("server history", () -> again.mySearchList.contains("林和"));

        again.findViewById(R.id.iv_cleanall).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(again.mySearchList.isEmpty());
        TestSupport.waitFor("cleared on server", () -> !ShadowDialog.getLatestDialog().isShowing());
        search(again, "五山");
        CommunitySearchActivity third = open(new Intent(ctx(), CommunitySearchActivity.class));
        TestSupport.waitFor("history read", () -> third.mySearchList.contains("五山"));
        assertEquals(List.of("五山"), third.mySearchList);
    }

    @Test
    public void pickModeReturnsAResultOrAMapPick() throws Exception {
        start(false);
        Intent intent = new Intent(ctx(), CommunitySearchActivity.class);
        intent.putExtra("needreturn", true);
        intent.putExtra("province", "广东省");
        intent.putExtra("city", "广州市");
        intent.putExtra("lat", 23.13);
        intent.putExtra("lon", 113.33);
        intent.putExtra("housetype", "写字楼");
        CommunitySearchActivity s = open(intent);
        assertEquals(View.GONE, s.findViewById(R.id.ll_search_range).getVisibility());

        search(s, "林和");
        ListView lv = s.findViewById(R.id.lv_communitybase_list);
        lv.performItemClick(null, 0, 1);
        assertTrue(s.isFinishing());
        Intent result = shadowOf(s).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals("林和苑", result.getStringExtra("Community"));
        assertEquals("天河区林和中路88号", result.getStringExtra("Address"));
        assertEquals(23.1478, result.getDoubleExtra("lat", 0), 1e-6);
        assertEquals(3, ((CommunityBase) result.getSerializableExtra("CommunityBase")).id);

        CommunitySearchActivity map = open(intent);
        map.findViewById(R.id.btn_search_map).performClick();
        Intent toMap = shadowOf(map).getNextStartedActivity();
        assertEquals(MapSelectActivity.class.getName(), toMap.getComponent().getClassName());
        assertEquals(106, toMap.getIntExtra("SelectType", 0));
        Intent picked = new Intent().putExtra("Community", "新大厦").putExtra("Address", "天河路1号")
                .putExtra("lat", 23.1).putExtra("lon", 113.3);
        shadowOf(map).receiveResult(toMap, Activity.RESULT_OK, picked);
        assertTrue(map.isFinishing());
        assertEquals("新大厦", shadowOf(map).getResultIntent().getStringExtra("Community"));
        assertNull(shadowOf(map).getResultIntent().getSerializableExtra("CommunityBase"));
    }

    @Test
    public void nearbyModeListsSameKindWithin1000m() throws Exception {
        start(false);
        Intent intent = new Intent(ctx(), CommunitySearchActivity.class);
        intent.putExtra("CommunityBase", community(2, "天河南花园", "广州市", 23.1375, 113.325));
        CommunitySearchActivity s = open(intent);
        ListView lv = s.findViewById(R.id.lv_communitybase_list);
        TestSupport.waitFor("nearby", () -> lv.getAdapter() != null);
        assertEquals("[天河南花园]附近1000米左右住宅/小区", ((TextView) s.findViewById(R.id.tv_title)).getText().toString());
        // 天河南苑 is about 470 m away; 林和苑 about 1150 m.
        assertEquals(List.of("天河南苑"), names(lv));
        lv.performItemClick(null, 0, 1);
        assertEquals(CommunityActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    @Test
    public void communityPageShowsListingsNearbyMetroAndTogglesFavourite() throws Exception {
        start(true);
        Intent intent = new Intent(ctx(), CommunityActivity.class);
        intent.putExtra("CommunityBase", community(3, "林和苑", "广州市", 23.1478, 113.3265));
        CommunityActivity c = Robolectric.buildActivity(CommunityActivity.class, intent).setup().get();
        LinearLayout near = c.findViewById(R.id.ll_nearcommunity);
        ListView lv = c.findViewById(R.id.lv_articlelist);
        TestSupport.waitFor("page", () -> c.bExsitMetro && near.getChildCount() > 0 && lv.getAdapter() != null
                && !lv.getAdapter().isEmpty());
        assertEquals("天河南苑", ((TextView) near.getChildAt(0)).getText().toString());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            assertEquals("林和苑", c.mArticleBaseInfoList.get(i).community);
            assertEquals(c.mRentType, c.mArticleBaseInfoList.get(i).renttypeid);
        }

        c.findViewById(R.id.iv_favorite).performClick();
        TestSupport.waitFor("favourite on", () -> c.bMyCommunity);
        c.findViewById(R.id.iv_favorite).performClick();
        TestSupport.waitFor("favourite off", () -> !c.bMyCommunity);

        c.findViewById(R.id.btn_near_all).performClick();
        Intent next = shadowOf(c).getNextStartedActivity();
        assertEquals(CommunitySearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, ((CommunityBase) next.getSerializableExtra("CommunityBase")).id);
        c.findViewById(R.id.btn_surrounding).performClick();
        assertTrue(shadowOf(c).getNextStartedActivity().getBooleanExtra("HaveMetro", false));
    }

    @Test
    public void myCommunitiesListsFavouritesAndRemovesOne() throws Exception {
        MainActivity main = start(true);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_my);
        TestSupport.idle();
        main.findViewById(R.id.tv_my_community).performClick();
        MyCommunityListActivity my = TestSupport.follow(main, MyCommunityListActivity.class).get();
        ListView lv = my.findViewById(R.id.lv_communitylist);
        TestSupport.waitFor("list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertTrue(names(lv).contains("猎德花园"));

        int pos = names(lv).indexOf("猎德花园");
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos + 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("removed", () -> lv.getAdapter().getCount() == 1);

        MyCommunityListActivity again = Robolectric.buildActivity(MyCommunityListActivity.class,
                new Intent(ctx(), MyCommunityListActivity.class)).setup().get();
        ListView lv2 = again.findViewById(R.id.lv_communitylist);
        TestSupport.waitFor("list again", () -> lv2.getAdapter() != null);
        assertEquals(List.of("天河南花园"), names(lv2));
    }

    @Test
    public void createdCommunityIsReturnedAndFoundBySearch() throws Exception {
        MainActivity main = start(true);
        main.findViewById(R.id.navigation_issu).performClick();
        TestSupport.waitFor("publish tab", () -> main.currentFragment instanceof IssuFragment);
        PublishTest.byText(main.currentFragment.getView(), "出租").performClick();
        PublishTest.byText(main.currentFragment.getView(), "住宅").performClick();
        HouseRelationshipActivity editor = TestSupport.follow(main, HouseRelationshipActivity.class).get();
        editor.findViewById(R.id.tv_createcommunity).performClick();
        CreateCommunityActivity c = TestSupport.follow(editor, CreateCommunityActivity.class).get();
        TestSupport.waitFor("county centre", () -> c.countyLat != 0);

        ((EditText) c.findViewById(R.id.et_name)).setText("新建测试苑");
        c.findViewById(R.id.btn_ok).performClick();
        assertEquals("请在地图上选取小区的位置", TestSupport.toast());
        c.findViewById(R.id.btn_selectpoint).performClick();
        Intent toMap = shadowOf(c).getNextStartedActivity();
        assertEquals(103, toMap.getIntExtra("SelectType", 0));
        assertEquals(c.countyLat, toMap.getDoubleExtra("countylat", 0), 1e-9);
        Intent picked = new Intent().putExtra("Address", "广东省广州市天河区体育西路1号")
                .putExtra("lat", 23.1380).putExtra("lon", 113.3260);
        shadowOf(c).receiveResult(toMap, Activity.RESULT_OK, picked);
        assertEquals("天河区体育西路1号", ((EditText) c.findViewById(R.id.et_address)).getText().toString());

        c.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitFor("created", c::isFinishing);
        CommunityBase created = (CommunityBase) shadowOf(c).getResultIntent().getSerializableExtra("CommunityBase");
        assertNotNull(created);
        assertEquals("新建测试苑", created.name);
        TestSupport.deliverResult(editor, c);
        assertEquals("新建测试苑", ((android.widget.TextView) editor.findViewById(R.id.tv_community)).getText().toString());

        CommunitySearchActivity s = open(new Intent(ctx(), CommunitySearchActivity.class));
        search(s, "测试苑");
        assertEquals(List.of("新建测试苑"), names(s.findViewById(R.id.lv_communitybase_list)));
    }

    static android.content.Context ctx() {
        return MainActivity.instance;
    }
}

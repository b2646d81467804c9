/*
 * Robolectric tests of the My tab's listing screens (own listings, drafts, favourites, browse
 * history) and of the paid click promotion, run against a stub server whose in-memory Store the
 * tests read and edit directly. Helpers open a list from the My tab and wait until it has rows or
 * shows its empty view. They then act on rows the way a user does: a synthetic swipe opens a
 * SwipeMenuLayout, menu items are found by their text, and dialogs are accepted through
 * ShadowDialog. Assertions check both the UI (tab counts, rows, toasts) and the Store records, so
 * each action is shown to reach the server. Tests that change Store records do so before the list
 * opens, so the first load sees the changes.
 */
package com.example.haoduofang.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.TestSupport;
import com.example.haoduofang.stub.HomeApi;
import com.example.haoduofang.stub.ListingApi;
import com.example.haoduofang.stub.Store;
import com.example.haoduofang.stub.StubServer;
import com.example.haoduofang.ui.home.ArticleInfoActivity;
import com.example.haoduofang.ui.issu.HouseRelationshipActivity;
import com.example.haoduofang.ui.my.Ad.ArticleAdClickActivity;
import com.example.haoduofang.ui.my.Ad.MyAdHistoryListActivity;
import com.example.haoduofang.ui.my.Ad.MyAdListActivity;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.example.haoduofang.ui.pojo.ArticleInfo;
import com.example.haoduofang.ui.swipemenulistview.SwipeMenuLayout;
import com.example.haoduofang.ui.swipemenulistview.SwipeMenuListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** My listings, drafts, favourites, history and paid promotion, from the My tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyListingsTest {

    @Before
    public void up() throws Exception {
        // Started before each test, ahead of the app launch done inside each test.
        StubServer.start();
    }

    @After
    public void down() throws Exception {
        StubServer.stop();
    }

    static JSONObject listing(long id) {
        // Returns the server's record for the listing, so tests can read flags such as deleted or
        // ordertime after an action.
        return Store.first("listings", a -> a.optLong("id") == id);
    }

    /** Taps one of the My tab's entries and waits for the list it opens. */
    static MyArticleListActivity open(MainActivity main, int entry) {
        // Clicks inside the current fragment's view, so the caller must already be showing the My
        // tab.
        main.currentFragment.getView().findViewById(entry).performClick();
        MyArticleListActivity list = TestSupport.follow(main, MyArticleListActivity.class).get();
        // Finished when the adapter exists and at least one row is drawn, or when the no-result
        // view is shown for an empty list.
        TestSupport.waitFor("list", () -> list.adapter != null && list.lvSearchResultList.getChildCount() > 0
                || list.tvNoResult.getVisibility() == View.VISIBLE);
        return list;
    }

    static MyArticleListActivity openFromMyTab(int entry) throws Exception {
        return open(MyTabTest.startOnMyTab(), entry);
    }

    static List<ArticleBaseInfo> rows(MyArticleListActivity list) {
        // Reads the adapter's data list, which reflects filtering and deletes as soon as the
        // adapter changes, without waiting for layout.
        return list.adapter.getArticleBaseInfos();
    }

    static SwipeMenuLayout row(SwipeMenuListView lv, int position) {
        // ListView only keeps children for visible rows, so the child index is position minus
        // getFirstVisiblePosition (position 3 with first visible 2 gives child 1). A positive menu
        // width is also required, meaning the row's menu has been measured.
        TestSupport.waitFor("row " + position, () -> lv.getChildCount() > position - lv.getFirstVisiblePosition()
                && ((SwipeMenuLayout) lv.getChildAt(position - lv.getFirstVisiblePosition())).getMenuWidth() > 0);
        return (SwipeMenuLayout) lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    /** Slides the row left by a finger, as a user opens its menu. */
    static void swipeOpen(SwipeMenuListView lv, SwipeMenuLayout row) {
        // y is the row's vertical middle; x0 is 20 pixels in from the list's right edge.
        float y = row.getTop() + row.getHeight() / 2f;
        float x0 = lv.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Ten moves of menuWidth/8 each travel 1.25 menu widths in total, past the full menu
        // width. The UP at the same point leaves the row past its open threshold.
        for (int i = 1; i <= 10; i++)
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 - i * row.getMenuWidth() / 8f, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x0 - row.getMenuWidth() * 1.25f, y, 0));
        // Runs the posted work, so the row's open state is settled before callers check it.
        TestSupport.idle();
    }

    /** Taps the menu item with this title on the row at position. */
    static void menu(MyArticleListActivity list, int position, String title) {
        SwipeMenuLayout row = row(list.lvSearchResultList, position);
        // Matches the whole text, so titles that contain a line break must be given exactly, line
        // break included.
        TextView item = byText(row, title);
        assertNotNull("menu item " + title, item);
        item.performClick();
        TestSupport.idle();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals text, or null
     * when nothing under root matches.
     */
    static TextView byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView tv = byText(((ViewGroup) root).getChildAt(i), text);
                if (tv != null) return tv;
            }
        }
        return null;
    }

    static String tab(MyArticleListActivity list, int position) {
        // Reads the title of the rent-type tab at this adapter position, waiting until its view
        // holder is bound.
        RecyclerView rv = list.findViewById(R.id.rv_categoryone);
        TestSupport.waitFor("tab " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void myListingsByRentAndHouseTypeAndDeleteBySwipe() throws Exception {
        MyArticleListActivity list = openFromMyTab(R.id.tv_my_issuance);
        assertEquals("我发布的房源", ((TextView) list.findViewById(R.id.tv_pagetitle)).getText().toString());
        // 出租 is the first rent type with listings: 6 of user 1's
        assertEquals("出租(6)", tab(list, 0));
        assertEquals("合租(7)", tab(list, 1));
        // Row count equals the 6 shown on the first tab.
        assertEquals(6, rows(list).size());
        for (ArticleBaseInfo a : rows(list)) assertEquals(1, a.renttypeid);

        // house-type chips count the rent type's listings; a chip filters the list
        int housetypeid = rows(list).get(0).housetypeid;
        // The expected chip label is the house-type name, then the count of rows with that type,
        // then 套. The click goes to the chip's parent, the clickable item, and filters the list to
        // that count.
        int count = 0;
        for (ArticleBaseInfo a : rows(list)) if (a.housetypeid == housetypeid) count++;
        String name = MainActivity.instance.getHousetype(housetypeid);
        RecyclerView chips = list.findViewById(R.id.rv_housetype);
        // Lets the chip list bind its items before it is searched by text.
        TestSupport.idle();
        TextView chip = byText(chips, name + count + "套");
        assertNotNull(chip);
        ((View) chip.getParent()).performClick();
        TestSupport.idle();
        assertEquals(count, rows(list).size());

        // another rent-type tab loads its listings
        RecyclerView tabs = list.findViewById(R.id.rv_categoryone);
        // Selecting the second tab loads that rent type's 7 listings.
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.waitFor("合租", () -> rows(list).size() == 7 && rows(list).get(0).renttypeid == 2);

        // a finger opens the row's menu; 删除 asks, then the row and the counts go down
        SwipeMenuLayout row = row(list.lvSearchResultList, 0);
        swipeOpen(list.lvSearchResultList, row);
        assertTrue(row.isOpen());
        // The id is read before the delete, since the row goes away.
        long id = rows(list).get(0).id;
        menu(list, 0, "删除");
        confirm();
        TestSupport.waitFor("deleted", () -> rows(list).size() == 6);
        assertEquals("合租(6)", tab(list, 1));
        // The server keeps the record and sets its deleted flag.
        assertEquals(1, listing(id).optInt("deleted"));
    }

    @Test
    public void swipeMenuEditsListsAndPromotes() throws Exception {
        MyArticleListActivity list = openFromMyTab(R.id.tv_my_issuance);
        // The same row object is kept, so later checks see the changes the screen makes to it in
        // place.
        ArticleBaseInfo first = rows(list).get(0);

        // 上架/下架 takes the listing down: it leaves the feed
        menu(list, 0, "上架\n下架");
        // issu 1 marks a listing taken down and 0 a listing back up. HomeApi.shown tells whether
        // the feed would show it.
        TestSupport.waitFor("down", () -> rows(list).get(0).issu == 1);
        assertFalse(HomeApi.shown(listing(first.id)));
        assertEquals("已下架", ((TextView) row(list.lvSearchResultList, 0).findViewById(R.id.tv_status)).getText().toString());
        menu(list, 0, "上架\n下架");
        TestSupport.waitFor("up", () -> rows(list).get(0).issu == 0);
        assertTrue(HomeApi.shown(listing(first.id)));

        // 编辑 opens the editor and takes back its ArticleInfo
        menu(list, 0, "编辑");
        // The editor is started for a result, with the listing's id as articleid.
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(HouseRelationshipActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(first.id, edit.getLongExtra("articleid", 0));
        ArticleInfo edited = new ArticleInfo();
        edited.id = first.id;
        edited.title = "改过的标题";
        // Delivers an OK result carrying the edited ArticleInfo. The list copies the new title
        // into the existing row object, which is why first.title changes.
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("ArticleInfo", edited));
        TestSupport.idle();
        assertEquals("改过的标题", first.title);
        // and reloads the counts and the list, as the edit may have moved it
        TestSupport.waitFor("reloaded", () -> !rows(list).contains(first));

        // 点击推广 on a listing without a click promotion opens the promotion screen
        menu(list, 0, "点击\n推广");
        // The promotion screen shows the title of the listing now at row 0.
        ArticleAdClickActivity ad = TestSupport.follow(list, ArticleAdClickActivity.class).get();
        assertEquals(rows(list).get(0).title, ((TextView) ad.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void pushToFrontIsFreeForTodaysCountThenCostsPointsTheServerChecks() throws Exception {
        MyArticleListActivity list = openFromMyTab(R.id.tv_my_issuance);
        MainActivity main = MainActivity.instance;
        // The user starts with three free front-row pushes for today.
        assertEquals(3, main.userInfo.freeordercount);
        long id = rows(list).get(0).id;
        for (int i = 1; i <= 3; i++) {
            // Each free push shows the free pushes left, 3 − i (1 after the second push), and
            // raises the listing's ordertime.
            long before = listing(id).optLong("ordertime");
            // Clears earlier toasts, so the wait below only sees the toast from this push.
            ShadowToast.reset();
            menu(list, 0, "推送\n前排");
            TestSupport.waitFor("free push", () -> !TestSupport.toast().isEmpty());
            assertEquals("房源已推送至前排，今日免费次数还剩" + (3 - i) + "次", TestSupport.toast());
            assertTrue(listing(id).optLong("ordertime") > before);
        }
        // the fourth asks before it spends ordertimepay points
        menu(list, 0, "推送\n前排");
        // With the free pushes used up, a dialog asks before spending points.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("今日免费最前排次数已经用完！"));
        ShadowToast.reset();
        confirm();
        TestSupport.waitFor("paid push", () -> !TestSupport.toast().isEmpty());
        // After the paid push, the app's copy and the server record both hold 110 points.
        assertEquals(110, main.userInfo.pointcount);
        assertEquals(110, Store.userById(1).optInt("pointcount"));
        // the server refuses when the points are not there
        Store.userById(1).put("pointcount", 5);
        menu(list, 0, "推送\n前排");
        ShadowToast.reset();
        confirm();
        TestSupport.waitFor("refused", () -> !TestSupport.toast().isEmpty());
        assertTrue(TestSupport.toast().startsWith("积分不足"));
        // A refused push leaves the server's points and the app's copy unchanged.
        assertEquals(5, Store.userById(1).optInt("pointcount"));
        assertEquals(110, main.userInfo.pointcount);
    }

    static int pos(MyArticleListActivity list, long id) {
        // Index of the row with this id in the current rows, or -1 when there is none.
        for (int i = 0; i < rows(list).size(); i++) if (rows(list).get(i).id == id) return i;
        return -1;
    }

    /** User 1's listings of a rent type, newest first. */
    static List<JSONObject> own(int renttypeid) {
        // Newest first means descending ordertime, so get(0) is the listing with the latest
        // ordertime.
        List<JSONObject> l = Store.items("listings", a -> a.optLong("userid") == 1 && a.optInt("renttypeid") == renttypeid);
        l.sort((a, b) -> Long.compare(b.optLong("ordertime"), a.optLong("ordertime")));
        return l;
    }

    @Test
    public void draftsPublishWhenCompleteAndDelete() throws Exception {
        // Two of user 1's rent-type-1 listings are made drafts before the list opens; noPrice also
        // gets price 0.
        JSONObject complete = own(1).get(0), noPrice = own(1).get(1);
        complete.put("draft", 1);
        noPrice.put("draft", 1).put("price", 0);
        MyArticleListActivity list = openFromMyTab(R.id.tv_my_draft);
        assertEquals("我的草稿箱", ((TextView) list.findViewById(R.id.tv_pagetitle)).getText().toString());
        // These two are the only drafts, both of rent type 1.
        assertEquals("出租(2)", tab(list, 0));
        assertEquals(2, rows(list).size());

        // a draft missing a required field is refused before anything is sent
        ShadowToast.reset();
        // Rows are found by id, so the test does not depend on row order.
        menu(list, pos(list, noPrice.getLong("id")), "上架\n发布");
        // Refused on the device with a toast, so the record stays a draft.
        assertEquals("请填写价格", TestSupport.toast());
        assertEquals(1, noPrice.optInt("draft"));

        menu(list, pos(list, complete.getLong("id")), "上架\n发布");
        // A published draft leaves the drafts list, and a success dialog is shown.
        TestSupport.waitFor("published", () -> rows(list).size() == 1);
        assertEquals("发布成功", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertEquals(0, complete.optInt("draft"));
        assertTrue(HomeApi.shown(complete));
        assertEquals("出租(1)", tab(list, 0));

        // The only row left is noPrice, whose deleted flag the server then sets.
        menu(list, 0, "删除");
        confirm();
        TestSupport.waitFor("deleted", () -> rows(list).isEmpty());
        assertEquals(1, noPrice.optInt("deleted"));
    }

    @Test
    public void favouritesAndHistoryFilterLocallyAndDelete() throws Exception {
        // Takes from user 3's listings two of rent type 1 with different house types, and one of
        // rent type 2.
        List<JSONObject> others = Store.items("listings", a -> a.optLong("userid") == 3);
        JSONObject rentA = null, rentB = null, share = null;
        for (JSONObject a : others) {
            if (a.optInt("renttypeid") == 1 && rentA == null) rentA = a;
            else if (a.optInt("renttypeid") == 1 && rentB == null && a.optInt("housetypeid") != rentA.optInt("housetypeid")) rentB = a;
            else if (a.optInt("renttypeid") == 2 && share == null) share = a;
        }
        // Favourites are set on the server before the app starts, so the first load includes them.
        for (JSONObject a : new JSONObject[]{rentA, rentB, share}) ListingApi.favorite(1, a.getLong("id"));
        MainActivity main = MyTabTest.startOnMyTab();
        MyArticleListActivity list = open(main, R.id.tv_my_favorites);
        assertEquals("出租(2)", tab(list, 0));
        assertEquals("合租(1)", tab(list, 1));
        assertEquals(2, rows(list).size());
        // a house-type chip filters the local list
        String name = main.getHousetype(rentA.getInt("housetypeid"));
        ((View) byText(list.findViewById(R.id.rv_housetype), name + "1套").getParent()).performClick();
        TestSupport.idle();
        assertEquals(1, rows(list).size());
        assertEquals(rentA.getLong("id"), rows(list).get(0).id);

        // 删除 takes it off the server's favourites and the counts
        menu(list, 0, "删除");
        // Unlike the delete on own listings, no confirmation dialog is accepted here.
        TestSupport.waitFor("removed", () -> rows(list).isEmpty());
        assertFalse(ListingApi.isFavorite(1, rentA.getLong("id")));
        assertEquals("出租(1)", tab(list, 0));

        // a favourite removed on the detail screen leaves the list on return
        ((View) byText(list.findViewById(R.id.rv_housetype), "全部").getParent()).performClick();
        // The 全部 chip clears the filter, leaving rentB as the only rent-type-1 row.
        TestSupport.idle();
        long id = rentB.getLong("id");
        row(list.lvSearchResultList, 0).getContentView().performClick();
        ArticleInfoActivity detail = TestSupport.follow(list, ArticleInfoActivity.class).get();
        TextView tvFavorites = detail.findViewById(R.id.tv_favorites);
        // Waits until the detail screen has loaded the favourite state before it is toggled.
        TestSupport.waitFor("detail", () -> tvFavorites.getText().toString().equals("已收藏"));
        ShadowToast.reset();
        detail.findViewById(R.id.ll_favorites).performClick();
        TestSupport.waitFor("unfavourited", () -> TestSupport.toast().equals("已取消收藏"));
        detail.finish();
        // Hands the finished detail screen's result back to the list, which drops the row without
        // reloading.
        TestSupport.deliverResult(list, detail);
        assertEquals(-1, pos(list, id));
        assertFalse(ListingApi.isFavorite(1, id));

        // browse history: the listing just viewed comes first; 删除 removes the record
        list.finish();
        // Viewing rentB's detail recorded one visit; this adds a visit to share, making two. The
        // 出租 tab holds only rentB, since share is rent type 2.
        ListingApi.visited(1, share.getLong("id"));
        MyArticleListActivity history = open(main, R.id.tv_my_browsehistory);
        assertEquals("我的浏览记录(最近300条)", ((TextView) history.findViewById(R.id.tv_pagetitle)).getText().toString());
        assertEquals(2, ListingApi.visits(1).size());
        assertEquals("出租(1)", tab(history, 0));
        assertEquals(id, rows(history).get(0).id);
        menu(history, 0, "删除");
        TestSupport.waitFor("history removed", () -> rows(history).isEmpty());
        // Only the visit to share is left.
        assertEquals(List.of(share.getLong("id")), ListingApi.visits(1));
    }

    /** Long-presses the row: the context menu's titles; picks the item with this title, if given. */
    static List<String> longPress(MyArticleListActivity list, int position, String title) {
        // Clears earlier dialogs, so the dialog read below is the one this long press opens.
        ShadowDialog.reset();
        row(list.lvSearchResultList, position).getContentView().performLongClick();
        TestSupport.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("context menu", menu);
        List<String> titles = new java.util.ArrayList<>();
        android.widget.ListAdapter items = menu.getListView().getAdapter();
        // The context menu's adapter items are MenuItems, read in display order.
        for (int i = 0; i < items.getCount(); i++) titles.add(((android.view.MenuItem) items.getItem(i)).getTitle().toString());
        if (title == null) {
            // With no title, the menu is only read and then dismissed.
            menu.dismiss();
        } else {
            assertTrue("no context-menu item " + title, titles.contains(title));
            shadowOf(menu).clickOnItem(titles.indexOf(title));
            TestSupport.idle();
        }
        return titles;
    }

    @Test
    public void longPressMenuShowsReasonsTakesDownAndDeletes() throws Exception {
        // own(1) gives newest first, which the test takes to match list rows 0 and 1 of the first
        // tab.
        JSONObject accused = own(1).get(0);
        accused.put("accusedreason", "房源已出租");
        JSONObject violation = own(1).get(1);
        violation.put("violationreason", "价格不实");
        MyArticleListActivity list = openFromMyTab(R.id.tv_my_issuance);
        // Row 0 has a complaint reason, so its menu ends with the item that shows it.
        assertEquals(List.of("重新编辑", "下架", "删除", "查看被投诉原因"), longPress(list, 0, null));

        longPress(list, 0, "查看被投诉原因");
        AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("被投诉原因", shadowOf(box).getTitle().toString());
        assertEquals("房源已出租", shadowOf(box).getMessage().toString());
        box.dismiss();
        // Row 1 carries a violation reason instead, and its menu offers that reason.
        longPress(list, 1, "查看违规原因");
        assertEquals("价格不实", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ShadowDialog.getLatestDialog().dismiss();

        longPress(list, 0, "下架");
        TestSupport.waitFor("down", () -> rows(list).get(0).issu == 1);
        assertFalse(HomeApi.shown(accused));
        // After the take-down, the menu offers 上架 in place of 下架.
        assertTrue(longPress(list, 0, null).contains("上架"));
        longPress(list, 1, "删除");
        // The first tab goes from 6 listings to 5.
        TestSupport.waitFor("deleted", () -> rows(list).size() == 5);
        assertEquals(1, violation.optInt("deleted"));
        assertEquals("出租(5)", tab(list, 0));
    }

    /** Another user (王五) opens the listing's detail, as the server counts a click. */
    static void viewedByAnother(long articleid) throws Exception {
        // User 3 gets a token, and an authorised GET for the listing's content is sent straight to
        // the server. The server then records a click by a user other than the owner.
        Store.userById(3).put("token", "token-of-3");
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url("https://app.service.example:8443/article/getcontent?id=" + articleid)
                .addHeader("Authorization", "token-of-3").build();
        // try-with-resources closes the response after the status is checked.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }

    @Test
    public void clickPromotionStartsListsItsClicksAndEnds() throws Exception {
        MyArticleListActivity list = openFromMyTab(R.id.tv_my_issuance);
        ArticleBaseInfo first = rows(list).get(0);
        menu(list, 0, "点击\n推广");
        ArticleAdClickActivity start = TestSupport.follow(list, ArticleAdClickActivity.class).get();
        // The screen shows the 120 points user 1 starts with.
        assertEquals("我的积分：120", ((TextView) start.findViewById(R.id.tv_pointcount)).getText().toString());
        ((TextView) start.findViewById(R.id.et_point)).setText("20");
        start.findViewById(R.id.btn_start).performClick();
        // On success the screen finishes itself, returning the listing's id as articleid.
        TestSupport.waitFor("started", start::isFinishing);
        assertEquals(first.id, shadowOf(start).getResultIntent().getLongExtra("articleid", 0));
        TestSupport.deliverResult(list, start);
        // Once the result is delivered the row is flagged as promoted, and the server has taken
        // the 20 points: 120 − 20 = 100.
        assertEquals(1, first.adclickvalid);
        assertEquals(100, Store.userById(1).optInt("pointcount"));

        viewedByAnother(first.id);
        // with a promotion running, 点击推广 opens its list
        menu(list, 0, "点击\n推广");
        // With a promotion running, the same menu item opens the promotion list instead.
        MyAdListActivity ads = TestSupport.follow(list, MyAdListActivity.class).get();
        android.widget.ListView lv = ads.findViewById(R.id.lv_adlist);
        TestSupport.waitFor("ads", () -> lv.getChildCount() == 1);
        String info = ((TextView) lv.getChildAt(0).findViewById(R.id.tv_adinfo)).getText().toString();
        // One click spent 1 of the 20 points, leaving 19.
        assertTrue(info, info.contains("剩余积分19  已点击1次  推广中"));
        lv.getChildAt(0).performClick();
        MyAdHistoryListActivity clicks = TestSupport.follow(ads, MyAdHistoryListActivity.class).get();
        android.widget.ListView hv = clicks.findViewById(R.id.lv_historylist);
        TestSupport.waitFor("clicks", () -> hv.getChildCount() == 1);
        // The click history shows the nickname of user 3, who viewed the listing.
        assertEquals("王五", ((TextView) hv.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString());

        // deleting it gives back the points left and clears the listing's flag
        lv.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        confirm();
        // The ads screen sets a result carrying the id of the listing whose promotion ended.
        TestSupport.waitFor("deleted", () -> shadowOf(ads).getResultIntent() != null);
        assertEquals(first.id, shadowOf(ads).getResultIntent().getLongExtra("deletedarticleid", 0));
        ads.finish();
        TestSupport.deliverResult(list, ads);
        assertEquals(0, first.adclickvalid);
        // The 19 points left are refunded: 100 + 19 = 119.
        assertEquals(119, Store.userById(1).optInt("pointcount"));
        assertTrue(ListingApi.adList().isEmpty());
        // the app's count follows the refund
        TestSupport.waitFor("points refreshed", () -> MainActivity.instance.userInfo.pointcount == 119);
    }
}

/*
 * Robolectric tests that log user 1 in against a stub server, open a listing detail from the home
 * feed, and check the detail, the poster's page and the follow/block lists against the stub's
 * Store data and ListingApi records. Each test gets a fresh stub server from up and loses it in
 * down. The public static helpers start and openFromFeed carry the app from launch to an open
 * detail screen, and other test classes can call them. Screens that load asynchronously are
 * reached by polling conditions with TestSupport.waitFor, and new screens are picked up with
 * TestSupport.follow.
 */
package com.example.haoduofang.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.TestSupport;
import com.example.haoduofang.stub.ListingApi;
import com.example.haoduofang.stub.Store;
import com.example.haoduofang.stub.StubServer;
import com.example.haoduofang.ui.my.MyFocusBlackActivity;
import com.example.haoduofang.ui.my.MyTabTest;
import com.example.haoduofang.ui.my.UserPageActivity;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Listing detail, the poster's page, follow and block. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArticleInfoTest {

    @Before
    public void up() throws Exception {
        // The stub has to be running before any test launches an activity that loads data.
        StubServer.start();
        // Puts 1 under hasNodifyCheckNotity in MyPreferences before the app starts, with commit so
        // the write is finished when the test begins.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                .edit().putInt("hasNodifyCheckNotity", 1).commit();
    }

    @After
    public void down() throws Exception {
        StubServer.stop();
    }

    /** User 1 (张三) logged in with the Home feed shown. */
    public static MainActivity start() throws Exception {
        TestSupport.privacyAccepted();
        TestSupport.savedLogin("13800000001", "abc123");
        MainActivity main = TestSupport.startMain().get();
        // Waits for the login flag, a HomeFragment as the current fragment and an adapter with at
        // least one item, so openFromFeed never indexes an empty feed.
        TestSupport.waitFor("feed", () -> main.getIsLogin() && main.currentFragment instanceof HomeFragment
                && ((HomeFragment) main.currentFragment).adapter != null
                && ((HomeFragment) main.currentFragment).adapter.getItemCount() > 0);
        return main;
    }

    /** Taps the first feed listing posted by someone else and waits for its detail. */
    public static ArticleInfoActivity openFromFeed(MainActivity main, ArticleBaseInfo[] tapped) {
        HomeFragment home = (HomeFragment) main.currentFragment;
        int p = 0;
        while (home.adapter.getArticleBaseInfos().get(p).type != 0 || home.adapter.getArticleBaseInfos().get(p).userid == 1) p++;
        // The one-element array is an out-parameter that hands the tapped listing back to the
        // caller next to the returned activity.
        tapped[0] = home.adapter.getArticleBaseInfos().get(p);
        // Scrolling and then idling lets the RecyclerView lay out and bind position p, because
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        home.rvArticleList.scrollToPosition(p);
        TestSupport.idle();
        // The lambda needs an effectively final copy of p, since p changed in the loop.
        int position = p;
        TestSupport.waitFor("item", () -> home.rvArticleList.findViewHolderForAdapterPosition(position) != null);
        home.rvArticleList.findViewHolderForAdapterPosition(p).itemView.performClick();
        ArticleInfoActivity detail = TestSupport.follow(main, ArticleInfoActivity.class).get();
        TextView tvDescription = detail.findViewById(R.id.tv_description);
        // The description is filled in after the activity starts, so an empty text means the
        // content has not arrived yet.
        TestSupport.waitFor("content", () -> !tvDescription.getText().toString().isEmpty());
        return detail;
    }

    /**
     * Reads a TextView's text by id; an id that is not a TextView fails with ClassCastException.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailFromFeedShowsCommunityAndNearbyKeepsFavouriteAndHistory() throws Exception {
        MainActivity main = start();
        ArticleBaseInfo[] tapped = new ArticleBaseInfo[1];
        ArticleInfoActivity detail = openFromFeed(main, tapped);
        JSONObject seed = Store.first("listings", a -> a.optLong("id") == tapped[0].id);
        assertEquals(1, main.mArticleInfoActivityCount);
        assertEquals(seed.getString("title"), text(detail, R.id.tv_title));
        assertEquals(seed.getString("description"), text(detail, R.id.tv_description));
        assertEquals(seed.getString("nickname"), text(detail, R.id.tv_nickname));
        // the community and the nearby listings come after the content
        TestSupport.waitFor("community", () -> text(detail, R.id.tv_communityname).equals(seed.optString("community")));
        LinearLayout near = detail.findViewById(R.id.ll_nearlist);
        TestSupport.waitFor("nearby", () -> near.getChildCount() == 10);
        // viewing it is recorded in the browse history
        assertEquals(Long.valueOf(tapped[0].id), ListingApi.visits(1).get(0));

        // Clears the recorded toasts so the wait below can only match a toast shown after this
        // tap.
        ShadowToast.reset();
        detail.findViewById(R.id.ll_favorites).performClick();
        TestSupport.waitFor("favourite", () -> TestSupport.toast().equals("已收藏"));
        assertTrue(ListingApi.isFavorite(1, tapped[0].id));
        // The favourite tap also sets the detail's result intent, which carries the listing id and
        // favorites 1.
        assertEquals(tapped[0].id, shadowOf(detail).getResultIntent().getLongExtra("id", 0));
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("favorites", 0));

        // a nearby listing opens its own detail in place of this one
        near.getChildAt(0).performClick();
        // The detail finishes itself as the nearby one opens, so the new detail is followed from
        // the old one.
        assertTrue(detail.isFinishing());
        ArticleInfoActivity next = TestSupport.follow(detail, ArticleInfoActivity.class).get();
        TextView tvTitle = next.findViewById(R.id.tv_title);
        TestSupport.waitFor("next", () -> !tvTitle.getText().toString().isEmpty()
                && !tvTitle.getText().toString().equals(seed.optString("title")));
    }

    @Test
    public void posterPageListsByRentTypeFollowsAndBlocks() throws Exception {
        MainActivity main = start();
        ArticleBaseInfo[] tapped = new ArticleBaseInfo[1];
        ArticleInfoActivity detail = openFromFeed(main, tapped);
        // openFromFeed guarantees this poster is not user 1, so following and blocking act on
        // another user.
        long poster = tapped[0].userid;
        detail.findViewById(R.id.ll_user).performClick();
        UserPageActivity page = TestSupport.follow(detail, UserPageActivity.class).get();
        assertEquals(1, main.mUserPageActivityCount);
        JSONObject user = Store.userById(poster);
        TestSupport.waitFor("middle info", () -> text(page, R.id.tv_level).equals(user.optString("levelname")));
        assertEquals(user.getString("nickname"), text(page, R.id.tv_nickname));

        // the first rent type with listings is listed
        ListView lv = page.findViewById(R.id.lv_articlelist);
        TestSupport.waitFor("listings", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        int renttypeid = ((ArticleBaseInfo) lv.getAdapter().getItem(0)).renttypeid;
        // The expected count comes from the Store, filtered to this poster and the rent type of
        // the first row shown.
        int count = Store.items("listings", a -> a.optLong("userid") == poster && a.optInt("renttypeid") == renttypeid).size();
        assertEquals(count, lv.getAdapter().getCount());
        // The label joins the rent type name, a full-width colon, the count and 套; for a name X
        // and a count of 3 it reads X：3套.
        assertEquals(main.getRenttype(renttypeid) + "：" + count + "套", text(page, R.id.tv_articlecount));

        ShadowToast.reset();
        page.findViewById(R.id.btn_focus).performClick();
        TestSupport.waitFor("followed", () -> TestSupport.toast().equals("已关注"));
        // Here the first argument is 1 for the follow record; below it is 2 for the block record,
        // matching the 已关注 and 已屏蔽 toasts.
        assertTrue(ListingApi.focusBlack(1, 1, poster));
        assertEquals("取消关注", ((Button) page.findViewById(R.id.btn_focus)).getText().toString());
        assertTrue(text(page, R.id.tv_focuscount).endsWith("粉丝 1"));
        page.findViewById(R.id.btn_black).performClick();
        TestSupport.waitFor("blocked", () -> TestSupport.toast().equals("已屏蔽"));
        assertTrue(ListingApi.focusBlack(2, 1, poster));
        // The button now reads 取消关注, so a second tap removes the follow.
        page.findViewById(R.id.btn_focus).performClick();
        TestSupport.waitFor("unfollowed", () -> TestSupport.toast().equals("已取消关注"));
        assertFalse(ListingApi.focusBlack(1, 1, poster));
    }

    @Test
    public void followAndBlockListsFromMyTabRemoveOne() throws Exception {
        // Seeds user 1 following users 2 and 3 and blocking user 2 before the app starts, so both
        // lists have rows to load.
        ListingApi.setFocusBlack(1, 1, 2);
        ListingApi.setFocusBlack(1, 1, 3);
        ListingApi.setFocusBlack(2, 1, 2);
        MainActivity main = MyTabTest.startOnMyTab();
        main.currentFragment.getView().findViewById(R.id.tv_my_focus_black).performClick();
        MyFocusBlackActivity lists = TestSupport.follow(main, MyFocusBlackActivity.class).get();
        ListView lv = lists.findViewById(R.id.lv_userlist);
        TestSupport.waitFor("followed", () -> lv.getChildCount() == 2);
        assertEquals("王五", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString());
        // Deleting the second row removes the follow of user 2, leaving the follow of user 3 in
        // place.
        lv.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        TestSupport.waitFor("removed", () -> lv.getAdapter().getCount() == 1);
        assertFalse(ListingApi.focusBlack(1, 1, 2));

        // Switching to the block list reuses the same ListView, so the wait checks the adapter
        // count, the child count and the nickname together to be sure the old rows are gone.
        lists.findViewById(R.id.tv_black).performClick();
        TestSupport.waitFor("blocked", () -> lv.getAdapter().getCount() == 1 && lv.getChildCount() == 1
                && ((TextView) lv.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString().equals("李四"));
        lv.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        TestSupport.waitFor("unblocked", () -> lv.getAdapter().getCount() == 0);
        assertFalse(ListingApi.focusBlack(2, 1, 2));
        // Removing the block did not touch the remaining follow of user 3.
        assertTrue(ListingApi.focusBlack(1, 1, 3));
    }
}

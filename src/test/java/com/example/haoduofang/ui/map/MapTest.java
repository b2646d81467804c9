/*
 * Robolectric tests of the map screens: the in-map search that labels communities and counties,
 * and the map pickers that the listing editor and the community search open. Drawing is native and
 * the screen size is fixed, so pixel taps and drags land in the same places on every run. The
 * helpers find overlays by class, build real touch events for taps and drags, read the rows of
 * list adapters, and check the result a picker returns. Each test starts a fresh stub server with
 * the privacy notice accepted, then opens the screens through the app's own clicks and checks what
 * they show against the stub's Store, the requests it served and the results delivered back along
 * the chain of activities.
 */
package com.example.haoduofang.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.TestSupport;
import com.example.haoduofang.stub.MapApi;
import com.example.haoduofang.stub.Store;
import com.example.haoduofang.stub.StubServer;
import com.example.haoduofang.ui.community.CommunitySearchActivity;
import com.example.haoduofang.ui.community.CommunityTest;
import com.example.haoduofang.ui.home.HomeFragment;
import com.example.haoduofang.ui.issu.HouseRelationshipActivity;
import com.example.haoduofang.ui.issu.PublishTest;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.example.haoduofang.ui.home.CityTest;
import com.example.haoduofang.ui.pojo.MapLocation;
import com.example.haoduofang.ui.search.SearchResultActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapTest {
    // 石牌街道: where the pickers the editor opens start once the street is picked
    static final double LON = 113.345;

    /**
     * Granted before start() in startLocated, so the app is allowed to use the location fix.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    MainActivity main;

    @Before
    public void up() throws Exception {
        StubServer.start();
        TestSupport.privacyAccepted();
    }

    void start() {
        main = TestSupport.startMain().get();
        // Waits for the API key and a non-empty list of first-level categories before any test
        // clicks.
        TestSupport.waitFor("keys and categories", () -> !main.API_KEY.isEmpty()
                && main.categoryOneList != null && !main.categoryOneList.isEmpty());
    }

    /** The app started where the phone has a location fix at that point. */
    void startLocated(double lat, double lon) {
        // Permissions have to be granted before the app starts and asks for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        start();
        CityTest.fix(main, lat, lon);
        // Waits until MainActivity has taken in the fix from CityTest.fix.
        TestSupport.waitFor("located", () -> main.mCurrentLocationInfo != null);
    }

    @After
    public void down() throws Exception {
        StubServer.stop();
    }

    static <T extends Overlay> List<T> overlays(MapView map, Class<T> cls) {
        List<T> list = new ArrayList<>();
        // Keeps the map's drawing order; overlays of other classes are skipped.
        for (Overlay o : map.getOverlays()) if (cls.isInstance(o)) list.add(cls.cast(o));
        return list;
    }

    /** A finger tap on the map at a point (dy pixels below it), once the map is drawn as the user sees it,
     *  then the wait for the single-tap confirmation. */
    static void tap(MapView map, IGeoPoint at, int dy) {
        // Draws into a throwaway bitmap first so the projection matches the current centre and
        // zoom; otherwise toPixels could use a stale view.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        Point p = map.getProjection().toPixels(at, null);
        long t = SystemClock.uptimeMillis();
        // dy shifts the touch below the point, or above it when negative, in screen pixels.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y + dy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y + dy, 0));
        // 400 ms is longer than the platform's double-tap timeout, so the gesture detector
        // confirms a single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static Set<String> names(ListView list) {
        Set<String> names = new HashSet<>();
        ListAdapter a = list.getAdapter();
        // An adapter not yet set gives an empty set; being a set, repeated names collapse into
        // one.
        for (int i = 0; a != null && i < a.getCount(); i++) names.add(((MapLocation) a.getItem(i)).name);
        return names;
    }

    static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MapLocation) list.getAdapter().getItem(i)).name.equals(name)) return i;
        // The failure message lists the names present, to show what the list held.
        throw new AssertionError(name + " not listed in " + names(list));
    }

    /** A tap on the row of that name. */
    static void clickRow(ListView list, String name) {
        // Builds the row through the adapter with no view to reuse, as the list would, clicks it,
        // then runs the posted work.
        list.getAdapter().getView(position(list, name), null, list).performClick();
        TestSupport.idle();
    }

    /** The listing editor for a new 出租 listing of that house type, 石牌街道 picked: its map pickers start there. */
    static HouseRelationshipActivity editor(String housetype) throws Exception {
        HouseRelationshipActivity editor = PublishTest.openEditor("出租", housetype);
        // Picking the street puts the editor's map pickers at that street.
        PublishTest.pickStreet(editor);
        return editor;
    }

    /** The map picker the view opens. */
    static MapSelectActivity picker(Activity from, int view) {
        from.findViewById(view).performClick();
        return TestSupport.follow(from, MapSelectActivity.class).get();
    }

    /** The community search the editor opens to pick a community. */
    static CommunitySearchActivity communitySearch(HouseRelationshipActivity editor) {
        editor.findViewById(R.id.tv_community).performClick();
        return TestSupport.follow(editor, CommunitySearchActivity.class).get();
    }

    static Bundle okResult(MapSelectActivity pick) {
        // The OK button has to be enabled; clicking it must finish the picker with RESULT_OK.
        assertTrue(pick.findViewById(R.id.btn_ok).isEnabled());
        pick.findViewById(R.id.btn_ok).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The extras are what the caller will read once TestSupport.deliverResult hands them over.
        return shadowOf(pick).getResultIntent().getExtras();
    }

    @Test
    public void searchInMapShowsCommunitiesListsTheirListingsAndSearchesCountiesAndMyPosition() {
        // The fix sits near 石牌小区, so with the 1000 m condition only that community is labelled.
        startLocated(23.1335, 113.3440);
        ((HomeFragment) main.currentFragment).start_SearchResultActivity("", 1, 0, "", true);
        SearchResultActivity search = TestSupport.follow(main, SearchResultActivity.class).get();
        MapView map = search.findViewById(R.id.mapview_info);
        GridLayout chips = search.findViewById(R.id.gl_conditionlist);

        // communities with listings for rent (renttype 1) within 1000 m of the phone, as labels "name(n套)"
        TestSupport.waitFor("community labels", () -> !overlays(map, TextOverlay.class).isEmpty());
        // Exactly one community label is on the map.
        assertEquals(1, overlays(map, TextOverlay.class).size());
        TextOverlay label = overlays(map, TextOverlay.class).get(0);
        assertEquals("石牌小区", label.getText());
        // The label's count equals the stub's rent listings (renttypeid 1) in that community.
        assertEquals(Store.items("listings", a -> "石牌小区".equals(a.optString("community")) && a.optInt("renttypeid") == 1).size(),
                label.getCommunityHouse().count);

        // tapping the label (once the map has moved to the labels) lists that community's listings
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(map, new GeoPoint(label.getCommunityHouse().latitude, label.getCommunityHouse().longitude), -44);   // above the centre marker
        ListView list = search.findViewById(R.id.lv_searchresultlist);
        // The listings appear in the bottom sheet once it is visible and its adapter has rows.
        TestSupport.waitFor("listings of 石牌小区", () -> search.findViewById(R.id.bottom_sheet).getVisibility() == View.VISIBLE
                && list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            assertEquals("石牌小区", ((ArticleBaseInfo) list.getAdapter().getItem(i)).community);

        // without the "nearby" condition the map shows the city's counties as circles
        chip(chips, "1000米内").performClick();
        // One circle for each geography record whose categoryid divided by 100 is 1564401 and
        // whose last two digits are not 00; for example 156440106 counts, while 156440100 does
        // not.
        TestSupport.waitFor("county circles", () -> overlays(map, CircleTextOverlay.class).size()
                == Store.items("geography", g -> g.optLong("categoryid") / 100 == 1564401 && g.optLong("categoryid") % 100 != 0).size());
        // Community labels and county circles are never shown together here.
        assertTrue(overlays(map, TextOverlay.class).isEmpty());

        // tapping 天河区 centres there and shows the communities of that county
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CircleTextOverlay tianhe = null;
        for (CircleTextOverlay c : overlays(map, CircleTextOverlay.class)) if (c.getText().equals("天河区")) tianhe = c;
        // A tap on the circle's centre, with no offset.
        tap(map, new GeoPoint(tianhe.getLat(), tianhe.getLon()), 0);
        TestSupport.waitFor("labels of 天河区", () -> overlays(map, CircleTextOverlay.class).isEmpty()
                && !overlays(map, TextOverlay.class).isEmpty());
        Set<String> expected = new HashSet<>();
        // The expected set is every community with a rent listing in 天河区, each counted once.
        for (JSONObject a : Store.items("listings", a -> "天河区".equals(a.optString("county")) && a.optInt("renttypeid") == 1))
            expected.add(a.optString("community"));
        assertEquals(expected, labels(map));

        // the "我的位置" icon brings the map back to the phone and searches within 2 km of it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The icon's spot, measured in pixels from the map's right and bottom edges.
        Point icon = new Point(map.getWidth() - 20 - 48, map.getHeight() - 340 - 48);
        tap(map, map.getProjection().fromPixels(icon.x, icon.y), 0);
        // Tapping it brings the 2000 m chip back and labels the communities again.
        TestSupport.waitFor("nearby again", () -> chip(chips, "2000米内") != null && !overlays(map, TextOverlay.class).isEmpty());
        // The centre is back at the fix to within 0.01 degrees.
        assertEquals(23.1335, map.getMapCenter().getLatitude(), 0.01);
        assertEquals(113.3440, map.getMapCenter().getLongitude(), 0.01);

        // panning searches again around the new centre: 五山雅苑 (2.6 km north) joins the labels
        map.getController().setZoom(13.0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        Point wushan = map.getProjection().toPixels(new GeoPoint(23.1565, 113.3505), null);
        // Drags from that point's pixel by the distance to the view's centre, so the point ends up
        // in the middle.
        drag(map, wushan.x, wushan.y, map.getWidth() / 2 - wushan.x, map.getHeight() / 2 - wushan.y);
        TestSupport.waitFor("labels near 五山雅苑", () -> labels(map).contains("五山雅苑"));

        // zooming in on the county circles searches within 2 km of the map's centre
        chip(chips, "2000米内").performClick();
        TestSupport.waitFor("county circles again", () -> !overlays(map, CircleTextOverlay.class).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Zooming in to 16 over the circles starts a nearby search again: the chip returns and the
        // circles go away.
        map.getController().setZoom(16.0);
        TestSupport.waitFor("nearby search on zoom", () -> chip(chips, "2000米内") != null
                && overlays(map, CircleTextOverlay.class).isEmpty());
    }

    @Test
    public void mapEntryOnHomeOpensSearchInMapAroundTheCityCentre() {
        start();
        SearchResultActivity search = CommunityTest.fromHome(main, "地图找房", SearchResultActivity.class);
        // The Home entry opens the search with FindInMap set to true.
        assertTrue(search.getIntent().getBooleanExtra("FindInMap", false));
        MapView map = search.findViewById(R.id.mapview_info);
        // no location fix: the communities with listings for rent within 1000 m of the city's centre
        TestSupport.waitFor("community labels", () -> !overlays(map, TextOverlay.class).isEmpty());
        assertEquals(Set.of("石牌小区"), labels(map));
    }

    static Set<String> labels(MapView map) {
        Set<String> shown = new HashSet<>();
        for (TextOverlay t : overlays(map, TextOverlay.class)) shown.add(t.getText());
        return shown;
    }

    /** The condition chip showing that text, or null. */
    static View chip(GridLayout chips, String text) {
        for (int i = 0; i < chips.getChildCount(); i++) {
            View chip = chips.getChildAt(i);
            // Every chip's layout must hold a tv_title TextView, or findViewById returns null and
            // this throws.
            if (((TextView) chip.findViewById(R.id.tv_title)).getText().toString().equals(text)) return chip;
        }
        return null;
    }

    @Test
    public void communityPickerFromTheEditorsCommunitySearchListsNearbyCommunities() throws Exception {
        HouseRelationshipActivity editor = editor("住宅");
        CommunitySearchActivity cs = communitySearch(editor);
        MapSelectActivity pick = picker(cs, R.id.btn_search_map);

        // Tianditu POIs within 1 km of the street (天河东苑 is farther), with their markers
        ListView list = pick.findViewById(R.id.lv_infolist);
        // Waits for exactly two rows, since the list fills only after the search returns.
        TestSupport.waitFor("nearby communities", () -> names(list).size() == 2);
        assertEquals(Set.of("石牌小区", "华师西苑"), names(list));
        MapView map = pick.findViewById(R.id.mapview_info);
        // One marker for each row, and one more at the centre.
        assertEquals(2, overlays(map, Marker.class).size() - 1);   // and the centre marker
        // the POIs found are uploaded: the one the city lacked is now a community
        TestSupport.waitFor("upload", () -> Store.first("communities", c -> c.optString("name").equals("华师西苑")) != null);

        clickRow(list, "华师西苑");
        Bundle r = okResult(pick);
        assertEquals("普通住宅", r.getString("type"));
        // The point is compared to within 1e-6 degrees.
        assertEquals(23.1405, r.getDouble("lat"), 1e-6);
        // Results go back one step at a time, picker to community search and then search to
        // editor, in the order the screens were opened.
        TestSupport.deliverResult(cs, pick);
        TestSupport.deliverResult(editor, cs);
        assertEquals("华师西苑", PublishTest.text(editor, R.id.tv_community));
        // the editor asks for the point's county, and the community picked on the map is uploaded with its point
        TestSupport.waitFor("upload by point", () -> StubServer.served.toString().contains("/community/autouploadbylatlon"));
    }

    @Test
    public void communityPickedStaysChosenWhileBuildingsAreShown() throws Exception {
        HouseRelationshipActivity editor = editor("住宅");
        MapSelectActivity pick = picker(communitySearch(editor), R.id.btn_search_map);
        ListView list = pick.findViewById(R.id.lv_infolist);
        TestSupport.waitFor("nearby communities", () -> names(list).size() == 2);
        clickRow(list, "华师西苑");
        RecyclerView kinds = pick.findViewById(R.id.rv_selecttypelist);
        // Changing the kind lists buildings instead, but the community already picked is kept in
        // the result.
        kinds.findViewHolderForAdapterPosition(1).itemView.performClick();   // 大厦
        TestSupport.waitFor("nearby buildings", () -> names(list).equals(Set.of("天河软件大厦")));
        assertEquals("华师西苑", okResult(pick).getString("Community"));
    }

    @Test
    public void buildingPickerSelectsFromAMarkersInfoWindow() throws Exception {
        HouseRelationshipActivity editor = editor("写字楼");
        CommunitySearchActivity cs = communitySearch(editor);
        MapSelectActivity pick = picker(cs, R.id.btn_search_map);
        MapView map = pick.findViewById(R.id.mapview_info);
        ListView list = pick.findViewById(R.id.lv_infolist);
        // A 写字楼 listing makes the picker list buildings rather than communities.
        TestSupport.waitFor("nearby buildings", () -> names(list).contains("天河软件大厦"));
        assertEquals(Set.of("天河软件大厦"), names(list));

        Marker marker = null;
        for (Marker m : overlays(map, Marker.class)) if ("天河软件大厦".equals(m.getTitle())) marker = m;
        // Taps 20 px above the marker's point, where its icon is drawn, which opens its info
        // window.
        tap(map, marker.getPosition(), -20);
        assertTrue(marker.isInfoWindowShown());
        // The info window's own select button is what picks the building.
        marker.getInfoWindow().getView().findViewById(R.id.tv_select).performClick();
        assertEquals("大厦", okResult(pick).getString("type"));
        TestSupport.deliverResult(cs, pick);
        TestSupport.deliverResult(editor, cs);
        assertEquals("天河软件大厦", PublishTest.text(editor, R.id.tv_community));
    }

    @Test
    public void schoolPickerAddsAndRemovesSchoolsOfEachLevel() throws Exception {
        HouseRelationshipActivity editor = editor("住宅");
        MapSelectActivity pick = picker(editor, R.id.tv_school);
        ListView list = pick.findViewById(R.id.lv_infolist);
        ListView selection = pick.findViewById(R.id.lv_selectlist);
        // Primary schools are listed first.
        TestSupport.waitFor("primary schools", () -> names(list).equals(Set.of("华阳小学", "石牌东小学")));
        clickRow(list, "华阳小学");
        clickRow(list, "石牌东小学");
        clickRow(list, "石牌东小学");
        // names() builds a set, so this checks that each school is present, not how often it
        // appears.
        assertEquals(Set.of("华阳小学", "石牌东小学"), names(selection));

        // long press removes from the selection
        selection.getAdapter().getView(position(selection, "华阳小学"), null, selection).performLongClick();
        TestSupport.idle();
        assertEquals(Set.of("石牌东小学"), names(selection));

        RecyclerView levels = pick.findViewById(R.id.rv_schoollist);
        levels.findViewHolderForAdapterPosition(1).itemView.performClick();   // 中学
        TestSupport.waitFor("middle schools", () -> names(list).equals(Set.of("华南师大附中", "天河中学")));
        clickRow(list, "天河中学");
        // Four schools found across both levels have reached the stub.
        TestSupport.waitFor("schools uploaded", () -> MapApi.schools().size() == 4);
        okResult(pick);
        TestSupport.deliverResult(editor, pick);
        // The editor shows the picked schools joined by a space, in the order they were picked.
        assertEquals("石牌东小学 天河中学", PublishTest.text(editor, R.id.tv_school));

        // opened again, the picker starts with the schools chosen
        ListView again = picker(editor, R.id.tv_school).findViewById(R.id.lv_selectlist);
        assertEquals(Set.of("石牌东小学", "天河中学"), names(again));
    }

    @Test
    public void streetAndAddressPickersFollowTheMapCentre() throws Exception {
        HouseRelationshipActivity editor = PublishTest.openEditor("出租", "住宅");
        // the street picker starts at 天河区's centre and takes the street nearest to it
        MapSelectActivity streetPick = picker(editor, R.id.tv_streetmap);
        TextView street = streetPick.findViewById(R.id.tv_address);
        // The street picker starts at 天河区's centre and settles on the street nearest to it.
        TestSupport.waitFor("street", () -> street.getText().toString().equals("石牌街道"));
        okResult(streetPick);
        TestSupport.deliverResult(editor, streetPick);
        assertEquals("石牌街道", PublishTest.text(editor, R.id.tv_street));
        // The editor is now centred on that street.
        PublishTest.streetCentred(editor);

        // the address picker starts at that street; a drag westwards moves the centre (and the address) to 越秀区
        MapSelectActivity pick = picker(editor, R.id.tv_address);
        TextView address = pick.findViewById(R.id.tv_address);
        // The address picker first shows the county around the street.
        TestSupport.waitFor("address", () -> address.getText().toString().equals("天河区"));
        MapView map = pick.findViewById(R.id.mapview_info);
        // At zoom 11 a 200 px drag covers more than the 0.05 degrees checked below.
        map.getController().setZoom(11.0);
        TestSupport.idle();
        // Moving the map content 200 px east shifts the centre west, from a quarter of the width
        // to just past the middle.
        drag(map, map.getWidth() / 4, map.getHeight() / 2, 200, 0);
        IGeoPoint centre = map.getMapCenter();
        // The centre has moved more than 0.05 degrees west of LON.
        assertTrue(centre.getLongitude() < LON - 0.05);
        TestSupport.waitFor("new address", () -> address.getText().toString().equals("越秀区"));

        // The picker returns the longitude of the map's centre.
        assertEquals(centre.getLongitude(), okResult(pick).getDouble("lon"), 1e-6);
        TestSupport.deliverResult(editor, pick);
        assertEquals("广东省广州市越秀区", PublishTest.text(editor, R.id.tv_address));
    }

    /** A finger drag on the map from (x, y) by (dx, dy) pixels. */
    static void drag(MapView map, int x, int y, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 20 ms apart, each a tenth further along: for dx = 200 the x offsets are 20,
        // 40, up to 200.
        for (int i = 1; i <= 10; i++)
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + i * dx / 10f, y + i * dy / 10f, 0));
        // The finger lifts 240 ms after it went down, at the end point of the last move.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void surroundingPickerCollectsFacilitiesOfSeveralKinds() throws Exception {
        HouseRelationshipActivity editor = editor("住宅");
        MapSelectActivity pick = picker(editor, R.id.tv_surrounding);
        ListView list = pick.findViewById(R.id.lv_infolist);
        // metro exits within 2 km first (the first kind when the city has a metro)
        TestSupport.waitFor("metro exits", () -> names(list).equals(Set.of("石牌桥地铁站A口", "岗顶地铁站B口")));
        clickRow(list, "岗顶地铁站B口");
        RecyclerView kinds = pick.findViewById(R.id.rv_surroundinglist);
        kinds.findViewHolderForAdapterPosition(1).itemView.performClick();   // 公交
        TestSupport.waitFor("bus stops", () -> names(list).contains("石牌东公交站"));
        // A bus stop's address field holds its routes, each followed by a semicolon.
        assertEquals("B2路;42路;", ((MapLocation) list.getAdapter().getItem(position(list, "石牌东公交站"))).address);
        clickRow(list, "石牌东公交站");
        okResult(pick);
        TestSupport.deliverResult(editor, pick);
        // The choices from both kinds are kept and joined by a space, in the order they were
        // picked.
        assertEquals("岗顶地铁站B口 石牌东公交站", PublishTest.text(editor, R.id.tv_surrounding));
    }
}

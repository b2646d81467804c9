/*
 * Lets a user pick a place, or browse places, on an osmdroid map. The SelectType extra sets the
 * mode: browse, street, address, community, building, school, metro or surrounding. onCreate reads
 * the launch extras, builds the map, the category rows and one MapLocationAdapter per display
 * title, then reverse-geocodes the start point. handleGegocodeResult then picks a search keyword,
 * searchNearbyKey queries nearby points of interest, and parseSearchResult turns the response into
 * list rows and map markers. changeMapCenter restarts that chain for a new center. mstrKey, the
 * active keyword, is shared by the search, list and selection methods, and OK packs the chosen
 * entries into the activity result before finishing.
 */
package com.example.haoduofang.ui.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.MyApplication;
import com.example.haoduofang.NetGetTianditu;
import com.example.haoduofang.R;
import com.example.haoduofang.horizontalRV.HorizontalRecyclerViewAdapter;
import com.example.haoduofang.ui.chat.TalkSenderActivity;
import com.example.haoduofang.ui.pojo.CommunityBase;
import com.example.haoduofang.ui.pojo.IconTitle;
import com.example.haoduofang.ui.pojo.MapLocation;
import com.example.haoduofang.util.FormatUtil;
import com.example.haoduofang.util.MapViewUtil;
import com.example.haoduofang.util.NetAutoUpload;
import com.example.haoduofang.util.NetHandle;
import com.example.haoduofang.util.ViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

/**
 * Implements View.OnClickListener so that onClick handles the OK, back, message, add and delete
 * views that onCreate registers.
 */
public class MapSelectActivity extends AppCompatActivity  implements View.OnClickListener{

    private static final String TAG = "MapSelectActivity";

    /**
     * Read from the HaveMetro extra. Only when it is true does onCreate put the 地铁 entry at the
     * front of the surrounding row.
     */
    boolean     bHaveMetro;
    MapView mapView;

    /**
     * Replaced together with markerSelect in addMapCenterMarker, which removes the old overlay
     * first, so only one center circle is on the map at a time.
     */
    CenterCircleOverlay circleCenterOverlay;

    /**
     * Updated during ACTION_MOVE in the list touch listener and read on ACTION_UP to decide
     * whether a downward drag closes the bottom sheet.
     */
    private boolean isListViewAtTop = false;

    /**
     * Created in listviewSetListener during onCreate. onTouchEvent forwards every activity touch
     * event to it.
     */
    GestureDetector gestureDetector;
    /**
     * The current search center. Nearby searches, the center pin, distance sorting and the
     * returned address coordinates all read it, and changeMapCenter replaces it.
     */
    GeoPoint geoPointCenter;
    /**
     * The last center accepted by changeMapCenter, kept so that a repeated request for the same
     * point is ignored.
     */
    GeoPoint geoPrevCenterPoint;
    /**
     * The device position, set from MainActivity's stored location in onCreate or from
     * setLocation. clickIconInMap centers on it when the 我的位置 icon is tapped.
     */
    GeoPoint geoCurrentLocationPoint;
    /**
     * provinceCenter, cityCenter, streetCenter and countyCenter come from the addressComponent of
     * the last reverse-geocode response. They stay null until one has been parsed, and they feed
     * autoUpload and the result extras.
     */
    String provinceCenter;
    String cityCenter;
    String streetCenter;
    String countyCenter;
    String strPoi;

    /**
     * Set to formatted_address, or to the component address when that is empty. If both are empty
     * it keeps its previous value.
     */
    String strAddress;


    /**
     * Shows the results of the active keyword by swapping in that keyword's adapter from
     * adaptermap.
     */
    ListView lvInfoList;
    /**
     * Shows adapterSelectList, which holds the entries the user picked and that the OK button
     * returns.
     */
    ListView lvSelectList;
    TextView tvAddress;
    /**
     * The bottom sheet container. bShowBottomSheet is kept equal to its visibility by every method
     * that shows or hides it.
     */
    LinearLayout llList;
    Marker markerSelect;
    /**
     * Search result markers. The first mMarkListCountFromTianDiTu come from the last parsed search
     * response; any later ones were appended by setCommunityBaseList.
     */
    List<Marker> markerList;
    /**
     * Keyed by display title from titleList, not by search keyword. Callers holding a keyword
     * convert it with mapKeyToTitle first.
     */
    Map<String,MapLocationAdapter> adaptermap;
    /**
     * Titles of the surrounding row. Index 0 (地铁) is added only when bHaveMetro is set, and the
     * other nine only when the type is not metro. Every entry must be a key of mapTitleToKey.
     */
    String[] surroundingList = {"地铁", "公交", "超市", "公园", "银行","餐饮","购物","医院","药店","汽车"};
    /**
     * Titles of the school row, each also a key of mapTitleToKey. For example, 大学 maps to the
     * keyword 大专院校.
     */
    String[] schoolList = {"小学", "中学", "大学","幼儿园"};
    Map<String,String> mapTitleToKey;
    Map<String,String> mapKeyToTitle;
    /**
     * The size of markerList right after the last successful parse. showMarkers uses it to add
     * only the markers merged in afterwards.
     */
    int mMarkListCountFromTianDiTu;
    boolean bCenterChanged = true;
    /**
     * The active search keyword from keyList, such as 小区 or 地铁站出入口. It is empty until the first
     * search is chosen, and several methods treat empty as no search selected yet.
     */
    String mstrKey = "";
    /**
     * The three per-category keyword slots below are cleared to empty in the reverse-geocode
     * callback after each new center.
     */
    String mstrKeyCommunity = "";
    String mstrKeySchool = "";
    String mstrKeySurrounding = "";
    /**
     * Mirrors llList's visibility. toggleShowBottomList and handleGegocodeResult read it to decide
     * whether to start a search.
     */
    boolean bShowBottomSheet = false;
    /**
     * The info window opened by the last marker click. It is closed before another one opens, so
     * marker clicks leave at most one window showing.
     */
    public InfoWindow prevInfoWindow = null;
    /**
     * Adapters for the category, result, school and surrounding rows. Each horizontal row's click
     * listener sets the selected position before dispatching, so getSelectedItemTitle returns the
     * tapped title.
     */
    HorizontalRecyclerViewAdapter adapterSelecttype;
    MapLocationAdapter adapterSelectList;
    HorizontalRecyclerViewAdapter adapterSchooltype;
    HorizontalRecyclerViewAdapter adapterSurrounding;
    List<IconTitle> dataSelecttypeList;
    List<IconTitle> dataSchooltypeList;
    List<IconTitle> dataSurroundingList;

    Button  btnOk;
    RecyclerView rvSelecttypeList;
    RecyclerView rvSchooltypeList;
    RecyclerView rvSurroundingList;
    /**
     * From the SelectType extra. It chooses the layout in onCreate, the default keyword in
     * handleGegocodeResult, single or multiple selection, and the result written in onClick.
     */
    int         nSelectType;
    /**
     * From the Zoom extra. A missing extra reads as 0 and is replaced by
     * MainActivity.MAP_START_ZOOM.
     */
    int startZoom;
    /**
     * From the Selection extra. SelectionToSelectList uses it to prefill the selection list.
     */
    String strSelectionIn;

    /**
     * From the lat and lon extras, replaced by the county coordinates when lat is 0. Together they
     * form the starting center, and in community mode the position of the prefilled entry.
     */
    double mLatitudeCommunity;
    double mLongitudeCommunity;

    // 记录初始触摸点的坐标
    private float initialTouchY;

    /**
     * Pushes the reference point to every adapter in adaptermap, including categories not on
     * screen. The geocode callback calls it with the current center after each move.
     */
    public void setRefLat_Lon(double refLatitude, double refLongitude)
    {
        for(String key : adaptermap.keySet()) {
            adaptermap.get(key).setRefLat_Lon(refLatitude, refLongitude);
        }
    }

    /**
     * Runs when a permission request returns. It first dismisses and clears the explanation dialog
     * held by MainActivity.instance, whatever the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (MainActivity.instance.explanationDialog != null) {
            // 关闭权限说明对话框
            MainActivity.instance.explanationDialog.dismiss();
            MainActivity.instance.explanationDialog = null; // 置空，避免内存泄漏
        }
        // 检查是否为位置权限请求的回调
        if (requestCode == MainActivity.PERMISSION_LOCATION_CODE) {
            // 处理位置权限请求的结果
            Log.v(TAG, "PermissionsResult: ...");
            // If the first result is granted, location updates start for this activity. An empty
            // grantResults array, as for an interrupted request, counts as a refusal, which is
            // stored as "1" and saved through MainActivity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Log.v(TAG, "PermissionsResult: Granded");
                try {
                    // A SecurityException at this point is only printed, so the screen keeps
                    // working without location updates.
                    MainActivity.instance.startLocation(this);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "PermissionsResult: Rejected");
                MainActivity.instance.showToast(this, "PermissionsResult: 缺少权限");
                MainActivity.instance.locationIsRefuse = "1";
                MainActivity.instance.saveLocationIsRefuse();
            }
        }
    }

    /**
     * Receives location fixes; a null fix is ignored. Only the first fix draws the 我的位置 icon, and
     * later fixes just replace the point, so the icon stays where it was drawn while
     * clickIconInMap centers on the newest fix. Each fix also asks NetGetTianditu for the county
     * of its coordinates.
     */
    public void setLocation(Location location)  {
        if (location != null) {
            if (geoCurrentLocationPoint == null) {
                geoCurrentLocationPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
                if (mapView != null)
                    MapViewUtil.drawIconInMap(this, mapView, geoCurrentLocationPoint,
                            R.drawable.center_to, 300, "我的位置");
            } else {
                geoCurrentLocationPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
            }
            NetGetTianditu.net_sendGetCountyByLatLon(MainActivity.instance, location.getLatitude(), location.getLongitude(), false);
            if (mapView != null) {
                mapView.postInvalidate();
            }
        }
    }

    /**
     * Centers the map on a tapped icon. For the 我的位置 icon it uses the latest device fix rather
     * than the icon's own point. setExpectedCenter runs only when changeMapCenter accepted a new
     * point, so tapping the icon at the current center does nothing.
     */
    public void clickIconInMap(GeoPoint geoPoint, String strTitle)
    {
        if (strTitle.equals("我的位置")) {
            if (changeMapCenter(geoCurrentLocationPoint)) {
                mapView.setExpectedCenter(geoCurrentLocationPoint);
            }
        } else {
            if (changeMapCenter(geoPoint)) {
                mapView.setExpectedCenter(geoPoint);
            }
        }
    }

    /**
     * Flips the bottom sheet. When opening it with no active keyword, the highlighted category
     * title becomes the keyword and a search starts around geoPointCenter. Closing it never
     * cancels a search.
     */
    public void toggleShowBottomList(){
        bShowBottomSheet = !bShowBottomSheet;
        if (bShowBottomSheet) {
            llList.setVisibility(View.VISIBLE);
            if (mstrKey.isEmpty()) {
                mstrKey = adapterSelecttype.getSelectedItemTitle();
                searchNearbyKey(mstrKey, geoPointCenter.getLatitude(),
                        geoPointCenter.getLongitude());
            }
        } else {
            llList.setVisibility(View.GONE);
        }
    }

    /**
     * hideBottomSheet and showBottomSheet only change visibility and the flag. They neither start
     * nor clear a search.
     */
    public void hideBottomSheet() {
        bShowBottomSheet = false;
        llList.setVisibility(View.GONE);
    }

    public void showBottomSheet() {
        bShowBottomSheet = true;
        llList.setVisibility(View.VISIBLE);
    }

    /**
     * Lets the gesture detector handle the event first and falls back to the activity's default
     * handling only when the detector did not consume it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b;
        // 将触摸事件传递给GestureDetector进行处理
        b = gestureDetector.onTouchEvent(event);
        if (!b)
            b = super.onTouchEvent(event);
        return b;
    }

    /**
     * Attaches a drag tracker to a list. ACTION_DOWN stores the start Y, ACTION_MOVE records
     * whether the first row is flush with the top, and ACTION_UP hides the sheet when the list was
     * at the top and the finger ended lower than it started. The listener returns false so the
     * list still scrolls and receives item clicks.
     */
    public void handle_listviewSetListener(ListView listview) {
        listview.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 记录初始触摸点的坐标
                    initialTouchY = event.getY();
                    System.out.println("initialTouchY: " + initialTouchY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 记录初始触摸点的坐标
                    if (initialTouchY == 0) {
                        initialTouchY = event.getY();
                    }
                    // 计算触摸点在Y方向上的偏移量
                    float deltaY = event.getY() - initialTouchY;
                    int firstVisibleItem = listview.getFirstVisiblePosition();
                    // 第一项可见时，判断 ListView 是否已滚动到顶部
                    if (firstVisibleItem == 0)
                    {
                        // 获取第一个子项
                        View firstItem = listview.getChildAt(0);
                        // An empty list has no child 0 and counts as being at the top.
                        if (firstItem == null) {
                            isListViewAtTop = true;
                        } else if (firstItem.getTop() >= 0) {
                            isListViewAtTop = true;
                        } else {
                            isListViewAtTop = false;
                        }
                    }

                    if (event.getY() > initialTouchY)
                        System.out.println("deltaY: 下拉" + event.getY() + " - " + initialTouchY);
                    else
                        System.out.println("deltaY: 上拉" + event.getY() + " - " + initialTouchY);
                    break;

                case MotionEvent.ACTION_UP:
                    // 在手指抬起时，检查是否向下拖动且ListView已经在顶部
                    if (isListViewAtTop && event.getY() > initialTouchY) {
                        hideBottomSheet();
                    }
                    // Reset so that the next gesture's first ACTION_MOVE can take its own start
                    // point if its ACTION_DOWN is missed.
                    initialTouchY = 0;
                    int listViewHeight = listview.getHeight();
                    int mapViewHeight = mapView.getHeight();
                    break;
            }

            // 返回false，继续处理点击事件
            return false;
        });

    }

    /**
     * Builds the activity-level gesture detector and then attaches the drag tracker to both lists.
     */
    public void listviewSetListener() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            // In onScroll, distanceY is the previous Y minus the current Y. A mostly vertical
            // scroll with negative distanceY means the finger moved down, which hides the sheet.
            // For example, distanceX 3 and distanceY -15 hides it, while distanceX 20 and
            // distanceY -15 is treated as horizontal and ignored.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // 根据手势方向判断上拉还是下拉

                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    if (distanceY > 0) {
                        // 上拉

                        Log.d("Gesture", "上拉");
                    } else {
                        // 下拉
                        Log.d("Gesture", "下拉");
                        hideBottomSheet();
                    }
                }
                // SimpleOnGestureListener's onScroll returns false, so onTouchEvent still passes
                // these scrolls on to the activity's default handling.
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

        });
        handle_listviewSetListener(lvInfoList);
        handle_listviewSetListener(lvSelectList);
    }

    /**
     * Opens the sheet with the school and surrounding rows hidden. If 大厦 is already the keyword,
     * the current results stay. Otherwise the info windows and result markers are removed and a 大厦
     * search starts around the center.
     */
    public void onClick_nearbuilding(){
        llList.setVisibility(View.VISIBLE);
        bShowBottomSheet = true;
        if (nSelectType == MainActivity.SELECT_TYPE_BROWSE)
            findViewById(R.id.ll_list).setVisibility(View.VISIBLE);
        rvSchooltypeList.setVisibility(View.GONE);
        rvSurroundingList.setVisibility(View.GONE);
        if (mstrKey.equals("大厦")) {
            return;
        }
        // Info windows are closed before their markers leave the overlays, so no window is left
        // open for a marker that is gone.
        InfoWindow.closeAllInfoWindowsOn(mapView);
        mapView.getOverlays().removeAll(markerList);
        mapView.invalidate();
        markerList.clear();

        mstrKey = "大厦";
        mstrKeyCommunity = mstrKey;
        searchNearbyKey(mstrKey, geoPointCenter.getLatitude(), geoPointCenter.getLongitude());
    }

    /**
     * Same flow as onClick_nearbuilding, with 小区 as the keyword, which is also remembered in
     * mstrKeyCommunity.
     */
    public void onClick_nearcommunity(){
        llList.setVisibility(View.VISIBLE);
        bShowBottomSheet = true;
        if (nSelectType == MainActivity.SELECT_TYPE_BROWSE)
            findViewById(R.id.ll_list).setVisibility(View.VISIBLE);
        rvSchooltypeList.setVisibility(View.GONE);
        rvSurroundingList.setVisibility(View.GONE);
        if (mstrKey.equals("小区")) {
            return;
        }
        InfoWindow.closeAllInfoWindowsOn(mapView);
        mapView.getOverlays().removeAll(markerList);
        mapView.invalidate();
        markerList.clear();

        mstrKey = "小区";
        mstrKeyCommunity = mstrKey;
        searchNearbyKey(mstrKey, geoPointCenter.getLatitude(), geoPointCenter.getLongitude());
    }

    /**
     * Opens the sheet. When a surrounding keyword is already active, nothing else changes.
     * Otherwise the surrounding row is shown and the highlighted surrounding entry is searched as
     * if it had been tapped.
     */
    public void onClick_nearsurrounding(){
        llList.setVisibility(View.VISIBLE);
        bShowBottomSheet = true;
        if (nSelectType == MainActivity.SELECT_TYPE_BROWSE)
            findViewById(R.id.ll_list).setVisibility(View.VISIBLE);
        if (!mstrKey.equals("地铁站出入口")
                && !mstrKey.equals("公交站")
                && !mstrKey.equals("超市")
                && !mstrKey.equals("公园")
                && !mstrKey.equals("银行")
                && !mstrKey.equals("餐馆")
                && !mstrKey.equals("百货商城")
                && !mstrKey.equals("医院")
                && !mstrKey.equals("药店")
                && !mstrKey.equals("汽车")){
            rvSchooltypeList.setVisibility(View.GONE);
            rvSurroundingList.setVisibility(View.VISIBLE);
            onSurroundingListItemClick(adapterSurrounding.getSelectedItemTitle());
        }
    }
    /**
     * Shows the school row in every case, but only searches, using the highlighted school entry,
     * when the active keyword is not already one of the four school keywords.
     */
    public void onClick_nearschool(){
        llList.setVisibility(View.VISIBLE);
        bShowBottomSheet = true;
        if (nSelectType == MainActivity.SELECT_TYPE_BROWSE)
            findViewById(R.id.ll_list).setVisibility(View.VISIBLE);
        rvSchooltypeList.setVisibility(View.VISIBLE);
        rvSurroundingList.setVisibility(View.GONE);
        if (!mstrKey.equals("幼儿园")
                && !mstrKey.equals("小学")
                && !mstrKey.equals("中学")
                && !mstrKey.equals("大专院校")){
            rvSchooltypeList.setVisibility(View.VISIBLE);
            rvSurroundingList.setVisibility(View.GONE);
            onSchoolTypeListItemClick(adapterSchooltype.getSelectedItemTitle());
        }
    }
    /**
     * Dispatches on the tapped entry's title rather than its position. A title other than the four
     * known ones only opens the sheet.
     */
    public void onSelectTypeListItemClick(int pos) {
        // 获取点击项目的标题
        String selectedItemTitle = dataSelecttypeList.get(pos).strTitle;
        llList.setVisibility(View.VISIBLE);
        bShowBottomSheet = true;
        if (nSelectType == MainActivity.SELECT_TYPE_BROWSE)
            findViewById(R.id.ll_list).setVisibility(View.VISIBLE);
        switch (selectedItemTitle) {
            case "小区":
                onClick_nearcommunity();
                break;
            case "大厦":
                onClick_nearbuilding();
                break;
            case "学校":
                onClick_nearschool();
                break;
            case "周边":
                onClick_nearsurrounding();
                break;
        }

    }

    /**
     * Converts the display title to its keyword, for example 地铁 to 地铁站出入口 or 餐饮 to 餐馆. It shows
     * that title's adapter at once with whatever rows it kept from before, clears the markers and
     * starts a new search. requireNonNull throws if the title has no adapter.
     */
    public void onSurroundingListItemClick(String selectedItemTitle) {
        llList.setVisibility(View.VISIBLE);
        bShowBottomSheet = true;
        if (nSelectType == MainActivity.SELECT_TYPE_BROWSE)
            findViewById(R.id.ll_list).setVisibility(View.VISIBLE);
        mstrKey = mapTitleToKey.get(selectedItemTitle);
        lvInfoList.setAdapter(adaptermap.get(selectedItemTitle));
        Objects.requireNonNull(adaptermap.get(selectedItemTitle)).notifyDataSetChanged();

        InfoWindow.closeAllInfoWindowsOn(mapView);
        mapView.getOverlays().removeAll(markerList);
        markerList.clear();
        searchNearbyKey(mstrKey, geoPointCenter.getLatitude(), geoPointCenter.getLongitude());
        // The search only has been queued at this point; results arrive later through
        // handleSearchNearbyKeyRsp on the main thread.
        mstrKeySurrounding = mstrKey;
    }

    /**
     * The school counterpart of onSurroundingListItemClick, where for example 大学 becomes the
     * keyword 大专院校.
     */
    public void onSchoolTypeListItemClick(String selectedItemTitle) {
        llList.setVisibility(View.VISIBLE);
        bShowBottomSheet = true;
        if (nSelectType == MainActivity.SELECT_TYPE_BROWSE)
            findViewById(R.id.ll_list).setVisibility(View.VISIBLE);
        mstrKey = mapTitleToKey.get(selectedItemTitle);
        lvInfoList.setAdapter(adaptermap.get(selectedItemTitle));
        Objects.requireNonNull(adaptermap.get(selectedItemTitle)).notifyDataSetChanged();

        InfoWindow.closeAllInfoWindowsOn(mapView);
        mapView.getOverlays().removeAll(markerList);
        markerList.clear();
        searchNearbyKey(mstrKey, geoPointCenter.getLatitude(), geoPointCenter.getLongitude());
        mstrKeySchool = mstrKey;
    }

    /**
     * Keywords sent to the search service, paired by index with titleList. The maps built in
     * onCreate depend on both arrays having the same length and order, so an entry must be added
     * or moved in both.
     */
    String[] keyList = { "小区", "大厦", "幼儿园", "小学", "中学",
            "大专院校","地铁站出入口","公交站","超市","公园",
            "银行","餐馆","百货商城","医院","药店","汽车"
    };
    /**
     * Display titles shown in the rows and used as adaptermap keys. Index 6 pairs 地铁 with 地铁站出入口.
     */
    String[] titleList = { "小区", "大厦", "幼儿园", "小学", "中学",
            "大学","地铁","公交","超市","公园",
            "银行","餐饮","购物","医院","药店","汽车"
    };

    /**
     * Prefills the selection from the Selection extra. In community mode the whole string becomes
     * one entry at the community coordinates. In other modes each token from
     * FormatUtil.splitByBlank becomes a name-only entry with no coordinates. OK is enabled only if
     * at least one entry was added.
     */
    private void SelectionToSelectList() {
        if (strSelectionIn == null || strSelectionIn.isEmpty())
            return;
        if (nSelectType != MainActivity.SELECT_TYPE_COMMUNITY) {
            List<String> tokens = FormatUtil.splitByBlank(strSelectionIn);
            for (int i = 0; i < tokens.size(); i++) {
                MapLocation mapLocation = new MapLocation();
                mapLocation.name = tokens.get(i);
                mapLocation.address = "";
                adapterSelectList.addData(mapLocation);
            }
        } else {
            MapLocation mapLocation = new MapLocation();
            mapLocation.name = strSelectionIn;
            mapLocation.address = "";
            mapLocation.lat = mLatitudeCommunity;
            mapLocation.lon = mLongitudeCommunity;
            adapterSelectList.addData(mapLocation);
        }

        // 使能确定发送按钮
        if (!adapterSelectList.isEmpty()) {
            btnOk.setEnabled(true);
            adapterSelectList.notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge drawing goes with the inset listener at the end of onCreate, which pads the
        // root view by the system bar sizes.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_map_select);

        findViewById(R.id.main).setBackground(ContextCompat.getDrawable(this,
                R.drawable.gradient_background));

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Loads osmdroid's configuration from the default shared preferences for this context.
        Configuration.getInstance().load(this, PreferenceManager.getDefaultSharedPreferences(this));

        lvInfoList = findViewById(R.id.lv_infolist);
        lvSelectList = findViewById(R.id.lv_selectlist);
        mapView = findViewById(R.id.mapview_info);
        tvAddress = findViewById(R.id.tv_address);

        llList = findViewById(R.id.ll_list);
        // All mode and position inputs come from the launch extras. A missing number reads as 0,
        // which later steps treat as unset.
        nSelectType = bundle.getInt("SelectType");
        bHaveMetro = bundle.getBoolean("HaveMetro");
        strSelectionIn = bundle.getString("Selection");

        mLatitudeCommunity = bundle.getDouble("lat");
        mLongitudeCommunity = bundle.getDouble("lon");
        startZoom = bundle.getInt("Zoom");
        if (startZoom == 0)
            startZoom = MainActivity.MAP_START_ZOOM;
        
        double latitude = bundle.getDouble("countylat");
        double longitude = bundle.getDouble("countylon");
        // A community latitude of 0 counts as no community point, so the map opens on the county
        // instead.
        if (mLatitudeCommunity == 0) {
            mLatitudeCommunity = latitude;
            mLongitudeCommunity = longitude;
        }
        geoPointCenter = new GeoPoint(mLatitudeCommunity, mLongitudeCommunity);

        adapterSelectList = new MapLocationAdapter(this);
        adapterSelectList.setIsAddData(false);
        lvSelectList.setAdapter(adapterSelectList);

        // The two maps are built from the same index pairs. Because no key or title repeats, they
        // are exact inverses of each other.
        mapKeyToTitle = new HashMap<>();
        for (int i = 0; i < keyList.length; i++) {
            mapKeyToTitle.put(keyList[i], titleList[i]);
        }
        mapTitleToKey = new HashMap<>();
        for (int i = 0; i < titleList.length; i++) {
            mapTitleToKey.put(titleList[i], keyList[i]);
        }
        // One adapter per title, so each category keeps its own rows when the user switches
        // between categories.
        adaptermap = new HashMap<>();
        for (String title : titleList) {
            adaptermap.put(title, new MapLocationAdapter(this));
        }

        MapViewUtil.initMapView(this, mapView, geoPointCenter, startZoom);
        MapViewUtil.drawIconInMap(this, mapView, geoCurrentLocationPoint,
                R.drawable.tiandidu, ViewUtil.dp2px(this, 0), "");
        // MainActivity's stored location is used only when its latitude is nonzero. The icon drawn
        // here carries the 我的位置 title that clickIconInMap checks for.
        if (MainActivity.instance.mCurrentLocationInfo != null
                && MainActivity.instance.mCurrentLocationInfo.lat != 0) {
            geoCurrentLocationPoint = new GeoPoint(MainActivity.instance.mCurrentLocationInfo.lat,
                    MainActivity.instance.mCurrentLocationInfo.lon);
            MapViewUtil.drawIconInMap(this, mapView, geoCurrentLocationPoint,
                    R.drawable.center_to, ViewUtil.dp2px(this, 250), "我的位置");
        }

        // The county icon is drawn only when both county coordinates are nonzero.
        if (latitude != 0 && longitude != 0) {
            MapViewUtil.drawIconInMap(this, mapView, new GeoPoint(latitude, longitude),
                    R.drawable.center_to, ViewUtil.dp2px(this, 170), "区县位置");
        }
        // A separate community icon is drawn only when both community coordinates are nonzero and
        // each differs from the county's, so a center that fell back to the county gets no second
        // icon.
        if (mLatitudeCommunity != 0 && mLongitudeCommunity != 0) {
            if (mLatitudeCommunity != latitude && mLongitudeCommunity != longitude)
                MapViewUtil.drawIconInMap(this, mapView,
                        new GeoPoint(mLatitudeCommunity, mLongitudeCommunity),
                        R.drawable.center_to, ViewUtil.dp2px(this, 90), "小区位置");
        }

        // Created before any search can run, because the result handlers and changeMapCenter add
        // to and clear this list.
        markerList = new ArrayList<>();

        btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        findViewById( R.id.iv_back).setOnClickListener(this);
        findViewById( R.id.tv_add).setOnClickListener(this);
        findViewById( R.id.tv_del).setOnClickListener(this);
        findViewById(R.id.iv_message).setOnClickListener(this);

        TextView tvGuidName = findViewById(R.id.lv_selectlistnote);

        rvSurroundingList = findViewById(R.id.rv_surroundinglist);
        rvSelecttypeList = findViewById(R.id.rv_selecttypelist);
        rvSchooltypeList = findViewById(R.id.rv_schoollist);

        // The four categories in fixed order. The community and building modes later cut the last
        // two, and positions 0 to 3 are used by setSelectedPos below.
        dataSelecttypeList = new ArrayList<>();
        dataSelecttypeList.add(new IconTitle(R.drawable.community_24x24, "小区", 1));
        dataSelecttypeList.add(new IconTitle(R.drawable.building_24x24, "大厦", 2));
        dataSelecttypeList.add(new IconTitle(R.drawable.school_24x24, "学校", 3));
        dataSelecttypeList.add(new IconTitle(R.drawable.surrounding_24x24, "周边", 4));
        adapterSelecttype = new HorizontalRecyclerViewAdapter(this, dataSelecttypeList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvSelecttypeList.setLayoutManager(linearLayoutManager);
        rvSelecttypeList.setAdapter(adapterSelecttype);

        adapterSelecttype.setItemClickListener(new HorizontalRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                adapterSelecttype.setSelectedPos(position);
                onSelectTypeListItemClick(position);
                adapterSelecttype.notifyDataSetChanged();
            }
        });


        // The school row uses no icon and the array index as each entry's id.
        dataSchooltypeList = new ArrayList<>();
        for (int i = 0; i < schoolList.length; i++) {
            dataSchooltypeList.add(new IconTitle(0, schoolList[i], i));
        }

        adapterSchooltype = new HorizontalRecyclerViewAdapter(this, dataSchooltypeList);
        LinearLayoutManager linearLayoutManagerSchool = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvSchooltypeList.setLayoutManager(linearLayoutManagerSchool);
        rvSchooltypeList.setAdapter(adapterSchooltype);

        adapterSchooltype.setItemClickListener(new HorizontalRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                adapterSchooltype.setSelectedPos(position);
                onSchoolTypeListItemClick(adapterSchooltype.getSelectedItemTitle());
                adapterSchooltype.notifyDataSetChanged();
            }
        });
        rvSchooltypeList.setVisibility(View.GONE);

        dataSurroundingList = new ArrayList<>();
        // Examples: metro present and not in metro mode gives ten entries; no metro in a non-metro
        // mode gives nine, starting at 公交; metro mode with metro present gives only 地铁.
        if (bHaveMetro) {
            dataSurroundingList.add(new IconTitle(0, surroundingList[0], 0));
        }
        if (nSelectType != MainActivity.SELECT_TYPE_METRO) {
            for (int i = 1; i < surroundingList.length; i++) {
                dataSurroundingList.add(new IconTitle(0, surroundingList[i], i));
            }
        }
        adapterSurrounding = new HorizontalRecyclerViewAdapter(this, dataSurroundingList);
        LinearLayoutManager linearLayoutManagerSurroundinglist =
                new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvSurroundingList.setLayoutManager(linearLayoutManagerSurroundinglist);
        rvSurroundingList.setAdapter(adapterSurrounding);

        adapterSurrounding.setItemClickListener(new HorizontalRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                adapterSurrounding.setSelectedPos(position);
                onSurroundingListItemClick(adapterSurrounding.getSelectedItemTitle());
                adapterSurrounding.notifyDataSetChanged();
            }
        });

        rvSurroundingList.setVisibility(View.GONE);

        // Sets the layout for the mode. Browse hides the selection area and OK. Address and street
        // modes show only the map, and handleGegocodeResult enables OK there.
        switch (nSelectType) {
            case MainActivity.SELECT_TYPE_BROWSE:
                findViewById(R.id.ll_selectlist).setVisibility(View.GONE);
                findViewById(R.id.ll_operator).setVisibility(View.GONE);
                // 去掉确认按钮区域
                findViewById(R.id.ll_ok).setVisibility(View.GONE);
                llList.setVisibility(View.GONE);
                btnOk.setVisibility(View.GONE); // 查看不需要确认与关闭功能
                ((TextView) findViewById(R.id.tv_infolist_note)).setText("浏览：");
                break;
            case MainActivity.SELECT_TYPE_ADDRESS:
                llList.setVisibility(View.GONE);
                bShowBottomSheet = false;
                rvSelecttypeList.setVisibility(View.GONE);
                break;
            case MainActivity.SELECT_TYPE_COMMUNITY:
                llList.setVisibility(View.VISIBLE);
                bShowBottomSheet = true;
                // Removes 周边 and then 学校 from the end, leaving only 小区 and 大厦. The adapter holds
                // this same list, as the next notifyDataSetChanged relies on.
                dataSelecttypeList.remove(dataSelecttypeList.size() - 1);
                dataSelecttypeList.remove(dataSelecttypeList.size() - 1);

                // Highlights 小区. The first search in this mode still waits for the geocode
                // response, which defaults the keyword to 小区.
                adapterSelecttype.setSelectedPos(0);
                rvSelecttypeList.setVisibility(View.VISIBLE);
                rvSchooltypeList.setVisibility(View.GONE);
                rvSurroundingList.setVisibility(View.GONE);
                tvGuidName.setText("选中：(长按删除，可选单个)");
                findViewById(R.id.ll_operator).setVisibility(View.GONE);
                findViewById(R.id.ll_selectlist).setVisibility(View.GONE);
                break;
            case MainActivity.SELECT_TYPE_BUILDING:
                llList.setVisibility(View.VISIBLE);
                bShowBottomSheet = true;
                dataSelecttypeList.remove(dataSelecttypeList.size() - 1);
                dataSelecttypeList.remove(dataSelecttypeList.size() - 1);

                // Highlights 大厦, matching the 大厦 default that handleGegocodeResult applies in
                // building mode.
                adapterSelecttype.setSelectedPos(1);
                rvSelecttypeList.setVisibility(View.VISIBLE);
                rvSchooltypeList.setVisibility(View.GONE);
                rvSurroundingList.setVisibility(View.GONE);
                tvGuidName.setText("选中：(长按删除，可选单个)");
                findViewById(R.id.ll_operator).setVisibility(View.GONE);
                findViewById(R.id.ll_selectlist).setVisibility(View.GONE);
                break;
            case MainActivity.SELECT_TYPE_SCHOOL:
                llList.setVisibility(View.VISIBLE);
                bShowBottomSheet = true;

                // The category row is hidden in school mode; the school row shown instead gets its
                // keyword, 小学 by default, from handleGegocodeResult.
                adapterSelecttype.setSelectedPos(2);
                rvSelecttypeList.setVisibility(View.GONE);
                rvSchooltypeList.setVisibility(View.VISIBLE);
                rvSurroundingList.setVisibility(View.GONE);
                tvGuidName.setText("选中：(长按删除，可选多个)");
                break;
            case MainActivity.SELECT_TYPE_STREET:
                llList.setVisibility(View.GONE);
                bShowBottomSheet = false;
                rvSelecttypeList.setVisibility(View.GONE);
                break;
            case MainActivity.SELECT_TYPE_METRO:
                llList.setVisibility(View.VISIBLE);
                bShowBottomSheet = true;
                // Metro mode searches straight away with the first surrounding entry, which is 地铁
                // when the metro flag is set, rather than waiting for the geocode response.
                adapterSurrounding.setSelectedPos(0);
                onSurroundingListItemClick(adapterSurrounding.getSelectedItemTitle());

                rvSelecttypeList.setVisibility(View.GONE);
                rvSchooltypeList.setVisibility(View.GONE);
                rvSurroundingList.setVisibility(View.VISIBLE);
                tvGuidName.setText("选中：(长按删除，仅选单个)");
                findViewById(R.id.ll_operator).setVisibility(View.GONE);
                findViewById(R.id.ll_selectlist).setVisibility(View.GONE);
                break;
            case MainActivity.SELECT_TYPE_SURROUNDING:
                llList.setVisibility(View.VISIBLE);
                bShowBottomSheet = true;
                adapterSelecttype.setSelectedPos(3);
                rvSelecttypeList.setVisibility(View.GONE);
                rvSchooltypeList.setVisibility(View.GONE);
                rvSurroundingList.setVisibility(View.VISIBLE);
                tvGuidName.setText("选中：(长按删除，可选多个)");
                break;
        }

        // Runs after the mode switch so that the prefilled entries land in the adapter and OK
        // state that the mode has already set up.
        SelectionToSelectList();

        listviewSetListener();
        // Starts the reverse-geocode chain whose callback fills the place names and, for most
        // modes, runs the first search.
        net_getGeocode(geoPointCenter);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Asks MainActivity to start location handling for this activity. Fixes come back through
        // setLocation.
        MainActivity.instance.initLocation(MapSelectActivity.this);

    }

    /**
     * Builds a search query for strKey around the given point, with radius 1000 or 2000 for 公园 and
     * 地铁站出入口, and asks for up to 100 results. The JSON postStr is joined into the URL text as it
     * is. An empty key returns before mstrKey changes.
     */
    private void searchNearbyKey(String strKey, double latitude, double longitude ) {
        if (strKey.isEmpty())
            return;
        mstrKey = strKey;
        String searchKeyWord = strKey;
        int    radius = 1000;
        if (strKey.equals("公园"))
            radius = 2000;

        OkHttpClient client = new OkHttpClient();
        String url = "https://api.tianditu.gov.cn/v2/search?postStr={\"keyWord\":\"";
        url += searchKeyWord;
        url += "\",\"level\":12,\"queryRadius\":";
        if (strKey.equals("地铁站出入口"))
            radius = 2000;
        url += radius;
        // pointLonlat takes longitude first. For example, lat 30.25 and lon 120.15 are sent as
        // "120.15,30.25".
        url += ",\"pointLonlat\":\"" + longitude + "," + latitude;
        url += "\",\"queryType\":3,\"start\":0,\"dataTypes\":\"";
        url += searchKeyWord;
        url += "\",\"count\":100}&type=query&tk=" + MainActivity.instance.API_KEY;
        Request request = new Request.Builder()
            .url(url)
            .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败处理
                e.printStackTrace();
                Log.e("OkHttp", "请求失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 请求成功处理
                if (response.isSuccessful()) {
                    // The body is read on OkHttp's worker thread; only the resulting string is
                    // handed to the main thread.
                    String result = response.body().string();
                    // 切换到主线程进行地图UI更新或其他与地图绘制相关的操作
                    Log.d("MapSelectActivity", "searchNearbyKey：" + result);
                    // Parsing is posted to the main looper because it touches the adapters,
                    // markers and views. Failures and non-success status codes are only logged, so
                    // the previous results stay on screen.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // 在主线程更新地图UI
                            handleSearchNearbyKeyRsp(result, strKey, latitude, longitude);
                        }
                    });
                } else {
                    // 请求失败处理
                    Log.e("OkHttp", "请求失败，状态码：" + response.code());
                }
            }
        });
    }
    /**
     * Runs on the main thread. A null mapView means onDestroy has run, so late responses are
     * dropped. Otherwise the key's rows and markers are replaced by the parsed results and shown.
     * For 小区 and 大厦 the rows are also sorted by distance to the current center and the query point
     * is sent to NetHandle. The raw response then goes to autoUpload.
     */
    public void handleSearchNearbyKeyRsp(String result, String strKey, double latitude, double longitude) {
        if (mapView == null)
            return;

        parseSearchResult(result, strKey);
        showMarkers();
        switch (strKey) {
            case "大厦":
            case "小区":
                // 对性质相同的进行远近排序
                MapLocation  mapLocation = new MapLocation();
                mapLocation.lat = geoPointCenter.getLatitude();
                mapLocation.lon = geoPointCenter.getLongitude();
                adaptermap.get(mapKeyToTitle.get(strKey)).sortData(mapLocation);
                // 发送给服务器查询并绘图
                NetHandle.net_sendGetNear1kmByUserCreate(this, latitude, longitude, strKey);
                break;
        }
        // The adapter is installed again under the response's own key, so the list shows the data
        // that was just parsed.
        lvInfoList.setAdapter(adaptermap.get(mapKeyToTitle.get(strKey)));
        adaptermap.get(mapKeyToTitle.get(strKey)).notifyDataSetChanged();
        mapView.postInvalidate();
        autoUpload(strKey, result);
    }

    /**
     * Forwards the raw search response, with the province, city and county from the last geocode,
     * to NetAutoUpload. 小区 is uploaded with the type 普通住宅, 大厦 as 大厦, and the three school keywords
     * under their own key. Other keys, including 幼儿园, are not uploaded. The place names are still
     * null when no geocode has been parsed yet.
     */
    public void autoUpload(String strKey, String result) {
        switch (strKey) {
            case "小区":
                NetAutoUpload.net_autouploadCommunityBuilding(provinceCenter, cityCenter, countyCenter,
                        "普通住宅", result);
                break;
            case "大厦":
                NetAutoUpload.net_autouploadCommunityBuilding(provinceCenter, cityCenter, countyCenter,
                        "大厦", result);
                break;
            case "小学":
            case "中学":
            case "大专院校":
                NetAutoUpload.net_autouploadSchool(provinceCenter, cityCenter, countyCenter, strKey, result);
                break;
        }
    }



    /**
     * Merges extra entries into the results only while strKey is still the active keyword, so a
     * reply for a category the user has left is dropped. A null or empty list changes nothing.
     * adapterAddDataByKey skips duplicates, and showMarkers then adds only markers appended after
     * the last parse.
     */
    public void setCommunityBaseList(String strKey, List<CommunityBase> communityBaseList) {
        if (strKey.equals(mstrKey)) {
            if (communityBaseList != null && !communityBaseList.isEmpty()) {
                for (int i = 0; i < communityBaseList.size(); i++) {
                    GeoPoint p1 = new GeoPoint(communityBaseList.get(i).latitude,
                            communityBaseList.get(i).longitude);
                    MapLocation mapLocation = new MapLocation();
                    mapLocation.name = communityBaseList.get(i).name;
                    mapLocation.address = communityBaseList.get(i).address;
                    mapLocation.lat = communityBaseList.get(i).latitude;
                    mapLocation.lon = communityBaseList.get(i).longitude;
                    adapterAddDataByKey(strKey, mapLocation, p1);
                }
                showMarkers();
                // Sorting again after the merge puts the new rows into distance order from the
                // current center, together with the earlier ones.
                switch (strKey) {
                    case "大厦":
                    case "小区":
                        // 对性质相同的进行远近排序
                        MapLocation  mapLocation = new MapLocation();
                        mapLocation.lat = geoPointCenter.getLatitude();
                        mapLocation.lon = geoPointCenter.getLongitude();
                        adaptermap.get(mapKeyToTitle.get(strKey)).sortData(mapLocation);
                        break;
                }
                lvInfoList.setAdapter(adaptermap.get(mapKeyToTitle.get(strKey)));
                adaptermap.get(mapKeyToTitle.get(strKey)).notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds a row and its marker only when the keyword's adapter does not already hold the location
     * according to findByLocation, so repeated or merged results create no duplicates. strKey must
     * be a keyword from keyList, because its title is what selects the adapter.
     */
    public void adapterAddData(String title,
                                   String strKey, MapLocation mapLocation, GeoPoint p1, int nResourceId) {
        String strRealKey = mapKeyToTitle.get(strKey);
        if (!adaptermap.get(strRealKey).findByLocation(mapLocation)) {
            addMarker(title, nResourceId, p1);
            adaptermap.get(mapKeyToTitle.get(strKey)).addData(mapLocation);
        }
    }
    /**
     * Reads a response holding count and, when count is above 0, a pois array. The key's rows and
     * the result markers are cleared only after count has been read, so a response without count
     * throws first and leaves the old results in place.
     */
    private void parseSearchResult(String result, String strKey) {
        try {
            JSONObject json = new JSONObject(result);
            int count = json.getInt("count");
            adaptermap.get(mapKeyToTitle.get(strKey)).clearData();
            mapView.getOverlays().removeAll(markerList);
            markerList.clear();
            mMarkListCountFromTianDiTu = 0;
            if (count > 0) {
                JSONArray poisArray = json.getJSONArray("pois");
                for (int i = 0; i < poisArray.length(); i++) {
                    JSONObject poi = poisArray.getJSONObject(i);
                    String name = poi.getString("name");
                    StringBuilder address = new StringBuilder(poi.getString("address"));
                    int nPoiType = poi.getInt("poiType");
                    // org.json's getString returns the text "null" for a JSON null, which is
                    // turned into an empty address here.
                    if (address.toString().equals("null"))
                        address = new StringBuilder();
                    // For a poiType of 102 under the 公交站 key, the address is replaced by the
                    // lineName of each stationData entry followed by ";". For example, lines A and
                    // B give "A;B;".
                    if (nPoiType == 102 && strKey.equals("公交站")) {
                        address = new StringBuilder();
                        JSONArray jsonArray = poi.getJSONArray("stationData");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String stationData = jsonArray.getJSONObject(j).getString("lineName");
                            address.append(stationData).append(";");
                        }
                    }
                    // lonlat holds longitude first. For example, "120.15,30.25" gives longitude
                    // 120.15 and latitude 30.25.
                    String lonlatStr = poi.getString("lonlat");
                    double longitude = Double.parseDouble(lonlatStr.split(",")[0]);
                    double latitude = Double.parseDouble(lonlatStr.split(",")[1]);

                    GeoPoint p1 = new GeoPoint(latitude, longitude);

                    MapLocation mapLocation = new MapLocation();
                    mapLocation.name = name;
                    mapLocation.address = address.toString();
                    mapLocation.lat = latitude;
                    mapLocation.lon = longitude;
                    adapterAddDataByKey(strKey, mapLocation, p1);
                }
                // Set only after the loop finishes. If a poi fails to parse, the count stays 0 and
                // showMarkers will add every marker collected so far.
                mMarkListCountFromTianDiTu = markerList.size();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the marker icon for the keyword. Keywords not listed add neither a row nor a marker.
     * All four school keywords share one icon, and 百货商城 reuses the supermarket icon.
     */
    public void adapterAddDataByKey(String strKey, MapLocation mapLocation, GeoPoint p1) {
        switch (strKey) {
            case "小区":
                adapterAddData(mapLocation.name, strKey, mapLocation, p1, R.drawable.community_24x24);
                break;
            case "大厦":
                adapterAddData(mapLocation.name, strKey, mapLocation, p1, R.drawable.building_24x24);
                break;
            case "幼儿园":
                adapterAddData(mapLocation.name, strKey, mapLocation, p1, R.drawable.school_24x24);
                break;
            case "小学":
                adapterAddData(mapLocation.name, strKey, mapLocation, p1, R.drawable.school_24x24);
                break;
            case "中学":
                adapterAddData(mapLocation.name, strKey, mapLocation, p1, R.drawable.school_24x24);
                break;
            case "大专院校":
                adapterAddData(mapLocation.name, strKey, mapLocation, p1, R.drawable.school_24x24);
                break;
            case "地铁站出入口":
                adapterAddData(mapLocation.name, strKey, mapLocation, p1, R.drawable.subway_24x24);
                break;
            case "公交站":
                adapterAddData(mapLocation.name, strKey, mapLocation, p1, R.drawable.bus_24x24);
                break;
            case "超市":
                adapterAddData(mapLocation.name, strKey, mapLocation, p1, R.drawable.supermarket_24x24);
                break;
            case "公园":
                adapterAddData(mapLocation.name, strKey, mapLocation, p1, R.drawable.garden_24x24);
                break;
            case "银行":
                adapterAddData(mapLocation.name, strKey, mapLocation, p1, R.drawable.bank_24x24);
                break;
            case "餐馆":
                adapterAddData(mapLocation.name, strKey, mapLocation, p1, R.drawable.food_24x24);
                break;
            case "百货商城":
                adapterAddData(mapLocation.name, strKey, mapLocation, p1, R.drawable.supermarket_24x24);
                break;
            case "医院":
                adapterAddData(mapLocation.name, strKey, mapLocation, p1, R.drawable.hospital_24x24);
                break;
            case "药店":
                adapterAddData(mapLocation.name, strKey, mapLocation, p1, R.drawable.pharmacy_24x24);
                break;
            case "汽车":
                adapterAddData(mapLocation.name, strKey, mapLocation, p1, R.drawable.car_24x24);
                break;
        }
    }
    /**
     * Replaces the center pin and the circle overlay. Both are placed at geoPointCenter rather
     * than at the argument, so callers must set geoPointCenter first, as changeMapCenter does.
     */
    public void addMapCenterMarker(GeoPoint geoPoint) {
        if (markerSelect != null) {
            mapView.getOverlays().remove(markerSelect);
        }
        markerSelect = null;
        if (circleCenterOverlay != null) {
            mapView.getOverlays().remove(circleCenterOverlay);
        }
        circleCenterOverlay = null;
        markerSelect = new Marker(mapView); // 创建Marker
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.location_18x18);
        markerSelect.setPosition(geoPointCenter);
        markerSelect.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM); // 设置Marker的锚点，确保箭头朝下
        markerSelect.setIcon(drawable); // 设置Marker的图标
        // 将Marker添加到地图上
        mapView.getOverlays().add(markerSelect);

        // Alpha 32 out of 255 gives a mostly transparent blue fill inside a solid blue border of
        // width 2.
        int fillColor = Color.argb(32, 0, 0, 255);
        int borderColor = Color.BLUE;
        circleCenterOverlay = new CenterCircleOverlay(100, fillColor, borderColor, 2, geoPointCenter);
        mapView.getOverlays().add(circleCenterOverlay);
    }

    /**
     * Returns false and does nothing when the point equals the last accepted center. Otherwise it
     * stores the point as the new center, redraws the pin, closes info windows and removes every
     * result marker. The adapters keep their rows until the next search replaces them. Reverse
     * geocoding then starts, and its callback runs the next search.
     */
    public boolean changeMapCenter(GeoPoint geoCenterPoint) {
        if (geoPrevCenterPoint != null
                && geoPrevCenterPoint.equals(geoCenterPoint))
            return false; // 中心点没有变

        geoPrevCenterPoint = geoCenterPoint;
        geoPointCenter = geoCenterPoint;
        addMapCenterMarker(geoCenterPoint);
        // 关闭 InfoWindow
        InfoWindow.closeAllInfoWindowsOn(mapView);
        if (markerList != null && !markerList.isEmpty()) {
            // 将每个 Marker 从 MapView 中移除
            for (int i = 0; i < markerList.size(); i++) {
                mapView.getOverlays().remove(markerList.get(i));
            }
            // 最后清空 markerList
            markerList.clear();
        }
        mapView.invalidate();

        // 根据经纬信息获取街道、县等位置信息
        net_getGeocode(geoPointCenter);

        return true;
    }
    /**
     * Reverse-geocodes a point through the application's shared OkHttp client. Each %f prints its
     * coordinate with six decimals. Only HTTP 200 counts as success; anything else is logged and
     * leaves the address fields as they were.
     */
    public void net_getGeocode(GeoPoint geoPoint) {
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();

        String url = String.format("https://api.tianditu.gov.cn/geocoder?" +
                "postStr={'lon':%f,'lat':%f,'ver':1}&type=geocode&" +
                "tk=%s",
                geoPoint.getLongitude(), geoPoint.getLatitude(), MainActivity.instance.API_KEY);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 处理请求失败的情况
                Log.e(TAG, "net_getGeocode: onFailure -> result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 处理请求成功的情况
                if (response.code() == 200) {
                    String result = response.body().string();
                    Log.v(TAG, " net_getGeocode: onResponse -> result : " + result);
                    // 切换到主线程进行地图UI更新
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // mapView is null after onDestroy, so a response that arrives after
                            // the screen closed is dropped here.
                            if (mapView == null)
                                return;
                            handleGegocodeResult(result);
                            // 添加中心点标记
                            addMapCenterMarker(geoPointCenter);
                            setRefLat_Lon(geoPointCenter.getLatitude(), geoPointCenter.getLongitude());
                            bCenterChanged = true;
                            mstrKeyCommunity = "";
                            mstrKeySchool = "";
                            mstrKeySurrounding = "";
                            mapView.postInvalidate();
                        }
                    });
                } else {
                    Log.e(TAG, "net_getGeocode: onResponse -> result 失败: " + response);
                }
            }
        });
    }

    /**
     * Both result and addressComponent are read with getString and parsed again, which works
     * whether the service returns them as nested objects or as JSON text. Any exception, such as a
     * missing field, is only printed, and then the search for the new center is skipped as well.
     */
    public void handleGegocodeResult(String result) {
        // 解析 JSON 数据
        try {
            JSONObject jsonObject = new JSONObject(result);
            String resultStr = jsonObject.getString("result");
            JSONObject jsonResults = new JSONObject(resultStr);
            String addressComponentStr = jsonResults.getString("addressComponent");
            JSONObject addressComponent = new JSONObject(addressComponentStr);

            provinceCenter = addressComponent.getString("province");
            cityCenter = addressComponent.getString("city");
            countyCenter = addressComponent.getString("county");
            streetCenter = addressComponent.getString("town");
            // The county falls back to the city before the city falls back to the province. For
            // example, with province P and both city and county empty, the city becomes P but the
            // county stays empty.
            if (countyCenter.isEmpty()) {
                countyCenter = cityCenter;
            }
            strPoi = addressComponent.getString("poi");
            if (cityCenter.isEmpty()) {
                cityCenter = provinceCenter;
            }

            String address = jsonResults.getString("formatted_address");
            String address2 = addressComponent.getString("address");
            Log.d("POI", " : " + provinceCenter + "，" + cityCenter + "，"
                    + countyCenter + "," + streetCenter);
            // formatted_address is preferred. The component address is used only when that is
            // empty.
            if (!address.isEmpty()) {
                strAddress = address;
            } else if (!address2.isEmpty()) {
                strAddress = address2;
            }
            if (nSelectType == MainActivity.SELECT_TYPE_ADDRESS) {
                // Removes the province and city names from the shown address. For example, with
                // province A and city B, the address "AB某路" is shown as "某路". returnAddress puts
                // them back in front.
                String address3 = strAddress
                        .replace(provinceCenter, "")
                        .replace(cityCenter, "");
                tvAddress.setText(address3);
                findViewById(R.id.ll_address).setVisibility(View.VISIBLE);
            } else if (nSelectType == MainActivity.SELECT_TYPE_STREET) {
                tvAddress.setText(streetCenter);
                findViewById(R.id.ll_address).setVisibility(View.VISIBLE);
            }
            // 搜索位置周边的过程是异步过程，结果是在OnResponse，而当mstrKey默认不空，会重入搜索
            switch (nSelectType) {
                case MainActivity.SELECT_TYPE_BROWSE:
                    // In browse mode a keyword is filled in only while the sheet is open. With the
                    // sheet closed and no keyword, searchNearbyKey returns without searching.
                    if (bShowBottomSheet && mstrKey.isEmpty()) {
                        mstrKey = adapterSelecttype.getSelectedItemTitle();
                    }
                    searchNearbyKey(mstrKey, geoPointCenter.getLatitude(), geoPointCenter.getLongitude());
                    break;
                case MainActivity.SELECT_TYPE_ADDRESS:
                    btnOk.setEnabled(true);
                    break;
                case MainActivity.SELECT_TYPE_COMMUNITY:
                    // Each mode fills in its default keyword only when none is set, so a category
                    // the user picked earlier is searched again around the new center.
                    if (mstrKey.isEmpty())
                        mstrKey = "小区";
                    searchNearbyKey(mstrKey, geoPointCenter.getLatitude(), geoPointCenter.getLongitude());
                    break;
                case MainActivity.SELECT_TYPE_BUILDING:
                    if (mstrKey.isEmpty())
                        mstrKey = "大厦";
                    searchNearbyKey(mstrKey, geoPointCenter.getLatitude(), geoPointCenter.getLongitude());
                    break;
                case MainActivity.SELECT_TYPE_SCHOOL:
                    if (mstrKey.isEmpty()) {
                        mstrKey = "小学";
                    }
                    searchNearbyKey(mstrKey, geoPointCenter.getLatitude(), geoPointCenter.getLongitude());
                    break;
                case MainActivity.SELECT_TYPE_STREET:
                    btnOk.setEnabled(true);
                    break;
                case MainActivity.SELECT_TYPE_METRO:
                    if (mstrKey.isEmpty()) {
                        mstrKey = "地铁站出入口";
                    }
                    searchNearbyKey(mstrKey, geoPointCenter.getLatitude(), geoPointCenter.getLongitude());
                    break;
                case MainActivity.SELECT_TYPE_SURROUNDING:
                    if (mstrKey.isEmpty()) {
                        mstrKey = adapterSurrounding.getSelectedItemTitle();
                        // The surrounding row holds titles, so 公交 and 地铁 are turned into their
                        // search keywords here.
                        switch (mstrKey) {
                            case "公交":
                                mstrKey = "公交站";
                                break;
                            case "地铁":
                                mstrKey = "地铁站出入口";
                                break;
                        }
                    }
                    searchNearbyKey(mstrKey, geoPointCenter.getLatitude(), geoPointCenter.getLongitude());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a result marker with a CustomInfoWindow. It is only appended to markerList;
     * showMarkers puts it on the map. Nothing happens once onDestroy has cleared mapView.
     */
    public void addMarker(String title, int nResourceId, GeoPoint geoPoint) {

        if (mapView == null)
            return;

        Drawable drawable = ContextCompat.getDrawable(this, nResourceId);
        Marker marker = new Marker(mapView); // 创建Marker
        marker.setPosition(geoPoint);
        marker.setTitle(title);
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM); // 设置Marker的锚点，确保箭头朝下
        marker.setIcon(drawable); // 设置Marker的图标
        // 设置Marker的自定义InfoWindow布局
        marker.setInfoWindow(new CustomInfoWindow(this, mapView));
        markerList.add(marker);
        // Closes the window opened by the previous click, then toggles this marker's own window.
        // Returning true consumes the click, so osmdroid's default marker click handling does not
        // run.
        marker.setOnMarkerClickListener((marker1, mapView1) -> {
            if (prevInfoWindow != null) {
                prevInfoWindow.close();
            }
            prevInfoWindow = null;
            InfoWindow currentInfoWindow = marker1.getInfoWindow();
            if (currentInfoWindow != null && currentInfoWindow.isOpen()) {
                // 如果当前InfoWindow已打开，关闭它
                currentInfoWindow.close();
                prevInfoWindow = null;
            } else {
                // 否则打开当前InfoWindow
                prevInfoWindow = currentInfoWindow;
                marker1.showInfoWindow();
            }
            return true;
        });
    }

    // 在需要的地方调用该方法显示 Markers
    public void showMarkers() {
        // When nothing was appended after the last parse, every marker is added to the overlays;
        // otherwise only those from index mMarkListCountFromTianDiTu on. For example, 20 parsed
        // markers plus 3 merged ones adds indices 20 to 22.
        if (mMarkListCountFromTianDiTu == markerList.size()) {
            for (int i = 0; i < markerList.size(); i++) {
                mapView.getOverlays().add(markerList.get(i));
            }
        } else {
            for (int i = mMarkListCountFromTianDiTu; i < markerList.size(); i++) {
                mapView.getOverlays().add(markerList.get(i));
            }
        }
    }

    /**
     * Marks the row with this title as selected in the active keyword's adapter and scrolls the
     * result list to it. If a row was found, it is added to the selection and the sheet opens. In
     * community, building and metro modes the selection is emptied first, so one entry remains.
     */
    public void locationMapToSelection(String title) {

        // 直接返回移动后的选中项就可以了
        MapLocation mapLocation = adaptermap.get(
                        mapKeyToTitle.get(mstrKey))
                .getSelectDataByTitle(title);
        adaptermap.get(mapKeyToTitle.get(mstrKey))
                .setSelectData(title);
        adaptermap.get(mapKeyToTitle.get(mstrKey)).notifyDataSetChanged();
        // 滚动到选中项
        lvInfoList.smoothScrollToPosition(adaptermap.get(mapKeyToTitle.get(mstrKey))
                .getCurrentSelPos());
        if (mapLocation != null) {
            if (nSelectType == MainActivity.SELECT_TYPE_COMMUNITY
                    || nSelectType == MainActivity.SELECT_TYPE_BUILDING
                    || nSelectType == MainActivity.SELECT_TYPE_METRO) {
                adapterSelectList.clearData();
                adapterSelectList.notifyDataSetChanged();
            }
            adapterSelectList.addData(mapLocation);
            adapterSelectList.notifyDataSetChanged();
            btnOk.setEnabled(true);
            showBottomSheet();
        }
    }
    // 单选类型时，需要清空之前的单选内容
    public void locationToSelection() {
        // Adds the row currently selected in the active keyword's adapter, using the same
        // single-entry rule for community, building and metro. It then calls ViewUtil.aniShowAdd
        // on the add view. Nothing happens when no row is selected.
        MapLocation mapLocation = adaptermap.get(mapKeyToTitle.get(mstrKey)).getSelectData();
        // 直接从选中项获取
        if (mapLocation != null) {
            if (nSelectType == MainActivity.SELECT_TYPE_COMMUNITY
                    || nSelectType == MainActivity.SELECT_TYPE_BUILDING
                    || nSelectType == MainActivity.SELECT_TYPE_METRO) {
                adapterSelectList.clearData();
                adapterSelectList.notifyDataSetChanged();
            }
            adapterSelectList.addData(mapLocation);
            adapterSelectList.notifyDataSetChanged();
            btnOk.setEnabled(true);
            // 出现状态
            ViewUtil.aniShowAdd(findViewById(R.id.tv_add), true);
        }
    }
    // 单选类型时，需要清空之前的单选内容
    public void locationToSelection(MapLocation mapLocation) {
        // Same as the no-argument overload, but adds the given location instead of the adapter's
        // selected row.
        if (nSelectType == MainActivity.SELECT_TYPE_COMMUNITY
                || nSelectType == MainActivity.SELECT_TYPE_BUILDING
                || nSelectType == MainActivity.SELECT_TYPE_METRO) {
            adapterSelectList.clearData();
            adapterSelectList.notifyDataSetChanged();
        }
        adapterSelectList.addData(mapLocation);
        adapterSelectList.notifyDataSetChanged();
        btnOk.setEnabled(true);
        // 出现状态
        ViewUtil.aniShowAdd(findViewById(R.id.tv_add), true);
    }

    // 选中区域中的删除操作
    public void selectionDelete(MapLocation mapLocation) {
        // Removes the given entry. OK is disabled once the selection is empty, and the delete view
        // is passed to ViewUtil.aniShowAdd with false.
        adapterSelectList.deleteData(mapLocation);
        adapterSelectList.notifyDataSetChanged();
        if (adapterSelectList.isEmpty()) {
            btnOk.setEnabled(false);
        }
        // 消失删除状态
        ViewUtil.aniShowAdd(findViewById(R.id.tv_del), false);
    }
    public void selectionDelete() {
        // Works on the entry selected in the selection list, and, like the overload, disables OK
        // when the list becomes empty.
        MapLocation mapLocation = adapterSelectList.getSelectData();
        if (mapLocation != null) {
            adapterSelectList.deleteData(mapLocation);
            adapterSelectList.notifyDataSetChanged();
        }
        adapterSelectList.deleteData(mapLocation);
        adapterSelectList.notifyDataSetChanged();
        if (adapterSelectList.isEmpty()) {
            btnOk.setEnabled(false);
        }
        // 消失删除状态
        ViewUtil.aniShowAdd(findViewById(R.id.tv_del), false);
    }

    /**
     * The result carries only the Street extra, the town from the last geocode, which is null if
     * no geocode was parsed.
     */
    public void returnStreet() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        setResult(RESULT_OK, intent);
        bundle.putString("Street", streetCenter);
        intent.putExtras(bundle);
    }

    public void returnAddress() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        setResult(RESULT_OK, intent);
        // This local variable hides the field of the same name. It holds the displayed text with
        // province and city already removed, so the result joins province, city and that text, for
        // example "A" + "B" + "某路".
        String strAddress =  tvAddress.getText().toString();
        bundle.putString("Address", provinceCenter + cityCenter + strAddress);
        bundle.putDouble("lat", geoPointCenter.getLatitude());
        bundle.putDouble("lon", geoPointCenter.getLongitude());
        intent.putExtras(bundle);
    }

    /**
     * Shared by community and building modes. The type extra follows the active keyword: 小区 gives
     * 普通住宅, 大厦 gives 大厦, and anything else an empty string.
     */
    public void returnCommunity() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        setResult(RESULT_OK, intent);
        // The one entry of the selection area, which enables OK, whichever category is shown now.
        MapLocation mapLocation = (MapLocation) adapterSelectList.getItem(0);
        bundle.putString("Community", mapLocation.name);
        bundle.putString("Address", mapLocation.address);
        bundle.putDouble("lat", mapLocation.lat);
        bundle.putDouble("lon", mapLocation.lon);
        if (mstrKey.equals("小区"))
            bundle.putString("type", "普通住宅");
        else if (mstrKey.equals("大厦"))
            bundle.putString("type", "大厦");
        else
            bundle.putString("type", "");
        intent.putExtras(bundle);
    }

    public void returnSchool() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        setResult(RESULT_OK, intent);
        // School, surrounding and metro results return the names of all selected entries as one
        // string from getAllDataName, with no coordinates.
        bundle.putString("School", adapterSelectList.getAllDataName());
        intent.putExtras(bundle);

    }

    public void returnSurrounding() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        setResult(RESULT_OK, intent);
        bundle.putString("Surrounding", adapterSelectList.getAllDataName());
        intent.putExtras(bundle);

    }

    public void returnMetro() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        setResult(RESULT_OK, intent);
        bundle.putString("Metro", adapterSelectList.getAllDataName());
        intent.putExtras(bundle);
    }

    @Override
    public void onClick(View v) {
        // OK writes the result for the current mode and then finishes. Browse mode hides OK, and
        // any mode not listed finishes without writing a result. Back finishes with no result.
        switch (v.getId()) {
            case R.id.btn_ok:
                if (nSelectType == MainActivity.SELECT_TYPE_STREET) {
                    returnStreet();
                } else if (nSelectType == MainActivity.SELECT_TYPE_ADDRESS) {
                    returnAddress();
                } else if (nSelectType == MainActivity.SELECT_TYPE_COMMUNITY) {
                    returnCommunity();
                } else if (nSelectType == MainActivity.SELECT_TYPE_BUILDING) {
                    returnCommunity();
                } else if (nSelectType == MainActivity.SELECT_TYPE_SCHOOL) {
                    returnSchool();
                } else if (nSelectType == MainActivity.SELECT_TYPE_SURROUNDING) {
                    returnSurrounding();
                } else if (nSelectType == MainActivity.SELECT_TYPE_METRO) {
                    returnMetro();
                }
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_message:
                Intent intentTalk = new Intent(this, TalkSenderActivity.class);
                startActivity(intentTalk);
                break;
            case R.id.tv_add:
                locationToSelection();
                break;
            case R.id.tv_del:
                selectionDelete();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching and clearing mapView is what the null checks in the network callbacks,
        // handleSearchNearbyKeyRsp and addMarker rely on to drop late responses.
        super.onDestroy();
        if (mapView != null) {
            mapView.onDetach();
            mapView = null;
        }
    }

    @Override
    protected void onPause() {
        // The map view needs the activity's pause and resume forwarded to it. It is paused before
        // super.onPause and resumed after super.onResume.
        mapView.onPause();  // 暂停地图的绘制
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume(); //恢复地图的绘制

        // Passes the message icon to MainActivity.instance.setWebSocketParam, with null as the
        // first argument, on every resume.
        ImageView ivTalk = findViewById(R.id.iv_message);
        MainActivity.instance.setWebSocketParam(null, ivTalk);
    }

}

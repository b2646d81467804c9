/*
 * Shows house search results for one city, either as a plain paged list or over an osmdroid map,
 * and lets the user narrow them with keyword, category, area, price, layout and extra filters.
 * Each filter group holds "label:value" strings. conditionCollect merges the groups into
 * conditionList, showCondition draws them as removable chips, and startConditionSearch joins them
 * into one space-separated string sent with OkHttp. Network callbacks post back to the main
 * looper, where the parse methods rebuild or extend the list adapter and, in map mode, draw
 * community or county labels. Map pans, zooms and label taps feed back into geoPointCenter and the
 * area conditions, which start the next search, while shared data such as categories, location and
 * counts is read from MainActivity.instance.
 */
package com.example.haoduofang.ui.search;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.example.haoduofang.NetGetGeography;
import com.example.haoduofang.NetGetTianditu;
import com.example.haoduofang.R;
import com.example.haoduofang.horizontalRV.HorizontalRecyclerViewAdapter;
import com.example.haoduofang.ui.chat.TalkSenderActivity;
import com.example.haoduofang.ui.map.CenterCircleOverlay;
import com.example.haoduofang.ui.map.CircleTextOverlay;
import com.example.haoduofang.ui.map.TextOverlay;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.example.haoduofang.ui.pojo.Category;
import com.example.haoduofang.ui.pojo.CommunityHouse;
import com.example.haoduofang.ui.pojo.IconTitle;
import com.example.haoduofang.ui.pojo.MapLocation;
import com.example.haoduofang.ui.pojo.Metro;
import com.example.haoduofang.util.FormatUtil;
import com.example.haoduofang.util.GeoPointUtil;
import com.example.haoduofang.util.MapViewUtil;
import com.example.haoduofang.util.ParseResult;
import com.example.haoduofang.util.ScreenUtils;
import com.example.haoduofang.util.UrlUtil;
import com.example.haoduofang.util.ViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

/**
 * Implements OnClickListener so that one onClick switch serves the back, message, search-icon,
 * search-button and five filter buttons registered in onCreate.
 */
public class SearchResultActivity extends AppCompatActivity implements View.OnClickListener {
    EditText etSearchname;
    GridLayout glConditionList;
    LinearLayout llSelectType;
    Button btnCategory,btnArea,btnPrice,btnLayout,btnMore;
    MapView mapView;
    private LinearLayout bottomSheet;
    LinearLayout llDragIcon;
    double mLatitudeCommunity;
    double mLongitudeCommunity;
    String strAddress;     // 地址
    String strPoi;         // 标签
    String provinceCenter;  // 中心点 省
    String cityCenter;      // 中心点 市
    String countyCenter;    // 中心点 县
    GeoPoint geoPointCenter;
    GeoPoint geoCurrentLocationPoint;
    /**
     * Id of the filter button whose popup has just been dismissed. While it matches, the next tap
     * on that same button is swallowed once by onButton_selecttype, and enableListTimer resets it
     * to 0 after 300 ms.
     */
    int nCurrentBtnId;
    String searchname ;
    int renttypeid ;
    /**
     * prevRenttypeid and strPrevSearchStr remember the last map search, so startConditionSearch
     * can skip a repeat request when neither the condition string nor the rent type has changed.
     */
    int prevRenttypeid = 0;
    String strPrevSearchStr = "";
    int housetypeid ;
    String searchCommunity;
    String searchmetro;
    String searchstreet;
    SearchResultListAdapter adapter ;


    private static final String TAG = "SearchResultActivity";

    /**
     * Each filter group holds strings of the form label:value or label:value:extra. The label
     * before the first colon is what showCondition and OnButton_startconditionsearch key on, and
     * conditionCollect always merges the groups in the order they are declared here.
     */
    List<String> keyConditionList = new ArrayList<>();
    List<String> housetypeConditionList = new ArrayList<>();
    List<String> areaConditionList = new ArrayList<>();
    List<String> priceConditionList = new ArrayList<>();
    List<String> layoutConditionList = new ArrayList<>();
    List<String> moreConditionList = new ArrayList<>();
    /**
     * Merged snapshot of all six groups, replaced by a new list in each conditionCollect call.
     * Chip views use their index in it as their id, so it has to be rebuilt after any group
     * changes and before showCondition runs.
     */
    List<String> conditionList;
    ListView lvSearchResultList;
    List<ArticleBaseInfo> articleBaseInfoList;
    List<Metro> metroCurrentCityList;  // 指定城市 所有地铁信息
    List<Category> areaCureentCityList;  // 指定城市 所有区县信息
    List<Category> streetCureentCityList;  // 指定城市 指定区县 的街道信息
    private static final int SEARCY_BY_NOMAP = 1;
    private static final int SEARCY_BY_INMAP = 2;
    private static final int SEARCY_BY_COMMUNITY = 3;   //小区搜索
    /**
     * Starts at 0 and stays 0 when the intent carries a keyword. Every check in this class
     * compares only against SEARCY_BY_INMAP or SEARCY_BY_COMMUNITY, so 0 and SEARCY_BY_NOMAP
     * follow the same plain list path.
     */
    int     mSearchType;
    List<String>    rentTypeNameList;
    List<IconTitle> dataRentType;
    RecyclerView rvRentType;
    HorizontalRecyclerViewAdapter adapterRentType;
    /**
     * Tracks whether llConditions is currently shown, so showHideRunnable only touches the view,
     * and only jumps back to row 0, on a real change of state.
     */
    boolean isAVisible = false;
    Handler     handler = new Handler();
    /**
     * mFirstVisibleItem holds the first visible row from the latest onScroll that had rows. Both
     * showHideRunnable and the idle-state handler read it.
     */
    int mFirstVisibleItem = -1;
    int  lastFirstVisibleItem = -1;
    /**
     * Set true by OnButton_startconditionsearch in map mode. The next county or community result
     * recentres and zooms the map once and then clears it, so later results that come from panning
     * keep the user's view.
     */
    boolean     bNeedChangeCenter = true;   // 确定是否需要改变中心坐标
    String  strSelectedCountyName = "";     // 选择的县名
    private int     lastZoomLevel;          // 记录最终地图的比例尺
    CenterCircleOverlay circleCenterOverlay;
    Marker              markerSelect;
    private Handler handlerSrcoll = new Handler();
    private Runnable updateMapCenterRunnable; // 更新地图中心点
    private Runnable zoomRunnable;
    private MapListener mapListener;
    /**
     * textOverlayRedraw adds to textOverlayList and mCommunityHouseList together, one label per
     * community name that mCommunityHouseList does not already hold.
     */
    List<TextOverlay> textOverlayList = new ArrayList<>();
    List<CircleTextOverlay> circleTextOverlayList = new ArrayList<>();
    /**
     * isSheetVisible follows the slide animations of bottomSheet. isMapViewVisible is false only
     * while the floating icon has expanded the sheet over a hidden map, and hideBottomSheet undoes
     * that step before it hides anything.
     */
    private boolean isSheetVisible = false;
    private boolean isMapViewVisible = true;
    private float initialTouchY;
    List<CommunityHouse> mCommunityHouseList = new ArrayList<>();
    private boolean isListViewAtTop = false;
    /**
     * Because it starts true and is set again by each nearby search, the first scroll-driven
     * recentre after either event skips its own search, since a search is already running.
     */
    boolean     bBeginInMap = true;                 // 确认是不是刚从Main进入的范围搜索
    boolean     bCurrentShowCommunity = true;       // 确认当前显示的是小区名还是区域名
    String      strSelectedCommunityName;           // 小区名
    /**
     * When true, parseSearchResult replaces the adapter with the new rows. loadMoreData clears it
     * before requesting a page so that the rows are appended instead.
     */
    boolean     bNeedClearOldData = true;           // 是condition搜索或者清空上次数据
    boolean     isLoadingMore = false;              // 防止多次loadMoreData,直到调用loadMoreData才能进行下一次
    private Handler handlerZoom = new Handler();
    /**
     * Page number sent with each request, starting at 1. OnButton_startconditionsearch resets it
     * to 1 and loadMoreData raises it by one per page.
     */
    long        pageNum = 1;
    /**
     * Millisecond timestamps that limit loadMoreData to one request every 2 s and the end-of-list
     * toast to one every 3 s.
     */
    long        lastLoadMoreTime = 0;
    long        toastLastItemTime = 0;
    /**
     * Estimated pixel offset from the previous onScroll. A larger new estimate means the user is
     * moving down the list, which is the only direction that loads more rows.
     */
    private int lastScrollY = 0;
    public int realTotal = 0;   // 真实房源数量
    /**
     * Set by parseSearchResult when MainActivity.instance.nTotalHouseCount is no greater than
     * realTotal, and reset by every startConditionSearch.
     */
    boolean     bIsLastpage = false;

    /**
     * Posted 300 ms after the last onScroll, so the conditions bar changes only once the list has
     * settled rather than on every scroll callback. When the bar reappears, setSelection(0) also
     * returns the list to its first row.
     */
    private final Runnable showHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFirstVisibleItem == 0) {
                if (!isAVisible) {
                    llConditions.setVisibility(View.VISIBLE);
                    lvSearchResultList.setSelection(0);
                    isAVisible = true;
                }
            } else {
                if (isAVisible) {
                    llConditions.setVisibility(View.GONE);
                    isAVisible = false;
                }
            }
        }
    };
    /**
     * Bar holding the chip grid. It is hidden while the list is scrolled away from its first row
     * and shown again at the top or whenever a filter popup applies a selection.
     */
    LinearLayout llConditions;  // 存放查询的条件


    /**
     * Reads the intent extras, fills in defaults, chooses the search type, wires the views and
     * then calls startSearch once. The order matters because conditionCollect and the map setup
     * read fields filled in above them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_search_result);
        if (!MainActivity.instance.supportChat) {
            findViewById(R.id.iv_message).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.main).setBackground(
                ContextCompat.getDrawable(this, R.drawable.gradient_background));

        // Missing strings come back as null and are replaced by empty strings just below, so the
        // later isEmpty checks never see null.
        Bundle bundle = getIntent().getExtras();
        searchname = bundle.getString("searchname");
        renttypeid = bundle.getInt("renttypeid");
        housetypeid = bundle.getInt("housetypeid");
        searchmetro = bundle.getString("searchmetro");
        searchstreet = bundle.getString("searchstreet");
        mLatitudeCommunity = bundle.getDouble("lat");
        mLongitudeCommunity = bundle.getDouble("lon");
        cityCenter = bundle.getString("city");
        searchCommunity = bundle.getString("community");
        boolean findInMap =  bundle.getBoolean("FindInMap");

        if(searchname == null){
            searchname = "";
        }
        if(searchCommunity == null){
            searchCommunity = "";
        }
        if(searchmetro == null){
            searchmetro = "";
        }
        if(searchstreet == null){
            searchstreet = "";
        }
        // A rent type of 0, as returned when the extra is absent, falls back to the id of the
        // first top-level category.
        if(renttypeid == 0){
            renttypeid = (int) MainActivity.instance.categoryOneList.get(0).categoryid;
        }
        // A missing city falls back to MainActivity's current city, which the community check
        // below and every request then use.
        if(cityCenter == null){
            cityCenter = MainActivity.instance.getCityName();
        }

        // 初始化 预选择项
        if(!searchmetro.isEmpty()){
            // The intent separates line and station with '-'. Turning that into ':' makes
            // "地铁:line:station" split into three parts in OnButton_startconditionsearch, so the
            // station lands in areaIdList.
            searchmetro = searchmetro.replaceAll("-",":");
            areaConditionList.add("地铁:" + searchmetro);
        }
        if(!searchstreet.isEmpty()){
            // Same conversion for county and street, giving "区县:county:street", whose third part
            // becomes the street passed to centerToCountyNameAndSearch.
            searchstreet = searchstreet.replaceAll("-",":");
            areaConditionList.add("区县:" + searchstreet);
        }

        // Branch order sets the priority: keyword, then FindInMap, then city plus community, then
        // plain list. A keyword search leaves mSearchType at its default 0.
        if(!searchname.isEmpty()){
            keyConditionList = new ArrayList<>();
            keyConditionList.add("关键字:" + searchname);
        }else if(findInMap){
            mSearchType = SEARCY_BY_INMAP;
        }else if(!cityCenter.isEmpty() && !searchCommunity.isEmpty()){
            mSearchType = SEARCY_BY_COMMUNITY;
        }else{
            mSearchType = SEARCY_BY_NOMAP;
        }

        // 拷贝地铁、区县和街道列表
        if(MainActivity.instance.metroList != null){
            // New lists are built from MainActivity's lists, and metroCurrentCityList stays null
            // when MainActivity has none. popupWindow_SelectArea checks for that before it offers
            // a metro tab.
            metroCurrentCityList = new ArrayList<>(MainActivity.instance.metroList);
        }
        areaCureentCityList = new ArrayList<>(MainActivity.instance.mycityAreaList);
        streetCureentCityList = new ArrayList<>(MainActivity.instance.streetAllList);

        lvSearchResultList = findViewById(R.id.lv_searchresultlist);
        llSelectType = findViewById(R.id.ll_showtype);
        // 添加关键字
        etSearchname = findViewById(R.id.et_searchname);
        glConditionList = findViewById(R.id.gl_conditionlist);
        // This first setText runs before the watcher below is attached, so it does not rebuild
        // keyConditionList.
        etSearchname.setText(searchname);

        etSearchname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!etSearchname.isEnabled()){
                    // 防止 小区搜索 也触发 afterTextChanged 函数
                    return;
                }
                // Each edit rebuilds the keyword group from scratch, so it holds at most one
                // entry, and whitespace-only text counts as no keyword. Typing alone only
                // refreshes the chips; a search waits for an IME action, the search icon or the
                // search button.
                searchname = s.toString();
                if(searchname.isBlank()){
                    searchname = "";
                }
                keyConditionList = new ArrayList<>();
                if(!searchname.isEmpty()){
                    keyConditionList.add("关键字:" + searchname);
                }
                conditionCollect();
                showCondition();
            }
        });
        // The search reads keyConditionList, which the watcher above has already kept in step with
        // the text, so the typed words are included without reading the field again.
        etSearchname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 判断actionId是否为确定键
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_GO||
                        actionId == EditorInfo.IME_ACTION_DONE
                        ) {
                    // 处理回车事件
                    OnButton_startconditionsearch();
                    // 返回true表示事件已经被处理
                    return true;
                }
                // 返回false表示事件未被处理
                return false;
            }
        });
        // The empty-result notice starts hidden. In list mode parseSearchResult shows it whenever
        // the merged result list is empty.
        View viewNosearchresult = findViewById(R.id.tv_nosearchresult);
        viewNosearchresult.setVisibility(View.GONE);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.btn_startconditionsearch).setOnClickListener(this);
        findViewById(R.id.iv_message).setOnClickListener(this);

        rvRentType = findViewById(R.id.rv_rent_type);
        // initRentType needs rvRentType assigned and renttypeid resolved, and both are done above.
        initRentType();

        btnCategory = findViewById(R.id.btn_category);
        btnArea = findViewById(R.id.btn_area);
        btnPrice = findViewById(R.id.btn_price);
        btnLayout = findViewById(R.id.btn_layout);
        btnMore = findViewById(R.id.btn_more);
        btnCategory.setOnClickListener(this);
        btnArea.setOnClickListener(this);
        btnPrice.setOnClickListener(this);
        btnLayout.setOnClickListener(this);
        btnMore.setOnClickListener(this);

        // Loads osmdroid's configuration from the default shared preferences before the map view
        // is looked up and initialised.
        Configuration.getInstance().load(SearchResultActivity.this, PreferenceManager.getDefaultSharedPreferences(SearchResultActivity.this));
        mapView = findViewById(R.id.mapview_info);
        bottomSheet = findViewById(R.id.bottom_sheet);
        bottomSheet.setVisibility(View.GONE);
        llDragIcon = findViewById(R.id.ll_drag_icon);
        // Consumes every touch on the drag handle, and only a finger lift acts. Because it toggles
        // only while the sheet is visible, the handle can hide the sheet but never show it.
        llDragIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if(bottomSheet.getVisibility() == View.VISIBLE){
                            toggleBottomSheet();
                        }
                        break;
                }
                return true;
            }
        });

        // The extras give 0.0 for absent coordinates, so without them the centre is (0, 0) until a
        // map search, geocode or county result moves it.
        geoPointCenter = new GeoPoint(mLatitudeCommunity,mLongitudeCommunity);

        // 固定搜索内容
        etSearchname.setText(searchname);

        // Resets conditionList before collecting, because the setText just above may already have
        // rebuilt it through the watcher.
        conditionList = new ArrayList<>();   // 存放查询的条件
        llConditions = findViewById(R.id.ll_conditions);
        conditionCollect();
        showCondition();
        // Installs the list's scroll and touch handlers. In map mode list_setOnTouchListener later
        // replaces this touch handler, leaving only the scroll-based paging from here.
        lvType2_listen_scrool();

        if(mSearchType == SEARCY_BY_INMAP){
            // 搜索附近则直接到地图
            renttypeid = 1;
            // Map searches are forced to rent type id 1 and start with a 1000 m radius. This entry
            // joins conditionList at the next conditionCollect, which handleGegocodeResult runs
            // after the first reverse geocode, unless a different city clears the area list first.
            areaConditionList.add("附近:1000米内");
            // Centres the map on the intent coordinates at MainActivity's starting zoom before any
            // overlay is added.
            MapViewUtil.initMapView(SearchResultActivity.this, mapView, geoPointCenter, MainActivity.MAP_START_ZOOM);
            drawFloatingIcon();
            MapViewUtil.drawIconInMap(SearchResultActivity.this, mapView, geoCurrentLocationPoint,
                    R.drawable.tiandidu, ViewUtil.dp2px(SearchResultActivity.this, 0),"");

            // The current-location marker is drawn here only when MainActivity already holds a
            // non-zero fix. Otherwise setLocation draws it when the first fix arrives.
            if(MainActivity.instance.mCurrentLocationInfo != null && MainActivity.instance.mCurrentLocationInfo.lat != 0.0d) {
                geoCurrentLocationPoint = new GeoPoint(MainActivity.instance.mCurrentLocationInfo.lat, MainActivity.instance.mCurrentLocationInfo.lon);
                MapViewUtil.drawIconInMap(SearchResultActivity.this, mapView, geoCurrentLocationPoint,
                        R.drawable.center_to, ViewUtil.dp2px(SearchResultActivity.this, 170), "我的位置");
            }
            list_setOnTouchListener();

            // Map mode hides the keyword bar and starts with the sheet hidden. Results slide the
            // sheet up through showBottomSheet.
            mapView.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_searchname).setVisibility(View.GONE);
            bottomSheet.setVisibility(View.GONE);
            llConditions.setVisibility(View.VISIBLE);
            viewNosearchresult.setVisibility(View.GONE);
        }else if(mSearchType == SEARCY_BY_COMMUNITY){
            // Community mode shows only the list and removes the area filter, the search icon and
            // the chip bar. Disabling the field before setText keeps the watcher from turning the
            // "city community" label into a keyword.
            mapView.setVisibility(View.GONE);
            bottomSheet.setVisibility(View.VISIBLE);
            llDragIcon.setVisibility(View.GONE);
            findViewById(R.id.btn_area).setVisibility(View.GONE);
            findViewById(R.id.iv_search).setVisibility(View.GONE);
            findViewById(R.id.ll_conditions).setVisibility(View.GONE);  // 隐藏当前搜索条件
            // 固定不可编辑状态
            etSearchname.setEnabled(false);
            etSearchname.setText(cityCenter + " " + searchCommunity);
        }else{
            // List mode adds a house-type chip for the intent's housetypeid when MainActivity maps
            // it to a non-empty name, then collects again so the first request includes it.
            mapView.setVisibility(View.GONE);
            bottomSheet.setVisibility(View.VISIBLE);
            llDragIcon.setVisibility(View.GONE);
            viewNosearchresult.setVisibility(View.GONE);
            String strhousetype = MainActivity.instance.getHousetype(housetypeid);
            if(!strhousetype.isEmpty()){
                housetypeConditionList.add("房产类型:" + strhousetype);
            }
            conditionCollect();
            showCondition();
        }
        // Runs only after all conditions are in place. In map mode the first query waits for a
        // reverse geocode, while the other modes query at once.
        startSearch();

        // Pads the root view by the system-bar insets, which edge-to-edge drawing, enabled at the
        // top of onCreate, would otherwise draw under.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // 地图搜索时开始定位
        if (mSearchType == SEARCY_BY_INMAP) {
            // Location is started only for map searches, after the map and the first search have
            // been set up.
            MainActivity.instance.initLocation(this);
        }
    }

    /**
     * On each finger-down it hides the soft keyboard when ViewUtil judges that the touch falls
     * outside the focused input, then dispatches as usual. Other actions go to the window first
     * and fall back to onTouchEvent when nothing consumes them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (ViewUtil.isShouldHideInput(view, ev)) {
                InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            return super.dispatchTouchEvent(ev);
        }

        if(getWindow().superDispatchTouchEvent(ev)){
            return true;
        }
        return onTouchEvent(ev);
    }


    @Override
    // 续 MainActivity 中 initLocation 方法
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Closes MainActivity's rationale dialog first, whatever the result, and then handles only
        // the location request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(MainActivity.instance.explanationDialog != null){
            MainActivity.instance.explanationDialog.dismiss();
            MainActivity.instance.explanationDialog = null;
        }
        if (requestCode == MainActivity.PERMISSION_LOCATION_CODE) { // Local Request Code
            Log.v(TAG, "PermissionsResult: ...");
            // An empty grant array counts as a refusal, as does a denial. A refusal is stored
            // through saveLocationIsRefuse with the flag "1".
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Log.v(TAG, "PermissionsResult: Granded");
                // startLocation can still throw SecurityException; it is printed, and the map then
                // simply gets no fix.
                try {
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
    // 初始化租售类型列表
    public void initRentType() {
        // One IconTitle per top-level category, carrying its list index, so adapter positions
        // match positions in categoryOneList.
        dataRentType = new ArrayList<>();
        rentTypeNameList = new ArrayList<>();

        for (int i = 0;i < MainActivity.instance.categoryOneList.size(); i++){
            dataRentType.add(new IconTitle(0,MainActivity.instance.categoryOneList.get(i).name,i));
        }
        // 初始化 Adapter
        adapterRentType = new HorizontalRecyclerViewAdapter(this, dataRentType);
        adapterRentType.setIsRentType(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvRentType.setLayoutManager(layoutManager);
        rvRentType.setAdapter(adapterRentType);
        // Preselects the tab whose categoryid equals renttypeid and scrolls to it. If none
        // matches, no tab is highlighted and no scroll happens.
        for(int i = 0; i <  MainActivity.instance.categoryOneList.size(); i++){
            // 光标选择（初始化）
            if (MainActivity.instance.categoryOneList.get(i).categoryid == renttypeid){
                adapterRentType.setSelectedPos(i);
                showRenttype(i);
                break;
            }
        }
        // 设置点击事件
        adapterRentType.setItemClickListener(new HorizontalRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // renttypeid is resolved from the selected tab's title through MainActivity. The
                // chips are then rebuilt and a fresh search starts before the strip repaints its
                // highlight and scrolls.
                adapterRentType.setSelectedPos(position);
                renttypeid = MainActivity.instance.getRenttypeId(adapterRentType.getSelectedItemTitle());
                // 开始搜索
                conditionCollect();
                showCondition();
                OnButton_startconditionsearch();
                adapterRentType.notifyDataSetChanged();
                showRenttype(position);
            }
        });
    }
    // 自动使指定index可见
    public void showRenttype(int index){
        // 思路：先移动位置（可能造成半个item，再微动位置即可）
        rvRentType.scrollToPosition(index);
        // findViewByPosition returns null when the item has not been laid out yet, for example
        // just after scrollToPosition. In that case only the plain scroll happens.
        LinearLayoutManager layoutManager = (LinearLayoutManager) rvRentType.getLayoutManager();
        View targetItemView = layoutManager.findViewByPosition(index);
        if (targetItemView != null) {
            int itemLeft = targetItemView.getLeft();
            int itemWidth = targetItemView.getWidth();
            int recyclerViewWidth = rvRentType.getWidth();

            // 滚动 RecyclerView，使该项居中
            layoutManager.scrollToPositionWithOffset(index, recyclerViewWidth / 2 - (itemLeft + itemWidth / 2));
            rvRentType.smoothScrollToPosition(index);
        }
    }


    // 在地图中标出当前用户位置
    public void setLocation(Location location) {
        // A null location is ignored. Only the first fix draws the 我的位置 icon; later fixes just
        // move geoCurrentLocationPoint, which clickIconInMap uses. Every fix also asks
        // NetGetTianditu for the county at that position.
        if(location != null){
            if(geoCurrentLocationPoint == null) {
                geoCurrentLocationPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
                MapViewUtil.drawIconInMap(SearchResultActivity.this, mapView, geoCurrentLocationPoint,
                        R.drawable.center_to, ViewUtil.dp2px(SearchResultActivity.this, 170), "我的位置");
            }else {
                geoCurrentLocationPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
            }
            NetGetTianditu.net_sendGetCountyByLatLon(MainActivity.instance, location.getLatitude(), location.getLongitude(), false);
        }
    }

    // 点击地图中的图标
    public void clickIconInMap(GeoPoint geoPoint,String keyword){
        // The 我的位置 icon recentres on the latest fix rather than on the tapped point. Clearing the
        // area list first is what lets searchToMyLocationNear2km pass its empty-list check and
        // start a 2000 m search.
        if(keyword.equals("我的位置")){
            // 切换搜索范围
            if(changeMapCenter(geoCurrentLocationPoint)) {
                clear_areaConditionList();
                searchToMyLocationNear2km(geoCurrentLocationPoint);
            }
        }else{
            // 切换搜索范围
            if(changeMapCenter(geoPoint)) {
                clear_areaConditionList();
                searchToMyLocationNear2km(geoPoint);
            }
        }
    }


    // 监听列表滑动
    public void lvType2_listen_scrool(){
        // A drag that reaches the bottom, where canScrollVertically(1) is false, asks for the next
        // page with the last row already visible. Returning false leaves the ListView to scroll
        // normally.
        lvSearchResultList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // 判断是否滚动到底部
                    if (!lvSearchResultList.canScrollVertically(1)) {
                        // 滚动到底部
                        loadMoreData(true);
                    }
                }
                return false;
            }
        });
        lvSearchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // When scrolling stops, the bar is set at once from mFirstVisibleItem without
                // waiting for showHideRunnable. requestLayout lets the list measure itself again
                // after the bar's visibility changes.
                if (scrollState == SCROLL_STATE_IDLE) {

                    if (mFirstVisibleItem == 0) {
                        // 显示列表项
                        llConditions.setVisibility(View.VISIBLE);
                    } else {
                        // 隐藏列表项
                        llConditions.setVisibility(View.GONE);
                    }

                    // 确保ListView的布局被正确更新
                    lvSearchResultList.requestLayout();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // firstVisibleItem是当前能看见的第一个列表项ID（从0开始）
                // visibleItemCount是当前能看见的列表项个数（小半个也算）
                // totalItemCount是列表项共数
                if (totalItemCount > 0) {
                    // Callbacks for an empty list are ignored, so mFirstVisibleItem keeps its last
                    // value while the adapter has no rows.
                    mFirstVisibleItem = firstVisibleItem;
                    // 取消上一个延迟任务
                    handler.removeCallbacks(showHideRunnable);

                    // 启动新的延迟任务
                    handler.postDelayed(showHideRunnable, 300);
                    lastFirstVisibleItem = firstVisibleItem;
                    // lastVisibleItem is one past the last visible row. With first 20 and 6
                    // visible it is 26, and with 40 rows 14 remain, which is within the 15-row
                    // margin that starts preloading.
                    int lastVisibleItem = firstVisibleItem + visibleItemCount;
                    if (totalItemCount - lastVisibleItem <= 15) {
                        int scrollY = 0;
                        if(view.getChildAt(0) == null){
                            scrollY = 0;
                        }else{
                            // The offset estimate assumes all rows share the first row's height.
                            // First visible row 4, row height 200 and top -50 give 50 + 800 = 850
                            // px.
                            scrollY = -view.getChildAt(0).getTop() + firstVisibleItem * view.getChildAt(0).getHeight();
                        }
                        // Only downward movement loads. The flag tells loadMoreData whether the
                        // last row is already on screen, which decides whether it may toast the
                        // end of the list.
                        if (scrollY > lastScrollY) {
                            // 滚动到最后一行
                            loadMoreData(lastVisibleItem == totalItemCount);
                        }
                        lastScrollY = scrollY;
                    }
                }
            }
        });
    }

    // 加载更多
    // lastIsUndraged 表示最后一项已可见
    public void loadMoreData(boolean lastIsUndraged) {

        // There is nothing to page until a result has built an adapter with at least one row.
        if(adapter == null){
            return;
        }
        List<ArticleBaseInfo> tempList = adapter.getArticleBaseInfos();
        if(tempList == null || tempList.isEmpty()){
            return;
        }

        // 广告也算，小于30不处理
        if(realTotal < MainActivity.MAX_COUNT_PER_PAGE || bIsLastpage) {
            if(lastIsUndraged) {
                if(System.currentTimeMillis() - toastLastItemTime > 3000) {
                    toastLastItemTime = System.currentTimeMillis();
                    MainActivity.instance.showToastShort(this, "到底了");
                }
            }
            return;
        }

        // 检查是否正在加载数据，如果是则不执行操作
        if (isLoadingMore) {
            return;
        }

        // isLoadingMore blocks overlapping requests until the list request's callback clears it,
        // and the 2 s window also drops bursts of scroll callbacks.
        if(System.currentTimeMillis() - lastLoadMoreTime > 2 * 1000){
            pageNum += 1;
            lastLoadMoreTime = System.currentTimeMillis();

            isLoadingMore = true;
            // Clearing bNeedClearOldData before the search makes parseSearchResult append the next
            // page instead of replacing the list.
            bNeedClearOldData = false;

            Log.v(TAG, "loadMoreData");
            startConditionSearch();
        }
    }


    /**
     * Builds a new list on each call in a fixed group order. Putting the keyword first is what
     * lets showCondition treat chip 0 as the keyword.
     */
    public void conditionCollect(){
        conditionList = new ArrayList<>();
        conditionList.addAll(keyConditionList);
        conditionList.addAll(housetypeConditionList);
        conditionList.addAll(areaConditionList);
        conditionList.addAll(priceConditionList);
        conditionList.addAll(layoutConditionList);
        conditionList.addAll(moreConditionList);
    }

    /**
     * Tries the full "label:value" string against every group rather than tracking which group a
     * chip came from. Clearing the keyword also empties the text field, whose watcher then
     * rebuilds keyConditionList and the chips while the field is enabled.
     */
    public void removeConditionByName(String string){
        int nIndex = keyConditionList.indexOf(string);
        if(nIndex != -1){
            keyConditionList.remove(nIndex);
            searchname = "";
            EditText et = findViewById(R.id.et_searchname);
            et.setText("");
        }
        housetypeConditionList.remove(string);
        areaConditionList.remove(string);
        priceConditionList.remove(string);
        layoutConditionList.remove(string);
        moreConditionList.remove(string);
    }

    /**
     * Rebuilds the chip grid from conditionList. The label before the first colon is dropped
     * except for parking, floor and lift entries, so "附近:2000米内" shows as "2000米内" while a "楼层:"
     * entry keeps its label, and 街道 is cut from every chip.
     */
    public void showCondition(){
        List<String> showConditionList = new ArrayList<>();
        for(int i = 0; i < conditionList.size(); i++){
            // 去掉冒号前的类别名
            String str = conditionList.get(i);
            if(!str.contains("车位:") && !str.contains("楼层:") && !str.contains("电梯:")){
                int index = str.indexOf(":");
                if (index != -1) {
                    str = str.substring(index + 1);
                }
            }
            // 去掉 "街道"  太长了
            str = str.replace("街道", "");
            showConditionList.add(str);
        }
        glConditionList.removeAllViews();
        // Five chips per row, each given a fifth of the screen width minus 15 px by setWidth
        // below.
        glConditionList.setColumnCount(5);
        int SCREEN_WIDTH = ScreenUtils.getScreenWidth(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                SCREEN_WIDTH / 5 - 14,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        for(int i = 0; i < showConditionList.size(); i++){
            View view = LayoutInflater.from(this).inflate(R.layout.item_textview_searchcondition, null);
            TextView textView = view.findViewById(R.id.tv_title); // 找到布局中的 TextView
            textView.setWidth(SCREEN_WIDTH / 5 - 15);
            textView.setText(showConditionList.get(i));
            // Chip 0 is the keyword whenever keyConditionList is non-empty, because
            // conditionCollect puts that group first.
            if(!keyConditionList.isEmpty() && i == 0){
                // 第一个如果是关键字，特殊处理，因为会影响查询
                textView.setTextColor(Color.WHITE);
                view.setBackgroundColor(0xFF299EFF);
            }
            // The id is the conditionList index plus 1, and the click handler subtracts 1 to find
            // its condition again.
            view.setId(i + 1);
            view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    // 1. 删除UI上的按钮
                    glConditionList.removeView(v);

                    // 2. 删除对应的条件
                    id = id - 1;
                    // The condition is removed from its group, then conditionList and the grid are
                    // rebuilt, so every remaining chip gets a fresh id before the new search runs.
                    String str = conditionList.get(id);
                    conditionList.remove(id);
                    removeConditionByName(str);
                    conditionCollect();
                    showCondition();

                    OnButton_startconditionsearch();
                }
            });
            glConditionList.addView(view);
        }
    }


    // 启动 无小区搜索
    public void startSearch() {
        // Map mode hands the query to the reverse-geocode callback, which sets the city and county
        // first. The community and plain modes query at once.
        if(mSearchType == SEARCY_BY_INMAP){
            // 通过GeoPoint反查地址，再执行startConditionSearch函数
            net_sendGetGeocode();
        }else if(mSearchType == SEARCY_BY_COMMUNITY){
            // 根据指定城市和小区名查找房产
            startConditionSearch();
        }else{
            startConditionSearch();
        }
    }
    // 设置 地铁信息
    public void setMetroCurrentCityList(List<Metro> list) {
        // Replaces the list outright by assignment. The next area popup builds its metro tab from
        // it.
        metroCurrentCityList = list;
    }


    /**
     * Builds a one-tab popup whose second level is 不限 followed by every second-level category with
     * a non-empty issuname, preselecting the current house-type chips.
     */
    public void popupWindow_SelectCategory(View v){
        // 创建并初始化 SelectListPopupWindow
        SelectListPopupWindow popupWindow = new SelectListPopupWindow(this,this);
        popupWindow.initSelectedList(housetypeConditionList);
        List<String> categoryTitle = new ArrayList<>(Arrays.asList(MainActivity.categoryTitleType));
        popupWindow.initType1(categoryTitle);
        HashMap<String, List<String>> categoryitems = new HashMap<>();

        List<String> houseType = new ArrayList<>();
        houseType.add("不限");
        for(int i = 0; i < MainActivity.instance.categoryTwoList.size(); i++){
            if(!MainActivity.instance.categoryTwoList.get(i).issuname.isEmpty()) {
                houseType.add(MainActivity.instance.categoryTwoList.get(i).name);
            }
        }
        categoryitems.put(MainActivity.categoryTitleType[0], houseType);
        popupWindow.initType2(categoryitems);
        popupWindow.createWindow();

        popupWindow.showPopup(v);
        // Runs on every dismiss, whether by OK or by touching outside. List clicks are blocked and
        // nCurrentBtnId is set to this button, so the tap that closed the popup cannot reopen it;
        // enableListTimer undoes both after 300 ms. Only an OK applies the selection and searches.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Until a first result has created the adapter, dismissing leaves the button arrow
                // and the click guard as they are.
                if(adapter == null){
                    return;
                }
                adapter.setClickable(false);
                // 设置定时器
                enableListTimer();

                nCurrentBtnId = R.id.btn_category;

                // 恢复按钮样式
                String currentText = btnCategory.getText().toString();
                btnCategory.setTextColor(Color.BLACK);
                String newText = currentText.replaceAll("▲", "▼");  // 将向上换成下三角
                btnCategory.setText(newText);

                if(popupWindow.bClickOK){
                    adapter.setClickable(true);
                    nCurrentBtnId = 0;
                    clearDownCharClick(0);
                    SelectCategory_OK(popupWindow);

                    OnButton_startconditionsearch();
                }
            }
        });
    }
    public void SelectCategory_OK(SelectListPopupWindow popupWindow){
        housetypeConditionList = new ArrayList<>(popupWindow.mSelectedList);
        // housetypeid comes from the popup's chosen second-level name. startConditionSearch resets
        // it to 0 whenever the house-type chip list ends up empty.
        housetypeid = MainActivity.instance.getHousetypeId(popupWindow.selectType2Name);
        conditionCollect();
        showCondition();
    }

    /**
     * Sale prices: a single tab titled sellAllPriceType[0] listing allpriceType, seeded with the
     * current price chips.
     */
    public void popupWindow_SelectPrice_Sell(View v){
        SelectListPopupWindow popupWindow = new SelectListPopupWindow(this,this);
        popupWindow.initSelectedList(priceConditionList);
        List<String> categoryTitle = new ArrayList<>(Arrays.asList(MainActivity.sellAllPriceType));
        popupWindow.initType1(categoryTitle);
        HashMap<String, List<String>> categoryitems = new HashMap<>();
        List<String> houseType = new ArrayList<>(Arrays.asList(MainActivity.allpriceType));
        categoryitems.put(MainActivity.sellAllPriceType[0], houseType);
        popupWindow.initType2(categoryitems);
        popupWindow.createWindow();

        popupWindow.showPopup(v);
        // Same dismiss flow as the category popup, bound to the price button.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(adapter == null){
                    return;
                }
                adapter.setClickable(false);
                // 设置定时器
                enableListTimer();

                nCurrentBtnId = R.id.btn_price;

                // 恢复按钮样式
                String currentText = btnPrice.getText().toString();
                btnPrice.setTextColor(Color.BLACK);
                String newText = currentText.replaceAll("▲", "▼");  // 将向上换成下三角
                btnPrice.setText(newText);

                if(popupWindow.bClickOK){
                    adapter.setClickable(true);
                    nCurrentBtnId = 0;
                    clearDownCharClick(0);
                    SelectPrice_Sell_OK(popupWindow);

                    OnButton_startconditionsearch();
                }
            }
        });
    }
    /**
     * Rent and sale share priceConditionList, so after a rent-type switch a chip built from the
     * other list stays until the user changes it.
     */
    public void SelectPrice_Sell_OK(SelectListPopupWindow popupWindow){
        priceConditionList = new ArrayList<>(popupWindow.mSelectedList);
        conditionCollect();
        showCondition();
    }

    /**
     * Rent prices: a single tab titled rentMonthPriceType[0] listing rentpriceType, seeded with
     * the current price chips.
     */
    public void popupWindow_SelectPrice_Rent(View v){
        SelectListPopupWindow popupWindow = new SelectListPopupWindow(this,this);
        popupWindow.initSelectedList(priceConditionList);
        List<String> categoryTitle = new ArrayList<>(Arrays.asList(MainActivity.rentMonthPriceType));
        popupWindow.initType1(categoryTitle);
        HashMap<String, List<String>> categoryitems = new HashMap<>();
        List<String> houseType = new ArrayList<>(Arrays.asList(MainActivity.rentpriceType));
        categoryitems.put(MainActivity.rentMonthPriceType[0], houseType);
        popupWindow.initType2(categoryitems);
        popupWindow.createWindow();

        popupWindow.showPopup(v);
        // Same dismiss flow as the sale-price popup. Both set nCurrentBtnId to btn_price.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(adapter == null){
                    return;
                }
                adapter.setClickable(false);
                // 设置定时器
                enableListTimer();

                nCurrentBtnId = R.id.btn_price;

                // 恢复按钮样式
                String currentText = btnPrice.getText().toString();
                btnPrice.setTextColor(Color.BLACK);
                String newText = currentText.replaceAll("▲", "▼");  // 将向上换成下三角
                btnPrice.setText(newText);

                if(popupWindow.bClickOK){
                    adapter.setClickable(true);
                    nCurrentBtnId = 0;
                    clearDownCharClick(0);
                    SelectPrice_Rent_OK(popupWindow);

                    OnButton_startconditionsearch();
                }
            }
        });
    }
    /**
     * Replaces the shared price group with the popup's selection, then rebuilds the chips before
     * the caller searches.
     */
    public void SelectPrice_Rent_OK(SelectListPopupWindow popupWindow){
        priceConditionList = new ArrayList<>(popupWindow.mSelectedList);
        conditionCollect();
        showCondition();
    }

    public void popupWindow_SelectArea(View v){
        SelectListPopupWindow popupWindow = new SelectListPopupWindow(this,this);
        List<String> selectAreaType = new ArrayList<>();
        // Tab 0 is nearby, tab 1 counties, and tab 2 metro only when the city has stations. The
        // initType3 indexes below follow this order.
        selectAreaType.add("附近");
        selectAreaType.add("区县");
        if(metroCurrentCityList != null && !metroCurrentCityList.isEmpty()) {
            selectAreaType.add("地铁");
        }
        popupWindow.initType1(selectAreaType);
        HashMap<String, List<String>> categoryitems = new HashMap<>();
        // Every second-level list starts with 不限, and the nearby radii come from
        // MainActivity.nearType.
        List<String> houseType = new ArrayList<>(Arrays.asList(MainActivity.nearType));
        houseType.add(0,"不限");
        categoryitems.put("附近", houseType);

        List<String> areaList = new ArrayList<>();
        areaList.add("不限");
        for(int i = 0; i < areaCureentCityList.size(); i++){
            areaList.add(areaCureentCityList.get(i).name);
        }
        categoryitems.put("区县", areaList);

        List<String> metrelineList = null;
        List<String> linenameList_temp = null;
        if(metroCurrentCityList != null && !metroCurrentCityList.isEmpty()) {
            linenameList_temp = new ArrayList<>();
            linenameList_temp.add("不限");
            for(int i = 0; i < metroCurrentCityList.size(); i++){
                // Line names are deduplicated in first-seen order, so each line appears once even
                // though every station carries its line name.
                if(!linenameList_temp.contains(metroCurrentCityList.get(i).linename)) {
                    linenameList_temp.add(metroCurrentCityList.get(i).linename);
                }
            }
            metrelineList = new ArrayList<>(linenameList_temp);
        }


        if(metroCurrentCityList != null && !metroCurrentCityList.isEmpty()) {
            categoryitems.put("地铁", linenameList_temp);
        }
        popupWindow.initType2(categoryitems);

        // Tab 0, nearby, has no third level.
        popupWindow.initType3(0, null);
        HashMap<String, List<String>> categoryitems2 = new HashMap<>();
        for(int i = 0; i < areaCureentCityList.size(); i++){
            String strAreaName = areaCureentCityList.get(i).name;
            List<String> streetList = new ArrayList<>();
            streetList.add("不限");
            for(int n = 0; n < streetCureentCityList.size(); n++){
                // A street belongs to a county when its categoryid divided by 1000, using integer
                // division, equals the county's id; for example 110105003 / 1000 = 110105.
                if(streetCureentCityList.get(n).categoryid / 1000 == areaCureentCityList.get(i).categoryid) {
                    streetList.add(streetCureentCityList.get(n).name);
                }
            }
            categoryitems2.put(strAreaName, streetList);
        }
        popupWindow.initType3(1, categoryitems2);

        // Third level for metro: each line name, including the leading 不限 entry, maps to 不限
        // followed by its stations in list order.
        if(metroCurrentCityList != null && !metroCurrentCityList.isEmpty()) {
            HashMap<String, List<String>> categoryitems3 = new HashMap<>();
            for (int i = 0; i < metrelineList.size(); i++) {
                String metroline = metrelineList.get(i);
                List<String> metroLinenameList = new ArrayList<>();
                metroLinenameList.add("不限");
                for (int n = 0; n < metroCurrentCityList.size(); n++) {
                    if (metroCurrentCityList.get(n).linename.equals(metroline)) {
                        metroLinenameList.add(metroCurrentCityList.get(n).stationname);
                    }
                }
                categoryitems3.put(metroline, metroLinenameList);
            }
            popupWindow.initType3(2, categoryitems3);
        }


        // Selections are seeded after all the tabs are built and before createWindow.
        popupWindow.initSelectedList(areaConditionList);

        popupWindow.createWindow();

        popupWindow.showPopup(v);
        // Same dismiss flow as the other popups, bound to the area button.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(adapter == null){
                    return;
                }
                adapter.setClickable(false);
                // 设置定时器
                enableListTimer();

                nCurrentBtnId = R.id.btn_area;

                // 恢复按钮样式
                String currentText = btnArea.getText().toString();
                btnArea.setTextColor(Color.BLACK);
                String newText = currentText.replaceAll("▲", "▼");  // 将向上换成下三角
                btnArea.setText(newText);

                if(popupWindow.bClickOK){
                    adapter.setClickable(true);
                    nCurrentBtnId = 0;
                    clearDownCharClick(0);
                    SelectArea_OK(popupWindow);

                    OnButton_startconditionsearch();
                }
            }
        });
    }

    public void SelectArea_OK(SelectListPopupWindow popupWindow){
        // Replaces all area entries, including any nearby radius, with the popup's selection.
        areaConditionList = new ArrayList<>(popupWindow.mSelectedList);
        conditionCollect();
        showCondition();
    }

    public void popupWindow_Select2Layout(View v){
        SelectList2PopupWindow popupWindow = new SelectList2PopupWindow(this,this);
        // Every layout group allows several choices.
        popupWindow.setFirst5SingleSelect(false);
        popupWindow.initSelectedList(layoutConditionList);
        List<String> categoryTitle = new ArrayList<>(Arrays.asList(MainActivity.layoutType));
        popupWindow.initType1(categoryTitle);
        List<Category> houseType1 = new ArrayList<>();
        List<Category> houseType2 = new ArrayList<>();
        // 1
        long defaultp1_2 = 1;
        houseType1.add(new Category(0,defaultp1_2,MainActivity.layoutType[0],"",""));
        for(int i = 0; i < MainActivity.bedroomType.length; i++){
            if(!MainActivity.bedroomType[i].isEmpty()) {
                houseType2.add(new Category(0, defaultp1_2 * 100 + i + 1, MainActivity.bedroomType[i], "", ""));
            }
        }
        // 2
        defaultp1_2 = 2;
        houseType1.add(new Category(0,defaultp1_2,MainActivity.layoutType[1],"",""));
        for(int i = 0; i < MainActivity.housesizeType.length; i++){
            if(!MainActivity.housesizeType[i].isEmpty()) {
                houseType2.add(new Category(0, defaultp1_2 * 100 + i + 1, MainActivity.housesizeType[i], "", ""));
            }
        }
        // 3
        defaultp1_2 = 3;
        houseType1.add(new Category(0,defaultp1_2,MainActivity.layoutType[2],"",""));
        for(int i = 0; i < MainActivity.washroomType.length; i++){
            if(!MainActivity.washroomType[i].isEmpty()) {
                houseType2.add(new Category(0, defaultp1_2 * 100 + i + 1, MainActivity.washroomType[i], "", ""));
            }
        }
        // 4
        defaultp1_2 = 4;
        houseType1.add(new Category(0,defaultp1_2,MainActivity.layoutType[3],"",""));
        for(int i = 0; i < MainActivity.housefaceType.length; i++){
            if(!MainActivity.housefaceType[i].isEmpty()) {
                houseType2.add(new Category(0, defaultp1_2 * 100 + i + 1, MainActivity.housefaceType[i], "", ""));
            }
        }

        popupWindow.initType2(houseType1, houseType2);
        popupWindow.createWindow();

        popupWindow.showPopup(v);
        // Same dismiss flow as the other popups, bound to the layout button.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(adapter == null){
                    return;
                }
                adapter.setClickable(false);
                // 设置定时器
                enableListTimer();

                nCurrentBtnId = R.id.btn_layout;

                // 恢复按钮样式
                String currentText = btnLayout.getText().toString();
                btnLayout.setTextColor(Color.BLACK);
                String newText = currentText.replaceAll("▲", "▼");  // 将向上换成下三角
                btnLayout.setText(newText);

                if(popupWindow.bClickOK){
                    adapter.setClickable(true);
                    nCurrentBtnId = 0;
                    clearDownCharClick(0);
                    Select2Layout_OK(popupWindow);

                    OnButton_startconditionsearch();
                }
            }
        });
    }
    public void Select2Layout_OK(SelectList2PopupWindow popupWindow){
        // Replaces the layout group with the popup's selection.
        layoutConditionList = new ArrayList<>(popupWindow.mSelectedList);
        conditionCollect();
        showCondition();
    }

    public void popupWindow_Select2More(View v){
        SelectList2PopupWindow popupWindow = new SelectList2PopupWindow(this,this);
        popupWindow.initSelectedList(moreConditionList);
        // In map mode the first-five single-select rule is off, the first title and the sort group
        // are dropped, and setInMap(true) tells the popup. Other modes put the sort options first.
        if(mSearchType == SEARCY_BY_INMAP){
            popupWindow.setFirst5SingleSelect(false);
        }else {
            popupWindow.setFirst5SingleSelect(true);
        }
        List<String> categoryTitle = new ArrayList<>(Arrays.asList(MainActivity.moreType));
        // 去掉第一个综合
        if(mSearchType == SEARCY_BY_INMAP){
            categoryTitle.remove(0);
        }

        popupWindow.initType1(categoryTitle);
        List<Category> houseType1 = new ArrayList<>();
        List<Category> houseType2 = new ArrayList<>();
        // 分类里不要 综合 （既不在附近里加综合选项，因为那个附近只按距离排序）
        if(mSearchType != SEARCY_BY_INMAP){
            // 0
            long defaultp1_2 = 1;
            houseType1.add(new Category(0, defaultp1_2, MainActivity.moreType[0], "", ""));
            for (int i = 0; i < MainActivity.sortType.length; i++) {
                if (!MainActivity.sortType[i].isEmpty()) {
                    houseType2.add(new Category(0, defaultp1_2 * 100 + i + 1, MainActivity.sortType[i], "", ""));
                }
            }
        }

        // 1
        long defaultp1_2 = 2;
        // Group ids keep their numbers whether or not group 1 exists, so floor options are 201,
        // 202 and so on in both modes.
        houseType1.add(new Category(0,defaultp1_2,MainActivity.moreType[1],"",""));
        for(int i = 0; i < MainActivity.floorType.length; i++){
            if(!MainActivity.floorType[i].isEmpty()) {
                houseType2.add(new Category(0, defaultp1_2 * 100 + i + 1, MainActivity.floorType[i], "", ""));
            }
        }
        // 2
        defaultp1_2 = 3;
        houseType1.add(new Category(0,defaultp1_2,MainActivity.moreType[2],"",""));
        for(int i = 0; i < MainActivity.yearType.length; i++){
            if(!MainActivity.yearType[i].isEmpty()) {
                houseType2.add(new Category(0, defaultp1_2 * 100 + i + 1, MainActivity.yearType[i], "", ""));
            }
        }
        // 3
        defaultp1_2 = 4;
        houseType1.add(new Category(0,defaultp1_2,MainActivity.moreType[3],"",""));
        for(int i = 0; i < MainActivity.decorationType.length; i++){
            if(!MainActivity.decorationType[i].isEmpty()) {
                houseType2.add(new Category(0, defaultp1_2 * 100 + i + 1, MainActivity.decorationType[i], "", ""));
            }
        }
        // 4
        defaultp1_2 = 5;
        houseType1.add(new Category(0,defaultp1_2,MainActivity.moreType[4],"",""));
        for(int i = 0; i < MainActivity.liftType.length; i++){
            if(!MainActivity.liftType[i].isEmpty()) {
                houseType2.add(new Category(0, defaultp1_2 * 100 + i + 1, MainActivity.liftType[i], "", ""));
            }
        }
        // 5
        defaultp1_2 = 6;
        houseType1.add(new Category(0,defaultp1_2,MainActivity.moreType[5],"",""));
        for(int i = 0; i < MainActivity.parkinglotType.length; i++){
            if(!MainActivity.parkinglotType[i].isEmpty()) {
                houseType2.add(new Category(0, defaultp1_2 * 100 + i + 1, MainActivity.parkinglotType[i], "", ""));
            }
        }
        // 6
        defaultp1_2 = 7;
        houseType1.add(new Category(0,defaultp1_2,MainActivity.moreType[6],"",""));
        for(int i = 0; i < MainActivity.seehouseType.length; i++){
            if(!MainActivity.seehouseType[i].isEmpty()) {
                houseType2.add(new Category(0, defaultp1_2 * 100 + i + 1, MainActivity.seehouseType[i], "", ""));
            }
        }
        // 7
        defaultp1_2 = 8;
        houseType1.add(new Category(0,defaultp1_2,MainActivity.moreType[7],"",""));
        // Highlights come from MainActivity's runtime list rather than a static array, and form
        // group 8.
        for(int i = 0; i < MainActivity.instance.highlightsCommonuse.size(); i++){
            if(!MainActivity.instance.highlightsCommonuse.get(i).isEmpty()) {
                houseType2.add(new Category(0, defaultp1_2 * 100 + i + 1, MainActivity.instance.highlightsCommonuse.get(i), "", ""));
            }
        }


        popupWindow.initType2(houseType1, houseType2);
        if(mSearchType == SEARCY_BY_INMAP){
            popupWindow.setInMap(true);
        }
        popupWindow.createWindow();

        popupWindow.showPopup(v);
        // Same dismiss flow as the other popups, bound to the more button.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(adapter == null){
                    return;
                }
                adapter.setClickable(false);
                // 设置定时器
                enableListTimer();

                nCurrentBtnId = R.id.btn_more;

                // 恢复按钮样式
                String currentText = btnMore.getText().toString();
                btnMore.setTextColor(Color.BLACK);
                String newText = currentText.replaceAll("▲", "▼");  // 将向上换成下三角
                btnMore.setText(newText);

                if(popupWindow.bClickOK){
                    adapter.setClickable(true);
                    nCurrentBtnId = 0;
                    clearDownCharClick(0);
                    Select2More_OK(popupWindow);

                    OnButton_startconditionsearch();
                }
            }
        });
    }
    public void Select2More_OK(SelectList2PopupWindow popupWindow){
        // Replaces the extra-conditions group with the popup's selection.
        moreConditionList = new ArrayList<>(popupWindow.mSelectedList);
        conditionCollect();
        showCondition();
    }


    public void enableListTimer(){
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                timer.cancel(); //Terminate the timer thread
                // Clearing nCurrentBtnId here limits the same-button guard in onButton_selecttype
                // to 300 ms after a dismiss. The adapter check covers the case where none has been
                // built yet.
                runOnUiThread(() -> {
                    nCurrentBtnId = 0;
                    if(adapter != null) {
                        adapter.setClickable(true);
                    }
                });
            }
        };
        // The task is scheduled with a 300 ms period, but it cancels its own timer on the first
        // run, so it fires exactly once, 300 ms after a popup closes. It runs on the Timer's
        // thread and hands its writes to the main thread, which also writes these fields.
        timer.schedule(task, 300,300 );
    }
    // 参数：要排除的按钮id（用这个按钮的文字去点亮此按钮，否则解除所有按钮）
    public void clearDownCharClick(int excludeId){
        // 显示条件 列表
        llConditions.setVisibility(View.VISIBLE);
        // 确保ListView的布局被正确更新
        lvSearchResultList.requestLayout();

        // Every filter button is first reset to black with ▼. Then the excluded one, if any, turns
        // highlighted with ▲, so with excludeId 0 all five end up reset.
        String currentText = btnCategory.getText().toString();
        btnCategory.setTextColor(Color.BLACK);
        String newText = currentText.replaceAll("▲", "▼");  // 将向上换成下三角
        btnCategory.setText(newText);

        currentText = btnArea.getText().toString();
        btnArea.setTextColor(Color.BLACK);
        newText = currentText.replaceAll("▲", "▼");  // 将向上换成下三角
        btnArea.setText(newText);

        currentText = btnPrice.getText().toString();
        btnPrice.setTextColor(Color.BLACK);
        newText = currentText.replaceAll("▲", "▼");  // 将向上换成下三角
        btnPrice.setText(newText);

        currentText = btnLayout.getText().toString();
        btnLayout.setTextColor(Color.BLACK);
        newText = currentText.replaceAll("▲", "▼");  // 将向上换成下三角
        btnLayout.setText(newText);

        currentText = btnMore.getText().toString();
        btnMore.setTextColor(Color.BLACK);
        newText = currentText.replaceAll("▲", "▼");  // 将向上换成下三角
        btnMore.setText(newText);

        if(excludeId > 0){
            // 更新按钮
            Button btn = findViewById(excludeId);
            // excludeId must be the id of a Button, since the findViewById result is used as one.
            currentText = btn.getText().toString();
            btn.setTextColor(0xFF299EFF);
            newText = currentText.replaceAll("▼", "▲");  // 将下三角换成向上
            btn.setText(newText);
        }
    }


    // 发送条件到中心服务器去查询
    // cityname      指定城市名
    // renttypeid    租售信息
    // housetypeid   房产类型
    // conditions    其它条件
    public void net_sendConditionSearch(String cityname, int renttypeid, int housetypeid, String conditions){
        // Requests one page of list results with the condition string, pageNum and the current map
        // centre, keeping MainActivity's waiting dialog up until a callback ends.
        OkHttpClient client = MyApplication.getOkHttpClient();
        Map<String, Object> paramsMap = new HashMap<>();

        long userId = 0;
        if(MainActivity.instance.userInfo != null) {
            userId = MainActivity.instance.userInfo.id;
        }
        double tempLat,tempLon;
        // geoPointCenter is set in onCreate, so MainActivity's own coordinates serve only as a
        // fallback.
        if(geoPointCenter == null) {
            tempLat = MainActivity.instance.getLat();
            tempLon = MainActivity.instance.getLon();
        } else {
            tempLat =geoPointCenter.getLatitude();
            tempLon = geoPointCenter.getLongitude();
        }
        Log.v(TAG,"cityname:" + cityname + ",conditions:" + conditions);
        // pageSize equals MAX_COUNT_PER_PAGE, the same value loadMoreData compares realTotal
        // against.
        long pageSize = MainActivity.MAX_COUNT_PER_PAGE;
        paramsMap.put("userid",userId);
        paramsMap.put("city",cityname);
        paramsMap.put("renttypeid",renttypeid);
        paramsMap.put("housetypeid",housetypeid);
        paramsMap.put("conditions",conditions);
        paramsMap.put("pageNum",pageNum);
        paramsMap.put("pageSize",pageSize);
        paramsMap.put("lat",tempLat);
        paramsMap.put("lon",tempLon);

        String urlString = "https://app.house-search.example:8443/article/searchcondition";

        // UrlUtil appends the map entries to the address as query parameters.
        String urlWithParams = UrlUtil.attachParamsObject(urlString,paramsMap);

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(urlWithParams)
                .method("GET",null)
                .addHeader("Accept","application/json;odata=verbose")
                .build();

        // If MainActivity cannot show the dialog, the request is not sent at all.
        Dialog dlg =  MainActivity.instance.showNetWaiting(this);
        if(dlg == null){
            Log.e(TAG,"前一个Activity已销毁");
            return;
        }
        // 异步请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs these callbacks off the main thread. The failure and non-200 paths
                // only reset isLoadingMore and close the dialog, leaving the list as it was.
                isLoadingMore = false;
                Log.e(TAG, "net_sendConditionsSearch onFailure - > result : " + e.toString());
                dlg.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    isLoadingMore = false;
                    Log.e(TAG, "net_sendConditionsSearch onResponse -> result 失败: " + response);
                    dlg.dismiss();
                    response.close();
                    return;
                }
                // body().string() reads the whole body and closes it. Parsing is posted to the
                // main looper because it changes views, and a JSONException is rethrown unchecked
                // there.
                String result = response.body().string();
                Log.v(TAG, "net_sendConditionsSearch onResponse -> result : " + result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            parseSearchResult(result);
                            // isLoadingMore is cleared only after parsing has appended or replaced
                            // the rows, so the next page cannot be requested while the previous
                            // one is still being handled.
                            isLoadingMore = false;
                            dlg.dismiss();
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    public void parseSearchResult(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String temp_code = jsonObject.getString("code");
        String temp_data = jsonObject.getString("data");
        // A code of "1" carries a server message, which is toasted. For a new search the list is
        // replaced by an empty one, while paging requests keep the current rows.
        if(temp_code.equals("1")){
            MainActivity.instance.showToast(MainActivity.instance,jsonObject.getString("message"));

            if(bNeedClearOldData){
                // 通过条件搜索，需要新的
                // 看看能否实现局部更新 @TODO
                articleBaseInfoList = new ArrayList<>();
                adapter = new SearchResultListAdapter(this, articleBaseInfoList);
                lvSearchResultList.setAdapter(adapter);
            }

            return;
        }

        // A missing list becomes an empty one. realTotal counts rows minus the adverts FormatUtil
        // finds, so a page of 30 rows with 2 adverts gives 28.
        List<ArticleBaseInfo> tmp_articleBaseInfoList = ParseResult.parse_ArticleBaseList(result);
        if(tmp_articleBaseInfoList == null){
            tmp_articleBaseInfoList = new ArrayList<>();
        }
        realTotal = tmp_articleBaseInfoList.size();
        int nAdvertCount = FormatUtil.findInsertAdvertCount(tmp_articleBaseInfoList);
        realTotal -= nAdvertCount;
        // For example, with nTotalHouseCount 28 and a page of 28 houses the flag is set and
        // loadMoreData stops; with 29 it stays clear.
        if(MainActivity.instance.nTotalHouseCount <= realTotal) {
            bIsLastpage = true;
        }else{
            bIsLastpage = false;
        }

        System.out.println("realTotal:" + realTotal);
        // 地图中的处理方式
        if(mSearchType == SEARCY_BY_INMAP){
            // 添加条目共用 局部Adapter刷新 功能
            if(bNeedClearOldData){
                // 新数据初始化
                articleBaseInfoList = tmp_articleBaseInfoList;
                adapter = new SearchResultListAdapter(SearchResultActivity.this, articleBaseInfoList);
                lvSearchResultList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            else if (articleBaseInfoList == null) {
                // 老数据为空，同上，需要新的初始化
                articleBaseInfoList = tmp_articleBaseInfoList;
                adapter = new SearchResultListAdapter(SearchResultActivity.this, articleBaseInfoList);
                lvSearchResultList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            else {
                // 在原有的基础上增加条目
                articleBaseInfoList.addAll(tmp_articleBaseInfoList);
            }
            adapter.notifyDataSetChanged();

            // Map mode leaves bNeedClearOldData unchanged, slides the sheet up on every result and
            // redraws the centre marker, which addMapCenterMarker places at geoPointCenter.
            showBottomSheet();
            addMapCenterMarker(geoPointCenter); // 重新制作自己的定位图标
            // drawFloatingIcon adds its overlay only once community labels exist.
            drawFloatingIcon();
        }else{

            // 添加条目共用 局部Adapter刷新 功能
            if(bNeedClearOldData){
                // 新数据初始化
                articleBaseInfoList = tmp_articleBaseInfoList;
                adapter = new SearchResultListAdapter(SearchResultActivity.this, articleBaseInfoList);
                lvSearchResultList.setAdapter(adapter);
                // The total-count toast is shown only when the list is rebuilt, never for appended
                // pages.
                MainActivity.instance.shownTotalHouseCountToast();
            }
            else if (articleBaseInfoList == null) {
                // 老数据为空，同上，需要新的初始化
                articleBaseInfoList = tmp_articleBaseInfoList;
                adapter = new SearchResultListAdapter(SearchResultActivity.this, articleBaseInfoList);
                lvSearchResultList.setAdapter(adapter);
                MainActivity.instance.shownTotalHouseCountToast();
            }
            else {
                // 在原有的基础上增加条目
                articleBaseInfoList.addAll(tmp_articleBaseInfoList);
            }



            lvSearchResultList.setVisibility(View.VISIBLE);
            // A null or empty merged list shows the no-result notice.
            if(articleBaseInfoList != null && !articleBaseInfoList.isEmpty()){
                findViewById(R.id.tv_nosearchresult).setVisibility(View.GONE);
            }else{
                findViewById(R.id.tv_nosearchresult).setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
            // Later results in list mode append until OnButton_startconditionsearch sets the flag
            // true again.
            bNeedClearOldData = false;
        }
    }



    // 搜索指定城市中，在地图中显示的房源
    public void net_sendConditionSearch_Inmap(String cityname, int renttypeid, int housetypeid, String conditions){

        // Asks for up to 100 communities matching the conditions around geoPointCenter. There is
        // no waiting dialog, and failures are only logged, so the map keeps its current labels.
        OkHttpClient client = MyApplication.getOkHttpClient();
        Map<String, Object> paramsMap = new HashMap<>();

        long userId = 0;
        if(MainActivity.instance.userInfo != null) {
            userId = MainActivity.instance.userInfo.id;
        }
        double tempLat,tempLon;
        if(geoPointCenter == null) {
            tempLat = MainActivity.instance.getLat();
            tempLon = MainActivity.instance.getLon();
        } else {
            tempLat =geoPointCenter.getLatitude();
            tempLon = geoPointCenter.getLongitude();
        }
        // The map request uses a fixed page size of 100 instead of MAX_COUNT_PER_PAGE.
        long pageSize = 100;
        paramsMap.put("userid",userId);
        paramsMap.put("city",cityname);
        paramsMap.put("renttypeid",renttypeid);
        paramsMap.put("housetypeid",housetypeid);
        paramsMap.put("conditions",conditions);
        paramsMap.put("pageNum",pageNum);
        paramsMap.put("pageSize",pageSize);
        paramsMap.put("lat",tempLat);
        paramsMap.put("lon",tempLon);

        String urlString = "https://app.house-search.example:8443/article/searchconditioninmap";

        String urlWithParams = UrlUtil.attachParamsObject(urlString,paramsMap);

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(urlWithParams)
                .method("GET",null)
                .addHeader("Accept","application/json;odata=verbose")
                .build();
        // 异步请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "net_sendConditionSearch_Inmap onFailure - > result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    Log.e(TAG, "net_sendConditionSearch_Inmap onResponse -> result 失败: " + response);
                    response.close();
                    return;
                }
                // As with the list request, the body is read here and parsing is posted to the
                // main thread, where a JSONException is rethrown unchecked.
                String result = response.body().string();
                Log.v(TAG, "net_sendConditionSearch_Inmap onResponse -> result : " + result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            parseSearchInMapResult(result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    public void parseSearchInMapResult(String result) throws JSONException{
        // Switches the map to community labels: county circles are removed, articleBaseInfoList is
        // made non-null for the fresh adapter, and new community names are added beside the
        // existing ones.
        List<CommunityHouse> communityHouseList = ParseResult.parse_CommunityHouseList(result);
        if(articleBaseInfoList == null){
            articleBaseInfoList = new ArrayList<>();
        }
        bCurrentShowCommunity = true;
        clearCircleTextOverlay();   // 清除区域名显示
        showAllCommunityNameInMap(communityHouseList);      // 显示小区名
    }

    // 取指定城市的区县中心位置列表
    // cityname城市名
    public void net_sendListCityCountyLatLon_Inmap(String cityname){
        // Fetches the county centre points of a city, sending only the user id and the city name.
        OkHttpClient client = MyApplication.getOkHttpClient();
        Map<String, Object> paramsMap = new HashMap<>();

        long userId = 0;
        if(MainActivity.instance.userInfo != null) {
            userId = MainActivity.instance.userInfo.id;
        }

        paramsMap.put("userid",userId);
        paramsMap.put("city",cityname);

        String urlString = "https://app.house-search.example:8443/category/listcitycountylatlon";

        String urlWithParams = UrlUtil.attachParamsObject(urlString,paramsMap);

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(urlWithParams)
                .method("GET",null)
                .addHeader("Accept","application/json;odata=verbose")
                .build();
        // 异步请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "net_sendListCityCountyLatLon_Inmap onFailure - > result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    Log.e(TAG, "net_sendListCityCountyLatLon_Inmap onResponse -> result 失败: " + response);
                    response.close();
                    return;
                }
                String result = response.body().string();
                Log.v(TAG, "net_sendListCityCountyLatLon_Inmap onResponse -> result : " + result);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The county reply is parsed on the main thread, because it redraws
                            // map overlays and the list.
                            parseListCityCountyLatLonResult(result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }


    public void parseListCityCountyLatLonResult(String result) throws JSONException{
        // Switches to county circles: the list is emptied, community labels are removed, and
        // bCurrentShowCommunity false also stops map pans from starting searches.
        List<MapLocation> mapLocationList = ParseResult.parse_ListCityCountyLatLonList(result);
        articleBaseInfoList = new ArrayList<>();
        bCurrentShowCommunity = false;  // 显示区域名
        clearTextOverlay();             // 清除小区名
        showAllCountyNameInMap(mapLocationList);            // 显示区县名
    }

    // 启动 有效条件搜索
    public void  startConditionSearch(){
        // Clearing the last-page flag lets each new request page again until its own result says
        // otherwise.
        bIsLastpage = false;
        String conditionStr = "";
        // With a community set, either in community mode or from a tapped map label, the string
        // begins with the city and community, as in "城市:C 小区:N ".
        if(!searchCommunity.isEmpty() && !cityCenter.isEmpty()){
            // 针对smart 搜索
            conditionStr = "城市:" + cityCenter + " " + "小区:" + searchCommunity + " ";
        }
        // Each condition is rebuilt from its colon parts and joined with single spaces, so
        // ["关键字:x", "附近:2000米内"] gives "关键字:x 附近:2000米内". An entry with more than three parts
        // keeps only its label.
        for(int i = 0; i < conditionList.size(); i++){
            String[] parts = conditionList.get(i).split(":");
            if (parts.length == 3) {
                conditionStr += (parts[0] + ":" + parts[1] + ":" + parts[2]);
            } else if (parts.length == 2) {
                conditionStr += (parts[0] + ":" + parts[1]);
            } else {
                conditionStr += (parts[0]);
            }
            if(i != conditionList.size() - 1){
                conditionStr += " ";
            }
        }
        strSelectedCommunityName = "";
        // housetypeid is reset to 0 whenever no house-type chip remains, so removing that chip
        // drops the house-type filter.
        if(housetypeConditionList == null || housetypeConditionList.isEmpty()){
            housetypeid = 0;
        }
        // 1,如果搜索内容没变，2,房型没变，就不用新建图标
        if(mSearchType == SEARCY_BY_INMAP){
            // A set community gets the paged list request. A nearby radius always refreshes
            // community labels. Otherwise a request goes out only when the string or rent type
            // changed since the last map search: county or metro filters fetch communities, and no
            // area filter fetches county centres while community labels are shown.
            if(!searchCommunity.isEmpty()){
                // smart 指定小区搜索
                net_sendConditionSearch(cityCenter, renttypeid, housetypeid, conditionStr);
            }else{
                // 先按搜索条件判断 是否是小区搜索，如果是则执行小区搜索
                //                 如果不是，再按无搜索条件搜索
                if(conditionStr.contains("附近")){
                    strPrevSearchStr = conditionStr;
                    net_sendConditionSearch_Inmap(cityCenter, renttypeid, housetypeid, conditionStr);
                }else if(!strPrevSearchStr.equals(conditionStr) || renttypeid != prevRenttypeid){
                    strPrevSearchStr = conditionStr;
                    prevRenttypeid = renttypeid;
                    if (conditionStr.contains("附近") || conditionStr.contains("区县") || conditionStr.contains("地铁")) {
                        if(!conditionStr.isEmpty()){
                            net_sendConditionSearch_Inmap(cityCenter, renttypeid, housetypeid, conditionStr);
                        }
                    }else {
                        if(bCurrentShowCommunity){
                            // 取当前城市的区县中心位置
                            net_sendListCityCountyLatLon_Inmap(cityCenter);
                        }

                    }
                }
            }
        }else{
            // List and community modes always send the paged list request.
            net_sendConditionSearch(cityCenter, renttypeid, housetypeid, conditionStr);
        }
    }

    // 底部弹出列表
    private void toggleBottomSheet() {
        // Used by the drag handle and the floating map icon. It shows the sheet when it is hidden
        // and otherwise starts the two-step collapse in hideBottomSheet.
        if (isSheetVisible) {
            hideBottomSheet();
        } else {
            showBottomSheet();
        }
    }

    public void showBottomSheet() {
        // Animates only when the sheet was hidden, sliding it up from its own height. Visibility
        // is set on every call so that a re-shown list stays visible.
        if (!isSheetVisible) {
            // Show BottomSheet
            TranslateAnimation animate = new TranslateAnimation(
                    0, 0,
                    bottomSheet.getHeight(), 0);
            animate.setDuration(300);
            animate.setFillAfter(true);
            bottomSheet.startAnimation(animate);
            isSheetVisible = true;
        }
        bottomSheet.setVisibility(View.VISIBLE);
        lvSearchResultList.setVisibility(View.VISIBLE);
    }

    public void hideBottomSheet() {

        // Collapses in two steps when the sheet covers a hidden map: the first call only restores
        // the map and returns, and the next slides the sheet away. setFillAfter keeps the animated
        // sheet at its end position.
        if (isSheetVisible) {
            if(!isMapViewVisible) {
                mapView.setVisibility(View.VISIBLE);
                isMapViewVisible = true;
                return;
            }
            lvSearchResultList.setVisibility(View.GONE);
            bottomSheet.setVisibility(View.GONE);
            // Hide BottomSheet
            TranslateAnimation animate = new TranslateAnimation(
                    0, 0,
                    0, bottomSheet.getHeight());
            animate.setDuration(300);
            animate.setFillAfter(true);
            bottomSheet.startAnimation(animate);
            isSheetVisible = false;
        }
    }


    private void list_setOnTouchListener(){

        // Tracks a vertical drag on the results list to collapse the sheet. Every branch returns
        // false, so the ListView still scrolls.
        lvSearchResultList.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // 记录初始触摸点的Y坐标
                    initialTouchY = event.getY();
                    System.out.println("initialTouchY: " + initialTouchY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 0 means no down position has been recorded for this gesture, so the first
                    // move becomes the start point.
                    if (initialTouchY == 0.0f) {
                        initialTouchY = event.getY();
                    }
                    float currentTouchY = event.getY();
                    // 判断ListView是否已滑动到顶部
                    if (lvSearchResultList.getFirstVisiblePosition() == 0 && lvSearchResultList.getChildAt(0) != null) {
                        // isListViewAtTop is updated only while the first row is on screen, and
                        // keeps its previous value otherwise.
                        if (lvSearchResultList.getChildAt(0).getTop() >= 0) {
                            isListViewAtTop = true;
                        } else {
                            isListViewAtTop = false;
                        }
                    }

                    if (event.getY() > initialTouchY) {
                        // 向下滑动
                        System.out.println("deltaY: " + "下拉" + event.getY() + " - " + initialTouchY);
                    } else {
                        System.out.println("deltaY: " + "上拉" + event.getY() + " - " + initialTouchY);
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                    // 触摸事件结束，判断手指滑动方向和ListView是否已滑动到顶部
                    if (isListViewAtTop && event.getY() > initialTouchY) {
                        // Hides only after a downward drag that had the list at its top.
                        // initialTouchY is then reset for the next gesture.
                        hideBottomSheet();
                    }
                    initialTouchY = 0.0f;
                    int ListViewH = lvSearchResultList.getHeight();
                    int MapViewH = mapView.getHeight();
                    break;
            }
            return false;
        });
    }

    // 画一个圆点罗盘，功能：将地图中心转回中心点
    private void drawCenterToMyIcon(){
        // Overlay that draws a fixed button 20 px from the right edge and 300 px above the bottom
        // of the map, and recentres on geoPointCenter when tapped. The bitmap is decoded on each
        // draw.
        Overlay overlay = new Overlay() {
            final RectF textBackgroundRect = new RectF(); // 用于点击检测

            @Override
            public void draw(Canvas canvas, MapView mapView, boolean doMapTransform) {
                super.draw(canvas, mapView, doMapTransform);
                // Draws only when the flag is false, using screen coordinates, so the icon stays
                // put as the map moves.
                if (doMapTransform) return;

                // 获取MapView的宽度和高度
                int mapViewWidth = mapView.getWidth();
                int mapViewHeight = mapView.getHeight();
                Bitmap drawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.center_to);

                // 计算右下角的位置
                int x = mapViewWidth - drawBitmap.getWidth() - 20; // 20是距离右边的边距
                int y = mapViewHeight - drawBitmap.getHeight() - 300; // 300是距离底部的边距

                // 获取 canvas 图层
                int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

                // 绘制图标
                canvas.drawBitmap(drawBitmap, x, y, null);

                // 恢复 canvas
                canvas.restoreToCount(layerId);

                // 保存文本背景矩形的位置和大小以供点击检测使用
                textBackgroundRect.set(x, y, x + drawBitmap.getWidth(), y + drawBitmap.getHeight());
            }

            // Taps inside the rectangle recorded by the last draw recentre on geoPointCenter and
            // are consumed. Before the first draw the rectangle is empty and matches nothing.
            public boolean onSingleTapConfirmed(final MotionEvent event, final MapView mapView) {
                super.onSingleTapConfirmed(event, mapView);
                float x = event.getX();
                float y = event.getY();

                int mapViewWidth = mapView.getWidth();
                int mapViewHeight = mapView.getHeight();

                // 检查点击事件是否在文本背景矩形内
                if (textBackgroundRect.contains(x, y)) {
                    mapView.setExpectedCenter(geoPointCenter);
                    return true; // 表示事件已处理
                }

                return false; // 表示事件未处理
            }
        };

        mapView.getOverlays().add(overlay);
    }

    // 画一个浮动图标
    private void drawFloatingIcon(){
        // Nothing is added until community labels exist.
        if(textOverlayList == null || textOverlayList.isEmpty()){
            return;
        }

        Overlay overlay = new Overlay() {
            final RectF textBackgroundRect = new RectF(); // 用于点击检测

            @Override
            public void draw(Canvas canvas, MapView mapView, boolean doMapTransform) {
                super.draw(canvas, mapView, doMapTransform);
                if (doMapTransform) return;

                // 获取MapView的宽度和高度
                int mapViewWidth = mapView.getWidth();
                int mapViewHeight = mapView.getHeight();
                Bitmap drawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_drag_up);

                // 计算位置
                int x = (mapViewWidth / 2 - drawBitmap.getWidth() / 2) ; // 水平居中
                // Centred horizontally, 10 px above the map's bottom, and drawn at alpha 60 out of
                // 255.
                int y = (mapViewHeight - drawBitmap.getHeight() - 10) ; // 10是距离底部的边距

                // 获取 canvas 图层
                int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

                // 绘制图标
                // 设置透明度
                Paint paint = new Paint();
                paint.setAlpha(60); // 0-255，0表示完全透明，255表示完全不透明
                canvas.drawBitmap(drawBitmap, x, y, paint);

                // 恢复 canvas
                canvas.restoreToCount(layerId);

                // 保存文本背景矩形的位置和大小以供点击检测使用
                textBackgroundRect.set(x, y, x + drawBitmap.getWidth(), y + drawBitmap.getHeight());
            }

            public boolean onSingleTapConfirmed(final MotionEvent event, final MapView mapView) {
                super.onSingleTapConfirmed(event, mapView);
                float x = event.getX();
                float y = event.getY();

                int mapViewWidth = mapView.getWidth();
                int mapViewHeight = mapView.getHeight();

                // 检查点击事件是否在文本背景矩形内
                if (textBackgroundRect.contains(x, y)) {
                    // The first tap slides the sheet up over the lower map. A tap while it is
                    // shown hides the map and slides the sheet in from the map's height, a step
                    // that the first hideBottomSheet call later reverses.
                    if(!isSheetVisible){
                        toggleBottomSheet();
                    }else{
                        // 每按一次向上展开一次
                        mapView.setVisibility(View.GONE);
                        isMapViewVisible = false;
                        TranslateAnimation animate = new TranslateAnimation(
                                0, 0,
                                mapView.getHeight(), 0);
                        animate.setDuration(300);
                        animate.setFillAfter(true);
                        bottomSheet.startAnimation(animate);
                    }
                    return true; // 表示事件已处理
                }

                return false; // 表示事件未处理
            }
        };

        mapView.getOverlays().add(overlay);
    }

    // circleTextOverlay 清空
    public void clearCircleTextOverlay(){
        // Removes each county circle from the map's overlays, then empties the list.
        if(circleTextOverlayList == null || circleTextOverlayList.isEmpty()){
            return;
        }
        for (int i = 0; i < circleTextOverlayList.size(); i++) {
            mapView.getOverlays().remove(circleTextOverlayList.get(i));
        }
        circleTextOverlayList.clear();
    }

    // textOverlay 清空
    public void clearTextOverlay(){
        // Removes each community label from the map's overlays, then empties the list;
        // mCommunityHouseList is left to the callers.
        if(textOverlayList == null || textOverlayList.isEmpty()){
            return;
        }
        for (int i = 0; i < textOverlayList.size(); i++) {
            mapView.getOverlays().remove(textOverlayList.get(i));
        }
        textOverlayList.clear();
    }

    // 更改地图中心点，总是返回 true
    public boolean changeMapCenter(GeoPoint geoPoint){
        // Clearing searchCommunity sends the next map search back to community labels instead of
        // one community's list. The sheet is hidden and the marker moves to the new centre, which
        // is stored before addMapCenterMarker reads it.
        searchCommunity = "";
        hideBottomSheet();
        geoPointCenter = geoPoint;
        addMapCenterMarker(geoPoint);
        return true;
    }

    // 为了找出地址中的 省 市 区县
    // 发送HTTP请求以反向地址编码,异步处理
    public void net_sendGetGeocode(){
        // Reverse-geocodes geoPointCenter through the Tianditu geocoder. Only a successful reply
        // continues to handleGegocodeResult and the first search, so a failure leaves the map
        // without results.
        strSelectedCommunityName = "";
        OkHttpClient client = MyApplication.getOkHttpClient();

        String urlString = "http://api.tianditu.gov.cn/geocoder";

        // 构建完整的URL，包括查询参数
        String url = String.format("%s?postStr={'lon':%f,'lat':%f,'ver':1}&type=geocode&tk=%s",
                urlString,
                geoPointCenter.getLongitude(),
                geoPointCenter.getLatitude(),
                MainActivity.instance.API_KEY);
        Request request = new Request.Builder()
                .url(url)
                .get() // 默认就是GET，所以可以省略这行
                .build();

        // 异步请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "net_getGeocode: onFailure -> result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    Log.e(TAG, "net_getGeocode: onResponse -> result 失败: " + response);
                    response.close();
                    return;
                }
                String result = response.body().string();
                Log.v(TAG, "net_getGeocode: onResponse -> result : " + result);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The city and county are updated before the marker is redrawn and before
                        // the search reads cityCenter.
                        handleGegocodeResult(result);
                        addMapCenterMarker(geoPointCenter); // 重新制作自己的定位图标
                        startConditionSearch();

                    }
                });
            }
        });
    }

    // 查出省 市 县
    public void handleGegocodeResult(String result){
        // Reads province, city and county from result.addressComponent. Any parse error is
        // printed, and the fields set before the failure point are kept.
        try {
            JSONObject jsonObject = new JSONObject(result);
            String str_result = jsonObject.getString("result");
            JSONObject obj = new JSONObject(str_result);

            // 获取address字段
            JSONObject addressComponent = new JSONObject(obj.getString("addressComponent"));
            provinceCenter = addressComponent.getString("province");  // 省
            String city = addressComponent.getString("city");   // 市
            String county = addressComponent.getString("county");   // 县
            // An empty city keeps the current one.
            if(city.isEmpty()){
               city = cityCenter;
            }
            // A new city invalidates all area filters, and its metro and street data are reloaded
            // through NetGetGeography.
            if(!city.equals(cityCenter)){
                areaConditionList.clear();
                conditionCollect();
                showCondition();
                cityCenter = city;
                // 获取网络中服务器上存在的该城市地铁信息
                NetGetGeography.net_sendGetCityMetro(SearchResultActivity.this, cityCenter);
                // 重新获取网络中服务器上存在的该城市街道信息
                NetGetGeography.net_sendGetStreetAll(SearchResultActivity.this, cityCenter);
            }
            // countyCenter starts null, so the first reply always takes this branch. County
            // entries are removed from the end backward so that each removal does not shift
            // entries not yet checked.
            if(!county.equals(countyCenter)){
                int pos = areaConditionList.size()-1;
                for(int i = pos; i >=0; i--){
                    if(areaConditionList.get(i).contains("区县")){
                        areaConditionList.remove(i);
                    }
                }
                countyCenter = county;
                conditionCollect();
                showCondition();
            }
            // An empty county falls back to the city name.
            if(countyCenter.isEmpty()){
                countyCenter = cityCenter;
            }
            strPoi = addressComponent.getString("poi");
            // An empty city name falls back to the province.
            if(cityCenter.isEmpty()){
                cityCenter = provinceCenter;
            }

            // 如果 formatted_address 无，则不设置查询地址
            String formatted_address = obj.getString("formatted_address");
            String tmpAddress = addressComponent.getString("address");
            // formatted_address wins over address. When both are empty, strAddress keeps its
            // previous value.
            if(!formatted_address.isEmpty()){
                strAddress = formatted_address;
            }else if(!tmpAddress.isEmpty()){
                strAddress = tmpAddress;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // @GETDATA 取得当前城市区县列表 和 街道列表
    public void setAreaStreet(List<Category> areaAllList, List<Category> streetAllList) {
        // Replaces both lists outright by assignment. The area popup reads them the next time it
        // opens.
        areaCureentCityList = areaAllList;
        streetCureentCityList = streetAllList;
    }

    public void clear_areaConditionList(){
        areaConditionList.clear();
    }

    public void searchToMyLocationNear2km(GeoPoint geoPoint){
        // 如果以重复查询，就不用改变
        if(areaConditionList.isEmpty()) {
            // Runs only when no area filter is set, so it never overrides a chosen county, line or
            // radius, and repeated zoom events do not restart the same search.
            bBeginInMap = true;     // 确认是range搜索的情况下进行搜索

            clearTextOverlay();     // 清除小区显示
            mCommunityHouseList.clear();

            areaConditionList.add("附近:2000米内");

            // A null point means the current map centre, as passed by the zoom callback.
            IGeoPoint center = mapView.getMapCenter();
            if (geoPoint == null) {
                geoPointCenter = new GeoPoint(center.getLatitude(), center.getLongitude());
            } else {
                geoPointCenter = geoPoint;
            }
            changeMapCenter(geoPointCenter);
            conditionCollect();
            showCondition();
            // Starts a fresh search, which clears the list and labels and turns recentring back
            // on.
            OnButton_startconditionsearch();
        }
    }

    // 初始化地图中心点定位图标
    public void addMapCenterMarker(GeoPoint geoPoint){
        // 移除重复添加的图标
        if(markerSelect != null && mapView != null) {
            // Removes the previous marker and circle before adding new ones, so at most one pair
            // exists. Both are placed at geoPointCenter, so callers set that field first.
            mapView.getOverlays().remove(markerSelect);
        }
        markerSelect = null;
        if(circleCenterOverlay != null && mapView != null) {
            mapView.getOverlays().remove(circleCenterOverlay);
        }
        circleCenterOverlay = null;
        // After onDestroy mapView is null, and nothing is added or listened to.
        if(mapView == null){
            return;
        }


        markerSelect = new Marker(mapView);
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.location_18x18);

        markerSelect.setPosition(geoPointCenter);
        markerSelect.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        markerSelect.setIcon(icon);
        mapView.getOverlays().add(markerSelect);

        int fillColor = Color.argb(32, 0, 0, 255);
        // Blue ring with radius 100 in CenterCircleOverlay's units and a fill of alpha 32 out of
        // 255.
        circleCenterOverlay = new CenterCircleOverlay(100,fillColor,Color.BLUE,2,geoPointCenter);
        mapView.getOverlays().add(circleCenterOverlay);

        // 缩放停止后，若当前范围足够小则搜索附近
        zoomRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms after the last zoom event. When the visible width is under 15000 m
                // it tries a nearby search at the map centre, which does nothing while an area
                // filter is set.
                double widthMeters = MapViewUtil.calculateMapViewWidthDistance(mapView);
                // 以屏幕宽度计算的范围，当前范围小于 15000 米
                if(widthMeters < 15000){
                    // 更改中心点，进行搜索
                    searchToMyLocationNear2km(null);
                }
            }
        };
        // 添加 移动 或 缩放 事件监听，替换上一次添加的监听
        if (mapListener != null) mapView.removeMapListener(mapListener);
        // Each call replaces the previous listener, so repeated recentring never stacks listeners.
        mapView.addMapListener(mapListener = new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                // Pans are followed only while community labels are shown. The 200 ms debounce
                // turns a fling into a single recentre.
                if(bCurrentShowCommunity) {
                    if (updateMapCenterRunnable != null) {
                        handlerSrcoll.removeCallbacks(updateMapCenterRunnable);
                    }
                    // 移动停止后更新地图中心点
                    updateMapCenterRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 开启200毫秒后
                            IGeoPoint center = mapView.getMapCenter();
                            geoPointCenter = new GeoPoint(center.getLatitude(), center.getLongitude());
                            changeMapCenter(geoPointCenter);
                            // The first pan after entry or after a fresh nearby search is skipped,
                            // since that search is already running. Later pans search again.
                            if (!bBeginInMap) {
                                startConditionSearch();
                            }
                            bBeginInMap = false;    // onScroll 调用OnButton_startconditionsearch 后 bBeginInMap 不为真
                        }
                    };
                    handlerSrcoll.postDelayed(updateMapCenterRunnable, 200);
                }
                return false;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                // Stores the zoom level of the latest zoom event as a whole number.
                lastZoomLevel = (int) event.getZoomLevel();

                // Debounced like panning: only the last zoom event within 300 ms runs
                // zoomRunnable.
                handlerZoom.removeCallbacks(zoomRunnable);

                handlerZoom.postDelayed(zoomRunnable, 300);
                return false;
            }
        });

    }


    // 多区县中心位置在地图上显示
    public void showAllCountyNameInMap(List<MapLocation> mapLocationList) throws JSONException {
        // Resets the list to articleBaseInfoList, which the caller has just emptied, and draws the
        // county circles 500 ms later.
        adapter = new SearchResultListAdapter(SearchResultActivity.this, articleBaseInfoList);
        lvSearchResultList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        //  从 网络取到数据 mapLocationList 到 界面显示，需要一个延迟
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                circleTextOverlayRedraw(mapLocationList);
            }
        }, 500); // 延迟500毫秒执行

        if(bNeedChangeCenter){
            if(mapLocationList != null && !mapLocationList.isEmpty()){
                // Counties spread under 80 km centre the map on their middle point. Wider spreads
                // use the intent coordinates, or MainActivity's location when those are 0. A 120
                // km spread gives level 10, animated to 9.
                double distance_m = GeoPointUtil.getFarthestDistanceByMapLocation(mapLocationList);
                int iDistance = (int) distance_m;
                if(distance_m < 80*1000){
                    // 距离不大时取各区县的中心点
                    geoPointCenter = GeoPointUtil.getCenterPointByMapLocation(mapLocationList);
                }else{
                    // 如果距离过大，使用定位附近区县
                    if(mLatitudeCommunity != 0.0){
                        geoPointCenter = new GeoPoint(mLatitudeCommunity,mLongitudeCommunity);
                    }else{
                        geoPointCenter = new GeoPoint(MainActivity.instance.getLat(),MainActivity.instance.getLon());

                    }
                }
                changeMapCenter(geoPointCenter);

                autoZoomByNear(geoPointCenter,iDistance);
                mapView.invalidate(); // 刷新地图
            }
            // Cleared whether or not there were points, so later county refreshes keep the view.
            bNeedChangeCenter = false;
        }
    }

    // 多小区中心位置在地图上显示
    public void showAllCommunityNameInMap(List<CommunityHouse> communityHouseList) throws JSONException {

        adapter = new SearchResultListAdapter(SearchResultActivity.this, articleBaseInfoList);
        lvSearchResultList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // textOverlayRedraw has to run first, because it adds the new communities to
        // mCommunityHouseList, which the centring below reads.
        textOverlayRedraw(communityHouseList);

        if(bNeedChangeCenter){
            if(mCommunityHouseList != null && !mCommunityHouseList.isEmpty()){
                // Centres on all communities currently labelled and zooms by their farthest
                // distance. For example, 1500 m gives level 15, animated to 14.
                geoPointCenter = GeoPointUtil.getCenterPoint(mCommunityHouseList);
                double distance_m = GeoPointUtil.getFarthestDistance(mCommunityHouseList);
                changeMapCenter(geoPointCenter);

                autoZoomByNear(geoPointCenter,(int) distance_m);
                mapView.invalidate(); // 刷新地图
            }
            bNeedChangeCenter = false;
        }
    }


    /**
     * Linear search by exact name. It returns the first match, or null when none matches.
     */
    public CommunityHouse findInCommunityByName(String name) {
        CommunityHouse communityHouse = null;
        for(int i = 0; i < mCommunityHouseList.size(); i++){
            if(mCommunityHouseList.get(i).name.equals(name)){
                return mCommunityHouseList.get(i);
            }
        }
        return communityHouse;
    }

    // 为circleTextOverlay设置点击监听器
    public void circleTextOverlay_setOnTextClickListener(CircleTextOverlay circleTextOverlay) {
        circleTextOverlay.setOnTextClickListener(new CircleTextOverlay.OnTextClickListener() {
            @Override
            public void onTextClick(String text) {
                // A county tap appends a two-part "区县:name" entry, so in map mode
                // OnButton_startconditionsearch geocodes that county and recentres. Existing area
                // entries stay and are checked in list order.
                geoPointCenter = new GeoPoint(circleTextOverlay.getLat(),circleTextOverlay.getLon());
                strSelectedCountyName = text;
                areaConditionList.add("区县:" + text);
                conditionCollect();
                showCondition();
                OnButton_startconditionsearch();
            }
        });
    }

    // 为textOverlay设置点击监听器
    public void textOverlay_setOnTextClickListener(TextOverlay textOverlay) {
        textOverlay.setOnTextClickListener(new TextOverlay.OnTextClickListener() {
            @Override
            public void onTextClick(String text) {
                // The label text is read as "name(...)": the part before the last '(' is the
                // community name. The tap scopes the map search to that community's paged list
                // through startConditionSearch.
                String subStr = text.substring(0, text.lastIndexOf("("));
                // 判断textOverlay中的字符串是点中的字符串(避免已点中的TextOverlay再次被监听)
                if(subStr.equals(strSelectedCommunityName)){
                    return;
                }
                geoPointCenter = new GeoPoint(textOverlay.getCommunityHouse().latitude,textOverlay.getCommunityHouse().longitude);
                strSelectedCommunityName = subStr;

                // 设置搜索值，进行搜索
                searchCommunity = subStr;

                // 更改当前 选择的TextOverlay 颜色
                textOverlayRedraw_SelectedCommunity(subStr);

                startConditionSearch();
            }
        });
    }

    // 更改textOverlayList 中当前选中的TEXT颜色为 -686530
    public void textOverlayRedraw_SelectedCommunity(String name) {
        // 判断是否已选择小区(是否已经是小区显示)
        TextOverlay textOverlay;
        // First restores the previously highlighted label, found by its selected background
        // colour, by replacing it with a normal-coloured copy. Then the label whose text equals
        // name is replaced by a highlighted copy that animates 200 ms later. Each loop stops at
        // its first match.
        for(int i = 0; i < textOverlayList.size(); i++){
            boolean isSelected = false;
            textOverlay = textOverlayList.get(i);
            // 判断是否已选择小区(是否已经是小区显示)
            if(textOverlay.getBackgroundColor() == MainActivity.MAP_TEXT_BACK_COLOR_SELECT){
                isSelected = true;
            }
            if(isSelected){
                // 已经有选择小区了，去除它
                TextOverlay textOverlayNew = new TextOverlay(Color.WHITE, 26, MainActivity.MAP_TEXT_BACK_COLOR, 8,true,textOverlay.getCommunityHouse());
                // Replacing a label rather than recolouring it means each new overlay needs the
                // click listener again and moves to the end of textOverlayList.
                textOverlay_setOnTextClickListener(textOverlayNew);
                mapView.getOverlays().remove(textOverlayList.get(i));
                textOverlayList.remove(i);
                mapView.getOverlays().add(textOverlayNew);
                textOverlayList.add(textOverlayNew);
                textOverlayNew.show(mapView);
                break;
            }
        }

        for(int i = 0; i < textOverlayList.size(); i++){
            textOverlay = textOverlayList.get(i);
            if(textOverlay.getText().equals(name)){
                TextOverlay textOverlayNew = new TextOverlay(Color.WHITE, 26, MainActivity.MAP_TEXT_BACK_COLOR_SELECT, 8,true,textOverlay.getCommunityHouse());
                textOverlay_setOnTextClickListener(textOverlayNew);
                mapView.getOverlays().remove(textOverlayList.get(i));
                textOverlayList.remove(i);
                mapView.getOverlays().add(textOverlayNew);
                textOverlayList.add(textOverlayNew);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textOverlayNew.startAnimation(mapView);
                        System.out.println("mapView.postInvalidate()");
                    }
                }, 200); // 延迟200毫秒执行
                break;
            }
        }
    }


    // textOverlay重绘
    public void textOverlayRedraw(List<CommunityHouse> communityHouseList) {
        // 用网络获取的小区数据，与当前地图上标记的小区对比，取出新的小区添加
        for(int i = 0; i < communityHouseList.size(); i++) {
            // Only communities whose name is not yet labelled are added, so repeated map searches
            // add new labels without duplicating old ones. The label, its list entries and its
            // click listener are added together.
            CommunityHouse currentHouse = findInCommunityByName(communityHouseList.get(i).name);
            if (currentHouse == null) {
                // 未找，说明是新数据
                mCommunityHouseList.add(communityHouseList.get(i));
                // 利用TextOverlay 设置白色文字 颜色为 -14830458 bRound为true是圆角背景
                TextOverlay textOverlay = new TextOverlay(Color.WHITE, 26, MainActivity.MAP_TEXT_BACK_COLOR, 8, true, communityHouseList.get(i));
                textOverlayList.add(textOverlay);
                mapView.getOverlays().add(textOverlay);   // 添加小区名到界面
                textOverlay.startAnimation(mapView);
                textOverlay_setOnTextClickListener(textOverlay);
            }
        }
    }


    // circleTextOverlay重绘
    public void circleTextOverlayRedraw(List<MapLocation> mapLocationList) {
        // @TODO 用网络获取的小区数据，与当前地图上标记的小区对比，取出新的小区添加
        for(int i = 0; i < mapLocationList.size(); i++) {

            // One clickable circle per location, tracked in circleTextOverlayList so that
            // clearCircleTextOverlay can remove it later.
            GeoPoint geoPoint = new GeoPoint(mapLocationList.get(i).lat,mapLocationList.get(i).lon);

            // 绘制区县名圆形标记
            CircleTextOverlay circleTextOverlay = new CircleTextOverlay(mapView,geoPoint, MainActivity.MAP_TEXT_BACK_COLOR,mapLocationList.get(i).name,true);
            circleTextOverlayList.add(circleTextOverlay);
            mapView.getOverlays().add(circleTextOverlay);
            circleTextOverlay_setOnTextClickListener(circleTextOverlay);
        }
    }


    // @RECALL 点击了某个县地址
    public void centerToCountyNameAndSearch(String countyName, List<String> areaList){
        // Builds a keyword of province, city and county for NetGetTianditu's geocoder. A single
        // street is appended, while no street list or several street entries search the county
        // alone.
        if(countyName == null || countyName.isEmpty()) {
            return;
        }
        if(areaList == null){
            // 未选街道
            NetGetTianditu.net_getGeocoderByKeyword(SearchResultActivity.this,provinceCenter + cityCenter + countyName,"");
        }else{
            if(areaList.size() == 1){
                // 只选了一个街道
                NetGetTianditu.net_getGeocoderByKeyword(SearchResultActivity.this,provinceCenter + cityCenter + countyName + areaList.get(0),"");
            }else{
                // 否则以地名搜索商圈
                NetGetTianditu.net_getGeocoderByKeyword(SearchResultActivity.this,provinceCenter + cityCenter  + countyName,"");
            }

        }
    }

    /**
     * Centres on a geocoded county point at zoom 13 and searches. changeMapCenter stores the point
     * first, and the marker and the request both read it.
     */
    public void setGeoPointCounty(GeoPoint geoPoint){
        // 固定中心点，因为计算公司中心点可能与区域中心点有偏差
        changeMapCenter(geoPoint);
        mapView.getController().setZoom(13.0);
        addMapCenterMarker(geoPoint);
        mapView.setExpectedCenter(geoPoint);
        mapView.invalidate();
        startConditionSearch();
    }

    // @RECALL 点击了某个地铁线
    // linename 地铁线名
    // areaList 站台名，如果为Null，指的是整个地铁线
    public void centerToMetrelineAndSearch(String linename, List<String> areaList){
        if(linename == null || linename.isEmpty()) {
            return;
        }
        // With no station list, every station on the line is collected. Otherwise each named
        // station adds its first match, and at least one point must be found, since the centre
        // reads the first and last entries.
        List<GeoPoint> geoPiontList = new ArrayList<>();
        if(areaList == null || areaList.isEmpty()){
            // 当前未选地铁站,找当前地铁线路的所有站台
            for(int i = 0; i < metroCurrentCityList.size(); i++){
                if(metroCurrentCityList.get(i).linename.equals(linename)){
                    geoPiontList.add(new GeoPoint(metroCurrentCityList.get(i).lat,metroCurrentCityList.get(i).lon));
                }
            }
        }else{
            for(int i = 0; i < areaList.size(); i++){
                String stationName = areaList.get(i);
                for(int n = 0; n < metroCurrentCityList.size(); n++){
                    if(metroCurrentCityList.get(n).linename.equals(linename) && metroCurrentCityList.get(n).stationname.equals(stationName)){
                        geoPiontList.add(new GeoPoint(metroCurrentCityList.get(n).lat,metroCurrentCityList.get(n).lon));
                        break;
                    }
                }
            }

        }

        // The centre is the midpoint of the first and last points, not the average of all of them:
        // (39.90, 116.30) and (39.96, 116.50) give (39.93, 116.40).
        geoPointCenter = new GeoPoint((geoPiontList.get(0).getLatitude() + geoPiontList.get(geoPiontList.size()-1).getLatitude())/2
                                    , (geoPiontList.get(0).getLongitude() + geoPiontList.get(geoPiontList.size()-1).getLongitude())/2);
        changeMapCenter(geoPointCenter);
        // 计算首末两站的距离
        double distance = FormatUtil.calculateDistance(geoPiontList.get(0).getLatitude(),geoPiontList.get(0).getLongitude()
                                                    , geoPiontList.get(geoPiontList.size()-1).getLatitude(), geoPiontList.get(geoPiontList.size()-1).getLongitude());

        // The first-to-last distance sets the zoom. It is 0 for a single station, giving level 16,
        // animated to 15.
        autoZoomByNear(geoPointCenter,(int)distance);
        addMapCenterMarker(geoPointCenter);
        mapView.invalidate();
        startConditionSearch();
    }

    // 自动缩放，参数：中心点，两端点间的距离m
    public void autoZoomByNear(GeoPoint geoPointCenter, int distanceMeters ){
        // Maps a span to an osmdroid zoom level and animates there over 500 ms, one level further
        // out than the table. For example, 3000 m falls in the 5 km band (14) and animates to 13.
        double zoomlevel = 14;//缩放级别
        if (distanceMeters <= 1000) {    // 1000m
            zoomlevel = 16;
        } else if (distanceMeters <= 2000) {    // 2000m
            zoomlevel = 15;
        } else if(distanceMeters <= 5000) {    // 5km
            zoomlevel = 14;
        }else if (distanceMeters <= 16000) {  // 16km
            zoomlevel = 13;
        } else if (distanceMeters <= 34000){  // 34km
            zoomlevel = 12;
        } else if (distanceMeters <= 50000){  // 50km
            zoomlevel = 11;
        }else{
            zoomlevel = 10;
        }
        mapView.getController().animateTo(geoPointCenter,zoomlevel-1, 500L);
    }

    // 启动 有效条件搜索

    public void OnButton_startconditionsearch(){
        // In map mode every new search starts from scratch: the community scope is cleared, the
        // list is replaced if it exists, the labels are removed and recentring is turned back on.
        if(mSearchType == SEARCY_BY_INMAP){
            searchCommunity = "";
            // 清除原有展示信息
            if(articleBaseInfoList != null) {
                articleBaseInfoList = new ArrayList<>();
                adapter = new SearchResultListAdapter(SearchResultActivity.this, articleBaseInfoList);
                lvSearchResultList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            bNeedChangeCenter = true;   // 有需要
            clearTextOverlay();     // 清除小区显示
            mCommunityHouseList.clear();
        }
        // Paging is reset in both modes.
        bNeedClearOldData = true;   // 搜索所以清除之前的数据
        pageNum = 1;
        List<String> areaIdList = new ArrayList<>();
        String regionType = "";     //"地铁"表示地铁     "区县"表示区县
        String regionName = "";     //"linename"表示地铁线名字   "countyname"表示区县名字
        // Scans the area filters in order and skips nearby entries. Any label other than 附近 and 区县
        // is handled as metro. A county without a street in map mode, or a metro entry naming only
        // a line, hands off to a geocode or line centring and ends here; three-part entries
        // collect their third part.
        for(int i = 0; i < areaConditionList.size(); i++){
            String str = areaConditionList.get(i);
            String[] parts = str.split(":");
            if(parts[0].equals("附近")) {
                // not selected
            }else{
                if (parts[0].equals("区县")) {
                    regionType = "区县";
                    if(parts.length == 2 && mSearchType == SEARCY_BY_INMAP){
                        // 搜索指定县名（选择县，进行县中心点经纬度查找）
                        String countyName = str.split(":")[1];
                        centerToCountyNameAndSearch(countyName, null);
                        return;
                    }else if(parts.length == 3){
                        areaIdList.add(parts[2]);
                    }
                    regionName = str.split(":")[1];
                } else {
                    regionType = "地铁";
                    if(parts.length == 2){
                        // 表示全地铁线搜索
                        String lineName = str.split(":")[1];
                        centerToMetrelineAndSearch(lineName, null);
                        return;
                    }else if(parts.length == 3){
                        areaIdList.add(parts[2]);
                    }
                    regionName = str.split(":")[1];
                }
            }
        }
        // After the loop, the last county or metro entry decides the region. Outside map mode,
        // region filters are simply part of the condition string.
        if(regionType.equals("区县") && mSearchType == SEARCY_BY_INMAP){
            // 搜索指定县名（选择县，进行县中心点经纬度查找）
            centerToCountyNameAndSearch(regionName, areaIdList);
        }else if(regionType.equals("地铁") && mSearchType == SEARCY_BY_INMAP){
            // 搜索指定地铁线
            centerToMetrelineAndSearch(regionName, areaIdList);
        }else {
            startConditionSearch();
        }
    }

    // 选择类别公共方法
    public void onButton_selecttype(int btnId,Button btn){
        // A tap on the button whose popup has just closed is swallowed and clears the guard.
        // Otherwise a ▼ button is highlighted and opens its popup, while a ▲ button is only reset.
        if(btnId == nCurrentBtnId){
            // 判断同一按钮为关闭
            nCurrentBtnId = 0;
            return;
        }else{
            String currentText = btn.getText().toString();
            if(currentText.contains("▼")){
                clearDownCharClick(btnId);
            }else{
                // 将向上换成下三角，不开放新的弹窗
                String newText = currentText.replaceAll("▲", "▼");
                btn.setTextColor(Color.BLACK);
                btn.setText(newText);
                return;
            }
        }
        switch (btnId) {
            // 按不同按钮，创建不同的功能popupWindow
            case R.id.btn_category:
                // 发送常用的条件popupWindow
                popupWindow_SelectCategory(llSelectType);

                break;

            case R.id.btn_price:
                // 发送选择价格popupWindow
                if(MainActivity.instance.getRenttype(renttypeid).contains("租")){
                    popupWindow_SelectPrice_Rent(llSelectType);
                }else{
                    popupWindow_SelectPrice_Sell(llSelectType);
                }

                break;
            case R.id.btn_area:
                // 发送选择地区popupWindow
                popupWindow_SelectArea(llSelectType);
                break;
            case R.id.btn_layout:
                // 发送选择户型popupWindow
                popupWindow_Select2Layout(llSelectType);
                break;
            case R.id.btn_more:
                // 发送更多条件popupWindow
                popupWindow_Select2More(llSelectType);
                break;
        }
    }

    // 根据关键字搜索
    public void startSearchByKey(){
        // Reads the field directly, so unlike the watcher it keeps whitespace-only text as a
        // keyword.
        searchname = ((EditText)findViewById(R.id.et_searchname)).getText().toString();
        keyConditionList = new ArrayList<>();
        if(!searchname.isEmpty()){
            keyConditionList.add("关键字:" + searchname);
        }
        conditionCollect();
        showCondition();
        OnButton_startconditionsearch();
    }

    @Override
    public void onClick(View v) {
        // All filter buttons go through onButton_selecttype, and unknown ids are ignored.
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_message:
                startActivity(new Intent(this, TalkSenderActivity.class));
                break;

            case R.id.iv_search:
                startSearchByKey();
                break;

            case R.id.btn_startconditionsearch:
                OnButton_startconditionsearch();
                break;

            case R.id.btn_category:
                onButton_selecttype(R.id.btn_category,btnCategory);
                break;
            case R.id.btn_area:
                onButton_selecttype(R.id.btn_area,btnArea);
                break;
            case R.id.btn_layout:
                onButton_selecttype(R.id.btn_layout,btnLayout);
                break;
            case R.id.btn_more:
                onButton_selecttype(R.id.btn_more,btnMore);
                break;
            case R.id.btn_price:
                onButton_selecttype(R.id.btn_price,btnPrice);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Hides the keyboard for the search field whenever the activity pauses.
        ViewUtil.hideOneInputMethod(this,etSearchname);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Hands the message icon to MainActivity's websocket settings on every resume.
        ImageView ivMessage = findViewById(R.id.iv_message);
        MainActivity.instance.setWebSocketParam(null,ivMessage);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放地图资源
        if(mapView != null) {
            mapView.onDetach();     // 手动释放osmdroid资源
            // Nulling mapView makes addMapCenterMarker return early for any callback that arrives
            // after the activity is gone.
            mapView = null;
        }
    }

}

/*
 * Hosts the bottom-navigation screen and acts as an app-wide hub: onCreate stores the activity in
 * the static instance, and other screens read shared state through it (user info, current city,
 * category and geography lists, the WebSocket client) and call its helpers. Startup works as a
 * chain: initMyPreferences restores persisted values, initKeyAndSupport either starts the key and
 * feature requests or shows the privacy screen, and accepting that screen in onActivityResult
 * starts the same requests plus anonymous login and base-data loading. handleGetKeys decrypts the
 * keys, registers the WeChat API and may call initLocation, which leads to startLocation, a login
 * and a single position update sent to locationContext. OkHttp callbacks run on worker threads and
 * post their UI work to the main looper. The isRunning/isLogining flags keep requests from
 * overlapping, and most state is persisted piecewise to the "MyPreferences" SharedPreferences
 * file.
 */
package com.example.haoduofang;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.example.haoduofang.databinding.ActivityMainBinding;
import com.example.haoduofang.ui.home.HomeFragment;
import com.example.haoduofang.ui.login.LoginSmsActivity;
import com.example.haoduofang.ui.login.LoginUserActivity;
import com.example.haoduofang.ui.map.MapSelectActivity;
import com.example.haoduofang.ui.pojo.ArticleInfo;
import com.example.haoduofang.ui.pojo.Category;
import com.example.haoduofang.ui.pojo.CityAdvert;
import com.example.haoduofang.ui.pojo.LocationInfo;
import com.example.haoduofang.ui.pojo.Metro;
import com.example.haoduofang.ui.pojo.UserInfo;
import com.example.haoduofang.ui.search.SearchResultActivity;
import com.example.haoduofang.ui.webview.WebViewActivity;
import com.example.haoduofang.util.AppUtil;
import com.example.haoduofang.util.DateUtil;
import com.example.haoduofang.util.DeviceInfo;
import com.example.haoduofang.util.FileUtil;
import com.example.haoduofang.util.FormatUtil;
import com.example.haoduofang.util.JsonUtil;
import com.example.haoduofang.util.NetHandle;
import com.example.haoduofang.util.ParseResult;
import com.example.haoduofang.util.UrlUtil;
import com.example.haoduofang.util.XOREncryptionWithBase64;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned at the start of onCreate and never cleared, including in onDestroy; methods here
     * and elsewhere reach shared state through it, so it is null until the first onCreate runs.
     */
    public static MainActivity instance;

    private ActivityMainBinding binding;
    /**
     * HTTPS requests in this class join HTTP_HEAD, IP_ADDRESS, ":" and IP_PORT, then append a path
     * such as "/user/login".
     */
    public static final String HTTP_HEAD = "https://";
    public static final String WEBSOCK_HEAD = "wss://";
    public static final String IP_ADDRESS = "app.houseinfo.example";
    public static final String IP_PORT    = "8443";
    public static final String WWW_ADDRESS = "houseinfo.example";
    public static final String WEBSOCK_REAR = "/WebSocket";

    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int PERMISSION_INTERNET_CODE = 201;
    public static final int PERMISSION_LOCATION_CODE = 202;

    /**
     * Paths relative to the app's internal file storage; the init* methods check for each file
     * through FileUtil before reading it.
     */
    public static final String MY_FILES_DIR = "my_files";
    public static final String GEOGRAPHY_FILENAME = MY_FILES_DIR + "/geography.txt";
    public static final String HIGHLIGHTS_FILENAME = MY_FILES_DIR + "/highlights.txt";
    public static final String METRO_FILENAME = MY_FILES_DIR + "/metro.txt";
    public static final String STREET_FILENAME = MY_FILES_DIR + "/street.txt";
    public static final String LOCAL_SEARCH_KEY_HISTORY = MY_FILES_DIR + "/searchkey.txt";
    public static final String LOCAL_SEARCH_COMMUNITY_HISTORY  = MY_FILES_DIR + "/searchcommunity.txt";

    /**
     * Page names for the info pages; net_getSystemInfoType appends its strInfoType argument to the
     * "/appinfo/" path, so passing one of these opens that page in WebViewActivity.
     */
    public static final String INFO_HELP = "help.html";
    public static final String INFO_ABOUT = "about.html";
    public static final String INFO_FIRM_QUALIFICATION = "firm_qualification.html";
    public static final String INFO_PRIVACY = "privacy.html";
    public static final String INFO_THANKS_COPYRIGHT = "android_thanks_copyright.html";
    public static final String INFO_PERMISSION = "permission.html";
    public static final String INFO_USER_SERVICEAGREEMENT = "user_serviceagreement.html";
    public static final String INFO_REGULATIONS = "regulations.html";

    public static final String INFO_TITLE_MODELESSAY = "title_modelessay.html";
    public static final String INFO_DETAIL_MODELESSAY = "detail_modelessay.html";

    /**
     * The getTemp*Filename methods join these fixed names to the cache directory, so repeated
     * calls return the same path and a new file replaces the old one.
     */
    public static final String TEMP_SOUND_FILENAME = "tempsound.aac";
    public static final String TEMP_IMAGE_FILENAME = "tempimage.jpg";
    public static final String TEMP_VIDEO_FILENAME = "tempvideo.mp4";
    public static final String TALKMSG_CACHE_DIR = "talkmsgcache";

    /**
     * getTakingPhotoUrl picks one of these five names at random.
     */
    public static final String[] TAKING_PHOTO = {
            "takephoto1.jpg",
            "takephoto2.jpg",
            "takephoto3.jpg",
            "takephoto4.jpg",
            "takephoto5.jpg"
    };

    public static final int MAX_COUNT_PER_PAGE = 30;

    public static final int MAP_START_ZOOM = 14;
    public static final int MAP_TEXT_BACK_COLOR = 0xFF1DB486;
    public static final int MAP_TEXT_BACK_COLOR_SELECT = 0xFFF5863E;

    public static final int MAX_VIDEO_SCREEN_WIDTH = 1280;
    public static final int MAX_VIDEO_SCREEN_HEIGHT = 720;
    /**
     * Sizes are in bytes: 1024*1024*300 is 314,572,800 and 1024*1024*60 is 62,914,560, both inside
     * int range.
     */
    public static final int MAX_VIDEO_FILE_SIZE = (1024*1024*300);
    public static final int MAX_VIDEO_NOTIFY_FILE_SIZE = (1024*1024*60);
    public static final int MAX_VIDEO_DURATION = 120000;  //视频最长2分钟

    private static final String TAG = "MainActivity";

    public static final String UP_CHAR="\u25B2";
    public static final String DOWN_CHAR="\u25BC";

    /**
     * Request and mode codes shared with other screens; this class only matches POPUP_PRIVACY, in
     * onActivityResult. Some values repeat across the groups below (REQUEST_REGISTER_CODE and
     * SEARCH_HOT_KEY are both 1), so a code only has meaning within its own flow.
     */
    public static final int REQUEST_REGISTER_CODE            = 1;
    public static final int REQUEST_RELOGIN_CODE             = 2;
    public static final int REQUEST_SELECTPIC_CODE           = 3;
    public static final int REQUEST_MODIFY_USERINFO          = 4;
    public static final int REQUEST_CALL_PHONE               = 32;
    public static final int REQUST_DEL_AD_CLICK              = 34;
    public static final int REQUST_AD_CLICK                  = 33;
    public static final int REQUST_GET_ARTICLE               = 31;
    public static final int REQUST_RE_EDIT                   = 30;
    public static final int REQUST_SELECT_PHOTO              = 11;
    public static final int REQUST_SAVE_PHOTO                = 12;
    public static final int REQUST_TAKE_PHOTO                = 13;
    public static final int REQUST_SELECT_VIDEO              = 14;
    public static final int REQUST_SHOOT_VIDEO               = 15;
    public static final int REQUST_WRITE_STORAGE             = 16;
    public static final int REQUST_RECORD_AUDIO              = 17;
    public static final int REQUEST_POST_NOTIFICATIONS       = 18;
    public static final int GET_MY_ISSUANCE                  = 50;
    public static final int GET_MY_FAVORITES                 = 51;
    public static final int GET_MY_DRAFT                     = 52;
    public static final int GET_MY_BROWSEHISTORY             = 53;
    public static final int GET_MY_SEARCH                    = 54;
    public static final int SELECT_MY_BROWSEHISTORY          = 55;
    public static final int SELECT_MY_ISSUANCE               = 56;
    public static final int SELECT_MY_ISSUANCE_NO_ADCLICK    = 57;

    public static final int GET_DEEPSEEK_CREATE_DETAIL    = 58;
    public static final int GET_DEEPSEEK_CREATE_TITLE     = 59;
    public static final int GET_EDIT_TEXT                 = 60;
    public static final int SELECT_DETAIL_MODEL           = 61;
    public static final int POPUP_PRIVACY = 62;


    /**
     * Codes that pick which kind of search or selection a screen runs.
     */
    public static final int SEARCH_HOT_KEY = 1;
    public static final int SEARCH_HOT_COMMUNITY = 2;
    public static final int SEARCH_HOT_METRO = 3;
    public static final int SEARCH_HOT_STREET = 4;
    public static final int SEARCH_COMMUNITY = 109;

    public static final int SELECT_TYPE_BROWSE = 100;
    public static final int SELECT_TYPE_SCHOOL = 101;
    public static final int SELECT_TYPE_COMMUNITY = 102;
    public static final int SELECT_TYPE_ADDRESS = 103;
    public static final int SELECT_TYPE_SURROUNDING = 104;
    public static final int SELECT_TYPE_HIGHLIGHTS = 105;
    public static final int SELECT_TYPE_BUILDING = 106;
    public static final int SELECT_TYPE_STREET = 107;
    public static final int SELECT_TYPE_METRO = 108;

    /**
     * Display labels addressed by position; most tables start with an empty entry at index 0.
     */
    public static  final String[] housefaceType = {"", "南", "南北", "东南", "东西", "东", "西", "北", "东北", "西南", "西北"};
    public static  final String[] decorationType = {"", "精装修", "简装修", "毛坏", "豪华装修"};
    public static  final String[] liftType = {"", "有", "无"};
    public static  final String[] parkinglotType = {"", "固定", "公用", "无"};
    public static  final String[] floorType = {"", "中", "高", "低"};
    public static  final String[] depositType   = {"", "可面议", "押一付一", "押二付一", "押二付二", "押三付一", "押三付二", "押三付三", "押六付一", "押六付二", "押六付三", "押六付六"};
    public static final String[] priceYuantType = {"", "元", "元/月", "元/m²/天", "元/小时", "元/周"};
    public static  final String[] bedroomType = {"", "1室", "2室", "3室", "4室","单间", "整间", "整栋", "整层", "半层","多层", "多间","5室","6室","7室","8室","多室"};
    public static  final String[] livingroomType = {"", "1厅", "2厅", "3厅", "4厅", "5厅", "多厅"};
    public static  final String[] washroomType = {"", "1卫", "2卫", "3卫", "公卫","4卫","5卫","多卫"};
    /**
     * Filter option labels; unlike the tables above, these start with a real choice or with "不限".
     */
    public static  final String[] nearType = {"1000米内", "2000米内", "3000米内"};
    public static  final String[] yearType = {"2年内", "2-5年", "5-10年", "10-15年", "15-20年", "20年以上"};
    public static  final String[] rentpriceType = {"不限", "500元以下", "500-1000元", "1000-2000元", "2000-3000元", "3000-4000元", "4000-5000元", "5000-6000元", "6000-7000元", "7000-8000元", "8000-10000元", "10000-15000元", "15000-30000元", "30000-80000元", "80000元以上"};
    public static  final String[] allpriceType  = {"不限",  "10万元以下", "10-25万元", "25-50万元", "50-100万元", "100-150万元", "150-200万元", "200-300万元", "300-400万元", "400-500万元", "500-800万元", "800-1200万元", "1200-1800万元", "1800万元以上"};
    public static  final String[] housesizeType = {"60m²以下", "60-70m²", "70-80m²", "80-90m²", "90-100m²", "100-120m²", "120-140m²", "140-200m²", "200m²以上"};
    public static  final String[] seehouseType  = {"", "随时看房", "仅周末", "仅工作日", "晚上或周末"};
    public static  final String[] sortType      = {"自动排序", "价格从低到高", "价格从高到低", "面积从小到大", "面积从大到小"};
    public static  final String[] moreType      = {"排序", "楼层", "房龄", "装修", "电梯", "车位", "看房时间", "亮点"};
    public static  final String[] layoutType    = {"户型", "面积", "卫生间", "朝向"};
    public static  final String[] rentMonthPriceType   = {"月租"};
    public static  final String[] sellAllPriceType     = {"总价"};

    public static  final String[] categoryTitleType = {"房产类型"};



    /**
     * Filled from network responses through NetGetGeography; initNetRequest starts a request for
     * each of these while it is still null.
     */
    public List<Category>  categoryOneList;       //分类1-租售类型
    public List<Category>  categoryTwoList;       //分类2-房源类型
    public List<Category>  categoryAllList;       // 所有分类
    /**
     * findProvinceNameByCityName scans cityList and provinceList; while cityList is null,
     * initNetRequest asks for the full geography data.
     */
    public List<Category> provinceList, cityList, countyList;    //省，市，区
    /**
     * Assigned in startLocation; the listener is built there on first use and set back to null as
     * soon as one position arrives.
     */
    private LocationManager locationManager;
    private String locationProvider=null;   //监听地理位置变化-经纬度
    LocationListener locationListener=null;  //监听地理位置变化
    /**
     * Both stay false until handleGetSupport2 reads a successful response; if the request fails
     * they keep their previous values.
     */
    public boolean  supportChat=false;
    public boolean supportDeepseek=false;
    public List<Metro> metroList;
    public List<Category> streetAllList;     //全国所有街道，分市
    public List<Category> hightlightsCategory;     //看房件亮点数据-房源类别
    public List<Category> hightlightsAll;     //看房件亮点数据-亮点
    public List<String>  highlightsCommonuse;     //看房件亮点数据-常用名
    public List<CityAdvert> cityAdvertList;    //当前城市的广告
    public List<Category> mycityAreaList;    //我的城市-行政区划
    /**
     * Empty until handleGetKeys decrypts the server response; wxapi is created from WX_APPID at
     * the same time.
     */
    public String API_KEY="";
    public String WX_APPID="";
    /**
     * Generated once with UUID.randomUUID and persisted, then sent with key requests and logins as
     * the device's unique id.
     */
    public String uuid="";
    /**
     * Set to 1 when the privacy screen returns acceptance in onActivityResult, which also persists
     * it under "privacy"; initKeyAndSupport and popupPrivacy branch on it.
     */
    public int privacy=0;

    /**
     * Written together by setCityInfo and restored by initMyPreferences.
     */
    public int citycode;      //citycode
    public double cityLat,cityLon;     //当前城市的经纬度
    public String provincename="", cityname="", countyname="";   //当前城市名（设置的，或者自动定位的）.sometimes, countyname could be empty

    /**
     * The most recent located position, kept apart from the chosen city; setCityInfo and
     * setCityLatLon overwrite it with the city's values.
     */
    public double  lastLat, lastLon;    //地理位置变化监视-经纬度
    public String lastcounty,lastcity;
    /**
     * Once true, startLocation skips listening again; setLocation sets it when a position arrives.
     */
    public boolean  lastLatLonUpdate=false;    //当前坐标是否更新过?
    public boolean bNofityCityChanged=false;  //是否通知“地理位置更新”
    public String strCancelNoticeCityName=""; //记录不再通知的城市名，单城市-永久
    public int nTotalHouseCount=0;
    public int  nTotalCommunityCount=0;

    /**
     * Versions of the cached data files, restored in initMyPreferences and written by the
     * save*Version methods.
     */
    public String geographyversion="";
    public String metroversion="";
    public String highlightsversion="";

    /**
     * getHomePage and handleUserLogin clear this after asking for homepage data; loginSucc sets it
     * so the next visit reloads.
     */
    public boolean bNeedUpdateHome=true;  //为true时，下次访问主窗口，需要刷新

    public IWXAPI wxapi;
    public WebSocketClient webSocketClient;
    public LocationInfo mCurrentLocationInfo;     //当前定位信息

    public int mArticleInfoActivityCount = 0;
    public int mUserPageActivityCount = 0;
    public int mCommunityActivityCount = 0;
    public int mCommunitySearchActivityCount = 0;

    public long currentOtherTalkId =0;    //对方的会话Id（我和对方聊天）
    public boolean firstmsgdlg=true;    //首次进入MsgFragment，弹出msgdlg = true
    public String saveUsername="";
    public String savePasswordMd5="";
    public int hasNodifyCheckNotity=0;
    /**
     * Guards against overlapping requests: each is set before a request starts and cleared in its
     * callbacks. isLogining is shared by net_userLogin, net_userSignin and net_userLogout.
     */
    public boolean isLogining=false;
    public boolean isRunningGetCategoryAll=false;
    public boolean isRunningGetHighlightsCommonUse=false;
    public boolean isRunningGetHighlightsCategory=false;
    public boolean isRunningGetCityAdvert=false;
    public boolean isRunningGetCityMetro=false;
    public boolean isRunningGetGeography=false;
    public boolean isRunningGetStreet=false;
    public boolean isAnonymouseLogining=false;
    public boolean isAnonymouseLogined=false;
    public UserInfo userInfo;
    /**
     * delTempFilepathList deletes every listed file and then drops the list.
     */
    List<String> picTempFilepathList;
    public Fragment currentFragment; //当前窗口
    /**
     * createTitleCount is reset to 0 by initMyPreferences when the stored date differs from
     * today's; notifybyvibrate at 0 turns off vibratorOnce.
     */
    public int createTitleCount, notifybyvibrate;
    /**
     * Screen that started a WeChat login or binding, kept so the response can return to it.
     */
    public Context mPrevContextWecharLogin=null;   //微信登陆函数工作前的窗口
    public boolean  isBindingWechat = false;
    public boolean  isShowingOtherDialog=false;

    /**
     * Date string from DateUtil.DateTimeToDate, compared with today's in initMyPreferences to
     * decide whether to reset createTitleCount.
     */
    public String currentDate="";
    /**
     * Set by showPermissionExplanationOverlay and dismissed and cleared in
     * onRequestPermissionsResult.
     */
    public Dialog explanationDialog = null;
    /**
     * "1" after the user refuses location permission; saved by saveLocationIsRefuse and checked
     * before any new permission request.
     */
    public String locationIsRefuse="";
    // 接收定位结果的窗口
    public Context locationContext = null;


    /**
     * instance is assigned before anything else so helpers that go through it work during setup. A
     * fresh, empty UserInfo is created here; stored login values are loaded later by
     * initMyPreferences. No network request starts in this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        userInfo = new UserInfo();

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setItemIconTintList(null);  //禁止图标自动染色
        // ColorStateList.valueOf gives one color for every state, so item labels stay black
        // whether or not they are selected.
        navView.setItemTextColor(ColorStateList.valueOf(Color.parseColor("#000000")));
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_main);
        NavigationUI.setupWithNavController(binding.navView, navController);

        // The back handler has to be registered here, while the activity is being created, so it
        // stays tied to this activity's lifecycle.
        add_getOnBackPressedDispatcher();
    }

    //已同意隐私协议时，执行2个重要的网络请求；否则弹出隐私协议
    public void initKeyAndSupport() {
        // Only an accepted privacy policy (privacy == 1) allows the key and support requests;
        // otherwise the privacy screen comes first and its result starts them.
        if(privacy==1) {
            net_getKeys();
            net_getSupport2();
        } else {
            // Handler() uses the calling thread's Looper, so the privacy screen opens about 100 ms
            // later on that thread instead of inside the current call.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupPrivacy();
                }
            }, 100);
        }
    }

    /**
     * Removing the item alone is not enough: the nav view is bound to the NavController again so
     * that navigation works with the reduced menu. handleGetSupport2 calls this when the server
     * reports supportChat other than "1".
     */
    public void deleteChatMenu() {
        BottomNavigationView navView = findViewById(R.id.nav_view);
        NavController navController = Navigation.findNavController(MainActivity.this, R.id.nav_host_fragment_activity_main);

        // 移除聊天菜单项
        navView.getMenu().removeItem(R.id.navigation_dashboard);
        NavigationUI.setupWithNavController(navView, navController);
    }

    /**
     * Nothing happens once privacy is non-zero. The result comes back to onActivityResult under
     * POPUP_PRIVACY.
     */
    public void popupPrivacy() {
        if(privacy == 0) {
            Intent intent = new Intent(this, FirstPrivacyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("webTitle", "隐私保护政策");
            bundle.putString("webUrl", "http://houseinfo.example/appinfo/privacy.html");
            intent.putExtras(bundle);
            startActivityForResult(intent, POPUP_PRIVACY);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (resultCode != MainActivity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case POPUP_PRIVACY:
                Bundle bundle;

                if(data != null) {
                    bundle = data.getExtras();
                    if (bundle != null) {
                        String strContent = bundle.getString("content");
                        // A missing or empty "content" extra, or the value "0", is treated as
                        // refusal and closes the activity.
                        if (strContent == null || strContent.isEmpty() ) {
                            finish();
                        } else {
                            if(strContent.equals("0")) {
                                finish();
                            } else {
                                // On acceptance the flag is saved first, then the same requests
                                // initKeyAndSupport would make are started, followed by anonymous
                                // login and the base-data requests.
                                privacy=1;
                                SharedPreferences prefs =  instance.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("privacy", privacy);
                                editor.apply();
                                net_getKeys();
                                net_getSupport2();
                                net_anonymousLogin();
                                initNetRequest();
                                // currentFragment is cast to HomeFragment here, so this path
                                // expects the home tab to be the one showing.
                                HomeFragment fragment = (HomeFragment) instance.currentFragment;
                                if (fragment != null) {
                                    fragment.net_sendGetArticleHomepage(true);
                                }
                            }
                        }
                    }
                }
                break;
            default:
        }//end switch
    }

    /**
     * Back from any tab other than home switches the bottom navigation to home; on home it asks
     * for confirmation and finishes on "确定". It reads currentFragment's class name, so
     * currentFragment has to be set by the time back is pressed.
     */
    public void add_getOnBackPressedDispatcher() {
        Context context = this;
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if(currentFragment.getClass().getSimpleName().equals("HomeFragment")==false) {
                    BottomNavigationView navView = MainActivity.instance.findViewById(R.id.nav_view);
                    navView.setSelectedItemId(R.id.navigation_home);  //返回首页
                } else {
                    String strTips = "【" + getString(R.string.app_name) + "】提醒您，确认退出吗？";
                    new AlertDialog.Builder(context).setMessage(strTips)
                        .setCancelable(true)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .setNegativeButton("取消", null).show();
                }
            }//end handleOnBackPressed
        });
    }


    /**
     * Keeps the in-memory flag and the stored "firstmsgdlg" value in step.
     */
    public void saveFirstMsgDlg(boolean bYes) {
        firstmsgdlg = bYes;
        SharedPreferences prefs =  getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("firstmsgdlg", firstmsgdlg);
        editor.apply();
    }

    /**
     * Saves whatever userInfo holds at that moment and copies it into
     * saveUsername/savePasswordMd5. net_userLogout clears passwordMd5 and resets userInfo before
     * calling this, so a manual logout stores the cleared values.
     */
    public void savePassowrdMd5() {
        SharedPreferences prefs =  getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", userInfo.username);
        editor.putString("passwordMd5", userInfo.passwordMd5);
        editor.apply();
        saveUsername = userInfo.username;
        savePasswordMd5 = userInfo.passwordMd5;
    }

    public void saveWechatOpenId() {
        saveMyPreferences("openid", userInfo.openid);
    }

    public void saveNodifyCheckNotity() {
        SharedPreferences prefs =  getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("hasNodifyCheckNotity", hasNodifyCheckNotity);
        editor.apply();
    }

    public void saveGeographyVersion() {
        saveMyPreferences("geographyversion", geographyversion);
    }

    public void saveMetroVersion() {
        saveMyPreferences("metroversion", metroversion);
    }

    public void saveHighlightsversion() {
        saveMyPreferences("highlightsversion", highlightsversion);
    }

    /**
     * Shared helper behind the one-value save methods above. apply() updates the in-memory
     * preferences at once and writes to disk in the background, so callers do not wait on storage.
     */
    public void saveMyPreferences(String name, String value) {
        SharedPreferences prefs =  getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        editor.apply();
    }

    /**
     * startLocation and initLocation then show a settings hint instead of asking again while both
     * location permissions are still missing.
     */
    public void saveLocationIsRefuse() {
        saveMyPreferences("locationIsRefuse", "1");
    }

    /**
     * Restores user, version, city and location state from "MyPreferences", falling back to
     * built-in defaults on the first run. It also makes sure a device uuid exists and starts a new
     * day for createTitleCount.
     */
    public void initMyPreferences() {
        SharedPreferences prefs =  getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        userInfo.username = prefs.getString("username", "");
        userInfo.passwordMd5 = prefs.getString("passwordMd5", "");
        userInfo.openid = prefs.getString("openid", "");

        saveUsername = userInfo.username ;
        savePasswordMd5 = userInfo.passwordMd5;

        geographyversion = prefs.getString("geographyversion", "");
        metroversion = prefs.getString("metroversion", "");
        highlightsversion = prefs.getString("highlightsversion", "");

        hasNodifyCheckNotity = prefs.getInt("hasNodifyCheckNotity", 0);
        firstmsgdlg = prefs.getBoolean("firstmsgdlg", true);

        provincename = prefs.getString("provincename", "广东省");
        cityname = prefs.getString("cityname", "广州市");
        countyname = prefs.getString("countyname", "天河区");
        strCancelNoticeCityName = prefs.getString("CancelNoticeCityName", "");
        citycode = prefs.getInt("citycode", 156440100);
        // Coordinates are stored as floats, so restored values carry float precision (about seven
        // significant digits) even though the fields are doubles.
        cityLat = prefs.getFloat("lat", (float) 23.135600);
        cityLon = prefs.getFloat("lon", (float) 113.335000);
        //地理位置变化-经纬度
        lastLat = prefs.getFloat("lastlat", (float) 23.135600);
        lastLon = prefs.getFloat("lastlon", (float) 113.335000);
        lastcity = prefs.getString("lastcity", "广州市");
        lastcounty = prefs.getString("lastcounty", "天河区");

        notifybyvibrate = prefs.getInt("notifybyvibrate", 0);
        createTitleCount = prefs.getInt("createTitleCount", 0);
        currentDate =  prefs.getString("currentDate", "");

        uuid = prefs.getString("uuid", "");
        locationIsRefuse = prefs.getString("locationIsRefuse", "");


        // Generated only when no uuid was stored, then written straight back so later launches
        // reuse the same id.
        if(uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("uuid", uuid);
            editor.apply();
            Log.v(TAG, "uuid isEmpty：新生成UUID:" + uuid);
        }

        // Worked case: with "currentDate" stored from an earlier day, the strings differ,
        // createTitleCount drops to 0 and saveCreateTitleCount stores the count together with
        // today's date.
        String strDate = DateUtil.DateTimeToDate(System.currentTimeMillis());
        if(!strDate.equals(currentDate)) {
            //新的一天
            createTitleCount = 0;
            currentDate = strDate;
            saveCreateTitleCount();
        }
        Log.v(TAG, "区县："+countyname + " : " + cityLat + " : " + cityLon);
    }

    /**
     * Returns silently when the cached file does not exist and skips an empty file; parsing is
     * left to NetGetGeography, and a JSONException goes to the caller.
     */
    public void initGeography() throws JSONException {
        if(!FileUtil.fileInternalIsExist(this, GEOGRAPHY_FILENAME)) return;
        String content = FileUtil.readInternalTextFile(this, GEOGRAPHY_FILENAME);
        if(!content.isEmpty()) {
            NetGetGeography.parseResult_for_Geography(content);
            Log.v(TAG, "initGeography succ");
        }
    }//end initGeography

    /**
     * Unlike the other init methods, this one assigns metroList directly from
     * ParseResult.parseMetro.
     */
    public void initMetro() throws JSONException {
        if(!FileUtil.fileInternalIsExist(this, METRO_FILENAME)) return;
        String content = FileUtil.readInternalTextFile(this, METRO_FILENAME);
        if(!content.isEmpty()) {
            metroList = ParseResult.parseMetro(content);
            Log.v(TAG, "initMetro succ");
        }
    }

    public void initStreet() throws JSONException {
        if(!FileUtil.fileInternalIsExist(this, STREET_FILENAME)) return;
        String content = FileUtil.readInternalTextFile(this, STREET_FILENAME);
        if(!content.isEmpty()) {
            NetGetGeography.parseResult_for_Street(this, content);
            Log.v(TAG, "initStreet succ");
        }
    }

    public void initHighlights() throws JSONException {
        if(!FileUtil.fileInternalIsExist(this, HIGHLIGHTS_FILENAME)) return;
        String content = FileUtil.readInternalTextFile(this, HIGHLIGHTS_FILENAME);
        if(!content.isEmpty()) {
            NetGetGeography.parseResult_for_Highlights(this, content);
            Log.v(TAG, "initHighlights succ");
        }
    }

    //请求尚未获取的基础数据
    public void initNetRequest() {
        if(!cityname.isEmpty() && metroList==null) {
            NetGetGeography.net_sendGetCityMetro(this, cityname);
        }
        if(!cityname.isEmpty() && streetAllList==null) {
            NetGetGeography.net_sendGetStreetAll(this, cityname);
        }

        if(cityList==null) {
            NetGetGeography.net_sendGetGeographyAll();
        }

        //看房件亮点数据-房源类别
        if(highlightsCommonuse==null) {
            NetGetGeography.net_getHighlightsCommonUse(this);
        }
        if(hightlightsCategory==null) {
            NetGetGeography.net_getHighlightsCategory(this);
        }

        if(categoryAllList==null) {
            NetGetGeography.net_sendGetCategoryAll(this);
        }
        if(cityAdvertList==null) {
            NetHandle.net_sendGetCityAdvert(this, getCityName());
        }

        // These three calls read currentFragment, so it must be set; they only act while the home
        // tab is showing.
        getHomePage(false);
        setActivitingNewMsgFlag(false);
        showHomePageLoginAndSign();
    }

    /**
     * Writes the count and the date together so the daily check in initMyPreferences compares
     * against the day the count belongs to.
     */
    public void saveCreateTitleCount() {
        SharedPreferences prefs =  getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("createTitleCount", createTitleCount);
        editor.putString("currentDate", currentDate);
        editor.apply();
    }

    /**
     * Remembers one city name for which the city-change notice is turned off; setCityInfo clears
     * it again.
     */
    public void saveNewCityNameNotice(String strCityName) {
        strCancelNoticeCityName = strCityName;
        SharedPreferences prefs =  getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CancelNoticeCityName", strCityName);
        editor.apply();
    }

    /**
     * Returns true when the user is NOT logged in (no stored password hash or no token) and shows
     * "请先登录"; callers such as net_userSignin return early on true.
     */
    public boolean warningLogin(Context context) {
        boolean bLogin=true;
        if(instance.havePasswordMd5()==true && instance.getIsLogin()==true) {
            bLogin = false;
        } else {
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
        }
        return bLogin;
    }

    public boolean checkNofityPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runtime permission is not requested here; when notifications are not allowed the system
     * app-details settings page is opened so the user can enable them there.
     */
    public void checkNofityPermissionAndQuery(Context context) {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Open the app settings
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
        }
    }


    /**
     * null and empty username count the same.
     */
    public boolean haveUsername() {
        if(userInfo.username==null || userInfo.username.isEmpty()) return false;
        else return true;
    }

    public boolean havePasswordMd5() {
        if(userInfo.passwordMd5==null || userInfo.passwordMd5.isEmpty()) return false;
        else return true;
    }

    /**
     * Modal OK dialog that can't be cancelled by Back or by touching outside. An empty title
     * becomes the app name; strTitle must be non-null. With bFinish set, OK finishes the context,
     * but only when it is an Activity.
     */
    public void MessageBox(Context context, String strTitle, String strMsg, boolean bFinish) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        if(strTitle.isEmpty()) strTitle = getString(R.string.app_name);
        builder1.setMessage(strMsg).setTitle(strTitle).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(bFinish) {
                            if(context instanceof Activity) ((Activity)context).finish();
                        }
                    }
                });
        AlertDialog alertDialog = builder1.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Same dialog style as MessageBox, but OK calls MyApplication.exitApp.
     */
    public void ExitMessageBox(Context context, String strTitle, String strMsg) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        if(strTitle.isEmpty()) strTitle = getString(R.string.app_name);
        builder1.setMessage(strMsg).setTitle(strTitle).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MyApplication.getInstance().exitApp();
                    }
                });
        AlertDialog alertDialog = builder1.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    /**
     * wxapi is only created in handleGetKeys, so this must run after a successful key response.
     * isBindingWechat = false marks the request as a plain login, unlike bindingWeChat which sets
     * it true.
     */
    public void lunchLoginWithWeChat(Context context) {
        if (!instance.wxapi.isWXAppInstalled()) {
            instance.showToastShort(context, "未安装微信");
        } else {
            isBindingWechat = false;
            //微信登录
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            instance.wxapi.sendReq(req);
        }
    }

    /**
     * Same authorization request as lunchLoginWithWeChat, but it also records the calling context
     * and sets isBindingWechat so the response can be treated as binding an account.
     */
    public void bindingWeChat(Context context) {
        if (!instance.wxapi.isWXAppInstalled()) {
            instance.showToastShort(context, "未安装微信");
        } else {
            mPrevContextWecharLogin = context;  //需要在// WXEntryActivity onResp微信回调 中还原使用
            isBindingWechat = true;
            //微信登录
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            wxapi.sendReq(req);
        }
    }


    /**
     * Linear scan returning the first category whose name matches, or -1 when none does;
     * categoryAllList has to be loaded first.
     */
    public long findCategoryIdByName(String strCategoryName) {
        long categoryId =-1;
        for (int i = 0; i < categoryAllList.size(); i++) {
            if(categoryAllList.get(i).name.equals( strCategoryName)) {
                categoryId = categoryAllList.get(i).categoryid;
                break;
            }
        }
        return categoryId;
    }

    /**
     * An empty name returns null. The city's categoryid is matched to a province by the same
     * id/10000: a city id of 123456 gives 12, which matches a province id of 120000. When the city
     * is not found, cityId stays 0 and only a province id below 10000 could match; with no match
     * the result is "".
     */
    public String findProvinceNameByCityName(String strCityName) {
        if(strCityName.isEmpty()) return null;
        int cityId=0;

        String strProvinceName="";
        for (int i = 0; i < cityList.size(); i++) {
            if(cityList.get(i).name.equals(strCityName)) {
                // Math.toIntExact throws ArithmeticException if a category id falls outside int
                // range.
                cityId = Math.toIntExact(cityList.get(i).categoryid);
                break;
            }
        }
        for (int i = 0; i < provinceList.size(); i++) {
            if(provinceList.get(i).categoryid/10000 == cityId/10000) {
                strProvinceName = provinceList.get(i).name;
                break;
            }
        }
        return strProvinceName;
    }//end findProvinceNameByCityName


    //有些版本已经屏蔽了聊天功能。因此需要检测
    public void net_getSupport2() {
        OkHttpClient httpClient = MyApplication.getOkHttpClient();
        Map<String, Object> params = new HashMap<>();
        params.put("brand", DeviceInfo.getDeviceBrand() );
        params.put("model", DeviceInfo.getDeviceModel());
        params.put("os", "android");
        params.put("appversion", MainActivity.instance.getAppVersion());
        String strUrl = HTTP_HEAD + MainActivity.IP_ADDRESS + ":" + MainActivity.IP_PORT + "/article/getsupport2";
        String url= UrlUtil.attachParamsObject(strUrl, params);
        Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .addHeader("Accept","application/json;odata=verbose")
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Handle network request failure
                Log.e(TAG, "net_getSupport onFailure - > result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    Log.e(TAG, "net_getSupport onResponse -> result 失败: " + response);
                } else {
                    // The body is read on the OkHttp worker thread, and only the resulting string
                    // is posted to the main looper, where handleGetSupport2 may change the menu.
                    String result = response.body().string();
                    Log.v(TAG, "net_getSupport succ" + result);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handleGetSupport2(result);
                            } catch (JSONException e) {
                                // A JSON parse error is rethrown unchecked on the main thread
                                // instead of being logged.
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        });
    }//end net_getSupport

    /**
     * A "code" of "1" is the error reply and leaves everything unchanged. Otherwise "data" holds a
     * nested JSON string whose "supportChat" and "supportDeepseek" fields turn their flag on only
     * when equal to "1".
     */
    public void handleGetSupport2(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if(code.equals("1")) {
        } else {
            JSONObject jsonSupport = new JSONObject(data);
            supportChat = jsonSupport.getString("supportChat").equals("1");
            supportDeepseek = jsonSupport.getString("supportDeepseek").equals("1");
            if(supportChat==false) {
                //检测版本-没有聊天功能
                deleteChatMenu();
            }
        }//supportChat
    }

    /**
     * Asks the server for the encrypted keys, sending the device uuid and the application's
     * transfer key. The waiting dialog stays up until a reply is handled; failure, a non-200 reply
     * or an error code ends in a message box that finishes the activity, because no keys means no
     * WeChat API or location start.
     */
    public void net_getKeys() {
        OkHttpClient httpClient = MyApplication.getOkHttpClient();
        Map<String, Object> params = new HashMap<>();
        // Makes sure a uuid exists even if initMyPreferences has not created one yet, persisting
        // it the same way.
        if(uuid.isEmpty()) {
            SharedPreferences prefs =  getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("uuid", uuid);
            editor.apply();
            Log.v(TAG, "uuid isEmpty：新生成UUID:" + uuid);
            if(uuid.isEmpty()) {
                showToast(MainActivity.this, "UUID为空，请关闭本APP后，再重新启动APP");
                return;
            }
        }
        params.put("uuid",  instance.uuid);
        params.put("transferkey", MyApplication.getInstance().getTransferKey());
        String strUrl = HTTP_HEAD + MainActivity.IP_ADDRESS + ":" + MainActivity.IP_PORT + "/article/getwi_thtran_sfe_rkeys";
        String url= UrlUtil.attachParamsObject(strUrl, params);
        Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .addHeader("Accept","application/json;odata=verbose")
                .build();
        // showNetWaiting returns null when this activity is finishing or destroyed, and then no
        // request is sent.
        Dialog dlg = instance.showNetWaiting(MainActivity.this);
        if(dlg==null) return;
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Handle network request failure
                dlg.dismiss();
                Log.e(TAG, "net_getKeys onFailure - > result : " + e.toString());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.MessageBox(MainActivity.instance, "警告",  "初始化地图交互系统失败，确定后退出！", true );
                        dlg.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    dlg.dismiss();
                    Log.e(TAG, "net_getKeys onResponse -> result 失败: " + response);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.MessageBox(MainActivity.instance, "警告",  "初始化地图交互系统失败，确定后退出！", true );
                            dlg.dismiss();
                        }
                    });
                } else {
                    String result = response.body().string();
                    Log.v(TAG, "net_getKeys succ");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                                try {
                                    handleGetKeys(result);
                                    dlg.dismiss();
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                        }
                    });
                }
            }
        });
    }//end net_getKeys

    /**
     * On code "1" the server's message is shown as a toast and the message box finishes the
     * activity. Otherwise each key is Base64-decoded and then XOR-decrypted with the same transfer
     * key that was sent.
     */
    public void handleGetKeys(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if(code.equals("1")) {
            instance.showToast(MainActivity.this, jsonObject.getString("message"));
            MessageBox(MainActivity.this, "警告",  "初始化地图交互系统失败，确定后退出！", true );
        } else {
            JSONObject jsonKeys = new JSONObject(data);
            String strKey1 = jsonKeys.getString("tiandituAppKey");
            API_KEY = XOREncryptionWithBase64.xorDecrypt(Base64.getDecoder().decode(strKey1), MyApplication.getInstance().getTransferKey());
            String strKey2 = jsonKeys.getString("wechatAppId");
            WX_APPID = XOREncryptionWithBase64.xorDecrypt(Base64.getDecoder().decode(strKey2), MyApplication.getInstance().getTransferKey());
            // The WeChat API object exists only after this point; lunchLoginWithWeChat and
            // bindingWeChat depend on it.
            wxapi = WXAPIFactory.createWXAPI(MainActivity.this, WX_APPID, true);
            wxapi.registerApp(WX_APPID);

            // Location starts automatically only when the user has not refused before and one of
            // the two location permissions is already granted; otherwise location waits for an
            // explicit initLocation call.
            if (!locationIsRefuse.equals("1") && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                //有权限不需要显示解释对话框
                initLocation(this);
            }
        }
    }




    /**
     * Does nothing unless a token is present. bNeedAppExit picks the message: true when another
     * device's login forced this one out, which leads to exiting the app; false for a
     * user-initiated logout, which also saves the cleared credentials.
     */
    public void net_userLogout(Context context, boolean bNeedAppExit) {
        if(this.getIsLogin()==false) return;
        OkHttpClient httpClient = MyApplication.getOkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("userid", String.valueOf(userInfo.id))
                .build();
        Request.Builder builder = new Request.Builder()
                .url(HTTP_HEAD + IP_ADDRESS + ":" + IP_PORT + "/user/logout")
                .addHeader("Content-Type", "application/json;charset=utf-8")
                .addHeader("Authorization", instance.getToken())
                .post(formBody);  // Set the request method to POST and include the form body
        Request request = builder.build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Handle network request failure
                isLogining = false;
                Log.e(TAG, "onFailure - > result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                isLogining = false;
                if (response.code() != 200) {
                    Log.e(TAG, "onResponse -> result 失败: " + response);
                } else {
                    String result = response.body().string();
                    // Only a reply code of "0" clears the local session; any other reply leaves
                    // the user logged in and is only logged.
                    if(result != null && !result.isEmpty() && JsonUtil.getResultCode(result).equals("0")) {
                            Log.v(TAG, "onResponse -> result 成功: " + result);
                            // Clearing credentials, stopping the WebSocket and showing dialogs
                            // touch the UI, so they are posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    userInfo.passwordMd5 = "";
                                    userInfo.token = "";
                                    userInfo.init();
                                    isAnonymouseLogined=false;
                                    if(webSocketClient!=null) webSocketClient.stop();
                                    webSocketClient = null;
                                    if(bNeedAppExit) {
                                        //在其它设备上重新登录-本设备被踢退出登录
                                        instance.ExitMessageBox(context, "通知", "您已在其它设备上重新登录，本设备的登录即将退出");
                                    } else {
                                        //自己退出登录
                                        savePassowrdMd5();
                                        instance.MessageBox(context, "通知", "已退出登录", true );
                                    }
                                }
                            });
                    } else {
                        Log.e(TAG, "onResponse -> result 失败: " + result);
                    }
                }
            }
        });
    }//end net_userLogout

    /**
     * Skipped when an anonymous login has succeeded or is still running. The result only sets
     * isAnonymouseLogined (true when the reply code is "0"); nothing else is updated.
     */
    public void net_anonymousLogin() {
        if(isAnonymouseLogined) return;
        if(isAnonymouseLogining) return;
        isAnonymouseLogining = true;
        OkHttpClient httpClient = MyApplication.getOkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("userid", String.valueOf(userInfo.id))
                .add("brand", DeviceInfo.getDeviceBrand() )
                .add("model", DeviceInfo.getDeviceModel())
                .add("os", "android")
                .add("uniqueid", instance.uuid)
                .add("appversion", MainActivity.instance.getAppVersion())
                .build();
        Request request = new Request.Builder()
                .url(HTTP_HEAD + IP_ADDRESS + ":" + IP_PORT + "/user/anonymouslogin")
                .post(formBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Handle network request failure
                isAnonymouseLogining = false;
                Log.e(TAG, "net_anonymousLogin  -> onFailure" );
                // showToastInMain is needed here because this callback runs on an OkHttp worker
                // thread.
                instance.showToastInMain("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    isAnonymouseLogining = false;
                    Log.e(TAG, "net_anonymousLogin  -> onResponse 失败");
                    instance.showToastInMain("网络错误");
                } else {
                    isAnonymouseLogining = false;
                    String result = response.body().string();
                    isAnonymouseLogined = JsonUtil.getResultCode(result).equals("0");
                    Log.v(TAG, "net_anonymousLogin  -> onResponse -> result 成功: " + result);
                }
            }
        });
    }//end net_anonymousLogin


    /**
     * Logs in with the stored username, openid and password hash plus device details. On a 200
     * reply the result is handled on the main looper, then initNetRequest loads whatever base data
     * is still missing.
     */
    public void net_userLogin() {
        if(isLogining) return;
        isLogining = true;
        if (userInfo.passwordMd5.isEmpty())  return;
        OkHttpClient httpClient = MyApplication.getOkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("username", userInfo.username)
                .add("openid", userInfo.openid)
                .add("passwordMd5", userInfo.passwordMd5)
                .add("brand", DeviceInfo.getDeviceBrand() )
                .add("model", DeviceInfo.getDeviceModel())
                .add("os", "android")
                .add("uniqueid", uuid)
                .add("appversion", MainActivity.instance.getAppVersion())
                .build();
        Request request = new Request.Builder()
                .url(HTTP_HEAD + IP_ADDRESS + ":" + IP_PORT + "/user/login")
                .post(formBody)
                .build();
        Log.v(TAG, "net_userLogin  start ...");
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Handle network request failure
                isLogining = false;
                Log.e(TAG, "net_userLogin onFailure - > result : " + e.toString());
                instance.showToastInMain("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    isLogining = false;
                    Log.e(TAG, "net_userLogin  -> onResponse -> result 失败: " + response);
                    instance.showToastInMain("网络错误");
                } else {
                    String result = response.body().string();
                    Log.v(TAG, "net_userLogin  -> onResponse -> result 成功");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                isLogining = false;
                                handleUserLogin(result);
                                initNetRequest();
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        });
    }//end net_userLogin

    /**
     * Code "1" shows the server's message. Otherwise the user is parsed from "data", loginSucc
     * installs it, and the last location is sent. bNeedUpdateHome is cleared after loginSucc has
     * set it, so the initNetRequest that follows in net_userLogin refreshes the homepage only if
     * it is still empty.
     */
    public void handleUserLogin(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String data = jsonObject.getString("data");
        String code = jsonObject.getString("code");
        if(code.equals("1")) {
            instance.showToast(MainActivity.this, jsonObject.getString("message"));
        } else {
            UserInfo loginUserInfo = ParseResult.parse_UserInfo(data) ;
            loginSucc(loginUserInfo);
            NetHandle.net_sendMyLastLocation();
            instance.bNeedUpdateHome = false;  //本次已经刷新数据
        }
    }
    /**
     * Acts only when the home tab is showing; currentFragment must be non-null.
     */
    public void showHomePageLoginAndSign() {
        if(instance.currentFragment.getClass().getSimpleName().equals("HomeFragment")) {
            HomeFragment homeFragment = (HomeFragment) currentFragment;
            homeFragment.showLoginAndSign();
        }
    }
    /**
     * With forceUpdateHomepage the homepage is always requested again; without it, only when the
     * home list is empty. Either request clears bNeedUpdateHome, and nothing happens on other
     * tabs.
     */
    public void getHomePage(boolean forceUpdateHomepage) {
        if(instance.currentFragment.getClass().getSimpleName().equals("HomeFragment")) {
            HomeFragment homeFragment = (HomeFragment) currentFragment;
            if(forceUpdateHomepage) {
                homeFragment.net_sendGetArticleHomepage(true);
                bNeedUpdateHome = false;
            } else {
                if (homeFragment.isEmptyArticleHomepage()) {
                    homeFragment.net_sendGetArticleHomepage(true);
                    bNeedUpdateHome = false;
                }
            }
        }
    }

    /**
     * userInfo is replaced before getUserId_2 is read, so the new WebSocket connects with the
     * logged-in user's id; any earlier socket is stopped first so only one stays open.
     */
    public void loginSucc(UserInfo loginUserInfo) {
        userInfo = loginUserInfo;
        savePassowrdMd5();
        saveWechatOpenId();
        bNeedUpdateHome = true; //登入后，要刷新首页
        isAnonymouseLogined = false;
        if(webSocketClient!=null) webSocketClient.stop();
        webSocketClient = new WebSocketClient(instance.getUserId_2());
        webSocketClient.start();
    }

    /**
     * warningLogin returns true for a logged-out user, which ends the call with a toast. The
     * shared isLogining flag also keeps a sign-in from overlapping a login or logout.
     */
    public void  net_userSignin() {
        if(warningLogin(this)) return ;
        if(isLogining) return;
        isLogining = true;
        OkHttpClient httpClient = MyApplication.getOkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("id", String.valueOf(userInfo.id))
                .build();
        Request request = new Request.Builder()
                .url(HTTP_HEAD + IP_ADDRESS + ":" + IP_PORT + "/user/signin")
                .addHeader("Authorization", instance.getToken())
                .post(formBody)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Handle network request failure
                isLogining = false;
                Log.e(TAG, "net_userSignin onFailure - > result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                isLogining=false;
                if (response.code() != 200) {
                    Log.e(TAG, "net_userSignin  -> onResponse -> result 失败: " + response);
                } else {
                    String result = response.body().string();
                    Log.v(TAG, "net_userSignin  -> onResponse -> result 成功: " + result);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handleSignin(result);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }//end if-response
            }//end onResponse
        });
    }//end net_userSignin


    /**
     * "data" carries the new point total rather than the increase. Worked case: pointcount 120 and
     * data "125" give a toast reporting 5 points; signcount is only incremented locally.
     */
    public void handleSignin(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String data = jsonObject.getString("data");
        String code = jsonObject.getString("code");
        if(code.equals("1")) {
            instance.showToast(MainActivity.this, jsonObject.getString("message"));
        } else {
            int oldpoints = userInfo.pointcount;
            userInfo.pointcount = Integer.parseInt(data);
            userInfo.signcount++;
            instance.showToast(MainActivity.this, "签到成功，积分增加"+String.format("%d",  userInfo.pointcount - oldpoints) );
        }
    }//end handleSignin


    /**
     * With the permission granted it only logs whether a network is connected or connecting.
     * Without it, the request is made only when the system reports no rationale should be shown.
     */
    public void initCheckInternetPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            // 执行需要互联网权限的操作
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                Log.v(TAG, "网络连接-正常");
            } else {
                Log.e(TAG, "网络连接-异常");
            }
        } else {
            // 没有获取到互联网权限，请求权限

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET)) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.INTERNET},
                        PERMISSION_INTERNET_CODE);
            }
        }
    }

    /**
     * The context must be an Activity because of the cast. Returns null for a finishing or
     * destroyed activity so callers can skip their request; otherwise it shows a transparent,
     * non-dimming, non-cancelable dialog that the caller must dismiss.
     */
    public Dialog showNetWaiting(Context context) {
        Activity activity = (Activity) context;
        if (activity==null || activity.isFinishing() || activity.isDestroyed()) return null;
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.waiting_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * A null list is a no-op; files already gone are skipped, and the list is dropped afterwards.
     */
    public void delTempFilepathList() {
        if(picTempFilepathList==null) return;
        for(int i=0;i<picTempFilepathList.size();i++) {
            String filename = picTempFilepathList.get(i);
            File file = new File(filename);
            if(file.exists()) {
                file.delete();
            }
        }
        picTempFilepathList = null;
    }

    /**
     * isdraft 0 means a published article, any other value a saved draft, which only changes the
     * text. The context must be an Activity: OK sets RESULT_OK and finishes it.
     */
    public void issuSuccess(Context context, ArticleInfo articleInfo, int isdraft) {
        String strMsg = "";
        String strTilte = "";
        if(isdraft==0) {
            strTilte = "发布成功";
            strMsg = "您可以前往：【我的】-【我的发布】查看\n点击确定后返回前一页面";
        } else {
            strTilte = "保存成功";
            strMsg = "您可以前往：【我的】-【草稿箱】重新修改和发布\n点击确定后返回前一页面";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(strMsg)
                .setTitle(strTilte)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        ((Activity)context).setResult(RESULT_OK, intent);
                        intent.putExtra("ArticleInfo", articleInfo);
                        ((Activity)context).finish();
                    }
                }).setCancelable(false);
        builder.create().show();
    }

    /**
     * Persists the vibrate setting that vibratorOnce checks.
     */
    public void saveNofityByVibrate() {
        SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("notifybyvibrate", notifybyvibrate);
        editor.apply();
    }

    /**
     * strCitycode must be a decimal integer, or Integer.parseInt throws NumberFormatException
     * before anything is stored. The last-located city and coordinates are reset to the chosen
     * city, and the cancelled-notice city is cleared so change notices can appear again.
     */
    public void setCityInfo(String provincename, String cityname, String countyname, String strCitycode, double lat, double lon) {
        this.provincename = provincename;
        this.cityname = cityname;
        this.countyname = countyname;
        this.citycode = Integer.parseInt(strCitycode);
        cityLat = lat;
        cityLon = lon;
        lastLat = cityLat;
        lastLon = cityLon;
        this.lastcity = cityname;
        this.lastcounty = countyname;

        SharedPreferences prefs =  getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("provincename", this.provincename);
        editor.putString("cityname", this.cityname);
        editor.putString("countyname", this.countyname);
        editor.putInt("citycode", this.citycode);
        editor.putFloat("lat", (float) cityLat);
        editor.putFloat("lon", (float) cityLon);
        editor.putFloat("lastlat", (float) lastLat);
        editor.putFloat("lastlon", (float) lastLon);
        editor.putString("lastcity", this.lastcity);
        editor.putString("lastcounty", this.lastcounty);
        editor.putString("CancelNoticeCityName", "");
        strCancelNoticeCityName = "";
        editor.apply();
    }

    /**
     * Moves only the coordinates; city and last-located coordinates stay equal, as in setCityInfo,
     * but names and citycode are left alone.
     */
    public void setCityLatLon(double lat, double lon) {
        cityLat = lat;
        cityLon = lon;
        lastLat = cityLat;
        lastLon = cityLon;

        SharedPreferences prefs =  getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("lat", (float) cityLat);
        editor.putFloat("lon", (float) cityLon);
        editor.putFloat("lastlat", (float) lastLat);
        editor.putFloat("lastlon", (float) lastLon);
        editor.apply();
    }

    /**
     * Updates just the last-located fields, leaving the chosen city as it was.
     */
    public void saveLastLatLon(String city, String county, double lat, double lon) {
        Log.v(TAG, String.format("保存最后的城市:%s, lat:%.4f, lon:%.4f", city, lat, lon));
        lastLat = lat;
        lastLon = lon;
        lastcity = city;
        lastcounty = county;
        SharedPreferences prefs =  getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("lastlat", (float) lastLat);
        editor.putFloat("lastlon", (float) lastLon);
        editor.putString("lastcity", lastcity);
        editor.putString("lastcounty", lastcounty);
        editor.apply();
    }


    //显示半透明、顶部的权限提示对话框
    public void showPermissionExplanationOverlay(Context context, String message) {
        Log.v(TAG, "显示顶部提示对话框");
        explanationDialog = new Dialog(context);
        explanationDialog.setContentView(R.layout.dialog_permission_explanation);

        Window window = explanationDialog.getWindow();
        if (window != null) {
            // 1. 设置对话框窗口类型
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);

            // 2. 设置对话框的布局和位置
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.TOP);

            // 3. 设置对话框背景为透明
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 4. 设置半透明背景色
            int alphaColor = Color.argb(150, 0, 0, 0); // 半透明黑色（0-255之间调整透明度）
            // Alpha 150 of 255 gives roughly 59% opacity.
            window.getDecorView().setBackgroundColor(alphaColor);
           //首次，即给予用户提示时，无法取消！！！
            explanationDialog.setCancelable(false);
        }

        // 5. 设置解释文本
        TextView textView = explanationDialog.findViewById(R.id.explanation_text);
        if (textView != null) {
            textView.setText(message);
            textView.setTextColor(Color.RED);

        } else {
            Log.e(TAG, "未找到 explanation_text TextView");
        }

        // 6. 显示对话框
        explanationDialog.show();
    }

    /**
     * Handles one position: the listener is removed right away so no more updates arrive,
     * lastLatLonUpdate stops startLocation from listening again, and the coordinates go to the
     * county lookup. A null location is ignored and listening continues.
     */
    public void setLocation(Location location) {

        Log.v(TAG, "onLocationChanged");
        if(location==null) return;
        if(locationListener!=null) locationManager.removeUpdates(locationListener);
        locationListener = null;
        Log.v(TAG, "startLocation 监视地理位置变化-经纬度："+ location.getLatitude()+"   "+ location.getLongitude());
        lastLatLonUpdate=true;
        //根据经纬度获取所在区县
        NetGetTianditu.net_sendGetCountyByLatLon(instance, location.getLatitude(), location.getLongitude(), true);
    }

    /**
     * Starts the work that follows a location permission check: choose a provider, log in, then
     * listen for a single position. The early return needs both a recorded refusal and both
     * permissions missing; with no refusal recorded, a missing permission is requested further
     * down instead.
     */
    public void startLocation(Context context) {
        // 在需要获取位置信息的地方进行权限检查和请求
        if (locationIsRefuse.equals("1") && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            instance.showToast(this,"请先在系统里为本APP开启定位权限");
            return;
        }
        Log.v(TAG, "startLocation 开始定位 ...");

        // 检查是否有可用的位置提供器
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers; GPS is preferred over network. With
        // neither enabled the method returns before any login.
        List<String> providers = locationManager.getProviders(true);

        // 选择一个可用的位置提供器
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
            Log.v(TAG, "startLocation 定位方式GPS");
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
            Log.v(TAG, "startLocation 定位方式Network");
        } else {
            Log.e(TAG, "startLocation 没有可用的位置提供器");
            instance.showToast(this,"没有定位器可用，建议您打开定位功能，并对本APP开启定位权限！");
            return;
        }
        // A stored password hash leads to a full login (which refreshes data through
        // initNetRequest); otherwise an anonymous login, and the home tab refreshes city info, ads
        // and the homepage right away.
        if(havePasswordMd5()){
            net_userLogin();
        } else {
            net_anonymousLogin();

            if(instance.currentFragment.getClass().getSimpleName().equals("HomeFragment")) {
                HomeFragment homeFragment = (HomeFragment) instance.currentFragment;
                if (homeFragment != null) {
                    homeFragment.showCityInfo();
                    if (!cityname.isEmpty()) NetHandle.net_sendGetCityAdvert(this, cityname);
                    homeFragment.net_sendGetArticleHomepage(true);
                }
            }
        }

        // 开始获取位置更新
        Log.v(TAG, "startLocation Listener ...");
        // Listening happens only until one position has been received.
        if(lastLatLonUpdate==false) {
            if (locationListener == null) {
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // 处理定位信息更新
                        if(locationContext!=null) {
                            Activity activity = (Activity) locationContext;
                            String strClassName = activity.getClass().getSimpleName();
                            // The receiver is chosen by the simple class name of locationContext;
                            // any other class gets nothing, but updates are still stopped below.
                            switch ( strClassName) {
                                case "MainActivity" :
                                    ( (MainActivity) activity ).setLocation(location);
                                    break;
                                case "MapSelectActivity" :
                                    ( (MapSelectActivity) activity ).setLocation(location);
                                    break;
                                case "SearchResultActivity" :
                                    ((SearchResultActivity) activity ).setLocation(location);
                                    break;
                                default:
                                break;
                            }
                            // 停止位置更新
                            if (locationManager != null && locationListener != null) {
                                locationManager.removeUpdates(locationListener);
                                locationListener = null;
                                Log.v(TAG, "停止位置更新");
                            }
                        }
                    }

                    // 其他 LocationListener 方法的实现...
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }
                    @Override
                    public void onProviderEnabled(String provider) {
                    }
                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
            }
            // 检查定位权限
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "initLocation 请求权限");
                delayOneSecondShowPermissionExplanation(this, "我们需要获取您的位置权限，以便为您提供当地城市及附近的房源服务");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION_CODE);
            } else {
                // 有权限，获取位置
                locationManager.requestLocationUpdates(locationProvider, 1000, 0, locationListener);
            }
        }
    }//end startLocation

    //增加可以被指定的Context，当有定位信息时，分对应的模块调用
    public boolean initLocation(Context context) {
        // 在需要获取位置信息的地方进行权限检查和请求
        if (locationIsRefuse.equals("1") && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            instance.showToast(context,"请先在系统里为本APP开启定位权限");
            return false;
        }
        Log.v(TAG, "initLocation...");
        locationContext = context;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            Log.v(TAG, "initLocation 请求权限");
            // 显示顶部对话框提示,延迟1秒
            delayOneSecondShowPermissionExplanation(context, "我们需要获取您的位置权限，以便为您提供当地城市及附近的房源服务");
            // The context must be an Activity for this cast to succeed.
            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MainActivity.PERMISSION_LOCATION_CODE);
        } else {
            // 已具有权限
            Log.v(TAG, "initLocation 权限在之前已经Granded");
            startLocation(context);
        }
        return true;

    }//end initLocation


    /**
     * The overlay is posted 1000 ms later with Handler() on the calling thread's Looper.
     */
    public void delayOneSecondShowPermissionExplanation(Context context, String strMessage) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showPermissionExplanationOverlay(context, strMessage);
            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (instance.explanationDialog != null) {
            instance.explanationDialog.dismiss();
            instance.explanationDialog = null;
        }

        switch (requestCode) {
            case PERMISSION_INTERNET_CODE:
                if (grantResults.length > 0) {
                }
                break;
            case PERMISSION_LOCATION_CODE:
                Log.v(TAG, "PermissionsResult: ...");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v(TAG, "PermissionsResult: Granded");
                    // SecurityException from the location calls is caught and printed, so the
                    // grant path does not end the activity.
                    try { startLocation(locationContext); } catch (SecurityException e) {e.printStackTrace();}
                } else {
                            Log.e(TAG, "PermissionsResult: Rejected");
                            instance.showToast(MainActivity.this, "PermissionsResult: 缺少权限");
                            locationIsRefuse = "1";
                            saveLocationIsRefuse();
                }
                break;
            default:
        }
    }//end onRequestPermissionsResult


    /**
     * A known username opens the username/password screen, otherwise the SMS login screen; the
     * context is kept for the WeChat response.
     */
    public void login(Context context) {
        mPrevContextWecharLogin = context;  //需要在// WXEntryActivity onResp微信回调 中还原使用
        if(instance.haveUsername())
            startActivity(new Intent(context, LoginUserActivity.class));
        else
            startActivity(new Intent(context, LoginSmsActivity.class));
    }


    /**
     * Only starts WebViewActivity with title and URL extras; loading the page happens there.
     */
    public void net_getSystemInfoType(String strTitle, String strInfoType) {
        String infoUrl = "http://" + MainActivity.WWW_ADDRESS  + "/appinfo/" + strInfoType;
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("webTitle", strTitle);
        bundle.putString("webUrl", infoUrl);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Linear scan over hightlightsCategory; -1 when no name matches.
     */
    public long highlightsCategoryNameToCategoryId(String strCategoryName) {
        long categoryid=-1;
        for(int i=0;i<hightlightsCategory.size();i++) {
            if(hightlightsCategory.get(i).name.equals(strCategoryName)) {
                categoryid = hightlightsCategory.get(i).categoryid;
                break;
            }
        }
        return categoryid;
    }

    /**
     * OK hands newversionUrl to any app that can show it through ACTION_VIEW; "返回" only closes the
     * dialog, and touching outside does nothing.
     */
    public void showUpdateNewAppVersion(String newversion, String newversionUrl, String newversionNote) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage("发现新版本 : "+ newversion + "\n"+newversionNote).setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //点击确定，打开浏览器进入下载动作
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(newversionUrl));
                startActivity(intent);
            }
        });
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Any non-zero notifybyvibrate enables it.
     */
    public void vibratorOnce() {
        if(notifybyvibrate==0) return;
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        int vibrationEffectDuration = 200; // 振动持续时长，这里设置为200毫秒
        vibrator.vibrate(vibrationEffectDuration); // 振动一次
    }
    /**
     * Uses the new-message icon on the chat tab; the chat menu item must still exist, as it is
     * removed when chat is not supported.
     */
    public void setNewMsgFlag() {
        BottomNavigationView navView = MainActivity.this.findViewById(R.id.nav_view);
        MenuItem talkMsgItem = navView.getMenu().findItem(R.id.navigation_dashboard);
        talkMsgItem.setIcon(R.drawable.talkmsg_icon_noselected_newmsg);  // 显示新消息图标
    }
    //设置聊天菜单图标的选中状态
    public void setActivitingNewMsgFlag(boolean bNewMessage) {
        // Without a WebSocket nothing changes. The socket is pointed back at this activity and its
        // new-message flag cleared before the supportChat check, so that part happens even when
        // the chat menu is gone.
        if(instance.webSocketClient==null) return;
        instance.webSocketClient.setActivity(MainActivity.this);
        instance.webSocketClient.clearNewMsgFlag();
        if(supportChat==false) return;
        BottomNavigationView navView = MainActivity.this.findViewById(R.id.nav_view);
        MenuItem talkMsgItem = navView.getMenu().findItem(R.id.navigation_dashboard);
        if(bNewMessage) {
            talkMsgItem.setIcon(R.drawable.talkmsg_icon);   // 选中状态图标
        } else {
            talkMsgItem.setIcon(R.drawable.talkmsg_icon_noselected);   // 未选中状态图标
        }
    }


    /**
     * Lets another screen receive the socket's updates and its message icon; ignored while no
     * socket exists.
     */
    public void setWebSocketParam(Activity pActivity, ImageView ivMsgIcon) {
        if(webSocketClient==null) return;
        instance.webSocketClient.setActivity(pActivity);
        instance.webSocketClient.setImageView(ivMsgIcon);
    }
    public void clearNewMsgFlag() {
        if(webSocketClient==null) return;
        webSocketClient.clearNewMsgFlag();
    }

    /**
     * A disconnected or missing socket reports no new messages even if its flag was set.
     */
    public boolean hasNewMsg() {
        if(webSocketClient==null || webSocketClient.isConnected()==false) return false;
        return  webSocketClient.isHasNewMsg;
    }

   public boolean webSocketClientIsConnected() {
        if(webSocketClient==null || webSocketClient.isConnected()==false) return false;
        return  true;
    }

     /**
      * showToast is long, showToastShort short; both must run on the main thread.
      */
     public void showToast(Context context, String strMsg) {
         Toast.makeText(context, strMsg, Toast.LENGTH_LONG) .show();
    }
    public void showToastShort(Context context, String strMsg) {
        Toast.makeText(context, strMsg, Toast.LENGTH_SHORT) .show();
    }

    /**
     * Usable from OkHttp callback threads because the toast is posted to the main looper, with
     * instance as its context.
     */
    public void showToastInMain(String strMsg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.instance, strMsg, Toast.LENGTH_LONG) .show();
            }
        });
    }

    /**
     * Nothing is shown while the count is 0.
     */
    public void shownTotalHouseCountToast() {
        if(nTotalHouseCount==0) return;
        String strMsg = String.format( "为您找到%d套房源", nTotalHouseCount);
        Toast.makeText(this, strMsg, Toast.LENGTH_SHORT) .show();
    }

    public String getProvinceName() {
        return provincename;
    }
    public String getCityName() {
        return cityname;
    }
    public int getCityCode() {
        return citycode;
    }
    public String getCountyName() {
        return countyname;
    }
    public double  getLat() {
        return cityLat;
    }
    public double  getLon() {
        return cityLon;
    }
    /**
     * Login state is judged only by a non-empty token, independent of the stored password hash.
     */
    public boolean getIsLogin() {
        return !userInfo.token.isEmpty();
    }

    /**
     * Prefers the nickname; otherwise FormatUtil.lastFour of the username, or of the openid when
     * there is no username.
     */
    public String getHidename() {
        String hideName="";
        if(userInfo.nickname.isEmpty()==false) {
            hideName = userInfo.nickname;
        } else {
            if (!userInfo.username.isEmpty()) {
                hideName = FormatUtil.lastFour(userInfo.username);
            } else {
                hideName = FormatUtil.lastFour(userInfo.openid);
            }
        }
        return hideName;
    }
    public String getUsername() {
        return userInfo.username;
    }
    public void setUsername(String strUsername) { userInfo.username = strUsername; }
    public String getToken() {
        return userInfo.token;
    }
    public String getUserPicUrl() {
        return userInfo.userpic;
    }
    /**
     * Returns 0 while userInfo is null.
     */
    public long getUserId_2() {
        if(userInfo==null)  return 0;
        return userInfo.id;
    }
    public String getOpenId() {
        if(userInfo==null)  return "";
        return userInfo.openid;
    }
    /**
     * nextInt(5) yields 0 to 4, so every entry of TAKING_PHOTO can be picked.
     */
    public String getTakingPhotoUrl() {
        Random rand = new Random();
        int index   = rand.nextInt(TAKING_PHOTO.length);   //0-4
        return "http://houseinfo.example/appinfo/" + TAKING_PHOTO[index];
    }

    public String getTempSoundFilename() {
        return getApplicationContext().getCacheDir().getAbsolutePath() + "/" + TEMP_SOUND_FILENAME;
    }
    public String getTempImageFilename() {
        return getApplicationContext().getCacheDir().getAbsolutePath() + "/" + TEMP_IMAGE_FILENAME;
    }
    public String getTempVideoFilename() {
        return getApplicationContext().getCacheDir().getAbsolutePath() + "/" + TEMP_VIDEO_FILENAME;
    }
    /**
     * Unlike the fixed names above, the name is the current time in milliseconds, so calls in
     * different milliseconds get different files.
     */
    public String createTempVideoFilename() {
        return getApplicationContext().getCacheDir().getAbsolutePath() + "/" + String.valueOf(System.currentTimeMillis()) + ".mp4";
    }
    /**
     * Lives under the app's data directory rather than the cache directory.
     */
    public String getTalkmsgCacheDir() {
        return getApplicationContext().getDataDir().getAbsolutePath() + "/" + TALKMSG_CACHE_DIR;

    }
    /**
     * Returns 0 when no name matches; the long categoryid is narrowed to int. categoryOneList must
     * be loaded before calling.
     */
    public int getRenttypeId(String strRenttype) {
        for(int i=0;i<categoryOneList.size();i++) {
            if(categoryOneList.get(i).name.equals(strRenttype))
                return (int) categoryOneList.get(i).categoryid;
        }
        return 0;
    }
    /**
     * Returns "" for an unknown id.
     */
    public String getRenttype(int renttypeid) {
        for(int i=0;i<categoryOneList.size();i++) {
            if(categoryOneList.get(i).categoryid==renttypeid)
                return categoryOneList.get(i).name;
        }
        return "";
    }

    /**
     * Same lookup as getRenttypeId but over categoryTwoList; 0 when not found.
     */
    public int getHousetypeId(String strRenttype) {
        for(int i=0;i<categoryTwoList.size();i++) {
            if(categoryTwoList.get(i).name.equals(strRenttype))
                return (int) categoryTwoList.get(i).categoryid;
        }
        return 0;
    }
    public String getHousetype(int housetypeid) {
        for(int i=0;i<categoryTwoList.size();i++) {
            if(categoryTwoList.get(i).categoryid==housetypeid)
                return categoryTwoList.get(i).name;
        }
        return "";
    }
    /**
     * Joins version name and code with a dot: name "2.1" and code 15 give "2.1.15".
     */
    public String getAppVersion() {
        return AppUtil.getVersionName(this) + "." + AppUtil.getVersionCode(this);
    }

    /**
     * Stops the WebSocket and removes any pending location listener so neither keeps working after
     * the activity is gone; instance is left pointing at this activity.
     */
    @Override
        protected void onDestroy() {
        super.onDestroy();
        if(webSocketClient!=null) webSocketClient.stop();
        webSocketClient=null;
        if(locationListener!=null) locationManager.removeUpdates(locationListener);
        locationListener=null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}

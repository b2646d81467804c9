/*
 * Builds the home screen of a housing app and reuses the inflated view each time the fragment is
 * shown again. The screen shows the city name, six city advert slots, a horizontal category list,
 * a paged category grid, and a two-column waterfall feed of articles fetched from a server page by
 * page. net_sendGetArticleHomepage(boolean) picks coordinates and hands off to the seven-argument
 * overload, which sends an OkHttp GET, moves the reply to the main thread and feeds it through
 * parseResult_for_ArticleHome into the adapter. The fields isRunningArticleHomepag, isLoadingMore,
 * lastItemUpdateTime and prevLoadCount tie the scroll listener, loadMoreData and the request
 * together, and most app-wide state is read from and written to MainActivity.instance.
 */
package com.example.haoduofang.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.haoduofang.MainActivity;
import com.example.haoduofang.MyApplication;
import com.example.haoduofang.NetGetGeography;
import com.example.haoduofang.R;
import com.example.haoduofang.databinding.FragmentHomeBinding;
import com.example.haoduofang.horizontalRV.HorizontalNetRecyclerViewAdapter;
import com.example.haoduofang.ui.Geography.CityPopupWindow;
import com.example.haoduofang.ui.community.CommunitySearchActivity;
import com.example.haoduofang.ui.issu.HouseRelationshipActivity;
import com.example.haoduofang.ui.loan.LoanCalcActivity;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.example.haoduofang.ui.pojo.CityAdvert;
import com.example.haoduofang.ui.pojo.LocationInfo;
import com.example.haoduofang.ui.search.SearchActivity;
import com.example.haoduofang.ui.search.SearchResultActivity;
import com.example.haoduofang.ui.webview.WebViewActivity;
import com.example.haoduofang.util.FileUtil;
import com.example.haoduofang.util.FormatUtil;
import com.example.haoduofang.util.NetHandle;
import com.example.haoduofang.util.ParseResult;
import com.example.haoduofang.util.UrlUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every header view registered in onCreateView, and onClick
 * routes each one by view id.
 */
public class HomeFragment extends Fragment implements View.OnClickListener{
    private static final String TAG="HomeFragment";
    /**
     * Two-column article feed; its layout manager must stay a StaggeredGridLayoutManager because
     * the scroll listener casts to that type.
     */
    public RecyclerView rvArticleList;
    public ArticleWaterfallAdapter adapter;
    HorizontalNetRecyclerViewAdapter categoryOneAdapter;
    CategoryHomeAdapter categoryHomeAdapter;
    ViewPager2 vpCategoryHome;
    RecyclerView rvCategoryOne;
    GridView gridIndicator;
    IndicatorAdapter indicatorAdapter;

    private FragmentHomeBinding binding;
    View root;
    private float dX, dY;
    private GestureDetector gestureDetector;
    private FloatingActionButton fab;
    /**
     * Height of category page 0, recorded the first time that page is selected while it is still
     * 0; every other page is set to twice this value.
     */
    int page0Height=0;
    /**
     * Paging cursor sent to the server as ordertime: 0 asks for the first page, otherwise it holds
     * the ordertime of the last article already shown.
     */
    long  lastItemUpdateTime=0;
    /**
     * Set by loadMoreData before it requests the next page, and cleared on every completion path
     * of the request, so at most one page load is pending at a time.
     */
    boolean isLoadingMore=false;
    /**
     * Item count of the last parsed page, or 0 after a failed parse; loadMoreData stops paging
     * while this is below 30.
     */
    int prevLoadCount=0;
    /**
     * Time of the last scroll of 10 px or more, used so that reaching the top refreshes only after
     * 2 seconds without such scrolling.
     */
    long lLastScroll=0;
    /**
     * Set while a homepage request is in flight; the seven-argument request method returns early
     * when it is set, so requests never overlap.
     */
    private  boolean isRunningArticleHomepag=false;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Registers this fragment so that the city-change dialog can cast currentFragment back to
        // HomeFragment and refresh it.
        MainActivity.instance.currentFragment=this;
        SharedPreferences sharedPreferences = MainActivity.instance.getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
        // Privacy consent flag, defaulting to 0; onResume does an anonymous login only when this
        // value is 1.
        MainActivity.instance.privacy = sharedPreferences.getInt("privacy", 0);
        //note: 这里这么写，是为了懒加载
        if(root==null){
            // First creation path: the view tree is inflated once and kept in root, so later calls
            // skip all of this setup and only recheck state.
            binding = FragmentHomeBinding.inflate(inflater, container, false);
            root = binding.getRoot();
            vpCategoryHome=root.findViewById(R.id.vp_categoryhome);
            rvCategoryOne=root.findViewById(R.id.rv_categoryone);
            gridIndicator=root.findViewById(R.id.gv_indicator);
            root.findViewById(R.id.tv_cityname).setOnClickListener(this);
            root.findViewById(R.id.ll_cityadvert1).setOnClickListener(this);
            root.findViewById(R.id.ll_cityadvert2).setOnClickListener(this);
            root.findViewById(R.id.ll_cityadvert3).setOnClickListener(this);
            root.findViewById(R.id.ll_cityadvert4).setOnClickListener(this);
            root.findViewById(R.id.ll_cityadvert5).setOnClickListener(this);
            root.findViewById(R.id.ll_cityadvert6).setOnClickListener(this);
            root.findViewById(R.id.tv_nosearchresult).setOnClickListener(this);
            root.findViewById(R.id.tv_login).setOnClickListener(this);
            root.findViewById(R.id.iv_search).setOnClickListener(this);
            root.findViewById(R.id.iv_sign_in).setOnClickListener(this);
            root.findViewById(R.id.iv_input_note).setOnClickListener(this);
            //再加入一个浮动的按钮
            fab = root.findViewById(R.id.fab_home);
            rvArticleList=root.findViewById(R.id.rv_msglist);
            // Two spans laid out vertically, so each scroll check reads one position per column
            // and combines them.
            StaggeredGridLayoutManager staggeredGridLayoutManager = new  StaggeredGridLayoutManager(2,  StaggeredGridLayoutManager.VERTICAL);
            rvArticleList.setLayoutManager(staggeredGridLayoutManager);
            // 禁用 RecyclerView 的默认动画
            ((SimpleItemAnimator) rvArticleList.getItemAnimator()).setSupportsChangeAnimations(false);
            ((DefaultItemAnimator) rvArticleList.getItemAnimator()).setSupportsChangeAnimations(false);
            // Together with the casts above, this expects the RecyclerView's default item
            // animator; change animations are turned off so that notifyDataSetChanged does not
            // make items flicker.
            rvArticleList.getItemAnimator().setChangeDuration(0); // 确保时间设置得足够短
            // Asks FileUtil for two directories in internal storage, named talkmsgcache and
            // my_files.
            FileUtil.createInternalDir(MainActivity.instance,"talkmsgcache");
            FileUtil.createInternalDir(MainActivity.instance,"my_files");
            //如果是设置导致地理位置变化，更新home
            MainActivity.instance.bNeedUpdateHome = false;
            // Needs fab and rvArticleList to be looked up already, because the gesture and touch
            // handlers use both.
            fabHome_setListener();
            rvArticleList_addOnScrollListener();
            // Any JSONException during init is rethrown as a RuntimeException, so bad geography
            // data stops the app at this point instead of leaving the screen half set up.
            init();
        }else{
            // On reuse, root is still attached to the container of the previous view; a view can
            // have only one parent, so it is detached before it is returned again.
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
            //更新ui
            if (MainActivity.instance.bNeedUpdateHome || adapter==null || adapter.getArticleBaseInfos().isEmpty()) {
                // Reloads the first page when a settings change asked for it, when there is no
                // adapter yet, or when the feed is empty.
                net_sendGetArticleHomepage(true);
                MainActivity.instance.bNeedUpdateHome=false;
            }
            // Category widgets are built only once, as soon as the category lists have arrived; a
            // non-null categoryHomeAdapter means they already exist.
            if (categoryHomeAdapter==null && MainActivity.instance.categoryOneList!=null && !MainActivity.instance.categoryOneList.isEmpty()) {
                showCategoryOne();
                showCategoryHome();
            }
            //通知城市变化恢复初始值
            if (MainActivity.instance.bNofityCityChanged) {
                // The flag is cleared before any dialog is shown, so each city-change notice is
                // offered only once.
                MainActivity.instance.bNofityCityChanged=false;
                // Asks the user only when the located city differs from the selected one.
                if (!MainActivity.instance.cityname.equals(MainActivity.instance.mCurrentLocationInfo.cityName))
                    showNofityCityChanged(MainActivity.instance, MainActivity.instance.mCurrentLocationInfo);
            }
        }
        //延迟显示通知框
        showNofityDialog();
        //界面就需要显示登录或签到的操作
        showLoginAndSign();
        //显示广告的文本信息，在热点的下方
        showCityAdvert();
        // 设置 WindowInsets 监听器
        root.setOnApplyWindowInsetsListener((view, insets) -> {
            // 根据 WindowInsets 中的安全区域信息，设置视图的内边距
            view.setPadding(view.getPaddingLeft(), insets.getSystemWindowInsetTop(),
                    view.getPaddingRight(), view.getPaddingBottom());
            // 返回消耗了 WindowInsets 的视图，避免重复应用内边距
            return insets.consumeSystemWindowInsets();
        });
        // Both paths return the same root instance.
        return root;
    }
    /**
     * Runs once, on first creation: network permission, preferences, then key and geography data
     * in that order, then the city label is filled in and the floating button is hidden.
     */
    public void init(){
        //初始化权限检查、sharepreferences、key及地理数据
        MainActivity.instance.initCheckInternetPermission();
        MainActivity.instance.initMyPreferences();
        try {
            MainActivity.instance.initKeyAndSupport();
            MainActivity.instance.initGeography();
            MainActivity.instance.initMetro();
            MainActivity.instance.initStreet();
            MainActivity.instance.initHighlights();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        showCityInfo();
        showFabHome(false);

    }
    /**
     * Each call schedules a check 6 seconds later on the Handler of the calling thread. nextInt(8)
     * returns 0 to 7, so the dialog appears with a chance of 1 in 8, and only if notification
     * permission is missing and the user has never been asked.
     */
    public void  showNofityDialog(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //这里弹出一个通知框，询问是否打开通知栏
                // 获取一个随机数，决定是否弹出对话框，随机数从0-7分为八份，等于0时显示对话框
                if(new Random().nextInt(8)==0 && !MainActivity.instance.checkNofityPermission() && MainActivity.instance.hasNodifyCheckNotity==0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
                    String bundlnamestr=MainActivity.instance.getString(R.string.app_name);
                    builder.setMessage("建议打开通知权限，及时接收最新聊天消息").setTitle(bundlnamestr).setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the flag that was set when the dialog was shown, then asks
                            // for the permission.
                            MainActivity.instance.isShowingOtherDialog=false;
                            dialog.dismiss();
                            MainActivity.instance.checkNofityPermissionAndQuery(MainActivity.instance);
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    MainActivity.instance.isShowingOtherDialog=true;
                    //只询问一次
                    MainActivity.instance.hasNodifyCheckNotity=1;
                    MainActivity.instance.saveNodifyCheckNotity();
                }
            }
        }, 1000*6); // 这里设置延迟时间为6秒
    }
    /**
     * Offers a switch to the city found by location in a dialog that cannot be cancelled. The
     * context argument is used only for the network calls, while the dialog itself is built on
     * MainActivity.instance.
     */
    public void  showNofityCityChanged(Context context, LocationInfo locationInfo){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
        builder.setMessage(String.format("您是否需要切换到新城市【%s】？",locationInfo.cityName)).setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Accepting makes the located city the selected city, saves its coordinates, and
                // reports them to the server before the screen is refreshed.
                MainActivity.instance.setCityInfo(locationInfo.provinceName, locationInfo.cityName,locationInfo.countyName,locationInfo.cityCode, locationInfo.lat,locationInfo.lon);
                MainActivity.instance.saveLastLatLon(locationInfo.cityName,locationInfo.countyName,locationInfo.lat,locationInfo.lon);
                //向服务器发送最新的位置信息
                NetHandle.net_sendMyLastLocation();
                //更新工作放在这里
                HomeFragment currentFragment =(HomeFragment)MainActivity.instance.currentFragment;
                //需要根据城市名，取回广告，热点
                if(currentFragment!=null){
                    currentFragment.showCityInfo();
                    //显示相应的广告栏的位子
                    NetHandle.net_sendGetCityAdvert(context, MainActivity.instance.getCityName());
                    // Passing true clears the feed and resets the paging cursor, so articles from
                    // the old city do not stay in the list.
                    currentFragment.net_sendGetArticleHomepage(true);
                    //从网络获取地铁和街道信息
                    NetGetGeography.net_sendGetCityMetro(context, MainActivity.instance.getCityName());
                    NetGetGeography.net_sendGetStreetAll(context, MainActivity.instance.getCityName());
                }

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining saves the city name through saveNewCityNameNotice and leaves the
                // selected city as it was.
                MainActivity.instance.saveNewCityNameNotice(locationInfo.cityName);
            }
        });
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Makes the floating button draggable, and a tap on it returns the feed to the top.
     */
    public void fabHome_setListener() {

        // 设置手势监听器
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 先停止滑动
                rvArticleList.stopScroll();
                // 然后立即跳转到顶部
                rvArticleList.scrollToPosition(0);
                // Shows the category strip and hides the button, as happens when the list is
                // scrolled back to the top.
                showCategoryTwo();
                showFabHome(false);
                return super.onSingleTapUp(e);
            }
        });

        // 设置触摸监听器
        fab.setOnTouchListener((view, event) -> {
            // 首先处理手势
            gestureDetector.onTouchEvent(event);

            // 然后处理移动逻辑
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stores the gap between the view's position and the finger. For example, view
                    // x 500 and finger raw x 520 give dX = -20; when the finger moves to 600 the
                    // view moves to 580, so it stays under the same point of the finger.
                    dX = view.getX() - event.getRawX();
                    dY = view.getY() - event.getRawY();
                    // Returning true for the down event is what makes the view receive the
                    // following move and up events.
                    return true;

                case MotionEvent.ACTION_MOVE:
                    view.animate()
                            .x(event.getRawX() + dX)
                            .y(event.getRawY() + dY)
                            .setDuration(0)
                            .start();
                    return true;

                case MotionEvent.ACTION_UP:
                    return true;

                default:
                    return false;
            }
        });
    }
    /**
     * One listener handles three things: debounced show/hide of the category strip and the button,
     * loading more items near the end, and a refresh when the list settles at the top.
     */
    public void rvArticleList_addOnScrollListener(){
        rvArticleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Written on each qualifying scroll but not read by the listener.
            private int lastDy = 0;
            // Scroll steps under 10 px are ignored completely: no visibility change, no load-more
            // check, and no update of lLastScroll.
            private final int THRESHOLD = 10; // 最小滑动阈值
            // Delayed checks run on the main looper because they change views.
            private final Handler handler = new Handler(Looper.getMainLooper());
            // Holds the single pending check. Each new scroll removes it and posts a new one, so
            // only the last direction within 150 ms is applied: for example, dy +30 and then -15
            // within 100 ms runs only the upward check.
            private Runnable delayedCheck = null;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 忽略过小的滑动
                if (Math.abs(dy) < THRESHOLD) {
                    return;
                }

                // 移除之前的延迟检查
                if (delayedCheck != null) {
                    handler.removeCallbacks(delayedCheck);
                }

                // 创建新的延迟检查
                delayedCheck = new Runnable() {
                    @Override
                    public void run() {
                        // Uses the dy of the scroll that posted this check, not the latest scroll.
                        if (dy > 0) { // 向下滑动
                            // 隐藏分类标签
                            root.findViewById(R.id.ll_categorytwo).setVisibility(View.GONE);
                            // 显示浮动按钮
                            showFabHome(true);
                        } else if (dy < 0) { // 向上滑动
                            // 检查是否真的滑到了顶部
                            if (!recyclerView.canScrollVertically(-1)) {
                                // 显示分类标签
                                showFabHome(false);
                                // Scrolling up shows the strip only when the list cannot scroll up
                                // any more, so a short upward flick halfway down changes nothing.
                                root.findViewById(R.id.ll_categorytwo).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                };

                // 延迟执行，避免快速滑动时的抖动
                handler.postDelayed(delayedCheck, 150);

                lastDy = dy;
                //通常，我们需要检查他是不是向下拉，并且到达了底部
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                // 获取每列的第一项元素的位置
                int[] firstVisibleItemPositions = new int[layoutManager.getSpanCount()];
                // The minimum of these positions is computed below but its result is not used.
                layoutManager.findFirstVisibleItemPositions(firstVisibleItemPositions);
                // 获取最小的位置（第一列和第二列的第一项元素中最小的位置）
                FormatUtil.getMin(firstVisibleItemPositions);
                // 获取每列的最后一项元素的位置
                int[] lastVisibleItemPositions = new int[layoutManager.getSpanCount()];
                // The largest last-visible position over both columns tells how close the visible
                // window is to the end.
                layoutManager.findLastVisibleItemPositions(lastVisibleItemPositions);
                // 获取最大的位置（第一列和第二列的最后一项元素中最大的位置）
                int maxLastItemPosition = FormatUtil.getMax(lastVisibleItemPositions);
                // 获取总的Item数量
                int itemCount = layoutManager.getItemCount();
                // 判断是否滚动到最后一条数据（接近最后一条数据开始加载）
                //剩下不到15条时加载，不到4条时不等待间隔
                if (itemCount - maxLastItemPosition < 15) {
                    // Distance is itemCount minus an index. With 100 items, last visible 88 gives
                    // 12, below 15, so loading is tried; last visible 97 gives 3, which also
                    // resets the 2-second throttle so the load is not skipped.
                    if (itemCount - maxLastItemPosition < 4) {
                        lastLoadMoreTime = 0;
                    }
                    // loadMoreData applies its own checks: a request already running, an empty
                    // feed, a short last page, and the throttle.
                    loadMoreData();
                }
                // Recorded after every scroll that passed the threshold, so the refresh at the top
                // does not fire right after a fling that ends at the top.
                lLastScroll = System.currentTimeMillis();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The refresh check runs only when scrolling comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 检查是否处于顶部
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager == null)
                        return;
                    // 获取第一个可见item的位置
                    int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null);
                    // 如果每列第一个可见item的位置都不大于1，则认为已经到达顶部
                    for(int itemPos:firstVisibleItemPositions) {
                        // Every column must have item 0 or 1 as its first visible item: [0, 1]
                        // counts as the top, while [0, 3] returns.
                        if (itemPos > 1 ) {
                            return;
                        }
                    }
                    // 这里写向下拉的逻辑
                    if (System.currentTimeMillis() - lLastScroll > 2 * 1000) {
                        // A pull at the top produces no scroll that reaches the threshold, so idle
                        // events come more than 2 seconds after the last real scroll; resetting
                        // the time here stops repeated refreshes within 2 seconds.
                        lLastScroll = System.currentTimeMillis();
                        Log.d("RecyclerView", "已经到顶部并且正在向下拉");
                        // With a saved password but no login, only the login is started; with a
                        // login, the first page is reloaded; with no password, an anonymous login
                        // and the request setup come before the reload.
                        if (MainActivity.instance.havePasswordMd5()) {
                            if (!MainActivity.instance.getIsLogin()) {
                                MainActivity.instance.net_userLogin();
                            } else {
                                net_sendGetArticleHomepage(true);
                            }
                        } else {
                            MainActivity.instance.net_anonymousLogin();
                            MainActivity.instance.initNetRequest();//避免退出重进
                            net_sendGetArticleHomepage(true);
                        }
                    }
                }
            }
        });
    }
    /**
     * Throttle time for loadMoreData; it is set to 0 when fewer than 4 items are left, so the next
     * call passes.
     */
    long  lastLoadMoreTime=0;
    /**
     * Skips the load while a page is already loading, before any data exists, or when the last
     * page was short (prevLoadCount below 30, for example 18 items), which is taken as the end of
     * the feed.
     */
    public void loadMoreData() {
        if (isLoadingMore||adapter==null ){
            return;
        }
        List<ArticleBaseInfo> pApbs = adapter.getArticleBaseInfos();
        if (pApbs==null || pApbs.isEmpty())
            return;
        if (prevLoadCount < 30)
            return;
        // Allows at most one load every 2 seconds; the time is updated only when a load goes
        // ahead.
        if(System.currentTimeMillis()-lastLoadMoreTime>2*1000)
            lastLoadMoreTime=System.currentTimeMillis();
        else
            return;
        // 设置加载状态
        isLoadingMore = true;
        // 获取下一页数据
        lastItemUpdateTime= pApbs.get(pApbs.size() - 1).ordertime;
        // With the cursor set to the last item's ordertime, the server is asked for the page after
        // it; false keeps the current list and shows no waiting dialog.
        net_sendGetArticleHomepage(false);
    }
    /**
     * Login state decides which of the two header controls is visible, so exactly one of them
     * shows.
     */
    public void  showLoginAndSign(){
        if (MainActivity.instance.getIsLogin()) {
            //显示签到按钮，隐藏登录链接
            root.findViewById(R.id.tv_login).setVisibility(View.GONE);
            root.findViewById(R.id.iv_sign_in).setVisibility(View.VISIBLE);
        } else {
            //显示登录链接，隐藏签到按钮
            root.findViewById(R.id.tv_login).setVisibility(View.VISIBLE);
            root.findViewById(R.id.iv_sign_in).setVisibility(View.GONE);
        }
    }
    public void showCategoryTwo() {
        //如果向上移动到最顶端，则显示categorytwo
        root.findViewById(R.id.ll_categorytwo).setVisibility(View.VISIBLE);
    }
    /**
     * INVISIBLE rather than GONE, so the button keeps its place in the layout and the dragged
     * position is not lost.
     */
    public void showFabHome(boolean bShow) {
        if(bShow==true)
            fab.setVisibility(View.VISIBLE);
        else
            fab.setVisibility(View.INVISIBLE);
    }
    /**
     * Fills one advert slot. A null list or an index past its end gives an empty text and a
     * transparent icon, so stale adverts from another city are cleared; an empty icon URL also
     * shows the transparent placeholder.
     */
    public void showCityAdvertKey(int tvname,int tvicon,List<CityAdvert>cityadvertlist,int postion){
        TextView tv=root.findViewById(tvname);
        ImageView iv=root.findViewById(tvicon);
        if(cityadvertlist==null || postion>=cityadvertlist.size()) {
            iv.setImageResource(R.drawable.all_transparent_36x36);
            tv.setText("");
            return;
        }
        tv.setText(cityadvertlist.get(postion).advert);
        if(!cityadvertlist.get(postion).adverticon.isEmpty()) {
            // Glide is bound to root, so the image load follows that view's lifecycle, with Glide
            // choosing the disk cache mode.
            Glide.with(root).load(cityadvertlist.get(postion).adverticon).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(iv);
        }else{
            iv.setImageResource(R.drawable.all_transparent_36x36);
        }
    }
    /**
     * Slots 1 to 6 show list indexes 0 to 5; onClick_CityAdvert uses the same slots numbered from
     * 1.
     */
    public  void showCityAdvert() {
        showCityAdvertKey(R.id.tv_cityadvert1,R.id.iv_cityadvert1,MainActivity.instance.cityAdvertList,0);
        showCityAdvertKey(R.id.tv_cityadvert2,R.id.iv_cityadvert2,MainActivity.instance.cityAdvertList,1);
        showCityAdvertKey(R.id.tv_cityadvert3,R.id.iv_cityadvert3,MainActivity.instance.cityAdvertList,2);
        showCityAdvertKey(R.id.tv_cityadvert4,R.id.iv_cityadvert4,MainActivity.instance.cityAdvertList,3);
        showCityAdvertKey(R.id.tv_cityadvert5,R.id.iv_cityadvert5,MainActivity.instance.cityAdvertList,4);
        showCityAdvertKey(R.id.tv_cityadvert6,R.id.iv_cityadvert6,MainActivity.instance.cityAdvertList,5);
    }
    /**
     * Builds the horizontal category list from MainActivity's list; the drag arrows are hidden
     * when there are 5 items or fewer.
     */
    public  void  showCategoryOne() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvCategoryOne.setLayoutManager(linearLayoutManager);
        categoryOneAdapter = new HorizontalNetRecyclerViewAdapter(root.getContext(), MainActivity.instance.categoryOneList);
        rvCategoryOne.setAdapter(categoryOneAdapter);
        rvCategoryOne.setVisibility(View.VISIBLE);
        categoryOneAdapter.notifyDataSetChanged();
        if (categoryOneAdapter.getItemCount() <= 5) {
            root.findViewById(R.id.iv_dragtoleft).setVisibility(View.GONE);
            root.findViewById(R.id.iv_dragtoright).setVisibility(View.GONE);
        }
        categoryOneAdapter.setItemClickListener(new HorizontalNetRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick( int position) {
                // The position is an index into MainActivity.instance.categoryOneList, the same
                // list the adapter was built from.
                onCategoryOneItemClick(position);
            }
        });
    }
    public void start_MortgageActivity(){
        Intent intent = new Intent(getContext(), LoanCalcActivity.class);
        startActivity(intent);
    }
    public void start_CommunityActivity(){
        Intent intent = new Intent(getContext(), CommunitySearchActivity.class);
        startActivity(intent);
    }
    /**
     * Opens search results for the selected city. The phone's coordinates are sent only when the
     * located city is the selected city; with no location, or when browsing another city, the
     * city's own coordinates are sent instead.
     */
    public void start_SearchResultActivity(String searchname, int renttypeid, int housetypeid,String iconurl, boolean bFindInMap) {
        Intent intent = new Intent(getContext(), SearchResultActivity.class);
        //解析关键词，传递到下一层标版
        intent.putExtra("searchname",searchname);
        intent.putExtra("renttypeid",renttypeid);
        intent.putExtra("iconurl",iconurl);
        intent.putExtra("housetypeid",housetypeid);
        intent.putExtra("city",MainActivity.instance.getCityName());
        if (MainActivity.instance.mCurrentLocationInfo == null) {
            //为了搜索北京等城市，要切回到城市坐标，而不是用手机当前坐标
            intent.putExtra("lat", MainActivity.instance.cityLat);
            intent.putExtra("lon", MainActivity.instance.cityLon);
        } else {
            if(MainActivity.instance.mCurrentLocationInfo.cityName.equals(MainActivity.instance.cityname)) {
                intent.putExtra("lat", MainActivity.instance.mCurrentLocationInfo.lat);
                intent.putExtra("lon", MainActivity.instance.mCurrentLocationInfo.lon);
            }else{
                //为了搜索北京等城市，要切回到城市坐标
                intent.putExtra("lat", MainActivity.instance.cityLat);
                intent.putExtra("lon", MainActivity.instance.cityLon);
            }
        }
        intent.putExtra("FindInMap",bFindInMap);
        // Marks the request as a search type for SearchResultActivity.
        intent.putExtra("type", MainActivity.GET_MY_SEARCH);
        getContext().startActivity(intent);
    }
    /**
     * Page 0 uses its recorded height, or WRAP_CONTENT before it has been recorded; every other
     * page uses twice that, so 180 px gives 360 px.
     */
    public void autuModifyHeight(int position) {
        ViewPager2.LayoutParams layoutParams = (ViewPager2.LayoutParams) vpCategoryHome.getLayoutParams();
        if (position==0) {
            if (page0Height!=0)
                layoutParams.height = page0Height;
            else
                layoutParams.height = ViewPager2.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.height = page0Height * 2;
        }
        vpCategoryHome.setLayoutParams(layoutParams);
        //记录高度
        if (page0Height == 0 &&  position == 0) {
            // Reads the pager's current laid-out height, measured before the new layout params
            // take effect, and records it only once.
            page0Height = vpCategoryHome.getHeight();
        }
    }
    /**
     * Sets up the pager and its page indicator. The first page covers the first 5 items and every
     * later page holds 10. With 27 items, ceil(22 / 10.0) = 3 plus 1 gives 4 pages; with 5 or
     * fewer items the result is 1 page and the indicator is hidden.
     */
    public  void  showCategoryHome() {
        int categorytwocount=MainActivity.instance.categoryTwoList.size();
        //总数量，减去5（在categoryone中出现）
        int   vpcount = (int) Math.ceil((MainActivity.instance.categoryTwoList.size()-5) / 10.0f) + 1;
        List<String> smallButtons = new ArrayList<>();
        for (int i = 0; i < vpcount; i++) {
            // Indicator labels are page numbers starting at 0, one grid column for each page.
            smallButtons.add(String.format("%d",i));
        }
        gridIndicator.setNumColumns(vpcount);
        indicatorAdapter = new IndicatorAdapter(this.getContext(), smallButtons);
        gridIndicator.setAdapter(indicatorAdapter);
        if (categorytwocount <= 5)
            gridIndicator.setVisibility(View.GONE);
        else
            gridIndicator.setVisibility(View.VISIBLE);
        categoryHomeAdapter = new CategoryHomeAdapter(this, this.getContext(), MainActivity.instance.categoryTwoList);
        vpCategoryHome.setAdapter(categoryHomeAdapter);
        // onPageSelected moves the indicator highlight and resizes the pager for the new page.
        vpCategoryHome.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                indicatorAdapter.currentPos=position;
                indicatorAdapter.notifyDataSetChanged();
                // 按选中的页面调整高度
                autuModifyHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }
    /**
     * Counts a missing adapter and a null list as empty, as well as a list with no items.
     */
    public boolean isEmptyArticleHomepage() {
        if(adapter==null || adapter.getArticleBaseInfos()==null ||adapter.getArticleBaseInfos().isEmpty())
            return  true;
        else
            return false;
    }
    /**
     * A true argument starts again from the first page: it shows the strip, hides the button,
     * clears the adapter's list and resets the cursor to 0. false continues from
     * lastItemUpdateTime.
     */
    public void net_sendGetArticleHomepage(boolean bBegin) {
        //在网络等待，有可能异地切换城市，后改cityname，为此需要分开后的名字lastcity锁定
        if (bBegin==true) {
            showCategoryTwo();
            showFabHome(false);
            if (this.adapter != null) {
                this.adapter.clearDataList();//清楚数据列表，避免重复显示
                this.adapter.notifyDataSetChanged();
            }
            lastItemUpdateTime=0;
        }
        // When the selected city is still the last located city, its last known coordinates are
        // sent; otherwise the selected city's coordinates are sent.
        if (MainActivity.instance.getCityName().equals(MainActivity.instance.lastcity)) {
            //向下滚动时，不必输出日志
            if(!isRunningArticleHomepag)
                Log.v(TAG, String.format("按最后的位置获取homepage:lat:%.4f, lon:%.4f", MainActivity.instance.lastLat, MainActivity.instance.lastLon));
            net_sendGetArticleHomepage(MainActivity.instance.getProvinceName(), MainActivity.instance.getCityName(), MainActivity.instance.getCountyName(), MainActivity.instance.lastLat, MainActivity.instance.lastLon,lastItemUpdateTime,bBegin);
        } else {//最后的城市已经不是现在的城市，把城市的经纬度提高上去
            if(!isRunningArticleHomepag)
                Log.v(TAG, String.format("按城市的位置获取homepage:lat:%.4f, lon:%.4f", MainActivity.instance.getLat(), MainActivity.instance.getLon()));
            net_sendGetArticleHomepage(MainActivity.instance.getProvinceName(), MainActivity.instance.getCityName(), MainActivity.instance.getCountyName(), MainActivity.instance.getLat(), MainActivity.instance.getLon(),lastItemUpdateTime,bBegin);
        }
    }
    /**
     * Sends the GET for one page of the feed. If a request is already in flight, this call is
     * dropped, and the request in flight clears isLoadingMore when it finishes.
     */
    public void net_sendGetArticleHomepage(String province,String city,String county, double lat, double lon, long ordertime, boolean bBegin) {
        if (isRunningArticleHomepag){
            Log.e(TAG, "net_sendGetArticleHomepage isRunningArticleHomepag");
            return;
        }
        isRunningArticleHomepag=true;
        OkHttpClient client = MyApplication.getOkHttpClient();
        // userid 0 means anonymous; the Authorization header is added only for a real user id.
        long userid=0;
        if(MainActivity.instance.userInfo!=null)
            userid=MainActivity.instance.userInfo.id;
        Map<String, Object> map = new HashMap<>();
        map.put("userid", userid); // 不登录也可以看到
        map.put("province", province);
        map.put("city", city);
        map.put("county", county);
        map.put("lat", lat); // 纬度
        map.put("lon", lon); // 经度
        map.put("ordertime", ordertime); // 上一页最后一项的排序时间
        String url = "https://app.server.example:8443/article/listhome";
        // The map is handed to UrlUtil to build the request URL.
        url= UrlUtil.attachParamsObject(url,map);
        Request request;
        if(userid==0)
            request = new Request.Builder().url(url).method("GET", null).addHeader("Accept", "application/json;odata=verbose").build();
        else
            request=new Request.Builder().url(url).method("GET", null).addHeader("Authorization", MainActivity.instance.getToken()).addHeader("Accept", "application/json;odata=verbose").build();
        Dialog dialog=null;
        // The waiting dialog is shown only for a first-page load; if MainActivity cannot show it
        // (null), the guard is cleared and nothing is sent.
        if (bBegin==true) {
            //judge mainact has show, if not, just return
            dialog= MainActivity.instance.showNetWaiting(getContext());
            if(dialog==null) {
                Log.e(TAG, "前一个Activity已销毁");
                isRunningArticleHomepag=false;
                return;
            }
        }
        // finalDlg is null when bBegin is false, which is why every dismiss below is checked
        // against bBegin.
        Dialog finalDlg = dialog;
        // enqueue runs the call asynchronously, and OkHttp calls back on a background thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a failed connection both flags are cleared so that later refreshes and page
                // loads can run again, and the warning dialog is posted to the main thread.
                isRunningArticleHomepag=false;
                isLoadingMore=false;
                if (bBegin==true) {
                    finalDlg.dismiss();
                }
                Log.e(TAG, "net_sendGetArticleHome onFailure - > result : " + e.toString());
                //产生一个不被复写的新线程（控制UI线程的显示）。因为Request onFailure, onResponse 已经不在主线程了
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.instance.MessageBox(root.getContext(), "警告", "无法连接服务器", false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws java.io.IOException {
                // A status other than 200 clears the flags and closes the response without showing
                // anything to the user.
                if (response.code() != 200) {
                    isRunningArticleHomepag=false;
                    isLoadingMore=false;
                    if (bBegin==true) {
                        finalDlg.dismiss();
                    }
                    Log.e(TAG, "net_sendGetArticleHome onResponse -> result 失败: " + response);
                    response.close();
                    return;
                }
                final String result;
                try {
                    result = response.body().string();
                } catch (IOException e) {
                    // A failure while reading the body goes to onFailure, so it gets the same
                    // cleanup and warning as a connection error.
                    onFailure(call, e);
                    return;
                }
                Log.v(TAG, "net_sendGetArticleHome -> onResponse -> result : " + result);
                //切回主线程处理结果
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //分类尚未加载时，重新初始化网络请求
                           if(categoryOneAdapter==null) {
                               // A missing category list means the startup requests have not
                               // completed, so MainActivity sets them up again before the feed is
                               // shown.
                               MainActivity.instance.initNetRequest();
                           }
                            parseResult_for_ArticleHome(result);
                            if (bBegin==true) {
                                finalDlg.dismiss();
                            }
                            // The flags are cleared only after parsing, so a scroll during parsing
                            // cannot start a second load.
                            isRunningArticleHomepag=false;
                            isLoadingMore = false;
                        } catch (JSONException e) {
                            // A JSONException goes through the same cleanup without any message to
                            // the user.
                            if (bBegin==true) {
                                finalDlg.dismiss();
                            }
                            isRunningArticleHomepag=false;
                            isLoadingMore = false;
                            Log.e(TAG, "net_sendGetArticleHome -> onResponse -> result : " + e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Expects an object with a code and a data string. Code "1" shows the server's message and
     * returns null; otherwise data is parsed again as an object holding total1, total2 and an
     * items array, and each item string is turned into an ArticleBaseInfo.
     */
    public List<ArticleBaseInfo> parse_HomePageArticleBaseList(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        //code为1时表示失败，显示服务器返回的消息
        if (code.equals("1")) {
            String message= jsonObject.getString("message");
            MainActivity.instance.showToast(MainActivity.instance,message);
            return null;
        } else {
            JSONObject nextjson = new JSONObject(data);
            String total=nextjson.getString("total1");
            // total1 is stored app-wide as the total house count.
            MainActivity.instance.nTotalHouseCount = Integer.parseInt(total);
            total=nextjson.getString("total2");
            // The caller overwrites this value right away with the number of parsed items.
            prevLoadCount = Integer.parseInt(total);
            Log.v(TAG, "total1:" + String.valueOf(MainActivity.instance.nTotalHouseCount)+",total2:"+prevLoadCount);
            //逐项解析items数组
            JSONArray nextarray = nextjson.getJSONArray("items");
            List<ArticleBaseInfo> apbs = new ArrayList<>();
            for (int i = 0; i < nextarray.length(); i++) {
                String nj = nextarray.getString(i);
                ArticleBaseInfo apb=ParseResult.parse_ItemResultToArticleBase(nj);
                apbs.add(apb);
            }
            return apbs;
        }
    }
    /**
     * A null result sets prevLoadCount to 0, which stops paging, and shows the no-result view. The
     * first successful parse creates the adapter; later pages are appended to the adapter's
     * existing list.
     */
    public void parseResult_for_ArticleHome(String result) throws  JSONException {
        List<ArticleBaseInfo> apbs=parse_HomePageArticleBaseList(result);
        if(apbs==null){
            prevLoadCount=0;
            root.findViewById(R.id.tv_nosearchresult).setVisibility(View.VISIBLE);
            return;
        }
        // A page of fewer than 30 items makes loadMoreData stop asking for more.
        prevLoadCount = apbs.size();
        if(adapter==null){
            adapter=new ArticleWaterfallAdapter(getContext(),apbs);
            rvArticleList.setAdapter(adapter);
            rvArticleList.setVisibility(View.VISIBLE);
        }else{
            // Appends straight into the adapter's own list; the notifyDataSetChanged call below
            // makes the change visible. After a refresh this list has already been cleared, so the
            // first page is not shown twice.
            adapter.getArticleBaseInfos().addAll(apbs);
        }
        // The no-result view and the list are toggled so that exactly one of them is visible.
        if (adapter.getItemCount()==0) {
            root.findViewById(R.id.tv_nosearchresult).setVisibility(View.VISIBLE);
            rvArticleList.setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.tv_nosearchresult).setVisibility(View.GONE);
            rvArticleList.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();//刷新显示
        // The click listener is set again after every page; each time it calls
        // onRecyclerViewItemClick, which looks items up in the adapter's list by position.
        adapter.setItemClickListener(new ArticleWaterfallAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onRecyclerViewItemClick(position);
            }
        });
    }

    public void onCategoryOneItemClick(int  Postion) {
        // The category id is passed as renttypeid, with an empty search name, housetype 0 and no
        // map view.
        start_SearchResultActivity("", (int) MainActivity.instance.categoryOneList.get(Postion).categoryid,0, MainActivity.instance.categoryOneList.get(Postion).iconurl,false);
    }

    public void onRecyclerViewItemClick(int position) {
        // Non-zero type marks an entry that is not an article; its title holds a page address,
        // which is opened in the web view.
        if (adapter.getArticleBaseInfos().get(position).type!=0) {
            String myurl = adapter.getArticleBaseInfos().get(position).title;//非文章项的title是网页地址
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            Bundle bd = new Bundle();
            bd.putString("webUrl", myurl);
            intent.putExtras(bd);
            startActivityForResult(intent, 0);
        } else {
            // Articles open the detail screen with their author and video size, and preview false.
            Intent intent = new Intent(getContext(), ArticleInfoActivity.class);
            intent.putExtra("id", adapter.getArticleBaseInfos().get(position).getId());
            intent.putExtra("userid", adapter.getArticleBaseInfos().get(position).getUserid());
            intent.putExtra("username", adapter.getArticleBaseInfos().get(position).getUsername());
            intent.putExtra("nickname", adapter.getArticleBaseInfos().get(position).nickname);
            intent.putExtra("userpicurl", adapter.getArticleBaseInfos().get(position).getUserpicurl());
            intent.putExtra("housetype", adapter.getArticleBaseInfos().get(position).housetype);
            intent.putExtra("videoWidth",adapter.getArticleBaseInfos().get(position).videowidth);
            intent.putExtra("videoHeight",adapter.getArticleBaseInfos().get(position).videoheight);
            intent.putExtra("preview",false);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the binding is dropped; root and the adapters stay in fields, which is how
        // onCreateView can reuse the view later.
        binding = null;
    }

    public void showCityInfo(){
        // ▼ means the city picker is closed; onClick_CityName shows ▲ while the popup is open.
        String text = MainActivity.instance.getCityName()+"▼";
        TextView tv=root.findViewById(R.id.tv_cityname);
        tv.setText(text);
    }
    /**
     * Opens the city picker, only if location setup succeeds and the city list is not empty. A
     * non-zero id on a cityList entry marks the city that was picked, and every exit from the
     * dismiss handler sets all ids back to 0.
     */
    public void onClick_CityName(View v){
        //如果无省份码，就不进行处理
        if (!MainActivity.instance.initLocation(MainActivity.instance))
            return;
        //城市列表为空时不处理
        if(MainActivity.instance.cityList==null || MainActivity.instance.cityList.isEmpty())
            return;
        TextView tv=root.findViewById(R.id.tv_cityname);
        tv.setText(MainActivity.instance.getCityName()+"▲");
        CityPopupWindow pop=new CityPopupWindow(getContext());
        // The popup starts at the located city's code when there is one, otherwise at the selected
        // city's code.
        if (MainActivity.instance.mCurrentLocationInfo!=null)
            pop.setGeographyCode(Integer.parseInt(MainActivity.instance.mCurrentLocationInfo.cityCode));
        else
            pop.setGeographyCode(MainActivity.instance.citycode);//切换到用户点击的省份
        pop.showCatetory();
        pop.showPopup(v);
        //显示城市选择的popwindow
        MainActivity.instance.isShowingOtherDialog=true;
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MainActivity.instance.isShowingOtherDialog=false;
                // Dismissed without a choice: the arrow is restored and any marks are cleared.
                if (pop.bSelected==false) {
                    tv.setText(MainActivity.instance.getCityName()+"▼");
                    //标志全部清空
                    for(int k=0;k<MainActivity.instance.cityList.size();k++)
                        MainActivity.instance.cityList.get(k).id=0;
                    return;
                }
                String citystr="";
                int codeint=0;
                // The first marked entry in list order is taken as the choice.
                for(int k=0;k<MainActivity.instance.cityList.size();k++){
                    if(MainActivity.instance.cityList.get(k).id!=0) {
                        citystr=MainActivity.instance.cityList.get(k).name;
                        codeint=(int)MainActivity.instance.cityList.get(k).categoryid;
                        break;
                    }
                }
                // Picking the city already selected reloads nothing.
                if (citystr.equals(MainActivity.instance.getCityName())){
                    tv.setText(MainActivity.instance.getCityName()+"▼");
                    for(int k=0;k<MainActivity.instance.cityList.size();k++)
                        MainActivity.instance.cityList.get(k).id=0;
                    return;
                }
                // The new city is saved with an empty county and coordinates 0, 0; its real
                // coordinates are requested next by city name.
                MainActivity.instance.setCityInfo(pop.provinceName,citystr,"",String.valueOf(codeint),0,0);
                MainActivity.instance.saveNewCityNameNotice("");
                //默认从服务器拿到相应的广告
                NetHandle.net_sendGetCityAdvert(getActivity(),citystr);
                NetGetGeography.net_sendGetCityLatLonByCityName(citystr);//根据城市，来处理
                NetGetGeography.net_sendGetCityMetro(MainActivity.instance,citystr);
                // Clears the feed and loads the first page for the new city, while adverts, metro
                // and streets are requested alongside.
                net_sendGetArticleHomepage(true);
                showCityInfo();
                for(int k=0;k<MainActivity.instance.cityList.size();k++)
                    MainActivity.instance.cityList.get(k).id=0;
                NetGetGeography.net_sendGetStreetAll(getActivity(), MainActivity.instance.getCityName());
            }
        });
    }
    /**
     * Slot positions start at 1 and map to list index postion - 1. Position 0, a null list, or a
     * position past the list size opens search: with 4 adverts, slot 5 opens search and slot 4
     * reads index 3.
     */
    public void onClick_CityAdvert(View v,int postion){
        //选定跳转
        if (postion==0 || MainActivity.instance.cityAdvertList==null || postion>MainActivity.instance.cityAdvertList.size()) {
            Intent intent = new Intent(getContext(), SearchActivity.class);
            startActivity(intent);
        } else {
            String msg = MainActivity.instance.cityAdvertList.get(postion-1).advert;
            String url1 = MainActivity.instance.cityAdvertList.get(postion-1).adverturl;
            // An advert with no text or no URL falls back to search; otherwise its URL opens in
            // the web view.
            if (msg.isEmpty() || url1.isEmpty()) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", url1);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        }
    }
    public void start_Activity(){
        //登录，进入，房源关系对话框，让用户设置房源基本特征
        if(!MainActivity.instance.getIsLogin()) {
            Toast.makeText(root.getContext(), "请先登录用户", Toast.LENGTH_SHORT).show();
            return;
        }
        // Login is required, and the tap does nothing until both category lists have arrived,
        // because index 0 of each is read.
        if(MainActivity.instance.categoryOneList==null || MainActivity.instance.categoryOneList.isEmpty()
                || MainActivity.instance.categoryTwoList==null || MainActivity.instance.categoryTwoList.isEmpty())
            return;
        // The first entry of each category list serves as the default for the new listing, and
        // articleid 0 stands for a new article.
        String renttype=MainActivity.instance.categoryOneList.get(0).name;
        String categoryname=MainActivity.instance.categoryTwoList.get(0).name;
        Intent intent = new Intent(getContext(), HouseRelationshipActivity.class);
        //解析关键词，传递到下一层标版
        intent.putExtra("categoryid",MainActivity.instance.categoryTwoList.get(0).id);
        intent.putExtra("renttype",renttype);
        intent.putExtra("categoryname",categoryname);
        intent.putExtra("articleid",(long)0);
        startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        // Each header view registered in onCreateView has a case here; the search icon and the
        // note icon both open the search screen.
        switch (v.getId()) {
            case R.id.tv_cityname:
                onClick_CityName(v);
                break;
            case R.id.tv_nosearchresult:
                start_Activity();
                break;
            case R.id.iv_sign_in:
                MainActivity.instance.net_userSignin();
                break;
            case R.id.tv_login:
                if (!MainActivity.instance.getIsLogin())
                    MainActivity.instance.login(getContext());
                break;
            case R.id.iv_input_note:
            case R.id.iv_search:
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_cityadvert1:
                onClick_CityAdvert(v,1);
                break;
            case R.id.ll_cityadvert2:
                onClick_CityAdvert(v,2);
                break;
            case R.id.ll_cityadvert3:
                onClick_CityAdvert(v,3);
                break;
            case R.id.ll_cityadvert4:
                onClick_CityAdvert(v,4);
                break;
            case R.id.ll_cityadvert5:
                onClick_CityAdvert(v,5);
                break;
            case R.id.ll_cityadvert6:
                onClick_CityAdvert(v,6);
                break;
            default:
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Clears MainActivity's new-message flag and updates the login controls each time the
        // screen comes back.
        MainActivity.instance.setActivitingNewMsgFlag(false);
        showLoginAndSign();
        //有密码时登录，否则在同意隐私政策后匿名登录并加载首页
        if (MainActivity.instance.havePasswordMd5()) {
            if (!MainActivity.instance.getIsLogin()) {
                MainActivity.instance.net_userLogin();
            }
        } else {
            // privacy was read from preferences in onCreateView, so consent given during this run
            // is seen only after that value changes.
            if (MainActivity.instance.privacy == 1) {
                MainActivity.instance.net_anonymousLogin();
                MainActivity.instance.initNetRequest();//首次调用
                // Loads only when the feed is still empty; if onCreateView has already started a
                // load, the in-flight guard drops this call.
                if (adapter==null || adapter.getArticleBaseInfos()==null ||adapter.getArticleBaseInfos().isEmpty())
                    net_sendGetArticleHomepage(true);
            }
        }
    }
}

/*
 * Shows one community's page: its name, type and address, a tab for each rent type with its
 * listing count, the listings for the selected type, nearby communities and a favorite star. The
 * community comes from the CommunityBase extra. When it has no city, city and county are first
 * looked up from its coordinates, and setLocationInfo then starts the loading that otherwise
 * starts at once. net_getCommunityAll starts four independent requests, and the public set and
 * handle methods each fill one part of the page from a result. A counter on the main activity,
 * raised in onCreate and lowered in onDestroy, limits how deep community pages stack when a nearby
 * community is opened.
 */
package com.example.haoduofang.ui.community;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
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

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.MyApplication;
import com.example.haoduofang.NetGetGeography;
import com.example.haoduofang.NetGetTianditu;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.chat.TalkSenderActivity;
import com.example.haoduofang.ui.map.MapSelectActivity;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.example.haoduofang.ui.pojo.Category;
import com.example.haoduofang.ui.pojo.CommunityBase;
import com.example.haoduofang.ui.pojo.LocationInfo;
import com.example.haoduofang.ui.search.SearchResultActivity;
import com.example.haoduofang.ui.search.SearchResultListAdapter;
import com.example.haoduofang.util.NetHandle;
import com.example.haoduofang.util.ParseResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小区主页：小区信息、按租售类型的房源、附近小区、周边(地图)、收藏小区
 */
public class CommunityActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "CommunityActivity";
    /**
     * Never null after onCreate, because a missing extra is replaced by a new empty CommunityBase.
     */
    CommunityBase mCommunityBase;
    LinearLayout llRenttype;
    LinearLayout llNearCommunity;
    ListView lvArticleList;
    TextView tvNoArticle;
    TextView tvArticleCount;
    ImageView ivFavorite;
    SearchResultListAdapter adapter;
    List<ArticleBaseInfo> mArticleBaseInfoList = new ArrayList<>();
    List<CommunityBase> mNearCommunityList = new ArrayList<>();
    Map<Integer, Integer> mCategoryCountMap;
    /**
     * Rent type id of the highlighted tab, starting at 0.
     */
    int mRentType = 0;
    boolean bMyCommunity = false;   // 是否已收藏
    /**
     * It is volatile because setCheckExsitMetro writes it from a network thread while
     * startSurrounding reads it on the main thread.
     */
    volatile boolean bExsitMetro = false; // 所在城市是否有地铁

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_community);
        findViewById(R.id.main).setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_background));
        if (!MainActivity.instance.supportChat) {
            // INVISIBLE rather than GONE keeps the icon's space in the header.
            findViewById(R.id.iv_message).setVisibility(View.INVISIBLE);
        }
        // Raised for every page, even one that is closed right away by startCommunityActivity;
        // onDestroy lowers it again.
        MainActivity.instance.mCommunityActivityCount++;

        mCommunityBase = (CommunityBase) getIntent().getSerializableExtra("CommunityBase");
        if (mCommunityBase == null) {
            mCommunityBase = new CommunityBase();
        }

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_message).setOnClickListener(this);
        findViewById(R.id.btn_surrounding).setOnClickListener(this);
        findViewById(R.id.btn_near_all).setOnClickListener(this);
        findViewById(R.id.btn_allarticle).setOnClickListener(this);
        ivFavorite = findViewById(R.id.iv_favorite);
        ivFavorite.setOnClickListener(this);
        llRenttype = findViewById(R.id.ll_renttype);
        llNearCommunity = findViewById(R.id.ll_nearcommunity);
        lvArticleList = findViewById(R.id.lv_articlelist);
        tvNoArticle = findViewById(R.id.tv_noarticle);
        tvArticleCount = findViewById(R.id.tv_articlecount);

        // Shows whatever fields are present now; it runs again once the city is known.
        showCommunity();
        // 没有城市的小区(例如地图上选取的)，先由经纬度得到省市区
        if (mCommunityBase.city.isEmpty()) {
            // Loading continues in setLocationInfo, which fills city and county and then calls
            // net_getCommunityAll.
            NetGetTianditu.net_sendGetCountyLocationByLatLon(this, mCommunityBase.latitude, mCommunityBase.longitude, mCommunityBase.name);
        } else {
            net_getCommunityAll();
        }

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    public void showCommunity() {
        ((TextView) findViewById(R.id.tv_pagetitle)).setText(mCommunityBase.name);
        String s;
        // Only the exact type 大厦 is shown as an office building; every other value falls back to
        // residential.
        if (mCommunityBase.type.equals("大厦")) {
            s = "办公楼/大厦";
        } else {
            s = "住宅/小区";
        }
        ((TextView) findViewById(R.id.tv_type)).setText(s);
        ((TextView) findViewById(R.id.tv_address)).setText(mCommunityBase.city + mCommunityBase.county + " " + mCommunityBase.address);
    }

    // 房源分类数量、附近小区、是否有地铁、是否已收藏
    public void net_getCommunityAll() {
        // The count is requested by city and community name, not by id.
        NetHandle.net_sendGetCatetoryCount(this, 0, 0, mCommunityBase.city, mCommunityBase.name);
        NetHandle.net_sendGetNearCommunity(this, mCommunityBase, 0);
        NetGetGeography.net_sendGetCheckExsitMetro(this, mCommunityBase.city);
        // When logged out, nothing is requested, so the star keeps its layout default.
        net_getMyCommunity();
    }

    // 由经纬度得到的省市区
    public void setLocationInfo(LocationInfo locationInfo) {
        // This guard means a late or repeated location result never overwrites a known city or
        // starts the requests twice.
        if (mCommunityBase.city.isEmpty()) {
            mCommunityBase.city = locationInfo.cityName;
            mCommunityBase.county = locationInfo.countyName;
            showCommunity();
            net_getCommunityAll();
        }
    }

    // 各租售类型的房源数量
    public void setArticleCategoryCount(Map<Integer, Integer> countMap) {
        mCategoryCountMap = countMap;
        // Tabs are rebuilt from scratch on each call, one per entry of categoryOneList, including
        // types with a count of 0.
        llRenttype.removeAllViews();
        int firstRentType = 0;
        for (int i = 0; i < MainActivity.instance.categoryOneList.size(); i++) {
            Category category = MainActivity.instance.categoryOneList.get(i);
            int renttypeid = (int) category.categoryid;
            int count = 0;
            // A null map and a missing key both count as 0; for example, countMap {2:5} with
            // categories 1 and 2 gives counts 0 and 5.
            if (countMap != null && countMap.get(renttypeid) != null) {
                count = countMap.get(renttypeid);
            }
            // The first category with listings becomes the initial tab; in the example above that
            // is category 2.
            if (count > 0 && firstRentType == 0) {
                firstRentType = renttypeid;
            }
            TextView tv = new TextView(this);
            tv.setText(category.name + "(" + count + ")");
            tv.setPadding(24, 12, 24, 12);
            // The tag holds the rent type id that selectRentType compares against.
            tv.setTag(renttypeid);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRentType((int) v.getTag());
                }
            });
            llRenttype.addView(tv);
        }
        // No type has listings, so the list is emptied without a request and no tab is
        // highlighted.
        if (firstRentType == 0) {
            setArticleBaseInfo("", new ArrayList<>());
            return;
        }
        selectRentType(firstRentType);
    }

    public void selectRentType(int renttypeid) {
        mRentType = renttypeid;
        // Every child is cast to TextView and its tag to int, which holds because
        // setArticleCategoryCount is the only method here that adds children to llRenttype.
        for (int i = 0; i < llRenttype.getChildCount(); i++) {
            TextView tv = (TextView) llRenttype.getChildAt(i);
            boolean bSelected = (int) tv.getTag() == renttypeid;
            tv.setTextColor(bSelected ? Color.BLACK : Color.DKGRAY);
            tv.setTypeface(null, bSelected ? Typeface.BOLD : Typeface.NORMAL);
        }
        // Listings are requested by rent type, city and community name.
        NetHandle.net_sendGetArticleBaseByUserIdOrCommunity(this, renttypeid, 0, 0, mCommunityBase.city, mCommunityBase.name, 0);
    }

    // 该小区某租售类型的房源
    public void setArticleBaseInfo(String description, List<ArticleBaseInfo> list) {
        // A null list is handled like an empty one.
        if (list == null) {
            list = new ArrayList<>();
        }
        mArticleBaseInfoList = list;
        if (list.isEmpty()) {
            tvNoArticle.setVisibility(View.VISIBLE);
            tvArticleCount.setText("");
        } else {
            tvNoArticle.setVisibility(View.GONE);
            // For example, description D with 12 items shows D：12套.
            tvArticleCount.setText(description + "：" + list.size() + "套");
        }
        // A new adapter is built on each call instead of updating the old one, so the list view
        // shows exactly this list.
        adapter = new SearchResultListAdapter(this, mArticleBaseInfoList);
        lvArticleList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    // 附近的小区
    public void setNearCommunity(List<CommunityBase> list) {
        // A null list keeps the previous nearby entries on screen, while an empty list clears
        // them.
        if (list == null) {
            return;
        }
        mNearCommunityList = list;
        llNearCommunity.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            CommunityBase communityBase = list.get(i);
            TextView tv = new TextView(this);
            tv.setText(communityBase.name);
            tv.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
            tv.setPadding(16, 8, 16, 8);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // communityBase is this iteration's own final local, so each label opens its
                    // own community.
                    startCommunityActivity(communityBase);
                }
            });
            llNearCommunity.addView(tv);
        }
    }

    // OkHttp 线程回调：只记下结果，查看周边时使用
    public void setCheckExsitMetro(boolean bExsitMetro) {
        this.bExsitMetro = bExsitMetro;
    }

    public void startCommunityActivity(CommunityBase communityBase) {
        Intent intent = new Intent(this, CommunityActivity.class);
        intent.putExtra("CommunityBase", communityBase);
        startActivity(intent);
        // 小区页面最多叠加三层
        if (MainActivity.instance.mCommunityActivityCount > 2) {
            finish();
        }
    }

    // 附近1000米左右的全部小区
    public void startNearCommunity() {
        Intent intent = new Intent(this, CommunitySearchActivity.class);
        intent.putExtra("CommunityBase", mCommunityBase);
        startActivity(intent);
    }

    // 本小区的全部房源：搜索结果列表的小区模式
    public void startCommunityArticles() {
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("city", mCommunityBase.city);
        intent.putExtra("community", mCommunityBase.name);
        intent.putExtra("lat", mCommunityBase.latitude);
        intent.putExtra("lon", mCommunityBase.longitude);
        startActivity(intent);
    }

    // 周边：地图浏览
    public void startSurrounding() {
        Intent intent = new Intent(this, MapSelectActivity.class);
        intent.putExtra("SelectType", MainActivity.SELECT_TYPE_BROWSE);
        // Passes the last stored metro result, which is false if the check has not finished yet.
        intent.putExtra("HaveMetro", bExsitMetro);
        intent.putExtra("lat", mCommunityBase.latitude);
        intent.putExtra("lon", mCommunityBase.longitude);
        intent.putExtra("Selection", "");
        startActivity(intent);
    }

    public void onClick_Favorite() {
        if (!MainActivity.instance.getIsLogin()) {
            MainActivity.instance.showToast(this, "请先登录");
            return;
        }
        // Sends the opposite of the current state: 0 removes the favorite, 1 adds it.
        NetHandle.net_sendSetMyCommunity(this, mCommunityBase.id, bMyCommunity ? 0 : 1);
    }

    public void handleSetMyCommunity(int addordel) {
        // Any value other than 1 counts as removed.
        bMyCommunity = addordel == 1;
        showFavorite();
        MainActivity.instance.showToast(this, bMyCommunity ? "已收藏小区" : "已取消收藏小区");
    }

    public void showFavorite() {
        ivFavorite.setImageResource(bMyCommunity ? R.drawable.community_star : R.drawable.community_star_off);
    }

    // 查询我收藏的小区中是否有此小区
    public void net_getMyCommunity() {
        if (!MainActivity.instance.getIsLogin()) {
            return;
        }
        // The method reference becomes the handler, so the result is parsed by
        // handleGetMyCommunity on the main thread.
        net_getMyCommunity(TAG, this::handleGetMyCommunity);
    }

    /**
     * Callback for the shared favorite query; a JSONException it throws is rethrown unchecked by
     * the posted Runnable.
     */
    public interface MyCommunityHandler {
        void handle(String result) throws JSONException;
    }

    // 我收藏的小区：本页和“我的小区”共用，结果在主线程交给 handler
    public static void net_getMyCommunity(String tag, MyCommunityHandler handler) {
        // Static so it needs no page instance; tag only selects the log tag, and a failure or
        // non-200 status is only logged and never reaches the handler.
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Request request = new Request.Builder()
                .url("https://app.service.example:8443/user/getmycommunity")
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(tag, "net_getMyCommunity onFailure - > result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    Log.e(tag, "net_getMyCommunity onResponse -> result 失败: " + response);
                    return;
                }
                String result = response.body().string();
                Log.v(tag, "net_getMyCommunity -> onResponse -> result : " + result);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.handle(result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    public void handleGetMyCommunity(String result) throws JSONException {
        JSONObject object = new JSONObject(result);
        // code "1" means an error reported by the server and leaves the star unchanged.
        if (object.getString("code").equals("1")) {
            return;
        }
        // A page that closed while the request ran drops the result here.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        List<CommunityBase> list = ParseResult.parse_CommunityBaseList(result);
        // Reset before the search, so a null list or one without this id turns the star off.
        bMyCommunity = false;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == mCommunityBase.id) {
                    bMyCommunity = true;
                    break;
                }
            }
        }
        showFavorite();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_message) {
            Intent intent = new Intent(this, TalkSenderActivity.class);
            startActivity(intent);
        } else if (id == R.id.iv_favorite) {
            onClick_Favorite();
        } else if (id == R.id.btn_near_all) {
            startNearCommunity();
        } else if (id == R.id.btn_surrounding) {
            startSurrounding();
        } else if (id == R.id.btn_allarticle) {
            startCommunityArticles();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageView ivLogo = findViewById(R.id.iv_message);
        MainActivity.instance.setWebSocketParam(null, ivLogo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the increment in onCreate, keeping the count that startCommunityActivity checks
        // in step with the open pages.
        MainActivity.instance.mCommunityActivityCount--;
    }
}

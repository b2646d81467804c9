/*
 * Shows one of the signed-in user's article lists (own listings, drafts, favorites, browse history
 * or a selection list), filtered by a rent-type row and a house-type row, and lets the user act on
 * each item through swipe menus, context menus and follow-up screens. onCreate reads the list kind
 * from the "type" extra. Own listings and drafts start with a NetHandle request for per-category
 * counts, while favorites and history fetch the whole list through net_getMyInfo and count it by
 * rent type in sortingMapCount. setArticleCategoryCount selects the first rent type the adapter
 * reports as nonempty; listing and draft views then request that rent type's articles, which
 * setArticleBaseInfo accepts, while favorites and history filter the cached list locally in
 * showByRentType. Item changes go through net_setMyInfo, and parserSetResult applies each reply to
 * the adapter, the cached list and both count rows, with network callbacks posted to the main
 * looper before touching views.
 */
package com.example.haoduofang.ui.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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
import com.example.haoduofang.R;
import com.example.haoduofang.horizontalRV.HorizontalNetCountRecyclerViewAdapter;
import com.example.haoduofang.horizontalRV.HorizontalRecyclerViewAdapter;
import com.example.haoduofang.ui.chat.TalkSenderActivity;
import com.example.haoduofang.ui.issu.HouseRelationshipActivity;
import com.example.haoduofang.ui.my.Ad.ArticleAdClickActivity;
import com.example.haoduofang.ui.my.Ad.MyAdListActivity;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.example.haoduofang.ui.pojo.ArticleInfo;
import com.example.haoduofang.ui.pojo.BaseDataResult;
import com.example.haoduofang.ui.pojo.IconTitle;
import com.example.haoduofang.ui.swipemenulistview.SwipeMenu;
import com.example.haoduofang.ui.swipemenulistview.SwipeMenuCreator;
import com.example.haoduofang.ui.swipemenulistview.SwipeMenuItem;
import com.example.haoduofang.ui.swipemenulistview.SwipeMenuListView;
import com.example.haoduofang.util.FormatUtil;
import com.example.haoduofang.util.NetHandle;
import com.example.haoduofang.util.ParseResult;
import com.example.haoduofang.util.UrlUtil;
import com.example.haoduofang.util.ViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyArticleListActivity extends AppCompatActivity implements View.OnClickListener {
    private final static String TAG = "MyArticleListActivity";
    /**
     * List kind taken from the "type" extra; it is compared with MainActivity constants throughout
     * to choose between server-side loading per rent type and local filtering of one full list.
     */
    public int type;
    /*
* 50: 我的房源
* 51: 我的收藏夹
* 52: 我的草稿箱
* 53: 我的浏览记录
* */
    String searchname;
    /**
     * Adapter for the house-type row; showHouseTypeAndCount replaces it on each call, so any
     * selection or listener held by the previous instance is dropped.
     */
    HorizontalRecyclerViewAdapter houseTypeAdatper;
    /*
     * Message types
     * */
    public static final int MSG_SET_ISSU = 0;
    /**
     * With MSG_SET_ISSU, these tags travel through net_setMyInfo's callback into parserSetResult,
     * where they choose how the server reply changes the list and counts.
     */
    public static final int MSG_DEL_ISSU = 1;
    public static final int MSG_DEL_FAVORITES = 2;
    public static final int MSG_DEL_DRAFT = 3;
    public static final int MSG_DEL_BROWSEHISTORY = 4;
    public static final int MSG_SET_ADVERTISEMENT = 5;
    public static final int MSG_SET_DRAFTFREEISSU = 6;
    RecyclerView rvCategoryOne;
    HorizontalNetCountRecyclerViewAdapter categoryOneAdapter;
    /**
     * Unfiltered list for the current load: for listing and draft views it is the list passed to
     * setArticleBaseInfo, for favorites and history the whole parsed response. Deletions remove
     * entries here so later filters and counts match the server.
     */
    List<ArticleBaseInfo> articleBaseInfosAll;
    /**
     * Filtered subset handed to the adapter by setArticleBaseInfoByHousetype and showByRentType;
     * it is a fresh list on each pass, so removing from it leaves articleBaseInfosAll untouched.
     */
    List<ArticleBaseInfo> mCurrentDataInfoList;
    /**
     * Recreated on each re-filter; the menu handlers index through adapter.getArticleBaseInfos(),
     * so a position always refers to the list currently on screen.
     */
    ArticleBaseAdapter adapter;
    SwipeMenuListView lvSearchResultList;
    TextView tvNoResult;
    /**
     * Category id selected in the house-type row; 0 is the leading "all" entry and means no
     * house-type filter.
     */
    int mHouseType;
    /**
     * Category id selected in the rent-type row; it is passed into net_setMyInfo so the reply
     * decrements the count of the rent type selected when the request was sent.
     */
    int mRentType;
    /**
     * Sent as the draft flag in the count and article requests; only the GET_MY_DRAFT branch of
     * onCreate sets it to 1, before its request.
     */
    int mDraft = 0; // 0 issu list, 1 draft list
    /**
     * Last clicked rent-type position; -1 guarantees the next click is not treated as a repeat.
     * setArticleCategoryCount resets it after each reload.
     */
    int currentPos = -1;
    RecyclerView rvHouseType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_my_article_list);
        // INVISIBLE rather than GONE keeps the icon's space in the layout when chat is not
        // supported.
        if( !MainActivity.instance.supportChat )findViewById(R.id.iv_message).setVisibility(View.INVISIBLE);
        findViewById(R.id.main).setBackground( ContextCompat.getDrawable(this, R.drawable.gradient_background) );
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_message).setOnClickListener(this);
        // The launching intent must carry extras with "type"; without a bundle getInt would be
        // called on null. searchname may be absent, but net_getMyInfo calls isEmpty on it.
        Bundle extras = getIntent().getExtras();
        type = extras.getInt("type");
        searchname = extras.getString("searchname");
        tvNoResult = findViewById(R.id.tv_noresult);
        lvSearchResultList = findViewById(R.id.lv_articlelist);
        rvCategoryOne = findViewById(R.id.rv_categoryone);
        // Both rows are built before any request so categoryOneAdapter and houseTypeAdatper exist
        // when later callbacks read them; with a null list the house-type titles carry no counts.
        showCategoryOne();
        rvHouseType = findViewById(R.id.rv_housetype);
        showHouseTypeAndCount(0, null);
        TextView tvPageTitle = findViewById(R.id.tv_pagetitle);
        // Listing, draft and ad-click selection views load counts first; favorites and history
        // fetch their full list at once. Any other type leaves the title unset and no request is
        // made.
        switch ( type )
        {
            case MainActivity.GET_MY_ISSUANCE: // 我发出的租盘
            case MainActivity.SELECT_MY_ISSUANCE:
            {
                tvPageTitle.setText("我发布的房源");
                NetHandle.net_sendGetCatetoryCount(this, MainActivity.instance.getUserId_2(), mDraft, "", "");
                break;
            }
            case MainActivity.GET_MY_FAVORITES: // 我的收藏夹
            {
                tvPageTitle.setText("我的收藏夹");
                net_getMyFavorites();
                break;
            }
            case MainActivity.GET_MY_DRAFT: // 我的草稿箱
            {
                tvPageTitle.setText("我的草稿箱");
                // Must be set before the count request so the server returns draft counts.
                mDraft = 1;
                NetHandle.net_sendGetCatetoryCount(this, MainActivity.instance.getUserId_2(), mDraft, "", "");
                break;
            }
            case MainActivity.SELECT_MY_BROWSEHISTORY:
            case MainActivity.GET_MY_BROWSEHISTORY:
            {
                tvPageTitle.setText("我的浏览记录(最近300条)");
                net_getBrowseHistory2();
                break;
            }
            case MainActivity.SELECT_MY_ISSUANCE_NO_ADCLICK:
            {
                tvPageTitle.setText("选择未按【点击推广】的房源");
                NetHandle.net_sendGetCatetoryCount(this, MainActivity.instance.getUserId_2(), mDraft, "", "");
                break;
            }
        }
        // Pads the root view by the system bar insets, which EdgeToEdge no longer reserves.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    /**
     * Counts entries matching both ids; null or empty input gives 0. Example: entries (rent 1,
     * house 101), (1, 101), (2, 101) with renttypeid 1 and housetypeid 101 give 2.
     */
    public int findCountByHouseType( List<ArticleBaseInfo> pInfiList, int renttypeid, int housetypeid )
    {
        if( pInfiList == null || pInfiList.isEmpty() )return 0;
        int iCount = 0;
        for ( int i = 0; i < pInfiList.size(); i++ )
        {
            if( pInfiList.get(i).renttypeid == renttypeid && pInfiList.get(i).housetypeid == housetypeid )
            {
                iCount++;
            }
        }
        return iCount;
    }
    /**
     * Builds the house-type row: an "all" entry with id 0, then each categoryTwoList entry whose
     * categoryid lies in [100, 200). With a list, each title gets its count for the given rent
     * type, so a name with 3 matches becomes the name followed by "3套". Without a list the third
     * IconTitle argument is the loop index i instead of the category id.
     */
    public void showHouseTypeAndCount(int renttypeid, List<ArticleBaseInfo> pInfiList) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvHouseType.setLayoutManager(layoutManager);
        List<IconTitle> iconTitles = new ArrayList<>();
        iconTitles.add( new IconTitle(0, "全部", 0) );
        for ( int i = 0; i < MainActivity.instance.categoryTwoList.size(); i++ )
        {
            if( MainActivity.instance.categoryTwoList.get(i).categoryid >= 100 && MainActivity.instance.categoryTwoList.get(i).categoryid < 200 )
            {
                if( pInfiList == null ) {
                    iconTitles.add(new IconTitle(0, MainActivity.instance.categoryTwoList.get(i).name, i) );
                }
                else
                {
                    String title = MainActivity.instance.categoryTwoList.get(i).name;
                    int cnt = findCountByHouseType(pInfiList, renttypeid, (int) MainActivity.instance.categoryTwoList.get(i).categoryid);
                    title += cnt + "套";
                    iconTitles.add(new IconTitle(0, title, (int) MainActivity.instance.categoryTwoList.get(i).categoryid ) );
                }
            }
        }

        houseTypeAdatper = new HorizontalRecyclerViewAdapter( this, iconTitles );
        houseTypeAdatper.setHaveIcon( false );
        rvHouseType.setAdapter( houseTypeAdatper );
        rvHouseType.setVisibility( View.VISIBLE );
        houseTypeAdatper.notifyDataSetChanged();
        houseTypeAdatper.setItemClickListener(new HorizontalRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position)
            {
                // The selection is stored before onHouseTypeItemClick because that method reads
                // the selected id back from the adapter.
                houseTypeAdatper.setSelectedPos( position );
                onHouseTypeItemClick( position );
                houseTypeAdatper.notifyDataSetChanged();
            }
        });
    }

    /**
     * History and favorites hold one list of all rent types, so they are filtered by both rent and
     * house type; other views already hold a single rent type's articles and filter by house type
     * only.
     */
    public void onHouseTypeItemClick( int position )
    {
        mHouseType = houseTypeAdatper.getSelectedItemCategoryId();
        if( type == MainActivity.GET_MY_BROWSEHISTORY || type == MainActivity.SELECT_MY_BROWSEHISTORY || type == MainActivity.GET_MY_FAVORITES )
        {
            showByRentType( mRentType, mHouseType );
        }
        else
        {
            setArticleBaseInfoByHousetype( mHouseType );
        }
    }
    /**
     * Builds the rent-type row from MainActivity's categoryOneList; its click listener is attached
     * later in setArticleCategoryCount, once counts are known.
     */
    public void showCategoryOne() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvCategoryOne.setLayoutManager(layoutManager);
        categoryOneAdapter = new HorizontalNetCountRecyclerViewAdapter( this, MainActivity.instance.categoryOneList );
        rvCategoryOne.setAdapter( categoryOneAdapter );
        rvCategoryOne.setVisibility( View.VISIBLE );
        categoryOneAdapter.notifyDataSetChanged();
    }

    public void onCategoryOneItemClick( int position )
    {
        // Ignores taps on the already selected rent type, which would otherwise repeat the filter
        // or the network request.
        if( currentPos == position )return;
        currentPos = position;
        mRentType = categoryOneAdapter.getSelectedItemCategoryId();
        // Resets the house-type row to position 0, the "all" entry, so mHouseType becomes its id
        // and the new rent type is shown unfiltered.
        houseTypeAdatper.setSelectedPos( 0 ); // 重新定位&记录选中位置
        mHouseType = houseTypeAdatper.getSelectedItemCategoryId();
        if( type == MainActivity.GET_MY_BROWSEHISTORY || type == MainActivity.SELECT_MY_BROWSEHISTORY || type == MainActivity.GET_MY_FAVORITES )
        {
            // The list is filtered first, then the house-type row is rebuilt with counts for the
            // new rent type; this rebuild creates a new adapter with its own selection.
            showByRentType( mRentType, mHouseType );
            showHouseTypeAndCount( mRentType, articleBaseInfosAll );
        }
        else
        {
            // Listing and draft views fetch the chosen rent type's articles from the server rather
            // than filtering locally.
            NetHandle.net_sendGetArticleBaseByUserIdOrCommunity(this, mRentType, MainActivity.instance.getUserId_2(), mDraft, "", "", 0);
        }
    }
    /**
     * Installs rent-type counts and selects the first position the adapter reports through
     * getNoNullPos. When it reports -1, an empty list is shown and no click listener is attached,
     * so the row stays inert.
     */
    public void setArticleCategoryCount(Map<Integer, Integer> countMap)
    {
        categoryOneAdapter.setArticleCategoryCount( countMap );
        int nNoNullPos = categoryOneAdapter.getNoNullPos();
        if( nNoNullPos == -1 )
        {
            categoryOneAdapter.notifyDataSetChanged();
            setArticleBaseInfo(0, new ArrayList<>());
            return;
        }
        // Cleared so the first tap after a reload is never swallowed by the repeat check in
        // onCategoryOneItemClick.
        currentPos = -1;
        categoryOneAdapter.setSelectedPos( nNoNullPos );
        categoryOneAdapter.notifyDataSetChanged();
        mRentType = categoryOneAdapter.getSelectedItemCategoryId();
        mHouseType = houseTypeAdatper.getSelectedItemCategoryId();
        categoryOneAdapter.setItemClickListener(new HorizontalNetCountRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onCategoryOneItemClick( position );
            }
        });
        // Favorites and history stop here because sortingMapCount, their caller, filters the
        // cached list itself after this returns.
        if( type == MainActivity.GET_MY_BROWSEHISTORY || type == MainActivity.SELECT_MY_BROWSEHISTORY || type == MainActivity.GET_MY_FAVORITES ) return;
        NetHandle.net_sendGetArticleBaseByUserIdOrCommunity(this, mRentType, MainActivity.instance.getUserId_2(), mDraft, "", "", 0);
    }

    /**
     * Takes the list as the new full set for this rent type and shows it unfiltered; the adapter
     * receives the same list object, and the house-type row is rebuilt with counts from it.
     */
    public void setArticleBaseInfo(int renttypeid, List<ArticleBaseInfo> pInfoList )
    {
        articleBaseInfosAll = pInfoList;
        mRentType = renttypeid;
        if( pInfoList == null || pInfoList.isEmpty() )
        {
            tvNoResult.setVisibility( View.VISIBLE );
        }
        else
        {
            tvNoResult.setVisibility( View.GONE );
        }
        adapter = new ArticleBaseAdapter(MyArticleListActivity.this, pInfoList);
        lvSearchResultList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        showHouseTypeAndCount( mRentType, articleBaseInfosAll );
        // Only own listings and drafts get swipe menus here; SELECT_MY_ISSUANCE and the
        // no-ad-click selection view show the list without one.
        switch ( type )
        {
            case MainActivity.GET_MY_ISSUANCE:
                initListViewMenu_myIssuance(); break;
            case MainActivity.GET_MY_DRAFT:
                initListViewMenu_myDraft();
                break;
        }
    }

    /**
     * Expects articleBaseInfosAll to be set by an earlier setArticleBaseInfo. Housetype 0 copies
     * every entry; any other id keeps only entries with that housetypeid.
     */
    public void setArticleBaseInfoByHousetype( int housetypeid )
    {
        mCurrentDataInfoList = new ArrayList<>();
        if( housetypeid == 0 )
        {
            mCurrentDataInfoList.addAll( articleBaseInfosAll );
        }
        else
        {
            for ( int i = 0; i < articleBaseInfosAll.size(); i++ )
            {
                if( articleBaseInfosAll.get(i).housetypeid == housetypeid )
                {
                    mCurrentDataInfoList.add( articleBaseInfosAll.get(i) );
                }
            }
        }
        if( mCurrentDataInfoList.isEmpty() )
        {
            tvNoResult.setVisibility( View.VISIBLE );
        } else {
            tvNoResult.setVisibility( View.GONE );
        }
        adapter = new ArticleBaseAdapter(MyArticleListActivity.this, mCurrentDataInfoList);
        lvSearchResultList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The menu creator and listener are reinstalled after each adapter swap so swipe actions
        // keep working on the new list.
        switch ( type )
        {
            case MainActivity.GET_MY_ISSUANCE:
                initListViewMenu_myIssuance(); break;
            case MainActivity.GET_MY_DRAFT:
                initListViewMenu_myDraft();
                break;
        }
    }

    /**
     * Called after a server-confirmed removal so the rent-type badge drops by one without
     * reloading counts.
     */
    public void categoryCountSub_by_1(Integer renttye)
    {
        categoryOneAdapter.categoryCountSub_by_1( renttye );
        categoryOneAdapter.notifyDataSetChanged();
    }
    public void housetypeCountSub_by_1(int housetypeid){
        houseTypeAdatper.categoryCountSub_by_1( housetypeid );
        houseTypeAdatper.notifyDataSetChanged();
    }
    /**
     * Installs a five-item swipe menu whose order must match the index switch below: 0 edit, 1
     * push to the front, 2 click promotion, 3 toggle on/off shelf, 4 delete. Each item is 40 dp
     * wide.
     */
    public void initListViewMenu_myIssuance() {
        Context context = this;
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem cnt_issu_menuItem = new SwipeMenuItem( context );
                cnt_issu_menuItem.setBackground(new ColorDrawable(Color.rgb(219,251,217)));
                cnt_issu_menuItem.setWidth( ViewUtil.dp2px(context,40) );
                cnt_issu_menuItem.setTitle("编辑");
                cnt_issu_menuItem.setTitleSize(13);
                cnt_issu_menuItem.setTitleColor(Color.BLACK);
                menu.addMenuItem(cnt_issu_menuItem);
                SwipeMenuItem MoveItem = new SwipeMenuItem( context );
                MoveItem.setBackground(new ColorDrawable(Color.rgb(187,224,207)));
                MoveItem.setWidth( ViewUtil.dp2px(context,40) );
                MoveItem.setTitle("推送\n前排");
                MoveItem.setTitleSize(13);
                MoveItem.setTitleColor(Color.BLACK);
                menu.addMenuItem(MoveItem);
                SwipeMenuItem ClickItem = new SwipeMenuItem( context );
                ClickItem.setBackground(new ColorDrawable(Color.rgb(182,151,173)));
                ClickItem.setWidth( ViewUtil.dp2px(context,40) );
                ClickItem.setTitle("点击\n推广");
                ClickItem.setTitleSize(13);
                ClickItem.setTitleColor(Color.BLACK);
                menu.addMenuItem(ClickItem);
                SwipeMenuItem issu_menuItem = new SwipeMenuItem( context );
                issu_menuItem.setBackground(new ColorDrawable(Color.rgb(50,130,246)));
                issu_menuItem.setWidth( ViewUtil.dp2px(context,40) );
                issu_menuItem.setTitle("上架\n下架");
                issu_menuItem.setTitleSize(13);
                issu_menuItem.setTitleColor(Color.BLACK);
                menu.addMenuItem(issu_menuItem);
                SwipeMenuItem delItem = new SwipeMenuItem( context );
                delItem.setBackground(new ColorDrawable(Color.rgb(126,132,247)));
                delItem.setWidth( ViewUtil.dp2px(context,40) );
                delItem.setTitle("删除");
                delItem.setTitleSize(13);
                delItem.setTitleColor(Color.BLACK);
                menu.addMenuItem(delItem);
            }
        };
// set creator
        lvSearchResultList.setMenuCreator(creator);

// step 2. listener item click event
        lvSearchResultList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes the adapter's current, possibly filtered list, not
                // articleBaseInfosAll.
                ArticleBaseInfo temp = adapter.getArticleBaseInfos().get(position);
                switch (index) {
                    case 0:
                        editArticle( temp );
                        break;
                    case 1: // 前排
                        listMenu_setOderTime(temp.id);
                        break;
                    case 2:
                        listMenu_adClick( temp );
                        break;
                    case 3:
                        // Sends the opposite state: issu 0 sends 1, any other value sends 0;
                        // parserSetResult then writes the server's returned param into the
                        // adapter.
                        net_setIssu( temp.id, temp.issu==0?1:0 );
                        break;
                    case 4:
                        listMenu_Delete( temp.id );
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

// step 3. listen swipe events
        lvSearchResultList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
// swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
// swipe end
            }
        });

// step 4. listview  menu state
        lvSearchResultList.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });
    }
    /**
     * Single delete item shared by favorites and browse history; the click handler picks the
     * request by type, and any other type does nothing.
     */
    public void initListViewMenu_myFavorite()
    {
        Context context = this;
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem delItem = new SwipeMenuItem( context );
                delItem.setBackground(new ColorDrawable(Color.rgb(126,132,247)));
                delItem.setWidth( ViewUtil.dp2px(context,40) );
                delItem.setTitle("删除");
                delItem.setTitleSize(13);
                delItem.setTitleColor(Color.BLACK);
                menu.addMenuItem(delItem);
            }
        };
// set creator
        lvSearchResultList.setMenuCreator(creator);

// step 2. listener item click event
        lvSearchResultList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                ArticleBaseInfo temp = adapter.getArticleBaseInfos().get(position);
                switch (index) {
                    case 0:
                        // Favorites are removed through the favorites endpoint with param 0;
                        // history needs the entry's othertableid as well as the article id.
                        if( type == MainActivity.GET_MY_FAVORITES ) net_delFavorites( temp.id, 0 );
                        else if( type == MainActivity.GET_MY_BROWSEHISTORY ) net_delBrowsehistory2(temp.id, temp.othertableid);
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }
    /**
     * Three-item draft menu: 0 edit, 1 publish, 2 delete, in the order the switch below expects.
     */
    public void initListViewMenu_myDraft()
    {
        Context context = this;
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem cnt_issu_menuItem = new SwipeMenuItem( context );
                cnt_issu_menuItem.setBackground(new ColorDrawable(Color.rgb(219,251,217)));
                cnt_issu_menuItem.setWidth( ViewUtil.dp2px(context,40) );
                cnt_issu_menuItem.setTitle("编辑");
                cnt_issu_menuItem.setTitleSize(13);
                cnt_issu_menuItem.setTitleColor(Color.BLACK);
                menu.addMenuItem(cnt_issu_menuItem);
                SwipeMenuItem issu_menuItem = new SwipeMenuItem( context );
                issu_menuItem.setBackground(new ColorDrawable(Color.rgb(50,130,246)));
                issu_menuItem.setWidth( ViewUtil.dp2px(context,40) );
                issu_menuItem.setTitle("上架\n发布");
                issu_menuItem.setTitleSize(13);
                issu_menuItem.setTitleColor(Color.BLACK);
                menu.addMenuItem(issu_menuItem);
                SwipeMenuItem delItem = new SwipeMenuItem( context );
                delItem.setBackground(new ColorDrawable(Color.rgb(126,132,247)));
                delItem.setWidth( ViewUtil.dp2px(context,40) );
                delItem.setTitle("删除");
                delItem.setTitleSize(13);
                delItem.setTitleColor(Color.BLACK);
                menu.addMenuItem(delItem);
            }
        };
// set creator
        lvSearchResultList.setMenuCreator(creator);

// step 2. listener item click event
        lvSearchResultList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                ArticleBaseInfo temp = adapter.getArticleBaseInfos().get(position);
                switch (index) {
                    case 0:
                        editArticle( temp );
                        break;
                    case 1:
                        // FormatUtil.checkMustParam gates publishing; on failure the menu closes
                        // and no request is sent.
                        if( !FormatUtil.checkMustParam(MyArticleListActivity.this, temp, null, 0, temp.showphoneflag) )
                        {
                            return false;
                        }
                        // A successful publish is handled under MSG_SET_DRAFTFREEISSU, which
                        // removes the draft from this list and its counts.
                        net_setDraftFreeIssu(temp.id, 0);
                        break;
                    case 2:
                        // Drafts reuse the listing delete dialog, so the reply arrives tagged
                        // MSG_DEL_ISSU, which parserSetResult handles like MSG_DEL_DRAFT.
                        listMenu_Delete(temp.id);
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }
    /**
     * adclickvalid 0 opens the setup screen with the whole article; otherwise the ad list opens
     * for this article with clickorkey 0. onActivityResult updates adclickvalid from either
     * screen's result.
     */
    public void listMenu_adClick(ArticleBaseInfo articleBaseInfo) {
        if( articleBaseInfo.adclickvalid == 0 )
        {
            Intent intent = new Intent(MyArticleListActivity.this, ArticleAdClickActivity.class);
            intent.putExtra("articleBaseInfo", articleBaseInfo);
            startActivityForResult(intent, MainActivity.REQUST_AD_CLICK );
        }
        else
        {
            Intent intent = new Intent(MyArticleListActivity.this, MyAdListActivity.class);
            intent.putExtra("clickorkey", 0);
            intent.putExtra("articleid", articleBaseInfo.id);
            startActivityForResult(intent, MainActivity.REQUST_DEL_AD_CLICK );
        }
    }
    /**
     * Asks for confirmation before deleting; only the positive button sends net_delIssu with
     * option 0.
     */
    public void listMenu_Delete(final long articleid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyArticleListActivity.this);
        builder.setMessage("您确定要删除此房源吗？").setTitle("提示");
        builder.setIcon(R.drawable.warning);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                net_delIssu(articleid, 0);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Decides whether pushing to the front costs points. Example: freeordercount 3 and
     * todayusecount 3 prompt for ordertimepay points and send pay 1 on confirm; todayusecount 1
     * leaves str empty and sends pay 0 with no dialog. freeordercount 0 always prompts.
     */
    public void listMenu_setOderTime(final long articleid)
    {
        String str = "";
        if( MainActivity.instance.userInfo.freeordercount != 0 && MainActivity.instance.userInfo.todayusecount >= MainActivity.instance.userInfo.freeordercount )
        {
            str = "今日免费最前排次数已经用完！\n";
            str += "您是否花"+MainActivity.instance.userInfo.ordertimepay+"积分把本房源推至前排呢？";
        }
        else if( MainActivity.instance.userInfo.freeordercount == 0 )
        {
            str += "您是否花"+MainActivity.instance.userInfo.ordertimepay+"积分把本房源推至前排呢？";
        }
        if( !str.isEmpty() )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyArticleListActivity.this);
            builder.setMessage(str).setTitle("提示");
            builder.setIcon(R.drawable.warning);
            // Captured here because inside the listener this refers to the listener, not the
            // activity.
            Context context = this;
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    net_setOderTime(context, articleid, 1);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("返回", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        else {
            net_setOderTime(this, articleid, 0);
        }
    }
    /**
     * Sends a GET for one page of up to 1000 articles with userid (0 when userInfo is null), the
     * draft flag and searchname. The login check applies only when searchname is empty; searchname
     * must not be null.
     */
    public void net_getMyInfo( String url, int draft, String searchname )
    {
        if( searchname.isEmpty() )
        {
            if( !MainActivity.instance.getIsLogin() )
            {
                return;
            }
        }
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put( "userid", MainActivity.instance.userInfo!=null?MainActivity.instance.userInfo.id:0L );
        paramsMap.put( "draft", (long) draft );
        paramsMap.put( "pageNum", 1L );
        paramsMap.put( "pageSize", 1000L );
        paramsMap.put( "searchname", searchname );
        String urladd = UrlUtil.attachParamsObject( url, paramsMap );
        Request request = new Request.Builder()
                .url( urladd )
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken() )
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        // Without a waiting dialog the method returns before any request is made.
        Dialog dialog = MainActivity.instance.showNetWaiting( this );
        if( dialog == null )
        {
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall( request ).enqueue( new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                dialog.dismiss();
                Log.e(TAG, "onFailure - > result : " + e.toString() );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // OkHttp calls back on a worker thread; non-200 replies are closed and logged, and
                // the list stays as it was.
                if( response.code() != 200 )
                {
                    dialog.dismiss();
                    Log.e(TAG, "onResponse -> result 失败: " + response );
                    response.close();
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "onResponse -> result : " + result );
                // 在这里更新UI
                new Handler( Looper.getMainLooper() ).post(new Runnable()
                {
                    public void run()
                    {
                        try {
                            // Parsing runs before the dialog is dismissed; a JSONException is
                            // rethrown unchecked on the main thread.
                            parseAndShow( result );
                            dialog.dismiss();
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }
    public void net_getMyFavorites()
    {
        // Favorites and history both send draft 0 and the searchname from the launching intent.
        net_getMyInfo( "https://app.example:8443/article/myfavorites", 0, searchname );
    }
    public void net_getBrowseHistory2()
    {
        net_getMyInfo( "https://app.example:8443/article/browsehistory2", 0, searchname );
    }
    public void net_delDraft( final long articleid, long option )
    {
        // Each wrapper passes mRentType as it is at call time, so the later count decrement
        // targets the rent type selected when the request was sent.
        net_setMyInfo( mRentType, MSG_DEL_DRAFT, "https://app.example:8443/article/delete", articleid, 0, option );
    }
    public void net_delIssu( final long articleid, long option)
    {
        net_setMyInfo( mRentType, MSG_DEL_ISSU, "https://app.example:8443/article/delete", articleid, 0, option );
    }
    public void net_setIssu(final long articleid, long option )
    {
        net_setMyInfo( mRentType, MSG_SET_ISSU, "https://app.example:8443/article/setissu", articleid, 0, option );
    }
    public void net_delBrowsehistory2(final long articleid, long othertableid )
    {
        net_setMyInfo( mRentType, MSG_DEL_BROWSEHISTORY, "https://app.example:8443/article/delbrowsehistory2", articleid, othertableid, 0 );
    }
    public void net_delFavorites( final long articleid, long option )
    {
        // Sends to the addfavorites endpoint with param set to option; the callers shown pass 0.
        net_setMyInfo( mRentType, MSG_DEL_FAVORITES, "https://app.example:8443/article/addfavorites", articleid, 0, option );
    }
    public void net_setDraftFreeIssu( final long articleid, long option )
    {
        net_setMyInfo( mRentType, MSG_SET_DRAFTFREEISSU, "https://app.example:8443/article/setdraftfreeissu", articleid, 0, option );
    }
    /**
     * A null parse result leaves the current list and counts unchanged.
     */
    public void parseAndShow(String result) throws JSONException {
        articleBaseInfosAll = ParseResult.parse_ArticleBaseList( result );
        if( articleBaseInfosAll == null ) return;
        sortingMapCount( articleBaseInfosAll );
    }
    /**
     * Counts entries by renttypeid and selects the first nonempty rent type. Example: rent type
     * ids [1, 1, 2] give {1: 2, 2: 1}.
     */
    public void sortingMapCount( List<ArticleBaseInfo> pInfoList ) throws JSONException {
// 设置其他分类的数量
// 使用 Map 来存储 D对象和它们出现的次数
        Map<Integer, Integer> countMap = new HashMap<>();
// 遍历列表，对于每个 D对象，如果它在 countMap 中已经存在，就增加计数值
// 否则，将它添加到 countMap 中，并将计数值设置为 1
        for (int i = 0; i < pInfoList.size(); i++) {
            countMap.merge( pInfoList.get(i).renttypeid, 1, (a, b) -> a + b);
        }
        // For favorites and history setArticleCategoryCount returns before any network call, so
        // the selection is repeated below and the list is filtered locally.
        setArticleCategoryCount( countMap );
        int nNoNullPos = categoryOneAdapter.getNoNullPos();
        if( nNoNullPos == -1 )
        {
            categoryOneAdapter.notifyDataSetChanged();
            return;
        }
        categoryOneAdapter.setSelectedPos( nNoNullPos );
        categoryOneAdapter.notifyDataSetChanged();
        mRentType = categoryOneAdapter.getSelectedItemCategoryId();
        mHouseType = houseTypeAdatper.getSelectedItemCategoryId(); // categoryTwoList
        // The list is shown before the house-type row is rebuilt with counts for the selected rent
        // type.
        showByRentType(mRentType, mHouseType);
        showHouseTypeAndCount( mRentType, articleBaseInfosAll );
    }

    /**
     * Keeps entries of the given rent type, and of the given house type unless housetypeid is 0.
     * Example: rent 1 and house 0 keep every rent-1 entry, while rent 1 and house 101 keep only
     * those with housetypeid 101. Returns early before any load.
     */
    public void showByRentType( int renttypeid, int housetypeid )
    {
        if( articleBaseInfosAll == null ) return;
        mCurrentDataInfoList = new ArrayList<>();
        for ( int i = 0; i < articleBaseInfosAll.size(); i++ )
        {
            if( articleBaseInfosAll.get(i).renttypeid == renttypeid )
            {
                if( housetypeid == 0 )
                {
                    mCurrentDataInfoList.add( articleBaseInfosAll.get(i) );
                }
                else if( articleBaseInfosAll.get(i).housetypeid == housetypeid )
                {
                    mCurrentDataInfoList.add( articleBaseInfosAll.get(i) );
                }
            }
        }
        if( mCurrentDataInfoList.isEmpty() )
        {
            tvNoResult.setVisibility( View.VISIBLE );
        } else {
            tvNoResult.setVisibility( View.GONE );
        }
        adapter = new ArticleBaseAdapter(MyArticleListActivity.this, mCurrentDataInfoList);
        lvSearchResultList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The delete menu is installed only for GET_MY_BROWSEHISTORY and GET_MY_FAVORITES;
        // SELECT_MY_BROWSEHISTORY lists entries without it.
        if( type == MainActivity.GET_MY_BROWSEHISTORY || type == MainActivity.GET_MY_FAVORITES ) initListViewMenu_myFavorite();
    }
    /**
     * Posts articleid and pay as form fields; pay 1 means the user agreed to spend points. Not
     * logged in means nothing is sent.
     */
    public void net_setOderTime( Context context, long articleid, int pay )
    {
        if( !MainActivity.instance.getIsLogin() )
        {
            return;
        }
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("articleid", String.valueOf(articleid))
                .add("pay", String.valueOf(pay))
                .build();
        Request request = new Request.Builder()
                .url("https://app.example:8443/article/setordertime")
                .addHeader("Content-Type", "application/json;charset=utf-8")
                        .addHeader("Authorization", MainActivity.instance.getToken())
                        .post(body)
                        .build();
        Dialog dialog = MainActivity.instance.showNetWaiting(this);
        okHttpClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                dialog.dismiss();
                Log.e(TAG, "net_setOderTime onFailure -> result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if( response.code() != 200 )
                {
                    dialog.dismiss();
                    Log.e(TAG, "net_setOderTime onResponse -> result 失败: " + response);
                    response.close();
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_setOderTime onResponse : " + result);
                // 在这里更新UI
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    public void run() {
                        try {
                            // The dialog is dismissed before parsing, so a parse failure does not
                            // leave it on screen.
                            dialog.dismiss();
                            parserSetOderTimeResult(context, pay, result );
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }
    /**
     * "data" is read before the code check, so a reply without it throws even when code is "1".
     * code "1" shows the top-level message; otherwise data value 0 counts as success.
     */
    public void parserSetOderTimeResult(Context context, int pay, String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("data");
        if( code.equals( "1" ) )
        {
            MainActivity.instance.showToast(context, jsonObject.getString("message"));
            return;
        }
        JSONObject jsonData = new JSONObject( data );
        BaseDataResult baseDataResult = new BaseDataResult();
        baseDataResult.value = jsonData.getInt("value");
        baseDataResult.message = jsonData.optString("message");
        if( baseDataResult.value == 0 )
        {
            // Mirrors the server locally: one more push today, and when paid, pointcount drops by
            // ordertimepay, e.g. 100 with ordertimepay 10 becomes 90.
            MainActivity.instance.userInfo.todayusecount++;
            if( pay == 1 ) MainActivity.instance.userInfo.pointcount = MainActivity.instance.userInfo.pointcount - MainActivity.instance.userInfo.ordertimepay;
        }
        MainActivity.instance.showToast(context, baseDataResult.message);
    }
    /**
     * Shared POST for every item change: form fields articleid, id (othertableid) and param
     * (option). renttypeid, articleid and msgtype are captured for parserSetResult, since the
     * reply alone does not give the rent type. Not logged in means nothing is sent.
     */
    public void net_setMyInfo( int renttypeid, int msgtype, String url, final long articleid, long othertableid, long option )
    {
        if( !MainActivity.instance.getIsLogin() )
        {
            return;
        }
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        FormBody body = new FormBody.Builder()
                .add( "articleid", String.valueOf(articleid) )
                .add( "id", String.valueOf(othertableid) )
                .add( "param", String.valueOf(option) )
                .build();
        Request request = new Request.Builder()
                .url( url )
                .addHeader("Content-Type", "application/json;charset=utf-8")
                .addHeader("Authorization", MainActivity.instance.getToken() )
                        .post(body)
                        .build();
        Dialog dialog = MainActivity.instance.showNetWaiting( this );
        okHttpClient.newCall( request ).enqueue( new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                dialog.dismiss();
                Log.e(TAG, "net_setMyInfo onFailure -> result : " + e.toString() );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if( response.code() != 200 )
                {
                    dialog.dismiss();
                    Log.e(TAG, "net_setMyInfo onResponse -> result 失败: " + response );
                    response.close();
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_setMyInfo onResponse -> result : " + result );
                // 在这里更新UI
                new Handler( Looper.getMainLooper() ).post(new Runnable()
                {
                    // Dismissal comes first; parserSetResult catches JSON errors itself and
                    // rethrows them unchecked.
                    public void run() {
                        dialog.dismiss();
                            parserSetResult( renttypeid, articleid, msgtype, result );
                    }
                });
            }
        });
    }
    /**
     * Removes only the first entry with this id; a null or empty list, or no match, leaves it as
     * is.
     */
    public void deleteByArticleId( final long articleId )
    {
        if( articleBaseInfosAll == null || articleBaseInfosAll.isEmpty() ) return;
        for ( int i = 0; i < articleBaseInfosAll.size(); i++ )
        {
            if( articleBaseInfosAll.get(i).id == articleId )
            {
                articleBaseInfosAll.remove( i );
                return;
            }
        }
    }

    /**
     * Returns 0 when no entry matches, so it must run before deleteByArticleId removes that entry;
     * parserSetResult computes housetypeid before its switch.
     */
    public int getHousetypeByArticleId( final long articleid )
    {
        for ( int i = 0; i < articleBaseInfosAll.size(); i++ )
        {
            if( articleBaseInfosAll.get(i).id == articleid )
            {
                return articleBaseInfosAll.get(i).housetypeid;
            }
        }
        return 0;
    }
    /**
     * code "1" shows the server message and changes nothing. Otherwise the reply's data id and
     * param drive the update: removals drop the item from the adapter and the cached list and
     * decrement both count rows.
     */
    public void parserSetResult(int renttypeid, final long articleid_in, int msgtype, String strJson )
    {
        JSONObject jo;
        try {
            jo = new JSONObject(strJson);
            String data = jo.getString("data");
            String code = jo.getString("code");
            if( code.equals( "1" ) )
            {
                MainActivity.instance.showToast( MainActivity.instance, jo.getString("message") );
                return;
            }
            JSONObject jData = new JSONObject( data );
            long articleid = jData.getLong("id");
            int option = jData.getInt("param");
            // Uses the active house-type filter when one is set; under "all" (0) it looks up the
            // house type of the requested article. Example: filter 0 and an article with
            // housetypeid 101 decrement the 101 badge.
            int housetypeid = mHouseType!=0?mHouseType:getHousetypeByArticleId( articleid_in );
            switch ( msgtype )
            {
                case MSG_DEL_ISSU:
                case MSG_DEL_DRAFT:
                    adapter.deleteByArticleId( articleid );
                    deleteByArticleId( articleid );
                    categoryCountSub_by_1( renttypeid );
                    housetypeCountSub_by_1( housetypeid );
                    break;
                case MSG_SET_ISSU:
                    adapter.setIssu( articleid, option );
                    break;
                case MSG_DEL_BROWSEHISTORY:
                    // For history the returned id is matched against othertableid in the adapter
                    // but against article id in the cached list.
                    adapter.deleteByOtherTableId( articleid );
                    deleteByArticleId( articleid );
                    categoryCountSub_by_1( renttypeid );
                    housetypeCountSub_by_1( housetypeid );
                    break;
                case MSG_DEL_FAVORITES:
                    adapter.deleteByArticleId( articleid );
                    deleteByArticleId( articleid );
                    categoryCountSub_by_1( renttypeid );
                    housetypeCountSub_by_1( housetypeid );
                    break;
                case MSG_SET_DRAFTFREEISSU:
                    adapter.deleteByArticleId( articleid );
                    deleteByArticleId( articleid );
                    categoryCountSub_by_1( renttypeid );
                    housetypeCountSub_by_1( housetypeid );
                    // Shown after the draft leaves this list, telling the user where the published
                    // article now appears.
                    MainActivity.instance.MessageBox( this, "发布成功", "您可以前往：【我的】-【我的发布】查看\n点击确定后返回前一页面", false );
                    break;
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
    public void showAccusedreason()
    {
        showReason( 0 );
    }
    public void showViolationreason()
    {
        showReason( 1 );
    }
    /**
     * Reads the entry at adapter.currentSelPos in the list now shown; 0 shows the accused reason,
     * any other value the violation reason.
     */
    public void showReason( int violationid )
    {
        String content = "";
        String title = "";
        if( violationid == 0 )
        {
            content = adapter.getArticleBaseInfos().get(adapter.currentSelPos).getAccusedreason();
            title = "被投诉原因";
        }
        else
        {
            content = adapter.getArticleBaseInfos().get(adapter.currentSelPos).getViolationreason();
            title = "违规原因";
        }
        MainActivity.instance.MessageBox( MyArticleListActivity.this, title, content, false );
    }
    /**
     * Opens the editor with the article's fields; the province is looked up from the city name.
     * The edited result returns under REQUST_RE_EDIT.
     */
    public void editArticle( ArticleBaseInfo temp )
    {
        Intent dataIntentPhoto = new Intent(MyArticleListActivity.this, HouseRelationshipActivity.class);
        String provinceNameIn = MainActivity.instance.findProvinceNameByCityName( temp.city );
        dataIntentPhoto.putExtra("housetypeid", temp.housetypeid);
        dataIntentPhoto.putExtra("renttypeid", temp.renttypeid);
        dataIntentPhoto.putExtra("articleid", temp.id);
        dataIntentPhoto.putExtra("housetype", temp.housetype);
        dataIntentPhoto.putExtra("communityNameIn", temp.community);
        dataIntentPhoto.putExtra("communityAddressIn", temp.address);
        dataIntentPhoto.putExtra("provinceNameIn", provinceNameIn );
        dataIntentPhoto.putExtra("cityNameIn", temp.city );
        dataIntentPhoto.putExtra("countyNameIn", temp.county);

        startActivityForResult(dataIntentPhoto, MainActivity.REQUST_RE_EDIT);
    }
    /**
     * Acts on the entry at adapter.currentSelPos. Edit returns true at once; pause sends issu 1
     * and continue sends 0; unmatched ids return false so default handling runs.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ArticleBaseInfo temp = adapter.getArticleBaseInfos().get(adapter.currentSelPos);
        long articleid = temp.getId();
        switch (item.getItemId()) {
            case R.id.id_re_edit:
            case R.id.id_re_edit_draft: // 我的草稿箱
            {
                editArticle( temp );
                return true;
            }
            case R.id.id_pause_issu: // 我的上/下架
                net_setIssu( articleid, 1 );
                break;
            case R.id.id_continue_issu:
                net_setIssu( articleid, 0 );
                break;
            case R.id.id_del_issu:
                net_delIssu( articleid, 0 );
                break;
            case R.id.id_del_draft: // 我的草稿箱
                net_delDraft( articleid, 0 );
                break;
            case R.id.id_del_favorites:
                net_delFavorites( articleid, 0 );
                break;
            case R.id.id_del_browsehistory:
                net_delBrowsehistory2( articleid, temp.othertableid );
                break;
            case R.id.id_look_accusedreason:
                showAccusedreason();
                break;
            case R.id.id_look_violationreason:
                showViolationreason();
                break;
            case R.id.id_draft_free_issu: // 草稿免费发布
                net_setDraftFreeIssu(articleid, 0);
                break;

            default:
                return false;
        }
        return true;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies with a data intent and extras are handled; anything else leaves
        // the list unchanged.
        if (resultCode == RESULT_OK && data != null)
        {
            Bundle extras = data.getExtras();
            if( extras == null )return;
            switch (requestCode)
            {
                case MainActivity.REQUST_RE_EDIT: {
                    ArticleInfo articleInfo = (ArticleInfo) extras.getSerializable("ArticleInfo");
                    if( articleInfo != null )
                    {
                        // The title is updated in place; listing and draft views also re-request
                        // counts, which reloads the list through setArticleCategoryCount.
                        adapter.setArticleTitle( articleInfo.id, articleInfo.title );
                        if( type == MainActivity.GET_MY_ISSUANCE || type == MainActivity.GET_MY_DRAFT )
                        {
                            NetHandle.net_sendGetCatetoryCount(this, MainActivity.instance.getUserId_2(), mDraft, "", "");
                        }
                    }
                            break;
                }
                case MainActivity.REQUST_GET_ARTICLE: {
                    long articleid = extras.getLong("id"); //获取返回数据id
                    int favorites = extras.getInt("favorites"); // 获取返回数据favorite
                    // An article unfavorited from its detail screen is removed from the adapter
                    // only; the cached list and count rows keep it.
                    if (type == MainActivity.GET_MY_FAVORITES && favorites == 0) {
                        adapter.deleteItem(articleid);
                    }
                            break;
                }
                case MainActivity.REQUST_AD_CLICK: { // 设置huose的adclickvalid字段
                    long articleid = extras.getLong("articleid");
                    // 0 means the ad screen returned no article, so nothing changes; otherwise the
                    // matching item's flag becomes 1 and the swipe action opens the ad list next
                    // time.
                    if( articleid == 0 ) break;
                    for( int i = 0; i < adapter.getArticleBaseInfos().size(); i++ )
                    {
                        if( adapter.getArticleBaseInfos().get(i).getId() == articleid )
                        {
                            adapter.getArticleBaseInfos().get(i).adclickvalid = 1;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                            break;
                }
                case MainActivity.REQUST_DEL_AD_CLICK: { // 设置huose的adclickvalid字段
                    long articleid = extras.getLong("deletedarticleid");
                    // Clears adclickvalid on the matching item so its swipe action opens the ad
                    // setup screen again.
                    if( articleid == 0 ) break;
                    for( int i = 0; i < adapter.getArticleBaseInfos().size(); i++ )
                    {
                        if( adapter.getArticleBaseInfos().get(i).getId() == articleid )
                        {
                            adapter.getArticleBaseInfos().get(i).adclickvalid = 0;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                            break;
                }
            }
        }
    }

    /**
     * Back closes this screen; the message icon opens the chat screen.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if( id == R.id.iv_back )
        {
            finish();
        }
        else if( id == R.id.iv_message )
        {
            startActivity(new Intent(this, TalkSenderActivity.class));
        }
    }

    /**
     * Hands the message icon to MainActivity on every resume, so the icon from this screen is the
     * one passed in while it is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        ImageView ivRed = findViewById(R.id.iv_message);
        MainActivity.instance.setWebSocketParam(null, ivRed);
    }
}

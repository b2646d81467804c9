/*
 * Shows another user's profile header and that user's listings grouped by rent type, keeping the
 * profile in mUserMiddleInfo and the current list in mArticleBaseInfoList. onCreate seeds the
 * profile from intent extras, draws it at once, and sends two NetHandle requests, one for the
 * profile and one for per-category counts. setUserMiddleInfo replaces the profile and redraws.
 * setArticleCategoryCount fills the tab strip, picks a tab and requests its listings through
 * selectRentType, and setArticleBaseInfo shows the list it is given. Follow and block clicks send
 * the toggled state, and handleSetMyFocusBlack applies a given result locally and redraws.
 */
package com.example.haoduofang.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.example.haoduofang.R;
import com.example.haoduofang.horizontalRV.HorizontalNetCountRecyclerViewAdapter;
import com.example.haoduofang.ui.chat.TalkSenderActivity;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.example.haoduofang.ui.pojo.UserMiddleInfo;
import com.example.haoduofang.ui.search.SearchResultListAdapter;
import com.example.haoduofang.util.BitmapUtil;
import com.example.haoduofang.util.NetHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A poster's page: who it is, follow and block (not oneself), and the listings it publishes by
 * rent type. Opened with "userid" (and "nickname", "userpicurl" to show before the reply).
 */
public class UserPageActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "UserPageActivity";
    /**
     * Id of the user shown; 0 when the intent has no "userid" extra, and sent unchanged in every
     * request this page makes.
     */
    long userid;
    /**
     * Starts with empty-string and zero defaults so showUserMiddleInfo can run before any reply.
     * It is replaced whole by setUserMiddleInfo but edited in place by handleSetMyFocusBlack.
     */
    UserMiddleInfo mUserMiddleInfo = new UserMiddleInfo();
    /**
     * Tab strip over MainActivity's shared category list; it holds the counts and the selected
     * position that the listing request reads.
     */
    HorizontalNetCountRecyclerViewAdapter categoryOneAdapter;
    SearchResultListAdapter adapter;
    /**
     * Never null once setArticleBaseInfo has run, because a null list is mapped to an empty one.
     */
    List<ArticleBaseInfo> mArticleBaseInfoList = new ArrayList<>();
    ListView lvArticleList;
    /**
     * Rent type id last requested by selectRentType; 0 until a tab is chosen.
     */
    int mRentType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_user_page);
        // Matched by the decrement in onDestroy; the count lives on the shared MainActivity
        // instance.
        MainActivity.instance.mUserPageActivityCount++;
        // INVISIBLE rather than GONE, so the icon keeps its space in the layout.
        if (!MainActivity.instance.supportChat) findViewById(R.id.iv_message).setVisibility(View.INVISIBLE);
        findViewById(R.id.main).setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_background));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_message).setOnClickListener(this);
        findViewById(R.id.btn_focus).setOnClickListener(this);
        findViewById(R.id.btn_black).setOnClickListener(this);
        lvArticleList = findViewById(R.id.lv_articlelist);

        // A missing extra gives 0, and that 0 goes into both requests below.
        userid = getIntent().getLongExtra("userid", 0);
        mUserMiddleInfo.id = userid;
        String nickname = getIntent().getStringExtra("nickname");
        // The extras override the empty-string defaults only when present, so the header never
        // receives a null nickname or picture from the intent.
        if (nickname != null) mUserMiddleInfo.nickname = nickname;
        String userpicurl = getIntent().getStringExtra("userpicurl");
        if (userpicurl != null) mUserMiddleInfo.userpic = userpicurl;
        // One cannot follow or block oneself.
        if (userid == MainActivity.instance.getUserId_2()) {
            findViewById(R.id.btn_focus).setVisibility(View.GONE);
            findViewById(R.id.btn_black).setVisibility(View.GONE);
        }
        showUserMiddleInfo();

        RecyclerView rvCategoryOne = findViewById(R.id.rv_categoryone);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvCategoryOne.setLayoutManager(layoutManager);
        // The tabs come from MainActivity's shared list; counts are attached later by
        // setArticleCategoryCount.
        categoryOneAdapter = new HorizontalNetCountRecyclerViewAdapter(this, MainActivity.instance.categoryOneList);
        rvCategoryOne.setAdapter(categoryOneAdapter);

        // Both requests carry the same userid; the count request passes 0 and empty strings for
        // its other arguments.
        NetHandle.net_sendGetUserMiddleInfo(this, userid);
        NetHandle.net_sendGetCatetoryCount(this, userid, 0, "", "");

        // EdgeToEdge lets content draw under the system bars, so the root is padded by their
        // insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    /**
     * Each header field is rewritten from mUserMiddleInfo on every call. A button shows its undo
     * text when its flag is 1. The picture is loaded only when userpic starts with "http", so an
     * empty or relative path leaves the image as it was.
     */
    public void showUserMiddleInfo() {
        ((TextView) findViewById(R.id.tv_pagetitle)).setText(mUserMiddleInfo.nickname);
        ((TextView) findViewById(R.id.tv_nickname)).setText(mUserMiddleInfo.nickname);
        ((TextView) findViewById(R.id.tv_level)).setText(mUserMiddleInfo.levelname);
        ((TextView) findViewById(R.id.tv_focuscount)).setText("关注 " + mUserMiddleInfo.focuscount + "   粉丝 " + mUserMiddleInfo.fanscount);
        ((Button) findViewById(R.id.btn_focus)).setText(mUserMiddleInfo.isfocus == 1 ? "取消关注" : "关注");
        ((Button) findViewById(R.id.btn_black)).setText(mUserMiddleInfo.isblack == 1 ? "取消屏蔽" : "屏蔽");
        if (mUserMiddleInfo.userpic.startsWith("http")) {
            BitmapUtil.GlideDraw(this, findViewById(R.id.iv_userpic), mUserMiddleInfo.userpic, "", "", 0, true);
        }
    }

    public void setUserMiddleInfo(UserMiddleInfo userMiddleInfo) {
        // A null argument is ignored, so the profile seeded from the intent stays on screen.
        if (userMiddleInfo == null) return;
        mUserMiddleInfo = userMiddleInfo;
        showUserMiddleInfo();
    }

    /**
     * Tabs by rent type with the user's counts; the first tab with listings is opened.
     */
    public void setArticleCategoryCount(Map<Integer, Integer> countMap) {
        // Counts go to the adapter before getNoNullPos is asked, so the position it returns
        // reflects these counts.
        categoryOneAdapter.setArticleCategoryCount(countMap);
        int nNoNullPos = categoryOneAdapter.getNoNullPos();
        // With no tab to open, the tabs are redrawn and the list is cleared with an empty
        // description. No click listener is set in this case.
        if (nNoNullPos == -1) {
            categoryOneAdapter.notifyDataSetChanged();
            setArticleBaseInfo("", new ArrayList<>());
            return;
        }
        // The selection is set before the listener is attached and before the first request,
        // because both read the selected category id from the adapter.
        categoryOneAdapter.setSelectedPos(nNoNullPos);
        categoryOneAdapter.notifyDataSetChanged();
        categoryOneAdapter.setItemClickListener(new HorizontalNetCountRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The clicked position is not used; the request takes the adapter's selected
                // category id instead.
                selectRentType(categoryOneAdapter.getSelectedItemCategoryId());
            }
        });
        selectRentType(categoryOneAdapter.getSelectedItemCategoryId());
    }

    public void selectRentType(int renttypeid) {
        // Stores the rent type and requests this user's listings of that type. The remaining
        // arguments are sent as 0 and empty strings.
        mRentType = renttypeid;
        NetHandle.net_sendGetArticleBaseByUserIdOrCommunity(this, renttypeid, userid, 0, "", "", 0);
    }

    public void setArticleBaseInfo(String description, List<ArticleBaseInfo> list) {
        // For an empty list, the no-result view shows and the count text is cleared. Otherwise a
        // description "D" with 4 items shows "D：4套".
        mArticleBaseInfoList = list == null ? new ArrayList<>() : list;
        TextView tvArticleCount = findViewById(R.id.tv_articlecount);
        if (mArticleBaseInfoList.isEmpty()) {
            findViewById(R.id.tv_noresult).setVisibility(View.VISIBLE);
            tvArticleCount.setText("");
        } else {
            findViewById(R.id.tv_noresult).setVisibility(View.GONE);
            tvArticleCount.setText(description + "：" + mArticleBaseInfoList.size() + "套");
        }
        // A new adapter is built on every call instead of refilling the old one.
        adapter = new SearchResultListAdapter(this, mArticleBaseInfoList);
        lvArticleList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * focusblack 1 is follow, 2 block; addordel 1 adds, 0 removes.
     */
    public void handleSetMyFocusBlack(int focusblack, int addordel) {
        String msg;
        if (focusblack == 1) {
            // The fan count changes only when the stored flag differs from addordel, so a repeated
            // result is not counted twice. For example, isfocus 0 with addordel 1 adds one fan,
            // while isfocus 1 with addordel 1 leaves the count as it is.
            if (mUserMiddleInfo.isfocus != addordel) mUserMiddleInfo.fanscount += addordel == 1 ? 1 : -1;
            mUserMiddleInfo.isfocus = addordel;
            msg = addordel == 1 ? "已关注" : "已取消关注";
        } else {
            // Any focusblack other than 1 is handled as block, and blocking changes no count.
            mUserMiddleInfo.isblack = addordel;
            msg = addordel == 1 ? "已屏蔽" : "已取消屏蔽";
        }
        // Redraws before the toast, so the buttons already show the new labels.
        showUserMiddleInfo();
        MainActivity.instance.showToastShort(this, msg);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_message) {
            // Opens the chat list without extras; the shown user is not passed on.
            startActivity(new Intent(this, TalkSenderActivity.class));
        } else if (id == R.id.btn_focus) {
            // A true result from warningLogin stops the request. The target is the opposite of the
            // stored flag, so isfocus 1 sends 0 to remove and isfocus 0 sends 1 to add.
            if (MainActivity.instance.warningLogin(this)) return;
            NetHandle.net_sendSetMyFocusBlack(this, userid, 1, mUserMiddleInfo.isfocus == 1 ? 0 : 1);
        } else if (id == R.id.btn_black) {
            if (MainActivity.instance.warningLogin(this)) return;
            // Uses the same toggle as following, with 2 selecting block.
            NetHandle.net_sendSetMyFocusBlack(this, userid, 2, mUserMiddleInfo.isblack == 1 ? 0 : 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageView ivRed = findViewById(R.id.iv_message);
        // Hands this page's message icon to MainActivity on each resume, with null as the first
        // argument.
        MainActivity.instance.setWebSocketParam(null, ivRed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the increment made in onCreate.
        MainActivity.instance.mUserPageActivityCount--;
    }
}

/*
 * Builds the 我的 tab, showing either a login entry or the user's nickname, level and points, and
 * routing taps to info pages, the login flow or account screens. All views in ENTRY_IDS share one
 * click handler, which opens the info pages and login for anyone and checks login before the rest.
 * ShowUserInfo draws from data MainActivity already holds; onResume redraws it and, when logged
 * in, asks NetHandle to refresh points and user info.
 */
package com.example.haoduofang.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.my.point.PointBuyActivity;
import com.example.haoduofang.util.NetHandle;

/**
 * 我的: 登录入口或用户信息(昵称、等级、积分), 以及我的房源、草稿箱、收藏、浏览记录、购买积分、我的社区、
 * 关注与屏蔽、我的AI创作、账号信息和各说明页面的入口.
 */
public class MyFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MyFragment";
    View root;

    /**
     * Every id here must exist in fragment_my, since onCreateView calls setOnClickListener on each
     * lookup without a null check.
     */
    private static final int[] ENTRY_IDS = {
            R.id.tv_login, R.id.ll_userinfo,
            R.id.tv_my_issuance, R.id.tv_my_draft, R.id.tv_my_favorites, R.id.tv_my_browsehistory,
            R.id.tv_point_buy, R.id.tv_my_community, R.id.tv_my_focus_black, R.id.tv_my_ai_create, R.id.tv_userinfo,
            R.id.tv_help, R.id.tv_about, R.id.tv_firm_qualification, R.id.tv_privacy, R.id.tv_thanks_copyright,
            R.id.tv_permission, R.id.tv_user_serviceagreement, R.id.tv_regulations
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment as MainActivity's current fragment each time its view is built.
        MainActivity.instance.currentFragment = this;
        root = inflater.inflate(R.layout.fragment_my, container, false);
        for (int id : ENTRY_IDS) {
            root.findViewById(id).setOnClickListener(this);
        }
        ShowUserInfo();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.instance.setActivitingNewMsgFlag(false);
        // The cached values are drawn first; the two requests below only start refreshes, and this
        // method does not show their results.
        ShowUserInfo();
        if (MainActivity.instance.getIsLogin()) {
            // Both refreshes are skipped when the user is not logged in.
            NetHandle.net_getUserPointCount();
            NetHandle.net_GetUserInfo();
        }
    }

    public void ShowUserInfo() {
        // Calls that arrive before onCreateView has built the view do nothing.
        if (root == null) return;
        if (MainActivity.instance.getIsLogin()) {
            root.findViewById(R.id.tv_login).setVisibility(View.GONE);
            root.findViewById(R.id.ll_userinfo).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.tv_nickname)).setText(MainActivity.instance.getHidename());
            // An empty level name is shown as 普通用户.
            String levelname = MainActivity.instance.userInfo.levelname;
            ((TextView) root.findViewById(R.id.tv_level)).setText("等级：" + (levelname.isEmpty() ? "普通用户" : levelname));
            ((TextView) root.findViewById(R.id.tv_pointcount)).setText("积分：" + MainActivity.instance.userInfo.pointcount);
        } else {
            // When logged out, only the login entry shows and the user block is hidden.
            root.findViewById(R.id.tv_login).setVisibility(View.VISIBLE);
            root.findViewById(R.id.ll_userinfo).setVisibility(View.GONE);
        }
    }

    /**
     * type selects which article list opens; it is one of the MainActivity.GET_MY_ values passed
     * from onClick.
     */
    private void startMyArticleList(int type) {
        Intent intent = new Intent(getContext(), MyArticleListActivity.class);
        intent.putExtra("type", type);
        // MyArticleListActivity reads searchname as a string; empty means the user's own lists.
        intent.putExtra("searchname", "");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //说明页面，无需登录
        if (id == R.id.tv_help) {
            // Each info page passes its title and an INFO_ constant, then returns so the login
            // check below is not reached.
            MainActivity.instance.net_getSystemInfoType("帮助", MainActivity.INFO_HELP);
            return;
        } else if (id == R.id.tv_about) {
            MainActivity.instance.net_getSystemInfoType("关于我们", MainActivity.INFO_ABOUT);
            return;
        } else if (id == R.id.tv_firm_qualification) {
            MainActivity.instance.net_getSystemInfoType("企业资质", MainActivity.INFO_FIRM_QUALIFICATION);
            return;
        } else if (id == R.id.tv_privacy) {
            MainActivity.instance.net_getSystemInfoType("隐私保护政策", MainActivity.INFO_PRIVACY);
            return;
        } else if (id == R.id.tv_thanks_copyright) {
            MainActivity.instance.net_getSystemInfoType("致谢与版权", MainActivity.INFO_THANKS_COPYRIGHT);
            return;
        } else if (id == R.id.tv_permission) {
            MainActivity.instance.net_getSystemInfoType("权限说明", MainActivity.INFO_PERMISSION);
            return;
        } else if (id == R.id.tv_user_serviceagreement) {
            MainActivity.instance.net_getSystemInfoType("好房多用户服务协议", MainActivity.INFO_USER_SERVICEAGREEMENT);
            return;
        } else if (id == R.id.tv_regulations) {
            MainActivity.instance.net_getSystemInfoType("社区规范", MainActivity.INFO_REGULATIONS);
            return;
        } else if (id == R.id.tv_login) {
            // Login also returns early, because the login check below would otherwise stop a user
            // who is not logged in.
            MainActivity.instance.login(getContext());
            return;
        }

        //以下需要登录
        if (MainActivity.instance.warningLogin(getContext())) return;
        // Reached only when warningLogin returned false, so a user who is not logged in is stopped
        // before any of these screens opens.
        if (id == R.id.tv_my_issuance) {
            startMyArticleList(MainActivity.GET_MY_ISSUANCE);
        } else if (id == R.id.tv_my_draft) {
            startMyArticleList(MainActivity.GET_MY_DRAFT);
        } else if (id == R.id.tv_my_favorites) {
            startMyArticleList(MainActivity.GET_MY_FAVORITES);
        } else if (id == R.id.tv_my_browsehistory) {
            startMyArticleList(MainActivity.GET_MY_BROWSEHISTORY);
        } else if (id == R.id.tv_point_buy) {
            startActivity(new Intent(getContext(), PointBuyActivity.class));
        } else if (id == R.id.tv_my_community) {
            startActivity(new Intent(getContext(), MyCommunityListActivity.class));
        } else if (id == R.id.tv_my_focus_black) {
            startActivity(new Intent(getContext(), MyFocusBlackActivity.class));
        } else if (id == R.id.tv_my_ai_create) {
            startActivity(new Intent(getContext(), MyAiCreateActivity.class));
        } else if (id == R.id.tv_userinfo || id == R.id.ll_userinfo) {
            startActivity(new Intent(getContext(), UserInfoActivity.class));
        }
    }
}

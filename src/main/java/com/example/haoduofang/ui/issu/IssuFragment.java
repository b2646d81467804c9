/*
 * Shows the publish page: a grid of rent types with one highlighted and a grid of house types,
 * both rebuilt by showAll from MainActivity's category lists. Tapping a rent type only moves the
 * highlight and redraws. Tapping a house type checks login and opens HouseRelationshipActivity for
 * a new listing with the chosen pair. When the categories are not loaded yet, showAll requests
 * them and returns, and it is public so it can run again later.
 */
package com.example.haoduofang.ui.issu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.NetGetGeography;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.pojo.Category;
import com.example.haoduofang.util.ScreenUtils;
import com.example.haoduofang.util.ViewUtil;

import java.util.List;

/**
 * 发布页：列出租售类型和房屋类型，选中房屋类型后进入 HouseRelationshipActivity 填写房源。
 */
public class IssuFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "IssuFragment";
    View root;
    GridLayout glRenttype, glHousetype;
    TextView tvLogin;
    int mRenttypePos = 0;   // 选中的租售类型在 categoryOneList 中的位置

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.instance.currentFragment=this;
        // The view is built once and reused; on recreation it is detached from its old parent
        // first, since a view can have only one parent.
        if(root==null){
            root=inflater.inflate(R.layout.fragment_issu, container, false);
        }else if(root.getParent()!=null){
            ((ViewGroup) root.getParent()).removeView(root);
        }
        glRenttype=root.findViewById(R.id.gl_renttype);
        glHousetype=root.findViewById(R.id.gl_housetype);
        tvLogin=root.findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(this);
        showAll();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on return so login state and categories are current.
        MainActivity.instance.currentFragment=this;
        showAll();
    }

    //分类数据到达后，刷新发布页面
    public void showAll(){
        Log.v(TAG, "showAll()");
        if(root==null) return;
        tvLogin.setVisibility(MainActivity.instance.getIsLogin() ? View.GONE : View.VISIBLE);
        List<Category> rentList=MainActivity.instance.categoryOneList;
        List<Category> houseList=MainActivity.instance.categoryTwoList;
        if(rentList==null || rentList.isEmpty() || houseList==null){
            // 分类还没有取到：取到后 handleGetCategoryAll 会再调用 showAll
            NetGetGeography.net_sendGetCategoryAll(getContext());
            return;
        }
        // Resets the selection if the list shrank, keeping the get in start_Activity in range.
        if(mRenttypePos>=rentList.size()) mRenttypePos=0;
        glRenttype.removeAllViews();
        for(int i=0;i<rentList.size();++i){
            TextView tv=addItem(glRenttype, rentList.get(i), i==mRenttypePos);
            // Rent types are tagged with their Integer position and house types with their
            // Category, which is how onClick tells them apart.
            tv.setTag(i);
        }
        glHousetype.removeAllViews();
        for(int i=0;i<houseList.size();++i){
            // 没有发布名称的(房贷计算、找小区等)不是房屋类型
            if(houseList.get(i).issuname.isEmpty()) continue;
            TextView tv=addItem(glHousetype, houseList.get(i), false);
            tv.setTag(houseList.get(i));
        }
    }

    TextView addItem(GridLayout gl, Category category, boolean bSelected){
        TextView tv=new TextView(getContext());
        // The publish name is shown when present, else the plain name.
        tv.setText(category.issuname.isEmpty() ? category.name : category.issuname);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(15);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.publish_text));
        tv.setBackgroundColor(ContextCompat.getColor(getContext(), bSelected ? R.color.publish_item_selected : R.color.publish_item));
        int pad=ViewUtil.dp2px(getContext(), 10);
        tv.setPadding(pad, pad, pad, pad);
        GridLayout.LayoutParams lp=new GridLayout.LayoutParams();
        // Three items per row: each is a third of the screen width less 16dp, leaving room for the
        // 5dp margin on each side.
        lp.width=ScreenUtils.getScreenWidth(getContext())/3-ViewUtil.dp2px(getContext(), 16);
        lp.setMargins(pad/2, pad/2, pad/2, pad/2);
        tv.setOnClickListener(this);
        gl.addView(tv, lp);
        return tv;
    }

    //登录，进入房源关系对话框，让用户设置房源基本特征
    public void start_Activity(Category housetype){
        // When warningLogin returns true, the user is sent to login and nothing opens.
        if(MainActivity.instance.warningLogin(getContext())){
            MainActivity.instance.login(getContext());
            return;
        }
        Category renttype=MainActivity.instance.categoryOneList.get(mRenttypePos);
        Intent intent = new Intent(getContext(), HouseRelationshipActivity.class);
        // Category.id is sent as categoryid; HouseRelationshipActivity matches it against
        // Category.id and stores that entry's categoryid. articleid 0 marks a new listing.
        intent.putExtra("categoryid",housetype.id);
        intent.putExtra("renttype",renttype.name);
        intent.putExtra("categoryname",housetype.name);
        intent.putExtra("articleid",(long)0);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.tv_login){
            MainActivity.instance.login(getContext());
        }else if(v.getTag() instanceof Integer){
            mRenttypePos=(Integer) v.getTag();
            showAll();
        }else if(v.getTag() instanceof Category){
            start_Activity((Category) v.getTag());
        }
    }
}

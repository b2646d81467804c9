/*
 * Shows a two-level region picker in a drop-down popup: provinces first, then the cities of the
 * chosen province, both read from the shared lists on MainActivity.instance. The grid stays empty
 * until showCatetory rebuilds it from currentLevel and currentId, and onClick changes those two
 * fields before calling it again. setGeographyCode can jump straight to a city's province
 * beforehand. A city tap flags that city in the shared city list, sets bSelected and dismisses,
 * while the back arrow climbs one level or dismisses at the top.
 */
package com.example.haoduofang.ui.Geography;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.pojo.Category;
import com.example.haoduofang.util.ScreenUtils;

import java.util.List;

public class CityPopupWindow extends PopupWindow implements View.OnClickListener {

    Context context;
    GridLayout glGridlayout;
    public String provinceName;
    TextView tvCateogry;
    int currentLevel = 0; //当前层级 0:省市 1:市区
    /**
     * At level 1 only currentId/10000 matters: it is the province prefix that filters the city
     * grid.
     */
    int currentId = 0; // 当前ID号
    /**
     * The row whose code equals this shows the location icon; only setGeographyCode sets it.
     */
    int nLocationCityId= 0;

    /**
     * Set true on a city tap and never reset in this class, so callers read it after dismissal.
     */
    public boolean bSelected = false;

    public CityPopupWindow(Context context){
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.item_city, null);
        setContentView(view);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.gradient_background2);
        view.setBackground(drawable);//设置背景
        //设置点击事件
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        tvCateogry = view.findViewById(R.id.tv_category);
        //动态加载地区列表
        glGridlayout = view.findViewById(R.id.gl_categorylist);
        glGridlayout.setMinimumHeight(220);
        glGridlayout.setMinimumWidth(500);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    // 寻找省名
    public String getProvinceName(int nCode)
    {
        // Matches on code/10000, e.g. 320105 and 320000 both give 32; returns "" when no province
        // matches.
        for(int i=0;i<MainActivity.instance.provinceList.size();++i)
        {
            if(MainActivity.instance.provinceList.get(i).categoryid/10000 == nCode/10000)
                return MainActivity.instance.provinceList.get(i).name;
        }
        return "";
    }

    public void setGeographyCode(int nCode)
    {
        // Only an exact city code changes state; any other code leaves the level, id and province
        // name untouched.
        for (int j=0;j< MainActivity.instance.cityList.size();++j) {
            if (MainActivity.instance.cityList.get(j).categoryid == nCode) {
                nLocationCityId = nCode;

                currentId = nCode;
                // Level 1 with currentId set to the city code makes the next showCatetory list the
                // cities of that city's province.
                currentLevel = 1;
                provinceName=getProvinceName(nCode);
                return;
            }
        }
    }

    //弹出窗口
    public void showPopup(View parent) {
        // The isShowing guard stops a second call from showing the popup again while it is open.
        if(!isShowing()) showAsDropDown(parent);
    }

    public void showCatetory() {
        //清除View
        int nLen=glGridlayout.getChildCount();
        // Removes from the last index down so the remaining indices stay valid.
        for(int i=nLen-1;i>=0;--i) glGridlayout.removeViewAt(i);

        List<Category> categoryList;
        if(currentLevel == 0) {
            categoryList = MainActivity.instance.provinceList;
            tvCateogry.setText("中国内陆省市");
        }
        else{
            categoryList = MainActivity.instance.cityList;
            tvCateogry.setText(provinceName);
        }
        // Each cell is screen width/5+16 wide, e.g. 232 px on a 1080 px screen; an empty list
        // leaves the grid cleared.
        if (!categoryList.isEmpty()) {
            //动态加载地区列表
            //==============================
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ScreenUtils.getScreenWidth(context) / 5 +16,// 设置子View的宽度约为屏幕宽度的1/5
                    LinearLayout.LayoutParams.WRAP_CONTENT // 设置子View的高度为WRAP_CONTENT
            );

            for (int i = 0; i < categoryList.size(); ++i) {
                // Cities outside the chosen province are skipped: with currentId 320000, 320100
                // gives 32 and stays, 330100 gives 33 and is skipped.
                if(currentLevel == 1 && categoryList.get(i).categoryid/10000 != currentId/10000) continue;
                //View
                View v = LayoutInflater.from(context).inflate(R.layout.item_textview_geographyname, null);
                TextView tv = v.findViewById(R.id.tv_title);
                ImageView ivLocation = v.findViewById(R.id.iv_location);
                if (nLocationCityId != categoryList.get(i).categoryid) ivLocation.setVisibility(View.GONE);

                tv.setText(categoryList.get(i).name);
                // The category code becomes the TextView's view id, which onClick reads back as
                // the chosen code for every id other than iv_back.
                tv.setId((int) categoryList.get(i).categoryid);//设置选择项
                tv.setOnClickListener(this);
                // Highlights by name, not code, against MainActivity's current city name.
                if (categoryList.get(i).name.equals(MainActivity.instance.getCityName())) {
                    tv.setTextColor(Color.BLACK);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                }
                else{
                    tv.setTextColor(Color.DKGRAY);
                    tv.setTypeface(Typeface.DEFAULT);
                }
                glGridlayout.addView(v, layoutParams);
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            if (currentLevel == 0) { this.dismiss(); return; } // 退回到上一级

            currentLevel -= 1;

            // Going back from level 1 lands on level 0, where currentId is then cleared to 0; the
            // rounding, e.g. 320105 to 320000, keeps only the province part.
            currentId = currentId / 10000 * 10000;
            if (currentLevel == 0) currentId = 0;
            if(currentLevel == 1)   tvCateogry.setText(provinceName);

            showCatetory();
        } else{
            if (currentLevel == 0) {
                // A province tap stores its name for the level-1 title and its code as the city
                // filter.
                provinceName = ((TextView) v).getText().toString();
                currentLevel = 1;
                currentId = id;//把ID记下
                showCatetory();
            }
            else if(currentLevel ==1){
                currentId = id;
                bSelected=true;
                for (int j=0;j< MainActivity.instance.cityList.size();++j) {
                    if (MainActivity.instance.cityList.get(j).categoryid == id) {
                        // Marks the tapped city with id 1 in the shared list as the selection
                        // flag; flags set by earlier taps are not cleared here.
                        MainActivity.instance.cityList.get(j).id=1;//设置选择项
                        break;
                    }
                }
                this.dismiss();
            }
        }
    }
}

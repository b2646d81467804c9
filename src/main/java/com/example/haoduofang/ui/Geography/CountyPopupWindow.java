/*
 * Shows a three-level region picker in a drop-down popup: provinces, cities of a province, then
 * counties of a city, all read from the shared lists on MainActivity.instance. Selection state
 * lives in the id field of each shared county entry (1 selected, 0 not), so it sits outside this
 * popup and persists between showings unless cleared. The setters preselect a city or county and
 * put the popup at level 2 before showCatetory draws it; onClick drills down, goes back, marks
 * counties and, on OK, writes the chosen name into countyName, sets bClickOK and dismisses.
 * bSingleSelected picks whether a county tap replaces or toggles the selection.
 */
package com.example.haoduofang.ui.Geography;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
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

public class CountyPopupWindow extends PopupWindow implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    Context context;
    GridLayout glGridlayout;
    public String provinceName;
    public String cityName;
    public String countyName;
    TextView tvCateogry;

    public double countyLat;
    public double countyLon;
    /**
     * Code of the city whose counties are listed; set by setGeographyCityName or a city tap.
     */
    public int nCityCode;

    int currentLevel = 0; //当前层级 0:省市 1:市区 2:区县
    int currentId = 0; // 当前ID号
    /**
     * Rows whose code equals this show the location icon; the comparison runs at every level, so a
     * city code only matches a row on the city grid.
     */
    public int nLocationCityId= 0;
    /**
     * Set only when OK finds a flagged county; callers read it together with countyName after
     * dismissal.
     */
    public boolean bClickOK =false;
    /**
     * When true a county tap selects only that county; when false each tap toggles the tapped
     * county.
     */
    public boolean bSingleSelected=false;

    Button btnOk;

    public void setLocationCityCode(int nCode)
    {
        nLocationCityId=nCode;
    }

    public CountyPopupWindow(Context context, boolean bSingleSelected){
        super(context);
        this.context = context;
        this.bSingleSelected=bSingleSelected;
        View view = LayoutInflater.from(context).inflate(R.layout.item_county, null);
        setContentView(view);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.gradient_background2);
        view.setBackground(drawable);//设置背景
        //设置点击事件
        btnOk=view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);

        view.findViewById(R.id.iv_back).setOnClickListener(this);
        tvCateogry = view.findViewById(R.id.tv_category);
        //动态加载地区列表
        glGridlayout = view.findViewById(R.id.gl_categorylist);
        glGridlayout.setMinimumHeight(260);
        glGridlayout.setMinimumWidth(500);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    // 寻找省名
    public String getProvinceNameByCountyCode(int nCountyCode)
    {
        // Finds the province by code/10000, e.g. county 320105 gives 32; returns "" when none
        // matches.
        for(int i=0;i<MainActivity.instance.provinceList.size();++i)
        {
            if(MainActivity.instance.provinceList.get(i).categoryid/10000 == nCountyCode/10000)
                return MainActivity.instance.provinceList.get(i).name;
        }
        return "";
    }

    // 寻找市
    public String getCityNameByCountyCode(int nCountyCode)
    {
        for(int i=0;i<MainActivity.instance.cityList.size();++i)
        {
            // Compares the code without its last two digits, e.g. county 320105 and city 320100 both give 3201.
            if(MainActivity.instance.cityList.get(i).categoryid/100 == nCountyCode/100)
                return MainActivity.instance.cityList.get(i).name;
        }
        return "";
    }

    // 寻找省名
    public String getProvinceNameByCityCode(int nCityCode)
    {
        // Same province-prefix match as getProvinceNameByCountyCode, used with a city code such as
        // 320100.
        for(int i=0;i<MainActivity.instance.provinceList.size();++i)
        {
            if(MainActivity.instance.provinceList.get(i).categoryid/10000 == nCityCode/10000)
                return MainActivity.instance.provinceList.get(i).name;
        }
        return "";
    }


    // 寻找市
    public String getCityNameByCityCode(int nCityCode)
    {
        // Exact code match; returns "" when the city is missing.
        for(int i=0;i<MainActivity.instance.cityList.size();++i)
        {
            if(MainActivity.instance.cityList.get(i).categoryid == nCityCode)
                return MainActivity.instance.cityList.get(i).name;
        }
        return "";
    }

    public void setGeographyCountyCode(int nCode)
    {
        // Only an exact county code changes state; the cityName found here is what the level-2
        // grid filters on through each county's issuname.
        for (int j=0;j< MainActivity.instance.countyList.size();++j) {
            if (MainActivity.instance.countyList.get(j).categoryid == nCode) {
                currentId = nCode;
                currentLevel = 2;
                provinceName=getProvinceNameByCountyCode(nCode);
                cityName=getCityNameByCountyCode(nCode);
                return;
            }
        }
    }

    /**
     * Looks the city up by name, so the first city with that name wins; the popup then opens
     * straight on that city's counties.
     */
    public void setGeographyCityName(String strCity)
    {
        for (int j=0;j< MainActivity.instance.cityList.size();++j) {
            if (MainActivity.instance.cityList.get(j).name.equals(strCity)) {
                int nCode= (int) MainActivity.instance.cityList.get(j).categoryid;
                currentId = nCode;
                currentLevel = 2;
                provinceName=getProvinceNameByCityCode(nCode);
                // Both the icon code and nCityCode take the city code.
                nLocationCityId = nCityCode = nCode;
                cityName=strCity;
                return;
            }
        }
    }

    public void setGeographyCountyName(String strCounty)
    {
        countyName=strCounty;
        // Clears flags entry by entry and flags the first county with this name; returning there
        // leaves later entries' flags as they were, and with no match every flag ends at 0 and
        // currentId is unchanged.
        for (int j=0;j< MainActivity.instance.countyList.size();++j) {
            MainActivity.instance.countyList.get(j).id=0;//设置选择项

            if (MainActivity.instance.countyList.get(j).name.equals(strCounty)) {
                MainActivity.instance.countyList.get(j).id=1;//设置选择项
                currentId = (int) MainActivity.instance.countyList.get(j).categoryid; //ID号
                return;
            }
        }
    }


    //弹出窗口
    public void showPopup(View parent) {
        if(!isShowing()) showAsDropDown(parent);
    }

    public void showCatetory() {
        //清除View
        int nLen=glGridlayout.getChildCount();
        // Removing from the last index down keeps the remaining indices valid.
        for(int i=nLen-1;i>=0;--i) glGridlayout.removeViewAt(i);

        List<Category> categoryList;
        if(currentLevel == 0) {
            categoryList = MainActivity.instance.provinceList;
            tvCateogry.setText("中国内陆省市");
            // OK is shown only on the county grid, the one level where there is a selection to
            // confirm.
            btnOk.setVisibility(View.GONE);
        }
        else if(currentLevel ==1){
            categoryList = MainActivity.instance.cityList;
            btnOk.setVisibility(View.GONE);
            tvCateogry.setText(provinceName);
        }else{
            categoryList = MainActivity.instance.countyList;
            btnOk.setVisibility(View.VISIBLE);
        }

        // Cell width is screen width/5+16, e.g. 232 px on a 1080 px screen; an empty list leaves
        // the grid empty.
        if (!categoryList.isEmpty()) {
            //动态加载地区列表
            //==============================
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ScreenUtils.getScreenWidth(context) / 5 +16,// 设置子View的宽度约为屏幕宽度的1/5
                    LinearLayout.LayoutParams.WRAP_CONTENT // 设置子View的高度为WRAP_CONTENT
            );

            for (int i = 0; i < categoryList.size(); ++i) {
                // At level 1 cities are kept when code/10000 equals currentId/10000, e.g. 320100
                // under 320000; at level 2 counties are kept by their issuname matching cityName
                // rather than by code.
                if(currentLevel ==1 && categoryList.get(i).categoryid/10000 != currentId/10000) continue;
                if(currentLevel ==2 && !categoryList.get(i).issuname.equals(cityName)) continue;

                //View
                View v = LayoutInflater.from(context).inflate(R.layout.item_textview_geographyname, null);
                TextView tv = v.findViewById(R.id.tv_title);
                ImageView ivLocation = v.findViewById(R.id.iv_location);
                if (nLocationCityId != categoryList.get(i).categoryid) ivLocation.setVisibility(View.GONE);

                // Flagged counties draw with a trailing "√" in bold black, so their text differs
                // from the plain name.
                if(categoryList.get(i).id==1){
                    tv.setText(categoryList.get(i).name+"√");
                    tv.setTextColor(Color.BLACK);
                    tv.setTypeface(null, Typeface.BOLD);
                }
                else{
                    tv.setText(categoryList.get(i).name);
                    tv.setTextColor(Color.DKGRAY);
                    tv.setTypeface(null, Typeface.NORMAL);
                }
                // The code becomes the view id, which onClick reads back for any id other than the
                // back arrow and OK.
                tv.setId((int)categoryList.get(i).categoryid);//设置选择项
                tv.setOnClickListener(this);
                glGridlayout.addView(v, layoutParams);
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id== R.id.iv_back) {
            if (currentLevel == 0) { this.dismiss(); return; } // 退回到上一级

            // Leaving the county grid drops all county selections from the shared list.
            if(currentLevel ==2){
                for(int i=0;i< MainActivity.instance.countyList.size();++i) MainActivity.instance.countyList.get(i).id=0;
            }
            currentLevel -= 1;

            // Rounds to the province code, e.g. 320100 to 320000, which still passes the level-1
            // filter; at level 0 it is reset to 0.
            currentId = currentId / 10000 * 10000;
            if (currentLevel == 0) currentId = 0;
            // Restores the level-1 title to the province name, replacing the "province-city" text
            // set by a city tap.
            if(currentLevel == 1)   tvCateogry.setText(provinceName);

            showCatetory();
        }else if(id==R.id.btn_ok){
            // Scans for the first flagged county in list order; on that hit it keeps that one
            // name, clears every flag, trims the trailing space and dismisses, so countyName holds
            // a single name even when several were flagged.
            countyName="";
            for(int i=0;i< MainActivity.instance.countyList.size();++i){
                if(MainActivity.instance.countyList.get(i).id!=0){
                    countyName+=MainActivity.instance.countyList.get(i).name+" ";
                    bClickOK=true;
                    for(int j=0;j< MainActivity.instance.countyList.size();++j){
                        MainActivity.instance.countyList.get(j).id=0;
                    }
                    countyName=countyName.substring(0,countyName.lastIndexOf(" "));
                    this.dismiss();
                    return;
                }
            }
            // With nothing flagged the popup stays open and bClickOK keeps its value.
            MainActivity.instance.showToast(context,"请在上面选择一个区县");
        } else {
            if (currentLevel == 0) {
                // A province tap stores its name and code; the code feeds the level-1 city filter.
                provinceName = ((TextView) v).getText().toString();
                tvCateogry.setText(provinceName);
                currentLevel = 1;
                currentId = id;//把ID记下
                showCatetory();
            }
            else if(currentLevel ==1){
                // A city tap stores its name, which the county filter compares with issuname, and
                // its code in nCityCode.
                cityName=((TextView) v).getText().toString();
                tvCateogry.setText(provinceName+"-"+cityName);
                currentLevel = 2;
                currentId = id;
                nCityCode=id;
                showCatetory();
            }
            else if(currentLevel ==2){
                // Single mode sets every county flag to 0 and only the tapped code's flag to 1.
                if(bSingleSelected){
                    for(int j=0;j< MainActivity.instance.countyList.size();++j) {
                        MainActivity.instance.countyList.get(j).id = 0;
                        if (MainActivity.instance.countyList.get(j).categoryid == id)
                            MainActivity.instance.countyList.get(j).id = 1;
                    }
                }else{
                    // Multi mode flips the tapped county's flag between 0 and 1; the others keep
                    // theirs.
                    for(int j=0;j< MainActivity.instance.countyList.size();++j) {
                        if (MainActivity.instance.countyList.get(j).categoryid == id) {
                            if(MainActivity.instance.countyList.get(j).id==0)   MainActivity.instance.countyList.get(j).id=1;
                            else MainActivity.instance.countyList.get(j).id=0;
                        }
                    }
                }
                showCatetory(); //显示区域按钮
            }
        }
    }

    /**
     * At level 2, sets or clears the flag on all counties sharing currentId's prefix and redraws;
     * at other levels it does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if(currentLevel==2){ // 区域
            for(int j=0;j< MainActivity.instance.countyList.size();++j){
                // A code ending in 000 compares code/1000, e.g. 110000 and 110101 both give 110;
                // otherwise code/100 is compared, e.g. 320100 and 320105 both give 3201.
                if((currentId%1000)==0){ // 市级代码，按前缀匹配
                    if(MainActivity.instance.countyList.get(j).categoryid/1000!=currentId/1000) continue;
                }else{
                    if(MainActivity.instance.countyList.get(j).categoryid/100!=currentId/100) continue;
                }
                if(isChecked)   MainActivity.instance.countyList.get(j).id=1;
                else MainActivity.instance.countyList.get(j).id=0;
            }
            showCatetory(); //显示区域按钮
        }
    }


}

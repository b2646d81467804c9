/*
 * Shows a modal two-column dialog for picking a street or community: the left list shows the names
 * of leftCategoryList, and the right list shows the rightCategoryList entries whose code/1000
 * equals the selected left entry's code, headed by a "不限" row. Tapping a left row rebuilds the
 * right column through showRight. OK stores the display name and the full name of the chosen right
 * row in public fields, turning "不限" into "", and sets bClickOK; Cancel clears bClickOK. Callers
 * read these fields after the dialog is dismissed.
 */
package com.example.haoduofang.ui.Geography;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.haoduofang.R;
import com.example.haoduofang.ui.metro.CustomAdapter;
import com.example.haoduofang.ui.pojo.Category;
import com.example.haoduofang.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class StreetVillagePopupWindow extends Dialog implements View.OnClickListener {
    ListView lvLeft,lvRight;
    Context context;
    CustomAdapter adapterLeft,adapterRight;
    public boolean bClickOK=false;

    /**
     * strRightSelectedName holds the name as shown, with committee suffixes removed;
     * strRightSelectedName2 holds the full name from rightCategoryList.
     */
    public String strLeftSelectedName,strRightSelectedName, strRightSelectedName2;
    List<String> leftStringList,rightStringList, rightStringList2;
    List<Category> leftCategoryList,rightCategoryList;
    String strTitle="";

    /**
     * The two category lists are kept by reference; only their names are copied into string lists
     * for the adapters.
     */
    public StreetVillagePopupWindow(Context context, String strTitle, List<Category> LeftList,List<Category> RightCategoryList) {
        super(context);
        this.context=context;
        this.strTitle=strTitle;
        leftCategoryList=LeftList;
        rightCategoryList=RightCategoryList;
        leftStringList=new ArrayList<>();
        rightStringList=new ArrayList<>();
        rightStringList2=new ArrayList<>();
        for(int i=0;i<LeftList.size();++i){
            leftStringList.add(LeftList.get(i).name);
        }

        for(int i=0;i<RightCategoryList.size();++i) rightStringList.add(RightCategoryList.get(i).name);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are built here, not in the constructor, so showLeft and showRight can only run
        // once the dialog has been created.
        super.onCreate(savedInstanceState);
        View view = View.inflate(context, R.layout.streetvillage_popupwindow, null);
        setContentView(view);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.gradient_background2);
        view.setBackground(drawable);//设置背景
        //设置按钮点击事件
        lvLeft = view.findViewById(R.id.lv_listleft);
        lvRight = view.findViewById(R.id.lv_listright);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Touching outside does not close the dialog; it closes through OK, Cancel or back.
        setCanceledOnTouchOutside(false);

        adapterLeft = new CustomAdapter(getContext(), leftStringList);
        lvLeft.setAdapter(adapterLeft);

        adapterRight = new CustomAdapter(getContext(), rightStringList);
        lvRight.setAdapter(adapterRight);

        // Sizes the view to 4/5 of screen width and 2/3 of screen height, e.g. 864×1600 on a
        // 1080×2400 screen.
        view.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(context)  * 4 / 5,
                ScreenUtils.getScreenHeight(context)* 2/3));

        TextView tvTitle= findViewById(R.id.tv_title);
        tvTitle.setText(strTitle +"-街道/社区：");
        // showLeft only registers the left-row listener; showRight fills the right column for
        // whatever the left adapter currently reports as selected.
        showLeft();
        showRight();
    }

    //弹出对话框
    public void showPopup(View parent) {
        if(!isShowing()) show();
    }

    public void showLeft(){
        lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapterLeft.setSelectedPosition(position);
                rightStringList.clear();
                strLeftSelectedName=adapterLeft.getSelectData(); // 获取选中的项
                // A new left choice clears the previous right choice before the right column is
                // rebuilt.
                strRightSelectedName="";
                showRight();
            }
        });
    }

    public long findLeftByName(String strName){
        for(int i=0;i<leftCategoryList.size();++i){
            if(leftCategoryList.get(i).name.equals(strName)){
                return leftCategoryList.get(i).categoryid;
            }
        }
        // -1 means no left entry has that name; for non-negative codes no right entry then matches
        // and only "不限" is listed.
        return -1;
    }

    public void showRight(){
        strLeftSelectedName=adapterLeft.getSelectData();
        adapterRight.clearData();
        rightStringList2.clear();
        long nCategoryId=findLeftByName(strLeftSelectedName);

        // "不限" goes first in both the display list and rightStringList2 so positions in the two
        // stay aligned.
        rightStringList2.add("不限");
        adapterRight.addData("不限");

        for(int i=0;i<rightCategoryList.size();++i){
            // A right code belongs to a left entry when dropping its last three digits gives the
            // left code, e.g. 123456789 under 123456.
            if(rightCategoryList.get(i).categoryid/1000 == nCategoryId){
                // Suffixes are stripped only for display; rightStringList2 gets the unchanged name
                // at the same position.
                String strTmp=rightCategoryList.get(i).name.replace("居委会","");
                strTmp=strTmp.replace("居民委员会","").replace("居委委员会","");
                strTmp=strTmp.replace("管理委员会","").replace("管委会","");
                strTmp=strTmp.replace("村民委员会","").replace("村委会","");
                adapterRight.addData(strTmp);
                rightStringList2.add(rightCategoryList.get(i).name);
            }
        }
        adapterRight.notifyDataSetChanged();

        // The right listener is set again on every rebuild; it only records the tapped row's
        // display name.
        lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapterRight.setSelectedPosition(position);
                strRightSelectedName=adapterRight.getSelectData(); // 获取选中的项
            }
        });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_ok) {
            bClickOK=true;
            strRightSelectedName=adapterRight.getSelectData();
            // The adapter's selected position indexes rightStringList2, which relies on the two
            // lists being filled in step.
            strRightSelectedName2=rightStringList2.get(adapterRight.getSelectedPosition());

            // "不限" becomes "" in both names, meaning no restriction.
            if(strRightSelectedName.equals("不限")) strRightSelectedName="";
            if(strRightSelectedName2.equals("不限")) strRightSelectedName2="";

            this.dismiss();
        }else if (id == R.id.btn_cancel) {
            bClickOK = false;
            this.dismiss();
        }
    }
}

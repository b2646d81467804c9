/*
 * Shows a two-column filter popup: group names on the left, selectable items on the right, with
 * the left selection following the right list's scroll position. The caller must set data and
 * options through initType1, initType2, initSelectedList, setFirst5SingleSelect and the other
 * setters before createWindow, because initControl builds both adapters from those fields.
 * Selections move in and out as "title:item" strings in mSelectedList. OK rebuilds that list from
 * the adapter's flags and dismisses the popup, while cancel clears everything and has
 * SearchResultActivity re-run its search.
 */
package com.example.haoduofang.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.haoduofang.R;
import com.example.haoduofang.ui.metro.CustomAdapter;
import com.example.haoduofang.ui.pojo.Category;
import com.example.haoduofang.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectList2PopupWindow extends PopupWindow implements View.OnClickListener{
    SearchResultActivity pActivity;
    ListView lvType1;
    ListView lvType2;
    CustomAdapter adapterType1;
    Custom2Adapter adapterType2;
    /**
     * Set to false by a left-column tap, so the onScroll that follows the jump is skipped.
     */
    private boolean isScroll;
    /**
     * True while the right list is moving, so only live scrolls update the left selection.
     */
    private boolean shouldSet;
    View viewThis;
    Context context;
    List<String> listType1;
    List<Category> categoryTitleList;
    List<Category> categoryInfoList;
    public List<String> mSelectedList;
    public String selectType1Name = "";
    /**
     * Lets the caller tell an OK confirmation apart from other ways of dismissing the popup.
     */
    public boolean bClickOK = false;
    boolean bFirst5SingleSelect = false;
    boolean bInMap = false;

    public SelectList2PopupWindow(Context context, SearchResultActivity pActivity) {
        super(context);
        this.context = context;
        this.pActivity = pActivity;
    }

    public void createWindow() {
        viewThis = LayoutInflater.from(context).inflate(R.layout.select_list2_popupwindow, null);
        this.setContentView(viewThis);
        // The popup spans the full screen width; its height is left to the PopupWindow default.
        this.setWidth(ScreenUtils.getScreenWidth(context));
        initControl();
    }

    public void setFirst5SingleSelect(boolean bSingleSelect){
        this.bFirst5SingleSelect = bSingleSelect;
    }

    public void initSelectedList(List<String> selectedStringList) {
        this.mSelectedList = selectedStringList;
    }
    public void setInMap(boolean bInMap) {
        this.bInMap = bInMap;
    }

    public void initControl() {
        lvType1 = viewThis.findViewById(R.id.lv_type1);
        lvType2 = viewThis.findViewById(R.id.lv_type2);
        viewThis.findViewById(R.id.btn_ok).setOnClickListener(this);
        viewThis.findViewById(R.id.btn_cancel).setOnClickListener(this);
        adapterType1 = new CustomAdapter(context, listType1);
        adapterType2 = new Custom2Adapter(context, categoryTitleList, categoryInfoList);

        adapterType1.setPadding(20);
        adapterType1.setShowSelected(true);

        adapterType2.setFirst5SingleSelect(bFirst5SingleSelect);
        adapterType2.setMultipleSelect(true);

        lvType1.setAdapter(adapterType1);
        lvType2.setAdapter(adapterType2);

        // Restores earlier selections into the right adapter, so initSelectedList must be called
        // before createWindow.
        showSelectedStringList();

        this.setOutsideTouchable(true);  //PopuWindow意外部分是否被点击,默认false不消失,true消失
        // A non-focusable popup leaves key and touch focus with the activity underneath.
        this.setFocusable(false);
        this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        this.lvType1_listen();
        this.lvType2_listen();
    }

    /**
     * lvType1点击事件
     */
    public void lvType1_listen() {
        lvType1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isScroll = false;
                adapterType1.toggleSelectedPosition(position);
                selectType1Name = adapterType1.getSelectData();
                // Uses the left index as a row index of the right list, then marks the next
                // onScroll to be skipped.
                lvType2.setSelection(position);
            }
        });
    }

    /**
     * 滑动事件
     */
    public void lvType2_listen() {
        lvType2.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    shouldSet = false;
                } else {
                    shouldSet = true;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Consumes the one scroll callback raised by setSelection, so a tap is not
                // overridden by the scroll it causes.
                if (!isScroll) {
                    isScroll = true;
                    return;
                }
                if (shouldSet) {
                    // While the user is dragging or flinging, the left selection follows the right
                    // list's first visible row.
                    adapterType1.toggleSelectedPosition(firstVisibleItem);
                    adapterType1.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 显示selectedString字符串
     */
    public void showSelectedStringList() {
        if (mSelectedList == null || mSelectedList.isEmpty()) {
            return;
        }
        for (int i = 0; i < mSelectedList.size(); i++) {
            String selectedString = mSelectedList.get(i);
            // Each entry must have the form "title:item"; an entry with no colon has no result[1]
            // and throws.
            String[] result = selectedString.split(":");
            adapterType2.setSelectedTitleName(result[0], result[1]);
        }
    }

    public void clearSelectedFlag(){
        // With no selection list there is nothing to clear, and the adapter is left as it is.
        if (mSelectedList == null) return;
        adapterType2.clearSelectedFlag();
        adapterType2.notifyDataSetChanged();
    }

    /**
     * 加载type1的数据
     */
    public void initType1(List<String> listType1) {
        this.listType1 = listType1;
    }

    /**
     * 加载type2的数据
     */
    public void initType2(List<Category> categoryTitleList, List<Category> categoryInfoList) {
        this.categoryTitleList = categoryTitleList;
        this.categoryInfoList = categoryInfoList;
    }

    /**
     * 显示PopupWindow
     */
    public void showPopup(View anchorView) {
        if (!this.isShowing()) {
            this.showAsDropDown(anchorView);
        }
    }

    /**
     * Rebuilds the selection strings from the adapter's flags. An item belongs to the title whose
     * categoryid equals the item's categoryid / 100; for example, id 203 goes to the title with
     * categoryid 2. The flag list is indexed in parallel with the item list.
     */
    public void handleSelected(){
        // The adapter's lists are read, not the fields here, so the flags match what the user
        // toggled.
        List<Category> categoryTitleList = adapterType2.getCategoryTitleList();
        List<Category> categoryInfoList = adapterType2.getCategoryInfoList();
        List<Boolean> sbSelectedList = adapterType2.getbSelectedList();

        // A new list replaces the old one; entries come out grouped in title order, then in item
        // order.
        mSelectedList = new ArrayList<>();
        for (int i = 0; i < categoryTitleList.size(); i++) {
            String type = categoryTitleList.get(i).name;
            for (int j = 0; j < categoryInfoList.size(); j++) {
                long b = categoryInfoList.get(j).categoryid / 100;
                if (b == categoryTitleList.get(i).categoryid && sbSelectedList.get(j)) {
                    String selectString = type + ":" + categoryInfoList.get(j).name;
                    mSelectedList.add(selectString);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                bClickOK = false;
                // mSelectedList must be non-null here; once it is emptied, showSelectedStringList
                // returns without restoring anything.
                mSelectedList.clear();
                clearSelectedFlag();
                showSelectedStringList();
                // Cancel keeps the popup open and has the activity gather the now-empty
                // conditions, show them and search again.
                pActivity.conditionCollect();
                pActivity.showCondition();
                pActivity.OnButton_startconditionsearch();
                break;
            case R.id.btn_ok:
                bClickOK = true;
                // The selection is built before dismiss, so a dismiss listener can already read
                // mSelectedList and bClickOK.
                handleSelected();
                dismiss();
                break;
        }
    }
}

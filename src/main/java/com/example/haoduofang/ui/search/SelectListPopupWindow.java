/*
 * Shows a drop-down filter whose first column is a list of groups, whose second column holds the
 * chosen group's items, and whose optional third column lets several sub-items be checked. The
 * caller fills it through initSelectedList, initType1, initType2 and initType3, then calls
 * createWindow, because initControl reads listType1, mapType2 and mapType3 at once. initControl
 * restores the columns from the stored picks. A tap on a group rebuilds the second column through
 * showType2. A tap on an item either opens the third column or ends the popup. handleSelected
 * rebuilds mSelectedList from the columns, and bClickOK is set to true before each dismiss made
 * from inside the popup.
 */
package com.example.haoduofang.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.haoduofang.R;
import com.example.haoduofang.ui.metro.CustomAdapter;
import com.example.haoduofang.ui.pojo.Category;
import com.example.haoduofang.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Filter popup with up to three columns: groups, the chosen group's items, and the chosen item's
 * sub-items (streets of a county, stations of a metro line), the last one multi-select.
 * Picks are kept as "group:item" or "group:item:sub" strings; "不限" picks nothing.
 */
public class SelectListPopupWindow extends PopupWindow implements View.OnClickListener {
    private static final String TAG = "SelectListPopupWindow";
    SearchResultActivity pActivity;
    Context context;
    View viewThis;
    ListView lvType1;
    ListView lvType2;
    ListView lvType3;
    CustomAdapter adapterType1;
    CustomAdapter adapterType2;
    Custom2Adapter adapterType3;
    List<String> listType1;
    HashMap<String, List<String>> mapType2;
    /**
     * Keyed by the group's index in listType1, not by its name, so getType3List looks it up with
     * listType1.indexOf(selectType1Name); a name missing from listType1 gives -1 and finds
     * nothing.
     */
    HashMap<Integer, HashMap<String, List<String>>> mapType3 = new HashMap<>();
    /**
     * initSelectedList stores the caller's list itself, but handleSelected puts a new list here,
     * so the caller has to read this field again after the popup closes.
     */
    public List<String> mSelectedList;
    public String selectType1Name = "";
    public String selectType2Name = "";
    public boolean bClickOK = false;

    public SelectListPopupWindow(Context context, SearchResultActivity pActivity) {
        super(context);
        this.context = context;
        this.pActivity = pActivity;
    }

    public void initSelectedList(List<String> selectedStringList) {
        this.mSelectedList = selectedStringList;
    }

    /**
     * 加载第一列（组名）
     */
    public void initType1(List<String> listType1) {
        this.listType1 = listType1;
    }

    /**
     * 加载第二列：组名 -> 该组的选项
     */
    public void initType2(HashMap<String, List<String>> mapType2) {
        this.mapType2 = mapType2;
    }

    /**
     * 加载第三列：第一列第index组的 选项名 -> 子选项；null表示该组没有第三列
     */
    public void initType3(int index, HashMap<String, List<String>> mapType3) {
        // Removing the entry makes getType3List return null for every item of that group, so
        // tapping an item there ends the popup at once.
        if (mapType3 == null) {
            this.mapType3.remove(index);
        } else {
            this.mapType3.put(index, mapType3);
        }
    }

    /**
     * Needs initType1 first with a non-empty list, since initControl calls listType1.get(0), which
     * throws on an empty list.
     */
    public void createWindow() {
        viewThis = LayoutInflater.from(context).inflate(R.layout.select_list_popupwindow, null);
        this.setContentView(viewThis);
        this.setWidth(ScreenUtils.getScreenWidth(context));
        initControl();
    }

    public void initControl() {
        lvType1 = viewThis.findViewById(R.id.lv_type1);
        lvType2 = viewThis.findViewById(R.id.lv_type2);
        lvType3 = viewThis.findViewById(R.id.lv_type3);
        viewThis.findViewById(R.id.btn_ok).setOnClickListener(this);

        adapterType1 = new CustomAdapter(context, listType1);
        adapterType1.setPadding(20);
        adapterType1.setShowSelected(true);
        lvType1.setAdapter(adapterType1);

        this.setOutsideTouchable(true);
        // Not focusable, so key events keep going to the activity while the window shows.
        this.setFocusable(false);
        this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // 按已选条件恢复三列的选择
        String group = listType1.get(0);
        String item = "";
        List<String> subList = new ArrayList<>();
        if (mSelectedList != null && !mSelectedList.isEmpty()) {
            // Only the first stored pick chooses the group and the item. For ["G:I:S1", "G:I:S2"]
            // the group is "G" when listType1 holds it, the item is "I", and the loop collects
            // "S1" and "S2".
            String[] parts = mSelectedList.get(0).split(":");
            // An unknown group keeps the default listType1.get(0), but parts[1] is still taken as
            // the item.
            if (listType1.contains(parts[0])) {
                group = parts[0];
            }
            if (parts.length > 1) {
                item = parts[1];
            }
            for (int i = 0; i < mSelectedList.size(); i++) {
                String[] p = mSelectedList.get(i).split(":");
                // A two-part pick such as "G:I" adds nothing here, so the third column opens with
                // no sub-item checked.
                if (p.length == 3 && p[0].equals(group) && p[1].equals(item)) {
                    subList.add(p[2]);
                }
            }
        }
        // This index is not -1, because group is either listType1.get(0) or a name that contains()
        // just confirmed.
        int nGroup = listType1.indexOf(group);
        adapterType1.setSelectedPosition(nGroup);
        selectType1Name = group;
        showType2();
        List<String> items = getType2List();
        // An item that is empty or not in this group gives -1, leaving the second column unmarked
        // and selectType2Name unchanged.
        int nItem = items.indexOf(item);
        if (nItem >= 0) {
            adapterType2.setSelectedPosition(nItem);
            selectType2Name = item;
            // getType3List reads selectType2Name, so it must be set on the line above first.
            if (getType3List() != null && !item.equals("不限")) {
                showType3(subList);
            }
        }

        lvType1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapterType1.setSelectedPosition(position);
                adapterType1.notifyDataSetChanged();
                selectType1Name = listType1.get(position);
                // Cleared so that an OK press before any item is tapped makes handleSelected
                // return an empty list.
                selectType2Name = "";
                showType2();
            }
        });
    }

    public List<String> getType2List() {
        List<String> list = mapType2 == null ? null : mapType2.get(selectType1Name);
        // Never null, so callers can index into the result without checking.
        return list == null ? new ArrayList<>() : list;
    }

    // 当前选项的子选项，没有则为null
    public List<String> getType3List() {
        // Null when the group has no third column or the current item has no entry in it.
        HashMap<String, List<String>> map = mapType3.get(listType1.indexOf(selectType1Name));
        if (map == null) {
            return null;
        }
        return map.get(selectType2Name);
    }

    public void showType2() {
        // Each rebuild hides the third column, so sub-items of an earlier group never stay on
        // screen, and handleSelected skips them.
        lvType3.setVisibility(View.GONE);
        adapterType2 = new CustomAdapter(context, new ArrayList<>(getType2List()));
        adapterType2.setPadding(20);
        adapterType2.setShowSelected(true);
        lvType2.setAdapter(adapterType2);
        lvType2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapterType2.setSelectedPosition(position);
                adapterType2.notifyDataSetChanged();
                // Read by position from getType2List, which has the same order as the copy given
                // to the adapter.
                selectType2Name = getType2List().get(position);
                // 有子选项则展开第三列，否则选完即关闭
                if (getType3List() != null && !selectType2Name.equals("不限")) {
                    // A freshly tapped item starts with no sub-item checked.
                    showType3(new ArrayList<>());
                } else {
                    // Reached for an item with no sub-items and for "不限", which handleSelected
                    // turns into an empty list.
                    bClickOK = true;
                    handleSelected();
                    dismiss();
                }
            }
        });
    }

    // 第三列：一个标题（当前选项），其子选项可多选，"不限"不列出（都不选即为不限）
    public void showType3(List<String> selectedSubList) {
        List<Category> titleList = new ArrayList<>();
        List<Category> infoList = new ArrayList<>();
        // The title gets id 1. Each sub-item gets 100 plus its index in the full list, so skipping
        // "不限" leaves a gap: ["不限", "A", "B"] gives ids 101 and 102.
        titleList.add(new Category(0, 1, selectType2Name, "", ""));
        // Not null here, because both callers check getType3List() first.
        List<String> subList = getType3List();
        for (int i = 0; i < subList.size(); i++) {
            if (!subList.get(i).equals("不限")) {
                infoList.add(new Category(0, 100 + i, subList.get(i), "", ""));
            }
        }
        adapterType3 = new Custom2Adapter(context, titleList, infoList);
        adapterType3.setMultipleSelect(true);
        for (int i = 0; i < selectedSubList.size(); i++) {
            // Checks are restored by name under the one title selectType2Name.
            adapterType3.setSelectedTitleName(selectType2Name, selectedSubList.get(i));
        }
        lvType3.setAdapter(adapterType3);
        lvType3.setVisibility(View.VISIBLE);
    }

    /**
     * 由三列的选择生成 mSelectedList
     */
    public void handleSelected() {
        mSelectedList = new ArrayList<>();
        if (selectType2Name.isEmpty() || selectType2Name.equals("不限")) {
            return;
        }
        String strSelect = selectType1Name + ":" + selectType2Name;
        // infoList and bSelectedList are read by the same index i, so they must stay the same
        // length and order.
        if (lvType3.getVisibility() == View.VISIBLE && adapterType3 != null) {
            List<Category> infoList = adapterType3.getCategoryInfoList();
            List<Boolean> bSelectedList = adapterType3.getbSelectedList();
            for (int i = 0; i < infoList.size(); i++) {
                if (bSelectedList.get(i)) {
                    mSelectedList.add(strSelect + ":" + infoList.get(i).name);
                }
            }
        }
        if (mSelectedList.isEmpty()) {
            // When no sub-item is checked, the whole item is the pick, for example "G:I".
            mSelectedList.add(strSelect);
        }
    }

    /**
     * 显示PopupWindow
     */
    public void showPopup(View anchorView) {
        // A second call while the window shows does nothing.
        if (!this.isShowing()) {
            this.showAsDropDown(anchorView);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_ok) {
            bClickOK = true;
            handleSelected();
            dismiss();
        }
    }
}

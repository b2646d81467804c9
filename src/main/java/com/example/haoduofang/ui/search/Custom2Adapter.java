/*
 * Drives a two-level tag picker. getCount and getView work over the group titles, while clicks act
 * on indexes into the flat item list. bSelectedList is sized to categoryInfoList once, in the
 * constructor, so the item list must not grow afterwards. getView rebuilds a row's tags on every
 * call by scanning all items, and toggleSelected and setSelectedTitleName change flags and then
 * call notifyDataSetChanged to redraw. Callers read the result through the getters, and
 * clearSelectedFlag clears flags without redrawing.
 */
package com.example.haoduofang.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.TextView;

import com.example.haoduofang.R;
import com.example.haoduofang.ui.pojo.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Right column of SelectList2PopupWindow: one row per group title, each row holding that group's
 * items as tags. An item belongs to the title whose categoryid equals the item's categoryid / 100.
 * The selected flags are kept parallel to the item list.
 */
public class Custom2Adapter extends BaseAdapter {
    private static final String TAG = "Custom2Adapter";
    private final Context context;
    private final List<Category> categoryTitleList;
    private final List<Category> categoryInfoList;
    private final List<Boolean> bSelectedList = new ArrayList<>();
    /**
     * Off by default, so a click clears every other flag.
     */
    boolean bMultipleSelect = false;
    /**
     * When set, indexes 0 to 4 form their own single-choice group, whatever bMultipleSelect says.
     */
    boolean bFirst5SingleSelect = false;

    public Custom2Adapter(Context context, List<Category> categoryTitleList, List<Category> categoryInfoList) {
        this.context = context;
        this.categoryTitleList = categoryTitleList;
        this.categoryInfoList = categoryInfoList;
        for (int i = 0; i < categoryInfoList.size(); i++) {
            bSelectedList.add(false);
        }
    }

    public List<Category> getCategoryTitleList() {
        return categoryTitleList;
    }

    public List<Category> getCategoryInfoList() {
        return categoryInfoList;
    }

    public List<Boolean> getbSelectedList() {
        return bSelectedList;
    }

    public void setMultipleSelect(boolean bMultipleSelect) {
        this.bMultipleSelect = bMultipleSelect;
    }

    // 前5项(排序)只能单选
    public void setFirst5SingleSelect(boolean bFirst5SingleSelect) {
        this.bFirst5SingleSelect = bFirst5SingleSelect;
    }

    // 按 组名:项名 设置选中
    public void setSelectedTitleName(String titleName, String itemName) {
        // Marks every matching item under every title with that name, and leaves existing flags
        // on, so this adds to the selection. A name that is not found changes nothing but still
        // redraws.
        for (int i = 0; i < categoryTitleList.size(); i++) {
            if (!categoryTitleList.get(i).name.equals(titleName)) {
                continue;
            }
            for (int j = 0; j < categoryInfoList.size(); j++) {
                // For example, title categoryid 12 owns items 1200 to 1299, because integer
                // division drops the last two digits.
                if (categoryInfoList.get(j).categoryid / 100 == categoryTitleList.get(i).categoryid
                        && categoryInfoList.get(j).name.equals(itemName)) {
                    bSelectedList.set(j, true);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the view shows old colors until something else
     * redraws it.
     */
    public void clearSelectedFlag() {
        for (int i = 0; i < bSelectedList.size(); i++) {
            bSelectedList.set(i, false);
        }
    }

    // 点击某项：多选时切换，单选时只保留这一项
    public void toggleSelected(int index) {
        // The new state is read before clearing. In single mode, a click on a selected item
        // therefore ends with nothing selected.
        boolean bNew = !bSelectedList.get(index);
        // An index under 5 clears only the first five flags: with items 2 and 7 on, clicking 3
        // leaves 3 and 7 on. Index 5 or more follows the normal rules, and in single mode that
        // clears the first five too.
        if (bFirst5SingleSelect && index < 5) {
            for (int i = 0; i < 5 && i < bSelectedList.size(); i++) {
                bSelectedList.set(i, false);
            }
        } else if (!bMultipleSelect) {
            clearSelectedFlag();
        }
        bSelectedList.set(index, bNew);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows are titles, not items.
        return categoryTitleList == null ? 0 : categoryTitleList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryTitleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; only the title and the tags are refreshed below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_custom2adapter, parent, false);
        }
        Category title = categoryTitleList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(title.name);
        GridLayout glItems = convertView.findViewById(R.id.gl_items);
        // Tags left in a recycled row are removed first; otherwise they would pile up on each
        // redraw.
        glItems.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int j = 0; j < categoryInfoList.size(); j++) {
            if (categoryInfoList.get(j).categoryid / 100 != title.categoryid) {
                continue;
            }
            TextView tv = (TextView) inflater.inflate(R.layout.search_textview, glItems, false);
            tv.setText(categoryInfoList.get(j).name);
            // Only selected tags are recolored. This works because each tag is newly inflated, so
            // no old color carries over.
            if (bSelectedList.get(j)) {
                tv.setTextColor(Color.WHITE);
                tv.setBackgroundColor(0xFF299EFF);
            }
            // The click captures the flat item index, not the row position.
            final int index = j;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelected(index);
                }
            });
            glItems.addView(tv);
        }
        return convertView;
    }
}

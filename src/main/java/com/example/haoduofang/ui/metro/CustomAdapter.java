/*
 * Backs a single-column text list and keeps the selection in the adapter: selectedPosition for
 * single choice, and bCheckedList, one flag per row, for multi-check mode. Taps reach it through
 * setSelectedPosition or toggleSelectedPosition. getView paints each row from isSelected, and
 * getSelectData reads the current choice back as text.
 */
package com.example.haoduofang.ui.metro;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.haoduofang.R;
import com.example.haoduofang.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 单列文字列表. 默认选中第0项, 选中项文字高亮; setShowSelected(true) 时选中项另有背景色;
 * setWithCheck(true) 时每项前有勾选框, setSingleSelect(false) 时可多选(getSelectData 返回以","连接的各选中项).
 */
public class CustomAdapter extends BaseAdapter {
    private static final String TAG = "CustomAdapter";
    private final Context context;
    private final List<String> dataList;
    /**
     * Runs parallel to dataList. The constructor, addData and clearData keep both lists the same
     * length, because isSelected and getSelectData index this list with dataList positions.
     */
    private final List<Boolean> bCheckedList = new ArrayList<>();
    private int selectedPosition = 0;
    private boolean isAddData = true;
    private boolean bWithCheck = false;
    private boolean bSingleSelect = true;
    private boolean bShowSelected = false;
    private int paddingDp = 10;

    public CustomAdapter(Context context, List<String> dataList) {
        this.context = context;
        // The caller's list is kept rather than copied, and a null list becomes an empty one;
        // every row starts unchecked.
        this.dataList = dataList == null ? new ArrayList<>() : dataList;
        for (int i = 0; i < this.dataList.size(); i++) bCheckedList.add(false);
    }

    //为false时，列表固定为构造时的数据，addData不再加入
    public void setIsAddData(boolean isAddData) {
        this.isAddData = isAddData;
    }

    public void setWithCheck(boolean bWithCheck) {
        this.bWithCheck = bWithCheck;
        notifyDataSetChanged();
    }

    public void setSingleSelect(boolean bSingleSelect) {
        this.bSingleSelect = bSingleSelect;
        notifyDataSetChanged();
    }

    public void setShowSelected(boolean bShowSelected) {
        this.bShowSelected = bShowSelected;
        notifyDataSetChanged();
    }

    //每项上下的内边距，单位dp
    public void setPadding(int paddingDp) {
        this.paddingDp = paddingDp;
        notifyDataSetChanged();
    }

    public void addData(String item) {
        // Nothing is redrawn here, so the caller must call notifyDataSetChanged after adding.
        if (!isAddData) return;
        dataList.add(item);
        bCheckedList.add(false);
    }

    public void clearData() {
        dataList.clear();
        bCheckedList.clear();
        // Resetting to 0 restores the default first-row selection.
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    //选中该项；多选时切换该项的勾选
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // The bounds check skips positions outside the list. In multi-check mode, tapping row 2
        // twice checks it and then unchecks it, while selectedPosition still records the last tap.
        if (bWithCheck && !bSingleSelect && position >= 0 && position < bCheckedList.size()) {
            bCheckedList.set(position, !bCheckedList.get(position));
        }
        notifyDataSetChanged();
    }

    //再次点中已选中的项则取消选中
    public void toggleSelectedPosition(int position) {
        // -1 means nothing is selected; getSelectData then returns "" and no row is highlighted.
        selectedPosition = (selectedPosition == position) ? -1 : position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    //选中项的文字；多选时为以","连接的各勾选项；没有选中时为""
    public String getSelectData() {
        if (bWithCheck && !bSingleSelect) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < dataList.size(); i++) {
                // With rows A, B and C, where A and C are checked, the result is "A,C"; with
                // nothing checked it is "".
                if (!bCheckedList.get(i)) continue;
                if (sb.length() > 0) sb.append(",");
                sb.append(dataList.get(i));
            }
            return sb.toString();
        }
        if (selectedPosition < 0 || selectedPosition >= dataList.size()) return "";
        return dataList.get(selectedPosition);
    }

    private boolean isSelected(int position) {
        // In multi-check mode each row follows its own flag; otherwise only the selectedPosition
        // row counts as selected.
        if (bWithCheck && !bSingleSelect) return bCheckedList.get(position);
        return position == selectedPosition;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_customadapter, parent, false);
        }
        boolean bSelected = isSelected(position);
        // A recycled row keeps its earlier padding, checkbox state, text colour and background, so
        // each of these is set again on every bind. The dp value is converted to pixels on each
        // call.
        int padding = ScreenUtils.dip2px(context, paddingDp);
        convertView.setPadding(convertView.getPaddingLeft(), padding, convertView.getPaddingRight(), padding);

        CheckBox cbItem = convertView.findViewById(R.id.cb_item);
        cbItem.setVisibility(bWithCheck ? View.VISIBLE : View.GONE);
        cbItem.setChecked(bSelected);

        TextView tvItem = convertView.findViewById(R.id.tv_item);
        tvItem.setText(dataList.get(position));
        tvItem.setTextColor(ContextCompat.getColor(context, bSelected ? R.color.account_selected_text : R.color.account_text));

        if (bShowSelected && bSelected) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.account_selected_back));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }
}

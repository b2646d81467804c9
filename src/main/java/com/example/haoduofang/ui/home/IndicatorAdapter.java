/*
 * Draws one dot per entry of pageList for a paged indicator strip. The dot at currentPos gets the
 * selected drawable and every other dot gets the normal one. Because currentPos is a plain public
 * field, a new value shows only after the list re-binds its views.
 */
package com.example.haoduofang.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.haoduofang.R;

import java.util.List;

/**
 * 分类翻页的指示点: 每页一个点, currentPos 为当前页。
 */
public class IndicatorAdapter extends BaseAdapter {
    private static final String TAG = "IndicatorAdapter";
    private final Context context;
    private final List<String> pageList;
    public int currentPos = 0;

    public IndicatorAdapter(Context context, List<String> pageList) {
        this.context = context;
        this.pageList = pageList;
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    @Override
    public Object getItem(int position) {
        return pageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is and only its dot background is reset, so each bind must
        // set both the selected and the normal case. Example: with 3 pages and currentPos 1,
        // positions 0 and 2 get indicator_normal.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_indicator, parent, false);
        View dot = view.findViewById(R.id.view_dot);
        dot.setBackgroundResource(position == currentPos ? R.drawable.indicator_selected : R.drawable.indicator_normal);
        return view;
    }
}

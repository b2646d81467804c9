/*
 * List adapter for places in the point-picking map, used in two modes: search results, where a tap
 * selects a row and adds the place to the selection, and the selection itself, where a tap selects
 * and a long press deletes. It keeps the data list and the selected index together: deleting and
 * sorting remember the selected object and look its index up again afterwards. Distances in rows
 * are measured from a reference point set through setRefLat_Lon, and row clicks call back into
 * MapSelectActivity when the context is one.
 */
package com.example.haoduofang.ui.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.haoduofang.R;
import com.example.haoduofang.ui.pojo.MapLocation;
import com.example.haoduofang.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选点地图的地点列表。isAddData 为 true 时是某类地点的搜索结果(点一项即选中并加入选中区)，
 * 为 false 时是选中区(点一项选中，长按删除)。
 */
public class MapLocationAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<MapLocation> mDataList = new ArrayList<>();
    /**
     * Index into mDataList; it must be recomputed whenever the list changes order or size.
     */
    private int currentSelPos = -1;         // -1 表示没有选中项
    /**
     * true means search-result mode, false means selection mode.
     */
    private boolean bIsAddData = true;
    /**
     * Both zero means no reference point, and rows then hide their distance.
     */
    private double refLatitude, refLongitude;   // 计算距离的参考点

    public MapLocationAdapter(Context context) {
        mContext = context;
    }

    public void setIsAddData(boolean isAddData) {
        bIsAddData = isAddData;
    }

    public void setRefLat_Lon(double refLatitude, double refLongitude) {
        this.refLatitude = refLatitude;
        this.refLongitude = refLongitude;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 选中区中同名的地点只保留一个
    public void addData(MapLocation mapLocation) {
        // Duplicates by name are skipped only in selection mode; search results keep every entry.
        if (!bIsAddData) {
            for (MapLocation item : mDataList) {
                if (item.name.equals(mapLocation.name)) {
                    return;
                }
            }
        }
        mDataList.add(mapLocation);
    }

    /**
     * Clears the selection too, since the old index would point into the new data.
     */
    public void clearData() {
        mDataList.clear();
        currentSelPos = -1;
    }

    public void deleteData(MapLocation mapLocation) {
        if (mapLocation == null) {
            return;
        }
        // Captures the selected object first; if it is the one removed, indexOf gives -1 and
        // nothing stays selected.
        MapLocation selected = getSelectData();
        mDataList.remove(mapLocation);
        currentSelPos = selected == null ? -1 : mDataList.indexOf(selected);
    }

    // 已有同一经纬度的地点
    public boolean findByLocation(MapLocation mapLocation) {
        // Matches by exact double equality of both coordinates, not by name.
        for (MapLocation item : mDataList) {
            if (item.lat == mapLocation.lat && item.lon == mapLocation.lon) {
                return true;
            }
        }
        return false;
    }

    // 按与 center 的直线距离由近到远排序，选中项跟着移动
    public void sortData(MapLocation center) {
        MapLocation selected = getSelectData();
        // Collections.sort is stable, so places at equal distance keep their relative order.
        Collections.sort(mDataList, Comparator.comparingDouble(
                item -> FormatUtil.calculateDistance(center.lat, center.lon, item.lat, item.lon)));
        currentSelPos = selected == null ? -1 : mDataList.indexOf(selected);
    }

    /**
     * Returns null when nothing is selected or the index is out of range.
     */
    public MapLocation getSelectData() {
        if (currentSelPos < 0 || currentSelPos >= mDataList.size()) {
            return null;
        }
        return mDataList.get(currentSelPos);
    }

    /**
     * Returns the first place whose name equals title, or null.
     */
    public MapLocation getSelectDataByTitle(String title) {
        for (MapLocation item : mDataList) {
            if (item.name.equals(title)) {
                return item;
            }
        }
        return null;
    }

    // 选中名为 title 的地点，没有时不变
    public void setSelectData(String title) {
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).name.equals(title)) {
                currentSelPos = i;
                return;
            }
        }
    }

    // 没有选中项时为 0
    public int getCurrentSelPos() {
        // Example: with no selection (-1) this returns 0, so callers cannot tell "none" from the
        // first row.
        return Math.max(currentSelPos, 0);
    }

    // 所有地点名，以空格分隔
    public String getAllDataName() {
        // Example: names "A", "B", "C" give "A B C"; an empty list gives "".
        StringBuilder names = new StringBuilder();
        for (MapLocation item : mDataList) {
            if (names.length() > 0) {
                names.append(" ");
            }
            names.append(item.name);
        }
        return names.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so the background highlight never carries over
        // from a recycled view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_maplocation, parent, false);
        MapLocation mapLocation = mDataList.get(position);

        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_address = view.findViewById(R.id.tv_address);
        TextView tv_distance = view.findViewById(R.id.tv_distance);
        tv_name.setText(mapLocation.name);
        tv_address.setText(mapLocation.address);
        // 没有经纬度(只有名字)的地点不显示距离
        if ((refLatitude != 0 || refLongitude != 0) && (mapLocation.lat != 0 || mapLocation.lon != 0)) {
            // The distance is truncated for display, so 123.9 is shown as 123 metres.
            double distance = FormatUtil.calculateDistance(refLatitude, refLongitude, mapLocation.lat, mapLocation.lon);
            tv_distance.setText("约" + (int) distance + "米");
        } else {
            tv_distance.setVisibility(View.GONE);
        }
        if (position == currentSelPos) {
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.map_selected_item));
        }

        // The click captures this row's position and place; notifyDataSetChanged redraws rows so
        // the highlight moves.
        view.setOnClickListener(v -> {
            currentSelPos = position;
            notifyDataSetChanged();
            if (bIsAddData && mContext instanceof MapSelectActivity) {
                ((MapSelectActivity) mContext).locationToSelection(mapLocation);
            }
        });
        // Long press to delete exists only in selection mode.
        if (!bIsAddData) {
            view.setOnLongClickListener(v -> {
                if (mContext instanceof MapSelectActivity) {
                    ((MapSelectActivity) mContext).selectionDelete(mapLocation);
                }
                return true;
            });
        }
        return view;
    }
}

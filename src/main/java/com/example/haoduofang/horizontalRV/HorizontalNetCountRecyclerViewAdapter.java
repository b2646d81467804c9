package com.example.haoduofang.horizontalRV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.haoduofang.R;
import com.example.haoduofang.ui.pojo.Category;
import com.example.haoduofang.util.BitmapUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rent-type tabs: each category's icon (from its iconurl) and name with the count the server
 * reported for it, e.g. "出租(3)". One tab is selected.
 */
public class HorizontalNetCountRecyclerViewAdapter extends RecyclerView.Adapter<HorizontalNetCountRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = "HorizontalNetCountRecyclerViewAdapter";
    private final Context mContext;
    private final List<Category> mDataList;
    private Map<Integer, Integer> mCountMap = new HashMap<>();
    private int mSelectedPos = -1;
    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public HorizontalNetCountRecyclerViewAdapter(Context context, List<Category> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Counts by rent-type id; a null map counts every type as 0.
     */
    public void setArticleCategoryCount(Map<Integer, Integer> countMap) {
        mCountMap = countMap == null ? new HashMap<>() : countMap;
    }

    public int getCount(int categoryid) {
        Integer count = mCountMap.get(categoryid);
        return count == null ? 0 : count;
    }

    /**
     * The position of the first tab with a count above 0, or -1 when all are 0.
     */
    public int getNoNullPos() {
        if (mDataList == null) return -1;
        for (int i = 0; i < mDataList.size(); i++) {
            if (getCount((int) mDataList.get(i).categoryid) > 0) return i;
        }
        return -1;
    }

    public void setSelectedPos(int selectedPos) {
        mSelectedPos = selectedPos;
    }

    public int getSelectedPos() {
        return mSelectedPos;
    }

    /**
     * The rent-type id of the selected tab, 0 when none is selected.
     */
    public int getSelectedItemCategoryId() {
        if (mDataList == null || mSelectedPos < 0 || mSelectedPos >= mDataList.size()) return 0;
        return (int) mDataList.get(mSelectedPos).categoryid;
    }

    /**
     * One listing of this rent type fewer; a count never goes below 0.
     */
    public void categoryCountSub_by_1(Integer categoryid) {
        int count = getCount(categoryid);
        if (count > 0) mCountMap.put(categoryid, count - 1);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_horizontal_netcount, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Category category = mDataList.get(position);
        holder.tvTitle.setText(category.name + "(" + getCount((int) category.categoryid) + ")");
        if (category.iconurl.startsWith("http")) {
            BitmapUtil.GlideDraw(mContext, holder.ivIcon, category.iconurl, "", "", 0, false);
            holder.ivIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ivIcon.setVisibility(View.GONE);
        }
        boolean selected = position == mSelectedPos;
        holder.tvTitle.getPaint().setFakeBoldText(selected);
        holder.tvTitle.setTextColor(ContextCompat.getColor(mContext, selected ? R.color.listing_selected : R.color.listing_text));
        holder.itemView.setSelected(selected);
        holder.itemView.setOnClickListener(v -> {
            // Tabs take clicks only once a listener is set. The tab is marked before the listener
            // runs, since the listener reads the selection.
            if (mItemClickListener == null) return;
            int pos = holder.getBindingAdapterPosition();
            mSelectedPos = pos;
            mItemClickListener.onItemClick(pos);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }
}

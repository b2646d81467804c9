/*
 * Backs a horizontal strip of IconTitle items with one selected position. Two flags set before
 * binding choose the look: setHaveIcon can hide every icon, and setIsRentType swaps chip
 * backgrounds for larger text that turns bold on selection. A tap only reports a position to the
 * listener. categoryCountSub_by_1 rewrites a title in place, and the change is drawn on the next
 * rebind.
 */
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
import com.example.haoduofang.ui.pojo.IconTitle;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A horizontal strip of icon + title items with one selected item. The caller sets the selection
 * in its click listener (setSelectedPos) and then refreshes.
 */
public class HorizontalRecyclerViewAdapter extends RecyclerView.Adapter<HorizontalRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = "HorizontalRecyclerViewAdapter";
    // A count appended to a title, e.g. "住宅3套".
    private static final Pattern COUNT_PATTERN = Pattern.compile("^(.*?)(\\d+)套$");
    private final Context mContext;
    private final List<IconTitle> mDataList;
    /**
     * Starts at 0, so the first item shows as selected until changed; a negative or too large
     * value selects nothing and makes the getters return their defaults.
     */
    private int mSelectedPos = 0;
    private boolean bHaveIcon = true;
    private boolean bIsRentType = false;
    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public HorizontalRecyclerViewAdapter(Context context, List<IconTitle> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setHaveIcon(boolean bHaveIcon) {
        this.bHaveIcon = bHaveIcon;
    }

    /**
     * Rent-type tabs: a larger title, the selected one bold, no chip background.
     */
    public void setIsRentType(boolean bIsRentType) {
        this.bIsRentType = bIsRentType;
    }

    public void setSelectedPos(int selectedPos) {
        mSelectedPos = selectedPos;
    }

    public int getSelectedPos() {
        return mSelectedPos;
    }

    /**
     * The id of the selected item, 0 when nothing is there to select.
     */
    public int getSelectedItemCategoryId() {
        // Guards against a null list and an out-of-range selection, e.g. mSelectedPos 3 with two
        // items gives 0; getSelectedItemTitle gives "" in the same cases.
        if (mDataList == null || mSelectedPos < 0 || mSelectedPos >= mDataList.size()) return 0;
        return mDataList.get(mSelectedPos).id;
    }

    public String getSelectedItemTitle() {
        if (mDataList == null || mSelectedPos < 0 || mSelectedPos >= mDataList.size()) return "";
        return mDataList.get(mSelectedPos).strTitle;
    }

    /**
     * Lowers by one the count at the end of the title of the item with this id ("住宅3套" to
     * "住宅2套"); a title without a count, or a count of 0, stays.
     */
    public void categoryCountSub_by_1(int categoryid) {
        if (mDataList == null) return;
        // Only the first item with a matching id is touched; the loop returns after it whether or
        // not its title held a count.
        for (int i = 0; i < mDataList.size(); i++) {
            IconTitle item = mDataList.get(i);
            if (item.id != categoryid) continue;
            // The lazy group 1 takes all text before the last digit run that ends at 套, e.g.
            // "住宅12套" gives "住宅" and 12 and becomes "住宅11套".
            Matcher m = COUNT_PATTERN.matcher(item.strTitle);
            if (m.matches()) {
                int count = Integer.parseInt(m.group(2));
                if (count > 0) item.strTitle = m.group(1) + (count - 1) + "套";
            }
            return;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_horizontal_icontitle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        IconTitle item = mDataList.get(position);
        holder.tvTitle.setText(item.strTitle);
        // An iconId of 0 means no resource, so the icon is hidden just as when bHaveIcon is false.
        if (bHaveIcon && item.iconId != 0) {
            holder.ivIcon.setImageResource(item.iconId);
            holder.ivIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ivIcon.setVisibility(View.GONE);
        }
        boolean selected = position == mSelectedPos;
        if (bIsRentType) {
            // Each bind sets background and color again because holders are reused; a holder last
            // drawn as selected would otherwise keep that look at another position.
            holder.itemView.setBackground(null);
            // The value is in sp, the default unit of TextView.setTextSize(float).
            holder.tvTitle.setTextSize(16);
            holder.tvTitle.getPaint().setFakeBoldText(selected);
            holder.tvTitle.setTextColor(ContextCompat.getColor(mContext, selected ? R.color.listing_selected : R.color.listing_text));
        } else {
            holder.itemView.setBackgroundResource(selected ? R.drawable.listing_chip_selected : R.drawable.listing_chip);
            holder.tvTitle.setTextColor(ContextCompat.getColor(mContext, selected ? R.color.listing_selected : R.color.listing_text));
        }
        // The selected state also drives any state-list drawables or colors in the item layout.
        holder.itemView.setSelected(selected);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so it reflects moves since binding and is
            // NO_POSITION (-1) while the holder is being removed.
            if (mItemClickListener != null) mItemClickListener.onItemClick(holder.getBindingAdapterPosition());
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

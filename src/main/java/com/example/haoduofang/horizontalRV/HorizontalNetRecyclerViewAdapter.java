/*
 * Adapter for a horizontal list. Each Category shows as its name plus a network icon loaded with
 * Glide, and taps report their position to a listener set with setItemClickListener. The list is
 * held by reference, so the caller's changes to it appear only after the caller notifies the
 * adapter.
 */
package com.example.haoduofang.horizontalRV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.pojo.Category;

import java.util.List;

/**
 * 横向列表: 每项为网络图标(iconurl)加名称, 点击回调所在位置。
 */
public class HorizontalNetRecyclerViewAdapter extends RecyclerView.Adapter<HorizontalNetRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = "HorizontalNetRecyclerViewAdapter";
    private final Context context;
    /**
     * Not copied; the caller owns this list and must not change it without notifying the adapter.
     */
    private final List<Category> categoryList;
    private OnItemClickListener mListener;

    public HorizontalNetRecyclerViewAdapter(Context context, List<Category> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horizontal_net, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Category category = categoryList.get(position);
        holder.tvTitle.setText(category.name);
        if (!category.iconurl.isEmpty()) {
            // Glide ties the load to context's lifecycle, and AUTOMATIC lets it choose what to
            // keep in the disk cache for this remote URL.
            Glide.with(context).load(category.iconurl).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.ivIcon);
        }
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                // The position is read at tap time, not captured at bind time, so it stays right
                // after items move; it is RecyclerView.NO_POSITION (-1) while the holder is being
                // removed.
                mListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty strip.
        return categoryList == null ? 0 : categoryList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }
}

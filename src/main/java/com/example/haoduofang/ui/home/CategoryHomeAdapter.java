/*
 * Splits a flat category list into pages for a RecyclerView adapter. Page 0 holds the first 5
 * categories and each later page holds the next 10, laid into a GridLayout at a fifth of the
 * screen width each. getItemCount and onBindViewHolder use the same page sizes, and taps are
 * routed by category name to HomeFragment's start methods.
 */
package com.example.haoduofang.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.pojo.Category;
import com.example.haoduofang.util.ScreenUtils;

import java.util.List;

/**
 * 首页房源类型翻页(ViewPager2): 第一页5项(一行), 其后每页10项(两行)。
 * 点击"房贷"项进入房贷计算, "小区"项进入找小区, "地图"项进入地图找房, 其它按房源类型搜索。
 */
public class CategoryHomeAdapter extends RecyclerView.Adapter<CategoryHomeAdapter.ViewHolder> {
    private static final String TAG = "CategoryHomeAdapter";
    /**
     * Page 0 is the single row; changing any of these three counts changes the paging in
     * getItemCount and onBindViewHolder together.
     */
    private static final int FIRST_PAGE_COUNT = 5;
    private static final int PAGE_COUNT = 10;
    private static final int COLUMN_COUNT = 5;
    private final HomeFragment homeFragment;
    private final Context context;
    private final List<Category> categoryList;

    public CategoryHomeAdapter(HomeFragment homeFragment, Context context, List<Category> categoryList) {
        this.homeFragment = homeFragment;
        this.context = context;
        this.categoryList = categoryList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_categoryhome_page, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A recycled page still holds the previous page's items.
        holder.glCategory.removeAllViews();
        // Example with 23 categories: page 0 covers 0 to 5, page 1 covers 5 to 15, and page 2
        // covers 15 to 23 after the min clamp.
        int start = position == 0 ? 0 : FIRST_PAGE_COUNT + (position - 1) * PAGE_COUNT;
        int end = Math.min(categoryList.size(), position == 0 ? FIRST_PAGE_COUNT : start + PAGE_COUNT);
        int itemWidth = ScreenUtils.getScreenWidth(context) / COLUMN_COUNT;
        for (int i = start; i < end; i++) {
            Category category = categoryList.get(i);
            View item = LayoutInflater.from(context).inflate(R.layout.item_horizontal_net, holder.glCategory, false);
            ((TextView) item.findViewById(R.id.tv_title)).setText(category.name);
            ImageView ivIcon = item.findViewById(R.id.iv_icon);
            // An empty icon URL leaves the icon unloaded.
            if (!category.iconurl.isEmpty()) {
                Glide.with(context).load(category.iconurl).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(ivIcon);
            }
            item.setOnClickListener(v -> onCategoryClick(category));
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = itemWidth;
            holder.glCategory.addView(item, lp);
        }
    }

    public void onCategoryClick(Category category) {
        // The names are checked in order, so a name containing more than one keyword takes the
        // first match.
        if (category.name.contains("房贷")) {
            homeFragment.start_MortgageActivity();
        } else if (category.name.contains("小区")) {
            homeFragment.start_CommunityActivity();
        } else if (category.name.contains("地图")) {
            // The map entry passes type 0 and true; the others pass their categoryid, cast to int,
            // and false.
            homeFragment.start_SearchResultActivity("", 0, 0, category.iconurl, true);
        } else {
            homeFragment.start_SearchResultActivity("", 0, (int) category.categoryid, category.iconurl, false);
        }
    }

    @Override
    public int getItemCount() {
        if (categoryList == null || categoryList.isEmpty()) return 0;
        // Example: 23 categories give ceil(18 / 10.0) + 1 = 3 pages; 3 categories give ceil(-0.2)
        // = 0, plus 1, so one page.
        return (int) Math.ceil((categoryList.size() - FIRST_PAGE_COUNT) / (double) PAGE_COUNT) + 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        GridLayout glCategory;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            glCategory = itemView.findViewById(R.id.gl_categoryhome);
        }
    }
}

/*
 * Fills the flow layout from a TagAdapter and keeps a set of selected child positions in step with
 * each child's selected state. setAdapter rebuilds all children and clears the selection. Each
 * tag's click goes to doSelect, which toggles selection within the max count and then calls the
 * listener.
 */
package com.example.haoduofang.ui.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * 由 TagAdapter 生成标签的流式布局; 点击标签时按 maxSelectCount 切换选中状态, 并回调 OnTagClickListener。
 */
public class TagFlowLayout extends FlowLayout {
    private static final String TAG = "TagFlowLayout";
    private TagAdapter mTagAdapter;
    /**
     * Negative means no limit, 0 turns selection off, and 1 makes a new tap replace the old
     * choice.
     */
    private int mSelectedMax = -1; // -1 不限
    private final Set<Integer> mSelectedView = new HashSet<>();
    private OnTagClickListener mOnTagClickListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setMaxSelectCount(int count) {
        mSelectedMax = count;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        // The positions belong to the old children, so the set is emptied before those children
        // are removed.
        mSelectedView.clear();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            final int position = i;
            tagView.setOnClickListener(v -> doSelect(v, position));
            addView(tagView);
        }
    }

    private void doSelect(View view, int position) {
        if (mSelectedMax != 0) {
            if (mSelectedView.contains(position)) {
                mSelectedView.remove(position);
                view.setSelected(false);
            } else {
                // Single choice: the previous tag is deselected first. Example: tag 2 is selected
                // and tag 5 is tapped, so 2 loses the selection and 5 gains it.
                if (mSelectedMax == 1 && mSelectedView.size() == 1) {
                    int pre = mSelectedView.iterator().next();
                    getChildAt(pre).setSelected(false);
                    mSelectedView.clear();
                }
                // With a limit above 1 that is already reached, the tap selects nothing.
                if (mSelectedMax < 0 || mSelectedView.size() < mSelectedMax) {
                    mSelectedView.add(position);
                    view.setSelected(true);
                }
            }
        }
        // The listener is called for every tap, even when selection is off or refused; its return
        // value is not used.
        if (mOnTagClickListener != null) {
            mOnTagClickListener.onTagClick(view, position, this);
        }
    }
}

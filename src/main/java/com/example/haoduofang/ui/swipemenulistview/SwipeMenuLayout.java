/*
 * Holds one adapter row view plus a horizontal strip of menu buttons placed past the row's right
 * edge; the layout's own scrollX, from 0 to mMenuWidth, says how much of the menu shows.
 * MenuAdapter calls bind on every getView. The list's touch code calls swipeTo, openMenu and
 * closeMenu, and each button tap is passed back to SwipeMenuListView.onMenuItemClick with the
 * item's index.
 */
package com.example.haoduofang.ui.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of a SwipeMenuListView: the adapter's row view, with the menu laid out just right of it.
 * Opening the menu scrolls the row left by the menu's width.
 */
public class SwipeMenuLayout extends ViewGroup {
    private final SwipeMenuListView mListView;
    private View mContentView;
    private LinearLayout mMenuView;
    private SwipeMenu mMenu;
    private SwipeMenuCreator mCreator;
    /**
     * Starts at -1 so the first bind always records the position and resets the scroll.
     */
    private int mPosition = -1;
    /**
     * The sum of the item widths; at 0, isOpen is false and swipeTo stays at 0.
     */
    private int mMenuWidth = 0;

    public SwipeMenuLayout(Context context, SwipeMenuListView listView) {
        super(context);
        mListView = listView;
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getContentView() {
        return mContentView;
    }

    public SwipeMenu getMenu() {
        return mMenu;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Puts the adapter's row view in, (re)builds the menu when the list's creator has changed,
     * and closes the menu when the row now shows another position.
     */
    void bind(View content, int position, SwipeMenuCreator creator) {
        if (content != mContentView) {
            if (mContentView != null) removeView(mContentView);
            // A view can have only one parent, so the content is detached from any earlier one
            // before addView.
            if (content.getParent() instanceof ViewGroup) ((ViewGroup) content.getParent()).removeView(content);
            mContentView = content;
            // Index 0 keeps the content ahead of the menu strip among the children.
            addView(content, 0);
        }
        // The creator is compared by reference, so the menu is rebuilt only when a different
        // creator object is passed in.
        if (mMenuView == null || creator != mCreator) {
            mCreator = creator;
            buildMenu();
        }
        if (position != mPosition) {
            mPosition = position;
            // A row recycled for a new position starts closed; the same position keeps its scroll
            // offset.
            scrollTo(0, 0);
        }
    }

    private void buildMenu() {
        if (mMenuView != null) removeView(mMenuView);
        mMenu = new SwipeMenu(getContext());
        // With no creator the menu is empty and mMenuWidth stays 0.
        if (mCreator != null) mCreator.create(mMenu);
        mMenuView = new LinearLayout(getContext());
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        mMenuWidth = 0;
        List<SwipeMenuItem> items = mMenu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView tv = new TextView(getContext());
            tv.setText(item.getTitle());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            tv.setTextColor(item.getTitleColor());
            tv.setGravity(Gravity.CENTER);
            if (item.getBackground() != null) tv.setBackground(item.getBackground());
            final int index = i;
            // index is the item's place in the order of addMenuItem calls.
            tv.setOnClickListener(v -> mListView.onMenuItemClick(this, index));
            mMenuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            mMenuWidth += item.getWidth();
        }
        addView(mMenuView);
        scrollTo(0, 0);
    }

    public int getMenuWidth() {
        return mMenuWidth;
    }

    public boolean isOpen() {
        // Only a fully scrolled row counts as open, so a half-shown menu is reported as closed.
        return mMenuWidth > 0 && getScrollX() >= mMenuWidth;
    }

    /**
     * Moves the row so that x pixels of the menu show, kept between closed and fully open.
     */
    void swipeTo(int x) {
        // With a 200-pixel menu, x = 250 gives 200 and x = -30 gives 0.
        scrollTo(Math.max(0, Math.min(mMenuWidth, x)), 0);
    }

    public void openMenu() {
        scrollTo(mMenuWidth, 0);
    }

    public void closeMenu() {
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mContentView == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        LayoutParams lp = mContentView.getLayoutParams();
        int lpHeight = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
        // The content gets the list's exact width, unless the width is unspecified, and its height
        // comes from its own layout params.
        int childWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? widthMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        mContentView.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
        int width = mContentView.getMeasuredWidth();
        int height = mContentView.getMeasuredHeight();
        if (mMenuView != null) {
            // The strip is forced to the total item width and the content's height, so buttons are
            // as tall as the row.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // The measured width leaves the menu out, because the menu sits outside the row's bounds.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mContentView != null) mContentView.layout(0, 0, width, height);
        // The menu is placed from width to width + mMenuWidth and shows only as scrollX grows.
        if (mMenuView != null) mMenuView.layout(width, 0, width + mMenuWidth, height);
    }
}

/*
 * A plain holder for how one swipe-menu button looks, read by SwipeMenuLayout.buildMenu when it
 * turns each item into a TextView and adds its width to the menu width.
 */
package com.example.haoduofang.ui.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a title on a background, width in pixels.
 */
public class SwipeMenuItem {
    private final Context mContext;
    private Drawable background;
    /**
     * Defaults to 0 pixels; an item left at 0 takes no room, and a menu whose items are all 0 wide
     * cannot be swiped.
     */
    private int width;
    private String title = "";
    /**
     * Defaults to 14 sp, since buildMenu applies it with COMPLEX_UNIT_SP.
     */
    private int titleSize = 14;
    private int titleColor = Color.BLACK;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Size in sp.
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }
}

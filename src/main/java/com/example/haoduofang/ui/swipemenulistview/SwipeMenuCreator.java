package com.example.haoduofang.ui.swipemenulistview;

/**
 * Fills the swipe menu of one row. SwipeMenuListView calls create once for each row view it makes.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}

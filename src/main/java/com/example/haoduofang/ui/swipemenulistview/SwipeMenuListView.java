/*
 * Wraps the caller's adapter in MenuAdapter so that every row is a SwipeMenuLayout, then handles
 * sideways drags itself. onInterceptTouchEvent records the row under the finger and takes over the
 * gesture once startsSwipe sees a sideways move. onTouchEvent slides that row and, on release,
 * snaps it open or closed. mTouchView is the row under the current gesture, and mOpenView is the
 * row last reported open; menuOpened and menuClosed keep it and the state listener in step. Button
 * taps come back from SwipeMenuLayout through onMenuItemClick.
 */
package com.example.haoduofang.ui.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows slide left to show a menu made by the SwipeMenuCreator. A tap on a menu
 * item reports the row position and the item index; the menu closes unless the listener returns
 * true. Only one row's menu is open at a time.
 */
public class SwipeMenuListView extends ListView {
    private static final String TAG = "SwipeMenuListView";
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    private OnMenuStateChangeListener mOnMenuStateChangeListener;
    private MenuAdapter mMenuAdapter;

    /**
     * The system's minimum movement, in pixels, before a drag is taken as a swipe.
     */
    private final int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * The row's scrollX at touch down, so dragging an already open row continues from its open
     * offset.
     */
    private int mStartScrollX;
    private boolean mSwiping;
    private SwipeMenuLayout mTouchView;
    private SwipeMenuLayout mOpenView;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new adapter brings new rows, so any record of an open row is dropped.
        mOpenView = null;
        mMenuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(mMenuAdapter);
    }

    /**
     * Rows made before this call get the new menu when they are shown again.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
        mOpenView = null;
        // Notifying through MenuAdapter's own observable redraws the rows; bind then sees the new
        // creator and rebuilds each menu.
        if (mMenuAdapter != null) mMenuAdapter.notifyDataSetChanged();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        mOnSwipeListener = onSwipeListener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener onMenuStateChangeListener) {
        mOnMenuStateChangeListener = onMenuStateChangeListener;
    }

    void onMenuItemClick(SwipeMenuLayout row, int index) {
        boolean keepOpen = false;
        if (mOnMenuItemClickListener != null) {
            // A true return keeps the menu open.
            keepOpen = mOnMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
        }
        // A row that is only partly swiped is not open, so it is neither closed nor reported here.
        if (!keepOpen && row.isOpen()) {
            row.closeMenu();
            menuClosed(row);
        }
    }

    private void menuOpened(SwipeMenuLayout row) {
        mOpenView = row;
        if (mOnMenuStateChangeListener != null) mOnMenuStateChangeListener.onMenuOpen(row.getPosition());
    }

    private void menuClosed(SwipeMenuLayout row) {
        // mOpenView is cleared only when it is this row, so closing another row keeps the record.
        if (mOpenView == row) mOpenView = null;
        if (mOnMenuStateChangeListener != null) mOnMenuStateChangeListener.onMenuClose(row.getPosition());
    }

    private SwipeMenuLayout rowAt(float x, float y) {
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into a child index.
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) return null;
        View child = getChildAt(position - getFirstVisiblePosition());
        // Children that are not SwipeMenuLayout, such as header views, give null and cannot swipe.
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    private void down(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mTouchView = rowAt(mDownX, mDownY);
        mStartScrollX = mTouchView == null ? 0 : mTouchView.getScrollX();
    }

    /**
     * True once the finger has moved sideways past the touch slop on a row that has a menu.
     */
    private boolean startsSwipe(MotionEvent ev) {
        if (mSwiping) return true;
        // Rows with an empty menu never swipe, so the drag stays an ordinary list scroll.
        if (mTouchView == null || mTouchView.getMenuWidth() == 0) return false;
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // With a 16-pixel slop, dx = -20 and dy = 5 start a swipe, while dx = -20 and dy = 30 do
        // not.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mSwiping = true;
            // Starting a swipe on one row closes the menu open on another row first.
            if (mOpenView != null && mOpenView != mTouchView) {
                mOpenView.closeMenu();
                menuClosed(mOpenView);
            }
            if (mOnSwipeListener != null) mOnSwipeListener.onSwipeStart(mTouchView.getPosition());
        }
        return mSwiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                // A touch on another row closes the open menu and is used up by that.
                if (mOpenView != null && mOpenView != mTouchView) {
                    mOpenView.closeMenu();
                    menuClosed(mOpenView);
                    mTouchView = null;
                    // Intercepting at the down sends this gesture to the list's onTouchEvent
                    // instead of the touched row, so the row's content gets no click.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a swipe starts, intercepting gives the rest of the gesture to the list and
                // cancels it for the child.
                if (startsSwipe(ev)) return true;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // mTouchView is null here after the intercept branch above cleared it, or when no
                // intercept recorded this down, so the gesture start is recorded again.
                if (mTouchView == null) down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsSwipe(ev)) {
                    // The offset follows the finger leftward from the starting scroll: a start of
                    // 0 with down at x 300 and the finger now at 220 gives swipeTo(80).
                    mTouchView.swipeTo((int) (mStartScrollX + mDownX - ev.getX()));
                    // The list itself neither scrolls nor clicks while a row slides.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    // The copy keeps the event's coordinates and only its action becomes a cancel.
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    SwipeMenuLayout row = mTouchView;
                    mSwiping = false;
                    mTouchView = null;
                    // Whether the row was open when the gesture began, so open and close callbacks
                    // fire only on a real change.
                    boolean wasOpen = mStartScrollX >= row.getMenuWidth() && row.getMenuWidth() > 0;
                    // Past half the menu's width it opens, otherwise it closes.
                    if (row.getScrollX() * 2 > row.getMenuWidth()) {
                        row.openMenu();
                        if (!wasOpen) menuOpened(row);
                    } else {
                        row.closeMenu();
                        if (wasOpen) menuClosed(row);
                    }
                    if (mOnSwipeListener != null) mOnSwipeListener.onSwipeEnd(row.getPosition());
                    return true;
                }
                // A tap or list scroll that never became a swipe just forgets the row.
                mTouchView = null;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Wraps the caller's adapter: each row view goes into a SwipeMenuLayout with this list's menu.
     * Counts, items and change notices are the caller adapter's own.
     */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        /**
         * Its own observable lets setMenuCreator redraw rows without touching the wrapped adapter.
         */
        private final android.database.DataSetObservable mObservable = new android.database.DataSetObservable();

        void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            // A recycled row hands its old content view back to the wrapped adapter as
            // convertView.
            View content = mAdapter.getView(position, row == null ? null : row.getContentView(), parent);
            if (row == null) row = new SwipeMenuLayout(getContext(), SwipeMenuListView.this);
            row.bind(content, position, mMenuCreator);
            return row;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mObservable.registerObserver(observer);
            // The observer is added to both sources, so notices from either one reach the
            // ListView.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mObservable.unregisterObserver(observer);
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Every type's row is a SwipeMenuLayout, and the types still group recycling so that
            // the content passed back as convertView matches.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}

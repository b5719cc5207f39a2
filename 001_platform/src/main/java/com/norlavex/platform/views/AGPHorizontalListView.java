/*
 * Shows every adapter row at once in a horizontal strip and scrolls the strip by a pixel offset.
 * onLayout creates all row views when none exist and places them left to right, shifted by
 * mScrollX. Drag moves change mScrollX and request a new layout. Any adapter change, or a new
 * adapter, clears the rows so that the next layout rebuilds them. Rows are never recycled, and
 * selection is not supported.
 */
package com.norlavex.platform.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's rows side by side and scrolls them sideways by dragging.
 */
public class AGPHorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * The number of pixels the strip is shifted left, kept between 0 and the content width minus
     * the view width.
     */
    private int mScrollX = 0;
    private float mLastX;
    private final int mTouchSlop;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Both adapter notifications drop all rows and reset the offset, so any data change
            // returns the strip to its start.
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public AGPHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (null != mAdapter) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (null != mAdapter) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void reset() {
        removeAllViewsInLayout();
        mScrollX = 0;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (null == mAdapter) {
            return;
        }
        if (getChildCount() == 0) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // Because convertView is null, each rebuild creates every row view afresh.
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (null == params) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // The final true adds the child without requesting another layout from inside this
                // one.
                addViewInLayout(child, -1, params, true);
            }
        }
        int height = bottom - top;
        int x = -mScrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The width is unbounded, so each row takes its natural width, while the height is
            // capped at the view's height. Every row is placed at the top.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastX = event.getX();
        }
        // Takes the gesture from the rows only once a move passes the touch slop from the down
        // position, so taps still reach the rows.
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - mLastX) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
            // The last row's right edge is shifted by -mScrollX, so adding mScrollX back gives the
            // full content width. For example, with three 200 px rows in a 500 px view, the
            // content is 600 px and the maximum scroll is 100. Dragging left by 50 px adds 50 to
            // mScrollX, and dragging further stops at 100.
            int contentWidth = getChildAt(getChildCount() - 1).getRight() + mScrollX;
            int maxScroll = Math.max(0, contentWidth - getWidth());
            mScrollX = Math.max(0, Math.min(maxScroll, mScrollX + (int) (mLastX - event.getX())));
            requestLayout();
        }
        mLastX = event.getX();
        return true;
    }
}

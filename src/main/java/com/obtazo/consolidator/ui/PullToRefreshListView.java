package com.obtazo.consolidator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that runs its OnRefreshListener when refresh is called, or when the list, scrolled to
 * the top, is pulled down by more than a quarter of its height and let go.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mOnRefreshListener;
    private float mPullStartY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void refresh() {
        mOnRefreshListener.onRefresh();
    }

    public void onRefreshComplete() {
        // The list shows no refresh header, so there is nothing to put back.
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mPullStartY = canScrollVertically(-1) ? -1 : ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && mPullStartY >= 0) {
            if (ev.getY() - mPullStartY > getHeight() / 4f) {
                refresh();
            }
            mPullStartY = -1;
        }
        return super.onTouchEvent(ev);
    }
}

/*
 * Detects two gestures and reports them through OnRefreshListener. A pull counts only if the press
 * lands while the header row is the first visible one. It fires onRefresh if the finger lifts more
 * than PULL_DISTANCE pixels lower. Scrolling keeps atEnd up to date, and a scroll that stops at
 * the end fires onLoad. The busy flag blocks any second request of either kind until the owner
 * reports completion.
 */
package com.norrebex.cloudvideo.common.view.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that asks for a refresh when pulled down from its top, and for the next page when
 * scrolled to its end. onRefreshComplete ends either wait.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoad();
    }

    /**
     * Raw pixels, not dp, so the pull needed is physically shorter on denser screens.
     */
    private static final int PULL_DISTANCE = 120;
    private OnRefreshListener listener;
    private TextView header;
    private boolean busy;
    /**
     * The press's y for a possible pull, or -1 when the press started away from the top.
     */
    private float downY = -1;
    private boolean atEnd;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setText("下拉刷新");
        header.setVisibility(GONE);
        // Added as a non-selectable header, so it takes list position 0 and the adapter's rows
        // start at 1.
        addHeaderView(header, null, false);
        setOnScrollListener(this);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        busy = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // y grows downward, so a press at 100 released at 250 is a 150 px pull, over the
                // 120 needed.
                if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && !busy && listener != null) {
                    busy = true;
                    header.setText("正在刷新...");
                    header.setVisibility(VISIBLE);
                    listener.onRefresh();
                }
                downY = -1;
                break;
        }
        // The list still scrolls normally; pull detection only watches the events.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // onLoad waits for scrolling to come to rest at the end, rather than firing on every
        // onScroll there.
        if (scrollState == SCROLL_STATE_IDLE && atEnd && !busy && listener != null) {
            busy = true;
            listener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Needs at least one row beyond the header, so an empty list never counts as being at its
        // end.
        atEnd = totalItemCount > getHeaderViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount;
    }
}

// Stand-in for SmartRefreshLayout: a vertical layout around one scrolling view. A pull down at
// its top refreshes, a pull up at its bottom loads more while that is enabled, with the footer
// shown until finishLoadmore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loading;
    private View footer;
    private OnRefreshListener onRefreshListener;
    private OnLoadmoreListener onLoadmoreListener;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setRefreshFooter(BallPulseFooter footer) {
        this.footer = footer;
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        onLoadmoreListener = listener;
    }

    /**
     * Calls the listener at once, without the library's header animation.
     */
    public void autoRefresh() {
        if (enableRefresh && !refreshing && onRefreshListener != null) {
            refreshing = true;
            onRefreshListener.onRefresh(this);
        }
    }

    /**
     * The success flag is ignored.
     */
    public void finishRefresh(boolean success) {
        refreshing = false;
    }

    public void finishLoadmore(boolean success) {
        loading = false;
        if (footer != null) {
            footer.setVisibility(GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Judged only on release: a pull past 48 dp, which is 96 px at density 2, refreshes or
            // loads more, and the content never follows the finger.
            float pull = event.getY() - downY;
            float distance = 48 * getResources().getDisplayMetrics().density;
            View content = getChildAt(0);
            if (pull > distance && !content.canScrollVertically(-1)) {
                autoRefresh();
            } else if (pull < -distance && !content.canScrollVertically(1)) {
                loadmore();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void loadmore() {
        if (enableLoadmore && !loading && !refreshing && onLoadmoreListener != null) {
            loading = true;
            if (footer != null) {
                footer.setVisibility(VISIBLE);
            }
            onLoadmoreListener.onLoadmore(this);
        }
    }
}

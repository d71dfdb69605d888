// Replacement for huxq17 XRefreshView (not served here): pull down to refresh, pull up at the end
// to load more, with a header that hears the refresh state.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.andview.refreshview.callback.IHeaderCallBack;

public class XRefreshView extends LinearLayout {
    private XRefreshViewListener listener;
    private View header;
    private boolean pullLoadEnable = true;
    private int pinnedTime;
    private float downY;
    private final int touchSlop;

    public interface XRefreshViewListener {
        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /** Loading more here always takes a pull at the end of the content. */
    public void setAutoLoadMore(boolean auto) {
    }

    /** How long the finished header stays before it hides. */
    public void setPinnedTime(int millis) {
        pinnedTime = millis;
    }

    public void setMoveForHorizontal(boolean allow) {
    }

    public void setScrollBackDuration(int millis) {
    }

    public void setCustomHeaderView(View header) {
        if (this.header != null) removeView(this.header);
        this.header = header;
        header.setVisibility(GONE);
        addView(header, 0);
    }

    private View content() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && !content().canScrollVertically(-1)) return true;
            if (dy < -touchSlop && pullLoadEnable && !content().canScrollVertically(1)) return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Nothing moves with the finger here; refresh or load more fires only on ACTION_UP, where
        // XRefreshView drags the header or footer during the move.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop) {
                if (header instanceof IHeaderCallBack) {
                    header.setVisibility(VISIBLE);
                    ((IHeaderCallBack) header).onStateRefreshing();
                }
                if (listener != null) listener.onRefresh(true);
            } else if (dy < -touchSlop && pullLoadEnable && listener != null) {
                listener.onLoadMore(false);
            }
        }
        return true;
    }

    public void stopRefresh() {
        if (header instanceof IHeaderCallBack) {
            ((IHeaderCallBack) header).onStateFinish();
            postDelayed(() -> {
                header.setVisibility(GONE);
                ((IHeaderCallBack) header).onStateNormal();
            }, pinnedTime);
        }
    }

    /**
     * Empty here, while in XRefreshView it ends the load-more state and resets the footer.
     */
    public void stopLoadMore() {
    }
}

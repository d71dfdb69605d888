/*
 * A horizontally swipeable row: the first child is the content shown at rest, and the second is an
 * action panel laid out just past the content's right edge, revealed by dragging the content left.
 * A ViewDragHelper captures either child, clamps its horizontal position and moves the sibling by
 * the same offset, so the two stay edge to edge. On release the content settles fully open or
 * fully closed, animated frame by frame through computeScroll. When the content reaches either
 * end, the state flips, the listener receives the layout's tag and the SwipeManager singleton is
 * told which layout is open; both touch handlers ask that singleton whether this layout may swipe.
 * The children are fetched in onFinishInflate and their sizes in onSizeChanged, and both must
 * happen before any layout or drag.
 */
package com.mivenia.zoo.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import lib.zoo.app.ui.swipe.SwipeManager;

public class SwipeLayout extends FrameLayout {
    /**
     * Children 0 and 1, fetched in onFinishInflate; every callback dereferences both, so the
     * layout needs two children.
     */
    private View frontView, backView;
    private ViewDragHelper dragHelper;
    /**
     * Changes only when the front view's left edge lands exactly on 0 or -backWidth, and onLayout
     * reads it to keep an open row open across relayouts.
     */
    private SwipeState state = SwipeState.Close;
    /**
     * Measured child sizes cached by onSizeChanged; until then they are 0, which makes the drag
     * range and clamp bounds 0.
     */
    private int contentWidth, contentHeight;
    private int backWidth, backHeight;
    private SwipeStateListener listener;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();

    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == frontView || child == backView;
        }

        // A non-zero range lets the helper recognise horizontal movement as a drag; the range is
        // the panel width.
        @Override
        public int getViewHorizontalDragRange(View child) {
            return backWidth;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Worked bounds with contentWidth 1080 and backWidth 240: the front's left edge stays
            // in [-240, 0] and the back's left edge stays in [840, 1080], so whichever child is
            // dragged, the panel never leaves the strip just right of the content.
            if (child == frontView) {
                if (left > 0) {
                    left = 0;
                }
                if (left < -backWidth) {
                    left = -backWidth;
                }
            } else if (child == backView) {
                if (left > contentWidth) {
                    left = contentWidth;
                }
                if (left < (contentWidth - backWidth)) {
                    left = contentWidth - backWidth;
                }
            }
            return left;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            if (changedView == frontView) {
                // Shift the sibling by the same dx/dy so the panel stays glued to the content's
                // right edge, whichever view the helper is moving.
                backView.layout(backView.getLeft() + dx, backView.getTop() + dy, backView.getRight() + dx,
                        backView.getBottom() + dy);
            } else if (changedView == backView) {
                frontView.layout(frontView.getLeft() + dx, frontView.getTop() + dy, frontView.getRight() + dx,
                        frontView.getBottom() + dy);
            }
            // The state check makes each end fire the listener and the manager only once per
            // arrival, not on every frame spent there; the return skips the open check.
            if (frontView.getLeft() == 0) {
                if (state != SwipeState.Close) {
                    state = SwipeState.Close;
                    if (listener != null) {
                        listener.onClose(getTag());
                    }
                    SwipeManager.getInstance().clearOpenLayout();
                    return;
                }
            }
            if (frontView.getLeft() == -backWidth) {
                if (state != SwipeState.Open) {
                    state = SwipeState.Open;
                    if (listener != null) {
                        listener.onOpen(getTag());
                    }
                    SwipeManager.getInstance().setOpenLayout(SwipeLayout.this);
                }
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // Integer division: backWidth 240 gives -120, so a release at left -150 opens and one
            // at -100 closes; a release exactly at -120 closes because the test is strict.
            int halfBackWidth = -backWidth / 2;
            // Fling velocity is ignored; only the position at release decides.
            if (frontView.getLeft() < halfBackWidth) {
                open();
            } else {
                close();
            }
        }
    };

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Advances a settle begun by open() or close() and requests another frame while the view
        // is still moving.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }
    }

    public void close() {
        // Only the front view is animated; the back follows via onViewPositionChanged, and the
        // state becomes Close when the front reaches 0.
        dragHelper.smoothSlideViewTo(frontView, 0, frontView.getTop());
        ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
    }

    public void open() {
        dragHelper.smoothSlideViewTo(frontView, -backWidth, frontView.getTop());
        ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        frontView = getChildAt(0);
        backView = getChildAt(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides whether a drag should take over the gesture from the children.
        boolean result = dragHelper.shouldInterceptTouchEvent(ev);
        // another layout is open: close it and consume the gesture
        if (!SwipeManager.getInstance().isSwipeAllowed(this)) {
            SwipeManager.getInstance().closeOpenLayout();
            result = true;
        }

        return result;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        /*
          参数 l 是左边到左边的距离
         参数 t 是上边到上边的距离
         参数 r 是左边到右边的距离
         参数 b 是上边到底边的距离
         源码中View的layout函数有4个int，解释为 int l, int t, int r, int b,
         在 public final void layout(int l, int t, int r, int b){} 函数注释中产可以清楚的地方这一点
         * @param l Left position, relative to parent
         * @param t Top position, relative to parent
         * @param r Right position, relative to parent
         * @param b Bottom position, relative to parent
         */
        // An open layout keeps its front view slid left by backWidth.
        int frontLeft = state == SwipeState.Open ? -backWidth : 0;
        // The l, t, r, b arguments are ignored; the cached sizes come from onSizeChanged, which
        // the framework calls before onLayout in the same layout pass.
        frontView.layout(frontLeft, 0, frontLeft + contentWidth, contentHeight);
        // The panel starts at the content's right edge, so it sits off to the right while closed.
        backView.layout(frontView.getRight(), 0, frontView.getRight() + backWidth, backHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes are the children's measured sizes, not this layout's w and h.
        contentHeight = frontView.getMeasuredHeight();
        contentWidth = frontView.getMeasuredWidth();
        backHeight = backView.getMeasuredHeight();
        backWidth = backView.getMeasuredWidth();
    }


    /**
     * Coordinates of the previous touch event, so each move delta is measured step by step rather
     * than from the first touch.
     */
    private float lastX;
    private float lastY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When blocked, the event is consumed but never reaches the drag helper, so no drag can
        // start on this row.
        if (!SwipeManager.getInstance().isSwipeAllowed(this)) {
            requestDisallowInterceptTouchEvent(true);
            return true;
        }

        float curX = 0;
        float curY = 0;
        float deltaX = 0;
        float deltaY = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                curX = event.getX();
                curY = event.getY();

                deltaX = curX - lastX;
                deltaY = curY - lastY;
                // horizontal drag: keep the parent from stealing the gesture
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    requestDisallowInterceptTouchEvent(true);
                }
                lastX = curX;
                lastY = curY;
                break;

            default:

                break;
        }
        // Every action, including DOWN and UP, is forwarded so the helper can capture, drag and
        // release.
        dragHelper.processTouchEvent(event);

        // Always true so this layout keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Both callbacks pass this layout's tag so a shared listener can tell which row changed.
     */
    public interface SwipeStateListener {
        void onOpen(Object tag);

        void onClose(Object tag);
    }

    public void setOnSwipeStateChangeListener(SwipeStateListener listener) {
        this.listener = listener;
    }

    public enum SwipeState {
        Open, Close
    }
}

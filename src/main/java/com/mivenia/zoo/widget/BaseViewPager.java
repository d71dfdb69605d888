/*
 * A ViewPager whose page swiping can be switched off at runtime through setScrollable. When
 * scrolling is off, it neither intercepts touches from its pages nor handles them itself, so its
 * children still receive their touch events.
 */
package com.mivenia.zoo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 类说明：可以禁止滑动的viewpager
 */
public class BaseViewPager extends ViewPager{
    //是否能够滑动
    private boolean scrollable = true;

    public BaseViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture with the child pages, so they keep working while
        // swiping is off.
        if (scrollable) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Nor does it drag pages on touches its children leave to it.
        return scrollable && super.onTouchEvent(event);
    }

    /**
     * 设置是否可以滑动【true:可以滑动  false:不能滑动】
     * @param scrollable
     * */
    public void setScrollable(boolean scrollable) {
        // Read on every touch event, so the change applies to the next event without any refresh.
        this.scrollable = scrollable;
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}

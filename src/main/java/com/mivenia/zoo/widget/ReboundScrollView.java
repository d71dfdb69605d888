package com.mivenia.zoo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that stretches past its ends and springs back.
 */
public class ReboundScrollView extends ScrollView {
    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The overscroll effect shows even when the content is too short to scroll.
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }
}

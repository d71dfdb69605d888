/*
 * A view group that turns an array of strings into padded, colored TextView tags and flows them
 * left to right, wrapping to a new row when the next tag would pass the available width. setTxt
 * stores the strings and rebuilds the children. onMeasure then sizes the group, and onLayout
 * places each child. Both share layoutWidth, layoutHeight and the spacing fields, so onLayout
 * wraps at the width that measuring left behind.
 */
package com.mivenia.zoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivenia.zoo.R;

/**
 * 类说明：自动换行的view
 */
public class AutoChangeLineTextView extends ViewGroup {
    private int textColor;
    private int backgroundResId;
    /**
     * Holds the measure spec size until getMaxWidthAndHeight replaces it with the widest packed
     * row; onLayout reads the final value as its wrap limit.
     */
    private int layoutWidth;
    private int layoutHeight;
    private int horizontalMargin;
    private int verticalMargin;
    private int paddingX;
    private int paddingY;
    private int horizontalSpacing;
    private int verticalSpacing;
    private Context context;
    private final int defaultHorizontalMargin = 10;
    private final int defaultVerticalMargin   = 10;
    private final int defaultPaddingX         = 3;
    private final int defaultPaddingY         = 3;
    private final int defaultSpacingX         = 10;
    private final int defaultSpacingY         = 10;

    public AutoChangeLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Defaults apply when the attribute is absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoChangeLineTextView);
        textColor = ta.getColor(R.styleable.AutoChangeLineTextView_tagTextColor, Color.parseColor("#999999"));
        backgroundResId = ta.getResourceId(R.styleable.AutoChangeLineTextView_tagBackground, R.drawable.fangjian_btn);
        // Recycling returns the TypedArray to the framework; it must not be read after this call.
        ta.recycle();
        // Converts the dp defaults once, using the screen density of the constructor's context.
        initDimensions();
    }

    /**
     * Set only through setTxt; a null array makes refreshViews throw NullPointerException.
     */
    private String[] texts;

    private void refreshViews() {
        removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            TextView textView = new TextView(context);
            textView.setText(texts[i]);
            // The tag is the string's index, so a listener can tell which entry a tag view came
            // from.
            textView.setTag(i);
            textView.setTextColor(textColor);
            textView.setBackgroundResource(backgroundResId);
            textView.setPadding(paddingX, paddingY, paddingX, paddingY);
            addView(textView);
        }
        // Adding views changes content size, so a new measure and layout pass is requested.
        this.requestLayout();
    }

    private void initDimensions() {
        horizontalMargin = dp2px(defaultHorizontalMargin);
        verticalMargin = dp2px(defaultVerticalMargin);
        paddingX = dp2px(defaultPaddingX);
        paddingY = dp2px(defaultPaddingY);
        horizontalSpacing = dp2px(defaultSpacingX);
        verticalSpacing = dp2px(defaultSpacingY);
    }

    private void getMaxWidthAndHeight() {
        // Starting at minus one spacing cancels the spacing added before the first child, so a
        // row's width is its widths plus the gaps between them only.
        int widthSum = -horizontalSpacing;
        int heightSum = 0;
        int realWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            int childViewWidth = getChildAt(i).getMeasuredWidth();
            int childViewHeight = getChildAt(i).getMeasuredHeight();
            if (i == 0) {
                heightSum += childViewHeight;
            }
            widthSum += childViewWidth + horizontalSpacing;
            // Example with layoutWidth 100, spacing 10 and three 40-wide children: the sums reach
            // 40 and then 90, both fitting, so realWidth becomes 90. The third child gives 140,
            // which wraps. The finished row's 90 is kept, the new row starts at 40, and one
            // spacing plus the child height is added to the total.
            if (widthSum > layoutWidth) {
                if (widthSum - childViewWidth - horizontalSpacing > realWidth) {
                    realWidth = widthSum - childViewWidth - horizontalSpacing;
                }
                widthSum = childViewWidth;
                heightSum += verticalSpacing + childViewHeight;
            } else {
                if (realWidth < widthSum) {
                    realWidth = widthSum;
                }
            }
        }
        layoutWidth = realWidth;
        layoutHeight = heightSum;
    }

    private int getRandomColor() {
        int r = (int) (Math.random() * 255.0);
        int g = (int) (Math.random() * 255.0);
        int b = (int) (Math.random() * 255.0);
        String red = Integer.toHexString(r);
        if (red.length() == 1) {
            red = "0" + red;
        }
        String green = red + Integer.toHexString(g);
        if (green.length() == 3) {
            green = "0" + green;
        }
        String color = green + Integer.toHexString(b);
        if (color.length() == 5) {
            color = "0" + color;
        }
        return Color.parseColor("#" + color);
    }

    public int dp2px(float dpVal) {
        float ratio = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dpVal * ratio + 0.5f);
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int widthSum = 0;
        int heightSum = 0;
        for (int j = 0; j < getChildCount(); j++) {
            View child = getChildAt(j);
            int childViewWidth = child.getMeasuredWidth();
            int childViewHeight = child.getMeasuredHeight();
            // The same wrap test as in measuring, applied to the layoutWidth that onMeasure left
            // behind. Positions are relative to this view's own top-left corner.
            if (widthSum + childViewWidth > layoutWidth) {
                heightSum += verticalSpacing + childViewHeight;
                widthSum = 0;
            }
            child.layout(widthSum, heightSum, widthSum + childViewWidth, heightSum + childViewHeight);
            widthSum += childViewWidth + horizontalSpacing;
        }
    }

    @Override
    public void onMeasure(int i, int i1) {
        super.onMeasure(i, i1);
        int widthMode = MeasureSpec.getMode(i);
        // Must be set before getMaxWidthAndHeight, which uses it as the wrap width before
        // overwriting it.
        layoutWidth = MeasureSpec.getSize(i);
        int heightMode = MeasureSpec.getMode(i1);
        layoutHeight = MeasureSpec.getSize(i1);

        for (int j = 0; j < getChildCount(); j++) {
            View child = getChildAt(j);
            int childMeasureWidth = child.getMeasuredWidth();
            int childMeasureHeight = child.getHeight();
            child.measure(childMeasureWidth, childMeasureHeight);
        }

        // For an AT_MOST dimension, the packed content size replaces the spec size, while an
        // EXACTLY dimension keeps the spec. When both are EXACTLY, or either is UNSPECIFIED, none
        // of these branches runs and the spec sizes stand.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.EXACTLY) {
            getMaxWidthAndHeight();
            layoutHeight = MeasureSpec.getSize(i1);
        }
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.AT_MOST) {
            getMaxWidthAndHeight();
            layoutWidth = MeasureSpec.getSize(i);
        }
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            getMaxWidthAndHeight();
        }
        setMeasuredDimension(layoutWidth, layoutHeight);
    }

    public void setTxt(String[] text) {
        texts = text;
        refreshViews();
    }
}

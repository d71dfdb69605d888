/*
 * Row layout that places adapter-built children left to right and lets them overlap: after the
 * first child, each child starts spacingRatio of its own width after the previous child's left
 * edge. onMeasure adds up the same steps to size the row, and onLayout repeats them to place the
 * children, so the two calculations must stay in step. getChildDrawingOrder can reverse the
 * drawing order so that earlier children end up on top of later ones.
 */
package com.mivenia.zoo.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.mivenia.zoo.R;

public class LineLayout extends AdapterLayout {

    /**
     * Fraction of each later child's width by which it moves right past the previous child's left
     * edge. For children of equal width, 0.5 makes neighbours overlap by half and 1 puts them edge
     * to edge.
     */
    private float spacingRatio = 0.5f;
    /**
     * When true (the default), the last child is drawn first, so earlier children cover later ones
     * where they overlap.
     */
    private boolean reverseOrder = true;

    public LineLayout(Context context) {
        this(context, null);
    }

    public LineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineLayout);
        spacingRatio = typedArray.getFloat(R.styleable.LineLayout_spacingRatio, spacingRatio);
        reverseOrder = typedArray.getBoolean(R.styleable.LineLayout_reverseOrder, reverseOrder);
        typedArray.recycle();
        setChildrenDrawingOrderEnabled(true);//[必须设置]才可调用 getChildDrawingOrder(int childCount, int index)
    }

    @Override
    public int getChildDrawingOrder(int childCount, int index) {
        //子视图重叠时 按配置倒序绘制 可通过xml配置
        if (!reverseOrder) {
            return index;
        }
        // With 4 children, drawing pass 0 draws child 3 and pass 3 draws child 0.
        return ((childCount - 1) - index);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        //摆放孩子
        int count = getChildCount();

        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            final int measureWidth = child.getMeasuredWidth();
            final int measuredHeight = child.getMeasuredHeight();
            if (i > 0) {
                // With spacingRatio 0.5 and 40 px children, the left edges are 0, 20, 40 and so
                // on; adding 0.5f rounds to the nearest pixel before the int cast.
                childLeft = childLeft + (int) (spacingRatio * measureWidth + 0.5f);
            }
            child.layout(childLeft, childTop, childLeft + measureWidth, childTop + measuredHeight);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //计算尺寸
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int totalWidth = 0;
        int totalHeight = 0;
        //计算所有孩子的宽高

        int childWidthMeasureSpec = widthMeasureSpec;
        int childHeightMeasureSpec = heightMeasureSpec;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Children get the parent's own specs unchanged, so each may be as wide as the whole
            // layout.
            measureChild(child, childWidthMeasureSpec, childHeightMeasureSpec);
            final int measureWidth = child.getMeasuredWidth();
            if (i == 0) {
                totalWidth = measureWidth;
            } else {
                // Same step as in onLayout: three 40 px children at 0.5 give 40 + 20 + 20 = 80 px,
                // which is where the last child's right edge falls.
                totalWidth = totalWidth + (int) (spacingRatio * measureWidth + 0.5f);
            }
            // The height is that of the tallest child, since all children share the same top.
            totalHeight = Math.max(totalHeight, child.getMeasuredHeight());
        }
        //高宽进行处理
        final int paddingHorizontal = getPaddingLeft() + getPaddingRight();
        final int paddingVertical = getPaddingTop() + getPaddingBottom();
        int width = totalWidth + paddingHorizontal;
        int height = totalHeight + paddingVertical;
        //EXACTLY 时使用给定的尺寸
        width = (widthMode == MeasureSpec.EXACTLY ? widthSize : width);
        height = (heightMode == MeasureSpec.EXACTLY ? heightSize : height);

        setMeasuredDimension(width, height);
    }

}

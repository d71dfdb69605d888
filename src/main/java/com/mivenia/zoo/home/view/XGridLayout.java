/*
 * Grid that fills itself from an adapter with at most maxItems children, spanCount per row, every
 * cell the same width. onMeasure splits the available width into equal columns and measures each
 * child to that width, either as a square when uniformHeight is set or with the height from its
 * layout params. onLayout then places the children row by row with the configured spacing.
 * rebuildChildren, onMeasure and onLayout all cap the count at maxItems, and setGridSpan and
 * setMaxItem change the grid after creation.
 */
package com.mivenia.zoo.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.mivenia.zoo.R;

public class XGridLayout extends AdapterLayout {

    /**
     * Columns per row. It is a divisor in both onMeasure and onLayout, so it must be at least 1.
     */
    private int spanCount = 1;
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private int maxItems = 30;//默认最多显示前30条数据
    /**
     * When true, each cell is a square as tall as the column width and the total height comes from
     * the row count; when false, heights come from measuring the children.
     */
    private boolean uniformHeight;//统一高度

    public XGridLayout(Context context) {
        this(context, null);
    }

    public XGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XGridLayout);
        spanCount = typedArray.getInteger(R.styleable.XGridLayout_gridSpanCount, spanCount);
        // getDimension returns pixels as a float, and the cast truncates them.
        horizontalSpacing = (int) typedArray.getDimension(R.styleable.XGridLayout_horizontalSpacing, horizontalSpacing);
        verticalSpacing = (int) typedArray.getDimension(R.styleable.XGridLayout_verticalSpacing, verticalSpacing);
        maxItems = typedArray.getInteger(R.styleable.XGridLayout_maxItems, maxItems);
        uniformHeight = typedArray.getBoolean(R.styleable.XGridLayout_uniformHeight, false);
        typedArray.recycle();
    }

    @Override
    public void rebuildChildren() {
        if (adapter == null) {
            return;
        }
        removeAllViews();
        // Only the first maxItems items get views, so 45 items with the default of 30 yield 30
        // children.
        int count = Math.min(adapter.getCount(), maxItems);
        for (int i = 0; i < count; i++) {
            View itemView = adapter.getView(i, this);
            addView(itemView);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        //摆放孩子
        int count = Math.min(getChildCount(), maxItems);
        if (count <= 0) {
            return;
        }
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();

        int itemWidth, itemHeight;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            itemWidth = child.getMeasuredWidth();
            itemHeight = child.getMeasuredHeight();
            //摆放子组件
            child.layout(childLeft, childTop, childLeft + itemWidth, childTop + itemHeight);

            //计算下一个位置 每行满 spanCount 个后换行
            childLeft = childLeft + itemWidth + horizontalSpacing;
            // Wraps after every spanCount children; the next row starts below the height of this
            // row's first child, as onMeasure counts it.
            if ((i + 1) % spanCount == 0) {
                childLeft = getPaddingLeft();
                childTop = childTop + getChildAt(i + 1 - spanCount).getMeasuredHeight() + verticalSpacing;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //计算尺寸
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        //支持设置[padding]
        int gridWidth = widthSize;
        // Padding reduces the space shared by the columns, but the measured width of the grid
        // stays widthSize.
        gridWidth = gridWidth - getPaddingLeft() - getPaddingRight();

        //计算孩子的宽-矩阵中每个item的宽是统一一致的
        int horizontalSpace = horizontalSpacing * (spanCount - 1);//总的横向间距
        // At 1000 px wide, with no padding, 3 columns and 20 px spacing, each cell gets (1000 -
        // 40) / 3 = 320 px; integer division drops any remainder.
        int width = (gridWidth - horizontalSpace) / spanCount;//减去spacing后的layout为单个item可以分配到的宽
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);//item 的宽固定为 width
        // Used only when uniformHeight is set, which makes each cell width by width.
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        int totalHeight = 0;
        int itemHeight;
        int count = Math.min(getChildCount(), maxItems);

        if (count <= 0) {
            // An empty grid measures as 0 by 0, padding included.
            setMeasuredDimension(0, 0);
            return;
        }

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            //统一高度时高与宽相同 否则按父布局给出的高度测量
            if (uniformHeight) {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            } else {
                // getChildMeasureSpec combines the parent's height spec, less the vertical
                // padding, with the child's own layout height.
                child.measure(childWidthMeasureSpec, getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height));
                //+竖直方向上的累加 取每行第一个孩子的高
                if (i == 0) {
                    totalHeight = child.getMeasuredHeight();
                } else if (i % spanCount == 0) {
                    itemHeight = (child.getMeasuredHeight() + verticalSpacing);
                    totalHeight = (totalHeight + itemHeight);//之和
                }
            }
        }

        if (uniformHeight) {//行数向上取整
            // 7 items in 3 columns give 7 / 3 + 1 = 3 rows.
            int rows = (count % spanCount == 0 ? (count / spanCount) : (count / spanCount + 1));
            // (count - 1) / spanCount is the number of gaps between rows, e.g. (7 - 1) / 3 = 2;
            // with 320 px cells and 20 px spacing the height is 960 + 40 = 1000.
            totalHeight = width * rows + (verticalSpacing * ((count - 1) / spanCount));
        }

        //高宽进行处理
        final int paddingVertical = getPaddingTop() + getPaddingBottom();
        int height = totalHeight + paddingVertical;

        // The width is always the full given size, whatever the measure mode.
        setMeasuredDimension(widthSize, height);
    }

    /**
     * Lays the children out again in the new span.
     */
    public void setGridSpan(int spanCount) {
        // The value must be at least 1, since it divides. The children are kept; only their sizes
        // and positions change on the next measure and layout pass.
        this.spanCount = spanCount;
        requestLayout();
        invalidate();
    }

    public void setMaxItem(int maxItem) {
        // Unlike setGridSpan, this rebuilds the children from the adapter, because the cap decides
        // how many views exist; nothing happens until an adapter is set.
        this.maxItems = maxItem;
        rebuildChildren();
    }

}

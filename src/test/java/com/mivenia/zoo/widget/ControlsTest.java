/*
 * Robolectric tests for custom views built from attribute sets: XGridLayout with its maxItems and
 * gridSpanCount attributes, LineLayout's reversed drawing order, AutoChangeLineTextView's tag
 * colour and wrapping, and the progress bar inside ProgressWebView. Words is a FlowBaseAdapter
 * over a mutable list of strings that makes one TextView per word, so tests can add words and then
 * notify the grid. The views are built on one plain Activity per test instance.
 */
package com.mivenia.zoo.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivenia.zoo.R;
import com.mivenia.zoo.home.view.LineLayout;
import com.mivenia.zoo.home.view.XGridLayout;
import com.mivenia.zoo.tools.ProgressWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import shared.app.core.model.flow.FlowBaseAdapter;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static class Words extends FlowBaseAdapter {
        /**
         * Tests change this list directly; the grid only sees the change after
         * notifyDataSetChanged().
         */
        final List<String> words = new ArrayList<>();

        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            TextView text = new TextView(parent.getContext());
            text.setText(words.get(position));
            return text;
        }
    }

    @Test
    public void gridShowsAtMostMaxItemsAndFollowsItsAdapter() {
        // A maxItems of 3 caps the children: one word gives one child, four words give three.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.maxItems, "3").build();
        XGridLayout grid = new XGridLayout(activity, attrs);
        Words words = new Words();
        words.words.add("a");
        grid.setAdapter(words);
        assertEquals(1, grid.getChildCount());
        words.words.add("b");
        words.words.add("c");
        words.words.add("d");
        words.notifyDataSetChanged();
        assertEquals(3, grid.getChildCount());
    }

    @Test
    public void gridCellsKeepTheirWidthInsidePaddingAndRowsFollowTheMeasure() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.gridSpanCount, "2").build();
        XGridLayout grid = new XGridLayout(activity, attrs);
        grid.setPadding(10, 10, 10, 10);
        Words words = new Words();
        words.words.add("a");
        // The second cell spans three lines, so a row sized by its tallest cell would differ from
        // one sized by its first.
        words.words.add("b\nb\nb");
        words.words.add("c");
        grid.setAdapter(words);
        // Exactly 220 wide minus 10 padding on each side leaves 200, which 2 columns split into
        // cells of 100.
        grid.measure(View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 220, grid.getMeasuredHeight());
        assertEquals(100, grid.getChildAt(0).getMeasuredWidth());
        // Each row is as tall as its first cell, in the measure and in the layout.
        assertEquals(10 + grid.getChildAt(0).getMeasuredHeight(), grid.getChildAt(2).getTop());
        // The bottom padding of 10 sits below the last row, so the measure and the layout agree on
        // where that row ends.
        assertEquals(grid.getMeasuredHeight() - 10, grid.getChildAt(2).getBottom());
    }

    @Test
    public void lineLayoutDrawsInReverseWhenAsked() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.reverseOrder, "true").build();
        LineLayout line = new LineLayout(activity, attrs);
        // With three children drawn in reverse, drawing slot 0 takes child 2, the last one.
        assertEquals(2, line.getChildDrawingOrder(3, 0));
    }

    @Test
    public void tagsWrapTheirTextsInTheGivenColor() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.tagTextColor, "#FF0000").build();
        AutoChangeLineTextView tags = new AutoChangeLineTextView(activity, attrs);
        tags.setTxt(new String[]{"一", "二"});
        assertEquals(2, tags.getChildCount());
        // #FF0000 has no alpha part, so it is parsed as opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000, ((TextView) tags.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void wrappedTagsFitTheMeasuredHeight() {
        AutoChangeLineTextView tags = new AutoChangeLineTextView(activity, null);
        tags.setTxt(new String[]{"一二", "三四", "五六", "七八", "九十"});
        int unbounded = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
        // The first measure without limits gives the size of a single tag, and dp2px(10) gives the
        // gap between tags.
        tags.measure(unbounded, unbounded);
        int width = tags.getChildAt(0).getMeasuredWidth(), height = tags.getChildAt(0).getMeasuredHeight();
        int spacing = tags.dp2px(10);
        // Two tags fit a row: the layout puts them in rows of 2, 2 and 1.
        tags.measure(View.MeasureSpec.makeMeasureSpec(3 * width + spacing, View.MeasureSpec.AT_MOST), unbounded);
        tags.layout(0, 0, tags.getMeasuredWidth(), tags.getMeasuredHeight());
        // Three rows of tag height make 3 * height, plus two gaps between them.
        assertEquals(3 * height + 2 * spacing, tags.getMeasuredHeight());
        // The last tag's bottom meets the measured height, so the layout adds nothing below the
        // last row.
        assertEquals(tags.getMeasuredHeight(), tags.getChildAt(4).getBottom());
    }

    @Test
    public void progressBarHidesWhenThePageHasLoaded() {
        ProgressWebView web = new ProgressWebView(activity, null);
        // The progress bar is the web view's first child.
        View bar = web.getChildAt(0);
        web.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        web.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }
}

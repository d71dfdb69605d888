// Replacement for BaseRecyclerViewAdapterHelper 2.x (not served here): a RecyclerView adapter over a
// list, rows bound in convert(), child-view clicks, and a load-more footer.
package com.chad.library.adapter.base.loadmore;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SimpleLoadMoreView extends LoadMoreView {
    @Override
    public View createView(ViewGroup parent) {
        TextView text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 24, 0, 24);
        text.setTextColor(Color.GRAY);
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    @Override
    public void show(View view, boolean ended) {
        ((TextView) view).setText(ended ? "没有更多了" : "加载中…");
    }
}

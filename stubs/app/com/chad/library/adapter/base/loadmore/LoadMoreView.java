// Replacement for BaseRecyclerViewAdapterHelper 2.x (not served here): a RecyclerView adapter over a
// list, rows bound in convert(), child-view clicks, and a load-more footer.
package com.chad.library.adapter.base.loadmore;

import android.view.View;
import android.view.ViewGroup;

public abstract class LoadMoreView {
    public abstract View createView(ViewGroup parent);

    /** Shows loading, or the end of the list. */
    public abstract void show(View view, boolean ended);
}

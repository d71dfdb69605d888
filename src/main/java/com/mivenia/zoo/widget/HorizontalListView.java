/*
 * Lays out every adapter view in one LinearLayout inside a horizontal scroll view, rebuilding the
 * whole row whenever the adapter reports a change.
 */
package com.mivenia.zoo.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of adapter views that scrolls sideways; a tap on a cell reaches the item click listener.
 */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout row;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener listener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter stops its changes from rebuilding this row.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        // The new adapter must not be null.
        adapter.registerDataSetObserver(observer);
        fill();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    private void fill() {
        row.removeAllViews();
        // Every cell is made anew with no view to reuse, and all cells are built at once, not only
        // the visible ones.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View cell = adapter.getView(i, null, row);
            cell.setOnClickListener(v -> {
                // The parent argument is null; position and the adapter's id for it are passed,
                // and taps do nothing while no listener is set.
                if (listener != null) listener.onItemClick(null, v, position, adapter.getItemId(position));
            });
            row.addView(cell);
        }
    }
}

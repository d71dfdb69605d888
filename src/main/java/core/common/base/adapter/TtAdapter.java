/*
 * Builds each headline row as a bare single-line TextView showing the row map's "title" value,
 * reusing the recycled view when it is already a TextView.
 */
package core.common.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The headline ("toutiao") rows of the home tab: one line of title each.
 */
public class TtAdapter extends MapListAdapter {
    private final Context context;

    public TtAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view of any other type is dropped and a fresh TextView is made.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Padding is in raw pixels, not dp.
        row.setPadding(24, 12, 24, 12);
        row.setSingleLine(true);
        row.setTextColor(Color.parseColor("#333333"));
        Object title = items.get(position).get("title");
        // A row without a "title" shows empty text instead of "null".
        row.setText(title == null ? "" : title.toString());
        return row;
    }
}

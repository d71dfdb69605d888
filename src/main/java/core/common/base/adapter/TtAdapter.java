package core.common.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The headline ("toutiao") rows of the home tab: one line of title each.
 */
public class TtAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<HashMap<String, Object>> items = new ArrayList<>();

    public TtAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<HashMap<String, Object>> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setPadding(24, 12, 24, 12);
        row.setSingleLine(true);
        row.setTextColor(Color.parseColor("#333333"));
        Object title = items.get(position).get("title");
        row.setText(title == null ? "" : title.toString());
        return row;
    }
}

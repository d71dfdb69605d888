/*
 * Fills each withdrawal-history row's three text columns from keys name1 to name3 of that
 * position's map.
 */
package common.app.core.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivenia.zoo.R;

import core.common.base.adapter.MapListAdapter;

import java.util.HashMap;

/**
 * Rows of a record history (withdrawals): three columns, name1 to name3.
 */
public class HistoryAdapter extends MapListAdapter {
    private final Activity activity;

    public HistoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.act_my_money_list_item, null);
        }
        HashMap<String, Object> item = items.get(position);
        int[] ids = {R.id.name1, R.id.name2, R.id.name3};
        // i from 0 to 2 pairs key "name1" with R.id.name1, and so on through name3.
        for (int i = 0; i < ids.length; i++) {
            // A missing key shows an empty string, so a reused row never keeps an earlier row's
            // text.
            Object value = item.get("name" + (i + 1));
            ((TextView) convertView.findViewById(ids[i])).setText(value == null ? "" : value.toString());
        }
        return convertView;
    }
}

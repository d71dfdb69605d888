package common.app.core.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivenia.zoo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of a record history (withdrawals): three columns, name1 to name3.
 */
public class HistoryAdapter extends BaseAdapter {
    private final Activity activity;
    private ArrayList<HashMap<String, Object>> items = new ArrayList<>();

    public HistoryAdapter(Activity activity) {
        this.activity = activity;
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
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.act_my_money_list_item, null);
        }
        HashMap<String, Object> item = items.get(position);
        int[] ids = {R.id.name1, R.id.name2, R.id.name3};
        for (int i = 0; i < ids.length; i++) {
            Object value = item.get("name" + (i + 1));
            ((TextView) convertView.findViewById(ids[i])).setText(value == null ? "" : value.toString());
        }
        return convertView;
    }
}

package core.common.base.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list adapter over rows of server fields; a subclass draws a row.
 */
public abstract class MapListAdapter extends BaseAdapter {
    protected ArrayList<HashMap<String, Object>> items = new ArrayList<>();

    /**
     * Keeps the given list itself and does not notify the list view; the caller does that. The
     * list must not be null, because getCount reads its size.
     */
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
        // The position doubles as the id, so an id follows the slot, not the row's data.
        return position;
    }
}

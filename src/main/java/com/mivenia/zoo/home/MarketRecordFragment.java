/*
 * Lists the member's market records in a grid that reloads each time the tab becomes visible. The
 * base class creates the adapter through initView before any visibility callback, since it only
 * reports visibility once the view exists, and each response replaces the adapter's items and
 * redraws the grid.
 */
package com.mivenia.zoo.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.Fragment.AbstractSimpleLazyLifeCycleFragment;
import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.widget.MyGridView;

import java.util.HashMap;

import app.network.http.callback.JsonCallback;
import core.common.base.adapter.MapListAdapter;

/**
 * The market's third tab: the member's own sales of 金豆, as cells like the listings, each with
 * its state.
 */
public class MarketRecordFragment extends AbstractSimpleLazyLifeCycleFragment {
    /**
     * Static, so every instance of this fragment shares one request helper.
     */
    private static ConnectionManager connectionManager = new ConnectionManager();
    private RecordAdapter adapter;
    private Context ctx;

    public static MarketRecordFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        MarketRecordFragment fragment = new MarketRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the adapter, which inflates cells and looks up drawables with it.
        ctx = context;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.act_frag_market_record;
    }

    @Override
    public void initView(View view) {
        adapter = new RecordAdapter();
        ((MyGridView) view.findViewById(R.id.listview)).setAdapter(adapter);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Asks for the first 20 records only (offset 0), and asks again on every tab visit rather
        // than caching.
        connectionManager.postJsonRequest("{\"limit\":20,\"offset\":0}", "Trade/myrecord", new JsonCallback() {
            @Override
            public void onResponse(JsonMap jsonMap, Exception error) {
                // The callback runs on the main thread per JsonCallback, so the adapter can be
                // updated here directly.
                adapter.setItems(connectionManager.jsonListToMaps(jsonMap.getList("list")));
                adapter.notifyDataSetChanged();
            }
        });
    }

    private class RecordAdapter extends MapListAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated only when no view is offered for reuse; a reused cell has both fields
                // overwritten below.
                convertView = View.inflate(ctx, R.layout.act_frag_market_item, null);
            }
            // Reads the record at this position; its num picks the drawable by name, so num 3
            // gives market_item_3, and its status is shown as text.
            HashMap<String, Object> record = items.get(position);
            ((ImageView) convertView.findViewById(R.id.image)).setImageResource(getResources().getIdentifier(
                    "market_item_" + record.get("num"), "drawable", ctx.getPackageName()));
            ((TextView) convertView.findViewById(R.id.status)).setText(String.valueOf(record.get("status")));
            return convertView;
        }
    }
}

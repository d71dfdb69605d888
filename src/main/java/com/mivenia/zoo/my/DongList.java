/*
 * Lists the user's contribution records in a pull-to-refresh list, loading 20 rows per page by
 * offset from "user/getdonglist". Each response is staged in rawItems. A message then goes to a
 * main-thread handler, code 1 for the first page or 2 for later pages. handleLoadResult either
 * replaces the rows in itemList or appends to them, then stops the matching refresh or load-more
 * animation. The adapter holds itemList itself, so every change is followed by
 * notifyDataSetChanged.
 */
package com.mivenia.zoo.my;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.widget.MyListView;

import app.network.http.callback.JsonCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class DongList extends ConnectionManager {

    /**
     * Static, so one value is shared by every instance. The network callback sets it true before
     * each message and the handler sets it false after handling one. handleLoadResult ignores a
     * message that arrives while it is false.
     */
    private static boolean firstLoad = true;
    private LinearLayout lineMoney;
    private LinearLayout xList;
    public ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

    private MyListView listView;
    private ShouruAdapter adapter;
    private XRefreshView refreshView;
    private String tabMode = "index";
    private String sortType = "score";
    private int position = -1;

    /**
     * Built with Handler's default constructor while the activity is created on the main thread,
     * so handleMessage runs there and may touch views.
     */
    private final DonationHandler handler = new DonationHandler(this);

    public static class DonationHandler extends Handler {
        /**
         * The weak reference keeps queued messages from holding the activity. A message that
         * arrives after the activity is collected is dropped.
         */
        private final WeakReference<DongList> reference;

        public DonationHandler(DongList list) {
            reference = new WeakReference<>(list);
        }

        @Override
        public void handleMessage(Message msg) {
            DongList list = reference.get();
            if (list != null) {
                // Both codes take the same call. handleLoadResult itself tells replace (1) from
                // append (2).
                if (msg.what == 1) {
                    list.handleLoadResult(msg, firstLoad);
                    firstLoad = false;
                } else if (msg.what == 2) {
                    list.handleLoadResult(msg, firstLoad);
                    firstLoad = false;
                }
            }
        }
    }

    /**
     * sortType goes to the server as "type". Paging is by row offset, not page number.
     */
    private void requestDonationList(String sortType) {
        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("type").value(sortType);
            stringer.key("limit").value(pageSize);
            stringer.key("offset").value(pageIndex);
            stringer.endObject();
            this.postJsonRequest(stringer.toString(), "user/getdonglist", new JsonCallback() {
                public void onResponse(final JsonMap result, Exception error) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // 清空加载缓存数据
                    rawItems.clear();
                    // Replaces the staging list with the newly parsed rows. handleLoadResult moves
                    // them into itemList and clears it again.
                    rawItems = jsonListToMaps(result.getList("list"));
                    firstLoad = true;
                    // pageIndex at reply time picks the mode. Example: after a refresh it is 0, so
                    // code 1 replaces the list. After one load-more it is 20, so code 2 appends.
                    if (pageIndex == 0) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    public void handleLoadResult(Message msg, boolean loadEnabled) {
        if (msg.what == 1 && loadEnabled) {
            // Clear then addAll copies the rows into the list the adapter already holds, instead
            // of handing it the staging list.
            itemList.clear();
            itemList.addAll(rawItems);
            adapter.setItems(itemList);
            adapter.notifyDataSetChanged();
            rawItems.clear();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            refreshView.stopRefresh();
        } else if (msg.what == 2 && loadEnabled) {
            int page = 0;
            // A non-empty page is appended and the staging list emptied. An empty page leaves the
            // rows unchanged and only ends the load-more footer.
            if (rawItems.size() != 0) {
                page = rawItems.size();
                itemList.addAll(rawItems);
                rawItems.clear();
                adapter.setItems(itemList);
                adapter.notifyDataSetChanged();
            } else {
                adapter.setItems(itemList);
                adapter.notifyDataSetChanged();
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            refreshView.stopLoadMore();
        }
    }

    private void initViews() {
        this.lineMoney = (LinearLayout) this.findViewById(R.id.line_money);
        this.xList = (LinearLayout) this.findViewById(R.id.xlist);
        TextView title = (TextView) this.findViewById(R.id.header_title);
        title.setText("贡献明细");
        Button leftBtn = (Button) this.findViewById(R.id.header_left_btn);
        leftBtn.setVisibility(View.VISIBLE);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        listView = (MyListView) this.findViewById(R.id.listview);
        adapter = new ShouruAdapter(this);

        listView.setDivider(null);
        listView.setAdapter(adapter);

        refreshView = (XRefreshView) findViewById(R.id.custom_view);
        refreshView.setPullLoadEnable(true);
        refreshView.setPinnedTime(500);
        refreshView.setAutoLoadMore(false);
        refreshView.setMoveForHorizontal(true);
        refreshView.setScrollBackDuration(300);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean pullToRefresh) {
                // A refresh rewinds to offset 0 and restores a page size of 20, so the reply is
                // treated as the first page.
                pageIndex = 0;
                pageSize = 20;
                requestDonationList(sortType);
            }

            @Override
            public void onLoadMore(boolean pullToRefresh) {
                // Offsets advance by the fixed step of 20. Example: 0 becomes 20, then 40, while
                // the limit stays 20.
                pageIndex = pageIndex + 20;
                requestDonationList(sortType);
            }
        });

        // The first request uses whatever pageIndex and pageSize the base class holds, since only
        // a refresh sets them to 0 and 20.
        requestDonationList(this.sortType);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        this.setContentView(R.layout.act_my_dong_list);

        this.initViews();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class ShouruAdapter extends BaseAdapter {

        public ArrayList<HashMap<String, Object>> items;
        private LayoutInflater inflater;
        public Context context;

        private String filter;

        public ShouruAdapter(Context c) {
            context = c;
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Keeps a reference, not a copy. Changes made to the passed list show up here after
         * notifyDataSetChanged.
         */
        public void setItems(ArrayList<HashMap<String, Object>> i) {
            this.items = i;
        }

        public void setFilter(String f) {
            filter = f;
        }

        @Override
        public int getCount() {
            // Before the first setItems the list is null, so the view shows no rows.
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View v, ViewGroup parent) {

            HashMap<String, Object> item = items.get(index);
            // A recycled row view is reused and only inflated when none is offered.
            if (v == null) {
                v = inflater.inflate(R.layout.act_my_shouru_item, null);
            }
            TextView name = (TextView) v.findViewById(R.id.name);
            TextView desc = (TextView) v.findViewById(R.id.desc);
            TextView money = (TextView) v.findViewById(R.id.money);

            // Each row must have a "status" entry whose text parses as an int, or this line
            // throws.
            int status = Integer.valueOf(item.get("status").toString());

            name.setText(item.get("name") + "");
            desc.setText(item.get("tdate") + "");

            // Shows "type" directly followed by "num" with no separator. "num" must be present,
            // since toString is called on it.
            money.setText(item.get("type") + item.get("num").toString());


            // Tags the row view with its position in the list.
            v.setTag(index);
            return v;
        }

        public class ViewHolder {
            public ImageView icon;
        }
    }
}

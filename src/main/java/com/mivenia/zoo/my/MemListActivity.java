/*
 * Shows a paged list of user rows (nickname, reg_time, status, avatar) for one of two categories,
 * with two counters above it. loadList posts stype, limit and offset as JSON, and its callback
 * sends a copy of the parsed rows to a Handler as message 1 for a first page or 2 for a later one.
 * The handler puts that copy in pendingList, and handleResult moves it into dataList, which the
 * adapter shares, then stops the refresh or load-more animation. Pull-down, load-more and the two
 * tabs each reset or advance offset and call loadList again, and firstLoad decides whether
 * handleResult acts.
 */
package com.mivenia.zoo.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XScrollView;
import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.tools.RoundedImageView;
import com.mivenia.zoo.widget.MyListView;

import app.network.http.callback.JsonCallback;
import common.base.app.ImageLoader;
import lib.sdk.core.model.UserSession;
import lib.zoo.app.ui.swipe.SwipeManagerSecond;
import core.common.base.cache.DataStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class MemListActivity extends ConnectionManager {

    public DataStore tracker;
    public UserSession helper;

    /**
     * Row offset of the next request. onLoadMore adds 20, while onRefresh and the tabs reset it to
     * 0. A value of 0 makes the reply go out as message 1, which replaces the list.
     */
    public int offset = 0;
    /**
     * Rows on screen. After handleResult the adapter holds this same list, so changes to it appear
     * only after notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();;
    /**
     * Rows of the latest reply. The callback fills it and sends a copy, then the handler replaces
     * it with that copy and handleResult empties it after merging.
     */
    public ArrayList<HashMap<String, Object>> pendingList = new ArrayList<HashMap<String, Object>>();;

    private TextView menuOne;
    private TextView menuTwo;
    private MyListView listView;
    private MemListAdapter adapter;
    private XRefreshView refreshView;
    private XScrollView scrollView;
    private HashMap<String, Object> params = new HashMap<String, Object>();
    /**
     * Value sent as stype. The tabs switch it between "sso1" and "sso2", and refresh and load-more
     * reuse it.
     */
    private String type = "sso1";
    /**
     * Holds the activity only weakly, so a queued message does not keep a finished activity alive.
     * Messages that arrive after the activity is gone are dropped.
     */
    private final MemListHandler handler = new MemListHandler(this);

    /**
     * Each response sets it, and the handler clears it once no other response's message waits.
     */
    private boolean firstLoad = true;

    /**
     * Requests one page using the current pageSize and offset, for example
     * {"stype":"sso1","limit":20,"offset":40} for the third page. If building the JSON throws, the
     * error is printed and no request is sent.
     */
    private void loadList(String stype) {
        try {
            JSONStringer ph = new JSONStringer();
            ph.object();
            ph.key("stype").value(stype);
            ph.key("limit").value(pageSize);
            ph.key("offset").value(offset);
            ph.endObject();

            String url = "User/getTuanList";
            postJsonRequest(ph.toString(), url, new JsonCallback() {
                @Override
                public void onResponse(JsonMap json, Exception e) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // A failed request keeps the list and the page it shows.
                    if (e != null) {
                        refreshView.stopRefresh();
                        refreshView.stopLoadMore();
                        // Undoes the load-more step. A failed request for offset 40 puts it back
                        // to 20, so the next load-more asks for 40 again, while a failed first
                        // page stays at 0.
                        if (offset > 0) offset -= 20;
                        return;
                    }
                    try {
                        // Clearing first means a reply without the counters sends an empty page:
                        // message 1 then empties the list and message 2 appends nothing.
                        pendingList.clear();
                        final String numTuan = json.getString("num_tuan");
                        final String numActive = json.getString("num_active");
                        pendingList = jsonListToMaps(json.getList("list"));

                        // runOnUiThread runs the block at once when already on the main thread and
                        // posts it otherwise, so the counter views are only touched there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView num_tuan = (TextView) findViewById(R.id.num_tuan);
                                num_tuan.setText("" + numTuan);
                                TextView num_active = (TextView) findViewById(R.id.num_active);
                                num_active.setText("" + numActive);
                            }
                        });
                    } catch (Exception error) {
                        error.printStackTrace();
                    }

                    firstLoad = true;
                    // 1 replaces the list with the first page, 2 appends a further page
                    if (offset == 0) {
                        // The copy keeps the message's rows apart from pendingList, which the next
                        // reply clears and reassigns.
                        handler.obtainMessage(1, new ArrayList<>(pendingList)).sendToTarget();
                    } else {
                        handler.obtainMessage(2, new ArrayList<>(pendingList)).sendToTarget();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ee) {
        }
    }

    /**
     * Wires the header, list, pull-to-refresh and tabs, then starts the first load. loadList runs
     * before the tab views are looked up. This works because the reply path touches only
     * refreshView, adapter and the counter views, and all of these are ready by then.
     */
    private void initView() {
        TextView titleView = (TextView) findViewById(R.id.header_title);
        // The title is a fixed prefix followed by the team name read from UserSession.instance.
        titleView.setText("我的团队:" + UserSession.instance.getTeamName());

        Button headerLeftBtn = (Button) findViewById(R.id.header_left_btn);
        headerLeftBtn.setVisibility(View.VISIBLE);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView = (MyListView) findViewById(R.id.listview);
        adapter = new MemListAdapter(context);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any open swipe menu is closed as soon as the user starts dragging the list.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    SwipeManagerSecond.getInstance().closeOpenLayout();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        refreshView = (XRefreshView) findViewById(R.id.custom_view);
        // Pull-up loading is enabled, but with auto-load off it fires only from the user's
        // gesture.
        refreshView.setPullLoadEnable(true);
        refreshView.setPinnedTime(500);
        // 设置是否可以自动加载
        refreshView.setAutoLoadMore(false);
        refreshView.setMoveForHorizontal(true);
        refreshView.setScrollBackDuration(300);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull-down always restarts at the first page, so its reply arrives as message 1
                // and replaces dataList.
                offset = 0;
                pageSize = 20;
                loadList(type);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Advances by one page. With pageSize 20 the requests tile without overlap: 0, 20,
                // 40.
                offset += 20;
                loadList(type);
            }
        });
        // Tapping the refresh container also closes any open swipe menu.
        refreshView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SwipeManagerSecond.getInstance().closeOpenLayout();
            }
        });

        // The first load uses 20 rows.
        pageSize = 20;
        loadList(type);

        menuOne = (TextView) findViewById(R.id.menu1);
        menuTwo = (TextView) findViewById(R.id.menu2);
        menuOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "sso1";
                menuOne.setTextColor(Color.parseColor("#0d8028"));
                menuTwo.setTextColor(Color.parseColor("#999999"));
                // Setting null data and re-attaching the adapter blanks the list at once, before
                // the other tab's first page arrives. dataList itself is replaced when that page
                // lands as message 1.
                adapter.setData(null);
                listView.setAdapter(adapter);
                offset = 0;
                pageSize = 20;

                loadList(type);
            }
        });
        menuTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reset as the first tab, but for "sso2" and with the two text colours
                // swapped.
                type = "sso2";
                menuOne.setTextColor(Color.parseColor("#999999"));
                menuTwo.setTextColor(Color.parseColor("#0d8028"));
                adapter.setData(null);
                listView.setAdapter(adapter);
                offset = 0;
                pageSize = 20;

                loadList(type);
            }
        });
    }

    /**
     * Applies the page the handler has just stored in pendingList. Message 1 replaces dataList and
     * ends the pull-down animation, and message 2 appends and ends load-more. For example, 20 rows
     * plus a message 2 with 20 rows gives 40, and an empty message 2 leaves 20 and only refreshes
     * the adapter. While firstLoad is false the message is ignored and no animation is stopped.
     */
    public void handleResult(Message msg, boolean firstLoad) {
        switch (msg.what) {
            case 1:
                if (firstLoad) {
                    dataList.clear();
                    dataList.addAll(pendingList);
                    adapter.setData(dataList);
                    adapter.notifyDataSetChanged();
                    pendingList.clear();
                    refreshView.stopRefresh();
                }
                break;
            case 2:
                if (firstLoad) {
                    if (pendingList.size() != 0) {
                        dataList.addAll(pendingList);
                        pendingList.clear();
                        adapter.setData(dataList);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setData(dataList);
                        adapter.notifyDataSetChanged();
                    }
                    refreshView.stopLoadMore();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(
                Color.parseColor("#3F0031"),
                MemListActivity.this
        );
        setContentView(R.layout.act_my_mem_list);


        // Reads an optional serializable "info" extra into params. Without it, params stays an
        // empty map.
        Intent intent = getIntent();
        Bundle data;
        if (!intent.equals(null)) {
            data = intent.getExtras();
            if (data != null && data.containsKey("info")) {
                params = (HashMap<String, Object>) data.getSerializable("info");
            }
        }

        initView();
    }

    /**
     * Static nested class, so its only link to the activity is the weak reference.
     */
    public static class MemListHandler extends Handler {
        private final WeakReference<MemListActivity> activityRef;

        public MemListHandler(MemListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MemListActivity activity = activityRef.get();
            if (activity != null) {
                // Each message brings its own response's rows; the flag stays set while another
                // response's message waits.
                if (msg.obj != null) activity.pendingList = (ArrayList<HashMap<String, Object>>) msg.obj;
                activity.handleResult(msg, activity.firstLoad);
                activity.firstLoad = hasMessages(1) || hasMessages(2);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds dataList rows to list items. getCount treats null data as empty, which the tabs use to
     * blank the list. Every row map must hold non-null "avator", "nickname", "reg_time" and
     * "status", since each is read through toString().
     */
    public class MemListAdapter extends BaseAdapter {
        private Context context;
        public ArrayList<HashMap<String, Object>> items;

        public MemListAdapter(Context context) {
            this.context = context;
            this.items = this.items;
        }
        public void setData(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items == null) return 0;
            return items.size();
        }
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        public class ViewHolder {
            public ImageView imageView;

            private ViewHolder() {
            }
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup viewGroup) {
            // A row is inflated only when no recycled view is passed in. A recycled view keeps its
            // old content until the fields below overwrite it.
            if (v == null) {
                v = View.inflate(context, R.layout.act_my_mem_list_item, null);
            }

            final HashMap<String, Object> item = items.get(position);

            TextView nickname = (TextView) v.findViewById(R.id.realname);
            TextView content = (TextView) v.findViewById(R.id.reg_time);
            TextView statusName = (TextView) v.findViewById(R.id.status_name);
            RoundedImageView avator = (RoundedImageView) v.findViewById(R.id.avator);

            // Only values longer than 8 characters are loaded. A shorter or empty avatar shows
            // the placeholder, not the recycled row's image.
            if (!item.get("avator").toString().equals("")
                    && item.get("avator").toString().length() > 8) {
                ImageLoader.withContext(context)
                        .load(item.get("avator").toString())
                        .placeholder(R.mipmap.ic_launcher)
                        .into(avator);
            } else {
                ImageLoader.withContext(context).load(R.mipmap.ic_launcher).into(avator);
            }

            // The text fields are always overwritten, so a recycled row never shows the previous
            // user's values.
            nickname.setText("" + item.get("nickname").toString());
            content.setText("" + item.get("reg_time").toString());
            statusName.setText("" + item.get("status").toString());

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            return v;
        }
    };
}

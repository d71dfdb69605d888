/*
 * Shows a paged list of the user's own articles, requested from "Article/getlist" with ismy set to
 * "yes". Each reply's rows are copied into a message for a Handler, 1 for the first page and 2 for
 * a later one. The handler stores the copy in pendingList, and handleResult moves it into
 * dataList, which the adapter shares. Pull-down resets offset to 0, load-more adds 20, and a
 * failed request undoes that step. Each row shows author, text, date, an avatar and up to three
 * images parsed from a "|"-joined string.
 */
package com.mivenia.zoo.my;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XScrollView;
import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.widget.MyListView;

import app.network.http.callback.JsonCallback;
import common.base.app.ImageLoader;
import lib.sdk.core.model.UserSession;
import lib.zoo.app.ui.swipe.SwipeManagerSecond;
import core.common.base.cache.DataStore;
import shared.app.base.util.DialogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class MyFabu extends ConnectionManager {

    public DataStore tracker;
    public UserSession helper;

    /**
     * Row offset of the next request. At 0 the reply replaces the list; any other value makes it
     * append.
     */
    public int offset = 0;
    /**
     * Rows on screen. handleResult passes this same list to the adapter, so later changes show
     * after notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();;
    /**
     * Rows of the newest reply before they are merged. The handler overwrites it with the
     * message's own copy.
     */
    public ArrayList<HashMap<String, Object>> pendingList = new ArrayList<HashMap<String, Object>>();;

    private MyListView listView;
    private MyFabuAdapter adapter;
    private XRefreshView refreshView;
    private XScrollView scrollView;

    /**
     * Holds the activity only weakly, so pending messages do not keep it alive, and messages for a
     * gone activity are dropped.
     */
    private final MyFabuHandler handler = new MyFabuHandler(this);

    /**
     * Set by each reply before its message is sent and recomputed by the handler after each
     * message. handleResult does nothing while it is false.
     */
    private boolean firstLoad = true;

    /**
     * Requests one page with the current pageSize and offset, for example
     * {"limit":20,"offset":20,"ismy":"yes"} for the second page. If building the JSON throws, the
     * error is printed and nothing is sent.
     */
    private void loadArticles() {
        try {
            JSONStringer ph = new JSONStringer();
            ph.object();
            ph.key("limit").value(pageSize);
            ph.key("offset").value(offset);
            ph.key("ismy").value("yes");
            ph.endObject();

            String url = "Article/getlist";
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
                        // A failed load-more from offset 20 returns it to 0, so the next attempt
                        // asks for the same page again.
                        if (offset > 0) offset -= 20;
                        return;
                    }
                    try {
                        // Clearing first means an unreadable reply still sends a message with no
                        // rows, so a failed first page empties the list.
                        pendingList.clear();
                        pendingList = jsonListToMaps(json.getList("list"));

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
     * Closes open dialogs through DialogUtil, sets up the header, list and pull-to-refresh, then
     * loads the first page. refreshView and adapter are assigned before loadArticles because the
     * reply path uses both.
     */
    private void initView() {
        DialogUtil.dismissAll();

        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText("我的发布");

        Button headerLeftBtn = (Button) findViewById(R.id.header_left_btn);
        headerLeftBtn.setVisibility(View.VISIBLE);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView headerRightImg = (ImageView) findViewById(R.id.header_right_img);
        headerRightImg.setVisibility(View.VISIBLE);
        headerRightImg.setImageResource(R.drawable.top_right_add);
        headerRightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        listView = (MyListView) findViewById(R.id.listview);
        adapter = new MyFabuAdapter(context);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a drag on the list closes any open swipe menu.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    SwipeManagerSecond.getInstance().closeOpenLayout();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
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
                // A pull-down goes back to offset 0 with 20 rows, so its reply arrives as message
                // 1 and replaces the list.
                offset = 0;
                pageSize = 20;
                loadArticles();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Fixed step of 20, which must match pageSize for pages to line up.
                offset += 20;
                loadArticles();
            }
        });
        // Tapping the refresh container also closes an open swipe menu.
        refreshView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SwipeManagerSecond.getInstance().closeOpenLayout();
            }
        });


        // The initial load always starts at the first page with 20 rows.
        offset = 0;
        pageSize = 20;
        loadArticles();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_my_goods_list);

        initView();
    }

    /**
     * Merges the page the handler just stored. Message 1 replaces dataList and stops the pull-down
     * animation; message 2 appends a non-empty page and stops load-more. An empty later page
     * leaves dataList and the adapter untouched, so 40 rows stay 40. While firstLoad is false
     * neither branch runs.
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
                    }
                    refreshView.stopLoadMore();
                }
                break;
        }
    }

    /**
     * Static nested class, so its only link to the activity is the weak reference.
     */
    public static class MyFabuHandler extends Handler {
        private final WeakReference<MyFabu> activityRef;

        public MyFabuHandler(MyFabu activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyFabu activity = activityRef.get();
            if (activity != null) {
                // Each message brings its own reply's rows; the flag stays set while another
                // reply's message waits.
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
     * Binds dataList rows to list items, and getCount returns 0 until setData supplies a list.
     * "avator" and "images" must be non-null in every row because they are read with toString().
     * The other text fields show "null" when missing.
     */
    public class MyFabuAdapter extends BaseAdapter {
        private Context context;
        public ArrayList<HashMap<String, Object>> items;


        public MyFabuAdapter(Context context) {
            this.context = context;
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

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup viewGroup) {
            // A recycled view is reused as is, so every view below is either overwritten or
            // cleared.
            if (v == null) {
                v = View.inflate(context, R.layout.act_frag_fabu_list_item, null);
            }

            final HashMap<String, Object> item = items.get(position);

            TextView nickname = (TextView) v.findViewById(R.id.nickname);
            TextView content = (TextView) v.findViewById(R.id.content);
            ImageView avator = (ImageView) v.findViewById(R.id.avator);
            ImageView image1 = (ImageView) v.findViewById(R.id.image1);
            ImageView image2 = (ImageView) v.findViewById(R.id.image2);
            ImageView image3 = (ImageView) v.findViewById(R.id.image3);
            TextView tdate = (TextView) v.findViewById(R.id.tdate);

            nickname.setText("" + item.get("nickname"));
            content.setText("" + item.get("content"));
            tdate.setText("" + item.get("tdate"));

            // The avatar has no placeholder; the load replaces whatever image the recycled row
            // showed.
            ImageLoader.withContext(context)
                    .load(item.get("avator").toString())
                    .into(avator);
            String[] imgs;
            // "a|b|c" fills up to three thumbnails at 400x300. Extra entries are ignored, and
            // slots without an entry are emptied.
            ImageLoader.withContext(context).clear(image1);
            ImageLoader.withContext(context).clear(image2);
            ImageLoader.withContext(context).clear(image3);
            if (item.get("images").toString().contains("|")) { //图片用|号相连
                // split drops trailing empty entries, so "a.jpg|" gives just {"a.jpg"} and fills
                // only the first slot. "a.jpg|b.jpg" fills two slots and leaves the third cleared.
                imgs = item.get("images").toString().split("\\|");
                ImageLoader.withContext(context)
                        .load(imgs[0])
                        .override(400, 300)
                        .into(image1);
                if (imgs.length > 1) {
                    ImageLoader.withContext(context)
                            .load(imgs[1])
                            .override(400, 300)
                            .into(image2);
                }
                if (imgs.length > 2) {
                    ImageLoader.withContext(context)
                            .load(imgs[2])
                            .override(400, 300)
                            .into(image3);
                }
            } else {
                // A single path with no "|" is loaded at full size into the first slot; an empty
                // value leaves all slots empty.
                if (!item.get("images").toString().equals("")) {
                    ImageLoader.withContext(context)
                            .load(item.get("images").toString())
                            .into(image1);

                }
            }

            // Tags the row view with the position it now shows.
            v.setTag(position);
            return v;
        }
    }

    ;
}

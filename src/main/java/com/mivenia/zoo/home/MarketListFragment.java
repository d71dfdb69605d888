/*
 * Shows a grid of trade rows fetched page by page from Trade/jylist and opens a row's order detail
 * in WebappX. initDatas posts limit, offset, cid and search. Its callback stores the page in
 * dataListTmp and sends message 1 when the request went out at offset 0, or message 2 otherwise.
 * MarketListHandler passes that message to flushDataList, which replaces or appends dataList and
 * ends the XRefreshView refresh or load. The menu and search buttons set cid and search and
 * restart at offset 0, pull-to-refresh restarts at offset 0, and load more advances offset by 20.
 */
package com.mivenia.zoo.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.Fragment.AbstractSimpleLazyLifeCycleFragment;
import com.mivenia.zoo.R;
import com.mivenia.zoo.WebappX;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.widget.MyGridView;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import app.network.http.callback.JsonCallback;
import lib.sdk.core.LoadingDialog2;
import d.z.a.n.MessageEvent;
import lib.sdk.core.model.UserSession;
import core.common.base.cache.DataStore;
import d.z.a.z.ToastUtil2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MarketListFragment extends AbstractSimpleLazyLifeCycleFragment {

    private Context ctx;
    public LoadingDialog2 hud;
    public DataStore mcache;
    public UserSession userBean;
    /**
     * initView sets limit to 20 before the first request, which matches the 20 that load more adds
     * to offset.
     */
    public int limit = 10;
    public int offset = 0;
    /**
     * Set to 1 or 2 by a menu tap and to 0 by a search; it stays -1 for the load made in initView.
     */
    public int cid = -1;
    /**
     * Sent as the search key; initView sets it to "" and only the search button puts typed text in
     * it.
     */
    private String search;
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> mod_list = new ArrayList<>();
    /**
     * Static, so every MarketListFragment shares one ConnectionManager.
     */
    private static ConnectionManager connectionManager = new ConnectionManager();
    private View mBaseView;
    private  MyGridView mListView;
    private LoadingDialog loadingDialog;
    /**
     * Set to true per response and cleared by the first handled message.
     */
    private boolean firstLoad = true;
    private MarketListAdapter mAdapter;
    private XRefreshView xRefreshView;

    /**
     * Holds the list it is given by reference; flushDataList passes dataList itself, so the grid
     * sees later changes to it once notifyDataSetChanged is called.
     */
    public class MarketListAdapter extends BaseAdapter {

        public ArrayList<HashMap<String, Object>> items;
        private Context context;

        public void setItems(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        public MarketListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reports zero rows until setItems has been called.
            if (items == null) return 0;
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow row order rather than row content.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses convertView when the grid offers one and inflates act_frag_market_item
                // only for new cells.
                convertView = View.inflate(context, R.layout.act_frag_market_item, null);
            }
            HashMap<String, Object> item = items.get(position);

            ItemViewHolder holder = new ItemViewHolder(convertView);
            //根据宽度计算个高度
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Three images fit across with 40 pixels of side margin and 20 per cell; on a
            // 1080-pixel screen the width is (1080 - 40) / 3 - 20 = 326, and the height is 326 *
            // 1123 / 775 = 472 after integer division.
            layoutParams.width = (width - 40) / 3 - 20;
            layoutParams.height = layoutParams.width * 1123 / 775;
            holder.imageView.setLayoutParams(layoutParams);

            // num is parsed from its string form, so it must be a whole number. Only the nine
            // values below pick a drawable; for any other value the cell keeps the image set
            // earlier on it or in the layout.
            int num = Integer.valueOf(item.get("num").toString());
            if(num == 1) {
                holder.imageView.setImageResource(R.drawable.market_item_1);
            } else if (num == 5) {
                holder.imageView.setImageResource(R.drawable.market_item_5);
            } else if (num == 9) {
                holder.imageView.setImageResource(R.drawable.market_item_9);
            } else if (num == 10) {
                holder.imageView.setImageResource(R.drawable.market_item_10);
            } else if (num == 30) {
                holder.imageView.setImageResource(R.drawable.market_item_30);
            } else if (num == 50) {
                holder.imageView.setImageResource(R.drawable.market_item_50);
            } else if (num == 100) {
                holder.imageView.setImageResource(R.drawable.market_item_100);
            } else if (num == 300) {
                holder.imageView.setImageResource(R.drawable.market_item_300);
            } else if (num == 500) {
                holder.imageView.setImageResource(R.drawable.market_item_500);
            }
            return convertView;
        }

        public class ItemViewHolder {

            /**
             * Returns the holder cached in the view's tag, creating and tagging one on first use.
             */
            public ItemViewHolder holderOf(View view) {
                ItemViewHolder holder = (ItemViewHolder) view.getTag();
                if (holder == null) {
                    holder = new ItemViewHolder(view);
                    view.setTag(holder);
                }
                return holder;
            }

            private LinearLayout bottomLayout;
            private ImageView imageView;
            private TextView titleView;
            private TextView subtitleView;
            private TextView priceView;
            private TextView countView;
            private LinearLayout leftLayout, rightLayout;
            public ItemViewHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.image);
            }
        }
    }

    /**
     * Reads the row's game map and parses its wgt_version as an int, and parses the cached value
     * too when the cache holds version_<wgtName>. A non-numeric value in either place throws
     * NumberFormatException.
     */
    private void click_game(int position) {
        HashMap<String, Object> item = dataList.get(position);
        HashMap<String, Object> gameInfo = (HashMap<String, Object>) item.get("game");
        String wgtName = gameInfo.get("wgtName").toString();
        int version = Integer.parseInt(gameInfo.get("wgt_version").toString());
        String wgt_version = mcache.getString("version_" + wgtName);
        if (wgt_version != null) {
            int cacheVersion = Integer.parseInt(wgt_version);
        }
    }

    /**
     * Created along with the fragment, so messages run on the looper of the thread that
     * constructed it.
     */
    private final MarketListHandler mHandler = new MarketListHandler(this);

    /**
     * An inner class, so it reads and writes the outer firstLoad and loadingDialog directly; the
     * weak reference is used only for the list refresh.
     */
    public class MarketListHandler extends Handler {
        private final WeakReference<MarketListFragment> fragmentRef;

        public MarketListHandler(MarketListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 3 carries a grid position in obj; the handler closes loadingDialog, which
            // initView creates, and hands the position to click_game.
            if (msg.what == 3) {
                loadingDialog.close();
                int position = Integer.parseInt(msg.obj.toString());
                click_game(position);
            } else {
                MarketListFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    // firstLoad is passed and then cleared, so only the first message after each
                    // response updates the grid.
                    fragment.flushDataList(msg, firstLoad);
                    firstLoad = false;
                }
            }
        }
    }

    /**
     * Opens WebappX at the cached web_file_path plus "#/" plus the route, with is_first=1 appended
     * after "&".
     */
    private void goUni(String url) {
        // For example, the route pages/trade/order_detail?id=7&skey=K becomes
        // <web_file_path>#/pages/trade/order_detail?id=7&skey=K&is_first=1.
        String weburl = mcache.getString("web_file_path") + "#/" + url + "&is_first=1";
        Intent intent = new Intent(getActivity(), WebappX.class);
        intent.putExtra("url", weburl);
        startActivity(intent);
    }

    private void initDatas() {
        // Each call shows a new dialog and stores it in hud so the callback can dismiss it.
        hud = LoadingDialog2.show(ctx, "正在查询，请稍后……", true, true, null);
        try{
            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer.object();
            jsonStringer.key("limit").value(limit);
            jsonStringer.key("offset").value(offset);
            jsonStringer.key("cid").value(cid);
            jsonStringer.key("search").value(search);
            jsonStringer.endObject();
            // Captured when the request is sent, because a load more started before this response
            // arrives moves offset, for example from 0 to 20.
            final int requestOffset = offset;
            connectionManager.postJsonRequest(jsonStringer.toString(), "Trade/jylist", new JsonCallback() {
                @Override
                public void onResponse(JsonMap jsonMap, Exception e) {
                    // Dismissed before the result is checked, so the dialog closes on both success
                    // and failure.
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }
                    // A failed request keeps the grid. When the response has no list, the exception
                    // is caught, dataListTmp stays empty and a message is still sent.
                    if (e != null) {
                        // Both are ended because the callback cannot tell whether a refresh or a
                        // load more started the request.
                        xRefreshView.stopRefresh();
                        xRefreshView.stopLoadMore();
                        return;
                    }
                    try {
                        dataListTmp.clear();
                        dataListTmp = connectionManager.jsonListToMaps(jsonMap.getList("list"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    //加载标志
                    firstLoad = true;
                    // The offset the request was sent with decides between replace and append.
                    if (requestOffset == 0) {
                        mHandler.sendEmptyMessage(1);
                    } else {
                        mHandler.sendEmptyMessage(2);
                    }
                }
            });
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        } catch (Exception exception) {
        }
    }

    /**
     * Resets both menu labels to #333333 and both underlines to white before a click highlights
     * one of them in red.
     */
    private void initMenuTxt() {
        TextView menuTxt = (TextView) mBaseView.findViewById(R.id.menu1);
        menuTxt.setTextColor(Color.parseColor("#333333"));
        TextView addTxt = (TextView) mBaseView.findViewById(R.id.menu2);
        addTxt.setTextColor(Color.parseColor("#333333"));
        mBaseView.findViewById(R.id.line_001).setBackgroundColor(Color.parseColor("#FFFFFF"));
        mBaseView.findViewById(R.id.line_002).setBackgroundColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * Stores type under "index" in the argument bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static MarketListFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("index", type);
        MarketListFragment fragment = new MarketListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Refresh (what 1) replaces the rows and ends the pull-refresh. Load more (what 2) appends the
     * rows and ends the load. Both do nothing when firstLoad is false.
     */
    public void flushDataList(Message msg, boolean firstLoad) {
        int num = msg.what;
        if (num == 1 && firstLoad) {
            dataList.clear();
            dataList.addAll(dataListTmp);
            // Hands the adapter dataList itself; notifyDataSetChanged then redraws the grid from
            // it.
            mAdapter.setItems(dataList);
            mAdapter.notifyDataSetChanged();
            dataListTmp.clear();
            xRefreshView.stopRefresh();
        } else if (num == 2 && firstLoad) {
            if (dataListTmp.size() != 0) {
                dataList.addAll(dataListTmp);
                dataListTmp.clear();
                mAdapter.setItems(dataList);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.setItems(dataList);
                mAdapter.notifyDataSetChanged();
            }
            // Ends the load-more footer whether or not the page had rows.
            xRefreshView.stopLoadMore();
        }
    }

    @Override
    public void initView(final View view) {
        search = "";
        mBaseView = view;
        // Each menu tap highlights its own label and underline, selects category 1 or 2, clears
        // the search and reloads from the first page.
        view.findViewById(R.id.menu1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMenuTxt();
                TextView menuTxt = (TextView) mBaseView.findViewById(R.id.menu1);
                menuTxt.setTextColor(Color.parseColor("#FF0000"));
                mBaseView.findViewById(R.id.line_001).setBackgroundColor(Color.parseColor("#FF0000"));
                cid = 1;
                offset = 0;
                search = "";
                initDatas();
            }
        });

        view.findViewById(R.id.menu2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMenuTxt();
                TextView addTxt = (TextView) mBaseView.findViewById(R.id.menu2);
                addTxt.setTextColor(Color.parseColor("#FF0000"));
                mBaseView.findViewById(R.id.line_002).setBackgroundColor(Color.parseColor("#FF0000"));
                cid = 2;
                offset = 0;
                search = "";
                initDatas();
            }
        });

        // A search sets cid to 0, starts from the first page and sends the typed text as it is, an
        // empty string included.
        view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cid = 0;
                offset = 0;
                EditText search_q = (EditText) mBaseView.findViewById(R.id.search_q);
                search = search_q.getText().toString();
                initDatas();
            }
        });

        mListView = (MyGridView) view.findViewById(R.id.listview);
        mAdapter = new MarketListAdapter(ctx);
        mListView.setAdapter(mAdapter);
        //自定义的XRefreshView
        xRefreshView = (XRefreshView) view.findViewById(R.id.custom_view);
        xRefreshView.setPullLoadEnable(true);
        //设置刷新完成以后，headerview停止时间
        xRefreshView.setPinnedTime(500);
        //禁止自动加载更多(在滑动到最底部不会自动触发加载事件)
        xRefreshView.setAutoLoadMore(false);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setScrollBackDuration(300);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isRefresh) {
                // A refresh goes back to the first page and sets the page size to 20.
                offset = 0;
                limit = 20;
                initDatas();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Advances by a fixed 20 to match the limit of 20, so offsets 0, 20 and 40 fetch
                // rows 1 to 20, 21 to 40 and 41 to 60.
                offset = offset + 20;
                initDatas();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail opens only when the cached need_login is exactly "no"; a missing
                // value or any other value shows the login toast.
                String need_login = mcache.getString("need_login");
                if("no".equals(need_login)) {
                    HashMap<String, Object> item = dataList.get(position);
                    String itemId = item.get("id").toString();
                    // Grid positions index dataList directly, because the adapter's items are that
                    // same list; the session key is taken from UserSession.instance.
                    goUni("pages/trade/order_detail?id=" + itemId + "&skey=" + UserSession.instance.getSkey());
                } else {
                    ToastUtil2.show(getActivity(), "请先登录才能查看");
                }
            }
        });
        // The first load runs once when the view is built, with limit 20 and the default cid of
        // -1.
        offset = 0;
        limit = 20;
        initDatas();
        // Created after the first request is sent; only message 3 in the handler closes it.
        loadingDialog = new LoadingDialog(ctx);
        loadingDialog.setTextSize(22.0F);
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        this.ctx = ctx;
        this.mcache = DataStore.getInstance(ctx);
        // Paired with unregister in onDetach, so events are only delivered while the fragment is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.act_frag_market_list;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent message) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    /**
     * Treats the whole item view as the ImageView, so the view passed in must be an ImageView or
     * the cast throws ClassCastException.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        public View selLine;
        public ImageView imageView;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView;
        }
    }
}

/*
 * Hosts the market screen: three tab buttons in the layout each swap a new MarketListFragment,
 * MarketFabuFragment or MarketRecordFragment into R.id.frag_main and give the clicked tab the
 * selected background. switchFragment keeps the shown child in currentFragment so the next switch
 * can remove it. Separately, initDatas posts limit, offset and cid to Game/messagelist, keeps the
 * notify blocks and stores the returned rows in dataListTmp. It then signals
 * MarketFragmentHandler, whose flushDataList moves those rows into dataList. The fragment
 * registers with the default EventBus on attach and unregisters on detach.
 */
package com.mivenia.zoo.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.Fragment.AbstractSimpleLazyLifeCycleFragment;
import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;

import app.network.http.callback.JsonCallback;
import lib.sdk.core.LoadingDialog2;
import d.z.a.n.MessageEvent;
import lib.sdk.core.model.UserSession;
import core.common.base.cache.DataStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MarketFragment extends AbstractSimpleLazyLifeCycleFragment {

    private Context ctx;
    public LoadingDialog2 hud;
    public DataStore mcache;
    private View mBaseView;
    public UserSession userBean;
    /**
     * Request parameters sent by initDatas; offset 0 makes the response replace dataList, and any
     * other value makes it append.
     */
    public int limit = 10;
    public int offset = 0;
    public String cid = "0";
    /**
     * Filled from the response's notify and notify2 maps, and null until a non-empty response
     * arrives.
     */
    private JsonMap notifyInfo = null;
    private JsonMap notifyInfo2 = null;
    /**
     * dataList holds the merged rows; dataListTmp holds only the latest page until flushDataList
     * moves it over and clears it.
     */
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<>();
    /**
     * Static, so every MarketFragment shares one ConnectionManager.
     */
    private static ConnectionManager connectionManager = new ConnectionManager();
    /**
     * Static, so the flag is shared by all instances: a response sets it true and the first
     * handled message clears it, so only that message merges rows.
     */
    private static boolean firstFlush = true;
    public Fragment currentFragment;

    /**
     * Created along with the fragment, so messages run on the looper of the thread that
     * constructed it.
     */
    private final MarketFragmentHandler mHandler = new MarketFragmentHandler(this);

    /**
     * Holds the fragment only weakly; if the fragment has been collected, the message is dropped
     * and firstFlush is left unchanged.
     */
    public static class MarketFragmentHandler extends Handler {
        private final WeakReference<MarketFragment> fragmentRef;

        public MarketFragmentHandler(MarketFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MarketFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // The flag is read before it is cleared, so a second message for the same response
                // sees false and merges nothing.
                fragment.flushDataList(msg, firstFlush);
                firstFlush = false;
            }
        }
    }

    private void initDatas() {
        try{
            // The body is an object with limit, offset and cid; with the defaults that is limit
            // 10, offset 0 and cid "0" sent as a string.
            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer.object();
            jsonStringer.key("limit").value(limit);
            jsonStringer.key("offset").value(offset);
            jsonStringer.key("cid").value(cid);
            jsonStringer.endObject();
            connectionManager.postJsonRequest(jsonStringer.toString(), "Game/messagelist", new JsonCallback() {
                @Override
                public void onResponse(JsonMap jsonMap, Exception e) {
                    if (e == null) {
                        // A failed request or an empty map sends no message, so dataList keeps its
                        // rows.
                        if (!jsonMap.isEmpty()) {
                            try {
                                dataListTmp.clear();
                                notifyInfo = jsonMap.getJsonMap("notify");
                                notifyInfo2 = jsonMap.getJsonMap("notify2");
                                // Replaces the reference with a new list. If a lookup above
                                // throws, dataListTmp stays cleared and the message below still
                                // goes out, so a first-page response then empties dataList.
                                dataListTmp = connectionManager.jsonListToMaps(jsonMap.getList("list"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            //加载标志
                            firstFlush = true;
                            // For example, offset 0 sends message 1 and dataList is replaced;
                            // offset 10 sends message 2 and the page is appended.
                            if (offset == 0) {
                                mHandler.sendEmptyMessage(1);
                            } else {
                                mHandler.sendEmptyMessage(2);
                            }
                        }
                    }
                }
            });
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        } catch (Exception exception) {
        }
        return;
    }

    /**
     * Stores type under "index" in the argument bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static MarketFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("index", type);
        MarketFragment fragment = new MarketFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the target inside R.id.frag_main and removes the current one. Each tab click passes a
     * new instance, so the isAdded branch only runs when the same instance is passed again.
     */
    private void switchFragment(Fragment targetFragment) {
        // Uses the activity's fragment manager rather than getChildFragmentManager(), so the
        // children belong to the activity.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (!targetFragment.isAdded()) {
            if (currentFragment == null) {
                transaction.add(R.id.frag_main, targetFragment).commit();
            } else {
                transaction.remove(currentFragment).add(R.id.frag_main, targetFragment).commit();
            }
        } else {
            transaction.hide(currentFragment).show(targetFragment).commit();
        }
        // Recorded so that the next switch removes or hides this fragment.
        currentFragment = targetFragment;
    }

    /**
     * What 1 replaces the list and what 2 appends to it. Both do nothing when firstLoad is false.
     */
    public void flushDataList(Message msg, boolean firstLoad) {
        int num = msg.what;
        if (num == 1 && firstLoad) {
            dataList.clear();
            dataList.addAll(dataListTmp);
            dataListTmp.clear();
        } else if (num == 2 && firstLoad) {
            if (dataListTmp.size() != 0) {
                dataList.addAll(dataListTmp);
                dataListTmp.clear();
            }
        }
    }

    @Override
    public void initView(final View view) {
        // Sizes the status bar spacer to getStatusBarHeight() by editing the layout params object
        // it already has.
        View statusBarView = view.findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        mBaseView = view;
        // Each tab handler builds a fresh child, then sets the clicked tab to a_market_menu_sel
        // and the other two to a_market_menu.
        view.findViewById(R.id.tab_001).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(MarketListFragment.newInstance(1));
                RelativeLayout tab_001 = (RelativeLayout) view.findViewById(R.id.tab_001);
                tab_001.setBackgroundResource(R.drawable.a_market_menu_sel);
                RelativeLayout tab_002 = (RelativeLayout) view.findViewById(R.id.tab_002);
                tab_002.setBackgroundResource(R.drawable.a_market_menu);
                RelativeLayout tab_003 = (RelativeLayout) view.findViewById(R.id.tab_003);
                tab_003.setBackgroundResource(R.drawable.a_market_menu);
            }
        });
        view.findViewById(R.id.tab_002).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(MarketFabuFragment.newInstance(2));
                RelativeLayout tab_001 = (RelativeLayout) view.findViewById(R.id.tab_001);
                tab_001.setBackgroundResource(R.drawable.a_market_menu);
                RelativeLayout tab_002 = (RelativeLayout) view.findViewById(R.id.tab_002);
                tab_002.setBackgroundResource(R.drawable.a_market_menu_sel);
                RelativeLayout tab_003 = (RelativeLayout) view.findViewById(R.id.tab_003);
                tab_003.setBackgroundResource(R.drawable.a_market_menu);
            }
        });
        view.findViewById(R.id.tab_003).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(MarketRecordFragment.newInstance(3));
                RelativeLayout tab_001 = (RelativeLayout) view.findViewById(R.id.tab_001);
                tab_001.setBackgroundResource(R.drawable.a_market_menu);
                RelativeLayout tab_002 = (RelativeLayout) view.findViewById(R.id.tab_002);
                tab_002.setBackgroundResource(R.drawable.a_market_menu);
                RelativeLayout tab_003 = (RelativeLayout) view.findViewById(R.id.tab_003);
                tab_003.setBackgroundResource(R.drawable.a_market_menu_sel);
            }
        });
        // Shows the MarketListFragment child when the view is built; the tab backgrounds keep
        // whatever the layout defines until a tab is clicked.
        switchFragment(MarketListFragment.newInstance(1));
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
        return R.layout.act_frag_market;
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
}

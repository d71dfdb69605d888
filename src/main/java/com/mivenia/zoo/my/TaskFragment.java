/*
 * Shows a task centre screen: it fetches the task list and reward counters from the server and
 * lets the user start a rewarded ad by tapping a task marked "go". Network callbacks write into
 * shared fields such as dataListDay, can_task and use_ad, then post message 1 or 2 to
 * MessageHandler, which calls flushDataList on the main thread to refresh the adapter. A tap on a
 * "go" task records the click, shows a loading dialog and asks AdManager for an ad. The ad
 * listener's reward callback opens a countdown popup whose timer calls getNum("ad") to fill in the
 * reward. A separate button downloads a wgt package, releases it through DCUniMPSDK and opens it
 * as a mini program.
 */
package com.mivenia.zoo.my;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.Fragment.AbstractSimpleLazyLifeCycleFragment;
import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.widget.MyListView;

import app.network.http.callback.JsonCallback;
import lib.sdk.core.LoadingDialog2;
import vendor.app.core.AdManager;
import lib.sdk.core.model.UserSession;
import vendor.app.core.listener.AdListener;
import core.common.base.cache.DataStore;
import common.base.app.helper.DownloadUtil;
import d.z.a.z.ToastUtil2;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Holds screen state shared by the network callbacks, the ad listener and the countdown timer.
 * Most flags are "yes"/"no" strings that the server or the tap handler set, and the rest of the
 * code compares them with equals.
 */
public class TaskFragment extends AbstractSimpleLazyLifeCycleFragment {

    /**
     * 上一次点击时间
     */
    private static long lastClickTime;
    private static final long MAX_TIME = 9000;
    /**
     * Time of the last accepted onAdComplete call, in milliseconds. It starts at 0, so the first
     * completion is always accepted.
     */
    private long lastFinishTime;

    private Context ctx;

    private View mView;
    private TaskListAdapter mAdapter;
    private MyListView mListView;

    public UserSession userBean;
    public DataStore mcache;

    /**
     * Static, so all instances share it. initShopData sets it to true before posting a list
     * message, and MessageHandler clears it after forwarding, so only the first message after a
     * fetch changes the list.
     */
    private static boolean firstLoad = true;

    /**
     * Paging values sent to Task/getinfo. onAttach resets them to offset 0 and limit 20, and an
     * offset of 0 makes the response post message 1 (replace) instead of 2 (append).
     */
    public int limit = 10;
    public int offset = 0;
    /**
     * dataList is the list the adapter shows. dataListTmp is appended to it on message 2 and
     * cleared after each refresh.
     */
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<>();

    public HashMap<String, Object> data_time = new HashMap<>();
    public HashMap<String, Object> hour_list = new HashMap<>();


    /**
     * Replaced wholesale by each Task/getinfo response. Item clicks index into this list by
     * position.
     */
    public ArrayList<HashMap<String, Object>> dataListDay = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> dataListTask = new ArrayList<>();

    private static ConnectionManager connectionManager = new ConnectionManager();


    /**
     * These server-controlled defaults stay until Task/getinfo overwrites them. use_ad picks the
     * ad source passed to showAd, use_cp is copied into AdManager.useCp, and can_task "no" blocks
     * taps with can_task_msg as a toast.
     */
    private String use_ad = "csj";
    private String use_cp = "no";
    private String can_task = "yes";
    private String can_task_msg = "";

    /**
     * Set to "yes" when a task tap starts an ad, so onFragmentResume does not refresh the counters
     * while the ad is up. getNum sends it to the server and resets it to "no" when the response
     * arrives.
     */
    private String is_ad_start = "no";

    public boolean now_is_ready = false;
    public boolean now_is_success = false;

    /**
     * Loading dialog shown when an ad is requested. The listener dismisses it on reward,
     * completion or close.
     */
    public LoadingDialog2 hud;

    private final MessageHandler mHandler = new MessageHandler(this);

    /**
     * 1 while a preload is in flight. Any of onAdLoaded, onAdLoadEnd, onAdFailed or onAdClose
     * resets it to 0 so loadAd can run again.
     */
    private int is_load_now = 0;

    /**
     * Keeps the fragment only through a WeakReference, so a message handled after the fragment has
     * been collected finds null and is dropped.
     */
    public static class MessageHandler extends Handler {
        private final WeakReference<TaskFragment> fragmentRef;

        public MessageHandler(TaskFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TaskFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Both codes forward the current static firstLoad and then clear it. flushDataList
                // itself decides between replacing and appending from msg.what.
                switch (msg.what) {
                    case 1:
                        fragment.flushDataList(msg, firstLoad);
                        firstLoad = false;
                        break;
                    case 2:
                        fragment.flushDataList(msg, firstLoad);
                        firstLoad = false;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Registered with AdManager in initView. Its callbacks run the rest of the ad flow: dialog
     * dismissal, reward popup and download status.
     */
    public AdListener listenAd = new AdListener() {
        @Override
        public void onAdShow() {
        }

        @Override
        public void onRewardVerify() {
            // The reward is verified, so the loading dialog goes first and then the countdown
            // popup opens. The popup's timer later fetches the reward amount.
            if(hud!=null && hud.isShowing()) {
                hud.dismiss();
            }

            showPopSec();
        }

        @Override
        public void onAdResult(long result_gdt) {

        }

        @Override
        public void onAdMessage(String msg) {

        }

        @Override
        public void onAdLoadEnd() {
            is_load_now = 0;
        }

        @Override
        public void onAdLoaded() {
            is_load_now = 0;
        }

        @Override
        public void onAdComplete(HashMap result_msg) {
            if(hud!=null && hud.isShowing()) {
                hud.dismiss();
            }

            // Accepts a completion only when more than 10000 ms have passed since the last
            // accepted one. For example, completions at t=20000 and t=26000 leave lastFinishTime
            // at 20000, and the second one returns early.
            long curClickTime = System.currentTimeMillis();

            if ((curClickTime - lastFinishTime) > 10000) {
                lastFinishTime = curClickTime;
            } else {
                return;
            }

        }

        @Override
        public void onVideoPlayStart() {

        }

        @Override
        public void onVideoPlayComplete() {

        }

        @Override
        public void onAdFailed(String msg) {
            is_load_now = 0;
        }

        @Override
        public void onAdClose() {
            is_load_now = 0;
            if(hud!=null && hud.isShowing()) {
                hud.dismiss();
            }
        }

        // 开始下载
        @Override
        public void onDownloadStart(String name) {
            // down_status codes set by these callbacks: 3 started, 2 in progress, 4 failed, 5
            // finished. apkName records the name reported at start and at finish.
            apkName = name;
            down_status = 3;
        }

        // 等待重新下载
        @Override
        public void onDownloadFailed(String name) {
            down_status = 4;
            // The failure toast appears only when is_bighb is "yes". Every list tap sets it to
            // "no".
            if(is_bighb.equals("yes")) {
                ToastUtil2.show(ctx, "下载失败！请重新再试。", 2);
            }
        }

        // 下载中
        @Override
        public void onDownloadProgress(long progress) {

            down_status = 2;
        }

        // 下载完成
        @Override
        public void onDownloadFinished(String name) {
            apkName = name;
            down_status = 5;
        }
    };

    private int down_status = 0;
    private String apkName = "";

    private String task_id = "20";
    private String is_bighb = "no";

    /**
     * 发起活动接口
     */
    private void clickTask(final HashMap<String, Object> eachItem) {

        try {

            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("tid").value(eachItem.get("id").toString() + "");
            stringer.key("rule").value(eachItem.get("rule").toString() + "");
            stringer.endObject();
            String json = stringer.toString();

            connectionManager.postJsonRequest(json, "Task/setTaskClick", new JsonCallback() {
                @Override
                public void onResponse(JsonMap jsonMap, Exception exception) {
                }
            });
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        } catch (Exception exception) {
            ;
        }

    }


    /**
     * Stores the tab index under "index" in the arguments Bundle.
     */
    public static TaskFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        TaskFragment fragment = new TaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.act_my_task;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ctx = context;

        this.mcache = DataStore.getInstance(context);

        this.offset = 0;
        this.limit = 20;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        log(tabIndex + " fragment onFragmentResume");

        if(is_ad_start.equals("no")) {
            getNum("no");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        initShopData();
    }

    /**
     * Posts is_ad_start to Task/gethb and writes the returned video, points, diamond and box
     * counts into the header views on the UI thread. When type is "ad", it also fills the reward
     * popup.
     */
    private void getNum(final String type) {
        try {

            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("is_ad_start").value(is_ad_start);
            stringer.endObject();
            connectionManager.postJsonRequest(stringer.toString(), "Task/gethb", new JsonCallback() {
                @Override
                public void onResponse(final JsonMap jsonMap, Exception exception) {
                    // The screen may be gone by the time the answer comes.
                    if (getActivity() == null) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The pending-ad flag is cleared only once this response arrives, so
                            // onFragmentResume skips its refresh until then.
                            is_ad_start = "no";

                            ((TextView) mView.findViewById(R.id.item_video_num)).setText("" + jsonMap.get("num_video").toString());

                            ((TextView) mView.findViewById(R.id.item_jifen_num)).setText("" + jsonMap.get("num_jifen").toString());

                            ((TextView) mView.findViewById(R.id.item_diamond_num)).setText("" + jsonMap.get("num_diamond").toString());

                            ((TextView) mView.findViewById(R.id.item_box)).setText("" + jsonMap.get("num_task_box").toString());

                            // A positive hb_money is shown as money, for example 0.5 becomes
                            // "￥0.5元". Otherwise the jifen value is shown with the 荣耀值 suffix.
                            if (type.equals("ad")) {
                                ((TextView) mView.findViewById(R.id.hb_title)).setText("恭喜您");
                                if(jsonMap.getFloat("hb_money")>0) {
                                    ((TextView) mView.findViewById(R.id.hb_money)).setText("￥" + jsonMap.getFloat("hb_money") + "元");
                                }
                                else
                                {
                                    ((TextView) mView.findViewById(R.id.hb_money)).setText(jsonMap.getFloat("jifen") + "荣耀值");
                                }
                            }
                        }
                    });

                    // Runs on the callback's thread, outside the runOnUiThread block, and
                    // refetches the list after every counter response.
                    initShopData();

                }
            });
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        } catch (Exception exception) {
            ;
        }
    }

    /**
     * 取得任务信息
     */
    private void initShopData() {
        try {

            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("limit").value(limit);
            stringer.key("offset").value(offset);
            stringer.key("stype").value("all");
            stringer.key("version").value("new2");
            stringer.endObject();
            String json = stringer.toString();

            connectionManager.postJsonRequest(json, "Task/getinfo", new JsonCallback() {
                @Override
                public void onResponse(JsonMap jsonMap, Exception exception) {
                    try {

                        // If a key is missing, the read throws and is swallowed. Fields read
                        // before the failure keep their new values and the rest keep their old
                        // ones, and the handler message is still posted below.
                        dataListDay = connectionManager.jsonListToMaps(jsonMap.getList("list"));
                        can_task = jsonMap.getString("can_task");
                        can_task_msg = jsonMap.getString("can_task_msg");
                        use_ad = jsonMap.getString("use_ad");
                        use_cp = jsonMap.getString("use_cp");
                    } catch (Exception e) {
                    }


                    Message msg = new Message();
                    msg.obj = null;

                    // Re-arms firstLoad so the handler applies this result. With offset 0, message
                    // 1 makes flushDataList replace the shown list with dataListDay.
                    firstLoad = true;
                    if (offset == 0) {
                        mHandler.sendEmptyMessage(1);
                    } else {
                        mHandler.sendEmptyMessage(2);
                    }
                }
            });
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        } catch (Exception exception) {
            ;
        }
    }


    /**
     * Draws each task row from a map holding status, rule, name, prize and des.
     */
    public class TaskListAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<HashMap<String, Object>> items;
        private LayoutInflater inflater;
        private String category;

        public TaskListAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.category = "recommend";
        }

        public void setItems(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        /**
         * Before the first setItems call, items is null and the list shows no rows.
         */
        public int getCount() {
            return this.items != null ? this.items.size() : 0;
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        public class ViewHolder {
            public ImageView icon;

            private ViewHolder() {
            }
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given one, otherwise inflates a row, then sets every view from
         * the item map. The button label depends on status: "finish" shows 已完成, "go" shows 去看看,
         * "no" shows 未完成 and any other value shows 明日再来. Only "go" gets the active background.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            final HashMap<String, Object> eachItem = (HashMap<String, Object>) this.items.get(position);


            TaskFragment.TaskListAdapter.ViewHolder viewHolder = new ViewHolder();
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.act_my_task_list_item, null);
            }

            ImageView unit = (ImageView) convertView.findViewById(R.id.unit);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView desc = (TextView) convertView.findViewById(R.id.desc);
            Button btn_status = (Button) convertView.findViewById(R.id.btn_status);


            String status = "" + eachItem.get("status");
            String rule = "" + eachItem.get("rule");
            if (rule.equals("task")) {
                unit.setImageResource(R.drawable.redbag);
            }

            if (status.equals("finish")) {
                btn_status.setText("已完成");
                btn_status.setBackgroundResource(R.drawable.rounded_btn_task_unable);
            } else if (status.equals("go")) {
                btn_status.setText("去看看");
                btn_status.setBackgroundResource(R.drawable.rounded_btn_task_go);
            } else if (status.equals("no")) {
                btn_status.setText("未完成");
                btn_status.setBackgroundResource(R.drawable.rounded_btn_task_unable);
            } else {
                btn_status.setText("明日再来");
                btn_status.setBackgroundResource(R.drawable.rounded_btn_task_unable);
            }

            name.setText("" + eachItem.get("name"));
            // The default description is the prize, for example prize 10 gives "+10↗荣耀值". Rows
            // with rule "shifang" or "task" show their des text instead.
            desc.setText("+" + eachItem.get("prize") + "↗荣耀值");

            if (rule.equals("shifang")) {
                desc.setText("" + eachItem.get("des").toString());
            } else if (rule.equals("task")) {
                desc.setText("" + eachItem.get("des").toString());
            }

            // The tag holds the row position, which is not read anywhere else in this code.
            convertView.setTag(Integer.valueOf(position));

            return convertView;
        }
    }

    @Override
    public void initView(View view) {

        mView = view;

        AdManager.getInstance().userId = UserSession.instance.getUid();
        AdManager.getInstance().setAdListener(listenAd);

        // 延迟1秒加载广告
        Handler handle = new Handler();
        Runnable runnable = new Runnable() {
            @Override  //重写run方法
            public void run() {
                loadAd();
            }
        };

        handle.postDelayed(runnable, 1000);

        ((TextView) view.findViewById(R.id.header_title)).setText("任务中心");
        ((Button) view.findViewById(R.id.header_left_btn)).setVisibility(View.GONE);
        view.findViewById(R.id.include1).setVisibility(View.GONE);

        view.findViewById(R.id.duihuanMoney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DiamondToFlowerActivity.class));
            }
        });

        view.findViewById(R.id.go_qianbao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        view.findViewById(R.id.go_shiwan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for storage permission with request code 1002 and starts the download right
                // away, without waiting for the user's answer.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
                updateWgt();
            }
        });

        view.findViewById(R.id.close_hb_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.findViewById(R.id.pop_hb).setVisibility(View.GONE);
            }
        });


        this.mListView = (MyListView) view.findViewById(R.id.listview);
        this.mAdapter = new TaskFragment.TaskListAdapter(this.ctx);

        // position indexes dataListDay, the latest server list, not the adapter's dataList. When
        // can_task is "no", every tap shows can_task_msg and stops.
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (can_task.equals("no")) {
                    ToastUtil2.show(ctx, can_task_msg, 2);
                    return;
                }


                final HashMap<String, Object> eachItem = (HashMap<String, Object>) dataListDay.get(position);

                String status = "" + eachItem.get("status").toString();

                is_bighb = "no";

                if (status.equals("go")) {

                    long curClickTime = System.currentTimeMillis();

                    // Taps on "go" items within 3000 ms of the last accepted tap are ignored.
                    // lastClickTime is static, so the window is shared across instances: a tap at
                    // t=10000 followed by one at t=12000 drops the second (2000 ≤ 3000).
                    if ((curClickTime - lastClickTime) > 3000) {
                        lastClickTime = curClickTime;
                    } else {
                        return;
                    }

                    // Order of the ad flow: record the click, show a cancelable loading dialog,
                    // mark the ad as pending, copy use_cp into AdManager and then show an ad from
                    // the use_ad source.
                    clickTask(eachItem);

                    hud = LoadingDialog2.show(ctx, "", true, true, null);

                    is_ad_start = "yes";

                    AdManager.getInstance().useCp = use_cp;

                    AdManager.getInstance().showAd(ctx, use_ad);

                }

            }
        });
        this.mListView.setDivider((Drawable) null);

        this.mListView.setAdapter(this.mAdapter);
    }


    /**
     * Mini-program instances opened by updateWgt, keyed by app id. A second open of the same id
     * replaces the earlier entry.
     */
    public HashMap<String, IUniMP> mUniMPCaches = new HashMap<>();

    /**
     * Downloads the wgt package into the activity's cache directory, releases it with DCUniMPSDK
     * and, on success, opens it at pages/ucenter/ucenter. The Handler is created here on the
     * click's main thread, so the release call is posted back to that thread from the download
     * callback. Download progress and failure are ignored.
     */
    private void updateWgt() {
        String libPath = getActivity().getCacheDir().getPath();
        String key = "__UNI__APPID";
        String wgtUrl = "https://files.example/apk/" + key + ".wgt";
        String wgtFileName = key + ".wgt";

        final Handler handler = new Handler();
        DownloadUtil.getInstance()
                .download(//
                        this.ctx, //
                        wgtUrl, //
                        libPath, //
                        wgtFileName, //

                        new DownloadUtil.OnDownloadListener() { //
                            @Override
                            public void onDownloadSuccess(File pFile) {
                                String appId = key;

                                UniMPReleaseConfiguration configuration = new UniMPReleaseConfiguration();
                                configuration.wgtPath = pFile.getPath();
                                configuration.password = "YOUR_WGT_PASSWORD";


                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DCUniMPSDK.getInstance().releaseWgtToRunPath(appId, configuration, new IUniMPReleaseCallBack() {
                                            @Override
                                            public void onCallBack(int pCode, Object pArgs) {
                                                //如果wgt解析释放正确
                                                if (pCode == 1) {
                                                    try {

                                                        UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
                                                        configuration.redirectPath = "pages/ucenter/ucenter";

                                                        IUniMP uniMP = DCUniMPSDK.getInstance().openUniMP(ctx, appId, configuration);

                                                        mUniMPCaches.put(uniMP.getAppid(), uniMP);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });

                            }

                            @Override
                            public void onDownloading(int pProgress) {
                            }

                            @Override
                            public void onDownloadFailed() {
                            }
                        });
    }

    /**
     * Cancels and clears both the Timer and its task. It does nothing when neither exists, so
     * showPopSec can call it before every restart.
     */
    public void destroyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Message 1 copies dataListDay into dataList and clears dataListTmp. Message 2 appends
     * dataListTmp when it holds items and otherwise just re-sets the current list. Both do nothing
     * when firstLoad is false.
     */
    public void flushDataList(Message msg, boolean firstLoad) {

        switch (msg.what) {
            case 1:
                if (firstLoad) {
                    this.dataList.clear();
                    this.dataList.addAll(dataListDay);
                    mAdapter.setItems(this.dataList);
                    mAdapter.notifyDataSetChanged();
                    this.dataListTmp.clear();
                }
                break;
            case 2:
                if (firstLoad) {
                        if (dataListTmp.size() != 0) {
                            this.dataList.addAll(dataListTmp);
                            this.dataListTmp.clear();
                            mAdapter.setItems(this.dataList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            //到底了
                            mAdapter.setItems(dataList);
                            mAdapter.notifyDataSetChanged();
                        }

                }
                break;
            default:
                break;
        }
    }


    /**
     * Resets the countdown to 5, shows the popup with placeholder text and restarts the timer. The
     * first tick runs at once and then one runs each second, so the values posted are 4, 3, 2, 1,
     * 0.
     */
    private void showPopSec() {

        sec_dongli = 5;
        ((TextView) mView.findViewById(R.id.hb_title)).setText("正在获取");
        ((TextView) mView.findViewById(R.id.hb_money)).setText("-");
        mView.findViewById(R.id.pop_hb).setVisibility(View.VISIBLE);

        destroyTimer();
        initTimer();
        // initTimer must run first, because schedule needs the new Timer and TimerTask that
        // destroyTimer has just cleared.
        mTimer.schedule(mTimerTask, 0, 1000); // 立即启动任务，每1s执行一次
    }

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Decremented on the Timer's thread. Each tick posts the new value to mHandlerT so the views
     * are only touched on the main thread.
     */
    public int sec_dongli = 10;
    private static final int WHAT = 101;

    /**
     * Creates a task that decrements sec_dongli and sends the value as message 101 to mHandlerT,
     * plus a new Timer to run it.
     */
    public void initTimer() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                sec_dongli--;
                Message msg = new Message();
                msg.what = WHAT;
                msg.obj = sec_dongli;
                mHandlerT.sendMessage(msg);
            }
        };
        mTimer = new Timer();
    }

    public Handler mHandlerT = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Shows each posted value in timer_sec. Starting from 5, the tick that delivers 2
            // calls getNum("ad") to fetch and show the reward, and the tick that delivers 0 hides
            // pop_time_sec and stops the Timer.
            if (msg.what == WHAT) {
                int dong = (int) msg.obj;

                ((TextView) mView.findViewById(R.id.timer_sec)).setText("" + dong);

                if (dong <= 0) {
                    mView.findViewById(R.id.pop_time_sec).setVisibility(View.GONE);
                    mTimer.cancel();
                    sec_dongli = 0;
                }

                if (dong == 2) {
                    getNum("ad");
                }
            }
        }
    };

    /**
     * Starts a preload only when none is in flight. Calls made while is_load_now is 1 return at
     * once, until an ad listener callback resets it.
     */
    public void loadAd() {

        if(is_load_now != 0) {
            return;
        }

        is_load_now = 1;
        AdManager.getInstance().preloadAd(this.getActivity());
    }

}

/*
 * A task-center screen. It shows the user's counters and a task list, and opens an ad when a task
 * whose status is go is tapped. loadStats posts Task/getnum through the static connection, fills
 * four counter views on the UI thread, then chains to loadTaskInfo, which fetches the list from
 * Task/getinfo. That response sets the static firstLoad flag and sends message 1 or 2 to a weakly
 * held TaskHandler, which calls updateList and then clears the flag. The AdListener records ad and
 * download progress in fields and, when an ad shows, starts a five-step overlay countdown whose
 * third-to-last value reloads the stats and list.
 */
package com.mivenia.zoo.my;

import android.content.Context;
import android.content.Intent;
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

import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.widget.MyListView;

import app.network.http.callback.JsonCallback;
import lib.sdk.core.LoadingDialog2;
import vendor.app.core.AdManager;
import vendor.app.core.listener.AdListener;
import lib.sdk.core.model.UserSession;
import core.common.base.cache.DataStore;
import d.z.a.z.ToastUtil2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONStringer;

public class TaskCenter extends ConnectionManager {
    private static final int MSG_TICK = 101; // 倒计时消息类型
    private static final long TIMEOUT_MILLIS = 9_000L;
    /**
     * Offset sent to Task/getinfo. At 0 the response is routed as a refresh (message 1); any other
     * value is routed as a load-more (message 2).
     */
    public int pageOffset = 0;
    public ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    /**
     * Rows waiting to be appended on a load-more message. updateList empties it after appending
     * and on every refresh.
     */
    public ArrayList<HashMap<String, Object>> pendingItems = new ArrayList<>();
    public HashMap<String, Object> statsMap = new HashMap<>();
    public HashMap<String, Object> extraMap = new HashMap<>();
    /**
     * Latest list parsed from Task/getinfo. Item clicks read status from here by position, and a
     * refresh copies it into items, so the positions line up with the rows shown.
     */
    public ArrayList<HashMap<String, Object>> taskList = new ArrayList<>();
    public boolean isLoading = false;
    public boolean isPlaying = false;
    public DataStore cache;
    public LoadingDialog2 progressDialog; // 加载对话框
    public int countdown = 10; // 倒计时秒数
    /**
     * Static, so the 3-second tap guard is shared by every instance of this screen in the process.
     */
    private static long lastClickTime;
    /**
     * Set to true by each Task/getinfo response and cleared by TaskHandler after one updateList
     * call, so each response changes the list at most once.
     */
    private static boolean firstLoad = true; // 首次加载标记
    /**
     * A separate static ConnectionManager instance sends this screen's Task requests and converts
     * the returned list with jsonListToMaps.
     */
    private static ConnectionManager connection = new ConnectionManager();
    private long lastEventTime; // 上次事件时间
    private View rootView;
    private Timer countdownTimer;
    private TimerTask countdownTask; // 通用倒计时任务
    private String adPlatform = "csj"; // 广告平台
    /**
     * Overwritten by each Task/getinfo response. The value no blocks every item click and shows
     * canTaskMsg instead.
     */
    private String canTask = "yes"; // 是否能做任务
    private String canTaskMsg = ""; // 任务状态提示
    private MyListView listView; // 任务列表
    private TaskCenter.TaskAdapter adapter; // 任务适配器
    // 核心Handler（弱引用）
    private final TaskHandler handler = new TaskHandler(this);
    /**
     * 0 means idle. checkDownloadState moves it to 1 only from 0, and the ad failure, skip, close
     * and error callbacks return it to 0.
     */
    private int downloadState = 0;
    // 广告回调
    public AdListener downloadListener = new AdListener() {
        // Registered with AdManager in onCreate. These callbacks only update fields, dismiss the
        // loading dialog or start the countdown, and several are empty.
        @Override
        public void onDownloadStart(String url) {
            downloadPath = url;
            downloadStatus = 3;
        }

        @Override
        public void onDownloadFinished(String url) {
            downloadPath = url;
            downloadStatus = 5;
        }

        @Override
        public void onDownloadFailed(final String url) {
            // The failure toast appears only while clickEnabled is yes, and each list tap resets
            // it to no.
            downloadStatus = 4;
            if (clickEnabled.equals("yes")) {
                ToastUtil2.show(context, "下载失败！请重新再试。", 2);
            }
        }

        @Override
        public void onAdFailed(String msg) {
            downloadState = 0;
        }

        @Override
        public void onAdSkipped() {
            downloadState = 0;
        }

        @Override
        public void onAdClosed() {
            downloadState = 0;
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onVideoPlayStart() {
        }

        @Override
        public void onVideoPlayComplete() {
        }

        @Override
        public void onDownloadPaused(long progress) {
        }

        @Override
        public void onDownloadActive(long status) {
            downloadStatus = 2;
        }

        @Override
        public void onRewardVerify(final HashMap playMap) {
            // The dialog is dismissed on every call. lastEventTime is updated only when more than
            // 10000 ms have passed since the last recorded call, so calls at 0 s and 5 s record
            // only the first.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            long now = System.currentTimeMillis();
            if (now - lastEventTime <= 10000) return;
            lastEventTime = now;
        }

        @Override
        public void onAdShow() {
            // 开始播放计时
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The overlay countdown starts once the ad is on screen, after the loading dialog from
            // the item click is closed.
            startCountdown();
        }

        @Override
        public void onInstalled(String msg) {
        }

        @Override
        public void onAdError() {
            downloadState = 0;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };
    /**
     * Set by the download callbacks: 2 while active, 3 on start, 4 on failure, 5 on finish.
     * downloadPath keeps the URL from the last start or finish.
     */
    private int downloadStatus = 0;
    private String downloadPath = "";
    private String defaultLimit = "20";
    private String clickEnabled = "no";
    // 倒计时Handler
    public Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TICK) {
                // createCountdown posts countdown boxed as an Integer, which this cast expects.
                int countdownVal = (Integer) msg.obj;
                TextView secTextView = (TextView) findViewById(R.id.timer_sec);
                secTextView.setText("" + countdownVal);

                // At 0 or below the overlay is hidden, the timer is cancelled and countdown is
                // pinned to 0.
                if (countdownVal <= 0) {
                    findViewById(R.id.pop_time_sec).setVisibility(View.GONE);
                    countdownTimer.cancel();
                    countdown = 0;
                }

                // Starting from 5, the first tick posts 4 and the second posts 3. So stats and the
                // task list reload about one second after the ad appears, and the overlay hides
                // about four seconds after it appears.
                switch (countdownVal) {
                    case 3:
                        loadStats();
                        break;
                }
            }
        }
    };

    /**
     * 加载统计数据
     */
    private void loadStats() {
        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("ismy").value(1L);
            stringer.endObject();
            // Sends ismy as the number 1. The counter views are updated through runOnUiThread,
            // while the chained loadTaskInfo call runs directly in this callback.
            connection.postJsonRequest(stringer.toString(), "Task/getnum", new JsonCallback() {
                @Override
                public void onResponse(JsonMap rootMap, Exception info) {
                    // On a transport error neither the counters nor the list refresh, because
                    // loadTaskInfo is reached only after a response without error.
                    if (info != null) {
                        return;
                    }
                    final JsonMap finalRootMap = rootMap;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView ip = (TextView) findViewById(R.id.item_video_num);
                            ip.setText("" + finalRootMap.get("num_video").toString());

                            TextView gongxian_num = (TextView) findViewById(R.id.item_gongxian_num);
                            gongxian_num.setText("" + finalRootMap.get("num_gongxian").toString());

                            TextView diamond_num = (TextView) findViewById(R.id.item_diamond_num);
                            diamond_num.setText("" + finalRootMap.get("num_diamond").toString());

                            TextView gongxian_num2 = (TextView) findViewById(R.id.item_gongxian);
                            gongxian_num2.setText("" + finalRootMap.get("num_all_gongxian").toString());

                        }
                    });

                    // Called right after the view update is queued, so the list request does not
                    // wait for the counters to change.
                    loadTaskInfo();

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * 加载任务信息
     */
    private void loadTaskInfo() {
        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("limit").value(pageSize);
            stringer.key("offset").value(pageOffset);
            stringer.key("stype").value("all");
            stringer.endObject();
            connection.postJsonRequest(stringer.toString(), "Task/getinfo", new JsonCallback() {
                @Override
                public void onResponse(JsonMap rootMap, Exception info) {
                    // If any of the three reads throws, the rest are skipped and the old values
                    // stay, but the update message is still sent.
                    try {
                        taskList = connection.jsonListToMaps(rootMap.getList("list"));
                        canTask = rootMap.getString("can_task");
                        canTaskMsg = rootMap.getString("can_task_msg");
                    } catch (Exception ex) {
                    }

                    Message message = new Message();
                    message.obj = null;
                    firstLoad = true;
                    if (pageOffset == 0) {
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

    /**
     * 启动倒计时
     */
    private void startCountdown() {
        // Resets to 5 and shows the overlay. stopCountdown runs before createCountdown so only one
        // Timer ticks, and the delay of 0 posts the first value immediately.
        countdown = 5;
        View gridPop = findViewById(R.id.pop_time_sec);
        gridPop.setVisibility(View.VISIBLE);
        stopCountdown();
        createCountdown();
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * 停止倒计时
     */
    public void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    public void updateList(Message message, boolean firstLoad) {
        // Message 1 replaces items with the latest taskList and clears pendingItems. Message 2
        // appends pendingItems when present and otherwise just rebinds. Nothing changes when
        // firstLoad is false.
        if (message.what == 1 && firstLoad) {
            // 刷新加载
            items.clear();
            items.addAll(taskList);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            pendingItems.clear();
        } else {
            // 分页加载
            if (message.what == 2 && firstLoad) {
                // 加载更多
                if (pendingItems.size() != 0) {
                    items.addAll(pendingItems);
                    pendingItems.clear();
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 创建倒计时器
     */
    public void createCountdown() {
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // Decrements on the Timer thread before posting, so a start of 5 posts 4, 3, 2, 1,
                // 0.
                countdown--;
                Message message = new Message();
                message.what = MSG_TICK;
                message.obj = countdown;
                tickHandler.sendMessage(message);
            }
        };
        // A new Timer per run because a cancelled Timer cannot be reused; startCountdown schedules
        // countdownTask on it.
        countdownTimer = new Timer();
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        // 标题设置
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText("任务中心");
        // 返回按钮
        Button headerBackButton = (Button) findViewById(R.id.header_left_btn);
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // 钻石兑花入口
        findViewById(R.id.duihuanMoney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TaskCenter.this, DiamondToFlowerActivity.class);
                startActivity(intent);
            }
        });

        // 任务列表初始化
        listView = (MyListView) findViewById(R.id.listview);
        // The adapter has no items until the first refresh message, so getCount reports 0 before
        // then.
        adapter = new TaskAdapter(context);

        // 任务点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 任务可用性校验
                if (canTask.equals("no")) {
                    ToastUtil2.show(context, canTaskMsg, 2);
                    return;
                }

                // 获取任务状态
                String status = "" + taskList.get(position).get("status").toString();
                // Clearing clickEnabled on each tap keeps the download-failure toast off.
                clickEnabled = "no";

                if (status.equals("go")) {
                    // 防止快速重复点击（3秒内）
                    long now = System.currentTimeMillis();
                    // Taps within 3000 ms of the last accepted tap are dropped, so taps at 0 s and
                    // 2 s open one ad.
                    if (now - lastClickTime <= 3000) return;
                    lastClickTime = now;

                    // 加载提示
                    progressDialog = LoadingDialog2.show(context, "", true, true, null);
                    // 拉取视频
                    AdManager.getInstance().showAd(context, adPlatform);
                }
            }
        });

        // 列表样式
        listView.setDivider(null);
        listView.setAdapter(adapter);
    }

    /**
     * 检查下载状态
     */
    public void checkDownloadState() {
        // Moves downloadState from 0 to 1 and does nothing in any other state.
        if (downloadState != 0) return;
        downloadState = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_task);
        // AdManager is a singleton, so the user id and this screen's listener are set on shared
        // state before any ad is requested.
        AdManager.getInstance().userId = UserSession.instance.getUid();
        AdManager.getInstance().setAdListener(downloadListener);
        cache = DataStore.getInstance(TaskCenter.this); // 初始化缓存

        initViews(); // 初始化视图
        pageOffset = 0;
        // loadStats chains into loadTaskInfo with offset 0 and limit 20.
        pageSize = 20;
        loadStats(); // 加载统计数据
    }

    // 任务适配器
    public class TaskAdapter extends BaseAdapter {
        /**
         * Binds each task map to a row showing its name, its reward text and a status button.
         */
        public Context context;
        public ArrayList<HashMap<String, Object>> items;
        private LayoutInflater inflater;
        private String type;

        public TaskAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.type = "recommend";
        }

        public void setItems(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which covers the time before the first setItems call.
            return (items != null) ? items.size() : 0;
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
            // 获取任务数据
            HashMap<String, Object> item = items.get(position);
            TaskAdapter.ViewHolder vh = new TaskAdapter.ViewHolder();

            // 复用视图
            if (convertView == null) {
                // A recycled row is reused as it is, and its child views are looked up again on
                // every call.
                convertView = inflater.inflate(R.layout.act_my_task_list_item, null);
            }

            // 初始化视图组件
            TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
            TextView descTextView = (TextView) convertView.findViewById(R.id.desc);
            Button statusButton = (Button) convertView.findViewById(R.id.btn_status);

            // 根据状态设置按钮样式
            String status = "" + item.get("status");
            String rule = "" + item.get("rule");

            // finish, go and no each have their own label. Any other status, including a missing
            // one that becomes the text null, shows 明日再来, and only go gets the active background.
            if (status.equals("finish")) {
                statusButton.setText("已完成");
                statusButton.setBackgroundResource(R.drawable.rounded_btn_task_unable);
            } else if (status.equals("go")) {
                statusButton.setText("去看看");
                statusButton.setBackgroundResource(R.drawable.rounded_btn_task_go);
            } else if (status.equals("no")) {
                statusButton.setText("未完成");
                statusButton.setBackgroundResource(R.drawable.rounded_btn_task_unable);
            } else {
                statusButton.setText("明日再来");
                statusButton.setBackgroundResource(R.drawable.rounded_btn_task_unable);
            }

            // 设置任务名称和奖励
            nameTextView.setText("" + item.get("name"));
            descTextView.setText("+" + item.get("prize") + "↗贡献");
            // A rule of shifang replaces the reward text; otherwise a prize of 5 shows +5↗贡献.
            if (rule.equals("shifang")) {
                descTextView.setText("释放贡献值");
            }

            convertView.setTag(position);
            return convertView;
        }

        // 视图缓存
        public class ViewHolder {
            public ImageView icon;

            private ViewHolder() {
            }
        }
    }

    /**
     * 弱引用Handler
     */
    public static class TaskHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a finished screen in memory; messages that
         * arrive after it is collected are dropped.
         */
        private final WeakReference<TaskCenter> centerRef;

        public TaskHandler(TaskCenter activity) {
            centerRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TaskCenter activity = centerRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1: // 刷新
                        // firstLoad is the outer class's static flag. Clearing it after the call
                        // means only the first message after a response updates the list.
                        activity.updateList(msg, firstLoad);
                        firstLoad = false;
                        break;
                    case 2: // 加载更多
                        activity.updateList(msg, firstLoad);
                        firstLoad = false;
                        break;
                }
            }
        }
    }
}

/*
 * Shows a paged list of games fetched from the "Game/gamelist" endpoint, opens a chosen game's
 * page in the Webapp activity with the user's skey appended, and runs APK downloads through the
 * system DownloadManager. initViews wires the tabs, list and refresh view and starts loadGameList,
 * whose callback fills newItems and sends message 1 (first page) or 2 (next page) to
 * GameListHandler. The handler calls handleLoadResult on the main thread, which moves newItems
 * into gameItems, the list the adapter shows. The static loadSuccessful flag links the two: the
 * callback sets it before sending, and the handler clears it after each message. download() names
 * the file, has startDownload install, report or start it, then starts pollRunnable, which
 * reschedules itself every second to show progress.
 */
package com.mivenia.zoo.my;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.andview.refreshview.XRefreshView;
import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.util.DownLoadService;
import com.mivenia.zoo.util.SystemUtil;
import com.mivenia.zoo.widget.MyListView;

import org.cocos2dx.javascript.Webapp;

import common.base.app.ImageLoader;
import d.z.a.z.ToastUtil2;
import lib.zoo.app.ui.swipe.SwipeManagerSecond;
import app.network.http.callback.JsonCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import lib.permission.core.api.PermissionHelper;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * postJsonRequest, jsonListToMaps, pageSize and setStatusBarColor are used here without being
 * declared, so they come from ConnectionManager or its ancestors.
 */
public class GameList extends ConnectionManager {
    private GameListAdapter adapter;
    private MyListView listView;
    public int position;
    public ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    private HashMap<String, Object> params = new HashMap<>();
    private String channel = "wechat";
    private String extra = "";
    /**
     * Row offset sent as "offset". It is 0 for the first page, reset to 0 on pull-down and raised
     * by 20 for each load-more.
     */
    public int pageOffset = 0;
    /**
     * Rows the adapter displays and the item click indexes into. handleLoadResult changes it only
     * on the main thread.
     */
    public ArrayList<HashMap<String, Object>> gameItems = new ArrayList<>();
    /**
     * Staging list for the latest response. The request callback replaces it and handleLoadResult
     * drains it.
     */
    public ArrayList<HashMap<String, Object>> newItems = new ArrayList<>();
    private XRefreshView refreshView;
    /**
     * Static, so all instances share it. It is set true before each result message and set false
     * once the message is handled, so a result is applied only after a completed response.
     */
    private static boolean loadSuccessful = true;
    /**
     * Created during field initialisation, so it is bound to the main thread's looper.
     */
    private final GameListHandler messageHandler = new GameListHandler(this);
    private String fileName;
    private String filePath;
    // 轮询相关
    private String downloadUrl = "";
    /**
     * Ensures pollRunnable is posted only by the first download() call.
     */
    private boolean downloading = false;
    public Handler handler = new Handler();

    /**
     * Each run posts itself again after 1000 ms. Once download() starts it, the loop keeps going
     * every second.
     */
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollDownloadProgress();
            // 每秒查询一次下载情况
            handler.postDelayed(this, 1000);
        }
    };
    private void requestPermissions() {
        // Request code 100 and the result handling are left to PermissionHelper.
        PermissionHelper.requestPermissions(this, 100, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES});
    }

    /**
     * Sends {"limit":pageSize,"offset":pageOffset}. For example, after two load-mores from a fresh
     * refresh this sends limit 20, offset 40.
     */
    private void loadGameList() {
        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("limit").value(pageSize);
            stringer.key("offset").value(pageOffset);
            stringer.endObject();

            postJsonRequest(stringer.toString(), "Game/gamelist", new JsonCallback() {
                @Override
                public void onResponse(JsonMap jsonMap, Exception e) {
                    // On a request error both spinners are stopped and no message is sent, so the
                    // displayed list stays as it was.
                    if (e != null) {
                        refreshView.stopRefresh();
                        refreshView.stopLoadMore();
                        return;
                    }
                    try {
                        // If reading "list" throws, newItems stays cleared and the response is
                        // treated as an empty page.
                        newItems.clear();
                        newItems = jsonListToMaps(jsonMap.getList("list"));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // Set even when parsing failed, so the handler still stops the matching
                    // spinner.
                    setLoadSucceeded(true);
                    // Message 1 means replace the list and 2 means append to it, chosen by whether
                    // this was the first page.
                    if (pageOffset == 0) {
                        getMessageHandler(GameList.this).sendEmptyMessage(1);
                    } else {
                        getMessageHandler(GameList.this).sendEmptyMessage(2);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    private void initViews() {
        // Back button that closes the activity.
        Button btn = findViewById(R.id.game_left_btn);
        btn.setVisibility(View.VISIBLE);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The two tabs are mutually exclusive: each one highlights itself, un-highlights the other
        // and shows only its own panel.
        findViewById(R.id.tab_001).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RelativeLayout) findViewById(R.id.tab_001)).setBackgroundResource(R.drawable.a_market_menu_sel);
                ((RelativeLayout) findViewById(R.id.tab_002)).setBackgroundResource(R.drawable.a_market_menu);
                ((LinearLayout) findViewById(R.id.tab_game_01)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.tab_game_02)).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.tab_002).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RelativeLayout) findViewById(R.id.tab_001)).setBackgroundResource(R.drawable.a_market_menu);
                ((RelativeLayout) findViewById(R.id.tab_002)).setBackgroundResource(R.drawable.a_market_menu_sel);
                ((LinearLayout) findViewById(R.id.tab_game_01)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.tab_game_02)).setVisibility(View.VISIBLE);
            }
        });
        requestPermissions();
        listView = findViewById(R.id.listview);
        adapter = new GameListAdapter(this);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        // The position indexes gameItems directly. A page shorter than 5 characters only shows a
        // toast, matching the gray button in getView. Otherwise the skey is appended with "?", or
        // with "&" when the page already has a query: "game/play" becomes "game/play?skey=S", and
        // "play?id=3" becomes "play?id=3&skey=S".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HashMap<String, Object> hs = gameItems.get(i);
                if (hs.get("page").toString().length() < 5) {
                    ToastUtil2.show(GameList.this, "正在开发中，敬请期待");
                } else {
                    String url = hs.get("page").toString() + "?skey=" + userInfo.instance.getSkey();
                    if (hs.get("page").toString().contains("?")) {
                        url = hs.get("page").toString() + "&skey=" + userInfo.instance.getSkey();
                    }
                    Intent it = new Intent(GameList.this, Webapp.class);
                    it.putExtra("url", url);
                    startActivity(it);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Closes any swiped-open row as soon as the user starts a touch scroll.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    SwipeManagerSecond.getInstance().closeOpenLayout();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        refreshView = (XRefreshView) findViewById(R.id.custom_view);
        // The pull-up load gesture is disabled and auto load-more is off.
        refreshView.setPullLoadEnable(false);
        refreshView.setPinnedTime(500);
        refreshView.setAutoLoadMore(false);
        refreshView.setMoveForHorizontal(true);
        refreshView.setScrollBackDuration(300);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                // Pull-down always reloads from the first page of 20 rows, and message 1 later
                // replaces the list.
                pageOffset = 0;
                pageSize = 20;
                reloadList(GameList.this);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Advances by one page of 20 rows, matching the pageSize set on refresh. The reply
                // is appended through message 2.
                pageOffset = pageOffset + 20;
                reloadList(GameList.this);
            }
        });
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwipeManagerSecond.getInstance().closeOpenLayout();
            }
        });
        // Initial load of the first page once the views are wired.
        pageOffset = 0;
        pageSize = 20;
        loadGameList();
    }

    /**
     * 判断指定包名的应用是否已安装
     */
    public static boolean checkBingoInstalled(Context context, String packageName) {
        // A null or empty name is false. For a valid name, getPackageInfo throws when the package
        // is absent, which also gives false.
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void reloadList(GameList activity) {
        activity.loadGameList();
    }

    public static boolean wasLoadSuccessful() {
        return loadSuccessful;
    }

    /**
     * Returns the value it stores, so a call can be used inline.
     */
    public static boolean setLoadSucceeded(boolean success) {
        loadSuccessful = success;
        return success;
    }

    public static GameListHandler getMessageHandler(GameList activity) {
        return activity.messageHandler;
    }

    // 检查 DownloadManager 是否启用
    private boolean isDownloadManagerEnabled() {
        // Reads the enabled state of the system downloads provider package. Any disabled state, or
        // a failed lookup, gives false. Default and enabled give true.
        try {
            int download_manager_state = -1;
            PackageManager pm = getPackageManager();
            download_manager_state = pm.getApplicationEnabledSetting("com.android.providers.downloads");
            int t = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            if (download_manager_state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || download_manager_state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                    || download_manager_state == t) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 开始下载：已完成则安装，进行中则提示进度，无记录或文件已删除时重新下载
    private void startDownload(String url, String name) {
        // The query has no filter, so every download record is scanned. Only the first row whose
        // URI equals url is acted on.
        DownloadManager.Query query = new DownloadManager.Query();
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        boolean bHaveInBase = false;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                if (!url.equals(uri)) {
                    continue;
                }
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // For an unfinished download the progress is reported. An unknown total (below 1)
                // becomes 10000 so the division cannot be by zero. For example, 5,000,000 of
                // 20,000,000 bytes gives 25%.
                if (status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING) {
                    // 下载尚未完成
                    long downloadedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    if (totalBytes < 1) {
                        totalBytes = 10000;
                    }
                    int num = (int) (downloadedBytes * 100L / totalBytes);
                    Toast.makeText(this, "正在下载，已完成" + num + "%", Toast.LENGTH_LONG).show();
                } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // For a finished download the file is looked up by name in the public
                    // Downloads directory. If it is missing, the loop exits before bHaveInBase is
                    // set, so a new download starts below.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
                    if (!file.exists()) {
                        // 文件已被删除，需要重新下载
                        break;
                    }
                    // Both branches end in installApk on every SDK level.
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 26) {
                        if (sdk >= Build.VERSION_CODES.O) {
                            installApk(file, name);
                        }
                    } else {
                        installApk(file, name);
                    }
                }
                // Any other matching status, such as failed, also counts as found, so no new
                // download is started for it.
                bHaveInBase = true;
                break;
            }
            cursor.close();
            cursor = null;
        }

        if (!bHaveInBase) {
            // With the downloads provider disabled, nothing happens and nothing is shown.
            if (!isDownloadManagerEnabled()) {
                return;
            }
            if (SystemUtil.getNetState(getApplicationContext()) == SystemUtil.NetState.NET_NO) {
                Toast.makeText(this, "现在还没有网哦！", Toast.LENGTH_LONG).show();
            } else {
                // filePath points under a "mobad" folder of external storage, but DownLoadService
                // is given only the URL.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                filePath = path + File.separator + "mobad" + File.separator + name;
                new File(filePath);
                DownLoadService.start(this, url);
            }
        }
    }

    // 安装 APK（适配 Android 7.0+）
    public void installApk(File file, String name) {
        // On Android 10 and later, a content URI is built through the ".mobad.fileprovider"
        // authority without first checking that the file exists. A failing startActivity is only
        // logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".mobad.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Below Android 10, a null or missing file ends the call silently.
        if (file == null || !file.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);

        try {
            int sdk = Build.VERSION.SDK_INT;
            int apiLevel = this.getApplicationInfo().targetSdkVersion;
            if (sdk >= Build.VERSION_CODES.N && apiLevel >= Build.VERSION_CODES.N) {
                String cachePath = this.getCacheDir().getPath() + "/downloads";
                File cacheDir = new File(cachePath);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                String cacheFilePath = cacheDir.getPath() + "/" + name;
                String apkPath = file.getPath();
                copyFile(apkPath, cacheFilePath);
                File apkCache = new File(cacheFilePath);
                Uri uri = null;
                if (!apkCache.exists()) {
                    uri = FileProvider.getUriForFile(this, getPackageName() + ".mobad.fileprovider", file);
                } else {
                    uri = FileProvider.getUriForFile(this, getPackageName() + ".mobad.fileprovider", apkCache);
                }

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                // On older setups a plain file URI is passed to the installer.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }

            startActivity(intent);
        } catch (Exception e) {
        }
    }

    // 对外入口：根据 URL 启动或恢复下载
    public void download(String lsURL) {
        // Takes the last path segment. If it lacks ".apk", only its last 10 characters are kept
        // and ".apk" is added. For example, "dl/get?id=12345678901" gives "get?id=12345678901" (18
        // chars), then "2345678901.apk".
        fileName = lsURL.substring(lsURL.lastIndexOf("/") + 1);
        if (!fileName.contains(".apk")) {
            if (fileName.length() > 10) {
                fileName = fileName.substring(fileName.length() - 10);
            }
            fileName = fileName + ".apk";
        }
        // startDownload runs on every call. Polling starts only on the first call, so downloadUrl
        // keeps the first URL even if later calls use another one.
        startDownload(lsURL, fileName);
        if (downloading) {
            return;
        } else {
            downloading = true;
        }
        downloadUrl = lsURL;
        // First progress check 100 ms later, then every second.
        handler.postDelayed(pollRunnable, 100);
    }

    // 生命周期入口
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_my_game_list);
        // Sets the status bar colour before the views are wired.
        ConnectionManager.setStatusBarColor(Color.parseColor("#0531A6"), this);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 简易文件复制
    public void copyFile(String oldPath, String newPath) {
        try {
            int byteread = 0;
            File oldFile = new File(oldPath);
            if (oldFile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 轮询下载进度并更新按钮文字
    public void pollDownloadProgress() {
        // Finds the record for downloadUrl. Only running and successful states update the label;
        // other states leave it as it is.
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                if (downloadUrl.equals(uri)) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    int num = 0;
                    switch (status) {
                        case DownloadManager.STATUS_RUNNING:
                            long downloadedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            if (totalBytes < 1) totalBytes = 10000;
                            num = (int) (downloadedBytes * 100L / totalBytes);
                            // findViewById on the activity returns the first game_btn_name in the
                            // view tree, which sits inside a list row. The label shows the percent
                            // below 100 and the play text at 100 or above.
                            TextView btnName = (TextView) findViewById(R.id.game_btn_name);
                            if (btnName != null) {
                                if (num < 100) {
                                    btnName.setText(num + "%");
                                } else {
                                    btnName.setText("去玩玩");
                                }
                            }
                            break;
                        // Same progress calculation as the running case, with the same 10000
                        // fallback for an unknown total.
                        case DownloadManager.STATUS_SUCCESSFUL:
                            long downloadedBytes2 = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            long totalBytes2 = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            if (totalBytes2 < 1) totalBytes2 = 10000;
                            num = (int) (downloadedBytes2 * 100L / totalBytes2);
                            TextView btnName2 = (TextView) findViewById(R.id.game_btn_name);
                            if (btnName2 != null) {
                                if (num < 100) {
                                    btnName2.setText(num + "%");
                                } else {
                                    btnName2.setText("去玩玩");
                                }
                            }
                            break;
                    }
                    break;
                }
            }
            cursor.close();
        }
    }

    /**
     * A non-static inner class, so it can reach the enclosing activity. Rows come only from
     * setItems.
     */
    public class GameListAdapter extends BaseAdapter {
        private Context context;

        public ArrayList<HashMap<String, Object>> items;

        public GameListAdapter(Context context) {
            this.context = context;

            items = items;
        }

        /**
         * Stores the reference without copying, so the adapter and the activity share gameItems.
         */
        public void setItems(ArrayList<HashMap<String, Object>> newItems) {
            this.items = newItems;
        }

        @Override
        public int getCount() {
            // Stays null until setItems is first called, so the list starts out empty.
            if (items == null) return 0;
            return items.size();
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
        public View getView(int index, View view, ViewGroup parent) {
            // A recycled row view is reused, and only inflated when none is passed in.
            if (view == null) {
                view = View.inflate(context, R.layout.act_game_list_item, null);
            }

            HashMap<String, Object> itemData = items.get(index);
            ImageView image = view.findViewById(R.id.image);
            TextView title = view.findViewById(R.id.title);
            TextView content = view.findViewById(R.id.content);
            TextView btnName = view.findViewById(R.id.game_btn_name);
            TextView btnGray = view.findViewById(R.id.game_btn_gray);

            // Concatenating with "" turns a null field into the text "null".
            title.setText(itemData.get("title") + "");
            content.setText(itemData.get("content") + "");
            ImageLoader.withContext(context).load(itemData.get("image").toString()).into(image);
            // 检查 page 字段长度
            if (itemData.get("page").toString().length() < 5) {
                btnName.setVisibility(View.GONE);
                btnGray.setVisibility(View.VISIBLE);
            } else {
                btnName.setVisibility(View.VISIBLE);
                btnGray.setVisibility(View.GONE);
            }

            view.setTag(index);

            return view;
        }
    }

    /**
     * Does nothing unless b is true. Message 1 replaces the rows and stops the refresh spinner;
     * message 2 appends and stops the load-more spinner. Any other what value changes nothing.
     */
    public void handleLoadResult(Message message, boolean b) {
        if (message.what == 1 && b) {
            gameItems.clear();
            gameItems.addAll(newItems);
            newItems.clear();
            adapter.setItems(gameItems);
            adapter.notifyDataSetChanged();
            refreshView.stopRefresh();
        } else if (message.what == 2 && b) {
            // Both branches rebind and notify. An empty page only ends load-more with the list
            // unchanged.
            if (newItems.size() != 0) {
                gameItems.addAll(newItems);
                newItems.clear();
                adapter.setItems(gameItems);
                adapter.notifyDataSetChanged();
            } else {
                adapter.setItems(gameItems);
                adapter.notifyDataSetChanged();
            }
            refreshView.stopLoadMore();
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive. A
     * message that arrives after the activity is gone is dropped.
     */
    public static class GameListHandler extends Handler {
        private final WeakReference<GameList> activityRef;

        public GameListHandler(GameList activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            GameList activity = activityRef.get();
            if (activity != null) {
                // Reads the shared flag and then clears it, so each successful response is applied
                // by exactly one message.
                activity.handleLoadResult(message, GameList.wasLoadSuccessful());
                setLoadSucceeded(false);
            }
        }
    }
}

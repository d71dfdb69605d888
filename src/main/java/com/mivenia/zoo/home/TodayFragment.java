/*
 * Runs a home screen with three image carousels, a headline list and a paged article list, and
 * keeps a downloaded H5 bundle current for the pages that taps open. getHomeIndex fills the
 * carousels and headlines through initInfoAll on the UI thread and caches each response, so
 * initView can paint the last one before the network answers. initDatas fetches one page of
 * articles for the selected tab and posts a copy to MainHandler, which replaces the list when
 * offset is 0 and appends otherwise, with firstLoad acting as the gate. CheckUpdate reports app
 * and bundle versions, then starts an APK update or downloads and unzips the bundle, and
 * is_download blocks a second check until that download ends. Search, banner and list taps go
 * through goUni, which opens WebappX at a route inside the local bundle, or runs an update check
 * instead when no bundle path is cached.
 */
package com.mivenia.zoo.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.kongzue.baseokhttp.util.JsonMap;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.mivenia.zoo.Fragment.AbstractSimpleLazyLifeCycleFragment;
import com.mivenia.zoo.R;
import com.mivenia.zoo.WebappX;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.widget.CustomHeader;
import com.mivenia.zoo.widget.HorizontalListView;
import com.mivenia.zoo.widget.MyGridView;
import com.mivenia.zoo.widget.MyListView;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.indicator.CircleIndicator;

import vendor.app.core.AdManager;
import common.base.app.ImageLoader;
import lib.sdk.core.LoadingDialog2;
import core.common.base.model.BannerItem;
import core.common.base.adapter.TtAdapter;
import core.common.base.cache.DataStore;
import lib.sdk.core.model.UserSession;
import core.common.base.util.ViewHolderHelper;
import core.common.base.util.WebDownloader;
import common.base.app.helper.DownloadUtil;
import core.common.base.util.ZipHelper;
import app.network.http.callback.JsonCallback;
import core.update.base.config.UpdateConfig;
import core.update.base.manager.UpdateManager;
import core.update.base.util.ApkFiles;
import lib.permission.core.api.PermissionHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONStringer;

/**
 * initView wires every view and listener once, while onFragmentResume reloads the index data, the
 * first article page and the update check.
 */
public class TodayFragment extends AbstractSimpleLazyLifeCycleFragment {

    /**
     * Page size sent as "limit"; onLoadMore advances offset by a fixed 20, not by this field, so
     * pages only line up while it stays 20.
     */
    public int limit = 20;
    /**
     * 0 means the next initDatas response replaces the article list; any other value makes it
     * append.
     */
    public int offset = 0;
    private MyGridView mGridView1;
    private View mBaseView;
    private CateGoodsAdapter cAdapter;
    private HorizontalListView cListView;
    private Banner banner;
    private Banner banner1;
    private Banner banner2;
    /**
     * Rows drawn by mAdapter, which holds this same list object, so clearing or adding here
     * changes what it draws after the next notify.
     */
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList<>();
    /**
     * Latest fetched page; initDatas writes it, MainHandler swaps in the message's copy, and
     * flushDataList empties it after merging.
     */
    public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<>();
    /**
     * Source for onBannerItemClick; carousel positions match because initInfoAll builds the banner
     * items in this list's order.
     */
    public ArrayList<HashMap<String, Object>> banner_list = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> small_list = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> small_list2 = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> menu_list = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> mod_list = new ArrayList<>();
    /**
     * Headline rows for mAdapterTt; the headline click handler reads the same list by position.
     */
    public ArrayList<HashMap<String, Object>> tt_list = new ArrayList<>();
    private MenuAdapter grideAdapter1;
    private Context ctx;
    private PintuanAdapter mAdapter;
    private MyListView mListView;
    private MyListView mListViewTt;
    /**
     * Tab key sent as "type" ("hm", "st" or "newer"); PintuanAdapter also reads it at draw time to
     * pick the title format.
     */
    public String stype = "hm";
    public String is_city = "no";
    private EditText search_q;
    private TtAdapter mAdapterTt;
    private BannerImageAdapter bannerAdapter;
    private BannerImageAdapter bannerAdapter1;
    private BannerImageAdapter bannerAdapter2;
    private XRefreshView xRefreshView;
    private ImageView pop_image;
    /**
     * Set to "hide" when the user closes the pop-up, so later update responses do not show it
     * again for this fragment instance.
     */
    private String pop_view = "yes";
    /**
     * 0 until loadAd first runs; it then stays 1, so ads are set up at most once per instance.
     */
    private int is_load_now = 0;
    private UpdateManager manager;
    private SimpleImageBanner sib;


    /**
     * Static, so every instance of this fragment sends its requests through one shared manager.
     */
    private static ConnectionManager connectionManager = new ConnectionManager();
    /**
     * Gate for flushDataList: set true by each initDatas response and closed by MainHandler once
     * no list message is waiting.
     */
    private boolean firstLoad = true;
    public DataStore mcache;
    public UserSession userBean;
    public LoadingDialog2 hud;
    /**
     * Last index response, from the cache in initView or from the network in getHomeIndex.
     */
    private JsonMap reout_index = null;

    /**
     * Handler() without a Looper argument binds to the Looper of the thread that constructs the
     * fragment, so messages run there.
     */
    private final MainHandler mHandler = new MainHandler(this);
    // what 1：刷新后替换列表，2：加载更多后追加列表
    public void flushDataList(Message msg, boolean firstLoad) {
        // Both branches act only while firstLoad is true; any other what, such as the 3 that
        // CheckUpdate sends, matches neither branch and leaves the lists unchanged.
        if (msg.what == 1 && firstLoad == true) {
            dataList.clear();
            dataList.addAll(dataListTmp);
            mAdapter.setItems(dataList);
            mAdapter.notifyDataSetChanged();
            // dataListTmp here is the message's own copy, so emptying it does not touch the list a
            // later initDatas response writes into.
            dataListTmp.clear();
            // Only the refresh header is stopped here; the load-more path below stops the footer
            // instead.
            xRefreshView.stopRefresh();
        } else if (msg.what == 2 && firstLoad == true) {
            // An empty page, whether the end of the data or a failed parse, still re-notifies and
            // closes the footer so the load-more spinner never hangs.
            if (dataListTmp.size() != 0) {
                dataList.addAll(dataListTmp);
                dataListTmp.clear();
                mAdapter.setItems(dataList);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.setItems(dataList);
                mAdapter.notifyDataSetChanged();
            }
            xRefreshView.stopLoadMore();
        }
    }

    /**
     * Holds the fragment only through a weak reference, so a queued message does not keep it
     * reachable; messages that arrive after it is collected do nothing.
     */
    public static class MainHandler extends Handler {
        private final WeakReference<TodayFragment> fragmentRef;
        public MainHandler(TodayFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            TodayFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Each message brings its own response's page; the gate stays open while another
                // response's message waits.
                if (msg.obj != null) fragment.dataListTmp = (ArrayList<HashMap<String, Object>>) msg.obj;
                fragment.flushDataList(msg, fragment.firstLoad);
                // Trace: two responses queue messages A and B; after A, hasMessages is true, so B
                // is flushed too; after B nothing waits and firstLoad turns false until the next
                // response sets it again.
                fragment.firstLoad = hasMessages(1) || hasMessages(2);
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        getHomeIndex();
        // The offset is reset before initDatas, so a resume after scrolling to offset 40 shows
        // rows 0-19 again in place of the old list.
        offset = 0;
        limit = 20;
        initDatas();
        // Returns at once while a bundle download is running, because is_download is then nonzero.
        CheckUpdate();
    }
    /**
     * Linear search of mod_list that compares each entry's "id" as a string; it returns null on no
     * match, and every entry must carry a non-null id or toString throws.
     */
    private HashMap<String, Object> getInfo(String id) {
        for (int i = 0; i < mod_list.size(); i++) {
            HashMap<String, Object> item = mod_list.get(i);
            if (item.get("id").toString().equals(id)) {
                return item;
            }
        }
        return null;

    }
    /**
     * The index goes into the arguments Bundle under "index", so it survives the fragment being
     * recreated from its arguments.
     */
    public static TodayFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        TodayFragment fragment = new TodayFragment();
        fragment.setArguments(args);
        return fragment;
    }
    private HashMap<String, Object> info = new HashMap<String, Object>();
    private ArrayList<BannerItem> banner_item = new ArrayList<BannerItem>();

    /**
     * All view updates are posted to the UI thread; when the fragment has no activity the response
     * is dropped without touching any view.
     */
    private void initInfoAll(JsonMap reout) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Each of the four keys is optional; when one is missing, that carousel or
                    // list keeps its earlier data.
                    if (reout.containsKey("banner_list")) {
                        banner_list = connectionManager.jsonListToMaps(reout.getList("banner_list"));
                        List<BannerItem> items = new ArrayList<>();
                        for(int i=0;i<banner_list.size();i++) {
                            // Every entry needs non-null image, title and page values, since
                            // toString is called on each.
                            items.add(new BannerItem(banner_list.get(i).get("image").toString(), banner_list.get(i).get("title").toString(), 0,banner_list.get(i).get("page").toString()));
                        }
                        bannerAdapter.setDatas(items);
                        bannerAdapter.notifyDataSetChanged();
                    }
                    if (reout.containsKey("small_list")) {
                        small_list = connectionManager.jsonListToMaps(reout.getList("small_list"));
                        List<BannerItem> items = new ArrayList<>();
                        for(int i=0;i<small_list.size();i++) {
                            items.add(new BannerItem(small_list.get(i).get("image").toString(), small_list.get(i).get("title").toString(), 0,small_list.get(i).get("page").toString()));
                        }
                        bannerAdapter1.setDatas(items);
                        bannerAdapter1.notifyDataSetChanged();
                    }

                    if (reout.containsKey("small_list2")) {
                        small_list2 = connectionManager.jsonListToMaps(reout.getList("small_list2"));
                        List<BannerItem> items = new ArrayList<>();
                        for(int i=0;i<small_list2.size();i++) {
                            items.add(new BannerItem(small_list2.get(i).get("image").toString(), small_list2.get(i).get("title").toString(), 0,small_list2.get(i).get("page").toString()));
                        }
                        bannerAdapter2.setDatas(items);
                        bannerAdapter2.notifyDataSetChanged();
                    }
                    if (reout.containsKey("toutiao")) {
                        // The headline list is replaced whole and the adapter is given the new
                        // list object.
                        tt_list = connectionManager.jsonListToMaps(reout.getList("toutiao"));
                        mAdapterTt.setItems(tt_list);
                        mAdapterTt.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Request body example: {"limit":20,"offset":40,"type":"hm"}; errors while building it are
     * caught, and the request is then not sent.
     */
    private void initDatas() {
        try {
            JSONStringer req = new JSONStringer();
            req.object();
            req.key("limit").value(limit);
            req.key("offset").value(offset);
            req.key("type").value(stype);
            req.endObject();
            connectionManager.postJsonRequest(req.toString(), "Article/getindexlist", new JsonCallback() {
                @Override
                public void onResponse(JsonMap reout, Exception error) {
                    // A failed request keeps the list.
                    if (error != null) {
                        // A failed request stops both indicators, since it may have come from
                        // either a refresh or a load-more.
                        xRefreshView.stopRefresh();
                        xRefreshView.stopLoadMore();
                        return;
                    }
                    try {
                        // Clearing comes before the assignment, so if parsing throws, dataListTmp
                        // stays empty: on offset 0 the visible list is then emptied, and on
                        // load-more nothing is appended.
                        dataListTmp.clear();
                        dataListTmp = connectionManager.jsonListToMaps(reout.getList("list"));
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                    // Reopens the gate that MainHandler closed after the previous batch, so this
                    // response's message is applied.
                    firstLoad = true;
                    if (offset == 0) {
                        // The copy is sent so that a later response clearing dataListTmp cannot
                        // change the rows this message carries before it is handled.
                        mHandler.obtainMessage(1, new ArrayList<>(dataListTmp)).sendToTarget();
                    } else {
                        mHandler.obtainMessage(2, new ArrayList<>(dataListTmp)).sendToTarget();
                    }

                }

            });
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {

        }
    }
    /**
     * Sends {"ismy":1}; on error it returns early, so whatever initView painted from the cache
     * stays on screen.
     */
    private void getHomeIndex() {
        try {
            JSONStringer req = new JSONStringer();
            req.object();
            req.key("ismy").value(1);
            req.endObject();
            connectionManager.postJsonRequest(req.toString(), "Index/getIndexInfo", new JsonCallback() {
                @Override
                public void onResponse(JsonMap reout, Exception error) {
                    if (error != null) {
                        return;
                    }
                    reout_index = reout;
                    // Stored under the key initView reads on its next run, so the screen opens
                    // with the last good response.
                    mcache.putObject("index_cache_info", reout);
                    initInfoAll(reout);
                }

            });
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {

        }
    }


    /**
     * 分类商品
     */
    public class CateGoodsAdapter extends BaseAdapter {
        /**
         * Must be set before the adapter is asked for a count, since getCount reads its size
         * without a null check.
         */
        public ArrayList<HashMap<String, Object>> items;
        public Context context;
        private int columns = 0;
        private int spacing = 0;
        private int selectedIndex = -1;

        public CateGoodsAdapter(Context context) {
            this.context = context;
        }
        public void setItems(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }
        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }
        public void setColumns(int indexs) {
            this.columns = indexs;
        }
        public void setSpacing(int indexs) {
            this.spacing = indexs;
        }
        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HashMap<String, Object> info = items.get(position);
            // ViewHolderHelper reuses convertView when given one and otherwise inflates the goods
            // item layout.
            ViewHolderHelper holderHelper = ViewHolderHelper.get(convertView, context, R.layout.act_cate_goods_item);
            TextView txtname = (TextView) holderHelper.getView(R.id.name, TextView.class);

            txtname.setText("" + info.get("name").toString());
            // The row position is stored in the view's tag, so code that only has the view can
            // find its row.
            holderHelper.view.setTag(position);
            return holderHelper.view;
        }
    }

    /**
     * Nonzero while a bundle download or release runs; CheckUpdate sets it, and the downloadWeb
     * callbacks, WgtDownloadListener's failure path and WgtReleaseCallback clear it.
     */
    int is_download=0;
    /**
     * 检查更新
     */
    private void CheckUpdate() {
        // Prevents a second update check, and so a second download and loading dialog, while one
        // is in progress.
        if (is_download > 0) {
            return;
        }
        // APK target inside the app's external cache directory, handed to ApkFiles.prepare before
        // any update starts.
        String desPath = ctx.getExternalCacheDir().getPath() + "/haoma.apk";
        ApkFiles.prepare(ctx, desPath);

        // Dialog style for a later UpdateManager run; auto install is off, and progress and a
        // notification are shown.
        UpdateConfig config = new UpdateConfig()
                .setDialogEnabled(true)
                .setShowProgress(true)
                .setIconRes(R.drawable.ic_dialog)
                .setTitleColor(Color.parseColor("#E743DA"))
                .setButtonColor(Color.parseColor("#E743DA"))
                .setContentColor(Color.WHITE)
                .setCancelable(true)
                .setAutoInstall(false)
                .setShowNotification(true);

        // When the package lookup throws NameNotFoundException, the request goes out with version
        // 0 and channel "channel".
        int version = 0;
        String channel = "channel";
        try {
            ApplicationInfo appInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
            // The channel comes from an application meta-data entry, read with GET_META_DATA.
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The ADB setting defaults to 0 when absent, which is sent as "no".
        int adb_enable = Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        boolean isAdbEnabled = adb_enable > 0;
        String adb_is_open = "no";
        if (isAdbEnabled) {
            adb_is_open = "yes";
        }
        try {


            JSONStringer req = new JSONStringer();
            req.object();
            req.key("os").value("android");
            req.key("from_type").value("app");
            req.key("from_type2").value("xy");
            req.key("from_channel").value(channel);
            req.key("version_code").value(version);
            req.key("uuid").value(UserSession.instance.getUuid());
            req.key("is_adb").value(adb_is_open);

            // Cached bundle versions, or defaults when nothing is cached: a first run sends
            // wgt_version as the number 0 and web_version as the string "0".
            final String wgt_version = mcache.getString("wgt_version");
            if (wgt_version != null) {
                req.key("wgt_version").value(wgt_version);
            } else {
                req.key("wgt_version").value(0);
            }
            final String web_version = mcache.getString("web_version");
            if (web_version != null) {
                req.key("web_version").value(web_version);
            } else {
                req.key("web_version").value("0");
            }
            req.endObject();
            connectionManager.postJsonRequest(req.toString(), "Index/update", new JsonCallback() {
                @Override
                public void onResponse(JsonMap reout, Exception error) {
                    try {
                        {
                            // Status "yes" means a new APK: UpdateManager gets the download link
                            // and the version code, name and notes from the same response.
                            if (reout.getString("status").equals("yes")) {
                                final String link = reout.getString("link");
                                manager = UpdateManager.getInstance(ctx);

                                manager.setApkName("haoma.apk")
                                        .setUrl(link)
                                        .setIconRes(R.mipmap.ic_launcher)
                                        .setShowDialog(false)
                                        .setConfig(config)
                                        .setVersionCode(reout.getInt("version_code"))
                                        .setVersionName(reout.getString("version_name"))
                                        .setContent(reout.getString("content"))
                                        .start();
                            } else {
                                // With no cached bundle path the bundle is always downloaded; on a
                                // first run, for example, web_file_path is unset until downloadWeb
                                // unzips one that contains index.html.
                                if (mcache.getString("web_file_path") == null || reout.getString("need_download_web").equals("yes")) {
                                    // The dialog stays up until a downloadWeb callback dismisses
                                    // it.
                                    hud =  LoadingDialog2.show(ctx, "正在更新，请稍后", true, true, null);
                                     is_download = 1;
                                    downloadWeb(reout);
                                }else{
                                    // Message 3 reaches MainHandler with no list, so it only
                                    // recomputes the firstLoad gate.
                                    mHandler.sendEmptyMessage(3);
                                }
                                // The pop-up shows only when pop_img is longer than 10 characters
                                // and the user has not closed it in this instance.
                                if ((reout.getString("pop_img").length()>10) && !pop_view.equals("hide")) {
                                    mBaseView.findViewById(R.id.pop_up).setVisibility(View.VISIBLE);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImageLoader.withContext(ctx).load(reout.getString("pop_img")).into(pop_image);
                                        }
                                    });
                                }
                            }
                        }
                    }catch(Exception e) {
                        // Any exception while reading the response, such as a missing field, is
                        // printed and ends this check.
                        e.printStackTrace();
                    }

                }

            });
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * ctx and mcache are set here, before initView and the request callbacks that use them run.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        mcache = DataStore.getInstance(context);
        // A session is created and initialised only when no shared UserSession instance exists
        // yet.
        if (UserSession.instance == null) {
            userBean = new UserSession();
            userBean.init();
        }

    }
    /**
     * Resets all three tabs to grey normal text with white underlines; each tab's click handler
     * calls this first and then highlights itself.
     */
    private void initMenuTxt() {
        ((TextView) mBaseView.findViewById(R.id.menu1)).setTextColor(Color.parseColor("#666666"));
        ((TextView) mBaseView.findViewById(R.id.menu2)).setTextColor(Color.parseColor("#666666"));
        ((TextView) mBaseView.findViewById(R.id.menu3)).setTextColor(Color.parseColor("#666666"));
        mBaseView.findViewById(R.id.line_001).setBackgroundColor(Color.parseColor("#FFFFFF"));
        mBaseView.findViewById(R.id.line_002).setBackgroundColor(Color.parseColor("#FFFFFF"));
        mBaseView.findViewById(R.id.line_003).setBackgroundColor(Color.parseColor("#FFFFFF"));
        ((TextView) mBaseView.findViewById(R.id.menu1)).setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        ((TextView) mBaseView.findViewById(R.id.menu2)).setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        ((TextView) mBaseView.findViewById(R.id.menu3)).setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);

    }

    /**
     * 初始化布局
     * @param view
     */
    @Override
    public void initView(View view) {

        // The ad manager gets the session UUID as its device id before loadAd runs 500 ms later.
        AdManager.getInstance().deviceId = UserSession.instance.getUuid();
        mBaseView = view;
        View statusBarView = view.findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams  layoutParams = statusBarView.getLayoutParams();
        // The status bar spacer's height is set from getStatusBarHeight.
        layoutParams.height = getStatusBarHeight();
        search_q = (EditText) mBaseView.findViewById(R.id.search_q);

        // 搜索  键盘搜索响应函数
        search_q.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; other actions return false so
                // default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 在这里处理键盘搜索按钮的点击事件
                    closeSoftKeyboard(ctx);
                    // Example: typing "cat" opens route
                    // pages/Article/ArticleAll?skey=<skey>&search=cat, and the query text is
                    // appended as typed.
                    goUni("pages/Article/ArticleAll"+"?skey=" + UserSession.instance.getSkey() + "&search=" + v.getText().toString());
                    return true; // 返回true表示事件已经处理
                }
                return false; // 返回false表示事件未处理
            }
        });
        // 搜索图标，点击搜索响应函数
        mBaseView.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goUni("pages/Article/ArticleAll"+"?skey=" + UserSession.instance.getSkey() + "&search=" + search_q.getText().toString());
            }
        });

        fullScreen(getActivity());

        // 消息通知响应函数
        view.findViewById(R.id.right_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goUni("pages/NotificationMessage/NotificationMessage"+"?skey=" + UserSession.instance.getSkey());
            }
        });

        // banner
        banner = (Banner) view.findViewById(R.id.banner);
        // 创建适配器
        bannerAdapter = new BannerImageAdapter(null);
        // 设置适配器到Banner
        banner.setAdapter(bannerAdapter)
                .addBannerLifecycleObserver(this) // 添加生命周期观察者
                .setIndicator(new CircleIndicator(ctx)) // 指示器
                .setOnBannerListener((data, position) -> {
                    // 在这里处理点击事件
                    onBannerItemClick(data, position);
                } );

        // The second and third carousels repeat this setup; each click handler reads the list its
        // own adapter was built from.
        banner1 = (Banner) view.findViewById(R.id.banner1);
        // 创建适配器
        bannerAdapter1 = new BannerImageAdapter(null);
        // 设置适配器到Banner
        banner1.setAdapter(bannerAdapter1)
                .addBannerLifecycleObserver(this) // 添加生命周期观察者
                .setIndicator(new CircleIndicator(ctx)) // 指示器
                .setOnBannerListener((data, position) -> {
                    // 在这里处理点击事件
                    onSmallItemClick(data, position);
                } );

        banner2 = (Banner) view.findViewById(R.id.banner2);
        // 创建适配器
        bannerAdapter2 = new BannerImageAdapter(null);
        // 设置适配器到Banner
        banner2.setAdapter(bannerAdapter2)
                .addBannerLifecycleObserver(this) // 添加生命周期观察者
                .setIndicator(new CircleIndicator(ctx)) // 指示器
                .setOnBannerListener((data, position) -> {
                    // 在这里处理点击事件
                    onSecondSmallItemClick(data, position);
                } );


        // 下拉刷新
        xRefreshView = (XRefreshView) view.findViewById(R.id.custom_view);
        // Pull-up loading is on but auto loading is off (setAutoLoadMore(false)), so a new page is
        // fetched only when the user pulls.
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(500);
        xRefreshView.setAutoLoadMore(false);
        CustomHeader header = new CustomHeader(ctx, 500);
        xRefreshView.setCustomHeaderView(header);  //头部
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setScrollBackDuration(300);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull-down returns to offset 0, so its response replaces the list.
                offset = 0;
                limit = 20;
                initDatas();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Each pull-up moves the offset by 20, for example 0, 20, 40; limit is left
                // unchanged.
                offset += 20;
                initDatas();
            }
        });


        mListViewTt = (MyListView) view.findViewById(R.id.listview_toutiao);
        mAdapterTt = new TtAdapter(ctx);
        mListViewTt.setDivider(null);
        mListViewTt.setAdapter(mAdapterTt);
        mListViewTt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Headline and article pages are joined to the skey with "&", while banner pages
                // use "?".
                HashMap<String, Object> item = tt_list.get(position);

                goUni(item.get("page").toString()+"&skey=" + UserSession.instance.getSkey());
            }

        });

        mListView = (MyListView) view.findViewById(R.id.listview);
        mAdapter = new PintuanAdapter(ctx);
        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // dataList is read by position, matching the rows mAdapter draws from the same
                // list.
                HashMap<String, Object> item = dataList.get(position);
                goUni(item.get("page").toString()+"&skey="+UserSession.instance.getSkey());
            }

        });

        view.findViewById(R.id.menu1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMenuTxt();
                ((TextView) view.findViewById(R.id.menu1)).setTextColor(Color.parseColor("#FF9744"));
                ((TextView) view.findViewById(R.id.menu1)).setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                view.findViewById(R.id.line_001).setBackgroundColor(Color.parseColor("#FF9744"));
                // Switching tab resets only offset, so the response replaces the list with the
                // first page of the new type.
                stype = "hm";
                offset = 0;

                initDatas();
            }
        });
        view.findViewById(R.id.menu2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMenuTxt();
                ((TextView) view.findViewById(R.id.menu2)).setTextColor(Color.parseColor("#FF9744"));
                ((TextView) view.findViewById(R.id.menu2)).setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                view.findViewById(R.id.line_002).setBackgroundColor(Color.parseColor("#FF9744"));
                stype = "st";
                offset = 0;
                initDatas();
            }
        });
        view.findViewById(R.id.menu3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMenuTxt();
                ((TextView) view.findViewById(R.id.menu3)).setTextColor(Color.parseColor("#FF9744"));
                ((TextView) view.findViewById(R.id.menu3)).setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                view.findViewById(R.id.line_003).setBackgroundColor(Color.parseColor("#FF9744"));
                stype = "newer";
                offset = 0;
                initDatas();
            }
        });

        // Closing hides the pop-up and records "hide" so CheckUpdate skips it from then on.
        view.findViewById(R.id.pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBaseView.findViewById(R.id.pop_up).setVisibility(View.GONE);
                pop_view = "hide";
            }
        });
        // A tap anywhere on the pop-up's backdrop dismisses it the same way as the close button.
        view.findViewById(R.id.pop_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBaseView.findViewById(R.id.pop_up).setVisibility(View.GONE);
                pop_view = "hide";
            }
        });
        pop_image = (ImageView) mBaseView.findViewById(R.id.pop_image);
        // The cached index response is painted before the network request below returns.
        reout_index = (JsonMap) mcache.getObject("index_cache_info");
        if (reout_index != null) {
            initInfoAll(reout_index);
        }

        getHomeIndex();
        // The Handler is bound to the thread running initView, and loadAd runs on it after 500 ms.
        Handler hd = new Handler();
        hd.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, 500);

    }

    /**
     * Initialises the ad manager and shows an ad once; is_load_now stays 1 afterwards, so later
     * calls return at once.
     */
    public void loadAd() {
        if (is_load_now != 0) {
            return;
        }
        is_load_now = 1;
        AdManager.getInstance().init(ctx, UserSession.instance.getUuid());
        AdManager.getInstance().showAd(getActivity());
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
    public int getLayoutRes() {
        return R.layout.act_frag_today;
    }

    /**
     * Menu grid adapter that binds each entry's "title" and "image"; a null items list reports
     * zero rows.
     */
    public class MenuAdapter extends android.widget.BaseAdapter {

        private ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        private Context context;
        private LayoutInflater inflater;

        public MenuAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setItems(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return 10;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, Object> info = items.get(position);

            View view = convertView;
            // convertView is reused when given, and the menu item layout is inflated only for new
            // rows.
            if (view == null) {
                view = View.inflate(ctx, R.layout.act_index_menu_item, null);
            }
            // A new holder is made on each call, so the reused view's children are looked up
            // again.
            MenuHolder holder = new MenuHolder(view);
            holder.title.setText("" + info.get("title").toString());
            ImageLoader.withContext(ctx).load(info.get("image").toString()).into(holder.image);
            return view;
        }

        public class MenuHolder {
            private TextView title;
            private ImageView image;

            public MenuHolder(View view) {
                title = (TextView) view.findViewById(R.id.title);
                image = (ImageView) view.findViewById(R.id.bgimg);
            }

            // 从ConvertView获取ViewHolder
            public MenuHolder getHolder(View view) {
                // Keeps the holder in the view's tag, so a recycled view returns the holder made
                // for it.
                MenuHolder holder = (MenuHolder) view.getTag();
                if (holder == null) {
                    holder = new MenuHolder(view);
                    view.setTag(holder);
                }
                return holder;
            }
        }
    }
    /**
     * Recommendation adapter that binds only each entry's "image"; its holder also finds the
     * title, price and tag views.
     */
    public class RecommendAdapter extends android.widget.BaseAdapter {

        private ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        private Context context;
        private LayoutInflater inflater;

        public RecommendAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setItems(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, Object> info = items.get(position);
            View view = convertView;
            if (view == null) {
                // A new view is inflated only when none is offered for reuse.
                view = View.inflate(ctx, R.layout.act_index_recommend_item, null);
            }
            RecommendHolder holder = new RecommendHolder(view);

            String img = info.get("image").toString();
            ImageLoader.withContext(ctx).load(img).into(holder.image);
            return view;
        }

        public class RecommendHolder {
            private TextView title;
            private ImageView image;
            private TextView price;
            private TextView numLiangzi;
            private TextView tagName;

            public RecommendHolder(View view) {
                title = (TextView) view.findViewById(R.id.title);
                image = (ImageView) view.findViewById(R.id.bgimg);
                price = (TextView) view.findViewById(R.id.price);
                numLiangzi = (TextView) view.findViewById(R.id.num_liangzi);
                tagName = (TextView) view.findViewById(R.id.tag_name);
            }

            // 从ConvertView获取ViewHolder
            public RecommendHolder getHolder(View view) {
                RecommendHolder holder = (RecommendHolder) view.getTag();
                if (holder == null) {
                    holder = new RecommendHolder(view);
                    view.setTag(holder);
                }
                return holder;
            }
        }
    }

    /**
     * Article list adapter; mAdapter shares dataList through setItems, and getView reads stype to
     * choose the title format.
     */
    public class PintuanAdapter extends BaseAdapter {
        public ArrayList<HashMap<String, Object>> items;
        private Context context;

        public PintuanAdapter(Context context) {
            this.context = context;
        }

        public void setItems(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A new row is inflated only when the list offers none for reuse.
                view = View.inflate(context, R.layout.act_frag_pintuan_list_item, null);
            }

            HashMap<String, Object> item = items.get(i);

            PintuanHolder holder = new PintuanHolder(view);

            holder.numView.setText("" + item.get("num_view").toString());
            holder.numLove.setText("" + item.get("num_love").toString());
            holder.dtime.setText("" + item.get("tdate"));
            // All three tags reset to grey, and the left label is hidden, before type_list is
            // applied, because a recycled row may still show the previous row's highlights.
            holder.tagTop.setBackgroundResource(R.drawable.a_border_tag_gray);
            holder.tagFlush.setBackgroundResource(R.drawable.a_border_tag_gray);
            holder.tagRp.setBackgroundResource(R.drawable.a_border_tag_gray);
            holder.tagRpLeft.setVisibility(View.GONE);

            // type_list is split on "/"; for example a value with two names separated by "/" gives
            // two entries, and each one can light at most one of the three tags.
            String[] typeList = item.get("type_list").toString().split("/");
            for (int j = 0; j < typeList.length; j++) {
                String type = typeList[j];
                if (type.equals("置顶")) {
                    holder.tagTop.setBackgroundResource(R.drawable.a_border_tag_top);
                } else if (type.equals("自动刷新") || type.equals("即时刷新")) {
                    holder.tagFlush.setBackgroundResource(R.drawable.a_border_tag_flush);
                } else if (type.equals("红包")) {
                    holder.tagRp.setBackgroundResource(R.drawable.a_border_tag_rp);
                    holder.tagRpLeft.setVisibility(View.VISIBLE);
                }
            }
            // "" + a null title yields the text "null" here, while the other tabs' format below
            // calls toString and needs a non-null title.
            String title = "" + item.get("title");
            if (stype.equals("st")) {
                title = "【" + item.get("title").toString() + "】";
                int titleLength = title.length();
                // Cut to 18 characters: a 5-character title becomes 7 with its brackets and is
                // kept whole, while a 20-character one becomes 22 and loses the last 4, closing
                // bracket included.
                if (title.length() >= 18) {
                    titleLength = 18;
                }
                title = title.substring(0, titleLength);
                // The three figures are added on their own lines and must be present, since
                // toString is called on each.
                title += "\n佣金：" + item.get("num_yj").toString() + "　　复投：" + item.get("num_ft").toString() + "\n其他：" + item.get("num_other").toString();
            }
            holder.title.setText(title);
            ImageLoader.withContext(ctx).load(item.get("image").toString()).into(holder.image);
            return view;
        }


        public class PintuanHolder {
            private ImageView image;
            private TextView title;
            private TextView numView;
            private TextView numLove;
            private TextView dtime;
            private View tagTop;
            private View tagFlush;
            private View tagRp;
            private TextView tagRpLeft;
            private LinearLayout tagBox1;
            private LinearLayout tagBox2;
            private LinearLayout tagBox3;


            public PintuanHolder(View view) {
                image = (ImageView) view.findViewById(R.id.image);
                title = (TextView) view.findViewById(R.id.title);
                numView = (TextView) view.findViewById(R.id.num_view);
                numLove = (TextView) view.findViewById(R.id.num_love);
                dtime = (TextView) view.findViewById(R.id.dtime);
                tagTop = view.findViewById(R.id.tag_top);
                tagFlush = view.findViewById(R.id.tag_flush);
                tagRp = view.findViewById(R.id.tag_rp);
                tagRpLeft = (TextView) view.findViewById(R.id.tag_rp_left);
            }

            // 从ConvertView获取ViewHolder
            public PintuanHolder getHolder(View view) {
                PintuanHolder holder = (PintuanHolder) view.getTag();
                if (holder == null) {
                    holder = new PintuanHolder(view);
                    view.setTag(holder);
                }
                return holder;
            }
        }
    }

    /**
     * The context must be an Activity because it is cast to one; when no view has focus, nothing
     * is hidden.
     */
    public static void closeSoftKeyboard(Context context) {
        // 获取 InputMethodManager 对象
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 如果当前有焦点视图，则隐藏输入法
        if (inputMethodManager != null && ((Activity) context).getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * position indexes banner_list directly, which lines up because initInfoAll built the carousel
     * items in that list's order.
     */
    private void onBannerItemClick(Object data, int position) {
        goUni(banner_list.get(position).get("page").toString() + "?skey=" + UserSession.instance.getSkey());
    }
    private void onSmallItemClick(Object data, int position) {
        goUni(small_list.get(position).get("page").toString() + "?skey=" + UserSession.instance.getSkey());
    }
    private void onSecondSmallItemClick(Object data, int position) {
        goUni(small_list2.get(position).get("page").toString() + "?skey=" + UserSession.instance.getSkey());
    }
    public class BannerImageAdapter extends BannerAdapter<BannerItem, ImageHolder> {

        public BannerImageAdapter(List<BannerItem> datas) {
            super(datas);
        }

        /**
         * Replaces the adapter's existing list in place and redraws; initInfoAll uses setDatas
         * instead.
         */
        public void updateData(List<BannerItem> newData) {
            // 清空现有数据
            mDatas.clear();
            // 添加新数据
            mDatas.addAll(newData);
            // 通知数据已更新
            notifyDataSetChanged();
        }
        @Override
        public void onBindView(ImageHolder holder, BannerItem data, int position, int size) {
            // Only the image URL is bound; the title and page in BannerItem are not shown.
            ImageLoader.withContext(ctx).load(data.imageUrl).into(holder.imageView);
        }
        @Override
        public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
            // Each page is a full-size, center-cropped ImageView, which is what ImageHolder's cast
            // expects.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new ImageHolder(imageView);
        }
    }
    /**
     * The view passed in must be an ImageView, since the constructor casts it.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageHolder(@NonNull View view) {
            super(view);
            imageView = (ImageView) view;
        }
    }
    /**
     * The bundle is downloaded to wapp/h5.zip and unpacked into wapp/h5, both under the app's
     * internal files directory.
     */
    public void downloadWeb(JsonMap reout_web) {
        String files = getActivity().getFilesDir().toString();
        String desPath = files + "/wapp/h5.zip";
        String desDir = files + "/wapp/h5";
        File desFile = new File(desPath);
        // The old archive is deleted first, so the download writes a fresh file.
        if (desFile.exists()) {
            desFile.delete();
        }
        WebDownloader mDownloader = WebDownloader.getInstance();
        mDownloader.download("https://download.example/wgt/h5.zip", desPath, new WebDownloader.Listener() {

            @Override
            public void onProgress(BaseDownloadTask task, int progress, int total) {
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                // A failed download clears the guard and the dialog, so the next CheckUpdate can
                // try again.
                is_download = 0;
                if (hud != null && hud.isShowing()) {
                    hud.dismiss();
                }
            }

            @Override
            public void onComplete(BaseDownloadTask task) {
                String local_wgt = "file://";
                try {
                    ZipHelper.unzip(desPath, desDir);
                    File indexFile = new File(desDir + "/index.html");
                    // The path and version are saved only when index.html is present; otherwise
                    // the next check still sends the old web_version and, with no path cached,
                    // downloads again.
                    if (indexFile.exists()) {
                        local_wgt = local_wgt +   desDir + "/index.html";
                        mcache.putString("web_file_path",local_wgt);
                        mcache.putString("web_version",reout_web.getString("web_version"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after both success and an unzip error, so the guard and dialog are always
                // released.
                is_download = 0;
                if (hud != null && hud.isShowing()) {
                    hud.dismiss();
                }

            }
        });
    }
    /**
     * Acts only when activity_from is 1; unlike downloadWeb, it works under the external cache
     * directory and writes nothing to mcache.
     */
    public void onLoginSuccess(int activity_from) {
        String files = ctx.getExternalCacheDir().getPath();
        String desPath = files + "/h5.zip";
        String desDir = files + "/h5";
        if (activity_from == 1) {
            File desFile = new File(desPath);
            if (desFile.exists()) {
                desFile.delete();
            }
            WebDownloader mDownloader = WebDownloader.getInstance();
            mDownloader.download("https://download.example/wgt/h5.zip", desPath, new WebDownloader.Listener() {

                @Override
                public void onProgress(BaseDownloadTask task, int progress, int total) {
                }

                @Override
                public void onError(BaseDownloadTask task, Throwable e) {
                }

                @Override
                public void onComplete(BaseDownloadTask task) {
                    String local_wgt = "file://";
                    try {
                        ZipHelper.unzip(desPath, desDir);
                        File indexFile = new File(desDir + "/index.html");
                        if (indexFile.exists()) {
                            local_wgt = local_wgt +   desDir + "/index.html";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
        }
    }

    /**
     * Starts the bundle download chain: WgtDownloadListener posts a WgtReleaseTask, whose
     * WgtReleaseCallback records the result in mcache and clears is_download.
     */
    private void downloadWgt(JsonMap reout) {
        // 处理wgt下载和解压
        getPermission();

        String wgtUrl = reout.getString("wgtUrl");
        String wgtName = reout.getString("wgtName");
        String files = ctx.getExternalCacheDir().getPath();
        // This Handler binds to the calling thread's Looper, and the release task is later posted
        // to it, so the method must run on a thread with a Looper.
        final Handler handler = new Handler();
        final WgtDownloadListener model = new WgtDownloadListener(this, handler, wgtName, reout);
        DownloadUtil downloader = DownloadUtil.getInstance();
        // The file is saved in the external cache directory as wgtName plus ".wgt".
        downloader.download(ctx,wgtUrl, files,wgtName+".wgt", model);
    }
    private void getPermission() {
        String[] permission = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES};
        // Asks for phone state, storage write and package install permissions under request code
        // 100.
        PermissionHelper.requestPermissions(this, 100, permission);
    }
    private void goUni(String url) {
        // Before the H5 bundle is here, a tap fetches it instead of opening an address without it.
        if (mcache.getString("web_file_path") == null) {
            CheckUpdate();
            return;
        }

        String local_wgt = mcache.getString("web_file_path")+"#/"+url+"&is_first=1";

        final Intent i = new Intent(getActivity(), WebappX.class);
        i.putExtra("url", local_wgt);
        startActivity(i);
    }
}

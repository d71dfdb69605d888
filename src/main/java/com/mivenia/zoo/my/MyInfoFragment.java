/*
 * Drives the signed-in user's personal page. On each resume it checks the cached need_login flag.
 * If the user is logged in, it posts to User/getinfo for the profile and four menu lists, and to
 * Index/updateWgt for an APK update and a newer wgt package. A getinfo response replaces my_info
 * and the list fields, then has RefreshHandler push the lists into one NumAdapter and three
 * MenuAdapter instances while the header views are filled on the UI thread. Most tiles open
 * WebappX through goUni. A wgt download continues in WgtDownloadCallback, WgtReleaseTask and
 * WgtReleaseCallback, which share is_do_update and mcache with this fragment.
 */
package com.mivenia.zoo.my;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.Fragment.AbstractSimpleLazyLifeCycleFragment;
import com.mivenia.zoo.Login;
import com.mivenia.zoo.R;
import com.mivenia.zoo.WebappX;
import com.mivenia.zoo.home.ShareGo;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.tools.RoundedImageView;
import com.mivenia.zoo.widget.MyGridView;

import common.base.app.ImageLoader;
import lib.sdk.core.LoadingDialog2;
import lib.sdk.core.model.ResultHolder;
import lib.sdk.core.model.UserSession;
import common.base.app.helper.DownloadUtil;
import d.z.a.z.ToastUtil2;
import core.common.base.cache.DataStore;
import common.base.app.utils.DensityUtil;
import app.network.http.callback.JsonCallback;
import core.update.base.config.UpdateConfig;
import core.update.base.manager.UpdateManager;
import core.update.base.util.ApkFiles;

import io.dcloud.feature.sdk.Interface.IUniMP;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONStringer;

public class MyInfoFragment extends AbstractSimpleLazyLifeCycleFragment {
    /**
     * Set in onAttach. Keys read here are need_login, web_file_path, wgt_file_path and
     * wgt_version; WgtReleaseCallback writes wgt_file_path, wgt_version and wgt_name through this
     * public field.
     */
    public DataStore mcache;
    private RoundedImageView image1;

    /**
     * Holds the whole last User/getinfo response. The header views read nickname, mobile, userid,
     * mem_type, mem_star and mem_vip from it.
     */
    public JsonMap my_info = new JsonMap();
    /**
     * Each getinfo response replaces these four lists with new ones built from list0 to list3. The
     * adapters only see the new lists after flushDataList passes the references on.
     */
    public ArrayList<HashMap<String, Object>> num_list = new ArrayList<>();

    public ArrayList<HashMap<String, Object>> data_list = new ArrayList<>();

    public ArrayList<HashMap<String, Object>> data_list2 = new ArrayList<>();

    public ArrayList<HashMap<String, Object>> data_list3 = new ArrayList<>();

    /**
     * Static, so every instance of this fragment posts through the same manager.
     */
    private static ConnectionManager connectionManager = new ConnectionManager();
    /**
     * Static flag shared with RefreshHandler: getinfo sets it to true just before posting, and the
     * handler clears it after the flush it triggered.
     */
    private static boolean firstLoad = true;
    private Context ctx;
    private TextView item_username;
    private TextView item_mobile;
    private TextView item_userid;
    private IUniMP uniMP;
    private View mBaseView;

    private ScrollView myinfo_detail;
    private MyGridView mGridView0;
    private NumAdapter grideAdapter0;
    private MyGridView mGridView1;
    private MenuAdapter grideAdapter1;
    private MyGridView mGridView2;
    private MenuAdapter grideAdapter2;
    private MyGridView mGridView3;
    private MenuAdapter grideAdapter3;

    /**
     * Set to 1 when getinfo starts. It goes back to 0 on a non-empty response or on an exception
     * while building the request; an error or empty response leaves it at 1.
     */
    private int is_have_get_infoing = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * flushDataList runs on that thread.
     */
    private final RefreshHandler mHandlerList = new RefreshHandler(this);
    private Timer mTimer;
    private TimerTask mTimerTask;

    public UserSession userBean;
    public LoadingDialog2 hud;
    private UpdateManager manager;



    private int is_submit = 0;
    private String orderid = "";

    public ResultHolder resultBean;
    /**
     * Static and holding only a weak reference, so a queued refresh message does not keep a
     * discarded fragment reachable. If the fragment is already gone, the message is dropped and
     * firstLoad keeps its value.
     */
    public static class RefreshHandler extends Handler {

        private final WeakReference<MyInfoFragment> fragmentRef;

        public RefreshHandler(MyInfoFragment fragment) {
            fragmentRef = new WeakReference<MyInfoFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MyInfoFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Passes the current flag and then clears it, so only the first flush after a
                // getinfo response receives true.
                fragment.flushDataList(msg, firstLoad);
                firstLoad = false;
            }
        }

    }


    /**
     * 1 while an update check, wgt download or wgt release is in progress; CheckUpdate returns at
     * once while it is set. The response handler, WgtDownloadCallback and WgtReleaseCallback each
     * reset it to 0 when their step ends.
     */
    int is_do_update = 0;
    private void CheckUpdate(){
        if(is_do_update == 1){
            return;
        }
        is_do_update = 1;

        // The APK path must use the same file name as setApkName further down, because both refer
        // to the same download in the external cache directory.
        ApkFiles.prepare(ctx, ctx.getExternalCacheDir().getPath() + "/mlshop.apk");

        // update dialog look and behaviour
        UpdateConfig uiConfig = new UpdateConfig()
                .setDialogEnabled(true)
                .setShowProgress(true)
                .setIconRes(R.drawable.ic_dialog)
                .setTitleColor(Color.parseColor("#E743DA"))
                .setButtonColor(Color.parseColor("#E743DA"))
                .setContentColor(0xFFFFFFFF)
                .setCancelable(true)
                .setAutoInstall(false)
                .setShowNotification(true)
            ;

        // These defaults are sent unchanged if the package lookups below throw
        // NameNotFoundException.
        String channel = "channel";
        int versionCode = 0;

        try {
            ApplicationInfo appInfo2 = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the channel from the application's meta-data, which is why GET_META_DATA is
            // requested above.
            channel = appInfo2.metaData.getString("UMENG_CHANNEL");
            try {
                PackageManager manager = ctx.getPackageManager();
                PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            String is_adb = "no";
            // Any positive value of the ADB setting is reported as "yes"; a missing setting
            // defaults to 0 and gives "no".
            if( Settings.Secure.getInt(ctx.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0) {
                is_adb = "yes";
            }
            // Written only after a successful wgt release. When the key is absent, the request
            // sends 0 instead, as the branch below shows.
            String wgt_version =  mcache.getString("wgt_version");

            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer
                    .object()
                    .key("os").value("android")
                    .key("from_type").value("app")
                    .key("from_type2").value("xy")
                    .key("from_channel").value(channel)
                    .key("version_code").value(versionCode)
                    .key("uuid").value(UserSession.instance.getUuid())
                    .key("is_adb").value(is_adb)
                    ;

            if(wgt_version != null){
                jsonStringer.key("wgt_version").value(wgt_version);
            }else{
                jsonStringer.key("wgt_version").value(0);
            }

            jsonStringer.endObject();
            // The response drives two separate decisions: status "yes" starts an APK update
            // through UpdateManager, and the wgt check after it runs whatever the status is.
            connectionManager.postJsonRequest(jsonStringer.toString(), "Index/updateWgt", new JsonCallback() {
                @Override
                public void onResponse(JsonMap re, Exception e) {
                    try {
                        if(re.getString("status").equals("yes")){
                            String apkUrl = re.getString("link");
                            int version_code = re.getInt("version_code");
                            String version_name = re.getString("version_name");
                            String update_content = re.getString("content");
                            // UpdateManager is a singleton keyed by context; the dialog look built
                            // above is attached through setConfig.
                            manager = UpdateManager.getInstance(ctx);
                            manager.setApkName("mlshop.apk")
                                    .setUrl(apkUrl)
                                    .setIconRes(R.mipmap.ic_launcher)
                                    .setShowDialog(false)
                                    .setConfig(uiConfig)
                                    .setVersionCode(version_code)
                                    .setVersionName(version_name)
                                    .setContent(update_content)
                                    .start();
                        }

                        // A cached wgt_file_path means some package was released before; without
                        // one, a download is always started.
                        if(mcache.getString("wgt_file_path") != null){
                            //本地已经下载有升级包，检查是否需要重新下载升级
                            if(re.getString("need_download_wgt").equals("yes")){
                                downloadWgt(re);
                            }else{ //不需要重新下载升级
                                // This is the only path where the flag is cleared without a
                                // download. Download paths clear it in the wgt callbacks once
                                // download or release ends.
                                is_do_update = 0;
                            }
                        }else {
                            //本地没有下载升级包，去下载升级包
                            downloadWgt(re);
                        }
                    } catch (Exception ex) {
                        // Any exception while reading the response, such as a missing key, clears
                        // the flag so the next resume can check again.
                        ex.printStackTrace();
                        is_do_update = 0;
                    }
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }

    }

    /**
     * Downloads wgtUrl into the external cache directory as wgtName plus ".wgt"; for example,
     * wgtName "pkg" gives "<cache>/pkg.wgt". The response map travels along so WgtReleaseCallback
     * can later store its wgt_version and wgtName.
     */
    private void downloadWgt(JsonMap re){
        String wgtUrl = re.getString("wgtUrl");
        String wgtName = re.getString("wgtName");
        String path = ctx.getExternalCacheDir().getPath();
        // Created on the thread running this response callback. WgtDownloadCallback posts the
        // release task to it, so the release runs on that thread's looper.
        Handler handler = new Handler();

        DownloadUtil.getInstance().download(ctx, wgtUrl, path, wgtName + ".wgt", new WgtDownloadCallback(this, handler, wgtName, re));
    }

    /**
     * Posts ismy=1 to User/getinfo; the response fills the lists, triggers the grid refresh and
     * then updates the header on the UI thread.
     */
    private void getinfo(){

        is_have_get_infoing = 1;
        try {
            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer
                    .object()
                    .key("ismy").value(1)
            ;
            jsonStringer.endObject();
            connectionManager.postJsonRequest(jsonStringer.toString(), "User/getinfo", new JsonCallback() {

                @Override
                public void onResponse(JsonMap re, Exception e) {
                    // Both early returns happen before is_have_get_infoing is cleared, and the
                    // lists and header keep their previous contents.
                    if (e != null) {
                        return;
                    }
                    if (re.isEmpty()) {
                        return;
                    }
                    is_have_get_infoing = 0;
                    // Each list key is converted into a new list of maps. Grid click handlers
                    // index these fields directly, so they match the adapters once flushDataList
                    // has run.
                    num_list = connectionManager.jsonListToMaps(re.getList("list0"));
                    data_list = connectionManager.jsonListToMaps(re.getList("list1"));
                    data_list2 = connectionManager.jsonListToMaps(re.getList("list2"));
                    data_list3 = connectionManager.jsonListToMaps(re.getList("list3"));
                    my_info = re;

                    firstLoad = true;
                    // RefreshHandler does not inspect the message code 1; the message only moves
                    // the flush onto the handler's thread.
                    mHandlerList.sendEmptyMessage(1);
                    // The screen may be gone by the time the answer comes.
                    if (getActivity() == null) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView item_username =  mainView.findViewById(R.id.item_username);
                            item_username.setText("" + my_info.get("nickname").toString());

                            // Numbers longer than ten characters keep the first three characters
                            // and everything from index 8. For example, "13812345678" becomes
                            // "138" + "*****" + "678".
                            if(my_info.get("mobile").toString().length() > 10){
                                item_mobile.setText(my_info.get("mobile").toString().substring(0, 3) + "*****" + my_info.get("mobile").toString().substring(8));
                                // The ID line is updated only inside this branch, so it keeps its
                                // old text when the mobile number is ten characters or shorter.
                                TextView item_userid =  mainView.findViewById(R.id.item_userid);
                                item_userid.setText("ID: " + my_info.get("userid").toString());
                            }

                            TextView tag1 = mainView.findViewById(R.id.tag1);
                            TextView tag2 = mainView.findViewById(R.id.tag2);
                            TextView tag3 = mainView.findViewById(R.id.tag3);

                            // Each tag is made visible first, so a tag hidden by an earlier
                            // response shows again when the new value matches. Values that match
                            // nothing hide the tag with GONE.
                            tag1.setVisibility(View.VISIBLE);
                            if(my_info.getString("mem_type").equals("partner")){
                                tag1.setText("合伙人");
                            }else if(my_info.getString("mem_type").equals("agent")){
                                tag1.setText("代理");
                            }else if(my_info.getString("mem_type").equals("business")){
                                tag1.setText("商人");
                            }else{
                                tag1.setVisibility(View.GONE);
                            }

                            tag2.setVisibility(View.VISIBLE);
                            // star1 to star5 each map to their own label.
                            if(my_info.getString("mem_star").equals("star1")){
                                tag2.setText("一星");
                            }else if(my_info.getString("mem_star").equals("star2")){
                                tag2.setText("二星");
                            }else if(my_info.getString("mem_star").equals("star3")){
                                tag2.setText("三星");
                            }else if(my_info.getString("mem_star").equals("star4")){
                                tag2.setText("四星");
                            }else if(my_info.getString("mem_star").equals("star5")){
                                tag2.setText("五星");
                            }else{
                                tag2.setVisibility(View.GONE);
                            }

                            tag3.setVisibility(View.VISIBLE);
                            // Only vip2, vip3 and vip4 show a label; any other value hides tag3.
                            if(my_info.getString("mem_vip").equals("vip2")){
                                tag3.setText("月卡");
                            }else if(my_info.getString("mem_vip").equals("vip3")){
                                tag3.setText("季卡");
                            }else if(my_info.getString("mem_vip").equals("vip4")){
                                tag3.setText("年卡");
                            }else{
                                tag3.setVisibility(View.GONE);
                            }

                        }
                    });
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
            is_have_get_infoing = 0;
        }catch (Exception me){
            is_have_get_infoing = 0;
        }
    }

    /**
     * Every caller passes a page path that already has a "?skey=" query, so is_first joins with
     * "&". For example, "pages/my/wallet?skey=K" becomes
     * "<web_file_path>#/pages/my/wallet?skey=K&is_first=1".
     */
    private void goUni(String path){
        String url = mcache.getString("web_file_path") + "#/" + path + "&is_first=1";
        Intent intent = new Intent(getActivity(), WebappX.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Stores the index in the argument bundle so it survives fragment re-creation.
     */
    public static MyInfoFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        MyInfoFragment fragment = new MyInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 刷新数据列表
     *
     * @param msg
     * @param isFirstFlush
     * 是否首次刷新的列表
     */
    public void flushDataList(Message msg, boolean isFirstFlush) {

        // Hands over the list references rather than copies, then notifies each grid. Relies on
        // initView having created all four adapters before the first refresh message arrives.
        grideAdapter0.setData(num_list);
        grideAdapter0.notifyDataSetChanged();

        grideAdapter1.setItems(data_list);
        grideAdapter1.notifyDataSetChanged();

        grideAdapter2.setItems(data_list2);
        grideAdapter2.notifyDataSetChanged();

        grideAdapter3.setItems(data_list3);
        grideAdapter3.notifyDataSetChanged();

    }

    @Override
    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension and returns 0 when it is not found.
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public void initView(View mBaseView) {
        int statusbarHeight = getStatusBarHeight();
        View statusbarView = mBaseView.findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams lp = statusbarView.getLayoutParams();
        // Changes the existing layout params object in place so the placeholder view matches the
        // status bar height.
        lp.height = statusbarHeight;
        this.mBaseView = mBaseView;

        //会员中心
        myinfo_detail = (ScrollView) mBaseView.findViewById(R.id.myinfo_detail);
        // The member centre panel is made visible when the view is set up.
        myinfo_detail.setVisibility(View.VISIBLE);

        mBaseView.findViewById(R.id.go_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each web-page tile builds its page path with the current session skey and opens
                // it through goUni.
                String url = "pages/MembersOpened/MembersOpened?skey=" + UserSession.instance.getSkey();
                goUni(url);
            }
        });
        mBaseView.findViewById(R.id.go_game1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "pages/game/GameStart?skey=" + UserSession.instance.getSkey();
                goUni(url);
            }
        });

        mBaseView.findViewById(R.id.go_game2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The second game tile opens the native GameList activity instead of a web page.
                intent = new Intent(ctx, GameList.class);
                startActivity(intent);
            }
        });

        mBaseView.findViewById(R.id.go_kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service tile only shows the pop_go_xieyi overlay; pop_close hides it again.
                mBaseView.findViewById(R.id.pop_go_xieyi).setVisibility(View.VISIBLE);
            }
        });

        mBaseView.findViewById(R.id.pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaseView.findViewById(R.id.pop_go_xieyi).setVisibility(View.GONE);
            }
        });

        item_username =  mBaseView.findViewById(R.id.item_username);
        item_mobile = mBaseView.findViewById(R.id.item_mobile);
        item_userid = mBaseView.findViewById(R.id.item_userid);

        // Masks the session's mobile number with the same rule getinfo uses, so the header has
        // text before the network response arrives.
        if(UserSession.instance.getMobile() != null && UserSession.instance.getMobile().length() > 10){
            item_mobile.setText(UserSession.instance.getMobile().substring(0, 3) + "*****" + UserSession.instance.getMobile().substring(8));
        }

        ImageView img = mBaseView.findViewById(R.id.luck_dzp);
        // Loads a bundled drawable with Glide, caching all of its variants on disk.
        Glide.with(getActivity()).load(R.drawable.luck_dzp2).diskCacheStrategy(DiskCacheStrategy.ALL).into(img);

        image1 = (RoundedImageView) mBaseView.findViewById(R.id.avator);
        mBaseView.findViewById(R.id.go_setting_uni).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "pages/Setting/Setting?skey=" + UserSession.instance.getSkey();
                goUni(url);
            }
        });
        mBaseView.findViewById(R.id.luck_dzp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "pages/game/Lucky?skey=" + UserSession.instance.getSkey();
                goUni(url);
            }
        });
        mBaseView.findViewById(R.id.icon_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "pages/NotificationMessage/NotificationMessage?skey=" + UserSession.instance.getSkey();
                goUni(url);
            }
        });
        mBaseView.findViewById(R.id.go_my_num).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "pages/my/wallet?skey=" + UserSession.instance.getSkey();
                goUni(url);
            }
        });

        mGridView0 = (MyGridView) mBaseView.findViewById(R.id.list0);
        grideAdapter0 = new NumAdapter(ctx);
        mGridView0.setAdapter(grideAdapter0);
        mGridView0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Positions 0 to 2 open the record list with types GMD, GMB and JKB, and position
                // 3 opens the box page. Any later position does nothing.
                if(position == 0){
                    String url = "pages/my/recordList?type=GMD&skey=" + UserSession.instance.getSkey();
                    goUni(url);
                }else if(position == 1){
                    String url = "pages/my/recordList?type=GMB&skey=" + UserSession.instance.getSkey();
                    goUni(url);
                }else if(position == 2){
                    String url = "pages/my/recordList?type=JKB&skey=" + UserSession.instance.getSkey();
                    goUni(url);
                }else if(position == 3){
                    String url = "pages/my/box?skey=" + UserSession.instance.getSkey();
                    goUni(url);
                }
            }
        });

        mGridView1 = (MyGridView) mBaseView.findViewById(R.id.list1);
        grideAdapter1 = new MenuAdapter(ctx, 1);
        mGridView1.setAdapter(grideAdapter1);
        mGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // An empty path shows a toast instead of navigating; otherwise the server-supplied
                // path gets the skey query and opens through goUni.
                String path=  data_list.get(position).get("path").toString();
                if(path.equals("")){
                    ToastUtil2.show(ctx, "正在入驻中");
                }else{
                    String url = path + "?skey=" + UserSession.instance.getSkey();
                    goUni(url);
                }
            }
        });

        mGridView2 = (MyGridView) mBaseView.findViewById(R.id.list2);
        grideAdapter2 = new MenuAdapter(ctx, 2);
        mGridView2.setAdapter(grideAdapter2);
        mGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // "share" opens the native ShareGo activity, an empty path shows the toast, and
                // any other path opens as a web page.
                String tag = data_list2.get(position).get("path").toString();
                if(tag.equals("share")){
                    Intent intent = new Intent(ctx, ShareGo.class);
                    startActivity(intent);
                }else if(tag.equals("")){
                    ToastUtil2.show(ctx, "正在入驻中");
                }else{
                    String path=  data_list2.get(position).get("path").toString();
                    String url = path + "?skey=" + UserSession.instance.getSkey();
                    goUni(url);
                }
            }
        });

        mGridView3 = (MyGridView) mBaseView.findViewById(R.id.list3);
        grideAdapter3 = new MenuAdapter(ctx, 3);
        mGridView3.setAdapter(grideAdapter3);
        mGridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Uses the same three cases as the second grid, applied to data_list3.
                String tag = data_list3.get(position).get("path").toString();
                if(tag.equals("share")){
                    Intent intent = new Intent(ctx, ShareGo.class);
                    startActivity(intent);
                }else if(tag.equals("")){
                    ToastUtil2.show(ctx, "正在入驻中");
                }else{
                    String path=  data_list3.get(position).get("path").toString();
                    String url = path + "?skey=" + UserSession.instance.getSkey();
                    goUni(url);
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context and DataStore are captured here because onFragmentResume and the network
        // callbacks use them.
        ctx = context;
        mcache = DataStore.getInstance(context);
        // A new UserSession is created and initialised only when no session instance exists yet.
        if(UserSession.instance == null){
            userBean = new UserSession();
            userBean.init();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        {
            // Comparing from the literal handles a missing key: a null need_login value leads to
            // the login screen.
            if("no".equals(mcache.getString("need_login"))){
                //获取用户信息
                getinfo();
                //检查升级
                CheckUpdate();
            }else{
                Intent intent = new Intent();
                intent.setClass(ctx, Login.class);
                startActivity(intent);
            }
        }

        // The avatar is loaded on every resume, including when the login screen has just been
        // started.
        ImageLoader.withFragment(this)
                .load(UserSession.instance.getAvatar())
                .override(180, 180)
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher)
                .into(image1);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {

    }

    @Override
    public int getLayoutRes() {
        return R.layout.act_frag_myinfo;
    }

    /**
     * Feeds the number grid from num_list; each map must hold "name" and "num" entries.
     */
    public class NumAdapter extends BaseAdapter {

        private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

        private Context context;

        private LayoutInflater inflater;

        public NumAdapter(Context context) {
            this.context = context;
            // 获得LayoutInflater对象
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Keeps the caller's list reference, so later changes to that list appear after a
         * notifyDataSetChanged call.
         */
        public void setData(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        /**
         * A null list counts as empty rather than failing.
         */
        @Override
        public int getCount() {
            // 适配器的数量
            if (items == null) {
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HashMap<String, Object> _iten = items.get(position);

            NumViewHolder holder = null;
            // The row layout is inflated only when there is no recycled view. A holder is built
            // from the view on each call in both cases.
            if (convertView == null) {
                convertView = View.inflate(ctx,
                        R.layout.act_my_num_item, null);
                holder = new NumViewHolder(convertView);
            } else {
                holder = new NumViewHolder(convertView);
            }

            // Calling toString on the values requires both keys to be present in every item.
            holder.getNameView(holder).setText("" + _iten.get("name").toString());
            holder.getNumView(holder).setText("" + _iten.get("num").toString());

            return convertView;
        }

        /**
         * Caches the name and number text views found in one row.
         */
        public class NumViewHolder {
            private TextView nameView;
            private TextView numView;

            public NumViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.name);
                numView = (TextView) view.findViewById(R.id.num);
            }

            public TextView getNameView(NumViewHolder viewHolder) {
                return viewHolder.nameView;
            }

            public TextView getNumView(NumViewHolder viewHolder) {
                return viewHolder.numView;
            }

            /**
             * Reuses a holder stored as the view's tag, creating and tagging one on first use.
             */
            public NumViewHolder obtain(View view) {
                NumViewHolder holder = (NumViewHolder) view.getTag();
                if (null == holder) {
                    holder = new NumViewHolder(view);
                    view.setTag(holder);
                }

                return holder;
            }
        }
    }

    /**
     * Feeds one of the three menu grids; the type given at construction decides the icon size.
     */
    public class MenuAdapter extends BaseAdapter {

        private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

        private Context context;
        private int type;

        private LayoutInflater inflater;

        public MenuAdapter(Context context, int type) {
            this.context = context;
            this.type = type;
            // 获得LayoutInflater对象
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setItems(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // 适配器的数量
            if (items == null) {
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return 10;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each item needs "name" and "icon" entries; the icon value is loaded as an image URL.
            HashMap<String, Object> _iten = items.get(position);

            MenuViewHolder holder = null;

            if (convertView == null) {
                    convertView = View.inflate(ctx,
                            R.layout.act_my_menu_item, null);
                    holder = new MenuViewHolder(convertView);
                } else {
                    holder = new MenuViewHolder(convertView);
                }

                holder.getTitleView(holder).setText("" + _iten.get("name").toString());
                ImageLoader.withContext(ctx).load(_iten.get("icon").toString()).into(holder.getBgImageView(holder));

            // Type 1 gives 36 dp icons, type 2 gives 28 dp, and any other type gives 24 dp. The
            // cast requires the icon's parent in the item layout to be a RelativeLayout.
            if(type == 1){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.getBgImageView(holder).getLayoutParams();
                layoutParams.width = DensityUtil.dpToPx(ctx,36);
                layoutParams.height = DensityUtil.dpToPx(ctx,36);
                holder.getBgImageView(holder).setLayoutParams(layoutParams);
            }else if(type == 2){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.getBgImageView(holder).getLayoutParams();
                layoutParams.width = DensityUtil.dpToPx(ctx,28);
                layoutParams.height = DensityUtil.dpToPx(ctx,28);
                holder.getBgImageView(holder).setLayoutParams(layoutParams);
            }else{
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.getBgImageView(holder).getLayoutParams();
                layoutParams.width = DensityUtil.dpToPx(ctx,24);
                layoutParams.height = DensityUtil.dpToPx(ctx,24);
                holder.getBgImageView(holder).setLayoutParams(layoutParams);
            }
            return convertView;
        }

        /**
         * Caches the title and icon views found in one menu row.
         */
        public class MenuViewHolder {
            private TextView titleView;
            private ImageView bgImageView;

            public MenuViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.title);
                bgImageView = (ImageView) view.findViewById(R.id.bgimg);
            }

            public TextView getTitleView(MenuViewHolder viewHolder) {
                return viewHolder.titleView;
            }

            public ImageView getBgImageView(MenuViewHolder viewHolder) {
                return viewHolder.bgImageView;
            }

            /**
             * Same tag-based reuse as in NumViewHolder.
             */
            public MenuViewHolder obtain(View view) {
                MenuViewHolder holder = (MenuViewHolder) view.getTag();
                if (null == holder) {
                    holder = new MenuViewHolder(view);
                    view.setTag(holder);
                }

                return holder;
            }
        }
    }
}

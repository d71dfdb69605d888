/*
 * Shows a paged article list in two modes, "rm" and "doc", loaded from the "Article/getindexlist"
 * endpoint, with a horizontal category strip in "doc" mode. initView wires the pull-to-refresh
 * view, the two tabs, the header image and the category strip; each of these sets offset, limit,
 * stype or cate_id and then calls initDatas, which posts those fields as JSON. The response
 * callback stores rows in dataListTmp and categories in mod_list, then posts message 1 (first
 * page) or 2 (later page) to FragmentHandler. The handler calls flushDataList, which replaces or
 * extends dataList for ArticleAdapter. Row clicks build a page path that goUni opens in WebappX.
 */
package com.mivenia.zoo.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.mivenia.zoo.widget.HorizontalListView;
import com.mivenia.zoo.widget.MyListView;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;
import com.youth.banner.adapter.BannerAdapter;

import app.network.http.callback.JsonCallback;
import common.base.app.ImageLoader;
import lib.sdk.core.LoadingDialog2;
import d.z.a.n.MessageEvent;
import core.common.base.model.BannerItem;
import lib.sdk.core.model.UserSession;
import core.common.base.cache.DataStore;
import core.common.base.util.ViewHolderHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

public class RenMaiFragment extends AbstractSimpleLazyLifeCycleFragment {
    /**
     * Each instance has its own. Each network response sets it to true before
     * posting, and the handler clears it after one flush, so a flush runs only for a message
     * posted after a fresh response.
     */
    private boolean firstLoad=true;
    /**
     * Set in onAttach; the adapters and the loading dialog built in initView use it, so initView
     * must run after attach.
     */
    private Context ctx;
    private View mBaseView;
    /**
     * Obtained in onAttach; supplies "web_file_path" for goUni and the cached "index_cache_info"
     * read in onFragmentResume.
     */
    public DataStore mcache;
    /**
     * Both go into every request. The field starts limit at 10, but initView and both tabs set it
     * to 20 before they request. onLoadMore adds 20 to offset, so pages are requested at 0, 20, 40
     * and so on.
     */
    public  int limit = 10;
    public  int offset = 0;
    /**
     * -1 means no category filter, which CategoryAdapter shows as its first entry being selected.
     */
    public int cate_id=-1;
    /**
     * Either "rm" or "doc"; it picks the request type, the row layout, the header image and the
     * page the header opens.
     */
    public String stype="rm";
    /**
     * dataList is the list ArticleAdapter shows; dataListTmp holds only the latest response until
     * flushDataList moves it across.
     */
    public  ArrayList<HashMap<String, Object>> dataList = new ArrayList<>();
    public  ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<>();

    /**
     * Replaced by a new list on each successful response. cAdapter keeps the list it was last
     * given, which is only updated by a "doc" first-page flush.
     */
    public  ArrayList<HashMap<String,Object>>  mod_list=new  ArrayList<HashMap<String, Object>>();
    //listView
    private MyListView mListView;

    //adapter
    private ArticleAdapter mAdapter;
    private CategoryAdapter cAdapter;

    /**
     * Static, so every instance of this fragment shares one ConnectionManager.
     */
    private static ConnectionManager connectionManager =new ConnectionManager();
    public UserSession userBean;
    private LoadingDialog loadingDialog;

    private HorizontalListView cListView;//分类
    private XRefreshView xRefreshView;
    /**
     * Filled from the cache on each onFragmentResume.
     */
    private JsonMap reout_index = null;


    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment, so flushes run on that thread.
     */
    private final FragmentHandler mHandler = new FragmentHandler(this);

     public ArrayList<HashMap<String,Object>> banner_list = new ArrayList<HashMap<String, Object>>();

    /**
     * Message 3 closes loadingDialog; every other message goes to flushDataList through the weak
     * reference, and is dropped once the fragment has been collected.
     */
    public class FragmentHandler extends Handler {
        private final WeakReference<RenMaiFragment> fragmentRef;

        public FragmentHandler(RenMaiFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Expects msg.obj to hold an integer string; Integer.parseInt throws
            // NumberFormatException otherwise.
            if(msg.what==3){
                RenMaiFragment.this.loadingDialog.close();
                int  jg=Integer.parseInt(msg.obj.toString());

            }else{
                //以下刷新时使用
                RenMaiFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    // The current flag is passed in and then cleared. A second message with
                    // no new response between them is therefore ignored by flushDataList.
                    fragment.flushDataList(msg,firstLoad);
                    firstLoad=false;
                }
            }

        }
    }


    /**
     * Appends "&is_first=1", so url should already carry a query. For example
     * "pages/Article/ArticleRm?skey=k&type=rm" becomes web_file_path +
     * "#/pages/Article/ArticleRm?skey=k&type=rm&is_first=1".
     */
    private void goUni(String url){
        String target = mcache.getString("web_file_path") + "#/" + url + "&is_first=1";
        Intent intent = new Intent(getActivity(),WebappX.class);
        intent.putExtra("url", target);
        startActivity(intent);
    }

    //获得数据
    private void initDatas(){
        // A progress dialog is shown for each request and dismissed first thing in the callback,
        // whether the request failed or not.
        this.hud = LoadingDialog2.show(ctx, "", true, true, null);
        try {
            //初始化数据

            JSONStringer stringer=new JSONStringer();
            // With the defaults after initView the body is
            // {"limit":20,"offset":0,"type":"rm","cate_id":-1}.
            stringer.object();
            stringer.key("limit").value(this.limit);
            stringer.key("offset").value(this.offset);
            stringer.key("type").value(this.stype);
            stringer.key("cate_id").value(this.cate_id);
            stringer.endObject();

            connectionManager . postJsonRequest(stringer.toString(), "Article/getindexlist", new JsonCallback() {

                @Override
                public void onResponse(JsonMap result, Exception exception) {
                    if (hud!=null&& hud.isShowing()) {
                        hud.dismiss();
                    }
                    // A failed request keeps the list and the page it shows.
                    if (exception != null) {
                        // Both refresh animations are stopped because the caller may have been
                        // either a pull-down or a load-more. Offset is stepped back by the 20 that
                        // onLoadMore added, so the next load-more asks for the same page again.
                        // For example, a failure at offset 40 leaves offset at 20.
                        xRefreshView.stopRefresh();
                        xRefreshView.stopLoadMore();
                        if (offset > 0) offset = offset - 20;
                        return;
                    }
                    try {
                        // If getList("list") throws, dataListTmp stays cleared and mod_list keeps
                        // its old value. A message is still posted, so a first-page flush then
                        // shows an empty list.
                        dataListTmp.clear();
                        dataListTmp =  connectionManager.jsonListToMaps(result.getList("list"));
                        mod_list = connectionManager.jsonListToMaps(result.getList("cate_list"));
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                    // Offset 0 means the request was a refresh, a tab switch or a category change,
                    // so message 1 replaces the list. Any other offset means load-more, so message
                    // 2 appends.
                    firstLoad=true;
                    if (offset==0 )
                        mHandler.sendEmptyMessage(1);
                    else
                        mHandler.sendEmptyMessage(2);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2){

        }

    }

    /**
     * Stores the tab position under the "index" argument key.
     */
    public static RenMaiFragment newInstance(int position) {

        Bundle args = new Bundle();
        args.putInt("index", position);
        RenMaiFragment fragment = new RenMaiFragment();
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Runs on the handler's thread and acts only when first is true. ArticleAdapter always
     * receives the same dataList object, so the list is changed in place rather than swapped.
     */
    public void flushDataList(Message msg,boolean first) {
        if (msg.what==1 && first){
            // The rows are copied into dataList before dataListTmp is cleared. Clearing first
            // would leave the list empty.
            dataList.clear();
            dataList.addAll(dataListTmp);
            mAdapter.setArticles(dataList);
            mAdapter.notifyDataSetChanged();
            dataListTmp.clear();
            xRefreshView.stopRefresh();
            // The category strip is updated only in "doc" mode, because only that mode shows it.
            if ( this.stype.equals("doc")){

                cAdapter.setCateList(mod_list);
                cAdapter.notifyDataSetChanged();
            }

        }else if(msg.what==2 && first) {
            // An empty page leaves dataList unchanged but still stops the load-more animation, so
            // the footer does not stay spinning.
            if (dataListTmp.size() != 0) {
                dataList.addAll(dataListTmp);
                dataListTmp.clear();
                mAdapter.setArticles(dataList);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.setArticles(dataList);
                mAdapter.notifyDataSetChanged();
            }
            xRefreshView.stopLoadMore();
        }


    }



    /**
     * 构建文章列表布局
     *
     */
    public class ArticleAdapter extends BaseAdapter {

        /**
         * articles points at the fragment's dataList once the first flush has run.
         */
        private Context context;
        public ArrayList<HashMap<String,Object>> articles;

        public ArticleAdapter(Context context) {
            this.context = context;
        }

        public void setArticles(ArrayList<HashMap<String, Object>> articles) {
            this.articles = articles;
        }

        @Override
        public int getCount() {
            // Before the first flush no list has been set, so the adapter reports no rows.
            if(articles==null){
                return 0;
            }else {
                return articles.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return articles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row is inflated on each call, and stype is read at draw time. After a tab switch,
         * rows drawn later use the new layout and fields.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if(stype.equals("doc")){
                view = View.inflate(this.context, R.layout.act_frag_renmai_list_item2, null);
            }else{
                view = View.inflate(this.context, R.layout.act_frag_renmai_list_item, null);
            }


            HashMap<String,Object> article=articles.get(position);

            final ItemHolder itemHolder = new ItemHolder(view);
            // "doc" rows show the title and num_gold; other rows show account_type in brackets
            // before the title, plus num_view, num_love and tdate. Any key that is missing makes
            // toString throw NullPointerException.
            if(stype.equals("doc")){
                itemHolder.getTitle().setText(article.get("title").toString());
                itemHolder.getNumView().setText("￥"+article.get("num_gold").toString() +"金豆");
            }else{
                itemHolder.getTitle().setText("【"+article.get("account_type").toString()+"】"+article.get("title"));
                itemHolder.getNumView().setText(""+article.get("num_view").toString());
                itemHolder.getNumLove().setText(""+article.get("num_love").toString());
                itemHolder.getDtime().setText(""+article.get("tdate"));
                // All three tags are first reset to gray and the red-packet text is hidden. A
                // reused holder state therefore never carries over, and only the labels present in
                // type_list switch tags back on.
                itemHolder.getTagTop().setBackgroundResource(R.drawable.a_border_tag_gray);
                itemHolder.getTagFlush().setBackgroundResource(R.drawable.a_border_tag_gray);
                itemHolder.getTagRp().setBackgroundResource(R.drawable.a_border_tag_gray);
                itemHolder.getTagRpLeft().setVisibility(View.GONE);

                // type_list is split on "/", and each matching label lights its own tag. For
                // example "置顶/红包" highlights tagTop and tagRp and shows tagRpLeft, while tagFlush
                // stays gray.
                String[] ret=article.get("type_list").toString().split("/");
                for(int i = 0;i<ret.length;i++){
                    if(ret[i].equals("置顶")){
                        itemHolder.getTagTop().setBackgroundResource(R.drawable.a_border_tag_top);
                    }else if(ret[i].equals("自动刷新") || ret[i].equals("即时刷新")){
                        itemHolder.getTagFlush().setBackgroundResource(R.drawable.a_border_tag_flush);
                    }else if(ret[i].equals("红包")){
                        itemHolder.getTagRp().setBackgroundResource(R.drawable.a_border_tag_rp);
                        itemHolder.getTagRpLeft().setVisibility(View.VISIBLE);
                    }
                }
            }

            // The thumbnail is loaded in both modes from the row's "image" value.
            ImageLoader.withContext(ctx).load(article.get("image").toString()).into(itemHolder.getThumb());


            return view;
        }

        /**
         * Looks up the row's child views once per inflated row. The "doc" branch of getView only
         * uses thumb, title and numView.
         */
        public class ItemHolder {
            private ImageView thumb;
            private TextView title;
            private TextView numView;
            private TextView numLove;

            private TextView dtime;

            private View tagTop; //置顶
            private View tagFlush; //刷新
            private View tagRp; //红包
            private TextView tagRpLeft; //红包

            private LinearLayout rowLayout1, rowLayout2, rowLayout3;

            public ItemHolder(View convertView) {
                thumb = convertView.findViewById(R.id.image);
                title = convertView.findViewById(R.id.title);
                numView = convertView.findViewById(R.id.num_view);
                numLove = convertView.findViewById(R.id.num_love);
                dtime = convertView.findViewById(R.id.dtime);

                tagTop = convertView.findViewById(R.id.tag_top);
                tagFlush = convertView.findViewById(R.id.tag_flush);
                tagRp = convertView.findViewById(R.id.tag_rp);
                tagRpLeft = convertView.findViewById(R.id.tag_rp_left);

            }




            /**
             * Returns the holder kept in the view's tag, creating and storing one the first time.
             */
            public  ItemHolder fromView( View convertView) {
                ItemHolder itemHolder = (ItemHolder) convertView.getTag();
                if (itemHolder == null) {
                    itemHolder = new ItemHolder(convertView);
                    convertView.setTag(itemHolder);
                }
                return itemHolder;
            }
            public  TextView getDtime() {
                return dtime;
            }
            public  View getTagTop() {
                return tagTop;
            }
            public  View getTagFlush() {
                return tagFlush;
            }
            public  View getTagRp() {
                return tagRp;
            }

            public  TextView getTagRpLeft() {
                return tagRpLeft;
            }


            public  ImageView getThumb() {
                return thumb;
            }

            public  TextView getTitle() {
                return title;
            }

            public  TextView getNumView() {
                return numView;
            }

            public  TextView getNumLove() {
                return numLove;
            }
        }


    }


    //分类列表
    public class CategoryAdapter extends BaseAdapter {

        /**
         * Entry 0 is the fixed "all" entry, and entries 1..n map to cateList[0..n-1]. With three
         * categories getCount returns 4.
         */
        public Context context;
        private int selectedIndex=0;
        private int tagIndex=0;
        private int selectedId=-1;
        public ArrayList<HashMap<String,Object>> cateList;

        public CategoryAdapter(Context context) {

            this.context = context;
        }

        public void setCateList(ArrayList<HashMap<String, Object>> cateList){
            this.cateList=cateList;
        }

        public void setSelectedId(int selectedId){
            this.selectedId=selectedId;
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }
        public void setTagIndex(int index) {
            this.tagIndex = index;
        }

        @Override
        public int getCount() {
            return cateList.size()+1;
        }

        @Override
        public Object getItem(int arg0) {
            return cateList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parentView) {
            ViewHolderHelper helper = ViewHolderHelper.get(convertView, this.context,
                    R.layout.act_cate_goods_item);
            TextView txtName = helper.getView(R.id.name, TextView.class);

            View selLine=helper.getView(R.id.selLine,View.class);

            // The selection line follows the fragment's cate_id and not selectedIndex. Entry 0 is
            // marked when cate_id is -1, and any other entry is marked when its "id" equals
            // cate_id.
            if(position==0) {
                if (cate_id==-1){
                    selLine.setVisibility(View.VISIBLE);
                }else{
                    selLine.setVisibility(View.INVISIBLE);
                }
                txtName.setText("全部");
            }else {
                HashMap<String, Object> cateItem = cateList.get(position - 1);
                if (Integer.parseInt(cateItem.get("id").toString())==cate_id){
                    selLine.setVisibility(View.VISIBLE);
                }else{
                    selLine.setVisibility(View.INVISIBLE);
                }
                txtName.setText("" + cateItem.get("name").toString());
            }
            // The row's tag is set to its adapter position.
            helper.view.setTag(position);
            return helper.view;
        }

    }


    /**
     * Feeds BannerItem image URLs into banner pages, each made by onCreateHolder as a full-size
     * ImageView.
     */
    public class BannerImageAdapter extends BannerAdapter<BannerItem, ImageHolder>  {

        public BannerImageAdapter(List <BannerItem> datas) {
            super(datas);
        }

        //更新数据
        public void updateData(List<BannerItem> data) {
            // The backing list is cleared and refilled in place rather than replaced, and
            // notifyDataSetChanged then redraws the pages.
            mDatas.clear();
            mDatas.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public void onBindView(ImageHolder holder, BannerItem data, int position, int size) {
            ImageLoader.withContext(ctx).load( data.imageUrl).into(holder.imageView);
        }

        @Override
        public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // CENTER_CROP fills the page and trims whatever overflows.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new ImageHolder(imageView);
        }
    }

    /**
     * Casts the given view to ImageView, so only an ImageView such as the one from onCreateHolder
     * may be passed in.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageHolder(@NonNull View view) {
            super(view);
            this.imageView = (ImageView) view;
        }
    }

    /**
     * Order matters. mAdapter and xRefreshView must exist before initDatas runs, because its
     * callback and flushDataList use them.
     */
    @Override
    public void initView(View view) {
        mBaseView = view;

        mListView = mBaseView.findViewById(R.id.listview);

        mAdapter = new ArticleAdapter(this.ctx);

        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);

        xRefreshView = mBaseView.findViewById(R.id.custom_view);
        // Load-more is on but auto-load is off, so the next page is requested only when the user
        // pulls up at the bottom.
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(500);
        xRefreshView.setAutoLoadMore(false);//滑动到底部自动加载更多
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setScrollBackDuration(300);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull-down keeps stype and cate_id and reloads from the first page with 20
                // rows.
                offset = 0;
                limit = 20;
                initDatas();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                offset = offset + 20;
                initDatas();
            }

        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The click position indexes dataList directly. The row's "page" value
                        // plus the user's skey is what goUni opens.
                        Object obj=dataList.get(position);
                        HashMap<String,Object> item = (HashMap<String,Object> ) obj;
                        goUni(item.get("page").toString() + "&skey="+ userBean.instance.getSkey());
                    }
                }
        );

        // The first request starts here. loadingDialog is created afterwards and is only used by
        // message 3.
        offset=0;
        limit=20;
        initDatas();

        loadingDialog = new LoadingDialog(this.ctx);
        loadingDialog.setTextSize(22);

        //tab 1
        mBaseView.findViewById(R.id.tab_001).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks tab 1 as selected, switches to "rm", hides the category strip and reloads
                // from offset 0. cate_id is kept.
                RelativeLayout tab1=mBaseView.findViewById(R.id.tab_001);
                tab1.setBackgroundResource(R.drawable.a_market_menu_sel);
                RelativeLayout tab2=mBaseView.findViewById(R.id.tab_002);
                tab2.setBackgroundResource(R.drawable.a_market_menu);
                stype="rm";
                ImageView img=mBaseView.findViewById(R.id.go_renmai_manage);
                img.setImageResource(R.drawable.rm_tab_1);
                mBaseView.findViewById(R.id.listview).setVisibility(View.VISIBLE);
                mBaseView.findViewById(R.id.mod_list).setVisibility(View.GONE);
                offset=0;
                limit=20;
                initDatas();
            }
        });
        //tab 2
        mBaseView.findViewById(R.id.tab_002).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks tab 2 as selected, switches to "doc", shows the category strip and reloads
                // from offset 0.
                RelativeLayout tab1=mBaseView.findViewById(R.id.tab_001);
                tab1.setBackgroundResource(R.drawable.a_market_menu);
                RelativeLayout tab2=mBaseView.findViewById(R.id.tab_002);
                tab2.setBackgroundResource(R.drawable.a_market_menu_sel);
                stype="doc";
                ImageView img=mBaseView.findViewById(R.id.go_renmai_manage);
                img.setImageResource(R.drawable.rm_tab_2);
                mBaseView.findViewById(R.id.listview).setVisibility(View.VISIBLE);
                mBaseView.findViewById(R.id.mod_list).setVisibility(View.VISIBLE);
                offset=0;
                limit=20;
                initDatas();
            }
        });

        //头部图片：按当前类型打开对应页面
        mBaseView.findViewById(R.id.go_renmai_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header opens ArticleRm in "rm" mode and ArticleDoc otherwise, passing skey
                // and the current type.
                if (stype.equals("rm"))
                    goUni("pages/Article/ArticleRm?skey="+userBean.instance.getSkey()+"&type="+stype);
                else
                    goUni("pages/Article/ArticleDoc?skey="+userBean.instance.getSkey()+"&type="+stype);
            }
        });


        //设置标题图
        int widthPixels=0;
        int heightPixels=0;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        widthPixels=dm.widthPixels;
        heightPixels=dm.heightPixels;

        ImageView headerImage = mBaseView.findViewById(R.id.go_renmai_manage);
        // Integer arithmetic gives the height. For a 1080-pixel width, 1080*224/1465 is 165.
        LinearLayout.LayoutParams headerParams =new LinearLayout.LayoutParams(widthPixels,widthPixels*224/1465);
        headerImage.setLayoutParams(headerParams);
        //二级分类
        cListView=mBaseView.findViewById(R.id.mod_list);
        cAdapter=new CategoryAdapter(this.ctx);
        // cAdapter starts with the current mod_list object, which is empty until a "doc" first
        // page has been flushed.
        cAdapter.setCateList(mod_list);
        cListView.setAdapter(cAdapter);
        cListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entry 0 clears the filter. Other entries take the id at mod_list[position-1].
                // Both reset offset to 0 and keep limit, and the strip is redrawn at once so its
                // selection line moves before the data arrives.
                if (position==0){
                    cate_id=-1;
                    cAdapter.notifyDataSetChanged();
                    offset=0;
                    initDatas();

                }else{
                    HashMap<String ,Object> item=mod_list.get(position-1);
                    cate_id=Integer.parseInt(item.get("id").toString());
                    cAdapter.notifyDataSetChanged();
                    offset=0;
                    initDatas();

                }
            }
        });

    }


    @Override
    public int getLayoutRes() {
        return R.layout.act_frag_renmai;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ctx=context;
        // EventBus registration here is paired with unregistration in onDetach, so the subscriber
        // is registered only while the fragment is attached.
        mcache =  DataStore.getInstance(context) ;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // The cache value is cast to JsonMap, and initInfoAll is called only when it is present.
        reout_index = (JsonMap) mcache.getObject("index_cache_info");
        if ( reout_index !=null)
            initInfoAll( reout_index);

    }

    @Override
    public void onResume() {
        super.onResume();
    }



    public LoadingDialog2 hud;


    /**
     * Called on the main thread for each MessageEvent while the fragment is registered; the body
     * does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent event) {


    }

    private void initInfoAll(JsonMap reout_index) {

    }

}

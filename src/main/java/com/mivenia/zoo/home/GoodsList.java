/*
 * Shows a paged list of goods for one category passed in the launching intent's "info" map, and
 * opens a web page for a tapped item. onCreate reads that map, then initViews wires the header,
 * the pull-to-refresh view and the list, and starts the first fetch. fetchGoodsList posts the
 * category id, limit and offset to Psell/getlist. The callback stores the rows in dataListTmp and
 * sends MainHandler message 1 for the first page or 2 for a later one. handleLoadResult then
 * replaces or extends dataList and stops the matching refresh animation.
 */
package com.mivenia.zoo.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XScrollView;
import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.R;
import com.mivenia.zoo.WebappX;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.widget.MyListView;

import app.network.http.callback.JsonCallback;
import common.base.app.ImageLoader;
import lib.sdk.core.model.UserSession;
import core.common.base.cache.DataStore;
import shared.app.base.util.DialogUtil;
import lib.zoo.app.ui.swipe.SwipeManagerSecond;
import d.z.a.n.MessageEvent;

import io.dcloud.feature.sdk.Interface.IUniMP;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

public class GoodsList extends ConnectionManager {

	public UserSession userBean;

	private Context context;

	public DataStore mcache;

	/**
	 * One ConnectionManager is shared by every GoodsList instance for sending list requests, while
	 * each callback still writes into the instance that made the call.
	 */
	private static ConnectionManager connectionManager = new ConnectionManager() ;

	private GoodsAdapter adapter;

	private View rootView;

	private MyListView listView;

	private XRefreshView xRefreshView;
	/**
	 * Shared across instances: each successful response sets it to true, and MainHandler clears it
	 * after passing a message on, so handleLoadResult applies data only when a fresh response came
	 * first.
	 */
	private static boolean firstLoad = true;

	private IUniMP uniMp;

	private XScrollView scrollView;

	private final MainHandler mHandler = new MainHandler(this);


	/**
	 * Holds the screen through a weak reference so a queued message does not keep a closed screen
	 * alive; once the screen is collected, messages are dropped.
	 */
	public static class MainHandler extends Handler {
		private final WeakReference<GoodsList> fragment;

		public MainHandler(GoodsList act) {
			this.fragment = new WeakReference<GoodsList>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			GoodsList act = fragment.get();
			if (act != null) {
				// The flag is read before it is cleared, so this message still sees the true value
				// set by the response that sent it.
				act.handleLoadResult(msg,GoodsList.isFirstLoad());
				GoodsList.setFirstLoad(false);
			}
		}
	};

	/**
	 * 页面参数，该地址请求所需参数放于此处
	 */
	private HashMap<String,Object> info = new HashMap<String, Object>();

	/**
	 * 刷新该页面
	 */
	public static void reload(GoodsList act){
		// Uses whatever offset and limit are current; the refresh and load-more listeners adjust
		// them before calling this.
		act.fetchGoodsList();
	}

	/**
	 * 打开下级窗口
	 *
	 * @param url
	 */
	public static void openPage(GoodsList act,String url){
		act.startWebApp(url);
	}

	public static boolean isFirstLoad() {return firstLoad;}
	public static boolean setFirstLoad(boolean is_first_load) {return firstLoad = is_first_load;}
	public static MainHandler getHandler(GoodsList act) {return act.mHandler;}
	public static Context getContext(GoodsList act) {return act.context;}

	/**
	 * The default of 10 is replaced by 20 in initViews and onRefresh before any request is sent.
	 */
	public int limit = 10;
	public int offset = 0;
	public ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Holds only the rows of the latest response until handleLoadResult merges them into dataList
	 * and empties it.
	 */
	public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<HashMap<String, Object>>();

	public GoodsList(){

	}

	private void startWebApp (String app_code) {
		// The page address is the cached "web_file_path" plus "#/", the code and "&is_first=1";
		// for example, "detail?id=5&skey=k" becomes path#/detail?id=5&skey=k&is_first=1.
		String url = mcache.getString("web_file_path")+"#/"+app_code+"&is_first=1";
		Intent intent = new Intent(this, WebappX.class);
		intent.putExtra("url", url);
		this.startActivity(intent);
	}

	private void fetchGoodsList() {
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			// A missing or non-numeric "id" throws here; the generic catch below swallows it, so
			// no request goes out.
			jsonStringer.key("cid").value(Integer.parseInt(info.get("id").toString()));
			jsonStringer.key("limit").value(this.limit);
			jsonStringer.key("offset").value(this.offset);
			jsonStringer.endObject();
			connectionManager.postJsonRequest(jsonStringer.toString(),"Psell/getlist", new JsonCallback() {
				@Override
				public void onResponse(JsonMap json, Exception error) {
					// On a network error both animations are stopped and the lists are left as
					// they were.
					if (error != null) {
						xRefreshView.stopRefresh();
						xRefreshView.stopLoadMore();
						return;
					}

					dataListTmp.clear();
					// The clear above only affects the previous list object, because this line
					// swaps in the freshly converted one.
					dataListTmp = jsonListToMaps(json.getList("list"));
					GoodsList.setFirstLoad(true);
					// Offset 0 means a first page, so message 1 replaces the list; any other
					// offset, for example 20 after one load-more, sends message 2, which appends.
					if(offset==0)
						GoodsList.getHandler(GoodsList.this).sendEmptyMessage(1);
					else
						GoodsList.getHandler(GoodsList.this).sendEmptyMessage(2);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
	}

	public void initViews(){



		DialogUtil.dismissAll();
		TextView title = (TextView) rootView.findViewById(R.id.header_title);
		// The "name" key must be present in info, or toString throws before the rest of the screen
		// is wired.
		title.setText(""+info.get("name").toString());
		Button headerLeftBtn = (Button) rootView.findViewById(R.id.header_left_btn);

		headerLeftBtn.setVisibility(View.VISIBLE);
		headerLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				finish();
			}
		});

		// Tapping the pop_go_tb overlay just hides it.
		findViewById(R.id.pop_go_tb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				findViewById(R.id.pop_go_tb).setVisibility(View.GONE);
			}
		});


		// Pull-up loading is enabled but auto load-more is off, so the next page loads only after
		// an explicit pull; the pinned and scroll-back times are in milliseconds.
		xRefreshView = (XRefreshView) this.findViewById(R.id.custom_view);
		xRefreshView.setPullLoadEnable(true);
		xRefreshView.setPinnedTime(500);
		xRefreshView.setAutoLoadMore(false);
		xRefreshView.setMoveForHorizontal(true);
		xRefreshView.setScrollBackDuration(300);

		xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				// A pull-down always restarts from the first page of 20 rows.
				GoodsList.this.offset = 0;
				GoodsList.this.limit = 20;
				GoodsList.reload(GoodsList.this);
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				// Load-more keeps the limit and moves the window by 20, so successive pulls ask
				// for offsets 20, 40, 60.
				GoodsList.this.offset += 20;
				GoodsList.reload(GoodsList.this);
			}});

		xRefreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the list area closes any swipe row left open.
				SwipeManagerSecond.getInstance().closeOpenLayout();
			}
		});


		//加载商品列表
		this.dataList.clear();
		// dataList was cleared just above, so the adapter starts empty until the first response is
		// handled.
		listView = (MyListView) findViewById(R.id.listview);
		adapter = new GoodsAdapter(this.context);

		listView.setDivider(null);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes dataList, which is the same list object the adapter
				// displays after handleLoadResult.
				HashMap<String,Object> item = dataList.get(position);
				String app_code = item.get("page").toString();
				String goods_id = item.get("id").toString();
				// Builds "page?id=<goods id>&skey=<session key>" from the row and the current
				// session, then opens it in the web view.
				startWebApp(app_code+"?id="+goods_id+"&skey="+userBean.instance.getSkey());
			}
		});

		// The first fetch asks for 20 rows from the start.
		this.offset = 0;
		this.limit = 20;

		fetchGoodsList();
	}

	/**
	 * 初始化
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 声明layout布局文件
		rootView = LayoutInflater.from(this).inflate(R.layout.act_goods_list, null);
		setContentView(rootView);
		this.context = this;
		mcache = DataStore.getInstance(this);
		// Registering needs at least one @Subscribe method, which is why the empty onGetMessage
		// exists; it is undone in onDestroy.
		EventBus.getDefault().register(this);
		Intent intent = getIntent();//获取传递过来的数据
		if (!(intent.equals(null))) {//对Intent对象进行判空处理
			Bundle bundle = intent.getExtras();//获得intent中的Bundle
			if (bundle != null) {//对存储Bundle的变量进行判空处理
				// The empty default map is replaced only when the extras carry "info".
				if(bundle.containsKey("info")) this.info = (HashMap<String, Object>) bundle.getSerializable("info");//获取Bundle中传递的数据
			}
		}
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); //进入页面时隐藏软键盘
		initViews();
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Message 1 replaces the list and stops the pull-down animation; message 2 appends any new
	 * rows and stops the load-more animation. Both do nothing when is_first_load is false.
	 */
	public void handleLoadResult(Message msg,boolean is_first_load){
		if(msg.what==1) {
			if (is_first_load) {
				this.dataList.clear();
				this.dataList.addAll(dataListTmp);
				// The adapter keeps a reference to dataList itself, so later changes to dataList
				// appear after notifyDataSetChanged.
				this.adapter.setItems(this.dataList);
				adapter.notifyDataSetChanged();
				this.dataListTmp.clear();
				this.xRefreshView.stopRefresh();
			}
		}else if(msg.what==2) {
			if (is_first_load) {
				if(this.dataListTmp.size()!=0) {
					this.dataList.addAll(this.dataListTmp);
					this.dataListTmp.clear();
					this.adapter.setItems(this.dataList);
					adapter.notifyDataSetChanged();
				}else{
					// An empty page leaves dataList unchanged, but the adapter is still refreshed
					// and the load-more animation is stopped below.
					this.adapter.setItems(this.dataList);
					adapter.notifyDataSetChanged();
				}
				this.xRefreshView.stopLoadMore();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetMessage(MessageEvent msgEvent) {
	}

	public class GoodsAdapter extends BaseAdapter {
		private Context context;
		public ArrayList<HashMap<String,Object>> items;

		public GoodsAdapter(Context c) {
			context = c;
		}

		public void setItems(ArrayList<HashMap<String,Object>> items_in) {
			items = items_in;
		}

		@Override
		public int getCount() {
			// Before the first setItems call there is no list, so the view shows zero rows.
			if(items==null) return 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = View.inflate(context, R.layout.act_frag_pintuan_list_item, null);
			}

			final HashMap<String,Object> map = items.get(position);
			// The row's views are looked up again on every bind, since the holder is not stored on
			// the view here.
			ItemHolder holder = GoodsAdapter.this.new ItemHolder(convertView);
			holder.getTitleView().setText(""+map.get("title"));

			//价格为0时显示兑换所需灵豆
			float song_p = Float.valueOf("" + map.get("price").toString()).floatValue();
			// A price of zero or below clears now_num and shows the song_gmd exchange amount in
			// the price field. A positive price, for example "12", shows "￥12元" and moves the
			// song_gmd amount into now_num.
			if(song_p<=0){
				holder.getNowNumView().setText("");
				holder.getPriceView().setText("兑换需"+map.get("song_gmd").toString()+"灵豆");
			}else{
				holder.getNowNumView().setText("送"+map.get("song_gmd").toString()+"灵豆");
				holder.getPriceView().setText("￥"+map.get("price").toString()+"元");
			}
			holder.getPriceMarketView().setText("￥"+map.get("price_market"));
			// Set on each bind, beside the paint's other flags; the market price always shows
			// struck through.
			holder.getPriceMarketView().getPaint().setFlags (holder.getPriceMarketView().getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			// Images are loaded with the screen's context and replace whatever the recycled view
			// showed.
			ImageLoader.withContext(GoodsList.getContext(GoodsList.this)).load(map.get("image").toString()).into(holder.getImageView());

			return convertView;
		}

		public class ItemHolder{
			private TextView titleView;
			private TextView nowNumView;
			private TextView priceView;
			private TextView priceMarketView;

			private LinearLayout layoutFirst;
			private LinearLayout layoutSecond;
			private LinearLayout layoutThird;

			private ImageView imageView;
			public ItemHolder(View v){
				imageView = (ImageView) v.findViewById(R.id.image);

				titleView = (TextView) v.findViewById(R.id.title);
				nowNumView = (TextView) v.findViewById(R.id.now_num);
				priceView = (TextView) v.findViewById(R.id.price);
				priceMarketView = (TextView) v.findViewById(R.id.price_market);

			}
			public TextView getTitleView() {
				return titleView;
			}
			public TextView getNowNumView() {
				return nowNumView;
			}
			public TextView getPriceView() {
				return priceView;
			}
			public TextView getPriceMarketView() {
				return priceMarketView;
			}

			public ImageView getImageView(){
				return imageView;
			}


			/**
			 * Returns the holder stored in the view's tag, creating one and storing it on first
			 * use.
			 */
			public ItemHolder fromView(View v){
				ItemHolder holder = (ItemHolder) v.getTag();
				if(holder==null){
					holder = new ItemHolder(v);
					v.setTag(holder);
				}
				return holder;
			}


		}
	}
}

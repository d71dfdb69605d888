/*
 * A lazily loaded fragment where the user picks an amount from a grid, chooses a payout method,
 * accepts the rules and submits a sale. initView wires the rules popup, the sell button and the
 * grid, then calls initMoneyData. That posts limit and offset to Trade/numlist and stores the
 * amounts, the allowed pay types and the fee before sending FabuHandler message 0. flushMoneyList
 * then fills the grid, reveals one radio button for each allowed pay type and prints the fee.
 * submitSell checks every choice while is_submit blocks repeat taps, then posts the pay type and
 * the selected row id to Trade/fabu.
 */
package com.mivenia.zoo.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.Fragment.AbstractSimpleLazyLifeCycleFragment;
import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.widget.MyGridView;

import app.network.http.callback.JsonCallback;
import lib.sdk.core.LoadingDialog2;
import d.z.a.n.MessageEvent;
import lib.sdk.core.model.UserSession;
import core.common.base.cache.DataStore;
import d.z.a.z.ToastUtil2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

public class MarketFabuFragment extends AbstractSimpleLazyLifeCycleFragment {
	/**
	 * One connection manager is shared by all instances of this fragment, for both the list
	 * request and the sale request.
	 */
	private static ConnectionManager connectionManager = new ConnectionManager() ;

	private final FabuHandler mHandler = new FabuHandler(this);

	public static class FabuHandler extends Handler {
		private final WeakReference<MarketFabuFragment> fragment;

		public FabuHandler(MarketFabuFragment act) {
			this.fragment = new WeakReference<MarketFabuFragment>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			MarketFabuFragment act = fragment.get();
			if (act != null) {
				// Only message 0 refreshes the screen; messages 1 and 2 just clear the flag.
				if(msg.what == 0){
					act.flushMoneyList(msg,MarketFabuFragment.firstLoad);
					MarketFabuFragment.firstLoad = false;
				}else if(msg.what ==2){
					MarketFabuFragment.firstLoad = false;
				}else if(msg.what == 1){
					MarketFabuFragment.firstLoad = false;
				}
			}

		}
	}

	public int limit = 10;
	public int offset = 0;
	/**
	 * Backs the grid; select_money indexes into it, and flushMoneyList refills it from
	 * dataListTmp.
	 */
	public ArrayList<HashMap<String, Object>> moneyList = new ArrayList<HashMap<String, Object>>();
	public ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();

	public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<HashMap<String, Object>>();

	/**
	 * Each entry carries a "type" of "wx", "ali" or "bank", and flushMoneyList shows the matching
	 * radio button.
	 */
	public ArrayList<HashMap<String, Object>> pay_type_list = new ArrayList<HashMap<String, Object>>();

	private LinearLayout line_money;
	private LinearLayout xlist;

	private MoneyGridAdapter grideAdapter;

	private MyGridView mGridView;
	private CheckBox checkBoxXY;

	public LoadingDialog2 hud;

	public UserSession userBean;

	/**
	 *  缓存类
	 */
	public DataStore mcache;

	private Context ctx;

	private String from = "index";
	private String type = "wechat";
	private String stype = "index";

	/**
	 * -1 means no amount is chosen; otherwise it is a grid position into moneyList.
	 */
	private int select_money = -1;
	private String money_type = "hb_money"; //余额类型


	/**
	 * Set to 1 while a sale is being checked or sent, and back to 0 on every early return and in
	 * the response.
	 */
	private int is_submit = 0;
	/**
	 * A fraction kept as a string, replaced by the response's "fee" and shown as a percentage in
	 * flushMoneyList.
	 */
	private String my_fee = "0.5";

	private  void initMoneyData(){

		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("limit").value(this.limit);
			jsonStringer.key("offset").value(this.offset);
			jsonStringer.endObject();
			connectionManager.postJsonRequest(jsonStringer.toString(),"Trade/numlist", new JsonCallback() {
				@Override
				public void onResponse(JsonMap json, Exception error){
					// hud is null until submitSell first creates it.
					if(hud!=null && hud.isShowing()){
						hud.dismiss();
					}

					try {

						dataListTmp.clear();
						// If a key is missing, the exception is only logged, and message 0 is
						// still sent below, so the grid redraws with whatever dataListTmp holds.
						dataListTmp = connectionManager.jsonListToMaps(json.getList("list"));

						pay_type_list = connectionManager.jsonListToMaps(json.getList("pay_type_list"));
						my_fee = json.getString("fee");

					}catch (Exception e){
						e.printStackTrace();
					}
					firstLoad = true;
					mHandler.sendEmptyMessage(0);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}

	}


	public MarketFabuFragment() {
	}

	/**
	 * Stores the page number under "index" in the fragment arguments.
	 */
	public static MarketFabuFragment newInstance(int page){
		Bundle args = new Bundle();
		args.putInt("index", page);
		MarketFabuFragment fragment = new MarketFabuFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private static boolean firstLoad = true;


	private View mBaseView;
	public void initView(View view) {
		mBaseView = view;

		line_money = (LinearLayout) view.findViewById(R.id.line_money);

		xlist = (LinearLayout) view.findViewById(R.id.xlist);

		type = "wechat";


		mBaseView.findViewById(R.id.btn_view_xieyi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mBaseView.findViewById(R.id.pop_go_xieyi).setVisibility(View.VISIBLE);
			}
		});


		view.findViewById(R.id.pop_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mBaseView.findViewById(R.id.pop_go_xieyi).setVisibility(View.GONE);
			}
		});

		view.findViewById(R.id.btn_sell).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitSell();
			}
		});

		checkBoxXY = (CheckBox) view.findViewById(R.id.checkBoxXY);
		this.mGridView = (MyGridView) view.findViewById(R.id.money_list);
		// ctx is set in onAttach, so initView must run after the fragment is attached.
		grideAdapter = new MoneyGridAdapter(ctx);
		this.mGridView.setAdapter(grideAdapter);

		this.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Only records the choice; rebinding the grid lets getView repaint the highlight.
				select_money = position;

				grideAdapter.notifyDataSetChanged();
			}
		});

		this.initMoneyData();


	}
	public void flushMoneyList(Message msg,boolean is_first_load){
		moneyList.clear();
		moneyList.addAll(dataListTmp);
		grideAdapter.setItems(moneyList);
		grideAdapter.notifyDataSetChanged();
		// Buttons are only ever made visible here, so a type missing from the list keeps the
		// visibility set in the layout.
		for (HashMap<String, Object> mit : pay_type_list
		) {
			if(mit.get("type").toString().equals("wx")){
				mBaseView.findViewById(R.id.radioButton1).setVisibility(View.VISIBLE);

			}
			if(mit.get("type").toString().equals("ali")){

				mBaseView.findViewById(R.id.radioButton2).setVisibility(View.VISIBLE);

			}
			if(mit.get("type").toString().equals("bank")){
				mBaseView.findViewById(R.id.radioButton3).setVisibility(View.VISIBLE);

			}

		}

		TextView tv = (TextView) mBaseView.findViewById(R.id.my_fee);
		// The fee fraction is multiplied by 100 and rounded, so "0.5" prints 50% and "0.05" prints
		// 5%.
		tv.setText("3、您当前手续费为"+Math.round(Float.valueOf(my_fee)*100f)+"%");

		dataListTmp.clear();
		if(hud!=null && hud.isShowing()){
			hud.dismiss();
		}

	}

	public class MoneyGridAdapter extends BaseAdapter {
		/**
		 * Starts as an empty list, so the grid shows nothing before the first setItems call.
		 */
		private ArrayList<HashMap<String,Object>> items = new ArrayList<HashMap<String,Object>>();
		private Context context;
		private LayoutInflater inflater;

		public MoneyGridAdapter(Context c) {
			this.context = c;
			inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setItems(ArrayList<HashMap<String,Object>> items_in) {
			this.items = items_in;
		}

		@Override
		public int getCount() {
			if (this.items == null) return 0;
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String,Object> finalMoneyMap = items.get(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.act_market_fabu_item, null);
			}

			TextView name = (TextView) convertView.findViewById(R.id.name);

			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			LinearLayout bg_img = (LinearLayout)convertView.findViewById(R.id.bg_img);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The cell width is a third of the screen less margins, and the height keeps a 100:250
			// ratio; on a 1080-pixel screen that gives (1040/3)-60 = 286 wide and 286*100/250 =
			// 114 high.
			layoutParams.width = (screenWidth-40)/3 - 60;
			layoutParams.height = (layoutParams.width)*100/250;
			bg_img.setLayoutParams(layoutParams);

			// Only the cell at select_money gets the selected background and red text; every other
			// cell is reset, because cells are recycled.
			if(position == select_money){
				bg_img.setBackgroundResource(R.drawable.border_tixian_moneybg_sel);
				name.setTextColor(Color.parseColor("#d81e06"));
			}else{
				bg_img.setBackgroundResource(R.drawable.border_tixian_moneybg);
				name.setTextColor(Color.parseColor("#8f5c27"));
			}

			name.setText(""+finalMoneyMap.get("num").toString());

			return convertView;
		}

		public class GridItemHolder{
			public ImageView imageView;

			private GridItemHolder() {
			}
		}

	}

	/**
	 * Registers with EventBus once the fragment is attached; onDetach undoes this.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		ctx = context;
		mcache = DataStore.getInstance(context);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	public void onFragmentResume() {
		super.onFragmentResume();
	}

	@Override
	public int getLayoutRes() {
		return R.layout.act_frag_market_fabu;
	}

	/**
	 * 事件消息订阅，暂无处理
	 * @param msgEvent
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetMessage(MessageEvent msgEvent) {
    }

	private void submitSell(){
		// Returns at once while a sale is pending, so a second tap cannot send a duplicate
		// request.
		if(is_submit>0){
			return;
		}
		is_submit = 1;
		if(select_money<0){
			ToastUtil2.show(ctx,"请选择您要售出的金豆数量",1);
			is_submit = 0;
			return;
		}

		//选 微信，支付宝 还是银行卡
			RadioButton r1 = (RadioButton)mBaseView.findViewById(R.id.radioButton1);
			// The three payout buttons are checked in order, and the first checked one decides
			// pay_type.
			RadioButton r2 = (RadioButton)mBaseView.findViewById(R.id.radioButton2);
			RadioButton r3 = (RadioButton)mBaseView.findViewById(R.id.radioButton3);


			// An empty pay_type after the checks below means no payout button is checked.
			String pay_type = "";
		if(r1.isChecked()){
			pay_type = "wx";
		}else if(r2.isChecked()) {
			pay_type = "ali";
		}else if(r3.isChecked()){
			pay_type = "bank";
		}

		if(pay_type.equals("")){
			ToastUtil2.show(ctx,"请选择收款方式(我的=》设置中心=》收款方式)",1);
			is_submit = 0;
			return;
		}


		if(checkBoxXY.isChecked()==false){
			ToastUtil2.show(ctx,"请确认并同意交易规则(我的=》设置中心=》交易规则)",1);
			is_submit = 0;
			return;
		}

		// select_money was checked above, so it is a valid position in moneyList as the grid last
		// showed it.
		HashMap<String,Object> finalMoneyMap = moneyList.get(select_money);
		float realMoney= Float.valueOf(finalMoneyMap.get("money").toString());

		// The user session is refreshed before the sale request is sent.
		UserSession.instance.refresh();

		// The loading dialog stays up until the response arrives and dismisses it.
		hud = LoadingDialog2.show(ctx,"正在提交，请稍后……",true, true,null);

		try {

			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();

			jsonStringer.key("pay_type").value("" + pay_type);

			// The request carries only the pay type and the selected row's id; the server works
			// out the amount from that id.
			jsonStringer.key("select_id").value(finalMoneyMap.get("id").toString());
			jsonStringer.endObject();
			MarketFabuFragment.connectionManager.postJsonRequest(jsonStringer.toString(),"Trade/fabu", new JsonCallback() {
				@Override
				public void onResponse(JsonMap json, Exception error) {
					is_submit = 0;
					if(hud!=null && hud.isShowing()){
						hud.dismiss();
					}
					// "str" is always shown as a toast; only a "success" of "yes" clears the grid
					// selection.
					String success = json.getString("success");
					String str = json.getString("str");
					ToastUtil2.show(ctx,str,1);
					if(success.equals("yes")){
						select_money = -1;
						grideAdapter.notifyDataSetChanged();
					}
					is_submit = 0;
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			is_submit = 0;

		} catch (Exception e) {
			is_submit = 0;

		}
	}
}

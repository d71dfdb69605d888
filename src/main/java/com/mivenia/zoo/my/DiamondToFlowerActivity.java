/*
 * Shows the user's energy balance, lets them step an exchange amount up or down by 100, and
 * submits that amount either as an exchange or as a withdrawal. The balance comes from the
 * "Diamond/getnum" request. It is kept in balanceInfo, which the plus button checks against, and
 * four labels show it. Each submit posts the amount shown in dui_gold. A busy flag for each submit
 * blocks a second request while one is in flight. A reply of "yes" triggers a balance refresh. The
 * loadingDialog shown by a submit is dismissed by whichever callback runs first.
 */
package com.mivenia.zoo.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.widget.MyListView;

import app.network.http.callback.JsonCallback;
import lib.sdk.core.LoadingDialog2;
import common.app.core.adapter.HistoryAdapter;
import d.z.a.z.ToastUtil2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

/*
* 能量转鲜花页面
* */
public class DiamondToFlowerActivity extends ConnectionManager {

	private LinearLayout lineMoney;
	private LinearLayout xList;
	public ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	private MyListView listView;
	private HistoryAdapter loadingHelper;
	private XRefreshView refreshView;
	private String tabMode = "index";

	private String payType = "wechat";
	private String currentMode = "index";//控制record页面的显示与隐藏

	private int lastPosition = -1;
	/**
	 * Holds the last non-empty getnum response as a whole map, so the plus button can compare
	 * against num_diamond without another request.
	 */
	private JsonMap balanceInfo = new JsonMap();

	/**
	 * Nonzero while an exchange request is pending, so repeated taps send one request only. It
	 * returns to 0 in the response callback, or in the catch blocks when building or sending the
	 * request throws.
	 */
	private int exchangeBusy = 0;

	//兑换
	private void submitExchange() {
		// The amount is posted as the label's text, a string, not a parsed number.
		final TextView tv_gmoney = (TextView) this.findViewById(R.id.dui_gold);
		if(exchangeBusy > 0){
			return;
		}
		exchangeBusy = 1;
		loadingDialog = LoadingDialog2.show(this.context,
				"正在提交，请稍后……", true, true, null);

		try {
			JSONStringer stringer = new JSONStringer();
			stringer.object();
			stringer.key("dui_diamond").value(tv_gmoney.getText().toString());
			stringer.endObject();
			// On any reply with content, the server's "str" text is shown. A "yes" in "success"
			// also reloads the balance so the labels match the new totals.
			this.postJsonRequest(stringer.toString(), "Diamond/duihuan", new JsonCallback() {
				public void onResponse(final JsonMap info, Exception error) {
					exchangeBusy = 0;
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					if (error == null) {
						// An empty reply returns silently, but the busy flag and dialog have
						// already been reset above, so the button works again.
						if (info.isEmpty()) {
							return;
						}
						final String success = info.getString("success");
						final String msg = info.getString("str");
						if (success.equals("yes")) {
							refreshDiamondInfo();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
									ToastUtil2.show(DiamondToFlowerActivity.this, msg, 1);
							}
						});
					} else {
						ToastUtil2.show(DiamondToFlowerActivity.this, "error:" + error.getMessage(), 1);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			exchangeBusy = 0;
		} catch (Exception e) {
			exchangeBusy = 0;
		}
	}

	/*
	* 刷新魅力余额信息
	* */
	private void refreshDiamondInfo() {
		// The request body carries limit and offset taken from pageSize and pageIndex. Those come
		// from the base class, and this screen never changes them.
		try {
			JSONStringer stringer = new JSONStringer();
			stringer.object();
			stringer.key("limit").value(this.pageSize);
			stringer.key("offset").value(this.pageIndex);
			stringer.endObject();
			stringer.toString();
			this.postJsonRequest(stringer.toString(), "Diamond/getnum", new JsonCallback() {
				public void onResponse(final JsonMap info, Exception error) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					if (error == null) {
						if (info.isEmpty()) {
							return;
						}

						// Stored before the labels are posted to the UI thread, so a plus tap
						// right after the reply already checks the new balance.
						balanceInfo = info;

						// Posting to the UI thread lets the callback update views whatever thread
						// it runs on.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TextView num_diamond = (TextView) findViewById(R.id.num_diamond);
								num_diamond.setText(""+info.getString("num_diamond"));
								TextView num_flower = (TextView) findViewById(R.id.num_flower);
								num_flower.setText(""+info.getString("num_liangzi"));
								TextView num_gongxian = (TextView) findViewById(R.id.num_gongxian);
								num_gongxian.setText(""+info.getString("num_gongxian"));
								TextView vip_content = (TextView) findViewById(R.id.vip_content);
								vip_content.setText(""+info.getString("vip_content"));
							}
						});
					} else {
						String emsg = "error:" + error.getMessage();
						ToastUtil2.show(DiamondToFlowerActivity.this, emsg, 1);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}

	private void initViews() {
		this.lineMoney = (LinearLayout) this.findViewById(R.id.line_money);
		this.xList = (LinearLayout) this.findViewById(R.id.xlist);
		TextView title = (TextView) this.findViewById(R.id.header_title);
		title.setText("能量兑换");

		Button leftBtn = (Button) this.findViewById(R.id.header_left_btn);
		leftBtn.setVisibility(View.VISIBLE);
		TextView tv_rightText = (TextView) this.findViewById(R.id.header_right_text);
		tv_rightText.setText("提现记录");
		// While GONE this entry takes no taps. Its listener swaps the exchange panel for the list,
		// rewinds pageIndex and enters "record" mode.
		tv_rightText.setVisibility(View.GONE);
		tv_rightText.setClickable(true);
		tv_rightText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// INVISIBLE rather than GONE keeps each panel's space in the layout while
						// the other is shown.
						lineMoney.setVisibility(View.INVISIBLE);
						xList.setVisibility(View.VISIBLE);
						pageIndex = 0;
						currentMode = "record";
					}
				});

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back first leaves record mode by restoring the exchange panel. Only in index
				// mode does it close the screen.
				if (currentMode.equals("record")) {
					lineMoney.setVisibility(View.VISIBLE);
					xList.setVisibility(View.INVISIBLE);
					currentMode = "index";
					return;
				}
				finish();
			}
		});

		payType = "wechat";//充值方式

		//减号
		this.findViewById(R.id.icon_jian).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TextView tv_gmoney = (TextView) findViewById(R.id.dui_gold);
				// Integer.valueOf throws NumberFormatException unless dui_gold holds a plain
				// integer. Example: 300 becomes 200, while 100 stays 100 and shows the minimum
				// notice.
				int curGmoney = Integer.valueOf(tv_gmoney.getText().toString());
				if(curGmoney <= 100){
					ToastUtil2.show(context, "最低兑换100", 1);
				}else{
					tv_gmoney.setText(""+(curGmoney-100));
				}
			}
		});

		//加号
		this.findViewById(R.id.icon_jia).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TextView tv_gmoney = (TextView) findViewById(R.id.dui_gold);
				int curGmoney = Integer.valueOf(tv_gmoney.getText().toString());
				// Example: with 300 shown and a balance of 350, the candidate 400 exceeds the
				// balance, so the notice appears and the field stays 300. With a balance of 400 it
				// becomes 400.
				curGmoney = curGmoney + 100;

				// Before the first balance response arrives, balanceInfo is empty, so the result
				// depends on JsonMap's default for a missing key.
				int num_diamond = balanceInfo.getInt("num_diamond");
				if(num_diamond < curGmoney){
					ToastUtil2.show(context, "您能量不足", 1);
				}else{
					tv_gmoney.setText(""+curGmoney);
				}
			}
		});

		//兑换
		this.findViewById(R.id.btn_go_duihuan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitExchange();
			}
		});

		//提现
		this.findViewById(R.id.btn_go_tixian).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitWithdraw();
			}
		});
	}

	/**
	 * Separate from exchangeBusy, so an exchange and a withdrawal can be pending at the same time,
	 * but never two withdrawals.
	 */
	private int withdrawBusy = 0;
	//提现
	private void submitWithdraw() {
		final TextView tv_gmoney = (TextView) this.findViewById(R.id.dui_gold);
		if(withdrawBusy > 0){
			return;
		}
		withdrawBusy = 1;
		loadingDialog = LoadingDialog2.show(this.context,
				"正在提交，请稍后……", true, true, null);

		try {
			JSONStringer stringer = new JSONStringer();
			stringer.object();
			// Same amount under the same key as the exchange. Only the endpoint differs.
			stringer.key("dui_diamond").value(tv_gmoney.getText().toString());
			stringer.endObject();
			this.postJsonRequest(stringer.toString(), "Diamond/tixian", new JsonCallback() {
				public void onResponse(final JsonMap info, Exception error) {
					withdrawBusy = 0;
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// On a request error only the flag and dialog are reset, and no message is
					// shown.
					if (error == null) {
						if (info.isEmpty()) {
							return;
						}
						final String success = info.getString("success");
						final String msg = info.getString("str");
						if (success.equals("yes")) {
							refreshDiamondInfo();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil2.show(DiamondToFlowerActivity.this, msg, 1);
							}
						});
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			withdrawBusy = 0;
		} catch (Exception e) {
			withdrawBusy = 0;
		}
	}


	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		this.setContentView(R.layout.act_my_diamond_to_flower);

		// Views must exist before the balance request, because its callback looks up the labels by
		// id.
		this.initViews();

		refreshDiamondInfo();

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

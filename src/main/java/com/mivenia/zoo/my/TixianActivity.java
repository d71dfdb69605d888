/*
 * Runs a withdrawal screen with a grid of amount options, a balance header, and a paged record
 * list that takes the grid's place. Network callbacks put parsed rows into rawItems and send a
 * copy through WithdrawHandler. The message's what code picks the target: 0 fills the amount grid,
 * 1 replaces the record list and 2 appends to it. submitWithdraw posts the chosen option's id with
 * the money type and updates the stored balance on success. pageState tracks which view is showing
 * and so decides what the back button does.
 */
package com.mivenia.zoo.my;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.andview.refreshview.XRefreshView;
import com.kongzue.baseokhttp.util.JsonMap;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.mivenia.zoo.MspApp;
import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.widget.MyGridView;
import com.mivenia.zoo.widget.MyListView;

import app.network.http.callback.JsonCallback;
import lib.sdk.core.LoadingDialog2;
import common.app.core.util.ActivityUtil;
import lib.sdk.core.model.UserSession;
import common.app.core.adapter.HistoryAdapter;
import d.z.a.z.ToastUtil2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class TixianActivity extends ConnectionManager {
	private LinearLayout lineMoney, recordLayout;
	public ArrayList<HashMap<String,Object>> moneyList=new ArrayList<HashMap<String,Object>>();
	private MyGridView moneyGrid;
	private XRefreshView refreshView;
	private MoneyAdapter moneyAdapter;
	private HistoryAdapter historyAdapter;
	private MyListView listView;
	private String page="index";
	/**
	 * Static, so every instance shares it; it is set to true before each handler message is sent
	 * and recomputed after each one is handled.
	 */
	private static boolean loading = true;
	private String payType="wechat";
	/**
	 * Either "index" while the amount grid is shown or "record" while the record list is shown.
	 */
	private String pageState="index";
	/**
	 * Position of the chosen option in moneyList; -1 means nothing is chosen, and submitWithdraw
	 * refuses to send in that case.
	 */
	private int selectedIndex=-1;
	/**
	 * Sent as money_type; the two selector boxes switch it between "hb_money" and "fund".
	 */
	private String moneyType="hb_money";
	/**
	 * Set to 1 while a withdrawal request is in flight and to 0 otherwise; it blocks repeat
	 * submissions.
	 */
	private int submitting=0;//提交中
	private final WithdrawHandler handler = new WithdrawHandler(this);

	
	/**
	 * Grid adapter for the amount options; each row needs "money" and "num_today" entries.
	 */
	public class MoneyAdapter extends BaseAdapter {
		private ArrayList<HashMap<String,Object>> items = new ArrayList<HashMap<String,Object>>();
		private LayoutInflater inflater;
		private Context context;

		public MoneyAdapter(Context context) {
			this.context=context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

	    public void setItems(ArrayList<HashMap<String,Object>> items) {
			this.items=items;
	    }

	    @Override
		public int getCount() {
			if (items == null) {
				return 0;
			} else {
				return items.size();
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map; the click handler and
			// submitWithdraw read rows from moneyList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String,Object> dic = items.get(position);
			 
		    if (convertView == null) {  
		        convertView = inflater.inflate(R.layout.act_my_tixian_item, null);  
		        
		    }   
			TextView moneyNum = (TextView) convertView.findViewById(R.id.name);

			TextView moneyNum_desc = (TextView) convertView.findViewById(R.id.desc);

			TextView moneyNum_today = (TextView) convertView.findViewById(R.id.num_today);

			// Sizes each cell from the screen width in integer pixels. With widthPixels 1080, the
			// width is (1080-40)/2-60 = 460 and the height is 460*100/250 = 184, a 250:100 shape.
			DisplayMetrics dm = context.getResources().getDisplayMetrics();  
	        int w_screen = dm.widthPixels;  
	        
	        LinearLayout img = (LinearLayout) convertView.findViewById(R.id.bg_img);
	        RelativeLayout.LayoutParams para;
	        para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        para.width= (int)((w_screen-40)/2)-60;
	        para.height=(int)(((w_screen-40)/2)-60)*100/250;
	        img.setLayoutParams(para);
	        
	        // Only the cell at selectedIndex gets the selected border and colours. Every other
	        // cell is reset, which matters because cell views are recycled.
	        if(position==selectedIndex) {
	        	img.setBackgroundResource(R.drawable.border_tixian_moneybg_sel);
	        	moneyNum.setTextColor(Color.parseColor("#d81e06"));
	        	moneyNum_desc.setTextColor(Color.parseColor("#c6805b"));
	        }else {
	        	img.setBackgroundResource(R.drawable.border_tixian_moneybg);
	        	moneyNum.setTextColor(Color.parseColor("#8f5c27"));
	        	moneyNum_desc.setTextColor(Color.parseColor("#959595"));
	        }
	        
	        moneyNum.setText(dic.get("money").toString()+"元");
	        
			moneyNum_today.setText("今日余"+dic.get("num_today").toString()+"次");
			
			return convertView;
		}
		private class ViewHolder {  
	        public ImageView icon; 
	    }
	}
	
	/**
	 * Hands network results to the activity on the thread of the Looper it was created on, which
	 * is the main thread since the handler is built with the activity. The WeakReference lets a
	 * destroyed activity be collected; any messages that arrive after that are dropped.
	 */
	public static class WithdrawHandler extends Handler {
		
        private final WeakReference<TixianActivity> activityRef;

        public WithdrawHandler(TixianActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TixianActivity activity = activityRef.get();
            if (activity != null) {
	            // Each message brings its own response's rows.
	            if (msg.obj != null) activity.rawItems = (ArrayList<HashMap<String, Object>>) msg.obj;
	            // After each handler call, loading stays true only while another message with what
	            // 0, 1 or 2 is still queued.
	            switch (msg.what) {
	                case 0:
	                    activity.handleHistoryMessage(msg, TixianActivity.isLoading());
	                    TixianActivity.setLoading(hasMessages(0) || hasMessages(1) || hasMessages(2));
	                    break;

	                case 1:
	                    activity.handleListMessage(msg, TixianActivity.isLoading());
	                    TixianActivity.setLoading(hasMessages(0) || hasMessages(1) || hasMessages(2));
	                    break;
	                    
	                case 2:
	                    activity.handleListMessage(msg, TixianActivity.isLoading());
	                    TixianActivity.setLoading(hasMessages(0) || hasMessages(1) || hasMessages(2));
	                    break;
	                    
	                default:
	                    break;
	            }
            }
        }
        
        
    }
	
	/**
	 * Loads the screen's first data using the current limit and offset. The response holds the
	 * amount rows, the balance, the fund count and a need_wechat flag.
	 */
	private void loadRecordList(){
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object(); 
			jsonStringer.key("limit").value(pageSize);
			jsonStringer.key("offset").value(pageIndex);
			jsonStringer.endObject();
			
    		postJsonRequest(jsonStringer.toString(), "User/gettixianlist",new JsonCallback() {
				@Override
				public void onResponse(JsonMap json,Exception error)  {
					if(loadingDialog!=null) {
						// Every dialog getter returns the same loadingDialog, so this checks and
						// dismisses that single dialog.
						if(getDismissDialog(TixianActivity.this).isShowing()) {
							getHistoryDialog(TixianActivity.this).dismiss();
						}
					}
					
					try {
						rawItems.clear();
						rawItems = jsonListToMaps(json.getList("list"));
		                
		                final String needWechat = json.getString("need_wechat");
		                TixianActivity.this.runOnUiThread(new Runnable() {
						    public void run() {
						    	TextView mone = (TextView) TixianActivity.this.findViewById(R.id.money_hb);
						    	mone.setText(""+json.getString("hb_money"));
						    	TextView numFund = (TextView) TixianActivity.this.findViewById(R.id.num_fund);
						    	numFund.setText(""+json.getString("num_fund"));
						    	
						    	// The WeChat login button is only ever made visible here, and only
						    	// when need_wechat is exactly "yes".
						    	if(needWechat.equals("yes")) {
						    		TixianActivity.this.findViewById(R.id.login_wechat).setVisibility(View.VISIBLE);
						    	}
						    }
						});
					}catch(Exception e) {
						e.printStackTrace();
					}
					
	                // Loading is set before sending so the handler sees it as true. The message
	                // carries a new ArrayList, so later changes to rawItems do not alter the
	                // queued rows.
	                setLoading(true);
	                getHandler(TixianActivity.this).obtainMessage(0, new ArrayList<>(rawItems)).sendToTarget();
				}
			});	
		}catch(JSONException e) {
			e.printStackTrace();
		}catch(Exception e1) {
		
		}
		
	}
	
	/**
	 * Fetches one page of withdrawal records. Offset 0 sends what 1 so the list is replaced; any
	 * other offset sends what 2 so the page is appended.
	 */
	private void loadHistory(){
		try {
			JSONStringer jsonStringer = new JSONStringer(); //创建一个在内存中操作的jsonStringer对象，并返回该对象；
			jsonStringer.object(); //调用该对象的object方法，说明后面输入的是一个json对象；类似于在最前面加上一个{；
			jsonStringer.key("limit").value(pageSize);
			jsonStringer.key("offset").value(pageIndex);
			jsonStringer.endObject(); //与object相对应，表示后面输入的是一个json对象，对应于后面输入一个 };
			
    		postJsonRequest(jsonStringer.toString(), "User/gettixianhistory",new JsonCallback() {
				@Override
				public void onResponse(JsonMap json,Exception error)  {
					rawItems = jsonListToMaps(json.getList("list"));
	                setLoading(true);
	                if(pageIndex==0) {
	                	getHandler(TixianActivity.this).obtainMessage(1, new ArrayList<>(rawItems)).sendToTarget();
	                }else {
	                	getHandler(TixianActivity.this).obtainMessage(2, new ArrayList<>(rawItems)).sendToTarget();
	                }
				}
			});	
		}catch(JSONException e) {
			e.printStackTrace();
		}catch(Exception e1) {
		
		}
		
	}
	
	private void initView() {
		lineMoney = (LinearLayout) findViewById(R.id.line_money);
		recordLayout = (LinearLayout) findViewById(R.id.xlist);
		TextView viewTitle = (TextView) findViewById(R.id.header_title);
		viewTitle.setText("提现");
		
		Button leftBtn= (Button) findViewById(R.id.header_left_btn);
        leftBtn.setVisibility(View.VISIBLE);
        
        TextView rightBtn = (TextView) findViewById(R.id.header_right_text);
        rightBtn.setText("提现记录");
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setClickable(true);
        
        // Switches to the record view and always reloads it from offset 0.
        rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lineMoney.setVisibility(View.INVISIBLE);
				recordLayout.setVisibility(View.VISIBLE);
				pageIndex=0;
				setPage(TixianActivity.this,"record");
				loadHistory();
			}
		});
        
		// In the record view, back returns to the amount grid without reloading; in any other
		// state it closes the activity.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(getPage(TixianActivity.this).equals("record")) {
					lineMoney.setVisibility(View.VISIBLE);
					recordLayout.setVisibility(View.INVISIBLE);
					setPage(TixianActivity.this,"index");
				}else {
					finish();
				}
			}
		});	
		payType="wechat";

		TextView money = (TextView) findViewById(R.id.money_hb);
		
    	money.setText(""+UserSession.instance.getHbMoney());
		
		View payBtn= findViewById(R.id.btn_tixian);
		payBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitWithdraw();
			}
		});
		
		View btnLoginWechat= findViewById(R.id.login_wechat);//微信登录
		btnLoginWechat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts a WeChat authorization request with the user-info scope through the
				// application's API object.
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "none";
				
				MspApp.getApplication().getWxApi().sendReq(req);
			}
		});	

		// The two selectors exclude each other: each one highlights itself, blanks the other and
		// sets moneyType.
		findViewById(R.id.select_hb_money).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RelativeLayout selMoney = (RelativeLayout) findViewById(R.id.select_hb_money);
				RelativeLayout selFund = (RelativeLayout) findViewById(R.id.select_fund);
				selMoney.setBackground(ContextCompat.getDrawable(TixianActivity.this, R.drawable.border_vip_box));
				selFund.setBackground(ContextCompat.getDrawable(TixianActivity.this, R.drawable.blank));
				setMoneyType(TixianActivity.this,"hb_money");
			}
		});	
		
		findViewById(R.id.select_fund).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RelativeLayout selMoney = (RelativeLayout) findViewById(R.id.select_hb_money);
				RelativeLayout selFund = (RelativeLayout) findViewById(R.id.select_fund);
				selMoney.setBackground(ContextCompat.getDrawable(TixianActivity.this, R.drawable.blank));
				selFund.setBackground(ContextCompat.getDrawable(TixianActivity.this, R.drawable.border_vip_box));
				setMoneyType(TixianActivity.this,"fund");
			}
		});	
		
		moneyGrid = (MyGridView)findViewById(R.id.money_list);
		moneyAdapter =new MoneyAdapter(TixianActivity.this);
		moneyGrid.setAdapter(moneyAdapter);
		
		moneyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {       
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            	HashMap<String,Object> dic = moneyList.get(position);
            	// Options whose is_can is 0 cannot be chosen; the tap is ignored and the earlier
            	// selection stays.
            	if(Integer.valueOf(dic.get("is_can").toString())!=0) {
            		setSelectedIndex(TixianActivity.this,position);
            		getMoneyAdapter(TixianActivity.this).notifyDataSetChanged();
            	}
       	     }
            
        });
		
		listView = (MyListView)findViewById(R.id.listview);
		// Shows itemList rows in the record view; handleListMessage rebinds it on every record
		// message.
		historyAdapter =new HistoryAdapter(TixianActivity.this);
		listView.setDivider(null);
		listView.setAdapter(historyAdapter);
		
		refreshView = (XRefreshView) this.findViewById(R.id.custom_view);
		refreshView.setPullLoadEnable(true);
		refreshView.setPinnedTime(500);
		refreshView.setAutoLoadMore(false);

		refreshView.setMoveForHorizontal(true);
		refreshView.setScrollBackDuration(300);
		
		// A pull-down resets to offset 0 with 20 rows, and each load-more adds 20 to the offset,
		// so pages start at 0, 20, 40 and so on.
		refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
            	pageIndex=0;
                pageSize=20;
                
            	loadHistory();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
            	pageIndex+=20;
            	loadHistory();
            }
        });
		

	
	}
	
	
	private void submitWithdraw() {
		// A second tap while a request is pending returns at once. The early return below, both
		// catch blocks and the response callback all set submitting back to 0.
		if(submitting>0) {
			return;
		};
		submitting=1;
		ActivityUtil.hideKeyboard(TixianActivity.this);
		
		if(selectedIndex<0) {
			ToastUtil2.show(TixianActivity.this, "请选择提现金额", Toast.LENGTH_LONG);
			submitting=0;
			return;
		}
		HashMap<String,Object> dic = moneyList.get(selectedIndex);
		
		final String moneyNumStr=dic.get("money").toString();
		float moneyNum=Float.valueOf(moneyNumStr);
		
		UserSession.instance.getHbMoney();
	
		loadingDialog = LoadingDialog2.show(context,  
				"正在提交，请稍后……", true, true, null);
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object(); 
			// Names the chosen option by its id, not its amount, and adds the current moneyType.
			jsonStringer.key("select_type").value("2");
			jsonStringer.key("money_type").value(""+moneyType);
			jsonStringer.key("select_money").value(dic.get("id").toString());

			jsonStringer.endObject();

    		postJsonRequest(jsonStringer.toString(), "User/submittixian",new JsonCallback() {
				@Override
				public void onResponse(JsonMap json,Exception error)  {
					setSubmitting(TixianActivity.this,0);
					
					if(loadingDialog!=null) {
						if(getSubmitDialog(TixianActivity.this).isShowing()) {
							getLoadingDialog(TixianActivity.this).dismiss();
						}
					}
					
					final String success=json.getString("success");
					final String str=json.getString("str");
					// Only a "yes" success updates the stored balance, taken from hb_money in the
					// response; the server's str message is shown in every case.
					if(success.equals("yes")) {
						String hb=json.getString("hb_money");
						float hbFloat= Float.valueOf(hb);
						UserSession.instance.setHbMoney(hbFloat);
						TixianActivity.this.runOnUiThread(new Runnable() {
						    public void run() {
						    	TextView jb = (TextView) TixianActivity.this.findViewById(R.id.money_hb);
						    	jb.setText(""+UserSession.instance.getHbMoney());
						    }
						});
					}
					
					TixianActivity.this.runOnUiThread(new Runnable() {
					    public void run() {
					    	
					    	ToastUtil2.show(TixianActivity.this, str, Toast.LENGTH_LONG);
					    }
					});
					
					setSubmitting(TixianActivity.this,0);
				}
				
			});
			
		}catch(JSONException e) {
			e.printStackTrace();
			submitting=0;
		}catch(Exception e) {
			submitting=0;
		}
		
		
	}
	
	public static WithdrawHandler getHandler(TixianActivity t) {
		return t.handler;
	}
	
	public static String getPage(TixianActivity t) {
		return t.pageState;
	}
	
	public static String setPage(TixianActivity t,String a) {
		t.pageState=a;
		return a;
	}
	
	public static void loadHistory(TixianActivity t) {
		t.loadHistory();
	}
	
	public static void submitWithdraw(TixianActivity t) {
		t.submitWithdraw();
	}
	
	public static String setMoneyType(TixianActivity t,String a) {
		t.moneyType=a;
		return a;
	}

	public static int getSelectedIndex(TixianActivity t) {
		return t.selectedIndex;
	}
	public static int setSelectedIndex(TixianActivity t,int a) {
		t.selectedIndex=a;
		return a;
	}
	public static MoneyAdapter getMoneyAdapter(TixianActivity t) {
		return t.moneyAdapter;
	}

	public static int setSubmitting(TixianActivity t,int a) {
		t.submitting=a;
		return a;
	}
	
	/**
	 * All six dialog getters below return the same loadingDialog field.
	 */
	public static LoadingDialog2 getProgressDialog(TixianActivity a) {
		return a.loadingDialog;
	}
	
	public static LinearLayout getLineMoney(TixianActivity a) {
		return a.lineMoney;
	}
	
	public static LinearLayout getRecordLayout(TixianActivity a) {
		return a.recordLayout;
	}
	
	public static LoadingDialog2 getLoadingDialog(TixianActivity a) {
		return a.loadingDialog;
	}

	public static LoadingDialog2 getSubmitDialog(TixianActivity a) {
		return a.loadingDialog;
	}
	
	public static LoadingDialog2 getListDialog(TixianActivity a) {
		return a.loadingDialog;
	}
	public static LoadingDialog2 getDismissDialog(TixianActivity a) {
		return a.loadingDialog;
	}

	public static LoadingDialog2 getHistoryDialog(TixianActivity a) {
		return a.loadingDialog;
	}
	public static boolean isLoading() {
		return loading;
	}

	public static boolean setLoading(boolean a) {
		loading = a;return a;
	}

    /**
     * Handles record-list messages. With what 1 it replaces itemList with rawItems and ends the
     * pull refresh; with what 2 it appends rawItems and ends load-more. Nothing changes when
     * isResult is false.
     */
    public void handleListMessage(Message msg,boolean isResult) {
        switch (msg.what) {
            case 1:
            	if(isResult) {
            		itemList.clear();
	            	itemList.addAll(rawItems);
	                historyAdapter.setItems(itemList);
		        	historyAdapter.notifyDataSetChanged();
		        	
		        	rawItems.clear();
		        	if(loadingDialog!=null && loadingDialog.isShowing()) {
		    			loadingDialog.dismiss();
		    		}
	            	
	            	refreshView.stopRefresh();
            	}
            	break;
            case 2:
            		if(isResult) {
	                    // An empty page leaves itemList as it was, but the list is still rebound
	                    // and the load-more footer still stops.
	                    if(this.rawItems.size()!=0) {
	                    	this.rawItems.size();
	                    	itemList.addAll(rawItems);
	                    	rawItems.clear();
	                    	
	                    	historyAdapter.setItems(itemList);
	               		 	historyAdapter.notifyDataSetChanged();
	                    }else {
	                    	historyAdapter.setItems(itemList);
	                		historyAdapter.notifyDataSetChanged();
	                    }
	                    if(loadingDialog!=null && loadingDialog.isShowing()) {
	            			loadingDialog.dismiss();
	            		}
	                	
	                	refreshView.stopLoadMore();
                	
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Called for what 0. It copies rawItems into moneyList, which the amount grid shows, then
     * clears rawItems and closes the loading dialog.
     */
    public void handleHistoryMessage(Message msg,boolean isResult) {
    	moneyList.clear();
		moneyList.addAll(rawItems);
		moneyAdapter.setItems(moneyList);
		moneyAdapter.notifyDataSetChanged();
    	rawItems.clear();
        if(loadingDialog!=null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.act_my_tixian);

        // initView must run before loadRecordList, because the request's callback uses the
        // adapters and views that initView sets up.
        initView();
        
        
        loadRecordList();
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

/*
 * Shows a paged list of goods rows from the user/getgoodslist endpoint, using request helpers and
 * fields such as pageSize, context and loadingDialog that come from ConnectionManager. Pull-down
 * refresh and load-more both end in loadData, which sends a limit of 20 and an offset. The
 * response callback parses the JSON array and posts a copy of the rows to the handler, as message
 * 1 for offset 0 and message 2 otherwise. On the main thread, handleLoadResult then replaces items
 * for message 1 or appends to them for message 2, and stops the matching pull animation.
 */
package com.mivenia.zoo.my;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XScrollView;
import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.widget.MyListView;

import app.okhttp.client.request.callback.StringCallback;
import lib.sdk.core.model.UserSession;
import lib.zoo.app.ui.swipe.SwipeManagerSecond;
import core.common.base.cache.DataStore;
import shared.app.base.util.DialogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class MyGoods extends ConnectionManager {

    private MyGoodsAdapter adapter;

	public UserSession connHelper;
	public DataStore listHelper;
	/**
	 * Row offset for the next request: 0 on first load and on pull-down, raised by 20 on each
	 * load-more, so the third page asks for offset 40.
	 */
	public int pageOffset = 0;
	private MyListView listView;
	/**
	 * Rows on screen; after setData the adapter reads this same list, so changes show only once
	 * notifyDataSetChanged is called.
	 */
	public ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows of the latest parsed response, waiting for handleLoadResult to merge them into items;
	 * the callback replaces this list and so does the handler, from the message.
	 */
	public ArrayList<HashMap<String, Object>> pendingItems = new ArrayList<HashMap<String, Object>>();
	/**
	 * Go-ahead passed to handleLoadResult; a parsed response sets it to true just before posting
	 * its message.
	 */
	private boolean shouldUpdate = true;

	/**
	 * Created during field initialisation with no Looper argument, so it is bound to the thread
	 * that builds the activity, the main thread, where handleLoadResult touches views.
	 */
	private final MyGoodsHandler handler = new MyGoodsHandler(this);

	private XRefreshView refreshView;
	private XScrollView scrollView;
	
	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * alive; a message that arrives after the activity is gone is dropped.
	 */
	public static class MyGoodsHandler extends Handler {
		private final WeakReference<MyGoods> goodsRef;
		public MyGoodsHandler(MyGoods action) {
			goodsRef = new WeakReference<MyGoods>(action);
		}
		@Override
		public void handleMessage(Message msg) {
			MyGoods action = goodsRef.get();
			if (action != null){
				// Each message brings its own response's rows; the flag stays set while another
				// response's message waits.
				if (msg.obj != null) action.pendingItems = (ArrayList<HashMap<String, Object>>) msg.obj;
				action.handleLoadResult(msg, action.shouldUpdate);
				action.shouldUpdate = hasMessages(1) || hasMessages(2);
			}
		}
	}

	/**
	 * Runs once from onCreate after setContentView, so every findViewById finds the layout's
	 * views; its last step starts the first page load.
	 */
	private void initViews() {

		DialogUtil.dismissAll();
        TextView viewById = findViewById(R.id.header_title);
        viewById.setText("我的兑换");
        Button backButton = findViewById(R.id.header_left_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = this.findViewById(R.id.listview);
		adapter = new MyGoodsAdapter(context);
		listView.setDivider(null);
		listView.setAdapter(adapter);
		// A touch scroll closes any row the swipe manager has left open.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) { //当屏幕滚动且用户使用的触碰或手指还在屏幕上时为1
					SwipeManagerSecond.getInstance().closeOpenLayout();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});


		refreshView = (XRefreshView)findViewById(R.id.custom_view);

		refreshView.setPullLoadEnable(true);
		// 设置刷新完成以后，headerview固定的时间
		refreshView.setPinnedTime(500);
		refreshView.setAutoLoadMore(false);
		// 允许纵向滑动的情况下，是否允许向左右移动
		refreshView.setMoveForHorizontal(true);
		refreshView.setScrollBackDuration(300);

		// Pull-down resets to the first page of 20 rows; load-more moves the offset forward by one
		// page, for example from 0 to 20, before it requests.
		refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener()
		{
			@Override
			public void onRefresh(boolean isPullDown)
			{
				pageOffset = 0;
				pageSize = 20;
				refresh(MyGoods.this);
			}
			@Override
			public void onLoadMore(boolean isSilence)
			{
				pageOffset = pageOffset + 20;
				refresh(MyGoods.this);
			}
		});

		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwipeManagerSecond.getInstance().closeOpenLayout();
			}
		});

		pageOffset = 0;
		pageSize = 20;
		loadData();
	}

	public static void refresh(MyGoods parent) {
		parent.loadData();
	}

	/**
	 * Sends {"limit": pageSize, "offset": pageOffset}, for example {"limit":20,"offset":20} for
	 * the second page, and returns at once; the result arrives later in onSuccess. Exceptions
	 * thrown while building or posting the request are caught here and not passed on.
	 */
	private void loadData() {

		try {

			JSONStringer jsonParams = new JSONStringer();
			jsonParams.object();
			jsonParams.key("limit").value(pageSize);
			jsonParams.key("offset").value(pageOffset);
			jsonParams.endObject();

			// Copied into a final local, so the callback sees this request's offset even if a
			// later refresh or load-more changes pageOffset first.
			final int requestOffset = pageOffset;

			postRequest(jsonParams.toString(), "user/getgoodslist", new StringCallback(){
				@Override
				public void onSuccess(String response) {
		
					// Closes any loading dialog the base class is showing before the list changes.
					if (loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
		
					try {
		
						// If the response is not a JSON array, the list stays as it is.
						pendingItems.clear();
						JSONArray jsonArray = new JSONArray(response);
						pendingItems = jsonArrayToList(jsonArray);
		
					} catch (JSONException e) {
						e.printStackTrace();
						refreshView.stopRefresh();
						refreshView.stopLoadMore();
						return;
					}
		
					// The kind of message follows the offset the request was sent with.
					shouldUpdate = true;
					// The message carries a copy of the rows, so a later response that replaces
					// pendingItems cannot change what this message delivers.
					if (requestOffset == 0)
						handler.obtainMessage(1, new ArrayList<>(pendingItems)).sendToTarget();
					else
						handler.obtainMessage(2, new ArrayList<>(pendingItems)).sendToTarget();
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_goods_list);
        initViews();
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Merges pendingItems into items according to the message kind. When shouldUpdate is false
     * nothing changes, not even the animation. Example: with 20 rows shown, a load-more reply of 5
     * rows gives 25, and a refresh reply of 8 rows gives 8.
     */
    public void handleLoadResult(Message msg, boolean shouldUpdate) {
    	if (msg.what == 1 && shouldUpdate) {
    		items.clear();
    		items.addAll(pendingItems);
    		adapter.setData(items);
    		adapter.notifyDataSetChanged();
    		pendingItems.clear();
    		refreshView.stopRefresh();
    	}
    	else if (msg.what == 2 && shouldUpdate) {
    		
    		// An empty page still reaches notifyDataSetChanged and stopLoadMore, so the footer
    		// closes and the list stays as it was.
    		if(pendingItems.size() != 0){
    	    	items.addAll(pendingItems);
        		pendingItems.clear();
        		adapter.setData(items);
        		adapter.notifyDataSetChanged();
    		} else {
    			adapter.setData(items);
        		adapter.notifyDataSetChanged();
    		}
    		
    		refreshView.stopLoadMore();
    	}
    }
	
    /**
     * Reads the list given to setData directly, without a copy; getCount is 0 until the first
     * setData call.
     */
    public class MyGoodsAdapter extends BaseAdapter {

	    private Context context;
	    public ArrayList<HashMap<String, Object>> data;
	    
	    public MyGoodsAdapter(Context c){
	    	context = c;
	    }
	    
	    public void setData(ArrayList<HashMap<String, Object>> data) {
            this.data = data;
	    }
	    
	    public int getCount() {
	    	if (data == null)
	    		return 0;
	    	return data.size();
	    }
	    
	    public Object getItem(int index) {
	    	return data.get(index);
	    }
	    
	    public long getItemId(int index) 
	    { 
	    	return index; 
	    }
	    
	    /**
	     * Reuses the recycled row view when one is given, and otherwise inflates the money-list
	     * row layout. Each of name1 to name3 shows its map value joined to an empty string, so a
	     * missing key shows the text "null".
	     */
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
            if (convertView == null)
            {
                convertView = View.inflate(context, R.layout.act_my_money_list_item, null);
            }
            
            HashMap<String, Object> map = data.get(position);
            TextView name1 = convertView.findViewById(R.id.name1);
            TextView name2 = convertView.findViewById(R.id.name2);
            TextView name3 = convertView.findViewById(R.id.name3);
            name1.setText("" + map.get("name1"));
            name2.setText("" + map.get("name2"));
            name3.setText("" + map.get("name3"));
            
            convertView.setTag(position);
            
            return convertView;
	    }
    }
}

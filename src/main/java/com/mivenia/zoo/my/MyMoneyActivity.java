/*
 * Shows a paged list from user/getmoneylist with the same pull-down, load-more and merge flow as
 * the goods list. Here the handler message carries no rows: handleLoadResult reads the
 * pendingItems field that the response callback filled. The message kind comes from pageOffset as
 * it stands when the reply arrives, 1 for offset 0 and 2 otherwise. A static shouldUpdate flag
 * gates each update; a parsed response sets it and every handled message clears it.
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

public class MyMoneyActivity extends ConnectionManager {

    private MyMoneyAdapter adapter;

	public UserSession connHelper;
	public DataStore listHelper;
	/**
	 * Offset for the next request: 0 on first load and on pull-down, raised by 20 on each
	 * load-more.
	 */
	public int pageOffset = 0;
	private MyListView listView;
	/**
	 * Rows on screen, and the same list the adapter reads after setData.
	 */
	public ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows of the latest parsed response; handleLoadResult reads them from this field when a
	 * message arrives.
	 */
	public ArrayList<HashMap<String, Object>> pendingItems = new ArrayList<HashMap<String, Object>>();
	/**
	 * Static, so every instance of the class shares this one flag. A parsed response sets it to
	 * true, and each handled message sets it to false, so a message handled before another
	 * response sets it again changes nothing.
	 */
	private static boolean shouldUpdate = true;

	private final MyMoneyHandler handler = new MyMoneyHandler(this);

	private XRefreshView refreshView;
	private XScrollView scrollView;
	
	/**
	 * Holds the activity through a weak reference, so pending messages do not keep it alive; each
	 * message passes the static flag along and then clears it.
	 */
	public static class MyMoneyHandler extends Handler {
		private final WeakReference<MyMoneyActivity> activityRef;
		public MyMoneyHandler(MyMoneyActivity action) {
			activityRef = new WeakReference<MyMoneyActivity>(action);
		}
		@Override
		public void handleMessage(Message msg) {
			MyMoneyActivity action = activityRef.get();
			if (action != null){
				action.handleLoadResult(msg, shouldUpdate);
				shouldUpdate = false;
			}
		}
	}

	/**
	 * Runs once from onCreate after the layout is set; it wires the list, the refresh listeners
	 * and the back button, then loads the first page.
	 */
	private void initViews() {

		DialogUtil.dismissAll();

        ((TextView) this.findViewById(R.id.header_title)).setText("我的钱包");
		Button viewById = this.findViewById(R.id.header_left_btn);
		viewById.setVisibility(View.VISIBLE);

		viewById.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = this.findViewById(R.id.listview);
		adapter = new MyMoneyAdapter(context);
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

		// Pull-down restarts at offset 0 with 20 rows; load-more adds 20 to the offset, for
		// example 20 to 40, before it requests.
		refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener()
		{
			@Override
			public void onRefresh(boolean isPullDown)
			{
				pageOffset = 0;
				pageSize = 20;
				refresh(MyMoneyActivity.this);
			}
			@Override
			public void onLoadMore(boolean isSilence)
			{
				pageOffset = pageOffset + 20;
				refresh(MyMoneyActivity.this);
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

	public static void refresh(MyMoneyActivity parent) {
		parent.loadData();
	}

	/**
	 * Posts {"limit": pageSize, "offset": pageOffset} and returns; the rows arrive later in
	 * onSuccess. Any exception thrown while building or sending is caught here.
	 */
	private void loadData() {

		try {

			JSONStringer jsonParams = new JSONStringer();
			jsonParams.object();
			jsonParams.key("limit").value(pageSize);
			jsonParams.key("offset").value(pageOffset);
			jsonParams.endObject();


			postRequest(jsonParams.toString(), "user/getmoneylist", new StringCallback(){
				@Override
				public void onSuccess(String response) {
		
					// Closes any loading dialog the base class is showing.
					if (loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
		
					try {
		
						// On a parse failure the list stays as it is.
						pendingItems.clear();
						JSONArray jsonArray = new JSONArray(response);
						pendingItems = jsonArrayToList(jsonArray);
		
					} catch (JSONException e) {
						e.printStackTrace();
						refreshView.stopRefresh();
						refreshView.stopLoadMore();
						return;
					}
		
					// The kind follows pageOffset as it stands when the reply arrives; for
					// example, after one load-more pageOffset is 20, so the reply goes out as
					// message 2 and appends.
					shouldUpdate = true;
					if (pageOffset == 0)
						handler.sendEmptyMessage(1);
					else
						handler.sendEmptyMessage(2);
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
        setContentView(R.layout.act_my_money_list);
        initViews();
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replaces items for message 1 and appends for message 2, then stops the matching animation; a
     * false flag skips everything. Example: with 40 rows shown, a message 2 carrying 12 pending
     * rows gives 52.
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
    		
    		// An empty reply still refreshes the adapter and closes the load-more footer, and
    		// leaves items unchanged.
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
     * Reads the list given to setData directly; getCount returns 0 until setData has been called.
     */
    public class MyMoneyAdapter extends BaseAdapter {

	    private Context context;
	    public ArrayList<HashMap<String, Object>> data;
	    
	    public MyMoneyAdapter(Context c){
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
	     * Reuses the recycled view or inflates the row layout, then shows name1 to name3 from the
	     * row's map; a missing key shows "null". The tag holds the position.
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

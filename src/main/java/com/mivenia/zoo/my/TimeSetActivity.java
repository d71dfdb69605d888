/*
 * Shows a list of named times and lets the user change one by tapping its row. Each row is a map
 * with "name" and "time" entries, and timeList holds the rows. A tap parses the row's
 * "hour:minute" value and opens a 24-hour TimePickerDialog at it. The picked time is written back
 * into the same map and passed to updateTime, and then the adapter is refreshed.
 */
package com.mivenia.zoo.my;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.widget.MyListView;

import lib.sdk.core.model.UserSession;
import core.common.base.cache.DataStore;

import java.util.ArrayList;
import java.util.HashMap;

public class TimeSetActivity extends ConnectionManager {
	
    public UserSession userSession;
	public DataStore dataStore;

	private TextView titleView;

	private TimeAdapter adapter;
	private MyListView listView;
	/**
	 * Each map needs "name" and "time" entries, because getView and the tap handler call toString
	 * on both; time must be in "hour:minute" form.
	 */
	public ArrayList<HashMap<String,Object>> timeList=new ArrayList<HashMap<String,Object>>();
	
	
	/**
	 * Keeps the list passed to setItems by reference, not as a copy, so edits to timeList show up
	 * after notifyDataSetChanged.
	 */
	public class TimeAdapter extends BaseAdapter {
		public ArrayList<HashMap<String,Object>> items;
		private LayoutInflater inflater;
		public Context context;

		public TimeAdapter(Context context) {
			this.context=context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

	    public void setItems(ArrayList<HashMap<String,Object>> items) {
			this.items=items;
	    }

	    //返回数据集合总数
		@Override
		public int getCount() {
			// Before setItems is called, items is null; reporting zero rows keeps getView from
			// ever touching it.
			if (items != null) {
				return items.size();
			} else {
				return 0;
			}
		}

		//返回指定条目所对应的模型
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		//返回条目所对应的索引（id号）
		@Override
		public long getItemId(int position) {
			return position;
		}

		//返回指定索引对应的数据项的View对象
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String,Object> dic = items.get(position);
			 
		    // Reuses a recycled row view when one is offered and inflates one only otherwise; both
		    // text fields are set on every call, so no stale text remains.
		    if (convertView == null) {  
		        convertView = inflater.inflate(R.layout.act_my_time_set_item, null); 
		    } 
			
			TextView name = (TextView) convertView.findViewById(R.id.item_name);
			name.setText(dic.get("name").toString());
			
			TextView time = (TextView) convertView.findViewById(R.id.item_time);
			time.setText(dic.get("time").toString());
			
			convertView.setTag(position);
			return convertView;
		}
		private class ViewHolder {  
	        public ImageView icon; 
	    }
	}
	
	private void saveTime(String key, String str) {

	}
	
	private void initView() {
		TextView viewTitle = (TextView) findViewById(R.id.header_title);
		viewTitle.setText("时间起始设置");
		
		Button leftBtn= (Button) findViewById(R.id.header_left_btn);
        leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});	
		
		listView = (MyListView)findViewById(R.id.listview);
		adapter =new TimeAdapter(context);
		listView.setDivider(null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {       
            public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {

            	// The map is final so the dialog callback can edit the very object stored in
            	// timeList.
            	final HashMap<String,Object> dic = timeList.get(position);
            	final String orgTime="" + dic.get("time").toString();
            	// For "07:30" the split gives hour 7 and minute 30; a value without a colon, or
            	// with non-digits, throws here before any dialog opens.
            	String[] timeArr=orgTime.split(":");
            	int hour=Integer.valueOf(timeArr[0]);
            	int minute=Integer.valueOf(timeArr[1]);

            	TimePickerDialog timePickerDialog = new TimePickerDialog(TimeSetActivity.getContext(TimeSetActivity.this),  
                       new TimePickerDialog.OnTimeSetListener() {  
                           @Override  
                           public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {  
                           	// Pads single digits with a zero so stored times keep two-digit parts:
                           	// hour 7 and minute 5 give "07:05", while 15 and 30 give "15:30".
                           	String hourStr=""+ ((selectedHour<10)?("0" + selectedHour):(selectedHour));
                           	String minuteStr=""+ ((selectedMinute<10)?("0" + selectedMinute):(selectedMinute));
                               String onTime=""+hourStr+":"+minuteStr;
                               dic.put("time", onTime);
                               timeList.set(position, dic);
                               
                               updateTime(TimeSetActivity.this,dic.get("name").toString(), dic.get("time").toString());
                               
                               // Rebinds the adapter to timeList on the UI thread before notifying
                               // it, so the row shows the new time.
                               runOnUiThread(new Runnable(){
           					    	public void run(){
           	                    	  	getAdapter(TimeSetActivity.this).setItems(timeList);
           	                    	  	getAdapter(TimeSetActivity.this).notifyDataSetChanged();
           	                    	}
           	                 	});
                              
                           }  
                       }, hour, minute, true);  
               timePickerDialog.show();  
       	    }

        });
		
		adapter.setItems(timeList);
		adapter.notifyDataSetChanged();
		
      	
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_my_time_set);    

        initView();

        
     }

     @Override
    public void onResume() {
     	super.onResume();
     }
     
     
	public static Context getContext(TimeSetActivity t) {
		return t.context;
	}
	public static TimeAdapter getAdapter(TimeSetActivity t) {
		return t.adapter;
	}


	/**
	 * Passes the row's name as the key, together with its formatted time, on to saveTime.
	 */
	public static void updateTime(TimeSetActivity timeSetActivity,
			String key, String time) {
		timeSetActivity.saveTime(key,time);
	}

     

	
}

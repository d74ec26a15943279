/*
 * Lists one vehicle's trips within a time range and opens a trip's replay when its row is tapped.
 * init reads the vehicle id and the start and end times from the intent extras, builds a query URL
 * and runs a NetThread.carDataThread on a new thread with handler and the code GetTrackList.
 * handler takes the reply text from msg.obj, turns each JSON element into a TracklistData appended
 * to listData, and binds the list through TracklistAdapter. A null or "[]" reply shows tx_null
 * instead. Each row starts TrajectoryActivity with the vehicle id and that row's VT_ID.
 */
package com.nordano.cardata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordano.bean.TracklistData;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TracklistActivity extends BaseActivity{
	
	LinearLayout bt_back;//返回按钮
	
	TextView tx_null;
	/**
	 * Message code given to the network worker and matched in handleMessage; it only has to agree
	 * between those two places.
	 */
	private final int GetTrackList = 1;
	String id,starttime,endtime;
	
	ListView lv_sms;
	TracklistAdapter adapter;
    List<TracklistData> listData = new ArrayList<TracklistData>();
    /**
     * Replaced by a fresh instance for every parsed row, so each list entry is a separate object.
     */
    TracklistData tracklistData = new TracklistData();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init(){
		setContentView(R.layout.tracklist);
		Intent intent = getIntent();
		// The caller must supply extras; with none, getExtras returns null and the getString calls
		// below throw.
		Bundle bundle = intent.getExtras();
		id = bundle.getString("mIdList");
		starttime = bundle.getString("starttime");
		endtime = bundle.getString("endtime");
		
		//设置返回事件
		bt_back = (LinearLayout) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(onClickListener);

		tx_null = (TextView) findViewById(R.id.tx_null);
		
		lv_sms = (ListView) findViewById(R.id.lv_sms);
		
		// Only spaces are escaped, so a value like "A B" becomes "A%20B"; every other character is
		// put into the query unchanged.
		String newstime = starttime.replaceAll(" ", "%20");
		String newetime = endtime.replaceAll(" ", "%20");
		String url=Configs.URL_LOCMGR_GET_TRACK_LIST+"?vId="+id+"&startDate="+newstime+"&endDate="+newetime;
		
		// The views are looked up before the request starts because the reply reaches handler,
		// which uses them.
		new Thread(new NetThread.carDataThread(handler,url, GetTrackList)).start();
	}
	
	OnClickListener onClickListener=new OnClickListener(){

		@Override
		public void onClick(View v){
			switch (v.getId()) {
			case R.id.bt_back:
				TracklistActivity.this.finish();
				break;
			}
		}
	};
	
	/**
	 * Created in a field initializer on the main thread, so the Handler binds to the main Looper
	 * and handleMessage may touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case GetTrackList:
				try {
					// equals only matches when the reply is the exact String "[]"; an empty array
					// written any other way goes on to parsing and produces zero rows.
					if (msg.obj == null||msg.obj.equals("[]")) {
						tx_null.setVisibility(View.VISIBLE);
						lv_sms.setVisibility(View.GONE);
					}else {
						Log.e("列表", msg.obj.toString());
						// optString yields "" for a missing key, so a row with absent fields is
						// still listed with empty text.
						JSONArray jsonArray = new JSONArray(msg.obj.toString());
						for (int i=0; i<jsonArray.length(); i++) {
							tracklistData = new TracklistData();
							tracklistData.setVT_ID(jsonArray.getJSONObject(i).optString("VT_ID"));
							tracklistData.setVT_STARTTIME(jsonArray.getJSONObject(i).optString("VT_STARTTIME"));
							tracklistData.setVT_ENDTIME(jsonArray.getJSONObject(i).optString("VT_ENDTIME"));
							tracklistData.setVT_TOTALTIME(jsonArray.getJSONObject(i).optString("VT_TOTALTIME"));
							tracklistData.setVT_TOTALMILEAGE(jsonArray.getJSONObject(i).optString("VT_TOTALMILEAGE"));
							tracklistData.setVT_AVGSPEED(jsonArray.getJSONObject(i).optString("VT_AVGSPEED"));
							tracklistData.setVT_CUMULATIVEOIL(jsonArray.getJSONObject(i).optString("VT_CUMULATIVEOIL"));
							listData.add(tracklistData);
						}
						adapter = new TracklistAdapter(getApplication(), listData);
						lv_sms.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	class TracklistAdapter extends BaseAdapter{

		private Context mcon;
		List<TracklistData> list;  
        public TracklistAdapter(Context context, List<TracklistData> list) {
			this.mcon = context;
			this.list = list;
		}
		
		//数据集合的大小  
        @Override  
        public int getCount() {  
            return list.size();  
        }  
        @Override  
        public Object getItem(int position) {  
            return list.get(position);  
        }
        @Override  
        public long getItemId(int position) {  
            // The row position doubles as its id.
            return position;  
        }
        @Override  
        public View getView(final int position, View convertView, ViewGroup parent) {
        	final ViewHolder viewholder;
                // Rows are recycled: a new view is inflated only when none is offered, and its
                // ViewHolder travels in the view's tag.
                if(convertView == null){
                	viewholder = new ViewHolder();
                	convertView = getLayoutInflater().inflate(R.layout.tracklist_list, null);
                	viewholder.xx = (LinearLayout) convertView.findViewById(R.id.xx);
                	viewholder.starttime = (TextView) convertView.findViewById(R.id.starttime);
                	viewholder.endtime = (TextView) convertView.findViewById(R.id.endtime);
                	viewholder.traveltime = (TextView) convertView.findViewById(R.id.traveltime);
                	viewholder.distance = (TextView) convertView.findViewById(R.id.distance);
                	viewholder.average_speed = (TextView) convertView.findViewById(R.id.average_speed);
                	viewholder.consumption = (TextView) convertView.findViewById(R.id.consumption);
    				convertView.setTag(viewholder);
                }else{
                	viewholder = (ViewHolder) convertView.getTag();
                }
                
            // The listener is set again on every bind so a recycled row opens the trip at its
            // current position, not the one it showed before.
            viewholder.xx.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
	                Intent intent = new Intent();
	                intent.setClass(getApplicationContext(), TrajectoryActivity.class);
	                Bundle bundle = new Bundle();
	                // TrajectoryActivity reads these two keys, "vId" and "vtId", from its extras.
	                bundle.putString("vId", id);
	                bundle.putString("vtId", list.get(position).getVT_ID());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
                
            viewholder.starttime.setText(list.get(position).getVT_STARTTIME());
            viewholder.endtime.setText(list.get(position).getVT_ENDTIME());
            viewholder.traveltime.setText(list.get(position).getVT_TOTALTIME());
            // Units are appended to the raw strings, so a mileage of "12.5" shows as "12.5km".
            viewholder.distance.setText(list.get(position).getVT_TOTALMILEAGE()+"km");
            viewholder.average_speed.setText(list.get(position).getVT_AVGSPEED()+"km/h");
            viewholder.consumption.setText(list.get(position).getVT_CUMULATIVEOIL()+"L");
            
            return convertView;  
        }  
        private class ViewHolder {
    		public LinearLayout xx;
    		public TextView starttime;//起始时间
    		public TextView endtime;//结束时间
    		public TextView traveltime;//行驶时间
    		public TextView distance;//行驶里程
    		public TextView average_speed;//平均车速
    		public TextView consumption;//消耗油量
    	}
	}
}

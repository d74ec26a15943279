/*
 * Replays one recorded trip on an AMap map. init reads vId and vtId, sets up the map and a seek
 * bar, and requests the trip's GPS points through NetThread.carDataThread. handler parses the
 * reply into latlngList, centres the camera on the first point and sets the bar's maximum to the
 * point count. A progress of n draws the first n points as a polyline, with a car marker on point
 * n-1 and a start marker on point 0. The replay button posts runnable, which sends message 4. Each
 * such message raises the progress by one and schedules the next step, until the bar is full.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 轨迹回放
 *
 */
public class TrajectoryActivity extends BaseActivity{
	Context context;
	
	/**
	 * Filled from the extras TracklistActivity puts under the keys "vId" and "vtId"; both go into
	 * the GPS query.
	 */
	String vId,vtId;//车辆Id，车辆轨迹Id
	
	AMap mAMap; 
    MapView mMapView = null;// 地图视图
    
    LinearLayout bt_back;
    Button btn_replay;
    
    SeekBar process_bar;//拖动播放进度
	//经纬度集合
    ArrayList<LatLng> latlngList = new ArrayList<LatLng>();
    /**
     * latlngList keeps every point in the order received; lonlngList is rebuilt on each progress
     * change as the first n of them and is the line drawLine draws.
     */
    ArrayList<LatLng> lonlngList = new ArrayList<LatLng>();
    
	BitmapDescriptor bitmap;
	MarkerOptions optsta;
	
	/**
	 * Reply code for the GPS list; the replay step uses the separate code 4.
	 */
	public static final int GetGpsList = 1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        init(savedInstanceState);
    }

    public void init(Bundle savedInstanceState ){
    	setContentView(R.layout.trajectory);
    	
    	//获得车辆Id和轨迹Id
    	Intent intent = getIntent();
    	Bundle bundle = intent.getExtras();
		vId = bundle.getString("vId");
		vtId = bundle.getString("vtId");
		
		mMapView = (MapView) findViewById(R.id.bmapView);
        // The MapView needs the saved state before getMap; onPause, onResume and onDestroy below
        // forward the rest of the lifecycle.
        mMapView.onCreate(savedInstanceState);
        
        mAMap = mMapView.getMap();

		MyLocationStyle myLocationStyle;
		myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
		myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
		myLocationStyle.interval(2000);//设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
		myLocationStyle.showMyLocation(false);//设置是否显示定位小蓝点，用于满足只想使用定位，不想使用定位小蓝点的场景，设置false以后图面上不再有定位蓝点的概念，但是会持续回调位置信息。
		myLocationStyle.anchor(0f,1f);
		mAMap.setMyLocationStyle(myLocationStyle);
		// myListener moves the camera only on the first fix, even though the dot is hidden.
		// Whichever comes later, that fix or the GPS reply, sets the starting view.
		mAMap.setMyLocationEnabled(true);
		mAMap.setOnMyLocationChangeListener(myListener);
        
        //设置返回事件
      	bt_back = (LinearLayout) findViewById(R.id.bt_back);
      	bt_back.setOnClickListener(onClickListener);
      	
      	//轨迹回放
      	btn_replay = (Button) findViewById(R.id.btn_replay);
      	//播放进度
		process_bar = (SeekBar) findViewById(R.id.process_bar);
		process_bar.setSelected(false);
		// No points until the track has loaded: the bar cannot move past the empty list.
		process_bar.setMax(0);
		//监听进度条变化
		process_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			int current ;
			@Override 
            public void onStopTrackingTouch(SeekBar seekBar) {
				//进度条停止拖动时调用
				lonlngList.clear();
		        // A drop at progress 0 leaves the map as it was; a drop at n redraws points 0 to
		        // n-1.
		        current = seekBar.getProgress();
		        if (current==0) {
				}else {
					for(int i=0;i<seekBar.getProgress();i++){
				        lonlngList.add(latlngList.get(i));
				    }
					drawLine(lonlngList,current);
				}
			}
            
            @Override 
            public void onStartTrackingTouch(SeekBar arg0) {
            	//进度条开始拖动时
            }
            
            // Fires for user drags and also for setProgress calls from the replay steps, so
            // playback draws through this path. For example, progress 3 of 5 copies points 0, 1
            // and 2 and puts the car on point 2.
            @Override 
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //进度条在拖动时，不停地调用这里
            	lonlngList.clear();
            	if (progress==0) {
				}else {
					for(int i=0;i<seekBar.getProgress();i++){
				        lonlngList.add(latlngList.get(i));
				    }
					drawLine(lonlngList,progress);
				}
                try {
                    Thread.sleep(100);
                    } catch (InterruptedException e) {
                    	e.printStackTrace();
                    }
                }
            });
		
		//轨迹Thread
		runnable = new Runnable() {
			// Only sends message 4; the step itself runs in handleMessage on the main thread.
			@Override
			public void run() {
				// isAlive stays true until onDestroy, so after destroy the runnable posts nothing
				// and the tick chain ends.
				if(isAlive)
				{
					handler.sendMessage(Message.obtain(handler,4));
				}
			}
		};
		
        // vId and vtId are put into the URL without escaping.
        String url=Configs.URL_LOCMGR_GET_GPS_LIST+"?vId="+vId+"&vtId="+vtId;
    	new Thread(new NetThread.carDataThread(handler,url, GetGpsList)).start();
    }
    
    OnClickListener onClickListener=new OnClickListener(){

		@Override
		public void onClick(View v){
			switch (v.getId()) {
			case R.id.bt_back:
				TrajectoryActivity.this.finish();
				break;
			}
		}
	};
	
	private void moveCameraTo(LatLng cameraPoint)
    {
        // Fixed zoom level 15 for every camera move.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(cameraPoint,15);
        mAMap.moveCamera(cameraUpdate);
    }
	
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            //轨迹数据
            case GetGpsList:
            	try {
    				// Each element needs numeric VL_LAT and VL_LONG. getDouble throws otherwise,
    				// and so does get(0) on an empty array. In both cases the catch skips setMax,
    				// so the bar keeps its range of 0 while any points already parsed stay in
    				// latlngList.
    				JSONArray jsonArray = new JSONArray(msg.obj.toString());
    				//经纬度
    		        for (int i = 0; i < jsonArray.length(); i++) {
    		            b_lat = jsonArray.getJSONObject(i).getDouble("VL_LAT");
    		            b_lon = jsonArray.getJSONObject(i).getDouble("VL_LONG");
    		            location = new LatLng(b_lat,b_lon);
    		            latlngList.add(location);
    		        }
    		        //设置地图中心点
    		        moveCameraTo(latlngList.get(0));
    		        //设置SeekBar滑动条的最大值
    		        process_bar.setMax(latlngList.size());
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
                break;
            case 4:
    			int curpro = process_bar.getProgress();
    			// Stops once progress equals max. The button label goes back to "轨迹回放", which
    			// btn_replay_click reads as the idle state.
    			if(curpro != process_bar.getMax())
    			{
    				process_bar.setProgress(curpro + 1);
    				// Each step schedules the next through timer, and removeCallbacks in
    				// btn_replay_click cancels a pending step to pause.
    				timer.postDelayed(runnable, 100);
    			}
    			else
    			{
    				Button button = (Button) findViewById(R.id.btn_replay);
    				button.setText("轨迹回放");
    			}
    			break;
            }
        }
    };
    
    private void drawLine(ArrayList<LatLng>  list,int current) {
    	// Removes all earlier markers and lines so each call redraws from scratch.
    	mAMap.clear();
    	
    	// current counts points from 1, so current-1 is the newest drawn point and the camera
    	// follows it. Callers pass only values from 1 up to the list size.
    	LatLng startLatLng = latlngList.get(current-1);
    	moveCameraTo(startLatLng);
    	
    	BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.carrun);
        MarkerOptions options = new MarkerOptions().position(startLatLng).anchor(0.5f, 0.5f).title("起点").icon(bitmap);
        mAMap.addMarker(options);
        
        BitmapDescriptor bitsta = BitmapDescriptorFactory.fromResource(R.drawable.nav_route_result_start_point);
        MarkerOptions optsta = new MarkerOptions().position(latlngList.get(0)).title("起点").icon(bitsta);
        mAMap.addMarker(optsta);
    	
        // A line needs two points; with one, only the markers are drawn.
        if (lonlngList.size()>1) {
			PolylineOptions polylineOptions = new PolylineOptions().addAll(lonlngList).color(Color.rgb(9, 129, 240)).width(18);
	    	mAMap.addPolyline(polylineOptions);
		}
    }
    
    //轨迹回放Thread
    public Runnable runnable ;
    public Handler timer = new Handler();
    public boolean isAlive = true;
    
	//轨迹回放
	public void btn_replay_click(View v){
		// Play state is kept in the button label: "轨迹回放" means idle, and any other text means
		// playing.
		String playRoute = btn_replay.getText().toString().trim();
		if (playRoute.equals("轨迹回放")) {
			if (latlngList.size()>0) {
				// A finished replay rewinds to 0 before starting again. That setProgress call
				// fires onProgressChanged, which only clears lonlngList.
				if(process_bar.getProgress() == process_bar.getMax())
				{
					process_bar.setProgress(0);
				}
				btn_replay.setText("播放停止");
				timer.postDelayed(runnable, 10);
			}else if(latlngList.size()==0){
    			Toast.makeText(this,"无轨迹数据",Toast.LENGTH_LONG).show();
			}
		}else {
			// Pausing keeps the current progress, so the next start continues from there.
			timer.removeCallbacks(runnable);
			btn_replay.setText("轨迹回放");
		}
	}
	
    /**
     * 查询定位图标（瞬时信息）
     */
    MyLocationListenner myListener = new MyLocationListenner();

    /**
     * Makes the location callback move the camera only once.
     */
    boolean isFirstLoc = true;// 是否首次定位
	LatLng location;
	double b_lat,b_lon;//轨迹经度，纬度
	LatLng ll;
	LatLng point;
	
    public class MyLocationListenner implements AMap.OnMyLocationChangeListener
    {

        @Override
        public void onMyLocationChange(Location loc)
        {
            if (loc == null||mMapView==null) {
                return;
            }
            double lat = loc.getLatitude();  
            double lng = loc.getLongitude();  
            if (isFirstLoc) {
                isFirstLoc = false;  
                ll = new LatLng(lat, lng); 
                
                // Only a fix with positive latitude and longitude is used; otherwise the camera
                // goes to a fixed fallback point.
                if (lat>0&&lng>0) {
                	LatLng point = new LatLng(lat, lng); 
    	            moveCameraTo(point);
    	            
				}else {
					LatLng point = new LatLng(39.904989, 116.405285); 
    	            moveCameraTo(point);
				}
    	        
            }
        }

    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onPause() {
        // MapView must be told of each lifecycle change of its host.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        isAlive = false;
        super.onDestroy();
    }	
}

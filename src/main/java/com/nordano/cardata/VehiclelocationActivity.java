/*
 * Shows fleet vehicles as markers on an AMap view and lets the user pick them by department or by
 * plate search. Each server request runs on its own thread through NetThread.carDataThread and is
 * given the shared handler plus a what code that the handler's switch matches. A plate search
 * fills the popup dropdown, a department or dropdown choice redraws all markers through addMarker,
 * and a marker tap fetches that one vehicle's details. The tap also starts a reverse geocode; the
 * bubble in location and the address in mAddress are joined by whichever of the two callbacks
 * finishes last.
 */
package com.nordano.cardata;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.utils.CommonUtil;
import com.nordano.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class VehiclelocationActivity extends BaseActivity{
	/**
	 * Zoom level for both the one-time jump to the device's own location and the jump after
	 * markers are drawn.
	 */
	public static final int MAP_DEFAULT_ZOOM = 12;
	/**
	 * Both mMarkerOptions and mIconCar are overwritten for every vehicle in addMarker, so after a
	 * redraw they hold the last vehicle's values.
	 */
	MarkerOptions mMarkerOptions;
	BitmapDescriptor mIconCar;
	View mPopupContentView;
	private Context context;
	TextView bt_department_choice;
	/**
	 * The plate last chosen from the dropdown; afterTextChanged skips a search when the text
	 * equals it, so writing the chosen plate into the box does not reopen the list.
	 */
	private String mStore;
	EditText mTextViewSearch;
	private PopupWindow mPopupWindow;
	String mAddress;
	/**
	 * The bubble view handed to the map by getInfoWindow; it is built by the VehcLocations case
	 * and cleared on each new marker tap.
	 */
	TextView location;
	ImageView btn_query;
	RelativeLayout re_back;
	LinearLayout bt_back;
	Spinner spin_city,spin_county ,spin_province;
	ListView list1;
	AMap mAMap;
	/**
	 * The marker whose details were last requested; a second tap on the same marker closes its
	 * window and resets this to null.
	 */
	private Marker mClickMarker;
	private static final String TAG="VehiclelocationActivity";
	/**
	 * What codes matched by the handler switch: GetVehcList carries plate search results,
	 * VehcLocation a list of vehicle positions to draw, and VehcLocations one tapped vehicle's
	 * details.
	 */
	private final int GetCurrentVehcList=1;
	private final int GetVehcList=2;
	private final int VehcLocation=3;
	private final int VehcLocations=4;

	MapView mMapView = null; 
	GeocodeSearch mSearch = null;

	// 下拉框
	List<String> mIdList = new ArrayList<String>();//车id列表
	List<String> mMarkerIdList = new ArrayList<String>();//标记的车id列表
	List<String> name = new ArrayList<String>();//车牌列表
	List<LatLng> mPointList = new ArrayList<LatLng>();
	private OptionsAdapter optionsAdapter=null;
	private ListView mPopupListView=null;
	ProgressDialog mProgressDialog=null;
	/**
	 * Status label for the bubble; for a VS_STATUS other than 1, 2 or 3 it keeps the previous
	 * label, or null on the first reply.
	 */
	String VS_STATUSs=null;
	MyLocationListenner myListener = new MyLocationListenner();
	boolean isFirstLoc = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		// initPopupWindow creates mPopupListView, which the GetVehcList case needs; both run here
		// before any request can be started.
		init(savedInstanceState);
		initPopupWindow();
		
	}

	public void init(Bundle savedInstanceState){
		setContentView(R.layout.vehicle_location);
		findViews();
		// mMapView is assigned only in findViews, so this call and getMap must come after it.
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();
		MyLocationStyle myLocationStyle =new MyLocationStyle();
	
		// Location updates are requested with an interval of 2000 while the own-location dot is
		// hidden; the updates only feed myListener, which centers the camera once.
		myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
		myLocationStyle.interval(2000);
		myLocationStyle.showMyLocation(false);
		myLocationStyle.anchor(0, 1);
		
		mAMap.setMyLocationStyle(myLocationStyle);
		mAMap.setMyLocationEnabled(true);
	    mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
		mAMap.setOnMyLocationChangeListener(myListener);
		mSearch = new GeocodeSearch(this);
		mSearch.setOnGeocodeSearchListener(mOnGeocodeSearchListener);
		
		mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() { 
        @Override
        public boolean onMarkerClick(Marker marker) { 
                // A first tap, or a tap on another marker, starts the two lookups; tapping the
                // marker that is already open hides its window instead, so a third tap opens it
                // again.
                if (mClickMarker == null || !mClickMarker.equals(marker)) {
                    LatLng latlng = marker.getPosition();
                    mClickMarker = marker;
					// The bubble and address of the vehicle tapped before are dropped; the bubble
					// gets this one's address from whichever of the two replies comes second.
					location = null;
					mAddress = "";
					// mPointList and mMarkerIdList are filled in step by addMarker, so the index of the
					// matching point is also the index of that vehicle's id. The match is exact
					// LatLng equality against the stored points.
					for(int i=0;i<mPointList.size();i++){
						if(latlng.equals(mPointList.get(i))==true){
							// 逆地理编码获取车辆所在地址
							RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latlng.latitude, latlng.longitude), 200,GeocodeSearch.AMAP);
							mSearch.getFromLocationAsyn(query);
							
							//点击后请求服务器车辆信息
							String url = Configs.URL_LOCMGR_GET_CURRENT_VEHC_LIST + "?vId=" + mMarkerIdList.get(i);
							// The vId reply comes back to the handler under VehcLocations, which
							// builds the bubble text.
							new Thread(new NetThread.carDataThread(handler, url,VehcLocations)).start();
							return true;
						}
					}
                } else {
                	marker.hideInfoWindow();
                    mClickMarker = null;
                }
                // When the tapped position matches no stored point, mClickMarker is still set but
                // nothing is requested; returning true consumes the tap so the map's own marker
                // handling does not run.
                return true;
            }
        });
		mAMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				return location;
			}

			@Override
			public View getInfoContents(Marker marker) {
				// Returning null here leaves the whole window to getInfoWindow.
				return null;
			}

		});
	}
	
	private void findViews() {
		re_back = (RelativeLayout) findViewById(R.id.re_back);
		bt_back = (LinearLayout) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(onClickListener);
		bt_department_choice = (TextView) findViewById(R.id.bt_department_choice);
		bt_department_choice.setOnClickListener(onClickListener);
		btn_query = (ImageView) findViewById(R.id.btn_query);
		btn_query.setOnClickListener(onClickListener);
		mTextViewSearch = (EditText) findViewById(R.id.search);
	
	
		mMapView= (MapView) findViewById(R.id.bmapView);
	
		mTextViewSearch.addTextChangedListener(new TextWatcher(){
	        public void afterTextChanged(Editable s) {  
	             String key = mTextViewSearch.getText().toString();
				// A search starts once the box holds 3 or more characters and differs from mStore;
				// typing "A12" sends the first request on the third character, and each further
				// keystroke sends its own.
				if (!TextUtils.isEmpty(key) && key.length() >= 3 && !TextUtils.equals(key, mStore)) {
					String url = Configs.URL_LOCMGR_GET_VEHC_LIST_BY_PALTES +"?plates="+key;
		        	new Thread(new NetThread.carDataThread(handler, url,GetVehcList)).start();
		         }
	        }  
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }  
	        public void onTextChanged(CharSequence s, int start, int before, int count) {}  
	    });
	}
	
	private void showDialog() {
		// Indeterminate dialog; it is dismissed by addMarker or by the VehcLocations and
		// GetVehcList cases.
		mProgressDialog = ProgressDialog.show(VehiclelocationActivity.this, getString(R.string.Note),getString(R.string.xlistview_header_hint_loading), true);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, so any result with RESULT_OK reads the
		// tag1, tag and name extras; a tag1 of "0" changes nothing.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			String tag1 = bundle.getString("tag1");
			String tag = bundle.getString("tag");
			String name = bundle.getString("name");
			if(!(TextUtils.equals(tag1,String.valueOf(0)))){
				bt_department_choice.setText(name);
				String url = Configs.URL_LOCMGR_GET_CURRENT_VEHC_LIST + "?rcId=" + tag1 + "&companydeptCode=" + tag;
		        new Thread(new NetThread.carDataThread(handler, url, VehcLocation)).start();
			}
	
			break;
		default:
			break;
		}
	}
	
	
	// 显示车辆位置并定位
	public void addMarker(Message msg) {
		try {
			// Map and both lists are emptied together so that index i in mPointList and
			// mMarkerIdList stays the same vehicle.
			mAMap.clear();
			mPointList.clear();
			mMarkerIdList.clear();
			
			LatLng moveTo = null;
			JSONArray jsonArray = new JSONArray(msg.obj.toString());
			Log.i(TAG,"addMarker: length="+jsonArray.length());
			
			for (int i = 0; i < jsonArray.length(); i++) {
				int status = jsonArray.getJSONObject(i).optInt("VS_STATUS");
				String lat = jsonArray.getJSONObject(i).optString("VS_LAT");
				String lng = jsonArray.getJSONObject(i).optString("VS_LONG");
				String id = jsonArray.getJSONObject(i).optString("V_ID");

				// A missing or non-numeric VS_LAT or VS_LONG makes Double.valueOf throw; the catch
				// below then stops the loop with earlier markers drawn, and the camera move and
				// dialog dismissal are skipped.
				LatLng point = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
				mIconCar  = getCarIconByStatus(status);
				if (moveTo == null) {
					moveTo = point;
				} else {
					// A point replaces moveTo if either coordinate is larger, so the result
					// depends on order: (30,120), (31,119), (29,121) gives (31,119) after the
					// second point, since 31 > 30, and then (29,121), since 121 > 119.
					if ((point.latitude > moveTo.latitude) || (point.longitude > moveTo.longitude)) {
						moveTo = point;
					}
				}

				mMarkerOptions = new MarkerOptions();
				mMarkerOptions.position(point).icon(mIconCar).title("Carr");
				mAMap.addMarker(mMarkerOptions);
				
				mPointList.add(point);
				mMarkerIdList.add(id);
			}
			
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(moveTo, MAP_DEFAULT_ZOOM);
		    mAMap.moveCamera(cu);
			
			if(mProgressDialog != null){
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Status 1 gives the running icon, 2 the stopped icon, and any other value the offline icon.
	 */
	private BitmapDescriptor getCarIconByStatus(int status) {
		int resid = R.drawable.offline_car;
		if (status == 1) {
			resid = R.drawable.run_car;
		} else if (status == 2) {
			resid  = R.drawable.stop_car;
		}
		return CommonUtil.buildMarkerBitmapDescriptor(this,mMapView, resid);
	}
	
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case VehcLocation: {
			
				try {
					mAMap.clear();
					// An empty reply leaves the map cleared with no markers; a null obj throws
					// inside the try and is only printed.
					if (!(msg.obj.equals(""))) {
						addMarker(msg);
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case VehcLocations: {
				try {
					if(mProgressDialog != null){
						mProgressDialog.dismiss();
					}
					if (msg.obj == null) {
						ToastUtil.show(VehiclelocationActivity.this, "数据请求异常", Toast.LENGTH_SHORT);
					} else {
						// Only the first object of the array is read; an empty array "[]" leaves
						// the previous state and shows nothing.
						if (msg.obj != null && !msg.obj.equals("[]")) {
							JSONArray jsonArray = new JSONArray(msg.obj.toString());
							String V_PLATES = jsonArray.getJSONObject(0).optString("V_PLATES");
							String VS_STATUSTEXT = jsonArray.getJSONObject(0).optString("VS_STATUSTEXT");
							String VS_UPDATETIME = jsonArray.getJSONObject(0).optString("VS_UPDATETIME");
							String VS_GPSDRCT = jsonArray.getJSONObject(0).optString("VS_GPSDRCT");
							int VS_STATUS = jsonArray.getJSONObject(0).optInt("VS_STATUS");
							String CD_ID = jsonArray.getJSONObject(0).optString("CD_ID");
							
							// A new bubble is built for each reply; its text ends with mAddress,
							// which is still "" when the geocode has not returned yet and is
							// appended later by onRegeocodeSearched.
							location = new TextView(getApplicationContext());
							location.setBackgroundResource(R.drawable.bubble_background);
							location.setTextColor(Color.BLACK);
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date curDate = new Date(System.currentTimeMillis());
							if(VS_STATUS==1){
								VS_STATUSs="运行";
								location.setText("车牌：" + V_PLATES + "\n部门：" + CD_ID + "\n状态：" + VS_STATUSs + " " + VS_STATUSTEXT + "\n时间：" + VS_UPDATETIME + "  航向：" + VS_GPSDRCT + "\n位置：" + mAddress);
							}else{
								if(VS_STATUS==2){
									VS_STATUSs="停止";
								}if(VS_STATUS==3){
									VS_STATUSs="离线";
								}
								location.setText("车牌：" + V_PLATES + "\n部门：" + CD_ID + "\n状态：" + VS_STATUSs + " " + VS_STATUSTEXT + "\n时间：" + VS_UPDATETIME + "  航向：" + VS_GPSDRCT + "\n位置：" + mAddress);
							}
							
							// showInfoWindow makes the map call getInfoWindow again, which now
							// returns this new bubble; if the marker was closed before the reply
							// arrived, mClickMarker is null and the call throws into the catch,
							// which only logs.
							mClickMarker.showInfoWindow();

						}
					}

				} catch (Exception e) {
					Log.w(TAG, "handleMessage: Exception", e);
				}
				break;
			}
			case GetVehcList: {
				try {
					if(mProgressDialog!=null){
						mProgressDialog.dismiss();
					}
					// mIdList holds the dropdown ids in step with name; the marker ids are kept
					// apart in mMarkerIdList.
					mIdList.clear();
					name.clear();
					// Notifying here empties the visible list at once, before the new results are
					// parsed.
					if (optionsAdapter != null) optionsAdapter.notifyDataSetChanged();
					if (msg.obj == null) {
						ToastUtil.show(VehiclelocationActivity.this, "数据请求异常", Toast.LENGTH_SHORT);
					} else {
						if (msg.obj != null && !msg.obj.equals("")) {
							JSONArray jsonArray = new JSONArray(msg.obj.toString());
							for (int i = 0; i < jsonArray.length(); i++) {
								mIdList.add(jsonArray.getJSONObject(i).optString("id"));
								name.add(jsonArray.getJSONObject(i).optString("text"));
							}
							// A fresh adapter wraps the refilled name list, and the popup is
							// anchored below the search box.
							optionsAdapter=new OptionsAdapter(VehiclelocationActivity.this, name);
							mPopupListView.setAdapter(optionsAdapter);
							mPopupWindow.showAsDropDown(mTextViewSearch);
							mTextViewSearch.setFocusable(true);			
						}
					}

				} catch (Exception e) {

					e.printStackTrace();
				}

				break;
			}

			default:
				break;
			}
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			switch (v.getId()) {
			case (R.id.bt_department_choice):
				Intent intent = new Intent();
				intent.setClass(getApplication(), DepartmentchoiceActivity.class);
				// Request code 1; onActivityResult does not check it.
				startActivityForResult(intent, 1);
				break;
			case (R.id.btn_query):
				// The query button sends the box text as it is, with no length check, and the
				// dialog it shows is dismissed by the GetVehcList case.
				String url = Configs.URL_LOCMGR_GET_VEHC_LIST_BY_PALTES +"?plates="+mTextViewSearch.getText().toString();
				new Thread(new NetThread.carDataThread(handler, url,GetVehcList)).start();
				showDialog();
				break;
			case R.id.bt_back:
				finish();
				break;

			default:
				break;
			}

		}
	};
	
	//下拉框
	class OptionsAdapter extends BaseAdapter { 
		private Context mcon;
		List<String> list; 
		public OptionsAdapter(Context con, List<String> list) {
			mcon = con;
			this.list = list;
		}
		// 在此方法中设置popupwindow下拉框按钮的数量
		@Override
		public int getCount() {
			// A null list reports zero rows instead of throwing.
			return list != null ? list.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		// 设置条目样式
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Row views are reused by the ListView; the holder keeps the row's two child views so
			// findViewById runs only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.down, null);
				holder.xx = (LinearLayout) convertView.findViewById(R.id.xx);
				holder.contatc = (TextView) convertView.findViewById(R.id.contentTextView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.contatc.setText(list.get(position));
			// The click listener is set again on every bind, so a reused row always acts on its
			// current position.
			holder.xx.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mPopupWindow.dismiss();
					mStore = list.get(position);
					// setText fires afterTextChanged, which sends no search because the text now
					// equals mStore.
					mTextViewSearch.setText(mStore);
					
					// This reads the dropdown id; the VehcLocation reply fills mMarkerIdList.
					String url = Configs.URL_LOCMGR_GET_CURRENT_VEHC_LIST + "?vId=" + mIdList.get(position);
					new Thread(new NetThread.carDataThread(handler, url,VehcLocation)).start();

				}
			});
			
			return convertView;
		}

		private class ViewHolder {
			public LinearLayout xx;
			public TextView contatc;
		}
		
	}



	public void initPopupWindow() {
		mPopupContentView = getLayoutInflater().inflate(R.layout.optins, null);
		mPopupListView =  (ListView) mPopupContentView.findViewById(R.id.list);
		mPopupWindow = new PopupWindow(mPopupContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		// Outside touch together with a background drawable lets a touch outside the list close
		// the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	GeocodeSearch.OnGeocodeSearchListener mOnGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int type) {
					// A failed lookup delivers no result or no address, and leaves the address blank.
					if (result == null || result.getRegeocodeAddress() == null) {
						return;
					}
					mAddress = result.getRegeocodeAddress().getFormatAddress();
					// The vehicle's reply came first: its bubble, ending in "位置：", takes the address now.
					if (location != null && mClickMarker != null) {
						location.append(mAddress);
						mClickMarker.showInfoWindow();
					}
			}

		@Override
		public void onGeocodeSearched(GeocodeResult result, int type) {
			// A null forward geocode result shows a toast; otherwise the first address found, if
			// any, goes into mAddress and an empty list leaves it unchanged.
			if(result == null ){	
				Toast.makeText(context,"抱歉，未能找到结果",Toast.LENGTH_LONG).show();
				return;
			}		
			List<GeocodeAddress> addressList = result.getGeocodeAddressList();
			if(addressList.size()>0){
			mAddress = addressList.get(0).getFormatAddress();
			}
		}
	};

	@Override
	protected void onPause() {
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
		// Own-location updates are turned off before the map is destroyed; mMapView is then set to
		// null, which the location listener checks before using the map.
		mAMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view's state is written into the same bundle that init later passes to
		// mMapView.onCreate.
		mMapView.onSaveInstanceState(outState);
	}
	
	private class MyLocationListenner implements AMap.OnMyLocationChangeListener {
		/**
		 * Per-listener flag that limits the camera move to the first usable location update.
		 */
		private boolean isFirst = true;

		public void onMyLocationChange(Location location) {
			Log.i(TAG, "onMyLocationChange: location=" + location);

			if (location == null || mMapView == null) {
				Log.i(TAG, "onMyLocationChange: return!!!");
				return;
			}

			if (isFirst) {
				double lat = location.getLatitude();
				double lng = location.getLongitude();

				// Only a fix with both coordinates above zero is used; a fix at (0,0), or anywhere
				// with a negative latitude or longitude, moves the camera to the fixed fallback
				// point instead.
				if (lat > 0 && lng > 0) {
					LatLng point = new LatLng(lat, lng);
					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(point, MAP_DEFAULT_ZOOM);
					mAMap.moveCamera(cu);
				} else {
					LatLng point = new LatLng(39.904989, 116.405285); // 北京坐标点
					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(point, MAP_DEFAULT_ZOOM);
					mAMap.moveCamera(cu);
				}
				// Cleared after either branch, so later location updates never move the camera
				// again.
				isFirst = false;
			}
		}
	}
	
	
	
	}

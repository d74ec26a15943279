/*
 * Shows one vehicle's live position on a map. Typing more than two characters of a plate sends a
 * plate lookup, and the matches fill a drop-down popup. Picking one starts a background loop that
 * sends a status request and a track request every ten seconds. Every reply reaches the
 * main-thread handler, keyed by the message codes below. A status reply clears the map, centres it
 * on the vehicle, draws a marker that depends on direction, and starts a reverse geocode that
 * fills the address. Tapping the marker opens an info popup, whose button starts driving
 * navigation from the device's first location fix to the vehicle.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.nordano.bean.GetVehcStatusResult;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.DensityUtils;
import com.nordano.common.NetThread;
import com.nordano.utils.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RealtimelocationActivity extends BaseActivity {

    /**
     * Request codes passed to NetThread.carDataThread and matched again in the handler's switch,
     * where each code decides how the reply string is parsed.
     */
    private final int GetVehcStatus = 1;
    private final int GetVehcList = 2;
    private final int GetCurrentTrackGps = 3;

    private static final String TAG = RealtimelocationActivity.class
            .getSimpleName();
    private Context context;

    /**
     * Folder that initDirs creates under the external storage root.
     */
    private static final String APP_FOLDER_NAME = "BNSDKDemo";

    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    MapView mMapView = null;

    GeocodeSearch mSearch = null;
    private ListView listView = null;
    /**
     * Parallel lists filled from the plate lookup reply. Index i of mIdList is the vehicle id for
     * the label at index i of mNameList, and the row click in OptionsAdapter relies on this
     * pairing.
     */
    List<String> mIdList = new ArrayList<String>();
    List<String> mNameList = new ArrayList<String>();
    ArrayList<LatLng> LatLnglist = new ArrayList<LatLng>();


    boolean isBubbleHidden = true;
    /**
     * Loop condition shared by every GetAllDataThread. It is cleared by a status reply without a
     * usable position and by onDestroy. It is read only between sleeps, so a loop ends up to ten
     * seconds after it is cleared.
     */
    boolean isGetData = false;

    private RelativeLayout mParentViewLayout;

    private PopupWindow mPopupWindow;
    private TextView mCarPlate;
    private TextView mCarStats;
    private TextView mCarDirection;
    private TextView mCarPosition;
    private TextView mCarTime;
    private TextView mBtn;

    private PopupWindow popup;
    private OptionsAdapter optionsAdapter = null;
    /**
     * Last track time from the latest status reply, shown as the time line of the info popup.
     */
    private String mLastTime = "";
    LinearLayout bt_back;
    EditText ed_time;
    EditText search;
    View contatcview;
    ImageView btn_query;
    AMap mAMap;

    LatLng locations;
    TextView location;

    double b_lon;
    double b_lat;
    MarkerOptions option;

    BitmapDescriptor bitmap;

    String address;

    /**
     * Label of the last picked drop-down row. afterTextChanged skips the lookup when the text
     * equals it, and the no-position toast quotes it.
     */
    String mStore = "";
    /**
     * Vehicle id put into both polling URLs. It comes from the "vId" extra or from a drop-down row
     * click.
     */
    String mSelectedId;
    /**
     * Vehicle position from the latest status reply, which navigation uses as its end point.
     */
    LatLng mTargetLocation;
    /**
     * Device position from the first location fix only, which navigation uses as its start point.
     */
    LatLng mMyLocation;


    //地图定位监听
    MyLocationListenner myListener = new MyLocationListenner();
    //是否为第一次定位
    boolean isFirstLoc = true;

    /**
     * Display strings filled by each status reply and read by showCarInfoPopup. They stay null
     * until the first reply arrives.
     */
    String VS_STATUSs, V_PLATES, VS_GPSDRCT, VT_TOTALTIME, VT_STARTTIME, VS_SPEED, VS_CUMULATIVEOIL, VS_SUBMILEAGE, VS_LASTRACKTIME;
    int VS_STATUS;

    /**
     * Navigation callback that only logs events. Both custom view hooks return null, so the
     * navigation page uses its own views.
     */
    private INaviInfoCallback mNaviCallback = new INaviInfoCallback() {
        @Override
        public void onInitNaviFailure() {
            Log.i(TAG, "onInitNaviFailure: ");
        }

        @Override
        public void onGetNavigationText(String s) {
            Log.i(TAG, "onGetNavigationText: s=" + s);
        }

        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
            Log.i(TAG, "onLocationChange: aMapNaviLocation=" + aMapNaviLocation);
        }

        @Override
        public void onArriveDestination(boolean b) {
            Log.i(TAG, "onArriveDestination: b" + b);
        }

        @Override
        public void onStartNavi(int i) {
            Log.i(TAG, "onStartNavi: i=" + i);
        }

        @Override
        public void onCalculateRouteSuccess(int[] ints) {
            Log.i(TAG, "onCalculateRouteSuccess: ");

        }

        @Override
        public void onCalculateRouteFailure(int i) {
            Log.i(TAG, "onCalculateRouteFailure: ");

        }

        @Override
        public void onStopSpeaking() {
            Log.i(TAG, "onStopSpeaking: ");

        }

        @Override
        public void onReCalculateRoute(int i) {
            Log.i(TAG, "onReCalculateRoute: ");

        }

        @Override
        public void onExitPage(int i) {
            Log.i(TAG, "onExitPage: ");

        }

        @Override
        public void onStrategyChanged(int i) {
            Log.i(TAG, "onStrategyChanged: ");

        }

        @Override
        public View getCustomNaviBottomView() {
            Log.i(TAG, "getCustomNaviBottomView: ");

            return null;
        }

        @Override
        public View getCustomNaviView() {
            Log.i(TAG, "getCustomNaviView: ");
            return null;
        }

        @Override
        public void onArrivedWayPoint(int i) {
            Log.i(TAG, "onArrivedWayPoint: ");


        }
    };
    private String mSDCardPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        init(savedInstanceState);
        initpop();
        initDirs();
    }


    /**
     * Wires the search box, back button, map, location listener, geocoder and marker tap. It
     * starts polling at once only when the intent asks for it.
     */
    public void init(Bundle savedInstanceState) {

        setContentView(R.layout.realtime_location);


        Intent intent = getIntent();
        // type 1 (with vId, a String) is a vehicle handed in, polled at once; without extras
        // nothing is polled until a plate is picked.
        int type = intent.getIntExtra("type", 0);
        mSelectedId = intent.getStringExtra("vId");

        search = (EditText) findViewById(R.id.search);
        search.addTextChangedListener(textWatcher);


        bt_back = (LinearLayout) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(onClickListener);
        btn_query = (ImageView) findViewById(R.id.btn_query);
        btn_query.setOnClickListener(onClickListener);


        mParentViewLayout = (RelativeLayout) findViewById(R.id.parentView);


        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();

        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        // LOCATION_TYPE_SHOW with showMyLocation(false) keeps the device dot off the map while
        // fixes still reach myListener.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        myLocationStyle.interval(2000);
        myLocationStyle.showMyLocation(false);
        myLocationStyle.anchor(0f, 1.0f);
        mAMap.setMyLocationStyle(myLocationStyle);
        //设置定位监听
        mAMap.setMyLocationEnabled(true);
        mAMap.setOnMyLocationChangeListener(myListener);

        mSearch = new GeocodeSearch(this);
        mSearch.setOnGeocodeSearchListener(listener);


        // Any marker tap opens the info popup. Returning true consumes the tap, so the map does
        // not run its own marker handling.
        mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                RealtimelocationActivity.this.showCarInfoPopup();
                return true;
            }
        });
        if (type == 1) {
            isGetData = true;
            new Thread(new GetAllDataThread()).start();
        }

    }

    /**
     * Builds a new popup on each call and fills it from the fields the last status reply and the
     * last reverse geocode stored. Its button dismisses the popup before starting navigation.
     */
    private void showCarInfoPopup() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_carinfo, null);

        mCarPlate = (TextView) contentView.findViewById(R.id.info_carplate);
        mCarStats = (TextView) contentView.findViewById(R.id.info_carstats);
        mCarDirection = (TextView) contentView.findViewById(R.id.info_cardirect);
        mCarPosition = (TextView) contentView.findViewById(R.id.info_position);
        mCarTime = (TextView) contentView.findViewById(R.id.info_carptime);

        mBtn = (TextView) contentView.findViewById(R.id.info_btn);
        mPopupWindow = new PopupWindow(contentView,
                DensityUtils.dp2px(context, 270), WindowManager.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background drawable can be closed with the back key. It is not
        // closed by touches outside it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Centred on the parent layout and moved 180 pixels up from the centre.
        mPopupWindow.showAtLocation(mParentViewLayout, Gravity.CENTER, 0, -180);
        mCarPlate.setText(V_PLATES);
        mCarStats.setText(VS_STATUSs);
        mCarDirection.setText(VS_GPSDRCT);
        mCarPosition.setText(address);
        mCarTime.setText(mLastTime);

        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                routeplanToNavi();
            }
        });
    }


    /**
     * Returns false when external storage is not mounted or mkdir throws. Otherwise it returns
     * true, whether the folder already existed or was just created.
     */
    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        boolean ready = false;
        if (mSDCardPath != null) {
            File f = new File(mSDCardPath, APP_FOLDER_NAME);
            if (!f.exists()) {
                try {
                    f.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                    return ready;
                }
            }
            ready = true;
        }
        return ready;
    }


    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Opens the driving route page with no waypoint. The start is the device's first fix and the
     * end is the last vehicle position from a status reply.
     */
    private void routeplanToNavi() {
        Poi startPoi = new Poi("起点", mMyLocation, "");
        Poi endPoi = new Poi("终点", mTargetLocation, "");
        AmapNaviPage.getInstance().showRouteActivity(context, new AmapNaviParams(startPoi, null, endPoi, AmapNaviType.DRIVER), mNaviCallback);
    }


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            search.setFocusable(true);
            String currentText = s.toString();
            try {
                if (!TextUtils.equals(currentText, mStore) && search.getText().toString().trim().length() > 2 && search.toString() != null) {
                    search.setFocusable(true);
                    String urls = Configs.URL_LOCMGR_GET_VEHC_LIST_BY_PALTES + "?plates=" + (search.getText().toString().trim());
                    new Thread(new NetThread.carDataThread(handler, urls, GetVehcList)).start();

                }
            } catch (Exception e) {
                Log.i(TAG, "afterTextChanged: Exception >>" + e.getMessage());
            }
        }
    };


    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_back:
                    finish();

                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Created on the main thread, so each reply from the network threads is handled on the UI
     * thread in the order its message is posted.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Status reply: parses the JSON with Gson, stores the display fields, then redraws
                // the marker unless the position is unusable.
                case GetVehcStatus:
                    try {
                        if (msg.obj != null) {
                            Gson mGson = new Gson();
                            GetVehcStatusResult mResult = mGson.fromJson(msg.obj.toString(), GetVehcStatusResult.class);
                            double b_lat = mResult.getVS_LAT();
                            double b_long = mResult.getVS_LONG();
                            VS_STATUS = mResult.getVS_STATUS();
                            // Only codes 1, 2 and 3 set a label. Any other code leaves the label
                            // from the previous reply.
                            if (VS_STATUS == 1) {
                                VS_STATUSs = "运行";
                            } else if (VS_STATUS == 2) {
                                VS_STATUSs = "停止";
                            } else if (VS_STATUS == 3) {
                                VS_STATUSs = "离线";
                            }


                            V_PLATES = mResult.getV_PLATES();
                            VT_STARTTIME = mResult.getVT_STARTTIME();
                            VT_TOTALTIME = String.valueOf(mResult.getVT_TOTALTIME());
                            VS_GPSDRCT = mResult.getVS_GPSDRCT();

                            mLastTime = mResult.getVS_LASTTRACKTIME();
                            // A latitude or longitude of zero or below counts as no fix. For
                            // example, lat 0 and long 116.4 shows the toast and stops the loop,
                            // and the old marker stays on the map.
                            if (b_lat <= 0 || b_long <= 0) {

                                Toast.makeText(getApplication(), "未定位到车辆 \"" + mStore + "\"", Toast.LENGTH_LONG).show();
                                isGetData = false;
                                return;
                            }

                            // Clearing the map first leaves only the newest marker after each
                            // poll.
                            mAMap.clear();
                            mTargetLocation = new LatLng(b_lat, b_long);
                            moveCameraTo(mTargetLocation);
                            LatLonPoint point = new LatLonPoint(mTargetLocation.latitude, mTargetLocation.longitude);
                            // Reverse geocode within 200 metres of the vehicle. Its result arrives
                            // later in listener.onRegeocodeSearched, so a popup opened before then
                            // shows the previous address.
                            RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
                            mSearch.getFromLocationAsyn(query);
                            // The marker icon resource is chosen from the direction string of this
                            // reply.
                            int carResIdByDirectoryStr = CommonUtil.getCarResIdByDirectoryStr(VS_GPSDRCT);
                            bitmap = CommonUtil.buildMarkerBitmapDescriptor(RealtimelocationActivity.this, mMapView, carResIdByDirectoryStr);

                            option = new MarkerOptions().position(mTargetLocation).icon(bitmap).zIndex(9);
                            mAMap.addMarker(option);


                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Plate lookup reply: a JSON array of objects with "id" and "text". The lists are
                // emptied and the old adapter is notified first, so an open drop-down does not
                // show stale rows.
                case GetVehcList:
                    try {
                        search.setFocusable(true);
                        mIdList.clear();
                        mNameList.clear();
                        if (optionsAdapter != null) optionsAdapter.notifyDataSetChanged();
                        // An empty reply leaves both lists empty and does not reopen the
                        // drop-down.
                        if (!msg.obj.equals("")) {
                            JSONArray mJSONArray = new JSONArray(msg.obj.toString());
                            for (int i = 0; i < mJSONArray.length(); i++) {
                                mIdList.add(mJSONArray.getJSONObject(i).optString("id"));
                                mNameList.add(mJSONArray.getJSONObject(i).optString("text"));
                            }
                            // Each reply gets a new adapter over the same mNameList, and the
                            // drop-down is anchored under the search box.
                            optionsAdapter = new OptionsAdapter(RealtimelocationActivity.this, mNameList);
                            listView.setAdapter(optionsAdapter);
                            search.setFocusable(true);
                            popup.showAsDropDown(search);
                            search.setFocusable(true);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Track reply: every element is parsed, so b_lat, b_lon and locations end up
                // holding the last point of the array. A "[]" reply leaves them as they were.
                case GetCurrentTrackGps:
                    try {
                        if (msg.obj != null && !msg.obj.equals("[]")) {
                            JSONArray mJSONArraylocation = new JSONArray(msg.obj.toString());
                            for (int i = 0; i < mJSONArraylocation.length(); i++) {
                                b_lat = mJSONArraylocation.getJSONObject(i).getDouble("VL_LAT");
                                b_lon = mJSONArraylocation.getJSONObject(i).getDouble("VL_LONG");
                                locations = new LatLng(b_lat, b_lon);

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;


                default:
                    break;
            }
        }
    };


    /**
     * Polling period in milliseconds, 10 seconds.
     */
    int intervalTime = 10 * 1000;

    /**
     * Each pass starts two request threads and then sleeps for intervalTime. Every start of this
     * thread runs its own loop, and all of the loops share isGetData and mSelectedId.
     */
    class GetAllDataThread extends Thread {
        int i = 0;

        @Override
        public void run() {
            super.run();
            while (isGetData) {
                try {
                    //显示当前实时数据-车辆状态信息
                    String urls = Configs.URL_LOCMGR_GET_VEHC_STATUS + "?vId=" + mSelectedId;
                    new Thread(new NetThread.carDataThread(handler, urls, GetVehcStatus)).start();

                    //查询车辆实时数据
                    String url = Configs.URL_LOCMGR_GET_CURRENT_TRACK_GPS + "?vId=" + mSelectedId;
                    new Thread(new NetThread.carDataThread(handler, url, GetCurrentTrackGps)).start();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(intervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void moveCameraTo(LatLng moveTo) {
        // Jumps to the point at zoom level 12 without animation.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(moveTo, 12);
        mAMap.moveCamera(update);
    }

    /**
     * Builds the drop-down popup once. Its list view later gets a new adapter on each lookup
     * reply. A background drawable lets outside touches dismiss it.
     */
    public void initpop() {
        contatcview = this.getLayoutInflater().inflate(R.layout.optins, null);
        listView = (ListView) contatcview.findViewById(R.id.list);
        popup = new PopupWindow(contatcview, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        search.setFocusable(true);
    }

    class OptionsAdapter extends BaseAdapter {

        List<String> list;
        private Context mcon;

        public OptionsAdapter(Context con, List<String> list) {
            mcon = con;
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list view shows no rows.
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

        /**
         * Reuses row views through the ViewHolder in the tag and rebinds text and click listener
         * each time, so the listener always holds the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = getLayoutInflater().inflate(
                        R.layout.down, null);
                holder.xx = (LinearLayout) convertView
                        .findViewById(R.id.xx);
                holder.contatc = (TextView) convertView
                        .findViewById(R.id.contentTextView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.contatc.setText(list.get(position));


            holder.xx.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    popup.dismiss();
                    // mStore is set before setText, so the afterTextChanged call caused by setText
                    // finds equal text and sends no new lookup.
                    mStore = list.get(position);
                    mSelectedId = mIdList.get(position);
                    search.setText(list.get(position));
                    Log.i(TAG, "点击的地址" + mStore);

                    // The id "0" starts no polling. Any other id sets the flag and starts a new
                    // polling loop.
                    if (!TextUtils.equals(mSelectedId, String.valueOf(0))) {
                        search.setFocusable(true);
                        isGetData = true;
                        new Thread(new GetAllDataThread()).start();
                    }

                }
            });

            return convertView;
        }

        private class ViewHolder {
            public TextView contatc;
            public LinearLayout xx;
        }
    }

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

    /**
     * Setting mMapView to null makes the location listener ignore later fixes. Clearing isGetData
     * ends the polling loops after their current sleep.
     */
    @Override
    protected void onDestroy() {

        mMapView.onDestroy();
        mMapView = null;
        isGetData = false;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

        super.onDestroy();
    }


    GeocodeSearch.OnGeocodeSearchListener listener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

            // A failed lookup (no result or no address) only shows a toast, and address keeps its
            // previous value.
            if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                        .show();
            } else {
                RegeocodeAddress result = regeocodeResult.getRegeocodeAddress();
                address = result.getFormatAddress();


            }
        }

        // Takes the address of the first match. An empty match list leaves address unchanged.
        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            if (geocodeResult == null) {
                Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                        .show();
            } else {
                List<GeocodeAddress> addressList = geocodeResult.getGeocodeAddressList();
                if (addressList.size() > 0) {
                    GeocodeAddress result = addressList.get(0);
                    address = result.getFormatAddress();

                }


            }

        }
    };

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements AMap.OnMyLocationChangeListener {


        @Override
        public void onMyLocationChange(Location location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;

            double mLat = location.getLatitude();
            double mLng = location.getLongitude();
            // Only the first fix is used, and later fixes are ignored. mMyLocation keeps that fix
            // even when it is not positive. In that case the camera moves to a fixed fallback
            // coordinate instead.
            if (isFirstLoc) {
                isFirstLoc = false;
                mMyLocation = new LatLng(mLat, mLng);

                if (!(mLat > 0 && mLng > 0)) {
                    LatLng latLng = new LatLng(39.904989, 116.405285);
                    moveCameraTo(latLng);
                    return;
                }
                LatLng latLng = new LatLng(mLat, mLng);
                moveCameraTo(latLng);
            }
        }
    }


}

/*
 * Lets the user look up a vehicle by plate, pick a date, and see that vehicle's recorded position
 * on an AMap map. Typing more than two characters in the search field starts a background request.
 * The handler fills two parallel id and name lists from the reply and shows them in a dropdown
 * popup. Choosing a row stores the vehicle id in ids. The query button then needs both ids and a
 * date from the calendar picker before it requests the history; the handler places a marker and
 * starts a reverse-geocode that fills address. Tapping the marker toggles a bubble built from
 * these shared fields.
 */
package com.nordano.cardata;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.HistoricalPositionResult;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;
import com.nordano.interfaces.PickerCallBack;
import com.nordano.utils.CommonUtil;
import com.nordano.utils.CustomCalendarUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Network replies arrive on handler, and the map, geocoder and popup are created in init and
 * initPopupWindow. All of these run on the main thread, so the fields below need no locking.
 */
public class HistoricalpositionActivity extends BaseActivity {
    private static final String TAG = "Historicalposition";

    /**
     * Request codes passed to NetThread.carDataThread and returned as msg.what, telling
     * handleMessage which reply it is parsing.
     */
    private final int GetHistoricalPosition = 1;
    private final int GetVehcList = 2;

    LinearLayout bt_back;

    /**
     * Copied from the first historical record by handleMessage and read only when the marker
     * bubble text is built.
     */
    String V_PLATES;
    String VL_TIME;
    String VL_GPSSPEED;
    String VS_GPSDRCT;
    /**
     * Vehicle id set by a dropdown selection; while it is null the query button does nothing.
     */
    String ids;
    ImageView btn_query;

    LatLng point;
    LatLng ll;
    TextView location;
    EditText ed_time;
    MarkerOptions option;
    String address;

    MapView mMapView = null;
    AMap mAMap;
    GeocodeSearch mSearch;

    EditText mEditTextSearch;
    private ListView mPopupListView = null;
    private PopupWindow mPopupWindow;
    /**
     * Parallel lists filled from the same JSON element, so index i in mNameList names the vehicle
     * whose id is at index i in mIdList.
     */
    List<String> mIdList = new ArrayList<String>();
    List<String> mNameList = new ArrayList<String>();
    private OptionsAdapter optionsAdapter = null;
    View mPopupContentView;
    /**
     * Name last chosen from the dropdown. afterTextChanged compares the field against it so that
     * writing the chosen name into the field does not start another lookup.
     */
    String mStore;
    private LinearLayout mParentLayout;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // init must run before initPopupWindow only loosely, but both must finish before any
        // network reply can reach handler, since it uses mPopupListView and mPopupWindow.
        init(savedInstanceState);
        initPopupWindow();
    }

    private Context mContext;

    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.historical_position);
        mParentLayout = (LinearLayout) findViewById(R.id.parentLayout);
        mEditTextSearch = (EditText) findViewById(R.id.search);//设置输入车牌号时的监听
        mEditTextSearch.addTextChangedListener(textWatcher);
        ed_time = (EditText) findViewById(R.id.ed_time);
        bt_back = (LinearLayout) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(onClickListener);
        btn_query = (ImageView) findViewById(R.id.btn_query);
        btn_query.setOnClickListener(onClickListener);

        mMapView = (MapView) findViewById(R.id.bmapView);
        // MapView needs its lifecycle onCreate, with the saved state, before getMap returns a
        // usable map.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        // 构造定位蓝点数据
        //初始化定位的
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The location layer is kept on with the dot hidden, so location fixes still reach
        // myListener. That listener uses only the first fix, to centre the camera.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        myLocationStyle.interval(2000);
        myLocationStyle.showMyLocation(false);
        myLocationStyle.anchor(0f, 1f);

        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setMyLocationEnabled(true);
        mAMap.setOnMyLocationChangeListener(myListener);
        mAMap.setMapType(AMap.MAP_TYPE_NORMAL);

        mSearch = new GeocodeSearch(this);
        mSearch.setOnGeocodeSearchListener(listener);
        mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // A new TextView is assigned to location on each tap; getInfoWindow returns this
                // field, so it must be set before showInfoWindow below.
                ll = marker.getPosition();
                location = new TextView(getApplicationContext());
                location.setBackgroundResource(R.drawable.bubble_background);
                location.setTextColor(Color.BLACK);
                // Fields come from the last history query. address is filled asynchronously, so
                // right after a query it still holds the previous lookup's text, or null before
                // any lookup succeeds.
                location.setText("车牌：" + V_PLATES + "\n" +
                        "时间：" + VL_TIME + "\n" +
                        "车速：" + VL_GPSSPEED + "km/h" + "  " + "航向：" + VS_GPSDRCT + "\n" +
                        "位置：" + address);
                Projection projection = mAMap.getProjection();
                Point p = projection.toScreenLocation(ll);
                p.y -= 100;
                mAMap.getProjection().fromScreenLocation(p);
                // isBubbleHidden starts true, so the first tap shows the bubble and later taps alternate hide
                // and show. The flag is shared by all markers, not kept per marker.
                if (!isBubbleHidden) {
                    isBubbleHidden = true;
                    marker.hideInfoWindow();
                } else {
                    isBubbleHidden = false;
                    marker.showInfoWindow();
                }
                // Returning true consumes the click, so AMap's own marker-click handling does not
                // run and the toggle below fully decides the bubble's visibility.
                return true;
            }
        });
        // Every touch is consumed and the picker opens only on ACTION_UP, so the date field gets
        // its value from the picker rather than from typing.
        ed_time.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    showPickTime();
                }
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
                return null;
            }
        });
    }

    private void showPickTime() {
        CustomCalendarUtil customCalendarUtil = new CustomCalendarUtil(mContext, mParentLayout);
        customCalendarUtil.setPickerCallBack(new PickerCallBack() {
            @Override
            public void onSelectTime(String showtime, String realTime) {
                // Only realTime is kept; it is what the query button URL-encodes as the date
                // parameter.
                ed_time.setText(realTime);
                ed_time.setSelection(realTime.length());
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mEditTextSearch.setFocusable(true);
            {
                String newText = mEditTextSearch.getText().toString().trim();

                int length = newText.length();
                // A dropdown selection calls setText(mStore), which re-enters this watcher. The
                // equality check stops that from firing a new lookup and reopening the popup.
                // TextUtils.equals also accepts a null mStore.
                if (TextUtils.equals(newText, mStore)) {
                    Log.i(TAG, "afterTextChanged: text is equals mStore, return!");
                    return;
                }
                try {
                    // Only text longer than two characters triggers a request; for example, "AB"
                    // is ignored and "ABC" is sent.
                    if (length > 2 && mEditTextSearch.toString() != null) {
                        String url = Configs.URL_LOCMGR_GET_VEHC_LIST_BY_PALTES + "?plates=" + mEditTextSearch.getText().toString().trim();
                        // The request runs on a new thread, and its reply comes back to handler
                        // with what set to GetVehcList.
                        new Thread(new NetThread.carDataThread(handler, url, GetVehcList)).start();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "afterTextChanged: ", e);
                }
            }
        }
    };

    /**
     * Shared by every marker. It starts true, so the first tap shows the bubble.
     */
    boolean isBubbleHidden = true;

    public void initPopupWindow() {
        mPopupContentView = getLayoutInflater().inflate(R.layout.optins, null);
        mPopupListView = (ListView) mPopupContentView.findViewById(R.id.list);
        // Full width and as tall as its rows. With outside touches enabled and a background
        // drawable set, a tap outside the popup dismisses it.
        mPopupWindow = new PopupWindow(mPopupContentView,
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_back:
                    finish();
                    break;
                case R.id.btn_query:
                    // Both a chosen vehicle and a non-empty date are required; otherwise the click
                    // is ignored.
                    if (ids != null && !TextUtils.isEmpty(ed_time.getText().toString())) {
                        String newstime = ed_time.getText().toString().trim();
                        String url = null;
                        try {
                            StringBuilder builder = new StringBuilder(Configs.URL_LOCMGR_GET_HISTORICAL_POSITION);
                            // Id and date are URL-encoded as UTF-8, so spaces or colons in the
                            // picked time survive in the query string.
                            builder.append("?").append("vId=").append(URLEncoder.encode(ids, "UTF-8")).append("&date=").append(URLEncoder.encode(newstime, "UTF-8"));
                            url = builder.toString();
                        } catch (Exception e) {
                            Log.w(TAG, "onClick: encode url exception!!", e);
                        }
                        new Thread(new NetThread.carDataThread(handler, url, GetHistoricalPosition)).start();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created on the main thread, so handleMessage runs there and may touch the map and views
     * directly. Any exception in parsing is caught and printed at the end.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case GetHistoricalPosition:
                        // An empty string reply means no data, and the previous marker is left on
                        // the map.
                        if (!msg.obj.equals("")) {
                            // Clearing first means the map shows only the newest position, one
                            // marker per query.
                            mAMap.clear();

                            Gson gson = new Gson();
                            List<HistoricalPositionResult> list = gson.fromJson(msg.obj.toString(), new TypeToken<List<HistoricalPositionResult>>() {
                            }.getType());

                            // Only the first record is used. An empty JSON array throws at get(0)
                            // after the map was already cleared; the catch below swallows it.
                            HistoricalPositionResult hstPosResult = list.get(0);
                            point = new LatLng(hstPosResult.getVL_LAT(), hstPosResult.getVL_LONG());
                            V_PLATES = hstPosResult.getV_PLATES();
                            VL_TIME = hstPosResult.getVL_TIME();
                            VL_GPSSPEED = String.valueOf(hstPosResult.getVL_GPSSPEED());
                            VS_GPSDRCT = hstPosResult.getVL_GPSDRCT();

                            // A latitude or longitude of exactly zero is treated as having no GPS
                            // fix. A toast is shown and no marker is added.
                            if (hstPosResult.getVL_LAT() != 0 && hstPosResult.getVL_LONG() != 0) {
                                /**
                                 * 根据经纬度获取地名
                                 */
                                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(point.latitude, point.longitude),
                                        200, GeocodeSearch.AMAP);
                                // The lookup uses a 200 radius around the point. Its result
                                // arrives later in listener.onRegeocodeSearched, which updates
                                // address.
                                mSearch.getFromLocationAsyn(query);

                                // The car icon is chosen from the direction string, so the marker
                                // image reflects the recorded heading.
                                int resId = CommonUtil.getCarResIdByDirectoryStr(VS_GPSDRCT);
                                BitmapDescriptor bitmapDescriptor = CommonUtil.buildMarkerBitmapDescriptor(HistoricalpositionActivity.this, mMapView, resId);

                                option = new MarkerOptions().position(point).
                                        icon(bitmapDescriptor).zIndex(9);
                                mAMap.addMarker(option);
                                /**
                                 * 调整地图视野到最佳显示
                                 */
                                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(point, 12);
                                mAMap.moveCamera(cu);
                            } else {
                                Toast.makeText(getApplication(), "GPS未定位", Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case GetVehcList:
                        // The existing adapter wraps this same mNameList, so after clearing it
                        // must be notified so that its row count matches the now-empty list.
                        mIdList.clear();
                        mNameList.clear();
                        if (optionsAdapter != null) optionsAdapter.notifyDataSetChanged();
                        if (!msg.obj.equals("")) {
                            // Each element is expected to be an object with "id" and "text".
                            // optString yields an empty string for a missing key, so the two lists
                            // stay the same length.
                            JSONArray jsonArray = new JSONArray(msg.obj.toString());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mIdList.add(jsonArray.getJSONObject(i).optString("id"));
                                mNameList.add(jsonArray.getJSONObject(i).optString("text"));
                            }
                            // A new adapter is built on each reply around the same list, and the
                            // dropdown is shown under the search field.
                            optionsAdapter = new OptionsAdapter(HistoricalpositionActivity.this, mNameList);
                            mPopupListView.setAdapter(optionsAdapter);
                            mPopupWindow.showAsDropDown(mEditTextSearch);
                            mEditTextSearch.setFocusable(true);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    GeocodeSearch.OnGeocodeSearchListener listener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            // A failed lookup delivers no result or no address; address keeps its value then.
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                // Only a non-null result with an address overwrites address. Otherwise the bubble
                // keeps showing the previous text.
                address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            if (geocodeResult == null) {
                Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
                return;
            }
            List<GeocodeAddress> addresses = geocodeResult.getGeocodeAddressList();
            // The first match wins. An empty list leaves address unchanged.
            if (addresses.size() > 0) {
                address = addresses.get(0).getFormatAddress();
            }
        }
    };
    /**
     * 定位SDK监听函数
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private boolean isFirstLoc = true;// 是否首次定位

    /**
     * Used only to place the camera before any history query has been made.
     */
    public class MyLocationListenner implements AMap.OnMyLocationChangeListener {

        @Override
        public void onMyLocationChange(Location location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            // Only the first fix moves the camera, so later fixes do not pull the view away from a
            // displayed history marker.
            if (isFirstLoc) {
                isFirstLoc = false;
                ll = new LatLng(lat, lng);
                // Both coordinates must be strictly positive. A fix with zero or negative latitude
                // or longitude falls back to the fixed default centre.
                if (lat > 0 && lng > 0) {

                    LatLng latLng = new LatLng(lat, lng);
                    CameraUpdate cameraUpdate = CameraUpdateFactory
                            .newLatLngZoom(latLng, 12f);
                    mAMap.moveCamera(cameraUpdate);
                } else {
                    LatLng latLng = new LatLng(39.904989, 116.405285);// 默认定位北京
                    CameraUpdate cameraUpdate = CameraUpdateFactory
                            .newLatLngZoom(latLng, 12f);
                    mAMap.moveCamera(cameraUpdate);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The location layer is switched off while the map still exists. Nulling mMapView
        // afterwards makes any late location callback return early.
        mAMap.setMyLocationEnabled(false);// 关闭定位图层
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    /**
     * Binds mNameList to the dropdown rows. A row click copies the matching id and name into the
     * activity's fields.
     */
    class OptionsAdapter extends BaseAdapter {

        private Context mcon;
        List<String> mDataList;

        public OptionsAdapter(Context con, List<String> list) {
            super();
            mcon = con;
            mDataList = list;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, giving zero rows.
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row view and its cached holder, and inflates R.layout.down only
            // when no recycled view is available.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.down, null);
                holder.xx = (LinearLayout) convertView.findViewById(R.id.xx);
                holder.contatc = (TextView) convertView.findViewById(R.id.contentTextView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.contatc.setText(mDataList.get(position));
            // The listener is reattached on every bind, so a recycled row always refers to its
            // current position.
            holder.xx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed first. Then the name and id at the same index are
                    // stored. Setting the field's text re-enters the watcher, which returns
                    // because the text now equals mStore.
                    mPopupWindow.dismiss();
                    mStore = mDataList.get(position);
                    ids = mIdList.get(position);
                    Log.i(TAG, "点击的地址" + mStore);
                    mEditTextSearch.setText(mStore);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's text view and clickable container so that findViewById runs once per
         * inflated row.
         */
        private class ViewHolder {
            public TextView contatc;
            public LinearLayout xx;

        }

    }

}

/*
 * Static helpers that read the device id, turn a drawable into a map marker icon, map GPS
 * direction text to a car image, and build request data. buildCarScheduleUrl filters its arguments
 * through addToParams into a map, then buildGetUrl joins them into a query string. Keys and values
 * are appended exactly as given. buildStringEntity turns name-value pairs into a UTF-8 JSON body.
 */
package com.nordano.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.nordano.cardata.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class CommonUtil {
    private static final String TAG = CommonUtil.class.getSimpleName();

    /**
     * Gets imei.
     *
     * @param mContext
     *            the m context
     * @return the imei
     */
    public static String getIMEI(Context mContext) {
        // Starts as the empty string, so any exception yields "" as well (for example when
        // getDeviceId throws or the service lookup returns null). Callers never get null.
        String sDevIMEI = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            sDevIMEI = tm.getDeviceId();
            // getDeviceId returns null when no id is available, and that case is normalized to ""
            // too.
            if(sDevIMEI==null){
                sDevIMEI = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sDevIMEI;
    }

    /**
     * Inflates the car icon layout without attaching it (attachToRoot is false), so container only
     * supplies layout params. The cast requires the layout's root to be an ImageView.
     */
    private static View buildMarkerView(Context context, ViewGroup container, int drawable) {
        ImageView markerView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_icon_car, container, false);
        markerView.setImageResource(drawable);
        return markerView;
    }
    /**
     * Wraps the freshly inflated icon as a map marker image through
     * BitmapDescriptorFactory.fromView, so each call builds a new view.
     */
    public static BitmapDescriptor buildMarkerBitmapDescriptor(Context context, ViewGroup container, int drawable) {
        View markerView = CommonUtil.buildMarkerView(context, container, drawable);
        return BitmapDescriptorFactory.fromView(markerView);
    }

    /**
     * 根据车的方向而获取车辆的绘制的图片资源
     * @param gpsDirectoryStr gps方向
     * @return
     */
    public static int getCarResIdByDirectoryStr(String gpsDirectoryStr) {
        // Any text other than the eight listed directions returns -1, so check for it before using
        // the value as a resource id. For example, "向东" gives R.drawable.dong. A null argument
        // throws NullPointerException at the first equals.
        int carResId = -1;
        if (gpsDirectoryStr.equals("向东")) {
            carResId = R.drawable.dong;
        } else if (gpsDirectoryStr.equals("向西")) {
            carResId = R.drawable.xi;
        } else if (gpsDirectoryStr.equals("向南")) {
            carResId = R.drawable.nan;
        } else if (gpsDirectoryStr.equals("向北")) {
            carResId = R.drawable.bei;
        } else if (gpsDirectoryStr.equals("东北")) {
            carResId = R.drawable.dongbei;
        } else if (gpsDirectoryStr.equals("东南")) {
            carResId = R.drawable.dongnan;
        } else if (gpsDirectoryStr.equals("西南")) {
            carResId = R.drawable.xinan;
        } else if (gpsDirectoryStr.equals("西北")) {
            carResId = R.drawable.xibei;
        }

        return carResId;
    }

    /**
     * 通过参数构建GET方法的URL(?...&...)
     * @param url
     * @param params
     * @return
     */
    public static String buildGetUrl(String url, Map<String, String> params){
        boolean first = true;
        // The "?" is always added, so an empty map gives the url followed by a bare "?". For
        // example, {a=1, b=2} gives url?a=1&b=2, in whatever order the map iterates.
        StringBuilder builder = new StringBuilder(url).append("?");
        for(Map.Entry<String, String> entry : params.entrySet()){
            // The first flag puts "&" only between pairs, never before the first one.
            if(first){
                first = false;
                builder.append(entry.getKey()).append("=").append(entry.getValue());
            } else{
                builder.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }
        }

        return builder.toString();
    }

    /**
     * 添加非空参数到参数列表中
     */
    public static void addToParams(Map<String, String> params, String key, String value) {
        // Skips null, empty and the literal "-1" (TextUtils.equals accepts null), so those filters
        // are left out of the query instead of sent blank; such keys are only logged. A repeated
        // key overwrites the earlier value.
        if(!TextUtils.equals(value, "-1") && !TextUtils.isEmpty(value)) {
            params.put(key, value);
        } else {
            Log.i(TAG, "addToParams: invalid value, key=" + key);
        }
    }
    /**
     * This overload does no filtering: -1 and 0 are always added. A null Integer would become the
     * text "null" through String.valueOf.
     */
    public static void addToParams(Map<String, String> params, String key, Integer value) {
        params.put(key, String.valueOf(value));
    }

    /**
     * 构造车辆调度列表 url
     */
    public static String buildCarScheduleUrl(String url, String department, String companyId, String processStatus, String model, String vaReason, int iDisplayStart, int iDisplayLength) {
        // Because this is a HashMap, the parameter order in the URL is not the order of the calls
        // below.
        Map<String, String> params = new HashMap<>();
        addToParams(params, "department", department);
        addToParams(params, "companyId", companyId);
        addToParams(params, "processStatus", processStatus);
        addToParams(params, "model", model);
        addToParams(params, "vaReason", vaReason);
        // Paging values are always sent. For example, start 0 and length 10 put iDisplayStart=0
        // and iDisplayLength=10 into the query.
        addToParams(params, "iDisplayStart", iDisplayStart);
        addToParams(params, "iDisplayLength", iDisplayLength);

        return buildGetUrl(url, params);
    }
    /**
     * Same as the overload above plus vehcLine, which is filtered like the other strings.
     */
    public static String buildCarScheduleUrl(String url, String department, String companyId, String processStatus, String model, String vaReason, int iDisplayStart, int iDisplayLength, String vehcLine) {
        Map<String, String> params = new HashMap<>();
        addToParams(params, "department", department);
        addToParams(params, "companyId", companyId);
        addToParams(params, "processStatus", processStatus);
        addToParams(params, "model", model);
        addToParams(params, "vaReason", vaReason);
        addToParams(params, "iDisplayStart", iDisplayStart);
        addToParams(params, "iDisplayLength", iDisplayLength);
        addToParams(params, "vehcLine", vehcLine);

        return buildGetUrl(url, params);
    }


    // ========================== 构建JSON ==========================
    /**
     * 将List<NameValuePair>的对象转换为JSON对象
     * @param nvps
     * @return
     */
    public static StringEntity buildStringEntity(List<NameValuePair> nvps) {
        // Stays null if building the JSON or the entity throws. Callers then get null with only a
        // warning logged, not an exception.
        StringEntity entity = null;
        try {
            JSONObject object = new JSONObject();
            // Each pair becomes a string field. A repeated name replaces the earlier value, and a
            // null value removes the key because JSONObject.put does that.
            for(NameValuePair pair : nvps){
                object.put(pair.getName(), pair.getValue());
            }
            // Encodes as UTF-8 so non-ASCII values such as Chinese text survive; StringEntity's
            // default charset is ISO-8859-1.
            entity = new StringEntity(object.toString(), HTTP.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "buildJSONObject: Exception>>" + e.getMessage());
        }

        return entity;
    }
}

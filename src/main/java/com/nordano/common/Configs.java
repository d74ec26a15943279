/*
 * Holds app-wide settings as public static fields that any class can read or reassign: a base
 * server url, endpoint URLs built from it, a picture folder on external storage, a shared cookie
 * list and a few names. The base url comes from the system property cardata.url, with a built-in
 * default when that property is absent. Each URL_ constant is the base url plus a relative path,
 * and FILE_PATH is read from external storage, both once when the class loads.
 */
package com.nordano.common;

import android.os.Environment;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Because url is not final, the URL_ constants are computed at class initialization rather than
 * inlined at compile time. Reassigning url later leaves every URL_ constant pointing at the old
 * base.
 */
public class Configs {
    public static boolean isAsd = false;
    /**
     * Mutable static string, so any caller can overwrite it for the rest of the process.
     */
    public static String PackString = "com.wise.app";
    /** 文件路径 */
    public static final String FILE_PATH = Environment.getExternalStorageDirectory()
            .getPath()
            + "/Pictures/fleetpictures/";

    /** Cookie */
    public static List<Cookie> cookie;
    /** url */
    public static String url = System.getProperty("cardata.url", "https://www.fleet-data.example/");

    /** 主界面时时车辆数量 */
    public static final String URL_HOME = url + "api/risk/Home/GetCountVehcList";
    /** 系统推荐内容 */
    public static final String URL_SYSTEM_PRESENTATION = url + "api/risk/Home/GetSysPresentation";

    /** 即时车辆接口 */
    public static final String URL_LOCMGR_GET_CURRENT_VEHC_LIST = url + "api/risk/VehcLocation/GetCurrentVehcList";
    /** 车牌查询车辆接口 */
    public static final String URL_LOCMGR_GET_VEHC_LIST_BY_PALTES = url + "api/business/VehcLocation/GetVehcList";

    /** 车辆选择单位 */
    public static final String URL_LOCMGR_DEPARTMENT_CHOICE = url + "api/business/VehcLocation/GetDept";

    /** 轨迹 */
    public static final String URL_LOCMGR_GET_TRACK_LIST = url + "api/risk/VehcLocation/GetTrackList";
    /** 即时图标查询 */
    public static final String URL_LOCMGR_GET_GPS_LIST = url + "api/risk/VehcLocation/GetGpsList";
    /** 轨迹回放 */
    public static final String URL_LOCMGR_GET_HISTORICAL_POSITION = url + "api/risk/VehcLocation/GetHistoricalPosition";
    /** 获取车辆状态 */
    public static final String URL_LOCMGR_GET_VEHC_STATUS = url + "api/risk/VehcLocation/GetVehcStatus";
    /** 获取轨迹实时 */
    public static final String URL_LOCMGR_GET_CURRENT_TRACK_GPS = url + "api/risk/VehcLocation/GetCurrentTrackGps";

    /** 车辆预约是否绑定司机 */
    public static final String URL_CAR_SCHEDUL_IS_BIND_DRIVER = url + "api/business/VehcApply/isBindDriver";
    /** 车辆预约公用数据字典 */
    public static final String URL_CAR_SCHEDUL_GET_DICTIONARY = url + "api/business/Common/GetDict";

    /** 车辆预约调度列表 */
    public static final String URL_CAR_SCHEDUL_GET_DISTRIBUTE_LIST = url + "api/business/VehcApply/GetDistributeList";
    /** 车辆预约用车确认列表 */
    public static final String URL_CAR_SCHEDUL_GET_CAR_CONFIRM_LIST = url
            + "api/business/VehcApply/GetTheCarConfirmList";
    /** 车辆预约审批 */
    public static final String URL_CAR_SCHEDUL_GET_APPROVAL_LIST = url + "api/business/VehcApply/GetApprovalList";
    /** 车辆预约还车确认列表 */
    public static final String URL_CAR_SCHEDUL_GET_RETURN_CONFIRM_LIST = url
            + "api/business/VehcApply/GetReturnConfirmList";
    /** 车辆预约我的预约列表 */
    public static final String URL_CAR_SCHEDUL_GET_MY_VEHC_APPLY_LIST = url
            + "api/business/VehcApply/GetMyVehcApplyList";
    /** 车辆预约用车状态 */
    public static final String URL_CAR_SCHEDUL_GET_VEHC_USE_STATE = url + "api/business/VehcApply/GetVehcUseState";

    /** 未绑定车辆接口 */
    public static final String URL_NOBUND_CAR = url + "wx/equipment-imei-query";
    /**
     * Non-final, unlike the endpoint constants, so it can be changed at run time.
     */
    public static String sharedPreferencesName = "Vehicle_Net";
}

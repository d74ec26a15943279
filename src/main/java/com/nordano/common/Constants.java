package com.nordano.common;

/**
 * 常量
 */
public class Constants {
    /** 默认纬度:北京 */
    public static final double DEFAULT_LATITUDE = 39.904989;
    /** 默认经度:北京 */
    public static final double DEFAULT_LONGITUDE = 116.405285;

    /** 登录密码 */
    public static final String LOGIN_PASSWORD = "loginPassword";
    /** 是否需要密码 */
    public static final String KEY_IS_NEED_PWD = "IsNeedPwd";

    /** 是否勾选 */
    public static final String KEY_IS_CHECK = "ischeck";
    /** 密码 */
    public static final String KEY_PASSWORD = "password";
}

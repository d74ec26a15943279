/*
 * Formats the device's current time as "yyyy-MM-dd HH:mm:ss", for list refresh stamps.
 */
package com.nordano.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 系统信息
 */
public class GetSystem {

	/**
	 * 当前时间 (列表刷新时间)
	 */
	public static String GetNowTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}

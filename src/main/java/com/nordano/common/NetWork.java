/*
 * Reports whether the device has an active network, and shows a long toast asking the user to
 * connect when it has none.
 */
package com.nordano.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nordano.widget.ToastUtil;

/**
 * 检查网络
 */
public class NetWork {

	public static boolean isNetStatue(Context context) {
		boolean netstate = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager returns false without any toast.
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null) {
				netstate = true;
			} else {
				ToastUtil.showL(context, "请先连接网络！", true);
			}
		}
		return netstate;
	}
}

/*
 * Reports whether the device has an active network that is connected.
 */
package com.nordano.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
public class NetUtils {

    /**
     * True when there is a connected network.
     */
    public static boolean checkNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no active network, which gives false here.
        return info != null && info.isConnected();
    }
}

/*
 * Reports whether the device has a connected active network by asking the system connectivity
 * service; no active network info counts as not connected.
 */
package com.renlalix.qiannianguo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStateUtil {
	/**
	 * 判断是否有网络连接,true是已连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

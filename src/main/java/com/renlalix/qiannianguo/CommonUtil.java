/*
 * Static helpers that read screen width and orientation from a Context, and decide whether a
 * string, list or map counts as empty. isTypeEmpty sends strings on to isEmpty, and the dialog
 * class calls both when it fills its title and button texts.
 */
package com.renlalix.qiannianguo;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonUtil {
	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		// The width is the current display width in pixels, so the value changes after the device
		// rotates.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * 判断屏幕方向,true是横向,false是竖向
	 */
	public static boolean isScreenOration(Context context) {
		Configuration mConfiguration = context.getResources().getConfiguration();
		int ori = mConfiguration.orientation;
		// Any orientation that is not landscape, including undefined, gives false.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		}
		return false;
	}

	/**
	 * A null argument counts as empty. A value of any type other than String, List or Map also
	 * counts as empty, and only writes a debug log.
	 */
	public static boolean isTypeEmpty(Object object) {
		boolean isEmpty = true;
		if (object != null) {
			if (object instanceof String) {
				isEmpty = isEmpty((String) object);
			} else if (object instanceof List) {
				List mList = (List) object;
				if (mList == null || mList.isEmpty()) {
					isEmpty = true;
				} else {
					isEmpty = false;
				}
			} else if (object instanceof HashMap) {
				HashMap mMap = (HashMap) object;
				if (mMap == null || mMap.isEmpty()) {
					isEmpty = true;
				} else {
					isEmpty = false;
				}
			} else if (object instanceof Map) {
				Map mMap = (Map) object;
				if (mMap == null || mMap.isEmpty()) {
					isEmpty = true;
				} else {
					isEmpty = false;
				}
			} else {
				Log.d("DYL", "类型暂不支持,强制提醒用户" + object.getClass());
			}
		}
		return isEmpty;
	}

	public static boolean isEmpty(String souStr) {
		// Example: null, "   ", " null " and "NULL" all count as empty. "Null" does not, because
		// after trimming only those two exact spellings are compared.
		if (souStr == null || souStr.trim() == null || "null".equals(souStr.trim()) || "NULL".equals(souStr.trim()) || souStr.trim().length() <= 0) {
			return true;
		} else {
			return false;
		}
	}
}

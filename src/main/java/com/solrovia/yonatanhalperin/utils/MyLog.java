/*
 * Formats with String.format and logs at debug level under one fixed tag.
 */
package com.solrovia.yonatanhalperin.utils;

import android.util.Log;

public class MyLog {

	private static final String TAG = "yonatanhalperin";

	public static void d(String format, Object... args) {
		Log.d(TAG, String.format(format, args));
	}
}

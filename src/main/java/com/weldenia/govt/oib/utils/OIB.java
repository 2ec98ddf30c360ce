/*
 * Wraps android.util.Log so that every debug line passes one switch, and decides tablet layouts by
 * screen size class.
 */
package com.weldenia.govt.oib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.weldenia.govt.oib.iobtablet.OIBConstants;

/**
 * Logging and device helpers used across the app. Logging is switched by
 * OIBConstants.DEBUG.ACTIVE; while it is false nothing is written.
 */
public class OIB {

	/**
	 * Logs msg at debug level under the app's log tag (OIBConstants.DEBUG.TAG). A null msg is
	 * written as "null".
	 */
	public static void showLog(String msg) {
		if (OIBConstants.DEBUG.ACTIVE) {
			Log.d(OIBConstants.DEBUG.TAG, String.valueOf(msg));
		}
	}

	/**
	 * Logs msg under the app's log tag, prefixed with the caller's tag.
	 */
	public static void showLog(String tag, String msg) {
		if (OIBConstants.DEBUG.ACTIVE) {
			// The message is built only while logging is on; a null tag or msg prints as "null"
			// through string concatenation.
			Log.d(OIBConstants.DEBUG.TAG, tag + ": " + msg);
		}
	}

	/**
	 * Logs msg under the caller's own tag, so one screen's lines can be filtered out of the log.
	 */
	public static void showFilteredLog(String tag, String msg) {
		if (OIBConstants.DEBUG.ACTIVE) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	/**
	 * True when the screen is at least the large size class.
	 */
	public static boolean isTablet(Context context) {
		// The mask keeps only the size bits of screenLayout: large and xlarge pass, while small
		// and normal do not.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}

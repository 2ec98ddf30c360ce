/*
 * Reads and writes the app's session, profile, folder list, menu and rule-editing strings in the
 * private preference file oib_pref. Each setter opens the file, writes its keys through one editor
 * and calls commit, which writes synchronously, so the values are stored when it returns. Each
 * getter returns the empty string when its key was never stored or has been removed. The class
 * holds no cached values; every call looks the file up by name. prefProfileObj and prefProfileName
 * are written both by setSessionDetails and by their own setters, and the last write wins.
 */
package com.weldenia.govt.oib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {

	private static String TAG = SharedPrefUtils.class.getSimpleName();

	/**
	 * All members are static, so an instance carries nothing.
	 */
	public SharedPrefUtils() {
	}

	/**
	 * Commits the four session values as one batch, so they are replaced together.
	 */
	public static void setSessionDetails(Context context, String sessionId,
			String jsession, String profileName, String strProfileObj) {

		SharedPreferences prefs = context
				.getSharedPreferences("oib_pref", context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putString("prefSession", sessionId);
		prefsEditor.putString("prefJSession", jsession);
		prefsEditor.putString("prefProfileName", profileName);
		prefsEditor.putString("prefProfileObj", strProfileObj);

		prefsEditor.commit();

	}

	/**
	 * Returns "" rather than null when no session has been saved.
	 */
	public static String getPreferenceSession(Context context) {
		String sessionId = "";
		SharedPreferences prefs = context
				.getSharedPreferences("oib_pref", context.MODE_PRIVATE);
		sessionId = prefs.getString("prefSession", "");
		return sessionId;
	}

	public static String getPreferenceJSession(Context context) {
		String jsession = "";
		SharedPreferences prefs = context
				.getSharedPreferences("oib_pref", context.MODE_PRIVATE);
		jsession = prefs.getString("prefJSession", "");
		return jsession;
	}

	public static String getPreferenceProfileName(Context context) {
		String profileName = "";
		SharedPreferences prefs = context
				.getSharedPreferences("oib_pref", context.MODE_PRIVATE);
		profileName = prefs.getString("prefProfileName", "");
		return profileName;
	}

	public static String getPreferenceProfileObj(Context context) {
		String profileObj = "";
		SharedPreferences prefs = context
				.getSharedPreferences("oib_pref", context.MODE_PRIVATE);
		profileObj = prefs.getString("prefProfileObj", "");
		return profileObj;
	}

	/**
	 * Updates only prefProfileObj, leaving the other keys written by setSessionDetails unchanged.
	 */
	public static void setPreferenceProfileObj(Context context,
			String strProfileObj) {

		SharedPreferences prefs = context
				.getSharedPreferences("oib_pref", context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("prefProfileObj", strProfileObj);
		prefsEditor.commit();

	}

	public static void setPreferenceProfileName(Context context,
			String profileName) {

		SharedPreferences prefs = context
				.getSharedPreferences("oib_pref", context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("prefProfileName", profileName);
		prefsEditor.commit();

	}

	/**
	 * Holds the raw folder-list reply that FolderDownloaderTask stores after a successful,
	 * unexpired fetch.
	 */
	public static void setPreferenceListFolders(Context context,
			String listFolders) {

		SharedPreferences prefs = context
				.getSharedPreferences("oib_pref", context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putString("prefListFolders", listFolders);
		prefsEditor.commit();

	}

	/**
	 * Returns "" until a folder list has been cached.
	 */
	public static String getPreferenceListFolders(Context context) {

		String listFolders = "";
		SharedPreferences prefs = context
				.getSharedPreferences("oib_pref", context.MODE_PRIVATE);
		listFolders = prefs.getString("prefListFolders", "");
		return listFolders;
	}

	/**
	 * The list is kept under prefMenuNavigation, the same key getPreferenceMenuList reads.
	 */
	public static void setPreferenceMenuList(Context context, String menuList) {

		SharedPreferences prefs = context
				.getSharedPreferences("oib_pref", context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("prefMenuNavigation", menuList);
		prefsEditor.commit();

	}

	public static String getPreferenceMenuList(Context context) {

		String menuList = "";
		SharedPreferences prefs = context
				.getSharedPreferences("oib_pref", context.MODE_PRIVATE);
		menuList = prefs.getString("prefMenuNavigation", "");
		return menuList;
	}

	/**
	 * Stores the edited and the original rule details locally.
	 */
	public static void setPreferenceEditRuleDetails(Context context,
			String editRuleDetails, String originalRuleDetails) {
		// Both values go into one commit, so the edited and original copies are replaced together.
		SharedPreferences prefs = context
				.getSharedPreferences("oib_pref", context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("prefEditRuleDetails", editRuleDetails);
		prefsEditor.putString("prefOriginalRuleDetails", originalRuleDetails);
		prefsEditor.commit();
	}

	/**
	 * Returns "" before any edit is stored and after removePreferenceEditRuleDetails has run.
	 */
	public static String getPreferenceEditRuleDetails(Context context) {
		String ruleDetails = "";
		SharedPreferences prefs = context
				.getSharedPreferences("oib_pref", context.MODE_PRIVATE);
		ruleDetails = prefs.getString("prefEditRuleDetails", "");
		return ruleDetails;
	}

	public static String getPreferenceOriginalRuleDetails(Context context) {
		String ruleDetails = "";
		SharedPreferences prefs = context
				.getSharedPreferences("oib_pref", context.MODE_PRIVATE);
		ruleDetails = prefs.getString("prefOriginalRuleDetails", "");
		return ruleDetails;
	}

	/**
	 * Removes both rule keys in one commit, so the edited and original copies disappear together
	 * while the other keys in oib_pref stay.
	 */
	public static void removePreferenceEditRuleDetails(Context context) {
		SharedPreferences prefs = context
				.getSharedPreferences("oib_pref", context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.remove("prefEditRuleDetails");
		prefsEditor.remove("prefOriginalRuleDetails");
		prefsEditor.commit();
	}

}

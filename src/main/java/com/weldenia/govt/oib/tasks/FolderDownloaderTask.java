/*
 * Fetches the folder list off the main thread and caches the reply in shared preferences.
 * doInBackground passes the first execute argument and the constructor's JSON object to
 * OIBClients.getFolderList, so execute needs at least one argument.
 */
package com.weldenia.govt.oib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oib.utils.SharedPrefUtils;

import org.json.JSONObject;

public class FolderDownloaderTask extends AsyncTask<String, Void, String> {

	private static String TAG = FolderDownloaderTask.class.getSimpleName();
	private JSONObject jsonObj;

	private Context mContext;

	public FolderDownloaderTask(JSONObject jsonobj, Context context) {

		mContext = context;
		jsonObj = jsonobj;

	}

	@Override
	protected String doInBackground(String... params) {

		return OIBClients.getFolderList(params[0], jsonObj);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// A null or session-expired reply is not stored, so the previously cached folder list
		// stays in place.
		if (result != null && !OIBClients.isSessionExpired(result)) {

			 SharedPrefUtils.setPreferenceListFolders(mContext, result);
		}
	}

}

/*
 * Shows the user's mail folders as a flat list and reports the tapped folder or a back tap to the
 * host activity through OnFolderSelectedListener. onStart reads the session from the arguments. It
 * then either uses the activity's cached listFolders or fetches the folder list with
 * FolderListTask. The fetched response is saved to preferences and flattened by
 * convertToFolderTree into top-level and sub-folder entries. fillFolderList then binds listFolders
 * to the ListView, and the adapter and the click handler both read that same field.
 */
package com.weldenia.govt.oib.iobtablet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldenia.govt.oib.correspondence.OIBBaseActivity;
import com.weldenia.govt.oib.data.OIBFolder;
import com.weldenia.govt.oib.folders.OIBFolderListAdapter;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderFragment extends Fragment implements OIBConstants {
	private static String TAG = "FolderFragment";
	FolderArrayAdapter arrayAdapter;
	ListView listContent;

	OIBFolderListAdapter adapter;
	JSONObject[] foldersArray;
	/**
	 * Set in onAttach by a plain cast, so a host that does not implement the interface throws
	 * ClassCastException there.
	 */
	OnFolderSelectedListener mFolderSelectedCallback;
	OIBBaseActivity theActivity;
	
	ArrayList<OIBFolder> listFolders;
	
	
	TextView txtMenuTitle;
	/**
	 * Parsed from the "session" argument in onStart; setFolderList reads its sessionId.
	 */
	JSONObject session=null;
	String jSession=null;
	ImageView imgMenu;

	/**
	 * Handed to Utils.hideDialog when the fetch ends.
	 */
	private final Handler mHandler = new Handler();

	public interface OnFolderSelectedListener {
		/** Called when a folder in the list is selected */
		public void onFolderSelected(OIBFolder currentFolder);
		public void onBackSelect();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		theActivity = (OIBBaseActivity) activity;
		mFolderSelectedCallback = (OnFolderSelectedListener) theActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.folder_fragment, container, false);
		listContent = (ListView) v.findViewById(R.id.list_content);
		txtMenuTitle = (TextView) v.findViewById(R.id.txtMenuTitle);
		txtMenuTitle.setText(SharedPrefUtils.getPreferenceProfileName(theActivity));
		imgMenu = (ImageView) v.findViewById(R.id.imgBack);
		imgMenu.setVisibility(View.VISIBLE);
		imgMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFolderSelectedCallback.onBackSelect();
			}
		});

		return v;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onStart() {
		super.onStart();

		// During startup, check if there are arguments passed to the fragment.
		// onStart is a good place to do this because the layout has already
		// been
		// applied to the fragment.
		Bundle args = getArguments();
		if (args != null) {
			try {
				// A missing "session" argument gives an empty string, which JSONObject rejects
				// with JSONException; the catch below logs it and no folders are loaded.
				session = new JSONObject(args.getString("session", ""));
				jSession = args.getString("jsession", "");

				
				if (theActivity.listFolders!=null) {
					// The activity's list object itself is shown, not a copy.
					listFolders = theActivity.listFolders;
					fillFolderList();
				} else {
					OIB.showLog("theActivity.listFolders:: Empty");
					// If the activity has no folder list yet, download it from the server
					setFolderList();
				}

			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::"+e);
			}
		}
	}


	private void setFolderList() {
		JSONObject reqObj = null;
		try {
			reqObj = new JSONObject();

			// If the session has no sessionId, get throws, the catch logs the error and no request
			// is made.
			reqObj.put("sessionId", session.get("sessionId"));

			new FolderListTask().execute(reqObj);
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::"+e);

		}
	}

	private class FolderListTask extends AsyncTask<JSONObject, Void, String> {


		/**
		 * Runs off the main thread; a null result means no response to work with.
		 */
		@Override
		protected String doInBackground(JSONObject... params) {

			return OIBClients.getFolderList(jSession, params[0]);

		}

		@Override
		protected void onPreExecute() {
			// The sensor is turned off for the whole request; onPostExecute turns it back on for a
			// null result and for a live session.
			theActivity.disableSensor();
			Utils.showDialog(getActivity());
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			Utils.hideDialog(mHandler, getActivity());
			if (result != null) {
				if (!OIBClients.isSessionExpired(result)) {
					// The raw response is stored before it is parsed, so it is saved even when
					// parsing fails.
					SharedPrefUtils.setPreferenceListFolders(theActivity, result);
					JSONArray joa;
					try {
						joa = new JSONObject(result).getJSONArray("folders");

						// The result is true whenever the "folders" array was read, and a new
						// adapter is then bound to the rebuilt list.
						if (convertToFolderTree(joa)) {
							fillFolderList();
						}
						
						
						
						OIB.showLog(result);
					} catch (JSONException e) {
						OIB.showLog(TAG, "Exception::"+e);
					}
					// A parse error is caught just above, so the sensor is still enabled after a
					// bad response.
					theActivity.enableSensor();

				} else {
					theActivity.showMesageSessionExpired();
				}

			} else {
				theActivity.enableSensor();
			}

		}

	}

	/**
	 * Does nothing while listFolders is null; otherwise a new adapter and click listener replace
	 * any earlier ones.
	 */
	public void fillFolderList() {
		if (listFolders != null) {
			arrayAdapter = new FolderArrayAdapter(theActivity, listFolders);

			listContent.setAdapter(arrayAdapter);
			listContent.setTextFilterEnabled(true);

			listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					OIB.showLog("Listview Clicked");

					 // Positions index the flattened list, so tapping a sub-folder row reports
					 // that sub-folder.
					 OIBFolder theSelectedFolder=listFolders.get(position);
					 OIB.showLog(theSelectedFolder.getFolderName() + "");
					 OIB.showLog(theSelectedFolder.getFolderId() + "");
					 mFolderSelectedCallback.onFolderSelected(theSelectedFolder);
				}

			});
			listContent.invalidate();
		}

	}

	private class FolderArrayAdapter extends ArrayAdapter<OIBFolder> {

		private final ArrayList<OIBFolder> adapterListFolders;


		public FolderArrayAdapter(Context context,
				ArrayList<OIBFolder> adapterListFolders) {
			// The row count comes from the fragment's listFolders, and getView reads the same
			// field, so both follow the list that was current when fillFolderList ran.
			super(context, 0, listFolders);
			OIB.showLog("StandardArrayAdapter Called");
			this.adapterListFolders = adapterListFolders;
		}

		public class ViewHolder {
			public TextView txtFolderName;
			public ImageView imgChildIndicator;

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A recycled row is reused when one is given; a new row is inflated only when
			// convertView is null.
			View view = convertView;

			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.folder_list_item, null);

			}

			ViewHolder holder = new ViewHolder();
			holder.txtFolderName = (TextView) view
					.findViewById(R.id.txtFolderName);
			holder.imgChildIndicator = (ImageView) view.findViewById(R.id.imgChildIndicator);
			view.setTag(holder);

			OIBFolder theFolder = listFolders.get(position);
			// Top-level folders, level "0", hide the child indicator; any other level shows it.
			if (theFolder.getLevel().equalsIgnoreCase("0")) {
				holder.imgChildIndicator.setVisibility(View.GONE);
			} else {
				holder.imgChildIndicator.setVisibility(View.VISIBLE);
			}
			holder.txtFolderName.setText(theFolder.getFolderName());

			return view;
		}

	}
	/**
	 * Flattens the folder tree into listFolders, top-level folders at level "0"
	 * followed by their sub folders at level "1".
	 * 
	 * @param ary
	 *            JSONArray from the list folders request
	 * @return false if ary is null, otherwise true
	 */
	private boolean convertToFolderTree(JSONArray ary) {
		
		// The old list is replaced at the start, so a null array leaves listFolders empty. For
		// example, [{folderId 10, Inbox, subFolders [{subFolderId 11, A}]}, {folderId 20, Sent}]
		// gives Inbox at level 0, A at level 1 with parent 10, then Sent at level 0.
		listFolders=new ArrayList<OIBFolder>();
		if (ary != null) {
			JSONObject[] result = new JSONObject[ary.length()];
			for (int i = 0; i < ary.length(); i++) {
				try {
					// Each element has its own try, so a bad entry is logged and skipped; entries
					// already added from it, such as its parent folder or earlier sub-folders,
					// stay in the list.
					result[i] = (JSONObject) ary.get(i);
					
					String folderName = result[i].getString("folderName");
					OIB.showLog("Tree:" + folderName);
					
					OIBFolder oibFolder=new OIBFolder();
					oibFolder.setFolderId(result[i].getString("folderId"));
					oibFolder.setFolderName(result[i].getString("folderName"));
					oibFolder.setLevel("0");
					listFolders.add(oibFolder);
					
					if (result[i].has("subFolders")) {
						JSONArray joaSubFolders=new JSONArray();
						joaSubFolders=result[i].getJSONArray("subFolders");
						if (joaSubFolders.length()>0) {
						
							oibFolder.setIsContainsSubFolders(true);
							// The parent id is saved here because oibFolder is reused for each
							// sub-folder inside the loop.
							String parentFolderId=oibFolder.getFolderId();
							for (int j = 0; j < joaSubFolders.length(); j++) {
								OIB.showLog("Sub folder::"+joaSubFolders.getJSONObject(j).getString("folderName"));
								
								oibFolder=new OIBFolder();
								oibFolder.setFolderId(joaSubFolders.getJSONObject(j).getString("subFolderId"));
								oibFolder.setFolderName(joaSubFolders.getJSONObject(j).getString("folderName"));
								oibFolder.setLevel("1");
								oibFolder.setParentFolderId(parentFolderId);
								listFolders.add(oibFolder);
								
							}
							
					}else{
						// An empty subFolders array marks the folder as having no sub-folders;
						// when the key is absent, the flag is not set here.
						oibFolder.setIsContainsSubFolders(false);
					}
					
					
					
				}
			
				} catch (JSONException e) {
					OIB.showLog(TAG, "Exception::"+e);
				}
			}
			return true;
		}
		return false;
	}

}

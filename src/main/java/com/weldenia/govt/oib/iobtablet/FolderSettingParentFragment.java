/*
 * Shows the top-level mail folders in the left pane of the folder-settings screen, keeps the
 * selected folder, and forwards the chosen folder and its subfolders to the host activity. Lists
 * are loaded by FolderListTask, turned into flat lists by convertToFolderTree, and shown by
 * fillParentFolderList. FolderCreateTask adds a folder and then reloads, with
 * parentFolderIdToSelect steering which row is selected afterwards. The edit state and the three
 * folder lists survive recreation through the saved-state bundle, which onActivityCreated stores
 * and onStart consumes. Both tasks run on the session read from the fragment arguments in onStart.
 */
package com.weldenia.govt.oib.iobtablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldenia.govt.oib.custom.OIBCustomListView;
import com.weldenia.govt.oib.data.OIBFolder;
import com.weldenia.govt.oib.dialogs.FolderCreateDialogFragment;
import com.weldenia.govt.oib.folder_settings.OIBActivityFolderSettings;
import com.weldenia.govt.oib.popup.AddNewFolderAction;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderSettingParentFragment extends Fragment implements OIBConstants {
	/**
	 * Index into listParentFolders of the highlighted row; the adapter compares each row position
	 * against it when drawing.
	 */
	int currentSelectedPosition = 0;
	RelativeLayout rlFullPanel;
	OnParentFolderSelectedListener mParentFolderSelectedCallback;
	/**
	 * Flat list of the non-INBOX top-level folders (level "0") and every subfolder (level "1"),
	 * rebuilt by convertToFolderTree on each load.
	 */
	public ArrayList<OIBFolder> listFolders;

	/**
	 * The level-"0" entries of listFolders in server order; list positions and click positions
	 * index into this list.
	 */
	public ArrayList<OIBFolder> listParentFolders;
	/**
	 * Like listFolders but also holds INBOX; it is only saved and restored here.
	 */
	public ArrayList<OIBFolder> allFolders;
	ParentFolderArrayAdapter arrayAdapter;
	OIBActivityFolderSettings theActivity;
	ImageView btnMenu;
	Button btnCancel, btnParentEditDone;
	OIBCustomListView lvParentFolders; // listview
	JSONObject session;
	AddNewFolderAction addFolderAction;
	String jSession;
	Button btnAddNewFolder;
	/**
	 * Purpose code handed to the create dialog and matched in isHavingSameFolderName.
	 */
	final int PARENT_ADD_FOLDER = 0;
	/**
	 * Id of the folder to select after the next fill; "0" means none, so the first row is chosen.
	 */
	public String parentFolderIdToSelect = "0";
	/**
	 * Both panel flags apply to a single fillParentFolderList call, which resets them to false at
	 * its end.
	 */
	boolean isSecondPanelUpdateRequired = false;
	boolean isEditState = false, isSecondPanelVisible = false,isRightPanelAvailable = false;
	Bundle savedInstanceState;
	/**
	 * Created on the UI thread; the tasks pass it when hiding the progress dialog.
	 */
	private final Handler mHandler = new Handler();
	TextView txtLeftPaneTitle;
	final String TAG = "FolderSettingParentFragment";
	final String FOLDER_CREATE_DIALOG_FRAGMENT = "PARENT_FOLDER_CREATE";
	// container Activity must implement this interface
	public interface OnParentFolderSelectedListener {
		/**
		 * Gives the right pane a folder, its subfolders, whether the pane must refresh, and the
		 * current edit state.
		 */
		public void OnRightSetContent(OIBFolder folder,
				ArrayList<OIBFolder> subfolders, boolean refreshRequired,
				boolean isEditStateRight);

		public void onShowMessage(String errorHeader, String msg);

		public void onRightSetEditState(boolean isEditStateRight);

		public void OnMenuUpdateRequired(boolean isRequired);

		public void OnRightHandleNoParent(boolean isNoParent);
	}

	/**
	 * Keeps the bundle so onStart, which runs after this, can restore lists without a network
	 * request.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.folder_settings_parent, container,
				false);

		btnMenu = (ImageView) v.findViewById(R.id.imgMenu);
		rlFullPanel = (RelativeLayout) v.findViewById(R.id.rlFullPanel);
		rlFullPanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// consumes clicks on the panel
			}
		});
		btnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilds the menu only when the activity has flagged it; after a folder is
				// created the task raises that flag via OnMenuUpdateRequired(true).
				theActivity.toggle();
				if (theActivity.isMenuUpdateRequired) {
					theActivity.setupMenu();
				}
			}
		});
		btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves edit mode on both panes with no request to the server.
				setEditState(false);
				mParentFolderSelectedCallback.onRightSetEditState(false);
			}
		});

		btnParentEditDone = (Button) v.findViewById(R.id.btnParentEditDone);
		btnParentEditDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleOnClickEditStateAction();
			}
		});
		txtLeftPaneTitle = (TextView) v.findViewById(R.id.txtLeftPaneTitle);
		txtLeftPaneTitle.setText("Folder");
		lvParentFolders = (OIBCustomListView) v
				.findViewById(R.id.lvParentFolders);
		btnAddNewFolder = (Button) v.findViewById(R.id.btnAddFolder);
		btnAddNewFolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleFolderEdit("Add New Folder", "Enter Folder Name",
						PARENT_ADD_FOLDER);
			}
		});
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		OIB.showLog("Parent Folder :: onAttach");

		super.onAttach(activity);
		// The activity must be OIBActivityFolderSettings and also implement
		// OnParentFolderSelectedListener; a failed second cast is rethrown with a message.
		theActivity = (OIBActivityFolderSettings) activity;
		try {
			mParentFolderSelectedCallback = (OnParentFolderSelectedListener) theActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					theActivity.toString()
							+ " must implement mContentItemSelectedCallback");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onStart() {
		OIB.showLog("Parent Folder :: onStart");
		super.onStart();
		// A right_pane view in the activity layout means two-pane mode, where the edit/done button
		// here stays invisible.
		if(getActivity().findViewById(R.id.right_pane) != null){
			isRightPanelAvailable = true;
		}else{
			isRightPanelAvailable = false;
		}
		if(isRightPanelAvailable){
			btnParentEditDone.setVisibility(View.INVISIBLE);
		}else{
			btnParentEditDone.setVisibility(View.VISIBLE);
		}
		
		// session supplies the sessionId for every request and jsession is passed to each client
		// call.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			try {
				session = new JSONObject(bundle.getString("session", ""));
				jSession = bundle.getString("jsession", "");
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
		}

		// On recreation the saved edit state, selection and lists are restored in place of a fresh
		// load.
		if (savedInstanceState != null) {
			isEditState = savedInstanceState.getBoolean("isEditState");
			currentSelectedPosition = savedInstanceState
					.getInt("currentSelectedPosition");
			parentFolderIdToSelect = savedInstanceState
					.getString("parentFolderIdToSelect");
			setEditState(isEditState);
			listFolders = (ArrayList<OIBFolder>) savedInstanceState
					.getSerializable("listFolders");
			allFolders = (ArrayList<OIBFolder>) savedInstanceState
					.getSerializable("allFolders");
			listParentFolders = (ArrayList<OIBFolder>) savedInstanceState
					.getSerializable("listParentFolders");
			// A non-empty restored list is shown directly; an empty or missing one falls back to a
			// server load.
			if (listFolders != null && listFolders.size() > 0) {
				fillParentFolderList(listParentFolders);
			} else {
				setParentFolderList(isSecondPanelVisible,
						isSecondPanelUpdateRequired);
			}
			// Used once: a later start, after the screen comes back, reloads the list instead.
			savedInstanceState = null;

		} else {
			OIB.showLog("Parent Folder :: savedInstanceState NULL");
			setParentFolderList(isSecondPanelVisible,
					isSecondPanelUpdateRequired);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onStart reads back these same keys.
		outState.putInt("currentSelectedPosition", currentSelectedPosition);
		outState.putString("parentFolderIdToSelect", parentFolderIdToSelect);
		outState.putSerializable("listParentFolders", listParentFolders);
		outState.putSerializable("listFolders", listFolders);
		outState.putSerializable("allFolders", allFolders);
		outState.putBoolean("isEditState", isEditState);
	}

	/**
	 * The right pane is told about the new state before this pane updates its own buttons.
	 */
	public void handleOnClickEditStateAction() {
		if (isEditState) {
			OIB.showLog("Done Clicked");
			mParentFolderSelectedCallback.onRightSetEditState(false);
			setEditState(false);
		} else {
			mParentFolderSelectedCallback.onRightSetEditState(true);
			setEditState(true);
		}
	}

	public void setEditState(boolean state) {
		isEditState = state;
		// Each call re-enables the edit/done button, even one disabled by a failed load.
		enableAction();
		OIB.showLog("setEditState::" + state);
		if (state) {
			btnCancel.setVisibility(View.VISIBLE);
			btnMenu.setVisibility(View.INVISIBLE);
			btnParentEditDone.setText("Done");
		} else {
			btnCancel.setVisibility(View.INVISIBLE);
			btnMenu.setVisibility(View.VISIBLE);
			btnParentEditDone.setText("Edit");
		}
	}

	public void disableAction() {
		btnParentEditDone.setBackgroundResource(R.drawable.edit_disable_bg);
		btnParentEditDone.setEnabled(false);
	}

	public void enableAction() {
		btnParentEditDone.setBackgroundResource(R.drawable.btn_cancel);
		btnParentEditDone.setEnabled(true);
	}

	public void setParentFolderList(boolean isSecondPanelVisible,
			boolean isSecondPanelUpdateRequired) {
		this.isSecondPanelVisible = isSecondPanelVisible;
		this.isSecondPanelUpdateRequired = isSecondPanelUpdateRequired;
		try {

			// The request carries only the sessionId; the flags are stored first so
			// fillParentFolderList can use them once the task returns.
			JSONObject reqObj = new JSONObject();
			reqObj.put("sessionId", session.get("sessionId"));

			if (Utils.isNetworkAvailable(getActivity())) {
				new FolderListTask().execute(new JSONObject[] { reqObj });
			} else {
				theActivity
						.showMessage("",
								"You are not connected to the internet. Please try again.");
				// Offline, the edit/done button is disabled until a later load succeeds.
				disableAction();
			}

		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
	}

	/**
	 * listPFolders is only used for the click log; selection and callbacks read listParentFolders,
	 * whose order matches the adapter's because both come from getFirstLevelFolders.
	 */
	public void fillParentFolderList(final ArrayList<OIBFolder> listPFolders) {
		arrayAdapter = new ParentFolderArrayAdapter(theActivity,
				getFirstLevelFolders());
		lvParentFolders.setAdapter(arrayAdapter);
		lvParentFolders.setTextFilterEnabled(true);
		// click
		lvParentFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				OIB.showLog("Listview Clicked:"
						+ listPFolders.get(position).getFolderName());
				// The adapter draws every row fresh, so notifying it repaints the highlight at the
				// new position.
				currentSelectedPosition = position;
				arrayAdapter.notifyDataSetChanged();
				// Remembering the id lets a later reload select the same folder even if its index
				// changed.
				parentFolderIdToSelect = listParentFolders.get(position)
						.getFolderId();
				mParentFolderSelectedCallback.OnRightSetContent(
						listParentFolders.get(position),
						getSubFolders(listParentFolders.get(position)
								.getFolderId()), false, isEditState);
			}
		});
		// Selection is resolved by id after each load, which keeps a new or previously chosen
		// folder highlighted.
		currentSelectedPosition = findPositionToSelect();
		handleNoParent(false);
		// The right pane is updated only when it is on screen or the second panel is visible.
		if (listParentFolders.size() > 0
				&& (isRightPanelAvailable || isSecondPanelVisible)) {
			mParentFolderSelectedCallback.OnRightHandleNoParent(false);
			// Clamps the index when the list shrank; for example 5 with three folders becomes 2.
			if (currentSelectedPosition > listParentFolders.size() - 1) {
				currentSelectedPosition = listParentFolders.size() - 1;
			}
			// A visible second panel in two-pane mode, or an explicit update request, updates
			// content with refreshRequired false; plain two-pane mode asks for a refresh.
			if ((isSecondPanelVisible && isRightPanelAvailable)
					|| isSecondPanelUpdateRequired) {
				mParentFolderSelectedCallback.OnRightSetContent(
						listParentFolders.get(currentSelectedPosition),
						getSubFolders(listParentFolders
								.get(currentSelectedPosition).getFolderId()),
						false, isEditState);
			} else if (isRightPanelAvailable) {
				mParentFolderSelectedCallback.OnRightSetContent(
						listParentFolders.get(currentSelectedPosition),
						getSubFolders(listParentFolders
								.get(currentSelectedPosition).getFolderId()),
						true, isEditState);
			}

		} else if (listParentFolders.size() <= 0 && isRightPanelAvailable) {
			// In two-pane mode with no folders only the right pane is told; the edit/done button
			// stays enabled from handleNoParent(false) above.
			mParentFolderSelectedCallback.OnRightHandleNoParent(true);
		} else if (listParentFolders.size() <= 0 && !isRightPanelAvailable) {
			// In single-pane mode with no folders the edit/done button is disabled as well.
			handleNoParent(true);
			mParentFolderSelectedCallback.OnRightHandleNoParent(true);
		}
		lvParentFolders.invalidate();

		// Resets the one-shot flags so later loads, such as after a create, start from single-use
		// defaults.
		isSecondPanelVisible = false;
		isSecondPanelUpdateRequired = false;
	}

	/**
	 * Returns the index of the folder whose id matches parentFolderIdToSelect, ignoring case; for
	 * ids [10, 42, 7] and target "42" it returns 1, and an unmatched or "0" target gives 0.
	 */
	public int findPositionToSelect() {
		int position = 0;
		if (!parentFolderIdToSelect.equalsIgnoreCase("0")) {

			for (OIBFolder theFolder : listParentFolders) {
				if (theFolder.getFolderId().equalsIgnoreCase(
						parentFolderIdToSelect)) {
					OIB.showLog("matched position: " + position);
					return position;
				}
				position++;
			}
			return 0;
		} else {
			return 0;
		}
	}

	/**
	 * Builds a new list on each call, so the adapter and listParentFolders hold separate lists
	 * with the same folders.
	 */
	private ArrayList<OIBFolder> getFirstLevelFolders() {
		ArrayList<OIBFolder> firstLevelFolders = new ArrayList<OIBFolder>();
		for (OIBFolder oibFolder : listFolders) {
			if (oibFolder.getLevel().equalsIgnoreCase("0")) {
				firstLevelFolders.add(oibFolder);
			}
		}
		return firstLevelFolders;
	}

	/**
	 * Matches parent ids ignoring case; subfolders carry their top-level folder's id, while
	 * top-level folders carry an empty parent id.
	 */
	private ArrayList<OIBFolder> getSubFolders(String folderId) {
		ArrayList<OIBFolder> subFolders = new ArrayList<OIBFolder>();
		for (OIBFolder oibFolder : listFolders) {
			if (oibFolder.getParentFolderId().equalsIgnoreCase(folderId)) {
				subFolders.add(oibFolder);
			}
		}
		return subFolders;
	}

	/**
	 * With true the edit/done button is greyed and disabled; with false it gets the done
	 * background and is enabled.
	 */
	public void handleNoParent(boolean state) {
		if (state) {
			btnParentEditDone.setBackgroundResource(R.drawable.edit_disable_bg);
		} else {
			btnParentEditDone.setBackgroundResource(R.drawable.btn_done);
		}
		btnParentEditDone.setEnabled(!state);
	}

	// ListView Adapter
	private class ParentFolderArrayAdapter extends ArrayAdapter<OIBFolder> {
		/**
		 * Rows come from this list, a copy made by getFirstLevelFolders when the adapter was
		 * built.
		 */
		private final ArrayList<OIBFolder> adapterListFolders;

		public ParentFolderArrayAdapter(Context context,
				ArrayList<OIBFolder> listFolders) {
			super(context, 0, listFolders);
			this.adapterListFolders = listFolders;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflate your custom row layout as usual.
			View view = inflater.inflate(R.layout.parent_folder_settings_item,
					null);
			ViewHolder holder = new ViewHolder();
			holder.txtFolderName = (TextView) view
					.findViewById(R.id.txtFolderName);
			holder.imgChildIndicator = (ImageView) view
					.findViewById(R.id.imgChildIndicator);

			// Every call inflates a new row, so only the row at currentSelectedPosition gets the
			// selected background and no stale highlight can carry over.
			if (position == currentSelectedPosition) {
				RelativeLayout rlParentFolderItem = (RelativeLayout) view
						.findViewById(R.id.rlParentFolderItem);
				rlParentFolderItem
						.setBackgroundResource(R.drawable.list_item_select);
			}

			view.setTag(holder);
			OIBFolder theFolder = adapterListFolders.get(position);
			holder.txtFolderName.setText(theFolder.getFolderName());

			return view;
		}

		public class ViewHolder {
			public TextView txtFolderName;
			public ImageView imgChildIndicator;
		}
	}

	/**
	 * The purpose code and the tag let the dialog's result be tied to adding a top-level folder.
	 */
	public void handleFolderEdit(String title, String msg, int purpose) {
		FolderCreateDialogFragment newFragment = FolderCreateDialogFragment
				.newInstance(title, msg, "", purpose, "", "");
		newFragment.show(getFragmentManager(), FOLDER_CREATE_DIALOG_FRAGMENT);

	}

	/**
	 * Surrounding spaces are trimmed before the name is sent to the server.
	 */
	public void onPositiveAction(String value) {
		doneAddNewFolder(value.trim());
	}

	public void onNegativeAction() {

	}

	/**
	 * Purposes PARENT_ADD_FOLDER and PARENT_RENAME_FOLDER compare against top-level names only.
	 * Any other purpose compares only against folders whose parent is folderId. Both comparisons
	 * ignore case.
	 */
	public boolean isHavingSameFolderName(String folderName, int purpose,
			String folderId) {
		switch (purpose) {
		case PARENT_ADD_FOLDER:
		case FolderSettingsSubFragment.PARENT_RENAME_FOLDER:
			// For example adding "work" when a top-level folder "Work" exists returns true.
			for (OIBFolder oibFolder : listParentFolders) {
				if (oibFolder.getFolderName().equalsIgnoreCase(folderName)) {
					return true;
				}
			}
			break;
		default:
			for (OIBFolder oibFolder : listFolders) {
				// folderId must be non-null here since it is the receiver of the comparison.
				if (folderId.equalsIgnoreCase(oibFolder.getParentFolderId())) {
					if (oibFolder.getFolderName().equalsIgnoreCase(folderName)) {
						return true;
					}
				}
			}
			break;
		}
		return false;
	}

	/**
	 * Flattens the server tree into listFolders and allFolders; for [INBOX id 1, Work id 2 with
	 * sub A id 5] listFolders holds Work(level 0, parent "") and A(level 1, parent "2"), and
	 * allFolders also holds INBOX.
	 */
	private boolean convertToFolderTree(JSONArray folders1) {
		OIBFolder oibFolder;
		listFolders = new ArrayList<OIBFolder>();
		allFolders = new ArrayList<OIBFolder>();
		boolean isSuccess = false;
		if (folders1 != null) {
			JSONObject[] folders = new JSONObject[folders1.length()];
			for (int i = 0; i < folders.length; i++) {
				try {
					folders[i] = (JSONObject) folders1.get(i);
					String folderName = folders[i].getString("folderName");
					OIB.showLog("Tree:" + folderName);
					oibFolder = new OIBFolder();
					oibFolder.setFolderId(folders[i].getString("folderId"));
					oibFolder
							.setFolderName(folders[i].getString("folderName"));
					oibFolder.setLevel("0");
					oibFolder.setParentFolderId("");
					// INBOX is left out of the editable list, but its subfolders are still added
					// below.
					if (!folderName.equalsIgnoreCase("INBOX")) {
						listFolders.add(oibFolder);
					}
					allFolders.add(oibFolder);

					if (folders[i].has("subFolders")) {
						JSONArray subfolders = new JSONArray();
						subfolders = folders[i].getJSONArray("subFolders");
						String parentFolderId;
						if (subfolders.length() > 0) {
							oibFolder.setIsContainsSubFolders(true);
							// The flag is set on the top-level folder before the variable is
							// reused for each subfolder.
							parentFolderId = oibFolder.getFolderId();
							for (int j = 0; j < subfolders.length(); j++) {
								OIB.showLog("Sub folder::"
										+ subfolders.getJSONObject(j)
												.getString("folderName"));
								// Subfolder ids are read from "subFolderId", not "folderId".
								oibFolder = new OIBFolder();
								oibFolder.setLevel("1");
								oibFolder.setFolderId(subfolders
										.getJSONObject(j).getString(
												"subFolderId"));
								oibFolder.setFolderName(subfolders
										.getJSONObject(j)
										.getString("folderName"));
								oibFolder.setParentFolderId(parentFolderId);
								listFolders.add(oibFolder);
								allFolders.add(oibFolder);
							}
						} else {
							oibFolder.setIsContainsSubFolders(false);
						}
					}
				} catch (JSONException e) {
					// A bad entry stops only the rest of that entry; folders added from it stay
					// and the loop goes on with the next one.
					OIB.showLog(TAG, "Exception::" + e);
				}
			}
			// True whenever an array was given, even if some entries failed to parse.
			isSuccess = true;
		}
		return isSuccess;

	}

	public void doneAddNewFolder(String folderName) {
		JSONObject reqObj = new JSONObject();
		try {
			reqObj.put("sessionId", session.get("sessionId"));
			// org.json removes a key when it is put with a null value, so the request carries only
			// sessionId and folderName.
			reqObj.put("folderId", null);
			reqObj.put("folderName", folderName);
			reqObj.put("subFolderId", null);
			reqObj.put("subFolderName", null);

			if (Utils.isNetworkAvailable(getActivity())) {
				new FolderCreateTask().execute(new JSONObject[] { reqObj });
			} else {
				theActivity
						.showMessage("",
								"You are not connected to the internet. Please try again.");
			}

		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
	}

	/**
	 * The sensor and progress dialog are turned on before the request; onPostExecute hides the
	 * dialog and re-enables the sensor, except on an expired session.
	 */
	private class FolderCreateTask extends AsyncTask<JSONObject, Void, String> {

		@Override
		protected String doInBackground(JSONObject... newFolder) {
			return OIBClients.createFolder(jSession, newFolder[0]);
		}

		@Override
		protected void onPreExecute() {
			theActivity.disableSensor();
			super.onPreExecute();
			Utils.showDialog(getActivity());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.hideDialog(mHandler, getActivity());
			if (result != null && !SYSTEM_INTERNAL_ERROR.equals(result)) {
				// Any usable reply, success or failure, marks the menu for a rebuild on the next
				// menu toggle.
				mParentFolderSelectedCallback.OnMenuUpdateRequired(true);
				if (!OIBClients.isSessionExpired(result)) {
					try {
						JSONObject job = new JSONObject(result);
						if (job.getInt("resultCode") == 0) {

							// The new folder's id becomes the selection target, so the reload that
							// follows highlights it.
							parentFolderIdToSelect = job.getString("folderId");
							mParentFolderSelectedCallback
									.onShowMessage("",
											"A new folder has been created.");
							// The panel flags passed here were reset to false by the last fill
							// unless set since.
							setParentFolderList(isSecondPanelVisible,
									isSecondPanelUpdateRequired);
						} else {
							mParentFolderSelectedCallback.onShowMessage(
									"",
									"Unable to connect to the server. Please try again later.");
						}
					} catch (JSONException e) {
						OIB.showFilteredLog(TAG,
								"Coming inside n/w error ----------21 21 21 ------");
						mParentFolderSelectedCallback
								.onShowMessage(
										"",
										"System encountered error. Please try again later. "
												+ "If you continue to encounter this error, please contact "
												+ " our Helpdesk at 60000000 or support@helpdesk.example for assistance.");
						OIB.showLog(TAG, "Exception::" + e);
					}
					theActivity.enableSensor();
				} else {
					theActivity.showMesageSessionExpired();
				}
			} else {
				mParentFolderSelectedCallback
						.onShowMessage(
								"",
								"System encountered error. Please try again later. "
										+ "If you continue to encounter this error, please contact "
										+ " our Helpdesk at 60000000 or support@helpdesk.example for assistance.");
				theActivity.enableSensor();
			}
		}
	}

	/**
	 * Fetches the folder list; a successful reply rebuilds all three lists and redraws the pane
	 * through fillParentFolderList.
	 */
	private class FolderListTask extends AsyncTask<JSONObject, Void, String> {

		@Override
		protected String doInBackground(JSONObject... params) {
			return OIBClients.getFolderList(jSession, params[0]);
		}

		@Override
		protected void onPreExecute() {
			theActivity.disableSensor();
			super.onPreExecute();
			Utils.showDialog(getActivity());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.hideDialog(mHandler, getActivity());
			if (result != null && !SYSTEM_INTERNAL_ERROR.equals(result)) {

				if (!OIBClients.isSessionExpired(result)) {
					try {
						// The raw reply is cached in shared preferences before it is parsed.
						SharedPrefUtils.setPreferenceListFolders(
								theActivity, result);
						JSONObject jObject1 = new JSONObject(result);

						JSONArray joa;

						joa = jObject1.getJSONArray("folders");

						if (result != null) {
							convertToFolderTree(joa);
						}
						// listParentFolders is rebuilt after convertToFolderTree has replaced
						// listFolders, so positions match the new data.
						listParentFolders = getFirstLevelFolders();
						if (listParentFolders != null) {
							fillParentFolderList(listParentFolders);
						} else {
							disableAction();
						}
					} catch (JSONException e) {
						OIB.showLog(TAG, "Exception::" + e);
						mParentFolderSelectedCallback.onShowMessage("",
								"Unable to connect to the server. Please try again later.");
					}
					theActivity.enableSensor();
				} else {
					theActivity.showMesageSessionExpired();
				}
			} else {

				OIB.showFilteredLog(TAG,
						"Coming inside n/w error ----------22 22 22 ------");
				mParentFolderSelectedCallback
						.onShowMessage(
								"",
								"System encountered error. Please try again later. "
										+ "If you continue to encounter this error, please contact "
										+ " our Helpdesk at 60000000 or support@helpdesk.example for assistance.");
				// After a failed load the edit/done button stays disabled until a later successful
				// load or edit-state change re-enables it.
				disableAction();
				theActivity.enableSensor();
			}
		}
	}
}

/*
 * Shows the rules in a left-hand list and drives a detail pane through the hosting activity, which
 * must implement OnLeftActionListener and be an OIBActivityRules. On start it reads the session
 * from the arguments, then either restores the list, selection and edit/add flags from saved state
 * or fetches the rules with RulesListTask. buildRules turns the JSON result into OIBRule objects,
 * and fillListView binds them to the list. listRules, currentSelectedPosition, addNewState and
 * isEditState are shared by every method and by the adapter, which highlights the row at
 * currentSelectedPosition. Adding appends a blank rule as the last row, and Cancel either removes
 * that row or leaves edit state.
 */
package com.weldenia.govt.oib.iobtablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.weldenia.govt.oib.data.OIBRule;
import com.weldenia.govt.oib.rules.OIBActivityRules;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RulesFragment extends Fragment implements OIBConstants {

	/**
	 * Index into listRules of the highlighted row. The adapter compares each row position with it,
	 * and fillListView pulls it back into range.
	 */
	int currentSelectedPosition = 0;
	// JSON data
	JSONObject session;
	/**
	 * Second session value from the arguments, passed to OIBClients.getRuleList with each request.
	 */
	String jSession;
	/**
	 * True while a new, unsaved rule is the last row of listRules. It is set through
	 * setAddNewState, so edit state follows it.
	 */
	boolean addNewState = false;
	boolean isEditState = false;
	OIBActivityRules theActivity;
	OnLeftActionListener mRulesSelectedCallback;
	ArrayList<OIBRule> listRules = null;
	/**
	 * Set in onStart from whether the activity layout has a right_pane view. When false, the
	 * detail pane is updated only when isSecondPanelUpdateRequired asks for it.
	 */
	boolean isRightPanelAvailable = false;
	/**
	 * Set by loadRulesList and saved with the state. fillListView clears it after one forced right
	 * pane update.
	 */
	boolean isSecondPanelUpdateRequired = false;
	/**
	 * Kept from onActivityCreated so that onStart, which has no bundle argument, can restore from
	 * it.
	 */
	Bundle savedInstanceState = null;
	private final String TAG = "RulesFragment";

	OIBCustomListView lvRules;
	RulesArrayAdapter rulesAdapter;

	Button btnAddRule, btnCancel,btnParentEditDone;
	TextView txtLeftPaneTitle;
	ImageView btnMenu;

	/**
	 * Callbacks into the hosting activity. onAttach throws if the activity does not implement this
	 * interface.
	 */
	public interface OnLeftActionListener {
		public void onRightSetContent(OIBRule rule, boolean addNewState,
				boolean isEditState, int pos);

		public void onRightRevertChanges(boolean isEmptyListAllowd);

		public void onRightSetEditState(boolean isEditState);

		public void OnRightReloadOriginal();

		public void onShowMessage(String title, String message);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This cast is outside the try, so an activity that is not an OIBActivityRules fails with
		// the plain ClassCastException.
		this.theActivity = (OIBActivityRules) activity;
		try {
			mRulesSelectedCallback = (OnLeftActionListener) theActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(theActivity.toString()
					+ " must implement mContentItemSelectedCallback");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.rules_fragment, container, false);
		RelativeLayout rlFullContent = (RelativeLayout) v.findViewById(R.id.rlFullContent);
		// Swallow clicks so they do not reach views underneath
		rlFullContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// The menu icon is hidden while in edit state (see setEditState).
		btnMenu = (ImageView) v.findViewById(R.id.imgMenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				theActivity.toggle();
			}
		});

		txtLeftPaneTitle = (TextView) v.findViewById(R.id.txtLeftPaneTitle);
		txtLeftPaneTitle.setText("Rule");

		lvRules = (OIBCustomListView) v.findViewById(R.id.lvRules);
		btnAddRule = (Button) v.findViewById(R.id.btnAddRule);
		btnAddRule.setOnClickListener(listnerAddRule);

		btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(listnerCancel);
		
		btnParentEditDone = (Button) v.findViewById(R.id.btnParentEditDone);
		btnParentEditDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleOnClickEditStateAction();
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
	}

	@SuppressLint("NewApi")
	@Override
	public void onStart() {
		super.onStart();
		// Checked on each start, so the flag follows the layout the activity currently has.
		if (getActivity().findViewById(R.id.right_pane) != null) {
			isRightPanelAvailable = true;
		} else {
			isRightPanelAvailable = false;
		}
		// The Edit/Done button is shown only in the single-pane layout.
		if(isRightPanelAvailable){
			btnParentEditDone.setVisibility(View.INVISIBLE);
		}else{
			btnParentEditDone.setVisibility(View.VISIBLE);
		}
		Bundle args = getArguments();
		if (args != null) {
			try {
				// Missing keys give empty strings. Parsing an unusable session string throws
				// JSONException, which is only logged, so session keeps its earlier value and
				// jSession is not read.
				session = new JSONObject(args.getString("session", ""));
				jSession = args.getString("jsession", "");
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
		}

		if (savedInstanceState != null) {
			currentSelectedPosition = savedInstanceState
					.getInt("currentSelectedPosition");
			OIB.showLog("Parent Folder :: savedInstanceState NOT NULL");
			listRules = (ArrayList<OIBRule>) savedInstanceState
					.getSerializable("listRules");
			isSecondPanelUpdateRequired = savedInstanceState
					.getBoolean("isSecondPanelUpdateRequired");
			// A saved add implies edit state through setAddNewState, so isEditState is read only
			// when no add was saved.
			if (savedInstanceState.getBoolean("addNewState")) {
				setAddNewState(savedInstanceState.getBoolean("addNewState"));
			} else {
				setEditState(savedInstanceState.getBoolean("isEditState"));
			}
			// A saved list is shown as it is. Without one, the rules are fetched again without
			// forcing a right pane update.
			if (listRules != null) {
				fillListView(listRules);
			} else {
				loadRulesList(false);
			}
			// Used once: a later start, after the screen comes back, reloads the list instead.
			savedInstanceState = null;
		} else {
			OIB.showLog("Parent Folder :: savedInstanceState NULL");
			loadRulesList(false);
		}
	}
	
	/**
	 * Toggles edit state from the Edit/Done button. Done clears the stored edit details through
	 * SharedPrefUtils and returns to normal state, while Edit enters edit state. In both cases the
	 * right pane is told first, then this pane's buttons follow.
	 */
	public void handleOnClickEditStateAction(){
		if (isEditState) {
			// Make current state normal state.
			// Keep remian the data on right panel.
			// Just update list view and make the UI for normal
			// state.
			//Done from edit
			OIB.showLog("Done Clicked");
			SharedPrefUtils.removePreferenceEditRuleDetails(getActivity());
			mRulesSelectedCallback.onRightSetEditState(false);
			setEditState(false);

		} else {
			mRulesSelectedCallback.onRightSetEditState(true);
			setEditState(true);
		}
	}

	/**
	 * Greys out and disables both Edit/Done and Add. It is used when the list cannot be loaded.
	 */
	public void disableAction() {
		btnParentEditDone.setBackgroundResource(R.drawable.edit_disable_bg);
		btnParentEditDone.setEnabled(false);
		btnAddRule.setEnabled(false);
		btnAddRule.setBackgroundResource(R.drawable.btn_disabled_add_folder);
	}

	/**
	 * Restores both buttons. setEditState calls it first and then overrides how Add looks and
	 * whether it is enabled.
	 */
	public void enableAction() {
		btnParentEditDone.setBackgroundResource(R.drawable.btn_cancel);
		btnParentEditDone.setEnabled(true);
		btnAddRule.setEnabled(true);
		btnAddRule.setBackgroundResource(R.drawable.btn_add_folder);
	}

	/**
	 * Edit state shows Cancel, hides the menu icon, labels the button Done and greys out Add.
	 * Normal state reverses each of these. Add ends up enabled exactly when state is false.
	 */
	public void setEditState(boolean state) {
		enableAction();
		isEditState = state;
		OIB.showLog("setEditState::" + state);
		if (state) {
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setBackgroundResource(R.drawable.btn_cancel);
			btnMenu.setVisibility(View.INVISIBLE);
			btnParentEditDone.setText("Done");
			btnAddRule.setBackgroundResource(R.drawable.btn_disabled_add_folder);
		} else {
			btnCancel.setVisibility(View.INVISIBLE);
			btnMenu.setVisibility(View.VISIBLE);
			btnParentEditDone.setText("Edit");
			btnAddRule.setBackgroundResource(R.drawable.btn_add_folder);
		}
		btnAddRule.setEnabled(!state);
	}

	/**
	 * addNewState and edit state are set together, so starting an add always puts the pane into
	 * edit state.
	 */
	public void setAddNewState(boolean state) {
		addNewState = state;
		setEditState(state);
	}

	/**
	 * Returns true if another rule has the same name, ignoring case and any spaces around the
	 * stored name. The row at currentSelectedPosition is skipped so a rule does not clash with
	 * itself. Example: for [Work, Home] with 0 selected, "home" gives true and "work" gives false.
	 */
	public boolean isHavingSameRuleName(String ruleName) {
		try {
			int i = 0;
			for (OIBRule mRule : listRules) {
				if (i != currentSelectedPosition) {
					if (mRule.getRuleName().trim().equalsIgnoreCase(ruleName)) {
						return true;
					}
				}
				i++;
			}
		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::" + e);
			mRulesSelectedCallback
					.onShowMessage("",
							"System encountered error. Please try again later. If you continue to encounter this error, please contact "
									+ " our Helpdesk at " + "60000000"
									+ " or helpdesk@support.example for assistance.");
		}
		return false;
	}

	/**
	 * Cancels the current change, which is either a pending add or an edit. When leaving edit
	 * state, reason 1001 skips the reload of the right pane. Any other value, such as 0 from
	 * Cancel, also reloads the original data.
	 */
	public void revertChanges(int reason) {
		try {
			if (addNewState) {
				// Removing new added record.
				mRulesSelectedCallback.onRightRevertChanges(false);
				// addEmptyRule appends the new rule, so it is always the last element and removing
				// the last one drops it.
				listRules.remove(listRules.size() - 1);
				rulesAdapter.notifyDataSetChanged();
				setAddNewState(false);
				// The selection resets to the first row. With a right pane, that row is shown, or
				// the pane is cleared when no rules remain. In the single-pane layout an empty
				// list disables Edit/Done.
				currentSelectedPosition = 0;
				if (listRules.size() > 0 && isRightPanelAvailable) {
					mRulesSelectedCallback.onRightSetContent(
							listRules.get(currentSelectedPosition), false,
							isEditState, currentSelectedPosition);
				} else if (listRules.size() == 0 && isRightPanelAvailable) {
					mRulesSelectedCallback.onRightSetContent(null, false,
							isEditState, currentSelectedPosition);
				} else if (listRules.size() == 0 && !isRightPanelAvailable) {
					handleNoParent(true);
				}
			} else {

				// Reverting changes done on the right pane.
				// Just changing the state of UI no data for saving by the
				// user.
				setEditState(false);
				mRulesSelectedCallback.onRightSetEditState(false);
				if (reason != 1001) {
					// Reverting edit changes , updated it by original data
					mRulesSelectedCallback.OnRightReloadOriginal();
				}
			}
		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::" + e);
			mRulesSelectedCallback
					.onShowMessage("",
							"System encountered error. Please try again later. If you continue to encounter this error, please contact "
									+ " our Helpdesk at " + "60000000"
									+ " or helpdesk@support.example for assistance.");
		}
	}

	/**
	 * Appends a blank rule with empty strings and allFlag false, selects it, and opens it in the
	 * right pane as a new rule. The add listener calls setAddNewState(true) first, so isEditState
	 * is true here.
	 */
	public void addEmptyRule() {
		try {
			OIBRule mRule = new OIBRule();
			mRule.setRuleId("");
			mRule.setRuleName("");
			mRule.setSearchString("");
			mRule.setAllFlag(false);
			mRule.setMoveToFolderId("");
			listRules.add(mRule);
			currentSelectedPosition = listRules.size() - 1;
			mRulesSelectedCallback.onRightSetContent(
					listRules.get(currentSelectedPosition), true, isEditState,
					currentSelectedPosition);
			// The adapter is notified after the callback, which redraws the highlight on the new
			// last row.
			rulesAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::" + e);
			mRulesSelectedCallback
					.onShowMessage("",
							"System encountered error. Please try again later. If you continue to encounter this error, please contact "
									+ " our Helpdesk at " + "60000000"
									+ " or helpdesk@support.example for assistance.");
		}

	}

	/**
	 * Only an exactly empty string fails. A name made only of spaces passes this check.
	 */
	public boolean validateRuleName(String ruleName) {
		boolean isValid = true;
		if (ruleName.equalsIgnoreCase("")) {
			theActivity.showMessage("Warning",
					"Please enter the folder's name.");
			isValid = false;
		}
		return isValid;
	}

	/**
	 * isRequired is stored so that the next fillListView pushes the selection to the right pane
	 * even in the single-pane layout. The request carries only sessionId. When offline, the user
	 * is told, both buttons are disabled and no task starts.
	 */
	public void loadRulesList(boolean isRequired) {
		this.isSecondPanelUpdateRequired = isRequired;
		try {
			JSONObject reqObj = new JSONObject();
			reqObj.put("sessionId", session.get("sessionId"));
			if (Utils.isNetworkAvailable(getActivity())) {
				new RulesListTask().execute(reqObj);
			} else {
				mRulesSelectedCallback.onShowMessage("",
						"You are not connected to the internet. Please try again.");
				disableAction();
			}

		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
	}

	// Async Task
	private class RulesListTask extends
			AsyncTask<JSONObject, Void, String> {
		/**
		 * Runs on a worker thread. The raw response string, which may be null, is handled in
		 * onPostExecute.
		 */
		@Override
		protected String doInBackground(JSONObject... params) {
			return OIBClients.getRuleList(jSession, params[0]);
		}

		@Override
		protected void onPreExecute() {
			// Sensor input is disabled and a progress dialog is shown before the request runs.
			theActivity.disableSensor();
			super.onPreExecute();
			Utils.showDialog(getActivity());

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.hideDialog(theActivity.mHandler,
					getActivity());
			// A null or SYSTEM_INTERNAL_ERROR result shows the generic error and disables the
			// buttons. A session-expired response is passed to the activity instead.
			if (result != null && !SYSTEM_INTERNAL_ERROR.equals(result)) {
				if (!OIBClients.isSessionExpired(result)) {
					JSONObject job;
					try {
						job = new JSONObject(result);
						// Only resultCode 0 replaces the list. Other codes leave the current list
						// and buttons as they are, though sensor input is still re-enabled below.
						if (job.getInt("resultCode") == 0) {
							JSONArray jaRules = job.getJSONArray("rules");
							OIB.showLog("Subcription List::" + result.toString());
							// A rule being added is not on the server yet: it stays the last, selected row.
							OIBRule newRule = addNewState ? listRules.get(listRules.size() - 1) : null;
							buildRules(jaRules);
							// Example: two saved rules plus a pending one, and the server returns
							// the two. The list becomes three rows with position 2 selected.
							if (newRule != null) {
								listRules.add(newRule);
								currentSelectedPosition = listRules.size() - 1;
							}
							fillListView(listRules);
						}
					} catch (JSONException e) {
						OIB.showLog(TAG, "Exception::" + e);
					}
					theActivity.enableSensor();
				} else {
					theActivity.showMesageSessionExpired();
				}

			} else {
				theActivity
						.onShowMessage(
								"",
								"System encountered error. Please try again later. If you continue to encounter this error, please contact "
										+ " our Helpdesk at "
										+ "60000000"
										+ " or helpdesk@support.example for assistance.");
				disableAction();
				theActivity.enableSensor();
			}

		}
	}

	/**
	 * true greys out and disables Edit/Done, and false enables it with the done background. It is
	 * used for the empty single-pane case and when adding.
	 */
	public void handleNoParent(boolean disabled){
		if(disabled){
			btnParentEditDone.setBackgroundResource(R.drawable.edit_disable_bg);
		}else{
			btnParentEditDone.setBackgroundResource(R.drawable.btn_done);
		}
		btnParentEditDone.setEnabled(!disabled);
	}
	
	/**
	 * Always starts a new list, so a JSON error partway through the array keeps the rules read so
	 * far and drops the rest. Every key is required, because getString and getBoolean throw when a
	 * key is missing.
	 */
	private void buildRules(JSONArray jaRules) {
		listRules = new ArrayList<OIBRule>();
		try {
			for (int i = 0; i < jaRules.length(); i++) {
				JSONObject joRule = jaRules.getJSONObject(i);
				OIBRule mRule = new OIBRule();
				mRule.setRuleId(joRule.getString("ruleId"));
				mRule.setRuleName(joRule.getString("ruleName"));
				mRule.setMoveToFolderId(joRule.getString("moveToFolderId"));
				mRule.setSearchString(joRule.getString("searchString"));
				mRule.setAllFlag(joRule.getBoolean("allFlag"));

				listRules.add(mRule);

			}
			OIB.showLog("Size::" + listRules.size());
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
		}

	}

	/**
	 * Makes the given list listRules, binds it to a new adapter and sets the click handler. It
	 * then updates the right pane or the Edit/Done button. A null list only sets listRules to
	 * null.
	 */
	public void fillListView(ArrayList<OIBRule> listRules) {

		this.listRules = listRules;
		if (listRules != null) {
			// A selection past the end, or none (-1, left by an empty list), moves to the last row.
			// For example, size 3 with position 5 becomes 2. An empty list with position 0 gives -1.
			if(currentSelectedPosition >= listRules.size() || currentSelectedPosition < 0){
				currentSelectedPosition = listRules.size()-1;
			}
			// A new adapter is built on every call, so rulesAdapter always wraps the current list.
			rulesAdapter = new RulesArrayAdapter(this.theActivity, listRules);
			lvRules.setAdapter(rulesAdapter);
			lvRules.setTextFilterEnabled(true);
			lvRules.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View v,
						int position, long arg3) {
					// During an add, only the new last row responds, and only in the single-pane
					// layout. Other rows are ignored until the add ends.
					if (addNewState&& position == listRules.size() - 1
							&& !isRightPanelAvailable) {
						// User Clicked on Newly added record in the
						// case of the Single pane
						OIB.showLog("Clicked");
						currentSelectedPosition = position;
						rulesAdapter.notifyDataSetChanged();
						mRulesSelectedCallback.onRightSetContent(
								listRules.get(currentSelectedPosition), true,
								isEditState, currentSelectedPosition);
					} else if (!addNewState) {
						currentSelectedPosition = position;
						rulesAdapter.notifyDataSetChanged();
						mRulesSelectedCallback.onRightSetContent(
								listRules.get(currentSelectedPosition), false,
								isEditState, currentSelectedPosition);
					}

				}
			});
			// Re-enables Edit/Done. The empty single-pane case below disables it again.
			handleNoParent(false);
			lvRules.invalidate();
			OIB.showLog("isRightPanelAvailable::::" + isRightPanelAvailable);
			// The selected rule is sent with addNewState, so a restored pending rule opens as a
			// new one.
			if (listRules.size() > 0
					&& (isRightPanelAvailable || isSecondPanelUpdateRequired)) {
				// isSecondPanelUpdateRequired forces the right pane update
				// even when the right panel is not shown.
				mRulesSelectedCallback.onRightSetContent(
						listRules.get(currentSelectedPosition), addNewState,
						isEditState, currentSelectedPosition);
				OIB.showLog("1 onRightSetContent Called");
			} else if (listRules.size() == 0 && isRightPanelAvailable) {
				mRulesSelectedCallback.onRightSetContent(null, false,
						isEditState, currentSelectedPosition);
				OIB.showLog("2 onRightSetContent Called");
			} else if (listRules.size() <= 0 && !isRightPanelAvailable) {
				handleNoParent(true);
			}

			// The forced update happens once, and later calls fall back to the right pane check.
			isSecondPanelUpdateRequired = false;
		}
	}

	/**
	 * Inflates a fresh row for every position without reusing convertView, and highlights the row
	 * whose position equals currentSelectedPosition. Calling notifyDataSetChanged after that index
	 * changes redraws the highlight.
	 */
	class RulesArrayAdapter extends ArrayAdapter<OIBRule> {
		private final ArrayList<OIBRule> adapterRules;

		public class ViewHolder {
			public TextView txtRuleName ;
		}
		public RulesArrayAdapter(Context context, ArrayList<OIBRule> rules) {
			super(context, 0, rules);
			this.adapterRules = rules;
			OIB.showLog("StandardArrayAdapter Called");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.rule_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.txtRuleName = (TextView) view.findViewById(R.id.txtRuleName);
			if (position == currentSelectedPosition) {
				RelativeLayout rlRuleItem = (RelativeLayout) view
						.findViewById(R.id.rlRuleItem);
				rlRuleItem.setBackgroundResource(R.drawable.list_item_select);
			}
			view.setTag(holder);
			OIBRule theRule = adapterRules.get(position);
			holder.txtRuleName.setText(theRule.getRuleName());
			return view;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// These keys match the ones onStart reads back. A pending blank rule is saved inside the
		// list together with addNewState.
		outState.putSerializable("listRules", listRules);
		outState.putBoolean("isEditState", isEditState);
		outState.putBoolean("addNewState", addNewState);
		outState.putBoolean("isSecondPanelUpdateRequired",
				isSecondPanelUpdateRequired);
		outState.putInt("currentSelectedPosition", currentSelectedPosition);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Cancel passes reason 0, so reverting an edit also reloads the original data in the right
	 * pane.
	 */
	View.OnClickListener listnerCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			revertChanges(0);
		}
	};
	/**
	 * Order matters. setAddNewState(true) enters edit state before addEmptyRule passes isEditState
	 * to the right pane. handleNoParent(false) then re-enables Edit/Done in case an empty list had
	 * disabled it.
	 */
	View.OnClickListener listnerAddRule = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setAddNewState(true);
			addEmptyRule();
			handleNoParent(false);
		}
	};

}

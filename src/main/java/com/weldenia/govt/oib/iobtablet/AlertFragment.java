/*
 * Drives the left pane of the alert settings screen: a list of alert categories, an Edit/Done
 * button with Cancel, and a line saying where email alerts go. On start it either restores its
 * alerts from the saved bundle or fetches the alert list JSON on a background task. buildAlertList
 * turns that JSON into one OIBAlert per category, and fillListView shows them and pushes the
 * selected one to the host's right pane through OnLeftActionListener. The edit methods change the
 * shown alerts in place. On Done, buildAlertChanges compares them with a fresh parse of the kept
 * original JSON and UpdateAlertTask sends only what differs. Cancel rebuilds everything from that
 * original JSON.
 */
package com.weldenia.govt.oib.iobtablet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldenia.govt.oib.alert.OIBActivityAlertAndForward;
import com.weldenia.govt.oib.data.OIBAlert;
import com.weldenia.govt.oib.data.OIBAlertList;
import com.weldenia.govt.oib.data.OIBSenderSubscription;
import com.weldenia.govt.oib.data.OIBSubscription;
import com.weldenia.govt.oib.dialogs.ConfirmationDialogFragment;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unqualified constants such as SYSTEM_INTERNAL_ERROR resolve through the OIBConstants interface,
 * since nothing else in scope declares them.
 */
public class AlertFragment extends Fragment implements OIBConstants {
	private static final String TAG = "AlertFragment";
	
	/**
	 * Passed as the type to onShowMessage after a successful update; the failure calls pass an
	 * empty string, so the host can tell the two apart.
	 */
	public static final String ACTION_SUCCESS_UPDATE_ALERT_TASK = "ACTION_SUCCESS_UPDATE_ALERT_TASK"; 
	
	/**
	 * Status values written into subscriptions when toggled; isAllSubscribedInAllSenders tests for
	 * the literal "U", and getSubscriptionChanges compares statuses ignoring case.
	 */
	static final String SUBSCRIBED_CHAR = "S";
	static final String UNSUBSCRIBED_CHAR = "U";
	
	ListView lvAlertsTypes;
	String[] topOptions = new String[] {
			"New Letters", 
			"Unread Letters",
			"Auto-forward Letters", };
	
	/**
	 * Set in onAttach; it shows messages and runs the sensor and orientation locks around each
	 * request.
	 */
	OIBActivityAlertAndForward theActivity;
	/**
	 * Read from the "jsession" argument and passed to both server calls.
	 */
	String  jSession;
	TextView txtLeftPaneTitle;
	
	/**
	 * Kept from onActivityCreated because onStart, which does the restoring, gets no bundle of its
	 * own.
	 */
	Bundle savedInstanceState;
	
	Button btnParentEditDone;
	/**
	 * These three values serve as list row positions, as indexes into listAlert and into
	 * getOrigialListAlert's result, as alertTypeId values, and as the switch keys in
	 * buildAlertList.
	 */
	public static final int ALERT_NEW = 0;
	public static final int ALERT_UNREAD = 1;
	public static final int AUTO_FWD_NEW = 2;
	
	TextView txtAlertInfo;
	boolean alertOn = false;
	
	/**
	 * Changed only through setEditState, and sent with every onRightSetContent call so the right
	 * pane matches.
	 */
	boolean isEditState = false;
	/**
	 * True when the activity layout contains right_pane; it decides whether Edit shows here and
	 * whether fillListView pushes content at once.
	 */
	boolean isRightPanelAvailable = false;
	
	/**
	 * Rebuilt from JSON on each load and on Cancel; between those, the edit methods mutate them in
	 * place through listAlert.
	 */
	OIBAlert alertNewLetters;
	OIBAlert alertUnreadLetters;
	OIBAlert alertAutoFwdLetters;
	
	GetListAlertAndForwardTask taskAlertAndForward;
	UpdateAlertTask taskUpdateAlert;
	
	/**
	 * Fresh aggregate of the all-enabled flags and alertOn, made by each fillListView and handed
	 * to the right pane.
	 */
	OIBAlertList curreAlertList;
	
	/**
	 * Holds the same objects as alertNewLetters and alertUnreadLetters, so an edit made through
	 * either reference is seen by both.
	 */
	ArrayList<OIBAlert> listAlert;
	
	AlertArrayAdapter alertAdapter;
	
	/**
	 * Index into listAlert and the highlighted row; starts at 0 and is restored from the bundle.
	 */
	int currentSelectedPosition;
	
	// Container Activity must implement this interface
	public interface OnLeftActionListener {
		/**
		 * Asks the host to show an alert in the right pane along with the edit flag, the selected
		 * row and the aggregate flags.
		 */
		public void onRightSetContent(OIBAlert alert, boolean isEditState, int currentSelectedPosition, OIBAlertList alertList);
		public void onRightSetEditState(boolean isEditState);
		/**
		 * type is ACTION_SUCCESS_UPDATE_ALERT_TASK after a successful update and empty otherwise.
		 */
		public void onShowMessage(String title, String message, String type);
	}
	
	ImageView btnMenu;
	JSONObject session;
	OnLeftActionListener mLeftActionClickListener;
	
	/**
	 * String form of originalAlertList, kept so it can go into the saved bundle and be parsed back
	 * in onStart.
	 */
	String strJaAlertList;
	/**
	 * Baseline used by Cancel and by the change comparison; nothing here edits it. While it is
	 * still empty, buildAlertList on it fails at the first getBoolean and returns an alert with no
	 * fields read.
	 */
	JSONObject originalAlertList = new JSONObject();
	
	boolean allAutoFwdEnabled = false;
	boolean allIncomingEnabled = false;
	boolean allUnreadEnabled = false;
	
	Button btnCancel;
	RelativeLayout rlFullContent;
	/**
	 * Handed to Utils.hideDialog by both tasks and by onSaveInstanceState.
	 */
	private final Handler mHandler = new Handler();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not OIBActivityAlertAndForward, before
		// the listener check below runs.
		theActivity = (OIBActivityAlertAndForward) activity;
		
		// This makes sure that the container activity has implements
		// the callback interface. If not, it throws an exception
		try {
			// The same host object under the listener type; the rethrow adds the host's name to
			// the message.
			mLeftActionClickListener = (OnLeftActionListener) theActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(theActivity.toString()
					+ " must implement mContentItemSelectedCallback");
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.alert_fragment, container, false);
		btnMenu = (ImageView) v.findViewById(R.id.imgMenu);
		rlFullContent = (RelativeLayout) v.findViewById(R.id.rlFullContent);
		// Setting any listener makes the container clickable, so taps on blank areas are consumed
		// here rather than reaching views beneath it.
		rlFullContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				theActivity.toggle();
			}
		});

		btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				revertBackChanges();
			}
		});
		
		btnParentEditDone = (Button) v.findViewById(R.id.btnParentEditDone);
		btnParentEditDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One button serves as both Edit and Done; handleOnClickEditStateAction picks the
				// action from isEditState.
				handleOnClickEditStateAction();
			}
		});

		txtLeftPaneTitle = (TextView) v.findViewById(R.id.txtLeftPaneTitle);
		txtLeftPaneTitle.setText("Alert");
		
		txtAlertInfo = (TextView) v.findViewById(R.id.txtAlertDescription);
		try {
			// Shown if profileJObj is null or has no readable email entry.
			String userEmail = "user@mail.example";
			try {
				if (theActivity.profileJObj != null) {
					userEmail = theActivity.profileJObj.getString("email");
				}
			} catch (JSONException e1) {
				OIB.showLog(TAG, "Exception::" + e1);
			}
			String strPart1 = "Email alerts will be sent to ";
			String strPart2 = " for new letters received in OneInbox and letters in which are still unread 7 days after receipt.";
			SpannableString spanString = new SpannableString(strPart1 + userEmail + strPart2);
			// The bold span covers exactly the email. Its start is the length of the first part,
			// 29 characters, and its end is start plus the email length, so a 10-character email
			// is bold from 29 to 39.
			spanString.setSpan(new StyleSpan(Typeface.BOLD), strPart1.length(), strPart1.length() + userEmail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtAlertInfo.setText(spanString);
		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
		lvAlertsTypes = (ListView) v.findViewById(R.id.list_alert_top_options);
		
		return v;
	}
	
	/**
	 * Rebuilds the alerts from originalAlertList, which also refreshes the right pane in two-pane
	 * mode, then leaves edit state. setEditState always calls enableAction, so the button ends up
	 * enabled whatever fillListView decided.
	 */
	public void revertBackChanges() {
		reloadOriginal();
		setEditState(false);
		mLeftActionClickListener.onRightSetEditState(false);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the pane mode follows the current layout.
		if (getActivity().findViewById(R.id.right_pane) != null) {
			isRightPanelAvailable = true;
		} else {
			isRightPanelAvailable = false;
		}
		if (isRightPanelAvailable) {
			// INVISIBLE keeps the button's space in the layout while hiding it in two-pane mode.
			btnParentEditDone.setVisibility(View.INVISIBLE);
		} else {
			btnParentEditDone.setVisibility(View.VISIBLE);
		}
		
		/* Getting session from bundle and initializing objects */
		Bundle args = getArguments();
		if (args != null) {
			try {
				// A missing "session" value parses from an empty string, which throws
				// JSONException; it is only logged, and jsession is then not read because that
				// line comes after.
				session = new JSONObject(args.getString("session", ""));
				jSession = args.getString("jsession", "");
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
		}
		// The restore path takes the alerts and edit state from the bundle and makes no network
		// call. Any exception, such as a missing alert list string, falls back to a fresh load.
		if (savedInstanceState != null) {
			try {
				strJaAlertList = savedInstanceState.getString("strJaAlertList");
				originalAlertList = new JSONObject(strJaAlertList);
				
				alertNewLetters = (OIBAlert) savedInstanceState.getSerializable("alertNewLetters");
				alertUnreadLetters = (OIBAlert) savedInstanceState.getSerializable("alertUnreadLetters");
				alertAutoFwdLetters = (OIBAlert) savedInstanceState.getSerializable("alertAutoFwdLetters");
				// Applied before fillListView so the right pane receives the restored edit flag.
				setEditState(savedInstanceState.getBoolean("isEditState"));
				// Must be set before fillListView, which pushes
				// listAlert.get(currentSelectedPosition) to the right pane.
				currentSelectedPosition = savedInstanceState.getInt("currentSelectedPosition");
				fillListView();
			} catch (Exception e) {
				OIB.showLog(TAG, "Exception::" + e);
				loadAllData();
			}
		} else {
			loadAllData();
		}
	}
	
	/**
	 * Requires all three alert fields to be non-null, since each one's isAllEnabled is read below.
	 */
	public void fillListView() {
		curreAlertList = new OIBAlertList();
		
		// Only the new and unread alerts go into listAlert, so the adapter shows two rows and a
		// click gives position 0 or 1.
		listAlert = new ArrayList<OIBAlert>();
		listAlert.add(alertNewLetters);
		listAlert.add(alertUnreadLetters);

		curreAlertList.setAllAutoFwdEnabled(alertAutoFwdLetters.isAllEnabled());
		curreAlertList.setAllIncomingEnabled(alertNewLetters.isAllEnabled());
		curreAlertList.setAllUnreadEnabled(alertUnreadLetters.isAllEnabled());
		
		// Every alert built from one JSON reads alertOn from the same top-level key, so taking it
		// from the unread alert matches the others.
		curreAlertList.setAlertOn(alertUnreadLetters.isAlertOn());

		curreAlertList.setOibAlerts(listAlert);
		
		alertAdapter = new AlertArrayAdapter(theActivity, listAlert);
		lvAlertsTypes.setAdapter(alertAdapter);
		lvAlertsTypes.setTextFilterEnabled(true);
		// Records the tapped row, redraws the highlight and pushes the matching alert to the right
		// pane.
		lvAlertsTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				currentSelectedPosition = arg2;
				// Makes getView run again so the select background moves to the new row.
				alertAdapter.notifyDataSetChanged();
				
				if (arg2 == ALERT_NEW) {
					mLeftActionClickListener.onRightSetContent(alertNewLetters, isEditState, arg2, curreAlertList);
				} else if (arg2 == ALERT_UNREAD) {
					mLeftActionClickListener.onRightSetContent(alertUnreadLetters, isEditState, arg2, curreAlertList);
				} else if (arg2 == AUTO_FWD_NEW) {
					// In edit mode the auto-forward category asks for confirmation first;
					// onAutoAlertNegativeAction covers the refusal.
					if (isEditState) {
						showAutoForwrdAlert();
					} else {
						mLeftActionClickListener.onRightSetContent(alertAutoFwdLetters, isEditState, arg2, curreAlertList);
					}
				}
			}
		});
		
		alertAdapter.notifyDataSetChanged();
		
		// Two-pane layouts show the selection at once; single-pane layouts wait for a tap.
		if (listAlert != null && listAlert.size() > 0 && isRightPanelAvailable) {
			mLeftActionClickListener.onRightSetContent(listAlert.get(currentSelectedPosition), isEditState, currentSelectedPosition, curreAlertList);
		}
		// Edit/Done stays disabled unless all three alerts have at least one sender. For example,
		// if new has 2 senders and unread has 0, the button is disabled.
		if (alertNewLetters.getSenders() != null && alertNewLetters.getSenders().size() > 0 &&
				alertUnreadLetters.getSenders() != null && alertUnreadLetters.getSenders().size() > 0 &&
				alertAutoFwdLetters.getSenders() != null && alertAutoFwdLetters.getSenders().size() > 0) {
			// OK
		} else {
			disableAction();
		}
	}
	
	/**
	 * On Done, edit state is left before the request is built. The selected alert decides alertOn
	 * and the no-senders case in buildUpdateAlertJSONRequest.
	 */
	public void handleOnClickEditStateAction() {
		if (isEditState) {
			OIB.showLog("Done Clicked");
			mLeftActionClickListener.onRightSetEditState(false);
			setEditState(false);
			updateAlertChanges(listAlert.get(currentSelectedPosition));
		} else {
			mLeftActionClickListener.onRightSetEditState(true);
			setEditState(true);
		}
	}

	public void setEditState(boolean isEditState) {
		// Every entry to or exit from edit mode re-enables the button, even if fillListView
		// disabled it.
		enableAction();
		this.isEditState = isEditState;
		if (isEditState) {
			btnCancel.setVisibility(View.VISIBLE);
			// While editing, the menu icon gives way to Cancel and the button reads Done.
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
	
	/**
	 * Master switch for the selected category. It sets the alert-level flags, the matching
	 * aggregate flag in curreAlertList, then each sender's forSenderLevel and each subscription's
	 * status. Any position other than 0 or 1 updates the auto-forward flag.
	 */
	public void setAllCurrentAlertType(boolean isSelected) {
		OIB.showLog("setAllCurrentAlertType called ");
		listAlert.get(currentSelectedPosition).setAllEnabled(isSelected);
		if (isSelected) {
			listAlert.get(currentSelectedPosition).setAllTypeSwitchedOff(false);
			listAlert.get(currentSelectedPosition).setAllTypeSwitchedOn(true);
		} else {
			listAlert.get(currentSelectedPosition).setAllTypeSwitchedOff(true);
			listAlert.get(currentSelectedPosition).setAllTypeSwitchedOn(false);
		}
		
		if (currentSelectedPosition == ALERT_NEW) {
			curreAlertList.setAllIncomingEnabled(isSelected);
		} else if (currentSelectedPosition == ALERT_UNREAD) {
			curreAlertList.setAllUnreadEnabled(isSelected);
		} else {
			curreAlertList.setAllAutoFwdEnabled(isSelected);
		}
		
		// With no sender list, only the flags above change and the error message is shown instead
		// of refreshing the pane.
		if (listAlert.get(currentSelectedPosition).getSenders() != null) {
			for (int i = 0; i < listAlert.get(currentSelectedPosition).getSenders().size(); i++) {
				listAlert.get(currentSelectedPosition).getSenders().get(i).setForSenderLevel(isSelected);
				for (int j = 0; j < listAlert.get(currentSelectedPosition).getSenders().get(i).getSubscriptions().size(); j++) {
					if (isSelected) {
						listAlert.get(currentSelectedPosition).getSenders().get(i).getSubscriptions().get(j).setStatus(SUBSCRIBED_CHAR);
					} else {
						listAlert.get(currentSelectedPosition).getSenders().get(i).getSubscriptions().get(j).setStatus(UNSUBSCRIBED_CHAR);
					}
				}
			}
			// Redraws the right pane from the model that was just changed.
			mLeftActionClickListener.onRightSetContent(listAlert.get(currentSelectedPosition), isEditState, currentSelectedPosition, curreAlertList);
		} else {
			OIB.showFilteredLog(TAG, "Coming inside n/w error ----------3333------");
			theActivity.showMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
		}
	}
	
	/**
	 * Toggles one whole sender of the selected category. senderPosition must lie within the sender
	 * list, or get throws IndexOutOfBoundsException.
	 */
	public void setAllCurrentSender(int senderPosition, boolean isSelected) {
		// Clearing the all-off flag makes buildUpdateAlertJSONRequest send this category's senders
		// instead of leaving them out.
		listAlert.get(currentSelectedPosition).setAllTypeSwitchedOff(false);
		
		listAlert.get(currentSelectedPosition).getSenders().get(senderPosition).setForSenderLevel(isSelected);
		for (int j = 0; j < listAlert.get(currentSelectedPosition).getSenders().get(senderPosition).getSubscriptions().size(); j++) {
			if (isSelected) {
				listAlert.get(currentSelectedPosition).getSenders().get(senderPosition).getSubscriptions().get(j).setStatus(SUBSCRIBED_CHAR);
			} else {
				listAlert.get(currentSelectedPosition).getSenders().get(senderPosition).getSubscriptions().get(j).setStatus(UNSUBSCRIBED_CHAR);
			}
		}
		mLeftActionClickListener.onRightSetContent(listAlert.get(currentSelectedPosition), isEditState, currentSelectedPosition, curreAlertList);
		OIB.showLog("listAlert Size2::" + listAlert.get(0).getSenders().size());
	}
	
	public void setCurrentSubcriptionLevel(int senderPosition, int subscriptionPosition, boolean isSelected) {
		// Clearing the all-off flag makes buildUpdateAlertJSONRequest send this category's senders
		// instead of leaving them out.
		listAlert.get(currentSelectedPosition).setAllTypeSwitchedOff(false);
		
		// A single subscription change takes the sender out of sender level. If the original had
		// forSenderLevel true, getSubscriptionChanges then sends the whole sender.
		listAlert.get(currentSelectedPosition).getSenders().get(senderPosition).setForSenderLevel(false);
		if (isSelected) {
			listAlert.get(currentSelectedPosition).getSenders().get(senderPosition).getSubscriptions().get(subscriptionPosition).setStatus(SUBSCRIBED_CHAR);
		} else {
			listAlert.get(currentSelectedPosition).getSenders().get(senderPosition).getSubscriptions().get(subscriptionPosition).setStatus(UNSUBSCRIBED_CHAR);
		}
		
		mLeftActionClickListener.onRightSetContent(listAlert.get(currentSelectedPosition), isEditState, currentSelectedPosition, curreAlertList);
	}
	
	/**
	 * Needs session to have been parsed in onStart. When offline it shows a message and disables
	 * Edit instead of fetching.
	 */
	public void loadAllData() {
		try {
			JSONObject reqObj = new JSONObject();
			reqObj.put("sessionId", session.get("sessionId"));
			/* Device check */
			if (Utils.isNetworkAvailable(theActivity)) {
				taskAlertAndForward = new GetListAlertAndForwardTask();
				// The response is handled in onPostExecute on the UI thread.
				taskAlertAndForward.execute(reqObj);
			} else {
				theActivity.showMessage("", "You are not connected to the internet. Please try again.");
				disableAction();
			}
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
	}
	
	private class GetListAlertAndForwardTask extends AsyncTask<JSONObject, Void, String> {
		/**
		 * Set by onSaveInstanceState; onPostExecute then skips handling the result but still hides
		 * the dialog and releases orientation.
		 */
		boolean isInterruped = false;
		
		public void setIsInterrupted() {
			this.isInterruped = true;
		}
		
		protected String doInBackground(JSONObject... params) {
			// Runs on a worker thread and returns the raw response text; onPostExecute treats null
			// or SYSTEM_INTERNAL_ERROR as failure.
			return OIBClients.getAlertAndAutofwdList(jSession, params[0]);
		}

		protected void onPreExecute() {
			// The sensor and orientation locks taken here are released at the end of
			// onPostExecute.
			theActivity.disableSensor();
			theActivity.lockOrientation();
			super.onPreExecute();
			Utils.showDialog(getActivity());
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is hidden before the interrupted check, so it goes away in every case.
			Utils.hideDialog(mHandler, getActivity());
			if (!this.isInterruped) {
				try {
					if (result != null && !SYSTEM_INTERNAL_ERROR.equals(result)) {
						if (!OIBClients.isSessionExpired(result)) {
							JSONObject joResult = new JSONObject(result);
							// A resultCode of "0" means success; anything else shows the error and
							// disables Edit.
							if (joResult.getString("resultCode").equalsIgnoreCase("0")) {
								JSONObject jaAlertList = joResult.getJSONObject("alertList");
								strJaAlertList = jaAlertList.toString();
								// Each successful load replaces the baseline that Cancel and the
								// change comparison use.
								originalAlertList = jaAlertList;
								
								alertNewLetters = buildAlertList(jaAlertList, ALERT_NEW);
								alertUnreadLetters = buildAlertList(jaAlertList, ALERT_UNREAD);
								alertAutoFwdLetters = buildAlertList(jaAlertList, AUTO_FWD_NEW);
								fillListView();
							} else {
								OIB.showFilteredLog(TAG, "Coming inside n/w error ----------222------");
								theActivity.showMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
								disableAction();
							}
							theActivity.enableSensor();
						} else {
							theActivity.showMesageSessionExpired();
						}
					} else {
						theActivity.showMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
						disableAction();
						theActivity.enableSensor();
					}
				} catch (JSONException e) {
					OIB.showLog(TAG, "Exception::" + e);
				}
			}
			// Runs on every path, including interrupted results and JSON failures.
			theActivity.releaseOrientation();
		}
	}
	
	/**
	 * Discards in-memory edits by rebuilding all three alerts from the baseline and redrawing the
	 * list.
	 */
	public void reloadOriginal() {
		alertNewLetters = buildAlertList(originalAlertList, ALERT_NEW);
		alertUnreadLetters = buildAlertList(originalAlertList, ALERT_UNREAD);
		alertAutoFwdLetters = buildAlertList(originalAlertList, AUTO_FWD_NEW);
		fillListView();
	}
	
	/**
	 * Builds fresh objects from originalAlertList on every call. Comparisons are therefore not
	 * affected by edits to listAlert.
	 */
	public ArrayList<OIBAlert> getOrigialListAlert() {
		// Entry order matches listAlert, new at 0 and unread at 1, which buildAlertChanges relies
		// on when pairing by index.
		ArrayList<OIBAlert> originalAlert = new ArrayList<OIBAlert>();
		originalAlert.add(buildAlertList(originalAlertList, ALERT_NEW));
		originalAlert.add(buildAlertList(originalAlertList, ALERT_UNREAD));
		originalAlert.add(buildAlertList(originalAlertList, AUTO_FWD_NEW));
		return originalAlert;
	}
	
	/**
	 * The switch maps the id to a type string that both labels the alert and selects entries in
	 * the "alerts" array. On any JSONException, such as a missing key, the partly filled alert is
	 * returned. For example, JSON without "alerts" yields an alert with alertOn and the
	 * all-enabled flag set but no sender list assigned.
	 */
	public OIBAlert buildAlertList(JSONObject jaAlertList, int alertType) {
		String type = "";
		switch (alertType) {
		case ALERT_NEW:
			type = "ALERT_NEW";
			break;
		case ALERT_UNREAD:
			type = "ALERT_UNREAD";
			break;
		case AUTO_FWD_NEW:
			type = "AUTO_FWD_NEW";
			break;
		default:
			break;
		}
		OIBAlert theAlert = null; 
		try {
			theAlert = new OIBAlert();
			// alertOn is a top-level key, so every category gets the same value.
			theAlert.setAlertOn(jaAlertList.getBoolean("alertOn"));
			if (alertType == ALERT_NEW) {
				theAlert.setAllEnabled(jaAlertList.getBoolean("allIncomingEnabled"));
			} else if (alertType == ALERT_UNREAD) {
				theAlert.setAllEnabled(jaAlertList.getBoolean("allUnreadEnabled"));
			} else if (alertType == AUTO_FWD_NEW) {
				theAlert.setAllEnabled(jaAlertList.getBoolean("allAutoFwdEnabled"));
			}
			
			theAlert.setAlertType(type);
			theAlert.setAlertTypeId(alertType);
			
			JSONArray jaAlerts = jaAlertList.getJSONArray("alerts");
			ArrayList<OIBSenderSubscription> arraySenderSubscriptions = new ArrayList<OIBSenderSubscription>();
			for (int i = 0; i < jaAlerts.length(); i++) {
				JSONObject joAlert = jaAlerts.getJSONObject(i);
				// Several entries with the same type merge into one sender list, in array order.
				if (joAlert.getString("alertType").equalsIgnoreCase(type)) {
					JSONArray jaSenderSubscriptions = joAlert.getJSONArray("senders");
					for (int j = 0; j < jaSenderSubscriptions.length(); j++) {
						JSONObject theJoSenderSubs = jaSenderSubscriptions.getJSONObject(j);
						
						OIBSenderSubscription theSenderSubs = new OIBSenderSubscription();
						theSenderSubs.setSenderCode(theJoSenderSubs.getString("senderCode"));
						theSenderSubs.setSenderName(theJoSenderSubs.getString("senderName"));
						theSenderSubs.setNewSender(theJoSenderSubs.getBoolean("newSender"));
						theSenderSubs.setForSenderLevel(theJoSenderSubs.getBoolean("forSenderLevel"));
						
						JSONArray jaSubs = theJoSenderSubs.getJSONArray("subscriptions");
						ArrayList<OIBSubscription> arraySubscription = new ArrayList<OIBSubscription>(); 
						// Subscription order follows the JSON array; getSubscriptionChanges pairs
						// current and original subscriptions by this index.
						for (int k = 0; k < jaSubs.length(); k++) {
							JSONObject joSub = jaSubs.getJSONObject(k);
							OIBSubscription theSubs = new OIBSubscription();
							theSubs.setSubscriptionId(joSub.getString("subscriptionId"));
							theSubs.setStatus(joSub.getString("status"));
							theSubs.setSenderCode(joSub.getString("senderCode"));
							theSubs.setCorrespondenceListId(joSub.getString("correspondenceListId"));
							theSubs.setCorrespondenceName(joSub.getString("correspondenceName"));
							theSubs.setHasSubscribed(joSub.getBoolean("hasSubscribed"));
							theSubs.setRetentionPeriod(joSub.getString("retentionPeriod"));
							theSubs.setUniqueCorrespIdentifier(joSub.getString("uniqueCorrespIdentifier"));
							theSubs.setSenderResponseStatus(joSub.getString("senderResponseStatus"));
							theSubs.setSubject(joSub.getString("subject"));
							theSubs.setAdditionalComment(joSub.getString("additionalComment"));
							theSubs.setRuleId(joSub.getString("ruleId"));
							theSubs.setRuleName(joSub.getString("ruleName"));
							theSubs.setNewCorrespondence(joSub.getBoolean("newCorrespondence"));
							theSubs.setSubscriptionDate(joSub.getString("subscriptionDate"));
							theSubs.setEffectiveDate(joSub.getString("effectiveDate"));
							arraySubscription.add(theSubs);
						}
						theSenderSubs.setSubscriptions(arraySubscription);
						arraySenderSubscriptions.add(theSenderSubs);
					}
				}
			}
			theAlert.setSenders(arraySenderSubscriptions);
			return theAlert;
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
		return theAlert;
	}
	
	protected void showMessage(String title, String message, int purpose) {
		AlertDialog.Builder builder = new AlertDialog.Builder(theActivity);
		builder.setTitle(title);
		// Not cancelable, so only OK closes the dialog.
		builder.setMessage(message).setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void showAutoForwrdAlert() {
		// The dialog reports the user's choice outside this method; the empty tag means it is not
		// looked up by tag here.
		ConfirmationDialogFragment newFragment = ConfirmationDialogFragment.newInstance(
				"Warning", "Please note that forwarded letters are not password protected or encrypted. By selecting YES, you agree to be bound by the terms for forwarding letters from OneInbox.", 
				0, "No", "Yes");
		newFragment.show(getFragmentManager(), "");
	}
	
	public void onAutoAlertNegativeAction() {
		// Re-shows the unchanged auto-forward alert in the right pane.
		mLeftActionClickListener.onRightSetContent(alertAutoFwdLetters, isEditState, currentSelectedPosition, curreAlertList);
	}
	
	/**
	 * Each alert added here is a copy holding only the changed senders and subscriptions, which
	 * getSubscriptionChanges also copies. The listAlert entries keep their full lists.
	 */
	public ArrayList<OIBAlert> buildAlertChanges() {
		ArrayList<OIBAlert> listChangedAlert = new ArrayList<OIBAlert>();
		
		// The same list as the field, not a copy, so the edits made in place are what get
		// compared.
		ArrayList<OIBAlert> currentListAlert = listAlert;
		// A fresh parse of the baseline, so the comparison ignores the in-place edits.
		ArrayList<OIBAlert> originalListAlert = getOrigialListAlert();
		
		// Loops over listAlert's size and pairs each entry by index with the original of the same
		// category.
		for (int i = 0; i < currentListAlert.size(); i++) {
			ArrayList<OIBSenderSubscription> listChangedSubscription = getSubscriptionChanges(currentListAlert.get(i).getSenders(), originalListAlert.get(i).getSenders());
			OIB.showLog(currentListAlert.get(i).getAlertType() + "::" + listChangedSubscription.size());
			if (listChangedSubscription.size() > 0) {
				// A copy carries the changed senders, so the shown alert keeps all of them.
				OIBAlert theAlert = new OIBAlert();
				theAlert.setAlertTypeId(currentListAlert.get(i).getAlertTypeId());
				theAlert.setAlertType(currentListAlert.get(i).getAlertType());
				// Copied so buildUpdateAlertJSONRequest can leave the senders out for a category
				// that was switched all off.
				theAlert.setAllTypeSwitchedOff(currentListAlert.get(i).isAllTypeSwitchedOff());
				theAlert.setSenders(listChangedSubscription);
				listChangedAlert.add(theAlert);
			}
		}
		OIB.showLog("listChangedAlert SiZE::" + listChangedAlert.size());
		return listChangedAlert;
	}
	
	/**
	 * Pairs senders and subscriptions by index. Both lists must come from the same alert list JSON
	 * through buildAlertList, so their lengths and order match. If forSenderLevel differs, the
	 * whole sender goes in with every subscription. Otherwise only subscriptions whose status
	 * differs, ignoring case, are kept. For example, a sender with 3 subscriptions where one went
	 * from S to U yields a copy of that sender with 1 subscription.
	 */
	public ArrayList<OIBSenderSubscription> getSubscriptionChanges(ArrayList<OIBSenderSubscription> currentListSubscription, ArrayList<OIBSenderSubscription> originalListSubscriptions) {
		ArrayList<OIBSenderSubscription> listChangedSubscription = new ArrayList<OIBSenderSubscription>(); 
		// The original list must be at least as long as the current one, or get(i) throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < currentListSubscription.size(); i++) {
			OIBSenderSubscription senderSub = currentListSubscription.get(i);
			if (senderSub.isForSenderLevel() == originalListSubscriptions.get(i).isForSenderLevel()) {
				ArrayList<OIBSubscription> subsChanged = new ArrayList<OIBSubscription>();
				for (int j = 0; j < senderSub.getSubscriptions().size(); j++) {
					if (!senderSub.getSubscriptions().get(j).getStatus().equalsIgnoreCase(originalListSubscriptions.get(i).getSubscriptions().get(j).getStatus())) {
						subsChanged.add(senderSub.getSubscriptions().get(j));
					}
				}
				if (subsChanged.size() > 0) {
					OIB.showLog("Subs changed size::" + Integer.toString(subsChanged.size()));
					// A copy carries the changed letters, so the shown sender keeps all of them.
					senderSub = senderSub.clone();
					senderSub.setSubscriptions(subsChanged);
					listChangedSubscription.add(senderSub);
				}
			} else {
				// A forSenderLevel change adds the shown sender object itself, with all of its
				// subscriptions, not a copy.
				listChangedSubscription.add(senderSub);
			}
			
		}
		OIB.showLog("listChangedSubscription::" + Integer.toString(listChangedSubscription.size()));
		return listChangedSubscription;
	}
	
	/**
	 * Returns false on the first status equal to "U" ignoring case, and true otherwise, including
	 * for an empty list. For example, statuses S, S, u give false.
	 */
	public boolean isAllSubscribedInAllSenders(ArrayList<OIBSenderSubscription> listSenders) {
		for(int i=0;i<listSenders.size();i++) {
			for(int j=0;j<listSenders.get(i).getSubscriptions().size();j++) {
				if(listSenders.get(i).getSubscriptions().get(j).getStatus().equalsIgnoreCase("U")) {
					return false;
				}
			}			
		}
		return true;		
	}
	
	public JSONObject buildUpdateAlertJSONRequest(OIBAlert currentSelectedAlert) {
		JSONObject joAlert = null;
		boolean isAllIncomingEnabled = false;
		boolean isAllUnreadEnabled = false;
		boolean isAllAutoFwdEnabled = false;
		// The size guards keep get() in range; with two entries in listAlert, the auto-forward
		// flag stays false.
		if (listAlert.size() > 0) {
			isAllIncomingEnabled = isAllSubscribedInAllSenders(listAlert.get(0).getSenders());
		}
		if (listAlert.size() > 1) {
			isAllUnreadEnabled = isAllSubscribedInAllSenders(listAlert.get(1).getSenders());
		}
		if (listAlert.size() > 2) {
			isAllAutoFwdEnabled = isAllSubscribedInAllSenders(listAlert.get(2).getSenders());
		}
		
		// The alerts this returns are copies holding only the changed senders; listAlert and the
		// flags worked out above keep the full lists.
		ArrayList<OIBAlert> allTypeAlerts = buildAlertChanges();
		joAlert = new JSONObject();
		
		// When nothing changed the result is null. A selected alert with no senders still produces
		// a request, which carries the aggregate flags.
		if (allTypeAlerts.size() > 0 || (currentSelectedAlert.getSenders().size() == 0)/* if user does not have alert subscription */ ) {
			try {
				joAlert.put("alertOn", currentSelectedAlert.isAlertOn());
				// Each changed category gets its all-enabled flag, computed from the full sender
				// lists above.
				for (OIBAlert oibAlert : allTypeAlerts) {
					int t = oibAlert.getAlertTypeId();
					if (t == ALERT_NEW) {
						joAlert.put("allIncomingEnabled", isAllIncomingEnabled);
					} else if (t == ALERT_UNREAD) {
						joAlert.put("allUnreadEnabled", isAllUnreadEnabled);
					} else if (t == AUTO_FWD_NEW) {
						joAlert.put("allAutoFwdEnabled", isAllAutoFwdEnabled);
					}
				}
				
				// With no senders on the selected alert, all three flags come from curreAlertList,
				// overwriting any set just above.
				if (currentSelectedAlert.getSenders().size() == 0) {
					joAlert.put("allIncomingEnabled", curreAlertList.isAllIncomingEnabled());
					joAlert.put("allUnreadEnabled", curreAlertList.isAllUnreadEnabled());
					joAlert.put("allAutoFwdEnabled", curreAlertList.isAllAutoFwdEnabled());
				}
				
				// One entry per changed category, each holding only its changed senders and
				// subscriptions.
				JSONArray jaAllTypeAlerts = new JSONArray();
				
				for (OIBAlert oibAlert : allTypeAlerts) {
					JSONObject joAlertType = new JSONObject();
					joAlertType.put("alertType", oibAlert.getAlertType());
					JSONArray jaSenderSubs = new JSONArray();
					for (int i=0; i<oibAlert.getSenders().size(); i++) {
						OIBSenderSubscription theSenderSub = oibAlert.getSenders().get(i);
						JSONObject joSenderSubs = new JSONObject();
						joSenderSubs.put("senderCode", theSenderSub.getSenderCode());
						joSenderSubs.put("senderName", theSenderSub.getSenderName());
						joSenderSubs.put("newSender", theSenderSub.isNewSender());
						joSenderSubs.put("forSenderLevel", theSenderSub.isForSenderLevel());
						
						JSONArray jaSubs = new JSONArray();
						for (int j=0; j<theSenderSub.getSubscriptions().size(); j++) {
							OIBSubscription theSubs = theSenderSub.getSubscriptions().get(j);
							JSONObject jSub = new JSONObject();
							jSub.put("additionalComment", theSubs.getAdditionalComment());
							jSub.put("correspondenceListId", theSubs.getCorrespondenceListId());
							// With org.json, putting a null value removes the key, so the null
							// fields here are left out of the request; retentionPeriod is always
							// sent as 0.
							jSub.put("correspondenceName", null);
							jSub.put("hasSubscribed", theSubs.isHasSubscribed());
							jSub.put("newCorrespondence", theSubs.isNewCorrespondence());
							jSub.put("effectiveDate", theSubs.getEffectiveDate());
							jSub.put("retentionPeriod", 0);
							jSub.put("ruleId", null);
							jSub.put("ruleName", null);
							jSub.put("senderCode", theSubs.getSenderCode());
							jSub.put("senderResponseStatus", null);
							jSub.put("status", theSubs.getStatus());
							jSub.put("subject", theSubs.getSubject());
							jSub.put("subscriptionDate", theSubs.getSubscriptionDate());
							jSub.put("subscriptionId", theSubs.getSubscriptionId());
							jSub.put("uniqueCorrespIdentifier", theSubs.getUniqueCorrespIdentifier());
							jaSubs.put(jSub);
						}
						
						joSenderSubs.put("subscriptions", jaSubs);
						jaSenderSubs.put(joSenderSubs);
					}
					// When the category was switched all off, the sender array just built is
					// dropped and the "senders" key is left out, since putting null removes it.
					if (oibAlert.isAllTypeSwitchedOff) {
						joAlertType.put("senders", null);
					} else  {
						joAlertType.put("senders", jaSenderSubs);
					}
					OIB.showLog("joAlertType::" + joAlertType.toString());
					jaAllTypeAlerts.put(joAlertType);
				}
				joAlert.put("alerts", jaAllTypeAlerts);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
		} else {
			joAlert = null;
		}
		// Null tells updateAlertChanges there is nothing to send.
		return joAlert;
	}
	
	/**
	 * Builds the diff request, wraps it with the session id and sends it; an empty diff only shows
	 * a "no changes" message.
	 */
	public void updateAlertChanges(OIBAlert alert) {
		try {
			JSONObject joBuildUpdateAlertJSONRequest = buildUpdateAlertJSONRequest(alert);
			if (joBuildUpdateAlertJSONRequest != null) {
				JSONObject reqObj = new JSONObject();
				reqObj.put("alertList", joBuildUpdateAlertJSONRequest);
				reqObj.put("sessionId", session.get("sessionId"));

				OIB.showLog(reqObj.toString());
				/* Device check */
				if (Utils.isNetworkAvailable(theActivity)) {
					taskUpdateAlert = new UpdateAlertTask();
					taskUpdateAlert.execute(reqObj);
				} else {
					theActivity.showMessage("", "You are not connected to the internet. Please try again.");
				}
			} else {
				theActivity.showMessage("", "You did not make any changes to your alert settings.");
			}
		} catch (JSONException e) {
			// Reached if wrapping the request fails, for example when session lacks sessionId.
			OIB.showFilteredLog(TAG, "Coming inside n/w error ----------4444------");
			theActivity.showMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
			OIB.showLog(TAG, "Exception::" + e);
		}
	}
	
	/**
	 * The sensor and orientation locks follow the same pattern as the load task.
	 */
	private class UpdateAlertTask extends AsyncTask<JSONObject, Void, String> {
		boolean isInterruped = false;
		
		public void setIsInterrupted() {
			this.isInterruped = true;
		}
		
		protected String doInBackground(JSONObject... params) {
			return  OIBClients.updateAlertAndForwarding(jSession, params[0]);
		}
		
		protected void onPreExecute() {
			theActivity.disableSensor();
			theActivity.lockOrientation();
			super.onPreExecute();
			Utils.showDialog(getActivity());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Unlike the load task, the dialog is hidden only for a result that was not
			// interrupted; onSaveInstanceState hides it itself for this task.
			if (!this.isInterruped) {
				Utils.hideDialog(mHandler, getActivity());
				if (result != null && !SYSTEM_INTERNAL_ERROR.equals(result)) {
					if (!OIBClients.isSessionExpired(result)) {
						try {
							JSONObject joResult = new JSONObject(result);

							if (joResult.getString("resultCode").equalsIgnoreCase("0")) {
								// The success type lets the host react differently from the
								// failure message.
								mLeftActionClickListener.onShowMessage("Information", "Alert settings updated successfully.", ACTION_SUCCESS_UPDATE_ALERT_TASK);
							} else {
								mLeftActionClickListener.onShowMessage("Warning", "We have failed to upldate alert.", "");
							}
						} catch (JSONException e) {
							OIB.showLog(TAG, "Exception::" + e);
							mLeftActionClickListener.onShowMessage("Warning", "We have failed to upldate alert.", "");
						}
						theActivity.enableSensor();
					} else {
						theActivity.showMesageSessionExpired();
					}
				} else {
					OIB.showFilteredLog(TAG, "Coming inside n/w error ----------5555------");
					theActivity.showMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
					theActivity.enableSensor();
				}
			}
			// Runs on every path, so orientation is always released.
			theActivity.releaseOrientation();
		}
	}
	
	/**
	 * Backed by the listAlert list itself, so notifyDataSetChanged shows in-place edits.
	 */
	private class AlertArrayAdapter extends ArrayAdapter<OIBAlert> {
		private final ArrayList<OIBAlert> adapterAlerts;

		public class ViewHolder {
			public TextView txtAlertName;
		}

		public AlertArrayAdapter(Context context, ArrayList<OIBAlert> listAlerts) {
			super(context, 0, listAlerts);
			this.adapterAlerts = listAlerts;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Each call inflates a fresh row, so no highlight carries over; only the row at
			// currentSelectedPosition gets the select background.
			View view = inflater.inflate(R.layout.rule_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.txtAlertName = (TextView) view
					.findViewById(R.id.txtRuleName);

			if (position == currentSelectedPosition) {
				RelativeLayout ll = (RelativeLayout) view.findViewById(R.id.rlRuleItem);
				ll.setBackgroundResource(R.drawable.list_item_select);
			}
			view.setTag(holder);
			
			OIBAlert theAlert = adapterAlerts.get(position);
			String alertName = "";
			// The label comes from the alert's type id, not from the row position.
			if (theAlert.getAlertTypeId() == ALERT_NEW) {
				alertName = "New Letters";
			} else if (theAlert.getAlertTypeId() == ALERT_UNREAD) {
				alertName = "Unread Letters";
			} else if (theAlert.getAlertTypeId() == AUTO_FWD_NEW) {
				alertName = "Auto-forward Letters";
			}

			holder.txtAlertName.setText(alertName);
			return view;
		}
	}
	
	/**
	 * Marks running tasks as interrupted so results arriving after the save are not applied. The
	 * keys written here are the ones onStart reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			if (taskAlertAndForward != null) {
				taskAlertAndForward.setIsInterrupted();
			}
			if (taskUpdateAlert != null) {
				taskUpdateAlert.setIsInterrupted();
				Utils.hideDialog(mHandler, getActivity());
			}
			// Saved as a string and parsed back in onStart to rebuild originalAlertList.
			outState.putString("strJaAlertList", strJaAlertList);
			
			outState.putSerializable("alertNewLetters", alertNewLetters);
			outState.putSerializable("alertUnreadLetters", alertUnreadLetters);
			outState.putSerializable("alertAutoFwdLetters", alertAutoFwdLetters);
			outState.putBoolean("isEditState", isEditState);
			outState.putInt("currentSelectedPosition", currentSelectedPosition);
		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
		// Called after the puts, in every case, including when the try block throws.
		super.onSaveInstanceState(outState);
	}
	
}

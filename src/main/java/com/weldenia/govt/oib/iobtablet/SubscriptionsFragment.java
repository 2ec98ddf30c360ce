/*
 * Shows a list of senders and their letter subscriptions, lets the user edit subscription
 * statuses, and submits only what differs from the loaded state. The loaded JSON is parsed into
 * its own baseline objects, kept apart from the working list the user edits. On Done the two are
 * compared, and the changes are serialized and passed to the host activity through
 * OnLeftActionListener. The host activity is also that listener. It receives the selected sender's
 * subscriptions whenever the selection or the statuses change, for display in a right pane when
 * the layout has one. currentSelectedPosition, the edit flag and the subscribe-all flag are shared
 * across the methods, and they survive recreation through the saved-instance bundle.
 */
package com.weldenia.govt.oib.iobtablet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weldenia.govt.oib.custom.OIBCustomListView;
import com.weldenia.govt.oib.data.OIBSenderSubscription;
import com.weldenia.govt.oib.data.OIBSubscription;
import com.weldenia.govt.oib.dialogs.ConfirmationDialogFragment;
import com.weldenia.govt.oib.subscription.OIBActivitySubscription;
import com.weldenia.govt.oib.tasks.ImageLoader;
import com.weldenia.govt.oib.termAndCondition.OIBActivityTermAndCondition;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oibtablet.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to an OIBActivitySubscription: onAttach casts to it, and onCreateView also uses
 * that same object as the listener.
 */
public class SubscriptionsFragment extends Fragment implements OIBConstants {

	OnLeftActionListener mLeftActionListener;
	ArrayList<OIBSenderSubscription> listSenderSubscriptions;
	/**
	 * Index into listSenderSubscriptions of the sender that is highlighted and pushed to the right
	 * pane; several methods index the list with it without a bounds check.
	 */
	int currentSelectedPosition = 0;
	/**
	 * Working value of the forAllFuture flag: every parse sets it from the JSON, it is cleared
	 * when a subscription becomes unsubscribed, and the update request sends it.
	 */
	boolean isAllSenderSubscribed = false;
	ImageView btnMenu;
	public boolean isEditState = false;
	boolean isRightPanelAvailable = false;
	public final String TAG = "SubscriptionsFragment";

	/**
	 * Status codes written into subscriptions by the toggles; isAllSubscribedInAllSenders treats
	 * only the unsubscribed code, in any case, as not subscribed.
	 */
	static final String SUBSCRIBED_CHAR = "S";
	static final String UNSUBSCRIBED_CHAR = "U";

	TextView txtLeftPaneTitle;
	Button btnCancel;
	Button btnParentEditDone;

	OIBActivitySubscription theActivity;

	String jSession;
	JSONObject session;

	public interface OnLeftActionListener {
		void onSubmitUpdate(JSONObject joChanges);

		void loadSenderList();

		void onShowMessage(String stringTitle, String stringErrorMessage);

		void onRightSetListData(
				ArrayList<OIBSubscription> listSubscriptionToUpdate,
				boolean isInitialLoad, String senderName, boolean isEditState);

		void onRightSetEditState(boolean isEditState);
	}

	OIBCustomListView lvSenders;
	ToggleButton tbSubscribeAll;
	TextView txtSubscriptionInfo;

	SendersArrayAdapter arrayAdapter;

	/**
	 * Baseline from the last load: the raw JSON, used for revert and saved state, plus its parsed
	 * senders and its forAllFuture value; buildSubscriptionChanges compares the working list
	 * against these.
	 */
	JSONObject origJsonObject;
	ArrayList<OIBSenderSubscription> originalListSenderSubscription;
	boolean originalIsAllSubscribed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is rebuilt on configuration change rather than retained, so its state
		// travels through onSaveInstanceState and the bundle read in onCreateView.
		setRetainInstance(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.subscriptions_fragment, container,
				false);

		try {
			// onAttach stores theActivity before this runs, so this cast fails only if that
			// activity class does not implement OnLeftActionListener.
			mLeftActionListener = (OnLeftActionListener) theActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(theActivity.toString()
					+ " must implement mContentItemSelectedCallback");
		}


		
		btnMenu = (ImageView) v.findViewById(R.id.imgMenu);
		// New users get no menu button; setEditState keeps it hidden for them when edit state
		// ends.
		if (theActivity.isNewUser) {
			btnMenu.setVisibility(View.INVISIBLE);
		}
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				theActivity.toggle();
			}
		});


		txtLeftPaneTitle = (TextView) v.findViewById(R.id.txtLeftPaneTitle);
		txtLeftPaneTitle.setText("Subscription");

		btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnParentEditDone = (Button) v.findViewById(R.id.btnParentEditDone);
		btnParentEditDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleOnClickEditStateAction();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				revertChanges();
			}
		});

		lvSenders = (OIBCustomListView) v.findViewById(R.id.lvSenders);
		tbSubscribeAll = (ToggleButton) v.findViewById(R.id.tbSubscribeAll);
		tbSubscribeAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectAllAlert(tbSubscribeAll.isChecked());
			}
		});

		txtSubscriptionInfo = (TextView) v
				.findViewById(R.id.txtSubscriptionInfo);
		SpannableString ss = new SpannableString(
				"You agree to be bound by the Terms as specified in the Terms for receiving the correspondence.");
		// indexOf finds only the first occurrence, so only the first "Terms" becomes a link: it
		// starts at index 29, and the span covers 29 to 34.
		int startTermsInt = ss.toString().indexOf("Terms");

		int EndTermsInt = startTermsInt + "Terms".length();
		// onClick is overridden, so a tap opens the terms screen with its own URL extra instead of
		// following the span's URL.
		ss.setSpan(new URLSpan("XXX") {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(theActivity,
						OIBActivityTermAndCondition.class);
				intent.putExtra(TermAndConditionFragment.URL_TANDC,
						"https://www.oneinbox.gov.sg/oibmobile/tc.do#subtc");
				startActivity(intent);

			}
		}, startTermsInt, EndTermsInt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		txtSubscriptionInfo.setText(ss);
		// Without LinkMovementMethod the TextView would not pass taps on to the span.
		txtSubscriptionInfo.setMovementMethod(LinkMovementMethod.getInstance());

		if (getActivity().findViewById(R.id.right_pane) != null) {
			// It's  tablet LND
			isRightPanelAvailable = true;
		} else {
			isRightPanelAvailable = false;
		}

		// Edit state is restored before the list is filled, so the first push to the right pane
		// carries the restored isEditState.
		if (savedInstanceState != null) {
			currentSelectedPosition = savedInstanceState
					.getInt("currentSelectedPosition");
			isAllSenderSubscribed = savedInstanceState
					.getBoolean("isAllSenderSubscribed");
			setEditState(savedInstanceState.getBoolean("isEditState"));
			// Restored so that a subscribe-all dialog answered after recreation still knows which
			// choice was requested.
			requestSubscriptionStatus = savedInstanceState
					.getBoolean("requestSubscriptionStatus");

			String origJsonObjectString = savedInstanceState
					.getString("origJsonObjectString");
			if (origJsonObjectString != null && origJsonObjectString != "") {
				try {
					origJsonObject = new JSONObject(origJsonObjectString);
					originalListSenderSubscription = buildSenderSubscriptions(origJsonObject);
					// That parse set the flag to the loaded value; the unsaved choice comes back (the
					// toggle comes back with the saved view state).
					isAllSenderSubscribed = savedInstanceState.getBoolean("isAllSenderSubscribed");
					// The edited list comes back from the bundle instead of being reparsed, so
					// unsaved status changes survive; fillListView then pushes the restored
					// selection to the right pane.
					listSenderSubscriptions = (ArrayList<OIBSenderSubscription>) savedInstanceState
							.getSerializable("listSenderSubscriptions");
					fillListView(listSenderSubscriptions);
				} catch (JSONException e) {
					OIB.showLog(TAG, "Exception::" + e);
				}
			} else {
				// With no saved baseline, the host activity is asked to load the list again.
				loadSubscriptionList();
			}
		} else {
			// Applies the field's starting value, false for a fresh instance, so the buttons match
			// view mode.
			setEditState(isEditState);
			loadSubscriptionList();
		}
		
		// In single-pane layouts the Edit button is made visible here.
		if(!isRightPanelAvailable){
			btnParentEditDone.setVisibility(View.VISIBLE);
		}
		
		return v;
	}

	/**
	 * Acts as the Edit/Done button. In edit state it saves, and updateChanges leaves edit state
	 * itself; otherwise it enters edit state, telling the right pane first.
	 */
	public void handleOnClickEditStateAction() {
		if (isEditState) {
			updateChanges();
		} else {
			mLeftActionListener.onRightSetEditState(true);
			setEditState(true);
		}
	}

	/**
	 * Discards edits by leaving edit state and parsing a fresh working list from the baseline
	 * JSON, so the edited objects are dropped rather than reset in place. The parse also resets
	 * the subscribe-all toggle to the loaded forAllFuture value.
	 */
	public void revertChanges() {
		try {
			setEditState(false);
			mLeftActionListener.onRightSetEditState(false);
			listSenderSubscriptions = new ArrayList<OIBSenderSubscription>();
			listSenderSubscriptions = buildSenderSubscriptions(origJsonObject);
			arrayAdapter.notifyDataSetChanged();
			fillListView(listSenderSubscriptions);
		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::" + e);
			mLeftActionListener
					.onShowMessage(
							"",
							"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 61234567 or helpdesk@helpdesk.example for assistance.");
		}
	}

	/**
	 * Switches the left pane between viewing and editing. Cancel and the subscribe-all toggle work
	 * only while editing, the menu is hidden while editing and always for new users, and the
	 * button label flips.
	 */
	public void setEditState(boolean state) {
		// Every state change re-enables the Edit button, which undoes an earlier disableAction.
		enableAction();
		isEditState = state;
		if (isEditState) {
			btnCancel.setVisibility(View.VISIBLE);
			btnMenu.setVisibility(View.INVISIBLE);
			tbSubscribeAll.setEnabled(true);
			
			btnParentEditDone.setText("Done");
		} else {
			btnCancel.setVisibility(View.INVISIBLE);
			if (!theActivity.isNewUser) {
				btnMenu.setVisibility(View.VISIBLE);
			}
			tbSubscribeAll.setEnabled(false);
			btnParentEditDone.setText("Edit");
		}
	}
	
	/**
	 * Called when there is no list to edit or when saving failed; enableAction, run from
	 * setEditState, reverses it.
	 */
	public void disableAction(){
		btnParentEditDone.setBackgroundResource(R.drawable.edit_disable_bg);
		btnParentEditDone.setEnabled(false);
	}
	public void enableAction(){
		btnParentEditDone.setBackgroundResource(R.drawable.btn_cancel);
		btnParentEditDone.setEnabled(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		theActivity = (OIBActivitySubscription) activity;
	}

	/**
	 * Subscribe-all choice awaiting confirmation. It is kept in a field and in saved state because
	 * the answer arrives later through one of the two dialog callbacks below.
	 */
	boolean requestSubscriptionStatus = false;

	/**
	 * The toggle has already flipped when this runs, so subscribe is its new checked state; no
	 * data changes until a dialog callback runs.
	 */
	protected void showSelectAllAlert(boolean subscribe) {
		requestSubscriptionStatus = subscribe;
		String strMessage = "";
		if (subscribe) {
			strMessage = "You have selected to automatically subscribe to all letters available in OneInbox, including new ones made available in future. Do you want to proceed?";
		} else {
			strMessage = "You have selected to unsubscribe from all letters. Are you sure you want to proceed?";
		}
		ConfirmationDialogFragment newFragment = ConfirmationDialogFragment
				.newInstance("", strMessage, 0, "No", "Yes");
		newFragment.show(getFragmentManager(), "");

	}


	/**
	 * Applies the pending choice to every subscription of every sender; the argument always equals
	 * requestSubscriptionStatus.
	 */
	public void onNegativeShowSelectAllAlertType() {
		if (requestSubscriptionStatus) {
			setSubscribeAll(true);
		} else {
			setSubscribeAll(false);
		}

	}

	/**
	 * Undoes the toggle's flip by setting it opposite to the requested value, leaving the data
	 * untouched.
	 */
	public void onPositiveShowSelectAllAlertType() {
		if (requestSubscriptionStatus) {
			tbSubscribeAll.setChecked(false);
		} else {
			tbSubscribeAll.setChecked(true);
		}
	}


	public void loadSubscriptionList() {
		mLeftActionListener.loadSenderList();
	}


	/**
	 * Returns false when nothing is loaded; otherwise it reads the selected sender, so
	 * currentSelectedPosition must be a valid index.
	 */
	public boolean getCurrentForSenderLevel() {
		return (listSenderSubscriptions != null) ? listSenderSubscriptions
				.get(currentSelectedPosition).isForSenderLevel() : false;
	}

	public String getCurrentSenderName() {
		return (listSenderSubscriptions != null) ? listSenderSubscriptions.get(
				currentSelectedPosition).getSenderName() : "";
	}

	/**
	 * Sets every subscription of the selected sender to the subscribed or the unsubscribed code
	 * and sets its sender-level flag to match, then refreshes both panes.
	 */
	public void setSubscribeCurrentSender(boolean isSubscribe) {

		// Update subscription
		try {
			if (listSenderSubscriptions != null) {
				for (int j = 0; j < listSenderSubscriptions.get(
						currentSelectedPosition).getSubscriptions().size(); j++) {

					if (isSubscribe) {
						listSenderSubscriptions.get(currentSelectedPosition)
								.getSubscriptions().get(j)
								.setStatus(SUBSCRIBED_CHAR);
					} else {
						listSenderSubscriptions.get(currentSelectedPosition)
								.getSubscriptions().get(j)
								.setStatus(UNSUBSCRIBED_CHAR);
					}
				}
				listSenderSubscriptions.get(currentSelectedPosition)
						.setForSenderLevel(isSubscribe);

				arrayAdapter.notifyDataSetChanged();

				if (listSenderSubscriptions.size() > 0) {
					// Unlike setSubscribeAll, this push is not limited to layouts with a right
					// pane.
					mLeftActionListener.onRightSetListData(
							listSenderSubscriptions.get(currentSelectedPosition)
									.getSubscriptions(), false,
							getCurrentSenderName(), isEditState);
				}

				// This only ever clears the flag. With two senders where the other one still has a
				// U item, the check fails and the toggle is unchecked; when every item is S, the
				// flag keeps its previous value.
				if (!isAllSubscribedInAllSenders()) {
					isAllSenderSubscribed = false;
					tbSubscribeAll.setChecked(isAllSenderSubscribed);
				}
			}
		} catch (Exception e) {
			mLeftActionListener
					.onShowMessage(
							"",
							"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 61234567 or helpdesk@helpdesk.example for assistance.");
			OIB.showLog(TAG, "Exception::" + e);
		}

	}

	/**
	 * Sets every subscription of every sender and every sender-level flag to the same value, then
	 * records it as the subscribe-all state.
	 */
	public void setSubscribeAll(boolean isSubscribe) {

		// Update subscription
		try {
			if (listSenderSubscriptions != null) {
				for (int i = 0; i < listSenderSubscriptions.size(); i++) {
					for (int j = 0; j < listSenderSubscriptions.get(i)
							.getSubscriptions().size(); j++) {

						if (isSubscribe) {
							listSenderSubscriptions.get(i).getSubscriptions()
									.get(j).setStatus(SUBSCRIBED_CHAR);
						} else {
							listSenderSubscriptions.get(i).getSubscriptions()
									.get(j).setStatus(UNSUBSCRIBED_CHAR);
						}
					}
					listSenderSubscriptions.get(i)
							.setForSenderLevel(isSubscribe);
				}

				arrayAdapter.notifyDataSetChanged();
				// The right pane is refreshed only when it exists, with the still-selected
				// sender's updated list.
				if (listSenderSubscriptions.size() > 0
						&& isRightPanelAvailable) {
					mLeftActionListener.onRightSetListData(
							listSenderSubscriptions.get(currentSelectedPosition)
									.getSubscriptions(), false,
							getCurrentSenderName(), isEditState);
				}
				// Unlike the per-sender methods, this can set the flag to true as well as false.
				isAllSenderSubscribed = isSubscribe;
				arrayAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			mLeftActionListener
					.onShowMessage(
							"",
							"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 61234567 or helpdesk@helpdesk.example for assistance.");
			OIB.showLog(TAG, "Exception::" + e);
		}
	}

	/**
	 * Changes one subscription of the selected sender; position indexes that sender's
	 * subscriptions. A value outside 0 to size minus 1 matches no j, so nothing changes, e.g.
	 * position 5 with three items.
	 */
	public void setSubscribeCurrentPosition(boolean isSubscribe, int position) {

		// Update subscription
		try {
			if (listSenderSubscriptions != null) {
				for (int j = 0; j < listSenderSubscriptions.get(
						currentSelectedPosition).getSubscriptions().size(); j++) {

					if (j == position) {
						if (isSubscribe) {
							listSenderSubscriptions.get(currentSelectedPosition)
									.getSubscriptions().get(j)
									.setStatus(SUBSCRIBED_CHAR);
						} else {
							listSenderSubscriptions.get(currentSelectedPosition)
									.getSubscriptions().get(j)
									.setStatus(UNSUBSCRIBED_CHAR);
						}
					}
				}
                if (listSenderSubscriptions.size() > 0) {
					mLeftActionListener.onRightSetListData(
							listSenderSubscriptions.get(currentSelectedPosition)
									.getSubscriptions(), false,
							getCurrentSenderName(), isEditState);
				}

				arrayAdapter.notifyDataSetChanged();
				if (!isAllSubscribedInAllSenders()) {
					isAllSenderSubscribed = false;
					tbSubscribeAll.setChecked(isAllSenderSubscribed);
				}
				// A single-item change always clears the sender-level flag, even when the item was
				// subscribed; the right pane was already given the list before this.
				if (listSenderSubscriptions != null && listSenderSubscriptions.size() > currentSelectedPosition) {
					listSenderSubscriptions.get(currentSelectedPosition)
						.setForSenderLevel(false);
				}
			}
		} catch (Exception e) {
			mLeftActionListener
					.onShowMessage(
							"",
							"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 61234567 or helpdesk@helpdesk.example for assistance.");
			OIB.showLog(TAG, "Exception::" + e);
		}
	}

	/**
	 * Checks the parsed hasSubscribed value, not the status code the toggles write. Returns true
	 * for no list, for a sender with no subscriptions, or after an error message.
	 */
	public boolean isAllSubscribedInCurrentSender() {

		try {
			if (listSenderSubscriptions != null) {
				for (int j = 0; j < listSenderSubscriptions.get(
						currentSelectedPosition).getSubscriptions().size(); j++) {
					if (!listSenderSubscriptions.get(currentSelectedPosition)
							.getSubscriptions().get(j).isHasSubscribed()) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			mLeftActionListener
					.onShowMessage(
							"",
							"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 61234567 or helpdesk@helpdesk.example for assistance.");
			OIB.showLog(TAG, "Exception::" + e);
		}

		return true;
	}

	/**
	 * Returns false as soon as any status equals U, ignoring case; any other value counts as
	 * subscribed. After an error the message is shown and true is returned.
	 */
	public boolean isAllSubscribedInAllSenders() {

		try {
			if (listSenderSubscriptions != null) {
				for (int i = 0; i < listSenderSubscriptions.size(); i++) {
					for (int j = 0; j < listSenderSubscriptions.get(i)
							.getSubscriptions().size(); j++) {
						if (listSenderSubscriptions.get(i).getSubscriptions()
								.get(j).getStatus()
								.equalsIgnoreCase(UNSUBSCRIBED_CHAR)) {
							return false;
						}
					}
				}
			}
		} catch (Exception e) {
			mLeftActionListener
					.onShowMessage(
							"",
							"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 61234567 or helpdesk@helpdesk.example for assistance.");
			OIB.showLog(TAG, "Exception::" + e);
		}

		return true;
	}

	/**
	 * Mirror of isAllSubscribedInCurrentSender using hasSubscribed: true when no subscription of
	 * the selected sender reports it, and also true on an empty sender or after an error.
	 */
	public boolean isAllUnSubscribedInCurrentSender() {

		try {
			if (listSenderSubscriptions != null) {
				for (int j = 0; j < listSenderSubscriptions.get(
						currentSelectedPosition).getSubscriptions().size(); j++) {
					if (listSenderSubscriptions.get(currentSelectedPosition)
							.getSubscriptions().get(j).isHasSubscribed()) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			mLeftActionListener
					.onShowMessage(
							"",
							"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 61234567 or helpdesk@helpdesk.example for assistance.");
			OIB.showLog(TAG, "Exception::" + e);
		}

		return true;
	}

	/**
	 * Sets the baseline from loaded JSON. Parsing here also sets isAllSenderSubscribed and the
	 * toggle from forAllFuture.
	 */
	public void setOriginalData(JSONObject oriJsonObject) {
		origJsonObject = oriJsonObject;
		originalListSenderSubscription = buildSenderSubscriptions(origJsonObject);
	}

	/**
	 * Installs a new working list and a new adapter for it, wires row clicks to change the
	 * selection, and pushes the selected sender to the right pane if there is one.
	 */
	public void fillListView(
			final ArrayList<OIBSenderSubscription> listSenderSubscriptions) {

		// The parameter shadows the field; the click listener below reads the parameter, which is
		// the same list stored here.
		this.listSenderSubscriptions = listSenderSubscriptions;
		if (listSenderSubscriptions != null && listSenderSubscriptions.size() > 0) {
			arrayAdapter = new SendersArrayAdapter(theActivity,
					listSenderSubscriptions);
			lvSenders.setAdapter(arrayAdapter);
			lvSenders.setTextFilterEnabled(true);
			lvSenders.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View v,
						int position, long arg3) {
					// A click only moves the selection and shows that sender's subscriptions;
					// statuses are not changed.
					currentSelectedPosition = position;

					
					mLeftActionListener.onRightSetListData(listSenderSubscriptions
							.get(position).getSubscriptions(), false,
							getCurrentSenderName(), isEditState);
					// Rows are redrawn so the highlight in getView moves to the new position.
					arrayAdapter.notifyDataSetChanged();
				}
				
			});

			if (listSenderSubscriptions.size() > 0) {
				arrayAdapter.notifyDataSetChanged();

				// isInitialLoad is true only for this first push; clicks and edits pass false.
				if (listSenderSubscriptions.size() > 0 && isRightPanelAvailable) {
					mLeftActionListener.onRightSetListData(
							listSenderSubscriptions.get(currentSelectedPosition)
									.getSubscriptions(), true,
							getCurrentSenderName(), isEditState);
				}
			}
		} else {
			// A null or empty list is treated as an error and leaves the Edit button disabled.
			mLeftActionListener
					.onShowMessage(
							"",
							"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 61234567 or helpdesk@helpdesk.example for assistance.");
			disableAction();
		}

	}

	/**
	 * Parses forAllFuture plus senderSubscriptions, each with its own subscriptions array, into
	 * new objects. Each key is read with a getter that throws if it is absent or of the wrong
	 * type. The error is caught and a message shown, and the senders finished before the failure
	 * are returned. Null input gives an empty list.
	 */
	private ArrayList<OIBSenderSubscription> buildSenderSubscriptions(
			JSONObject joSenderSubscriptions) {

		ArrayList<OIBSenderSubscription> arraySenderSubscriptions = new ArrayList<OIBSenderSubscription>();
		try {
			if (joSenderSubscriptions != null) {
				originalIsAllSubscribed = joSenderSubscriptions
						.getBoolean("forAllFuture");
				isAllSenderSubscribed = joSenderSubscriptions
						.getBoolean("forAllFuture");
				// The toggle follows every parse, including the baseline parse in setOriginalData.
				tbSubscribeAll.setChecked(isAllSenderSubscribed);

				JSONArray jaSenderSubscriptions = joSenderSubscriptions
						.getJSONArray("senderSubscriptions");
				for (int i = 0; i < jaSenderSubscriptions.length(); i++) {
					JSONObject theJoSenderSubs = jaSenderSubscriptions
							.getJSONObject(i);
					OIBSenderSubscription theSenderSubs = new OIBSenderSubscription();
					theSenderSubs.setSenderCode(theJoSenderSubs
							.getString("senderCode"));
					theSenderSubs.setSenderName(theJoSenderSubs
							.getString("senderName"));
					theSenderSubs.setNewSender(theJoSenderSubs
							.getBoolean("newSender"));
					theSenderSubs.setForSenderLevel(theJoSenderSubs
							.getBoolean("forSenderLevel"));

					JSONArray jaSubs = theJoSenderSubs
							.getJSONArray("subscriptions");
					ArrayList<OIBSubscription> arraySubscription = new ArrayList<OIBSubscription>();
					for (int j = 0; j < jaSubs.length(); j++) {
						JSONObject joSub = jaSubs.getJSONObject(j);
						OIBSubscription theSubs = new OIBSubscription();

						theSubs.setSubscriptionId(joSub
								.getString("subscriptionId"));
						theSubs.setStatus(joSub.getString("status"));
						theSubs.setSenderCode(joSub.getString("senderCode"));
						theSubs.setCorrespondenceListId(joSub
								.getString("correspondenceListId"));
						theSubs.setCorrespondenceName(joSub
								.getString("correspondenceName"));
						theSubs.setHasSubscribed(joSub
								.getBoolean("hasSubscribed"));
						theSubs.setRetentionPeriod(joSub
								.getString("retentionPeriod"));
						theSubs.setUniqueCorrespIdentifier(joSub
								.getString("uniqueCorrespIdentifier"));
						theSubs.setSenderResponseStatus(joSub
								.getString("senderResponseStatus"));
						theSubs.setSubject(joSub.getString("subject"));
						theSubs.setAdditionalComment(joSub
								.getString("additionalComment"));
						theSubs.setRuleId(joSub.getString("ruleId"));
						theSubs.setRuleName(joSub.getString("ruleName"));
						theSubs.setNewCorrespondence(joSub
								.getBoolean("newCorrespondence"));
						theSubs.setSubscriptionDate(joSub
								.getString("subscriptionDate"));
						theSubs.setEffectiveDate(joSub
								.getString("effectiveDate"));
						
						arraySubscription.add(theSubs);
					}

					theSenderSubs.setSubscriptions(arraySubscription);
					arraySenderSubscriptions.add(theSenderSubs);
				}
			}
		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::" + e);
			mLeftActionListener
					.onShowMessage(
							"",
							"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 61234567 or helpdesk@helpdesk.example for assistance.");
		}
		return arraySenderSubscriptions;
	}

	/**
	 * Returns the senders to send. If the subscribe-all flag changed, it returns the whole working
	 * list. Otherwise it compares each sender against the baseline and keeps only senders whose
	 * sender-level flag or item statuses differ.
	 */
	public ArrayList<OIBSenderSubscription> buildSubscriptionChanges() {
		ArrayList<OIBSenderSubscription> listChangedSubscription = new ArrayList<OIBSenderSubscription>();

		ArrayList<OIBSenderSubscription> currentListSubscription = listSenderSubscriptions;
		ArrayList<OIBSenderSubscription> originalListSubscriptions = originalListSenderSubscription;

		try {
			if (isAllSenderSubscribed != originalIsAllSubscribed) {
				// if forAllFuture is different, send entire subscription list
				listChangedSubscription = currentListSubscription;
			} else {
				// Senders and items are paired by index, so the working list and the baseline must
				// hold the same senders in the same order, with the same subscription counts.
				for (int i = 0; i < currentListSubscription.size(); i++) {

					OIBSenderSubscription senderSub = currentListSubscription
							.get(i);

					// With the sender-level flag unchanged only the changed items are sent; if the
					// flag changed, the whole sender goes in.
					if (senderSub.isForSenderLevel() == originalListSubscriptions
							.get(i).isForSenderLevel()) {

						ArrayList<OIBSubscription> subsChanged = new ArrayList<OIBSubscription>();

						for (int j = 0; j < senderSub.getSubscriptions().size(); j++) {

							// Statuses are compared ignoring case; baseline S, S, U against
							// working S, U, U yields one changed item, the second.
							if (!senderSub.getSubscriptions().get(j).getStatus()
									.equalsIgnoreCase(originalListSubscriptions.get(i).getSubscriptions().get(j).getStatus())) {
								subsChanged.add(senderSub.getSubscriptions()
										.get(j));
							}
						}

						if (subsChanged.size() > 0) {
							// A copy carries the changed items, so the shown sender keeps all of them.
							senderSub = senderSub.clone();
							senderSub.setSubscriptions(subsChanged);
							listChangedSubscription.add(senderSub);
						}
					} else {
						listChangedSubscription.add(senderSub);
					}
				}
			}
		} catch (Exception e) {
			// On failure the message is shown and whatever was collected before the error is
			// returned.
			OIB.showLog(TAG, "Exception::" + e);
			mLeftActionListener
					.onShowMessage(
							"",
							"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 61234567 or helpdesk@helpdesk.example for assistance.");
		}
		return listChangedSubscription;
	}

	/**
	 * Serializes the change list into the shape buildSenderSubscriptions reads and hands it to
	 * onSubmitUpdate. forAllFuture is taken from the working flag.
	 */
	public void buildSubscriptionJSONRequest(
			ArrayList<OIBSenderSubscription> listSubsToUpdate) {

		try {
			JSONObject joSubList = new JSONObject();
			joSubList.put("forAllFuture", isAllSenderSubscribed);

			JSONArray jaSenderSubs = new JSONArray();

			for (int i = 0; i < listSubsToUpdate.size(); i++) {
				OIBSenderSubscription theSenderSub = listSubsToUpdate.get(i);
				JSONObject joSenderSubs = new JSONObject();
				joSenderSubs.put("senderCode", theSenderSub.getSenderCode());
				joSenderSubs.put("senderName", theSenderSub.getSenderName());
				joSenderSubs.put("newSender", theSenderSub.isNewSender());
				joSenderSubs.put("forSenderLevel",
						theSenderSub.isForSenderLevel());

				JSONArray jaSubs = new JSONArray();
				for (int j = 0; j < theSenderSub.getSubscriptions().size(); j++) {
					OIBSubscription theSubs = theSenderSub.getSubscriptions()
							.get(j);
					JSONObject jSub = new JSONObject();
					jSub.put("additionalComment",
							theSubs.getAdditionalComment());
					jSub.put("correspondenceListId",
							theSubs.getCorrespondenceListId());
					// org.json's put with a null value removes the key, so correspondenceName,
					// ruleId, ruleName and senderResponseStatus are left out of each item;
					// retentionPeriod is always sent as 0.
					jSub.put("correspondenceName", null);
					jSub.put("hasSubscribed", theSubs.isHasSubscribed());
					jSub.put("newCorrespondence", theSubs.isNewCorrespondence());
					jSub.put("effectiveDate", theSubs.getEffectiveDate());
					jSub.put("retentionPeriod",0);
					jSub.put("ruleId",null);
					jSub.put("ruleName",null); 
					jSub.put("senderCode", theSubs.getSenderCode());
					jSub.put("senderResponseStatus", null);
					jSub.put("status", theSubs.getStatus());
					jSub.put("subject", theSubs.getSubject());
					jSub.put("subscriptionDate", theSubs.getSubscriptionDate());
					jSub.put("subscriptionId", theSubs.getSubscriptionId());
					jSub.put("uniqueCorrespIdentifier",
							theSubs.getUniqueCorrespIdentifier());
					jaSubs.put(jSub);
				}

				joSenderSubs.put("subscriptions", jaSubs);
				jaSenderSubs.put(joSenderSubs);
			}
			joSubList.put("senderSubscriptions", jaSenderSubs);
			mLeftActionListener.onSubmitUpdate(joSubList);
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
			mLeftActionListener
					.onShowMessage(
							"",
							"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 61234567 or helpdesk@helpdesk.example for assistance.");
		}

	}

	/**
	 * Runs on Done: sends the changes if there are any, otherwise tells the user, and then leaves
	 * edit state.
	 */
	public void updateChanges() {
		try {
			ArrayList<OIBSenderSubscription> buildSubs = buildSubscriptionChanges();
			if (buildSubs.size() > 0) {
				buildSubscriptionJSONRequest(buildSubs);
			} else {
				// New users get a confirmation dialog tagged with
				// ACTION_SUBSCRIPTION_NO_CHANGES_ON_NEW_USER instead of the no-changes message.
				if (theActivity.isNewUser) {
					ConfirmationDialogFragment newFragment = ConfirmationDialogFragment
							.newInstance(
									"",
									"You have not subscribed to receive any letters. Are you sure you want to proceed?",
									ACTION_SUBSCRIPTION_NO_CHANGES_ON_NEW_USER,
									"No", "Yes");
					newFragment.show(getFragmentManager(), "");
				} else {

					if (listSenderSubscriptions != null && listSenderSubscriptions.size() > 0) {
						mLeftActionListener
								.onShowMessage("",
										"You did not make any changes to your subscriptions.");
					}
				}
			}
			// Edit state ends in both panes whether changes were sent, none were found, or the
			// dialog was shown.
			setEditState(false);
			mLeftActionListener.onRightSetEditState(false);
		} catch (Exception e) {
			// Here the error goes to the activity's showMessage directly; the Edit button is
			// disabled only when a list is loaded.
			theActivity
					.showMessage(
							"",
							"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 61234567 or helpdesk@helpdesk.example for assistance.");
			if (listSenderSubscriptions != null) {
				disableAction();
			}
		}
	}

	/*
	 * Adapter for the sender list in the subscription page
	 */
	private class SendersArrayAdapter extends ArrayAdapter<OIBSenderSubscription> {
		/**
		 * The same list object fillListView stores as listSenderSubscriptions, so status edits
		 * made in place show after notifyDataSetChanged.
		 */
		private final ArrayList<OIBSenderSubscription> adapterSenders;
		public ImageLoader imageLoader;

		public SendersArrayAdapter(Context context,
				ArrayList<OIBSenderSubscription> adapterSenders) {
			super(context, 0, adapterSenders);
			this.adapterSenders = adapterSenders;
			imageLoader = new ImageLoader(theActivity.getApplicationContext());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is ignored, so each row starts
			// with the default background and only the selected row is changed.
			View view = inflater.inflate(R.layout.sender_list_item, null);

			// Set up the view holder
			ViewHolder holder = new ViewHolder();
			holder.txtSenderName = (TextView) view
					.findViewById(R.id.txtSenderName);
			holder.imgLogo = (ImageView) view.findViewById(R.id.imgSenderIcon);

			// Store the holder with the view
			view.setTag(holder);

			if (position == currentSelectedPosition) {
				
				RelativeLayout listItem = (RelativeLayout)view.findViewById(R.id.rlSenderListItem);
				listItem.setBackgroundResource(R.drawable.list_item_select);
			}

			OIBSenderSubscription theSender = adapterSenders.get(position);

			holder.txtSenderName.setText(theSender.getSenderName());

			// Set Sender Logo
			String url = "https://www.oneinbox.gov.sg/oibmobile/images/logos/"
					+ theSender.getSenderCode().toLowerCase(Locale.ENGLISH) + ".png";
			// The logo address is built from the sender code lowercased with a fixed English
			// locale, so the result does not depend on the device locale.
			holder.imgLogo.setTag(url);
			imageLoader.DisplayImage(url, theActivity, holder.imgLogo);

			return view;
		}

		public class ViewHolder {
			public ImageView imgLogo;
			public TextView txtSenderName;

		}
	}

	/**
	 * Action id for the new-user no-changes dialog; the subscribe-all dialog passes 0.
	 */
	public static final int ACTION_SUBSCRIPTION_NO_CHANGES_ON_NEW_USER = 3;

	/**
	 * Writes the keys that onCreateView reads back. A null baseline string sends the restore path
	 * to reload the list instead.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentSelectedPosition", currentSelectedPosition);
		outState.putBoolean("isAllSenderSubscribed", isAllSenderSubscribed);
		outState.putBoolean("isEditState", isEditState);
		outState.putBoolean("requestSubscriptionStatus",
				requestSubscriptionStatus);
		// Stored as Serializable, so the sender and subscription objects it holds must be
		// serializable.
		outState.putSerializable("listSenderSubscriptions",
				listSenderSubscriptions);
		if (origJsonObject != null) {
			outState.putString("origJsonObjectString",
					origJsonObject.toString());
		} else {
			outState.putString("origJsonObjectString", null);
		}
	}
}

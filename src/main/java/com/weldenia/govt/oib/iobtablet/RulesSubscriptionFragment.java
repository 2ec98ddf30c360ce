/*
 * Shows and edits, for one rule, the letters of one sender: a header row with an "all letters"
 * toggle and a list with one toggle per letter. The hosting activity starts it with the rule and
 * sender in the arguments, and onStart passes them to loadDetails. loadDetails fills the headers,
 * list and toggle, then applies edit mode last through setEditState. Toggle changes go back to the
 * activity through OnSubscriptionActionListener. The "all" toggle first opens a confirmation
 * dialog, whose answer comes back through onPossitiveAction or onNegativeAction.
 */
package com.weldenia.govt.oib.iobtablet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weldenia.govt.oib.custom.OIBCustomListView;
import com.weldenia.govt.oib.data.OIBRule;
import com.weldenia.govt.oib.data.OIBSenderSubscription;
import com.weldenia.govt.oib.data.OIBSubscription;
import com.weldenia.govt.oib.dialogs.ConfirmationDialogFragmentWithCurrentState;
import com.weldenia.govt.oib.rules.OIBActivityRules;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import java.util.ArrayList;

public class RulesSubscriptionFragment extends Fragment implements OIBConstants
{
	/**
	 * Status values stored on each OIBSubscription; the comparisons against them ignore case.
	 */
	static final String SUBSCRIBED_CHAR = "S";
	static final String UNSUBSCRIBED_CHAR = "U";
	

	/**
	 * Action code passed to the confirmation dialog so its answer can be routed back to this
	 * fragment.
	 */
	public static final int ACTION_RULE_SUBSCRIPTION_MOVE_ALL_CONFIRMATION = 5;
	
	TextView txtRightPaneTitle;
	

	TextView txtSpecificLettersHeader;
	TextView txtMoveAllHeader;

	/**
	 * Host activity, kept from onAttach; it is also the Context for the list adapter.
	 */
	OIBActivityRules theActivity;

	OIBCustomListView lvLetters;
	SubscriptionArrayAdapter arrayAdapter;
	
	OnSubscriptionActionListener mSubsActionCallback;
	/**
	 * Read by every row in getView, so changing it needs an adapter refresh to take effect.
	 */
	boolean isEditState;
	Button btnDeleteFolder;
	ScrollView scrollView;

	Button btnBack;
	

	/**
	 * Rows whose rule id differs from this rule's id can be locked, so this must be set before the
	 * list is drawn.
	 */
	OIBRule currentSelectedRule;
	OIBSenderSubscription currentSelectedSender;

	/**
	 * Same list object the sender returns, shared with the adapter; the all-subscribed and
	 * all-available checks read it.
	 */
	ArrayList<OIBSubscription> subscriptions;

	ToggleButton tbCurrentSubscribeAll;

	Button btnEditDone;
	/**
	 * True only when the host layout contains a right_pane view, meaning a two-pane layout; it is
	 * set in onStart.
	 */
	boolean isRightPanelAvailable = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		theActivity = (OIBActivityRules) activity;
		try {
			// The same activity object must also implement the listener, or attaching fails with a
			// ClassCastException.
			mSubsActionCallback = (OnSubscriptionActionListener) theActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(theActivity.toString()
					+ " must implement mContentItemSelectedCallback");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.rule_subscription_details, container, false);

		btnBack = (Button) v.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Asks the activity to close this panel; the fragment does not remove itself.
				mSubsActionCallback.onRemoveSubscriptionPanel();
				OIB.showLog("Back clicked");
			}
		});
		
		btnEditDone = (Button) v.findViewById(R.id.btnEditDone);
		// This panel has no Edit/Done button of its own; edit mode is set from outside through
		// loadDetails or setEditState.
		btnEditDone.setVisibility(View.GONE);
		scrollView = (ScrollView) v.findViewById(R.id.scrollView);
		txtMoveAllHeader = (TextView) v.findViewById(R.id.txtMoveLettersHeader);
		txtSpecificLettersHeader = (TextView) v
				.findViewById(R.id.txtSubscriptionHead);
		txtRightPaneTitle = (TextView) v
				.findViewById(R.id.txtRightPaneTitle);
		

		lvLetters = (OIBCustomListView) v.findViewById(R.id.lvSubscriptions);

		tbCurrentSubscribeAll = (ToggleButton) v
				.findViewById(R.id.tbCurrentSubscribeAll);
		
		tbCurrentSubscribeAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// By the time this runs, the toggle has already flipped, so the dialog is given
				// the new checked state.
				showSelectAllSender();
				
			}
		});

		

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		

	}

	@Override
	public void onStart() {
		super.onStart();

		// During startup, check if arguments are passed to the fragment.
		// onStart is a good place to do this because the layout has already
		// been
		// applied to the fragment.
		if (getActivity().findViewById(R.id.right_pane) != null) {
			isRightPanelAvailable = true;
		} else {
			isRightPanelAvailable = false;

		}

		Bundle args = getArguments();
		if (args != null) {
			currentSelectedRule = (OIBRule) args
					.getSerializable("selectedRule");
			currentSelectedSender = (OIBSenderSubscription) args
					.getSerializable("selectedSenderSubscription");

			// A missing "isEditState" argument means read-only mode.
			loadDetails(currentSelectedRule, currentSelectedSender,
					args.getBoolean("isEditState", false));

		}
		if (!isRightPanelAvailable) {
			// In a single-pane layout the back button is hidden, not removed, so the header keeps
			// its spacing.
			btnBack.setVisibility(View.INVISIBLE);
		}

		

	}

	public void setEditState(boolean isEditState) {
		OIB.showLog("Rule Subs isEditState:: " + isEditState);
		this.isEditState = isEditState;

		// Enables the toggle from the edit flag alone. When editing, the check below can disable
		// it again.
		tbCurrentSubscribeAll.setEnabled(isEditState);

		if (arrayAdapter != null) {
			// Redraws the rows so each ToggleButton picks up the new isEditState.
			arrayAdapter.notifyDataSetChanged();
		}
		if (isEditState) 
		{	
			OIB.showLog("IS ALL AVAILABLE::" + isAllAvailableInCurrentSender());
			// In edit mode the toggle stays usable only if no letter is locked to another rule.
			// Requires subscriptions to be loaded, or the check fails on null.
			tbCurrentSubscribeAll.setEnabled(isAllAvailableInCurrentSender());
		}
		
	}

	public interface OnSubscriptionActionListener {

		public void onRemoveSubscriptionPanel();

		public void onSetSubscriptionActivate(boolean isActivated);

		public void onSetCurrentSubcriptionLevel(int position, boolean value);

		public void onSetAllCurrentSender(boolean value);

		public void onSetForSenderLevel(boolean value);

	}

	protected void showSelectAllSender() {
		String message;
		if (tbCurrentSubscribeAll.isChecked()) {
			// The toggle has already flipped, so checked here means the user is turning the
			// all-letters option on.
			message = "This will move letters to selected folder with all future sender letters.\nDo you want to proceed?";
		} else {
			message = "This will turn off move letters to selected folder with all future sender letters.\nDo you want to proceed?";
		}
		ConfirmationDialogFragmentWithCurrentState newFragment = ConfirmationDialogFragmentWithCurrentState
				.newInstance("Warning", message,
						ACTION_RULE_SUBSCRIPTION_MOVE_ALL_CONFIRMATION, "No",
						"Yes",tbCurrentSubscribeAll.isChecked());

		// Not cancelable, so the dialog ends only through one of its two buttons.
		newFragment.setCancelable(false);
		newFragment.show(getFragmentManager(),
				ConfirmationDialogFragmentWithCurrentState.TAG);

	}

	public void onPossitiveAction(boolean previousState) {
		// Leaves the toggle opposite to the state passed to the dialog. For example, passed true
		// gives unchecked.
		tbCurrentSubscribeAll.setChecked(!previousState);
	}

	public void onNegativeAction(boolean previousState)
	{
		// Puts the toggle back to the passed state and tells the activity that state is the
		// sender-level value.
		tbCurrentSubscribeAll.setChecked(previousState);
		mSubsActionCallback.onSetAllCurrentSender(previousState);

	}

	public void loadDetails(OIBRule currentSelectedRule,
			OIBSenderSubscription currentSelectedSender, boolean isEditState)
	{
		OIB.showLog("loadDetails called...");
		this.currentSelectedRule = currentSelectedRule;
		this.currentSelectedSender = currentSelectedSender;

		txtMoveAllHeader.setText("Move All "
				+ currentSelectedSender.getSenderName()
				+ " Letters to Selected Folder");
		txtSpecificLettersHeader.setText("Specific "
				+ currentSelectedSender.getSenderName() + " Letters(s)");

		txtRightPaneTitle.setText("Move "
				+ currentSelectedSender.getSenderName() + " Letters");

		

		// Provisional; the value computed from the letters below replaces it.
		tbCurrentSubscribeAll.setChecked(currentSelectedSender
				.isForSenderLevel());
		OIB.showLog("Current Sender Level::"
				+ currentSelectedSender.isForSenderLevel());

		subscriptions = currentSelectedSender.getSubscriptions();
		
		if (subscriptions.size() > 0) {
			OIB.showLog("Test::"+subscriptions.get(0).getStatus());
		}

		// True for an empty list, because no letter fails the check.
		boolean isAllSubscribed = isAllSubscribedInCurrentSender();
		if (!isAllSubscribed) {
			// Only clears the sender-level flag in the activity; it is never set to true from
			// here.
			mSubsActionCallback.onSetForSenderLevel(false);

		}
		tbCurrentSubscribeAll.setChecked(isAllSubscribed);
		OIB.showLog("IS ALL AVAILABLE::" + isAllAvailableInCurrentSender());
		tbCurrentSubscribeAll.setEnabled(isAllAvailableInCurrentSender());
		

		if (subscriptions.size() > 0) {
			// A new adapter is made on each load, bound directly to the sender's list.
			arrayAdapter = new SubscriptionArrayAdapter(theActivity, subscriptions);
			lvLetters.setAdapter(arrayAdapter);
			lvLetters.setVisibility(View.VISIBLE);
			lvLetters.setTextFilterEnabled(true);
			// Row clicks do nothing; changes happen only through each row's toggle.
			lvLetters.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) 
				{
				}
			});

			lvLetters.invalidate();

			if (ConfirmationDialogFragmentWithCurrentState.isLaunched()) {
				// If a confirmation dialog is still open (for example after the view was rebuilt),
				// the toggle is set opposite to the computed value. This matches the flipped state
				// the pending dialog was opened with.
				tbCurrentSubscribeAll.setChecked(isAllSubscribed ? false : true);
			}

		} else {
			lvLetters.setVisibility(View.GONE);

		}
		
		// Must come last: it needs subscriptions and currentSelectedRule assigned above.
		setEditState(isEditState);

	}

	

	public void handleNoParent(boolean isNoParent)
	{
		if(isNoParent)
		{
			// INVISIBLE keeps the scroll view's space in the layout, unlike GONE.
			scrollView.setVisibility(View.INVISIBLE);
		}
		else
		{
			scrollView.setVisibility(View.VISIBLE);
		}
	}
	

	private class SubscriptionArrayAdapter extends
			ArrayAdapter<OIBSubscription> 
	{
		private final ArrayList<OIBSubscription> adapterSubscriptions;

		public SubscriptionArrayAdapter(Context context,
				ArrayList<OIBSubscription> theadapterSubscriptions) {
			super(context, 0, theadapterSubscriptions);
			this.adapterSubscriptions = theadapterSubscriptions;
			OIB.showLog("StandardArrayAdapter Called");

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not used, so the holder is
			// only attached as a tag.
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.subscription_list_item, null);
			final ViewHolder holder = new ViewHolder();

			holder.txtSubject = (TextView) view.findViewById(R.id.txtSubject);
			holder.txtComments = (TextView) view.findViewById(R.id.txtComments);
			holder.tbSubscribe = (ToggleButton) view
					.findViewById(R.id.tbSubscribe);

			view.setTag(holder);

			final OIBSubscription theSubcription = adapterSubscriptions.get(position);
			holder.txtSubject.setText(theSubcription.getSubject());
			holder.txtComments
					.setText(theSubcription.getAdditionalComment());
			// Only "S" in either case shows as checked; any other status, such as "U", shows
			// unchecked.
			if (theSubcription.getStatus().equalsIgnoreCase(SUBSCRIBED_CHAR)) 
			{
				holder.tbSubscribe.setChecked(true);
			} else 
			{
				holder.tbSubscribe.setChecked(false);
			}
			if (isEditState) {
				holder.tbSubscribe.setEnabled(true);
			} else {
				holder.tbSubscribe.setEnabled(false);
			}

			String theRuleId = theSubcription.getRuleId();
			OIB.showLog("theSubcription.getRuleId()::"+theRuleId);
			OIB.showLog("currentSelectedRule.getRuleId()::"+currentSelectedRule.getRuleId());

			// Letters already assigned to another rule cannot be toggled here
			if (!theRuleId
					.equalsIgnoreCase(currentSelectedRule.getRuleId())) 
			{
				if (Utils.isNumeric(theRuleId)) 
				{
					holder.tbSubscribe.setEnabled(false);

				}
			}

			holder.tbSubscribe.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reports the row position and its new checked state. The subscription object
					// itself is not changed here.
					mSubsActionCallback.onSetCurrentSubcriptionLevel(position,
							holder.tbSubscribe.isChecked());

				}
			});
			return view;
		}

		public class ViewHolder {

			public TextView txtSubject;
			public TextView txtComments;

			public ToggleButton tbSubscribe;

		}
	}

	/**
	 * Returns true only when every status equals "S" ignoring case, so the list ["S","s"] gives
	 * true and ["S","U"] gives false. An empty list gives true; a null list fails.
	 */
	public boolean isAllSubscribedInCurrentSender() {
		for (int i = 0; i < subscriptions.size(); i++) {
			if (!subscriptions.get(i).getStatus()
					.equalsIgnoreCase(SUBSCRIBED_CHAR)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Uses the same locking test as getView: it returns false as soon as one letter belongs to
	 * another rule with a numeric id, and true otherwise, including for an empty list.
	 */
	public boolean isAllAvailableInCurrentSender() {
		for (int i = 0; i < subscriptions.size(); i++) {
			String theRuleId = subscriptions.get(i).getRuleId();
			if (!theRuleId.equalsIgnoreCase(currentSelectedRule.getRuleId())) {
				if (Utils.isNumeric(theRuleId)) {
					return false;
				}
			}
		}
		return true;
	}
}

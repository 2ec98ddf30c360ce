/*
 * Shows one sender's letters with a toggle per letter and an "all letters" toggle, and manages an
 * Edit/Done mode that enables them. onAttach stores the host activity, and onCreateView takes the
 * OnRightActionListener from it, wires the buttons and restores the saved edit flag. onStart then
 * loads the arguments through setListData, or disables editing when there are none. setEditState
 * sets the edit flag, switches button texts and menu visibility, and redraws rows so their toggles
 * follow the flag. Every change is reported to the activity through the listener; the "all" toggle
 * goes through a confirmation dialog first.
 */
package com.weldenia.govt.oib.iobtablet;

import android.annotation.TargetApi;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weldenia.govt.oib.custom.OIBCustomListView;
import com.weldenia.govt.oib.data.OIBSubscription;
import com.weldenia.govt.oib.dialogs.ConfirmationDialogFragmentWithCurrentState;
import com.weldenia.govt.oib.subscription.OIBActivitySubscription;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oibtablet.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubscriptionsDetailsFragment extends Fragment implements OIBConstants
{
	Button btnBack;
	Button btnEditDone;

	/**
	 * Status values compared, ignoring case: the rows check "S", the all-subscribed check looks
	 * for "U".
	 */
	static final String SUBSCRIBED_CHAR = "S";
	static final String UNSUBSCRIBED_CHAR = "U";

	TextView txtRightPaneTitle;

	ToggleButton tbCurrentSubscribeAll;

	ArrayList<OIBSubscription> currentSubscriptions;

	OIBCustomListView lvSubscriptions;
	SubscriptionArrayAdapter arrayAdapter;
	ImageView btnMenu;
	/**
	 * jSession and session are declared here.
	 */
	String jSession;
	JSONObject session;

	/**
	 * Saved in onSaveInstanceState and read back in onCreateView, and read by every row in
	 * getView.
	 */
	public boolean isEditState = false;

	OnRightActionListener mRightActionListner;
	OIBActivitySubscription theActivity;
	/**
	 * Action code given to the confirmation dialog so its answer can be matched to this alert.
	 */
	public static final int ACTION_SELECT_ALL_CURRENT_SENDER = 1;

	boolean isRightPanelAvailable = false;

	/**
	 * Sender name, stored by setListData and used in the alert text.
	 */
	String senderTitle = "";

	private String TAG = "SubscriptionsDetailsFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both branches turn instance retention off, so the fragment is recreated on configuration
		// changes and relies on the saved edit flag. It reads theActivity, which onAttach sets
		// before onCreate.
		if (OIB.isTablet(theActivity.getApplicationContext())) {

			setRetainInstance(false);
		} else {

			setRetainInstance(false);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		try {
			// Cast here, not in onAttach; a host that does not implement the listener fails when
			// the view is created.
			mRightActionListner = (OnRightActionListener) theActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(theActivity.toString() + " must implement mContentItemSelectedCallback");
		}
		View v = inflater.inflate(R.layout.subscriptions_details_fragment, container, false);
		btnEditDone = (Button) v.findViewById(R.id.btnEditDone);
		btnEditDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleOnClickEditStateAction();

			}
		});
		btnBack = (Button) v.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity drops pending edits first; then the panel leaves edit mode.
				mRightActionListner.onRevertChanges();
				setEditState(false);
			}
		});
		btnMenu = (ImageView) v.findViewById(R.id.imgMenu);
		txtRightPaneTitle = (TextView) v.findViewById(R.id.txtRightPaneTitle);

		lvSubscriptions = (OIBCustomListView) v.findViewById(R.id.lvSubscriptions);

		tbCurrentSubscribeAll = (ToggleButton) v.findViewById(R.id.tbCurrentSubscribeAll);
		tbCurrentSubscribeAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectAllCurrentSenderAlert();

			}
		});

		// At this point isRightPanelAvailable has not yet been set for this view, since onStart
		// sets it. When arguments exist, onStart calls setEditState again with their "isEditState"
		// value, which replaces the one restored here.
		if (savedInstanceState != null) {
			isEditState = savedInstanceState.getBoolean("isEditState");
			OIB.showLog("SubscriptionsDetailsFragment savedInstanceState : Not Null");
			if (isEditState) {
				setEditState(true);
			} else {
				setEditState(false);
			}
		} else {
			OIB.showLog("SubscriptionsDetailsFragment savedInstanceState : Null");
			setEditState(false);
		}

		return v;

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	@TargetApi(12)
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
			// The list must be non-null: setListData calls size() on it.
			setListData((ArrayList<OIBSubscription>) args.getSerializable("LIST_SUBSCRIPTIONS"), true, args.getString("TITLE", ""),
					args.getBoolean("isEditState"));

		} else {
			disableAction();

		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before super.onAttach so onCreate and onCreateView can use it.
		theActivity = (OIBActivitySubscription) activity;
		super.onAttach(activity);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isEditState", isEditState);

	}

	public void disableAction() {
		// Greys out and disables Edit; the next setEditState call turns it back on.
		btnEditDone.setBackgroundResource(R.drawable.edit_disable_bg);
		btnEditDone.setEnabled(false);
		if (isRightPanelAvailable) {
			btnMenu.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * The Edit/Done button is always re-enabled here. In two-pane
	 * layout the menu stays hidden in both modes.
	 */
	public void setEditState(boolean isEdit) 
	{

		btnEditDone.setBackgroundResource(R.drawable.btn_cancel);
		btnEditDone.setEnabled(true);
		if (isEdit) 
		{

			// In single-pane mode, the back button serves as Cancel while editing.
			if (!isRightPanelAvailable) 
			{
				btnBack.setVisibility(View.VISIBLE);
				btnBack.setText("Cancel");
				btnBack.setBackgroundResource(R.drawable.btn_cancel);
				btnMenu.setVisibility(View.INVISIBLE);
			} else {
				btnMenu.setVisibility(View.INVISIBLE);

			}

			tbCurrentSubscribeAll.setEnabled(true);
			btnEditDone.setText("Done");

			isEditState = true;
			if (arrayAdapter != null) {
				arrayAdapter.notifyDataSetChanged();
			}

		} 
		else 
		{
			if (!isRightPanelAvailable)
			{
				btnBack.setVisibility(View.INVISIBLE);
				// Leaving edit in single-pane mode shows the menu unless the activity marks a new
				// user.
				if(!theActivity.isNewUser)
				{
					btnMenu.setVisibility(View.VISIBLE);
				}
			} 
			else 
			{
				btnMenu.setVisibility(View.INVISIBLE);

			}
			tbCurrentSubscribeAll.setEnabled(false);

			isEditState = false;
			btnEditDone.setText("Edit");

			// Redraws rows so each toggle becomes disabled again.
			if (arrayAdapter != null) {
				arrayAdapter.notifyDataSetChanged();
			}

		}
	}

	public void handleOnClickEditStateAction() {
		// In edit mode the button reads "Done" and only asks the activity to apply changes.
		// Leaving edit mode is left to whoever handles that call.
		if (isEditState) {
			mRightActionListner.onLeftUpdateChanges();

		} else {
			// The activity is told before this panel switches, so both sides enter edit mode
			// together.
			mRightActionListner.onLeftSetEditState(true);
			setEditState(true);

		}
	}

	private class SubscriptionArrayAdapter extends ArrayAdapter<OIBSubscription> {
		private final ArrayList<OIBSubscription> adapterSubscriptions;

		public SubscriptionArrayAdapter(Context context, ArrayList<OIBSubscription> theadapterSubscriptions) {
			super(context, 0, theadapterSubscriptions);
			this.adapterSubscriptions = theadapterSubscriptions;
			OIB.showLog("StandardArrayAdapter Called");

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					android.content.Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a fresh row each time, ignoring convertView.
			View view = inflater.inflate(R.layout.subscription_list_item, null);
			final ViewHolder holder = new ViewHolder();

			holder.txtSubject = (TextView) view.findViewById(R.id.txtSubject);
			holder.txtComments = (TextView) view.findViewById(R.id.txtComments);
			holder.tbSubscribe = (ToggleButton) view.findViewById(R.id.tbSubscribe);

			view.setTag(holder);

			final OIBSubscription theSubcription = adapterSubscriptions.get(position);
			holder.txtSubject.setText(theSubcription.getSubject());
			holder.txtComments.setText(theSubcription.getAdditionalComment());
			// Only "S", in either case, shows as checked.
			if (theSubcription.getStatus().equalsIgnoreCase(SUBSCRIBED_CHAR)) {
				holder.tbSubscribe.setChecked(true);
			} else {
				holder.tbSubscribe.setChecked(false);
			}
			if (isEditState) {
				holder.tbSubscribe.setEnabled(true);
			} else {
				holder.tbSubscribe.setEnabled(false);
			}

			holder.tbSubscribe.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The argument order here is the checked state, then the position.
					mRightActionListner.onLeftSetSubscribeCurrentPosition(holder.tbSubscribe.isChecked(), position);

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
	 * Returns false only when some status equals "U" ignoring case. Any other value counts as
	 * subscribed: ["S","X"] gives true, ["S","u"] gives false. A null or empty list gives true.
	 */
	public boolean isAllSubscribedInCurrentSender() {
		if (currentSubscriptions != null) {
			for (int i = 0; i < currentSubscriptions.size(); i++) {
				if (currentSubscriptions.get(i).getStatus().equalsIgnoreCase(UNSUBSCRIBED_CHAR)) {
					return false;
				}
			}
		}
		return true;
	}

	public interface OnRightActionListener {

		public void onRevertChanges();

		public void onLeftSetEditState(boolean isActive);

		public void onLeftUpdateChanges();

		public void onLeftSetSubscribeCurrentPosition(boolean value, int position);

		public void onLeftSetSubscribeCurrentSender(boolean value);

	}

	public void updateTitle(String title) {
		OIB.showLog(title);
		txtRightPaneTitle.setText(title);

	}

	public void setListData(ArrayList<OIBSubscription> subscriptions, boolean isInitialize, String title,boolean isEditState)
	{
		// For example, the title "Revenue" becomes "Revenue Letters".
		updateTitle(title + " Letters");
		
		
		// Runs before the list is replaced, so the old adapter, if any, is the one refreshed here.
		setEditState(isEditState);
		boolean isAllSubsFlag;
		senderTitle = title;
		this.currentSubscriptions = subscriptions;
		// A null list throws here. An empty list hides the list view and leaves the previous
		// adapter in place.
		if (subscriptions.size() > 0) {
			arrayAdapter = new SubscriptionArrayAdapter(theActivity, currentSubscriptions);
			if(lvSubscriptions == null)
				OIB.showLog("lvSubscriptions:::: NULLLLL");
			lvSubscriptions.setAdapter(arrayAdapter);
			lvSubscriptions.setVisibility(View.VISIBLE);
			lvSubscriptions.setTextFilterEnabled(true);
			// Row clicks do nothing; changes come only from the row toggles.
			lvSubscriptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
				}
			});
			arrayAdapter.notifyDataSetChanged();

		} else {
			lvSubscriptions.setVisibility(View.GONE);
		}
		isAllSubsFlag = isAllSubscribedInCurrentSender();
		tbCurrentSubscribeAll.setChecked(isAllSubsFlag);
		if (ConfirmationDialogFragmentWithCurrentState.isLaunched()) {
			// While a confirmation dialog is open, the toggle is shown opposite to the computed
			// value, matching the flipped state the dialog was opened with.
			tbCurrentSubscribeAll.setChecked(isAllSubsFlag ? false : true);
		}

	}

	protected void showSelectAllCurrentSenderAlert() {
		String strMessage;
		// The toggle has already flipped when this runs, so checked means subscribing to all
		// letters.
		if (tbCurrentSubscribeAll.isChecked()) {
			strMessage = "You have selected to automatically subscribe to all letters sent by " + senderTitle
					+ ", including new ones made available in OneInbox in future. Do you want to proceed?";
		} else {

			strMessage = "You have selected to unsubscribe from all letters sent by " + senderTitle
					+ ". Are you sure you want to proceed?";
		}
		ConfirmationDialogFragmentWithCurrentState newFragment = ConfirmationDialogFragmentWithCurrentState.newInstance(
				"", strMessage, ACTION_SELECT_ALL_CURRENT_SENDER, "No", "Yes", tbCurrentSubscribeAll.isChecked());

		// Not cancelable, so one of the two buttons must answer it.
		newFragment.setCancelable(false);
		newFragment.show(getFragmentManager(), ConfirmationDialogFragmentWithCurrentState.TAG);
	}

	public void onNegativeShowSelectAllAlertType(boolean isChecked) {
		// Passes the dialog's stored state to the activity as the sender-wide choice; the toggle
		// is left as it is.
		mRightActionListner.onLeftSetSubscribeCurrentSender(isChecked);

	}

	public void onPositiveShowSelectAllAlertType(boolean isChecked) {
		// Sets the toggle opposite to the state the dialog was opened with.
		tbCurrentSubscribeAll.setChecked(!isChecked);
	}

}

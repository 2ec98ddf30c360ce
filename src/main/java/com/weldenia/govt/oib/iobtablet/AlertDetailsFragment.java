/*
 * Shows the settings of one alert type: a header and info text built from the alert type and the
 * profile email, a sender list with logos, and a toggle for all senders. The host activity must
 * implement OnRightActionListener and receives edit, selection and bulk-toggle events through it.
 * Data comes from fragment arguments read in onStart, or from direct calls to setListData, which
 * rebuild the texts and list and may ask the listener to load the selected sender's details. Edit
 * mode decides which header buttons show and whether the toggle can be used; at the auto-forward
 * position, Edit shows a warning dialog instead.
 */
package com.weldenia.govt.oib.iobtablet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weldenia.govt.oib.alert.OIBActivityAlertAndForward;
import com.weldenia.govt.oib.custom.OIBCustomListView;
import com.weldenia.govt.oib.data.OIBAlert;
import com.weldenia.govt.oib.data.OIBAlertList;
import com.weldenia.govt.oib.data.OIBSenderSubscription;
import com.weldenia.govt.oib.data.OIBSubscription;
import com.weldenia.govt.oib.dialogs.ConfirmationDialogFragment;
import com.weldenia.govt.oib.dialogs.ConfirmationDialogFragmentWithCurrentState;
import com.weldenia.govt.oib.tasks.ImageLoader;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oibtablet.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertDetailsFragment extends Fragment implements OIBConstants{

	private static String TAG="AlertDetailsFragment";
	/**
	 * Request code passed to the confirmation dialog that opens when the all-senders toggle is
	 * clicked.
	 */
	public static final int ACTION_SELECT_ALL_ALERT_TYPE = 100;
	OIBAlertList currentAlertList;
	OIBActivityAlertAndForward theActivity;
	static final String SUBSCRIBED_CHAR = "S";
	/**
	 * Status value for a subscription that is off; isAllSubscribedInAllSenders compares against
	 * it, ignoring case.
	 */
	static final String UNSUBSCRIBED_CHAR = "U";
	JSONObject session;
	Bundle savedInstanceState;
	SendersArrayAdapter arrayAdapter;
	boolean isEditState = false;

	/**
	 * Alert type ids 0, 1 and 2. They are compared both with an alert's type id and with
	 * currentSelectedPosition, so a list position of 2 is treated as the auto-forward type.
	 */
	final int ALERT_NEW = 0;
	final int ALERT_UNREAD = ALERT_NEW + 1;
	final int AUTO_FWD_NEW = ALERT_UNREAD + 1;


	/**
	 * Index of the highlighted sender row; the adapter paints this row as selected, and the
	 * listener calls pass the sender at this index.
	 */
	public int currentSelectedSenderPosition = 0;
	/**
	 * When true, setListData asks the listener to load details for the highlighted sender; a row
	 * click sets it.
	 */
	public boolean isSubscriptionActivated = false;

	Button btnEditDone,btnBack;	
	TextView txtRightPaneTitle;
	TextView txtAlertTypeInfo;

	TextView txtAllLetters;
	String jSession;
	ArrayList<OIBSenderSubscription> listSenders;
	OIBCustomListView lvSenders;
	OIBAlert currentSelectedAlert;
	int currentSelectedPosition = 0;
	ImageView btnMenu;
	ToggleButton tbAllSenders;
	/**
	 * Set in onStart from whether the activity's layout has a right_pane view; setEditState and
	 * disableAction use it to choose the header buttons.
	 */
	boolean isRightPanelAvailable = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.alert_details_fragment,
				container, false);
		txtRightPaneTitle = (TextView) v.findViewById(R.id.txtRightPaneTitle);
		btnEditDone = (Button) v.findViewById(R.id.btnEditDone);
		btnEditDone.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				handleOnClickEditStateAction();
			}
		});
		btnBack = (Button) v.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Cancel first asks the activity to revert pending changes and then leaves edit
				// mode.
				mRightActionListener.onRevertChanges();
				setEditState(false);
			}
		});
		btnMenu = (ImageView)v.findViewById(R.id.imgMenu);
		tbAllSenders = (ToggleButton)v.findViewById(R.id.tbAllSenders);
		tbAllSenders.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showSelectAllAlertType();
			}
		});
		txtAllLetters = (TextView) v.findViewById(R.id.txtAllLetters);
		txtAlertTypeInfo = (TextView) v.findViewById(R.id.txtAlertTypeInfo);
		lvSenders = (OIBCustomListView) v.findViewById(R.id.lvSubscriptions);
		// Starts out of edit mode; isRightPanelAvailable still holds its default false here,
		// because onStart has not run yet.
		setEditState(false);

		return v;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onStart() {
		super.onStart();

		if(getActivity().findViewById(R.id.right_pane) != null)
		{
			isRightPanelAvailable = true;
		}
		else
		{
			isRightPanelAvailable = false;
		}

		// Arguments carry the alert, its list, the edit state, both positions and the subscription
		// flag; with no arguments the Edit button is disabled.
		Bundle args = getArguments();
		if (args != null) {
			// Any exception from restoring, including one thrown inside setListData, is only
			// logged.
			try{
				setListData((OIBAlert) args.getSerializable("selectedAlert"),args.getBoolean("isEditState"),
						args.getInt("currentPosition"),
						args.getBoolean("isSubscriptionActivated"),
						args.getInt("currentSelectedSenderPosition"),
						(OIBAlertList) args.getSerializable("selectedAlertList"));
				isSubscriptionActivated = args.getBoolean("isSubscriptionActivated");
				OIB.showLog("currentSelectedPosition on Start::"+currentSelectedPosition);
			}
			catch(Exception ex)
			{
				OIB.showLog(TAG,"Exception::"+ex);
			}
		} else {
			disableAction();
		}
	}

	public void showAutoForwrdAlert()
	{
		// Shown in place of entering edit mode for the auto-forward position; the dialog is
		// created with code 1 and has No and Yes buttons.
		ConfirmationDialogFragment newFragment = ConfirmationDialogFragment.newInstance("Warning", "Please note that forwarded letters are not password protected "
				+ "or encrypted. By selecting YES, you agree to be bound by the terms for "
				+ "forwarding letters from OneInbox.", 1, "No", "Yes");
		newFragment.show(getFragmentManager(), "");
	}

	/**
	 * Passes the given toggle state to the listener's set-all call for the current alert type.
	 */
	public void onNegativeShowSelectAllAlertType(boolean isChecked)
	{
		mRightActionListener.onLeftSetAllCurrentAlertType(isChecked);
	}

	/**
	 * Sets the toggle to the opposite of the given state; given the state the dialog was created
	 * with, this undoes the click that opened it.
	 */
	public void onPositiveShowSelectAllAlertType(boolean isChecked)
	{
		tbAllSenders.setChecked(!isChecked);
	}

	/**
	 * Runs from the toggle's click, after the toggle has already flipped, so the message describes
	 * the new state. For example, type 1 with the toggle now checked asks about turning on alerts
	 * for all unread letters.
	 */
	protected void showSelectAllAlertType() {
		String msg = "";
		if(currentSelectedAlert != null)
		{
			if(currentSelectedAlert.getAlertTypeId() == ALERT_NEW){
				if (tbAllSenders.isChecked()) {
					msg = "This will turn on alerts for all incoming letters. Do you want to proceed?";
				} else {
					msg = "This will disable alerts for all incoming letters. Do you want to proceed?";
				}

			}else if(currentSelectedAlert.getAlertTypeId() == ALERT_UNREAD){
				if (tbAllSenders.isChecked()) {
					msg = "This will turn on alerts for all unread letters. Do you want to proceed?";
				} else {
					msg = "This will disable alerts for all unread letters. Do you want to proceed?";
				}
			}
			else if(currentSelectedAlert.getAlertTypeId() == AUTO_FWD_NEW){
				if (tbAllSenders.isChecked()) {
					msg = "This will automatically forward all new incoming letters to your configured email account. Do you want to proceed?";
				} else {
					msg = "This will turn off auto-forwarding for all new incoming letters. Do you want to proceed?";
				}
			}

			ConfirmationDialogFragmentWithCurrentState newFragment = ConfirmationDialogFragmentWithCurrentState.newInstance("", msg, 
					ACTION_SELECT_ALL_ALERT_TYPE,"No", "Yes",tbAllSenders.isChecked() );
			// Not cancelable, so a back press or an outside touch does not dismiss the dialog.
			newFragment.setCancelable(Boolean.FALSE);
			newFragment.show(getFragmentManager(), ConfirmationDialogFragmentWithCurrentState.TAG);
		}
		else
		{
			// No alert has been set yet, so a generic error message is shown instead of the
			// dialog.
			OIB.showFilteredLog(TAG,"Network Connection Error--------111------ ");
			theActivity.showMessage("", "System encountered error. Please try again later. If you continue to encounter this error, "
					+ "please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
		}
	}

	/**
	 * Rebuilds the fragment for one alert: stores positions and flags, applies the edit state,
	 * fills the texts and the sender list, syncs the toggle and may load the selected sender's
	 * details. Needs theActivity from onAttach and the views from onCreateView, and selectedAlert
	 * must not be null.
	 */
	public void setListData(OIBAlert selectedAlert, boolean isEdit, int currentPostion,boolean isSubscriptionEnabled,int selectedSenderPosition, OIBAlertList alertList) {
		currentSelectedSenderPosition = selectedSenderPosition;
		isSubscriptionActivated = isSubscriptionEnabled;
		if(currentSelectedPosition != currentPostion){
		}
		currentSelectedPosition = currentPostion;
		setEditState(isEdit);
		String strEmailAddress="";
		try {
			// Without a profile the address stays empty; a missing "email" key makes getString
			// throw JSONException, which is logged.
			if (theActivity.profileJObj !=null){
				strEmailAddress = theActivity.profileJObj.getString("email");

			}
		} catch (JSONException e) {
			OIB.showLog(TAG,"Exception::"+e);
		}
		currentSelectedAlert = selectedAlert;
		currentAlertList = alertList;
		String titleHeader = "";
		String titleSuffix = "";
		String part1 = "";
		String part2 = "";
		// An unknown type id leaves all four strings empty, so the info text is just the email.
		if (selectedAlert.getAlertTypeId() == ALERT_NEW) {
			titleSuffix = "All New Letters";
			titleHeader = "New Letters";
			part1 = "Email alerts will be sent to ";
			part2 = " for new letters received in OneInbox.";
		} else if (selectedAlert.getAlertTypeId() == ALERT_UNREAD) {
			titleSuffix = "All Unread Letters";
			titleHeader = "Unread Letters";
			part1 = "Email alerts will be sent to ";
			part2 = " for letters in OneInbox which are still unread 7 days after receipt.";
		}
		else if (selectedAlert.getAlertTypeId() == AUTO_FWD_NEW) {
			titleSuffix = "All Alert and Forward";
			titleHeader = "Auto-Forward Letters";
			part1 = "All new incoming letters will be forwarded to ";
			part2 = " You agree to be bound by the terms as specified in the Terms for forwarding correspondence.";
		} 
		SpannableString ss = new SpannableString(part1+strEmailAddress+part2);
		// Bolds only the email. With part1 "Email alerts will be sent to " (29 characters) and a
		// 12-character address, the span covers indices 29 to 41.
		ss.setSpan(new StyleSpan(Typeface.BOLD), part1.length(), part1.length() + strEmailAddress.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtAlertTypeInfo.setText(ss);
		txtAllLetters.setText(titleSuffix);
		txtRightPaneTitle.setText(titleHeader);
		listSenders = selectedAlert.getSenders();
		// With no senders the list is not rebuilt and the Edit button is disabled instead.
		if(listSenders!=null && listSenders.size()>0){
			arrayAdapter = new SendersArrayAdapter(theActivity, listSenders);
			lvSenders.setAdapter(arrayAdapter);
			lvSenders.setTextFilterEnabled(true);

			lvSenders.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, final int position,
						long id) {
					currentSelectedSenderPosition = position;
					arrayAdapter.notifyDataSetChanged();
					isSubscriptionActivated = true;
					OIB.showLog("OnAddAlertDescription isEditSate:::"+isEditState);
					mRightActionListener.OnAddAlertDescription(currentSelectedAlert,
							listSenders.get(currentSelectedSenderPosition), 
							isEditState, 
							currentSelectedSenderPosition);
				}
			});

			// This value is replaced two lines below by the computed all-subscribed state.
			tbAllSenders.setChecked(selectedAlert.isAllEnabled());
			boolean isAllSelected = isAllSubscribedInAllSenders();
			// If any sender has an unsubscribed entry, the listener is told the bulk setting for
			// this type is off. The branch follows currentSelectedPosition, and any value other
			// than 0 or 1 is treated as auto-forward.
			if(!isAllSelected){
				if(currentSelectedPosition==ALERT_NEW){
					mRightActionListener.OnLeftSetAllIncomingEnabled(false);
				}else if(currentSelectedPosition==ALERT_UNREAD){
					mRightActionListener.OnLeftSetAllUnreadEnabled(false);
				}else{
					mRightActionListener.OnLeftSetAllAutoFwdEnabled(false);
				}
			}
			tbAllSenders.setChecked(isAllSelected);
			arrayAdapter.notifyDataSetChanged();
			// Details load only once a sender has been activated, either by argument or by a row
			// click.
			if(isSubscriptionActivated)
				mRightActionListener.onLoadDetails(currentSelectedAlert,
						listSenders.get(currentSelectedSenderPosition), 
						isEditState, 
						currentSelectedSenderPosition);
			// While the confirmation dialog reports itself launched, the toggle shows the inverse
			// of the computed state.
			if(ConfirmationDialogFragmentWithCurrentState.isLaunched()){
				tbAllSenders.setChecked(!isAllSelected);
			}
		}else
			disableAction();

	}

	// true when no subscription of any sender is unsubscribed
	public boolean isAllSubscribedInAllSenders(){
		// Stops at the first status equal to "U", ignoring case; an empty sender list, or senders
		// with no subscriptions, give true.
		for(int i=0;i<listSenders.size();i++)
		{
			for(int j=0;j<listSenders.get(i).getSubscriptions().size();j++){
				if (listSenders.get(i).getSubscriptions().get(j).getStatus().equalsIgnoreCase(UNSUBSCRIBED_CHAR))
					return false;
			}
		}
		return true;
	}

	/**
	 * Adapter for the sender rows; it reads currentSelectedSenderPosition from the fragment to
	 * highlight one row.
	 */
	private class SendersArrayAdapter extends ArrayAdapter<OIBSenderSubscription> {

		private final ArrayList<OIBSenderSubscription> adapterSenders;
		public ImageLoader imageLoader;

		public SendersArrayAdapter(Context context, ArrayList<OIBSenderSubscription> senders) {
			super(context, 0, senders);
			this.adapterSenders = senders;
			// One ImageLoader per adapter, built with the application context; every row's logo is
			// requested through it.
			imageLoader = new ImageLoader(theActivity.getApplicationContext());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a new row, and only the row at currentSelectedSenderPosition gets
			// the selected background, so notifyDataSetChanged moves the highlight.
			View view = layoutInflater.inflate(R.layout.sender_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.txtSenderName  = (TextView)view.findViewById(R.id.txtSenderName);
			holder.imgLogo = (ImageView)view.findViewById(R.id.imgSenderIcon);
			if(position == currentSelectedSenderPosition){
				RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.rlSenderListItem);
				rl.setBackgroundResource(R.drawable.list_item_select);
			}

			view.setTag(holder);
			OIBSenderSubscription theSender = adapterSenders.get(position);
			holder.txtSenderName.setText(theSender.getSenderName());
			// The logo file name is the sender code lowercased with the English locale, so the
			// result does not depend on the device language.
			String url = "https://www.oneinbox.gov.sg/oibmobile/images/logos/"+theSender.getSenderCode().toLowerCase(Locale.ENGLISH)+".png"; 
			// The URL is stored as the image view's tag before the loader is asked to display it.
			holder.imgLogo.setTag(url);
			imageLoader.DisplayImage(url, theActivity, holder.imgLogo);
			return view;
		}
		public class ViewHolder{
			public TextView txtSenderName;
			public ImageView imgLogo;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.savedInstanceState = savedInstanceState;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not an OIBActivityAlertAndForward fails on this cast, before the listener
		// check.
		theActivity = (OIBActivityAlertAndForward) activity;
		try {
			// The same activity acts as the listener; if it does not implement
			// OnRightActionListener, a ClassCastException with a message is thrown.
			mRightActionListener = (OnRightActionListener) theActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(theActivity.toString()
					+ " must implement mContentItemSelectedCallback");
		}

	}

	/**
	 * Set in onAttach; the buttons, row clicks and toggle results reach the activity through it.
	 */
	OnRightActionListener mRightActionListener;
	public interface OnRightActionListener {
		public void onLeftSetEditState(boolean isEdit);
		public void onLeftShowAutoForwardAlert();
		public void onRemoveSubscriptionPanel();
		public void onLeftUpdateChanges(OIBAlert selectedAlert);
		public void onRevertChanges();
		public void onLeftSetAllCurrentAlertType(boolean isAllSenderEnabled);
		public void OnAddAlertDescription(OIBAlert selectedAlert,OIBSenderSubscription selectedSender,boolean isEdit,int currentPostion);
		public void onLoadDetails(OIBAlert selectedAlert,OIBSenderSubscription selectedSender,boolean isEdit,int currentPostion);
		public void OnLeftSetAllIncomingEnabled(boolean isEnabled);
		public void OnLeftSetAllUnreadEnabled(boolean isEnabled);
		public void OnLeftSetAllAutoFwdEnabled(boolean isEnabled);
	}

	/**
	 * In edit mode, Done notifies the listener, leaves edit mode and then asks it to apply the
	 * changes, logging any exception. Otherwise, the auto-forward position shows the warning
	 * dialog and stays out of edit mode, while other positions notify the listener and enter edit
	 * mode.
	 */
	public void handleOnClickEditStateAction() {
		OIB.showLog("handleOnClickEditStateAction currentSelectedPosition::"+currentSelectedPosition);

		if(isEditState){
			mRightActionListener.onLeftSetEditState(false);
			setEditState(false);
			try{
				mRightActionListener.onLeftUpdateChanges(currentSelectedAlert);
			}catch(Exception ex){
				OIB.showLog(TAG,"Exception::"+ex);
			}
		}else{
			if(currentSelectedPosition==AUTO_FWD_NEW)
				showAutoForwrdAlert();
			else{
				mRightActionListener.onLeftSetEditState(true);

				setEditState(true);
			}
		}

	}

	/**
	 * Re-enables the Edit button first, so a later call clears an earlier disableAction. In edit
	 * mode the button reads Done and the menu is hidden, and without a right pane the back button
	 * becomes a visible Cancel. Out of edit mode it reads Edit, and only without a right pane does
	 * the back button hide and the menu show. The all-senders toggle can be used only while
	 * editing.
	 */
	public void setEditState(boolean isEdit) {
		enableAction();
		isEditState = isEdit;
		if(isEdit){
			btnEditDone.setText("Done");
			if(!isRightPanelAvailable){
				btnBack.setVisibility(View.VISIBLE);
				btnBack.setText("Cancel");
				btnBack.setBackgroundResource(R.drawable.btn_cancel);
				btnMenu.setVisibility(View.INVISIBLE);
			}
			else
				btnMenu.setVisibility(View.INVISIBLE);
		}else{
			btnEditDone.setText("Edit");
			if(!isRightPanelAvailable){
				btnBack.setVisibility(View.INVISIBLE);
				btnMenu.setVisibility(View.VISIBLE);
			}
			else
				btnMenu.setVisibility(View.INVISIBLE);

		}
		tbAllSenders.setEnabled(isEdit);
	}

	/**
	 * Gives the Edit button its disabled background and disables it; with a right pane the menu is
	 * hidden too. enableAction restores only the button.
	 */
	public void disableAction(){
		btnEditDone.setBackgroundResource(R.drawable.edit_disable_bg);
		btnEditDone.setEnabled(false);
		if(isRightPanelAvailable)
			btnMenu.setVisibility(View.INVISIBLE);
	}

	public void enableAction(){
		btnEditDone.setBackgroundResource(R.drawable.btn_cancel);
		btnEditDone.setEnabled(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}

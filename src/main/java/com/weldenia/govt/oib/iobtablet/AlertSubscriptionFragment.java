/*
 * Shows one sender's letter subscriptions for the selected alert and sends every change to the
 * host activity through OnSubscriptionActionListener; the fragment itself never changes
 * subscription data. onAttach binds the activity as theActivity and as the listener. onCreateView
 * wires the back button and the subscribe-all toggle. onStart reads the selected alert, sender and
 * edit flag from the arguments and passes them to loadDetails, which fills the headers, sets the
 * toggle from the subscriptions' statuses and binds the list. The subscribe-all toggle opens a
 * confirmation dialog, and its answer comes back through onNegativeShowSelectAllAlertType or
 * onPositiveShowSelectAllAlertType.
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
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weldenia.govt.oib.alert.OIBActivityAlertAndForward;
import com.weldenia.govt.oib.custom.OIBCustomListView;
import com.weldenia.govt.oib.data.OIBAlert;
import com.weldenia.govt.oib.data.OIBSenderSubscription;
import com.weldenia.govt.oib.data.OIBSubscription;
import com.weldenia.govt.oib.dialogs.ConfirmationDialogFragmentWithCurrentState;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oibtablet.R;

import java.util.ArrayList;

public class AlertSubscriptionFragment extends Fragment implements
		OIBConstants {
	
	/**
	 * The host activity, cast in onAttach; each toggle, button and confirmation result is reported
	 * here.
	 */
	OnSubscriptionActionListener mSubscriptionListener;
	Button btnEditDone,btnBack;
	OIBCustomListView lvLetters;
	OIBActivityAlertAndForward theActivity;
	TextView txtRightPaneTitle,txtSpecificLettersHeader,txtMoveAllHeader;
	ToggleButton tbCurrentSubscribeAll;
	/**
	 * Both selections are set by loadDetails only when neither argument is null.
	 */
	OIBAlert currentSelectedAlert;
	OIBSenderSubscription currentSelectedSender;
	/**
	 * The sender's own subscription list, shared with the adapter, so a list row's position is
	 * also its index here.
	 */
	ArrayList<OIBSubscription> subscriptions;
	SubscriptionArrayAdapter arrayAdapter;
	/**
	 * Read by getView each time a row is built, so rows only pick up a change when the list draws
	 * them again.
	 */
	boolean isEditState = false;
	/**
	 * True when the activity layout contains right_pane; when false, onStart hides the back
	 * button.
	 */
	boolean isRightPanelAvailable=false;
	

	/**
	 * Passed to the confirmation dialog as its action id.
	 */
	public static final int ACTION_SELECT_ALL_SENDER= 3;
	/**
	 * Subscription status codes, compared without regard to case.
	 */
	static final String SUBSCRIBED_CHAR="S";
	static final String UNSUBSCRIBED_CHAR="U";
	
	public interface OnSubscriptionActionListener {
		/**
		 * Set isSubscribe property for all current sender's subscriptions
		 * isSubscribe: true or false for set subscribe or unscribe for current sender's all subscription
		 */
		public void onSetAllCurrentSender(boolean isSubscribe);
		/**
		 * Set the isSubscribe property of current selected subscription of the selected Sender.
		 * subscriptionIndex: The specific subscription index
		 * isSubscribe: true or false for set subscribe or unscribe for specific subscription
		 */
		public void onSetCurrentSubcriptionLevel(int subscriptionIndex,boolean isSubscribe);
		/**
		 * Set the isSubscribe property in Sender level from subscription(Letters) level Subcription.
		 * isSubscribe: true or false for set subscribe or unscribe for sender level subscription property
		 */
		public void onSetForSenderLevel(boolean isSubscribe);
		
		public void onRemoveSubscriptionPanel();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This cast throws ClassCastException, outside the try below, if the host is not an
		// OIBActivityAlertAndForward.
		theActivity=(OIBActivityAlertAndForward) activity;
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
        	// theActivity already has the activity's type, so this only fails when that activity
        	// does not implement the listener; the rethrown exception names the activity.
        	mSubscriptionListener = (OnSubscriptionActionListener) theActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(theActivity.toString()
                    + " must implement mContentItemSelectedCallback");
        }
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.rule_subscription_details, container, false);
		
		btnBack=(Button)v.findViewById(R.id.btnBack);
		btnBack.setVisibility(android.view.View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity decides how the panel is removed.
				mSubscriptionListener.onRemoveSubscriptionPanel();
				
			}
		});
		
		btnEditDone=(Button)v.findViewById(R.id.btnEditDone);
		// Edit mode is not switched from this panel, so its Edit/Done button stays hidden.
		btnEditDone.setVisibility(android.view.View.GONE);
		txtMoveAllHeader=(TextView)v.findViewById(R.id.txtMoveLettersHeader);
		txtSpecificLettersHeader=(TextView)v.findViewById(R.id.txtSubscriptionHead);
		txtRightPaneTitle=(TextView)v.findViewById(R.id.txtRightPaneTitle);
		lvLetters=(OIBCustomListView)v.findViewById(R.id.lvSubscriptions);
		
		
		tbCurrentSubscribeAll=(ToggleButton)v.findViewById(R.id.tbCurrentSubscribeAll);
		tbCurrentSubscribeAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// By the time the click arrives, the toggle has already flipped, so the dialog is
				// shown for the new state.
				showSelectAllSender();
				
			}

	
		});
	
		return v;

	}

	@Override
	public void onStart() {
		
		super.onStart();
		// Looks for the pane in the activity's view tree, not in this fragment's view.
		if (getActivity().findViewById(R.id.right_pane) != null ) {
			isRightPanelAvailable=true;
		}else{
			
			isRightPanelAvailable=false;
		}
		
		Bundle args = getArguments();
		if (args != null) {
			
			// A missing key gives null, and loadDetails then does nothing; a missing isEditState
			// reads as false, which leaves everything read-only.
			currentSelectedAlert = (OIBAlert) args.getSerializable("selectedAlert");
			currentSelectedSender = (OIBSenderSubscription) args.getSerializable("selectedSenderSubscription");
			isEditState =args.getBoolean("isEditState");

			OIB.showLog("args: isEditState:"+isEditState);
			
			loadDetails(currentSelectedAlert,currentSelectedSender,isEditState);
			
		} 
		
		if(!isRightPanelAvailable){
			
			// INVISIBLE hides the button but keeps its space in the layout.
			btnBack.setVisibility(View.INVISIBLE);
		}
		
		
	}
	
	/**
	 * Picks the message from the toggle's new state and sends that state with the dialog, so the
	 * answer handlers get back the value the user chose.
	 */
	protected void showSelectAllSender() {
		
		String strMsg;
		if(tbCurrentSubscribeAll.isChecked()) {
			strMsg="This will turn on alerts for all incoming letters. Do you want to proceed?";
		} else {
			strMsg="This will disable alerts for all incoming letters. Do you want to proceed?";
		}
		ConfirmationDialogFragmentWithCurrentState newFragment = ConfirmationDialogFragmentWithCurrentState.newInstance("", strMsg, ACTION_SELECT_ALL_SENDER,"No","Yes",tbCurrentSubscribeAll.isChecked());
		newFragment.setCancelable(false);
		newFragment.show(getFragmentManager(), ConfirmationDialogFragmentWithCurrentState.TAG);
		
	}
	

	/**
	 * Applies istate to all of the current sender's subscriptions through the listener.
	 */
	public void onNegativeShowSelectAllAlertType(boolean istate) {
		mSubscriptionListener.onSetAllCurrentSender(istate);
	
	}

	
	/**
	 * Sets the toggle back to the opposite of istate, undoing the user's tap.
	 */
	public void onPositiveShowSelectAllAlertType(boolean istate) {
		tbCurrentSubscribeAll.setChecked(!istate);
	}

	
	/**
	 * Builds one row per subscription, with its subject, comment and a subscribe toggle.
	 */
	private class SubscriptionArrayAdapter extends ArrayAdapter<OIBSubscription> {

		 
		    private final ArrayList<OIBSubscription> adapterSubscriptions;

		    public SubscriptionArrayAdapter(Context context, ArrayList<OIBSubscription> theadapterSubscriptions) {
		        super(context, 0, theadapterSubscriptions);
		        this.adapterSubscriptions=theadapterSubscriptions;
		    }

		   
		  public class ViewHolder {
		        public TextView txtSubject,txtComments;
				public ToggleButton tbSubscribe;
		    	
		    }

		    @Override
		    public View getView(final int position, View convertView, ViewGroup parent) {
		        
		    	 View view;
		    	 LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 // A new row is inflated on every call and convertView is not used, so each row
				 // gets a fresh holder and click listener.
				 view = inflater.inflate(R.layout.subscription_list_item, null);
		                
				final ViewHolder holder = new ViewHolder();
		        holder.txtSubject = (TextView) view.findViewById(R.id.txtSubject);
		        holder.txtComments = (TextView) view.findViewById(R.id.txtComments);
		        holder.tbSubscribe = (ToggleButton) view.findViewById(R.id.tbSubscribe);
		        view.setTag(holder);

		        
		        final OIBSubscription theSubcription = adapterSubscriptions.get(position);
		        holder.txtSubject.setText(theSubcription.getSubject());
		        holder.txtComments.setText(theSubcription.getAdditionalComment());
		        
		        // A status of "S" or "s" shows as subscribed; any other status, "U" included,
		        // shows as not subscribed.
		        if(theSubcription.getStatus().equalsIgnoreCase(SUBSCRIBED_CHAR)) {
		        	holder.tbSubscribe.setChecked(true);
		        }else {
		        	holder.tbSubscribe.setChecked(false);
		        }
		        
		        if (isEditState) {
		        	holder.tbSubscribe.setEnabled(true);
				}else {
					holder.tbSubscribe.setEnabled(false);
				}
		  
		         // Sends the row position and the toggle's new state; the adapter's list is not
		         // changed here.
		         holder.tbSubscribe.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						mSubscriptionListener.onSetCurrentSubcriptionLevel(position, holder.tbSubscribe.isChecked());
						
					}
				});
		        
				return view;
		    }
	}

	
	/**
	 * Returns false at the first status equal to "U" in any case, and true otherwise, including
	 * for a null or empty list. For example, statuses S, U, S stop at index 1 with false, while S
	 * and S give true.
	 */
	public boolean isAllSubscribedInCurrentSender(){
		boolean isAllSubscribed=true;
		if (subscriptions!= null) {
			for (int j = 0; j < subscriptions.size(); j++) {
				
				if(subscriptions.get(j).getStatus().equalsIgnoreCase(UNSUBSCRIBED_CHAR)) {
					return false;
				}
			}
		}
		return isAllSubscribed;
	}




	public void loadDetails(OIBAlert currentSelectedAlert,OIBSenderSubscription currentSelectedSender,boolean isEditState) {
		
		// Both the alert and the sender must be present; if either is null, the views and fields
		// stay as they were.
		if (currentSelectedAlert == null 	|| (currentSelectedSender == null) 	) {
			//no need to process
		}else {
			this.currentSelectedAlert=currentSelectedAlert;
			this.currentSelectedSender=currentSelectedSender;
			
			// This value is replaced further down by the result computed from the subscription
			// statuses.
			tbCurrentSubscribeAll.setChecked(currentSelectedSender.isForSenderLevel());

			tbCurrentSubscribeAll.setEnabled(isEditState);
			txtSpecificLettersHeader.setText("Specific "+currentSelectedSender.getSenderName() +" Letters(s)");
			// An alert type that matches none of these three leaves the title and the all-letters
			// header unchanged.
			if (currentSelectedAlert.getAlertTypeId()==AlertFragment.ALERT_NEW) {
				// For New One
				txtRightPaneTitle.setText("New Letters Alert");
				txtMoveAllHeader.setText("All New "+currentSelectedSender.getSenderName() +" Letters");
				
			}else if(currentSelectedAlert.getAlertTypeId()==AlertFragment.ALERT_UNREAD){
				// For Unread
				txtRightPaneTitle.setText("Unread Letters Alert");
				txtMoveAllHeader.setText("All Unread "+currentSelectedSender.getSenderName() +" Letters");
				
			}else if(currentSelectedAlert.getAlertTypeId()==AlertFragment.AUTO_FWD_NEW){
				// For Forward
				txtRightPaneTitle.setText("Auto-Forward Letters Alert");
				txtMoveAllHeader.setText("Auto-Forward "+currentSelectedSender.getSenderName() +" Letters");
				
			}
			
			subscriptions=currentSelectedSender.getSubscriptions();
			// For example, if a sender set at sender level has statuses S and U, the listener is
			// told false and the toggle is shown unchecked; with S and S the toggle is checked and
			// the listener is not called.
			boolean isAllSubscribed=isAllSubscribedInCurrentSender();
			if (!isAllSubscribed) {
				mSubscriptionListener.onSetForSenderLevel(false);
				
			}
			tbCurrentSubscribeAll.setChecked(isAllSubscribed);
			// An empty list hides the list view and does not create an adapter.
			if(subscriptions.size()>0){
				
				arrayAdapter = new SubscriptionArrayAdapter(theActivity, subscriptions);

				lvLetters.setAdapter(arrayAdapter);
				lvLetters.setVisibility(View.VISIBLE);
				lvLetters.setTextFilterEnabled(true);

				lvLetters.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}

					
				});
				lvLetters.invalidate();

			}else {
				lvLetters.setVisibility(View.GONE);
				
			}
			
			// Keep the toggle in its pending state while the confirmation dialog is showing
			if(ConfirmationDialogFragmentWithCurrentState.isLaunched()){
					// loadDetails runs on every onStart, so the computed state would undo the
					// user's pending tap; if all are subscribed, the toggle stays unchecked until
					// the dialog is answered.
					tbCurrentSubscribeAll.setChecked(isAllSubscribed?false:true);
				}
			
			
		}
		
	}

}

/*
 * Runs a subscription settings screen that relays calls between a sender-list fragment, a details
 * fragment and the confirmation and message dialogs, finding each fragment by its tag.
 * loadSenderList sends the inherited session id through GetSubscriptionListTask. That task parses
 * the reply into a working sender list and an original copy, then passes both to the list
 * fragment. onSubmitUpdate sends edits through UpdateSubscriptionListTask, which shows a success
 * dialog and reloads the list when resultCode is 0; acknowledging that dialog sends a new user to
 * the inbox. onSaveInstanceState flags running tasks as interrupted, and onPostResume clears the
 * flag and applies any result already delivered.
 */
package com.weldenia.govt.oib.subscription;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.weldenia.govt.oib.correspondence.OIBActivityCorrespondence;
import com.weldenia.govt.oib.correspondence.OIBBaseActivity;
import com.weldenia.govt.oib.data.OIBSelection;
import com.weldenia.govt.oib.data.OIBSenderSubscription;
import com.weldenia.govt.oib.data.OIBSubscription;
import com.weldenia.govt.oib.data.OIBSubscriptionData;
import com.weldenia.govt.oib.dialogs.ConfirmationDialogFragment;
import com.weldenia.govt.oib.dialogs.ConfirmationDialogFragmentWithCurrentState;
import com.weldenia.govt.oib.dialogs.MessageDialogFragment;
import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oib.iobtablet.OIBConstants;
import com.weldenia.govt.oib.iobtablet.SubscriptionsDetailsFragment;
import com.weldenia.govt.oib.iobtablet.SubscriptionsFragment;
import com.weldenia.govt.oib.iobtablet.TermAndConditionFragment;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OIBActivitySubscription extends OIBBaseActivity implements
		OIBConstants, SubscriptionsFragment.OnLeftActionListener,
		SubscriptionsDetailsFragment.OnRightActionListener,
		MessageDialogFragment.MessageDialogListener,
		ConfirmationDialogFragment.DialogListener,
		ConfirmationDialogFragmentWithCurrentState.DialogListener {
			
	private static String TAG = "OIBActivitySubscription";
	/**
	 * Action id given to the success dialog after a save; onOKAction matches it to decide whether
	 * to redirect a new user.
	 */
	public static String ACTION_UPDATE_SUBCRIPTION_SUCCESS = "ACTION_UPDATE_SUBCRIPTION_SUCCESS";
	
	/**
	 * Kept across configuration changes through collectOIBLoadedData and restoreOIBLoadedData,
	 * together with currentSelectedItem and filterJSONObj.
	 */
	public String selectedFilterName = "";
	
	/**
	 * Both task references are kept so the lifecycle methods can flag, replay or inspect the
	 * status of the latest run of each task.
	 */
	GetSubscriptionListTask taskGetSubscriptionListTask;
	UpdateSubscriptionListTask taskUpdateSubscriptionList;
	
	/**
	 * Built from the same JSON as listSenderSubscriptions but by a separate parse, so edits made
	 * to the working list do not reach this copy.
	 */
	ArrayList<OIBSenderSubscription> originalListSenderSubscription;
	boolean originalIsAllSubscribed;
	/**
	 * buildSenderSubscriptions sets this and originalIsAllSubscribed from the same forAllFuture
	 * value, so every load resets the working flag to the server's value.
	 */
	boolean isAllSenderSubscribed = false;
	
	ArrayList<OIBSenderSubscription> listSenderSubscriptions;
	
	/**
	 * Raw subscriptionList object from the last successful load; the list fragment receives it as
	 * its original data.
	 */
	JSONObject origJsonObject;
	
	/**
	 * Created when the activity is constructed, on the main thread; Utils.hideDialog receives it.
	 */
	public final Handler mHandler = new Handler();
	Bundle outState;
	
	public JSONObject currentSelectedItem;
	
	public JSONObject filterJSONObj;
	
	/**
	 * Progress dialog of the load task; its onPostExecute dismisses it even when the task was
	 * interrupted.
	 */
	ProgressDialog dig;
	
	public SubscriptionsFragment subscriptionsFragment;// the fragment where the list is displayed
	SubscriptionsDetailsFragment subscriptionsDetailsFragment;
	TermAndConditionFragment termsAndConditionFragment;
	ImageView btnMenu;
	
	
	/**
	 * Read from the EXTRA_NEW_USER intent extra on first creation and from the saved bundle after
	 * recreation; it decides whether a save or a declined prompt leads to the inbox.
	 */
	public boolean isNewUser = false;
	
	/**
	 * Fragments are added and looked up by these tags.
	 */
	final String FRAG_LIST = "FRAG_LIST";
	final String FRAG_DETAILS = "FRAG_DETAILS";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		getActionBar().hide();
		try {
			// Wraps the stored session id in a JSON object so requests can copy it with
			// session.get; if this step fails, the error is only logged and no field is assigned
			// here.
			session = new JSONObject(
					"{\"sessionId\":\"" + SharedPrefUtils.getPreferenceSession(this)
							+ "\"" + "}");
			jsession = SharedPrefUtils.getPreferenceJSession(this);
			
		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
		
		// Only a first creation adds the fragments. On recreation the fragment manager restores
		// them itself, so adding them again would duplicate them; only the retained fields are
		// restored.
		if (savedInstanceState == null) {
			setupMenu();
			isNewUser = getIntent().getBooleanExtra(
					"EXTRA_NEW_USER", false);
			changeToSubscriptionDetails();
		} else {

			// it's recreating, restore the fragment 'state'
			isNewUser = savedInstanceState.getBoolean("isNewUser");
			restoreOIBLoadedData();
		}
	
	}

	@Override
	public void onBackPressed() {
		// The list fragment's own transaction is the first back stack entry, so the count is one
		// while only the list is shown. With the details stacked over the list on a single pane
		// the count is two, and back pops the details instead of leaving the screen.
		FragmentManager fm = getSupportFragmentManager();
		
		if (fm.getBackStackEntryCount() > 1) {
	        fm.popBackStack();
	    } else {
	        super.onBackPressed();
	    }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isNewUser", isNewUser);
		
		// interrupts running tasks when activity is destroyed so that callbacks will not be called 
		// later on when activity can no longer be accessed (when config changes)
		try
		{
			// The load task is only flagged, because its progress dialog is dismissed in
			// onPostExecute whether or not the task was interrupted.
			if (taskGetSubscriptionListTask != null && taskGetSubscriptionListTask.getStatus() != AsyncTask.Status.FINISHED)
				taskGetSubscriptionListTask.setIsInterrupted();
			
			if (taskUpdateSubscriptionList != null && taskUpdateSubscriptionList.getStatus() != AsyncTask.Status.FINISHED) {
				// The update dialog is hidden now because an interrupted task's onPostExecute
				// skips hideDialog; onPostResume shows it again if the task is still running.
				Utils.hideDialog(mHandler, OIBActivitySubscription.this);
				taskUpdateSubscriptionList.setIsInterrupted();
			}
			// On a configuration change the topmost entry above the base list entry is popped
			// before the state is saved, so the recreated screen starts from the list.
			if (isChangingConfigurations()) {
				FragmentManager fm = getSupportFragmentManager();
				
				if (fm.getBackStackEntryCount() > 1) {
			        fm.popBackStack();
			    }
			}
		} catch (Exception e) 
		{
			OIB.showLog(TAG, "Exception::" + e);
		}
		
		super.onSaveInstanceState(outState);
		
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Saving the state without a configuration change (Home) leaves this screen alive: a task
		// interrupted then is handled again, its result now if it has ended, else when it comes.
		try {
			if (taskGetSubscriptionListTask != null && taskGetSubscriptionListTask.isInterruped) {
				taskGetSubscriptionListTask.isInterruped = false;
				if (taskGetSubscriptionListTask.getStatus() == AsyncTask.Status.FINISHED)
					taskGetSubscriptionListTask.onPostExecute(taskGetSubscriptionListTask.get());
			}
			if (taskUpdateSubscriptionList != null && taskUpdateSubscriptionList.isInterruped) {
				taskUpdateSubscriptionList.isInterruped = false;
				if (taskUpdateSubscriptionList.getStatus() == AsyncTask.Status.FINISHED)
					taskUpdateSubscriptionList.onPostExecute(taskUpdateSubscriptionList.get());
				else
					Utils.showDialog(this);
			}
		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The retained object carries only the selected item, the filter object and the filter
		// name; restoreOIBLoadedData reads it back after recreation.
		return collectOIBLoadedData();
	}
	
	@SuppressLint("NewApi")
	protected void changeToSubscriptionDetails() {
		// The list goes into the left pane together with a back stack entry, which is the base
		// entry that onBackPressed keeps. The details fragment goes into the right pane in a
		// separate transaction without a back stack entry, and only when the layout has a right
		// pane.
		subscriptionsFragment = new SubscriptionsFragment();
		subscriptionsDetailsFragment = new SubscriptionsDetailsFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		if (findViewById(R.id.left_pane) != null) {
			transaction.add(R.id.left_pane, subscriptionsFragment, FRAG_LIST);
			transaction.addToBackStack(null);
		}
		
		// commit
		transaction.commit();
		
		if (findViewById(R.id.right_pane) != null) {
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.add(R.id.right_pane, subscriptionsDetailsFragment, FRAG_DETAILS);
			// commit2
			transaction.commit();
		}
	
	}
	@SuppressLint("NewApi")
	protected void AddTermsAndConditions() {
		// Both panes are made invisible and the terms fragment is added to the full panel with a
		// back stack entry, so back removes it. Nothing in this method sets the panes visible
		// again.
		termsAndConditionFragment = new TermAndConditionFragment();	
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// hide both panes and show the terms and conditions over the full panel
		findViewById(R.id.left_pane).setVisibility(View.INVISIBLE);
		findViewById(R.id.right_pane).setVisibility(View.INVISIBLE);
		transaction.setCustomAnimations(R.anim.from_right_slidein, R.anim.to_left_slideout,
				R.anim.from_left_slidein, R.anim.to_left_slideout);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.add(R.id.llFullPanel, termsAndConditionFragment);
		transaction.addToBackStack(null);
		// commit
		transaction.commit();
		
	}
	
	public OIBSubscriptionData collectOIBLoadedData() {
		OIBSubscriptionData data = new OIBSubscriptionData();
		data.setCurrentSelectedItem(currentSelectedItem);
		data.setFilterJSONObj(filterJSONObj);
		data.setSelectedFilterName(selectedFilterName);
		return data;
		
	}
	
	private void restoreOIBLoadedData() {
		if (getLastNonConfigurationInstance() != null) {
			// The retained object is cast to OIBSubscriptionData, and each field is copied back
			// from its getter.
			OIBSubscriptionData data = (OIBSubscriptionData) getLastCustomNonConfigurationInstance();
			termsAndConditionFragment = data.getTermsAndConditionFragment();
			selectedFilterName = data.getSelectedFilterName();
			filterJSONObj = data.getFilterJSONObj();
			btnMenu = data.getBtnMenu();
			currentSelectedItem = data.getCurrentSelectedItem();
		}
		
	}
	
	private void doDirectToInbox() {
		try {
			Intent i;
			i = new Intent(OIBActivitySubscription.this, OIBActivityCorrespondence.class);
			
			OIBSelection correspondenceSelection = new OIBSelection();
			// Opens the correspondence screen on the Inbox filter of the MY LETTERS section.
			correspondenceSelection.setSelectedFilterName("Inbox");
			correspondenceSelection.setSelectedSectionName("MY LETTERS");
			
			JSONObject reqObj = new JSONObject();
			// JSONObject.put with a null value removes the key instead of storing it, so every key
			// here is left out and the extra carries the string "{}".
			reqObj.put("filterName", null);
	    	reqObj.put("filterCategory", null); 
			reqObj.put("startIndex", null);
			reqObj.put("endIndex", null);
			reqObj.put("startDateRange", null);
			reqObj.put("endDateRange", null);
			reqObj.put("searchString", null);
			
			i.putExtra("strfilterJSONObj", reqObj.toString());
			
			i.putExtra("selectedItem", correspondenceSelection);
			startActivity(i);
			
			// Passing zero for both animations turns off the transition. finish removes this
			// screen, so back from the inbox does not return here.
			overridePendingTransition(0, 0);
			finish();
			
		} catch (JSONException e) {
			
			OIB.showLog(TAG, "Exception::" + e);
			
		}
	}
	
	/**
	 * Every sender and subscription key is read with a throwing getter. A missing key or a wrong
	 * type ends parsing in the catch and returns the senders completed so far. For example, if the
	 * third sender lacks newSender, two senders are returned, since a sender is added only after
	 * all its subscriptions parse. A missing forAllFuture returns an empty list and leaves both
	 * flags unchanged.
	 */
	private ArrayList<OIBSenderSubscription> buildSenderSubscriptions(JSONObject joSenderSubscriptions) {
		ArrayList<OIBSenderSubscription> arraySenderSubscriptions = new ArrayList<OIBSenderSubscription>();
		
		try {
			originalIsAllSubscribed = joSenderSubscriptions.getBoolean("forAllFuture");
			isAllSenderSubscribed = joSenderSubscriptions.getBoolean("forAllFuture");
			JSONArray jaSenderSubscriptions = joSenderSubscriptions.getJSONArray("senderSubscriptions");
			
			for (int i = 0; i < jaSenderSubscriptions.length(); i++) {
				JSONObject theJoSenderSubs = jaSenderSubscriptions.getJSONObject(i);
				
				OIBSenderSubscription theSenderSubs = new OIBSenderSubscription();
				theSenderSubs.setSenderCode(theJoSenderSubs.getString("senderCode"));
				theSenderSubs.setSenderName(theJoSenderSubs.getString("senderName"));
				theSenderSubs.setNewSender(theJoSenderSubs.getBoolean("newSender"));
				theSenderSubs.setForSenderLevel(theJoSenderSubs.getBoolean("forSenderLevel"));
				
				JSONArray jaSubs = theJoSenderSubs.getJSONArray("subscriptions");
				ArrayList<OIBSubscription> arraySubscription = new ArrayList<OIBSubscription>();
				
				for (int j = 0; j < jaSubs.length(); j++) {
					JSONObject joSub = jaSubs.getJSONObject(j);
					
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
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
		
		return arraySenderSubscriptions;
	}

	@Override
	public void onRightSetEditState(boolean state) {
		// Forwards to the details fragment found by tag; it does nothing when that fragment is
		// absent.
		SubscriptionsDetailsFragment subsDetailsFrag = 
				(SubscriptionsDetailsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_DETAILS);
								
		if (subsDetailsFrag != null) {
			subsDetailsFrag.setEditState(state);
		}
	}

	@Override
	public void onRightSetListData(ArrayList<OIBSubscription> subscriptions, boolean isInitialize, String title, boolean isEditState) {
		SubscriptionsDetailsFragment detailsFrag = 
				(SubscriptionsDetailsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_DETAILS);
		
		// A visible details fragment is updated in place unless this call initializes.
		// Initializing, or a missing or hidden fragment, creates a new fragment with the data
		// passed as arguments.
		if (detailsFrag != null && detailsFrag.isVisible() && !isInitialize) {
			detailsFrag.setListData(subscriptions, isInitialize, title, isEditState);
		} else {
			subscriptionsDetailsFragment = new SubscriptionsDetailsFragment();
			
			Bundle args = new Bundle();
			args.putSerializable("LIST_SUBSCRIPTIONS", subscriptions);
			args.putString("TITLE", title);
			args.putBoolean("isEditState", isEditState);
			subscriptionsDetailsFragment.setArguments(args);
			
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			
			// if the right pane exists, show the details fragment in it, otherwise stack it on the left pane
			if (findViewById(R.id.right_pane) != null) {
				// With two panes the new fragment replaces the right pane without a back stack
				// entry. With one pane it is added over the list with an entry, so back returns to
				// the list.
				transaction.replace(R.id.right_pane, subscriptionsDetailsFragment, FRAG_DETAILS);
			}
			else{
				transaction.add(R.id.left_pane, subscriptionsDetailsFragment, FRAG_DETAILS);
				transaction.addToBackStack(null);
			}
			
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			
			// commit
			transaction.commit();
		}
	}
	
	@Override
	public void onLeftSetEditState(boolean state) {
		SubscriptionsFragment subsListFrag = 
				(SubscriptionsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);		
		
		if (subsListFrag != null) {
			subsListFrag.setEditState(state);
		}
	}

	@Override
	public void onShowMessage(String title, String message) {
		showMessage(title, message);
	}

	@Override
	public void loadSenderList() {
		try {
			JSONObject reqObj = new JSONObject();
			// session.get throws when the key is absent; the catch then only logs, and no request
			// is sent.
			reqObj.put("sessionId", session.get("sessionId"));
			
			if (Utils.isNetworkAvailable(this.getApplicationContext())) {
				taskGetSubscriptionListTask = new GetSubscriptionListTask();
				taskGetSubscriptionListTask.execute(new JSONObject[] { reqObj });
			} else {
				// With no network the list fragment's actions are disabled as well, the same as
				// after a server error.
				showMessage("", "You are not connected to the internet. Please try again.");
				SubscriptionsFragment subsListFrag = 
						(SubscriptionsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);		
				if (subsListFrag != null) {
					subsListFrag.disableAction();
				}
			}
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
	}

	@Override
	public void onLeftSetSubscribeCurrentSender(boolean state) {
		SubscriptionsFragment subsListFrag = 
				(SubscriptionsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);		
		
		if (subsListFrag != null) {
			subsListFrag.setSubscribeCurrentSender(state);
		}
	}
	
	@Override
	public void onLeftSetSubscribeCurrentPosition(boolean state, int position) {
		SubscriptionsFragment subsListFrag = 
				(SubscriptionsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);		
		
		if (subsListFrag != null) {
			subsListFrag.setSubscribeCurrentPosition(state, position);
		}
	}
	
	@Override
	public void onLeftUpdateChanges() {
		SubscriptionsFragment subsListFrag = 
				(SubscriptionsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);		
		
		if (subsListFrag != null) {
			subsListFrag.updateChanges();
		}
	}

	@Override
	public void onSubmitUpdate(JSONObject jObj) {
		try {
			JSONObject reqObj = new JSONObject();
			// The edited list is nested under subscriptionList next to the session id. When
			// offline, only a message is shown and the list fragment is left unchanged.
			reqObj.put("subscriptionList", jObj);
			reqObj.put("sessionId", session.get("sessionId"));

			if (Utils.isNetworkAvailable(this.getApplicationContext())) {
				taskUpdateSubscriptionList = new UpdateSubscriptionListTask();
				taskUpdateSubscriptionList.execute(new JSONObject[] { reqObj });
			} else {
				showMessage("", "You are not connected to the internet. Please try again.");
			}
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
	}

	@Override
	public void onRevertChanges() {
		SubscriptionsFragment subsListFrag = 
				(SubscriptionsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);		
		
		if (subsListFrag != null) {
			subsListFrag.revertChanges();
		}
	}

	@Override
	public void onOKAction(String actionId) {
		// Only new users leave after a successful save; other users stay on the reloaded list.
		if (actionId.equals(ACTION_UPDATE_SUBCRIPTION_SUCCESS)) {
			if (isNewUser) {
				doDirectToInbox();
			}
		}
	}

	@Override
	public void onPositiveAction(int actionId) {
		SubscriptionsFragment subsListFrag = 
				(SubscriptionsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);
		SubscriptionsDetailsFragment detailsFrag = 
				(SubscriptionsDetailsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_DETAILS);
		
		// The launched flag of ConfirmationDialogFragmentWithCurrentState is cleared before
		// dispatch, whatever the action id; id 0 is passed to the list fragment's select-all
		// handling.
		ConfirmationDialogFragmentWithCurrentState.setLaunched(false);
		if (actionId == 0) {
			if (subsListFrag != null) {
				subsListFrag.onPositiveShowSelectAllAlertType();
			}
		}
	}

	@Override
	public void onNegativeAction(int actionId) {
		ConfirmationDialogFragmentWithCurrentState.setLaunched(false);
		SubscriptionsFragment subsListFrag = 
				(SubscriptionsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);
		SubscriptionsDetailsFragment detailsFrag = 
				(SubscriptionsDetailsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_DETAILS);
		
		if (actionId == 0) {
			if (subsListFrag != null) {
				subsListFrag.onNegativeShowSelectAllAlertType();
			}
		} else if (SubscriptionsFragment.ACTION_SUBSCRIPTION_NO_CHANGES_ON_NEW_USER == actionId) {
			doDirectToInbox();
		} 
	}

	@Override
	public void onPositiveAction(int actionId, boolean selectAllSenderState) {
		// Only the select-all-for-current-sender action is handled; any other id does nothing.
		if (SubscriptionsDetailsFragment.ACTION_SELECT_ALL_CURRENT_SENDER == actionId) {
			SubscriptionsDetailsFragment detailsFrag = 
					(SubscriptionsDetailsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_DETAILS);
			
			if (detailsFrag != null) {
				detailsFrag.onPositiveShowSelectAllAlertType(selectAllSenderState);
			}
		}
	}

	@Override
	public void onNegativeAction(int actionId, boolean selectAllSenderState) {
		if (SubscriptionsDetailsFragment.ACTION_SELECT_ALL_CURRENT_SENDER == actionId) {
			SubscriptionsDetailsFragment detailsFrag = 
					(SubscriptionsDetailsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_DETAILS);
			
			if (detailsFrag != null) {
				detailsFrag.onNegativeShowSelectAllAlertType(selectAllSenderState);
			}
		}
	}
	
	/**
	 * Fetches the sender list. Results are applied only if onSaveInstanceState has not called
	 * setIsInterrupted, or once onPostResume has cleared it again.
	 */
	private class GetSubscriptionListTask extends AsyncTask<JSONObject, Void, String> {
		
		/**
		 * Set by onSaveInstanceState and cleared by onPostResume; while it is set, onPostExecute
		 * skips all result handling but still dismisses the dialog and releases the orientation.
		 */
		boolean isInterruped = false;
		
		public void setIsInterrupted() {
			isInterruped = true;
		}
		
		@Override
		protected String doInBackground(JSONObject... params) {
			// The reply is a string: SERVER_DOWN, SYSTEM_INTERNAL_ERROR, null, a session-expired
			// reply as judged by OIBClients.isSessionExpired, or JSON containing subscriptionList.
			return OIBClients.getSubscriptionList(jsession, params[0]);
		}
		
		@Override
		protected void onPreExecute() {
			// The orientation is locked before the dialog appears, so a rotation is unlikely
			// during the request; onPostExecute releases it.
			lockOrientation();
			super.onPreExecute();
			
			dig = ProgressDialog.show(OIBActivitySubscription.this, "", "Loading " + "");
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
						
			// need to ensure that all callbacks from tasks are called ONLY IF
			// activity isn't being destroyed
			dig.dismiss();
			if (!isInterruped) 
			{
				// The constant is the receiver, so a null result does not throw here and falls
				// through to the null check in the next branch.
				if (SERVER_DOWN.equalsIgnoreCase(result))
				{
					onShowMessage("", "Unable to connect to the server. Please try again later.");
				}
				else if (result == null || SYSTEM_INTERNAL_ERROR.equals(result)) {
					showMessage("Warning", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 55500100 or support@helpdesk.example for assistance.");
					
					SubscriptionsFragment subsListFrag = 
							(SubscriptionsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);		
					if (subsListFrag != null) {
						subsListFrag.disableAction();
					}
				} else {
					if (!OIBClients.isSessionExpired(result))
					{
						try {
							JSONObject joResult = new JSONObject(result);
							origJsonObject = joResult.getJSONObject("subscriptionList");
							
							// Two parses of the same object give two independent lists: one to
							// edit and one to keep as the original.
							listSenderSubscriptions = buildSenderSubscriptions(origJsonObject);
							originalListSenderSubscription = buildSenderSubscriptions(origJsonObject);
							
							SubscriptionsFragment subsListFrag = 
									(SubscriptionsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);		
	
							if (subsListFrag != null) {
								subsListFrag.fillListView(listSenderSubscriptions);
								subsListFrag.setOriginalData(origJsonObject);
							}
							
						} catch(JSONException e) {
							OIB.showLog(TAG, "Exception::" + e);
							showMessage("Warning", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 55500100 or support@helpdesk.example for assistance.");
							SubscriptionsFragment subsListFrag = 
									(SubscriptionsFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);		
							if (subsListFrag != null) {
								subsListFrag.disableAction();
							}
						}
					}
					else
					{
						showMesageSessionExpired();
					}
				}
			}
			
			// Runs whether or not the task was interrupted, so the lock never outlasts the task.
			releaseOrientation();
		}
	}
	
	/**
	 * Saves the edited subscriptions while the sensor is disabled and the orientation locked. A
	 * result that was not interrupted is handled in onPostExecute, and any reload started after a
	 * successful save takes over the release of the orientation lock.
	 */
	private class UpdateSubscriptionListTask extends AsyncTask<JSONObject, Void, String> {
		
		boolean isInterruped = false;
			
		public void setIsInterrupted() {
			isInterruped = true;
		}
		
		@Override
		protected String doInBackground(JSONObject... params) {
			return OIBClients.updateSubscriptionList(jsession, params[0]);
		}
		
		@Override
		protected void onPreExecute() {
			disableSensor();
			lockOrientation();
			super.onPreExecute();
			Utils.showDialog(OIBActivitySubscription.this);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// need to ensure that all callbacks from tasks are called ONLY IF
			// activity isn't being destroyed
			if (!isInterruped) 
			{
				// Stop the dialog
				Utils.hideDialog(mHandler, OIBActivitySubscription.this);
			
				if (result == null || SYSTEM_INTERNAL_ERROR.equals(result)) {
					showMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 55500100 or support@helpdesk.example for assistance.");
					// On a null or internal-error reply the sensor is re-enabled at once, because
					// no reload is started.
					enableSensor();
				} else {
					if (!OIBClients.isSessionExpired(result))
					{
						try {
							JSONObject joResult = new JSONObject(result);
							
							// A reply that is not JSON, such as "503", or has no resultCode throws
							// and gets the same message as a failed save.
							if (joResult.getInt("resultCode") == 0) {
								MessageDialogFragment newFragment = MessageDialogFragment
										.newInstance("", "Changes saved sucessfully." , ACTION_UPDATE_SUBCRIPTION_SUCCESS);
								newFragment.show(getSupportFragmentManager(), MessageDialogFragment.TAG);
								
								loadSenderList();
							} else {
								showMessage("", "Unable to connect to the server. Please try again later.");
							}
						} catch(JSONException e) {
							OIB.showLog(TAG, "Exception::" + e);
							showMessage("", "Unable to connect to the server. Please try again later.");
						}
						
						// Runs after success and after a failed parse. The session-expired branch
						// does not call it. A reload started above keeps the lock until it ends.
						if (taskGetSubscriptionListTask == null || taskGetSubscriptionListTask.getStatus() == AsyncTask.Status.FINISHED)
							enableSensor();
					}
					else
					{
						showMesageSessionExpired();
					}
				}
			} 
			// After a successful save the new load task is pending or running, so the orientation
			// stays locked; the load task's own onPostExecute releases it. If the reload could not
			// start, for example when offline, an earlier task or null is checked instead.
			if (taskGetSubscriptionListTask == null || taskGetSubscriptionListTask.getStatus() == AsyncTask.Status.FINISHED)
				releaseOrientation();
		}
	}

}

/*
 * Runs the rules settings screen: a rules list (FRAG_LIST) in the left pane, rule details
 * (FRAG_DETAILS) in the right pane when the layout has one, and a sender-subscription panel
 * (FRAG_SUB_DETAILS) pushed on top. The fragments call back into the activity through the listener
 * methods; each one finds the target fragment by tag and forwards the call, doing nothing when
 * that fragment is absent. screenPosition tracks panel depth and is saved, with the selected rule
 * and sender positions, across recreation. Dialog callbacks are routed by dialog id to the details
 * or the subscription fragment.
 */
package com.weldenia.govt.oib.rules;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.weldenia.govt.oib.correspondence.OIBBaseActivity;
import com.weldenia.govt.oib.data.OIBCorrespondence;
import com.weldenia.govt.oib.data.OIBRule;
import com.weldenia.govt.oib.data.OIBSenderSubscription;
import com.weldenia.govt.oib.dialogs.ConfirmationDialogFragment;
import com.weldenia.govt.oib.dialogs.ConfirmationDialogFragmentWithCurrentState;
import com.weldenia.govt.oib.dialogs.MessageDialogFragment;
import com.weldenia.govt.oib.dialogs.RuleNameDialogFragment;
import com.weldenia.govt.oib.interfaces.ActionResponseHandler;
import com.weldenia.govt.oib.iobtablet.OIBConstants;
import com.weldenia.govt.oib.iobtablet.RulesDetailsFragment;
import com.weldenia.govt.oib.iobtablet.RulesFragment;
import com.weldenia.govt.oib.iobtablet.RulesSubscriptionFragment;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oibtablet.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The OIBActivityRules  class.
 * 
 */

public class OIBActivityRules extends OIBBaseActivity implements
		OIBConstants, RulesFragment.OnLeftActionListener,
		RulesDetailsFragment.OnRightActionListener,
		ActionResponseHandler,
		RulesSubscriptionFragment.OnSubscriptionActionListener,
		MessageDialogFragment.MessageDialogListener,
		RuleNameDialogFragment.RuleNameDialogListener,
		ConfirmationDialogFragmentWithCurrentState.DialogListener,
		ConfirmationDialogFragment.DialogListener{

	/** The constant TAG to identify the class in logs. **/
	private static String TAG ="OIBActivityRules"; 

	/**
	 * Tags under which the list, details and subscription fragments are added; every
	 * findFragmentByTag lookup below depends on these matching.
	 */
	final String FRAG_LIST = "FRAG_LIST";
	final String FRAG_DETAILS = "FRAG_DETAILS";
	final String FRAG_SUB_DETAILS = "FRAG_SUB_DETAILS";

	// Holds the position of the currently selected rule
	int currentSelectedPosition = 0;

	/**
	 * Sender chosen when the subscription panel was last opened; passed on to the details fragment
	 * whenever it is updated or rebuilt.
	 */
	int currentSelectedSenderPosition = 0;

	/**
	 * Panel depth: set to 2 when the subscription panel opens and to 1 when it is removed. It is
	 * decremented on each back press that pops the stack, and reset to 0 when a single-pane layout
	 * is recreated.
	 */
	private int screenPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_layout);
		getActionBar().hide();
		// The folder list is parsed only when the stored string is non-null and non-empty; a JSON
		// error is logged, and the rest of onCreate still runs.
		try {
			session = new JSONObject("{\"sessionId\":\""
					+ SharedPrefUtils.getPreferenceSession(this) + "\"}");
			jsession = SharedPrefUtils.getPreferenceJSession(this);
			String strFolderList = SharedPrefUtils
					.getPreferenceListFolders(OIBActivityRules.this);
			if (strFolderList != null
					&& !"".equalsIgnoreCase(strFolderList)) {
				JSONObject joa = new JSONObject(strFolderList);

				JSONArray jArr = joa.getJSONArray("folders");
				convertToFolderTree(jArr);
			}

		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::" + e);
		}

		// Restores the saved positions; currentSelectedPosition is read with the Bundle default of
		// 0 when the key is missing.
		if (savedInstanceState != null) {
			screenPosition = savedInstanceState.getInt("screenPosition", 0);
			currentSelectedPosition = savedInstanceState
					.getInt("currentSelectedPosition");
			currentSelectedSenderPosition = savedInstanceState.getInt(
					"currentSelectedSenderPosition", 0);
			// After recreation into a layout with no right_pane, the positions are reset and the
			// dialog's static launched flag is cleared. Any move-all or delete dialog, details
			// fragment and subscription fragment restored from the previous layout is then
			// removed, each in its own fade transaction, so only the list remains.
			if (findViewById(R.id.right_pane) == null) {
				screenPosition = 0;
				currentSelectedSenderPosition = 0;
				FragmentManager fm = getSupportFragmentManager();
				// for Remove Move All confirmation dailog
				ConfirmationDialogFragmentWithCurrentState.setLaunched(false);
				ConfirmationDialogFragmentWithCurrentState moveAllConfirmationFrag = (ConfirmationDialogFragmentWithCurrentState)fm.findFragmentByTag(ConfirmationDialogFragmentWithCurrentState.TAG);
				if(moveAllConfirmationFrag!=null){
					FragmentTransaction ft = fm.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.remove(moveAllConfirmationFrag);
					ft.commit();
				}
				ConfirmationDialogFragment confirmationFrag = (ConfirmationDialogFragment)fm.findFragmentByTag("TAG_ACTION_CONFIRM_DELETE");
				if(confirmationFrag!=null){
					FragmentTransaction ft = fm.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.remove(confirmationFrag);
					ft.commit();
				}

				RulesDetailsFragment detailsFrag = (RulesDetailsFragment) fm
						.findFragmentByTag(FRAG_DETAILS);
				if(detailsFrag!=null){
					FragmentTransaction ft = fm.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.remove(detailsFrag);
					ft.commit();
					
				}
				RulesSubscriptionFragment subscriptionFrag = (RulesSubscriptionFragment)fm.findFragmentByTag(FRAG_SUB_DETAILS);
				if(subscriptionFrag!=null){
					FragmentTransaction ft = fm.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.remove(subscriptionFrag);
					ft.commit();
					
				}

			}
		} else {
			// A fresh start clears any saved rule edit details from preferences before the menu
			// and panes are built.
			SharedPrefUtils
					.removePreferenceEditRuleDetails(OIBActivityRules.this);
			setupMenu();
			changeToRuleDetails();
		}
	}

	/**
	 * Method to be called to setup the screen
	 */
	public void changeToRuleDetails() {
		// The list and the details fragment share this one argument bundle, which carries the
		// session as a JSON string plus jsession.
		RulesFragment rulesFragment = new RulesFragment();
		final Bundle args = new Bundle();
		args.putString("session", session.toString());
		args.putString("jsession", jsession);
		rulesFragment.setArguments(args);
		FragmentManager manger = getSupportFragmentManager();
		FragmentTransaction transaction = manger.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		// Only the list add is put on the back stack, and it becomes the first entry. Back
		// handling keeps this entry, so the list pane is never popped away. In a layout without
		// left_pane an empty transaction is committed.
		if (findViewById(R.id.left_pane) != null) {

			transaction.add(R.id.left_pane, rulesFragment, FRAG_LIST);
			transaction.addToBackStack(null);
		}
		transaction.commit();

		// The details fragment is added in a separate transaction with no back stack entry, so a
		// back press never removes it.
		if (findViewById(R.id.right_pane) != null) {

			RulesDetailsFragment ruleDetailsFragment = new RulesDetailsFragment();
			ruleDetailsFragment.setArguments(args);
			transaction = getSupportFragmentManager().beginTransaction();
			transaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction
					.add(R.id.right_pane, ruleDetailsFragment, FRAG_DETAILS);
			transaction.commit();
		}
	}

	@Override
	public void onRightSetContent(OIBRule rule, boolean addNewRule,
			boolean isEditState, int currentSelectedPosition) {
		// The subscription counts as active only while the subscription panel is open
		// (screenPosition 2).
		boolean isSubscriptionActivated = false;
		if (screenPosition == 2) {
			isSubscriptionActivated = true;
		}

		// Selecting a different rule drops saved edit details; if the subscription panel is open
		// it is closed first, so the new rule shows with no subscription active. Example: rule 3
		// selected with screenPosition 2, callback for rule 5 gives prefs cleared, panel removed,
		// screenPosition 1, flag false.
		if (this.currentSelectedPosition != currentSelectedPosition) {
			SharedPrefUtils
					.removePreferenceEditRuleDetails(OIBActivityRules.this);
		}
		if (this.currentSelectedPosition != currentSelectedPosition
				&& screenPosition == 2) {
			onRemoveSubscriptionPanel();
			isSubscriptionActivated = false;
		}

		this.currentSelectedPosition = currentSelectedPosition;
		// The dialog's static new-rule state is only ever set here; the revert callbacks below
		// reset it to false.
		if (addNewRule) {
			RuleNameDialogFragment.setNewState(addNewRule);
		}

		RulesDetailsFragment detailsFrag = (RulesDetailsFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_DETAILS);
		// A visible details fragment is updated in place, or told it has no parent when rule is
		// null. Otherwise a new details fragment is built whose arguments carry the same values.
		if (detailsFrag != null && detailsFrag.isVisible()) {
			if (rule != null) {
				detailsFrag.handleNoParent(false);
				detailsFrag.updateRulesDetails(rule, addNewRule, isEditState,
						isSubscriptionActivated,
						this.currentSelectedSenderPosition);
			} else {
				detailsFrag.handleNoParent(true);
			}
		} else {
			RulesDetailsFragment newDetailsFrag = new RulesDetailsFragment();
			final Bundle args = new Bundle();
			args.putSerializable("selectedItem", rule);
			args.putSerializable("isAddNewState", addNewRule);
			args.putSerializable("isEditState", isEditState);
			args.putBoolean("isSubscriptionActivated",
					isSubscriptionActivated);
			args.putInt("currentSelectedSenderPosition",
					this.currentSelectedSenderPosition);

			args.putString("session", session.toString());
			args.putString("jsession", jsession);
			newDetailsFrag.setArguments(args);

			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			// In two-pane layouts the details replace whatever is in right_pane without a back
			// stack entry. In single-pane layouts they are added over the list in left_pane with
			// an entry, so back returns to the list.
			if (findViewById(R.id.right_pane) != null) {

				transaction.replace(R.id.right_pane, newDetailsFrag,
						FRAG_DETAILS);

			} else {
				transaction.add(R.id.left_pane, newDetailsFrag, FRAG_DETAILS);
				transaction.addToBackStack(null);

			}

			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.commit();
		}
	}

	@Override
	public void onLeftSetEditState(boolean isOn) {
		// This and the next two list callbacks forward to the list fragment found by tag and are
		// silently skipped when it is absent.
		RulesFragment listFrag = (RulesFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_LIST);

		if (listFrag != null) {
			listFrag.setEditState(isOn);
		}
	}

	@Override
	public void onLeftSetNewState(boolean isOn) {
		RulesFragment listFrag = (RulesFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_LIST);

		if (listFrag != null) {
			listFrag.setAddNewState(isOn);
		}
	}

	@Override
	public void onLeftReloadRules(boolean isSecondPanelUpdateRequired) {
		RulesFragment listFrag = (RulesFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_LIST);

		if (listFrag != null) {
			listFrag.loadRulesList(isSecondPanelUpdateRequired);
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		// The first back stack entry holds the list, so popping only while more than one entry
		// exists keeps the list in place; otherwise the activity handles back. Example: list entry
		// plus subscription panel makes 2 entries, so back pops the panel and screenPosition goes
		// from 2 to 1.
		if (fm.getBackStackEntryCount() > 1) {
			fm.popBackStack();
			screenPosition--;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("screenPosition", screenPosition);
		outState.putInt("currentSelectedPosition", currentSelectedPosition);
		outState.putInt("currentSelectedSenderPosition",
				currentSelectedSenderPosition);
		// On a configuration change every entry above the first is popped before the state is
		// saved. popBackStack only queues the pop, so the count stays fixed during the loop.
		// Example: 3 entries means the loop runs for i = 0 and 1, queuing two pops.
		if (isChangingConfigurations()) {
			FragmentManager fm = getSupportFragmentManager();
			if (fm.getBackStackEntryCount() > 1) {
				for (int i = 0; i < fm.getBackStackEntryCount() - 1; i++) {
					fm.popBackStack();
				}
			}

		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRightSetEditState(boolean isOn) {
		// Any exception from the lookup or from setEditState is caught and only logged.
		try{
		RulesDetailsFragment detailsFrag = (RulesDetailsFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_DETAILS);
		if (detailsFrag != null) {
			detailsFrag.setEditState(isOn);
		}
		}catch(Exception e){
			OIB.showLog(TAG, "Exception::" + e);
		}
			
	}

	@Override
	public void OnRightReloadOriginal() {
		// Saved edit details are cleared before the details fragment reloads the original rule, so
		// a reload after this call cannot pick them up again.
		SharedPrefUtils.removePreferenceEditRuleDetails(OIBActivityRules.this);
		RulesDetailsFragment detailsFrag = (RulesDetailsFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_DETAILS);
		if (detailsFrag != null) {
			detailsFrag.reloadOriginal();
		}
	}

	// **************************//***********ActionResponseHandler
	// implements *************//***************

	public void removeDetailsFragments() {
	}

	/**
	 * The forward, move, multi-move, add-folder, package-selection and network-error callbacks
	 * have no effect on this screen.
	 */
	@Override
	public void doneForwadActionCall(String remarks,
			Map<Integer, JSONObject> actionItems, int actionId) {
	}

	@Override
	public void doneMoveActionCall(String folderId) {

	}

	@Override
	public void doneMultiMoveActionCall(String folderId,
			Map<Integer, JSONObject> actionItems, int actionId,String sourceFolderId) {
		
	}

	@Override
	public void doneAddNewParentFolder(String folderName) {
		
	}

	/**
	 * A folder chosen in the folder picker is passed to the details fragment if it exists.
	 */
	@Override
	public void doneFolderChoice(String folderId) {
		RulesDetailsFragment detailsFrag = (RulesDetailsFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_DETAILS);
		if (detailsFrag != null) {
			detailsFrag.doneFolderChoice(folderId);
		}
	}

	@Override
	public void doneViewPakageSelection(
			OIBCorrespondence theSubCorrespondence) {
		
	}

	@Override
	public void networkConnectionError() {
		
	}

	// **************************//***********RulesSubscriptionFragment
	// implements *************//***************

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public void onRightAddRuleSubscription(OIBRule currentRule,
			OIBSenderSubscription currentSelectedSender, boolean isEditState,
			int currentSelectedSenderPosition) {
		// The panel receives the rule, the sender and the edit flag; the sender position is kept
		// by the activity instead and stored at the end of this method.
		RulesSubscriptionFragment rulesSubscriptionDetails = new RulesSubscriptionFragment();
		final Bundle args = new Bundle();
		args.putSerializable("selectedRule", currentRule);
		args.putSerializable("selectedSenderSubscription",
				currentSelectedSender);
		args.putBoolean("isEditState", isEditState);

		rulesSubscriptionDetails.setArguments(args);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Slides in from the right. It is added over the details in right_pane, or over the list
		// in left_pane in single-pane layouts. The back stack entry it pushes is what
		// onBackPressed and onRemoveSubscriptionPanel later pop.
		transaction.setCustomAnimations(R.anim.slide_in_right,
				R.anim.slide_out_right);
		if (findViewById(R.id.right_pane) != null) {
			transaction.add(R.id.right_pane, rulesSubscriptionDetails,
					FRAG_SUB_DETAILS);
		} else {
			transaction.add(R.id.left_pane, rulesSubscriptionDetails,
					FRAG_SUB_DETAILS);
		}
		transaction.addToBackStack(null);
		transaction.commit();
		// Marks the subscription panel as open, so later rule selections treat the subscription as
		// active.
		screenPosition = 2;
		this.currentSelectedSenderPosition = currentSelectedSenderPosition;
	}

	@Override
	public void onSetSubscriptionActivate(boolean isActivate) {

	}

	@Override
	public void onSetAllCurrentSender(boolean isOn) {
		RulesDetailsFragment detailsFrag = (RulesDetailsFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_DETAILS);
		if (detailsFrag != null) {
			// Index 0 is passed as a constant here and in the per-letter update below.
			detailsFrag.setAllCurrentSender(0, isOn);
		}
	}

	@Override
	public void onSetCurrentSubcriptionLevel(int letterPosition, boolean isOn) {
		RulesDetailsFragment detailsFrag = (RulesDetailsFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_DETAILS);
		if (detailsFrag != null) {
			detailsFrag.setCurrentSubcriptionLevel(0,letterPosition, isOn);
		}
	}

	@Override
	public void onSetForSenderLevel(boolean isOn) {

	}

	@Override
	public void onRemoveSubscriptionPanel() {
		// screenPosition becomes 1 before any check, even if no panel is found. With more than one
		// entry, the panel's entry is popped only if the subscription fragment exists, after
		// clearing the details fragment's subscription flag. With one entry or none, the call is
		// handled as an activity back press.
		screenPosition = 1;
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 1) {
			RulesSubscriptionFragment ruleSubsCription = (RulesSubscriptionFragment) getSupportFragmentManager()
					.findFragmentByTag(FRAG_SUB_DETAILS);
			RulesDetailsFragment ruleDetails = (RulesDetailsFragment) getSupportFragmentManager()
					.findFragmentByTag(FRAG_DETAILS);
			if (ruleSubsCription != null) {
				if (ruleDetails != null) {
					ruleDetails.isSubscriptionActivated = false;
				}
				fm.popBackStack();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onRightRevertChanges(boolean isBack) {
		// Clears both the dialog's static new-rule state and the details fragment's add-new state;
		// isBack is not read.
		RuleNameDialogFragment.setNewState(false);
		RulesDetailsFragment detailsFrag = (RulesDetailsFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_DETAILS);
		if (detailsFrag != null) {
			detailsFrag.setAddNewState(false);
		}

	}

	@Override
	public void onRevertChanges(boolean isOnAddNewState, int reason) {
		// Resets the static new-rule state, then lets the list fragment undo its changes for the
		// given reason code.
		RuleNameDialogFragment.setNewState(false);
		RulesFragment listFrag = (RulesFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_LIST);
		if (listFrag != null) {
			listFrag.revertChanges(reason);
		}
		// When an add is reverted, every entry above the first is queued for popping, leaving only
		// the list entry. In a single-pane layout this returns the user to the list.
		if (isOnAddNewState) {
			FragmentManager fm = getSupportFragmentManager();

			if (fm.getBackStackEntryCount() > 1) {
				for (int i = 0; i < fm.getBackStackEntryCount() - 1; i++) {
					fm.popBackStack();
				}

			}
		}
	}

	@Override
	public void onShowMessage(String title, String message) {
		showMessage(title, message);
	}

	@Override
	public boolean isHavingSameRuleName(String ruleName) {
		RulesFragment listFrag = (RulesFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_LIST);
		// With no list fragment present the name is reported as not taken.
		return listFrag != null ? listFrag.isHavingSameRuleName(ruleName) : false;
	}

	@Override
	public void doneExpireSoonAction() {
		
	}

	@Override
	public void onOKAction(String strTag) {	
		
	}
	

	@Override
	public void onRightLoadRules(OIBRule currentRule,
			OIBSenderSubscription currentSelectedSender, boolean isEditState) {
		// Reloads the open subscription panel, if any, with the given rule and sender; nothing is
		// created when it is absent.
		RulesSubscriptionFragment ruleSubsCription = (RulesSubscriptionFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_SUB_DETAILS);
		if (ruleSubsCription != null) {
			ruleSubsCription.loadDetails(currentRule, currentSelectedSender,
					isEditState);
			
		}
	}

	

	@Override
	public void onCancelRuleName() {	
		
	}

	@Override
	public void onDoneRuleName(String inputText) {
		// A confirmed rule name goes to the details fragment; cancelling the name dialog does
		// nothing.
		RulesDetailsFragment detailsFrag = (RulesDetailsFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_DETAILS);
		if (detailsFrag != null) {
			detailsFrag.doneRuleName(inputText);
		} 
		
	}
	
	// dialogId 1: move-all confirmation, 5: subscription confirmation
	@Override
	public void onPositiveAction(int dialogId, boolean moveAllState) {
		// Ids matching neither constant are ignored, and the move-all flag is passed through
		// unchanged to whichever fragment handles that dialog.
		if(RulesDetailsFragment.ACTION_MOVE_ALL_CONFIRMATION==dialogId){
			RulesDetailsFragment detailsFrag = (RulesDetailsFragment) getSupportFragmentManager()
					.findFragmentByTag(FRAG_DETAILS);
			if (detailsFrag != null) {
				detailsFrag.possitiveShowMoveAllConfirmation(moveAllState);
			} 
		}else if(RulesSubscriptionFragment.ACTION_RULE_SUBSCRIPTION_MOVE_ALL_CONFIRMATION==dialogId){
			RulesSubscriptionFragment detailsFrag = (RulesSubscriptionFragment) getSupportFragmentManager()
					.findFragmentByTag(FRAG_SUB_DETAILS);
			if (detailsFrag != null) {
				detailsFrag.onPossitiveAction(moveAllState);
			} 
		}
	}

	@Override
	public void onNegativeAction(int dialogId, boolean movealldoc) {
		// Mirrors the positive case: the same two ids select the same two fragments, and the flag
		// is passed through.
		if(RulesDetailsFragment.ACTION_MOVE_ALL_CONFIRMATION==dialogId){
			RulesDetailsFragment detailsFrag = (RulesDetailsFragment) getSupportFragmentManager()
					.findFragmentByTag(FRAG_DETAILS);
			if (detailsFrag != null) {
				detailsFrag.negativeShowMoveAllConfirmation(movealldoc);
			} 
		}else if(RulesSubscriptionFragment.ACTION_RULE_SUBSCRIPTION_MOVE_ALL_CONFIRMATION==dialogId){
			RulesSubscriptionFragment detailsFrag = (RulesSubscriptionFragment) getSupportFragmentManager()
					.findFragmentByTag(FRAG_SUB_DETAILS);
			if (detailsFrag != null) {
				detailsFrag.onNegativeAction(movealldoc);
			} 
		}
	}
	
	// dialogId 2: delete confirmation
	@Override
	public void onPositiveAction(int dialogId) {
		// Only the delete-confirmation id is handled, and the answer goes to the details fragment
		// if present.
		if(RulesDetailsFragment.ACTION_CONFIRM_DELETE==dialogId){			
			RulesDetailsFragment detailsFrag = (RulesDetailsFragment) getSupportFragmentManager()
					.findFragmentByTag(FRAG_DETAILS);
			if (detailsFrag != null) {
				detailsFrag.possitiveConfirmAndDelete();
			} 
		}
	
	}
	
	@Override
	public void onNegativeAction(int dialogId) {
		// Declining the delete is forwarded the same way; any other id is ignored.
		if(RulesDetailsFragment.ACTION_CONFIRM_DELETE==dialogId){
			RulesDetailsFragment detailsFrag = (RulesDetailsFragment) getSupportFragmentManager()
					.findFragmentByTag(FRAG_DETAILS);
			if (detailsFrag != null) {
				detailsFrag.negativeConfirmAndDelete();
			}
		} 
	}
}

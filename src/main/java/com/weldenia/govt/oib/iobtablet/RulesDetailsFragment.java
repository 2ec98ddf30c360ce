/*
 * Shows and edits one rule: its name, the folder its letters move to, and which letters of each
 * sender it covers. The fragment reports to its host activity through OnRightActionListener.
 * GetRuleTask loads the rule from the server, keeping the raw JSON in originalSenderList as a
 * baseline while listSenders holds the copy that the list, the move-all toggle and the host's
 * subscription pane change. On Done, createNewRule or updateRule compare the two through
 * buildSubscriptionChanges and send only changed senders through CreateNewRuleTask or
 * UpdateRuleTask; DeleteRuleTask removes the rule after a confirmation dialog. While editing,
 * onSaveInstanceState writes both the edited and the baseline JSON to shared preferences, and
 * updateRulesDetails restores from them instead of fetching when they exist.
 */
package com.weldenia.govt.oib.iobtablet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weldenia.govt.oib.custom.OIBCustomListView;
import com.weldenia.govt.oib.data.OIBFolder;
import com.weldenia.govt.oib.data.OIBRule;
import com.weldenia.govt.oib.data.OIBSenderSubscription;
import com.weldenia.govt.oib.data.OIBSubscription;
import com.weldenia.govt.oib.dialogs.ConfirmationDialogFragment;
import com.weldenia.govt.oib.dialogs.ConfirmationDialogFragmentWithCurrentState;
import com.weldenia.govt.oib.dialogs.RuleNameDialogFragment;
import com.weldenia.govt.oib.popup.MoveAction;
import com.weldenia.govt.oib.rules.OIBActivityRules;
import com.weldenia.govt.oib.tasks.ImageLoader;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for one rule's detail pane; it assumes its activity is OIBActivityRules and uses that
 * activity's folder lists, handler and sensor switches directly.
 */
public class RulesDetailsFragment extends Fragment implements OIBConstants {
	/**
	 * Action codes passed to the confirmation dialogs, telling the move-all confirmation apart
	 * from the delete confirmation.
	 */
	public static final int ACTION_MOVE_ALL_CONFIRMATION = 1;
	public static final int ACTION_CONFIRM_DELETE = 2;
	/**
	 * Purpose codes given to handleRuleEdit and showMessage; showMessage acts on ADD_NEW_RULE and
	 * NO_SUBSCRIPTION only and just closes for any other value, such as the 1 passed on errors.
	 */
	final int ADD_NEW_RULE = 0;
	final int RENAME_RULE = 1;
	final int DELETE_RULE = 2;
	final int NO_SUBSCRIPTION = 3;
	final String RULE_NAME_DIALOG_FRAGMENT = "RULE_NAME_DIALOG_FRAGMENT";
	/**
	 * Letter status values; isAllSubscribedInAllSenders treats null, the text "null" and U as not
	 * subscribed, while isAtleastOneLetterSubscribed counts only S.
	 */
	final static String SUBSCRIBED_CHAR = "S";
	final static String UNSUBSCRIBED_CHAR = "U";
	public static final String TAG_ACTION_CONFIRM_DELETE = "TAG_ACTION_CONFIRM_DELETE";
	Button btnEditDone;
	Button btnBack;
	Button btnDeleteFolder;
	ImageView btnMenu;
	View folderNameView;
	RelativeLayout rlRuleName;
	RelativeLayout rlFolderName;
	ScrollView scrollView;
	JSONObject session;
	/**
	 * True while the fields can be changed; set through setEditState so buttons, rows and toggle
	 * stay in step with it.
	 */
	public boolean isEditState = false;
	TextView txtRuleName;
	TextView txtFolderName;
	TextView txtRightPaneTitle;
	OIBCustomListView lvSenders;
	ToggleButton tbMoveAll;
	/**
	 * The rule being edited. For an existing rule updateRulesDetails makes this a fresh copy, so
	 * edits do not touch the rule object passed in; for a new rule it is that object itself.
	 */
	OIBRule currentSelectedRule = null;
	OIBRule initialStateOfSelectedRule = null;
	OIBRule testRule = null;
	/**
	 * Name and folder id as loaded, used by updateRule to detect a rename or a folder change and
	 * by reloadOriginal to put them back.
	 */
	String initialRuleName = "";
	String initialMoveToFolder = "";
	ArrayList<OIBSenderSubscription> listSenders;
	OnRightActionListener mRuleDetailsCallback;
	OIBActivityRules theActivity;
	boolean isDeleteEnabled = false;
	/**
	 * Index into listSenders of the sender whose letters the host shows;
	 * setCurrentSubcriptionLevel and setAllCurrentSender always act on it. It must stay below
	 * listSenders.size(), since several methods call get with it.
	 */
	public int currentSelectedSenderPosition = 0;
	SendersArrayAdapter arrayAdapter;
	/**
	 * True when the pane holds a rule not yet on the server; Done then creates rather than
	 * updates, and the request carries no ruleId.
	 */
	boolean addNewState = false;
	/**
	 * Set once the user picks a sender; fillSenderListView then reopens that sender's letters in
	 * the host pane after each reload.
	 */
	public boolean isSubscriptionActivated = false;
	/**
	 * Rule JSON as last loaded from the server or restored from preferences;
	 * buildSubscriptionChanges compares against it. It starts as an object with no keys.
	 */
	JSONObject originalSenderList = new JSONObject();
	private final String TAG = "RulesDetailsFragment";
	/**
	 * Saved edit-in-progress JSON read from preferences; when non-empty, updateRulesDetails
	 * rebuilds the senders from it instead of fetching.
	 */
	String strCurrentListSender;
	/**
	 * Implemented by the host activity; the fragment reports edit, new and reload states to the
	 * list pane and hands the selected sender to the subscription pane through it. onRevertChanges
	 * gets reason 0 from the back button and 1001 when the server reports no subscriptions.
	 */
	public interface OnRightActionListener {
		public void onLeftSetEditState(boolean isOn);
		public void onRevertChanges(boolean isOnAddNewState, int reason);
		public void onLeftReloadRules(boolean isSecondPanelUpdateRequired);
		public void onLeftSetNewState(boolean isOn);
		public void onRightLoadRules(OIBRule selectedRule, OIBSenderSubscription senderSubscription, boolean isEditState);
		public void onShowMessage(String title, String message);
		public void onRightAddRuleSubscription(OIBRule selectedRule, OIBSenderSubscription senderSubscription, boolean currentEditState, int currentSenderPosition);
		public boolean isHavingSameRuleName(String ruleName);
	}
	/**
	 * True in the two-pane layout, decided in onStart; it controls the Cancel and menu buttons and
	 * whether the fragment is removed after a delete.
	 */
	boolean isRightPanelAvailable = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		theActivity = ((OIBActivityRules)activity);
		try {
			mRuleDetailsCallback = (OnRightActionListener) theActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(theActivity.toString()
					+ " must implement mContentItemSelectedCallback");
		}
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.rules_details_fragment, container, false);
		txtRuleName = (TextView)v.findViewById(R.id.txtRuleName);
		txtFolderName = (TextView)v.findViewById(R.id.txtFolderName);
		rlRuleName = (RelativeLayout)v.findViewById(R.id.rlRuleName);
		btnMenu = (ImageView)v.findViewById(R.id.imgMenu);
		// The same dialog serves naming a new rule and renaming an existing one; only the purpose
		// code differs.
		rlRuleName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (addNewState) {
					handleRuleEdit("Enter New Rule Name","Enter Rule Name :",ADD_NEW_RULE);
				} else {
					handleRuleEdit("Enter New Rule Name","Enter Rule Name :",RENAME_RULE);
				}

			}
		});
		rlFolderName = (RelativeLayout)v.findViewById(R.id.rlFolderName);
		rlFolderName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				folderNameView = v;
				OIB.showLog("Rule - Folder name clicked");
				// A rule needs a destination folder, so with no folders the picker is not shown
				// and the user is told to create one first.
				if ((theActivity.listFolders != null) && (theActivity.listFolders.size() > 0)) {
					MoveAction moveAction = new MoveAction(theActivity,1, theActivity.listFolders, "", true, null, 2,"");
					moveAction.show(folderNameView);
				} else {
					theActivity.showMessage("", "No folders found, Please create new folder before creating a rule.");
				}
			}
		});
		btnBack = (Button)v.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the host to discard edits before leaving edit state; addNewState tells the
				// host whether a never-saved rule is being dropped.
				mRuleDetailsCallback.onRevertChanges(addNewState,0);
				setEditState(false);
			}
		});
		btnEditDone = (Button)v.findViewById(R.id.btnEditDone);
		btnEditDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				handleOnClickEditStateAction();
			}



		});
		btnDeleteFolder = (Button)v.findViewById(R.id.btnDeleteFolder);
		btnDeleteFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmAndDelete();
			}
		});
		txtRightPaneTitle = (TextView)v.findViewById(R.id.txtRightPaneTitle);
		lvSenders = (OIBCustomListView)v.findViewById(R.id.lvSenders);
		tbMoveAll = (ToggleButton)v.findViewById(R.id.tbMoveAll);
		tbMoveAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle has already flipped when this runs; the dialog carries that new
				// state, and the letters change only once it is answered.
				showMoveAllConfirmation();

			}
		});
		scrollView = (ScrollView)v.findViewById(R.id.scrollView);
		// Views start read-only; onStart and updateRulesDetails switch to edit when the arguments
		// ask for it.
		setEditState(false);
		return v;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onStart() {
		super.onStart();
		// The right_pane view exists only in the two-pane layout.
		if (getActivity().findViewById(R.id.right_pane) != null) {
			isRightPanelAvailable = true;
		} else {
			isRightPanelAvailable = false;
		}
		Bundle args = getArguments();
		if (args != null) {
			OIB.showLog("Rule start args Not NULL");
			try {
				// Details stay hidden and Edit disabled until a rule is loaded; updateRulesDetails
				// shows them again.
				handleNoParent(true);
				// The session arrives as JSON text and its sessionId goes into every request. An
				// empty string makes JSONObject throw JSONException, caught below, so nothing is
				// loaded.
				session = new JSONObject(args.getString("session",""));
				jSession = args.getString("jsession","");
				// All three fields read the same argument; updateRulesDetails then replaces
				// currentSelectedRule, initialStateOfSelectedRule and testRule.
				currentSelectedRule = (OIBRule)args.getSerializable("selectedItem");
				initialStateOfSelectedRule = (OIBRule)args.getSerializable("selectedItem");
				testRule = (OIBRule)args.getSerializable("selectedItem");
				if (currentSelectedRule != null) {
					updateRulesDetails(currentSelectedRule,args.getBoolean("isAddNewState"),
							args.getBoolean("isEditState"),args.getBoolean("isSubscriptionActivated",false),
							args.getInt("currentSelectedSenderPosition", 0));
				} else {
					// With no rule in the arguments only the new-rule state is applied, and the
					// details stay hidden.
					setAddNewState(args.getBoolean("isAddNewState")); 
				}
			} catch (JSONException e) {
				OIB.showLog(TAG,"Exception::" + e);
			}
		}
	}
	/**
	 * Session token handed to every OIBClients call in the tasks below.
	 */
	String jSession;
	/**
	 * true hides the details and greys out Edit for when no rule is loaded; false shows them and
	 * restores the Edit background.
	 */
	public void handleNoParent(boolean state) {
		if (state) {
			scrollView.setVisibility(View.INVISIBLE);
			btnEditDone.setEnabled(false);
			btnEditDone.setBackgroundResource(R.drawable.edit_disable_bg);
		} else {
			scrollView.setVisibility(View.VISIBLE);
			btnEditDone.setEnabled(true);
			btnEditDone.setBackgroundResource(R.drawable.btn_cancel);
		}
	}

	public void enableDelete() {
		btnDeleteFolder.setVisibility(View.VISIBLE);
		isDeleteEnabled = true;
	}
	public void disableDelete() {
		btnDeleteFolder.setVisibility(View.INVISIBLE);
		isDeleteEnabled = false;
	}
	/**
	 * Receives the toggle state captured when the dialog opened; this answer sets the toggle back
	 * to the opposite, undoing the tap without touching any letter.
	 */
	public void possitiveShowMoveAllConfirmation(boolean moveAllState) {
		tbMoveAll.setChecked(!moveAllState);
	}
	/**
	 * This answer keeps the tapped toggle state and applies it to every sender and letter through
	 * setAllSenders.
	 */
	public void negativeShowMoveAllConfirmation(boolean moveAllState) {
		tbMoveAll.setChecked(moveAllState);
		setAllSenders(moveAllState);
	}
	protected void showMoveAllConfirmation() {
		String message = "";
		if (!tbMoveAll.isChecked()) {
			message = "This will turn off move letters to selected folder with all future sender letters.\nDo you want to proceed?";
		} else {
			message = "This will move letters to selected folder with all future sender letters.\nDo you want to proceed?";
		}
		// The dialog cannot be cancelled, so the user must answer and the toggle is settled one
		// way or the other.
		ConfirmationDialogFragmentWithCurrentState newFragment = ConfirmationDialogFragmentWithCurrentState.newInstance("Warning", message,ACTION_MOVE_ALL_CONFIRMATION,
				"No", "Yes",tbMoveAll.isChecked());
		newFragment.setCancelable(false);
		newFragment.show(getFragmentManager(), ConfirmationDialogFragmentWithCurrentState.TAG);

	}
	/**
	 * Answer of the delete confirmation that leaves the rule as it is.
	 */
	public void possitiveConfirmAndDelete() {
	}
	/**
	 * Answer of the delete confirmation that goes on to delete.
	 */
	public void negativeConfirmAndDelete() {
		handleDeleteRule();
	}
	protected void confirmAndDelete() {
		ConfirmationDialogFragment newFragment = ConfirmationDialogFragment.newInstance("",
				"Are you sure you want to delete the rule?",ACTION_CONFIRM_DELETE,
				"No", "Yes");
		newFragment.show(getFragmentManager(), TAG_ACTION_CONFIRM_DELETE);
	}
	/**
	 * Sends ruleId and sessionId to DeleteRuleTask; offline, only a message is shown and nothing
	 * is queued for later.
	 */
	public void handleDeleteRule() {
		try {
			JSONObject reqObj = new JSONObject();
			reqObj.put("ruleId", currentSelectedRule.getRuleId());
			reqObj.put("sessionId", session.get("sessionId"));
			if (Utils.isNetworkAvailable(getActivity())) {
				new DeleteRuleTask().execute(new JSONObject[] { reqObj});
			} else {
				mRuleDetailsCallback.onShowMessage("","You are not connected to the internet. Please try again.");
			}
		} catch (JSONException e) {
			OIB.showLog(TAG,"Exception::" + e);
		}
	}
	/**
	 * Runs after handleOnClickEditStateAction has left edit state; only the no-letter case puts
	 * the fragment back into edit state, the other rejections leave it read-only.
	 */
	public void updateRule() {
		if (currentSelectedRule.getRuleName().equalsIgnoreCase("")) {
			mRuleDetailsCallback.onShowMessage("", "Please enter the rule's name.");
		} else {
			if (( currentSelectedRule.getMoveToFolderId() != null) && (!currentSelectedRule.getMoveToFolderId().equalsIgnoreCase(""))) {
				// Checked on the shown list, which buildSubscriptionChanges leaves whole. null means no
				// letter is selected.
				ArrayList<OIBSenderSubscription> updatedSenders = isAtleastOneLetterSubscribed() ? buildSubscriptionChanges() : null;
				if (updatedSenders != null) {
					OIB.showLog("Rule updatedSendersSize::" + updatedSenders.size());
				} else {
					OIB.showLog("Rule updatedSendersSize::Null");
				}
				if (updatedSenders == null) {
					theActivity.showMessage("", "Please select at least one letter to move.");
					mRuleDetailsCallback.onLeftSetEditState(true);
					setEditState(true);
				} else if ((updatedSenders.size() > 0) || (!initialRuleName.equalsIgnoreCase(currentSelectedRule.getRuleName()))
						|| (!initialMoveToFolder.equalsIgnoreCase(currentSelectedRule.getMoveToFolderId()))) {
					if (Utils.isNetworkAvailable(getActivity())) {
						new UpdateRuleTask().execute(new JSONObject[] { buildCreateNewRuleJSONRequest(updatedSenders)});
					} else {
						mRuleDetailsCallback.onShowMessage("","You are not connected to the internet. Please try again.");
					}
				} else {
					mRuleDetailsCallback.onShowMessage("", "You did not make any changes to your rules.");
				}
			} else {
				mRuleDetailsCallback.onShowMessage("", "Please select the folder to move your letters to.");
			}
		}
	}

	/**
	 * Acts as Edit when read-only and as Done when editing. Done requires non-blank rule name and
	 * folder labels, then leaves edit state before createNewRule or updateRule, which may switch
	 * it back on.
	 */
	public void handleOnClickEditStateAction() {
		if (isEditState) {
			if ((txtRuleName.getText().toString().trim() != null) && (!"".equals(txtRuleName.getText().toString().trim()))) {
				if ((txtFolderName.getText().toString().trim() != null) && (!"".equals(txtFolderName.getText().toString().trim()))) {
					OIB.showLog("Done Clicked");
					mRuleDetailsCallback.onLeftSetEditState(false);
					setEditState(false);
					if (addNewState) {
						createNewRule();
					} else {
						updateRule();
					}
				} else {
					theActivity.showMessage("", "Please select the folder to move your letters to.");

				}
			} else {
				theActivity.showMessage("", "Please enter the rule's name.");
			}

		} else {
			mRuleDetailsCallback.onLeftSetEditState(true);
			setEditState(true);
		}
	}
	/**
	 * A new rule is sent only if at least one sender differs from the loaded baseline; otherwise
	 * the user is kept in edit state to pick letters.
	 */
	public void createNewRule() {
		ArrayList<OIBSenderSubscription> updatedSenders = buildSubscriptionChanges();
		if ((updatedSenders.size() > 0)) {
			if (Utils.isNetworkAvailable(getActivity())) {
				new CreateNewRuleTask().execute(new JSONObject[] { buildCreateNewRuleJSONRequest(updatedSenders)});
			} else {
				mRuleDetailsCallback.onShowMessage("","You are not connected to the internet. Please try again.");
			}
		} else {
			theActivity.showMessage("", "Please select at least one letter to move.");
			mRuleDetailsCallback.onLeftSetEditState(true);
			setEditState(true);
		}

	}
	/**
	 * Builds the form saved by onSaveInstanceState. Unlike buildCreateNewRuleJSONRequest it keeps
	 * correspondenceName, ruleId, ruleName, senderResponseStatus and searchString, since
	 * buildSenderSubscriptions reads these keys back when the edit is restored. A null list gives
	 * an empty senders array.
	 */
	public JSONObject buildJsonObjectToStoreData(ArrayList<OIBSenderSubscription> listSubsToUpdate) {
		JSONObject reqObj = null;
		try {
			JSONArray jaSenderSubs = new JSONArray();
			if (listSubsToUpdate != null) {
				for (int i=0;i<listSubsToUpdate.size();i++) {
					OIBSenderSubscription theSenderSub = listSubsToUpdate.get(i);
					JSONObject joSenderSubs = new JSONObject();
					joSenderSubs.put("senderCode", theSenderSub.getSenderCode());
					joSenderSubs.put("senderName",theSenderSub.getSenderName());
					joSenderSubs.put("newSender", theSenderSub.isNewSender());
					joSenderSubs.put("forSenderLevel",theSenderSub.isForSenderLevel());
					JSONArray jaSubs = new JSONArray();
					for (int j=0;j<theSenderSub.getSubscriptions().size();j++) {
						OIBSubscription theSubs = theSenderSub.getSubscriptions().get(j);
						JSONObject jSub = new JSONObject();
						jSub.put("additionalComment",theSubs.getAdditionalComment());
						jSub.put("correspondenceListId", theSubs.getCorrespondenceListId());
						jSub.put("correspondenceName", theSubs.getCorrespondenceName());
						jSub.put("hasSubscribed", theSubs.isHasSubscribed());
						jSub.put("newCorrespondence", theSubs.isNewCorrespondence());
						jSub.put("effectiveDate", theSubs.getEffectiveDate());
						// retentionPeriod is always written as 0 rather than taken from the
						// letter.
						jSub.put("retentionPeriod", 0);
						jSub.put("ruleId", theSubs.getRuleId());
						// Each letter takes the rule's current name, so a pending rename is kept
						// in the saved form.
						jSub.put("ruleName", currentSelectedRule.getRuleName());
						jSub.put("senderCode", theSubs.getSenderCode());
						jSub.put("senderResponseStatus", theSubs.getSenderResponseStatus());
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
			}
			reqObj = new JSONObject();
			JSONObject ruleObj = new JSONObject();
			ruleObj.put("allFlag", currentSelectedRule.isAllFlag());
			ruleObj.put("moveToFolderId",currentSelectedRule.getMoveToFolderId());
			// org.json's put removes a key whose value is null, so a new rule's object carries no
			// ruleId key at all.
			if (addNewState) {
				ruleObj.put("ruleId",null);
			} else {
				if (currentSelectedRule != null) {
					// An existing rule's id must be a decimal integer string; Integer.parseInt
					// throws NumberFormatException otherwise, which the JSONException catch does
					// not handle.
					ruleObj.put("ruleId",Integer.parseInt(currentSelectedRule.getRuleId()));
				}	
			}
			ruleObj.put("ruleName",currentSelectedRule.getRuleName());
			ruleObj.put("senders", jaSenderSubs);
			ruleObj.put("searchString", currentSelectedRule.getSearchString());
			reqObj.put("sessionId", session.get("sessionId"));
			reqObj.put("rule", ruleObj);
		} catch (JSONException e) {
			OIB.showLog(TAG,"Exception::" + e);
		}
		// Null when a JSONException comes up while building the senders; after that point a partly
		// filled object is returned.
		return reqObj;
	}

	/**
	 * Request body for both CreateNewRuleTask and UpdateRuleTask. The fields put as null here,
	 * correspondenceName, ruleId, ruleName, senderResponseStatus and searchString, are dropped by
	 * org.json, so these keys are absent from the request.
	 */
	public JSONObject buildCreateNewRuleJSONRequest(ArrayList<OIBSenderSubscription> listSubsToUpdate) {
		JSONObject reqObj = null;
		try {
			JSONArray jaSenderSubs = new JSONArray();
			if (listSubsToUpdate != null) {
				for (int i=0;i<listSubsToUpdate.size();i++) {
					OIBSenderSubscription theSenderSub = listSubsToUpdate.get(i);
					JSONObject joSenderSubs = new JSONObject();
					joSenderSubs.put("senderCode", theSenderSub.getSenderCode());
					joSenderSubs.put("senderName",theSenderSub.getSenderName());
					joSenderSubs.put("newSender", theSenderSub.isNewSender());
					joSenderSubs.put("forSenderLevel",theSenderSub.isForSenderLevel());
					JSONArray jaSubs = new JSONArray();
					for (int j=0;j<theSenderSub.getSubscriptions().size();j++) {
						OIBSubscription theSubs = theSenderSub.getSubscriptions().get(j);
						JSONObject jSub = new JSONObject();
						jSub.put("additionalComment",theSubs.getAdditionalComment());
						jSub.put("correspondenceListId", theSubs.getCorrespondenceListId());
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
			}
			reqObj = new JSONObject();
			JSONObject ruleObj = new JSONObject();
			ruleObj.put("allFlag", currentSelectedRule.isAllFlag());
			ruleObj.put("moveToFolderId",currentSelectedRule.getMoveToFolderId());
			if (addNewState) {
				ruleObj.put("ruleId",null);
			} else {
				if (currentSelectedRule != null) {
					ruleObj.put("ruleId",Integer.parseInt(currentSelectedRule.getRuleId()));
				}	
			}
			ruleObj.put("ruleName",currentSelectedRule.getRuleName());
			ruleObj.put("senders", jaSenderSubs);
			ruleObj.put("searchString", null);
			reqObj.put("sessionId", session.get("sessionId"));
			reqObj.put("rule", ruleObj);
		} catch (JSONException e) {
			OIB.showLog(TAG,"Exception::" + e);
		}
		return reqObj;
	}
	/**
	 * Switches the controls between edit and read-only. Delete shows only when editing a rule that
	 * already exists; in the one-pane layout Back becomes Cancel while editing and the menu icon
	 * returns afterwards, and in two panes the menu icon stays hidden.
	 */
	public void setEditState(boolean state) {
		if (state) {
			btnEditDone.setText("Done");
			isEditState = true;
			if (addNewState) {
				disableDelete();
			} else {
				enableDelete();
			}
			if (!isRightPanelAvailable) {
				btnBack.setVisibility(View.VISIBLE);
				btnBack.setText("Cancel");
				btnBack.setBackgroundResource(R.drawable.btn_cancel);
				btnMenu.setVisibility(View.INVISIBLE);	
			} else {
				btnMenu.setVisibility(View.INVISIBLE);	
			}

		} else {
			isEditState = false;
			btnEditDone.setText("Edit");
			btnDeleteFolder.setVisibility(View.GONE);
			if (!isRightPanelAvailable) {
				btnBack.setVisibility(View.INVISIBLE);
				btnMenu.setVisibility(View.VISIBLE);	

			} else {
				btnMenu.setVisibility(View.INVISIBLE);	

			}

		}
		rlFolderName.setEnabled(state);
		rlRuleName.setEnabled(state);
		tbMoveAll.setEnabled(state);
		// Even in edit state, move-all stays disabled when any letter carries another rule's id,
		// as decided by isAvailableAllSender.
		if (isEditState&&(listSenders != null)) {
			tbMoveAll.setEnabled(isAvailableAllSender());
		}
	}

	/**
	 * The passed sender position is replaced by currentSelectedSenderPosition, so only the
	 * selected sender changes. Changing one letter clears the sender-level flag; the host pane is
	 * then refreshed and move-all is checked only if every letter is now subscribed.
	 */
	public void setCurrentSubcriptionLevel(int senderPosition,int subscriptionPosition,boolean state) {
		senderPosition = currentSelectedSenderPosition;
		listSenders.get(senderPosition).setForSenderLevel(false);
		if (state) {
			listSenders.get(senderPosition).getSubscriptions().get(subscriptionPosition).setStatus(SUBSCRIBED_CHAR);
		} else {
			listSenders.get(senderPosition).getSubscriptions().get(subscriptionPosition).setStatus(UNSUBSCRIBED_CHAR);
		}
		mRuleDetailsCallback.onRightLoadRules(currentSelectedRule,listSenders.get(currentSelectedSenderPosition),isEditState);	
		tbMoveAll.setChecked(isAllSubscribedInAllSenders());
	}
	/**
	 * Uses the selected sender in the same way; sets its sender-level flag to state and marks each
	 * of its letters S or U to match.
	 */
	public void setAllCurrentSender(int senderPosition,boolean state) {
		senderPosition = currentSelectedSenderPosition;
		OIB.showLog("TASK::*****setAllCurrentSender*****");
		OIB.showLog("senderPosition::" + senderPosition);
		OIB.showLog("state::" + state);
		listSenders.get(senderPosition).setForSenderLevel(state);
		for (int j=0;j<listSenders.get(senderPosition).getSubscriptions().size();j++) {
			OIB.showLog("Before Status::" + listSenders.get(senderPosition).getSubscriptions().get(j).getStatus());
			if (state) {
				listSenders.get(senderPosition).getSubscriptions().get(j).setStatus(SUBSCRIBED_CHAR);
			} else {
				listSenders.get(senderPosition).getSubscriptions().get(j).setStatus(UNSUBSCRIBED_CHAR);
			}
			OIB.showLog("After Status::" + listSenders.get(senderPosition).getSubscriptions().get(j).getStatus());
		}
		mRuleDetailsCallback.onRightLoadRules(currentSelectedRule,listSenders.get(currentSelectedSenderPosition),isEditState);	
		tbMoveAll.setChecked(isAllSubscribedInAllSenders());
	}
	/**
	 * Sets the rule's allFlag and every sender and letter to state. With a null list nothing
	 * changes, not even allFlag. The list must hold currentSelectedSenderPosition, since the host
	 * is refreshed with that sender.
	 */
	public void setAllSenders(boolean state) {
		if (listSenders != null) {
			currentSelectedRule.setAllFlag(state);
			for (int i=0;i<listSenders.size();i++) {
				listSenders.get(i).setForSenderLevel(state);
				for (int j=0;j<listSenders.get(i).getSubscriptions().size();j++) {
					if (state) {
						listSenders.get(i).getSubscriptions().get(j).setStatus(SUBSCRIBED_CHAR);
					} else {
						listSenders.get(i).getSubscriptions().get(j).setStatus(UNSUBSCRIBED_CHAR);
					}
					
					OIB.showLog("After Status::" + listSenders.get(i).getSubscriptions().get(j).getStatus());
				}
			}
			mRuleDetailsCallback.onRightLoadRules(currentSelectedRule,listSenders.get(currentSelectedSenderPosition),isEditState);	
		}

		
	}

	/**
	 * addNewState must be set before setEditState, which reads it to hide Delete for a rule not
	 * yet saved.
	 */
	public void setAddNewState(boolean state) {
		addNewState = state;
		setEditState(state);
	}
	/**
	 * Returns false at the first letter whose status is null, the text "null" or U; any other
	 * status counts as subscribed. Statuses S, S, U give false on the third; an empty list gives
	 * true.
	 */
	public boolean isAllSubscribedInAllSenders() {
		boolean allSubscribed = true;
		for (int i=0;i<listSenders.size();i++) {
			for (int j=0;j<listSenders.get(i).getSubscriptions().size();j++) {
				if ((listSenders.get(i).getSubscriptions().get(j).getStatus() == null) || (listSenders.get(i).getSubscriptions().get(j).getStatus().equalsIgnoreCase("null")) || (listSenders.get(i).getSubscriptions().get(j).getStatus().equalsIgnoreCase(UNSUBSCRIBED_CHAR))) {
					allSubscribed = false;
					return allSubscribed;
				}
			}
		}
		return allSubscribed;
	}
	/**
	 * Loads a rule into the pane; previousSelectedSenderPosition and subscriptionState restore
	 * which sender was open.
	 */
	public void updateRulesDetails(OIBRule selectedRule,boolean isNewState,boolean isEditState,boolean subscriptionState, int previousSelectedSenderPosition) {
		currentSelectedSenderPosition = previousSelectedSenderPosition;
		isSubscriptionActivated = subscriptionState;

		// A non-empty saved edit from onSaveInstanceState decides below whether to restore or
		// fetch.
		strCurrentListSender = SharedPrefUtils.getPreferenceEditRuleDetails(getActivity());
		
		testRule = new OIBRule();
		if (!isNewState) {
			currentSelectedRule = new OIBRule();
			currentSelectedRule.setRuleName(selectedRule.getRuleName());
			currentSelectedRule.setAllFlag(selectedRule.isAllFlag());
			currentSelectedRule.setMoveToFolderId(selectedRule.getMoveToFolderId());
			currentSelectedRule.setRuleId(selectedRule.getRuleId());
			currentSelectedRule.setSearchString(selectedRule.getSearchString());
		} else {
			currentSelectedRule = selectedRule;
		}
		initialStateOfSelectedRule = currentSelectedRule;
		// The initial name and folder come from the passed rule even when a saved edit later
		// overwrites currentSelectedRule, so a restored rename still counts as a change.
		initialRuleName = selectedRule.getRuleName();
		initialMoveToFolder = selectedRule.getMoveToFolderId();
		if (currentSelectedRule == null) {
			handleNoParent(true);
		} else {
			handleNoParent(false);
			txtRightPaneTitle.setText(currentSelectedRule.getRuleName());
			txtRuleName.setText(selectedRule.getRuleName());
			txtFolderName.setText(getFolderName(currentSelectedRule.getMoveToFolderId()));
			try {
				JSONObject reqObj = new JSONObject();
				reqObj.put("sessionId", session.get("sessionId"));
				reqObj.put("ruleId", currentSelectedRule.getRuleId());
				// Offline, neither the saved edit nor the server copy is loaded, so the sender
				// list stays as it was.
				if (Utils.isNetworkAvailable(getActivity())) {
					if (strCurrentListSender == null || strCurrentListSender.equals("")) {
						new GetRuleTask().execute(new JSONObject[] { reqObj});
					} else {
						// Restore the edit in progress that was saved in onSaveInstanceState
						retriveOriginalSender();
						try {
							// Both the edited senders and the baseline come from preferences,
							// keeping them in the same order for the index pairing in
							// buildSubscriptionChanges.
							JSONObject joRule = new JSONObject(strCurrentListSender).getJSONObject("rule");
							currentSelectedRule.setRuleName(joRule.getString("ruleName"));
							currentSelectedRule.setMoveToFolderId(joRule.getString("moveToFolderId"));
							currentSelectedRule.setAllFlag(joRule.getBoolean("allFlag"));
							txtRuleName.setText(joRule.getString("ruleName"));
							txtFolderName.setText(getFolderName(joRule.getString("moveToFolderId")));
							listSenders = buildSenderSubscriptions(joRule);
							if ((listSenders != null)&&(isEditState)) {
								tbMoveAll.setEnabled(isAvailableAllSender());
							}
							fillSenderListView();
						} catch (JSONException e) {
							OIB.showLog(TAG,"Exception::" + e);
						}
					}
					
				} else {
					mRuleDetailsCallback.onShowMessage("","You are not connected to the internet. Please try again.");
				}
			} catch (JSONException e) {
				OIB.showLog(TAG,"Exception::" + e);
			}
			// setAddNewState also calls setEditState(isNewState); the second call then sets the
			// edit state the caller asked for.
			setAddNewState(isNewState);
			setEditState(isEditState);
		}

	}
	/**
	 * True at the first letter of any sender with status S; false when none has it or the list is
	 * empty.
	 */
	public boolean isAtleastOneLetterSubscribed() {
		boolean isSubscribed = false;
		for (OIBSenderSubscription subscription:listSenders) {
		for (int i=0;i<listSenders.size();i++) {
			OIBSenderSubscription senderSub = listSenders.get(i);
			for (int j=0;j<senderSub.getSubscriptions().size();j++) {
				if (senderSub.getSubscriptions().get(j).getStatus().equalsIgnoreCase(SUBSCRIBED_CHAR)) {
					isSubscribed = true;
					return isSubscribed;
				}
			}
		}
		}
		return isSubscribed;

	}

	/**
	 * Returns the senders to send. Senders and letters are paired with the baseline by index, so
	 * the baseline must list the same senders and letters in the same order.
	 */
	public ArrayList<OIBSenderSubscription> buildSubscriptionChanges() {
		ArrayList<OIBSenderSubscription> listChangedSubscription = new ArrayList<OIBSenderSubscription>();
		ArrayList<OIBSenderSubscription> currentListSubscription = listSenders;
		// Parsing the baseline sets allFlag from it; the user's choice is put back.
		boolean chosenAllFlag = currentSelectedRule.isAllFlag();
		ArrayList<OIBSenderSubscription> originalListSubscriptions = buildSenderSubscriptions(originalSenderList);
		currentSelectedRule.setAllFlag(chosenAllFlag);
		boolean originalAllFlag = false;
		try {
			// A baseline without allFlag, such as the empty starting object, counts as false.
			originalAllFlag = originalSenderList.getBoolean("allFlag");
		} catch (JSONException e) {
			OIB.showLog(TAG,"Exception::" + e);
		}
		// A changed allFlag sends the whole shown list. Otherwise a sender whose sender-level flag
		// changed goes whole, and any other sender goes only with the letters whose status
		// changed: baseline S,U,U against current S,S,U yields a copy holding just the second
		// letter, and an unchanged sender is left out.
		if (currentSelectedRule.isAllFlag() != originalAllFlag) {
			listChangedSubscription = currentListSubscription;
		} else {
			for (int i=0;i<currentListSubscription.size();i++) {
				OIBSenderSubscription senderSub = currentListSubscription.get(i);
				if (senderSub.isForSenderLevel() != originalListSubscriptions.get(i).isForSenderLevel()) {
					listChangedSubscription.add(senderSub);
				} else {
					ArrayList<OIBSubscription> subsChanged = new ArrayList<OIBSubscription>();
					for (int j=0;j<senderSub.getSubscriptions().size();j++) {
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
				}
			}
		}

		return listChangedSubscription;

	}

	/**
	 * Returns false at the first letter whose ruleId is numeric and differs from this rule's id.
	 * For rule 7, letter ids 7, null and 12 give false at 12; ids that are not numeric never
	 * block.
	 */
	public boolean isAvailableAllSender() {
		boolean allAvailable = true;
		for (int i=0;i<listSenders.size();i++) {
			for (int j=0;j<listSenders.get(i).getSubscriptions().size();j++) {
				String theRuleId = listSenders.get(i).getSubscriptions().get(j).getRuleId();
				if (!theRuleId.equalsIgnoreCase(currentSelectedRule.getRuleId())) {
					if (Utils.isNumeric(theRuleId)) {
						allAvailable = false;
						return allAvailable;
					}
				}
				
			}
		}
		return allAvailable;
	}
	/**
	 * Shows listSenders in the list and wires selection; it also re-prompts for a new rule's name
	 * and reopens the selected sender.
	 */
	public void fillSenderListView() {
		if (currentSelectedRule != null) {
			// Set from allFlag first, then overwritten below by the letters' own state.
			tbMoveAll.setChecked(currentSelectedRule.isAllFlag());
			if (listSenders != null) {
				arrayAdapter = new SendersArrayAdapter(theActivity, listSenders);
				lvSenders.setAdapter(arrayAdapter);
				lvSenders.setTextFilterEnabled(true);
				// A tap selects the sender, redraws so the adapter highlights it, and hands its
				// letters to the host pane.
				lvSenders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						OIB.showLog("Clicked");

						currentSelectedSenderPosition = position;
						arrayAdapter.notifyDataSetChanged();
						mRuleDetailsCallback.onRightAddRuleSubscription(currentSelectedRule,listSenders.get(currentSelectedSenderPosition),isEditState,currentSelectedSenderPosition);
						isSubscriptionActivated = true;
					}
				});
			}

		}
		if (addNewState) {
			// Asks for a name only for a new rule whose name is blank, when RuleNameDialogFragment
			// is not already launched and its getNewState is true.
			if ((!RuleNameDialogFragment.getLaunchStatus())&&(RuleNameDialogFragment.getNewState())&&currentSelectedRule.getRuleName().trim().length() == 0) {
				handleRuleEdit("Enter New Rule Name","Enter Rule Name :",ADD_NEW_RULE);
			}
		}
		boolean isAllSubscribed = isAllSubscribedInAllSenders();
		tbMoveAll.setChecked(isAllSubscribed);
		// While a move-all confirmation is open the toggle shows the flipped value the user
		// tapped, since the letters change only after the answer.
		if (ConfirmationDialogFragmentWithCurrentState.isLaunched())
		{
		    tbMoveAll.setChecked(!isAllSubscribed);
		}

		// Reopens the selected sender in the host pane after a reload; listSenders must not be
		// null here.
		if (isSubscriptionActivated) {
			mRuleDetailsCallback.onRightAddRuleSubscription(currentSelectedRule,listSenders.get(currentSelectedSenderPosition),isEditState,currentSelectedSenderPosition);
		}


	}
	/**
	 * Modal message whose OK button runs the follow-up chosen by purpose.
	 */
	protected void showMessage(String title, String message,int purpose) {
		AlertDialog.Builder builder = new AlertDialog.Builder(theActivity);
		builder.setTitle(title);
		builder.setMessage(message)
		.setCancelable(false)
		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// After a successful create, update or delete the pane leaves new and edit state
				// and the list pane is reloaded.
				if (purpose == ADD_NEW_RULE) {
					setAddNewState(false);
					mRuleDetailsCallback.onLeftSetNewState(false);
					setEditState(false);
					mRuleDetailsCallback.onLeftReloadRules(true);
				} else if (purpose == NO_SUBSCRIPTION) {
					handleNoParent(true);
					setAddNewState(true);
				}
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
	}


	/**
	 * Puts back the loaded name and folder, skipping either if it was empty, and fetches the
	 * senders again so letter edits are dropped too.
	 */
	public void reloadOriginal() {
		if ((initialRuleName != null) && (!initialRuleName.equalsIgnoreCase(""))) {
			txtRuleName.setText(initialRuleName);
			currentSelectedRule.setRuleName(initialRuleName);
		} 
		if ((initialMoveToFolder != null) && (!initialMoveToFolder.equalsIgnoreCase(""))) {
			txtFolderName.setText(getFolderName(initialMoveToFolder));
			currentSelectedRule.setMoveToFolderId(initialMoveToFolder);
		} 
		loadSenders();
	}

	/**
	 * Unlike updateRulesDetails, this fetch does not check the network first.
	 */
	private void loadSenders() {
		try {
			JSONObject reqObj = new JSONObject();
			reqObj.put("sessionId", session.get("sessionId"));
			reqObj.put("ruleId", currentSelectedRule.getRuleId());
			new GetRuleTask().execute(new JSONObject[] { reqObj});
		} catch (JSONException e) {
			OIB.showLog(TAG,"Exception::" + e);
		}
	}
	/**
	 * Keeps the current baseline when nothing is stored; stored text that is not valid JSON is
	 * logged and also leaves it unchanged.
	 */
	private void retriveOriginalSender() {
		try {
			String strOriginalListSender = SharedPrefUtils.getPreferenceOriginalRuleDetails(getActivity());
			if (strOriginalListSender != null && !strOriginalListSender.equals("")) {
				originalSenderList = new JSONObject(strOriginalListSender);
			}
		} catch (JSONException e) {
			OIB.showLog(TAG,"Exception::" + e);
		}
	}
	/**
	 * Parses a rule's "senders" array into sender subscriptions. It also sets currentSelectedRule's
	 * allFlag to the parsed value, which loads a rule's flag; buildSubscriptionChanges keeps the
	 * user's choice across its parse of the baseline. On a JSONException it returns the senders
	 * parsed so far, which may be an empty list.
	 */
	private ArrayList<OIBSenderSubscription> buildSenderSubscriptions(JSONObject joSenderSubscriptions) {
		ArrayList<OIBSenderSubscription> arraySenderSubscriptions = new ArrayList<OIBSenderSubscription>();
		try {
			// Read before the senders, so a rule JSON without allFlag yields an empty list and
			// leaves allFlag unchanged.
			currentSelectedRule.setAllFlag(joSenderSubscriptions.getBoolean("allFlag"));
			JSONArray jaSenderSubscriptions = joSenderSubscriptions.getJSONArray("senders");
			for (int i=0;i<jaSenderSubscriptions.length();i++) {
				JSONObject theJoSenderSubs = jaSenderSubscriptions.getJSONObject(i);
				OIBSenderSubscription theSenderSubs = new OIBSenderSubscription();
				theSenderSubs.setSenderCode(theJoSenderSubs.getString("senderCode"));
				theSenderSubs.setSenderName(theJoSenderSubs.getString("senderName"));
				theSenderSubs.setNewSender(theJoSenderSubs.getBoolean("newSender"));
				theSenderSubs.setForSenderLevel(theJoSenderSubs.getBoolean("forSenderLevel"));
				JSONArray jaSubs = theJoSenderSubs.getJSONArray("subscriptions");
				ArrayList<OIBSubscription> arraySubscription = new ArrayList<OIBSubscription>();
				for (int j=0;j<jaSubs.length();j++) {
					JSONObject joSub = jaSubs.getJSONObject(j);
					OIB.showLog("JO SUB Single::" + j + "::" + joSub.toString());
					OIBSubscription theSubs = new OIBSubscription();
					theSubs.setSubscriptionId(joSub.getString("subscriptionId"));
					// org.json's getString turns a JSON null into the text "null", which is why
					// status checks elsewhere test for that text.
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
			return arraySenderSubscriptions;
		} catch (JSONException e) {
			OIB.showLog(TAG,"Exception::" + e);
		}
		return arraySenderSubscriptions;
	}
	/**
	 * Stores the picked folder id in the rule and shows its name.
	 */
	public void doneFolderChoice(String folderId) {
		OIB.showLog("Folder Choice folderId::" + folderId);
		txtFolderName.setText(getFolderName(folderId));
		currentSelectedRule.setMoveToFolderId(folderId);

	}
	/**
	 * Looks up folderId in the activity's full folder list, ignoring case. An unknown id is
	 * returned as given, so the label shows the raw id, such as "12"; with no folder list the
	 * label is empty.
	 */
	public String getFolderName(String folderId) {
		if (theActivity.allFolders != null) {
			for (OIBFolder theFolder:theActivity.allFolders) {
				if (theFolder.getFolderId().equalsIgnoreCase(folderId)) {
					if (theFolder != null) {
						folderId = theFolder.getFolderName();
						return folderId;
					}	
				}
			}
			OIB.showLog("folder id not found");
			return folderId;
		} else {
			return "";
		}

	}
	/**
	 * Loads a rule's senders and letters from the server and makes them both the baseline and the
	 * editable list.
	 */
	private class GetRuleTask extends AsyncTask<JSONObject, Void, String> {

		@Override
		protected String doInBackground(JSONObject... params) {
			return OIBClients.getRule(jSession, params[0]);
		}

		@Override
		protected void onPreExecute() {
			// The sensor is disabled for the request and enabled again once a result is handled,
			// except when the session has expired.
			theActivity.disableSensor();
			super.onPreExecute();
			Utils.showDialog(getActivity());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.hideDialog(theActivity.mHandler, getActivity());
			// A null result or SYSTEM_INTERNAL_ERROR shows the general error message with a
			// purpose that only closes it.
			if ((result != null) && (!SYSTEM_INTERNAL_ERROR.equals(result))) {
				if (!OIBClients.isSessionExpired(result)) {
					try {
						JSONObject joResult = new JSONObject(result);
						// Result code 1001 means the user has no subscriptions; the host is told
						// to revert with that code as the reason.
						if (joResult.getInt("resultCode") == 1001) {
							showMessage("", "You have not subscribed to any letter. Please go to Settings > Subscription to subscribe to your letters.",NO_SUBSCRIPTION);
							mRuleDetailsCallback.onRevertChanges(addNewState,1001);
						} else {
							JSONObject joRule = joResult.getJSONObject("rule");
							// The baseline keeps the raw JSON and buildSubscriptionChanges parses
							// it afresh, so edits to listSenders never reach it.
							originalSenderList = joRule;
							listSenders = buildSenderSubscriptions(joRule);
							if ((listSenders != null)&&(isEditState)) {
								tbMoveAll.setEnabled(isAvailableAllSender());
							}
							fillSenderListView();
							OIB.showLog("listSenders::" + listSenders.size());
						}
					} catch (JSONException e) {
						OIB.showLog(TAG,"Exception::" + e);
					}
					theActivity.enableSensor();
				} else {
					theActivity.showMesageSessionExpired();
				}
			} else {
				showMessage("","System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or support@helpdesk.example for assistance.",1); 
				theActivity.enableSensor();
			}
		}
	}
	/**
	 * Adapter over the same list object as listSenders, so status and selection changes show up on
	 * the next redraw without copying.
	 */
	private class SendersArrayAdapter extends ArrayAdapter<OIBSenderSubscription> {

		/**
		 * One loader per adapter serves every row's logo.
		 */
		public ImageLoader imageLoader;
		private final ArrayList<OIBSenderSubscription> adapterSenders;
		public SendersArrayAdapter(Context context, ArrayList<OIBSenderSubscription> all) {
			super(context, 0, all);
			adapterSenders = all;
			imageLoader=new ImageLoader(theActivity.getApplicationContext());

			OIB.showLog("StandardArrayAdapter Called");

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row instead of reusing convertView, so the selected-row
			// background never lingers on another row.
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.sender_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.txtSenderName = (TextView)view.findViewById(R.id.txtSenderName);
			holder.imgLogo = (ImageView)view.findViewById(R.id.imgSenderIcon);
			if (position == currentSelectedSenderPosition) {
				RelativeLayout rlSenderListItem = (RelativeLayout)view.findViewById(R.id.rlSenderListItem);
				rlSenderListItem.setBackgroundResource(R.drawable.list_item_select);
			} 

			view.setTag(holder);

			OIBSenderSubscription theSender = adapterSenders.get(position);
			holder.txtSenderName.setText(theSender.getSenderName());
			// The logo address is built from the lower-cased sender code.
			String url = "https://www.letters.example/mobile/images/logos/" + theSender.getSenderCode().toLowerCase() + ".png";
			OIB.showLog("image path::" + url);
			holder.imgLogo.setTag(url);
			imageLoader.DisplayImage(url, theActivity, holder.imgLogo);


			return view;
		}
		public class ViewHolder {
			public TextView txtSenderName;
			public ImageView imgLogo;
		}
	}
	/**
	 * Opens the name dialog prefilled with the rule's current name; purpose tells it whether this
	 * names a new rule or renames one.
	 */
	public void handleRuleEdit(String title, String msg,int purpose) {

		RuleNameDialogFragment newFragment = RuleNameDialogFragment.newInstance(title, msg,currentSelectedRule.getRuleName(),purpose);
		newFragment.show(getFragmentManager(), RULE_NAME_DIALOG_FRAGMENT);

	}
	/**
	 * Applies a name already accepted, in the model and the label.
	 */
	public void doneRuleName(String ruleName) {
		currentSelectedRule.setRuleName(ruleName);
		txtRuleName.setText(ruleName);
	}
	/**
	 * Checks in order and shows only the first failure: empty, over 100 characters, special
	 * characters as Utils defines them, then a name the host already has. A name of exactly 100
	 * characters passes the length check; 101 does not.
	 */
	public boolean validateRuleName(String ruleName,int purpose) {
		boolean isValid = false;

		if (ruleName.equalsIgnoreCase("")) { 
			mRuleDetailsCallback.onShowMessage("", "Please enter the rule's name.");
		} else if (ruleName.length() > 100) {
			mRuleDetailsCallback.onShowMessage("", "The rule's name cannot contain more than 100 characters.");
		} else if (Utils.isContainsSpecialChar(ruleName)) {
			mRuleDetailsCallback.onShowMessage("", "Please re-enter and remove the special characters.");
		} else if (mRuleDetailsCallback.isHavingSameRuleName(ruleName)) {
			mRuleDetailsCallback.onShowMessage("", "You already have a rule with this name. Please enter a different name.");
		} else {
			isValid = true;
		}
		return isValid;
	}

	@Override
	public void onDestroy() {

		// Closes any progress dialog a task left open before the fragment goes away.
		Utils.hideDialog(theActivity.mHandler, getActivity());
		super.onDestroy();
	}
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Only unsaved edits are kept: the edited senders in stored form plus the baseline, which
		// updateRulesDetails and retriveOriginalSender read back. A successful create or update
		// removes them.
		if (isEditState) {
			SharedPrefUtils.setPreferenceEditRuleDetails(getActivity(),buildJsonObjectToStoreData(listSenders).toString(),originalSenderList.toString());
		}
		super.onSaveInstanceState(bundle);
	}
	/**
	 * Posts a new rule; result code "0" counts as success.
	 */
	private class CreateNewRuleTask extends AsyncTask<JSONObject, Void, String> {

		@Override
		protected String doInBackground(JSONObject... params) {
			return OIBClients.createRule(jSession, params[0]);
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
			Utils.hideDialog(theActivity.mHandler, getActivity());
			if ((result != null) && (!SYSTEM_INTERNAL_ERROR.equals(result))) {
				OIB.showLog("create Result:::" + result.toString());
				if (!OIBClients.isSessionExpired(result)) {
					try {
						JSONObject joResult = new JSONObject(result);
						// getString also converts a numeric 0, so the code matches whether the
						// server sends it as a number or as text.
						if (joResult.getString("resultCode").equalsIgnoreCase("0")) {
							showMessage("","The rule has been created successfully.",ADD_NEW_RULE);
							// The saved edit is dropped so the next load fetches from the server.
							SharedPrefUtils.removePreferenceEditRuleDetails(getActivity());
						} else {

							showMessage("", "Error in rule addition.",1);
						}
					} catch (JSONException e) {
						OIB.showLog(TAG,"Exception::" + e);
						showMessage("", "Error in rule addition.",1);
					}
					theActivity.enableSensor();
				} else {
					theActivity.showMesageSessionExpired();
				}
			} else {
				showMessage("","System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or support@helpdesk.example for assistance.",1); 
				theActivity.enableSensor();
			}
		}
	}
	/**
	 * Posts changes to an existing rule, with the same result handling as CreateNewRuleTask.
	 */
	private class UpdateRuleTask extends AsyncTask<JSONObject, Void, String> {

		@Override
		protected String doInBackground(JSONObject... params) {
			return OIBClients.updateRule(jSession, params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utils.showDialog(getActivity());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.hideDialog(theActivity.mHandler, getActivity());
			if ((result != null) && (!SYSTEM_INTERNAL_ERROR.equals(result))) {
				OIB.showLog("Update Result:::" + result.toString());
				if (!OIBClients.isSessionExpired(result)) {
					try {
						JSONObject joResult = new JSONObject(result);
						if (joResult.getString("resultCode").equalsIgnoreCase("0")) {

							showMessage("", "The rule has been updated successfully.",ADD_NEW_RULE);
							SharedPrefUtils.removePreferenceEditRuleDetails(getActivity());
						} else {
							showMessage("", "Unable to connect to the server. Please try again later.",1);
						}
					} catch (JSONException e) {
						OIB.showLog(TAG,"Exception::" + e);
						showMessage("", "Unable to connect to the server. Please try again later.",1);
					}
					theActivity.enableSensor();
				} else {
					theActivity.showMesageSessionExpired();
				}
			} else {
				showMessage("","System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or support@helpdesk.example for assistance.",1); 
				theActivity.enableSensor();
			}
		}
	}
	/**
	 * Deletes the current rule on the server.
	 */
	private class DeleteRuleTask extends AsyncTask<JSONObject, Void, String> {

		@Override
		protected String doInBackground(JSONObject... params) {
			return OIBClients.deleteRule(jSession, params[0]);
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
			Utils.hideDialog(theActivity.mHandler, getActivity());
			if ((result != null) && (!SYSTEM_INTERNAL_ERROR.equals(result))) {
				OIB.showLog("DElete Result:::" + result.toString());
				if (!OIBClients.isSessionExpired(result)) {
					try {
						JSONObject joResult = new JSONObject(result);
						if (joResult.getString("resultCode").equalsIgnoreCase("0")) {
							showMessage("", "The rule has been deleted successfully.",ADD_NEW_RULE);
							// In the one-pane layout the fragment is removed after a delete; in
							// two panes it stays, and the reload triggered from the message
							// refreshes the list.
							if (!isRightPanelAvailable) {
								getActivity().getSupportFragmentManager().beginTransaction().remove(RulesDetailsFragment.this).commit();
							}
						} else {
							showMessage("", "Unable to connect to the server. Please try again later.",1);
						}
					} catch (JSONException e) {
						OIB.showLog(TAG,"Exception::" + e);
						showMessage("", "Unable to connect to the server. Please try again later.",1);
					}
					theActivity.enableSensor();
				} else {
					theActivity.showMesageSessionExpired();
				}
			} else {
				showMessage("","System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or support@helpdesk.example for assistance.",1); 
				theActivity.enableSensor();
			}
		}
	}
}

/*
 * Runs the folder settings screen with two fragments: a parent-folder list tagged FRAG_LIST and a
 * sub-folder details fragment tagged FRAG_DETAILS. They sit side by side when the layout has a
 * right pane; otherwise details are stacked over the list in the left pane. The activity holds the
 * session values that both fragments receive in their arguments. It also listens for both
 * fragments and for the message, folder-name and confirmation dialogs. Callbacks are routed by
 * looking up the target fragment by tag and calling it directly; callbacks that null-check the
 * lookup do nothing when that fragment is absent.
 */
package com.weldenia.govt.oib.folder_settings;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.weldenia.govt.oib.correspondence.OIBBaseActivity;
import com.weldenia.govt.oib.data.OIBCorrespondence;
import com.weldenia.govt.oib.data.OIBFolder;
import com.weldenia.govt.oib.dialogs.ConfirmationDialogFragment;
import com.weldenia.govt.oib.dialogs.FolderCreateDialogFragment;
import com.weldenia.govt.oib.dialogs.MessageDialogFragment;
import com.weldenia.govt.oib.interfaces.ActionResponseHandler;
import com.weldenia.govt.oib.iobtablet.FolderSettingParentFragment;
import com.weldenia.govt.oib.iobtablet.FolderSettingsSubFragment;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oibtablet.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @ OIBActivityFolderSettings represents screen for Folder Settings 
 * 
 */

public class OIBActivityFolderSettings extends OIBBaseActivity implements
		FolderSettingParentFragment.OnParentFolderSelectedListener,
		FolderSettingsSubFragment.OnSubFoldersListener,
		ActionResponseHandler, MessageDialogFragment.MessageDialogListener,
		FolderCreateDialogFragment.FolderNameDialogListener,
		ConfirmationDialogFragment.DialogListener {
	
	
	/**
	 * Every fragment lookup in this activity uses these two tags, so they must match the tags used
	 * when the fragments are added.
	 */
	final String FRAG_LIST = "FRAG_LIST";
	final String FRAG_DETAILS = "FRAG_DETAILS";

	public boolean isPositionResetRequired = false;

	public String parentFolderIdToSelect = "0";

	final String TAG = "OIBActivityFolderSettings";

	/**
	 * Set to true by onReloadFolders and passed to the list fragment; nothing here sets it back to
	 * false.
	 */
	boolean isSecondPanelVisible = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_layout);
		
		getActionBar().hide();


		/** Getting logged in sessionID and jsessionID */
		try {
			// The session id is wrapped as a one-field JSON object, and its string form is what
			// the fragments receive as the session argument. Any exception here is only logged.
			session = new JSONObject("{\"sessionId\":\""
					+ SharedPrefUtils.getPreferenceSession(this) + "\"}");
			
			jsession = SharedPrefUtils.getPreferenceJSession(this);
			
		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
		

		// On a fresh start the fragments are created. On recreation the fragment manager restores
		// them, so only the menu is rebuilt, and only if an update was pending when state was
		// saved.
		if (savedInstanceState == null) {
			setupMenu();
			changeToFolderSettings();
		}
		
		else
		{
			isMenuUpdateRequired = savedInstanceState.getBoolean("isMenuUpdateRequired",false);
			
			if(isMenuUpdateRequired)
			{
				setupMenu();
			}
		}
	}

	@Override
	public void onBackPressed() {
		
		FragmentManager fm = getSupportFragmentManager();
		// The first back-stack entry is the list fragment added by changeToFolderSettings, so only
		// entries above it are popped. With one entry or none, the default back handling runs.
		if (fm.getBackStackEntryCount() > 1)
			fm.popBackStack();
		else
			super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		outState.putBoolean("isMenuUpdateRequired", isMenuUpdateRequired);
		
		// On a configuration change such as rotation, this requests a pop of the entry above the
		// list, which in the single-pane case is a details fragment added over the left pane.
		if(isChangingConfigurations()) {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 1)
			fm.popBackStack();
		}
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 
	 * @To show ParentFolder Fragment and SubFolder Fragment
	 *         
	 */
	public void changeToFolderSettings() {
		
		FragmentTransaction ft;

		/** Null check for LeftPane.Add OIBParentFolder to the FrameLay out */
		FolderSettingParentFragment folderParentFragment = new FolderSettingParentFragment();
		Bundle settingArguments = new Bundle();
		settingArguments.putString("session", session.toString());
		settingArguments.putString("jsession",jsession);
		folderParentFragment.setArguments(settingArguments);
		ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		
		// Without a left pane this transaction is committed empty. The list add is put on the back
		// stack, giving the base entry that onBackPressed keeps.
		if (findViewById(R.id.left_pane) != null) {
			ft.add(R.id.left_pane, folderParentFragment,FRAG_LIST);
			ft.addToBackStack(null);
		}
		ft.commit();
		
		/** Null check for Right Pane.Add OIBSubFolder to the FrameLayout. */
		FolderSettingsSubFragment folderSubFragment = new FolderSettingsSubFragment();
		// The initial details fragment gets no arguments and is not put on the back stack, so back
		// does not pop it.
		if (findViewById(R.id.right_pane) != null) {
			
			ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.add(R.id.right_pane, folderSubFragment,FRAG_DETAILS);
			ft.commit();
		}
	}

	/**
	 * @receive the selected OIBParent Folder and OIBSub Folder object from the
	 *          OIBParent Fragment
	 * @pass the OIBParent Folder selected and OIBSub Folder objects to Sub
	 *       Fragment
	 */

	@Override
	public void OnRightSetContent(OIBFolder parentFolder,
			ArrayList<OIBFolder> subFolders, boolean isInitialize, boolean isEditState) {

		FolderSettingsSubFragment detailsFrag = (FolderSettingsSubFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_DETAILS);
		FolderSettingParentFragment listFrag = (FolderSettingParentFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_LIST);

		// A visible details fragment is updated in place unless isInitialize asks for a fresh one;
		// it gets the reloaded folders too, which Move All offers.
		if (detailsFrag != null && detailsFrag.isVisible() && !isInitialize) {
			 detailsFrag.allFolders = listFrag.allFolders;
			 detailsFrag.setCurrentParentFolder(parentFolder);
			 detailsFrag.setListData(subFolders,isInitialize);
		} else {
			
			// The old details fragment is removed in its own transaction before a new one takes
			// the same tag.
			if (detailsFrag != null) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.remove(detailsFrag);
				ft.commit();
			}

			FolderSettingsSubFragment newDetailsFrag = new FolderSettingsSubFragment();
			Bundle extras = new Bundle();
			// The new fragment gets all its state through arguments: the list fragment's folder
			// collections, the chosen parent and its sub-folders, the flags, and the session
			// values.
			extras.putSerializable("allFolders", listFrag.allFolders);
			extras.putSerializable("listParentFolders",listFrag.listParentFolders);
			extras.putSerializable("subFolders", subFolders);
			extras.putBoolean("isInitialize", isInitialize);
			extras.putBoolean("isEditState", isEditState);
			extras.putSerializable("parentFolder", parentFolder);
			extras.putString("session", session.toString());
			extras.putString("jsession",jsession);
			newDetailsFrag.setArguments(extras);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			// With two panes, the right pane's content is replaced. With one pane, details are
			// added over the list in the left pane and pushed on the back stack, so back returns
			// to the list.
			if (findViewById(R.id.right_pane) != null) {
				transaction.replace(R.id.right_pane, newDetailsFrag,FRAG_DETAILS);
			}

			else {
				transaction.add(R.id.left_pane, newDetailsFrag, FRAG_DETAILS);
				transaction.addToBackStack(null);
			}

			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.commit();
		}
	}

	@Override
	public void onRightSetEditState(boolean state) {
		FolderSettingsSubFragment detailsFrag = (FolderSettingsSubFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_DETAILS);
		if (detailsFrag != null)
			detailsFrag.setEditState(state);

	}

	@Override
	public void onShowMessage(String title, String msg) {
		showMessage(title, msg);
	}

	@Override
	public void onLeftSetEditState(boolean state) {
		FolderSettingParentFragment listsFrag = (FolderSettingParentFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_LIST);
		if (listsFrag != null)
			listsFrag.setEditState(state);

	}

	@Override
	public void onReloadFolders(boolean isSecondPanelUpdateRequired) {
		// Marks the second panel as shown and flags a pending menu update. onSaveInstanceState
		// saves that flag, and onCreate acts on it after recreation.
		isSecondPanelVisible = true;
		FolderSettingParentFragment listsFrag = (FolderSettingParentFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_LIST);
		isMenuUpdateRequired = true;
		if (listsFrag != null) {
			listsFrag.setParentFolderList(isSecondPanelVisible,isSecondPanelUpdateRequired);
		}

	}

	@Override
	public void OnRightHandleNoParent(boolean state) {
		FolderSettingsSubFragment detailsFrag = (FolderSettingsSubFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_DETAILS);

		// When there is no right pane, the transaction is committed with no operation, so a hidden
		// or absent details fragment is left as it is.
		if (detailsFrag != null && detailsFrag.isVisible()) {
			detailsFrag.handleNoParent(state);
		} else {
			FolderSettingsSubFragment newDetailsFrag = new FolderSettingsSubFragment();
			
			FragmentTransaction  transaction = getSupportFragmentManager().beginTransaction();
			
			if (findViewById(R.id.right_pane) != null) {
				transaction.replace(R.id.right_pane, newDetailsFrag,FRAG_DETAILS);
			}
				
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.commit();
		}

	}

	@Override
	public void OnMenuUpdateRequired(boolean isUpdate) {
		isMenuUpdateRequired = isUpdate;
	}

	

	@Override
	public void onNegativeAction(int actionId) {

		// Every negative confirmation is passed to the details fragment's moveAllNegativeAction,
		// whatever the actionId.
		FolderSettingsSubFragment detailsFrag = (FolderSettingsSubFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_DETAILS);
		if (detailsFrag != null)
			detailsFrag.moveAllNegativeAction();

	}

	@Override
	public void onOKAction(String actionTag) {
		
	}

	@Override
	public void onCancelFolderName() {

	}

	@Override
	public void onDoneFolderName(String folderName, int purpose, String folderId) {

		// The purpose decides the receiver. Adding a parent folder goes to the list fragment;
		// renaming a parent or sub folder, or adding a sub folder, goes to the details fragment.
		// Other purpose codes reach neither.
		if (purpose == FolderSettingsSubFragment.PARENT_ADD_NEW_FOLDER) {
			FolderSettingParentFragment listFrag = (FolderSettingParentFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);
			if (listFrag != null) {
				listFrag.onPositiveAction(folderName);
			}
		}

		if (purpose == FolderSettingsSubFragment.PARENT_RENAME_FOLDER
				|| purpose == FolderSettingsSubFragment.SUB_RENAME_FOLDER
				|| purpose == FolderSettingsSubFragment.SUB_ADD_NEW_FOLDER) {
			FolderSettingsSubFragment detailsFrag = (FolderSettingsSubFragment) getSupportFragmentManager()
					.findFragmentByTag(FRAG_DETAILS);
			if (detailsFrag != null)
				detailsFrag.onPositiveAction(folderName, purpose, folderId);
		}

	}

	@Override
	public void onPositiveAction(int actionId) {
		
	}

	@Override
	public void doneForwadActionCall(String recipientEmailID,
			Map<Integer, JSONObject> checkedCorrespondence,int actionPurpose) {
		
		
		
	}

	@Override
	public void doneMoveActionCall(String destinationFolderID) {
		
		
	}

	@Override
	public void doneMultiMoveActionCall(String destinationFolderID,
			Map<Integer, JSONObject> checkedCorrespondence,int actionPurpose,String sourceFolderId) {
		
		// Only the destination and source folder ids are forwarded, to the details fragment's
		// doneDeleteMove.
		FolderSettingsSubFragment detailsFrag = (FolderSettingsSubFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_DETAILS);
		
		if (detailsFrag != null)
			detailsFrag.doneDeleteMove(destinationFolderID,sourceFolderId);					
	}

	@Override
	public void doneAddNewParentFolder(String folderNameEntered) {
	
		
		
	}
	
	@Override
	public void doneExpireSoonAction() {
		
		
	}
	
	@Override
	public boolean isHavingSameFolderName(String folderName,
			int purpose, String parentFolderId) {
		
		FolderSettingParentFragment listFrag = (FolderSettingParentFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);
		// With no list fragment the name is reported as not a duplicate, so the dialog's duplicate
		// check passes.
		return (listFrag != null) ? listFrag.isHavingSameFolderName(folderName,purpose, parentFolderId):false;
	}

	@Override
	public void networkConnectionError() {
		
		
	}

	@Override
	public void doneFolderChoice(String sourceFolderId) {
		
		
		
	}

	@Override
	public void doneViewPakageSelection(OIBCorrespondence theSubCorrespondence) {
		
		
	}

	
}

/*
 * Shows the subfolders of one parent folder in a settings pane and lets the user switch into an
 * edit mode to add, rename, select and delete folders. The host activity supplies the folder
 * lists, the parent folder and the session through fragment arguments read in onStart. It receives
 * messages and reload requests back through OnSubFoldersListener. Each server change is a JSON
 * request carrying the session id, sent from an AsyncTask whose onPostExecute reports the outcome
 * and asks the host to reload. Selection lives in each OIBFolder's isSelected flag, and deleting a
 * non-empty folder leads to a move popup whose success retries the delete.
 */
package com.weldenia.govt.oib.iobtablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weldenia.govt.oib.custom.OIBCustomListView;
import com.weldenia.govt.oib.data.OIBFolder;
import com.weldenia.govt.oib.dialogs.FolderCreateDialogFragment;
import com.weldenia.govt.oib.folder_settings.OIBActivityFolderSettings;
import com.weldenia.govt.oib.popup.MoveAction;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderSettingsSubFragment extends Fragment implements
		OIBConstants {

	/**
	 * Row that opens the add-subfolder dialog; setEditState shows it only in edit state, and its
	 * click handler also checks isEditState.
	 */
	RelativeLayout rlAddSubFolder;

	ImageView imgFolder;

	TextView txtRightPaneTitle;

	RelativeLayout rlParentFolders;

	/**
	 * The host activity, cast in onAttach; every user message, reload request and edit-state
	 * change for the left pane goes through it.
	 */
	OnSubFoldersListener mSubFoldersListner;

	TextView txtParentFolderName;

	CheckBox chkParentSelection;

	Button btnDeleteFolder;

	ScrollView scrollView;

	/**
	 * View of the last delete-button click; moveAllNegativeAction anchors the move popup to it, so
	 * it is only set once delete has been pressed.
	 */
	View deleteButtonView;

	/**
	 * The same list instance is handed to SubFolderArrayAdapter, so isSelected flags set here show
	 * up on the next notifyDataSetChanged.
	 */
	ArrayList<OIBFolder> theSubFolders;

	/**
	 * Read from the arguments and used only for the duplicate-name check when the parent folder is
	 * renamed.
	 */
	ArrayList<OIBFolder> listParentFolders;

	SubFolderArrayAdapter arrayAdapter;

	/**
	 * Parsed from the "session" argument; its "sessionId" value is put into every request this
	 * fragment builds.
	 */
	JSONObject session;

	/**
	 * Passed alongside each request to the OIBClients calls made in the tasks.
	 */
	String jSession;

	/**
	 * When true, delete and move act on the parent folder instead of a selected subfolder, and
	 * subfolder checkboxes are drawn disabled.
	 */
	boolean isParentFolderSelected = false;

	/**
	 * Mirrors the delete button's visibility; while true, tapping the parent row or a subfolder
	 * row does not open the rename dialog.
	 */
	boolean isDeleteEnabled = false;

	/**
	 * Set by handleDeleteFolder so FolderDeleteTask knows, after success, whether to reload for a
	 * removed parent or a removed subfolder.
	 */
	boolean isParentDelete = false;

	boolean isParentCreate = false;

	/**
	 * Index of the last tapped subfolder row; handleFolderEdit reads the current name from
	 * theSubFolders at this index for SUB_RENAME_FOLDER.
	 */
	int currentSubFolderPosition = 0;

	public boolean isEditState = false;

	/**
	 * Id of the last tapped subfolder row, sent as the folder id for a subfolder rename.
	 */
	String currentSelectedSubFolderId = "";

	Button btnEditDone;

	Button btnBack;

	ImageView btnMenu;

	/**
	 * Handed to Utils.hideDialog in every task's onPostExecute.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Must be implemented by the host activity; onAttach throws a ClassCastException otherwise.
	 */
	public interface OnSubFoldersListener {
		public void onShowMessage(final String title, final String message);

		public void onLeftSetEditState(boolean state);

		public void onReloadFolders(boolean isMoveToTop);

		public void OnMenuUpdateRequired(boolean isMenuUpdateRequired);
	}

	/**
	 * Read from the arguments and handed to MoveAction as the folders letters can be moved into.
	 */
	public ArrayList<OIBFolder> allFolders;

	/**
	 * Set in onStart from whether the activity layout has a right_pane view; it decides the back
	 * and menu button visibility and whether the fragment removes itself after a parent delete.
	 */
	boolean isRightPanelAvailable = false;

	OIBActivityFolderSettings theActivity;

	OIBCustomListView lvSubFolders;

	OIBFolder currentParentFolder;

	public final String TAG = "FolderSettingsSubFragment";

	/**
	 * Purpose codes passed into FolderCreateDialogFragment and accepted by onPositiveAction and
	 * validateFolderName.
	 */
	public static final int PARENT_ADD_NEW_FOLDER = 0;

	public static final int SUB_ADD_NEW_FOLDER = 1;

	public static final int PARENT_RENAME_FOLDER = 2;

	public static final int SUB_RENAME_FOLDER = 3;

	final String FOLDER_EDIT_DIALOG_FRAGMENT = "SUB_FOLDER_EDIT";

	View currentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.folder_settings_sub, container,
				false);

		currentView = v;

		lvSubFolders = (OIBCustomListView) v.findViewById(R.id.lvSubFolders);

		btnDeleteFolder = (Button) v.findViewById(R.id.btnDeleteFolder);
		txtParentFolderName = (TextView) v
				.findViewById(R.id.txtParentFolderName);
		chkParentSelection = (CheckBox) v.findViewById(R.id.chkParentSelection);
		txtRightPaneTitle = (TextView) v.findViewById(R.id.txtRightPaneTitle);

		scrollView = (ScrollView) v.findViewById(R.id.scrollView);

		// Setting this checkbox from code, as setEditState and setCurrentParentFolder do, also
		// runs this listener and changes the subfolder selection.
		chkParentSelection
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (currentParentFolder != null)
							currentParentFolder.setIsSelected(isChecked);

						isParentFolderSelected = isChecked;

						// Checking the parent marks every subfolder selected and shows delete;
						// unchecking clears every subfolder flag and hides delete.
						if (isParentFolderSelected) {
							MakeSelectAllFolders();
							enableDelete();
						} else {
							MakeUnSelectAllFolders();
							disableDelete();
						}

						// The adapter is created only by setListData for a non-empty list, so this
						// guard keeps an empty or unset list from reaching a null adapter.
						if (theSubFolders != null && theSubFolders.size() > 0) {
							arrayAdapter.notifyDataSetChanged();
						}
					}
				});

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

				// Leaves edit state here first, then tells the left pane to do the same.
				setEditState(false);
				mSubFoldersListner.onLeftSetEditState(false);
			}
		});

		btnMenu = (ImageView) v.findViewById(R.id.imgMenu);
		btnMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens or closes the side menu, rebuilding it first when the activity has flagged
				// it as stale.
				theActivity.toggle();
				if (theActivity.isMenuUpdateRequired) {
					theActivity.setupMenu();
				}
			}
		});

		imgFolder = (ImageView) v.findViewById(R.id.imgFolder);

		rlAddSubFolder = (RelativeLayout) v.findViewById(R.id.rlAddSubFolder);
		rlParentFolders = (RelativeLayout) v.findViewById(R.id.rlParentFolders);

		rlAddSubFolder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Adding is allowed only in edit state; the dialog is opened with empty current
				// name and folder id.
				if (isEditState) {
					handleFolderEdit("Add New Folder", "Enter Folder Name",
							SUB_ADD_NEW_FOLDER);
				}
			}
		});

		rlParentFolders.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Renaming the parent needs edit state and no delete pending, so a tap on a
				// checked row does not open the rename dialog.
				if (!isDeleteEnabled && isEditState)
					handleFolderEdit("Rename Folder", "Enter Folder Name",
							PARENT_RENAME_FOLDER);
			}
		});

		btnDeleteFolder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Kept so a later move popup, opened after the server reports a non-empty folder,
				// can anchor on this button.
				deleteButtonView = v;
				confirmAndDelete();

			}
		});

		// Starts with delete hidden and the list and Edit button enabled; onStart may then disable
		// Edit when no arguments were given.
		disableDelete();
		handleNoParent(false);

		return v;
	}

	/**
	 * Flips between edit and normal state, telling the left pane before updating this pane.
	 */
	public void handleOnClickEditStateAction() {

		if (isEditState) {
			mSubFoldersListner.onLeftSetEditState(false);
			setEditState(false);
		} else {
			mSubFoldersListner.onLeftSetEditState(true);
			setEditState(true);
		}
	}

	/**
	 * In edit state the checkbox is pinned left and the folder icon sits to its right, and
	 * otherwise the icon is pinned left.
	 */
	public void setEditState(boolean state) {

		OIB.showLog("setEditState::" + state);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Both branches keep these centring rules; only the horizontal anchor differs between
		// them.
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		if (state) {

			chkParentSelection.setVisibility(View.VISIBLE);
			rlAddSubFolder.setVisibility(View.VISIBLE);

			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			chkParentSelection.setLayoutParams(params);

			// A fresh params object is built because the previous one now belongs to the checkbox.
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.RIGHT_OF, chkParentSelection.getId());

			imgFolder.setLayoutParams(params);

			btnEditDone.setText("Done");

			// In a single-pane layout the back button becomes Cancel and hides the menu icon while
			// editing.
			if (!isRightPanelAvailable) {
				btnBack.setVisibility(View.VISIBLE);
				btnBack.setText("Cancel");
				btnBack.setBackgroundResource(R.drawable.btn_cancel);

				btnMenu.setVisibility(View.INVISIBLE);
			}

			isEditState = true;

			chkParentSelection.setEnabled(true);

			// The adapter is null until a non-empty list has been set, so rows are only redrawn
			// when one exists.
			if (arrayAdapter != null)
				arrayAdapter.notifyDataSetChanged();

		} else {

			// Unchecking fires the parent listener, which clears all subfolder flags and hides
			// delete before the row is hidden.
			chkParentSelection.setChecked(false);
			chkParentSelection.setVisibility(View.GONE);
			rlAddSubFolder.setVisibility(View.GONE);

			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

			imgFolder.setLayoutParams(params);

			isEditState = false;
			btnEditDone.setText("Edit");

			if (!isRightPanelAvailable) {
				btnBack.setVisibility(View.INVISIBLE);
				btnMenu.setVisibility(View.VISIBLE);
			} else
				btnMenu.setVisibility(View.INVISIBLE);

			// Leaving edit state clears every subfolder selection so no pending delete carries
			// over into the next edit session.
			if (arrayAdapter != null) {

				MakeUnSelectAllFolders();
				disableDelete();

				arrayAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * For PARENT_RENAME_FOLDER and SUB_RENAME_FOLDER it fills in the current name and id; for
	 * adding, both stay empty. currentParentFolder must be non-null in every case because its id
	 * is always passed to the dialog.
	 */
	public void handleFolderEdit(String title, String msg, int purpose) {

		String currentName = "";
		String folderId = "";

		if (purpose == PARENT_RENAME_FOLDER) {
			currentName = this.currentParentFolder.getFolderName();
			folderId = this.currentParentFolder.getFolderId();
		} else if (purpose == SUB_RENAME_FOLDER) {
			currentName = this.theSubFolders.get(currentSubFolderPosition)
					.getFolderName();
			folderId = currentSelectedSubFolderId;
		}

		FolderCreateDialogFragment newFragment = FolderCreateDialogFragment
				.newInstance(title, msg, currentName, purpose, folderId,
						currentParentFolder.getFolderId());
		newFragment.show(getFragmentManager(), FOLDER_EDIT_DIALOG_FRAGMENT);
	}

	/**
	 * Dispatches a dialog result by purpose code. Add and parent rename trim the value first, so "
	 * Tax " becomes "Tax", while a subfolder rename sends the text as given. No validation happens
	 * here.
	 */
	public void onPositiveAction(String value, int purpose, String folderId) {

		if (purpose == SUB_ADD_NEW_FOLDER) {
			AddNewSubFolder(value.trim());
		} else if (purpose == PARENT_RENAME_FOLDER) {
			RenameParentFolder(value.trim());
		} else if (purpose == SUB_RENAME_FOLDER) {
			RenameSubFolder(value.toString(), folderId);
		}
	}

	/**
	 * Shown by FolderDeleteTask when the server returns resultCode 1000. The dialog cannot be
	 * dismissed by back or outside touch, so the user must pick one of its two buttons. Move All
	 * opens the move popup.
	 */
	public void showConfirmationToMove(String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(theActivity);
		builder.setTitle("Delete Folder");

		LayoutInflater inflater = LayoutInflater.from(theActivity);
		View dialogView = inflater.inflate(R.layout.custom_dialog, null);

		TextView txtMsg = (TextView) dialogView.findViewById(R.id.txtMessage);
		txtMsg.setText("This folder is not empty. Please move all letters to the Inbox or other folders before deleting this folder.\n(Note: All Rules associated with this folder will also be deleted.)");

		Button btnPositive = (Button) dialogView
				.findViewById(R.id.btnPositive);
		Button btnNegative = (Button) dialogView
				.findViewById(R.id.btnNegative);

		btnPositive.setText("Cancel");
		btnNegative.setText("Move All");

		builder.setView(dialogView).setCancelable(false);

		final AlertDialog alertDialog = builder.create();
		btnPositive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				alertDialog.dismiss();
				moveAllPossitiveAction();
			}
		});

		btnNegative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				moveAllNegativeAction();
			}
		});

		alertDialog.show();
	}

	public void moveAllPossitiveAction() {

	}

	/**
	 * Picks the source folder: the parent when it is checked, otherwise the first selected
	 * subfolder from getSelectedSubFolder.
	 */
	public void moveAllNegativeAction() {

		String sourceFolderId = null;

		final MoveAction moveAction;

		if (this.isParentFolderSelected) {
			sourceFolderId = this.currentParentFolder.getFolderId();

		} else {
			sourceFolderId = this.getSelectedSubFolder().getFolderId();
			OIB.showLog("Before call Move::" + sourceFolderId);
		}

		if (allFolders != null) {
			for (OIBFolder folder : allFolders) {
			}
		}

		// The source folder id is passed twice, and all folders are offered as destinations; the
		// popup is anchored on the delete button stored earlier.
		moveAction = new MoveAction(theActivity, 1,
				allFolders, sourceFolderId, true, null, 1,
				sourceFolderId);
		moveAction.show(deleteButtonView);
	}

	/**
	 * Rebuilds the source id from the current selection in the same way as moveAllNegativeAction,
	 * then moves all letters from it to destFolderId.
	 */
	public void doneDeleteMove(String destFolderId, String srcFolderId) {

		OIB.showLog("Selected folder ID::" + destFolderId);

		String sourceFolderId = this.isParentFolderSelected ? this.currentParentFolder
				.getFolderId() : this.getSelectedSubFolder().getFolderId();

		try {

			JSONObject reqObj = new JSONObject();
			// Android's JSONObject.put with a null value removes the key, so msgId is left out of
			// the request rather than sent as JSON null.
			reqObj.put("msgId", null);
			reqObj.put("srcFolderId", sourceFolderId);
			reqObj.put("destFolderId", destFolderId);
			reqObj.put("sessionId", this.session.get("sessionId"));

			// Without a network connection no request is sent and the user is told to retry.
			if (Utils.isNetworkAvailable(theActivity))
				new MoveLetterTask().execute(reqObj);
			else
				mSubFoldersListner
						.onShowMessage("",
								"You are not connected to the internet. Please try again.");

		} catch (JSONException e) {

			OIB.showLog(TAG,
					"Exception::" + e);
		}
	}

	/**
	 * Checks run in order: empty, longer than 15 characters, special characters, then
	 * case-insensitive duplicates. For example, a 16-character name fails the second check. Every
	 * false return has already shown a message, titled "Add Folder" only for SUB_ADD_NEW_FOLDER
	 * and "Rename Folder" otherwise.
	 */
	public boolean validateFolderName(String folderName, int purpose) {

		boolean isValid = false;

		if (folderName.equalsIgnoreCase("")) {
			if (purpose == SUB_ADD_NEW_FOLDER) {
				mSubFoldersListner.onShowMessage("Add Folder",
						"Please enter the folder's name.");
			} else
				mSubFoldersListner.onShowMessage("Rename Folder",
						"Please enter the folder's name.");
		} else if (folderName.length() > 15) {
			if (purpose == SUB_ADD_NEW_FOLDER) {
				mSubFoldersListner
						.onShowMessage("Add Folder",
								"The folder's name cannot have more than 15 characters.");
			} else
				mSubFoldersListner
						.onShowMessage("Rename Folder",
								"The folder's name cannot have more than 15 characters.");
		} else if (Utils.isContainsSpecialChar(folderName)) {
			if (purpose == SUB_ADD_NEW_FOLDER) {
				mSubFoldersListner.onShowMessage("Add Folder",
						"Please re-enter and remove the special characters.");
			} else
				mSubFoldersListner.onShowMessage("Rename Folder",
						"Please re-enter and remove the special characters.");
		} else {
			isValid = true;

			// Subfolder names are compared with the other subfolders of this parent; "inbox"
			// matches an existing "Inbox". A subfolder renamed to its own current name also counts
			// as a duplicate.
			if (purpose == SUB_ADD_NEW_FOLDER || purpose == SUB_RENAME_FOLDER) {
				if (theSubFolders != null) {
					for (OIBFolder folder : theSubFolders) {

						if (folder.getFolderName().equalsIgnoreCase(folderName)) {
							isValid = false;

							if (purpose == SUB_ADD_NEW_FOLDER)
								mSubFoldersListner
										.onShowMessage(
												"Add Folder",
												"You already have a folder with this name. Please enter a different name.");
							else
								mSubFoldersListner
										.onShowMessage(
												"Rename Folder",
												"You already have a folder with this name. Please enter a different name.");

							break;

						}
					}
				}
			} else if (purpose == PARENT_RENAME_FOLDER) {

				// Parent renames are compared against listParentFolders, so that list must be set
				// when this branch runs.
				for (OIBFolder folder : listParentFolders) {

					if (folder.getFolderName().equalsIgnoreCase(folderName)) {
						isValid = false;

						// In this branch purpose is always PARENT_RENAME_FOLDER, so the "Rename
						// Folder" message is the one shown.
						if (purpose == SUB_ADD_NEW_FOLDER)
							mSubFoldersListner
									.onShowMessage(
											"Add Folder",
											"You already have a folder with this name. Please enter a different name.");
						else
							mSubFoldersListner
									.onShowMessage(
											"Rename Folder",
											"You already have a folder with this name. Please enter a different name.");

						break;

					}
				}
			}
		}

		return isValid;
	}

	/**
	 * With no parent the list is hidden, Edit is disabled and greyed, edit state is left on both
	 * panes, and the titles are blanked.
	 */
	public void handleNoParent(boolean noParent) {

		if (noParent) {
			scrollView.setVisibility(View.INVISIBLE);
			btnEditDone.setEnabled(false);
			btnEditDone.setBackgroundResource(R.drawable.edit_disable_bg);

			setEditState(false);
			mSubFoldersListner.onLeftSetEditState(false);
			txtParentFolderName.setText("");
			txtRightPaneTitle.setText("");
		} else {
			scrollView.setVisibility(View.VISIBLE);
			btnEditDone.setEnabled(true);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Each fresh activity attachment starts out of edit state; onStart may switch it back on
		// from the arguments.
		setEditState(false);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// The cast fails with a ClassCastException if the host is not OIBActivityFolderSettings;
		// the listener cast below has its own message.
		theActivity = (OIBActivityFolderSettings) activity;

		try {
			mSubFoldersListner = (OnSubFoldersListener) activity;
		} catch (ClassCastException ex) {
			throw new ClassCastException(theActivity.toString()
					+ " must implement mContentItemSelectedCallback");
		}
	}

	/**
	 * Runs on every start, so the lists, parent, selection and edit state are reloaded from the
	 * arguments each time the fragment becomes visible.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onStart() {

		super.onStart();
		if ((getActivity().findViewById(R.id.right_pane)) != null) {
			isRightPanelAvailable = true;
		} else
			isRightPanelAvailable = false;

		Bundle args = getArguments();
		if (args != null) {

			allFolders = (ArrayList<OIBFolder>) args.getSerializable("allFolders");
			listParentFolders = (ArrayList<OIBFolder>) args.getSerializable("listParentFolders");

			isParentFolderSelected = args
					.getBoolean("isParentFolderSelected");

			try {

				// If the session string does not parse, the error is only logged and session keeps
				// its previous value.
				session = new JSONObject(args.getString("session", ""));
				jSession = args.getString("jsession", "");

			} catch (JSONException e) {

				OIB.showLog(TAG,
						"Exception::" + e);
			}

			// The parent is set before the list; setting it checks or unchecks the parent box,
			// which runs its listener against the list held at that moment.
			setCurrentParentFolder((OIBFolder) args
					.getSerializable("parentFolder"));
			setListData(
					(ArrayList<OIBFolder>) args.getSerializable("subFolders"),
					args.getBoolean("isInitialize"));

			setEditState(args.getBoolean("isEditState"));

			// With arguments present, the Edit button is enabled and styled as active.
			btnEditDone.setBackgroundResource(R.drawable.btn_done);
			btnEditDone.setEnabled(true);
		} else {
			// Without arguments there is no folder to show, so the parent row and menu are hidden
			// and Edit is disabled.
			rlParentFolders.setVisibility(View.INVISIBLE);
			btnMenu.setVisibility(View.INVISIBLE);

			btnEditDone.setBackgroundResource(R.drawable.edit_disable_bg);
			btnEditDone.setEnabled(false);
		}

		// Two-pane layouts never show this pane's menu icon.
		if (isRightPanelAvailable)
			btnMenu.setVisibility(View.INVISIBLE);

	}

	/**
	 * folder must be non-null. The parent checkbox is synced to the folder's own flag, which fires
	 * the checkbox listener when the value changes.
	 */
	public void setCurrentParentFolder(OIBFolder folder) {
		this.currentParentFolder = folder;
		this.isParentFolderSelected = this.currentParentFolder.getIsSelected();
		this.txtParentFolderName.setText(this.currentParentFolder
				.getFolderName());

		this.chkParentSelection.setChecked(isParentFolderSelected);
		this.txtRightPaneTitle.setText(this.currentParentFolder.getFolderName());
	}

	/**
	 * The delete button's visibility and isDeleteEnabled are always changed together here and in
	 * disableDelete.
	 */
	public void enableDelete() {

		this.btnDeleteFolder.setVisibility(View.VISIBLE);
		this.isDeleteEnabled = true;
	}

	public void disableDelete() {

		this.btnDeleteFolder.setVisibility(View.INVISIBLE);
		this.isDeleteEnabled = false;
	}

	/**
	 * data must be non-null. An adapter is built only for a non-empty list; for an empty list the
	 * list view is hidden and arrayAdapter keeps whatever it held before.
	 */
	public void setListData(ArrayList<OIBFolder> data, boolean isInitialize) {

		this.theSubFolders = data;

		if (theSubFolders.size() > 0) {
			lvSubFolders.setVisibility(View.VISIBLE);

			arrayAdapter = new SubFolderArrayAdapter(theActivity,
					theSubFolders);
			lvSubFolders.setAdapter(arrayAdapter);
			arrayAdapter.notifyDataSetChanged();

			lvSubFolders.setTextFilterEnabled(true);
			// Row clicks are handled by each row's own listeners in getView, not by this item
			// listener.
			lvSubFolders
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
						}
					});

			lvSubFolders.invalidate();

		} else {
			lvSubFolders.setVisibility(View.GONE);
		}

	}

	/**
	 * Sets isSelected on the shared OIBFolder objects; callers notify the adapter afterwards to
	 * redraw.
	 */
	public void MakeSelectAllFolders() {

		if (theSubFolders != null) {

			for (OIBFolder folder : theSubFolders) {
				folder.setIsSelected(true);
			}
		}
	}

	public void MakeUnSelectAllFolders() {

		if (theSubFolders != null) {

			for (OIBFolder folder : theSubFolders) {
				folder.setIsSelected(false);
			}
		}
	}

	/**
	 * Returns the first selected subfolder in list order, or null when none is selected.
	 * theSubFolders must be non-null.
	 */
	public OIBFolder getSelectedSubFolder() {

		OIBFolder theFolder = null;

		Iterator<OIBFolder> iterator = this.theSubFolders.iterator();

		while (iterator.hasNext()) {

			theFolder = iterator.next();

			if (theFolder.getIsSelected())
				return theFolder;
		}
		return null;
	}

	/**
	 * The second setTitle replaces the first, so the dialog is titled "Confirmation". The Yes
	 * button runs handleDeleteFolder after closing the dialog.
	 */
	protected void confirmAndDelete() {

		AlertDialog.Builder builder = new AlertDialog.Builder(theActivity);

		builder.setTitle("Delete Folder");
		builder.setTitle("Confirmation");

		LayoutInflater inflater = LayoutInflater.from(theActivity);
		View dialogView = inflater.inflate(R.layout.custom_dialog, null);

		TextView txtMsg = (TextView) dialogView.findViewById(R.id.txtMessage);
		txtMsg.setText("Are you sure you want to delete this folder? \n(Note: All rules associated with this folder will also be deleted.)");

		Button btnPositive = (Button) dialogView
				.findViewById(R.id.btnPositive);
		Button btnNegative = (Button) dialogView
				.findViewById(R.id.btnNegative);

		btnPositive.setText("No");
		btnNegative.setText("Yes");

		builder.setView(dialogView).setCancelable(false);

		final AlertDialog alertDialog = builder.create();
		btnPositive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});

		btnNegative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				alertDialog.cancel();
				handleDeleteFolder();
			}
		});

		alertDialog.show();
	}

	public void handleDeleteFolder() {
		// A checked parent deletes the parent folder itself; otherwise the first selected
		// subfolder is deleted, and nothing happens when none is selected.
		if (isParentFolderSelected) {

			JSONObject reqObj = new JSONObject();

			try {
				reqObj.put("sessionId", session.get("sessionId"));
				reqObj.put("folderId", currentParentFolder.getFolderId());
				reqObj.put("folderName", null);
				reqObj.put("subFolderId", null);
				reqObj.put("subFolderName", null);

				this.isParentDelete = true;
				if (Utils.isNetworkAvailable(theActivity))
					new FolderDeleteTask().execute(reqObj);
				else
					mSubFoldersListner
							.onShowMessage("",
									"You are not connected to the internet. Please try again.");

				// Set after the request is started, and also when offline, so the activity resets
				// its list position on the next reload.
				theActivity.isPositionResetRequired = true;

			} catch (JSONException e) {

				OIB.showLog(TAG,
						"Exception::" + e);
			}

		} else {
			OIBFolder theSelectedSubFolder = getSelectedSubFolder();
			if (theSelectedSubFolder != null) {

				JSONObject reqObj = new JSONObject();

				try {
					reqObj.put("sessionId", session.get("sessionId"));
					reqObj.put("folderId", null);
					reqObj.put("folderName", null);
					reqObj.put("subFolderId",
							theSelectedSubFolder.getFolderId());
					reqObj.put("subFolderName", null);

					// Cleared so FolderDeleteTask reloads while keeping this parent selected.
					this.isParentDelete = false;

					new FolderDeleteTask().execute(reqObj);

				} catch (JSONException e) {

					OIB.showLog(TAG,
							"Exception::" + e);
				}

			}
		}
	}

	/**
	 * A new subfolder is sent as the parent's folderId plus subFolderName; the null fields are
	 * dropped by put.
	 */
	public void AddNewSubFolder(String folderName) {

		JSONObject reqObj = new JSONObject();

		try {

			reqObj.put("sessionId", session.get("sessionId"));
			reqObj.put("folderId", currentParentFolder.getFolderId());
			reqObj.put("folderName", null);
			reqObj.put("subFolderId", null);
			reqObj.put("subFolderName", folderName);

			if (Utils.isNetworkAvailable(theActivity))
				new FolderCreateTask().execute(reqObj);
			else
				mSubFoldersListner
						.onShowMessage("",
								"You are not connected to the internet. Please try again.");

		} catch (JSONException e) {

			OIB.showLog(TAG,
					"Exception::" + e);
		}
	}

	/**
	 * Only the parent's id and new name are sent; the subfolder fields are dropped by put.
	 */
	public void RenameParentFolder(String folderName) {

		JSONObject reqObj = new JSONObject();

		try {

			reqObj.put("sessionId", session.get("sessionId"));
			reqObj.put("folderId", currentParentFolder.getFolderId());
			reqObj.put("folderName", folderName);
			reqObj.put("subFolderId", null);
			reqObj.put("subFolderName", null);

			if (Utils.isNetworkAvailable(theActivity))
				new FolderRenameTask().execute(reqObj);
			else
				mSubFoldersListner
						.onShowMessage("",
								"You are not connected to the internet. Please try again.");

		} catch (JSONException e) {

			OIB.showLog(TAG,
					"Exception::" + e);
		}
	}

	/**
	 * Sends the parent's id and current name along with the subfolder's id and new name.
	 */
	public void RenameSubFolder(String folderName, String folderId) {

		currentSelectedSubFolderId = folderId;

		JSONObject reqObj = new JSONObject();

		try {

			reqObj.put("sessionId", session.get("sessionId"));
			reqObj.put("folderId", currentParentFolder.getFolderId());
			reqObj.put("folderName", currentParentFolder.getFolderName());
			reqObj.put("subFolderId", currentSelectedSubFolderId);
			reqObj.put("subFolderName", folderName);

			if (Utils.isNetworkAvailable(theActivity))
				new FolderRenameTask().execute(reqObj);
			else
				mSubFoldersListner
						.onShowMessage("",
								"You are not connected to the internet. Please try again.");

		} catch (JSONException e) {

			OIB.showLog(TAG,
					"Exception::" + e);
		}
	}

	/**
	 * Returns theSubFolders itself, not a copy, after marking the given position selected; a
	 * position outside the list throws IndexOutOfBoundsException.
	 */
	public ArrayList<OIBFolder> getRefreshedFreshFolders(int position) {

		ArrayList<OIBFolder> folders = new ArrayList<OIBFolder>();

		folders = theSubFolders;
		folders.get(position).setIsSelected(true);

		return folders;
	}

	// ----------------------------Web Services invocation
	// -----------------------------//

	private class FolderCreateTask extends AsyncTask<JSONObject, Void, String> {

		/**
		 * The sensor is disabled and a progress dialog shown for the length of the request.
		 */
		@Override
		protected void onPreExecute() {

			FolderSettingsSubFragment.this.theActivity.disableSensor();
			super.onPreExecute();
			Utils.showDialog(FolderSettingsSubFragment.this.getActivity());
		}

		@Override
		protected String doInBackground(JSONObject... params) {

			return OIBClients.createFolder(jSession, params[0]);
		}

		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			Utils.hideDialog(mHandler,
					FolderSettingsSubFragment.this.getActivity());

			// A null result or SYSTEM_INTERNAL_ERROR counts as a network or system failure and
			// gets the generic error message.
			if (result != null && !SYSTEM_INTERNAL_ERROR.equals(result)) {

				// An expired session is handed to the activity instead of being parsed here.
				if (!OIBClients.isSessionExpired(result)) {

					try {

						JSONObject job = new JSONObject(result);

						// resultCode 0 is success; any other code is reported as a connection
						// problem.
						if (job.getInt("resultCode") == 0) {

							mSubFoldersListner.onShowMessage("Add Folder",
									"A new folder has been created.");

							// Set before the reload so the activity reselects this parent once the
							// folders are reloaded.
							theActivity.parentFolderIdToSelect = currentParentFolder
									.getFolderId();

							mSubFoldersListner.onReloadFolders(true);
						} else {
							mSubFoldersListner
									.onShowMessage(
											"",
											"Unable to connect to the server. Please try again later.");
						}
					} catch (JSONException e) {

						OIB.showLog(TAG,
								"Exception::" + e);
						mSubFoldersListner.onShowMessage("",
								"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
					}
					theActivity.enableSensor();
				} else
					theActivity.showMesageSessionExpired();
			} else {
				OIB.showFilteredLog(TAG,
						"Coming inside n/w error ----------23 23 23 ------");

				mSubFoldersListner.onShowMessage("",
						"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");

				theActivity.enableSensor();
			}
		}
	}

	private class FolderRenameTask extends AsyncTask<JSONObject, Void, String> {

		@Override
		protected void onPreExecute() {

			FolderSettingsSubFragment.this.theActivity.disableSensor();
			super.onPreExecute();
			Utils.showDialog(FolderSettingsSubFragment.this.getActivity());
		}

		@Override
		protected String doInBackground(JSONObject... params) {

			return OIBClients.renameFolder(jSession, params[0]);
		}

		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			Utils.hideDialog(mHandler,
					FolderSettingsSubFragment.this.getActivity());

			// Uses the same failure checks as FolderCreateTask; on success the activity reselects
			// the current parent after reloading.
			if (result != null && !SYSTEM_INTERNAL_ERROR.equals(result)) {

				if (!OIBClients.isSessionExpired(result)) {

					try {

						JSONObject job = new JSONObject(result);

						if (job.getInt("resultCode") == 0) {

							mSubFoldersListner.onShowMessage("",
									"The folder has been renamed.");

							theActivity.parentFolderIdToSelect = currentParentFolder
									.getFolderId();

							OIB.showLog("currentParentFolder.getFolderId()::"
									+ currentParentFolder.getFolderId());

							mSubFoldersListner.onReloadFolders(true);

						} else {
							mSubFoldersListner
									.onShowMessage(
											"",
											"Unable to connect to the server. Please try again later.");
						}
						// Re-enabled on both the success and the server-error paths, and again in
						// the JSON-error branch.
						theActivity.enableSensor();
					} catch (JSONException e) {

						OIB.showLog(TAG,
								"Exception::" + e);
						mSubFoldersListner.onShowMessage("",
								"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
						theActivity.enableSensor();
					}
				} else
					theActivity.showMesageSessionExpired();
			} else {
				OIB.showFilteredLog(TAG,
						"Coming inside n/w error ----------25 25 25------");
				mSubFoldersListner.onShowMessage("",
						"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");

				OIB.showLog("Result Null Received");

				theActivity.enableSensor();
			}
		}
	}

	private class FolderDeleteTask extends AsyncTask<JSONObject, Void, String> {

		@Override
		protected void onPreExecute() {

			FolderSettingsSubFragment.this.theActivity.disableSensor();
			super.onPreExecute();
			Utils.showDialog(FolderSettingsSubFragment.this.getActivity());
		}

		@Override
		protected String doInBackground(JSONObject... params) {

			return OIBClients.deleteFolder(jSession, params[0]);
		}

		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			Utils.hideDialog(mHandler,
					FolderSettingsSubFragment.this.getActivity());

			if (result != null && !SYSTEM_INTERNAL_ERROR.equals(result)) {

				if (!OIBClients.isSessionExpired(result)) {

					try {

						JSONObject job = new JSONObject(result);

						// After a successful delete the delete button is hidden before reloading.
						if (job.getInt("resultCode") == 0) {

							mSubFoldersListner.onShowMessage(
									"Delete Folder",
									"The folder has been deleted.");

							disableDelete();

							// A removed parent reloads without moving to top, resets the selection
							// to "0" and asks for a menu rebuild. In a single-pane layout this
							// fragment also removes itself, since it showed the deleted parent.
							if (isParentDelete) {

								mSubFoldersListner.onReloadFolders(false);
								theActivity.parentFolderIdToSelect = "0";
								mSubFoldersListner
										.OnMenuUpdateRequired(true);

								if (!isRightPanelAvailable) {
									getActivity()
											.getSupportFragmentManager()
											.beginTransaction()
											.remove(
													FolderSettingsSubFragment.this)
											.commit();
								}
							} else {
								// A removed subfolder keeps its parent selected and reloads.
								theActivity.parentFolderIdToSelect = currentParentFolder
										.getFolderId();
								mSubFoldersListner.onReloadFolders(true);
							}

						} else if (job.getInt("resultCode") == 1000) {
							showConfirmationToMove(job.getString("resultString")
									.trim());
						} else {
							mSubFoldersListner
									.onShowMessage(
											"",
											"Unable to connect to the server. Please try again later.");
						}
					} catch (JSONException e) {

						OIB.showLog(TAG,
								"Exception::" + e);
						mSubFoldersListner.onShowMessage("",
								"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
					}

					theActivity.enableSensor();
				} else
					theActivity.showMesageSessionExpired();
			} else {
				OIB.showFilteredLog(TAG,
						"Coming inside n/w error ----------24 24 24------");
				
				mSubFoldersListner.onShowMessage("",
						"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");

				theActivity.enableSensor();
			}
		}
	}

	/**
	 * Unlike the other tasks, this one neither disables nor re-enables the sensor. A failed move
	 * is reported, and the folder is then not deleted.
	 */
	private class MoveLetterTask extends AsyncTask<JSONObject, Void, String> {

		@Override
		protected String doInBackground(JSONObject... params) {

			String resultString = OIBClients.moveCorrespondence(
					jSession, params[0]);

			OIB.showLog(resultString);
			return resultString;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utils.showDialog(getActivity());
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			Utils.hideDialog(mHandler, getActivity());

			if (result != null && !SYSTEM_INTERNAL_ERROR.equals(result)) {

				try {

					JSONObject job = new JSONObject(result);

					// Success deletes the folder through handleDeleteFolder, which reads
					// isParentFolderSelected and the subfolder selection again, so they must be
					// unchanged since the first delete attempt.
					if (job.getInt("resultCode") == 0) {

						// letters moved; now the folder can be deleted
						handleDeleteFolder();
					} else {
						mSubFoldersListner.onShowMessage("", "Unable to connect to the server. Please try again later.");
					}
				} catch (JSONException e) {
					mSubFoldersListner.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
				}

			} else {
				OIB.showFilteredLog(TAG,
						"Coming inside n/w error ----------26 26 26------");

				mSubFoldersListner.onShowMessage("",
						"System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
			}
		}
	}

	/**
	 * Draws one row per subfolder, with a checkbox in edit state, and writes row selection back
	 * into the shared OIBFolder flags.
	 */
	private class SubFolderArrayAdapter extends BaseAdapter {

		public class ViewHolder {
			public TextView txtFolderName;
			public TextView txtFolderNo;
			public CheckBox chkSelection;
			public ImageView imgFolder;
			public RelativeLayout rlSubFolderItem;
		}

		private LayoutInflater theInflater = null;
		private ArrayList<OIBFolder> adapterListFolders;
		private Activity activity;

		public SubFolderArrayAdapter(Activity owner,
				ArrayList<OIBFolder> folders) {

			this.adapterListFolders = folders;
			this.activity = owner;

			OIB.showLog("SubFolderArrayAdapter Called");

			theInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public boolean areAllItemsEnabled() {
			// When the parent is checked, rows report not all enabled, matching the disabled
			// subfolder checkboxes.
			return !isParentFolderSelected;
		}

		@Override
		public int getCount() {
			return adapterListFolders.size();
		}

		@Override
		public Object getItem(int position) {

			return adapterListFolders.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0; rows are identified by position only.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row is inflated on every call; convertView is not reused and the holder is
			// rebuilt each time.
			View vi = theInflater.inflate(R.layout.sub_folder_setting_item,
					null);

			final ViewHolder holder = new ViewHolder();

			holder.txtFolderName = (TextView) vi
					.findViewById(R.id.txtSubFolderName);
			holder.txtFolderNo = (TextView) vi.findViewById(R.id.txtSubFolderNo);
			holder.chkSelection = (CheckBox) vi.findViewById(R.id.chkSelection);
			holder.imgFolder = (ImageView) vi.findViewById(R.id.imgFolder);
			holder.rlSubFolderItem = (RelativeLayout) vi
					.findViewById(R.id.rlSubFolderItem);

			vi.setTag(holder);

			final OIBFolder theFolder = adapterListFolders
					.get(position);

			holder.txtFolderName.setText(theFolder.getFolderName());
			// Labels are 1-based, so position 0 shows "Sub Folder 1".
			holder.txtFolderNo
					.setText("Sub Folder " + (position + 1));

			if (isEditState) {
				holder.chkSelection.setVisibility(View.VISIBLE);

				// The same layout as the parent row in setEditState: the checkbox pinned left and
				// the folder icon placed right of it.
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				holder.chkSelection.setLayoutParams(params);

				params = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.RIGHT_OF,
						holder.chkSelection.getId());

				holder.imgFolder.setLayoutParams(params);

			} else {
				holder.chkSelection.setVisibility(View.GONE);

				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

				holder.imgFolder.setLayoutParams(params);

				if (arrayAdapter != null)
					arrayAdapter.notifyDataSetChanged();
			}

			// With the parent checked, every subfolder is already selected and its checkbox cannot
			// be toggled one by one.
			if (isParentFolderSelected) {
				holder.chkSelection.setEnabled(false);
			}

			holder.chkSelection.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checking a row first clears all others, so this path leaves only one
					// subfolder selected. For example, checking row 2 and then row 0 leaves only
					// row 0 selected.
					if (((CheckBox) v).isChecked()) {

						MakeUnSelectAllFolders();

						theSubFolders.get(position).setIsSelected(true);
						enableDelete();

						notifyDataSetChanged();
					} else {

						MakeUnSelectAllFolders();
						disableDelete();

						notifyDataSetChanged();
					}
				}
			});

			// A row tap records its position and id so a later rename or handleFolderEdit uses
			// this folder.
			holder.rlSubFolderItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					currentSubFolderPosition = position;
					currentSelectedSubFolderId = theFolder.getFolderId();

					if (!isDeleteEnabled && isEditState)
						handleFolderEdit("Rename Folder", "Enter Folder Name",
								SUB_RENAME_FOLDER);
				}
			});

			// Drawing any selected row shows the delete button, so delete visibility follows the
			// data each time the list is redrawn.
			if (theFolder.getIsSelected()) {
				holder.chkSelection.setChecked(true);
				enableDelete();
			} else
				holder.chkSelection.setChecked(false);

			return vi;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing extra is saved; onStart rebuilds the state from the fragment arguments.
		super.onSaveInstanceState(outState);
	}

}

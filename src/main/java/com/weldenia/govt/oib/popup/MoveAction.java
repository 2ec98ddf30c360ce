/*
 * Builds its folder list once in the constructor by filtering listFolders, then wraps that list in
 * an adapter that indents sub-folders. The filtered list is both what the rows show and what
 * onPick indexes, so a tapped position maps straight to a folder id. The host activity has to
 * implement ActionResponseHandler, because onPick casts to it. The arguments that matter only for
 * a multi-move are kept and handed back unchanged.
 */
package com.weldenia.govt.oib.popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldenia.govt.oib.data.OIBFolder;
import com.weldenia.govt.oib.interfaces.ActionResponseHandler;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oibtablet.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Popup listing the folders and sub-folders, without the current one (nor its sub-folders when
 * it is being deleted). A pick is handed to the host activity's ActionResponseHandler:
 * doneFolderChoice for action reason 2, otherwise doneMultiMoveActionCall when isMultiMove is set,
 * else doneMoveActionCall. The popup then closes.
 */
public class MoveAction extends ListPopup {
	private static String TAG = MoveAction.class.getSimpleName();

	/**
	 * The filtered folders; filled before the adapter is made and not changed afterwards.
	 */
	private final ArrayList<OIBFolder> folders = new ArrayList<OIBFolder>();
	private final boolean isMultiMove;
	private final Map<Integer, JSONObject> pickedCorrespondences;
	private final int actionReason;
	private final String srcFolderId;

	/**
	 * @param mode always 1 from the callers; not used
	 * @param listFolders folders and sub-folders as a flat list (level "0" or "1")
	 * @param currentFolderId id or name of the folder left out of the list (the one shown or deleted)
	 * @param isMultiMove answer with doneMultiMoveActionCall instead of doneMoveActionCall
	 * @param pickedCorrespondences passed back with doneMultiMoveActionCall, may be null
	 * @param actionReason 2 picks a folder for a rule; passed back with doneMultiMoveActionCall
	 * @param srcFolderId passed back with doneMultiMoveActionCall, may be null
	 */
	public MoveAction(Activity activity, int mode, ArrayList<OIBFolder> listFolders, String currentFolderId, boolean isMultiMove,
			Map<Integer, JSONObject> pickedCorrespondences, int actionReason, String srcFolderId) {
		super(activity);
		this.isMultiMove = isMultiMove;
		this.pickedCorrespondences = pickedCorrespondences;
		this.actionReason = actionReason;
		this.srcFolderId = srcFolderId;
		if (listFolders != null) {
			for (OIBFolder folder : listFolders) {
				// Matches by id, or by name ignoring case, so currentFolderId may hold either; for
				// example, "Inbox" drops a folder named "INBOX".
				boolean isCurrent = folder.getFolderId().equals(currentFolderId) || folder.getFolderName().equalsIgnoreCase(currentFolderId);
				// A folder being emptied for its delete (reason 1) goes with its sub-folders.
				boolean isDeletedWith = actionReason == 1 && currentFolderId.equals(folder.getParentFolderId());
				// Example: current folder "12" with reason 1 drops folder 12 and every folder
				// whose parent is 12; with any other reason only folder 12 is dropped.
				if (!isCurrent && !isDeletedWith) {
					folders.add(folder);
				}
			}
		}

		View content = activity.getLayoutInflater().inflate(R.layout.popup_folders, null);
		setList(content, R.id.listView, new FolderAdapter());
	}

	@Override
	protected void onPick(int position) {
		// Positions match this list because the adapter shows the same folders in the same order.
		String folderId = folders.get(position).getFolderId();
		OIB.showLog(TAG, "Folder picked::" + folderId);
		ActionResponseHandler handler = (ActionResponseHandler) activity;
		// Reason 2 is checked first, so a folder pick for a rule never reaches the move callbacks,
		// even when isMultiMove is set.
		if (actionReason == 2) {
			handler.doneFolderChoice(folderId);
		} else if (isMultiMove) {
			handler.doneMultiMoveActionCall(folderId, pickedCorrespondences, actionReason, srcFolderId);
		} else {
			handler.doneMoveActionCall(folderId);
		}
		// Dismissed after the callback, so the handler runs while the popup is still showing.
		dismiss();
	}

	/**
	 * One popup_folder_item row per folder; sub-folders are indented.
	 */
	private class FolderAdapter extends ArrayAdapter<OIBFolder> {
		FolderAdapter() {
			super(activity, R.layout.popup_folder_item, R.id.txtFolderName, folders);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given; the padding below is set every time so a
			// recycled row does not keep another folder's indent.
			View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.popup_folder_item, parent, false);
			OIBFolder folder = getItem(position);
			TextView txtFolderName = (TextView) row.findViewById(R.id.txtFolderName);
			txtFolderName.setText(folder.getFolderName());
			// Level "1" (a sub-folder) gets 32 dp of left padding and other rows 8 dp; at density
			// 1.5 that is 48 px against 12 px.
			int indent = "1".equals(folder.getLevel()) ? 32 : 8;
			float density = activity.getResources().getDisplayMetrics().density;
			txtFolderName.setPadding((int) (indent * density), txtFolderName.getPaddingTop(), txtFolderName.getPaddingRight(),
					txtFolderName.getPaddingBottom());
			return row;
		}
	}
}

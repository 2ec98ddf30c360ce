/*
 * Callbacks for the outcome of expiry, package, folder, move and forward actions, plus a network
 * error; the multi-move and forward variants take a folder name, correspondence JSON keyed by
 * integer and an action type code.
 */
package com.weldenia.govt.oib.interfaces;

import com.weldenia.govt.oib.data.OIBCorrespondence;

import java.util.Map;

import org.json.JSONObject;

public interface ActionResponseHandler {
	public void networkConnectionError();
	public void doneExpireSoonAction();
	public void doneViewPakageSelection(OIBCorrespondence response);
	public void doneAddNewParentFolder(String parentFolderName);
	public void doneFolderChoice(String folderNode);
	public void doneMoveActionCall(String response);
	public void doneMultiMoveActionCall(String folderName,Map<Integer, JSONObject> mapCorrespondence,int multiActionType,String confirmation);
	public void doneForwadActionCall(String folderName,Map<Integer, JSONObject> mapCorrespondence,int multiActionType);
}

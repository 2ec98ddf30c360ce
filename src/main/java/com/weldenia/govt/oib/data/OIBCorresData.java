/*
 * Carries the state of one correspondence view: a title, start and end date strings, a broadcast
 * message, the selected filter name and filter JSON, the selected item and its position, a
 * PDF-downloaded flag, and the list and detail fragments that show it. It does no work of its own,
 * since each accessor reads or writes one field, so callers share state by passing the same
 * instance around. It is not Serializable and it holds fragment references, so it cannot go
 * through Java serialization as it stands.
 */
package com.weldenia.govt.oib.data;

import com.weldenia.govt.oib.iobtablet.ContentDetailFragment;
import com.weldenia.govt.oib.iobtablet.ContentListFragment;

import org.json.JSONObject;

public class OIBCorresData {
	/**
	 * All four strings start null. startDate and endDate are kept as plain strings and never
	 * parsed here, so their format is whatever the caller stored.
	 */
	private String strTitle, startDate, endDate, broadcastMessage;
	private ContentListFragment contentListFragmentShort;
	private ContentDetailFragment contentDetailFragment;
	private String selectedFilterName;
	/**
	 * Both JSON objects are kept by reference, so a later edit made through another holder of the
	 * same object shows up here.
	 */
	private JSONObject filterJSONObj;
	private JSONObject currentSelectedItem;
	/**
	 * These two fields are package-private and have no initializer, so the position starts at 0
	 * and isPdfDownloaded starts false.
	 */
	int currentSelectedPosition;
	boolean isPdfDownloaded;
	
	

	public int getCurrentSelectedPosition() {
		return currentSelectedPosition;
	}
	public void setCurrentSelectedPosition(int currentSelectedPosition) {
		this.currentSelectedPosition = currentSelectedPosition;
	}
	public boolean isPdfDownloaded() {
		return isPdfDownloaded;
	}
	public void setPdfDownloaded(boolean isPdfDownloaded) {
		this.isPdfDownloaded = isPdfDownloaded;
	}
	public String getStrTitle() {
		return strTitle;
	}
	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}

	public ContentListFragment getContentListFragmentShort() {
		return contentListFragmentShort;
	}
	public void setContentListFragmentShort(
			ContentListFragment contentListFragmentShort) {
		this.contentListFragmentShort = contentListFragmentShort;
	}
	public ContentDetailFragment getContentDetailFragment() {
		return contentDetailFragment;
	}
	public void setContentDetailFragment(ContentDetailFragment contentDetailFragment) {
		this.contentDetailFragment = contentDetailFragment;
	}
	public String getSelectedFilterName() {
		return selectedFilterName;
	}
	public void setSelectedFilterName(String selectedFilterName) {
		this.selectedFilterName = selectedFilterName;
	}
	public JSONObject getFilterJSONObj() {
		return filterJSONObj;
	}
	public void setFilterJSONObj(JSONObject filterJSONObj) {
		this.filterJSONObj = filterJSONObj;
	}
	public JSONObject getCurrentSelectedItem() {
		return currentSelectedItem;
	}
	public void setCurrentSelectedItem(JSONObject currentSelectedItem) {
		this.currentSelectedItem = currentSelectedItem;
	}
	
	public String getBroadcastMessage() {
		return broadcastMessage;
	}
	public void setBroadcastMessage(String broadcastMessage) {
		this.broadcastMessage = broadcastMessage;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
	
}

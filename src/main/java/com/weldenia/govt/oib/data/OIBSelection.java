/*
 * Records a selection as three strings: section name, filter name and content object. It is
 * Serializable, and the content object is held here as a String, unlike the JSONObject
 * selectedContentObj in OIBDataObject.
 */
package com.weldenia.govt.oib.data;

import java.io.Serializable;

public class OIBSelection implements Serializable {
	/**
	 * Package-private fields with no initializer, so each is null until set.
	 */
	String selectedSectionName, selectedFilterName, selectedContentObj;


	public String getSelectedFilterName() {
		return selectedFilterName;
	}
	public void setSelectedFilterName(String selectedFilterName) {
		this.selectedFilterName = selectedFilterName;
	}
	public String getSelectedSectionName() {
		return selectedSectionName;
	}
	public void setSelectedSectionName(String selectedSectionName) {
		this.selectedSectionName = selectedSectionName;
	}
	public String getSelectedContentObj() {
		return selectedContentObj;
	}
	public void setSelectedContentObj(String selectedContentObj) {
		this.selectedContentObj = selectedContentObj;
	}
}

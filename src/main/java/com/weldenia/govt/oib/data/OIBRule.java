/*
 * Serializable holder for one rule's id, name, target folder, search text and all-letters flag;
 * setters keep values as given.
 */
package com.weldenia.govt.oib.data;

import java.io.Serializable;

/**
 * A rule that moves letters into a folder. ruleId is "" for a rule not yet created and a number
 * as text otherwise.
 */
public class OIBRule implements Serializable {

	/**
	 * Fixed at 1 so serialized rules stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All four start null, so a newly built rule has a null ruleId rather than "" until setRuleId
	 * is called.
	 */
	private String ruleId, ruleName, moveToFolderId, searchString;
	/**
	 * True when the rule applies to all letters.
	 */
	private boolean allFlag;

	public String getRuleId() {
		return ruleId;
	}
	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}
	public String getRuleName() {
		return ruleName;
	}
	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}
	/**
	 * Null until set.
	 */
	public String getMoveToFolderId() {
		return moveToFolderId;
	}
	public void setMoveToFolderId(String moveToFolderId) {
		this.moveToFolderId = moveToFolderId;
	}
	public String getSearchString() {
		return searchString;
	}
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}
	public boolean isAllFlag() {
		return allFlag;
	}
	public void setAllFlag(boolean allFlag) {
		this.allFlag = allFlag;
	}
}

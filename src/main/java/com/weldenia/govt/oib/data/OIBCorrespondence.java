/*
 * Serializable holder for one sub-letter's id, subject, action link and flagged state; setters
 * store values as given without checks, and the flag starts false.
 */
package com.weldenia.govt.oib.data;

import java.io.Serializable;

/**
 * One letter of a letter package (a sub-letter), as picked from the package list.
 */
public class OIBCorrespondence implements Serializable {

	/**
	 * Fixed at 1 so serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String msgId, subject, actionUrl;
	private boolean flagged;

	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	/**
	 * May be null, "" or "null" when the letter has no action link.
	 */
	public String getActionUrl() {
		return actionUrl;
	}
	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
	public boolean isFlagged() {
		return flagged;
	}
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
}

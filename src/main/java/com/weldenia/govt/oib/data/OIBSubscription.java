/*
 * Serializable record of one letter type as a sender offers it, with the user's choice and the
 * rule linked to it. Every value is stored as given. Text fields, dates included, keep the server
 * strings unparsed, and the two flags are separate from status, so setting one never changes
 * another. Because absent values can arrive as the text "null", a null check alone does not show
 * that a field is empty; compare with "null" as well.
 */
package com.weldenia.govt.oib.data;

import java.io.Serializable;

/**
 * One letter type of a sender that the user can subscribe to (or pick for an alert or rule).
 * Each field is named after the JSON key it is filled from. status is "S" when on and "U" when
 * off; values the server sends as numbers or null arrive as text ("null").
 */
public class OIBSubscription implements Serializable {

	/**
	 * Fixed at 1 so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All of these start null until set. A server null may instead arrive as the four-letter text
	 * "null"; getRuleId then returns "null" as a non-null string.
	 */
	private String subscriptionId, status, senderCode, correspondenceListId, correspondenceName,
			retentionPeriod, uniqueCorrespIdentifier, senderResponseStatus, subject,
			additionalComment, ruleId, ruleName, subscriptionDate, effectiveDate;
	/**
	 * Both start false. hasSubscribed is not derived from status, so status "S" with hasSubscribed
	 * false is possible when only status is set.
	 */
	private boolean hasSubscribed, newCorrespondence;

	public String getSubscriptionId() {
		return subscriptionId;
	}
	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}
	public String getStatus() {
		return status;
	}
	/**
	 * Takes the text as given; values other than "S" and "U" are not rejected.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSenderCode() {
		return senderCode;
	}
	public void setSenderCode(String senderCode) {
		this.senderCode = senderCode;
	}
	public String getCorrespondenceListId() {
		return correspondenceListId;
	}
	public void setCorrespondenceListId(String correspondenceListId) {
		this.correspondenceListId = correspondenceListId;
	}
	public String getCorrespondenceName() {
		return correspondenceName;
	}
	public void setCorrespondenceName(String correspondenceName) {
		this.correspondenceName = correspondenceName;
	}
	public void setRetentionPeriod(String retentionPeriod) {
		this.retentionPeriod = retentionPeriod;
	}
	public String getUniqueCorrespIdentifier() {
		return uniqueCorrespIdentifier;
	}
	public void setUniqueCorrespIdentifier(String uniqueCorrespIdentifier) {
		this.uniqueCorrespIdentifier = uniqueCorrespIdentifier;
	}
	public String getSenderResponseStatus() {
		return senderResponseStatus;
	}
	public void setSenderResponseStatus(String senderResponseStatus) {
		this.senderResponseStatus = senderResponseStatus;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getAdditionalComment() {
		return additionalComment;
	}
	public void setAdditionalComment(String additionalComment) {
		this.additionalComment = additionalComment;
	}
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
	public String getSubscriptionDate() {
		return subscriptionDate;
	}
	/**
	 * Dates are kept as the server's text; no parsing or format check happens here.
	 */
	public void setSubscriptionDate(String subscriptionDate) {
		this.subscriptionDate = subscriptionDate;
	}
	public String getEffectiveDate() {
		return effectiveDate;
	}
	public void setEffectiveDate(String effectiveDate) {
		this.effectiveDate = effectiveDate;
	}
	public boolean isHasSubscribed() {
		return hasSubscribed;
	}
	public void setHasSubscribed(boolean hasSubscribed) {
		this.hasSubscribed = hasSubscribed;
	}
	public boolean isNewCorrespondence() {
		return newCorrespondence;
	}
	public void setNewCorrespondence(boolean newCorrespondence) {
		this.newCorrespondence = newCorrespondence;
	}
}

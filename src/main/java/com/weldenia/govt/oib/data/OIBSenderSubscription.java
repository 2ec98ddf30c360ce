/*
 * Describes one sender under an alert type: its code and name, a new-sender flag, a sender-level
 * flag, and that sender's subscriptions. It is Serializable, so writing it out also writes the
 * subscriptions list.
 */
package com.weldenia.govt.oib.data;

import java.io.Serializable;
import java.util.ArrayList;

public class OIBSenderSubscription implements Serializable, Cloneable {
	
	private String senderCode;
	private String senderName;
	/**
	 * Both flags start false until their setters run.
	 */
	private boolean newSender;
	private boolean forSenderLevel;
	/**
	 * Null until setSubscriptions is called. getSubscriptions returns this same list, so edits
	 * made through it change this sender.
	 */
	private ArrayList<OIBSubscription> subscriptions;
	
	
	public String getSenderCode() {
		return senderCode;
	}
	public void setSenderCode(String senderCode) {
		this.senderCode = senderCode;
	}
	public String getSenderName() {
		return senderName;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	public boolean isNewSender() {
		return newSender;
	}
	public void setNewSender(boolean newSender) {
		this.newSender = newSender;
	}
	public boolean isForSenderLevel() {
		return forSenderLevel;
	}
	public void setForSenderLevel(boolean forSenderLevel) {
		this.forSenderLevel = forSenderLevel;
	}
	public ArrayList<OIBSubscription> getSubscriptions() {
		return subscriptions;
	}
	public void setSubscriptions(ArrayList<OIBSubscription> subscriptions) {
		this.subscriptions = subscriptions;
	}	
	
	/**
	 * A shallow copy: it shares the subscriptions list until setSubscriptions is called on it.
	 */
	@Override
	public OIBSenderSubscription clone() {
		try {
			return (OIBSenderSubscription) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e); // this class is Cloneable
		}
	}

}

/*
 * Holds one alert type's settings: its id and label, an on flag, an all-enabled flag, the list of
 * sender subscriptions under it, and two flags for switching every type off or on at once. The
 * fields are public, so callers can read and write them without the accessors. Because it is
 * Serializable, serializing it also serializes the senders list and its entries.
 */
package com.weldenia.govt.oib.data;

import java.io.Serializable;
import java.util.ArrayList;

public class OIBAlert implements Serializable  {
	
	public boolean alertOn;
	public int alertTypeId;
	public String alertType;
	public boolean allEnabled;
	/**
	 * Null until setSenders is called, since it has no initializer. getSenders returns this same
	 * list, so changes made through it change the alert.
	 */
	public ArrayList<OIBSenderSubscription> senders;
	public boolean isAllTypeSwitchedOff=false, isAllTypeSwitchedOn=false;
	

	
	public int getAlertTypeId() {
		return alertTypeId;
	}
	public void setAlertTypeId(int alertTypeId) {
		this.alertTypeId = alertTypeId;
	}
	public boolean isAlertOn() {
		return alertOn;
	}
	public void setAlertOn(boolean alertOn) {
		this.alertOn = alertOn;
	}
	public String getAlertType() {
		return alertType;
	}
	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}
	public boolean isAllEnabled() {
		return allEnabled;
	}
	public void setAllEnabled(boolean allEnabled) {
		this.allEnabled = allEnabled;
	}
	public ArrayList<OIBSenderSubscription> getSenders() {
		return senders;
	}
	public void setSenders(ArrayList<OIBSenderSubscription> senders) {
		this.senders = senders;
	}
	public boolean isAllTypeSwitchedOff() {
		return isAllTypeSwitchedOff;
	}
	public void setAllTypeSwitchedOff(boolean isAllTypeSwitchedOff) {
		this.isAllTypeSwitchedOff = isAllTypeSwitchedOff;
	}
	public boolean isAllTypeSwitchedOn() {
		return isAllTypeSwitchedOn;
	}
	public void setAllTypeSwitchedOn(boolean isAllTypeSwitchedOn) {
		this.isAllTypeSwitchedOn = isAllTypeSwitchedOn;
	}
	
	
	

}

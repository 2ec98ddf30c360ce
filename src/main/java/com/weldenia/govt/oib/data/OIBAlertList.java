/*
 * Groups a list of alerts with four account-wide flags for auto-forward, incoming, unread and
 * alert on. All four flags start false.
 */
package com.weldenia.govt.oib.data;

import java.io.Serializable;
import java.util.ArrayList;

public class OIBAlertList implements Serializable {
	
	/**
	 * The fields are package-private, so classes in this package can read and write them directly
	 * as well as through the accessors.
	 */
	boolean allAutoFwdEnabled = false;
	boolean allIncomingEnabled = false;
	boolean allUnreadEnabled = false;
	boolean alertOn = false;
	/**
	 * Starts as an empty list rather than null. getOibAlerts returns this same list, so adding to
	 * it changes this object. setOibAlerts stores the caller's list as given, without copying it.
	 */
	ArrayList<OIBAlert> oibAlerts = new ArrayList<OIBAlert>();
	
	public boolean isAllAutoFwdEnabled() {
		return allAutoFwdEnabled;
	}

	public void setAllAutoFwdEnabled(boolean allAutoFwdEnabled) {
		this.allAutoFwdEnabled = allAutoFwdEnabled;
	}

	public boolean isAllIncomingEnabled() {
		return allIncomingEnabled;
	}

	public void setAllIncomingEnabled(boolean allIncomingEnabled) {
		this.allIncomingEnabled = allIncomingEnabled;
	}

	public boolean isAllUnreadEnabled() {
		return allUnreadEnabled;
	}

	public void setAllUnreadEnabled(boolean allUnreadEnabled) {
		this.allUnreadEnabled = allUnreadEnabled;
	}

	public boolean isAlertOn() {
		return alertOn;
	}

	public void setAlertOn(boolean alertOn) {
		this.alertOn = alertOn;
	}

	public ArrayList<OIBAlert> getOibAlerts() {
		return oibAlerts;
	}

	public void setOibAlerts(ArrayList<OIBAlert> oibAlerts) {
		this.oibAlerts = oibAlerts;
	}

}

/*
 * Holds the shared state of the subscription tab: the selected item and the filter as JSON
 * objects, the chosen filter's name, a menu button view, and references to three fragments. Each
 * field has only a plain getter and setter pair with no checks, copies or defaults. So every field
 * is null until a caller sets it, and any setter accepts null.
 */
package com.weldenia.govt.oib.data;

import android.widget.ImageView;

import com.weldenia.govt.oib.iobtablet.SubscriptionsDetailsFragment;
import com.weldenia.govt.oib.iobtablet.SubscriptionsFragment;
import com.weldenia.govt.oib.iobtablet.TermAndConditionFragment;

import org.json.JSONObject;

/**
 * This Data Class Is Used To Store Data Related To Subscription Tab
 * 
 */
public class OIBSubscriptionData {

	/**
	 * The setter keeps the caller's JSONObject reference rather than a copy, so later changes made
	 * to that object elsewhere are seen through the getter.
	 */
	private JSONObject currentSelectedItem;
	private ImageView btnMenu;
	/**
	 * Set apart from selectedFilterName; nothing in this class keeps the two in step, so callers
	 * must update both together.
	 */
	private JSONObject filterJSONObj;
	private String selectedFilterName;
	/**
	 * Fragment references are held strongly, so a stored fragment stays reachable here until its
	 * setter is called again with another value or null.
	 */
	private SubscriptionsFragment subscriptionFragment;
	private SubscriptionsDetailsFragment subscriptionsDetailsFragment;
	private TermAndConditionFragment termsAndConditionFragment;

	public SubscriptionsFragment getSubscriptionFragment() {
		return subscriptionFragment;
	}

	public void setSubscriptionFragment(
			SubscriptionsFragment subscriptionFragment) {
		this.subscriptionFragment = subscriptionFragment;
	}

	public SubscriptionsDetailsFragment getSubscriptionsDetailsFragment() {
		return subscriptionsDetailsFragment;
	}

	public void setSubscriptionsDetailsFragment(
			SubscriptionsDetailsFragment subscriptionsDetailsFragment) {
		this.subscriptionsDetailsFragment = subscriptionsDetailsFragment;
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

	public ImageView getBtnMenu() {
		return btnMenu;
	}

	public void setBtnMenu(ImageView btnMenu) {
		this.btnMenu = btnMenu;
	}

	public JSONObject getCurrentSelectedItem() {
		return currentSelectedItem;
	}

	public void setCurrentSelectedItem(JSONObject currentSelectedItem) {
		this.currentSelectedItem = currentSelectedItem;
	}

	public TermAndConditionFragment getTermsAndConditionFragment() {
		return termsAndConditionFragment;
	}

	public void setTermsAndConditionFragment(
			TermAndConditionFragment termsAndConditionFragment) {
		this.termsAndConditionFragment = termsAndConditionFragment;
	}
}

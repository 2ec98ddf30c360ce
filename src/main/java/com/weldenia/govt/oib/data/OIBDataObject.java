/*
 * Holds shared app-wide session and UI state in one mutable object. This covers the session id
 * JSON and session string, the user name and profile, the current menu, content and filter
 * selections, the fetched content list, the folder list, and references to the fragments, loading
 * dialog, search view, menu button and title bar in use. Screens exchange state by setting a field
 * through one accessor and reading it through another. Each method only reads or writes a single
 * field, so no call order is enforced here, and nothing is copied on the way in or out.
 */
package com.weldenia.govt.oib.data;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.weldenia.govt.oib.iobtablet.AlertDetailsFragment;
import com.weldenia.govt.oib.iobtablet.AlertFragment;
import com.weldenia.govt.oib.iobtablet.AlertSubscriptionFragment;
import com.weldenia.govt.oib.iobtablet.ContentDetailFragment;
import com.weldenia.govt.oib.iobtablet.ContentListFragment;
import com.weldenia.govt.oib.iobtablet.FilterFragment;
import com.weldenia.govt.oib.iobtablet.FolderFragment;
import com.weldenia.govt.oib.iobtablet.FolderSettingParentFragment;
import com.weldenia.govt.oib.iobtablet.FolderSettingsSubFragment;
import com.weldenia.govt.oib.iobtablet.MainMenuFragment;
import com.weldenia.govt.oib.iobtablet.ProfileFragment;
import com.weldenia.govt.oib.iobtablet.RulesDetailsFragment;
import com.weldenia.govt.oib.iobtablet.RulesFragment;
import com.weldenia.govt.oib.iobtablet.RulesSubscriptionFragment;
import com.weldenia.govt.oib.iobtablet.SubscriptionsDetailsFragment;
import com.weldenia.govt.oib.iobtablet.SubscriptionsFragment;
import com.weldenia.govt.oib.iobtablet.TermAndConditionFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.polidea.sectionedlist.SectionListItem;

public class OIBDataObject {
	/**
	 * A bare int with no named values in this class, 0 until setState is called.
	 */
	private int state;
	/**
	 * sessionId is a JSONObject, while jsession is a String. They are set and read separately, and
	 * nothing here keeps the two in step.
	 */
	private JSONObject sessionId;
	/**
	 * strActionBarTitle starts as the empty string. jsession and userName start null.
	 */
	private String jsession, userName, strActionBarTitle = "";
	/**
	 * These JSON objects are stored by reference, so a change made through any holder is visible
	 * to every reader of this object.
	 */
	private JSONObject profile, selectedMenuItem, selectedContentObj;
	/**
	 * Null until setContentListArray is called, so code that reads it before the first set gets
	 * null.
	 */
	private JSONArray contentListArray;
	private MainMenuFragment mainMenuFragment;
	/**
	 * The array is stored as given. Replacing an element in the caller's array also changes what
	 * getMainMenuItems returns.
	 */
	private SectionListItem[] mainMenuItems;
	/**
	 * Three generic slots typed as the support Fragment, so any fragment subclass fits. Setting
	 * one slot does not clear the other two, so full-pane and left/right fragments can all be held
	 * at once.
	 */
	private Fragment fullPaneFragment,leftFragment,rightFragment;
	/**
	 * Each typed fragment slot from here down holds whatever instance a caller last stored and
	 * keeps it until it is replaced. The getters do no lookup, so a slot can still return a
	 * fragment the UI no longer shows.
	 */
	private FolderFragment folderFragment;
	private AlertFragment alertFragment;
	private AlertDetailsFragment alertFragmentDetails;
	private FilterFragment filterFragment;
	private FolderSettingParentFragment folderParentFragment;
	private FolderSettingsSubFragment folderSubFragment;
	private ProfileFragment profileFragment;
	private ContentListFragment contentListFragmentShort;
	private ContentDetailFragment contentDetailFragment;	
	private SubscriptionsFragment subscriptionsFragment;
	private SubscriptionsDetailsFragment subscriptionsDetailsFragment;
	private RulesFragment rulesFragment;
	private RulesDetailsFragment rulesDetailsFragment;
	/**
	 * Only stored here. Showing and dismissing the dialog is up to whoever gets it.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Typed as a SearchView and reached through getMenuView and setMenuView.
	 */
	private SearchView menuView;
	private JSONObject filterJSONObj;
	/**
	 * Null until setAllFolders is called, unlike the empty default list in OIBAlertList. The list
	 * is shared with the caller, not copied.
	 */
	private ArrayList<OIBFolder> allFolders;
	/**
	 * selectedSectionName starts empty and parentFolderIdToSelect starts as the string "0", so
	 * both have a value before any set. selectedFilterName and broadcastMsg start null.
	 */
	private String selectedFilterName, selectedSectionName = "", parentFolderIdToSelect = "0", broadcastMsg;
	private ImageView btnMenu;
	/**
	 * Both flags start false. Nothing in this class resets them, so each stays as last set until a
	 * caller changes it.
	 */
	private boolean isFlagAction, isPositionResetRequired;
	private RelativeLayout rlTitleBar;
	private RulesSubscriptionFragment rulesSubscriptionDetails;
	private AlertSubscriptionFragment alertSubscriptionDetailsFragment;
	private TermAndConditionFragment termsAndConditionFragment;
	/**
	 * Starts false and is read through isFirstTimeUser.
	 */
	private boolean isFirstTimeUser;
	

	public JSONObject getSelectedMenuItem() {
		return selectedMenuItem;
	}
	public void setSelectedMenuItem(JSONObject selectedMenuItem) {
		this.selectedMenuItem = selectedMenuItem;
	}
	public JSONObject getSelectedContentObj() {
		return selectedContentObj;
	}
	public void setSelectedContentObj(JSONObject selectedContentObj) {
		this.selectedContentObj = selectedContentObj;
	}
	public JSONArray getContentListArray() {
		return contentListArray;
	}
	public void setContentListArray(JSONArray contentListArray) {
		this.contentListArray = contentListArray;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public JSONObject getSessionId() {
		return sessionId;
	}
	public void setSessionId(JSONObject sessionId) {
		this.sessionId = sessionId;
	}
	public String getJsession() {
		return jsession;
	}
	public void setJsession(String jsession) {
		this.jsession = jsession;
	}
	public JSONObject getProfile() {
		return profile;
	}
	public void setProfile(JSONObject profile) {
		this.profile = profile;
	}
	/**
	 * Returns the empty string, not null, until a title is set.
	 */
	public String getStrActionBarTitle() {
		return strActionBarTitle;
	}
	public void setStrActionBarTitle(String strActionBarTitle) {
		this.strActionBarTitle = strActionBarTitle;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public MainMenuFragment getMainMenuFragment() {
		return mainMenuFragment;
	}
	public void setMainMenuFragment(MainMenuFragment mainMenuFragment) {
		this.mainMenuFragment = mainMenuFragment;
	}
	/**
	 * Returns the stored array itself, so writing into it changes the menu items held here.
	 */
	public SectionListItem[] getMainMenuItems() {
		return mainMenuItems;
	}
	public void setMainMenuItems(SectionListItem[] mainMenuItems) {
		this.mainMenuItems = mainMenuItems;
	}
	public Fragment getFullPaneFragment() {
		return fullPaneFragment;
	}
	public void setFullPaneFragment(Fragment fullPaneFragment) {
		this.fullPaneFragment = fullPaneFragment;
	}
	public FolderFragment getFolderFragment() {
		return folderFragment;
	}
	public void setFolderFragment(FolderFragment folderFragment) {
		this.folderFragment = folderFragment;
	}
	public FilterFragment getFilterFragment() {
		return filterFragment;
	}
	public void setFilterFragment(FilterFragment filterFragment) {
		this.filterFragment = filterFragment;
	}
	public AlertFragment getAlertFragment() {
		return alertFragment;
	}
	public void setAlertFragment(AlertFragment alertFragment) {
		this.alertFragment = alertFragment;
	}
	public AlertDetailsFragment getAlertFragmentDetails() {
		return alertFragmentDetails;
	}
	public void setAlertFragmentDetails(AlertDetailsFragment alertFragmentDetails) {
		this.alertFragmentDetails = alertFragmentDetails;
	}
	public FolderSettingParentFragment getFolderParentFragment() {
		return folderParentFragment;
	}
	public void setFolderParentFragment(FolderSettingParentFragment folderParentFragment) {
		this.folderParentFragment = folderParentFragment;
	}
	public FolderSettingsSubFragment getFolderSubFragment() {
		return folderSubFragment;
	}
	public void setFolderSubFragment(FolderSettingsSubFragment folderSubFragment) {
		this.folderSubFragment = folderSubFragment;
	}
	public ProfileFragment getProfileFragment() {
		return profileFragment;
	}
	public void setProfileFragment(ProfileFragment profileFragment) {
		this.profileFragment = profileFragment;
	}
	public ContentListFragment getContentListFragmentShort() {
		return contentListFragmentShort;
	}
	public void setContentListFragmentShort(
			ContentListFragment contentListFragmentShort) {
		this.contentListFragmentShort = contentListFragmentShort;
	}
	public SubscriptionsFragment getSubscriptionsFragment() {
		return subscriptionsFragment;
	}
	public void setSubscriptionsFragment(SubscriptionsFragment subscriptionsFragment) {
		this.subscriptionsFragment = subscriptionsFragment;
	}
	public SubscriptionsDetailsFragment getSubscriptionsDetailsFragment() {
		return subscriptionsDetailsFragment;
	}
	public void setSubscriptionsDetailsFragment(SubscriptionsDetailsFragment subscriptionsDetailsFragment) {
		this.subscriptionsDetailsFragment = subscriptionsDetailsFragment;
	}
	public RulesFragment getRulesFragment() {
		return rulesFragment;
	}
	public void setRulesFragment(RulesFragment rulesFragment) {
		this.rulesFragment = rulesFragment;
	}
	public RulesDetailsFragment getRulesDetailsFragment() {
		return rulesDetailsFragment;
	}
	public void setRulesDetailsFragment(RulesDetailsFragment rulesDetailsFragment) {
		this.rulesDetailsFragment = rulesDetailsFragment;
	}
	public ProgressDialog getLoadingDialog() {
		return loadingDialog;
	}
	public void setLoadingDialog(ProgressDialog loadingDialog) {
		this.loadingDialog = loadingDialog;
	}
	public SearchView getMenuView() {
		return menuView;
	}
	public void setMenuView(SearchView menuView) {
		this.menuView = menuView;
	}
	public JSONObject getFilterJSONObj() {
		return filterJSONObj;
	}
	public void setFilterJSONObj(JSONObject filterJSONObj) {
		this.filterJSONObj = filterJSONObj;
	}
	/**
	 * Returns the stored list itself, so adding or removing through it changes the folders this
	 * object holds.
	 */
	public ArrayList<OIBFolder> getAllFolders() {
		return allFolders;
	}
	public void setAllFolders(ArrayList<OIBFolder> allFolders) {
		this.allFolders = allFolders;
	}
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
	public ImageView getBtnMenu() {
		return btnMenu;
	}
	public void setBtnMenu(ImageView btnMenu) {
		this.btnMenu = btnMenu;
	}
	public boolean isFlagAction() {
		return isFlagAction;
	}
	public void setFlagAction(boolean isFlagAction) {
		this.isFlagAction = isFlagAction;
	}
	public boolean isPositionResetRequired() {
		return isPositionResetRequired;
	}
	public void setPositionResetRequired(boolean isPositionResetRequired) {
		this.isPositionResetRequired = isPositionResetRequired;
	}
	/**
	 * Returns "0" until a caller sets another id.
	 */
	public String getParentFolderIdToSelect() {
		return parentFolderIdToSelect;
	}
	public void setParentFolderIdToSelect(String parentFolderIdToSelect) {
		this.parentFolderIdToSelect = parentFolderIdToSelect;
	}
	public RelativeLayout getRlTitleBar() {
		return rlTitleBar;
	}
	public void setRlTitleBar(RelativeLayout rlTitleBar) {
		this.rlTitleBar = rlTitleBar;
	}
	public RulesSubscriptionFragment getRulesSubscriptionDetails() {
		return rulesSubscriptionDetails;
	}
	public void setRulesSubscriptionDetails(
			RulesSubscriptionFragment rulesSubscriptionDetails) {
		this.rulesSubscriptionDetails = rulesSubscriptionDetails;
	}
	public AlertSubscriptionFragment getAlertSubscriptionDetailsFragment() {
		return alertSubscriptionDetailsFragment;
	}
	public void setAlertSubscriptionDetailsFragment(
			AlertSubscriptionFragment alertSubscriptionDetailsFragment) {
		this.alertSubscriptionDetailsFragment = alertSubscriptionDetailsFragment;
	}
	public TermAndConditionFragment getTermsAndConditionFragment() {
		return termsAndConditionFragment;
	}
	public void setTermsAndConditionFragment(
			TermAndConditionFragment termsAndConditionFragment) {
		this.termsAndConditionFragment = termsAndConditionFragment;
	}
	public boolean isFirstTimeUser() {
		return isFirstTimeUser;
	}
	public void setFirstTimeUser(boolean isFirstTimeUser) {
		this.isFirstTimeUser = isFirstTimeUser;
	}
	/**
	 * The left and right slots are kept apart from fullPaneFragment, and each getter returns null
	 * until its own setter runs.
	 */
	public Fragment getLeftFragment() {
		return leftFragment;
	}
	public void setLeftFragment(Fragment leftFragment) {
		this.leftFragment = leftFragment;
	}
	public Fragment getRightFragment() {
		return rightFragment;
	}
	public void setRightFragment(Fragment rightFragment) {
		this.rightFragment = rightFragment;
	}
	public ContentDetailFragment getContentDetailFragment() {
		return contentDetailFragment;
	}
	public void setContentDetailFragment(ContentDetailFragment contentDetailFragment) {
		this.contentDetailFragment = contentDetailFragment;
	}
	public String getBroadcastMsg() {
		return broadcastMsg;
	}
	public void setBroadcastMsg(String broadcastMsg) {
		this.broadcastMsg = broadcastMsg;
	}

}

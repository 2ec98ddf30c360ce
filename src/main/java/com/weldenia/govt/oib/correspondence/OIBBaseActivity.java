/*
 * Serves as the shared base screen for the correspondence screens. It sets up a sliding side menu
 * and restores session details from preferences. It then routes menu and folder picks to other
 * activities. A menu pick first goes through handleSettings, which opens a settings screen or a
 * web page. Any other pick becomes a filter request built by getReqJSONObjForFilter and is passed
 * to the correspondence activity as a JSON string extra. Logout goes through a confirmation
 * dialog, then LogoutTask calls the server off the main thread, clears preferences, cookies and
 * cached files, and returns to login. onCreate loads session and jsession, and the menu, filter
 * and logout code reuse them, so onCreate must run before any of those.
 */
package com.weldenia.govt.oib.correspondence;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Browser;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.TextView;

import com.weldenia.govt.oib.alert.OIBActivityAlertAndForward;
import com.weldenia.govt.oib.data.OIBFolder;
import com.weldenia.govt.oib.data.OIBSelection;
import com.weldenia.govt.oib.dialogs.MessageDialogFragment;
import com.weldenia.govt.oib.folder_settings.OIBActivityFolderSettings;
import com.weldenia.govt.oib.iobtablet.ContentDetailFragment;
import com.weldenia.govt.oib.iobtablet.FolderFragment;
import com.weldenia.govt.oib.iobtablet.MainMenuFragment;
import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oib.iobtablet.OIBConstants;
import com.weldenia.govt.oib.iobtablet.OIBLoginActivity;
import com.weldenia.govt.oib.profile.OIBActivityProfile;
import com.weldenia.govt.oib.rules.OIBActivityRules;
import com.weldenia.govt.oib.slidingmenu.SlidingFragmentActivity;
import com.weldenia.govt.oib.slidingmenu.SlidingMenu;
import com.weldenia.govt.oib.subscription.OIBActivitySubscription;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.polidea.sectionedlist.SectionListItem;

/**
 * Implements the menu and folder listener callbacks, so fragments placed in the menu frame report
 * their picks to this activity.
 */
public class OIBBaseActivity extends SlidingFragmentActivity implements OIBConstants, MainMenuFragment.OnMenuSelectedListener, FolderFragment.OnFolderSelectedListener {
	private static String TAG = "OIBBaseActivity";

	public ArrayList<OIBFolder> listFolders;
	public ArrayList<OIBFolder> allFolders;

	/**
	 * session holds a single key, sessionId, built from the stored preference; profileJObj is
	 * parsed from the stored profile string.
	 */
	public JSONObject session = null,profileJObj;
	public String jsession = "";
	protected MainMenuFragment mFrag;
	public ContentDetailFragment pdfContentFragment;
	public JSONObject selectedMenuItem;
	public JSONObject filterJSONObj;
	private static OIBBaseActivity _sharedMenu;

	/**
	 * setupMenu clears this flag; nothing else in this class sets it to true.
	 */
	public boolean isMenuUpdateRequired = false;

	/**
	 * Static, so every instance shares it: each onCreate replaces it, and LogoutTask replaces it
	 * again with its own shown dialog.
	 */
	public static ProgressDialog loadingDialog;

	/**
	 * Returns the instance whose onCreate ran most recently, or null if none has run yet.
	 */
	public static OIBBaseActivity getSharedMenu(){
		return _sharedMenu;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_sharedMenu=this;
		loadingDialog = new ProgressDialog(this);
		setBehindContentView(R.layout.menu_frame);
		// setup the SlidingMenu
		getSlidingMenu().setBehindOffsetRes(R.dimen.actionbar_home_width);
		try {
			// If any parse in this block fails, the exception is logged and the later assignments
			// are skipped, leaving jsession empty or profileJObj null.
			session=new JSONObject("{\"sessionId\":\""+SharedPrefUtils.getPreferenceSession(this) +"\"}");
			jsession=SharedPrefUtils.getPreferenceJSession(this);			
			profileJObj=new JSONObject(SharedPrefUtils.getPreferenceProfileObj(this));
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::"+e);
		}		
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 sets up the shared dialog as indeterminate and not cancelable; any other id returns
		// the same dialog without setting it up.
		switch (id) {
		case 0:
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage("Loading ..");
			loadingDialog.setProgressStyle(3);	
			return loadingDialog;

		default:
			break;
		}
		return loadingDialog;
	}
	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; it asks the user to confirm logout.
		confirmAndExit();
	}

	/** Replaces the folder fragment in the menu frame with a new one */
	@TargetApi(13)
	@Override
	public void onChangeToFullFolder() {
		FolderFragment folderFragment = (FolderFragment) getSupportFragmentManager().findFragmentByTag("FOLDERS");

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The old fragment is removed in its own committed transaction before the new one is added
		// under the same "FOLDERS" tag, so a later lookup by that tag finds the new one.
		if (folderFragment != null) {
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			transaction.remove(folderFragment);
			transaction.commit();
		}

		folderFragment = new FolderFragment();
		Bundle args = new Bundle();
		args.putString("session", session.toString());
		args.putString("jsession", jsession);
		try {
			String strFolderList = SharedPrefUtils.getPreferenceListFolders(this);
			if(strFolderList!=null && !"".equalsIgnoreCase(strFolderList)){
				JSONObject jo = new JSONObject(strFolderList);
				JSONArray joa = jo.getJSONArray("folders");
				// The converted folders go into this activity's listFolders and allFolders fields,
				// not into the fragment arguments.
				convertToFolderTree(joa);
			}
		}catch (JSONException e1) {
			OIB.showLog(TAG, "Exception::"+e1);
		}

		folderFragment.setArguments(args);

		// Add the new folder fragment inside the menu frame.
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
		transaction.add(R.id.menu_frame, folderFragment, "FOLDERS");
		transaction.commit();
	}

	/**
	 * handleSettings sets this for logout and web pages so that onMenuSelected keeps this screen
	 * open; every menu pick resets it first.
	 */
	boolean isExternalRequest=false;
	@Override
	public void onMenuSelected(SectionListItem selectedItem) {
		isExternalRequest=false;
		try {
			if(!handleSettings(selectedItem.item)){
				selectedMenuItem = selectedItem.item;
				// A folder section takes its title from folderName and every other section from
				// filterName, but the filter request is always keyed on filterName.
				if(selectedItem.section.equalsIgnoreCase("Folder")){
					sectionTitle = selectedMenuItem.getString("folderName");
				}else{
					sectionTitle = selectedMenuItem.getString("filterName");
				}
				filterJSONObj = getReqJSONObjForFilter(selectedMenuItem.getString("filterName"),selectedItem.section);	
				
				showAbove();
				Intent i = new Intent(this,OIBActivityCorrespondence.class);
				OIBSelection correspondenceSelection=new OIBSelection();
				correspondenceSelection.setSelectedFilterName(sectionTitle);
				correspondenceSelection.setSelectedSectionName(selectedItem.section);
				i.putExtra("strfilterJSONObj", filterJSONObj.toString());
				i.putExtra("selectedItem", correspondenceSelection);
				startActivity(i);
				overridePendingTransition(0, 0);

			}
			// Unless handleSettings flagged logout or an external page, this screen is finished
			// after the next one has been launched.
			if(!isExternalRequest){
				showAbove();
				finish();
			}
		} catch (JSONException e1) {
			OIB.showLog(TAG, "Exception::"+e1);
		}
	}
	String sectionTitle="";
	/**
	 * The folder id is passed as the filter name with section FOLDER. For id "42" the request
	 * holds filterName "42", filterCategory "FOLDER" and startIndex 0. An id equal to Inbox,
	 * Unread, Flagged or Due Soon (case ignored) takes that named filter instead, because those
	 * checks run first. Unlike onMenuSelected, this screen is not finished.
	 */
	public void onFolderSelected(OIBFolder oibFolder){

		filterJSONObj = getReqJSONObjForFilter(oibFolder.getFolderId(),"FOLDER");
		
		showAbove();
		Intent i = new Intent(this,OIBActivityCorrespondence.class);
		OIBSelection correspondenceSelection=new OIBSelection();
		correspondenceSelection.setSelectedFilterName(oibFolder.getFolderName());
		// Both the filter name and the section name shown on the next screen are the folder's
		// display name.
		correspondenceSelection.setSelectedSectionName(oibFolder.getFolderName());
		i.putExtra("strfilterJSONObj", filterJSONObj.toString());
		i.putExtra("selectedItem", correspondenceSelection);
		startActivity(i);
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackSelect() {
		OIB.showLog("Manual onBackSelect");
		// Builds a back key-up event and passes it to onKeyUp, so a manual back request takes the
		// same path as the hardware key.
		onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
	
	/**
	 * Turns swipe-to-open on or off for the sliding menu.
	 */
	public void setSlideNavigation(boolean state){
		SlidingMenu sm=getSlidingMenu();
		sm.setSlidingEnabled(state);
	}

	/**
	 * The first call creates the menu fragment, reloading session and jsession from preferences
	 * first. Later calls find the fragment by its "MENU" tag and only refresh it. The local mFrag
	 * shadows the protected field of the same name.
	 */
	public void setupMenu() {

		isMenuUpdateRequired = false;
		MainMenuFragment mFrag = (MainMenuFragment)getSupportFragmentManager().findFragmentByTag("MENU");
		if(mFrag == null){
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			try {
				session=new JSONObject("{\"sessionId\":\""+SharedPrefUtils.getPreferenceSession(this) +"\"}");
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::"+e);
			}		
			
			jsession=SharedPrefUtils.getPreferenceJSession(this);
			mFrag = new MainMenuFragment(jsession,session);
			t.replace(R.id.menu_frame, mFrag,"MENU");
			t.commit();
		}else{
			mFrag.updateMenu();
		}
	}

	/**
	 * The editor is returned uncommitted; the caller must commit it for changes to persist.
	 */
	@SuppressLint("CommitPrefEdits") public SharedPreferences.Editor getAppPreferenceEditor() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return prefs.edit();
	}

	/**
	 * Flattens a two-level folder tree. For INBOX(id 1) and Bills(id 2, with subfolder Tax id 3):
	 * allFolders gets INBOX and Bills at level 0, then Tax at level 1 with parent 2; listFolders
	 * gets only Bills and Tax. Returns true for any non-null array, even an empty one. A malformed
	 * entry logs its exception and stops that entry, but folders already added stay.
	 */
	public boolean convertToFolderTree(JSONArray ary) {
		boolean hasFolders=false;
		listFolders = new ArrayList<OIBFolder>();
		allFolders = new ArrayList<OIBFolder>();

		if (ary != null) {
			hasFolders=true;
			JSONObject[] result = new JSONObject[ary.length()];
			for (int i = 0; i < ary.length(); i++) {
				try {
					result[i] = (JSONObject) ary.get(i);
					String folderName = result[i].getString("folderName");
					OIBFolder oibFolder = new OIBFolder();
					oibFolder.setFolderId(result[i].getString("folderId"));
					oibFolder.setFolderName(result[i].getString("folderName"));
					oibFolder.setLevel("0");
					oibFolder.setParentFolderId("");
					// Only a top-level folder named INBOX (case ignored) is left out of
					// listFolders; subfolders are always listed.
					if(!folderName.equalsIgnoreCase("INBOX")){
						listFolders.add(oibFolder);
					}
					allFolders.add(oibFolder);

					if(result[i].has("subFolders")){
						JSONArray joaSubFolders = new JSONArray();
						joaSubFolders = result[i].getJSONArray("subFolders");
						if(joaSubFolders.length()>0){
							oibFolder.setIsContainsSubFolders(true);
							// The parent id is captured here because oibFolder is reassigned to
							// each child in the loop below.
							String parentFolderId = oibFolder.getFolderId();
							for (int j = 0; j < joaSubFolders.length(); j++) {
								oibFolder = new OIBFolder();
								oibFolder.setFolderId(joaSubFolders.getJSONObject(j).getString("subFolderId"));
								oibFolder.setFolderName(joaSubFolders.getJSONObject(j).getString("folderName"));
								oibFolder.setLevel("1");
								oibFolder.setParentFolderId(parentFolderId);

								listFolders.add(oibFolder);
								allFolders.add(oibFolder);

							}
						}else{
							// A present but empty subFolders array marks the folder as having
							// none; if the key is absent, the flag is left untouched.
							oibFolder.setIsContainsSubFolders(false);
						}
					}

				} catch (JSONException e) {
					OIB.showLog(TAG, "Exception::"+e);
				}
			}
		}
		return hasFolders;
	}
	/**
	 * Returns true when the item maps to a settings screen, logout or a web page. The first five
	 * names must match exactly; the rest ignore case. An item without filterName logs the
	 * exception and returns false.
	 */
	public boolean handleSettings(JSONObject item){
		boolean handled=false;
		try {
			String name=item.getString("filterName");
			if(name.equals("Profile")){
				Intent i=new Intent(this,OIBActivityProfile.class);
				startActivity(i);
				overridePendingTransition(0, 0);

				handled=true;
			}else if (name.equals("Subscription")) {
				Intent i=new Intent(this,OIBActivitySubscription.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				handled=true;

			}else if (name.equals("Alert")) {
				Intent i=new Intent(this,OIBActivityAlertAndForward.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				handled=true;

			}else if (name.equals("Rule")) {
				Intent i=new Intent(this,OIBActivityRules.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				handled=true;

			}else if (name.equals("Folder")) {
				Intent i=new Intent(this,OIBActivityFolderSettings.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				handled=true;

			}else if(name.equalsIgnoreCase("Logout")){
				// Logout and the web-page entries set isExternalRequest so that onMenuSelected
				// does not finish this screen.
				isExternalRequest=true;
				confirmAndExit();
				handled=true;
			}else if (name.equalsIgnoreCase("Contact us")) {
				isExternalRequest=true;
				callExternalWebPage("https://www.oneinbox.gov.sg/oibweb/html/Contactus.html");
				handled=true;

			}else if (name.equalsIgnoreCase("FAQ")) {
				isExternalRequest=true;
				callExternalWebPage("http://www.ifaq-stg.gov.sg/OneInBox");
				handled=true;

			}else if (name.equalsIgnoreCase("Feedback")) {
				isExternalRequest=true;
				callExternalWebPage("http://www.ifaq-stg.gov.sg/oneinbox/apps/Feedback.aspx");
				handled=true;

			}
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::"+e);
		}

		return handled;
	}
	/**
	 * The application-id extra lets a browser reuse a window already opened for this package. If
	 * no app can handle the view intent, startActivity throws ActivityNotFoundException.
	 */
	public void callExternalWebPage(String url){
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.putExtra(Browser.EXTRA_APPLICATION_ID,getPackageName());
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	/**
	 * The dialog is not cancelable, so one of the two buttons must be tapped. The view with id
	 * btnPositive is labelled "No" and only dismisses the dialog; btnNegative is labelled "Yes"
	 * and starts the logout.
	 */
	protected void confirmAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirmation");
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
		TextView message = (TextView) dialogView.findViewById(R.id.txtMessage);
		Button positiveButton = (Button) dialogView.findViewById(R.id.btnPositive);
		Button negativeButton = (Button) dialogView.findViewById(R.id.btnNegative);
		message.setText(DEFINED_MESSAGES.get(8));
		positiveButton.setText("No");
		negativeButton.setText("Yes");
		builder.setView(dialogView).setCancelable(false);
		final AlertDialog alertDialog = builder.create();
		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				new LogoutTask().execute(session);
			}
		});
		alertDialog.show();
	}
	/**
	 * Named filters are checked before sections, so EXPIRINGSOON is reached only when the section
	 * is neither SENDERS nor FOLDER. Input that matches nothing yields an object holding only
	 * sessionId. If sessionId is missing, the exception is logged and an empty object is returned.
	 */
	public JSONObject getReqJSONObjForFilter(String filterOption,String section){
		JSONObject reqObj = new JSONObject();
		try {
			reqObj.put("sessionId", session.get("sessionId"));
			if(filterOption.equalsIgnoreCase("Inbox")){
				// In org.json, putting a null value removes that key, so the Inbox request holds
				// only sessionId. A Flagged request holds sessionId, filterName, filterCategory
				// and startIndex 0.
				reqObj.put("filterName", null);
				reqObj.put("filterCategory", null);
				reqObj.put("startIndex", null);
				reqObj.put("endIndex", null);
				reqObj.put("startDateRange", null);
				reqObj.put("endDateRange", null);
				reqObj.put("searchString", null);
			}else if(filterOption.equalsIgnoreCase("Unread")){
				reqObj.put("filterName", "Unread");
				reqObj.put("filterCategory", "MY LETTERS");
				reqObj.put("startIndex", null);
				reqObj.put("endIndex", null);
				reqObj.put("startDateRange", null);
				reqObj.put("endDateRange", null);
				reqObj.put("searchString", null);
			}else if(filterOption.equalsIgnoreCase("Flagged")){
				reqObj.put("filterName", "Flagged");
				reqObj.put("filterCategory", "MY LETTERS");
				reqObj.put("startIndex", 0);
				reqObj.put("endIndex", null);
				reqObj.put("startDateRange", null);
				reqObj.put("endDateRange", null);
				reqObj.put("searchString", null);
			}else if(filterOption.equalsIgnoreCase("Due Soon")){
				reqObj.put("filterName", "Due Soon");
				reqObj.put("filterCategory", "MY LETTERS");
				reqObj.put("startIndex", 0);
				reqObj.put("endIndex", null);
				reqObj.put("startDateRange", null);
				reqObj.put("endDateRange", null);
				reqObj.put("searchString", null);
			}else if(section.equalsIgnoreCase("SENDERS")){
				reqObj.put("filterName", filterOption);
				reqObj.put("filterCategory", "SENDERS");
				reqObj.put("startIndex", 0);
				reqObj.put("endIndex", null);
				reqObj.put("startDateRange", null);
				reqObj.put("endDateRange", null);
				reqObj.put("searchString", null);
			}
			else if(section.equalsIgnoreCase("FOLDER")){
				reqObj.put("filterName", filterOption);
				reqObj.put("filterCategory", "FOLDER");
				reqObj.put("startIndex", 0);
				reqObj.put("endIndex", null);
				reqObj.put("startDateRange", null);
				reqObj.put("endDateRange", null);
				reqObj.put("searchString", null);
			}else if(filterOption.equalsIgnoreCase("EXPIRINGSOON")){
				reqObj.put("filterName", "EXPIRINGSOON");
				reqObj.put("filterCategory", "MY LETTERS");
				reqObj.put("startIndex", 0);
				reqObj.put("endIndex", null);
				reqObj.put("startDateRange", null);
				reqObj.put("endDateRange", null);
				reqObj.put("searchString", null);
			}
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::"+e);
		}
		return reqObj;
	}
	/**
	 * The server reply to logout is ignored: once the call returns, local data is always cleared
	 * and the login screen is opened.
	 */
	private class LogoutTask extends AsyncTask<JSONObject, Void, Object> {

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			OIBClients.logout(jsession, params[0]);
			return null;
		}

		@Override
		protected void onPreExecute() {
			// The shown dialog is stored in the shared static field, and onPostExecute dismisses
			// it through that field.
			loadingDialog = ProgressDialog.show(OIBBaseActivity.this, "", "Logging out..", true, false);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			clearCacheDetails();
			Intent intent = new Intent(OIBBaseActivity.this,OIBLoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	public final Handler mHandler = new Handler();

	/**
	 * Runs the same logout as confirmAndExit, but without asking for confirmation.
	 */
	public void cancelNewUserProcess(){
		new LogoutTask().execute(session);		
	}

	/**
	 * Clears all default shared preferences with a synchronous commit. It then removes every
	 * cookie, empties the cache directory and deletes the oibpdf directory on external storage.
	 */
	public void clearCacheDetails(){
		SharedPreferences.Editor prefsEditor = getAppPreferenceEditor();
		prefsEditor.clear();
		prefsEditor.commit();
		try {
			OIB.showLog("webview dbs Cleared");
		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::"+e);	
			OIB.showLog("webview dbs Not Found");
		}
		CookieManager.getInstance().removeAllCookie();
		OIB.showLog("Cookies Cleared");	
		File dir = getCacheDir();
		if(dir!= null && dir.isDirectory()){
			try{
				File[] children = dir.listFiles();
				if(children.length>0){
					// Files at the top of the cache and one level inside its subdirectories are
					// deleted. For cache/a.txt, cache/d/b.txt and cache/d/e/, a.txt and b.txt go,
					// and e goes only if it is empty.
					for (int i = 0; i < children.length; i++) {
						File[] temp = children[i].listFiles();
						// listFiles returns null for a plain file, so this is a top-level file and
						// is deleted directly.
						if(temp==null){
							children[i].delete();
							continue;
						}
						for(int x=0;x<temp.length;x++){
							// delete all cache files
							temp[x].delete();
						}

					}
				}
				OIB.showLog("Cache Cleared");	
			}catch(Exception e){
				OIB.showLog("failed cache clean");

			}
		}
		File sdcard = Environment.getExternalStorageDirectory();
		// The directory path is built from the external storage root plus the fixed name oibpdf.
		File file = new File(sdcard.getAbsolutePath() + "/" + "oibpdf");
		deleteDirectory (file);
	}
	/**
	 * Deletes depth-first, so children go before their parent, and returns the result of deleting
	 * path itself. If path does not exist, delete returns false. If path exists but cannot be
	 * listed, for example a plain file, it returns true without deleting anything.
	 */
	public boolean deleteDirectory(File path) {

		if( path.exists() ) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for(int i=0; i<files.length; i++) {
				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					files[i].delete();
				}
			}
		}
		return( path.delete() );
	}
	public void hideKeyboard(View v) {
		// The keyboard is hidden for the window that the given view belongs to.
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public void showMesageSessionExpired(){
		try {
			OIB.showLog(TAG, "showing error messge ==   >>>  Your session has expired. To login again, please tap OK.");
			if(getSupportFragmentManager()!=null){
				// The fragment is shown under the "dialog" tag; the boolean passed to newInstance
				// is fixed as true here.
				Utils.InfoAlertDialogFragment newFragment = Utils.InfoAlertDialogFragment.newInstance(
						"Warning", "Your session has expired. To login again, please tap OK.",true);
				newFragment.show(getSupportFragmentManager(), "dialog");
			}
		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::"+e);
		}   
	}
	/**
	 * Same as the three-argument form, but with an empty action tag.
	 */
	public void showMessage(String tittle,String msg){
		try {

			if(getSupportFragmentManager()!=null){
				MessageDialogFragment newFragment = MessageDialogFragment.newInstance(
						tittle, msg,"");
				newFragment.show(getSupportFragmentManager(), "messagedialog");
			}
		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::"+e);
		}   
	}

	public void showMessage(String tittle,String msg,String actionTag){
		try {

			if(getSupportFragmentManager()!=null){
				MessageDialogFragment newFragment = MessageDialogFragment.newInstance(
						tittle, msg,actionTag);
				newFragment.show(getSupportFragmentManager(), "messagedialog");
			}
		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::"+e);
		}   
	}
	/**
	 * Fixes the screen to its current orientation.
	 */
	public void disableSensor(){
		lockOrientation();
	}
	/**
	 * Lets the sensor drive orientation again.
	 */
	public void enableSensor(){
		releaseOrientation();
	}
	/**
	 * Opens the login screen and finishes this one only when the flag is true; otherwise it does
	 * nothing.
	 */
	public void doOkClick(boolean isSessionExpired) {
		if(isSessionExpired){
			OIB.showLog("Do positive log..");		
			Intent intent = new Intent(OIBBaseActivity.this,OIBLoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * Always opens the login screen and finishes this one.
	 */
	public void restartLogin(){
		Intent intent = new Intent(OIBBaseActivity.this,OIBLoginActivity.class);
		startActivity(intent);
		finish();

	}
	/**
	 * Fixes the screen to the variant that matches its current rotation. Landscape at rotation 270
	 * becomes reverse landscape, and portrait at rotation 180 becomes reverse portrait. Before
	 * Froyo only the plain portrait and landscape values are used. Any other orientation value
	 * leaves the request unchanged.
	 */
	@SuppressWarnings("deprecation")
	public void lockOrientation() { 
		switch(getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				int rotation = getWindowManager().getDefaultDisplay().getRotation();
				if (rotation == Surface.ROTATION_90
						|| rotation == Surface.ROTATION_180) {
					setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				} else {
					setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				int rotation = getWindowManager().getDefaultDisplay().getRotation();
				if (rotation == Surface.ROTATION_0
						|| rotation == Surface.ROTATION_90) {
					setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			}
			break;
		}
	}
	/**
	 * Hands orientation back to the sensor, so all four rotations are allowed again.
	 */
	public void releaseOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}


}

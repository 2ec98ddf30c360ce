/*
 * Shows a list of letters beside or in place of a detail view: in a two-pane layout the list
 * fragment sits in left_pane and the detail in right_pane, while in one pane the detail replaces
 * the list and is pushed on the back stack. Fragments and dialogs call back into the activity,
 * which routes each call to the fragment it finds by the FRAG_LIST or FRAG_DETAILS tag. A
 * background task fetches broadcast messages for the notification badge, and a date range returned
 * from another activity reloads the list on the next resume. Filter, selection, title and PDF
 * state are packed into an OIBCorresData object to survive configuration changes.
 */
package com.weldenia.govt.oib.correspondence;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldenia.govt.oib.data.OIBCorresData;
import com.weldenia.govt.oib.data.OIBCorrespondence;
import com.weldenia.govt.oib.data.OIBSelection;
import com.weldenia.govt.oib.dialogs.ForwardAlertDialogFragment;
import com.weldenia.govt.oib.dialogs.MessageDialogFragment;
import com.weldenia.govt.oib.empty.EmptyFragmentWithCallbackOnResume;
import com.weldenia.govt.oib.interfaces.ActionResponseHandler;
import com.weldenia.govt.oib.iobtablet.ContentDetailFragment;
import com.weldenia.govt.oib.iobtablet.ContentListFragment;
import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oib.iobtablet.OIBConstants;
import com.weldenia.govt.oib.iobtablet.TermAndConditionFragment;
import com.weldenia.govt.oib.popup.NotificationAction;
import com.weldenia.govt.oib.tasks.FolderDownloaderTask;
import com.weldenia.govt.oib.termAndCondition.OIBActivityTermAndCondition;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import java.text.DateFormatSymbols;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OIBActivityCorrespondence extends OIBBaseActivity implements
		OIBConstants, ContentListFragment.OnContentItemSelectedListener, ActionResponseHandler,
		ContentDetailFragment.OnContentDetailsSelectedListener,
		ForwardAlertDialogFragment.ForwordDialogListener,MessageDialogFragment.MessageDialogListener,EmptyFragmentWithCallbackOnResume.OnFragmentAttachedListener {
	ImageView btnMenu;
	ContentDetailFragment contentDetailFragment;
	ContentListFragment contentListFragmentShort;
	OIBSelection oibSelection;
	public JSONObject currentSelectedItem;
	public JSONObject filterJSONObj;
	public String selectedFilterName = "";
	ImageView imgNotofication;
	TextView txtNotificationCount;
	String broadCastMessage = "";
	/**
	 * Tags under which the list and detail fragments are added, so later calls can find them again
	 * with findFragmentByTag.
	 */
	final String FRAG_LIST = "FRAG_LIST";
	final String FRAG_DETAILS = "FRAG_DETAILS";
	LinearLayout llDateFilterInfo;
	TextView txtStartDate;
	TextView txtEndDate;
	/**
	 * Both hold dates as ddMMyyyy text, the form getDisplayDateString parses; empty means no date
	 * filter is in force.
	 */
	String startDate="";
	String endDate="";
	String strTitle="";
	/**
	 * Position of the letter last opened; onContentSelected compares it with the incoming position
	 * to decide whether the downloaded-PDF flag still applies.
	 */
	int currentSelectedPosition = 0;
	/**
	 * Passed to a newly built or updated detail fragment and kept across configuration changes, so
	 * the same letter's PDF is not treated as fresh after a rotation.
	 */
	boolean isPdfDownloaded = false;
	/** On Return Date Filter call **/
	boolean isDateFilterCalled = false;

	private final String TAG = "OIBActivityCorrespondence";
	
	/**
	 * Written only by refreshContentList, so doneExpireSoonAction sees false until the first
	 * refresh has run.
	 */
	boolean isRightPanelAvailable=false;
	TextView txtTitle;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.primary_layout);
		
		// The menu is rebuilt on open only when a fragment has flagged it stale through
		// setMenuUpdateRequired.
		btnMenu = (ImageView) findViewById(R.id.imgMenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
				if (isMenuUpdateRequired) {
					setupMenu();
				}

			}
		});
		
		
		imgNotofication = (ImageView) findViewById(R.id.imgNotification);	
		txtNotificationCount=(TextView)findViewById(R.id.txtNotoficationCount);
		
		txtNotificationCount.setVisibility(View.GONE);
		
		imgNotofication.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The last fetched broadcast text is handed to the popup, so it is empty until
				// GetNotificationsTask has finished.
				NotificationAction notificationActionAction=new NotificationAction(OIBActivityCorrespondence.this,1,broadCastMessage);
				notificationActionAction.show(v);
			}
		});
	
		getActionBar().hide();
		
		SharedPrefUtils.getPreferenceSession(OIBActivityCorrespondence.this);

		try {
			// The stored session id is wrapped in a one-key JSON object, which is the form the
			// fragments and the notification task read it back from.
			session = new JSONObject("{\"sessionId\":\""+SharedPrefUtils.getPreferenceSession(OIBActivityCorrespondence.this)+"\"}");
			jsession = SharedPrefUtils.getPreferenceJSession(OIBActivityCorrespondence.this);
			filterJSONObj = new JSONObject(
					getIntent().getStringExtra("strfilterJSONObj"));
			oibSelection = (OIBSelection) getIntent().getSerializableExtra(
					"selectedItem");
			
			txtTitle=(TextView)findViewById(R.id.actionbar_title_text);
			strTitle= "My Letters";
			
			llDateFilterInfo = (LinearLayout)findViewById(R.id.llDateFilterInfo);
			txtStartDate = (TextView)findViewById(R.id.txtStartDate);
			txtEndDate = (TextView)findViewById(R.id.txtEndDate);

			// A fresh start builds the panes and fetches notifications; a recreation reuses the
			// fragments the framework restored and the retained data instead of adding the panes a
			// second time.
			if (savedInstanceState == null) {															
				setupMenu();		
				
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
		
				EmptyFragmentWithCallbackOnResume emptyFragmentWithCallback = new EmptyFragmentWithCallbackOnResume();
				ft.add(emptyFragmentWithCallback, EmptyFragmentWithCallbackOnResume.TAG);
				ft.commit();				
				
				if(Utils.isNetworkAvailable(getApplicationContext())){
					new GetNotificationsTask().execute();	
				}else{
					showMessage("","You are not connected to the internet. Please try again.");
				}					
				
				
				// Adds both panes in one transaction that is put on the back stack, so one
				// back-stack entry always stands for the initial layout and the back handling pops
				// only entries above it.
				changeToViewDetail();

				// Title is "My Letters" unless the launching selection carries a filter name.
				if(oibSelection != null && oibSelection.getSelectedFilterName() != null){
					strTitle= oibSelection.getSelectedFilterName();
				}				
			} else {
				OIB.showLog("Corres savedInstanceState Not null ");				
				// The fields take back the fragments restored by tag (null where none was shown).
				contentDetailFragment = (ContentDetailFragment) getSupportFragmentManager().findFragmentByTag(FRAG_DETAILS);
				contentListFragmentShort = (ContentListFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIST);
				restoreOIBLoadedData();							
				setNotificationCount();
				
				// Both dates must be set before the date banner is shown again, since the
				// formatter needs two complete ddMMyyyy strings.
				if(!startDate.equalsIgnoreCase("") && !endDate.equalsIgnoreCase("") ){
					setDateFilterInfo(startDate, endDate);
				}
			}	
			
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("sessionId",SharedPrefUtils.getPreferenceSession(OIBActivityCorrespondence.this));
			
			// Runs on both fresh and restored starts, unless a JSONException above skipped the
			// rest of the block.
			new FolderDownloaderTask(jsonObj,OIBActivityCorrespondence.this).execute(jsession);
		} catch (JSONException e1) {
			OIB.showLog(TAG,"Exception::"+ e1);;
		}
		
		txtTitle.setText(strTitle);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// onActivityResult runs before onResume, so a date range picked just now is applied here
		// to the list fragment found by tag.
		if (isDateFilterCalled) {
			ContentListFragment listFrag = (ContentListFragment) getSupportFragmentManager()
					.findFragmentByTag(FRAG_LIST);
			if (listFrag != null)
				listFrag.loadFilterData(startDate,endDate);
		} else {			
			if (findViewById(R.id.right_pane) != null) {
				FragmentManager fm = getSupportFragmentManager();
				// With two panes, more than one back-stack entry means a detail was pushed above
				// the initial panes; popping it returns to the initial layout.
				if (fm.getBackStackEntryCount() > 1) {
					fm.popBackStack();					
				}
			}
		}
		// Cleared on both branches so a later plain resume does not reload the filter a second
		// time.
		isDateFilterCalled = false;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any RESULT_OK, whatever the request code, is read as a date-filter result carrying
		// start_date and end_date extras.
		if (resultCode == RESULT_OK) {
			
			isDateFilterCalled = true;
			
			startDate = data.getStringExtra("start_date");
			endDate = data.getStringExtra("end_date");
			
			setDateFilterInfo(startDate, endDate);

		}

	}

	
	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		// Pops only entries above the initial panes; at one entry the activity itself handles back
		// and closes.
		if (fm.getBackStackEntryCount() > 1) {
			fm.popBackStack();
		} else
			super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {		

		ContentDetailFragment detailsFrag = (ContentDetailFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_DETAILS);
		
		// On a rotation or similar change the detail fragment is removed and any extra entry
		// popped, so the recreated activity restarts from the list and onContentSelected builds
		// the detail anew.
		if (isChangingConfigurations()) {
			if (detailsFrag != null)
				getSupportFragmentManager().beginTransaction().remove(detailsFrag).commit();			
			
			FragmentManager fm = getSupportFragmentManager();
			if (fm.getBackStackEntryCount() > 1) {
				fm.popBackStack();
			}
		}
			
		System.gc();
		System.gc();
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		
		// The returned object is read back by restoreOIBLoadedData in the recreated activity.
		return collectOIBLoadedData();
		
	}

	protected void changeToViewDetail() {
		contentDetailFragment = new ContentDetailFragment(jsession, session);
		contentListFragmentShort = new ContentListFragment(jsession,
				session, filterJSONObj);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		// Each pane is added only if the current layout has that container, so a one-pane layout
		// gets only the list.
		if (findViewById(R.id.left_pane) != null) {
			transaction.add(R.id.left_pane,
					contentListFragmentShort, FRAG_LIST);
		}
		if (findViewById(R.id.right_pane) != null) {
			transaction.add(R.id.right_pane, contentDetailFragment,
					FRAG_DETAILS);
		}

		transaction.addToBackStack(null);
		transaction.commit();

	}

	private void setNotificationCount(){		
		
		// The badge shows how many notifications Utils extracts from the last broadcast text.
		int notificationCount=Utils.getNotifications(broadCastMessage).size();
		if(notificationCount>=0){
			txtNotificationCount.setVisibility(View.VISIBLE);
			txtNotificationCount.setText(Integer.toString(notificationCount));	
			
		}
	}

	/**
	 * Copy all the required data
	 * 
	 * */
	public OIBCorresData collectOIBLoadedData() {

		OIBCorresData data = new OIBCorresData();
		data.setCurrentSelectedItem(currentSelectedItem);
		data.setFilterJSONObj(filterJSONObj);
		data.setSelectedFilterName(selectedFilterName);
		data.setBroadcastMessage(broadCastMessage);
		
		data.setStartDate(startDate);
		data.setEndDate(endDate);
		data.setStrTitle(strTitle);
		data.setCurrentSelectedPosition(currentSelectedPosition);
		data.setPdfDownloaded(isPdfDownloaded);
		
		return data;
	}

	/**
	 * Restore all the required data
	 * 
	 * */
	private void restoreOIBLoadedData() {
		// Nothing is restored when no retained object exists, leaving the field defaults in place.
		if (getLastNonConfigurationInstance() != null) {
			OIBCorresData data = (OIBCorresData) getLastCustomNonConfigurationInstance();
			selectedFilterName = data.getSelectedFilterName();
			filterJSONObj = data.getFilterJSONObj();
			currentSelectedItem = data.getCurrentSelectedItem();
			broadCastMessage = data.getBroadcastMessage();
			
			startDate = data.getStartDate();
			endDate = data.getEndDate();
			strTitle = data.getStrTitle();
			currentSelectedPosition = data.getCurrentSelectedPosition();
			isPdfDownloaded = data.isPdfDownloaded();		
		}
	}

	/*
	 * Date in format "ddMMyyyy" convert to "dd-MMM-yyyy" (short month name)
	 */
	public String getDisplayDateString(String dateString) {
		String day = dateString.substring(0, 2);
		String month = new DateFormatSymbols().getShortMonths()[Integer
				.parseInt(dateString.substring(2, 4)) - 1];
		String year = dateString.substring(4, 8);
		return new StringBuilder(day).append("-").append(month).append("-")
				.append(year).toString();
	}

	@Override
	public void onContentSelected(JSONObject selectedItem,
			boolean isOverlayApplied, String filterName,
			int currentSelectedPosition,boolean isSearchModeActive,boolean isLetterMoved) {

		releaseOrientation();

		// A different letter or a moved letter means the PDF flag no longer describes what will be
		// shown, so it is cleared before being passed on.
		if (this.currentSelectedPosition != currentSelectedPosition || isLetterMoved) {
			isPdfDownloaded = false;
		}
		this.currentSelectedPosition = currentSelectedPosition;

		try {
			
						
			ContentDetailFragment detailsFrag = (ContentDetailFragment) getSupportFragmentManager()
					.findFragmentByTag(FRAG_DETAILS);		
			
			currentSelectedItem = selectedItem;
			
			// An existing detail fragment is reused only when it is actually on screen; otherwise
			// a new one is built and gets the letter through its arguments bundle.
			if (detailsFrag != null && detailsFrag.isVisible()
					&& !detailsFrag.isHidden() && !detailsFrag.isRemoving()
					&& !detailsFrag.isDetached()) {				
				contentDetailFragment.updateData(selectedItem,
						isOverlayApplied, filterName, isPdfDownloaded,isSearchModeActive);
			} else {

				OIB.showLog("ContentDetailFragment New called");
				
				contentDetailFragment = new ContentDetailFragment(jsession, session);

				Bundle args = new Bundle();
				args.putString("SELECTED_OBJECT", selectedItem.toString());
				args.putBoolean("isOverlayApplied", isOverlayApplied);
				args.putString("filterName", filterName);
				args.putBoolean("isPdfDownloaded", isPdfDownloaded);
				args.putBoolean("isSearchModeActive", isSearchModeActive);
				contentDetailFragment.setArguments(args);

				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				
				// In two panes the detail simply swaps in the right pane; in one pane it replaces
				// the list and is pushed so back returns to the list.
				if(findViewById(R.id.right_pane) != null){
					transaction.replace(R.id.right_pane, contentDetailFragment,FRAG_DETAILS);			
				}else{
					transaction.replace(R.id.left_pane, contentDetailFragment,FRAG_DETAILS);
					transaction.addToBackStack(null);
				}			

				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction.commit();
			}
		} catch (Exception e) {
			OIB.showLog(TAG,"Exception::"+ e);;
		}

	}

	@Override
	public void resetPdfView() {
		if (contentDetailFragment != null && findViewById(R.id.right_pane) != null) {
			contentDetailFragment.resetPdfView();
		}
	}

	@Override
	public void setOverlayView(boolean state) {
		ContentDetailFragment detailsFrag = (ContentDetailFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_DETAILS);
		
		if(detailsFrag!=null){
			
			if (detailsFrag.isVisible()){
				
			}
		}
	}

	@Override
	public void updateMenu() {		
	}

	@Override
	public void onShowMessage(String title, String message) {
		showMessage(title,message);		
	}

	@Override
	public void hideActionBar() {
		if (contentDetailFragment != null && findViewById(R.id.right_pane) != null) {
			contentDetailFragment.hideActionBar();
		}		
	}

	@Override
	public void networkConnectionError() {	
		OIB.showFilteredLog(TAG,"coming inside networkConnectionError----------------");
		showMessage( "Connection Failed!","System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 55501000 or helpdesk@example.com for assistance.");	
	}

	@Override
	public void forwardLetters(JSONObject reqObj) {
	}

	@Override
	public void doneForwadActionCall(String email,
			Map<Integer, JSONObject> pickedCorrespondences,int actionPurpose) {
		// Purpose 0 forwards the single letter shown in the detail; any other value forwards the
		// letters picked in the list.
		if(actionPurpose ==0){
			contentDetailFragment.doneForwadActionCall(email);
		}else{
			contentListFragmentShort.doneForwadActionCall(email, pickedCorrespondences);			
		}

	}
	
	@Override
	public void doneMoveActionCall(String folderId) {
		
		OIB.showLog("Single Move Called folderId::"+folderId);
		
		// A null, empty or whitespace-only folder id only prompts the user and moves nothing.
		if (folderId != null && folderId.trim().length() != 0) {

			ContentDetailFragment detailsFrag = (ContentDetailFragment) getSupportFragmentManager()
					.findFragmentByTag(FRAG_DETAILS);

			if (detailsFrag != null) {
				detailsFrag.doneMoveActionCall(folderId);
			}
		} else {
			showMessage("", "Please select a folder.");
		}
	}

	@Override
	public void doneMultiMoveActionCall(String folderId,Map<Integer, JSONObject> pickedCorrespondences,int actionPurpose ,String srcFolderId) {
		
		OIB.showLog("Multi Move Called folderId::"+folderId);
		
		if (folderId != null && folderId.trim().length() != 0) {

			ContentListFragment listFrag = (ContentListFragment) getSupportFragmentManager()
					.findFragmentByTag(FRAG_LIST);
			
			if (listFrag != null) {				
				listFrag.doneMutiMoveMoveActionCall(folderId, pickedCorrespondences);
			}			
			
		}else {
			showMessage("", "Please select a folder.");
		}	
	}

	@Override
	public void doneAddNewParentFolder(String folderName) {
		//do nothing  
	}

	@Override
	public void doneFolderChoice(String folderId) {
		//do nothing		
	}

	@Override
	public void doneViewPakageSelection(OIBCorrespondence theSubCorrespondence) {
		ContentDetailFragment listFrag = (ContentDetailFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_DETAILS);
		
		if (listFrag != null)
			listFrag.doneViewSubCorrespondence(theSubCorrespondence);
	}
	
	@Override
	public void refreshContentList(boolean isLetterMoved) {
		
		if (findViewById(R.id.right_pane) != null) {
			isRightPanelAvailable = true;
		}else
			isRightPanelAvailable = false;
		
		// In one pane a moved letter no longer belongs on screen, so its detail is popped to
		// reveal the refreshed list.
		if(!isRightPanelAvailable && isLetterMoved ){
			FragmentManager fm = getSupportFragmentManager();
			if (fm.getBackStackEntryCount() > 1) {
				fm.popBackStack();
			}	
		}	
		
		ContentListFragment listFrag = (ContentListFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_LIST);
		if (listFrag != null){		
			boolean isSingleMove=false;
			// The single-move flag always equals isLetterMoved.
			if(isLetterMoved){
				isSingleMove =true;
			}	
			
			listFrag.refershContentList(isLetterMoved,isSingleMove);			
		}				
	}

	@Override
	public void setMenuUpdateRequired(boolean state) {
		isMenuUpdateRequired = state;		
	}

	@Override
	public void setMarkAsRead() {
		ContentListFragment listFrag = (ContentListFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_LIST);		

		if (listFrag != null) {
			listFrag.setMarkAsRead();		
			
		}		
	}

	@Override
	public void setDateFilterInfo(String startDate, String endDate) {
		llDateFilterInfo.setVisibility(View.VISIBLE);
		// Dates are turned into day-month-year text by getDisplayDateString; a string shorter than
		// eight characters makes substring throw.
		txtStartDate.setText("From:"+getDisplayDateString(startDate));
		txtEndDate.setText("To    :"+getDisplayDateString(endDate));
	}

	@Override
	public void onCancelForward() {
		OIB.showLog("onCancelForward Callback received");
	}

	@Override
	public void onDoneForward(String inputText,boolean isMultiForward) {
				
		// Multi-forward goes to the list with its picked letters, single forward to the detail;
		// either is skipped if that fragment is not visible.
		if(isMultiForward){
			ContentListFragment listFrag = (ContentListFragment) getSupportFragmentManager()
					.findFragmentByTag(FRAG_LIST);			
			
			if (listFrag != null && listFrag.isVisible()) {				
				listFrag.doMultiForward(inputText);
			}				
		}else{
			ContentDetailFragment detailsFrag = (ContentDetailFragment) getSupportFragmentManager()
					.findFragmentByTag(FRAG_DETAILS);			
			
			if (detailsFrag != null && detailsFrag.isVisible()) {				
				detailsFrag.doneForwadActionCall(inputText);
			}			
		}		
	}
	
	/**
	 * Fetches broadcast messages for the session off the main thread and, on success, stores them
	 * and refreshes the badge count.
	 */
	public class GetNotificationsTask extends AsyncTask<JSONObject, Void, String> {

		@Override
		protected String doInBackground(JSONObject... arg0) {	
			JSONObject reqObj = new JSONObject();		
			try {
				reqObj.put("sessionId",session.getString("sessionId"));	
				reqObj.put("beforeLogin",0);		
			} catch (JSONException e) {
				OIB.showLog(TAG,"Exception::"+e);;
			}
			// The raw response string is returned as is and checked for session expiry in
			// onPostExecute.
			return OIBClients.getBroadcastMessages(jsession,reqObj);
		}

		@Override
		protected void onPreExecute() {

			// Called before the request starts, on the main thread, as onPreExecute always runs.
			disableSensor();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);			
			// A null result leaves the previous message and badge unchanged.
			if (result != null) {				
				if(!OIBClients.isSessionExpired(result)){					
					broadCastMessage=result;					
					setNotificationCount();					
				}else{					
					showMesageSessionExpired();
				}
			}
		}
	}


	@Override
	public void OnFragmentAttached() {
	}	

	@Override
	public void doneExpireSoonAction() {	
		strTitle= "Expiring Soon";
		txtTitle.setText(strTitle);
		
		// Replaces the active filter, so a later getFilterName or configuration change reflects
		// the expiring-soon view.
		filterJSONObj = getReqJSONObjForFilter("EXPIRINGSOON","");	
		
		// In one pane any pushed detail is popped first so the reloaded list is on screen.
		if(!isRightPanelAvailable){
			FragmentManager fm = getSupportFragmentManager();
			if (fm.getBackStackEntryCount() > 1) {
				fm.popBackStack();
			}
		}	
		
		ContentListFragment listFrag = (ContentListFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_LIST);
		if (listFrag != null){
			listFrag.loadExpiredSoonLetters(filterJSONObj);
		}		
	}

	@Override
	public void onOKAction(String actionId) {		
		OIB.showLog("Message actionId::" + actionId);	
	}	

	@Override
	public void setPdfDownloaded(boolean isPdfDownloaded) {
		this.isPdfDownloaded = isPdfDownloaded;
	}

	@Override
	public void setFlagChange() {
		ContentDetailFragment detailsFrag = (ContentDetailFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_DETAILS);

		if (detailsFrag != null) {
			detailsFrag.setFlagChange();					
		}		
	}

	@Override
	public void updateTitle(String strTitle) {		
		this.strTitle=strTitle;
		txtTitle.setText(strTitle);		
	}

	@Override
	public void callOnBackPressed() {
		// Same back-stack rule as onBackPressed, for fragments that need to trigger it themselves.
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 1) {
			fm.popBackStack();
		} else
			super.onBackPressed();		
	}

	@Override
	public void onLaunchTandC(){
		Intent intent = new Intent(this, OIBActivityTermAndCondition.class);		
		intent.putExtra(TermAndConditionFragment.URL_TANDC, "https://www.oneinbox.gov.sg/oibmobile/tc.do#emailforward");
		startActivity(intent);	
	}	

	@Override
	public String getFilterName() {
		
		String filterName = "";
		
		try {
			// Returns an empty string when no filter object exists, it lacks filterName, or
			// reading it fails.
			if (filterJSONObj != null && filterJSONObj.has("filterName")) {
				filterName = filterJSONObj.getString("filterName");
			}
		} catch (JSONException e) {
			OIB.showLog(TAG,"Exception::"+e);;
		}		
		return filterName;
	}
}

/*
 * Shows one selected correspondence as a PDF with an action bar. onStart rebuilds the selection
 * from the fragment arguments, and updateData then reveals the buttons and starts a
 * ViewCorrespondence task. When it succeeds, the temp PDF file is read into a MemoryFile and drawn
 * by a PagesView with zoom and page-number overlays. The flag, move, forward and download buttons
 * send requests through AsyncTasks that pass jsession, take sessionId from sessionObj and report
 * through the host's OnContentDetailsSelectedListener callbacks. contentObj is the state most
 * methods share. onCreateView must run before updateData, because it looks up the buttons that
 * updateData and its helpers change.
 */
package com.weldenia.govt.oib.iobtablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.MemoryFile;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldenia.govt.oib.correspondence.OIBActivityCorrespondence;
import com.weldenia.govt.oib.correspondence.OIBBaseActivity;
import com.weldenia.govt.oib.data.OIBCorrespondence;
import com.weldenia.govt.oib.data.OIBFolder;
import com.weldenia.govt.oib.dialogs.ForwardAlertDialogFragment;
import com.weldenia.govt.oib.popup.ForwardAction;
import com.weldenia.govt.oib.popup.MoveAction;
import com.weldenia.govt.oib.popup.ViewPakageAction;
import com.weldenia.govt.oib.utils.MemoryFileUtil;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import cx.hell.android.lib.pagesview.PagesView;
import cx.hell.android.lib.pdf.PDF;
import cx.hell.android.pdfview.Actions;
import cx.hell.android.pdfview.Bookmark;
import cx.hell.android.pdfview.BookmarkEntry;
import cx.hell.android.pdfview.Options;
import cx.hell.android.pdfview.PDFPagesProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the selected correspondence as a PDF together with its
 * action bar (act now, flag, move, forward, save, view package).
 */

@SuppressLint("ValidFragment")
public class ContentDetailFragment extends Fragment implements OIBConstants {
	/**
	 * The class log message identifier 
	 */
	private static final String TAG = "ContentDetailFragment";
	/**
	 * LayoutInflator instance for the class
	 */
	LayoutInflater inflater;
	/**
	 * Container {@link ViewGroup} for the fragment view
	 */	
	ViewGroup currentContainer;
	/**
	 * View for the fragment layout
	 */	
	View currentView;
	/**
	 * TextView displayed in default view 
	 */	
	private TextView textView;
	/**
	 * Disable overlay view 
	 */
	View disableOverlayView;
	/**
	 * View instance on which user click action
	 */
	View currentActionView;
	/**
	 * JSON object to store details of selected content
	 */
	JSONObject contentObj;	
    /**
     * Button to invoke 'ActNow' in different view for the content
     */
	ImageView btnActionActNow;
	/**
     * Button to invoke 'Forward Letter'
     */
	ImageView btnActionForward;
	/**
     * Button to invoke 'Flag' of content
     */
	ImageView btnActionFlag;
	/**
     * Button to invoke 'Move' of content
     */
	ImageView btnActionMove;
	/**
     * Button to invoke 'Save Letter'
     */
	ImageView btnActionSave;
	/**
     * Button to invoke 'View Package' of selected content
     */
	ImageView btnActionViewPakage;
	/**
	 * JSON array of the content's sub correspondences
	 */
	JSONArray jsonSubCorresArray;
	/**
	 *  {@link OIBActivityCorrespondence} instance
	 */
	OIBActivityCorrespondence activity;
	/**
	 * ForwardAction instance
	 */
	ForwardAction forwardAction;
	/**
	 * Activity callback interface
	 */
	OnContentDetailsSelectedListener mContentDetailsSelectedCallback;
	/**
	 * MoveAction instance
	 */
	MoveAction moveAction;
	/**
	 * ViewPakageaction instance
	 */
	ViewPakageAction viewPakageAction;
	EditText input;
	/**
	 * Session details of the logged in user
	 */
	JSONObject sessionObj;
	/**
	 * Session identifier used for the service calls
	 */
	String jsession;
	private String pdffilePass = "";

	private int sentMessageCount=0;
	private int receivedMessageCount=0;

	public Bitmap bitmap = null;
	//folders array
	JSONObject[] foldersArray;
	//Folders list 
	ArrayList<OIBFolder> listFolders;
	//Actual name of  currently shown correspondence pdf 
	String currentViewdPdfFile;
	//boolean to indicate whether flag button is pressed
	boolean isFlagAction = false;

	/**
	 * Made visible while ViewCorrespondence renders a successful download, and set to GONE once
	 * the render and the mark-as-read step finish.
	 */
	private ProgressBar  loadingProgressBar;

	/**
	 * Address the Act Now button opens. displayCorrespondenceActionBar copies it from contentObj's
	 * actionUrl, and doneViewSubCorrespondence overwrites it with the picked sub correspondence's
	 * URL.
	 */
	String curentActNowUrl="";

	/**
	 * Selects which sub correspondence names the saved file. updateData resets it to 0 and
	 * doneViewSubCorrespondence sets it to the picked one.
	 */
	int currentSubIndex=0;

	//Savedinstance state for the activity
	Bundle savedInstanceState;
	//Store filter name
	String filterName="";

	/**
	 * Name of the file under OIBLoginActivity.oib_file_save_path that startPDF reads.
	 * ViewCorrespondence deletes it before each request, and the Save button copies from it.
	 */
	String tempPdfNameWithExtension="temp.pdf";
	String tempPdfName="temp";
	/**
	 * Folder directly under the external storage root that the Save button copies letters into. It
	 * is created on first use.
	 */
	String oibDirectoryName="OneInbox";

	//Used to store the position of the list item for preserving selection sate purpose
	int currentSelectedPosition=0;
	//collect imagename 
	private ArrayList<String> imagesNames;

	//Determine whether right panel is present or not
	boolean  isRightPanelAvailable=false;

	/**
	 * Copied in by updateData. FolderListTask then passes actionReason 6 to MoveAction instead of
	 * 0.
	 */
	boolean  isSearchModeActive=false;
	
	/**
	 * True only between onActivityCreated and the next onPause, so onStart reloads from the
	 * arguments only right after the activity is created, not on a later restart.
	 */
	boolean isActivityCreated = false;

	/**
	 * Public no-argument constructor for framework re-creation. Such an instance gets jsession and
	 * sessionObj only from the saved state that onStart reads back.
	 */
	public ContentDetailFragment() {
	}
	/**
	 * @param jsession session identifier
	 * @param session session details of the logged in user
	 */
	public ContentDetailFragment(String jsession,JSONObject session) {
		// The session pair is held in fields, not in the arguments bundle, so onSaveInstanceState
		// writes it out and onStart restores it after re-creation.
		sessionObj=session;
		this.jsession=jsession;
	}
	/**
	 * Activity callback interface which to get information of the 
	 * selected correspondence
	 */
		public interface OnContentDetailsSelectedListener {
			//Get current filter name ie; Flagged,Inbox,Archived,Search			
			String getFilterName();
			//Mark the selected correspondence as read
			void setMarkAsRead();
			//Call refreshContentList for moved/deleted
			void refreshContentList(boolean flag);
			//reset PDFDownloaded flag 
			void setPdfDownloaded(boolean flag);
			//Call onCall back pressed
			void callOnBackPressed();
			//Display message 
			void onShowMessage(String title,String msg);
	
			/**
			 * FlagLetterTask calls this with true after the server confirms a flag change.
			 */
			public void setMenuUpdateRequired(boolean b);

		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// Allows the following onStart to read the arguments and load the letter. onPause
			// clears it again.
			isActivityCreated = true;
		}
		
		@Override
		public void onStart() {
			super.onStart();
			
			// Setting current Fragment as Menu being kept in activity to call Fragment related callbacks
			OIBBaseActivity.getSharedMenu().pdfContentFragment = this;

			// Check whether the right pane of the two-pane layout is shown
			if(getActivity().findViewById(R.id.right_pane)==null){
				//Indicating only one panel
				isRightPanelAvailable=false;
			}else{
				// isRightPanelAvailable decides in FlagLetterTask whether a confirmed flag change
				// under the Flagged filter leaves the detail view.
				isRightPanelAvailable=true;
			}

			// This is the bundle kept by onCreate, holding the keys written in
			// onSaveInstanceState. Any exception while reading it is swallowed, leaving the fields
			// as the constructor set them.
			if (savedInstanceState != null) {
				try{
					sessionObj = new JSONObject(savedInstanceState.getString("sessionObj"));
					jsession =savedInstanceState.getString("jsession");
				}catch(Exception e){}
			}

			if(isActivityCreated){
				// The arguments carry the letter as JSON text under SELECTED_OBJECT plus three
				// flags, passed to updateData in its parameter order.
				Bundle args = getArguments();

				if (args != null) {
					try {
						// Set content based on arguments passed in
						filterName = args.getString("filterName");
						String strSelectedObj = args.getString("SELECTED_OBJECT");
						JSONObject joContent = new JSONObject(strSelectedObj);
						updateData(joContent, args.getBoolean("isOverlayApplied"), filterName, args.getBoolean("isPdfDownloaded"), args.getBoolean("isSearchModeActive"));

						// Removing every child of the PDF container drops the pages of an earlier
						// display. When updateData started a download, its onPostExecute later
						// builds fresh views through initPDFSettings.
						if(activityLayout!=null){
							activityLayout.removeAllViews();
						}
					} catch (JSONException e) {
						// A malformed SELECTED_OBJECT is only logged. The fragment then keeps
						// whatever it showed before.
						OIB.showLog(TAG, "Exception::"+e);
					}
				}
			}
		}

		@Override
		public void onAttach(Activity theActivity) {
			super.onAttach(theActivity);
			// The cast throws ClassCastException unless the host is an OIBActivityCorrespondence.
			// The rest of the class uses activity for dialogs, the sensor, the handler and
			// messages.
			activity=(OIBActivityCorrespondence)theActivity;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The instance is not retained across configuration changes on either device type, so
			// the session pair must travel through the saved state.
			if(OIB.isTablet(activity.getApplicationContext())){
				setRetainInstance(false);
			}else{
				setRetainInstance(false);
			}

			// Kept so that onStart, which has no bundle parameter, can restore the session pair.
			this.savedInstanceState=savedInstanceState;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			try {
				// The host must implement the listener. Otherwise a ClassCastException carrying
				// the host's text is thrown and the view is never built.
				mContentDetailsSelectedCallback = (OnContentDetailsSelectedListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement mContentItemSelectedCallback");
			}

			currentContainer = container;
			this.inflater = inflater;
			// attachToRoot is false, so the container only supplies layout parameters and the
			// framework attaches the view itself.
			View v=inflater.inflate(R.layout.content_detail_fragment,currentContainer, false);
			
			btnActionActNow=(ImageView)v.findViewById(R.id.actionActNow);
			btnActionFlag=(ImageView)v.findViewById(R.id.actionFlag);
			btnActionMove=(ImageView)v.findViewById(R.id.actionMove);
			btnActionForward=(ImageView)v.findViewById(R.id.actionForword);
			btnActionSave=(ImageView)v.findViewById(R.id.actionSave);
			btnActionViewPakage=(ImageView)v.findViewById(R.id.actionViewPkg);
			// These lookups must happen before hideActionBar below and before any updateData call,
			// since both dereference the button fields.
			loadingProgressBar=(ProgressBar)v.findViewById(R.id.loadingProgressBarL);

			currentView = v;
			textView = (TextView)currentView.findViewById(R.id.textview);

			// Flagging the correspondence
			btnActionFlag.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes whatever contentObj holds at click time, which is the letter last
					// given to updateData or handleAction.
					handleAction(contentObj, ACTION.FLAG, v);
				}
			});

			// Move action handler
			btnActionMove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleAction(contentObj, ACTION.MOVE, v);
				}
			});
			// Forward action handler
			btnActionForward.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The dialog is prefilled with the user's profile email when one is known; see
					// handleForwardLetter.
					handleForwardLetter("Forward Letter", "Email Address:");
				}
			});

			btnActionViewPakage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//Display subcorrespondence list here
					ArrayList<OIBCorrespondence>subCorrespondeces=getSubCorrespondenceList();

					// The list is empty when contentObj is null or its subCorrespondences fail to
					// parse, and then no popup appears.
					if(subCorrespondeces.size()>0) {
						viewPakageAction = new ViewPakageAction(activity, 1, subCorrespondeces);
						viewPakageAction.show(v);
					}
				}
			});

			btnActionActNow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callActNowWebView();
				}
			});
			btnActionSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The DOWNLOAD status request runs in the background, and its reply is not
					// awaited. The copy below reads the temp file already on disk from the last
					// successful view.
					if(Utils.isNetworkAvailable(activity)){
						try{
							// Any exception, such as a missing msgId, is swallowed, and the copy
							// still goes ahead.
							callDownloadRequest(contentObj.getString("msgId"));
						}catch(Exception e){}

						// Uses currentSubIndex, so inside a package the file is named after the
						// sub correspondence last picked in View Package.
						String fileName = getNameForCorrespondencePdf();
						File myDirectory = new File(Environment.getExternalStorageDirectory(), oibDirectoryName);
						if(!myDirectory.exists()){
							myDirectory.mkdirs();
						}		
						OIB.showFilteredLog(TAG, "FileNAME::"+fileName);
						OIB.showFilteredLog(TAG, "myDirectory::"+myDirectory.toString());
						File to=null;
						try {
							File sdcard = new File(OIBLoginActivity.oib_file_save_path);
							File from = new File(sdcard,tempPdfNameWithExtension);
							to = new File(myDirectory, fileName);
							// copyPdf reports failure by returning false, so the false is turned
							// into an IOException to reach the same error message as other
							// failures.
							if(!copyPdf(from, to)){
								throw new IOException("Letter not copied to " + to);
							}
							Toast.makeText(activity, "Letter successfully downloaded to  " + myDirectory.toString() , Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							OIB.showLog(TAG, "Exception::"+e);
							// Clearing the target skips the viewer launch below after any failure.
							to = null;
							mContentDetailsSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
						}
						// Hands the saved copy to any installed PDF viewer. Having none raises
						// ActivityNotFoundException, which is only logged.
						if (to != null && to.exists()) {
							Uri path = Uri.fromFile(to);
							Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
							pdfIntent.setDataAndType(path, "application/pdf");
							pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							try {
								startActivity(pdfIntent);
							} catch (ActivityNotFoundException e) {
								OIB.showLog(TAG, "Exception::"+e);
							}catch(Exception e){
								OIB.showLog(TAG, "Exception::"+e);
							}
						}
					}else{
						mContentDetailsSelectedCallback.onShowMessage("", "You are not connected to the internet. Please try again.");
					}
				}
			});
			// Every button starts hidden until updateData calls displayCorrespondenceActionBar for
			// a letter.
			hideActionBar();
			return v;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			try{
				//stop the running tasks
				if(taskViewCorrespondence!=null){
					// Setting the flag makes the task's onPostExecute return before touching
					// views. The network call itself keeps running.
					taskViewCorrespondence.setIsInterrupted();
				}		
				if(thread != null){
					thread.interrupt();
				}

				// Both keys are written only when a session exists. onStart reads them back
				// through the bundle kept by onCreate.
				if(sessionObj!=null){
					outState.putString("sessionObj", sessionObj.toString());
					outState.putString("jsession", jsession);
				}
				super.onSaveInstanceState(outState);
			}catch(Exception e){
				OIB.showLog(TAG, "Exception::"+e);
			}
		}

		@Override
		public void onResume() {
			super.onResume();			
		}
		@Override
		public void onPause() {
			System.gc();
			isActivityCreated = false; 
			
			super.onPause();
			// Stores the reading position of the shown document under pdffilename before the
			// fragment leaves the screen.
			saveLastPage();
		}

		@Override
		public void onDestroy() {
			// Hides any progress dialog a running task showed, since that task's own hide may be
			// skipped or come after the views are gone.
			Utils.hideDialog(activity.mHandler,getActivity());
			//stop the running tasks
			if(taskViewCorrespondence!=null){
				// Interrupted view tasks return early from onPostExecute, so they do not render
				// into a destroyed fragment.
				taskViewCorrespondence.setIsInterrupted();
			}		
			if(thread != null){
				thread.interrupt();
			}
			super.onDestroy();
			// memFile holds the last letter's bytes. Closing it releases that memory, and errors
			// are only logged.
			if (memFile != null) {
				try {
					memFile.close();
				} catch (Exception e){
					OIB.showLog(TAG, e.getMessage());
				}
			}
			if (activityLayout != null) {
				// Detaches the page renderer so the dropped reference can be collected.
				activityLayout.removeView(pagesView);
			}
			pagesView = null;
			System.gc();
			super.onDestroy();
		}

		public String getNameForCorrespondencePdf(){
			// Joins the sanitised parts with underscores. For example, senderCode "AB", subject
			// "Fee: due?" and msgId "7" give "AB_Fee due_7.pdf". With two or more subs, the sub at
			// currentSubIndex adds its subject and uses its msgId in place of the parent's. Zero
			// subs or a JSONException leave the result "". As a side effect this refreshes the
			// jsonSubCorresArray field.
			String fileName="";
			try {
				String agencyName=contentObj.getString("senderCode");
				String subject=contentObj.getString("subject");
				String msgId=contentObj.getString("msgId");
				jsonSubCorresArray=contentObj.getJSONArray("subCorrespondences");
				//Filter the invalid file name characters
				agencyName=stripInvalidFileNameChars(agencyName);
				subject=stripInvalidFileNameChars(subject);
				msgId=stripInvalidFileNameChars(msgId);
				if(jsonSubCorresArray.length()==1){
					//Normal email subject
					fileName=agencyName+"_"+subject+"_"+msgId+".pdf";
				}else if(jsonSubCorresArray.length()>1){
					//Electronic package scenario
					JSONObject theSub =jsonSubCorresArray.getJSONObject(currentSubIndex);
					String subSubject=stripInvalidFileNameChars(theSub.getString("subject"));
					String subMsgId=stripInvalidFileNameChars(theSub.getString("msgId"));
					fileName=agencyName+"_"+subject+"_"+subSubject+"_"+subMsgId+".pdf";
				}
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::"+e);
			}
			return fileName;
		}

		private static String stripInvalidFileNameChars(String name) {
			// Deletes every slash, backslash, colon, question mark, asterisk and angle bracket.
			// For example, "a/b\c?" becomes "abc". The trailing star only lets a run of them match
			// at once. A null name throws NullPointerException.
			return name.replaceAll("[/\\\\:?*<>]*", "");
		}

		public void callActNowWebView(){

			// Opens the URL in whatever app handles ACTION_VIEW for it. The button is visible only
			// when the URL is non-empty and not the text "null".
			if(curentActNowUrl!=null){
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(curentActNowUrl));
				startActivity(i);
			}
		}

		/**
		 * Hide correspondence action bar 
		 */
		public void hideActionBar(){			
			// INVISIBLE keeps each button's space in the layout, so the bar does not collapse
			// while no letter is shown.
			btnActionActNow.setVisibility(View.INVISIBLE);
			btnActionFlag.setVisibility(View.INVISIBLE);
			btnActionMove.setVisibility(View.INVISIBLE);
			btnActionForward.setVisibility(View.INVISIBLE);
			btnActionSave.setVisibility(View.INVISIBLE);
			btnActionSave.setVisibility(View.INVISIBLE);
			btnActionViewPakage.setVisibility(View.INVISIBLE);
		}

		/**
		 * Display the correspondence action bar assumingly pdf has displayed already
		 */
		public void displayCorrespondenceActionBar() {			
			// Every button is shown first, then Act Now, View Package and the flag image are set
			// from contentObj. A JSONException part-way, such as a missing actionUrl, leaves the
			// later buttons as just shown.
			btnActionActNow.setVisibility(View.VISIBLE);
			btnActionFlag.setVisibility(View.VISIBLE);
			btnActionMove.setVisibility(View.VISIBLE);
			btnActionForward.setVisibility(View.VISIBLE);
			btnActionSave.setVisibility(View.VISIBLE);
			btnActionSave.setVisibility(View.VISIBLE);
			btnActionViewPakage.setVisibility(View.VISIBLE);
			try {
				// This local array shadows the field, so the field is not refreshed here.
				JSONArray jsonSubCorresArray = contentObj.getJSONArray("subCorrespondences");
				curentActNowUrl=contentObj.getString("actionUrl");
				// org.json's getString turns a JSON null into the text "null", which is why that
				// text counts as no URL.
				if(contentObj.getString("actionUrl")!=null && !contentObj.getString("actionUrl").equalsIgnoreCase("") && !contentObj.getString("actionUrl").equalsIgnoreCase("null")){
					btnActionActNow.setVisibility(View.VISIBLE);
				}else{
					btnActionActNow.setVisibility(View.INVISIBLE);
				}

				// View Package is offered only for packages, that is, two or more sub
				// correspondences.
				if(jsonSubCorresArray.length()>1){
					btnActionViewPakage.setVisibility(View.VISIBLE);
				}else{
					btnActionViewPakage.setVisibility(View.INVISIBLE);
				}

				//Set Flagged event image here

				btnActionFlag.setVisibility(View.VISIBLE);
				// Flagged letters get the unflag image and all others get the flag image.
				// FlagLetterTask redraws this after flipping the flag.
				if(contentObj.getBoolean("flagged")){
					btnActionFlag.setImageResource(R.drawable.action_unflag);
				}else {
					btnActionFlag.setImageResource(R.drawable.action_flag);
				}
			}catch (JSONException e) {
				OIB.showLog(TAG, "Exception::"+e);
			}
		}
		/**
		 * Get the SubCorrespondence list from passed Correspondence object
		 */
		public ArrayList<OIBCorrespondence> getSubCorrespondenceList(){
			// Builds one OIBCorrespondence per entry, copying msgId, flagged, subject and
			// actionUrl. A missing key stops the loop, and the entries built so far are returned.
			// The refreshed jsonSubCorresArray field is what doneViewSubCorrespondence searches
			// afterwards.
			ArrayList<OIBCorrespondence> subCorrespondeces=new ArrayList<>();
			try {
				if(contentObj!=null){
					jsonSubCorresArray = contentObj.getJSONArray("subCorrespondences");
					for(int i=0;i<jsonSubCorresArray.length();i++) {
						OIBCorrespondence correspondece=new OIBCorrespondence();
						correspondece.setMsgId(jsonSubCorresArray.getJSONObject(i).getString("msgId"));
						correspondece.setFlagged(jsonSubCorresArray.getJSONObject(i).getBoolean("flagged"));
						correspondece.setSubject(jsonSubCorresArray.getJSONObject(i).getString("subject"));
						correspondece.setActionUrl(jsonSubCorresArray.getJSONObject(i).getString("actionUrl"));
						subCorrespondeces.add(correspondece);
					}
					return subCorrespondeces;
				} 
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::"+e);
			} 
			return subCorrespondeces;
		}

		public void updateData(JSONObject content, boolean isOverlayApplied,String filterName,boolean isPdfDownloaded,boolean isSearchModeActive) {
			// A new letter starts at its first sub correspondence, so the Save name does not carry
			// over a pick from the previous letter.
			currentSubIndex = 0;
			contentObj= content;
			this.filterName = filterName;
			this.isSearchModeActive = isSearchModeActive;
			// update content action bar

			displayCorrespondenceActionBar();

			// Under the Flagged filter the pending-flag marker is dropped, so the letter always
			// reloads there. getFilterName must not return null.
			if(mContentDetailsSelectedCallback.getFilterName().equals("Flagged")){
				isFlagAction = false;
			}

			// While a flag request is pending, the letter is not fetched again. The marker is
			// cleared at the end either way.
			if (!isFlagAction) {		
				try{
					JSONObject reqObj = new JSONObject();		
					if (contentObj != null) {
						// The request asks the server to return the letter and set its status to
						// READ.
						reqObj.put("msgId", contentObj.getString("msgId"));
					}
					if (sessionObj != null) {
						reqObj.put("sessionId", sessionObj.get("sessionId"));
						reqObj.put("status", "READ");
					}
					// A true isPdfDownloaded means the temp file already holds this letter, so no
					// request is sent and only the local read marking runs.
					if(!isPdfDownloaded){
						if(Utils.isNetworkAvailable(activity)){
							//Stopping the existing task before loading the correspondence
							if(taskViewCorrespondence!=null){
								taskViewCorrespondence.setIsInterrupted();
							}		
							taskViewCorrespondence = new ViewCorrespondence();
							taskViewCorrespondence.execute(reqObj);
						}else{
							mContentDetailsSelectedCallback.onShowMessage("", "You are not connected to the internet. Please try again.");
						}
					}else{
						currentViewdPdfFile=tempPdfNameWithExtension;
						//After display set read status
						callMarkAsRead();
					}

				}catch(JSONException e){
					OIB.showLog(TAG, "Exception::"+e);
				}
			}
			isFlagAction=false;
		}

		public void resetPdfView() {
			// textView is null until onCreateView has run.
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * ACTION.MOVE fetches the folder list before showing the move popup. ACTION.FLAG sends the
		 * inverted flag as the text "true" or "false". The local flag is flipped only after the
		 * server confirms, in FlagLetterTask. sessionObj must be set, because only JSONException
		 * is caught.
		 */
		public void handleAction(JSONObject content, int action, View v) {
			// The passed letter becomes the shared contentObj, which later callbacks such as
			// doneMoveActionCall read.
			contentObj = content;	
			currentActionView = v;

			try{
				JSONObject reqObj = new JSONObject();
				reqObj.put("sessionId", sessionObj.get("sessionId"));
				boolean currentFlag;
				switch (action) {
				case ACTION.MOVE:
					if(Utils.isNetworkAvailable(activity)){
						FolderListTask taskFolderList = new FolderListTask();
						taskFolderList.execute(reqObj);	
					}else{
						mContentDetailsSelectedCallback.onShowMessage("", "You are not connected to the internet. Please try again.");
					}

					break;
				case ACTION.FLAG:
					// Set before the request, so an updateData that arrives meanwhile (outside the
					// Flagged filter) skips refetching. The next updateData or
					// doneViewSubCorrespondence clears it.
					isFlagAction = true;
					currentFlag = contentObj.getBoolean("flagged");
					if (currentFlag) {
						reqObj.put("flag", "false");
					} else {
						reqObj.put("flag", "true");
					}
					reqObj.put("msgId", contentObj.getString("msgId"));
					if(Utils.isNetworkAvailable(activity)){
						FlagLetterTask task = new FlagLetterTask();
						task.execute(reqObj);
					}else{
						mContentDetailsSelectedCallback.onShowMessage("", "You are not connected to the internet. Please try again.");
					}
					break;
				default:
					break;
				}
			}catch(JSONException e){
				OIB.showLog(TAG, "Exception::"+e);
			}
		}

		public void handleForwardLetter(String title, String msg) {
			// Stays empty when no profile is loaded or it lacks an email. A JSONException is only
			// logged.
			String email = "";
			try {
				if (activity.profileJObj != null) {
					email = activity.profileJObj.getString("email");
				}
				
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::"+e);
			}
			// The last argument is passed to the dialog as is. It shows under the empty tag.
			ForwardAlertDialogFragment newFragment = ForwardAlertDialogFragment.newInstance(title, msg,email,false);
			newFragment.show(getFragmentManager(), "");
		}

		public void writeLog(String message){
			// Each call overwrites logg.txt at the external storage root with just this message,
			// because the stream is opened without append.
			String filename="logg.txt";
			File file = new File(Environment.getExternalStorageDirectory(), filename);
			try {
				byte[] data = message.getBytes();
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					fos.write(data);
					fos.flush();
					fos.close();
				} catch (FileNotFoundException e) {
					OIB.showLog(TAG, "Exception::"+e);
				} catch (IOException e) {
					OIB.showLog(TAG, "Exception::"+e);
				}
			} catch (Exception e2) {
				OIB.showLog(TAG, "Exception::"+e2);
			}
		}

		private void callDownloadRequest(String msgId) {

			try{
				// The request carries msgId, status DOWNLOAD and sessionId. sessionObj must be
				// non-null, because only JSONException is caught.
				JSONObject reqObj = new JSONObject();
				reqObj.put("msgId",msgId);
				reqObj.put("status", "DOWNLOAD");
				reqObj.put("sessionId", sessionObj.get("sessionId"));
				if(Utils.isNetworkAvailable(activity)){
					// Interrupting the view task here means a view still loading is never
					// rendered.
					if(taskViewCorrespondence!=null){
						taskViewCorrespondence.setIsInterrupted();
					}
					// This task's result is not read, and it shows no dialog.
					DownloadCorrespondence taskDownloadCorrespondence = new DownloadCorrespondence();

					taskDownloadCorrespondence.execute(reqObj);
				}else{
					mContentDetailsSelectedCallback.onShowMessage("", "You are not connected to the internet. Please try again.");
				}


			}catch(JSONException e){
				OIB.showLog(TAG, "Exception::"+e);
			}
		}
		/**
		 * Mark the selected correspondence as read if it is new
		 */
		public void callMarkAsRead(){
			try {
				// Only letters whose status is NEW are reported. A missing status is logged and
				// nothing is reported.
				if(contentObj.getString("status").equals("NEW")){					
					mContentDetailsSelectedCallback.setMarkAsRead();
				}
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::"+e);
			}
		}

		/**
		 * Asych task to view the correspondence and get the pdf string
		 *
		 */
		private class ViewCorrespondence extends AsyncTask<JSONObject, Void, String>{
			/**
			 * Written and read only on the UI thread (lifecycle methods and onPostExecute), so a
			 * plain field is enough.
			 */
			boolean isInterruped=false;
			public void setIsInterrupted(){
				isInterruped=true;
			}
			@Override
			protected String doInBackground(JSONObject... params) {
				return OIBClients.viewCorrespondence(jsession,params[0],getActivity());
			}
			@Override
			protected void onPreExecute() {
				//At first delete the old pdf file
				ContentDetailFragment.deleteFiles(OIBLoginActivity.oib_file_save_path+"/"+tempPdfNameWithExtension);
				// Every onPostExecute outcome after the interrupt check re-enables the sensor.
				activity.disableSensor();
				Utils.showDialog(getActivity());
				super.onPreExecute();
			}
			@Override
			protected void onPostExecute(String result){
				super.onPostExecute(result);
				// The dialog is hidden before the interrupt check, so a superseded task still
				// removes it.
				Utils.hideDialog(activity.mHandler,getActivity());

				if(isInterruped){
					return;
				}
				// The response body is not used as content. Pages are read from
				// tempPdfNameWithExtension under oib_file_save_path. Null, "", "1", "500" and "503"
				// count as failure, and "2" leads to the session-expired message.
				if(result != null && !result.equals("") && !result.equals("1")  && !result.equals(SYSTEM_INTERNAL_ERROR) && !result.equals(SERVER_DOWN)){
					if(!result.equals("2")){
						// Rendering below runs on the UI thread, and the bar is set to GONE again
						// once it finishes.
						loadingProgressBar.setVisibility(View.VISIBLE);
						String filename;
						filename=tempPdfNameWithExtension;
						currentViewdPdfFile=filename;
						final SharedPreferences options = PreferenceManager.getDefaultSharedPreferences(getActivity());
						// The views must be rebuilt first, because startPDF hands the pages
						// provider to the new pagesView.
						initPDFSettings();
						startPDF(options, currentViewdPdfFile);
						if (pdf.isValid()) {
							loadPDFSettings(currentViewdPdfFile);
						} else {
							// An unreadable or empty file leaves no page view, and later calls
							// check pagesView for null.
							activityLayout.removeView(pagesView);
							pagesView = null;
						}
						if (pagesView != null) {
							loadPDFSettings(filename);
						}
						// pdffilename keys the last-page bookmark that saveLastPage writes. Here
						// it is the temp file name.
						pdffilename=filename;
						callMarkAsRead();
						loadingProgressBar.setVisibility(View.GONE);
					}else{
						activity.showMesageSessionExpired();
					}
					activity.enableSensor();
				}
				else if(result != null && (result.equals(SERVER_DOWN) || result.contains(SERVER_DOWN))){
					OIB.showFilteredLog(TAG, "Coming inside server down....... ");
					// As for an invalid PDF (and no answer, below), the previous letter's pages are cleared.
					initPDFSettings();
					// Removes the previous letter's pages so no stale document is left on screen.
					activityLayout.removeView(pagesView);
					pagesView = null;
					mContentDetailsSelectedCallback.onShowMessage("", "Unable to connect to the server. Please try again later.");
					activity.enableSensor();
				}
				else{
					OIB.showFilteredLog(TAG, "Coming inside n/w error ----------16 16 16 ------");
					initPDFSettings();
					activityLayout.removeView(pagesView);
					pagesView = null;
					activity.showMessage("", "Unable to connect to the server. Please try again later.");
					activity.enableSensor();
				}
			}
		}

		public static void deleteFiles(String path) {

			// A path that does not exist is ignored.
			File file = new File(path);	
			if(file.exists()) {
				try {
					OIB.showLog("file.getAbsolutePath()===  "+file.getAbsolutePath());

					// The file is first renamed to its path plus the current millisecond count,
					// then deleted. After the rename, the original path is free even if the delete
					// fails. The boolean results of both calls are not checked.
					File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
					file.renameTo(to);
					to.delete();
					OIB.showLog("PDF Deleter success............");
				} catch (Exception ex) {
					OIB.showLog(TAG, "Exception::"+ex);
					ex.printStackTrace();
				}
			}

		}



		/**
		 * Sends the DOWNLOAD status request only. It has no onPreExecute, so no dialog appears and
		 * the sensor is untouched.
		 */
		private class DownloadCorrespondence extends AsyncTask<JSONObject, Void, String>{

			boolean isInterruped=false;
			public void setIsInterrupted(){
				isInterruped=true;
			}

			@Override
			protected String doInBackground(JSONObject... params) {
				return OIBClients.downloadCorrespondence(jsession,params[0],getActivity());
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			}
		}

		/**
		 * Reports the forward result as a toast, with resultCode 0 meaning success. The session
		 * expiry check runs before any JSON parse.
		 */
		private class FwdCorrespondenceTask extends AsyncTask<JSONObject, Void, String>{

			@Override
			protected String doInBackground(JSONObject... params) {
				return OIBClients.forwordCorrespondence(jsession,params[0]);
			}

			@Override
			protected void onPreExecute() {
				activity.disableSensor();
				super.onPreExecute();
				Utils.showDialog(getActivity());
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Utils.hideDialog(activity.mHandler,getActivity());

				if(result != null){
					if(!OIBClients.isSessionExpired(result)){
						try {
							JSONObject respObj = new JSONObject(result);
							if(respObj.getInt("resultCode") == 0){
								Toast.makeText(activity, "Forward Success", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(activity, "Forward Failed", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							OIB.showLog(TAG, "Exception::"+e);
						}	
					}else{
						activity.showMesageSessionExpired();
					}
					// The sensor disabled in onPreExecute is re-enabled for null and non-null
					// replies alike.
					activity.enableSensor();
				}else{
					activity.enableSensor();
				}
			}
		}


		private class FlagLetterTask extends AsyncTask<JSONObject, Void, String> {

			@Override
			protected String doInBackground(JSONObject... params) {
				// The body holds sessionId, msgId and the inverted flag text built by
				// handleAction.
				return OIBClients.setFlagCorrespondence(jsession,params[0]);
			}

			@Override
			protected void onPreExecute() {
				activity.disableSensor();
				super.onPreExecute();
				
				Utils.showDialog(getActivity());
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Utils.hideDialog(activity.mHandler,getActivity());
				try {
					// The SERVER_DOWN test in the branch below is reached only for replies that
					// are exactly SERVER_DOWN, since this branch takes everything else that is
					// non-null and not SYSTEM_INTERNAL_ERROR.
					if(result != null &&  !result.equals(SYSTEM_INTERNAL_ERROR) && !result.equals(SERVER_DOWN)){
						if(!OIBClients.isSessionExpired(result)){
							JSONObject respObj = new JSONObject(result);
							if(respObj.getInt("resultCode") == 0){
								if (contentObj.getBoolean("flagged")) {
									// The local flag is flipped only here, so the flag image and
									// menus follow the server.
									contentObj.put("flagged", false);
								} else {
									contentObj.put("flagged", true);
								}


								// The order matters: menus are marked for update, then the bar is
								// redrawn from the flipped contentObj, then the list is refreshed.
								mContentDetailsSelectedCallback.setMenuUpdateRequired(true);
								//Set flag status here
								displayCorrespondenceActionBar();
								mContentDetailsSelectedCallback.refreshContentList(false);

								// A two-pane layout keeps the detail open. In a single pane under
								// the Flagged filter, a confirmed change goes back to the list.
								if(!isRightPanelAvailable){
									if(mContentDetailsSelectedCallback.getFilterName().equals("Flagged")){
										mContentDetailsSelectedCallback.callOnBackPressed();
									}
								}
							}else{
								OIB.showFilteredLog(TAG, "Coming inside n/w error ----------6666------");
								mContentDetailsSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");

							}
						}else{
							activity.showMesageSessionExpired();
						}
						activity.enableSensor();
					}else if(result != null && (result.equals(SERVER_DOWN) || result.contains(SERVER_DOWN))){
						OIB.showFilteredLog(TAG, "Coming inside server down....... ");
						mContentDetailsSelectedCallback.onShowMessage("", "Unable to connect to the server. Please try again later.");
						activity.enableSensor();
					}else{
						OIB.showFilteredLog(TAG, "Coming inside n/w error ----------7777------");
						mContentDetailsSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
						activity.enableSensor();
					}
				} catch (JSONException e) {
					// A reply that is not JSON or lacks resultCode lands here, shows the generic
					// error and re-enables the sensor.
					OIB.showLog(TAG, "Exception::"+e);
					mContentDetailsSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
					activity.enableSensor();
				}	
			}

		}

		private class FolderListTask extends AsyncTask<JSONObject, Void, String> {

			@Override
			protected String doInBackground(JSONObject... params) {		
				// The body holds only sessionId, built in handleAction.
				return OIBClients.getFolderList(jsession,params[0]);
			}			

			@Override
			protected void onPreExecute() {

				activity.disableSensor();
				super.onPreExecute();
				Utils.showDialog(getActivity());
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Utils.hideDialog(activity.mHandler,getActivity());

				if(result != null && !SYSTEM_INTERNAL_ERROR.equals(result) && !SERVER_DOWN.equals(result)){
					if(!OIBClients.isSessionExpired(result)){
						try {
							// The raw reply is stored in preferences before parsing, so it is kept
							// even if parsing fails below.
							SharedPrefUtils.setPreferenceListFolders(activity,result);
							JSONObject respObj = new JSONObject(result);
							JSONArray joa = respObj.getJSONArray("folders");
							// Fills listFolders, which MoveAction receives as the flat
							// parent-then-children list.
							convertToFolderTree(joa);

							int actionReason=0;


							if(isSearchModeActive){
								actionReason=6;
							}
							// The popup anchors on the button that was tapped, kept by
							// handleAction in currentActionView.
							moveAction = new MoveAction(activity,1,listFolders,filterName,false,null,actionReason,null);
							moveAction.show(currentActionView);
						}catch(Exception e){
							// Any exception while parsing or showing the popup ends here, and the
							// sensor is re-enabled after it.
							mContentDetailsSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
						}
						activity.enableSensor();					
					}else{
						activity.showMesageSessionExpired();
					}
				}else{
					OIB.showFilteredLog(TAG, "Coming inside n/w error ----------888------");
					mContentDetailsSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
					activity.enableSensor();
				}

			}
		}

		private boolean convertToFolderTree(JSONArray ary){

			// Flattens the tree into listFolders, with each parent followed directly by its
			// children. For example, [{folderId "A", folderName "Work", subFolders [{subFolderId
			// "A1", folderName "Tax"}]}] gives Work at level "0" with parent "", then Tax at level
			// "1" with parent "A".
			boolean converted = false;
			// The list is rebuilt on every call, so a null array yields an empty list and the
			// result false.
			listFolders = new ArrayList<OIBFolder>();
			if(ary != null){
				JSONObject[] result = new JSONObject[ary.length()];
				for (int i = 0; i < ary.length(); i++) {
					try {
						result[i] = (JSONObject) ary.get(i);
						// Reading folderName first skips an entry without it before anything is
						// added.
						result[i].getString("folderName");

						//Show the Parent here.
						OIBFolder oibFolder = new OIBFolder();
						oibFolder.setFolderId(result[i].getString("folderId"));
						oibFolder.setFolderName(result[i].getString("folderName"));
						oibFolder.setLevel("0");
						oibFolder.setParentFolderId("");		
						listFolders.add(oibFolder);

						//add the dynamic sub folders here.

						if(result[i].has("subFolders")) {
							JSONArray joaSubFolders = result[i].getJSONArray("subFolders");
							if(joaSubFolders.length() > 0) {
								// isContainsSubFolders is set only when a subFolders key exists.
								// Otherwise it keeps OIBFolder's default.
								oibFolder.setIsContainsSubFolders(true);
								String parentFolderId = oibFolder.getFolderId();
								for(int j = 0; j < joaSubFolders.length(); j++) {
									oibFolder = new OIBFolder();
									oibFolder.setFolderId(joaSubFolders.getJSONObject(j).getString("subFolderId"));
									oibFolder.setFolderName(joaSubFolders.getJSONObject(j).getString("folderName"));
									oibFolder.setLevel("1");
									oibFolder.setParentFolderId(parentFolderId);		
									listFolders.add(oibFolder);
								}
							} else {
								oibFolder.setIsContainsSubFolders(false);
							}
						}
					} catch (JSONException e) {
						OIB.showLog(TAG, "Exception::"+e);
					}
				}
				// True whenever the array was non-null, even if some entries were skipped.
				converted = true;
			}
			return converted;
		}
		public void doneForwadActionCall(String email){
			try {
				JSONObject reqObj = new JSONObject();
				JSONArray msgArray = new JSONArray();
				// The server takes msgId as an array here, holding just the current letter's id.
				msgArray.put(contentObj.getString("msgId"));
				reqObj.put("msgId",msgArray );
				// Surrounding spaces typed in the dialog are dropped. sessionObj must be non-null,
				// because only JSONException is caught.
				reqObj.put("emailId",email.trim());
				reqObj.put("sessionId", sessionObj.get("sessionId"));
				if(Utils.isNetworkAvailable(activity)){
					ForwardLetterTask task = new ForwardLetterTask();
					task.execute(reqObj);
				}else{
					mContentDetailsSelectedCallback.onShowMessage("", "You are not connected to the internet. Please try again.");
				}

			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::"+e);
			}
		}

		private class ForwardLetterTask extends AsyncTask<JSONObject, Void, String> {

			@Override
			protected String doInBackground(JSONObject... params) {
				// Unlike the other request tasks, this one leaves the sensor enabled.
				return OIBClients.forwordCorrespondence(jsession,params[0]);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Utils.showDialog(getActivity());
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Utils.hideDialog(activity.mHandler,getActivity());
				// Only SYSTEM_INTERNAL_ERROR and null are treated as transport failures here. Any
				// other reply goes through the session check and the JSON parse.
				if(result != null && !SYSTEM_INTERNAL_ERROR.equals(result)){
					if(!OIBClients.isSessionExpired(result)){
						try {
							JSONObject respObj = new JSONObject(result);
							if(respObj.getInt("resultCode") == 0){
								mContentDetailsSelectedCallback.onShowMessage("", "Your letter(s) have been forwarded.");
							}else{
								OIB.showFilteredLog(TAG, "Coming inside n/w error ----------999------");
								mContentDetailsSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
							}
						} catch (JSONException e) {
							OIB.showFilteredLog(TAG, "Coming inside n/w error ----------101010------");
							mContentDetailsSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
						}	
					}else{
						activity.showMesageSessionExpired();
					}
				}else{
					OIB.showFilteredLog(TAG, "Coming inside n/w error ----------11 11 11------");
					mContentDetailsSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");

				}
			}
		}

		/**
		 * contentObj is not changed here, so flag, move, forward and save still use the parent
		 * letter's msgId. Only the Act Now and flag buttons, the shown PDF and the saved file's
		 * name follow the sub correspondence.
		 */
		public void doneViewSubCorrespondence(OIBCorrespondence theSubCorrespondence){

			// The last sub whose msgId matches wins. With no match, currentSubIndex keeps its
			// value. jsonSubCorresArray must already be filled, as getSubCorrespondenceList does
			// before the popup opens.
			for(int i=0;i<jsonSubCorresArray.length();i++){
				if(jsonSubCorresArray.optJSONObject(i).optString("msgId").equals(theSubCorrespondence.getMsgId())){
					currentSubIndex=i;
				}
			}
			// The same "null"-text rule as in displayCorrespondenceActionBar decides whether Act
			// Now is shown.
			curentActNowUrl=theSubCorrespondence.getActionUrl();
			if(theSubCorrespondence.getActionUrl()!=null && !theSubCorrespondence.getActionUrl().equalsIgnoreCase("") && !theSubCorrespondence.getActionUrl().equalsIgnoreCase("null")){
				btnActionActNow.setVisibility(View.VISIBLE);
			}else{
				btnActionActNow.setVisibility(View.INVISIBLE);
			}

			//Set Flagged event image here
			if(theSubCorrespondence.isFlagged()){
				btnActionFlag.setImageResource(R.drawable.action_unflag);
			}else {
				btnActionFlag.setImageResource(R.drawable.action_flag);
			}

			if(!isFlagAction){			
			    // Hides the default text while the sub correspondence loads.
			    resetPdfView();
				
				try{
					JSONObject reqObj = new JSONObject();			
					// The request names the sub correspondence's msgId, so the server returns and
					// marks that sub.
					reqObj.put("msgId", theSubCorrespondence.getMsgId());
					reqObj.put("status", "READ");
					reqObj.put("sessionId", sessionObj.get("sessionId"));
			
					
					if(Utils.isNetworkAvailable(activity)){
						if(taskViewCorrespondence!=null){
							taskViewCorrespondence.setIsInterrupted();
						}
						taskViewCorrespondence = new ViewCorrespondence();
						taskViewCorrespondence.execute(reqObj);
					}else{
						mContentDetailsSelectedCallback.onShowMessage("", "You are not connected to the internet. Please try again.");
					}
				}catch(JSONException e){
					OIB.showLog(TAG, "Exception::"+e);
				}
			}
			isFlagAction=false;
		}
		/**
		 * Callback method gets called when Folders are selected
		 */		
		public void doneMoveActionCall(String folderId){
			try {
				JSONArray msgArray = new JSONArray();
				msgArray.put(contentObj.getString("msgId"));
				JSONObject reqObj = new JSONObject();
				reqObj.put("msgId", msgArray);
				// org.json's put with a null value removes the key, so the request carries no
				// srcFolderId.
				reqObj.put("srcFolderId", null);
				reqObj.put("destFolderId", folderId);
				reqObj.put("sessionId", sessionObj.get("sessionId"));
				if(Utils.isNetworkAvailable(activity)){
					MoveLetterTask task = new MoveLetterTask();
					task.execute(reqObj);	
				}else{
					mContentDetailsSelectedCallback.onShowMessage("", "You are not connected to the internet. Please try again.");
				}

			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::"+e);
			}
		}

		private class MoveLetterTask extends AsyncTask<JSONObject, Void, String> {

			@Override
			protected String doInBackground(JSONObject... params) {
				// The body holds the msgId array, destFolderId and sessionId.
				return OIBClients.moveCorrespondence(jsession,params[0]);
			}

			@Override
			protected void onPreExecute() {
				activity.disableSensor();
				super.onPreExecute();
				Utils.showDialog(getActivity());
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Utils.hideDialog(activity.mHandler,getActivity());
				if(result != null && !SYSTEM_INTERNAL_ERROR.equals(result)) {
					if(!OIBClients.isSessionExpired(result)){
						try {
							JSONObject respObj = new JSONObject(result);
							if(respObj.getInt("resultCode") == 0){
								mContentDetailsSelectedCallback.onShowMessage("", "The letter(s) have been moved.");
							}else{
								OIB.showFilteredLog(TAG, "Coming inside n/w error ----------13 13 13------");
								mContentDetailsSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
							}

							// The list is refreshed after any parsed reply, whether the move
							// succeeded or not.
							mContentDetailsSelectedCallback.refreshContentList(true);

						}catch (JSONException e) {
							OIB.showFilteredLog(TAG, "Coming inside n/w error ----------14 14 14------");
							// A second hide is harmless, since the dialog was already hidden
							// above.
							Utils.hideDialog(activity.mHandler,getActivity());
							mContentDetailsSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
						}
						activity.enableSensor();
					}else{
						activity.showMesageSessionExpired();
					}
				}else {
					OIB.showFilteredLog(TAG, "Coming inside n/w error ----------15 15 15------");
					mContentDetailsSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
					activity.enableSensor();
				}
			}
		}

		public void setFlagChange() {
			try {
				// This is the reverse of displayCorrespondenceActionBar: a flagged letter gets the
				// flag image, an unflagged one the unflag image.
				if (contentObj.getBoolean("flagged")) {
					btnActionFlag.setImageResource(R.drawable.action_flag);
				}else{
					btnActionFlag.setImageResource(R.drawable.action_unflag);
				}
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::"+e);
			}
		}

		/**
		 * Overwrites dst in 1 KB chunks. I/O errors are caught here, so callers never see an
		 * exception; they get false instead of true.
		 */
		public boolean copyPdf(File src, File dst){

			try {
				InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dst);

				byte[] buf = new byte[1024];
				int len;
				// Copies until read returns end of stream. For example, a 2500-byte file goes over
				// in writes of 1024, 1024 and 452 bytes.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
				return true;
			} catch (FileNotFoundException e) {
			} catch (IOException e) {

			}
			return false;
		} 

	/**
	 * Indexed by the "zoomAnimation" preference, where the default 2 picks R.anim.zoom and 100
	 * means no animation. Any other value beyond index 2 throws ArrayIndexOutOfBoundsException in
	 * loadPDFSettings.
	 */
	private static final int[] zoomAnimations = new int[]{
		R.anim.zoom_disappear, 
		R.anim.zoom_almost_disappear, 
		R.anim.zoom, 
	};

	/**
	 * Indexed by the "pageAnimation" preference, where the default 3 picks page_show_always and
	 * 100 hides the page number.
	 */
	private static final int[] pageNumberAnimations = new int[]{
		R.anim.page_disappear, 
		R.anim.page_almost_disappear, 
		R.anim.page,
		R.anim.page_show_always,
	};

	/**
	 * The three zoom image tables are indexed by the ZOOM_COLOR_* mode chosen in setZoomLayout.
	 */
	private static final int zoomDownId[] = new int[]{
		R.drawable.btn_zoom_down, 
		R.drawable.red_btn_zoom_down,
		R.drawable.btn_zoom_up
	};

	private static final int zoomWidthId[] = new int[]{
		R.drawable.btn_zoom_width, 
		R.drawable.red_btn_zoom_width,
		R.drawable.btn_zoom_up
	};

	private static final int zoomUpId[] = new int[]{
		R.drawable.btn_zoom_up, 
		R.drawable.red_btn_zoom_up,
		R.drawable.btn_zoom_up
	};

	/**
	 * These indices pick an entry from zoomDownId, zoomWidthId and zoomUpId.
	 */
	private static final int ZOOM_COLOR_NORMAL=0;
	private static final int ZOOM_COLOR_RED=1;
	private static final int ZOOM_COLOR_GREEN=2;

	/**
	 * Compared with pagesView.getCurrentAbsoluteZoom in the zoom handlers. Zoom in is disabled
	 * only above 5000, and zoom out at 1000 or below.
	 */
	private static final int MAX_ZOOM=5000;
	private static final int MIN_ZOOM=1000;
	private PDF pdf = null;
	private PDFPagesProvider pdfPagesProvider = null;
	/**
	 * Passed to the PDF in getPDF. Starting at 3 while the "boxType" default is 2 means the first
	 * loadPDFSettings with default preferences reopens the document with box 2 and jumps to the
	 * bookmark.
	 */
	private int box = 3;
	private int colorMode = 0;
	/**
	 * The R.id.contentview container. initPDFSettings empties it and refills it with the page
	 * view, the page number and, through setZoomLayout, the zoom bar.
	 */
	private RelativeLayout activityLayout = null;
	private PagesView pagesView = null;
	private TextView pageNumberTextView;
	private LinearLayout zoomLayout;
	private Handler zoomHandler = null;
	private Handler pageHandler = null;
	private Runnable zoomRunnable = null;
	private Runnable pageRunnable = null;
	private Animation zoomAnim;
	private Animation pageNumberAnim;
	private ImageButton zoomDownButton;
	private ImageButton zoomWidthButton;
	private ImageButton zoomUpButton;
	/**
	 * Holds the whole letter in memory for the PDF, which reads it through the descriptor obtained
	 * in getPDF. startPDF replaces it.
	 */
	private MemoryFile memFile;
	private boolean eink = false;
	private Actions actions = null;
	public boolean showZoomOnScroll = false;
	/**
	 * Delay in milliseconds before the zoom bar and page number fade. It comes from the
	 * "fadeSpeed" preference in seconds, so the default 7 gives 7000.
	 */
	private int fadeStartOffset = 7000;
	
	private int pageCount;
	private int pagePosition;
	private String pdffilename;
	private String pdfdirectoryName;
	
	private ViewCorrespondence taskViewCorrespondence;
	private Thread thread;
	
	private Handler handler;
	
	private void loadPDFSettings(String fileName) {

		// Expects pagesView, pageNumberTextView and pdfPagesProvider to be set by initPDFSettings
		// and startPDF.
		final SharedPreferences options =
			PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		eink = options.getBoolean("eink", false);
		pagesView.setEink(eink);
		if (eink) {
			getActivity().setTheme(android.R.style.Theme_Light);
		}
		
		pagesView.setNook2(options.getBoolean("nook2", false));

		if (options.getBoolean("keepOn", false)) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
  		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		actions = new Actions(options);
		pagesView.setActions(actions);
		setZoomLayout(options);
		pagesView.setZoomLayout(zoomLayout);
		showZoomOnScroll = options.getBoolean("showZoomOnScroll", false);

		// Numeric preferences are stored as strings and parsed. A non-numeric value throws
		// NumberFormatException, which is not caught here.
		pagesView.setSideMargins(Integer.parseInt(options.getString("sideMargins2", "0")));
		pagesView.setTopMargin(Integer.parseInt(options.getString("topMargin", "0")));
		pagesView.setDoubleTap(Integer.parseInt(options.getString("doubleTap", "2")));
		int newBox = Integer.parseInt(options.getString("boxType", "2"));
		// A changed page box needs the document reopened, after which the view returns to the
		// stored bookmark.
		if (box != newBox) {
			box = newBox;
			startPDF(options,fileName);
			pagesView.goToBookmark();
		}
		colorMode = Options.getColorMode(options);
		eink = options.getBoolean("eink", false);
		pageNumberTextView.setBackgroundColor(Options.getBackColor(colorMode));
		pageNumberTextView.setTextColor(Options.getForeColor(colorMode));
		pdfPagesProvider.setGray(Options.isGray(colorMode));
		// The preference counts mebibytes of extra cache. For example, 2 becomes 2 × 1048576 =
		// 2097152 bytes.
		pdfPagesProvider.setExtraCache(1048576*Options.getIntFromString(options, "extraCache", 0));
		pdfPagesProvider.setOmitImages(options.getBoolean("omitImages", false));
		pagesView.setColorMode(colorMode);
		pdfPagesProvider.setRenderAhead(options.getBoolean("renderAhead", true));

		pagesView.setVerticalScrollLock(options.getBoolean("verticalScrollLock", false));

		pagesView.invalidate();

		// set animations
		int zoomAnimNumber = Integer.parseInt(options.getString("zoomAnimation", "2"));
		if (zoomAnimNumber == 100)
			zoomAnim = null;
		else
			zoomAnim = AnimationUtils.loadAnimation(getActivity(), zoomAnimations[zoomAnimNumber]);

		int pageNumberAnimNumber = Integer.parseInt(options.getString("pageAnimation", "3"));
		if (pageNumberAnimNumber == 100)
			pageNumberAnim = null;
		else
			pageNumberAnim = AnimationUtils.loadAnimation(
				getActivity(), pageNumberAnimations[pageNumberAnimNumber]);

		// For example, fadeSpeed "3" gives 3 × 1000 = 3000 ms before the overlays fade.
		fadeStartOffset = Integer.parseInt(options.getString("fadeSpeed", "7")) * 1000;

		if (options.getBoolean("fullscreen", false)) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		pageNumberTextView.setVisibility(pageNumberAnim == null ?
			View.GONE : View.VISIBLE);
  	zoomLayout.setVisibility(zoomAnim == null ?
  		View.GONE : View.VISIBLE);

		// Starts both fade timers with the zoom bar included, so the overlays appear briefly after
		// each load.
		showAnimated(true);
	}
	
	 // open  document
	private void startPDF(SharedPreferences options,String fileName) {
		OIB.showLog("fileName inside startPDF---  "+fileName);
		// The file length sizes the buffer. A missing file has length 0, so an empty array is
		// passed on.
		File file1 = new File(OIBLoginActivity.oib_file_save_path  + "/" + fileName);
		int size = (int) file1.length();
		byte[] bytes = new byte[size];
		try {
			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(
					file1));
			buf.read(bytes, 0, bytes.length);
			buf.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		OIB.showLog("bytes.length===  "+bytes.length);		
		OIB.showLog("fileName===  "+fileName);	
		try {
			// Copies the bytes into shared memory so the PDF can be opened from a file descriptor.
			memFile = new MemoryFile(fileName, bytes.length);
			// Purging disabled keeps the system from discarding the bytes while the PDF still
			// reads them.
			memFile.allowPurging(false);
			memFile.writeBytes(bytes, 0, 0, bytes.length);
		} catch (IOException e) {	e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// Newer platforms refuse an empty memory file (no letter downloaded): nothing to show.
			memFile = null;
		}
		
		  // On an invalid document only a message is shown, and pdfPagesProvider keeps its earlier
		  // value. The caller checks pdf.isValid.
		  pdf = getPDF();
			if (!pdf.isValid()) {
				OIB.showLog(TAG, "Invalid PDF");
				if (pdf.isInvalidPassword()) {
					activity.showMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
				}
				else {
					mContentDetailsSelectedCallback.onShowMessage("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 60000000 or helpdesk@support.example for assistance.");
			}
			} else {
	colorMode = Options.getColorMode(options);
	// Grey rendering, image omission and render-ahead come from the same preferences that
	// loadPDFSettings applies later.
	pdfPagesProvider = new PDFPagesProvider(getActivity(), pdf, Options.isGray(colorMode), options.getBoolean("omitImages", false), options.getBoolean("renderAhead", true));
	if (pdfPagesProvider != null) {
	pagesView.setPagesProvider(pdfPagesProvider);
	// Opens the bookmark store just long enough to give the view the start position saved under
	// this file name.
	Bookmark b = new Bookmark(getActivity().getApplicationContext()).open();
	pagesView.setStartBookmark(b, fileName);
	b.close();
}
		}

}

	private PDF getPDF() {
		
		// memFile must already hold the letter. The box value picks the page box the PDF opens
		// with.
		FileDescriptor fd = MemoryFileUtil.getFileDescriptor(memFile);
		return new PDF(fd, box);
		
	}

		public void showAnimated(boolean alsoZoom) {
	// The zoom bar is shown only on request, while the page number is always refreshed with force.
	if (alsoZoom)
		showZoom();
	showPageNumber(true);
}
		public void showPageNumber(boolean force) {
			if (pageNumberAnim == null) {
				pageNumberTextView.setVisibility(View.GONE);
			} else {
				pageNumberTextView.setVisibility(View.VISIBLE);
				// Current page is zero-based, so page 0 of 5 shows "1/5".
				String newText = pagesView.getCurrentPage() + 1 + "/" + pdfPagesProvider.getPageCount();
				OIB.showLog("newText===   "+newText);
				// The fade is rescheduled only when forced or when the text changes. The pending
				// fade is removed and posted again fadeStartOffset ms ahead.
				if (force || !newText.equals(pageNumberTextView.getText())) {
					pageNumberTextView.setText(newText);
					pageNumberTextView.clearAnimation();
					pageHandler.removeCallbacks(pageRunnable);
					pageHandler.postDelayed(pageRunnable, fadeStartOffset);
				}
			}
		}

		public void showZoom() {
	// No zoom animation means the bar is never shown. Otherwise any running fade is cleared and
	// restarted from now.
	if (zoomAnim == null) {
		zoomLayout.setVisibility(View.GONE);
	} else {
		zoomLayout.clearAnimation();
		zoomLayout.setVisibility(View.VISIBLE);
		zoomHandler.removeCallbacks(zoomRunnable);
		zoomHandler.postDelayed(zoomRunnable, fadeStartOffset);
	}
}

@SuppressWarnings("deprecation")
		private void setZoomLayout(SharedPreferences options) {
	// Button sizes are in density-independent units times the screen density. At density 2, the
	// down and up buttons are 160 by 100 pixels and the width button 116 by 100.
	DisplayMetrics metrics =new DisplayMetrics();
	getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	// This local shadows the colorMode field. Mode 5 picks the green image set and mode 6 the red
	// one.
	int colorMode = Options.getColorMode(options);
	int mode = ZOOM_COLOR_NORMAL;
	if (colorMode == 5) {
		mode = ZOOM_COLOR_GREEN;
	}
	else if (colorMode == 6) {
		mode = ZOOM_COLOR_RED;
	}

	// Removes the previous bar first so repeated settings loads do not stack zoom bars.
	if (zoomLayout != null)
		activityLayout.removeView(zoomLayout);
	zoomLayout = new LinearLayout(getActivity());
	zoomLayout.setOrientation(LinearLayout.HORIZONTAL);
	zoomDownButton = new ImageButton(getActivity());
	zoomDownButton.setImageDrawable(getResources().getDrawable(zoomDownId[mode]));
	zoomDownButton.setBackgroundColor(Color.TRANSPARENT);
	zoomLayout.addView(zoomDownButton, (int) (80 * metrics.density), (int)(50 * metrics.density));
	zoomWidthButton = new ImageButton(getActivity());
	zoomWidthButton.setImageDrawable(getResources().getDrawable(zoomWidthId[mode]));
	zoomWidthButton.setBackgroundColor(Color.TRANSPARENT);
	zoomLayout.addView(zoomWidthButton, (int) (58 * metrics.density), (int)(50 * metrics.density));
	zoomUpButton = new ImageButton(getActivity());
	zoomUpButton.setImageDrawable(getResources().getDrawable(zoomUpId[mode]));
	zoomUpButton.setBackgroundColor(Color.TRANSPARENT);
	zoomLayout.addView(zoomUpButton, (int) (80 * metrics.density), (int)(50 * metrics.density));
	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.WRAP_CONTENT, 
		RelativeLayout.LayoutParams.WRAP_CONTENT
	);

	lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	// Handlers are attached before the bar is added, and they need actions from loadPDFSettings.
	setZoomButtonHandlers();

	activityLayout.addView(zoomLayout, lp);
	}


		private void initPDFSettings() {
// getView must be non-null, so this runs only while the fragment's view exists. Everything in the
// container is replaced.
OIB.showLog("inside init pdf---");
DisplayMetrics metrics =new DisplayMetrics();
getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

if(activityLayout != null){
	activityLayout.removeAllViews();
}
activityLayout = (RelativeLayout)getView().findViewById(R.id.contentview);
pagesView = new PagesView(getActivity());
activityLayout.addView(pagesView);

pageNumberTextView = new TextView(getActivity());
// Text size scales with density, for example 16 at density 2.
pageNumberTextView.setTextSize(8 * metrics.density);
RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
RelativeLayout.LayoutParams.WRAP_CONTENT,
RelativeLayout.LayoutParams.WRAP_CONTENT
);

lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
activityLayout.addView(pageNumberTextView, lp);

pagesView.setFocusable(true);
pagesView.setFocusableInTouchMode(true);

// The handlers bind to the calling UI thread, where fadeZoom and fadePage later run.
zoomHandler = new Handler();
pageHandler = new Handler();
zoomRunnable = new Runnable() {
@Override
public void run() {
	fadeZoom();
}};
pageRunnable = new Runnable() {
@Override
public void run() {
	fadePage();
}};
		}


private void setZoomButtonHandlers() {
// Every handler re-enables the opposite button after acting. That way a button disabled at a zoom
// limit comes back once the zoom moves the other way.
zoomDownButton.setOnLongClickListener(new View.OnLongClickListener() {
	@Override
	public boolean onLongClick(View view) {
		pagesView.doAction(actions.getAction(Actions.LONG_ZOOM_DOWN_KEY));
		if (pagesView.getCurrentAbsoluteZoom() <= MIN_ZOOM) {
			//disabling zoom out at the minimum zoom level
			zoomDownButton.setEnabled(false);
			OIB.showLog(TAG, "min zoom level disabled at :"+pagesView.getCurrentAbsoluteZoom());
		}
		zoomUpButton.setEnabled(true);
		return true;
	}
});
zoomDownButton.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		pagesView.doAction(actions.getAction(Actions.ZOOM_DOWN_KEY));
		if (pagesView.getCurrentAbsoluteZoom() <= MIN_ZOOM){
			//if zoom level is lesser than/or equal to minimum zoom then disabling long and single
			//click
			zoomDownButton.setEnabled(false);
			OIB.showLog(TAG, "min zoom level disabled at :"+pagesView.getCurrentAbsoluteZoom());
		}
		zoomUpButton.setEnabled(true);
	}
});
zoomWidthButton.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		// A tap fits the page width, and the long press below fits the whole page.
		pagesView.zoomWidth();
		if (pagesView.getCurrentAbsoluteZoom() <= MIN_ZOOM) {
			//disabling zoom out at the minimum zoom level
			zoomDownButton.setEnabled(false);
			OIB.showLog(TAG, "min zoom level disabled at :"+pagesView.getCurrentAbsoluteZoom());
		}
		zoomUpButton.setEnabled(true);
	}
});

zoomWidthButton.setOnLongClickListener(new View.OnLongClickListener() {
	@Override
	public boolean onLongClick(View view) {
		pagesView.zoomFit();
		if (pagesView.getCurrentAbsoluteZoom() <= MIN_ZOOM) {
			//disabling zoom out at the minimum zoom level
			zoomDownButton.setEnabled(false);
			OIB.showLog(TAG, "min zoom level disabled at :"+pagesView.getCurrentAbsoluteZoom());
		}
		zoomUpButton.setEnabled(true);
		return true;
	}
});

zoomUpButton.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		pagesView.doAction(actions.getAction(Actions.ZOOM_UP_KEY));
		if (pagesView.getCurrentAbsoluteZoom() > MAX_ZOOM) {
			//zoom level is greater than maximum zoom level then disabling 
			//long press and single click buttons
			zoomUpButton.setEnabled(false);
			OIB.showLog(TAG, "max zoom level disabled at :"+pagesView.getCurrentAbsoluteZoom());
		}
		zoomDownButton.setEnabled(true);
	}
});
zoomUpButton.setOnLongClickListener(new View.OnLongClickListener() {
	@Override
	public boolean onLongClick(View view) {
		pagesView.doAction(actions.getAction(Actions.LONG_ZOOM_UP_KEY));
		if (pagesView.getCurrentAbsoluteZoom() > MAX_ZOOM) {
			//disabling zoom in above the maximum zoom level
			zoomUpButton.setEnabled(false);
			OIB.showLog(TAG, "max zoom level disabled at :"+pagesView.getCurrentAbsoluteZoom());
		}
		zoomDownButton.setEnabled(true);
		return true;
	}
});


}


private void fadeZoom() {
// On e-ink or with no animation the overlay hides at once. Otherwise fillAfter keeps the faded end
// state.
if (eink || zoomAnim == null) {
zoomLayout.setVisibility(View.GONE);
} else {
zoomAnim.setStartOffset(0);
zoomAnim.setFillAfter(true);
zoomLayout.startAnimation(zoomAnim);
}
}

private void fadePage() {
// Same rule as fadeZoom, applied to the page number.
if (eink || pageNumberAnim == null) {
pageNumberTextView.setVisibility(View.GONE);
} else {
pageNumberAnim.setStartOffset(0);
pageNumberAnim.setFillAfter(true);
pageNumberTextView.startAnimation(pageNumberAnim);
}
}

private void saveLastPage() {
	
	// Nothing is saved when no page view exists, for example after a failed load or destroy.
	if (pagesView != null) {
			BookmarkEntry entry = pagesView.toBookmarkEntry();
			Bookmark b = new Bookmark(getActivity().getApplicationContext()).open();
			OIB.showLog(TAG, "last page saved for " + pdffilename);
			// The entry is stored under pdffilename, which startPDF then uses as the start
			// bookmark key.
			b.setLast(pdffilename, entry);
			b.close();
	}
	
}

@Override
public void onStop(){
	// Undoes the registration from onStart, so the shared menu stops calling a fragment that is
	// off screen.
	OIBBaseActivity.getSharedMenu().pdfContentFragment = null;
	super.onStop();
}

}

/*
 * Runs login inside a WebView that loads the mobile home page and decides what to do from
 * substrings of each URL as a page starts and finishes. A terms-and-conditions page marks a new
 * user: the session cookie is parsed and the user is handed to the new-user flow. A success page
 * triggers an injected script that passes its JSON body back, and the session ID and profile read
 * from it are saved to shared preferences before the correspondence screen opens. A multiple-login
 * page raises a dialog whose buttons tell the server which session to keep. The awaiting flags
 * pair each injected script call with the page that asked for it, and loadOnInBoxHome resets the
 * flow state on every reload or retry.
 */
package com.weldenia.govt.oib.iobtablet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldenia.govt.oib.correspondence.OIBActivityCorrespondence;
import com.weldenia.govt.oib.correspondence.OIBBaseActivity;
import com.weldenia.govt.oib.newuser.OIBActivityNewUserFlow;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <PRE> 
 * <b>PROJECT :</b> [OIB] - [Tablet app] 
 * <b>MODULE  :</b> [Login page of the application.] 
 * </PRE> 
 */ 
@SuppressLint("SetJavaScriptEnabled")
public class OIBLoginActivity extends OIBBaseActivity implements OIBConstants{

	Button btn1;
	ProgressDialog dig;
	/**Webview that loads url into the Web page*/
	WebView wv = null;
	/**Progress bar for webview loading*/
	ProgressBar pgBar;
	/**Display name of the logged in User*/
	String profileName;
	/**Session ID of an User*/
	String sessionId = null;
	/**JSESSIONID of an User*/
	String jsession = null;
	/**Store profile details of an User in string format*/
	String strProfileObj = "";
	/**Holds true when the new user page has been detected*/
	boolean isNewUser = false;
	/**TAG Value */
	private String TAG = "OIBLoginActivity";
	/**Holds true once the login flow has passed the authentication redirect*/
	boolean isRedirectAuthenticateUser = false;
	/**Holds true once the SingPass authentication page has been reached*/
	boolean isComingFromCaptcha = false;
	/**Holds true while the login response of the loaded success page is expected from the page script*/
	private volatile boolean awaitingLoginResponse = false;
	/**Holds true while the cookies of the loaded multiple login page are expected from the page script*/
	private volatile boolean awaitingJsession = false;
	/**Loading Dialog for User login */
	ProgressDialog loadingDialog;
	/** Logo*/
	RelativeLayout rlFullPanLayout;
	/**path of the temp files saved*/
	public static String oib_file_save_path = "";


	/**
	 * Triggers login flow for the application.
	 * @param savedInstanceState {@link Bundle} param since instance variable 
	 * </PRE>
	 */
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSlideNavigation(false);
		try {
			// The app's private data directory is kept in the static field so that page callbacks
			// and onDestroy can trim temporary files there; if the lookup fails, the path keeps
			// its initial value.
			oib_file_save_path = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.dataDir;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		setContentView(R.layout.login_layout);
		pgBar = (ProgressBar) findViewById(R.id.progress_bar);
		pgBar.setVisibility(View.GONE);
		// Update or set loading data
		this.loadingDialog = new ProgressDialog(OIBLoginActivity.this);
		rlFullPanLayout = (RelativeLayout)findViewById(R.id.rlFullPanel);
		// The dialog was created just above so that onPageStarted can call isShowing before
		// onCreateDialog has ever run, because the first page load starts from here.
		loadOnInBoxHome();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onBackPressed() {
		// Back always closes the activity rather than walking the WebView history, so earlier
		// login pages can't be revisited.
		finish();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Picks the background drawable again on every configuration change, because this callback
		// does not recreate the layout.
		updateBackgroundImage();
	}

	/*
	 * Method is used for displaying Loading progress bar while login request processed (non-Javadoc)
	 * 
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 is the loading spinner that onPageStarted shows with showDialog(0) and
		// onPageFinished removes with dismissDialog(0). Creating it here replaces the field, so
		// the isShowing check looks at the managed instance. Any other id gives a non-cancelable
		// connection-failure alert whose Retry restarts the whole flow.
		if (id == 0) {
			this.loadingDialog = new ProgressDialog(OIBLoginActivity.this);
			this.loadingDialog.setIndeterminate(true);
			this.loadingDialog.setCancelable(true);
			this.loadingDialog.setMessage("Loading ..");
			this.loadingDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);

			return this.loadingDialog;
		}else{
			OIB.showFilteredLog(TAG,"Inside onCreate Dialog....  ");
			AlertDialog.Builder mesage = new AlertDialog.Builder(OIBLoginActivity.this);
			mesage.setTitle("Connection Failed!");
			mesage.setMessage("System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 65550100 or helpdesk@support.example for assistance.");
			mesage.setCancelable(false);
			mesage.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					loadOnInBoxHome();
				}
			});
			return mesage.create();
		}
	}

	/*
	 * Update Background based on screen orientation
	 */

	public void updateBackgroundImage(){
		OIB.showFilteredLog(TAG, "updateBackgroundImage called");
		// Orientations other than portrait and landscape leave the current background unchanged.
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			OIB.showFilteredLog(TAG, "ORIENTATION_PORTRAIT called");
			rlFullPanLayout.setBackgroundResource(R.drawable.loading_logo_portrait);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			OIB.showFilteredLog(TAG, "ORIENTATION_LANDSCAPE called");
			rlFullPanLayout.setBackgroundResource(R.drawable.loading_logo_landscape);
			break;
		}
	}
	/**
	 * Load homepage for the user to perform login/new user flow.
	 * 
	 * </PRE>
	 */
	@SuppressLint("JavascriptInterface")
	public void loadOnInBoxHome(){
		OIB.showFilteredLog(TAG, "loadOnInBoxHome called");
		// With no network the WebView is not touched and only a Retry dialog is shown, and that
		// dialog calls back into this method.
		if(Utils.isNetworkAvailable(this)){
			// The flow flags are reset first because this method is also the restart path for
			// dialogs, the deactivated-account warning and the captcha redirect.
			isRedirectAuthenticateUser = false;
			isComingFromCaptcha = false;
			wv = null;
			clearCacheDetails();
			wv = (WebView)findViewById(R.id.webView1);
			isNewUser = false;

			// Form data and cache are cleared on every reload, and together with LOAD_NO_CACHE
			// below each attempt fetches its pages from the server again.
			wv.clearFormData();
			wv.clearCache(false);
			wv.clearMatches();
			// The user agent is set to the same fixed string here, again after loadUrl, and in the
			// End Previous handler.
			wv.getSettings().setUserAgentString("android tablet");
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setAppCacheEnabled(true);
			wv.getSettings().setSavePassword(false);
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			// Registers this activity under the name FORMOUT so the injected scripts can call
			// captureJsession and processLoginResponse. Those calls arrive on a WebView background
			// thread, which is why the awaiting flags are volatile.
			wv.addJavascriptInterface(this, "FORMOUT");
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setSupportZoom(true);
			wv.getSettings().setDomStorageEnabled(true);
			wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			wv.setScrollbarFadingEnabled(false);
			wv.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url)
				{
					OIB.showFilteredLog(TAG, "Agent::"+wv.getSettings().getUserAgentString());

					OIB.showFilteredLog(TAG, "End Url:"+url);					
					// Shows the WebView for the versioned home page, for any index.do page other
					// than the normal-logout one, and for the terms page, and trims temporary
					// files each time. For example, a URL containing both index.do and
					// msg.logout.normal fails the second clause.
					if(url.indexOf("index.jsp?buildVersion=2.3&OS=AT") != -1 || (url.indexOf("index.do") !=-1 && url.indexOf("msg.logout.normal") == -1 ) || url.indexOf("termsandcondition.json") != -1){
						wv.setVisibility(View.VISIBLE);
						Utils.trimCache(oib_file_save_path);
					}
					// The branches below exclude each other: a normal-logout index.jsp only trims
					// files, so the terms, multiple-login and 503 checks are skipped for it.
					if(url.indexOf("index.jsp") != -1 && url.indexOf("msg.logout.normal") != -1){
						Utils.trimCache(oib_file_save_path);
					}else if(url.indexOf("termsandcondition.json") != -1){
						// if this new user is emnetered 
						OIB.showFilteredLog(TAG, "New User detected");
						// Setting isNewUser before storeJsession is what makes that call hand off
						// to the new-user flow once the cookie parses. The WebView is hidden
						// because this screen is about to be replaced.
						isNewUser = true;
						storeJsession(CookieManager.getInstance().getCookie(url));
						wv.setVisibility(View.INVISIBLE);
					}else if(url.indexOf("multiplelogin.json") != -1){
						OIB.showFilteredLog(TAG, "Multi login detected");
					}else if(url.indexOf("503.html") != -1){
						// The server's 503 page is stopped, then replaced by the bundled failure
						// page and a Retry dialog.
						view.stopLoading();
						wv.setVisibility(View.INVISIBLE);
						wv.loadUrl("file:///android_asset/login_failed.html");
						OIB.showFilteredLog(TAG, "Connection Failed");
						showMessageUrl("", "System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 65550100 or helpdesk@support.example for assistance.", 1);
					}


					if(url.indexOf("multiplelogin.json")!=-1){
						// The flag is raised just before the script is injected, so
						// captureJsession accepts exactly one cookie string from this page and
						// ignores any call made while the flag is down.
						awaitingJsession = true;
						view.loadUrl("javascript:(function() { window.FORMOUT.captureJsession(document.cookie);})()");
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){ multiLoginCofirmation(); } // 19 and later: shown at the page's start
						// Clearing the redirect flag means that a later redirectLogin.do start,
						// such as after aborting, is not treated as an expired session.
						isRedirectAuthenticateUser = false;
					}

					if(url.indexOf("success.json")!=-1){
						// The cookie is read from CookieManager first so that jsession is already
						// set when processLoginResponse saves the session.
						storeJsession(CookieManager.getInstance().getCookie(url));
						OIB.showLog(TAG,"android.os.Build.VERSION.SDK_INT==  "+android.os.Build.VERSION.SDK_INT);
						{
							// The page body is expected to be JSON text. The document element's
							// textContent passes it to processLoginResponse, which acts only while
							// this flag is up.
							awaitingLoginResponse = true;
							view.loadUrl("javascript:(function() { window.FORMOUT.processLoginResponse(document.documentElement.textContent);})()");
						}
					}
					// Every finished page releases orientation and dismisses the spinner.
					// dismissDialog throws if dialog 0 was never shown, and the catch absorbs
					// that.
					try{
						releaseOrientation();
						dismissDialog(0);
					}catch (Exception e) {
						OIB.showLog(TAG, "Exception::"+e);
					}

				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					OIB.showFilteredLog(TAG, "Start Url:---------------"+url);
					// Paired with releaseOrientation in onPageFinished, so the lock spans each
					// page load.
					lockOrientation();
					if(url.indexOf("success.json")!=-1){
						// The success page is hidden from its start so its raw JSON body is never
						// displayed.
						wv.setVisibility(View.INVISIBLE);
					}
					
					// Once an authenticate redirect or a web-app URL has started, a later redirect
					// to the login page counts as a lost session rather than a fresh start.
					if(url.indexOf("/basic/redirectAuthenticateUser.do") != -1 || url.indexOf("/oibweb")!=-1){
						isRedirectAuthenticateUser = true;
					}

					// Pages of the external authentication service also count as an authenticate
					// redirect.
					if(url.contains("https://stg-saml.singpass.gov.sg/") || url.contains("https://saml.singpass.gov.sg/")){
						isRedirectAuthenticateUser = true;

					}
					// Marks that the authentication-set page was reached, which makes a later
					// login redirect reload the home page instead of showing the session-expired
					// message.
					if(url.indexOf("mobilesetauthsingpass.do") != -1){
						isComingFromCaptcha = true;
					}
					// Example: after an authentication URL has set the redirect flag, a
					// redirectLogin.do start is stopped. If isComingFromCaptcha is false the user
					// sees showMesageSessionExpired; if it is true the flow restarts through
					// loadOnInBoxHome.
					if(isRedirectAuthenticateUser && url.indexOf("/basic/redirectLogin.do") != -1){
						view.stopLoading();
						if(isComingFromCaptcha == false){
							showMesageSessionExpired();
						}else{
							loadOnInBoxHome();
						}
					}

					// A deactivated account stops the load and shows a non-cancelable warning
					// whose OK restarts the home page.
					if(url.indexOf("deactivateduser.json") != -1){
						view.stopLoading();
						AlertDialog.Builder builder = new AlertDialog.Builder(OIBLoginActivity.this);
						builder.setTitle("Warning");
						builder.setMessage("Your account is not available. Please contact  our Helpdesk at 65550100 or helpdesk@support.example for assistance.")
						.setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								loadOnInBoxHome();
							}
						});

						AlertDialog alert = builder.create();
						alert.show();
					}

					// On API 19 and later the multiple-login page is stopped at its start and the
					// choice dialog appears at once. Older platforms go through
					// shouldOverrideUrlLoading, which also stops the load, and raise the dialog
					// from onPageFinished.
					if(url.indexOf("multiplelogin.json")!=-1){
						if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
							view.stopLoading();
							multiLoginCofirmation();
							isRedirectAuthenticateUser = false;

						}else{
							shouldOverrideUrlLoading(view, url);
						}
					}
					// The chain below sends help, legal, account-service and store pages to
					// callExternalWebPage instead of the login WebView. Only the first matching
					// substring applies, so the full req1 match wins over the shorter req1 match
					// further down.
					if (url.indexOf("http://www.ifaq-stg.gov.sg/OneInBox") !=-1) {
						view.stopLoading();
						callExternalWebPage("http://www.ifaq-stg.gov.sg/OneInBox");

					}else if (url.indexOf("ABT-OIB.html") != -1) {
						view.stopLoading();
						callExternalWebPage("https://www.oneinbox.gov.sg/oibweb/html/ABT-OIB.html");

					}else if(url.indexOf("http://www.ifaq-stg.gov.sg/oneinbox/apps/Feedback.aspx") != -1){
						view.stopLoading();
						callExternalWebPage("http://www.ifaq-stg.gov.sg/oneinbox/apps/Feedback.aspx");

					}else if(url.indexOf("Contactus.html")!=-1){
						view.stopLoading();
						callExternalWebPage("https://www.oneinbox.gov.sg/oibweb/html/Contactus.html");

					}else if(url.indexOf("privacy.html")!= -1){
						view.stopLoading();
						callExternalWebPage("https://www.oneinbox.gov.sg/oibweb/html/privacy.html");

					}else if(url.indexOf("termsofuse.do#termsofuse")!= -1){
						view.stopLoading();
						callExternalWebPage("https://www.oneinbox.gov.sg/oibweb/termsofuse.do#termsofuse");

					}else if(url.indexOf("servicepoll.html")!= -1){
						view.stopLoading();
						callExternalWebPage("https://www.oneinbox.gov.sg/oibweb/html/servicepoll.html");

					}else if(url.indexOf("Url:https://www.singpass.gov.sg/sppubsvc/termsofuse.html")!= -1){
						view.stopLoading();						
						callExternalWebPage("Url:https://www.singpass.gov.sg/sppubsvc/termsofuse.html");
					}else if(url.indexOf("https://www.singpass.gov.sg/sppubsvc/OTSReset.htm")!= -1){
						view.stopLoading();						
						callExternalWebPage("https://www.singpass.gov.sg/sppubsvc/OTSReset.htm");
					}else if(url.indexOf("https://www.singpass.gov.sg/sppubsvc/req1.html")!= -1){
						view.stopLoading();						
						callExternalWebPage("https://www.singpass.gov.sg/sppubsvc/req1.html");
					}
					else if (url.contains("sppubsvc/feedback.htm")) {
						view.stopLoading();
						callExternalWebPage(url);
					}
					else if (url.contains("sppubsvc/reset1.html")) {
						view.stopLoading();
						callExternalWebPage(url);
					}
					else if (url.contains("sppubsvc/req1.html")) {
						view.stopLoading();
						callExternalWebPage(url);
					}
					else if (url.contains("sppubsvc/online_security_tips.html")) {
						view.stopLoading();
						callExternalWebPage(url);
					}
					else if (url.contains("sppubsvc/showme_id.html")) {
						view.stopLoading();
						callExternalWebPage(url);
					}
					else if (url.contains("gosafeonline.sg/")) {
						view.stopLoading();
						callExternalWebPage(url);
					}
					else if (url.contains("sppubsvc/termsofuse.html")) {
						view.stopLoading();
						callExternalWebPage(url);
					}
					else if (url.contains("sppubsvc/faq.html")) {
						view.stopLoading();
						callExternalWebPage(url);
					}
					else if (url.contains("sppubsvc/sysreq.html")) {
						view.stopLoading();
						callExternalWebPage(url);
					}
					else if (url.contains("sppubsvc/abt-us.html")) {
						view.stopLoading();
						callExternalWebPage(url);
					}
					else if(url.contains("?loggedOut.msg.key")){
						view.stopLoading();
						wv.loadUrl("https://www.oneinbox.gov.sg/oibmobile/index.jsp?buildVersion=2.3&OS=AT");
					}else if(url.contains("maintenance.htm")){
						OIB.showLog("url in maintan page--   "+url );
						view.stopLoading();
						wv.stopLoading();
						callExternalWebPage(url);
						finish();

					}else if(url.contains("play.google.com/store")){
						view.stopLoading();
						callExternalWebPage(url);
					}

					// The spinner is requested only when it is not already up, so several pages
					// starting in a row share one dialog; any showDialog failure is logged and
					// ignored.
					if (!loadingDialog.isShowing()) {
						try{
							showDialog(0); 
						}catch (Exception e) {
							OIB.showLog(TAG, "Exception::"+e);
						}
					}

				}

				@Override
				public boolean shouldOverrideUrlLoading ( WebView view, String url ) {

					// Returning false keeps every URL inside this WebView; the multiple-login URL
					// is also stopped so that the dialog handles it instead.
					if(url.indexOf("multiplelogin.json") != -1){
						view.stopLoading();
					}

					return false;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {

					OIB.showFilteredLog(TAG, "failingUrl:: "+failingUrl);
					// Connectivity decides the message. Offline, any failing load shows the
					// bundled failure page with a Retry dialog. Online, only a failure of the
					// versioned home page does; other failures are just stopped.
					view.stopLoading();
					if(!Utils.isNetworkAvailable(OIBLoginActivity.this)){
						wv.setVisibility(View.INVISIBLE);
						wv.loadUrl("file:///android_asset/login_failed.html");
						showMessageUrl("","You are not connected to the internet. Please try again.",1);
					}else{
						OIB.showFilteredLog(TAG, "inside error ----------");
						if(failingUrl.equalsIgnoreCase("https://www.oneinbox.gov.sg/oibmobile/index.jsp?buildVersion=2.3&OS=AT")){


							wv.setVisibility(View.INVISIBLE);
							wv.loadUrl("file:///android_asset/login_failed.html");
							OIB.showFilteredLog(TAG, "Inside OnReceive Error Message");
							showMessageUrl("","Unable to connect to the server. Please try again later.",1);

						}
					}

				}

				/*Reject pages whose certificate fails verification*/
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					handler.cancel();
				};


			});

			wv.setWebChromeClient(new WebChromeClient(){

				@Override
				public boolean onJsAlert(WebView view, String url, String message,
						JsResult result) {
					OIB.showFilteredLog(TAG, "JsAlert url::"+url);
					OIB.showFilteredLog(TAG, "JsAlert message::"+message);

					AlertDialog.Builder builder = new AlertDialog.Builder(OIBLoginActivity.this);
					builder.setTitle("");
					builder.setMessage(message)
					.setCancelable(false)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();

					// Page alerts are shown as native dialogs. Cancelling the JsResult and
					// returning true tells the WebView the alert was handled, so the script
					// continues without waiting for the dialog's OK.
					result.cancel();
					return true;
				};
			});

			// Loading starts only after both clients are attached, so the first page start already
			// passes through the handlers above.
			wv.loadUrl("https://www.oneinbox.gov.sg/oibmobile/index.jsp?buildVersion=2.3&OS=AT");
			wv.getSettings().setUserAgentString("android tablet");
			OIB.showFilteredLog(TAG, "Agent::"+wv.getSettings().getUserAgentString());
		}else{
			showMessageUrl("", "You are not connected to the internet. Please try again.", 1);
		}
	}


	/**
	 * Session details must be saved before the new-user flow starts because later activities read
	 * them from shared preferences. This activity then finishes so Back does not return to it.
	 */
	public void handleNewUserEntry(){

		//Save session details in Sharred preferences to access across multiple activities
		saveSessionDetails();

		Intent loginIntent = new Intent(OIBLoginActivity.this,OIBActivityNewUserFlow.class);
		startActivity(loginIntent);
		finish();

	}

	/*
	 * Method is used for Displaying Multiple Login Screen after successful login 
	 */

	protected void multiLoginCofirmation(){
		// Builds a non-cancelable two-button dialog from a custom layout. Each button dismisses it
		// and sends the page to the multiple-login endpoint with the user's decision, and the
		// server chooses the next page.
		AlertDialog.Builder builder = new AlertDialog.Builder(OIBLoginActivity.this);
		builder.setTitle("Warning");
		LayoutInflater inflater = LayoutInflater.from(OIBLoginActivity.this);
		View dialogView = inflater.inflate(R.layout.custom_dialog,null);
		TextView txtView = (TextView)dialogView.findViewById(R.id.txtMessage);
		Button btnPositive = (Button)dialogView.findViewById(R.id.btnPositive);
		Button btnNegative = (Button)dialogView.findViewById(R.id.btnNegative);

		txtView.setText("You already have one active login session.");
		btnPositive.setText("Abort Login");
		btnNegative.setText("End Previous");
		builder.setView(dialogView).setCancelable(false);

		final AlertDialog alertDialog = builder.create();

		btnPositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				alertDialog.dismiss();
				// The navigation is done by an injected script that sets document.location, so it
				// runs in the context of the current page, and the resulting pages go through the
				// same onPageStarted checks.
				wv.loadUrl("javascript:(function() { document.location = 'https://www.oneinbox.gov.sg/oibmobile/multiplelogin.do?userDecision=abortCurrentLogin';})()");
			}
		});

		btnNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				alertDialog.dismiss();
				wv.getSettings().setUserAgentString("android tablet");
				OIB.showFilteredLog(TAG, "Current Jsession::"+jsession);
				wv.loadUrl("javascript:(function() { document.location = 'https://www.oneinbox.gov.sg/oibmobile/multiplelogin.do?userDecision=endPreviousSession';})()");
				wv.getSettings().setUserAgentString("android tablet");

			}
		});

		alertDialog.show();

	}


	/**
	 * Extract and store JSESSIONID detail of an user.
	 * @param data  String parameter to capture jsession
	 * <PRE>
	 * 
	 * </PRE>
	 */
	public void captureJsession(String data){
		// Accepts one call per multiple-login page: the flag is cleared before parsing, so
		// repeated or unrequested script calls are ignored.
		if(!awaitingJsession){
			return;
		}
		awaitingJsession = false;
		storeJsession(data);
	}

	private void storeJsession(String data){
		OIB.showFilteredLog(TAG, "captureJsession called");
		OIB.showFilteredLog(TAG, "data::"+data);
		try{
			// Takes the text after JSESSIONID= up to the next semicolon; for example, a=1;
			// JSESSIONID=XYZ; b=2 yields XYZ. If the name is absent, indexOf returns -1 and
			// substring throws; a null cookie string throws as well. Both are caught and leave
			// jsession unchanged.
			jsession = data.substring(data.indexOf("JSESSIONID=")).split(";")[0].split("=")[1];
			OIB.showFilteredLog(TAG, "New jsession::"+jsession);
			// The hand-off happens only after a successful parse, and the flag is cleared so that
			// later cookie captures do not start the new-user flow again.
			if(isNewUser){
				OIB.showFilteredLog(TAG, "New UserDtected");
				handleNewUserEntry();
				isNewUser = false;
			}
		}catch(Exception e){
			OIB.showLog(TAG, "Exception::"+e);
		}
	}
	/**
	 * Extract and store login respose detail of an user.
	 * @param data  String parameter of json data
	 * <PRE>
	 * 
	 * </PRE>
	 */
	public void processLoginResponse(String data){
		// Same one-shot gate as captureJsession: only the call requested by the success page is
		// processed.
		if(!awaitingLoginResponse){
			return;
		}
		awaitingLoginResponse = false;
		lockOrientation();
		try {

			OIB.showFilteredLog(TAG, "success.json "+data);
			JSONObject job = new JSONObject(data);
			OIB.showFilteredLog(TAG, "Cookie JSON"+data.toString());
			OIB.showFilteredLog(TAG, "Cookie JSON: "+data.toString());
			// resultCode 0 supplies the session ID, the display name with HTML entities decoded,
			// and the whole profile as a string. resultCode 1 supplies only the session ID. A
			// JSONException from bad text or a missing key is logged and execution continues
			// below.
			if(job.getInt("resultCode") == 0){
				sessionId = job.getJSONObject("profile").getString("sessionId");
				profileName = Html.fromHtml(job.getJSONObject("profile").getString("name")).toString();

				OIB.showFilteredLog(TAG, "profileName::::::::::::::"+job.getJSONObject("profile").getString("name"));
				strProfileObj = job.getJSONObject("profile").toString();
				OIB.showFilteredLog(TAG, "profile jObj::"+strProfileObj);
			}else if(job.getInt("resultCode") == 1){
				sessionId = job.getJSONObject("profile").getString("sessionId");
			}

		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::"+e);

		}
		// sessionId starts null and is set only above, so a failed parse keeps the user on this
		// screen unless an earlier call had already set it.
		if(sessionId != null)
		{
			//Save session details in Sharred preferences to access across multiple activities
			OIB.showFilteredLog(TAG, "Capt jsession::"+jsession);

			saveSessionDetails();

			Intent loginIntent = new Intent(OIBLoginActivity.this,OIBActivityCorrespondence.class);
			// Every key is put with a null value, and JSONObject.put with null removes the
			// mapping, so the extra passed on is the empty object string {}.
			JSONObject reqObj = new JSONObject();
			try
			{
				reqObj.put("filterName", null);
				reqObj.put("filterCategory", null);
				reqObj.put("startIndex", null);
				reqObj.put("endIndex", null);
				reqObj.put("startDateRange", null);
				reqObj.put("endDateRange", null);
				reqObj.put("searchString" , null);
			}
			catch(JSONException e){
				OIB.showLog(TAG, "Exception::"+e);
			}
			loginIntent.putExtra("strfilterJSONObj", reqObj.toString());

			startActivity(loginIntent);
			finish();
		}
	}

	public void saveSessionDetails(){
		// The correspondence and new-user screens read these values back from shared preferences.
		// The second call runs on every save, for new and returning users alike.
		SharedPrefUtils.setSessionDetails(OIBLoginActivity.this, sessionId, jsession, profileName,strProfileObj);
		SharedPrefUtils.removePreferenceEditRuleDetails(OIBLoginActivity.this);
	}

	/**
	 * Dialog box is used for displaying messages raised by the application.
	 * Dismissing the dialog reloads the home page.
	 * <PRE>
	 * @param title  String parameter to set title of a message
	 * @param message String parameter to set message to display
	 * @param purpose int parameter for setting purpose of dialog 
	 * # purpose 0 - Dialog with an "OK" button
	 * # other values - Dialog with a "Retry" button
	 * </PRE>
	 */
	protected void showMessageUrl(String title,String message,int purpose) {
		AlertDialog.Builder builder = new AlertDialog.Builder(OIBLoginActivity.this);
		builder.setTitle(title);
		builder.setCancelable(true);
		// Both branches build the same non-cancelable dialog whose single button calls
		// loadOnInBoxHome; purpose only chooses the label, and setCancelable(false) replaces the
		// true set above.
		if(purpose == 0){
			builder.setMessage(message)
			.setCancelable(false)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					loadOnInBoxHome();
				}
			}).create().show();
		}else{
			builder.setMessage(message)
			.setCancelable(false)
			.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					loadOnInBoxHome();
				}
			}).create().show();
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		try{
			// Temporary files in the data directory are trimmed once more on teardown; any failure
			// is logged so that destruction still completes.
			Utils.trimCache(oib_file_save_path);
		}
		catch(Exception e){
			OIB.showLog(TAG, "Exception::"+e);
		}
	}
}

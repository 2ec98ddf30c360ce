/*
 * Test screen that wires thirty buttons to calls on the OIBClients API and writes each answer as
 * text into a single status view. onCreate reads the jsession string from the launching intent,
 * seeds a one-key sessionId object and routes every button click to onClick. For most buttons
 * onClick builds a request JSONObject from fixed test values and starts a fresh AsyncTask. Every
 * task shows a progress dialog through the shared dig field before it runs, and most make one
 * OIBClients call on the background thread and then show the answer. The two correspondence list
 * tasks also store their array in correspondenceList, which the View, Forward and Flag buttons
 * read to build their requests, so one of those lists must load first.
 */
package com.weldenia.govt.oib.iobtablet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oibtablet.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OIBApiTestActivity extends Activity implements View.OnClickListener,
		OIBConstants {
	/**
	 * One field per button of the layout; onCreate binds each to its view id and registers the
	 * activity as its listener, so every click ends in onClick.
	 */
	Button btnLogin, btnLogout, btnViewProfile, btnNavigation, btnCorresList,
			btnBcast, btnViewCorrespondence, btnForwordCorrespondece,
			btnFlagCorrespondence, btnMoveCorrespondence, btnInboxFilter,
			btnFlaggedFilter, btnDueSoonFilter, btnSenderFilter,
			btnFolderFilter, btnSearchFilter, btnDateFilter,
			btnLoadSubscription, btnUpdateSubcription,
			btnLoadAleartAndAutoForword, btnUpdateAleartAndAutoForword,
			btnLoadFolder, btnCreateFolder, btnRenameFolder, btnDeleteFolder,
			btnLoadRules, btnSingleRule, btnCreateRule, btnUpdateRule,
			btnDeleteRule;
	/**
	 * Result pane: onClick writes the action's label here, and the matching task's onPostExecute
	 * later replaces it with the answer text.
	 */
	TextView status;
	/**
	 * Log tag for the two-argument OIB.showLog calls made by the activity and its tasks.
	 */
	private static String TAG = "OIBApiTestActivity";
	/**
	 * The progress dialog shown most recently. Every task's onPreExecute stores its new dialog
	 * here, and its onPostExecute dismisses whatever the field holds at that moment, so no task
	 * keeps a dialog of its own.
	 */
	ProgressDialog dig;
	/**
	 * A JSON object with the single key sessionId, created in onCreate. Most requests copy that
	 * key's value into a new object, while Logout, NavigationList, ViewProfile, CorresList and
	 * Bcast pass this object itself to their task.
	 */
	JSONObject sessionId;
	/**
	 * Session string from the launching intent's extras; every task that reaches OIBClients passes
	 * it as the first argument, next to the request object.
	 */
	String jsession;
	/**
	 * Empty until CorrespondenceListTask or InboxCorrespondenceListTask finishes. The View,
	 * Forward and Flag buttons read its first element.
	 */
	JSONArray correspondenceList = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Lifecycle setup; setContentView must run before the findViewById calls below, which look
		// up views in that layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apitest_layout);

		// The literal always parses, so the catch only satisfies the checked JSONException of the
		// constructor. The launching intent must carry extras: getExtras() returns null otherwise,
		// and the resulting NullPointerException is not caught here. With extras but no jsession
		// key, getString returns null and jsession stays null.
		try {
			sessionId = new JSONObject("{\"sessionId\":\"\"}");
			jsession = getIntent().getExtras().getString("jsession");
		} catch (JSONException e1) {
			OIB.showLog(TAG, "Exception::" + e1);
		}
		// Each id must exist in apitest_layout; findViewById returns null for a missing one and
		// the setOnClickListener call below would then throw.
		status = (TextView) findViewById(R.id.txtResult);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnViewProfile = (Button) findViewById(R.id.btnViewProfile);
		btnNavigation = (Button) findViewById(R.id.btnNavigationList);
		btnCorresList = (Button) findViewById(R.id.btnCorresList);
		btnBcast = (Button) findViewById(R.id.btnBcast);
		btnViewCorrespondence = (Button) findViewById(R.id.btnViewCorrespondence);
		btnForwordCorrespondece = (Button) findViewById(R.id.btnForwordCorrespondence);
		btnFlagCorrespondence = (Button) findViewById(R.id.btnFlagCorrespondence);
		btnMoveCorrespondence = (Button) findViewById(R.id.btnMoveCorrespondence);
		btnInboxFilter = (Button) findViewById(R.id.btnInboxFilter);
		btnFlaggedFilter = (Button) findViewById(R.id.btnFlaggedFilter);
		btnDueSoonFilter = (Button) findViewById(R.id.btnDueSoonFilter);
		btnSenderFilter = (Button) findViewById(R.id.btnSenderFilter);
		btnFolderFilter = (Button) findViewById(R.id.btnFolderFilter);
		btnSearchFilter = (Button) findViewById(R.id.btnSearchFilter);
		btnDateFilter = (Button) findViewById(R.id.btnDateFilter);
		btnLoadSubscription = (Button) findViewById(R.id.btnLoadSubscription);
		btnUpdateSubcription = (Button) findViewById(R.id.btnUpdateSubcription);
		btnLoadAleartAndAutoForword = (Button) findViewById(R.id.btnLoadAleartAndAutoForword);
		btnUpdateAleartAndAutoForword = (Button) findViewById(R.id.btnUpdateAleartAndAutoForword);
		btnLoadFolder = (Button) findViewById(R.id.btnLoadFolder);
		btnCreateFolder = (Button) findViewById(R.id.btnCreateFolder);
		btnRenameFolder = (Button) findViewById(R.id.btnRenameFolder);
		btnDeleteFolder = (Button) findViewById(R.id.btnDeleteFolder);
		btnLoadRules = (Button) findViewById(R.id.btnLoadRules);
		btnSingleRule=(Button)findViewById(R.id.btnSingleRule);
		btnCreateRule = (Button) findViewById(R.id.btnCreateRule);
		btnUpdateRule = (Button) findViewById(R.id.btnUpdateRule);
		btnDeleteRule = (Button) findViewById(R.id.btnDeleteRule);

		// The activity is the only listener for all thirty buttons, and onClick tells them apart
		// by view id.
		btnLogin.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		btnViewProfile.setOnClickListener(this);
		btnNavigation.setOnClickListener(this);
		btnCorresList.setOnClickListener(this);
		btnBcast.setOnClickListener(this);
		btnViewCorrespondence.setOnClickListener(this);
		btnForwordCorrespondece.setOnClickListener(this);
		btnFlagCorrespondence.setOnClickListener(this);
		btnMoveCorrespondence.setOnClickListener(this);
		btnInboxFilter.setOnClickListener(this);
		btnFlaggedFilter.setOnClickListener(this);
		btnDueSoonFilter.setOnClickListener(this);
		btnSenderFilter.setOnClickListener(this);
		btnFolderFilter.setOnClickListener(this);
		btnSearchFilter.setOnClickListener(this);
		btnDateFilter.setOnClickListener(this);
		btnLoadSubscription.setOnClickListener(this);
		btnUpdateSubcription.setOnClickListener(this);
		btnLoadAleartAndAutoForword.setOnClickListener(this);
		btnUpdateAleartAndAutoForword.setOnClickListener(this);
		btnLoadFolder.setOnClickListener(this);
		btnCreateFolder.setOnClickListener(this);
		btnRenameFolder.setOnClickListener(this);
		btnDeleteFolder.setOnClickListener(this);
		btnLoadRules.setOnClickListener(this);
		btnSingleRule.setOnClickListener(this);
		btnCreateRule.setOnClickListener(this);
		btnUpdateRule.setOnClickListener(this);
		btnDeleteRule.setOnClickListener(this);

		// The first status text is the session object's JSON form, before any task has run.
		status.setText(sessionId.toString());
	}

	/**
	 * Each case first writes a label into status, then for most buttons builds a request and
	 * starts a new task. A new instance is needed on every click because an AsyncTask can be
	 * executed only once. onPostExecute runs on this same UI thread, so no task result can reach
	 * status before onClick returns; a label set after execute therefore stays visible until the
	 * answer arrives.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Login only changes the label; no task is started.
		case R.id.btnLogin:
			status.setText("Login");
			break;
		case R.id.btnLogout:
			status.setText("Logout");
			// LogoutTask closes this activity when it finishes, whatever result the client
			// returns.
			new LogoutTask().execute(sessionId);
			break;
		case R.id.btnNavigationList:
			status.setText("NavigationList");
			new NavigationListTask().execute(sessionId);
			break;
		case R.id.btnViewProfile:
			status.setText("ViewProfile");
			new ViewProfileTask().execute(sessionId);
			break;
		case R.id.btnCorresList:
			status.setText("CorrespondenceList");
			// InboxCorrespondenceListTask does not read the object passed here; it loads the inbox
			// from jsession and refills correspondenceList.
			new InboxCorrespondenceListTask().execute(sessionId);
			break;
		case R.id.btnBcast:
			status.setText("Bcast");
			// BcastTask does not read the passed object either and builds its own request on the
			// background thread.
			new BcastTask().execute(sessionId);
			break;
		case R.id.btnViewCorrespondence:
			status.setText("View");
			// reqObj is declared in this case and reused by the later ones, because the whole
			// switch body is one scope; each later case assigns a new object before use.
			JSONObject reqObj = new JSONObject();
			try {
				// correspondenceList is filled only when a correspondence list task finishes. One
				// must have completed with at least one entry before this; index 0 supplies the
				// msgId. Without one, reading it throws JSONException.
				reqObj.put("msgId", correspondenceList.getJSONObject(0).get(
						"msgId"));
				// Copies only the value of the sessionId key, not the whole session object.
				reqObj.put("sessionId", sessionId.get("sessionId"));
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			// Started after the catch, so if reading msgId throws, neither key has been put and
			// the task runs with an empty request object.
			new ViewCorrespondenceTask().execute(reqObj);
			break;
		case R.id.btnForwordCorrespondence:
			status.setText("Forword");
			// Same msgId source as View; emailId is a fixed test recipient, and the request is
			// logged before it is sent.
			reqObj = new JSONObject();
			try {
				reqObj.put("msgId", correspondenceList.getJSONObject(0).get(
						"msgId"));
				reqObj.put("emailId", "recipient@mail.example");
				reqObj.put("sessionId", sessionId.get("sessionId"));
				OIB.showLog(reqObj.toString());
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}

			// Like View, this starts even when building the request threw, in which case reqObj is
			// still empty.
			new FwdLetterTask().execute(reqObj);
			break;
		case R.id.btnFlagCorrespondence:
			status.setText("Flag");
			reqObj = new JSONObject();
			try {
				reqObj.put("msgId", correspondenceList.getJSONObject(0).get(
						"msgId"));
				// flag is sent as the string "true", not as a JSON boolean.
				reqObj.put("flag", "true");
				reqObj.put("sessionId", sessionId.get("sessionId"));
				OIB.showLog("REQUEST:" + reqObj.toString());
				// Unlike View and Forward, this task starts inside the try, so a failed msgId read
				// sends no request at all.
				new FlagLetterTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			break;
		case R.id.btnMoveCorrespondence:
			status.setText("Move");
			reqObj = new JSONObject();
			try {
				// msgId is a Java string that holds JSON array text; put stores it as a plain
				// string value, so its quotes come out escaped in the request's JSON.
				reqObj.put("msgId", "[\"M201206251652548899452\"]");
				// On Android, JSONObject.put with a null value removes the key instead of storing
				// JSON null, so srcFolderId is absent from the request. The filter and folder
				// cases below use the same effect.
				reqObj.put("srcFolderId", null);
				reqObj.put("destFolderId", "2795");
				reqObj.put("sessionId", sessionId.get("sessionId"));
				new MoveLetterTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			break;
		case R.id.btnInboxFilter:
			status.setText("Inbox Filter");
			reqObj = new JSONObject();
			try {
				// Of the eight keys put here, every null put removes its key, so the inbox request
				// carries only sessionId and endIndex. startIndex is null here, where the other
				// filters send 0.
				reqObj.put("sessionId", sessionId.get("sessionId"));
				reqObj.put("filterName", null);
				reqObj.put("filterCategory", null);
				reqObj.put("startIndex", null);
				reqObj.put("endIndex", "5");
				reqObj.put("startDateRange", null);
				reqObj.put("endDateRange", null);
				reqObj.put("searchString", null);
				new CorrespondenceListTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			break;
		case R.id.btnFlaggedFilter:
			status.setText("Flagged Filter");
			reqObj = new JSONObject();
			try {
				reqObj.put("sessionId", sessionId.get("sessionId"));
				reqObj.put("filterName", "Flagged");
				reqObj.put("filterCategory", "MY LETTERS");
				// startIndex goes as the number 0 while endIndex goes as the string "5"; the list
				// task passes both through unchanged.
				reqObj.put("startIndex", 0);
				reqObj.put("endIndex", "5");
				reqObj.put("startDateRange", null);
				reqObj.put("endDateRange", null);
				reqObj.put("searchString", null);
				new CorrespondenceListTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			break;
		case R.id.btnDueSoonFilter:
			status.setText("Due Soon Filter");
			reqObj = new JSONObject();
			try {
				reqObj.put("sessionId", sessionId.get("sessionId"));
				reqObj.put("filterName", "Due Soon");
				reqObj.put("filterCategory", "MY LETTERS");
				reqObj.put("startIndex", 0);
				reqObj.put("endIndex", "5");
				reqObj.put("startDateRange", null);
				reqObj.put("endDateRange", null);
				reqObj.put("searchString", null);
				new CorrespondenceListTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			break;
		case R.id.btnSenderFilter:
			status.setText("Sender Filter");
			reqObj = new JSONObject();
			try {
				reqObj.put("sessionId", sessionId.get("sessionId"));
				// Differs from the Flagged request only in filterName and filterCategory; the
				// three null keys drop out, leaving five keys.
				reqObj.put("filterName", "OIB");
				reqObj.put("filterCategory", "SENDERS");
				reqObj.put("startIndex", 0);
				reqObj.put("endIndex", "5");
				reqObj.put("startDateRange", null);
				reqObj.put("endDateRange", null);
				reqObj.put("searchString", null);
				new CorrespondenceListTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			break;
		case R.id.btnFolderFilter:
			status.setText("Folder Filter");
			reqObj = new JSONObject();
			try {
				reqObj.put("sessionId", sessionId.get("sessionId"));
				// filterName carries a folder id string for the FOLDER category rather than a
				// filter label.
				reqObj.put("filterName", "2795");
				reqObj.put("filterCategory", "FOLDER");
				reqObj.put("startIndex", 0);
				reqObj.put("endIndex", "5");
				reqObj.put("startDateRange", null);
				reqObj.put("endDateRange", null);
				reqObj.put("searchString", null);
				new CorrespondenceListTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			break;
		case R.id.btnSearchFilter:
			status.setText("Search Filter");
			reqObj = new JSONObject();
			try {
				reqObj.put("sessionId", sessionId.get("sessionId"));
				reqObj.put("filterName", null);
				reqObj.put("filterCategory", null);
				reqObj.put("startIndex", 0);
				reqObj.put("endIndex", "5");
				reqObj.put("startDateRange", null);
				reqObj.put("endDateRange", null);
				// Only searchString tells this request apart: the null puts remove filterName and
				// filterCategory, leaving sessionId, startIndex, endIndex and searchString.
				reqObj.put("searchString", "fgd");
				new CorrespondenceListTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			break;
		case R.id.btnDateFilter:
			status.setText("Date Filter");
			reqObj = new JSONObject();
			try {
				reqObj.put("sessionId", sessionId.get("sessionId"));
				reqObj.put("filterName", null);
				reqObj.put("filterCategory", "FOLDER");
				reqObj.put("startIndex", 0);
				reqObj.put("endIndex", "5");
				// Both range bounds are passed as preformatted strings, together with category
				// FOLDER and no filterName.
				reqObj.put("startDateRange", "Sun Dec 12 00:00:00 SGT 2010");
				reqObj.put("endDateRange", "Tue Jun 20 00:00:00 SGT 2012");
				reqObj.put("searchString", null);
				new CorrespondenceListTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			break;
		case R.id.btnLoadSubscription:
			// This first label is overwritten a few statements later, once the task has been
			// started.
			status.setText("Flag");
			reqObj = new JSONObject();
			try {
				reqObj.put("sessionId", sessionId.get("sessionId"));
				new SubscriptionListTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}

			// Set after execute has returned; the result is delivered later on this thread, so
			// this label, not "Flag", is the one seen until SubscriptionListTask shows its answer.
			status.setText("Load Subscription");

			break;
		case R.id.btnUpdateSubcription:
			status.setText("Update Subcription");
			reqObj = new JSONObject();
			try {
				reqObj.put("sessionId", sessionId.get("sessionId"));
				// Sends only sessionId; the update task parses the answer into a JSON object
				// before showing it.
				new SubscriptionUpdateTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}

			// The same label again; the task's result replaces it when the task completes.
			status.setText("Update Subcription");

			break;
		case R.id.btnLoadAleartAndAutoForword:
			status.setText("Load Aleart And Auto-Forword");
			reqObj = new JSONObject();
			try {
				reqObj.put("sessionId", sessionId.get("sessionId"));
				// The alert list request also carries nothing but sessionId.
				new AlertListTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			break;
		case R.id.btnUpdateAleartAndAutoForword:
			status.setText("Update Aleart And Auto-Forword");
			reqObj = new JSONObject();
			try {
				reqObj.put("sessionId", sessionId.get("sessionId"));
				new AlertUpdateTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}

			// The same label again; the task's result replaces it when the task completes.
			status.setText("Update Aleart And Auto-Forword");

			break;
		case R.id.btnLoadFolder:
			status.setText("Load Folder");
			reqObj = new JSONObject();
			try {
				reqObj.put("sessionId", sessionId.get("sessionId"));
				new FolderListTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			break;
		case R.id.btnCreateFolder:
			status.setText("Create Folder");
			reqObj = new JSONObject();
			try {
				reqObj.put("sessionId", sessionId.get("sessionId"));
				// The null puts drop folderId, subFolderId and subFolderName, so the create
				// request is sessionId plus folderName.
				reqObj.put("folderId", null);
				reqObj.put("folderName", "Test Folder");
				reqObj.put("subFolderId", null);
				reqObj.put("subFolderName", null);
				new FolderCreateTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			
			break;
		case R.id.btnRenameFolder:
			// This case sets no label, so status keeps its previous text until FolderRenameTask
			// shows its answer.
			reqObj = new JSONObject();
			try {
				reqObj.put("sessionId", sessionId.get("sessionId"));
				// The rename request keeps sessionId, folderId and folderName; both subFolder keys
				// are removed by their null puts.
				reqObj.put("folderId", "2800");
				reqObj.put("folderName", "Renamed Folder");
				reqObj.put("subFolderId", null);
				reqObj.put("subFolderName", null);
				new FolderRenameTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			
			break;
		case R.id.btnDeleteFolder:
			status.setText("Delete Folder");
			reqObj = new JSONObject();
			try {
				reqObj.put("sessionId", sessionId.get("sessionId"));
				// Only sessionId and folderId remain after the null puts; the id is the same one
				// the rename case targets.
				reqObj.put("folderId", "2800");
				reqObj.put("folderName", null);
				reqObj.put("subFolderId", null);
				reqObj.put("subFolderName", null);
				new FolderDeleteTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			break;
		case R.id.btnLoadRules:
			status.setText("Load Rules");
			reqObj = new JSONObject();
			try {
				reqObj.put("sessionId", sessionId.get("sessionId"));
				new RuleListTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			break;
		case R.id.btnSingleRule:
			status.setText("Single Rules");
			reqObj = new JSONObject();
			try {
				reqObj.put("sessionId", sessionId.get("sessionId"));
				// ruleId is a fixed test id; RuleTask shows the parsed answer object.
				reqObj.put("ruleId", "1420");
				new RuleTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			break;
		case R.id.btnCreateRule:
			status.setText("Create Rule:");
			reqObj = new JSONObject();
			try {
				reqObj.put("sessionId", sessionId.get("sessionId"));
				// Sends only sessionId to createRule.
				new RuleCreateTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}

			break;
		case R.id.btnUpdateRule:
			status.setText("Update Rule");
			reqObj = new JSONObject();
			try {
				reqObj.put("sessionId", sessionId.get("sessionId"));
				// The update request adds ruleId, but it goes through RuleCreateTask, so it
				// reaches OIBClients.createRule like the Create Rule case.
				reqObj.put("ruleId", "1418");
				new RuleCreateTask().execute(reqObj);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			break;
		case R.id.btnDeleteRule:
			// Delete Rule only changes the label; no request is sent.
			status.setText("Delete Rule");
			break;
		default:
			break;
		}
	}

	/**
	 * Parses a client answer as a JSON object; null (logged) when it is not one.
	 */
	private static JSONObject parse(String answer) {
		try {
			return new JSONObject(answer);
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
			// Callers get null instead of an exception; the parse error only shows up in the log.
			return null;
		}
	}

	/**
	 * Logs out in the background and then closes the screen.
	 */
	private class LogoutTask extends AsyncTask<JSONObject, Void, Boolean> {
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			// Boxes the client's boolean answer as the task result.
			return new Boolean(OIBClients.logout(jsession, params[0]));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The show arguments make the spinner indeterminate and not cancelable, so the back
			// key cannot close it and only onPostExecute removes it. Every task below uses the
			// same pattern.
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Logging out.", true, false);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(String.valueOf(result));
			// finish runs after any result, true or false, so the screen always closes once the
			// task completes.
			finish();
		}
	}

	private class NavigationListTask extends
			AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// parse runs on the background thread, so only the finished object crosses to
			// onPostExecute on the UI thread.
			return parse(OIBClients.getUserNavigationList(jsession, params[0]));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading navigation list.", true, false);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());

		}
	}

	private class ViewProfileTask extends
			AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Same pattern as NavigationListTask: the profile answer is parsed off the UI thread
			// and shown as JSON text.
			return parse(OIBClients.viewProfile(jsession, params[0]));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading profile...", true, false);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	/**
	 * Shared by all seven filter buttons; each sends its own filter request and gets the answer
	 * back as text.
	 */
	private class CorrespondenceListTask extends
			AsyncTask<JSONObject, Void, String> {
		@Override
		protected String doInBackground(JSONObject... params) {
			// The answer is turned into its string form here and parsed back into an array in
			// onPostExecute.
			return OIBClients.getCorrespondenceList(jsession, params[0])
					.toString();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading correspondences...", true, false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dig.dismiss();
			try {
				// On success the new array replaces correspondenceList, so View, Forward and Flag
				// then use its first entry. If the text is not a JSON array, the exception is
				// logged and the previous list stays in place.
				correspondenceList = new JSONArray(result);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			// The raw text is shown whether or not it parsed as an array.
			status.setText(result.toString());
		}
	}

	private class InboxCorrespondenceListTask extends
			AsyncTask<JSONObject, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(JSONObject... params) {
			// Only jsession is passed to the client; the parameter that onClick supplied is not
			// read.
			return OIBClients.getInboxCorrespondences(jsession);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading correspondences...", true, false);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			dig.dismiss();
			try {
				// Rebuilding from the string gives correspondenceList an array of its own,
				// separate from the instance the client returned.
				correspondenceList = new JSONArray(result.toString());
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			status.setText(result.toString());
		}
	}

	private class ViewCorrespondenceTask extends
			AsyncTask<JSONObject, Void, Boolean> {
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			// The result is true only when the client answers exactly the string "0"; any other
			// answer, including null, gives false. The activity instance is passed as the third
			// argument.
			return "0".equals(OIBClients.viewCorrespondence(jsession, params[0], OIBApiTestActivity.this));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading correspondence...", true, false);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	private class MoveLetterTask extends AsyncTask<JSONObject, Void, String> {
		@Override
		protected String doInBackground(JSONObject... params) {
			// The client's string answer is shown unchanged, with no parsing.
			return OIBClients.moveCorrespondence(jsession, params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	private class BcastTask extends AsyncTask<JSONObject, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(JSONObject... params) {
			// The request is built on the background thread; sessionId here is a literal, not
			// copied from the activity's sessionId field, and beforeLogin goes as the number 0.
			JSONObject reqObj=new JSONObject();
			try {
				reqObj.put("sessionId", "");
				reqObj.put("beforeLogin",0);
			} catch (JSONException e) {
				OIB.showLog(TAG, "Exception::" + e);
			}
			// Only the broadcastMessages array is kept; optJSONArray returns null when that key is
			// missing or does not hold an array.
			return parse(OIBClients.getBroadcastMessages(jsession, reqObj))
					.optJSONArray("broadcastMessages");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading broadcast messages...", true, false);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	private class FwdLetterTask extends AsyncTask<JSONObject, Void, String> {
		@Override
		protected String doInBackground(JSONObject... params) {
			// The answer is logged on the background thread before it is handed to onPostExecute.
			String res = OIBClients.forwordCorrespondence(jsession, params[0]);
			OIB.showLog(res);
			return res;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	private class FlagLetterTask extends AsyncTask<JSONObject, Void, String> {
		@Override
		protected String doInBackground(JSONObject... params) {
			// Sends the flag request; onPostExecute shows the string answer as it is.
			return OIBClients.setFlagCorrespondence(jsession, params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	private class InboxCorresListTask extends
			AsyncTask<JSONObject, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(JSONObject... arg0) {
			// Returns null without any client call; onPostExecute only dismisses the dialog and
			// leaves status unchanged.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			dig.dismiss();
		}
	}

	private class FlaggedCorresListTask extends
			AsyncTask<JSONObject, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(JSONObject... arg0) {
			// Same shape as InboxCorresListTask: no client call, a null result, and the dialog
			// dismissed with no status change.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			dig.dismiss();
		}
	}

	private class DueSoonCorresListTask extends
			AsyncTask<JSONObject, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(JSONObject... arg0) {
			// Also returns null without a request; only the dialog appears and disappears.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			dig.dismiss();
		}
	}

	private class SenderCorresListTask extends
			AsyncTask<JSONObject, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(JSONObject... arg0) {
			// No client call here either; the result stays null and status is left as it was.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			dig.dismiss();
		}
	}

	private class FolderCorresListTask extends
			AsyncTask<JSONObject, Void, String> {
		@Override
		protected String doInBackground(JSONObject... params) {
			// Same call and display as FolderListTask: getFolderList's answer is turned into a
			// string and shown.
			return OIBClients.getFolderList(jsession, params[0]).toString();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	private class SearchCorresListTask extends
			AsyncTask<JSONObject, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(JSONObject... arg0) {
			// Returns null with no request; onPostExecute only removes the dialog.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			dig.dismiss();
		}
	}

	private class DateFilterCorresListTask extends
			AsyncTask<JSONObject, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(JSONObject... arg0) {
			// Returns null with no request, like the other list tasks that make no client call.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			dig.dismiss();
		}
	}

	private class ReadLetterTask extends AsyncTask<JSONObject, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(JSONObject... arg0) {
			// No client call; the dialog is shown and then dismissed with nothing written to
			// status.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading...", true, false);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			dig.dismiss();
		}
	}

	private class AlertListTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Loads the alert and auto-forward settings and shows the parsed object as JSON text.
			return parse(OIBClients.getAlertAndAutofwdList(jsession, params[0]));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	private class AlertUpdateTask extends
			AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Sends the alert update request carrying only sessionId and shows the parsed answer.
			return parse(OIBClients.updateAlertAndForwarding(jsession, params[0]));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	private class SubscriptionListTask extends
			AsyncTask<JSONObject, Void, String> {
		@Override
		protected String doInBackground(JSONObject... params) {
			// Keeps the answer as a string, unlike SubscriptionUpdateTask, which parses its answer
			// into a JSON object.
			return OIBClients.getSubscriptionList(jsession, params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	private class SubscriptionUpdateTask extends
			AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// The answer is parsed on the background thread, and onPostExecute shows the object's
			// JSON text.
			return parse(OIBClients.updateSubscriptionList(jsession, params[0]));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	private class FolderListTask extends AsyncTask<JSONObject, Void, String> {
		@Override
		protected String doInBackground(JSONObject... params) {
			// Used by Load Folder; the answer is turned into a string on the background thread and
			// shown as it is.
			return OIBClients.getFolderList(jsession, params[0]).toString();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	private class FolderCreateTask extends AsyncTask<JSONObject, Void, String> {
		@Override
		protected String doInBackground(JSONObject... params) {
			// Sends the create request with sessionId and folderName and shows the client's string
			// answer.
			return OIBClients.createFolder(jsession, params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	private class FolderRenameTask extends AsyncTask<JSONObject, Void, String> {
		@Override
		protected String doInBackground(JSONObject... params) {
			// Sends sessionId, folderId and folderName and shows the string answer unchanged.
			return OIBClients.renameFolder(jsession, params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	private class FolderDeleteTask extends AsyncTask<JSONObject, Void, String> {
		@Override
		protected String doInBackground(JSONObject... params) {
			// Sends sessionId and folderId and shows the string answer unchanged.
			return OIBClients.deleteFolder(jsession, params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	private class RuleListTask extends AsyncTask<JSONObject, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(JSONObject... params) {
			// Only the rules array of the parsed answer is kept; optJSONArray yields null when
			// that key is missing or does not hold an array.
			return parse(OIBClients.getRuleList(jsession, params[0])).optJSONArray("rules");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	private class RuleTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Fetches the rule named by the request's ruleId and shows the parsed object.
			return parse(OIBClients.getRule(jsession, params[0]));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	private class RuleCreateTask extends
			AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Serves both Create Rule and Update Rule; a ruleId in the request, when present,
			// reaches createRule as it is.
			return parse(OIBClients.createRule(jsession, params[0]));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	private class RuleUpdateTask extends
			AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Makes no client call and returns null.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}

	private class RuleDeleteTask extends
			AsyncTask<JSONObject, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Like RuleUpdateTask, makes no client call and returns null.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dig = ProgressDialog.show(OIBApiTestActivity.this, "OneInbox",
					"Loading....", true, false);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dig.dismiss();
			status.setText(result.toString());
		}
	}
}

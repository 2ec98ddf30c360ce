/*
 * Each public method is a thin wrapper that names an endpoint for post. updateProfile,
 * getInboxCorrespondences and logout also parse the answer. viewCorrespondence alone passes a file
 * path, so it is the only call that can write a PDF to disk. No state is kept between calls apart
 * from that one temp.pdf file, which each PDF answer overwrites. Because results are plain
 * strings, a caller has to check for null and for a bare status number such as "500" before
 * parsing the body as JSON.
 */
package com.weldenia.govt.oib.iobtablet;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.weldenia.govt.oib.utils.OIB;

/**
 * Calls of the letters server. Each call posts its request JSON to the server root plus the
 * endpoint, with the JSESSIONID cookie, and returns the answer body; the HTTP status as text
 * ("500", "503") on a server error; null when the server cannot be reached. All calls block, so
 * they run off the UI thread.
 */
public class OIBClients {

	private static String TAG = OIBClients.class.getSimpleName();

	/** Status viewCorrespondence returns once the PDF is written. */
	private static final String PDF_SAVED = "0";

	/**
	 * Returns the server root: the "oib.server" system property when set, else BASE_URL. It ends
	 * in "/" so endpoint names are appended directly.
	 */
	public static String getServerRoot() {
		// The property is read on every call, so changing it takes effect on the next request.
		return System.getProperty("oib.server", OIBConstants.BASE_URL);
	}

	/**
	 * True exactly for a JSON object whose resultCode is 2, the server's answer for an unknown or
	 * ended session. Any other text, including text that is not JSON, gives false.
	 */
	public static boolean isSessionExpired(String body) {
		try {
			// Example: {"resultCode":2} gives true; {"resultCode":0} and a body without resultCode
			// (read as -1) give false; "500" throws in the JSONObject constructor and is caught as
			// false.
			return body != null && new JSONObject(body).optInt("resultCode", -1) == 2;
		} catch (JSONException e) {
			return false;
		}
	}

	/** The menu: letter views, senders and folders with unread counts. */
	public static String getUserNavigationList(String jsession, JSONObject request) {
		return post(OIBConstants.NAVIGATION_URL, jsession, request, null);
	}

	/** The folders with their sub-folders. */
	public static String getFolderList(String jsession, JSONObject request) {
		return post(OIBConstants.FOLDER_LIST_URL, jsession, request, null);
	}

	/** Creates a folder, or a sub-folder under folderId. */
	public static String createFolder(String jsession, JSONObject request) {
		return post(OIBConstants.FOLDER_CREATE_URL, jsession, request, null);
	}

	/** Renames a folder, or the sub-folder subFolderId. */
	public static String renameFolder(String jsession, JSONObject request) {
		return post(OIBConstants.FOLDER_RENAME_URL, jsession, request, null);
	}

	/** Deletes an empty folder or sub-folder (1000 while it holds letters). */
	public static String deleteFolder(String jsession, JSONObject request) {
		return post(OIBConstants.FOLDER_DELETE_URL, jsession, request, null);
	}

	/** One page of the letters of a filter, search or date range. */
	public static String getCorrespondenceList(String jsession, JSONObject request) {
		return post(OIBConstants.CORRES_URL, jsession, request, null);
	}

	/**
	 * Loads the inbox letters without a filter; null when the call fails or the answer has no
	 * letter list.
	 */
	public static JSONArray getInboxCorrespondences(String jsession) {
		// An empty JSONObject is sent, so the body is "{}" with no paging or filter keys.
		String body = post(OIBConstants.CORRES_URL, jsession, new JSONObject(), null);
		try {
			// optJSONArray returns null when the key is missing or not an array, so both cases
			// come back as null.
			return body == null ? null : new JSONObject(body).optJSONArray("correspondences");
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
			return null;
		}
	}

	/**
	 * Fetches the letter's PDF into oib_file_save_path/temp.pdf. Returns "0" once it is written,
	 * "2" when the session has ended, the status text on a server error (5xx), null when the
	 * server cannot be reached and "1" for any other answer.
	 */
	public static String viewCorrespondence(String jsession, JSONObject request, Context context) {
		// Passing the path is what lets post save a PDF answer; a non-PDF 200 answer comes back as
		// text and is handled below.
		String result = post(OIBConstants.INBOX_READ_URL, jsession, request,
				OIBLoginActivity.oib_file_save_path + "/temp.pdf");
		// Example: null, "0" and "503" pass straight through, while "404" or an HTML page falls
		// through to the session check and becomes "1".
		if (result == null || result.equals(PDF_SAVED) || result.startsWith("5")) {
			return result;
		}
		// A JSON answer with resultCode 2 becomes "2"; anything else, such as an error JSON,
		// becomes "1".
		return isSessionExpired(result) ? "2" : "1";
	}

	/**
	 * Same call as viewCorrespondence; the request's status "DOWNLOAD" tells the server the
	 * letter is being saved. The answer is not written: temp.pdf holds the letter on screen,
	 * which Save copies.
	 */
	public static String downloadCorrespondence(String jsession, JSONObject request, Context context) {
		return post(OIBConstants.INBOX_READ_URL, jsession, request, null);
	}

	/** Flags or unflags a letter. */
	public static String setFlagCorrespondence(String jsession, JSONObject request) {
		return post(OIBConstants.FLAG_LETTER_URL, jsession, request, null);
	}

	/** Moves the letters msgId, or all letters of srcFolderId, to destFolderId. */
	public static String moveCorrespondence(String jsession, JSONObject request) {
		return post(OIBConstants.MOVE_LETTER_URL, jsession, request, null);
	}

	/** Forwards letters by e-mail (1002 when they are too big). */
	public static String forwordCorrespondence(String jsession, JSONObject request) {
		return post(OIBConstants.FWD_LETTER_URL, jsession, request, null);
	}

	/** The messages for the notification badge. */
	public static String getBroadcastMessages(String jsession, JSONObject request) {
		return post(OIBConstants.BCAST_URL, jsession, request, null);
	}

	/** The senders and letter types with the user's subscriptions. */
	public static String getSubscriptionList(String jsession, JSONObject request) {
		return post(OIBConstants.SUB_LOAD_URL, jsession, request, null);
	}

	/** Saves changed subscriptions. */
	public static String updateSubscriptionList(String jsession, JSONObject request) {
		return post(OIBConstants.SUB_UPDATE_URL, jsession, request, null);
	}

	/** The alert and auto-forward settings. */
	public static String getAlertAndAutofwdList(String jsession, JSONObject request) {
		return post(OIBConstants.ALERT_LOAD_URL, jsession, request, null);
	}

	/** Saves changed alert and auto-forward settings. */
	public static String updateAlertAndForwarding(String jsession, JSONObject request) {
		return post(OIBConstants.ALERT_UPDATE_URL, jsession, request, null);
	}

	/** The user's rules. */
	public static String getRuleList(String jsession, JSONObject request) {
		return post(OIBConstants.RULE_LIST_URL, jsession, request, null);
	}

	/** A rule's letter types (1001 without subscriptions). */
	public static String getRule(String jsession, JSONObject request) {
		return post(OIBConstants.RULE_GET_URL, jsession, request, null);
	}

	/** Creates a rule. */
	public static String createRule(String jsession, JSONObject request) {
		return post(OIBConstants.RULE_CREATE_URL, jsession, request, null);
	}

	/** Saves a changed rule. */
	public static String updateRule(String jsession, JSONObject request) {
		return post(OIBConstants.RULE_UPDATE_URL, jsession, request, null);
	}

	/** Deletes a rule. */
	public static String deleteRule(String jsession, JSONObject request) {
		return post(OIBConstants.RULE_DELETE_URL, jsession, request, null);
	}

	/** The user's profile. */
	public static String viewProfile(String jsession, JSONObject request) {
		return post(OIBConstants.PROFILE_URL, jsession, request, null);
	}

	/**
	 * Returns the parsed answer, or null when the call fails or the answer is not a JSON object.
	 */
	public static JSONObject updateProfile(String jsession, JSONObject request) {
		String body = post(OIBConstants.UPDATE_URL, jsession, request, null);
		try {
			return body == null ? null : new JSONObject(body);
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
			return null;
		}
	}

	/** Returns the terms as HTML text. */
	public static String getTermsAndCondtion(String jsession, JSONObject request) {
		return post(OIBConstants.TERM_AND_CONDITION, jsession, request, null);
	}

	/** Ends the session on the server; true when the server confirms with resultCode 0. */
	public static boolean logout(String jsession, JSONObject request) {
		String body = post(OIBConstants.LOGOUT_URL, jsession, request, null);
		try {
			// optInt's default of -1 makes an answer without resultCode count as a failed logout,
			// and unparseable text is caught as false.
			return body != null && new JSONObject(body).optInt("resultCode", -1) == 0;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Posts request (or "{}") to getServerRoot() + endpoint. A PDF answer is written to pdfPath
	 * (when given) and PDF_SAVED returned; other 200 answers come back as text, other statuses as
	 * their number in text, and a failed connection or write as null.
	 */
	private static String post(String endpoint, String jsession, JSONObject request, String pdfPath) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(getServerRoot() + endpoint).openConnection();
			// Connecting may take up to 15 s and each read may stall up to 60 s, so one call can
			// block well over a minute; this is why callers stay off the UI thread.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			// setDoOutput has to be set before getOutputStream, which also opens the connection.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// The session id goes out as the JSESSIONID cookie on every call, which is how the
			// server ties each request to the login.
			conn.setRequestProperty("Cookie", "JSESSIONID=" + jsession);
			OutputStream out = conn.getOutputStream();
			// A null request is sent as "{}", so the server always gets a JSON object body.
			out.write((request == null ? "{}" : request.toString()).getBytes("UTF-8"));
			out.close();
			// getResponseCode throws IOException when the server cannot be reached, and the catch
			// turns that into null.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// Any non-200 status, redirects and 4xx included, comes back as its bare number,
				// for example "404", and no body is read.
				return String.valueOf(status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop; the whole answer is
			// buffered in memory before its type is checked.
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			String type = conn.getContentType();
			// Both a path and a PDF content type are needed; a type with parameters after
			// "application/pdf" still matches through startsWith.
			if (pdfPath != null && type != null && type.startsWith("application/pdf")) {
				// FileOutputStream without append replaces any earlier temp.pdf with this answer.
				FileOutputStream file = new FileOutputStream(pdfPath);
				file.write(bytes.toByteArray());
				file.close();
				return PDF_SAVED;
			}
			// Non-PDF answers are decoded as UTF-8 whatever charset the server names.
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			OIB.showLog(TAG, "Exception::" + e);
			return null;
		} finally {
			if (conn != null) {
				// Disconnect runs on every path, including the early status return.
				conn.disconnect();
			}
		}
	}
}

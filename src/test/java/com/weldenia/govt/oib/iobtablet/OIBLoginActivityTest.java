/*
 * Drives the sign-in activity under Robolectric against a local test server that each test starts
 * before and stops after. The web view's client is taken from its shadow and fed page events by
 * hand, and the tests then check what the activity loads, shows, stores in shared preferences or
 * starts next. signInService makes the real sign-in request, so the cookie and answer body handed
 * to the activity belong to a live session that later OIBClients calls can confirm. The two dialog
 * finders search every dialog Robolectric has recorded as shown.
 */
package com.weldenia.govt.oib.iobtablet;

import static com.weldenia.govt.oib.ServerTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.acra.ACRA;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oib.correspondence.OIBActivityCorrespondence;
import com.weldenia.govt.oib.newuser.OIBActivityNewUserFlow;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oibtablet.R;

import oibserver.OIBServer;

/** The sign-in screen: the web sign-in, the multiple-login choice and the pages that stop it. */
@RunWith(RobolectricTestRunner.class)
public class OIBLoginActivityTest {

	/**
	 * The address the activity loads first and again after every reset of the sign-in; matching it
	 * as the last loaded URL shows that a reload happened.
	 */
	private static final String START_PAGE = OIBConstants.BASE_URL + OIBConstants.LOGIN_URL;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set afresh in startServer, so each test uses its own server; root() is the base that page
	 * URLs are built on.
	 */
	private OIBServer server;

	@Before
	public void startServer() {
		server = ServerTestSupport.startServer();
	}

	@After
	public void stopServer() {
		ServerTestSupport.stopServer();
	}

	@Test
	public void signInStoresSessionAndOpensLetters() throws Exception {
		// The launcher intent, so the activity starts as it would from the home screen.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		OIBLoginActivity login = Robolectric.buildActivity(OIBLoginActivity.class, launch).setup().get();
		assertNotNull(ACRA.getErrorReporter()); // the crash reporting is started (this throws before)
		WebView web = (WebView) login.findViewById(R.id.webView1);
		// The shadow exposes only the last loaded URL, so each check reads it right after the step
		// that should have loaded something.
		assertEquals(START_PAGE, shadowOf(web).getLastLoadedUrl());
		WebViewClient page = shadowOf(web).getWebViewClient();
		page.onPageFinished(web, START_PAGE);
		assertEquals(View.VISIBLE, web.getVisibility());

		// The sign-in service lands on success.json with the session cookie; the page's script
		// hands the document's text to the FORMOUT bridge.
		String[] signIn = signInService(ServerTestSupport.USER);
		String success = server.root() + "success.json";
		// With a second cookie on the page, the later check that the stored JSESSION is only the
		// session value shows that the value is picked out by its name from the cookie string.
		CookieManager.getInstance().setCookie(success, "lang=en"); // the page's own cookie comes too
		CookieManager.getInstance().setCookie(success, signIn[0]);
		page.onPageStarted(web, success, null);
		page.onPageFinished(web, success);
		// On finishing success.json the activity loads a script that passes the page text to
		// FORMOUT. The shadow cannot run scripts, so the next line calls the bridge with the body
		// the server sent.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("window.FORMOUT.processLoginResponse"));
		((OIBLoginActivity) shadowOf(web).getJavascriptInterface("FORMOUT")).processLoginResponse(signIn[1]);

		// getNextStartedActivity hands back intents in the order they were started, so this is the
		// first screen the sign-in opened.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(OIBActivityCorrespondence.class.getName(), next.getComponent().getClassName());
		assertEquals("{}", next.getStringExtra("strfilterJSONObj"));
		assertTrue(login.isFinishing());
		String jsession = SharedPrefUtils.getPreferenceJSession(login);
		// The stored value is the cookie with its "JSESSIONID=" prefix removed; for example,
		// "JSESSIONID=abc" is stored as "abc".
		assertEquals(signIn[0].substring("JSESSIONID=".length()), jsession);
		assertEquals("Tan Mei Ling", SharedPrefUtils.getPreferenceProfileName(login));
		String sessionId = SharedPrefUtils.getPreferenceSession(login);
		// The expected id is profile.sessionId from the JSON body that processLoginResponse
		// received.
		assertEquals(new JSONObject(signIn[1]).getJSONObject("profile").getString("sessionId"), sessionId);
		// The stored session is the live one on the server.
		assertFalse(OIBClients.isSessionExpired(OIBClients.viewProfile(jsession, new JSONObject().put("sessionId", sessionId))));
	}

	@Test
	public void multipleLoginAsksAndEndsPreviousSession() throws Exception {
		OIBLoginActivity login = Robolectric.buildActivity(OIBLoginActivity.class).setup().get();
		WebView web = (WebView) login.findViewById(R.id.webView1);
		// Starting the multiplelogin page is enough to raise the choice; no finished event is
		// sent.
		shadowOf(web).getWebViewClient().onPageStarted(web, server.root() + "multiplelogin.json", null);

		// Found by one of its own views, since this dialog is not matched by a title.
		Dialog dialog = shownWith(R.id.btnNegative);
		assertEquals("You already have one active login session.", ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
		assertEquals("Abort Login", ((Button) dialog.findViewById(R.id.btnPositive)).getText().toString());
		Button endPrevious = (Button) dialog.findViewById(R.id.btnNegative);
		assertEquals("End Previous", endPrevious.getText().toString());
		// End Previous closes the dialog and sends the web view to the decision URL with
		// endPreviousSession, through a document.location script.
		endPrevious.performClick();

		assertFalse(dialog.isShowing());
		assertTrue(shadowOf(web).getLastLoadedUrl().contains(
				"document.location = '" + OIBConstants.BASE_URL + OIBConstants.MULTI_LOGIN_DECISION_URL + "?userDecision=endPreviousSession'"));
	}

	/** The pages that leave the sign-in: a new user, a deactivated user, no network. */
	@Test
	public void newUserDeactivatedAndOfflinePages() throws Exception {
		OIBLoginActivity login = Robolectric.buildActivity(OIBLoginActivity.class).setup().get();
		WebView web = (WebView) login.findViewById(R.id.webView1);
		WebViewClient page = shadowOf(web).getWebViewClient();

		// Deactivated: a warning whose OK loads the sign-in page afresh (cookies cleared).
		CookieManager.getInstance().setCookie(server.root(), "JSESSIONID=OLD");
		page.onPageStarted(web, server.root() + "deactivateduser.json", null);
		Dialog warning = shownWithTitle("Warning");
		assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString().startsWith("Your account is not available."));
		((AlertDialog) warning).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// getCookie returns null once no cookie is left for the server root.
		assertNull(CookieManager.getInstance().getCookie(server.root()));
		assertEquals(START_PAGE, shadowOf(web).getLastLoadedUrl());

		// No network: the page fails and the message offers Retry, which loads the sign-in page again.
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved and put back before Retry is tapped, so the reload happens
		// with a connection.
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network is what leads to the not-connected message checked below.
		shadowOf(network).setActiveNetworkInfo(null);
		// A host lookup error on the start page makes the activity load its bundled failure page
		// and hide the web view.
		page.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", START_PAGE);
		assertEquals("file:///android_asset/login_failed.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, web.getVisibility());
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You are not connected to the internet. Please try again.", shadowOf(retry).getMessage().toString());
		shadowOf(network).setActiveNetworkInfo(online);
		// Retry is the negative button of this alert.
		retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(START_PAGE, shadowOf(web).getLastLoadedUrl());

		// New user: the sign-in lands on the terms page; the new-user flow opens with the session.
		String[] signIn = signInService(ServerTestSupport.NEW_USER);
		String terms = server.root() + "termsandcondition.json";
		CookieManager.getInstance().setCookie(terms, signIn[0]);
		// Only onPageFinished is sent for the terms page; the session cookie set on it is stored,
		// and the new-user flow opens.
		page.onPageFinished(web, terms);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(OIBActivityNewUserFlow.class.getName(), next.getComponent().getClassName());
		assertEquals(signIn[0].substring("JSESSIONID=".length()), SharedPrefUtils.getPreferenceJSession(login));
		// A new user keeps the JSESSION but has only an empty session id stored.
		assertEquals("", SharedPrefUtils.getPreferenceSession(login));
		assertTrue(login.isFinishing());
	}

	/** The sign-in service's part: signs userId in; returns its cookie and its answer body. */
	private String[] signInService(String userId) throws Exception {
		// The user id goes in the query string of signin.do.
		HttpURLConnection conn = (HttpURLConnection) new URL(server.root() + "signin.do?user=" + userId).openConnection();
		// Redirects are not followed, so the headers read are those of the sign-in answer itself,
		// which carries the cookie.
		conn.setInstanceFollowRedirects(false);
		// Keeps only the name=value pair before the first semicolon and drops attributes such as
		// Path; a missing header makes this throw.
		String cookie = conn.getHeaderField("Set-Cookie").split(";")[0];
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Only a 200 answer has its body read; any other status leaves the second element as "".
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[4096];
			// Reads 4096-byte chunks until read returns -1; a 10000-byte body takes at least three
			// reads, for example 4096, 4096 and 1808.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
		}
		conn.disconnect();
		// Index 0 is the cookie and index 1 the UTF-8 body, which the tests pass to
		// processLoginResponse or parse for profile.sessionId.
		return new String[] { cookie, body.toString("UTF-8") };
	}

	/**
	 * Returns the first dialog still on screen that contains viewId, in the order Robolectric
	 * recorded them; dismissed dialogs are skipped.
	 */
	private static Dialog shownWith(int viewId) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
				return dialog;
			}
		}
		throw new AssertionError("no dialog with view " + viewId);
	}

	private static Dialog shownWithTitle(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only AlertDialogs are compared; String.valueOf turns a null title into "null", so an
			// untitled dialog never matches.
			if (dialog.isShowing() && dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return dialog;
			}
		}
		throw new AssertionError("no dialog titled " + title);
	}
}

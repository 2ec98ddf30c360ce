/*
 * Each test opens the letters screen through open(), which waits for the list and, when there is a
 * right pane, for the first letter to load. It then drives the viewer fragment found under the
 * FRAG_DETAILS tag. The viewer's content area is read by child type: a PagesView for the pages, a
 * TextView for the page number and a LinearLayout for the zoom bar. Results are checked on screen,
 * in the adapter's JSON items through letter(), and on the server through onServer() with the
 * activity's session. Some tests point the oib.server system property at a server that answers
 * with failures.
 */
package com.weldenia.govt.oib.iobtablet;

import static com.weldenia.govt.oib.ScreenTestSupport.dialog;
import static com.weldenia.govt.oib.ScreenTestSupport.ids;
import static com.weldenia.govt.oib.ScreenTestSupport.rows;
import static com.weldenia.govt.oib.ScreenTestSupport.startLettersScreen;
import static com.weldenia.govt.oib.ScreenTestSupport.text;
import static com.weldenia.govt.oib.ServerTestSupport.USER;
import static com.weldenia.govt.oib.ServerTestSupport.idle;
import static com.weldenia.govt.oib.ServerTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oib.correspondence.OIBActivityCorrespondence;
import com.weldenia.govt.oib.data.OIBCorrespondence;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oibtablet.R;

import cx.hell.android.lib.pagesview.PagesView;

/**
 * The letter viewer of the letters screen: viewing (page number, zoom, read mark), Act Now,
 * packages, flag, move, forward and save from the viewer, on the server replacement. Two-pane
 * (landscape) unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ContentDetailFragmentTest {

	/**
	 * The empty filter, as the sign-in opens the screen; onServer adds only the session id to it.
	 */
	private static final String INBOX = "{}";
	/**
	 * The Flagged filter of MY LETTERS, used both to open the screen and to query the server.
	 */
	private static final String FLAGGED = "{\"filterName\":\"Flagged\",\"filterCategory\":\"MY LETTERS\",\"startIndex\":0}";

	@Rule
	public final ServerTestSupport signedIn = new ServerTestSupport(USER);
	/**
	 * Set by open(); every helper reaches the fragments through it.
	 */
	private OIBActivityCorrespondence activity;

	@Test
	public void tappedLetterIsShownWithPageNumberAndZoomAndMarkedRead() throws Exception {
		openInbox();
		tap("5002");

		// Letter 5002 has one page, so the counter reads 1/1.
		assertEquals("1/1", pageNumber());
		LinearLayout zoom = zoomBar();
		// The zoom bar's first child zooms out and its third zooms in; the middle child is not
		// used here.
		View zoomDown = zoom.getChildAt(0);
		View zoomUp = zoom.getChildAt(2);
		zoomDown.performClick();
		assertFalse("zoom out stops at the page width", zoomDown.isEnabled());
		zoomUp.performClick();
		// After one zoom-in the absolute zoom is above 1000, and zoom-out becomes usable again.
		assertTrue(pagesView().getCurrentAbsoluteZoom() > 1000);
		assertTrue(zoomDown.isEnabled());

		// Opening the letter marks it read in three places: the adapter's JSON item, the row's
		// typeface and the server.
		assertEquals("READ", letter("5002").getString("status"));
		TextView subject = (TextView) list().getAdapter().getView(row("5002"), null, list()).findViewById(R.id.subject);
		// A null typeface counts as not bold.
		assertFalse("a read letter is not bold", subject.getTypeface() != null && subject.getTypeface().isBold());
		assertEquals("READ", onServer(INBOX, "5002").getString("status"));
	}

	@Test
	public void actNowOpensTheLettersActionPage() throws Exception {
		openInbox();
		tap("5002");
		// 5002 has no action page, so Act Now is hidden but keeps its space (INVISIBLE, not GONE).
		assertEquals(View.INVISIBLE, button(R.id.actionActNow).getVisibility());

		tap("5001");
		ImageView actNow = button(R.id.actionActNow);
		assertEquals(View.VISIBLE, actNow.getVisibility());
		actNow.performClick();
		// getNextStartedActivity takes the intent off Robolectric's record, so each started
		// activity is checked once.
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The intent carries the letter's actionUrl unchanged as its data.
		assertEquals(letter("5001").getString("actionUrl"), page.getDataString());
	}

	@Test
	public void packageShowsItsLettersAndOpensThePickedOne() throws Exception {
		openInbox();
		tap("5003");
		// 5003 is a package whose three letters are shown as three pages.
		assertEquals("1/3", pageNumber());
		PagesView pages = pagesView();
		// A touch released at the right edge turns one page forward; a second turn reaches 3/3.
		MotionEvent rightHalf = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pages.getWidth() - 1, 10, 0);
		pages.onTouchEvent(rightHalf);
		assertEquals("2/3", pageNumber());
		pages.onTouchEvent(rightHalf);
		assertEquals("3/3", pageNumber());
		// The package has no Act Now of its own, so the button stays hidden on every page.
		assertEquals(View.INVISIBLE, button(R.id.actionActNow).getVisibility());

		button(R.id.actionViewPkg).performClick();
		// viewPakageAction is the viewer's popup of the package's letters; its adapter holds
		// OIBCorrespondence items in package order.
		ListView subjects = (ListView) viewer().viewPakageAction.getContentView().findViewById(R.id.listView);
		assertTrue(viewer().viewPakageAction.isShowing());
		assertEquals(3, subjects.getAdapter().getCount());
		assertEquals("Nomination summary", ((OIBCorrespondence) subjects.getAdapter().getItem(2)).getSubject());
		PagesView before = pagesView();
		// Picking index 2 loads a new PagesView, so waiting for an instance other than before
		// shows that the load has finished.
		subjects.performItemClick(subjects.getAdapter().getView(2, null, subjects), 2, 2);
		waitFor(() -> pagesView() != null && pagesView() != before);
		assertEquals("1/1", pageNumber());

		// The picked letter's own Act Now page, not the package's (it has none).
		button(R.id.actionActNow).performClick();
		// The third sub-correspondence's own actionUrl, which Act Now must now open.
		String subUrl = letter("5003").getJSONArray("subCorrespondences").getJSONObject(2).getString("actionUrl");
		assertEquals(subUrl, shadowOf(activity).getNextStartedActivity().getDataString());
		// Saved under the picked letter's own name.
		button(R.id.actionSave).performClick();
		// The file name ends in 5003-3, the package id and the third letter picked from it.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "OneInbox/CPFB_Annual statement package_Nomination summary_5003-3.pdf").exists());
	}

	@Test
	public void viewerFlagSetsAndClearsTheFlag() throws Exception {
		openInbox();
		ImageView flag = button(R.id.actionFlag);
		// getCreatedFromResId gives the drawable resource the icon was made from, so the flag
		// state can be read off the button.
		assertEquals(R.drawable.action_flag, shadowOf(flag.getDrawable()).getCreatedFromResId());

		flag.performClick();
		waitFor(() -> shadowOf(flag.getDrawable()).getCreatedFromResId() == R.drawable.action_unflag);
		assertNotNull(onServer(FLAGGED, "5001"));
		// The list's JSON item for 5001 changes too, so the list row agrees with the viewer.
		waitFor(() -> letter("5001").optBoolean("flagged"));

		flag.performClick();
		waitFor(() -> shadowOf(flag.getDrawable()).getCreatedFromResId() == R.drawable.action_flag);
		assertNull(onServer(FLAGGED, "5001"));
		waitFor(() -> !letter("5001").optBoolean("flagged"));
	}

	@Test
	public void viewerMoveMovesTheLetterAndTheListDropsIt() throws Exception {
		openInbox();
		button(R.id.actionMove).performClick();
		// The move popup is built only after the folder list arrives, so the test waits both for
		// it to exist and for it to show.
		waitFor(() -> viewer().moveAction != null && viewer().moveAction.isShowing());
		ListView folders = (ListView) viewer().moveAction.getContentView().findViewById(R.id.listView);
		// rows reads each folder row's name, so Tax is found by its text, not by a fixed position.
		int tax = rows(folders, R.id.txtFolderName).indexOf("Tax");
		folders.performItemClick(folders.getAdapter().getView(tax, null, folders), tax, tax);

		waitFor(() -> "The letter(s) have been moved.".equals(message()));
		// The moved letter leaves both the list on screen and the server's inbox.
		waitFor(() -> row("5001") < 0);
		assertNotNull(onServer("{\"filterName\":\"2710\",\"filterCategory\":\"FOLDER\"}", "5001"));
		assertNull(onServer(INBOX, "5001"));
	}

	@Test
	public void viewerForwardChecksTheAddressAndForwards() throws Exception {
		openInbox();
		button(R.id.actionForword).performClick();
		// The forward dialog is registered under the empty tag.
		Dialog dialog = dialog(activity, "");
		EditText email = (EditText) dialog.findViewById(R.id.edtBox);
		View done = dialog.findViewById(R.id.btnPositive);
		// The address box starts filled with the profile's email.
		assertEquals(activity.profileJObj.getString("email"), email.getText().toString());

		email.setText(" ");
		done.performClick();
		// idle() is called so that message() finds the fragment this click adds.
		idle();
		assertEquals("Please tell us your email address.", message());
		email.setText("friend@");
		done.performClick();
		idle();
		assertEquals("Please provide a valid email address.", message());
		email.setText("friend@example.com");
		done.performClick();
		waitFor(() -> "Your letter(s) have been forwarded.".equals(message()));

		// A package over the size limit: the viewer shows its general error for any refusal.
		tap("5003");
		button(R.id.actionForword).performClick();
		// The dialog still holds the prefilled address, so Done forwards the package at once.
		dialog(activity, "").findViewById(R.id.btnPositive).performClick();
		waitFor(() -> message().startsWith("System encountered error."));
	}

	@Test
	public void saveCopiesTheShownLetterAndOffersItToAPdfViewer() throws Exception {
		openInbox();
		// The viewer writes the loaded letter to temp.pdf under oib_file_save_path; Save must copy
		// exactly these bytes.
		byte[] shown = Files.readAllBytes(new File(OIBLoginActivity.oib_file_save_path, "temp.pdf").toPath());

		button(R.id.actionSave).performClick();
		// The subject keeps its words but loses its colon: "Lease renewal: action needed" becomes
		// "Lease renewal action needed".
		File saved = new File(Environment.getExternalStorageDirectory(), "OneInbox/HDB_Lease renewal action needed_5001.pdf");
		assertArrayEquals(shown, Files.readAllBytes(saved.toPath()));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Letter successfully downloaded to"));
		// After saving, the file is offered to a PDF viewer with its file Uri and the
		// application/pdf type.
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals(Uri.fromFile(saved), viewer.getData());
	}

	@Test
	public void failedDownloadShowsNoPreviousLetter() throws Exception {
		openInbox();
		// The real server root is kept so that letter 5002 can be loaded normally later on.
		String root = System.getProperty("oib.server");
		HttpServer down = ServerTestSupport.startServerDown();
		try {
			// Requests now go to the failing server's port on the loopback address, with the same
			// path.
			System.setProperty("oib.server", "http://127.0.0.1:" + down.getAddress().getPort() + "/oibmobile/");
			// Move's folder list gets the 503: an error, and the stored folder list stays.
			String folders = SharedPrefUtils.getPreferenceListFolders(activity);
			button(R.id.actionMove).performClick();
			waitFor(() -> message() != null);
			// A failed folder fetch leaves the folder list stored in preferences as it was.
			assertEquals(folders, SharedPrefUtils.getPreferenceListFolders(activity));
			// click, not tap: tap would wait for a new PagesView, and a failed load never makes
			// one.
			click("5003");
			waitFor(() -> message().startsWith("Unable"));
		} finally {
			down.stop(0);
		}
		// After the failed load the viewer shows no pages and an empty page number, and the letter
		// keeps its NEW status.
		assertNull(pagesView());
		assertEquals("", pageNumber());
		assertEquals("Unable to connect to the server. Please try again later.", message());
		assertEquals("NEW", letter("5003").getString("status"));

		// Save has no letter to copy: no success, no PDF viewer.
		button(R.id.actionSave).performClick();
		idle();
		assertTrue(message().startsWith("System encountered error."));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// No answer at all (the down server is gone): the letter shown before is cleared too.
		String downRoot = System.getProperty("oib.server");
		System.setProperty("oib.server", root);
		click("5002");
		waitFor(() -> pagesView() != null);
		System.setProperty("oib.server", downRoot);
		click("5003");
		// With no answer at all, the viewer removes the previous letter's PagesView instead of
		// keeping it on screen.
		waitFor(() -> pagesView() == null);
	}

	@Test
	public void endedSessionWhileViewingLeadsBackToSignIn() throws Exception {
		openInbox();
		// Logging out through OIBClients ends the session the activity still holds, so its next
		// request fails.
		assertTrue(OIBClients.logout(signedIn.jsession(), new JSONObject()));

		click("5002");
		// The session-expired dialog is tagged "dialog"; its OK starts the sign-in activity.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		dialog(activity, "dialog").findViewById(R.id.btnPositive).performClick();
		assertEquals(OIBLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "port")
	public void singlePaneViewerSitsOverTheListAndMoveReturnsToIt() throws Exception {
		openInbox();
		// Portrait has no right pane, so the viewer takes the list's place instead of sitting
		// beside it.
		assertNull(activity.findViewById(R.id.right_pane));
		tap("5002");
		assertFalse(listFragment().isVisible());
		assertEquals("1/1", pageNumber());

		// Back closes the viewer; idle() is called before checking that the list is visible again.
		activity.onBackPressed();
		idle();
		assertTrue(listFragment().isVisible());
		waitFor(() -> list() != null && row("5002") >= 0);

		tap("5002");
		button(R.id.actionMove).performClick();
		waitFor(() -> viewer().moveAction != null && viewer().moveAction.isShowing());
		ListView folders = (ListView) viewer().moveAction.getContentView().findViewById(R.id.listView);
		int work = rows(folders, R.id.txtFolderName).indexOf("Work");
		folders.performItemClick(folders.getAdapter().getView(work, null, folders), work, work);
		// After a move in the single pane the viewer closes and the list comes back without 5002,
		// while 5001 is still listed.
		waitFor(() -> listFragment().isVisible() && list() != null && row("5002") < 0 && row("5001") >= 0);
		assertNotNull(onServer("{\"filterName\":\"2730\",\"filterCategory\":\"FOLDER\"}", "5002"));
	}

	@Test
	@Config(qualifiers = "port")
	public void singlePaneUnflagUnderFlaggedClosesTheViewer() throws Exception {
		// 5002 is listed under Flagged; unflagging it there drops it from the list and closes the
		// viewer.
		open(FLAGGED);
		tap("5002");
		button(R.id.actionFlag).performClick();
		waitFor(() -> listFragment().isVisible() && list() != null && row("6001") >= 0 && row("5002") < 0);
		assertNull(onServer(FLAGGED, "5002"));
	}

	// ---- helpers ----

	/** Starts the letters screen as the sign-in does. */
	private void openInbox() throws Exception {
		open(INBOX);
	}

	/** Starts the letters screen for filter, and waits for the list (and, in two panes, the first letter). */
	private void open(String filter) throws Exception {
		activity = startLettersScreen(filter).get();
		waitFor(() -> list() != null && list().getAdapter() != null && list().getAdapter().getCount() > 1);
		// In two panes the first letter opens by itself, so open also waits for its PagesView.
		if (activity.findViewById(R.id.right_pane) != null) {
			waitFor(() -> pagesView() != null);
		}
	}

	/** Taps the letter's row and waits until the viewer shows a newly loaded letter. */
	private void tap(String msgId) throws Exception {
		// Loading a letter creates a new PagesView, so keeping the current one tells a fresh load
		// from the letter already shown.
		PagesView before = pagesView();
		click(msgId);
		waitFor(() -> pagesView() != null && pagesView() != before);
	}

	private void click(String msgId) {
		int position = row(msgId);
		// The row view from the adapter is passed, so the item click gets a view as the list
		// itself would pass one.
		list().performItemClick(list().getAdapter().getView(position, null, list()), position, position);
	}

	private ListView list() {
		Fragment f = listFragment();
		// Returns null while the fragment is missing or has no view, so waitFor conditions can
		// call it while the screen loads.
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.list_content);
	}

	private Fragment listFragment() {
		return activity.getSupportFragmentManager().findFragmentByTag("FRAG_LIST");
	}

	private ContentDetailFragment viewer() {
		return (ContentDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAG_DETAILS");
	}

	private int row(String msgId) {
		// Gives -1 when the letter is not listed, which the tests check as row(...) < 0.
		return ids(list()).indexOf(msgId);
	}

	private JSONObject letter(String msgId) {
		// Returns the JSON object the adapter holds, so changes the screen makes to it can be seen
		// here.
		return (JSONObject) list().getAdapter().getItem(row(msgId));
	}

	/** A button of the viewer's action bar (the list has buttons with the same ids). */
	private ImageView button(int id) {
		return (ImageView) viewer().getView().findViewById(id);
	}

	/** The viewer's content area, or null when it shows nothing. */
	private ViewGroup content() {
		ContentDetailFragment viewer = viewer();
		return viewer == null || viewer.getView() == null ? null : (ViewGroup) viewer.getView().findViewById(R.id.contentview);
	}

	private PagesView pagesView() {
		ViewGroup content = content();
		for (int i = 0; content != null && i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof PagesView) {
				return (PagesView) content.getChildAt(i);
			}
		}
		return null;
	}

	private String pageNumber() {
		ViewGroup content = content();
		// The first TextView child is the page counter. content() is not checked for null here, so
		// the viewer's view must exist.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof TextView) {
				return text(content.getChildAt(i));
			}
		}
		return null;
	}

	private LinearLayout zoomBar() {
		ViewGroup content = content();
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof LinearLayout) {
				return (LinearLayout) content.getChildAt(i);
			}
		}
		return null;
	}

	/** The text of the latest message dialog, or null. */
	private String message() {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag("messagedialog");
		// Reads only the message argument and does not dismiss the dialog, so a later call can
		// return the same text.
		return f == null ? null : f.getArguments().getString("message");
	}

	/** The letter as the server lists it under filter (all pages), or null. */
	private JSONObject onServer(String filter, String msgId) throws Exception {
		// The activity's own session id is added to the filter, as in the screen's requests.
		JSONObject request = new JSONObject(filter).put("sessionId", activity.session.getString("sessionId"));
		JSONArray letters = new JSONObject(OIBClients.getCorrespondenceList(signedIn.jsession(), request)).getJSONArray("correspondences");
		for (int i = 0; i < letters.length(); i++) {
			// Matched by msgId; null means the server does not list the letter under that filter.
			if (msgId.equals(letters.getJSONObject(i).getString("msgId"))) {
				return letters.getJSONObject(i);
			}
		}
		return null;
	}
}

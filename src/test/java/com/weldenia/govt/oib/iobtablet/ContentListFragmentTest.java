/*
 * Robolectric tests of the letters list on OIBActivityCorrespondence, run with the default
 * configuration. Screens are opened with openInbox or, for a menu filter, with pick(). pick()
 * calls onMenuSelected and starts the activity that call launched, from the intent Robolectric
 * recorded. Actions go through row views built from the adapter. Outcomes are read from the
 * adapter's JSON items through ids, from message dialogs through message(), which dismisses each
 * one so the next can be awaited, and from the server through onServer. One test points the
 * oib.server property at a failing server and sets it back before going on.
 */
package com.weldenia.govt.oib.iobtablet;

import static com.weldenia.govt.oib.ScreenTestSupport.day;
import static com.weldenia.govt.oib.ScreenTestSupport.dialog;
import static com.weldenia.govt.oib.ScreenTestSupport.ids;
import static com.weldenia.govt.oib.ScreenTestSupport.rows;
import static com.weldenia.govt.oib.ScreenTestSupport.startLettersScreen;
import static com.weldenia.govt.oib.ScreenTestSupport.text;
import static com.weldenia.govt.oib.ServerTestSupport.USER;
import static com.weldenia.govt.oib.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oib.correspondence.OIBActivityCorrespondence;
import com.weldenia.govt.oib.data.OIBFolder;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oibtablet.R;

import pl.polidea.sectionedlist.SectionListItem;

/** The letters list: its filters, paging, refresh, search, and the row and ticked-letter actions. */
@RunWith(RobolectricTestRunner.class)
public class ContentListFragmentTest {

	@Rule
	public final ServerTestSupport signedIn = new ServerTestSupport(USER);
	/**
	 * Robolectric's application; its shadow records the started activities and popup windows that
	 * pick and popupList read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void listsEachFilterPagesToTheEndAndRefreshes() throws Exception {
		OIBActivityCorrespondence inbox = openInbox();
		ListView list = (ListView) inbox.findViewById(R.id.list_content);
		assertEquals("My Letters", text(inbox.findViewById(R.id.actionbar_title_text)));
		// The first page holds 50 letters; ids counts only letters, not the pending row.
		assertEquals(50, ids(list).size());

		// Letters due show the day; new letters are tinted.
		View row = list.getAdapter().getView(0, null, list);
		// Rows are built straight from the adapter, so any of them can be checked without
		// scrolling.
		assertEquals("Lease renewal: action needed", text(row.findViewById(R.id.subject)));
		assertEquals("Due on " + day(20), text(row.findViewById(R.id.dated_acted_on)));
		row = list.getAdapter().getView(ids(list).indexOf("5004"), null, list);
		assertEquals("Due on " + day(6), text(row.findViewById(R.id.dated_acted_on)));
		// 5004's background is not a ColorDrawable, while the new letter 5002 has the tint
		// 0xFFDCEBFF and a hidden due date.
		assertFalse(row.getBackground() instanceof ColorDrawable);
		row = list.getAdapter().getView(ids(list).indexOf("5002"), null, list);
		assertEquals(0xFFDCEBFF, ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.dated_acted_on).getVisibility());

		// Scrolling to the end shows the pending row, which loads the last 20 letters after the 50.
		List<String> firstPage = ids(list);
		// Building the row after the 50 letters starts loading the next page, as scrolling there
		// would.
		list.getAdapter().getView(50, null, list);
		waitFor(() -> ids(list).size() == 70);
		// The first 50 keep their order ahead of the 20 added.
		assertEquals(firstPage, ids(list).subList(0, 50));
		list.getAdapter().getView(70, null, list); // the pending row asks once more and goes
		// getCount, not ids, is checked here, because the pending row is an adapter row that holds
		// no letter.
		waitFor(() -> list.getAdapter().getCount() == 70);

		inbox.findViewById(R.id.actionRefresh).performClick();
		// Refresh goes back to a first page of 50.
		waitFor(() -> ids(list).size() == 50);

		// Due Soon and the Tax folder are checked by their exact ids; the other filters by their
		// count and a field that every listed letter must have.
		assertEquals(Arrays.asList("5001", "5004", "5005"), ids(pick(inbox, "Due Soon", "MY LETTERS", "Due Soon")));
		assertEquals(Arrays.asList("5007"), ids(pick(inbox, "2710", "FOLDER", "Tax")));
		// For example, 16 unread letters, each with status NEW.
		assertAll(pick(inbox, "Unread", "MY LETTERS", "Unread"), "status", "NEW", 16);
		assertAll(pick(inbox, "Flagged", "MY LETTERS", "Flagged"), "flagged", "true", 8);
		assertAll(pick(inbox, "MOM", "SENDERS", "MOM"), "senderCode", "MOM", 18);
	}

	@Test
	public void searchListsMatchesAndRefreshKeepsTheSearch() throws Exception {
		OIBActivityCorrespondence letters = openInbox();
		ListView list = (ListView) letters.findViewById(R.id.list_content);
		EditText search = (EditText) letters.findViewById(R.id.edtSearch);

		search.setText("  ");
		// Calling onEditorAction with IME_ACTION_SEARCH runs the search the way the keyboard's
		// search key does.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Please enter a search term.", message(letters));

		// No match on the first page empties the paged inbox list.
		ListAdapter inbox = list.getAdapter();
		search.setText("no such words");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> list.getAdapter() != inbox);
		assertEquals(0, ids(list).size());

		// Even with spaces around it, the term finds exactly 5001, 5004 and 5006, in that order.
		search.setText(" renewal ");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		List<String> found = Arrays.asList("5001", "5004", "5006");
		waitFor(() -> ids(list).equals(found));

		ListAdapter shown = list.getAdapter();
		// Refresh repeats the search instead of going back to the inbox: a new adapter arrives
		// with the same letters.
		letters.findViewById(R.id.actionRefresh).performClick();
		waitFor(() -> list.getAdapter() != shown);
		assertEquals(found, ids(list));
	}

	@Test
	public void rowFlagSetsAndClearsTheFlag() throws Exception {
		ListView list = (ListView) openInbox().findViewById(R.id.list_content);
		// The item is kept because the flag click changes this same object, which waitFor then
		// watches.
		JSONObject letter = (JSONObject) list.getAdapter().getItem(0);
		assertEquals("5001", letter.getString("msgId"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.flagged).performClick();
		waitFor(() -> letter.optBoolean("flagged"));
		assertEquals(R.drawable.icon_flag, flagIcon(list, 0));
		// The filter is written with unquoted keys and single quotes, which org.json accepts when
		// parsing.
		assertTrue(onServer("{filterName:'Flagged',filterCategory:'MY LETTERS'}").contains("5001"));

		// Each click goes to a newly built row, so the icon read afterwards shows the item's
		// state.
		list.getAdapter().getView(0, null, list).findViewById(R.id.flagged).performClick();
		waitFor(() -> !letter.optBoolean("flagged"));
		assertEquals(R.drawable.icon_unflag, flagIcon(list, 0));
		assertFalse(onServer("{filterName:'Flagged',filterCategory:'MY LETTERS'}").contains("5001"));
	}

	@Test
	public void clearingAFlagInTheFlaggedViewDropsTheLetter() throws Exception {
		ListView list = pick(openInbox(), "Flagged", "MY LETTERS", "Flagged");
		list.getAdapter().getView(ids(list).indexOf("5002"), null, list).findViewById(R.id.flagged).performClick();
		// Flagged lists 8 letters, so 7 means only 5002 was dropped.
		waitFor(() -> ids(list).size() == 7);
		assertFalse(ids(list).contains("5002"));
	}

	@Test
	public void endedSessionLeadsBackToSignIn() throws Exception {
		OIBActivityCorrespondence letters = openInbox();
		// Logging out on the server ends the session the screen still holds.
		OIBClients.logout(signedIn.jsession(), new JSONObject());

		letters.findViewById(R.id.actionRefresh).performClick();
		waitFor(() -> letters.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		Dialog dialog = dialog(letters, "dialog");
		assertEquals("Your session has expired. To login again, please tap OK.", text(dialog.findViewById(R.id.txtMessage)));
		dialog.findViewById(R.id.btnPositive).performClick();
		assertEquals(OIBLoginActivity.class.getName(), shadowOf(letters).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tickedLettersMoveToThePickedFolder() throws Exception {
		OIBActivityCorrespondence letters = openInbox();
		ListView list = (ListView) letters.findViewById(R.id.list_content);
		tick(list, "5002", "5003");

		// A 503 for the folder list: the server-down message, and the stored folder list stays.
		HttpServer down = ServerTestSupport.startServerDown();
		// The server root and the folder list stored in preferences are both kept, so they can be
		// checked and put back after the failure.
		String root = System.getProperty("oib.server"), stored = SharedPrefUtils.getPreferenceListFolders(letters);
		System.setProperty("oib.server", "http://127.0.0.1:" + down.getAddress().getPort() + "/oibmobile/");
		letters.findViewById(R.id.actionMove).performClick();
		// message() waits for the dialog and dismisses it, so the next message can be awaited in
		// turn.
		assertEquals("Unable to connect to the server. Please try again later.", message(letters));
		down.stop(0);
		System.setProperty("oib.server", root);
		assertEquals(stored, SharedPrefUtils.getPreferenceListFolders(letters));

		letters.findViewById(R.id.actionMove).performClick();
		ListView folders = popupList(R.id.listView);
		// With the server back, the popup lists folders and sub-folders in one flat list, each
		// sub-folder after its folder, without INBOX.
		assertEquals("Tax, 2023, 2024, Home, Purchase, Work, Receipts, Family, Medical", String.join(", ", rows(folders, R.id.txtFolderName)));
		for (int i = 0; i < folders.getCount(); i++) {
			// Tax is found by the OIBFolder item's name, not by its position.
			if (((OIBFolder) folders.getItemAtPosition(i)).getFolderName().equals("Tax")) {
				folders.performItemClick(null, i, i);
			}
		}
		assertEquals("The letter(s) have been moved.", message(letters));
		// Two ticked letters moved, so the list of 50 drops to 48.
		waitFor(() -> ids(list).size() == 48);
		assertFalse(ids(list).contains("5002") || ids(list).contains("5003"));
		// The Tax folder on the server now holds the two moved letters as well as 5007, which was
		// there before.
		assertEquals(Arrays.asList("5002", "5003", "5007"), onServer("{filterName:'2710',filterCategory:'FOLDER'}"));

		// A pick without a folder id moves nothing.
		letters.doneMultiMoveActionCall(" ", null, 0, null);
		assertEquals("Please select a folder.", message(letters));
	}

	@Test
	public void tickedLettersAreForwardedByEmail() throws Exception {
		// After a rotation.
		ActivityController<OIBActivityCorrespondence> screen = startLettersScreen("{}");
		waitForList(screen.get());
		// recreate() makes a new activity, so the list is awaited again on the new instance before
		// any ticking.
		OIBActivityCorrespondence letters = waitForList(screen.recreate().get());
		ListView list = (ListView) letters.findViewById(R.id.list_content);
		tick(list, "5001", "5002");

		Dialog dialog = forwardDialog(letters);
		assertEquals("meiling.tan@mail.example", text(dialog.findViewById(R.id.edtBox)));
		dialog.findViewById(R.id.btnPositive).performClick();
		assertEquals("Your letter(s) have been forwarded.", message(letters));
		// The screen's callback for picked letters reaches the restored list as well.
		letters.doneForwadActionCall("tan@mail.example", Collections.singletonMap(0, (JSONObject) list.getAdapter().getItem(0)), 1);
		assertEquals("Your letter(s) have been forwarded.", message(letters));
	}

	@Test
	public void forwardNeedsAValidAddressAndLettersWithinTheSizeLimit() throws Exception {
		OIBActivityCorrespondence letters = openInbox();
		tick((ListView) letters.findViewById(R.id.list_content), "5003");
		Dialog dialog = forwardDialog(letters);
		EditText email = (EditText) dialog.findViewById(R.id.edtBox);

		email.setText(" ");
		dialog.findViewById(R.id.btnPositive).performClick();
		// A blank address is refused first and a malformed one next; neither closes the dialog.
		assertEquals("Please tell us your email address.", message(letters));
		email.setText("tan@mail");
		dialog.findViewById(R.id.btnPositive).performClick();
		assertEquals("Please provide a valid email address.", message(letters));
		assertTrue(dialog.isShowing());

		// The package letter alone is over the server's 2 MB.
		email.setText("tan@mail.example");
		dialog.findViewById(R.id.btnPositive).performClick();
		// The size refusal is shown with its own text, unlike the viewer, which shows its general
		// error.
		assertEquals("The total size of the forwarded letters are too big. Please select fewer letters.", message(letters));
	}

	/** Ticks the rows of the letters given. */
	private static void tick(ListView list, String... msgIds) {
		// The positions are read once, before any box is ticked.
		List<String> ids = ids(list);
		for (String msgId : msgIds) {
			list.getAdapter().getView(ids.indexOf(msgId), null, list).findViewById(R.id.content_checked).performClick();
		}
	}

	/** Taps Forward and returns the e-mail dialog it opens. */
	private static Dialog forwardDialog(OIBActivityCorrespondence letters) throws Exception {
		letters.findViewById(R.id.actionForword).performClick();
		// The forward dialog is registered under the empty tag and appears after the click, so the
		// test waits for it.
		waitFor(() -> letters.getSupportFragmentManager().findFragmentByTag("") != null);
		return dialog(letters, "");
	}

	/** The list of the popup shown last. */
	private ListView popupList(int id) throws Exception {
		// The popup can appear after a server answer, so the test waits for Robolectric to record
		// it.
		waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
		return (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static int flagIcon(ListView list, int position) {
		ImageView flag = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.flagged);
		return shadowOf(flag.getDrawable()).getCreatedFromResId();
	}

	/** The msgIds the server lists for a filter. */
	private List<String> onServer(String filter) throws Exception {
		JSONArray letters = new JSONObject(OIBClients.getCorrespondenceList(signedIn.jsession(), new JSONObject(filter)))
				.getJSONArray("correspondences");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < letters.length(); i++) {
			ids.add(letters.getJSONObject(i).getString("msgId"));
		}
		return ids;
	}

	/** Starts the letters screen as the sign-in does: the inbox. */
	private static OIBActivityCorrespondence openInbox() throws Exception {
		return waitForList(startLettersScreen("{}").get());
	}

	/** Waits until the letters screen shows its list; returns the screen. */
	private static OIBActivityCorrespondence waitForList(OIBActivityCorrespondence letters) throws Exception {
		ListView list = (ListView) letters.findViewById(R.id.list_content);
		waitFor(() -> list.getAdapter() != null);
		return letters;
	}

	/** Picks a menu item as the sliding menu does, opens the screen it starts and checks its title. */
	private ListView pick(OIBActivityCorrespondence from, String filterName, String section, String title) throws Exception {
		JSONObject item = new JSONObject().put("filterName", filterName).put("folderName", title);
		// A SectionListItem holding the filter name and title, in the given section, as the
		// sliding menu would pass it; onMenuSelected then starts a new screen.
		from.onMenuSelected(new SectionListItem(item, section, 0, false));
		// The recorded intent starts that screen, so the filter reaches it the way the menu sends
		// it.
		OIBActivityCorrespondence letters = waitForList(startLettersScreen(shadowOf(app).getNextStartedActivity()).get());
		assertEquals(title, text(letters.findViewById(R.id.actionbar_title_text)));
		return (ListView) letters.findViewById(R.id.list_content);
	}

	private static void assertAll(ListView list, String key, String value, int count) throws Exception {
		ListAdapter adapter = list.getAdapter();
		// The count is checked first, so the loop reads only rows that hold letters.
		assertEquals(count, ids(list).size());
		for (int i = 0; i < count; i++) {
			assertEquals(value, ((JSONObject) adapter.getItem(i)).getString(key));
		}
	}

	/** The text of the message dialog shown (which is then closed). */
	private static String message(FragmentActivity activity) throws Exception {
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("messagedialog") != null);
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("messagedialog");
		dialog.dismiss();
		// The arguments are read after dismiss(); the fragment object still holds them.
		return dialog.getArguments().getString("message");
	}
}

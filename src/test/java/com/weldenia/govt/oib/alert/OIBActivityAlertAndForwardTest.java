/*
 * Drives the alerts and auto-forward screen against the server replacement as the rule's signed-in
 * user, then reads back through OIBClients what the server stored. Most tests use the landscape
 * layout, where the types list and the details pane show together; the single-pane test stacks
 * them instead. Edits happen in edit mode, opened by the edit/done button. Sender rows open a
 * letters pane under FRAG_SUB_DETAILS, and switches that change many letters wait for a Yes or No.
 * statuses reduces the stored list to the letter statuses of one sender, so saved state is
 * compared as short lists.
 */
package com.weldenia.govt.oib.alert;

import static com.weldenia.govt.oib.ScreenTestSupport.answer;
import static com.weldenia.govt.oib.ScreenTestSupport.letterRows;
import static com.weldenia.govt.oib.ScreenTestSupport.message;
import static com.weldenia.govt.oib.ScreenTestSupport.rows;
import static com.weldenia.govt.oib.ScreenTestSupport.text;
import static com.weldenia.govt.oib.ScreenTestSupport.toggleLetter;
import static com.weldenia.govt.oib.ScreenTestSupport.view;
import static com.weldenia.govt.oib.ServerTestSupport.USER;
import static com.weldenia.govt.oib.ServerTestSupport.idle;
import static com.weldenia.govt.oib.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oib.data.OIBAlert;
import com.weldenia.govt.oib.data.OIBSenderSubscription;
import com.weldenia.govt.oib.data.OIBSubscription;
import com.weldenia.govt.oib.iobtablet.AlertFragment;
import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oibtablet.R;

/** The alerts screen against the server replacement (user "tan"). */
@RunWith(RobolectricTestRunner.class)
public class OIBActivityAlertAndForwardTest {

	/**
	 * As a rule, it starts the server and signs in before each test and stops the server
	 * afterwards, so every test begins from the server's data.
	 */
	@Rule
	public final ServerTestSupport signedIn = new ServerTestSupport(USER);

	@Test
	@Config(qualifiers = "land")
	public void editsAlertsAndSavesThem() throws Exception {
		final OIBActivityAlertAndForward screen = Robolectric.buildActivity(OIBActivityAlertAndForward.class).setup().get();
		// In landscape the details fragment exists at once, but its sender list fills only when
		// the server answers, hence the wait.
		final View details = view(screen, "FRAG_DETAILS");
		waitFor(() -> ((ListView) details.findViewById(R.id.lvSubscriptions)).getAdapter() != null);
		ListView types = (ListView) screen.findViewById(R.id.list_alert_top_options);
		assertEquals("[New Letters, Unread Letters]", rows(types, R.id.txtRuleName).toString());
		assertEquals("New Letters", text(details, R.id.txtRightPaneTitle));
		ListView senders = (ListView) details.findViewById(R.id.lvSubscriptions);
		assertEquals("[Housing Board, Provident Fund Board, Inland Revenue Authority, Ministry of Manpower]", rows(senders, R.id.txtSenderName).toString());

		// Unread letters, in edit mode: one letter of a sender on, then all letters of another (after its confirmation).
		types.performItemClick(null, 1, 1);
		assertEquals("Unread Letters", text(details, R.id.txtRightPaneTitle));
		// The first tap of edit/done opens edit mode; a later tap saves.
		details.findViewById(R.id.btnEditDone).performClick();
		senders.performItemClick(null, 2, 2);
		idle();
		View letters = view(screen, "FRAG_SUB_DETAILS");
		assertEquals("Unread Letters Alert", text(letters, R.id.txtRightPaneTitle));
		assertEquals("[Notices of assessment on, Property tax bills off]", letterRows(letters).toString());
		// Position 1 is the second letter, which starts off.
		toggleLetter(letters, 1);
		assertEquals("[Notices of assessment on, Property tax bills on]", letterRows(letters).toString());
		letters.findViewById(R.id.btnBack).performClick();
		idle();

		senders.performItemClick(null, 1, 1);
		idle();
		letters = view(screen, "FRAG_SUB_DETAILS");
		letters.findViewById(R.id.tbCurrentSubscribeAll).performClick();
		// The all-letters switch asks first, and only after Yes are all three letters on.
		answer("Yes");
		assertEquals("[Statements of account on, Housing withdrawals on, MediSave notices on]", letterRows(letters).toString());
		letters.findViewById(R.id.btnBack).performClick();
		idle();

		// The whole type, after its confirmation.
		types.performItemClick(null, 0, 0);
		ToggleButton allOfType = (ToggleButton) details.findViewById(R.id.tbAllSenders);
		allOfType.performClick();
		answer("Yes");
		assertTrue(allOfType.isChecked());

		// Done saves both types.
		details.findViewById(R.id.btnEditDone).performClick();
		// The save answers from a background thread, so the test waits for the message dialog.
		waitFor(() -> message(screen, "messagedialog") != null);
		assertEquals("Information\nAlert settings updated successfully.", message(screen, "messagedialog"));
		// Reads back what the server now holds. statuses takes the type index first, then the
		// sender index.
		JSONObject saved = new JSONObject(OIBClients.getAlertAndAutofwdList(signedIn.jsession(), new JSONObject())).getJSONObject("alertList");
		assertTrue(saved.getBoolean("allIncomingEnabled"));
		// Type 1 is Unread Letters. Sender 0 was untouched and stays U, U. Sender 1, switched all
		// on, is all S. Sender 2, with its second letter switched on, is S, S. Type 0 sender 0 is
		// all S from the whole-type switch.
		assertEquals("[U, U]", statuses(saved, 1, 0));
		assertEquals("[S, S, S]", statuses(saved, 1, 1));
		assertEquals("[S, S]", statuses(saved, 1, 2));
		assertEquals("[S, S]", statuses(saved, 0, 0));
	}

	@Test
	public void singlePaneStacksTypeSenderAndLetters() throws Exception {
		final OIBActivityAlertAndForward screen = Robolectric.buildActivity(OIBActivityAlertAndForward.class).setup().get();
		final ListView types = (ListView) screen.findViewById(R.id.list_alert_top_options);
		// Without the land qualifier the types list is the only pane at start, so the wait is on
		// its adapter.
		waitFor(() -> types.getAdapter() != null);
		// Edit mode comes from the screen's own button here, because the details pane is not shown
		// yet.
		screen.findViewById(R.id.btnParentEditDone).performClick();
		types.performItemClick(null, 1, 1);
		View details = view(screen, "FRAG_DETAILS");
		((ListView) details.findViewById(R.id.lvSubscriptions)).performItemClick(null, 2, 2);
		View letters = view(screen, "FRAG_SUB_DETAILS");
		// In the stacked layout the pane's own back button is hidden, and system Back closes the
		// pane.
		assertEquals(View.INVISIBLE, letters.findViewById(R.id.btnBack).getVisibility());
		toggleLetter(letters, 1);
		screen.onBackPressed();
		// Back removed the letters pane, but the toggle made in it is kept, as the saved statuses
		// below show.
		assertNull(view(screen, "FRAG_SUB_DETAILS"));

		details.findViewById(R.id.btnEditDone).performClick();
		waitFor(() -> message(screen, "messagedialog") != null);
		JSONObject saved = new JSONObject(OIBClients.getAlertAndAutofwdList(signedIn.jsession(), new JSONObject())).getJSONObject("alertList");
		// Type 1 sender 2's second letter, off when loaded, is now stored as S.
		assertEquals("[S, S]", statuses(saved, 1, 2));
	}

	@Test
	@Config(qualifiers = "land")
	public void declinedCancelledAndUnchangedEditsSaveNothing() throws Exception {
		final OIBActivityAlertAndForward screen = Robolectric.buildActivity(OIBActivityAlertAndForward.class).setup().get();
		final View details = view(screen, "FRAG_DETAILS");
		waitFor(() -> ((ListView) details.findViewById(R.id.lvSubscriptions)).getAdapter() != null);
		details.findViewById(R.id.btnEditDone).performClick();
		ToggleButton allOfType = (ToggleButton) details.findViewById(R.id.tbAllSenders);
		allOfType.performClick();
		// No leaves the whole-type switch off.
		answer("No");
		assertFalse(allOfType.isChecked());
		((ListView) details.findViewById(R.id.lvSubscriptions)).performItemClick(null, 0, 0);
		View letters = view(screen, "FRAG_SUB_DETAILS");
		toggleLetter(letters, 1);
		// The second letter was off and now shows on, before Cancel.
		assertEquals("[Lease and tenancy notices on, Service and conservancy charges on]", letterRows(letters).toString());
		// Cancel restores the loaded letters; Done with nothing changed saves nothing.
		screen.findViewById(R.id.btnCancel).performClick();
		// The letters pane is closed and opened again, so its rows are rebuilt from the restored
		// data.
		letters.findViewById(R.id.btnBack).performClick();
		((ListView) details.findViewById(R.id.lvSubscriptions)).performItemClick(null, 0, 0);
		assertEquals("[Lease and tenancy notices on, Service and conservancy charges off]", letterRows(view(screen, "FRAG_SUB_DETAILS")).toString());

		view(screen, "FRAG_SUB_DETAILS").findViewById(R.id.btnBack).performClick();
		details.findViewById(R.id.btnEditDone).performClick();
		// As in the first test, one tap opens edit mode and the next finishes it; with nothing
		// changed, the message says so.
		details.findViewById(R.id.btnEditDone).performClick();
		assertEquals("You did not make any changes to your alert settings.", message(screen, "messagedialog"));
	}

	@Test
	@Config(qualifiers = "land")
	public void senderWithoutLettersHidesTheListOnlyWhileShown() throws Exception {
		final OIBActivityAlertAndForward screen = Robolectric.buildActivity(OIBActivityAlertAndForward.class).setup().get();
		final View details = view(screen, "FRAG_DETAILS");
		waitFor(() -> ((ListView) details.findViewById(R.id.lvSubscriptions)).getAdapter() != null);
		((ListView) details.findViewById(R.id.lvSubscriptions)).performItemClick(null, 2, 2);
		View letters = view(screen, "FRAG_SUB_DETAILS");
		// What the details hand the open letters pane for a sender that has no letters yet.
		OIBAlert alert = new OIBAlert();
		// A sender with an empty letters list stands for one that has none.
		OIBSenderSubscription newSender = new OIBSenderSubscription();
		newSender.setSenderName("New Sender");
		newSender.setSubscriptions(new ArrayList<OIBSubscription>());
		// The letters pane already open for sender 2 receives this empty sender and hides its
		// list.
		screen.onLoadDetails(alert, newSender, false, 2);
		assertEquals(View.GONE, letters.findViewById(R.id.lvSubscriptions).getVisibility());
		((ListView) screen.findViewById(R.id.list_alert_top_options)).performItemClick(null, 1, 1);
		// Choosing type 1 refills the open pane, which shows its list again with sender 2's
		// letters of that type.
		assertEquals(View.VISIBLE, letters.findViewById(R.id.lvSubscriptions).getVisibility());
		assertEquals("[Notices of assessment on, Property tax bills off]", letterRows(letters).toString());
	}

	@Test
	@Config(qualifiers = "land")
	public void autoForwardForAllTurnedOffIsAskedAsSuch() throws Exception {
		final OIBActivityAlertAndForward screen = Robolectric.buildActivity(OIBActivityAlertAndForward.class).setup().get();
		final View details = view(screen, "FRAG_DETAILS");
		waitFor(() -> ((ListView) details.findViewById(R.id.lvSubscriptions)).getAdapter() != null);
		// The auto-forward type with every letter on, handed to the details in edit mode.
		JSONObject list = new JSONObject(OIBClients.getAlertAndAutofwdList(signedIn.jsession(), new JSONObject())).getJSONObject("alertList");
		// The list fragment builds the auto-forward type from the server's list. All its letters
		// are then set to S, so the whole-type switch starts on.
		OIBAlert autoForward = ((AlertFragment) screen.getSupportFragmentManager().findFragmentByTag("FRAG_LIST")).buildAlertList(list, AlertFragment.AUTO_FWD_NEW);
		for (OIBSenderSubscription sender : autoForward.getSenders()) {
			for (OIBSubscription letter : sender.getSubscriptions()) {
				letter.setStatus("S");
			}
		}
		// true hands the type over in edit mode, so its switch can be tapped.
		screen.onRightSetContent(autoForward, true, AlertFragment.AUTO_FWD_NEW, null);
		details.findViewById(R.id.tbAllSenders).performClick();
		// With every letter on, tapping the switch means turning forwarding off, and the question
		// says so.
		assertEquals("This will turn off auto-forwarding for all new incoming letters. Do you want to proceed?",
				message(screen, "RuleMoveAllConfirmationDialogFragment"));
		// Answers No, so the question is closed before the test ends.
		answer("No");
	}

	@Test
	@Config(qualifiers = "land")
	public void failedSaveIsShownAndKeepsEveryLetter() throws Exception {
		final OIBActivityAlertAndForward screen = Robolectric.buildActivity(OIBActivityAlertAndForward.class).setup().get();
		final View details = view(screen, "FRAG_DETAILS");
		final ListView senders = (ListView) details.findViewById(R.id.lvSubscriptions);
		waitFor(() -> senders.getAdapter() != null);
		details.findViewById(R.id.btnEditDone).performClick();
		// Type 0, shown first, is the current type. Sender 2's second letter starts on.
		senders.performItemClick(null, 2, 2);
		idle();
		toggleLetter(view(screen, "FRAG_SUB_DETAILS"), 1);
		assertEquals("[Notices of assessment on, Property tax bills off]", letterRows(view(screen, "FRAG_SUB_DETAILS")).toString());
		view(screen, "FRAG_SUB_DETAILS").findViewById(R.id.btnBack).performClick();
		idle();
		// The save gets a reply that is not JSON (the 404 of an unknown path).
		System.setProperty("oib.server", System.getProperty("oib.server") + "gone/");
		details.findViewById(R.id.btnEditDone).performClick();
		waitFor(() -> message(screen, "messagedialog") != null);
		assertEquals("Warning\nWe have failed to upldate alert.", message(screen, "messagedialog"));
		senders.performItemClick(null, 2, 2);
		idle();
		// Reopening the sender shows the second letter still off, so the failed save kept the
		// unsaved change.
		assertEquals("[Notices of assessment on, Property tax bills off]", letterRows(view(screen, "FRAG_SUB_DETAILS")).toString());
	}

	/** The statuses of the letters of sender s under alert type t as the server holds them. */
	private static String statuses(JSONObject alertList, int t, int s) throws Exception {
		// Follows alerts[t].senders[s].subscriptions; an index out of range throws JSONException.
		JSONArray letters = alertList.getJSONArray("alerts").getJSONObject(t).getJSONArray("senders").getJSONObject(s).getJSONArray("subscriptions");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < letters.length(); i++) {
			out.add(letters.getJSONObject(i).getString("status"));
		}
		// List.toString gives the "[S, S]" form the tests compare.
		return out.toString();
	}
}

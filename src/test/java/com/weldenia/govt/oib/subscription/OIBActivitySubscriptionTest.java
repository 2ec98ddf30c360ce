/*
 * Robolectric tests that drive the subscriptions activity against the server replacement, signed
 * in as USER through the ServerTestSupport rule. Each test builds the activity and uses waitFor
 * until the loaded lists have adapters. It then clicks Edit/Done, toggles letters, answers
 * confirmation dialogs through the ScreenTestSupport helpers, and compares the row texts. Saves
 * are checked by reading the list back from the server with OIBClients.getSubscriptionList and the
 * rule's session. Tests marked "land" get the two-pane layout, where the letters list sits beside
 * the senders; without it, the letters list exists only after a sender is opened.
 */
package com.weldenia.govt.oib.subscription;

import static com.weldenia.govt.oib.ScreenTestSupport.answer;
import static com.weldenia.govt.oib.ScreenTestSupport.letterRows;
import static com.weldenia.govt.oib.ScreenTestSupport.message;
import static com.weldenia.govt.oib.ScreenTestSupport.rows;
import static com.weldenia.govt.oib.ScreenTestSupport.text;
import static com.weldenia.govt.oib.ScreenTestSupport.toggleLetter;
import static com.weldenia.govt.oib.ServerTestSupport.USER;
import static com.weldenia.govt.oib.ServerTestSupport.idle;
import static com.weldenia.govt.oib.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oib.data.OIBSubscription;
import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oibtablet.R;

/** The subscriptions screen against the server replacement (user "tan"). */
@RunWith(RobolectricTestRunner.class)
public class OIBActivitySubscriptionTest {

	/**
	 * JUnit makes a new test instance, and so a new rule, for each test method; its jsession()
	 * authenticates the direct server reads that confirm what the screen saved.
	 */
	@Rule
	public final ServerTestSupport signedIn = new ServerTestSupport(USER);

	@Test
	@Config(qualifiers = "land")
	public void editsSubscriptionsSavesThemAndCancelRestores() throws Exception {
		// setup() takes the activity through create, start and resume and makes it visible; the
		// lists are filled later by the load, hence the waitFor on the next lines.
		final OIBActivitySubscription screen = Robolectric.buildActivity(OIBActivitySubscription.class).setup().get();
		final ListView senders = (ListView) screen.findViewById(R.id.lvSenders);
		// letters() gives null until lvSubscriptions exists with an adapter, so this also waits
		// for the first sender's letters, not only for the senders.
		waitFor(() -> senders.getAdapter() != null && letters(screen) != null);
		assertEquals("[Housing Board, Provident Fund Board, Inland Revenue Authority, Ministry of Manpower]", rows(senders, R.id.txtSenderName).toString());
		// The letters shown belong to the first sender, Housing Board, which is shown at start;
		// index 2, Season parking, starts off and is the letter toggled later.
		assertEquals("[Lease and tenancy notices on, Service and conservancy charges on, Season parking off]", letterRows(letters(screen)).toString());
		// The senders list sizes itself to show every row, dividers included.
		senders.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		// idle() runs pending main-thread work, so any relayout set off by drawing has finished
		// before heights are read.
		idle();
		// The last row's bottom equals the list height only when all four rows and their dividers
		// fit exactly, with nothing clipped and no space left over.
		assertEquals(senders.getHeight(), senders.getChildAt(senders.getChildCount() - 1).getBottom());

		// Edit: subscribe to all, then Cancel brings back what was loaded.
		screen.findViewById(R.id.btnEditDone).performClick();
		// In edit mode this toggle asks for confirmation, and answer("Yes") presses that dialog's
		// button.
		screen.findViewById(R.id.tbSubscribeAll).performClick();
		answer("Yes");
		assertEquals("[Lease and tenancy notices on, Service and conservancy charges on, Season parking on]", letterRows(letters(screen)).toString());
		// Cancel is followed by a wait because the letters list may be rebuilt; Season parking off
		// again proves the Yes changed only the screen.
		screen.findViewById(R.id.btnCancel).performClick();
		waitFor(() -> letters(screen) != null);
		assertEquals("[Lease and tenancy notices on, Service and conservancy charges on, Season parking off]", letterRows(letters(screen)).toString());

		// Edit: switch a letter on, and all letters of another sender (after its confirmation); Done saves.
		screen.findViewById(R.id.btnEditDone).performClick();
		// Season parking of Housing Board, switched from off to on.
		toggleLetter(letters(screen), 2);
		// performItemClick(view, position, id) selects the third sender, whose letters then fill
		// the right pane.
		senders.performItemClick(null, 2, 2);
		assertEquals("Inland Revenue Authority Letters", text(screen.findViewById(R.id.txtRightPaneTitle)));
		// tbCurrentSubscribeAll covers only the selected sender, unlike tbSubscribeAll, which
		// covers every sender.
		screen.findViewById(R.id.tbCurrentSubscribeAll).performClick();
		answer("Yes");
		assertEquals("[Notices of assessment on, Property tax bills on, Payment reminders on]", letterRows(letters(screen)).toString());
		// The adapter is kept so that the wait below can recognise the reload after saving by a
		// new adapter instance.
		final ListAdapter shown = letters(screen).getAdapter();
		screen.findViewById(R.id.btnEditDone).performClick();
		// The message, and the list loaded again from the server.
		waitFor(() -> message(screen, "MessageDialogFragment") != null && letters(screen).getAdapter() != shown);
		assertEquals("Changes saved sucessfully.", message(screen, "MessageDialogFragment"));
		// This reads straight from the server to prove that both edits were stored there, not only
		// shown.
		JSONArray saved = new JSONObject(OIBClients.getSubscriptionList(signedIn.jsession(), new JSONObject()))
				.getJSONObject("subscriptionList").getJSONArray("senderSubscriptions");
		// Sender 0, letter 2 (Season parking) now has status "S" on the server.
		assertEquals("S", saved.getJSONObject(0).getJSONArray("subscriptions").getJSONObject(2).getString("status"));
		// forSenderLevel true records the sender-wide choice made for sender 2 with
		// tbCurrentSubscribeAll.
		assertEquals(true, saved.getJSONObject(2).getBoolean("forSenderLevel"));
		assertEquals("S", saved.getJSONObject(2).getJSONArray("subscriptions").getJSONObject(2).getString("status"));

		// Done with no change tells so.
		screen.findViewById(R.id.btnEditDone).performClick();
		// The first click enters edit mode and the second ends it with no edits; the reply is
		// looked up under "messagedialog", not the success message's "MessageDialogFragment".
		screen.findViewById(R.id.btnEditDone).performClick();
		assertEquals("You did not make any changes to your subscriptions.", message(screen, "messagedialog"));
	}

	@Test
	public void singlePaneOpensSenderOverListWithCancel() throws Exception {
		// Without the land qualifier the default layout holds only the senders list, and a
		// sender's letters open over it.
		final OIBActivitySubscription screen = Robolectric.buildActivity(OIBActivitySubscription.class).setup().get();
		final ListView senders = (ListView) screen.findViewById(R.id.lvSenders);
		waitFor(() -> senders.getAdapter() != null);
		assertNull(screen.findViewById(R.id.lvSubscriptions));
		// In this layout the edit control is btnParentEditDone on the senders pane.
		Button edit = (Button) screen.findViewById(R.id.btnParentEditDone);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.performClick();
		// The sender is opened while editing, and idle() lets the letters view be added before
		// letters() looks for it.
		senders.performItemClick(null, 0, 0);
		idle();
		toggleLetter(letters(screen), 2);
		assertEquals("[Lease and tenancy notices on, Service and conservancy charges on, Season parking on]", letterRows(letters(screen)).toString());

		Button cancel = (Button) screen.findViewById(R.id.btnBack);
		assertEquals("Cancel", cancel.getText().toString());
		// While editing, the letters pane's back button reads Cancel; pressing it ends edit mode,
		// so the parent button reads Edit again.
		cancel.performClick();
		assertEquals("Edit", edit.getText().toString());
		// Back closes the letters pane, which removes lvSubscriptions from the screen.
		screen.onBackPressed();
		idle();
		assertNull(screen.findViewById(R.id.lvSubscriptions));
		senders.performItemClick(null, 0, 0);
		idle();
		// Reopening the sender shows Season parking off, so the toggle made before Cancel was
		// dropped.
		assertEquals("[Lease and tenancy notices on, Service and conservancy charges on, Season parking off]", letterRows(letters(screen)).toString());
	}

	@Test
	@Config(qualifiers = "land")
	public void declinedConfirmationsChangeNothing() throws Exception {
		final OIBActivitySubscription screen = Robolectric.buildActivity(OIBActivitySubscription.class).setup().get();
		waitFor(() -> letters(screen) != null);
		screen.findViewById(R.id.btnEditDone).performClick();
		ToggleButton all = (ToggleButton) screen.findViewById(R.id.tbSubscribeAll);
		all.performClick();
		// Back leaves the confirmation open: only No or Yes answers it.
		idle();
		ShadowDialog.getLatestDialog().onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		answer("No");
		// The click checked the toggle; after No it is unchecked, so the screen undid the click
		// itself.
		assertFalse(all.isChecked());
		ToggleButton sender = (ToggleButton) screen.findViewById(R.id.tbCurrentSubscribeAll);
		sender.performClick();
		answer("No");
		assertFalse(sender.isChecked());
		assertEquals("[Lease and tenancy notices on, Service and conservancy charges on, Season parking off]", letterRows(letters(screen)).toString());
		screen.findViewById(R.id.btnEditDone).performClick();
		// Declined prompts count as no change, so Done reports none.
		assertEquals("You did not make any changes to your subscriptions.", message(screen, "messagedialog"));
	}

	@Test
	@Config(qualifiers = "land")
	public void senderWithoutLettersHidesTheListOnlyWhileShown() throws Exception {
		final OIBActivitySubscription screen = Robolectric.buildActivity(OIBActivitySubscription.class).setup().get();
		final ListView senders = (ListView) screen.findViewById(R.id.lvSenders);
		waitFor(() -> letters(screen) != null);
		// What the senders list hands the details for a sender that has no letters yet.
		screen.onRightSetListData(new ArrayList<OIBSubscription>(), false, "New Sender", false);
		// An empty sender hides the list with GONE rather than showing it blank.
		assertEquals(View.GONE, letters(screen).getVisibility());
		senders.performItemClick(null, 1, 1);
		// Picking a real sender makes the list visible again with that sender's letters.
		assertEquals(View.VISIBLE, letters(screen).getVisibility());
		assertEquals("[Statements of account on, Housing withdrawals on, MediSave notices on]", letterRows(letters(screen)).toString());
	}

	@Test
	@Config(qualifiers = "land")
	public void failedSaveIsShownAndKeepsEveryLetter() throws Exception {
		final OIBActivitySubscription screen = Robolectric.buildActivity(OIBActivitySubscription.class).setup().get();
		waitFor(() -> letters(screen) != null);
		screen.findViewById(R.id.btnEditDone).performClick();
		toggleLetter(letters(screen), 2);
		// The save gets a reply that is not JSON (the 404 of an unknown path).
		System.setProperty("oib.server", System.getProperty("oib.server") + "gone/");
		screen.findViewById(R.id.btnEditDone).performClick();
		waitFor(() -> message(screen, "messagedialog") != null);
		// A non-JSON reply is reported with the connection message.
		assertEquals("Unable to connect to the server. Please try again later.", message(screen, "messagedialog"));
		((ListView) screen.findViewById(R.id.lvSenders)).performItemClick(null, 0, 0);
		// The toggled letter is still on after the failure, so the unsaved edit is kept.
		assertEquals("[Lease and tenancy notices on, Service and conservancy charges on, Season parking on]", letterRows(letters(screen)).toString());
	}

	@Test
	@Config(qualifiers = "land")
	public void subscribeAllChosenBeforeRotationIsSaved() throws Exception {
		ActivityController<OIBActivitySubscription> controller = Robolectric.buildActivity(OIBActivitySubscription.class).setup();
		waitFor(() -> letters(controller.get()) != null);
		controller.get().findViewById(R.id.btnEditDone).performClick();
		controller.get().findViewById(R.id.tbSubscribeAll).performClick();
		answer("Yes");
		// recreate() destroys the activity and rebuilds it from its saved instance state, as a
		// rotation does.
		final OIBActivitySubscription screen = controller.recreate().get();
		waitFor(() -> letters(screen) != null);
		// The subscribe-all choice made before the rebuild is still checked.
		assertTrue(((ToggleButton) screen.findViewById(R.id.tbSubscribeAll)).isChecked());
		screen.findViewById(R.id.btnEditDone).performClick();
		waitFor(() -> message(screen, "MessageDialogFragment") != null);
		// forAllFuture true on the server shows that the choice carried across the rebuild is the
		// one that was saved.
		assertTrue(new JSONObject(OIBClients.getSubscriptionList(signedIn.jsession(), new JSONObject()))
				.getJSONObject("subscriptionList").getBoolean("forAllFuture"));
	}

	@Test
	@Config(qualifiers = "land")
	public void saveEndedWhileAwayIsShownOnReturn() throws Exception {
		ActivityController<OIBActivitySubscription> controller = Robolectric.buildActivity(OIBActivitySubscription.class).setup();
		final OIBActivitySubscription screen = controller.get();
		waitFor(() -> letters(screen) != null);
		screen.findViewById(R.id.btnEditDone).performClick();
		toggleLetter(letters(screen), 2);
		screen.findViewById(R.id.btnEditDone).performClick();
		// Home while the save runs; back after it has ended (its end releases the orientation lock).
		controller.pause().saveInstanceState(new Bundle()).stop();
		// The screen sets SENSOR orientation when the save ends, so this waits for the end of the
		// save while the activity is stopped.
		waitFor(() -> screen.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		controller.restart().resume();
		// The result of a save that ended while the activity was stopped appears only after
		// restart and resume.
		waitFor(() -> message(screen, "MessageDialogFragment") != null);
		assertEquals("Changes saved sucessfully.", message(screen, "MessageDialogFragment"));
	}

	/**
	 * Returns the letters list only once it is in the layout and has an adapter, otherwise null;
	 * the waits use this as their test of readiness.
	 */
	private static ListView letters(OIBActivitySubscription screen) {
		ListView list = (ListView) screen.findViewById(R.id.lvSubscriptions);
		return list != null && list.getAdapter() != null ? list : null;
	}
}

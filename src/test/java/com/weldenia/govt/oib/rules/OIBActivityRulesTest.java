/*
 * Exercises the rules screen against the test server signed in as user "tan", mostly with the land
 * qualifier, where the rule list and its details show side by side; one test uses the default
 * single pane, where the details show over the list. The list, the details tagged FRAG_DETAILS and
 * the letters pane tagged FRAG_SUB_DETAILS are driven by clicks, and the helpers answer the name
 * dialogs, the folder popup and the messages. Every load is awaited through waitForSenders, which
 * returns the sender adapter so that the next call can wait for a different one. After each save,
 * serverRule reads the rule back as "name folderId [letter ids]".
 */
package com.weldenia.govt.oib.rules;

import static com.weldenia.govt.oib.ScreenTestSupport.answer;
import static com.weldenia.govt.oib.ScreenTestSupport.dialog;
import static com.weldenia.govt.oib.ScreenTestSupport.enterName;
import static com.weldenia.govt.oib.ScreenTestSupport.letterRows;
import static com.weldenia.govt.oib.ScreenTestSupport.messageOk;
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
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oib.data.OIBRule;
import com.weldenia.govt.oib.data.OIBSenderSubscription;
import com.weldenia.govt.oib.data.OIBSubscription;
import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oibtablet.R;

/** The rules screen against the server replacement (user "tan"). */
@RunWith(RobolectricTestRunner.class)
public class OIBActivityRulesTest {

	/**
	 * Signs in "tan" for each test; jsession() is used for the direct server calls.
	 */
	@Rule
	public final ServerTestSupport signedIn = new ServerTestSupport(USER);

	@Before
	public void cacheFolders() throws Exception {
		// The folder list as the letters screen caches it before the menu leads here.
		SharedPrefUtils.setPreferenceListFolders(RuntimeEnvironment.getApplication(), OIBClients.getFolderList(signedIn.jsession(), new JSONObject()));
	}

	@Test
	@Config(qualifiers = "land")
	public void addsEditsAndDeletesRules() throws Exception {
		final OIBActivityRules screen = Robolectric.buildActivity(OIBActivityRules.class).setup().get();
		final ListView rules = (ListView) screen.findViewById(R.id.lvRules);
		// null accepts any adapter, so this waits for the first rule's senders.
		ListAdapter senders = waitForSenders(screen, null);
		assertEquals("[Tax letters, Housing]", rows(rules, R.id.txtRuleName).toString());
		View details = view(screen, "FRAG_DETAILS");
		// With no rule chosen, the details show the first rule.
		assertEquals("Tax letters / Tax", text(details, R.id.txtRuleName) + " / " + text(details, R.id.txtFolderName));
		assertEquals("[Housing Board, Provident Fund Board, Inland Revenue Authority, Ministry of Manpower]", rows((ListView) details.findViewById(R.id.lvSenders), R.id.txtSenderName).toString());
		// Sender 2 is Inland Revenue Authority, and both of its letters are on.
		assertEquals("[Notices of assessment on, Property tax bills on]", openLetters(screen, 2).toString());
		// Back closes the letters pane.
		view(screen, "FRAG_SUB_DETAILS").findViewById(R.id.btnBack).performClick();

		// Add: a name, a folder and a letter, then Done.
		screen.findViewById(R.id.btnAddRule).performClick();
		// Adding a rule loads an empty rule into the details, which gives a new sender adapter.
		senders = waitForSenders(screen, senders);
		name(screen, "Pass letters");
		folder(screen, details, "Work");
		openLetters(screen, 3);
		toggleLetter(view(screen, "FRAG_SUB_DETAILS"), 0);
		view(screen, "FRAG_SUB_DETAILS").findViewById(R.id.btnBack).performClick();
		// One Done click saves here, because a new rule opens already in editing.
		details.findViewById(R.id.btnEditDone).performClick();
		assertEquals("The rule has been created successfully.", ok());
		// After the message the list reloads, which again replaces the sender adapter.
		senders = waitForSenders(screen, senders);
		assertEquals("[Tax letters, Housing, Pass letters]", rows(rules, R.id.txtRuleName).toString());
		// Work is folder 2730, and the letter turned on, letter 0 of sender 3, has id 401.
		assertEquals("Pass letters 2730 [401]", serverRule(2));

		// An existing rule: another name, another folder and one more letter, then Done.
		rules.performItemClick(null, 1, 1);
		senders = waitForSenders(screen, senders);
		// On an existing rule the first Done click switches the details into editing before the
		// name row is tapped.
		details.findViewById(R.id.btnEditDone).performClick();
		details.findViewById(R.id.rlRuleName).performClick();
		idle();
		name(screen, "Home letters");
		folder(screen, details, "Family");
		// Sender 0 of Housing has one letter on and one off before the change.
		assertEquals("[Lease and tenancy notices on, Service and conservancy charges off]", openLetters(screen, 0).toString());
		toggleLetter(view(screen, "FRAG_SUB_DETAILS"), 1);
		view(screen, "FRAG_SUB_DETAILS").findViewById(R.id.btnBack).performClick();
		details.findViewById(R.id.btnEditDone).performClick();
		assertEquals("The rule has been updated successfully.", ok());
		senders = waitForSenders(screen, senders);
		// Family is folder 2750; turning letter 1 on adds 102 to the 101 already on.
		assertEquals("Home letters 2750 [101, 102]", serverRule(1));

		// Delete, after its confirmation.
		rules.performItemClick(null, 0, 0);
		senders = waitForSenders(screen, senders);
		details.findViewById(R.id.btnEditDone).performClick();
		details.findViewById(R.id.btnDeleteFolder).performClick();
		// Confirms the delete.
		answer("Yes");
		assertEquals("The rule has been deleted successfully.", ok());
		waitForSenders(screen, senders);
		assertEquals("[Home letters, Pass letters]", rows(rules, R.id.txtRuleName).toString());
		// The server also holds two rules after the delete.
		assertEquals(2, new JSONObject(OIBClients.getRuleList(signedIn.jsession(), new JSONObject())).getJSONArray("rules").length());
	}

	@Test
	@Config(qualifiers = "land")
	public void nameDialogRefusesBadNamesAndStopsAtHundredCharacters() throws Exception {
		// Builds a name of 101 "a"s, one over the limit.
		String longName = "";
		while (longName.length() < 101) {
			longName += "a";
		}
		// A rule named elsewhere with a name longer than the dialog lets one type.
		OIBClients.updateRule(signedIn.jsession(), new JSONObject().put("rule", new JSONObject().put("ruleId", 2).put("ruleName", longName)
				.put("moveToFolderId", "2720").put("allFlag", false).put("senders", new JSONArray())));
		final OIBActivityRules screen = Robolectric.buildActivity(OIBActivityRules.class).setup().get();
		ListAdapter senders = waitForSenders(screen, null);
		((ListView) screen.findViewById(R.id.lvRules)).performItemClick(null, 1, 1);
		waitForSenders(screen, senders);
		View details = view(screen, "FRAG_DETAILS");
		details.findViewById(R.id.btnEditDone).performClick();
		details.findViewById(R.id.rlRuleName).performClick();
		idle();
		Dialog dialog = dialog(screen, "RULE_NAME_DIALOG_FRAGMENT");
		EditText edit = (EditText) dialog.findViewById(R.id.edtBox);
		View done = dialog.findViewById(R.id.btnPositive);
		// Done with the unchanged 101-character name is refused for its length.
		done.performClick();
		assertEquals("The rule's name cannot contain more than 100 characters.", messageOk(screen));
		edit.setText(" ");
		done.performClick();
		assertEquals("Please enter the rule's name.", messageOk(screen));
		// "tax letters" differs from "Tax letters" only in case and is still refused as a
		// duplicate.
		edit.setText("tax letters");
		done.performClick();
		assertEquals("You already have a rule with this name. Please enter a different name.", messageOk(screen));
		// An ampersand counts as a special character.
		edit.setText("Bills & fees");
		done.performClick();
		assertEquals("Please re-enter and remove the special characters.", messageOk(screen));

		// Typing a 101st character keeps the first 100, with the cursor at the end.
		edit.setText(longName.substring(1));
		edit.setSelection(100);
		edit.getText().insert(100, "b");
		assertEquals(longName.substring(1), edit.getText().toString());
		assertEquals(100, edit.getSelectionStart());
		// The 100-character name is accepted, the dialog closes and the name shows in the details.
		done.performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(longName.substring(1), text(details, R.id.txtRuleName));
	}

	@Test
	@Config(qualifiers = "land")
	public void savedRuleKeepsAtLeastOneLetterAndNeedsAChange() throws Exception {
		final OIBActivityRules screen = Robolectric.buildActivity(OIBActivityRules.class).setup().get();
		ListAdapter senders = waitForSenders(screen, null);
		View details = view(screen, "FRAG_DETAILS");
		Button editDone = (Button) details.findViewById(R.id.btnEditDone);
		// The first click enters editing, and the second, with nothing changed, is refused; the
		// same double click recurs below.
		editDone.performClick();
		editDone.performClick();
		assertEquals("You did not make any changes to your rules.", messageOk(screen));

		// A cancelled name and folder are no change either.
		editDone.performClick();
		details.findViewById(R.id.rlRuleName).performClick();
		idle();
		name(screen, "Duties");
		folder(screen, details, "Work");
		// Cancel drops the edited name and folder and reloads the rule.
		screen.findViewById(R.id.btnCancel).performClick();
		senders = waitForSenders(screen, senders);
		assertEquals("Tax letters / Tax", text(details, R.id.txtRuleName) + " / " + text(details, R.id.txtFolderName));
		editDone.performClick();
		editDone.performClick();
		assertEquals("You did not make any changes to your rules.", messageOk(screen));

		// One of the two letters off: saved.
		editDone.performClick();
		openLetters(screen, 2);
		// Turns off Property tax bills and leaves Notices of assessment on.
		toggleLetter(view(screen, "FRAG_SUB_DETAILS"), 1);
		view(screen, "FRAG_SUB_DETAILS").findViewById(R.id.btnBack).performClick();
		editDone.performClick();
		assertEquals("The rule has been updated successfully.", ok());
		senders = waitForSenders(screen, senders);
		// Only letter 301 is left on, in folder 2710.
		assertEquals("Tax letters 2710 [301]", serverRule(0));

		// The last letter off: refused, still editing.
		editDone.performClick();
		openLetters(screen, 2);
		toggleLetter(view(screen, "FRAG_SUB_DETAILS"), 0);
		view(screen, "FRAG_SUB_DETAILS").findViewById(R.id.btnBack).performClick();
		editDone.performClick();
		// With every letter off the save is refused and the button still reads Done, so the
		// details stay in editing.
		assertEquals("Please select at least one letter to move.", messageOk(screen));
		assertEquals("Done", editDone.getText().toString());
		// The server still holds the last saved letters.
		assertEquals("Tax letters 2710 [301]", serverRule(0));
	}

	@Test
	@Config(qualifiers = "land")
	public void newRuleNeedsAFolderAndALetterAndCancelDropsIt() throws Exception {
		final OIBActivityRules screen = Robolectric.buildActivity(OIBActivityRules.class).setup().get();
		final ListView rules = (ListView) screen.findViewById(R.id.lvRules);
		ListAdapter senders = waitForSenders(screen, null);
		View details = view(screen, "FRAG_DETAILS");
		screen.findViewById(R.id.btnAddRule).performClick();
		senders = waitForSenders(screen, senders);
		name(screen, "Pass letters");
		// The folder is checked first, then the letters.
		details.findViewById(R.id.btnEditDone).performClick();
		assertEquals("Please select the folder to move your letters to.", messageOk(screen));
		folder(screen, details, "Work");
		details.findViewById(R.id.btnEditDone).performClick();
		assertEquals("Please select at least one letter to move.", messageOk(screen));
		// An unsaved new rule already shows as the last row of the list.
		assertEquals("[Tax letters, Housing, Pass letters]", rows(rules, R.id.txtRuleName).toString());

		screen.findViewById(R.id.btnCancel).performClick();
		senders = waitForSenders(screen, senders);
		assertEquals("[Tax letters, Housing]", rows(rules, R.id.txtRuleName).toString());
		// After Cancel, neither the list nor the server holds the new rule.
		assertEquals(2, new JSONObject(OIBClients.getRuleList(signedIn.jsession(), new JSONObject())).getJSONArray("rules").length());

		// Move All in place of single letters: saved and kept.
		screen.findViewById(R.id.btnAddRule).performClick();
		senders = waitForSenders(screen, senders);
		name(screen, "All letters");
		folder(screen, details, "Medical");
		// Move All asks for a confirmation before it applies.
		details.findViewById(R.id.tbMoveAll).performClick();
		answer("Yes");
		// Move All takes the place of single letters, so no letter is picked before Done.
		details.findViewById(R.id.btnEditDone).performClick();
		assertEquals("The rule has been created successfully.", ok());
		waitForSenders(screen, senders);
		// The third rule on the server, the new one, has allFlag set.
		assertTrue(new JSONObject(OIBClients.getRuleList(signedIn.jsession(), new JSONObject())).getJSONArray("rules").getJSONObject(2).getBoolean("allFlag"));
	}

	@Test
	@Config(qualifiers = "land")
	public void failedUpdateKeepsTheEditsAndEveryLetter() throws Exception {
		final OIBActivityRules screen = Robolectric.buildActivity(OIBActivityRules.class).setup().get();
		waitForSenders(screen, null);
		View details = view(screen, "FRAG_DETAILS");
		Button editDone = (Button) details.findViewById(R.id.btnEditDone);
		// A new name and one letter turned off are made before the failed save.
		editDone.performClick();
		details.findViewById(R.id.rlRuleName).performClick();
		idle();
		name(screen, "Duties");
		openLetters(screen, 2);
		toggleLetter(view(screen, "FRAG_SUB_DETAILS"), 1);
		view(screen, "FRAG_SUB_DETAILS").findViewById(R.id.btnBack).performClick();

		// Done while the server can't be reached; it is back when the message is answered.
		String root = System.getProperty("oib.server");
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("oib.server", "http://127.0.0.1:" + closed.getLocalPort() + "/oibmobile/");
		editDone.performClick();
		// Waits until the loading dialog gives way to the error message; the address is put back
		// before that message is answered, so any reload its OK starts reaches the server.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		System.setProperty("oib.server", root);
		// ok() answers the error with its OK.
		assertTrue(ok().startsWith("System encountered error."));
		// The app's tasks run one at a time: when this one has answered, a reload the OK started has too.
		final AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute();
		waitFor(() -> after.getStatus() == AsyncTask.Status.FINISHED);
		// The edited name and the letter turned off survive the failure and the reload.
		assertEquals("Duties", text(details, R.id.txtRuleName));
		assertEquals("[Notices of assessment on, Property tax bills off]", openLetters(screen, 2).toString());
		view(screen, "FRAG_SUB_DETAILS").findViewById(R.id.btnBack).performClick();
		// The first click goes back into editing and the second saves the kept edits.
		editDone.performClick();
		editDone.performClick();
		assertEquals("The rule has been updated successfully.", ok());
		// The saved rule has the new name and only 301 on.
		assertEquals("Duties 2710 [301]", serverRule(0));
	}

	@Test
	@Config(qualifiers = "land")
	public void awayAndBackAfterATurnKeepsTheRuleChosenSince() throws Exception {
		ActivityController<OIBActivityRules> controller = Robolectric.buildActivity(OIBActivityRules.class).setup();
		waitForSenders(controller.get(), null);
		// The turn comes after the first load, so the rebuilt screen is waited on from the start.
		OIBActivityRules screen = controller.recreate().get();
		ListAdapter senders = waitForSenders(screen, null);
		((ListView) screen.findViewById(R.id.lvRules)).performItemClick(null, 1, 1);
		senders = waitForSenders(screen, senders);
		// Going away and back reloads the list; Housing is expected to stay chosen instead of the
		// first rule.
		controller.pause().stop().restart().resume();
		waitForSenders(screen, senders);
		assertEquals("Housing", text(view(screen, "FRAG_DETAILS"), R.id.txtRuleName));
	}

	@Test
	@Config(qualifiers = "land")
	public void listReloadedShorterOrWhileAddingKeepsItsRules() throws Exception {
		// A third rule is created on the server before the screen opens.
		OIBClients.createRule(signedIn.jsession(), new JSONObject().put("rule", new JSONObject().put("ruleName", "Bank letters")
				.put("moveToFolderId", "2730").put("allFlag", false).put("senders", new JSONArray())));
		ActivityController<OIBActivityRules> controller = Robolectric.buildActivity(OIBActivityRules.class).setup();
		OIBActivityRules screen = controller.get();
		ListView rules = (ListView) screen.findViewById(R.id.lvRules);
		ListAdapter senders = waitForSenders(screen, null);
		// Chooses the third rule, Bank letters.
		rules.performItemClick(null, 2, 2);
		senders = waitForSenders(screen, senders);
		// The last two rules are deleted elsewhere; away and back, the list is shorter.
		JSONArray onServer = new JSONObject(OIBClients.getRuleList(signedIn.jsession(), new JSONObject())).getJSONArray("rules");
		// Deletes positions 1 and 2, Housing and Bank letters, so only Tax letters is left and the
		// chosen rule no longer exists.
		for (int i = 1; i < 3; i++) {
			OIBClients.deleteRule(signedIn.jsession(), new JSONObject().put("ruleId", onServer.getJSONObject(i).getString("ruleId")));
		}
		controller.pause().stop().restart().resume();
		senders = waitForSenders(screen, senders);
		// With the chosen rule gone, the details fall back to the first rule.
		assertEquals("Tax letters", text(view(screen, "FRAG_DETAILS"), R.id.txtRuleName));

		// Away and back while adding a rule, then Cancel: only the new rule goes.
		screen.findViewById(R.id.btnAddRule).performClick();
		senders = waitForSenders(screen, senders);
		name(screen, "Pass letters");
		// Going away and back while the new rule is unsaved keeps it in the list.
		controller.pause().stop().restart().resume();
		senders = waitForSenders(screen, senders);
		assertEquals("[Tax letters, Pass letters]", rows(rules, R.id.txtRuleName).toString());
		screen.findViewById(R.id.btnCancel).performClick();
		waitForSenders(screen, senders);
		// Cancel removes only the unsaved rule.
		assertEquals("[Tax letters]", rows(rules, R.id.txtRuleName).toString());
	}

	@Test
	public void singlePaneShowsRuleOverListWithCancelAndDelete() throws Exception {
		final OIBActivityRules screen = Robolectric.buildActivity(OIBActivityRules.class).setup().get();
		final ListView rules = (ListView) screen.findViewById(R.id.lvRules);
		// Without the land qualifier the details show only after a rule is chosen, so the wait is
		// on the list adapter.
		waitFor(() -> rules.getAdapter() != null);
		assertNull(view(screen, "FRAG_DETAILS"));
		// The single pane shows the parent's own Edit/Done button.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnParentEditDone).getVisibility());
		rules.performItemClick(null, 1, 1);
		waitForSenders(screen, null);
		View details = view(screen, "FRAG_DETAILS");
		details.findViewById(R.id.btnEditDone).performClick();
		details.findViewById(R.id.rlRuleName).performClick();
		idle();
		name(screen, "Home letters");
		// In the single pane the details' back button reads Cancel while editing, and it drops the
		// new name.
		Button cancel = (Button) details.findViewById(R.id.btnBack);
		assertEquals("Cancel", cancel.getText().toString());
		cancel.performClick();
		idle();
		assertEquals("Housing", text(details, R.id.txtRuleName));

		details.findViewById(R.id.btnEditDone).performClick();
		details.findViewById(R.id.btnDeleteFolder).performClick();
		answer("Yes");
		assertEquals("The rule has been deleted successfully.", ok());
		// Polls the list until the reload after the delete leaves one row.
		waitFor(() -> rules.getAdapter().getCount() == 1);
		assertEquals("[Tax letters]", rows(rules, R.id.txtRuleName).toString());
		assertEquals(1, new JSONObject(OIBClients.getRuleList(signedIn.jsession(), new JSONObject())).getJSONArray("rules").length());
		// The remaining rule is shown over the list; Back returns to the list.
		waitForSenders(screen, null);
		assertEquals("Tax letters", text(view(screen, "FRAG_DETAILS"), R.id.txtRuleName));
		screen.onBackPressed();
		// Back removes the details fragment and returns to the list.
		assertNull(view(screen, "FRAG_DETAILS"));
	}

	@Test
	@Config(qualifiers = "land")
	public void senderWithoutLettersHidesTheListOnlyWhileShown() throws Exception {
		final OIBActivityRules screen = Robolectric.buildActivity(OIBActivityRules.class).setup().get();
		waitForSenders(screen, null);
		openLetters(screen, 2);
		// The letters pane's arguments hold the rule and sender it was opened with.
		Fragment letters = screen.getSupportFragmentManager().findFragmentByTag("FRAG_SUB_DETAILS");
		OIBRule rule = (OIBRule) letters.getArguments().getSerializable("selectedRule");
		OIBSenderSubscription sender = (OIBSenderSubscription) letters.getArguments().getSerializable("selectedSenderSubscription");
		// What the details hand the open letters pane for a sender that has no letters yet, then for one that has.
		OIBSenderSubscription newSender = new OIBSenderSubscription();
		newSender.setSenderName("New Sender");
		newSender.setSubscriptions(new ArrayList<OIBSubscription>());
		// A sender with an empty letter list hides the letters list.
		screen.onRightLoadRules(rule, newSender, false);
		assertEquals(View.GONE, letters.getView().findViewById(R.id.lvSubscriptions).getVisibility());
		// Handing back the real sender shows the list again with its letters.
		screen.onRightLoadRules(rule, sender, false);
		assertEquals(View.VISIBLE, letters.getView().findViewById(R.id.lvSubscriptions).getVisibility());
		assertEquals("[Notices of assessment on, Property tax bills on]", letterRows(letters.getView()).toString());
	}

	/** The name, folder and letter types of the rule at index as the server holds them. */
	private String serverRule(int index) throws Exception {
		// The list gives the name and the folder; the senders need a separate getRule call with
		// the rule's id.
		JSONObject rule = new JSONObject(OIBClients.getRuleList(signedIn.jsession(), new JSONObject())).getJSONArray("rules").getJSONObject(index);
		JSONArray senders = new JSONObject(OIBClients.getRule(signedIn.jsession(), new JSONObject().put("ruleId", rule.getString("ruleId"))))
				.getJSONObject("rule").getJSONArray("senders");
		List<String> on = new ArrayList<String>();
		for (int i = 0; i < senders.length(); i++) {
			JSONArray letters = senders.getJSONObject(i).getJSONArray("subscriptions");
			for (int j = 0; j < letters.length(); j++) {
				// Status "S" marks a letter as on, and its correspondenceListId goes into the
				// list.
				if ("S".equals(letters.getJSONObject(j).getString("status"))) {
					on.add(letters.getJSONObject(j).getString("correspondenceListId"));
				}
			}
		}
		// For example "Tax letters 2710 [301]"; List.toString gives the ids in brackets, separated
		// by commas.
		return rule.getString("ruleName") + " " + rule.getString("moveToFolderId") + " " + on;
	}

	/** Waits until the details show the senders of a newly loaded rule and returns their adapter. */
	private static ListAdapter waitForSenders(OIBActivityRules screen, final ListAdapter before) throws Exception {
		// The details pane must be present, or this throws.
		final ListView senders = (ListView) view(screen, "FRAG_DETAILS").findViewById(R.id.lvSenders);
		// Passing the previous adapter waits for a new one, since each load installs a fresh
		// adapter; null accepts the first adapter seen.
		waitFor(() -> senders.getAdapter() != null && senders.getAdapter() != before);
		return senders.getAdapter();
	}

	/** Enters name in the rule name dialog now showing and clicks Done. */
	private static void name(OIBActivityRules screen, String name) {
		// enterName types the name into the dialog and clicks Done.
		enterName(dialog(screen, "RULE_NAME_DIALOG_FRAGMENT"), name);
		idle();
	}

	/** Taps the folder line and picks folder name from the folder popup. */
	private void folder(OIBActivityRules screen, View details, String name) {
		details.findViewById(R.id.rlFolderName).performClick();
		// The popup that the tap opened is the app's latest popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView folders = (ListView) popup.getContentView().findViewById(R.id.listView);
		// indexOf gives -1 when the name is not in the popup.
		int position = rows(folders, R.id.txtFolderName).indexOf(name);
		folders.performItemClick(null, position, position);
	}

	/** Opens the letters of the sender at position and returns them. */
	private static List<String> openLetters(OIBActivityRules screen, int position) {
		((ListView) view(screen, "FRAG_DETAILS").findViewById(R.id.lvSenders)).performItemClick(null, position, position);
		// Each row reads as the letter name followed by on or off.
		return letterRows(view(screen, "FRAG_SUB_DETAILS"));
	}

	/** Waits for the details' own message, clicks its OK and returns the message. */
	private static String ok() throws Exception {
		// The loading dialog is an AlertDialog too.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// The wait has excluded the loading dialog, so this dialog is the message itself.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// The message's OK is its negative button.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		return message;
	}
}

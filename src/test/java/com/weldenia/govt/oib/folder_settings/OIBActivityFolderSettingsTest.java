/*
 * Robolectric tests of the folder settings screen, which shows the folders in one pane and the
 * chosen folder's sub-folders in the other. Tests click on the screen and then wait on shown(),
 * which turns both panes into one string, "folders | chosen: sub-folders". onServer() checks the
 * server side by reading the folder list through OIBClients with the rule's session, brackets
 * holding the sub-folders. deleteAndConfirm and subFolderRow wrap steps that repeat. All helpers
 * read the screen field, so each test sets it first. The second test checks that a folder added
 * after the activity is recreated is still there after a stop and restart.
 */
package com.weldenia.govt.oib.folder_settings;

import static com.weldenia.govt.oib.ScreenTestSupport.dialog;
import static com.weldenia.govt.oib.ScreenTestSupport.enterName;
import static com.weldenia.govt.oib.ScreenTestSupport.rows;
import static com.weldenia.govt.oib.ScreenTestSupport.startFolderSettings;
import static com.weldenia.govt.oib.ScreenTestSupport.text;
import static com.weldenia.govt.oib.ServerTestSupport.USER;
import static com.weldenia.govt.oib.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oibtablet.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class OIBActivityFolderSettingsTest {

	@Rule
	public final ServerTestSupport signedIn = new ServerTestSupport(USER);
	/**
	 * Set by each test before any helper runs; shown(), subFolderRow and deleteAndConfirm all read
	 * it.
	 */
	private OIBActivityFolderSettings screen;

	@Test
	public void editModeCreatesRenamesAndDeletesFolders() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		screen = startFolderSettings();
		ListView folders = (ListView) screen.findViewById(R.id.lvParentFolders);
		// The first folder is chosen on start, so Tax's sub-folders already fill the right pane
		// before any click.
		waitFor(() -> shown().equals("Tax, Home, Work, Receipts, Family, Medical | Tax: 2023, 2024"));
		// Position 1 is Home, whose only sub-folder is Purchase.
		folders.performItemClick(null, 1, 0);
		assertEquals("Tax, Home, Work, Receipts, Family, Medical | Home: Purchase", shown());

		// Edit mode: a new folder, a sub-folder in it, then both renamed.
		screen.findViewById(R.id.btnEditDone).performClick();
		screen.findViewById(R.id.btnAddFolder).performClick();
		enterName(dialog(screen, "PARENT_FOLDER_CREATE"), "Bills");
		// A new folder becomes the chosen one; it has no sub-folders yet, so the string ends at
		// the colon.
		waitFor(() -> shown().equals("Tax, Home, Work, Receipts, Family, Medical, Bills | Bills:"));
		screen.findViewById(R.id.rlAddSubFolder).performClick();
		enterName(dialog(screen, "SUB_FOLDER_EDIT"), "Paid");
		waitFor(() -> shown().endsWith("| Bills: Paid"));
		// Tapping the chosen folder's name row opens the same SUB_FOLDER_EDIT dialog, used here to
		// rename Bills.
		screen.findViewById(R.id.rlParentFolders).performClick();
		enterName(dialog(screen, "SUB_FOLDER_EDIT"), "Bills 2024");
		waitFor(() -> shown().endsWith("Medical, Bills 2024 | Bills 2024: Paid"));
		// subFolderRow builds a new row from the adapter, so this click runs the listener the
		// adapter sets on its rows.
		subFolderRow(0).findViewById(R.id.rlSubFolderItem).performClick();
		enterName(dialog(screen, "SUB_FOLDER_EDIT"), "Settled");
		waitFor(() -> shown().endsWith("| Bills 2024: Settled"));
		// INBOX leads the server's list but is not on the screen; onServer puts each folder's
		// sub-folders in brackets.
		assertEquals("INBOX, Tax (2023, 2024), Home (Purchase), Work, Receipts, Family, Medical, Bills 2024 (Settled)", onServer());

		// Deleting the ticked sub-folder, then the ticked folder.
		subFolderRow(0).findViewById(R.id.chkSelection).performClick();
		deleteAndConfirm();
		waitFor(() -> shown().endsWith("| Bills 2024:"));
		// Ticking the folder's own box makes the next delete remove Bills 2024 itself, after which
		// Tax is chosen again.
		screen.findViewById(R.id.chkParentSelection).performClick();
		deleteAndConfirm();
		waitFor(() -> shown().equals("Tax, Home, Work, Receipts, Family, Medical | Tax: 2023, 2024"));

		// A folder that holds letters: they are all moved to the folder picked, then it is deleted
		// with its sub-folders, which the popup leaves out, as it does folders deleted before.
		folders.performItemClick(null, 0, 0);
		screen.findViewById(R.id.chkParentSelection).performClick();
		Dialog confirm = deleteAndConfirm();
		// The confirmation stays the latest dialog until the server answers, so a different latest
		// dialog means the not-empty message has arrived.
		waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
		Dialog move = ShadowDialog.getLatestDialog();
		assertEquals("This folder is not empty. Please move all letters to the Inbox or other folders before deleting this folder.\n"
				+ "(Note: All Rules associated with this folder will also be deleted.)",
				text(move.findViewById(R.id.txtMessage)));
		// On this dialog the negative button opens the folder picker popup instead of cancelling.
		move.findViewById(R.id.btnNegative).performClick();
		ListView popup = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		List<String> offered = rows(popup, R.id.txtFolderName);
		// Tax is left out as the folder being deleted.
		assertEquals("[INBOX, Home, Purchase, Work, Receipts, Family, Medical]", offered.toString()); // Bills 2024 is gone
		popup.performItemClick(null, offered.indexOf("Receipts"), 0);
		waitFor(() -> shown().startsWith("Home, Work, Receipts, Family, Medical |"));
		// Tax and its sub-folders are gone on the server as well as on the screen.
		assertEquals("INBOX, Home (Purchase), Work, Receipts, Family, Medical", onServer());
		String receipts = OIBClients.getCorrespondenceList(signedIn.jsession(), new JSONObject().put("filterName", "2740").put("filterCategory", "FOLDER"));
		assertEquals(2, new JSONObject(receipts).getJSONArray("correspondences").length()); // Tax's and its 2023's
	}

	@Test
	public void folderAddedAfterATurnStaysWhenTheScreenComesBack() throws Exception {
		// setup() takes the activity through create, start and resume; recreate() then makes a new
		// instance as a configuration change would, and the test works on that one.
		ActivityController<OIBActivityFolderSettings> controller = Robolectric.buildActivity(OIBActivityFolderSettings.class,
				new Intent(RuntimeEnvironment.getApplication(), OIBActivityFolderSettings.class)).setup();
		screen = controller.recreate().get();
		waitFor(() -> shown().equals("Tax, Home, Work, Receipts, Family, Medical | Tax: 2023, 2024"));
		screen.findViewById(R.id.btnEditDone).performClick();
		screen.findViewById(R.id.btnAddFolder).performClick();
		enterName(dialog(screen, "PARENT_FOLDER_CREATE"), "Bills");
		waitFor(() -> shown().startsWith("Tax, Home, Work, Receipts, Family, Medical, Bills | Bills:"));
		// After a stop and restart the recreated screen must still list Bills, so the same prefix
		// is expected again.
		controller.pause().stop().restart().resume();
		waitFor(() -> shown().startsWith("Tax, Home, Work, Receipts, Family, Medical, Bills | Bills:"));
	}

	/** Taps Delete and Yes in the confirmation; returns that confirmation. */
	private Dialog deleteAndConfirm() {
		screen.findViewById(R.id.btnDeleteFolder).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Yes sits on the negative button, so a layout with the buttons swapped fails here before
		// anything is deleted.
		assertEquals("Yes", text(confirm.findViewById(R.id.btnNegative)));
		confirm.findViewById(R.id.btnNegative).performClick();
		return confirm;
	}

	private View subFolderRow(int position) {
		ListView subFolders = (ListView) screen.findViewById(R.id.lvSubFolders);
		// A row built from the adapter with no view to reuse works for any position, whatever the
		// ListView has laid out.
		return subFolders.getAdapter().getView(position, null, subFolders);
	}

	/** "folders | chosen folder: its sub-folders", as the two panes show them. */
	private String shown() {
		StringBuilder text = new StringBuilder();
		ListView folders = (ListView) screen.findViewById(R.id.lvParentFolders);
		// The null-adapter check lets shown() run before the list loads; it then returns only " |
		// :", so waitFor can keep calling it.
		for (int i = 0; folders.getAdapter() != null && i < folders.getAdapter().getCount(); i++) {
			View row = folders.getAdapter().getView(i, null, folders);
			text.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.txtFolderName)).getText());
		}
		TextView chosen = (TextView) screen.findViewById(R.id.txtParentFolderName);
		text.append(" | ").append(chosen == null ? "" : chosen.getText()).append(":");
		ListView subFolders = (ListView) screen.findViewById(R.id.lvSubFolders);
		// Sub-folders count only while their list is visible. The first name follows the colon
		// after a space and the rest are joined with commas, so an empty folder ends at "Bills:".
		for (int i = 0; subFolders != null && subFolders.getVisibility() == View.VISIBLE && i < subFolders.getAdapter().getCount(); i++) {
			text.append(i == 0 ? " " : ", ").append(((TextView) subFolderRow(i).findViewById(R.id.txtSubFolderName)).getText());
		}
		return text.toString();
	}

	/** The folders the server now holds, sub-folders in brackets. */
	private String onServer() throws Exception {
		org.json.JSONArray all = new JSONObject(OIBClients.getFolderList(signedIn.jsession(), new JSONObject())).getJSONArray("folders");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < all.length(); i++) {
			JSONObject folder = all.getJSONObject(i);
			text.append(i == 0 ? "" : ", ").append(folder.getString("folderName"));
			org.json.JSONArray subs = folder.getJSONArray("subFolders");
			for (int j = 0; j < subs.length(); j++) {
				// The bracket opens on the first sub-folder and closes on the last, so a folder
				// with none, such as Work, gets no brackets.
				text.append(j == 0 ? " (" : ", ").append(subs.getJSONObject(j).getString("folderName")).append(j == subs.length() - 1 ? ")" : "");
			}
		}
		return text.toString();
	}
}

/*
 * Robolectric tests of the folder-name dialog on the folder settings screen: which names it
 * refuses, and how its text box holds input to 15 characters. Each test first calls
 * openFolderSettings, which sets screen; the message helpers read screen's fragment manager, so
 * they only work after that call. assertRefused enters one name through enterName and passes to
 * assertMessage. assertMessage reads the "messagedialog" fragment's title and message arguments
 * and dismisses it, so the next refusal finds a fresh dialog. The name dialog itself is expected
 * to stay open throughout.
 */
package com.weldenia.govt.oib.dialogs;

import static com.weldenia.govt.oib.ScreenTestSupport.dialog;
import static com.weldenia.govt.oib.ScreenTestSupport.enterName;
import static com.weldenia.govt.oib.ScreenTestSupport.startFolderSettings;
import static com.weldenia.govt.oib.ServerTestSupport.USER;
import static com.weldenia.govt.oib.ServerTestSupport.idle;
import static com.weldenia.govt.oib.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ListView;

import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oib.folder_settings.OIBActivityFolderSettings;
import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oibtablet.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class FolderCreateDialogFragmentTest {

	/**
	 * The rule's jsession() lets the tests create and list folders on the server directly through
	 * OIBClients, without going through the screen.
	 */
	@Rule
	public final ServerTestSupport signedIn = new ServerTestSupport(USER);
	private OIBActivityFolderSettings screen;

	/** Opens the folder settings screen and waits for both panes. */
	private ListView openFolderSettings() throws InterruptedException {
		screen = startFolderSettings();
		ListView folders = (ListView) screen.findViewById(R.id.lvParentFolders);
		// The adapter is set only once the folder list has loaded, and the sub-folder pane is
		// waited for too, so later clicks find both views.
		waitFor(() -> folders.getAdapter() != null && screen.findViewById(R.id.lvSubFolders) != null);
		return folders;
	}

	@Test
	public void nameDialogRefusesEmptyLongSpecialAndDuplicateNames() throws Exception {
		// A name longer than the dialog lets one type, made elsewhere.
		OIBClients.createFolder(signedIn.jsession(), new JSONObject().put("folderName", "Correspondence archive"));
		// Taken after the long folder exists, so the final comparison shows that none of the
		// refused or cancelled entries changed the server.
		String before = OIBClients.getFolderList(signedIn.jsession(), new JSONObject());
		ListView folders = openFolderSettings();
		screen.findViewById(R.id.btnAddFolder).performClick();
		Dialog dialog = dialog(screen, "PARENT_FOLDER_CREATE");
		assertRefused(dialog, "  ", "Add Folder", "Please enter the folder's name.");
		assertRefused(dialog, "Tax/2024", "Add Folder", "Please re-enter and remove the special characters.");
		// Lower-case "tax" is refused while the existing folder is shown as Tax, so the duplicate
		// check is expected to ignore case.
		assertRefused(dialog, "tax", "Warning", "You already have a folder with this name. Please enter a different name.");

		// Inside Tax (the folder shown), a sub-folder may not take a name its sub-folders have.
		screen.findViewById(R.id.btnEditDone).performClick();
		screen.findViewById(R.id.rlAddSubFolder).performClick();
		// The check here is against the shown folder's sub-folders, so 2023 is refused even though
		// no top-level folder has that name.
		assertRefused(dialog(screen, "SUB_FOLDER_EDIT"), "2023", "Warning", "You already have a folder with this name. Please enter a different name.");

		// Renaming that folder offers its whole name, which is too long.
		folders.performItemClick(null, folders.getAdapter().getCount() - 1, 0);
		screen.findViewById(R.id.rlParentFolders).performClick();
		Dialog rename = dialog(screen, "SUB_FOLDER_EDIT");
		assertEquals("Correspondence archive", ((EditText) rename.findViewById(R.id.edtBox)).getText().toString());
		rename.findViewById(R.id.btnPositive).performClick();
		// The length rule is applied again on Done, so a name from the server that is over 15
		// characters is refused rather than saved.
		assertMessage("Add Folder", "The folder's name cannot have more than 15 characters.");
		assertTrue(rename.isShowing());
		assertEquals(before, OIBClients.getFolderList(signedIn.jsession(), new JSONObject()));
	}

	@Test
	public void sixteenthCharacterTypedIsDropped() throws Exception {
		openFolderSettings();
		screen.findViewById(R.id.btnAddFolder).performClick();
		EditText name = (EditText) dialog(screen, "PARENT_FOLDER_CREATE").findViewById(R.id.edtBox);
		// Committing through an InputConnection sends the characters the way a keyboard does, one
		// commit at a time.
		InputConnection keyboard = name.onCreateInputConnection(new EditorInfo());
		for (char c : "Household bills!".toCharArray()) {
			keyboard.commitText(String.valueOf(c), 1);
		}
		// "Household bills" is exactly 15 characters (9 + 1 + 5), so the trailing "!" is the 16th
		// and is dropped, and the cursor stays at the end.
		assertEquals("Household bills", name.getText().toString());
		assertEquals(15, name.getSelectionStart());
		// A 16th character typed inside the name is dropped too, and the cursor stays where it was.
		name.setSelection(9);
		keyboard.commitText("X", 1);
		assertEquals("Household bills", name.getText().toString());
		assertEquals(9, name.getSelectionStart());
		// A longer name pasted in keeps its first 15 characters.
		name.setText("");
		keyboard.commitText("Insurance policies", 1);
		// "Insurance policies" has 18 characters; committed in one go it keeps the first 15,
		// "Insurance polic".
		assertEquals("Insurance polic", name.getText().toString());
	}

	/** Enters name, taps Done: the message shows and the name dialog stays open. */
	private void assertRefused(Dialog dialog, String name, String title, String message) {
		enterName(dialog, name);
		assertMessage(title, message);
		// A refusal that closed the name dialog would make the user retype, and would fail here.
		assertTrue(dialog.isShowing());
	}

	private void assertMessage(String title, String message) {
		idle();
		DialogFragment shown = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("messagedialog");
		// Title and message are compared as one string, so a failure shows both values at once.
		assertEquals(title + ": " + message, shown.getArguments().getString("title") + ": " + shown.getArguments().getString("message"));
		// Dismissing the dialog keeps the next assertMessage from reading this one again.
		shown.dismiss();
	}
}

/*
 * Drives the tablet letters screen through its side menu to check the folder list. Tapping the
 * FOLDER header adds a second pane to the menu frame that lists every folder, with sub-folders
 * marked. The back arrow then hides the menu, and tapping a sub-folder starts a fresh letters
 * screen holding only that folder's letters. Every list comes from the server reached through the
 * ServerTestSupport rule, so each step waits for an adapter before reading rows. The shown helper
 * turns the folder pane into one string that a single assertion can compare.
 */
package com.weldenia.govt.oib.iobtablet;

import static com.weldenia.govt.oib.ScreenTestSupport.clickMenuRow;
import static com.weldenia.govt.oib.ScreenTestSupport.startLettersScreen;
import static com.weldenia.govt.oib.ScreenTestSupport.text;
import static com.weldenia.govt.oib.ScreenTestSupport.waitForMenu;
import static com.weldenia.govt.oib.ServerTestSupport.USER;
import static com.weldenia.govt.oib.ServerTestSupport.idle;
import static com.weldenia.govt.oib.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oib.correspondence.OIBActivityCorrespondence;
import com.weldenia.govt.oibtablet.R;

/**
 * The qualifiers pin a large landscape screen, so the xlarge-land resources that hold the menu
 * frame and folder pane are the ones inflated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class FolderFragmentTest {

	@Rule
	public final ServerTestSupport signedIn = new ServerTestSupport(USER);

	@Test
	public void folderHeaderOpensAllFoldersAndAPickListsItsLetters() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		OIBActivityCorrespondence letters = startLettersScreen("{}").get();
		ListView menu = waitForMenu(letters);
		letters.findViewById(R.id.imgMenu).performClick();
		ViewGroup menuFrame = (ViewGroup) letters.findViewById(R.id.menu_frame);

		clickMenuRow(menu, "FOLDER");
		// The folder pane becomes the frame's second child, so waiting for a count of two makes
		// getChildAt(1) below safe to call.
		waitFor(() -> menuFrame.getChildCount() == 2);
		ListView folders = (ListView) menuFrame.getChildAt(1).findViewById(R.id.list_content);
		waitFor(() -> folders.getAdapter() != null);
		// Rows appear in adapter order, so "> 2023" directly after "Tax" means the 2023 row shows
		// its child indicator beneath Tax.
		assertEquals("Tax, > 2023, > 2024, Home, > Purchase, Work, Receipts, Family, Medical", shown(folders));

		// The back arrow is the Back key: it closes the open menu.
		menuFrame.getChildAt(1).findViewById(R.id.imgBack).performClick();
		idle();
		// Visibility is read from the frame's parent, the pane that the menu button shows and
		// hides.
		assertEquals(View.INVISIBLE, ((View) menuFrame.getParent()).getVisibility());

		// Picking a sub-folder opens the letters screen with its letters.
		clickMenuRow(menu, "FOLDER");
		// The pane was removed when the menu closed, so it is waited for again before rows are
		// read.
		waitFor(() -> menuFrame.getChildCount() == 2);
		ListView again = (ListView) menuFrame.getChildAt(1).findViewById(R.id.list_content);
		waitFor(() -> again.getAdapter() != null);
		// Position 1 is the "> 2023" row in the order asserted above.
		again.performItemClick(null, 1, 0);
		// The intent started by the folder pick is read from the shadow application and used to
		// build the next letters screen.
		OIBActivityCorrespondence folder = startLettersScreen(shadowOf(app).getNextStartedActivity()).get();
		assertEquals("2023", text(folder.findViewById(R.id.actionbar_title_text)));
		ListView list = (ListView) folder.findViewById(R.id.list_content);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("Notice of assessment 2023", ((JSONObject) list.getAdapter().getItem(0)).getString("subject"));
		// The count check confirms that the folder holds exactly that one letter.
		assertEquals(1, list.getAdapter().getCount());
	}

	/** The folder rows as the user reads them; "> " marks a sub-folder's indicator. */
	private static String shown(ListView folders) {
		// Each position is rendered with a null convertView, so every row is a freshly inflated
		// view and no row is reused.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			View row = folders.getAdapter().getView(i, null, folders);
			// A comma goes before every row except the first, and a visible child indicator adds
			// the "> " prefix.
			text.append(i == 0 ? "" : ", ").append(row.findViewById(R.id.imgChildIndicator).getVisibility() == View.VISIBLE ? "> " : "")
					.append(((TextView) row.findViewById(R.id.txtFolderName)).getText());
		}
		return text.toString();
	}
}

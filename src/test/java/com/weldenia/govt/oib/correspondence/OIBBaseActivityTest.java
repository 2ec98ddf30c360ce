/*
 * Tests the logout confirmation and the order of Back shared by the letters and folder settings
 * screens, on a large landscape layout unless a test sets portrait. The confirmation's positive
 * button reads No and its negative button reads Yes, so throughout No is btnPositive and Yes is
 * btnNegative. Session state is checked by calling getFolderList with the jsession and passing the
 * reply to isSessionExpired.
 */
package com.weldenia.govt.oib.correspondence;

import static com.weldenia.govt.oib.ScreenTestSupport.clickMenuRow;
import static com.weldenia.govt.oib.ScreenTestSupport.startFolderSettings;
import static com.weldenia.govt.oib.ScreenTestSupport.startLettersScreen;
import static com.weldenia.govt.oib.ScreenTestSupport.text;
import static com.weldenia.govt.oib.ScreenTestSupport.waitForMenu;
import static com.weldenia.govt.oib.ServerTestSupport.USER;
import static com.weldenia.govt.oib.ServerTestSupport.idle;
import static com.weldenia.govt.oib.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oib.folder_settings.OIBActivityFolderSettings;
import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oib.iobtablet.OIBLoginActivity;
import com.weldenia.govt.oibtablet.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class OIBBaseActivityTest {

	@Rule
	public final ServerTestSupport signedIn = new ServerTestSupport(USER);

	@Test
	public void backAndMenuLogoutAskThenYesEndsTheSession() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Taken before logout, so the ended session can be checked afterwards.
		String jsession = signedIn.jsession();
		OIBActivityCorrespondence letters = startLettersScreen("{}").get();
		ListView menu = waitForMenu(letters);

		// Back asks; No keeps the user signed in.
		pressBack(letters);
		Dialog ask = confirmation();
		// btnPositive carries No.
		ask.findViewById(R.id.btnPositive).performClick();
		assertFalse(ask.isShowing());
		assertFalse(letters.isFinishing());
		// A folder list fetched with the same jsession still works, so the session is alive.
		assertFalse(OIBClients.isSessionExpired(OIBClients.getFolderList(jsession, letters.session)));

		// Logout in the menu asks too; Yes ends the session, clears the cache and opens the sign-in screen.
		File cached = new File(letters.getCacheDir(), "letter.txt");
		// createNewFile returns true only if the file did not exist, so the cache really holds a
		// new file before logout.
		assertTrue(cached.createNewFile());
		letters.findViewById(R.id.imgMenu).performClick();
		clickMenuRow(menu, "Logout");
		// btnNegative carries Yes. The screen finishes asynchronously, hence the wait.
		confirmation().findViewById(R.id.btnNegative).performClick();
		waitFor(() -> letters.isFinishing());
		assertEquals(OIBLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(OIBClients.isSessionExpired(OIBClients.getFolderList(jsession, letters.session)));
		assertFalse(cached.exists());
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-xlarge-port")
	public void backClosesTheMenuThenTheStackedPaneBeforeAsking() throws Exception {
		OIBActivityFolderSettings screen = startFolderSettings();
		ListView folders = (ListView) screen.findViewById(R.id.lvParentFolders);
		waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() > 0);
		assertNull(screen.findViewById(R.id.right_pane));

		// Neither of the first two Backs shows a new dialog.
		Dialog latest = ShadowDialog.getLatestDialog();
		View menuPane = (View) screen.findViewById(R.id.menu_frame).getParent();
		screen.findViewById(R.id.imgMenu).performClick();
		assertEquals(View.VISIBLE, menuPane.getVisibility());
		pressBack(screen);
		// The first Back only hides the open menu.
		assertEquals(View.INVISIBLE, menuPane.getVisibility());

		folders.performItemClick(null, 0, 0);
		idle();
		assertEquals("Tax", text(screen.findViewById(R.id.txtRightPaneTitle)));
		pressBack(screen);
		// The second Back removes the stacked folder pane.
		assertNull(screen.findViewById(R.id.txtRightPaneTitle));
		assertSame(latest, ShadowDialog.getLatestDialog());

		pressBack(screen);
		// Only the third Back asks; confirmation fails unless the logout question is showing.
		confirmation();
	}

	private static void pressBack(Activity activity) {
		// Both down and up are sent, making a full key press for the activity's Back handling.
		// idle then runs what the press posted.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** The logout confirmation now showing: its question, No and Yes. */
	private static Dialog confirmation() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Are you sure you want to logout?", text(dialog.findViewById(R.id.txtMessage)));
		assertEquals("No", text(dialog.findViewById(R.id.btnPositive)));
		assertEquals("Yes", text(dialog.findViewById(R.id.btnNegative)));
		return dialog;
	}
}

package com.weldenia.govt.oib.correspondence;

import static com.weldenia.govt.oib.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oib.folder_settings.OIBActivityFolderSettings;
import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oib.iobtablet.OIBLoginActivity;
import com.weldenia.govt.oibtablet.R;

import pl.polidea.sectionedlist.SectionListItem;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class OIBBaseActivityTest {

	@Before
	public void setUp() {
		ServerTestSupport.startServer();
	}

	@After
	public void tearDown() {
		ServerTestSupport.stopServer();
	}

	@Test
	public void backAndMenuLogoutAskThenYesEndsTheSession() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String jsession = ServerTestSupport.signIn(app, ServerTestSupport.USER);
		OIBActivityCorrespondence letters = Robolectric.buildActivity(OIBActivityCorrespondence.class,
				new Intent(app, OIBActivityCorrespondence.class).putExtra("strfilterJSONObj", "{}")).setup().get();
		ListView menu = (ListView) letters.findViewById(R.id.list_main_menu);
		waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0);

		// Back asks; No keeps the user signed in.
		pressBack(letters);
		Dialog ask = confirmation();
		ask.findViewById(R.id.btnPositive).performClick();
		assertFalse(ask.isShowing());
		assertFalse(letters.isFinishing());
		assertFalse(OIBClients.isSessionExpired(OIBClients.getFolderList(jsession, letters.session)));

		// Logout in the menu asks too; Yes ends the session and opens the sign-in screen.
		letters.findViewById(R.id.imgMenu).performClick();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			Object item = menu.getAdapter().getItem(i);
			if (item instanceof SectionListItem && item.toString().equals("Logout")) {
				menu.performItemClick(null, i, i);
			}
		}
		confirmation().findViewById(R.id.btnNegative).performClick();
		waitFor(() -> letters.isFinishing());
		assertEquals(OIBLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(OIBClients.isSessionExpired(OIBClients.getFolderList(jsession, letters.session)));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-xlarge-port")
	public void backClosesTheMenuThenTheStackedPaneBeforeAsking() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServerTestSupport.signIn(app, ServerTestSupport.USER);
		OIBActivityFolderSettings screen = Robolectric.buildActivity(OIBActivityFolderSettings.class,
				new Intent(app, OIBActivityFolderSettings.class)).setup().get();
		ListView folders = (ListView) screen.findViewById(R.id.lvParentFolders);
		waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() > 0);
		assertNull(screen.findViewById(R.id.right_pane));

		// Neither of the first two Backs shows a new dialog.
		Dialog latest = ShadowDialog.getLatestDialog();
		View menuPane = (View) screen.findViewById(R.id.menu_frame).getParent();
		screen.findViewById(R.id.imgMenu).performClick();
		assertEquals(View.VISIBLE, menuPane.getVisibility());
		pressBack(screen);
		assertEquals(View.INVISIBLE, menuPane.getVisibility());

		folders.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Tax", ((TextView) screen.findViewById(R.id.txtRightPaneTitle)).getText().toString());
		pressBack(screen);
		assertNull(screen.findViewById(R.id.txtRightPaneTitle));
		assertSame(latest, ShadowDialog.getLatestDialog());

		pressBack(screen);
		confirmation();
	}

	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The logout confirmation now showing: its question, No and Yes. */
	private static Dialog confirmation() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Are you sure you want to logout?", ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
		assertEquals("No", ((TextView) dialog.findViewById(R.id.btnPositive)).getText().toString());
		assertEquals("Yes", ((TextView) dialog.findViewById(R.id.btnNegative)).getText().toString());
		return dialog;
	}
}

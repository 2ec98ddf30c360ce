/*
 * Opens the profile screen signed in as the regular user in three ways: from the letters screen's
 * menu, after the session has been ended on the server, and with the server address set to a
 * closed port. Each test waits for the screen's asynchronous work to show a view or dialog before
 * reading it. position scans the menu adapter for the row whose item carries the wanted
 * filterName.
 */
package com.weldenia.govt.oib.profile;

import static com.weldenia.govt.oib.ScreenTestSupport.dialog;
import static com.weldenia.govt.oib.ScreenTestSupport.startLettersScreen;
import static com.weldenia.govt.oib.ScreenTestSupport.text;
import static com.weldenia.govt.oib.ServerTestSupport.USER;
import static com.weldenia.govt.oib.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oib.correspondence.OIBActivityCorrespondence;
import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oib.iobtablet.OIBConstants;
import com.weldenia.govt.oib.iobtablet.OIBLoginActivity;
import com.weldenia.govt.oibtablet.R;

import pl.polidea.sectionedlist.SectionListItem;

/** The profile screen, opened from the menu, and its warning when the session has ended. */
@RunWith(RobolectricTestRunner.class)
public class OIBActivityProfileTest {

	@Rule
	public final ServerTestSupport signedIn = new ServerTestSupport(USER);
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void profileInMenuShowsServerNameAndEmail() throws Exception {
		OIBActivityCorrespondence letters = startLettersScreen("{}").get();
		ListView menu = (ListView) letters.findViewById(R.id.list_main_menu);
		// The menu rows come later, so the test polls for the Profile row before clicking it.
		waitFor(() -> position(menu, "Profile") >= 0);
		int profile = position(menu, "Profile");
		// The item id is taken from the adapter so the click matches a real row tap.
		menu.performItemClick(null, profile, menu.getAdapter().getItemId(profile));

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(OIBActivityProfile.class.getName(), next.getComponent().getClassName());
		OIBActivityProfile screen = Robolectric.buildActivity(OIBActivityProfile.class, next).setup().get();
		TextView name = (TextView) screen.findViewById(R.id.text_name);
		// The name is filled in after the screen starts, hence the wait for non-empty text.
		waitFor(() -> name.getText().length() > 0);
		assertEquals("Tan Mei Ling", name.getText().toString());
		assertEquals("meiling.tan@mail.example", text(screen.findViewById(R.id.text_email)));
		assertEquals("Profile", text(screen.findViewById(R.id.actionbar_title_text)));
	}

	@Test
	public void endedSessionWarningOkOpensSignIn() throws Exception {
		// Logging out first ends the session on the server, so the profile screen's first call
		// meets an ended session.
		OIBClients.logout(signedIn.jsession(), new JSONObject().put("sessionId", ""));
		OIBActivityProfile screen = Robolectric.buildActivity(OIBActivityProfile.class).setup().get();
		waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		// Clears the intents recorded so far, so the one read below is the one that OK started.
		shadowOf(app).clearNextStartedActivities();

		AlertDialog warning = (AlertDialog) dialog(screen, "dialog");
		assertEquals("Warning", shadowOf(warning).getTitle().toString());
		assertEquals("Your session has expired. To login again, please tap OK.",
				text(warning.findViewById(R.id.txtMessage)));
		warning.findViewById(R.id.btnPositive).performClick();

		assertTrue(screen.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(OIBLoginActivity.class.getName(), next.getComponent().getClassName());
		OIBLoginActivity login = Robolectric.buildActivity(OIBLoginActivity.class, next).setup().get();
		// The sign-in that OK opens loads its start page.
		assertEquals(OIBConstants.BASE_URL + OIBConstants.LOGIN_URL,
				shadowOf((WebView) login.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void unreachableServerIsReported() throws Exception {
		// Binding port 0 takes a free port; closing it leaves a port with nothing listening, so
		// connections there are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("oib.server", "http://127.0.0.1:" + closed.getLocalPort() + "/oibmobile/");
		OIBActivityProfile screen = Robolectric.buildActivity(OIBActivityProfile.class).setup().get();
		waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("messagedialog") != null);

		AlertDialog message = (AlertDialog) dialog(screen, "messagedialog");
		assertEquals("Unable to connect to the server. Please try again later.",
				text(((ViewGroup) shadowOf(message).getView()).getChildAt(0)));
		// When the server cannot be reached, the name stays empty and the screen stays open.
		assertEquals("", text(screen.findViewById(R.id.text_name)));
		assertFalse(screen.isFinishing());
	}

	/** Position of the menu row named filterName, or -1. */
	private static int position(ListView menu, String filterName) {
		// A null adapter ends the loop at once and gives -1, so the method can be polled before
		// the menu is filled.
		for (int i = 0; menu.getAdapter() != null && i < menu.getAdapter().getCount(); i++) {
			Object row = menu.getAdapter().getItem(i);
			// Only SectionListItem rows carry a filterName; all other rows are skipped.
			if (row instanceof SectionListItem && filterName.equals(((SectionListItem) row).item.optString("filterName"))) {
				return i;
			}
		}
		return -1;
	}
}

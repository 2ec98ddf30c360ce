/*
 * Checks the tablet side menu against the server's own navigation answer. It rebuilds the expected
 * menu text from getUserNavigationList and compares it with the rendered rows. It then taps rows
 * and inspects the intent each one starts. Web rows must open a browser view and leave the screen
 * open. A sender row must finish the screen and open a letters screen holding only that sender's
 * letters. Each settings row must start its own activity.
 */
package com.weldenia.govt.oib.iobtablet;

import static com.weldenia.govt.oib.ScreenTestSupport.clickMenuRow;
import static com.weldenia.govt.oib.ScreenTestSupport.startFolderSettings;
import static com.weldenia.govt.oib.ScreenTestSupport.startLettersScreen;
import static com.weldenia.govt.oib.ScreenTestSupport.text;
import static com.weldenia.govt.oib.ScreenTestSupport.waitForMenu;
import static com.weldenia.govt.oib.ServerTestSupport.USER;
import static com.weldenia.govt.oib.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Intent;
import android.provider.Browser;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oib.alert.OIBActivityAlertAndForward;
import com.weldenia.govt.oib.correspondence.OIBActivityCorrespondence;
import com.weldenia.govt.oib.folder_settings.OIBActivityFolderSettings;
import com.weldenia.govt.oib.profile.OIBActivityProfile;
import com.weldenia.govt.oib.rules.OIBActivityRules;
import com.weldenia.govt.oib.subscription.OIBActivitySubscription;
import com.weldenia.govt.oibtablet.R;

import pl.polidea.sectionedlist.SectionListItem;
import pl.polidea.sectionedlist.SectionListView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class MainMenuFragmentTest {

	@Rule
	public final ServerTestSupport signedIn = new ServerTestSupport(USER);

	@Test
	public void menuShowsServerNavigationAndOpensEachPick() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A screen that opens no letter, so the unread counts stay as they are.
		OIBActivityFolderSettings screen = startFolderSettings();
		// The menu is cast to SectionListView because its adapter mixes section headers with
		// SectionListItem rows.
		SectionListView menu = (SectionListView) waitForMenu(screen);

		View menuPane = (View) screen.findViewById(R.id.menu_frame).getParent();
		// The menu pane starts hidden, and the menu button shows it at once, so the visibility
		// check needs no wait.
		assertEquals(View.INVISIBLE, menuPane.getVisibility());
		screen.findViewById(R.id.imgMenu).performClick();
		assertEquals(View.VISIBLE, menuPane.getVisibility());

		// The sections as the server lists them (at most five folders), then the fixed settings.
		JSONObject nav = new JSONObject(OIBClients.getUserNavigationList(signedIn.jsession(), screen.session));
		// More than five folders makes sure the five-row cap on FOLDER is actually exercised.
		assertTrue(nav.getJSONArray("FOLDER").length() > 5);
		StringBuilder expected = new StringBuilder();
		for (String key : new String[] { "MYLETTERS", "SENDERS", "FOLDER" }) {
			// Only MYLETTERS is relabelled with a space; SENDERS and FOLDER appear exactly as
			// their keys.
			expected.append(key.equals("MYLETTERS") ? "MY LETTERS" : key).append("\n");
			JSONArray items = nav.getJSONArray(key);
			// The loop stops at five items only for FOLDER, so with eight folders just indices 0
			// to 4 are expected, while the other sections list every item.
			for (int i = 0; i < items.length() && (i < 5 || !key.equals("FOLDER")); i++) {
				JSONObject item = items.getJSONObject(i);
				// The unread count is read as text, so "0" adds no badge and "3" turns a row into
				// "  Name (3)".
				String count = item.getString("unreadCount");
				// Folder items carry folderName, and items without one fall back to filterName.
				expected.append("  ").append(item.optString("folderName", item.getString("filterName")))
						.append(count.equals("0") ? "" : " (" + count + ")").append("\n");
			}
		}
		expected.append("SETTINGS\n");
		// These fixed settings rows follow the server sections in this exact order.
		for (String name : new String[] { "Subscription", "Profile", "Alert", "Folder", "Rule", "FAQ", "Feedback", "Contact Us", "Logout" }) {
			expected.append("  ").append(name).append("\n");
		}
		assertEquals(expected.toString(), shown(menu));

		// Web pages open in the browser and keep this screen.
		for (String name : new String[] { "Contact Us", "FAQ", "Feedback" }) {
			clickMenuRow(menu, name);
			Intent web = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertTrue(web.getDataString().startsWith("http"));
			// The browser intent must carry this app's package as EXTRA_APPLICATION_ID.
			assertEquals(app.getPackageName(), web.getStringExtra(Browser.EXTRA_APPLICATION_ID));
		}
		assertFalse(screen.isFinishing());

		// A sender opens the letters screen with that sender's letters, and this screen closes.
		clickMenuRow(menu, "CPFB");
		// Finishing is checked straight after the tap, before the next letters screen is built.
		assertTrue(screen.isFinishing());
		OIBActivityCorrespondence cpfb = startLettersScreen(shadowOf(app).getNextStartedActivity()).get();
		assertEquals("CPFB", text(cpfb.findViewById(R.id.actionbar_title_text)));
		ListView list = (ListView) cpfb.findViewById(R.id.list_content);
		// More than one row is awaited so the sender check below covers more than a single letter.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only JSONObject items are letters, so other adapter items are skipped.
			if (list.getAdapter().getItem(i) instanceof JSONObject) {
				assertEquals("CPFB", ((JSONObject) list.getAdapter().getItem(i)).getString("senderCode"));
			}
		}

		// Each settings row opens its screen.
		Object[][] screens = { { "Subscription", OIBActivitySubscription.class }, { "Profile", OIBActivityProfile.class },
				{ "Alert", OIBActivityAlertAndForward.class }, { "Folder", OIBActivityFolderSettings.class },
				{ "Rule", OIBActivityRules.class } };
		for (Object[] settings : screens) {
			clickMenuRow(menu, (String) settings[0]);
			// Only the started component's class name is compared, and the settings screen itself
			// is never built.
			assertEquals(((Class<?>) settings[1]).getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** The menu as the user reads it: section headers, and each row's name with its unread badge. */
	private static String shown(ListView menu) {
		// Adapter items that are SectionListItem are menu rows; every other item is a section
		// header with no indent.
		ListAdapter adapter = menu.getAdapter();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, menu);
			if (adapter.getItem(i) instanceof SectionListItem) {
				// The unread badge is shown in parentheses only when its view is visible.
				TextView count = (TextView) row.findViewById(R.id.unread_count_text);
				text.append("  ").append(((TextView) row.findViewById(R.id.menu_item_text)).getText())
						.append(count.getVisibility() == View.VISIBLE ? " (" + count.getText() + ")" : "").append("\n");
			} else {
				text.append(((TextView) row.findViewById(R.id.listTextView)).getText()).append("\n");
			}
		}
		return text.toString();
	}
}

/*
 * Checks the bell of the letters screen against the server replacement: the count of broadcast
 * messages, the popup listing them, and the effect of choosing the expiring-letters row. That
 * choice closes the popup, retitles the screen and narrows the list to the expiring letter. Both
 * the list and the count fill from background answers, so the test waits on both before reading.
 */
package com.weldenia.govt.oib.correspondence;

import static com.weldenia.govt.oib.ScreenTestSupport.day;
import static com.weldenia.govt.oib.ScreenTestSupport.rows;
import static com.weldenia.govt.oib.ScreenTestSupport.startLettersScreen;
import static com.weldenia.govt.oib.ScreenTestSupport.text;
import static com.weldenia.govt.oib.ServerTestSupport.USER;
import static com.weldenia.govt.oib.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oibtablet.R;

/** The bell of the letters screen: the server's broadcast messages and the expiring letters. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	@Rule
	public final ServerTestSupport signedIn = new ServerTestSupport(USER);
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bellCountsTheMessagesAndTheExpiringOneListsExpiringLetters() throws Exception {
		OIBActivityCorrespondence letters = startLettersScreen("{}").get();
		ListView list = (ListView) letters.findViewById(R.id.list_content);
		TextView count = (TextView) letters.findViewById(R.id.txtNotoficationCount);
		// The count shows only once the messages have arrived, so its visibility is part of the
		// wait.
		waitFor(() -> list.getAdapter() != null && count.getVisibility() == View.VISIBLE);
		assertEquals("2", count.getText().toString());

		letters.findViewById(R.id.imgNotification).performClick();
		// The popup is the last one the application's shadow recorded.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView messages = (ListView) popup.getContentView().findViewById(R.id.lvNotification);
		assertEquals(2, messages.getCount());
		assertEquals(Arrays.asList("The letters service will be under maintenance on Sunday from 2 am to 6 am.",
				"You have 1 letter(s) expiring soon."), rows(messages, android.R.id.text1));

		// Row 1 is the expiring-letters message.
		messages.performItemClick(null, 1, 1);
		assertFalse(popup.isShowing());
		assertEquals("Expiring Soon", text(letters.findViewById(R.id.actionbar_title_text)));
		// The list reloads asynchronously, so the wait requires both a single row and that row's
		// msgId.
		waitFor(() -> list.getAdapter().getCount() == 1 && "5004".equals(((JSONObject) list.getAdapter().getItem(0)).optString("msgId")));
		// day(6) writes six days from today in the form the row prints.
		assertEquals("Expiring on " + day(6), text(list.getAdapter().getView(0, null, list), R.id.dated_acted_on));
	}
}

package com.weldenia.govt.oib.correspondence;

import static com.weldenia.govt.oib.ServerTestSupport.USER;
import static com.weldenia.govt.oib.ServerTestSupport.signIn;
import static com.weldenia.govt.oib.ServerTestSupport.startServer;
import static com.weldenia.govt.oib.ServerTestSupport.stopServer;
import static com.weldenia.govt.oib.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldenia.govt.oibtablet.R;

/** The bell of the letters screen: the server's broadcast messages and the expiring letters. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		startServer();
		signIn(app, USER);
	}

	@After
	public void tearDown() {
		stopServer();
	}

	@Test
	public void bellCountsTheMessagesAndTheExpiringOneListsExpiringLetters() throws Exception {
		OIBActivityCorrespondence letters = Robolectric.buildActivity(OIBActivityCorrespondence.class,
				new Intent(app, OIBActivityCorrespondence.class).putExtra("strfilterJSONObj", "{}")).setup().get();
		ListView list = (ListView) letters.findViewById(R.id.list_content);
		TextView count = (TextView) letters.findViewById(R.id.txtNotoficationCount);
		waitFor(() -> list.getAdapter() != null && count.getVisibility() == View.VISIBLE);
		assertEquals("2", count.getText().toString());

		letters.findViewById(R.id.imgNotification).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView messages = (ListView) popup.getContentView().findViewById(R.id.lvNotification);
		assertEquals(2, messages.getCount());
		assertEquals(Arrays.asList("The letters service will be under maintenance on Sunday from 2 am to 6 am.",
				"You have 1 letter(s) expiring soon."), Arrays.asList(row(messages, 0), row(messages, 1)));

		messages.performItemClick(null, 1, 1);
		assertFalse(popup.isShowing());
		assertEquals("Expiring Soon", ((TextView) letters.findViewById(R.id.actionbar_title_text)).getText().toString());
		waitFor(() -> list.getAdapter().getCount() == 1 && "5004".equals(((JSONObject) list.getAdapter().getItem(0)).optString("msgId")));
		String due = LocalDate.now().plusDays(6).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.getDefault()));
		assertEquals("Expiring on " + due, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.dated_acted_on)).getText().toString());
	}

	private static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
	}
}

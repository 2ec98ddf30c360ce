package com.weldenia.govt.oib.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oib.data.OIBSubscription;
import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oibtablet.R;

/** The subscriptions screen against the server replacement (user "tan"). */
@RunWith(RobolectricTestRunner.class)
public class OIBActivitySubscriptionTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private String jsession;

	@Before
	public void signIn() throws Exception {
		ServerTestSupport.startServer();
		jsession = ServerTestSupport.signIn(context, ServerTestSupport.USER);
	}

	@After
	public void stopServer() {
		ServerTestSupport.stopServer();
	}

	@Test
	@Config(qualifiers = "land")
	public void editsSubscriptionsSavesThemAndCancelRestores() throws Exception {
		final OIBActivitySubscription screen = Robolectric.buildActivity(OIBActivitySubscription.class).setup().get();
		final ListView senders = (ListView) screen.findViewById(R.id.lvSenders);
		ServerTestSupport.waitFor(() -> senders.getAdapter() != null && letters(screen) != null);
		assertEquals("[Housing Board, Provident Fund Board, Inland Revenue Authority, Ministry of Manpower]", rows(senders, R.id.txtSenderName).toString());
		assertEquals("[Lease and tenancy notices on, Service and conservancy charges on, Season parking off]", letterRows(screen).toString());

		// Edit: subscribe to all, then Cancel brings back what was loaded.
		screen.findViewById(R.id.btnEditDone).performClick();
		screen.findViewById(R.id.tbSubscribeAll).performClick();
		answer("Yes");
		assertEquals("[Lease and tenancy notices on, Service and conservancy charges on, Season parking on]", letterRows(screen).toString());
		screen.findViewById(R.id.btnCancel).performClick();
		ServerTestSupport.waitFor(() -> letters(screen) != null);
		assertEquals("[Lease and tenancy notices on, Service and conservancy charges on, Season parking off]", letterRows(screen).toString());

		// Edit: switch a letter on, and all letters of another sender (after its confirmation); Done saves.
		screen.findViewById(R.id.btnEditDone).performClick();
		ListView letters = letters(screen);
		letters.getAdapter().getView(2, null, letters).findViewById(R.id.tbSubscribe).performClick();
		senders.performItemClick(null, 2, 2);
		assertEquals("Inland Revenue Authority Letters", ((TextView) screen.findViewById(R.id.txtRightPaneTitle)).getText().toString());
		screen.findViewById(R.id.tbCurrentSubscribeAll).performClick();
		answer("Yes");
		assertEquals("[Notices of assessment on, Property tax bills on, Payment reminders on]", letterRows(screen).toString());
		final ListAdapter shown = letters(screen).getAdapter();
		screen.findViewById(R.id.btnEditDone).performClick();
		// The message, and the list loaded again from the server.
		ServerTestSupport.waitFor(() -> message(screen, "MessageDialogFragment") != null && letters(screen).getAdapter() != shown);
		assertEquals("Changes saved sucessfully.", message(screen, "MessageDialogFragment"));
		JSONArray saved = new JSONObject(OIBClients.getSubscriptionList(jsession, new JSONObject()))
				.getJSONObject("subscriptionList").getJSONArray("senderSubscriptions");
		assertEquals("S", saved.getJSONObject(0).getJSONArray("subscriptions").getJSONObject(2).getString("status"));
		assertEquals(true, saved.getJSONObject(2).getBoolean("forSenderLevel"));
		assertEquals("S", saved.getJSONObject(2).getJSONArray("subscriptions").getJSONObject(2).getString("status"));

		// Done with no change tells so.
		screen.findViewById(R.id.btnEditDone).performClick();
		screen.findViewById(R.id.btnEditDone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("You did not make any changes to your subscriptions.", message(screen, "messagedialog"));
	}

	@Test
	public void singlePaneOpensSenderOverListWithCancel() throws Exception {
		final OIBActivitySubscription screen = Robolectric.buildActivity(OIBActivitySubscription.class).setup().get();
		final ListView senders = (ListView) screen.findViewById(R.id.lvSenders);
		ServerTestSupport.waitFor(() -> senders.getAdapter() != null);
		assertNull(screen.findViewById(R.id.lvSubscriptions));
		Button edit = (Button) screen.findViewById(R.id.btnParentEditDone);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.performClick();
		senders.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ListView letters = letters(screen);
		letters.getAdapter().getView(2, null, letters).findViewById(R.id.tbSubscribe).performClick();
		assertEquals("[Lease and tenancy notices on, Service and conservancy charges on, Season parking on]", letterRows(screen).toString());

		Button cancel = (Button) screen.findViewById(R.id.btnBack);
		assertEquals("Cancel", cancel.getText().toString());
		cancel.performClick();
		assertEquals("Edit", edit.getText().toString());
		screen.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(screen.findViewById(R.id.lvSubscriptions));
		senders.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[Lease and tenancy notices on, Service and conservancy charges on, Season parking off]", letterRows(screen).toString());
	}

	@Test
	@Config(qualifiers = "land")
	public void declinedConfirmationsChangeNothing() throws Exception {
		final OIBActivitySubscription screen = Robolectric.buildActivity(OIBActivitySubscription.class).setup().get();
		ServerTestSupport.waitFor(() -> letters(screen) != null);
		screen.findViewById(R.id.btnEditDone).performClick();
		ToggleButton all = (ToggleButton) screen.findViewById(R.id.tbSubscribeAll);
		all.performClick();
		answer("No");
		assertFalse(all.isChecked());
		ToggleButton sender = (ToggleButton) screen.findViewById(R.id.tbCurrentSubscribeAll);
		sender.performClick();
		answer("No");
		assertFalse(sender.isChecked());
		assertEquals("[Lease and tenancy notices on, Service and conservancy charges on, Season parking off]", letterRows(screen).toString());
		screen.findViewById(R.id.btnEditDone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("You did not make any changes to your subscriptions.", message(screen, "messagedialog"));
	}

	@Test
	@Config(qualifiers = "land")
	public void senderWithoutLettersHidesTheListOnlyWhileShown() throws Exception {
		final OIBActivitySubscription screen = Robolectric.buildActivity(OIBActivitySubscription.class).setup().get();
		final ListView senders = (ListView) screen.findViewById(R.id.lvSenders);
		ServerTestSupport.waitFor(() -> letters(screen) != null);
		// What the senders list hands the details for a sender that has no letters yet.
		screen.onRightSetListData(new ArrayList<OIBSubscription>(), false, "New Sender", false);
		assertEquals(View.GONE, letters(screen).getVisibility());
		senders.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, letters(screen).getVisibility());
		assertEquals("[Statements of account on, Housing withdrawals on, MediSave notices on]", letterRows(screen).toString());
	}

	/** The text of the message dialog shown under tag, or null. */
	private static String message(OIBActivitySubscription screen, String tag) {
		DialogFragment shown = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
		return shown == null || shown.getDialog() == null ? null : texts(shown.getDialog().getWindow().getDecorView()).trim();
	}

	/** The texts shown under view, one a line, buttons left out. */
	private static String texts(View view) {
		if (view instanceof Button) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		String out = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out += texts(((ViewGroup) view).getChildAt(i));
		}
		return out;
	}

	private static ListView letters(OIBActivitySubscription screen) {
		ListView list = (ListView) screen.findViewById(R.id.lvSubscriptions);
		return list != null && list.getAdapter() != null ? list : null;
	}

	private static List<String> letterRows(OIBActivitySubscription screen) {
		ListView list = letters(screen);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.txtSubject)).getText() + " "
					+ (((ToggleButton) row.findViewById(R.id.tbSubscribe)).isChecked() ? "on" : "off"));
		}
		return out;
	}

	private static List<String> rows(ListView list, int textId) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/** Clicks the button labelled label of the confirmation now showing. */
	private static void answer(String label) {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.btnPositive, R.id.btnNegative }) {
			TextView button = (TextView) dialog.findViewById(id);
			if (button.getText().toString().equals(label)) {
				button.performClick();
				return;
			}
		}
		throw new AssertionError("no " + label + " button");
	}
}

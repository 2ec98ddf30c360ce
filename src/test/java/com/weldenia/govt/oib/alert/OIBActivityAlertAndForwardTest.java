package com.weldenia.govt.oib.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oib.data.OIBAlert;
import com.weldenia.govt.oib.data.OIBSenderSubscription;
import com.weldenia.govt.oib.data.OIBSubscription;
import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oibtablet.R;

/** The alerts screen against the server replacement (user "tan"). */
@RunWith(RobolectricTestRunner.class)
public class OIBActivityAlertAndForwardTest {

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
	public void editsAlertsAndSavesThem() throws Exception {
		final OIBActivityAlertAndForward screen = Robolectric.buildActivity(OIBActivityAlertAndForward.class).setup().get();
		final View details = view(screen, "FRAG_DETAILS");
		ServerTestSupport.waitFor(() -> ((ListView) details.findViewById(R.id.lvSubscriptions)).getAdapter() != null);
		ListView types = (ListView) screen.findViewById(R.id.list_alert_top_options);
		assertEquals("[New Letters, Unread Letters]", rows(types, R.id.txtRuleName).toString());
		assertEquals("New Letters", text(details, R.id.txtRightPaneTitle));
		ListView senders = (ListView) details.findViewById(R.id.lvSubscriptions);
		assertEquals("[Housing Board, Provident Fund Board, Inland Revenue Authority, Ministry of Manpower]", rows(senders, R.id.txtSenderName).toString());

		// Unread letters, in edit mode: one letter of a sender on, then all letters of another (after its confirmation).
		types.performItemClick(null, 1, 1);
		assertEquals("Unread Letters", text(details, R.id.txtRightPaneTitle));
		details.findViewById(R.id.btnEditDone).performClick();
		senders.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		View letters = view(screen, "FRAG_SUB_DETAILS");
		assertEquals("Unread Letters Alert", text(letters, R.id.txtRightPaneTitle));
		assertEquals("[Notices of assessment on, Property tax bills off]", letterRows(letters).toString());
		ListView letterList = (ListView) letters.findViewById(R.id.lvSubscriptions);
		letterList.getAdapter().getView(1, null, letterList).findViewById(R.id.tbSubscribe).performClick();
		assertEquals("[Notices of assessment on, Property tax bills on]", letterRows(letters).toString());
		letters.findViewById(R.id.btnBack).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		senders.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		letters = view(screen, "FRAG_SUB_DETAILS");
		letters.findViewById(R.id.tbCurrentSubscribeAll).performClick();
		answer("Yes");
		assertEquals("[Statements of account on, Housing withdrawals on, MediSave notices on]", letterRows(letters).toString());
		letters.findViewById(R.id.btnBack).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The whole type, after its confirmation.
		types.performItemClick(null, 0, 0);
		ToggleButton allOfType = (ToggleButton) details.findViewById(R.id.tbAllSenders);
		allOfType.performClick();
		answer("Yes");
		assertTrue(allOfType.isChecked());

		// Done saves both types.
		details.findViewById(R.id.btnEditDone).performClick();
		ServerTestSupport.waitFor(() -> message(screen) != null);
		assertEquals("Information\nAlert settings updated successfully.", message(screen));
		JSONObject saved = new JSONObject(OIBClients.getAlertAndAutofwdList(jsession, new JSONObject())).getJSONObject("alertList");
		assertTrue(saved.getBoolean("allIncomingEnabled"));
		assertEquals("[U, U]", statuses(saved, 1, 0));
		assertEquals("[S, S, S]", statuses(saved, 1, 1));
		assertEquals("[S, S]", statuses(saved, 1, 2));
		assertEquals("[S, S]", statuses(saved, 0, 0));
	}

	@Test
	public void singlePaneStacksTypeSenderAndLetters() throws Exception {
		final OIBActivityAlertAndForward screen = Robolectric.buildActivity(OIBActivityAlertAndForward.class).setup().get();
		final ListView types = (ListView) screen.findViewById(R.id.list_alert_top_options);
		ServerTestSupport.waitFor(() -> types.getAdapter() != null);
		screen.findViewById(R.id.btnParentEditDone).performClick();
		types.performItemClick(null, 1, 1);
		View details = view(screen, "FRAG_DETAILS");
		((ListView) details.findViewById(R.id.lvSubscriptions)).performItemClick(null, 2, 2);
		View letters = view(screen, "FRAG_SUB_DETAILS");
		assertEquals(View.INVISIBLE, letters.findViewById(R.id.btnBack).getVisibility());
		ListView letterList = (ListView) letters.findViewById(R.id.lvSubscriptions);
		letterList.getAdapter().getView(1, null, letterList).findViewById(R.id.tbSubscribe).performClick();
		screen.onBackPressed();
		assertNull(view(screen, "FRAG_SUB_DETAILS"));

		details.findViewById(R.id.btnEditDone).performClick();
		ServerTestSupport.waitFor(() -> message(screen) != null);
		JSONObject saved = new JSONObject(OIBClients.getAlertAndAutofwdList(jsession, new JSONObject())).getJSONObject("alertList");
		assertEquals("[S, S]", statuses(saved, 1, 2));
	}

	@Test
	@Config(qualifiers = "land")
	public void declinedCancelledAndUnchangedEditsSaveNothing() throws Exception {
		final OIBActivityAlertAndForward screen = Robolectric.buildActivity(OIBActivityAlertAndForward.class).setup().get();
		final View details = view(screen, "FRAG_DETAILS");
		ServerTestSupport.waitFor(() -> ((ListView) details.findViewById(R.id.lvSubscriptions)).getAdapter() != null);
		details.findViewById(R.id.btnEditDone).performClick();
		ToggleButton allOfType = (ToggleButton) details.findViewById(R.id.tbAllSenders);
		allOfType.performClick();
		answer("No");
		assertFalse(allOfType.isChecked());
		((ListView) details.findViewById(R.id.lvSubscriptions)).performItemClick(null, 0, 0);
		View letters = view(screen, "FRAG_SUB_DETAILS");
		ListView letterList = (ListView) letters.findViewById(R.id.lvSubscriptions);
		letterList.getAdapter().getView(1, null, letterList).findViewById(R.id.tbSubscribe).performClick();
		assertEquals("[Lease and tenancy notices on, Service and conservancy charges on]", letterRows(letters).toString());
		// Cancel restores the loaded letters; Done with nothing changed saves nothing.
		screen.findViewById(R.id.btnCancel).performClick();
		letters.findViewById(R.id.btnBack).performClick();
		((ListView) details.findViewById(R.id.lvSubscriptions)).performItemClick(null, 0, 0);
		assertEquals("[Lease and tenancy notices on, Service and conservancy charges off]", letterRows(view(screen, "FRAG_SUB_DETAILS")).toString());

		view(screen, "FRAG_SUB_DETAILS").findViewById(R.id.btnBack).performClick();
		details.findViewById(R.id.btnEditDone).performClick();
		details.findViewById(R.id.btnEditDone).performClick();
		assertEquals("You did not make any changes to your alert settings.", message(screen));
	}

	@Test
	@Config(qualifiers = "land")
	public void senderWithoutLettersHidesTheListOnlyWhileShown() throws Exception {
		final OIBActivityAlertAndForward screen = Robolectric.buildActivity(OIBActivityAlertAndForward.class).setup().get();
		final View details = view(screen, "FRAG_DETAILS");
		ServerTestSupport.waitFor(() -> ((ListView) details.findViewById(R.id.lvSubscriptions)).getAdapter() != null);
		((ListView) details.findViewById(R.id.lvSubscriptions)).performItemClick(null, 2, 2);
		View letters = view(screen, "FRAG_SUB_DETAILS");
		// What the details hand the open letters pane for a sender that has no letters yet.
		OIBAlert alert = new OIBAlert();
		OIBSenderSubscription newSender = new OIBSenderSubscription();
		newSender.setSenderName("New Sender");
		newSender.setSubscriptions(new ArrayList<OIBSubscription>());
		screen.onLoadDetails(alert, newSender, false, 2);
		assertEquals(View.GONE, letters.findViewById(R.id.lvSubscriptions).getVisibility());
		((ListView) screen.findViewById(R.id.list_alert_top_options)).performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, letters.findViewById(R.id.lvSubscriptions).getVisibility());
		assertEquals("[Notices of assessment on, Property tax bills off]", letterRows(letters).toString());
	}

	/** The statuses of the letters of sender s under alert type t as the server holds them. */
	private static String statuses(JSONObject alertList, int t, int s) throws Exception {
		JSONArray letters = alertList.getJSONArray("alerts").getJSONObject(t).getJSONArray("senders").getJSONObject(s).getJSONArray("subscriptions");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < letters.length(); i++) {
			out.add(letters.getJSONObject(i).getString("status"));
		}
		return out.toString();
	}

	private static View view(OIBActivityAlertAndForward screen, String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment == null ? null : fragment.getView();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static List<String> letterRows(View pane) {
		ListView list = (ListView) pane.findViewById(R.id.lvSubscriptions);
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

	/** The text of the message dialog now showing, or null. */
	private static String message(OIBActivityAlertAndForward screen) {
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment shown = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("messagedialog");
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
}

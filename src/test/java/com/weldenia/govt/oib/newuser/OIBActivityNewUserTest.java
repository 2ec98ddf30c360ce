/*
 * Walks the new-user screens with a rule that signs in the new user for each test. Next on the
 * flow screen opens the new-user activity, Agree on the terms moves to a profile step loaded from
 * the server, each row is edited through an edit dialog, and Done saves the profile and leads to
 * the subscriptions screen. The helpers are chained in that order, next then agree then edit, and
 * each one idles or waits so that the server's answers reach the views before the checks. Server
 * state is read back through OIBClients with the rule's JSESSION.
 */
package com.weldenia.govt.oib.newuser;

import static com.weldenia.govt.oib.ScreenTestSupport.dialog;
import static com.weldenia.govt.oib.ScreenTestSupport.text;
import static com.weldenia.govt.oib.ServerTestSupport.NEW_USER;
import static com.weldenia.govt.oib.ServerTestSupport.idle;
import static com.weldenia.govt.oib.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oib.iobtablet.OIBLoginActivity;
import com.weldenia.govt.oib.subscription.OIBActivitySubscription;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oibtablet.R;

/** The new-user flow: flow diagram, terms, profile with its edit checks, saving, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class OIBActivityNewUserTest {

	/**
	 * jsession() is the signed-in new user's session; the session id sent with it is always empty,
	 * as a new user has none.
	 */
	@Rule
	public final ServerTestSupport signedIn = new ServerTestSupport(NEW_USER);
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void termsProfileAndDoneOpenSubscriptions() throws Exception {
		OIBActivityNewUser newUser = next();
		// The fragment in llFullPanel is the current step; at the start it shows the terms and
		// hides the flow diagram.
		View terms = newUser.getSupportFragmentManager().findFragmentById(R.id.llFullPanel).getView();
		assertEquals(View.VISIBLE, terms.findViewById(R.id.llTermAndCondition).getVisibility());
		assertEquals(View.GONE, terms.findViewById(R.id.llUserFlow).getVisibility());
		View profile = agree(newUser);
		edit(profile, R.id.rlEmail, "lim.weijie@mail.example");
		assertEquals("lim.weijie@mail.example", text(profile, R.id.text_email));
		// The step's right button is Done here, and Agree on the terms step.
		profile.findViewById(R.id.btnRight).performClick(); // Done

		// Polls until the message fragment has been added instead of checking at once.
		waitFor(() -> newUser.getSupportFragmentManager().findFragmentByTag("MessageDialogFragment") != null);
		AlertDialog saved = (AlertDialog) dialog(newUser, "MessageDialogFragment");
		assertEquals("Profile Update", shadowOf(saved).getTitle().toString());
		// The positive button of the saved message is what opens the subscriptions screen.
		saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent subscriptions = shadowOf(app).getNextStartedActivity();
		assertEquals(OIBActivitySubscription.class.getName(), subscriptions.getComponent().getClassName());
		OIBActivitySubscription subscribe = Robolectric.buildActivity(OIBActivitySubscription.class, subscriptions).setup().get();
		assertEquals(View.INVISIBLE, subscribe.findViewById(R.id.imgMenu).getVisibility()); // no menu yet
		// Reads the profile back from the server to show that the e-mail was saved there and not
		// only on screen.
		String onServer = OIBClients.viewProfile(signedIn.jsession(), new JSONObject().put("sessionId", ""));
		assertEquals("lim.weijie@mail.example", new JSONObject(onServer).getJSONObject("profile").getString("email"));
	}

	/** The profile fails to load; the name and e-mail the user types are still saved and cached. */
	@Test
	public void doneAfterFailedProfileLoadSavesTypedProfile() throws Exception {
		OIBActivityNewUser newUser = next();
		// The old server base is kept so that it can be put back once the profile load has failed.
		String server = System.getProperty("oib.server");
		System.setProperty("oib.server", "http://127.0.0.1:1/"); // nothing answers there
		// Taps Agree while nothing answers, so the profile load fails.
		newUser.getSupportFragmentManager().findFragmentById(R.id.llFullPanel).getView().findViewById(R.id.btnRight).performClick();
		idle();
		// The loading dialog closing marks the end of the failed load; the property is put back
		// only after that, so the save reaches the real server.
		waitFor(() -> !newUser.loadingDialog.isShowing());
		System.setProperty("oib.server", server);
		View profile = newUser.getSupportFragmentManager().findFragmentByTag("NewUserProfileFragment").getView();
		edit(profile, R.id.rlName, "Lim Wei Jie");
		edit(profile, R.id.rlEmail, "lim.weijie@mail.example");
		profile.findViewById(R.id.btnRight).performClick();

		waitFor(() -> newUser.getSupportFragmentManager().findFragmentByTag("MessageDialogFragment") != null);
		// The typed profile is cached in shared preferences as JSON, with the e-mail the user
		// entered.
		assertEquals("lim.weijie@mail.example", new JSONObject(SharedPrefUtils.getPreferenceProfileObj(app)).getString("email"));
	}

	/** The screen turns while the update runs: it stays on the profile step; the answer reaches the old step without a crash. */
	@Test
	public void turnWhileUpdatingKeepsRunning() throws Exception {
		// The controller is kept so the activity can be recreated or moved through its lifecycle.
		ActivityController<OIBActivityNewUser> screen = Robolectric.buildActivity(OIBActivityNewUser.class).setup();
		View profile = agree(screen.get());
		edit(profile, R.id.rlEmail, "lim.weijie@mail.example");
		// Because the background work runs at once, the server already holds the new e-mail when
		// the screen is recreated, which the server check below relies on.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the update is done; its answer waits for the main looper
		profile.findViewById(R.id.btnRight).performClick();
		screen.recreate();
		// After the turn, the restored panel is still the profile fragment and not the terms.
		assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.llFullPanel) instanceof NewUserProfileFragment);

		String onServer = OIBClients.viewProfile(signedIn.jsession(), new JSONObject().put("sessionId", ""));
		assertEquals("lim.weijie@mail.example", new JSONObject(onServer).getJSONObject("profile").getString("email"));
	}

	/** Home while the update runs: its answer comes while the screen is stopped, and shows on return. */
	@Test
	public void homeWhileUpdatingShowsTheAnswerOnReturn() throws Exception {
		ActivityController<OIBActivityNewUser> screen = Robolectric.buildActivity(OIBActivityNewUser.class).setup();
		View profile = agree(screen.get());
		edit(profile, R.id.rlEmail, "lim.weijie@mail.example");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		profile.findViewById(R.id.btnRight).performClick();
		// Pause, save state and stop, in the order the platform uses on Home; idle then delivers
		// the waiting answer while the screen is stopped.
		screen.pause().saveInstanceState(new Bundle()).stop();
		idle();
		// Restarted and resumed, the screen is expected to show the message dialog that the answer
		// left.
		screen.restart().resume();
		idle();
		assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag("MessageDialogFragment") != null);
	}

	@Test
	public void cancelOnFlowLogsOut() throws Exception {
		// Recreated before use, so the check below sees the back stack after a turn.
		OIBActivityNewUserFlow flow = Robolectric.buildActivity(OIBActivityNewUserFlow.class).setup().recreate().get();
		assertEquals(1, flow.getSupportFragmentManager().getBackStackEntryCount()); // a turn keeps one flow step
		flow.findViewById(R.id.btnLeft).performClick();
		// Polls until Cancel has finished the flow; the session check below shows that Cancel also
		// logged out on the server.
		waitFor(() -> flow.isFinishing());

		assertEquals(OIBLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(OIBClients.isSessionExpired(OIBClients.viewProfile(signedIn.jsession(), new JSONObject().put("sessionId", ""))));
	}

	/** The edit dialog's checks refuse empty and invalid entries with their messages. */
	@Test
	public void editChecksRefuseEmptyAndInvalidEntries() throws Exception {
		OIBActivityNewUser newUser = next();
		View profile = agree(newUser);
		TextView name = (TextView) profile.findViewById(R.id.text_name);

		// A single space counts as an empty name, and angle brackets are refused as special
		// characters.
		assertRefused(newUser, profile, R.id.rlName, " ", "Please tell us your full name. E.g. John Tan");
		assertRefused(newUser, profile, R.id.rlName, "Lim <Wei> Jie", "Please re-enter and remove the special characters.");
		assertRefused(newUser, profile, R.id.rlEmail, "", "Please tell us your email address.");
		assertRefused(newUser, profile, R.id.rlEmail, "lim@", "Please provide a valid email address.");
		// After the refusals the name still shows the server's value, so a refused entry never
		// replaces the shown one.
		assertEquals("Lim Wei Jie", name.getText().toString());
		// The e-mail stays empty: the new user's server profile has none, and the refused entries
		// did not change it.
		assertEquals("", text(profile, R.id.text_email));

		// Done checks the same way: the empty e-mail from the server is refused, nothing is sent.
		profile.findViewById(R.id.btnRight).performClick();
		assertEquals("Please tell us your email address.", infoMessage(newUser));
		// The screen stays open after the refusal.
		assertFalse(newUser.isFinishing());
	}

	/** Opens the new-user flow as the sign-in does and taps Next; returns the new-user screen. */
	private OIBActivityNewUser next() {
		// Built without an intent, as the sign-in starts it; the flow diagram shows first.
		OIBActivityNewUserFlow flow = Robolectric.buildActivity(OIBActivityNewUserFlow.class).setup().get();
		assertEquals(View.VISIBLE, flow.findViewById(R.id.llUserFlow).getVisibility());
		flow.findViewById(R.id.btnRight).performClick();
		// Next finishes the flow and starts the new-user screen, which is then built from that
		// same intent.
		assertTrue(flow.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(OIBActivityNewUser.class, next).setup().get();
	}

	/** Taps Agree on the terms; returns the profile step once it shows the server's name. */
	private static View agree(OIBActivityNewUser newUser) throws InterruptedException {
		// The same right button, here Agree on the terms.
		newUser.getSupportFragmentManager().findFragmentById(R.id.llFullPanel).getView().findViewById(R.id.btnRight).performClick();
		idle();
		View profile = newUser.getSupportFragmentManager().findFragmentByTag("NewUserProfileFragment").getView();
		TextView name = (TextView) profile.findViewById(R.id.text_name);
		// The profile step fills its name from the server, so the wait ends once the new user's
		// name appears.
		waitFor(() -> "Lim Wei Jie".equals(name.getText().toString()));
		return profile;
	}

	/** Taps the row, enters value in the edit dialog and taps its Done. */
	private static void edit(View profile, int row, String value) {
		profile.findViewById(row).performClick();
		// The latest AlertDialog is the edit dialog that the row tap just opened; its custom view
		// is the EditText.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		// Done runs the checks; a refused entry opens the info dialog tagged "dialog".
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Edits the row, checks the refusal message, then closes the info dialog with its OK, so the
	 * next check starts with no dialog showing.
	 */
	private static void assertRefused(OIBActivityNewUser newUser, View profile, int row, String value, String message) {
		edit(profile, row, value);
		assertEquals(message, infoMessage(newUser));
		((AlertDialog) dialog(newUser, "dialog")).findViewById(R.id.btnPositive).performClick();
		idle();
	}

	/** The message of the info dialog on show. */
	private static String infoMessage(OIBActivityNewUser newUser) {
		// The message is read from the txtMessage view of the fragment tagged "dialog".
		return text(dialog(newUser, "dialog").findViewById(R.id.txtMessage));
	}
}

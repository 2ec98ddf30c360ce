/*
 * Presses the API test activity's buttons against the server; each button writes its answer into
 * txtResult. Folder and navigation answers must match what OIBClients returns for the same
 * session. Before a letters list is loaded, flag writes nothing and view gives "false". After
 * btnCorresList has run, view writes temp.pdf and forward returns resultCode 0, so that button
 * must be pressed first.
 */
package com.weldenia.govt.oib.iobtablet;

import static com.weldenia.govt.oib.ServerTestSupport.USER;
import static com.weldenia.govt.oib.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oibtablet.R;

@RunWith(RobolectricTestRunner.class)
public class OIBApiTestActivityTest {

	@Rule
	public final ServerTestSupport signedIn = new ServerTestSupport(USER);
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void folderAndNavigationButtonsShowTheServersAnswers() throws Exception {
		String jsession = signedIn.jsession();
		Intent intent = new Intent(context, OIBApiTestActivity.class).putExtra("jsession", jsession);
		OIBApiTestActivity screen = Robolectric.buildActivity(OIBApiTestActivity.class, intent).setup().get();
		TextView result = (TextView) screen.findViewById(R.id.txtResult);

		screen.findViewById(R.id.btnLoadFolder).performClick();
		// A result beginning with "{" marks the arrival of the JSON answer that replaced the
		// earlier text.
		waitFor(() -> result.getText().toString().startsWith("{"));
		assertEquals(OIBClients.getFolderList(jsession, null), result.getText().toString());

		screen.findViewById(R.id.btnNavigationList).performClick();
		waitFor(() -> result.getText().toString().startsWith("{"));
		JSONObject navigation = new JSONObject(result.getText().toString());
		assertEquals(4, navigation.getJSONArray("MYLETTERS").length());
		// Both sides pass through JSONObject, so they are compared in the same serialised form.
		assertEquals(new JSONObject(OIBClients.getUserNavigationList(jsession, null)).toString(),
				navigation.toString());
		// No dialog is still showing once both calls have answered.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Before any list there is no letter to view or flag.
		screen.findViewById(R.id.btnFlagCorrespondence).performClick();
		// The text stays "Flag", so pressing flag with no list loaded changed nothing.
		assertEquals("Flag", result.getText().toString());
		screen.findViewById(R.id.btnViewCorrespondence).performClick();
		waitFor(() -> !result.getText().toString().equals("View"));
		// Viewing with no loaded letter answers "false".
		assertEquals("false", result.getText().toString());

		// The first letter of the list: viewed (its PDF written) and forwarded.
		screen.findViewById(R.id.btnCorresList).performClick();
		// The letters list answers with a JSON array, which starts with "[".
		waitFor(() -> result.getText().toString().startsWith("["));
		screen.findViewById(R.id.btnViewCorrespondence).performClick();
		waitFor(() -> !result.getText().toString().equals("View"));
		assertEquals("true", result.getText().toString());
		// The viewed letter is written to temp.pdf in the app's save path, and a non-empty file
		// shows it arrived.
		assertTrue(new File(OIBLoginActivity.oib_file_save_path, "temp.pdf").length() > 0);
		screen.findViewById(R.id.btnForwordCorrespondence).performClick();
		waitFor(() -> !result.getText().toString().equals("Forword"));
		// Forwarding answers a JSON object whose resultCode is 0.
		assertEquals(0, new JSONObject(result.getText().toString()).getInt("resultCode"));
	}
}

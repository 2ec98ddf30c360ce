package com.weldenia.govt.oib.iobtablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ServerTestSupport.startServer();
	}

	@After
	public void tearDown() {
		ServerTestSupport.stopServer();
	}

	@Test
	public void folderAndNavigationButtonsShowTheServersAnswers() throws Exception {
		String jsession = ServerTestSupport.signIn(context, ServerTestSupport.USER);
		Intent intent = new Intent(context, OIBApiTestActivity.class).putExtra("jsession", jsession);
		OIBApiTestActivity screen = Robolectric.buildActivity(OIBApiTestActivity.class, intent).setup().get();
		TextView result = (TextView) screen.findViewById(R.id.txtResult);

		screen.findViewById(R.id.btnLoadFolder).performClick();
		ServerTestSupport.waitFor(() -> result.getText().toString().startsWith("{"));
		assertEquals(OIBClients.getFolderList(jsession, null), result.getText().toString());

		screen.findViewById(R.id.btnNavigationList).performClick();
		ServerTestSupport.waitFor(() -> result.getText().toString().startsWith("{"));
		JSONObject navigation = new JSONObject(result.getText().toString());
		assertEquals(4, navigation.getJSONArray("MYLETTERS").length());
		assertEquals(new JSONObject(OIBClients.getUserNavigationList(jsession, null)).toString(),
				navigation.toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

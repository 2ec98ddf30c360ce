/*
 * Fixes the failure values of OIBClients. It returns null or false when no server answers and the
 * HTTP status text when the server fails. It also has codes that tell a live session from an ended
 * one. Each test sets up its own server, and stopServer runs after every test so no server
 * outlives a test.
 */
package com.weldenia.govt.oib.iobtablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.weldenia.govt.oib.ServerTestSupport;

/** The failure rules the screens rest on: unreachable server, server error, ended session. */
@RunWith(RobolectricTestRunner.class)
public class OIBClientsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() {
		ServerTestSupport.stopServer();
	}

	@Test
	public void unreachableServerGivesNull() throws Exception {
		// Binding port 0 gets a free port, and closing it at once leaves nothing listening there.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// The oib.server system property points the clients at that dead port.
		System.setProperty("oib.server", "http://127.0.0.1:" + closed.getLocalPort() + "/oibmobile/");
		JSONObject session = new JSONObject().put("sessionId", "");

		assertNull(OIBClients.getFolderList("none", session));
		assertNull(OIBClients.viewCorrespondence("none", new JSONObject().put("msgId", "5001"), context));
		assertNull(OIBClients.updateProfile("none", session));
		// Logout gives false rather than null when no server answers.
		assertFalse(OIBClients.logout("none", session));
	}

	@Test
	public void serverErrorGivesItsStatus() throws Exception {
		ServerTestSupport.startServer();
		String jsession = ServerTestSupport.signIn(context, ServerTestSupport.USER);

		// msgId must be a list of ids; the server cannot handle a single text.
		assertEquals("500", OIBClients.moveCorrespondence(jsession,
				new JSONObject().put("msgId", "5001").put("destFolderId", "2740")));
	}

	@Test
	public void endedSessionIsRecognised() throws Exception {
		ServerTestSupport.startServer();
		String jsession = ServerTestSupport.signIn(context, ServerTestSupport.USER);
		JSONObject letter = new JSONObject().put("msgId", "5003").put("status", "READ");
		String folders = OIBClients.getFolderList(jsession, new JSONObject());
		assertFalse(OIBClients.isSessionExpired(folders));
		// A successful view returns "0" and writes the letter to temp.pdf.
		assertEquals("0", OIBClients.viewCorrespondence(jsession, letter, context));
		// Decoding as ISO-8859-1 maps each byte to one character, so the PDF header can be checked
		// as text.
		assertTrue(new String(Files.readAllBytes(new File(OIBLoginActivity.oib_file_save_path, "temp.pdf").toPath()),
				"ISO-8859-1").startsWith("%PDF-"));

		assertTrue(OIBClients.logout(jsession, new JSONObject()));
		assertTrue(OIBClients.isSessionExpired(OIBClients.getFolderList(jsession, new JSONObject())));
		// After logout the same view returns "2" instead of "0".
		assertEquals("2", OIBClients.viewCorrespondence(jsession, letter, context));
		// Expiry is judged by the answer's content: a status code, an HTML page and the folder
		// list fetched before logout are all not expired.
		assertFalse(OIBClients.isSessionExpired("500"));
		assertFalse(OIBClients.isSessionExpired("<html><body>Service unavailable</body></html>"));
		assertFalse(OIBClients.isSessionExpired(folders));
	}
}

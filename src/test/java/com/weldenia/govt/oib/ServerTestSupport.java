/*
 * A JUnit rule and static helpers that run an in-process server for each test, give its root to
 * the app through the oib.server system property, sign a user in, and stop the server afterwards.
 * The server sits in a static field, so startServer must run before signIn, and only one server is
 * tracked at a time. stopServer nulls the field and clears the property, so later code does not
 * reach a stopped server. waitFor and idle drive Robolectric's main looper, because the app's
 * answers come from background threads and reach the screen only when the looper runs.
 */
package com.weldenia.govt.oib;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.Looper;
import android.text.Html;

import com.sun.net.httpserver.HttpServer;
import com.weldenia.govt.oib.iobtablet.OIBLoginActivity;
import com.weldenia.govt.oib.utils.SharedPrefUtils;

import oibserver.OIBServer;

/**
 * Runs the server replacement for a test: starts it and points the app at it ("oib.server"),
 * signs a user in through its sign-in stand-in and stores the session as the app's login does,
 * and stops it. As a test class's rule it does all three for each test.
 */
public class ServerTestSupport extends ExternalResource {

	/** The existing user and the new user of stubs/server/data.json. */
	public static final String USER = "tan";
	public static final String NEW_USER = "lim";

	private static OIBServer server;

	private final String userId;
	/**
	 * Set in before(), so it is null outside a running test.
	 */
	private String jsession;

	/** A rule that starts a server and signs userId in before each test, and stops the server after it. */
	public ServerTestSupport(String userId) {
		this.userId = userId;
	}

	@Override
	protected void before() throws Throwable {
		// The server must be up first, because signIn builds its address from the server's root.
		startServer();
		jsession = signIn(RuntimeEnvironment.getApplication(), userId);
	}

	@Override
	protected void after() {
		stopServer();
	}

	/** The jsession of the user the rule signed in for the running test. */
	public String jsession() {
		return jsession;
	}

	/** Starts a server on a free port and makes it the app's server root. */
	public static OIBServer startServer() {
		// Port 0 lets the system pick a free port; root() then carries the real one.
		server = OIBServer.start(0);
		System.setProperty("oib.server", server.root());
		return server;
	}

	/**
	 * Runs the main looper until condition holds (the app's tasks answer from background threads);
	 * fails after about ten seconds.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds with a 20 ms sleep give the ten seconds. The condition is checked right after
		// each idle, so a condition that already holds costs no sleep.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not reached");
	}

	/** Runs what the main looper has to do now. */
	public static void idle() {
		// Robolectric's main looper runs queued tasks only when told to, so this runs everything
		// already due.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts a server on a free port of 127.0.0.1 that answers every request with 503, as a server that is down. */
	public static HttpServer startServerDown() throws IOException {
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets 503 with no body (length -1), and closing the exchange ends the reply.
		down.createContext("/", ex -> {
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		down.start();
		return down;
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
		// Cleared even when no server ran, so a root a test altered does not carry into the next
		// test.
		System.clearProperty("oib.server");
	}

	/**
	 * Signs userId in and stores sessionId, jsession, name and profile as the login screen does
	 * (a new user gets only the jsession); sets the PDF folder as the login screen's start does.
	 * Returns the jsession.
	 */
	public static String signIn(Context context, String userId) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(server.root() + "signin.do?user=" + userId).openConnection();
		// Redirects are not followed, so the cookie and the status are those of the sign-in answer
		// itself.
		conn.setInstanceFollowRedirects(false);
		// Reading a header opens the connection and fetches the reply.
		String cookie = conn.getHeaderField("Set-Cookie");
		// The 11 skips the text JSESSIONID= itself, and the value ends at the next semicolon; for
		// example, "JSESSIONID=abc; Path=/" gives abc.
		String jsession = cookie.substring(cookie.indexOf("JSESSIONID=") + 11).split(";")[0];
		String sessionId = null;
		String profileName = null;
		String strProfileObj = null;
		// Any status other than 200 leaves the session id, name and profile null, so only the
		// jsession is stored.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			JSONObject job = new JSONObject(read(conn));
			JSONObject profile = job.getJSONObject("profile");
			sessionId = profile.getString("sessionId");
			// A nonzero resultCode still keeps the sessionId but leaves the name and profile null.
			if (job.getInt("resultCode") == 0) {
				// Html.fromHtml turns markup and entities in the name into plain text.
				profileName = Html.fromHtml(profile.getString("name")).toString();
				strProfileObj = profile.toString();
			}
		}
		conn.disconnect();
		SharedPrefUtils.setSessionDetails(context, sessionId, jsession, profileName, strProfileObj);
		SharedPrefUtils.removePreferenceEditRuleDetails(context);
		// Sets the static save path to the app's data directory, as the login screen's start
		// would.
		OIBLoginActivity.oib_file_save_path = context.getApplicationInfo().dataDir;
		return jsession;
	}

	/** The body of conn's answer as UTF-8 text. */
	public static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at the end of the body, which ends the loop; each pass copies up to 4096
		// bytes.
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		// Decoded as UTF-8 whatever charset the answer declares.
		return body.toString("UTF-8");
	}
}

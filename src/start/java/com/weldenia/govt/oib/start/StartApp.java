/*
 * Drives the sign-in and letters screens in one run. It takes a session cookie straight from the
 * local server, replays the login page's WebView callbacks and feeds the page answer to
 * processLoginResponse. It then builds the letters activity from the intent that login started,
 * waits until its list fills, prints the letters and renders the screen. The server is stopped in
 * finally whichever step fails.
 */
package com.weldenia.govt.oib.start;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oib.correspondence.OIBActivityCorrespondence;
import com.weldenia.govt.oib.iobtablet.OIBLoginActivity;
import com.weldenia.govt.oibtablet.R;

import oibserver.OIBServer;

/**
 * The start: runs the launcher activity under Robolectric (the app's host here) against the server
 * replacement of stubs/ on a local port, does the sign-in page's part (the sign-in service is not
 * rebuilt: the page's script hands the login answer to the FORMOUT bridge), then prints the letters
 * that the letters screen lists and writes a PNG of that screen to target/screen.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class StartApp {

	@Test
	public void start() throws Exception {
		OIBServer server = ServerTestSupport.startServer();
		try {
			OIBLoginActivity login = Robolectric.buildActivity(OIBLoginActivity.class).setup().get();
			WebView webView = (WebView) login.findViewById(R.id.webView1);
			WebViewClient page = shadowOf(webView).getWebViewClient();

			// The sign-in service answers with the session cookie and lands on success.json.
			HttpURLConnection signIn = (HttpURLConnection) new URL(server.root() + "signin.do?user=tan").openConnection();
			// Keeps only the name=value part of the first Set-Cookie header and drops attributes
			// such as the path; a missing header makes this throw.
			String cookie = signIn.getHeaderField("Set-Cookie").split(";")[0];
			signIn.disconnect();
			String successUrl = server.root() + "success.json";
			// Puts the session into the WebView cookie store under successUrl, as a real sign-in
			// in the page would.
			CookieManager.getInstance().setCookie(successUrl, cookie);
			// The client's callbacks are called by hand because the WebView under Robolectric does
			// not load pages.
			page.onPageStarted(webView, successUrl, null);
			page.onPageFinished(webView, successUrl);
			// What the injected script does: hand the document's text to the bridge.
			login.processLoginResponse(read(successUrl, cookie));

			// The letters screen is built from the intent that login started, so it receives
			// whatever extras login put in it.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			OIBActivityCorrespondence letters = Robolectric.buildActivity(OIBActivityCorrespondence.class, next).setup().get();
			ListView list = (ListView) letters.findViewById(R.id.list_content);
			// Polls for up to 300 rounds of 20 ms, about 6 s in all, idling the looper each round
			// so posted results arrive, until the list has at least two rows. After that the code
			// goes on with whatever the list holds.
			for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
				ServerTestSupport.idle();
				Thread.sleep(20);
			}
			ListAdapter adapter = list.getAdapter();
			System.out.println("Letters screen: " + ((android.widget.TextView) letters.findViewById(R.id.actionbar_title_text)).getText());
			for (int i = 0; i < adapter.getCount(); i++) {
				Object item = adapter.getItem(i);
				// Only rows backed by a JSONObject are printed as letters; other row types are
				// skipped.
				if (item instanceof JSONObject) {
					JSONObject letter = (JSONObject) item;
					System.out.println(letter.getString("senderCode") + "  " + letter.getString("subject") + "  " + letter.getString("status"));
				}
			}

			View screen = letters.getWindow().getDecorView();
			// Measured and laid out by hand at 1280 by 800 px so the image does not depend on the
			// window size; the bitmap has the same size.
			screen.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, 1280, 800);
			Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
			// The NATIVE graphics mode makes this draw real pixels into the bitmap.
			screen.draw(new Canvas(bitmap));
			File png = new File("target/screen.png");
			FileOutputStream out = new FileOutputStream(png);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen written to " + png.getAbsolutePath());
		} finally {
			ServerTestSupport.stopServer();
		}
	}

	/**
	 * Sends the session cookie so the server answers as it would to the signed-in user.
	 */
	private static String read(String url, String cookie) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestProperty("Cookie", cookie);
		return ServerTestSupport.read(conn);
	}
}

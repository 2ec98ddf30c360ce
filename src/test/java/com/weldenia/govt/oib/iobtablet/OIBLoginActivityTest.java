package com.weldenia.govt.oib.iobtablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.weldenia.govt.oibtablet.R;

@RunWith(RobolectricTestRunner.class)
public class OIBLoginActivityTest {

	@Test
	public void launcherShowsLoginLayoutWithWebView() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(OIBLoginActivity.class.getName(), launch.getComponent().getClassName());

		OIBLoginActivity login = Robolectric.buildActivity(OIBLoginActivity.class, launch).setup().get();
		assertTrue(login.findViewById(R.id.webView1) instanceof WebView);
		assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());
	}
}

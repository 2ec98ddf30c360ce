/*
 * Robolectric test that starts the terms screen with an intent carrying a page address under
 * TermAndConditionFragment.URL_TANDC, then checks that the page loaded is that exact address, the
 * left button is hidden, and Done finishes the activity.
 */
package com.weldenia.govt.oib.termAndCondition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.weldenia.govt.oib.iobtablet.OIBConstants;
import com.weldenia.govt.oib.iobtablet.TermAndConditionFragment;
import com.weldenia.govt.oibtablet.R;

/** The terms screen: the page it is given, and Done. */
@RunWith(RobolectricTestRunner.class)
public class OIBActivityTermAndConditionTest {

	@Test
	public void opensGivenPageAndDoneCloses() {
		// As the subscriptions screen opens it.
		String url = OIBConstants.MOBILE_VIEW_TERM_OF_USE + "#subtc";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OIBActivityTermAndCondition.class)
				.putExtra(TermAndConditionFragment.URL_TANDC, url);
		OIBActivityTermAndCondition terms = Robolectric.buildActivity(OIBActivityTermAndCondition.class, intent).setup().get();

		assertEquals(View.VISIBLE, terms.findViewById(R.id.llTermAndCondition).getVisibility());
		// The Robolectric shadow of the WebView records the last URL passed to loadUrl, so this
		// proves the address is loaded unchanged, with its "#subtc" anchor.
		assertEquals(url, shadowOf((WebView) terms.findViewById(R.id.tAndCwebView)).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, terms.findViewById(R.id.btnLeft).getVisibility());
		Button done = (Button) terms.findViewById(R.id.btnRight);
		assertEquals("Done", done.getText().toString());
		done.performClick();
		// isFinishing turns true once finish() has been called, which shows that Done calls it.
		assertTrue(terms.isFinishing());
	}
}

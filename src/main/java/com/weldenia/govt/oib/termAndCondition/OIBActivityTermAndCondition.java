/*
 * Hosts the terms-and-conditions fragment as a full screen with the action bar hidden. onCreate
 * takes the URL from the launching intent, then builds the fragment with the session, jsession and
 * that URL as arguments and adds it to the full panel with slide animations. Both the fragment's
 * remove callback and the back key close the whole activity.
 */
package com.weldenia.govt.oib.termAndCondition;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.weldenia.govt.oib.correspondence.OIBBaseActivity;
import com.weldenia.govt.oib.dialogs.MessageDialogFragment;
import com.weldenia.govt.oib.iobtablet.TermAndConditionFragment;
import com.weldenia.govt.oibtablet.R;

public class OIBActivityTermAndCondition extends OIBBaseActivity implements
		TermAndConditionFragment.OnActionListener , MessageDialogFragment.MessageDialogListener {

	public static String URL_TANDC = "URL_TANDC";
	private String urlTandC = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		getActionBar().hide();

		// The extra is read under the fragment's URL_TANDC key; when there are no extras, urlTandC
		// stays the empty string and that is what the fragment receives.
		if (getIntent() != null && getIntent().getExtras() != null)
			urlTandC = getIntent().getExtras().getString(
					TermAndConditionFragment.URL_TANDC);
		AddTermsAndConditions();
	}

	@SuppressLint("NewApi")
	protected void AddTermsAndConditions() {

		TermAndConditionFragment termsAndConditionFragment = new TermAndConditionFragment();

		Bundle args = new Bundle();

		// session is dereferenced here, so it must be non-null by the time onCreate reaches this
		// call.
		args.putString("session", session.toString());
		args.putString("jsession", jsession);
		args.putString(TermAndConditionFragment.URL_TANDC, urlTandC);
		termsAndConditionFragment.setArguments(args);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right,
				R.anim.slide_out_right);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.add(R.id.llFullPanel, termsAndConditionFragment);

		transaction.addToBackStack(null);
		// Commit the transaction
		transaction.commit();

	}

	@Override
	public void onRemoveTermsAndConditions() {
		finish();
	}

	/**
	 * Finishes the activity directly rather than popping the fragment from the back stack.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onOKAction(String actionId) {
		
	}

}

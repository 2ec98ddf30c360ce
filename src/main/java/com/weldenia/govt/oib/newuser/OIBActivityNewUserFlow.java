/*
 * Shows the new-user flow diagram fragment on a screen with a hidden action bar. Its Next callback
 * opens OIBActivityNewUser and finishes this screen. OIBActivityNewUser sends the user back here
 * when its own back stack is empty.
 */
package com.weldenia.govt.oib.newuser;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.weldenia.govt.oib.correspondence.OIBBaseActivity;
import com.weldenia.govt.oib.dialogs.MessageDialogFragment;
import com.weldenia.govt.oibtablet.R;

public class OIBActivityNewUserFlow extends OIBBaseActivity implements
		NewUserFlowFragment.onActionListener, MessageDialogFragment.MessageDialogListener {
	ActionBar ab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setSlideNavigation(false);
		ab = getActionBar();
		ab.hide();
		
		setContentView(R.layout.new_user_layout);
		// On recreation the fragment manager restores the flow fragment, so it is added only on a
		// fresh start.
		if (savedInstanceState == null) {
			changeToFlowDiagramState();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void changeToFlowDiagramState() {
		NewUserFlowFragment userFlowFragment = new NewUserFlowFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.llFullPanel, userFlowFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onClickNext() {
		Intent i = new Intent(this, OIBActivityNewUser.class);
		startActivity(i);
		// finish removes this screen, so the sign-up activity does not sit on top of it.
		finish();
	}

	/**
	 * Message-dialog confirmations have no effect on this screen.
	 */
	@Override
	public void onOKAction(String actionId) {

	}

}

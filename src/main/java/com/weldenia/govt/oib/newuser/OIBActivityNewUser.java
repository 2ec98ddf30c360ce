/*
 * Runs the new-user sign-up screen. It hides the action bar, adds a terms-and-conditions fragment
 * on a fresh start, and then swaps fragments in the full panel as the user moves on.
 * currentFragment tracks what is shown, and the state-change methods and RemoveProfileEdit read
 * and overwrite it. Cancelling runs a background logout that ends on the login screen. Confirming
 * the profile-updated message opens the subscription screen, flagged as a new user. The back key
 * is ignored, so going back goes through requestToPopBackStack, which leaves for the flow screen
 * once the back stack is empty.
 */
package com.weldenia.govt.oib.newuser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.weldenia.govt.oib.correspondence.OIBBaseActivity;
import com.weldenia.govt.oib.data.OIBProfile;
import com.weldenia.govt.oib.dialogs.MessageDialogFragment;
import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oib.iobtablet.OIBConstants;
import com.weldenia.govt.oib.iobtablet.OIBLoginActivity;
import com.weldenia.govt.oib.subscription.OIBActivitySubscription;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oibtablet.R;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class OIBActivityNewUser extends OIBBaseActivity implements
		OIBConstants, MessageDialogFragment.MessageDialogListener {
	public static final String TAG = "OIBActivityNewUser";
	ActionBar ab;

	public static final String EXTRA_NEW_USER = "EXTRA_NEW_USER";
	OIBProfile profile;
	ProgressDialog loadingDialog;
	NewTermAndConditionFragment termAndConditionFragment;

	NewUserFlowFragment userFlowFragment;
	NewUserProfileFragment newUserProfileFragment;
	ProfileEditFragment profileEditFragment;

	Fragment currentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_user_layout);
		setSlideNavigation(false);
		ab = getActionBar();
		ab.hide();

		loadingDialog = new ProgressDialog(this);
		// After recreation the fragment manager restores the fragments it held, so the first
		// fragment is added only on a fresh start; adding it again would stack a duplicate in the
		// panel.
		if (savedInstanceState == null) {
			changeToTermAndConditionState();
		}
	}

	@Override
	public void showMessage(String title, String message) {
		// A non-cancelable alert whose only button, OK, just closes it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message).setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 builds a fresh indeterminate, non-cancelable progress dialog. Any other id returns
		// whatever loadingDialog holds, which is the plain dialog from onCreate if id 0 was never
		// created.
		switch (id) {
		case 0:
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage("Loading ..");
			loadingDialog.setProgressStyle(-3);
			return loadingDialog;
		default:
			return loadingDialog;
		}
	}

	@Override
	public void cancelNewUserProcess() {
		// The logout runs off the main thread; the empty array only fills the varargs parameter,
		// which doInBackground does not read.
		new LogoutTask().execute(new JSONObject[0]);
	}

	/**
	 * Adds the flow fragment on top of whatever is in the panel, without removing it or recording
	 * a back-stack entry.
	 */
	public void changeToFlowDiagramState() {
		userFlowFragment = new NewUserFlowFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		ft.setCustomAnimations(R.anim.from_right_slidein,
				R.anim.to_left_slideout, R.anim.from_left_slidein,
				R.anim.to_left_slideout);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		currentFragment = userFlowFragment;
		ft.add(R.id.llFullPanel, currentFragment);
		ft.commit();
	}

	public void changeToTermAndConditionState() {
		termAndConditionFragment = new NewTermAndConditionFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// On the first call currentFragment is null, so nothing is removed; later calls remove the
		// shown fragment in the same transaction.
		if (currentFragment != null) {
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			ft.remove(currentFragment);
		}

		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

		currentFragment = termAndConditionFragment;
		ft.add(R.id.llFullPanel, currentFragment);
		ft.commit();
	}

	/**
	 * The empty body swallows the back key, so the user leaves only through cancel, the next
	 * steps, or requestToPopBackStack.
	 */
	@Override
	public void onBackPressed() {
	}

	public void requestToPopBackStack() {
		FragmentManager m = getSupportFragmentManager();
		int count = m.getBackStackEntryCount();

		// With no back-stack entries this activity is replaced by the flow activity, using
		// reversed slide animations. Otherwise one entry is popped; for example, a count of 1
		// after changeToProfileState restores the fragment that was replaced.
		if (count == 0) {
			Intent i = new Intent(this, OIBActivityNewUserFlow.class);
			startActivity(i);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		} else if (count > 0) {
			m.popBackStack();
		}
	}

	public void changeToProfileState() {
		newUserProfileFragment = new NewUserProfileFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

		currentFragment = newUserProfileFragment;
		// The tag lets the profile fragment be found by name, and the back-stack entry makes the
		// replace reversible by a single pop.
		ft.replace(R.id.llFullPanel, currentFragment, "NewUserProfileFragment");
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Adds the edit fragment to the left pane as its own back-stack entry, so that one pop in
	 * RemoveProfileEdit removes it again.
	 */
	protected void AddProfileEdit() {
		profileEditFragment = new ProfileEditFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
		currentFragment = profileEditFragment;
		ft.add(R.id.left_pane, currentFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	@SuppressLint("NewApi")
	protected void RemoveProfileEdit() {
		// This pops the back-stack entry AddProfileEdit made, which removes the panel. Any
		// exception from the pop is swallowed, and currentFragment is still reset to the profile
		// fragment.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
		if (currentFragment != null) {
			OIB.showLog("Not null..");
			try {
				getSupportFragmentManager().popBackStack();
			} catch (Exception e) {

			}
		}
		currentFragment = newUserProfileFragment;
		ft.commit();
	}

	@Override
	public void onOKAction(String actionId) {
		// Other action ids are ignored; a null actionId throws NullPointerException here.
		if (actionId.equals(NewUserProfileFragment.ACTION_NEW_USER_PROFILE_UPDATED)) {
			Intent i = new Intent(this, OIBActivitySubscription.class);
			i.putExtra(EXTRA_NEW_USER, true);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Shows progress dialog 0, then logs out in the background with the base activity's jsession
	 * and session values. Afterwards, whatever the Boolean result, it clears web view data and
	 * returns to login.
	 */
	private class LogoutTask extends AsyncTask<JSONObject, Void, Boolean> {
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			return new Boolean(OIBClients
					.logout(OIBActivityNewUser.this.jsession,
							OIBActivityNewUser.this.session));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// loadingDialog is created in onCreate, so it is never null here, and the check keeps
			// the dialog from being shown twice.
			if (!loadingDialog.isShowing()) {
				showDialog(0);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissDialog(0);
			// Both web view database files are deleted through the application context before the
			// login screen opens.
			getApplicationContext().deleteDatabase("webview.db");
			getApplicationContext().deleteDatabase("webviewCache.db");
			Intent intent = new Intent(OIBActivityNewUser.this,
					OIBLoginActivity.class);
			// CLEAR_TOP: if a login activity is already in the task, the activities above it are
			// finished and that instance is brought forward.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

}

/*
 * Shows the profile screen in a single pane. onCreate hides the action bar, wires the menu button
 * to toggle(), and hides the notification icon and count. It then builds the session JSON and the
 * jsession string from shared preferences, and both are handed to the ProfileFragment when it is
 * created. On a fresh start it sets up the menu and adds that fragment; on recreation it only logs
 * and adds nothing.
 */
package com.weldenia.govt.oib.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldenia.govt.oib.correspondence.OIBBaseActivity;
import com.weldenia.govt.oib.dialogs.MessageDialogFragment;
import com.weldenia.govt.oib.iobtablet.ProfileFragment;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oibtablet.R;

import org.json.JSONObject;

/**
 * The OIBActivityProfile    class.
 */
public class OIBActivityProfile extends OIBBaseActivity implements
		MessageDialogFragment.MessageDialogListener {

	/** The constant TAG to identify the class in logs. **/
	private static String TAG = "OIBActivityProfile";

	/** instance variable of {@link ProfileFragment} **/
	ProfileFragment profileFragment;

	/** Holds the value of notification **/
	ImageView imgNotofication;
	/** used to open the side menu **/
	ImageView btnMenu;
	TextView txtNotificationCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_pane_layout);
		getActionBar().hide();
		btnMenu = (ImageView) findViewById(R.id.imgMenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		imgNotofication = (ImageView) findViewById(R.id.imgNotification);
		imgNotofication.setVisibility(View.GONE);
		txtNotificationCount = (TextView) findViewById(R.id.txtNotoficationCount);
		txtNotificationCount.setVisibility(View.GONE);
		try {
			// The stored session id is wrapped by string concatenation into a one-key JSON object;
			// if reading preferences or parsing throws, the exception is only logged, and session
			// or jsession are left unset by this call.
			session = new JSONObject("{\"sessionId\":\""
					+ SharedPrefUtils.getPreferenceSession(this) + "\"}");
			jsession = SharedPrefUtils.getPreferenceJSession(this);
			OIB.showLog("OIB Subs session" + session);
			OIB.showLog("OIB Subs jsession" + jsession);
		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
		TextView txtActionBar = (TextView) findViewById(R.id.actionbar_title_text);
		txtActionBar.setText("Profile");
		// Only a fresh start adds the fragment; after recreation the fragment manager restores the
		// earlier one, and adding again would stack a second ProfileFragment over it.
		if (savedInstanceState == null) {
			setupMenu();
			changeToProfile();

		} else {
			OIB.showLog("prof savedInstanceState Not null ");
		}
	}

	@SuppressLint("NewApi")
	protected void changeToProfile() {
		profileFragment = new ProfileFragment(jsession, session);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Without the single_pane container nothing is added, but the transaction is still put on
		// the back stack and committed.
		if (findViewById(R.id.single_pane) != null) {
			transaction.add(R.id.single_pane, profileFragment);
		}

		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onOKAction(String header) {

	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Toggles the side menu while the activity is torn down for a configuration change, then
		// returns the superclass's retained object unchanged.
		toggle();

		return super.onRetainCustomNonConfigurationInstance();
	};
}

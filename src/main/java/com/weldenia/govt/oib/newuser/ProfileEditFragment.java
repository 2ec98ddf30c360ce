/*
 * Edit-profile panel that works only inside OIBActivityNewUser, because onAttach casts the host to
 * that class. Cancel aborts the whole sign-up through the host's logout task. Done calls
 * RemoveProfileEdit, which pops this panel off the back stack that AddProfileEdit pushed.
 */
package com.weldenia.govt.oib.newuser;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weldenia.govt.oib.iobtablet.OIBConstants;
import com.weldenia.govt.oibtablet.R;

public class ProfileEditFragment extends Fragment implements OIBConstants{
	Button btnCancel, btnDone;
	OIBActivityNewUser theActivity;
	
	@Override
	public void onAttach(Activity activity) {
		// Any other host activity makes this cast throw ClassCastException during attach.
		theActivity = (OIBActivityNewUser) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.edit_profile, container, false);
		// The layout's generic left and right buttons are relabelled here as Cancel and Done.
		btnCancel = (Button)v.findViewById(R.id.btnLeft);
        btnCancel.setText("Cancel");
        btnDone = (Button)v.findViewById(R.id.btnRight);
        btnDone.setText("Done");
        btnCancel.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				theActivity.cancelNewUserProcess();
			}
		});
        btnDone.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		theActivity.RemoveProfileEdit();
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}

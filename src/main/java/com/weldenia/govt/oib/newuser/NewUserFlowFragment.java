/*
 * First screen of the new-user flow: it shows the user-flow panel of new_user_flow with Cancel and
 * Next buttons and forwards both taps to the host OIBActivityNewUserFlow. Cancel ends the process
 * through cancelNewUserProcess. Next goes through the onActionListener interface, which the host
 * implements because onAttach assigns the activity to it.
 */
package com.weldenia.govt.oib.newuser;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.weldenia.govt.oibtablet.R;

public class NewUserFlowFragment extends Fragment  
{
	OIBActivityNewUserFlow theActivity;
	LinearLayout llUserFlow;
	Button btnCancel;
	Button btnNext;
	onActionListener mOnActionListener;

	@Override
	public void onAttach(Activity activity) {
		// The cast requires an OIBActivityNewUserFlow host and throws ClassCastException for any
		// other activity.
		theActivity = (OIBActivityNewUserFlow) activity;
		mOnActionListener = theActivity;
		super.onAttach(activity);
	}

	/**
	 * Implemented by the host activity, which decides what follows this screen.
	 */
	public interface onActionListener{

		public void onClickNext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.new_user_flow, container, false);
		llUserFlow = (LinearLayout)v.findViewById(R.id.llUserFlow);
		// VISIBLE, because this fragment shows the flow panel that the terms fragments hide.
		llUserFlow.setVisibility(View.VISIBLE);
		btnCancel = (Button)v.findViewById(R.id.btnLeft);
		btnCancel.setText("Cancel");
		btnNext  = (Button)v.findViewById(R.id.btnRight);
		btnNext.setText("Next");

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				theActivity.cancelNewUserProcess();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The listener and theActivity are the same object, set together in onAttach.
				mOnActionListener.onClickNext();

			}

		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


}

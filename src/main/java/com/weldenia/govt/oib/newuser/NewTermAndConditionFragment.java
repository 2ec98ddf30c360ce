/*
 * New-user terms step hosted by OIBActivityNewUser: it reuses new_user_flow, hides the user-flow
 * panel, shows the terms WebView and loads a fixed terms page on every start. Cancel asks the
 * activity to pop the back stack, and Agree moves the activity on to the profile step. A nested
 * AsyncTask can fetch the terms through OIBClients with the activity's session, keep the raw text
 * in strTAndC for saving with instance state, and render a copy with rewritten links.
 */
package com.weldenia.govt.oib.newuser;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oib.iobtablet.OIBConstants;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewTermAndConditionFragment extends Fragment
implements OIBConstants{
	

	private static String TAG = "NewTermAndConditionFragment";
	
	OIBActivityNewUser theActivity;
	WebView wv;
	LinearLayout llTermAndCondtion;
	Button btnCancel;
	Button btnAgree;
	TextView txtTermsAndCondtions;
	LinearLayout llUserFlow;
	/**
	 * Raw text from the last fetch, before link rewriting; null if that fetch failed.
	 */
	String strTAndC = "";
	/**
	 * Kept from onActivityCreated; it is null when the fragment is created for the first time.
	 */
	Bundle    savedInstanceState;

	public NewTermAndConditionFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.new_user_flow, container, false);
		llTermAndCondtion = (LinearLayout)v.findViewById(R.id.llTermAndCondition);
		llTermAndCondtion.setVisibility(View.VISIBLE);
		llUserFlow = (LinearLayout)v.findViewById(R.id.llUserFlow);
		// GONE takes the flow panel out of the layout entirely, so the terms container gets its
		// space.
		llUserFlow.setVisibility(View.GONE);
		wv = (WebView)v.findViewById(R.id.tAndCwebView);

		btnCancel = (Button)v.findViewById(R.id.btnLeft);
		btnCancel.setText("Cancel");
		btnAgree  = (Button)v.findViewById(R.id.btnRight);
		btnAgree.setText("Agree");

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				theActivity.requestToPopBackStack();
			}
		});

		btnAgree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// Agreeing moves the host activity on to its profile step.
				theActivity.changeToProfileState();
			}
		});
		return v;
	}


	@Override
	public void onAttach(Activity activity) 
	{
		// Assigned before super.onAttach; the cast requires an OIBActivityNewUser host and throws
		// for any other.
		theActivity = (OIBActivityNewUser) activity;
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
		super.onActivityCreated(savedInstanceState); 
	}
	@Override
	public void onStart() {		
		super.onStart();

		// Loaded on every onStart, so the page is fetched again whenever the fragment becomes
		// visible.
		wv.loadUrl("https://www.portal.example/mobile/tc.do");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the key "strTAndC"; the value is null when the last fetch failed.
		outState.putString("strTAndC", strTAndC);
	}

	private class GetTermAndConditionTask  extends AsyncTask<JSONObject, Void, String>{

		@Override
		protected String doInBackground(JSONObject... param)  {
			
			JSONArray jsRecipient = new JSONArray();
			
			// The session is read from the host activity at run time, so the task relies on the
			// fragment still being attached.
			return OIBClients.getTermsAndCondtion(theActivity.jsession, param[0]);

		}


		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			if(!theActivity.loadingDialog.isShowing()){
			theActivity.showDialog(0);
			}
		}


		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			theActivity.dismissDialog(0);
			
			// Assigned before the null check, so a failed fetch resets the saved text to null; the
			// saved copy keeps the original relative links.
			strTAndC = result;
			
			
			if(result != null){

				// Same link rewrite as in TermAndConditionFragment, needed because the base URL
				// passed below is null.
				result = result.replace("../", "https://staging.portal.example/");

				Utils.CreateOIBDirectory();
				
				Utils.writeFileFromString(result);

				wv.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
			}

		}
	}
}

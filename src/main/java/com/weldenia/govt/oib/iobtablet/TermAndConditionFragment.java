/*
 * Shows terms and conditions in a WebView inside the shared new_user_flow layout, loading the URL
 * passed in the fragment arguments each time the fragment starts. The host must be an
 * OIBActivityTermAndCondition, cast in onAttach, which also serves as the OnActionListener that
 * the Done button notifies. A nested AsyncTask can instead fetch the page through OIBClients,
 * rewrite its parent-relative links to an absolute base, write it out through Utils and render it
 * as HTML. writeLog stores a message in a text file on external storage.
 */
package com.weldenia.govt.oib.iobtablet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldenia.govt.oib.termAndCondition.OIBActivityTermAndCondition;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class TermAndConditionFragment extends Fragment implements OIBConstants {
	
	private static final String TAG = "TermAndConditionFragment";
	/**
	 * Key under which callers put the terms URL into the fragment arguments; onStart reads it.
	 */
	public static String URL_TANDC = "URL_TANDC";
	
	OIBActivityTermAndCondition theActivity;
	WebView wv;
	LinearLayout llTermAndCondtion;
	/**
	 * Session id that the fetch task passes to OIBClients; this class only reads it and never
	 * assigns it.
	 */
	String 	     jSession;
	JSONObject   session;
	Button 		 btnCancel;
	Button 		 btnAgree;
	TextView 	 txtTermsAndCondtions;
	
	/**
	 * Replaced in onStart whenever arguments exist; a missing key makes it null, because
	 * Bundle.getString returns null for an absent key.
	 */
	private String urlTAndC = "";

	/**
	 * Set to the host activity in onAttach, which runs before any button can be tapped.
	 */
	OnActionListener mOnActionListener;
	
	/**
	 * Implemented by the host activity, which decides how to take this terms screen away.
	 */
	public interface OnActionListener {
		public void onRemoveTermsAndConditions();
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// new_user_flow is shared with the new-user fragments; each one reveals its own panel and
		// relabels the left and right buttons.
		View v = inflater.inflate(R.layout.new_user_flow, container, false);
		llTermAndCondtion = (LinearLayout)v.findViewById(R.id.llTermAndCondition);
		llTermAndCondtion.setVisibility(View.VISIBLE);
		wv = (WebView)v.findViewById(R.id.tAndCwebView);

		btnCancel = (Button)v.findViewById(R.id.btnLeft);
		btnCancel.setText("Cancel");
		btnAgree  = (Button)v.findViewById(R.id.btnRight);
		btnAgree.setText("Done");

		// INVISIBLE rather than GONE, so Cancel keeps its place in the layout while Done stays the
		// only action.
		btnCancel.setVisibility(View.INVISIBLE);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		
		btnAgree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Control goes back to the host activity; this fragment does not remove itself.
				mOnActionListener.onRemoveTermsAndConditions();

			}
		});

		return v;
	}

	

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		theActivity = (OIBActivityTermAndCondition) activity;
		
		mOnActionListener = theActivity;

	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onStart() {		
			
		
		super.onStart();
		
		// Arguments are read on every start, so each return to this screen reloads the page.
		Bundle args = getArguments();
        if (args != null) {
        	urlTAndC = args.getString(URL_TANDC);
        }
        wv.loadUrl(urlTAndC);
		
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// Fetches the terms page, resolves its relative links and shows it.
	private class GetTermAndConditionTask  extends AsyncTask<JSONObject, Void, String>{

		@Override
		protected String doInBackground(JSONObject... param)  {
			
			JSONArray jsRecipient = new JSONArray();
			
			// Runs off the main thread; param[0] is the request object given to execute, and the
			// session comes from jSession.
			return OIBClients.getTermsAndCondtion(jSession, param[0]);

		}


		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			// Shows loading dialog 0 only when it is not already up, so two overlapping tasks
			// don't open it twice.
			if(!theActivity.loadingDialog.isShowing()){
			theActivity.showDialog(0);
			
			}
		}


		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// Dismissed before the null check, so a failed fetch still clears the loading dialog.
			theActivity.dismissDialog(0);
			if(result != null){

				// With a null base URL below, relative paths would not resolve, so "../img/a.png"
				// becomes the fixed base followed by "img/a.png".
				result = result.replace("../", "https://staging.portal.example/");

				Utils.CreateOIBDirectory();
				
				Utils.writeFileFromString(result);

				wv.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
			}

		}
	}
	/**
	 * Writes msg to a fixed-name file at the root of external storage, replacing any earlier
	 * content; every exception is logged, never rethrown.
	 */
	public void writeLog(String msg){

		String filename = "TAndCNonSupportText.txt";
		File myExternalFile = new File(Environment.getExternalStorageDirectory(),filename);

		byte[] data = null;
		try {
			// getBytes uses the platform default charset.
			data = msg.getBytes();

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(myExternalFile);

				fos.write(data);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				OIB.showLog(TAG, "Exception::" + e);
			} catch (IOException e) {
				OIB.showLog(TAG, "Exception::" + e);
				try { fos.close(); } catch (IOException e2) { }
			}
		} catch (Exception e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
	}

	/**
	 * Sends each link the user follows to an external app through ACTION_VIEW instead of
	 * navigating inside the WebView.
	 */
	private class OIBWebViewClient extends WebViewClient{

		@Override
		public  boolean shouldOverrideUrlLoading(WebView view, String url){

			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			startActivity(intent);
			// Returning true tells the WebView the URL was handled, so it does not load the URL
			// itself.
			return true;

		}

		@Override
		public void onLoadResource(WebView view, String url) {

		}
	}
}

/*
 * Shows the signed-in user's name and email. On a fresh start, ViewProfile fetches the profile
 * with the session values passed to the constructor. The result's "profile" object is stored in
 * shared preferences, then its decoded name and email are shown. When the fragment is recreated,
 * name and email come back from the saved state instead of the network. The host must be an
 * OIBActivityProfile; the task turns its sensor off and shows a progress dialog while it runs.
 */
package com.weldenia.govt.oib.iobtablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldenia.govt.oib.profile.OIBActivityProfile;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ProfileFragment extends Fragment implements OIBConstants {
	private static final String TAG = "ProfileFragment";
	/**
	 * These hold the values written to and read back from the saved state; they start empty.
	 */
	String name ="", email = "";
    TextView txtName,txtEmail;
    OIBActivityProfile activity ;
    LinearLayout llFullContent;
    /**
     * Created on the main thread and passed to Utils.hideDialog after the request finishes.
     */
    private final Handler mHandler = new Handler();
    JSONObject session;
    String jSession;
    /**
     * When the system recreates the fragment it uses this constructor, so session and jSession
     * stay null. That path has a saved state, so no fetch is made.
     */
    public ProfileFragment() {
    	
	}
    
    public ProfileFragment(String jsession,JSONObject session ) {
    	this.session=session;
    	this.jSession=jsession;
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {    	
        super.onActivityCreated(savedInstanceState);
        // Restore path: onCreateView runs before onActivityCreated, so txtName and txtEmail are
        // already bound here.
        if (savedInstanceState != null) {
        	OIB.showLog("Profile savedInstanceState Not null");
        	name = savedInstanceState.getString("name");
        	email = savedInstanceState.getString("email");
        	
	        txtName.setText(name);
	        txtEmail.setText(email);
            
        } else {
        	OIB.showLog("Profile savedInstanceState NULL");
        	// activity was set in onAttach, which runs earlier in the lifecycle.
        	if(Utils.isNetworkAvailable(activity)){
        		// doInBackground reads the session and jSession fields, not this argument.
        		new ViewProfile().execute(session);
        	}else{
        		if (activity != null) {
    				activity.showMessage(
    						"",
    						"You are not connected to the internet. " +
    						"Please try again.");
    			}
        		
        	}
        }
        
    }
	@Override
	public void onAttach(Activity theActivity) {
		super.onAttach(theActivity);
		// Throws ClassCastException if the host activity is not an OIBActivityProfile.
		activity = (OIBActivityProfile) theActivity;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_fragment, container, false);
        txtName = (TextView) v.findViewById(R.id.text_name);
    	txtEmail = (TextView) v.findViewById(R.id.text_email);
    	llFullContent = (LinearLayout) v.findViewById(R.id.llFullContent);
    	// Setting a listener, even an empty one, makes the layout clickable, so taps on it are
    	// consumed here.
    	llFullContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        return v;
    }
	

	@Override
    public void onResume() {
		
        super.onResume();
   }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Whatever name and email were last shown are kept, so a restore redisplays them without
        // calling the server.
        outState.putString("name", name);
        outState.putString("email", email);
    }
    
	 private class ViewProfile extends
		AsyncTask<JSONObject, Void, String> {

			@Override
			protected String doInBackground(JSONObject... arg0) {
				
				// Runs off the main thread and returns the raw response string, or null.
				return OIBClients.viewProfile(
							jSession, 
							session);
			}

			@Override
			protected void onPreExecute() {
				// The sensor stays off until onPostExecute, which turns it on again on the error
				// and success branches.
				activity.disableSensor();
				Utils.showDialog(ProfileFragment.this.getActivity());
				super.onPreExecute();
			}
	
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				Utils.hideDialog(mHandler,ProfileFragment.this.getActivity());
				
				// a null result or "500" means the server could not be reached
				if(result == null || SYSTEM_INTERNAL_ERROR.equals(result)){
					OIB.showFilteredLog(TAG,"Coming inside n/w error ----------28 28 28------");
					activity.showMessage(
							"",
							"Unable to connect to the server. "
									+ "Please try again later.");
					activity.enableSensor();
				}else{
					// An expired session shows the expiry message without parsing, and the sensor
					// is not turned on again on this branch.
					if(!OIBClients.isSessionExpired(result)){
						try {
							JSONObject joProfile = new JSONObject(result);
							if(joProfile != null) {
								// getJSONObject throws JSONException when "profile" is missing;
								// the catch below logs it and leaves name and email unchanged.
								joProfile = joProfile.getJSONObject("profile");
							}
							if(joProfile != null){
								SharedPrefUtils.setPreferenceProfileName(activity,
										joProfile.getString("name"));
								SharedPrefUtils.setPreferenceProfileObj(activity,
										joProfile.toString());
								// Html.fromHtml decodes entities, e.g. "A &amp; B" is displayed as
								// "A & B". The preference above keeps the raw string.
								name=Html.fromHtml(joProfile.getString("name")).toString();
								email=Html.fromHtml(joProfile.getString("email")).toString();
								txtName.setText(name);
				    			txtEmail.setText(email);
							}
						} catch (JSONException e) {
							OIB.showLog(TAG,"Exception::"+e);
						}
						// Runs after the parse attempt, whether or not it threw.
						activity.enableSensor();
					}else
						activity.showMesageSessionExpired();
				}
			}
		
	}
   
}

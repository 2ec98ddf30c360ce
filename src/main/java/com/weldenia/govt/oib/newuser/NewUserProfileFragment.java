/*
 * Lets a new user view and edit the profile name and email. Once the activity is created,
 * GetViewProfileTask fetches the profile with the host's session, caches it in shared preferences
 * and fills the two text rows. Tapping a row opens an edit dialog whose value must pass validation
 * before it replaces the row text. Done validates both values again and sends them through
 * UpdateProfileTask, which on result code 0 merges them into joProfile, caches it and shows a
 * success dialog. Errors and validation failures appear in an info dialog through showMessage.
 */
package com.weldenia.govt.oib.newuser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldenia.govt.oib.data.OIBProfile;
import com.weldenia.govt.oib.dialogs.MessageDialogFragment;
import com.weldenia.govt.oib.iobtablet.OIBClients;
import com.weldenia.govt.oib.iobtablet.OIBConstants;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.SharedPrefUtils;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserProfileFragment extends Fragment implements
OIBConstants {

	public static final String TAG = "NewUserProfileFragment";

	/**
	 * Action string passed to the success MessageDialogFragment; its handling happens in that
	 * dialog.
	 */
	public static final String ACTION_NEW_USER_PROFILE_UPDATED = "ACTION_NEW_USER_PROFILE_UPDATED";

	/**
	 * Set from the last view response, and empty when none has come. On success, UpdateProfileTask
	 * writes the edited name and email into this object and caches it.
	 */
	JSONObject joProfile = new JSONObject();

	/**
	 * The Activity to which it is attached.
	 */
	OIBActivityNewUser theActivity;

	/**
	 * Tappable rows; each opens the edit dialog prefilled with the value shown in its TextView.
	 */
	RelativeLayout rlName;
	RelativeLayout rlEmail;

	TextView txtName;
	TextView txtEmail;

	Button btnCancel;
	Button btnDone;

	@Override
	public void onAttach(Activity activity) 
	{
		theActivity = (OIBActivityNewUser) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{

		View v = inflater.inflate(R.layout.new_user_profile, container, false);	

		rlName = (RelativeLayout)v.findViewById(R.id.rlName);
		rlEmail = (RelativeLayout)v.findViewById(R.id.rlEmail);

		txtName = (TextView)v.findViewById(R.id.text_name);
		txtEmail = (TextView)v.findViewById(R.id.text_email);

		btnCancel = (Button)v.findViewById(R.id.btnLeft);
		btnCancel.setText("Cancel");
		btnDone  = (Button)v.findViewById(R.id.btnRight);
		btnDone.setText("Done");

		rlName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// purpose 0 selects the name rules: a 66-character input limit and validateName.
				handleProfileEdit("Enter Profile Name","", txtName.getText().toString().trim(), 0);
			}
		});

		rlEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// purpose 1 selects the email rules: a 200-character input limit and
				// validateEmail.
				handleProfileEdit("Enter Email Address","", txtEmail.getText().toString().trim(), 1);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{

				theActivity.requestToPopBackStack();

			}
		});

		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{		

				try 
				{

					// && short-circuits, so with a bad name only the name message shows and the
					// email is not checked.
					if(validateName(txtName.getText().toString().trim()) && validateEmail(txtEmail.getText().toString().trim()))
					{			


						JSONObject reqObj = new JSONObject();
						// This local shadows the field: the request carries only name and email,
						// while the field keeps the fetched profile for the merge on success.
						JSONObject joProfile = new JSONObject();

						joProfile.put("email", txtEmail.getText().toString());
						// In org.json, put with a null value removes the key, so these null
						// fields, and sessionId below, are left out of the request rather than
						// sent as null.
						joProfile.put("gender", null);
						joProfile.put("handPhoneNumber", null);
						joProfile.put("maritalStatus", null);
						joProfile.put("name", txtName.getText().toString());
						joProfile.put("nric", null);
						joProfile.put("residentialStatus", null);

						reqObj.put("profile", joProfile);
						reqObj.put("sessionId", null);

						// The update runs in the background; its result is handled in
						// UpdateProfileTask.onPostExecute.
						new UpdateProfileTask().execute(reqObj);


					}

				} 
				catch (JSONException e) 
				{
					OIB.showLog(TAG,"Exception::"+e);
				}

			}

		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{		
		// The argument is never read, because doInBackground takes the session from the activity.
		JSONObject sessionId = null;
		// Started here, after onCreateView, because onPostExecute writes into txtName and
		// txtEmail.
		new GetViewProfileTask().execute(sessionId);
		super.onActivityCreated(savedInstanceState);
	}

	public void handleProfileEdit(String title, String msg,final String currentText, final int purpose){

		AlertDialog.Builder alert = new AlertDialog.Builder(theActivity);

		alert.setTitle(title);

		final EditText input = new EditText(theActivity);
		input.setText(currentText);
		// Only 0 and 1 get a length limit; in the Done handler any purpose other than 0 is treated
		// as email.
		if(purpose == 0){

			input.setFilters(
					new InputFilter[]{new InputFilter.LengthFilter(66)});
		}
		else if(purpose == 1){
			input.setFilters(
					new InputFilter[]{new InputFilter.LengthFilter(200)});
		}


		input.setSingleLine();

		// Selects all the current text, so typing replaces it.
		input.setSelection(0, input.getText().toString().length());

		alert.setView(input);

		alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int whichButton) {

				String value = input.getText().toString().trim();

				InputMethodManager imm = (InputMethodManager)theActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard as the dialog closes.
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

				if(purpose == 0){

					// If the value is invalid, the row keeps its old text and the validation
					// message is shown instead.
					if(validateName(value.trim())){
						dialog.cancel();

						txtName.setText(value);
					}
				}
				else {

					if(validateEmail(value.trim())){

						txtEmail.setText(value);
					}
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		alert.show();
	}

	/**
	 * Fetches the user profile.
	 * 
	 * jsession - String
	 * session  - JSONObject
	 *
	 */
	private class  GetViewProfileTask extends AsyncTask<JSONObject, Void, String>{

		@Override
		protected String doInBackground(JSONObject... params) 
		{

			// Both session values come from the host activity, not from the task's parameters.
			return OIBClients.viewProfile(theActivity.jsession, theActivity.session);

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			if(!theActivity.loadingDialog.isShowing())
			{
				theActivity.showDialog(0);
			}
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			theActivity.dismissDialog(0);	

			// A null result or the SYSTEM_INTERNAL_ERROR marker both lead to the generic error
			// message.
			if(result != null && !SYSTEM_INTERNAL_ERROR.equals(result)){

				if(!OIBClients.isSessionExpired(result)){

					JSONObject joProfile;

					try {

						joProfile = new JSONObject(result);

						if(joProfile != null){

							// getJSONObject throws JSONException when "profile" is missing or not
							// an object; the outer catch logs it and leaves the rows unchanged.
							joProfile = joProfile.getJSONObject("profile");

						}

						if(joProfile == null){return;} 
						try {

							// Kept so that a later successful update can merge the edits into the
							// full profile.
							setCurrentJoProfile(joProfile);

							SharedPrefUtils.setPreferenceProfileObj(theActivity,joProfile.toString());

							theActivity.profile = new OIBProfile();
							// getString throws if name, nric or email is missing; the field and
							// preference cache are already set by then, but the rows stay
							// unchanged.
							theActivity.profile.setName(joProfile.getString("name"));
							theActivity.profile.setNric(joProfile.getString("nric"));
							theActivity.profile.setEmail(joProfile.getString("email"));


							// Html.fromHtml decodes entities in server values, e.g. "&amp;"
							// becomes "&", before display.
							txtName.setText(Html.fromHtml(theActivity.profile.getName()).toString());

							txtEmail.setText(Html.fromHtml(theActivity.profile.getEmail()).toString());


						} catch (JSONException e) {

							OIB.showLog(TAG,"Exception::"+ e);
						}

					} catch (JSONException e1) {

						OIB.showLog(TAG,"Exception::"+ e1);
					}					
				}
				else{

					theActivity.showMesageSessionExpired();
				}
			}
			else{
				theActivity.showMessage("","System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 65550100 or helpdesk@support.example for assistance.");
			}
		}
	}

	public void setCurrentJoProfile(JSONObject joProfile){
		this.joProfile  = joProfile;
	}

	/**
	 * Sends the updated user profile.
	 * 
	 * jsession   - String
	 * joProfile  - JSONObject
	 *
	 */
	private class UpdateProfileTask extends AsyncTask<JSONObject, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(JSONObject... params) {

			OIB.showLog("Update Request::"+params[0].toString());

			// Returns the parsed response object; doInBackground never shows UI, only
			// onPostExecute does.
			return OIBClients.updateProfile(theActivity.jsession, params[0]);

		}


		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			if(!theActivity.loadingDialog.isShowing()){
				theActivity.showDialog(0);
			}
		}


		@Override
		protected void onPostExecute(JSONObject result) 
		{
			super.onPostExecute(result);
			// A turn or a leave during the update has detached this step from its screen: nothing to show.
			if(getActivity() == null){return;}
			theActivity.dismissDialog(0);

			if(result != null && !SYSTEM_INTERNAL_ERROR.equals(result))
			{

				try 
				{
					// Only 0 counts as success; another or a missing resultCode shows the error message.
					int resultCode = result.optInt("resultCode", -1);

					if(0 == resultCode)
					{

						// Merges the edits into the fetched profile, so the other fields in the
						// cache are kept; if the fetch failed, joProfile is still the empty
						// initial object and ends up with only these two keys.
						joProfile.put("name", txtName.getText().toString());
						joProfile.put("email", txtEmail.getText().toString());

						SharedPrefUtils.setPreferenceProfileObj(theActivity, joProfile.toString());
						// The name is also stored on its own, next to the full profile object.
						SharedPrefUtils.setPreferenceProfileName(theActivity,txtName.getText().toString());

						MessageDialogFragment newFragment = MessageDialogFragment.newInstance(
								"Profile Update", "Profile updated successfully.", ACTION_NEW_USER_PROFILE_UPDATED);
						// Added allowing state loss: after Home the answer can come once the state is saved; it shows on return.
						getActivity().getSupportFragmentManager().beginTransaction().add(newFragment, MessageDialogFragment.TAG).commitAllowingStateLoss();

					}
					else
					{
						showMessage("Warning","System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 65550100 or helpdesk@support.example for assistance.");
					}

				} 
				catch (JSONException e) 
				{
					OIB.showLog(TAG,"Exception::"+e);
				}


			}
			else
			{
				showMessage("Warning","System encountered error. Please try again later. If you continue to encounter this error, please contact  our Helpdesk at 65550100 or helpdesk@support.example for assistance.");
			}

		}
	}

	/**
	 * Trims the name, then requires it to be non-empty and to match the character class as a
	 * whole: "John Tan" passes, "   " fails as empty, and "José" fails because é is not in the
	 * class. On failure it shows the matching message and returns false.
	 */
	private boolean  validateName(String name){

		boolean   flag 			= false;

		String fullName 		= name.trim();
		String msg              = "";

		// Besides letters, digits and the underscore, the class allows space and these listed
		// symbols ( ) ' . , / : ; & $ % ! { } * [ ] - +.
		Pattern pPattern 		= Pattern.compile("[a-zA-Z0-9_\\(\\) '.,/:;&$%!{}*\\]\\[\\-\\d+]+");
		Matcher mPatternMatcher = pPattern.matcher(fullName);


		if(fullName.length() == 0)
		{

			msg = "Please tell us your full name. E.g. John Tan";
		}
		else if(!mPatternMatcher.matches())
		{

			msg = "Please re-enter and remove the special characters.";

		}
		else
		{
			flag = true;
		}

		if(!flag)
		{
			showMessage("", msg);
		}

		return flag;


	}
	/**
	 * Trims the email, rejects an empty value, then leaves the format check to
	 * Utils.isValidateEmail; on failure it shows the matching message and returns false.
	 */
	private boolean  validateEmail(String sEmail){

		boolean flag 	 = false;
		String   msg 		= "";
		String email   	= sEmail.trim();

		if(email.length() == 0){
			msg = "Please tell us your email address.";

		}
		else if(!Utils.isValidateEmail(email))
		{
			msg = "Please provide a valid email address.";

		}
		else
		{
			flag = true;
		}

		if(!flag)
		{

			showMessage("", msg);
		}

		return flag;
	}

	public void showMessage(String tittle, String msg){

		FragmentManager fm = getActivity().getSupportFragmentManager();

		// The dialog gets an empty title, whatever is passed in as tittle.
		Utils.InfoAlertDialogFragment newFragment = Utils.InfoAlertDialogFragment.newInstance("", msg, false);
		fm.beginTransaction().add(newFragment, "dialog").commitAllowingStateLoss(); // as the update's answer, above
	}
}

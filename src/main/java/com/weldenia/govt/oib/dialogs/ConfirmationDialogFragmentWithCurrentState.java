/*
 * Variant of the confirmation dialog that also carries a boolean through to its callbacks and
 * tracks, in a static flag, whether such a dialog is up. newInstance packs the title, message,
 * action id, button labels and the boolean into the argument Bundle. onCreateDialog rebuilds the
 * dialog from them and sets the flag true. Both buttons clear the flag, dismiss, and call the host
 * activity's DialogListener with the id and the boolean.
 */
package com.weldenia.govt.oib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldenia.govt.oibtablet.R;

public class ConfirmationDialogFragmentWithCurrentState extends DialogFragment {
	public static final String TAG = "RuleMoveAllConfirmationDialogFragment";
	/**
	 * Static, so one flag is shared by every instance in the process; onCreateDialog sets it true
	 * and either button clears it, and callers check it through isLaunched() before opening
	 * another.
	 */
	static boolean isLaunched = false;// This Variable Used To Block The Popup

	public static boolean isLaunched() {
		return isLaunched;
	}

	/**
	 * Lets code outside the dialog set or clear the shared flag directly.
	 */
	public static void setLaunched(boolean isLaunched) {
		ConfirmationDialogFragmentWithCurrentState.isLaunched = isLaunched;
	}

	/**
	 * The moveALLState given to newInstance comes back unchanged in both callbacks, next to the
	 * action id.
	 */
	public interface DialogListener {
		public void onPositiveAction(int actionId, boolean moveALLState);

		public void onNegativeAction(int actionId, boolean moveALLState);
	}

	public static ConfirmationDialogFragmentWithCurrentState newInstance(
			String title, String msg, int actionId, String strPositiveText,
			String strNegativeText, boolean moveALLState) {
		ConfirmationDialogFragmentWithCurrentState frag = new ConfirmationDialogFragmentWithCurrentState();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", msg);
		args.putInt("actionId", actionId);
		args.putString("strPositiveText", strPositiveText);
		args.putString("strNegativeText", strNegativeText);
		// The key is spelled "moveAllState" and must match the key read in onCreateDialog exactly,
		// since Bundle keys are case-sensitive.
		args.putBoolean("moveAllState", moveALLState);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");
		String strPositiveText = getArguments().getString("strPositiveText");
		String strNegativeText = getArguments().getString("strNegativeText");
		final int actionId = getArguments().getInt("actionId");
		final boolean moveAllState = getArguments().getBoolean("moveAllState");
		// Throws ClassCastException if the host activity does not implement this class's
		// DialogListener.
		final DialogListener mListener = (DialogListener) getActivity();
		// Display positive and negative action contents
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
		TextView txtMessage = (TextView) dialogView
				.findViewById(R.id.txtMessage);
		Button positiveButton = (Button) dialogView
				.findViewById(R.id.btnPositive);
		Button negativeButton = (Button) dialogView
				.findViewById(R.id.btnNegative);
		txtMessage.setText(message);
		txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
		positiveButton.setText(strPositiveText);
		negativeButton.setText(strNegativeText);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setView(dialogView).setCancelable(false);
		// Creating alert dialog

		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the flag before dismissing and calling back, so a listener that opens
				// another such dialog finds the flag false.
				isLaunched = false;
				alertDialog.dismiss();
				mListener.onPositiveAction(actionId, moveAllState);
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isLaunched = false;
				alertDialog.dismiss();
				mListener.onNegativeAction(actionId, moveAllState);// sending
																	// negative
																	// call
																	// back to
																	// the
																	// activity
			}
		});
		// Set only once the dialog is fully built; if the cast or the inflation above throws, the
		// flag keeps its old value.
		isLaunched = true;
		// Return alert dialog
		return alertDialog;
	}

	/**
	 * Only calls the superclass; the shared launch flag is not touched here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

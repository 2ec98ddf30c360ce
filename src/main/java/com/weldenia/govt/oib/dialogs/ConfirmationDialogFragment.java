/*
 * Shows a confirmation dialog with a message and two buttons whose labels come from the caller,
 * and tells the hosting activity which button was pressed. newInstance stores the title, message,
 * an action id and both labels in the fragment's argument Bundle. onCreateDialog reads them back,
 * inflates the custom_dialog layout and builds an AlertDialog around it. Each button dismisses the
 * dialog and then calls the matching DialogListener method with the action id, so the host
 * activity must implement DialogListener.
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

public class ConfirmationDialogFragment extends DialogFragment {
	private static final String TAG = "ConfirmationDialogFragment";

	/**
	 * The action id given to newInstance comes back unchanged, so one activity can tell several
	 * confirmations apart in a single pair of callbacks.
	 */
	public interface DialogListener {
		public void onPositiveAction(int actionId);

		public void onNegativeAction(int actionId);
	}

	/**
	 * Values go into the argument Bundle rather than fields, so the framework can hand them back
	 * when it recreates the fragment; these keys must match the ones read in onCreateDialog.
	 */
	public static ConfirmationDialogFragment newInstance(String title,
			String msg, int actionId, String strPositiveText,
			String strNegativeText) {
		ConfirmationDialogFragment frag = new ConfirmationDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", msg);
		args.putInt("actionId", actionId);
		args.putString("strPositiveText", strPositiveText);
		args.putString("strNegativeText", strNegativeText);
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

		// Throws ClassCastException here if the host activity does not implement DialogListener.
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
		// Lets any link spans in the message text respond to taps.
		txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
		positiveButton.setText(strPositiveText);
		negativeButton.setText(strNegativeText);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setView(dialogView).setCancelable(false);
		// The fragment's own flag, true by default, would replace the builder's, and Back would
		// then close the dialog with no callback.
		setCancelable(false);
		// Creating alert dialog

		final AlertDialog alertDialog = builder.create();
		// Blocks closing by a tap outside, so with the cancelable flags above the user leaves only
		// through a button and its callback.
		alertDialog.setCanceledOnTouchOutside(false);

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dismisses before notifying, so the listener runs once the dialog is already
				// closing.
				alertDialog.dismiss();
				mListener.onPositiveAction(actionId);
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				mListener.onNegativeAction(actionId);// sending negative call
														// back to the
														// activity
			}
		});
		// Return alert dialog
		return alertDialog;
	}
}

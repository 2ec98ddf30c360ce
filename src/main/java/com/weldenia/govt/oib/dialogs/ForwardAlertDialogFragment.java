/*
 * Asks the user for an email address to forward to, beside a note whose word "Terms" opens the
 * terms through the host activity. onCreateDialog reads the arguments and cuts the prefill to 200
 * characters. It puts the prefill in the custom_dialog edit box, guarded by a 200-character
 * TextWatcher, and shows the spannable terms note in place of the plain message. Done hides the
 * keyboard and then either reports an empty or invalid address through onShowMessage, keeping the
 * dialog open, or dismisses and passes the address and the isMultiForward flag to onDoneForward.
 * Cancel dismisses and calls onCancelForward.
 */
package com.weldenia.govt.oib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

public class ForwardAlertDialogFragment extends DialogFragment {
	/**
	 * Implemented by the host activity; onLaunchTandC is called when the "Terms" link in the note
	 * is tapped.
	 */
	public interface ForwordDialogListener {
		public void onDoneForward(String strText, boolean isMultiForward);

		public void onCancelForward();

		public void onLaunchTandC();

		public void onShowMessage(String title, String msg);
	}

	EditText edtText;
	private static final String TAG = "ForwardAlertDialogFragment";
	/**
	 * Upper bound on the address length, applied to the prefill here and to typing through
	 * edtEmailLengthWatcher.
	 */
	public static final int LENGTH_EMAIL = 200;

	public static ForwardAlertDialogFragment newInstance(String title,
			String msg, String txtEdit, boolean isMultiForward) {
		ForwardAlertDialogFragment frag = new ForwardAlertDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", msg);
		args.putString("txtEdit", txtEdit);
		args.putBoolean("isMultiForward", isMultiForward);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");
		String txtEdit = getArguments().getString("txtEdit");
		final boolean isMultiForward = getArguments().getBoolean(
				"isMultiForward");
		// Throws ClassCastException if the host activity does not implement ForwordDialogListener.
		final ForwordDialogListener mListener = (ForwordDialogListener) getActivity();
		LinearLayout llForwardPanel = new LinearLayout(getActivity());
		llForwardPanel.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		llForwardPanel.setLayoutParams(params);
		final EditText input = new EditText(getActivity());
		// Keeps the first 200 characters; for example, a 250-character prefill is cut to 200. A
		// null txtEdit throws NullPointerException here.
		if (txtEdit.length() > LENGTH_EMAIL) {
			txtEdit = txtEdit.substring(0, LENGTH_EMAIL);
		}
		input.setText(txtEdit);
		input.setSelection(0, input.getText().toString().length());
		TextView txtTAndC = new TextView(getActivity());
		txtTAndC.setPadding(5, 5, 5, 5);
		txtTAndC.setText("Term And terms Condition");
		SpannableString ss = new SpannableString(
				"Forwarded letters are not password protected or encrypted. You agree to be bound by the terms as specified in the Terms for forwarding correspondence.");
		// Getting The Start And End Index Of "Terms"
		int startTermsInt = "Forwarded letters are not password protected or encrypted. You agree to be bound by the terms as specified in the Terms for forwarding correspondence."
				.indexOf("Terms");
		// 5 is the length of "Terms", so the span covers exactly that word.
		int EndTermsInt = startTermsInt + 5;
		// onClick is overridden, so a tap calls the listener instead of opening the span's URL.
		URLSpan urlSpan = new URLSpan("XXX") {
			@Override
			public void onClick(View widget) {
				mListener.onLaunchTandC(); // Launching T&C Popup
			}
		};
		ss.setSpan(urlSpan, startTermsInt, EndTermsInt,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtTAndC.setText(ss);
		txtTAndC.setMovementMethod(LinkMovementMethod.getInstance());
		llForwardPanel.addView(input);
		llForwardPanel.addView(txtTAndC);

		// Customized Alert Dialog Box
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
		TextView txtMessage = (TextView) dialogView
				.findViewById(R.id.txtMessage);
		edtText = (EditText) dialogView.findViewById(R.id.edtBox);
		// Gets the already-cut prefill; the watcher is added after it, so it does not fire for
		// this initial text.
		edtText.setText(txtEdit);
		edtText.setVisibility(View.VISIBLE);// Making Edittext Box Visible
		edtText.addTextChangedListener(edtEmailLengthWatcher);
		Button positiveButton = (Button) dialogView
				.findViewById(R.id.btnPositive);
		Button negativeButton = (Button) dialogView
				.findViewById(R.id.btnNegative);
		txtMessage.setText(message);
		// The spannable note replaces the message set on the line above, so the visible text is
		// the terms note with its link.
		txtMessage.setText(ss);
		// Without LinkMovementMethod, taps on the TextView would not reach the span's onClick.
		txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
		positiveButton.setText("Done");
		negativeButton.setText("Cancel");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setView(dialogView).setCancelable(false);
		// Creating alert dialog
		final AlertDialog alertDialog = builder.create();

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboard(edtText);
				// Emptiness is tested on trimmed text, but Utils.isValidateEmail and onDoneForward
				// both get the untrimmed text, surrounding spaces included.
				if (edtText.getText().toString().trim().length() == 0) {
					mListener.onShowMessage("", "Please tell us your email address.");
				} else if(Utils.isValidateEmail(edtText.getText().toString())){
					// The dialog is dismissed only for an address that passes validation; after
					// either error message it stays open with the typed text.
					alertDialog.dismiss();
					mListener.onDoneForward(edtText.getText().toString(), isMultiForward);
				}
				else{
					mListener.onShowMessage("", "Please provide a valid email address.");
				}
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard(edtText);
				alertDialog.dismiss();
				mListener.onCancelForward();// sending negative call back to the
											// activity
			}

		});

		// Return alert dialog
		return alertDialog;
	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Same length cap as in the folder dialog, with LENGTH_EMAIL as the limit: when the text goes
	 * over 200, the character just before the cursor is removed and the text and cursor are put
	 * back.
	 */
	TextWatcher edtEmailLengthWatcher = new TextWatcher() {

		private boolean isEdit = true;
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			selectionStart = edtText.getSelectionStart();
			selectionEnd = edtText.getSelectionEnd();
			if (temp.length() > LENGTH_EMAIL) {
				// With 200 characters and the cursor at 200, typing one more gives length 201 and
				// cursor 201, so delete(200, 201) removes it and leaves 200.
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				edtText.setText(s);
				edtText.setSelection(tempSelection);
			}
		}
	};
}

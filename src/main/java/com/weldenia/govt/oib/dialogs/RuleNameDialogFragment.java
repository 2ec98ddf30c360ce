/*
 * Asks for a rule name in a custom layout with Done and Cancel buttons, checks it, and hands the
 * result to the host activity through RuleNameDialogListener. newInstance stores the texts and a
 * purpose code in the arguments and sets a static launched flag, which a successful Done or a
 * Cancel clears. A text watcher undoes typing past 100 characters. validateRuleName rechecks the
 * name for emptiness, length, special characters and duplicates, using the listener, before the
 * name is accepted.
 */
package com.weldenia.govt.oib.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

public class RuleNameDialogFragment extends DialogFragment {

	/**
	 * Static, so one value is shared by every instance. It is true from newInstance until Done
	 * passes validation or Cancel is pressed.
	 */
	static boolean isLaunched = false;

	public static boolean getLaunchStatus() {
		return isLaunched;
	}

	public static void setLaunchStatus(boolean state) {
		isLaunched = state;
	}

	static boolean isNewState = false;

	public static boolean getNewState() {
		return isNewState;
	}

	public static void setNewState(boolean state) {
		isNewState = state;
	}

	public static RuleNameDialogFragment newInstance(String title,
			String msg, String txtEdit, int purpose) {
		isLaunched = true;
		RuleNameDialogFragment frag = new RuleNameDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", msg);
		args.putString("txtEdit", txtEdit);
		args.putInt("purpose", purpose);
		frag.setArguments(args);
		return frag;
	}

	RuleNameDialogListener mListener;

	public interface RuleNameDialogListener {
		public void onDoneRuleName(String ruleName);

		public void onCancelRuleName();

		public void onShowMessage(String msg, String msg2);

		boolean isHavingSameRuleName(String ruleName);
	}

	EditText edtText;

	/**
	 * Undoes input that takes the text past 100 characters. For example, typing a 101st character
	 * with the cursor at 101 deletes the range 100 to 101. The text is then set again, and the
	 * cursor goes back to the start offset read before the deletion.
	 */
	TextWatcher edtRuleNameLengthWatcher = new TextWatcher() {

		private CharSequence temp;

		private int selectionStart;

		private int selectionEnd;

		private boolean isEdit = true;

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = edtText.getSelectionStart();
			selectionEnd = edtText.getSelectionEnd();

			if (temp.length() > 100) {
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				edtText.setText(s);
				edtText.setSelection(tempSelection);
			}
		}
	};

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");
		String txtEdit = getArguments().getString("txtEdit");
		final int purpose = getArguments().getInt("purpose");

		mListener = (RuleNameDialogListener) getActivity();

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View dialogView = inflater.inflate(R.layout.custom_dialog, null);

		TextView txtCaption = (TextView) dialogView
				.findViewById(R.id.txtEditCaption);
		final TextView txtMessage = (TextView) dialogView
				.findViewById(R.id.txtMessage);
		edtText = (EditText) dialogView.findViewById(R.id.edtBox);
		edtText.setText(txtEdit);
		edtText.addTextChangedListener(edtRuleNameLengthWatcher);
		// Selects the whole pre-filled name so that typing replaces it.
		edtText.setSelection(0, edtText.getText().toString().length());

		edtText.setVisibility(View.VISIBLE);
		// Only the caption and the edit box are shown; the message argument is displayed in the
		// caption rather than in txtMessage.
		txtMessage.setVisibility(View.GONE);
		txtCaption.setVisibility(View.VISIBLE);

		final Button positiveButton = (Button) dialogView
				.findViewById(R.id.btnPositive);
		final Button negativeButton = (Button) dialogView
				.findViewById(R.id.btnNegative);

		txtCaption.setText(message);
		positiveButton.setText("Done");
		negativeButton.setText("Cancel");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		// Not cancelable and not closed by outside touches, so Done and Cancel are the only
		// closing paths here, and those are the paths that reset isLaunched.
		builder.setView(dialogView).setCancelable(false);

		final AlertDialog alertDialog = builder.create();

		alertDialog.setCanceledOnTouchOutside(false);

		// These are plain buttons in the custom view, not AlertDialog buttons, so a click does not
		// dismiss the dialog by itself. On a failed check, the dialog stays open with the entered
		// text.
		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboard(edtText);
				if (validateRuleName(edtText.getText().toString().trim(),
						purpose)) {
					alertDialog.dismiss();
					// The listener receives the trimmed text that was validated.
					mListener.onDoneRuleName(edtText.getText().toString().trim());
					isLaunched = false;
				}
			}
		});

		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(edtText);
				alertDialog.dismiss();
				mListener.onCancelRuleName();
				isLaunched = false;
			}
		});

		return alertDialog;
	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Checks run in order, and the first failure shows its message through the listener and
	 * returns false. For example, a 120-character name that also holds special characters reports
	 * only the length error. The caller passes trimmed text, so input made only of spaces fails as
	 * empty.
	 */
	public boolean validateRuleName(String ruleName, int purpose) {
		if (ruleName.equalsIgnoreCase("")) {
			mListener.onShowMessage("", "Please enter the rule's name.");
			return false;

		} else if (ruleName.length() > 100) {
			mListener
					.onShowMessage("",
							"The rule's name cannot contain more than 100 characters.");
			return false;

		}
		else if (Utils.isContainsSpecialChar(ruleName)) {
			mListener
			.onShowMessage("",
					"Please re-enter and remove the special characters.");
			return false;
		}

		else if (mListener.isHavingSameRuleName(ruleName)) {
			mListener
					.onShowMessage("",
							"You already have a rule with this name. Please enter a different name.");
			return false;
		}

		else
			return true;

	}

}

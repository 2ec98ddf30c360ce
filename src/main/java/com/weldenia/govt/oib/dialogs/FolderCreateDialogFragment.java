/*
 * Asks the user for a folder name in a dialog, checks it and hands the accepted name to the
 * hosting activity. newInstance sets a static launch flag and packs the title, caption, prefill
 * text, a purpose code and two folder ids into the arguments. onCreateDialog shows the prefilled,
 * fully selected edit box, and a TextWatcher holds its length to at most 15. Done trims the text
 * and runs validateFolderName, which reports the first problem through the listener; only a valid
 * name dismisses the dialog, reaches onDoneFolderName and clears the flag. Cancel always
 * dismisses, calls onCancelFolderName and clears the flag.
 */
package com.weldenia.govt.oib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

public class FolderCreateDialogFragment extends DialogFragment {
	FolderNameDialogListener mListener;
	EditText edtText;
	/**
	 * Shared by all instances; set in newInstance and cleared only after a valid Done or a Cancel,
	 * so it stays true while a rejected name keeps the dialog open.
	 */
	static boolean isLaunched = false;// This Variable Used To Block The Popup
	static boolean isNewState = false;

	public static boolean getLaunchStatus() {
		return isLaunched;
	}

	public static void setLaunchStatus(boolean isLaunched) {
		FolderCreateDialogFragment.isLaunched = isLaunched;
	}

	public static boolean getNewState() {
		return isNewState;
	}

	public static void setNewState(boolean state) {
		isNewState = state;
	}

	/**
	 * Implemented by the host activity, which also answers the duplicate-name check using the
	 * purpose and parentFolderId given to newInstance.
	 */
	public interface FolderNameDialogListener {
		public void onDoneFolderName(String strText, int status,
				String folderId);

		public void onCancelFolderName();

		public void onShowMessage(String title, String msg);

		public boolean isHavingSameFolderName(String folderName, int purpose,
				String parentFolderId);
	}

	public static FolderCreateDialogFragment newInstance(String title,
			String msg, String txtEdit, int purpose, String folderId,
			String parentFolderId) {
		// The flag goes true as soon as the fragment is built, not when it is shown.
		isLaunched = true;
		FolderCreateDialogFragment frag = new FolderCreateDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", msg);
		args.putString("txtEdit", txtEdit);
		args.putInt("purpose", purpose);
		args.putString("folderId", folderId);
		args.putString("parentFolderId", parentFolderId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");
		String txtEdit = getArguments().getString("txtEdit");
		final int purpose = getArguments().getInt("purpose");
		final String folderId = getArguments().getString("folderId");
		final String parentFolderId = getArguments().getString(
				"parentFolderId");
		// Throws ClassCastException if the host activity does not implement
		// FolderNameDialogListener.
		mListener = (FolderNameDialogListener) getActivity();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
		TextView txtCaption = (TextView) dialogView
				.findViewById(R.id.txtEditCaption);
		TextView txtMessage = (TextView) dialogView
				.findViewById(R.id.txtMessage);
		edtText = (EditText) dialogView.findViewById(R.id.edtBox);
		edtText.setText(txtEdit);
		// Added after setText, so prefilled text longer than 15 characters is not cut by the
		// watcher; the length check in validateFolderName still rejects it on Done.
		edtText.addTextChangedListener(edtFolderNameLengthWatcher); // Text
																	// Length
																	// Limit
		edtText.setSelection(0, edtText.getText().toString().length());
		edtText.setVisibility(View.VISIBLE);// Making Edittext Box Visible
		txtMessage.setVisibility(View.GONE);// Making TextView invisible
		txtCaption.setVisibility(View.VISIBLE);
		Button positiveButton = (Button) dialogView
				.findViewById(R.id.btnPositive);
		Button negativeButton = (Button) dialogView
				.findViewById(R.id.btnNegative);
		txtCaption.setText(message);
		positiveButton.setText("Done");
		negativeButton.setText("Cancel");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setView(dialogView).setCancelable(false);
		// Creating alert dialog
		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboard(edtText);
				// Validation and the callback both get the trimmed text. For example, " Docs " is
				// checked and passed on as "Docs".
				if (validateFolderName(edtText.getText().toString().trim(),
						purpose, parentFolderId)) {
					alertDialog.dismiss();
					mListener
							.onDoneFolderName(edtText.getText().toString().trim(),
									purpose, folderId);// Calling Interface
					// Cleared only on the valid path; when validation fails, the dialog and the
					// flag both stay as they are.
					isLaunched = false;
				}
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard(edtText);
				alertDialog.dismiss();
				mListener.onCancelFolderName();// sending negative call back to
												// the activity
				isLaunched = false;
			}
		});
		// Return alert dialog
		return alertDialog;
	}

	/**
	 * This method is used to validate the folder name
	 * 
	 * @param folderName
	 * @param purpose
	 * @return
	 */
	public boolean validateFolderName(String folderName, int purpose,
			String parentFolderId) {
		// Checks run in order and stop at the first failure, each reported through onShowMessage:
		// empty, longer than 15, special characters by Utils, then a duplicate by the listener.
		// For example, a 16-character name gets the length message, and the listener's duplicate
		// check is never asked.
		boolean isValid = false;
		// The caller trims first, so a name made only of spaces ends up here as empty.
		if (folderName.equalsIgnoreCase("")) {
			mListener
					.onShowMessage(
							"Add Folder",
							"Please enter the folder's name.");
		} else if (folderName.length() > 15) {
			mListener
					.onShowMessage(
							"Add Folder",
							"The folder's name cannot have more than 15 characters.");
		} else if (Utils.isContainsSpecialChar(folderName)) {
			mListener
					.onShowMessage(
							"Add Folder",
							"Please re-enter and remove the special characters.");
		} else if (mListener.isHavingSameFolderName(folderName, purpose,
				parentFolderId)) {
			mListener.onShowMessage(
					"Warning",
					"You already have a folder with this name. Please enter a different name.");
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Caps the box at 15 characters: onTextChanged keeps the new text, and afterTextChanged, when
	 * that text is longer, deletes from one before the cursor to the selection end, then puts the
	 * text and cursor back.
	 */
	TextWatcher edtFolderNameLengthWatcher = new TextWatcher() {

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
			if (temp.length() > 15) {
				// With 15 characters and the cursor at 15, typing one more gives length 16 and
				// cursor 16, so delete(15, 16) removes the new character and leaves 15.
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				// setText runs the watcher again, but the text is now at most 15 long, so the
				// delete is not repeated.
				edtText.setText(s);
				edtText.setSelection(tempSelection);
			}
		}

	};

	/**
	 * Called before dismiss in both button handlers, while the edit box still belongs to the
	 * dialog's window and its token.
	 */
	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}

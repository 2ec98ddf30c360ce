/*
 * Shows a titled alert with one message and an OK button, and tells the host activity which
 * caller-chosen action tag was confirmed. newInstance stores the title, message and tag in the
 * arguments bundle, and onCreateDialog reads them back when the framework builds the dialog.
 */
package com.weldenia.govt.oib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageDialogFragment extends DialogFragment {
	
	public static final String TAG = "MessageDialogFragment";

    /**
     * Values go through the arguments bundle, which the framework keeps if the fragment is
     * recreated; the keys must match those read in onCreateDialog.
     */
    public static MessageDialogFragment newInstance(String title, String msg, String actionTag) {
    	MessageDialogFragment frag = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", msg);
        args.putString("actionTag", actionTag);
        frag.setArguments(args);
        return frag;
    }
    
    public interface MessageDialogListener {
    	public void onOKAction(String actionTag);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        final String actionTag = getArguments().getString("actionTag");
        
        // The host activity must implement MessageDialogListener, or this cast throws
        // ClassCastException while the dialog is being built.
        final MessageDialogListener mListener = (MessageDialogListener)getActivity();
        
        LinearLayout llForwardPanel = new LinearLayout(getActivity());
    	llForwardPanel.setOrientation(LinearLayout.VERTICAL);
    	llForwardPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	
		TextView txtView = new TextView(getActivity());
		// Padding is in raw pixels, while the text size is in scaled pixels so it follows the
		// user's font setting.
		txtView.setPadding(20, 20, 20, 20);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		txtView.setText(message);
		llForwardPanel.addView(txtView);

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(llForwardPanel)
                .setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	// Dismisses before notifying, so the listener runs while the dialog is
                        	// already closing and gets the tag given to newInstance.
                        	dismiss();
                        	mListener.onOKAction(actionTag);
                        }
                    }
                )
                .create();
    }
}

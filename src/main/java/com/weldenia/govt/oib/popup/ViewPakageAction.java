/*
 * Shows one row per sub-letter and hands the tapped OIBCorrespondence itself, not just an id, to
 * the host. The list passed in backs both the adapter and onPick, so positions stay in step as
 * long as that list is unchanged while the popup is open.
 */
package com.weldenia.govt.oib.popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldenia.govt.oib.data.OIBCorrespondence;
import com.weldenia.govt.oib.interfaces.ActionResponseHandler;
import com.weldenia.govt.oibtablet.R;

import java.util.ArrayList;

/**
 * Popup listing the subjects of a package's sub-letters. A pick calls the host's
 * ActionResponseHandler.doneViewPakageSelection(sub) and closes the popup.
 */
public class ViewPakageAction extends ListPopup {
	private final ArrayList<OIBCorrespondence> subCorrespondences;

	/**
	 * @param mode always 1 from the caller; not used
	 * @param subCorrespondences the sub-letters of the package shown
	 */
	public ViewPakageAction(Activity activity, int mode, ArrayList<OIBCorrespondence> subCorrespondences) {
		super(activity);
		this.subCorrespondences = subCorrespondences;

		View content = activity.getLayoutInflater().inflate(R.layout.popup_view_pakage, null);
		setList(content, R.id.listView, new SubjectAdapter(subCorrespondences));
	}

	@Override
	protected void onPick(int position) {
		((ActionResponseHandler) activity).doneViewPakageSelection(subCorrespondences.get(position));
		// Any row may be picked, and the popup always closes after handing over the sub-letter;
		// the cast above needs the host activity to implement ActionResponseHandler.
		dismiss();
	}

	/**
	 * One text row per sub-letter, showing its subject.
	 */
	private class SubjectAdapter extends ArrayAdapter<OIBCorrespondence> {
		SubjectAdapter(ArrayList<OIBCorrespondence> subCorrespondences) {
			super(activity, android.R.layout.simple_list_item_1, android.R.id.text1, subCorrespondences);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			TextView text = (TextView) row.findViewById(android.R.id.text1);
			// The subject replaces the toString text that super.getView put there, and black is
			// set on every row regardless of the theme's default colour.
			text.setText(getItem(position).getSubject());
			text.setTextColor(Color.BLACK);
			return row;
		}
	}
}

/*
 * Subclasses inflate their layout and call setList once from their constructor. That call wires
 * the list, sizes the window and makes the layout the popup's content, so show comes after it.
 * Rows reach onPick by position only, so subclasses index their own list with the same position
 * the adapter uses.
 */
package com.weldenia.govt.oib.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A popup shown below its anchor whose content holds one list of choices; a tap on a row goes to
 * onPick. The popups of the letters and settings screens are built on it.
 */
abstract class ListPopup extends PopupWindow {
	protected final Activity activity;

	ListPopup(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Makes content the popup's view, with the list listId showing adapter, and returns that list.
	 */
	protected ListView setList(View content, int listId, ListAdapter adapter) {
		// The layout has to hold a ListView with listId, or the cast or setAdapter fails.
		ListView list = (ListView) content.findViewById(listId);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPick(position);
			}
		});
		setContentView(content);
		// 320 dp in pixels, for example 640 px at density 2.0; the height follows the list's
		// content.
		setWidth((int) (320 * activity.getResources().getDisplayMetrics().density));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable lets the popup take key events such as back, and with outside touches
		// enabled a tap outside closes it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return list;
	}

	/** Called with the position of the row tapped. */
	protected abstract void onPick(int position);

	/**
	 * Shows the popup below the anchor.
	 */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}

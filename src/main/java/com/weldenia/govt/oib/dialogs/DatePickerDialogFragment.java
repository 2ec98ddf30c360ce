/*
 * Wraps a DatePickerDialog that opens on a given date, limits choices to a given range and passes
 * the picked date to the hosting activity. newInstance stores the title, the bounds and the
 * selected date as epoch milliseconds, plus an integer tag. onCreateDialog builds the picker from
 * them and keeps the tag in a field. When the user sets a date, the framework calls onDateSet
 * here, which forwards the year, zero-based month, day and tag to the activity's DateSetListener.
 */
package com.weldenia.govt.oib.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This Class Used To Show The Calendar
 * 
 * 
 */
public class DatePickerDialogFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {
	DateSetListener mListener;
	/**
	 * Tag from newInstance, kept in a field because the framework's onDateSet has no slot for it;
	 * it is handed back unchanged so one listener can tell pickers apart.
	 */
	int startOrEnd = 0;

	public static DatePickerDialogFragment newInstance(String title,
			long minDate, long maxDate, int startOrEnd, long selectedDate) {
		DatePickerDialogFragment frag = new DatePickerDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putLong("minDate", minDate);
		args.putLong("maxDate", maxDate);
		args.putLong("selectedDate", selectedDate);
		args.putInt("startOrEnd", startOrEnd);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Throws ClassCastException if the host activity does not implement DateSetListener.
		mListener = (DateSetListener) getActivity();
		String title = getArguments().getString("title");
		long minDate = getArguments().getLong("minDate");
		long maxDate = getArguments().getLong("maxDate");
		long selectedDate = getArguments().getLong("selectedDate");
		startOrEnd = getArguments().getInt("startOrEnd");
		// Use the current date as the default date in the picker
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		Calendar targetCalender = Calendar.getInstance();

		targetCalender.add(Calendar.MONTH, -18);

		// Create a new instance of DatePickerDialog and return it
		DatePickerDialog dpDialog = new DatePickerDialog(getActivity(), this,
				year, month, day);
		dpDialog.setTitle(title);

		// Setting selecte date to datepicker
		Calendar cal = GregorianCalendar.getInstance();
		// Replaces today's date, given to the constructor, with selectedDate; Calendar months and
		// DatePicker months are both zero-based, so the month passes through as is.
		cal.setTimeInMillis(selectedDate);
		dpDialog.getDatePicker().updateDate(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

		// Setting Min And Max Dates
		dpDialog.getDatePicker().setMinDate(minDate);
		dpDialog.getDatePicker().setMaxDate(maxDate);
		return dpDialog;
	}

	public interface DateSetListener {
		public void onDateSet(DatePicker view, int year, int month, int day,
				int startOrEnd);
	}

	/**
	 * Called by DatePickerDialog when the user confirms; adds the stored tag and forwards
	 * everything to the activity.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		mListener.onDateSet(view, year, month, day, startOrEnd);
	}
}

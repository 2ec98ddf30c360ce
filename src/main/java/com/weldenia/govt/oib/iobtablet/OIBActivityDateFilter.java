/*
 * Lets the user choose a date window, either a preset of the last 3, 6, 12 or 18 months or a
 * custom start and end day, and returns it to the calling activity. The button handlers record the
 * choice in selectedOption and isDateRangeSelected. The Done handler turns that choice into two
 * strings in ddMMyyyy form followed by "0000", checks them, and passes them back as result extras.
 * The two DatePicker fields hold the custom dates; a date-picker dialog replaces them through
 * onDateSet, and they are saved and restored across recreation.
 */
package com.weldenia.govt.oib.iobtablet;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldenia.govt.oib.data.OIBDateFilter;
import com.weldenia.govt.oib.dialogs.DatePickerDialogFragment;
import com.weldenia.govt.oib.dialogs.MessageDialogFragment;
import com.weldenia.govt.oib.utils.OIB;
import com.weldenia.govt.oib.utils.Utils;
import com.weldenia.govt.oibtablet.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class OIBActivityDateFilter extends FragmentActivity implements
		OIBConstants, MessageDialogFragment.MessageDialogListener, DatePickerDialogFragment.DateSetListener {
	Button btnLast3Months, btnLast6Months, btnLast12Months, btnLast18Months,
			btnDateRange, btnCancel, btnDone;

	/**
	 * Each preset value is also the number of months subtracted in the Done handler, and 0 marks
	 * the custom range; updateSelections switches on these same literal values.
	 */
	int OPTION_3_MONTHS = 3, OPTION_6_MONTHS = 6, OPTION_12_MONTHS = 12,
			OPTION_18_MONTHS = 18, OPTION_DATE_RANGE = 0;

	RelativeLayout rlDateView;
	DatePicker dpStartDate, dpEndDate;
	/**
	 * -1 means no option has been chosen yet; the Done handler treats it as an incomplete
	 * selection.
	 */
	int selectedOption = -1;
	ActionBar ab;
	OIBDateFilter dateFilter;
	public final String TAG = "OIBActivityDateFilter";
	TextView txtStartDate, txtEndDate;
	boolean isDateRangeSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.date_filter);
		btnLast3Months = (Button) findViewById(R.id.imgLast3Months);
		btnLast6Months = (Button) findViewById(R.id.imgLast6Months);
		btnLast12Months = (Button) findViewById(R.id.imgLast12Months);
		btnLast18Months = (Button) findViewById(R.id.imgLast18Months);

		btnDateRange = (Button) findViewById(R.id.imgDateRange);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnDone = (Button) findViewById(R.id.btnDone);
		rlDateView = (RelativeLayout) findViewById(R.id.rlDates);
		txtStartDate = (TextView) findViewById(R.id.txtStartDate);
		txtEndDate = (TextView) findViewById(R.id.txtEndDate);

		// Selectable range: from 18 months ago up to today
		Calendar c = Calendar.getInstance();
		Calendar targetCalender = Calendar.getInstance();
		// Calendar.add clamps the day when the target month is shorter, so a day 31 taken back
		// into a 30-day month becomes day 30.
		targetCalender.add(Calendar.MONTH, -18);
		
		// Rebuilding from year, month and day drops the time of day, so both bounds fall at
		// midnight.
		final Calendar minCal = new GregorianCalendar(targetCalender.get(Calendar.YEAR), targetCalender.get(Calendar.MONTH), targetCalender.get(Calendar.DAY_OF_MONTH));
		final Calendar maxCal = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

		// The pickers are created here as holders for the chosen dates and are not placed in the
		// layout; onDateSet later swaps in the dialog's own picker.
		dpStartDate = new DatePicker(getApplicationContext());
		dpStartDate.updateDate(minCal.get(Calendar.YEAR), minCal
				.get(Calendar.MONTH), minCal.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH is zero-based, which matches the index into the short month names of the
		// default locale.
		String strStartMonth = new DateFormatSymbols().getShortMonths()[minCal.get(Calendar.MONTH)];
		txtStartDate.setText("From : " + minCal.get(Calendar.DAY_OF_MONTH)+"-"+strStartMonth+"-"+minCal.get(Calendar.YEAR));
		
		dpEndDate = new DatePicker(getApplicationContext());
		dpEndDate.updateDate(maxCal.get(Calendar.YEAR), maxCal
				.get(Calendar.MONTH), maxCal.get(Calendar.DAY_OF_MONTH));
		String strEndMonth = new DateFormatSymbols().getShortMonths()[maxCal.get(Calendar.MONTH)];
		txtEndDate.setText("To : "+ maxCal.get(Calendar.DAY_OF_MONTH)+"-"+strEndMonth+"-"+maxCal.get(Calendar.YEAR));
		btnLast3Months.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears every highlight and hides the range panel so that only the tapped option
				// stays marked.
				resetSelection();
				btnLast3Months.setTextColor(Color.BLUE);
				selectedOption = OPTION_3_MONTHS;
				isDateRangeSelected = false;
			}
		});

		btnLast6Months.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetSelection();
				btnLast6Months.setTextColor(Color.BLUE);
				selectedOption = OPTION_6_MONTHS;
				isDateRangeSelected = false;
			}
		});

		btnLast12Months.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetSelection();
				btnLast12Months.setTextColor(Color.BLUE);
				selectedOption = OPTION_12_MONTHS;
				isDateRangeSelected = false;
			}
		});

		btnLast18Months.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetSelection();
				btnLast18Months.setTextColor(Color.BLUE);
				selectedOption = OPTION_18_MONTHS;
				isDateRangeSelected = false;
			}
		});

		btnDateRange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// resetSelection hides the range panel, so it is shown again here after the reset.
				resetSelection();
				rlDateView.setVisibility(View.VISIBLE);
				btnDateRange.setTextColor(Color.BLUE);
				selectedOption = OPTION_DATE_RANGE;
				isDateRangeSelected = true;
				
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		// Touches that arrive while another window covers the button are dropped.
		btnDone.setFilterTouchesWhenObscured(true);
		btnDone.setOnClickListener(listenerDone);

		ab = getActionBar();
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		ab.hide();
		
	    txtStartDate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
			    long startInitialDate;
				if (dpStartDate == null) {
			    	startInitialDate = minCal.getTimeInMillis();
		    	} else {
		    		startInitialDate = datePickerToTimeInMS(dpStartDate);
		    	}
		    	// Passes the dialog a title, the allowed min and max in milliseconds, a flag, and
		    	// the initial date; the 0 here is the value onDateSet treats as the start date.
		    	DialogFragment newFragment = DatePickerDialogFragment.newInstance("From", minCal.getTimeInMillis(), maxCal.getTimeInMillis(), 0, startInitialDate);
		    	newFragment.show(getSupportFragmentManager(), "datePicker");
			}
	    	
	    });
	    
	    txtEndDate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				long endInitialDate;
		    	if (dpEndDate == null) {
			    	endInitialDate = minCal.getTimeInMillis();
		    	} else {
		    		endInitialDate = datePickerToTimeInMS(dpEndDate);
		    	}
		    	// Flag 1 takes the end-date branch in onDateSet, and the allowed bounds are the
		    	// same as for the start date.
		    	DialogFragment newFragment = DatePickerDialogFragment.newInstance("To", minCal.getTimeInMillis(), maxCal.getTimeInMillis(), 1, endInitialDate);
		    	newFragment.show(getSupportFragmentManager(), "datePicker");
			}
	    	
	    });		
	}

	DatePicker.OnDateChangedListener mDateSetListener = new DatePicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			OIB.showLog("Changed date::" + Integer.toString(monthOfYear));
		}
	};
	View.OnClickListener listenerDone = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dateFilter = new OIBDateFilter();
			boolean isValidSelection = false;

			// This branch covers the four presets; 0 is the custom range and -1 means no choice.
			if (selectedOption != OPTION_DATE_RANGE && selectedOption != -1) {

				DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
				Calendar systemCalendar = Calendar.getInstance();
				systemCalendar.setTimeInMillis(System.currentTimeMillis());
				// Removing the slashes turns dd/MM/yyyy into ddMMyyyy. For example, day 5 of month
				// 3 becomes "0503" followed by the four-digit year.
				String currentDate = dateFormatter
						.format(systemCalendar.getTime()).replace(":", "")
						.replace("/", "").replace(" ", "");
				OIB.showLog("Current Date::" + currentDate);
				
				Calendar targetCalender = Calendar.getInstance();
				// Counts back from now by the preset's month count, so option 6 gives the same day
				// six months earlier.
				targetCalender.add(Calendar.MONTH, -selectedOption);
				String targetDate = dateFormatter.format(targetCalender
						.getTimeInMillis()).replace(":", "").replace("/", "")
						.replace(" ", "");
				OIB.showLog("Target Date::" + targetDate);

				// The "0000" suffix pads both bounds to the same fixed-width form used in the
				// custom-range branch.
				dateFilter.setStartDate(targetDate + "0000");
				dateFilter.setEndDate(currentDate + "0000");
				isValidSelection = true;
			} else if (selectedOption != -1) {
				if (dpStartDate != null && dpEndDate != null) {
					// The pattern zero-pads to two digits, so 7 becomes "07" and 12 stays "12".
					DecimalFormat formatter = new DecimalFormat("#00.###");
					String startDate = formatter
							.format(dpStartDate.getDayOfMonth())
							+ formatter.format((dpStartDate.getMonth() + 1))
							+ dpStartDate.getYear() + "0000";
					String endDate = formatter
							.format(dpEndDate.getDayOfMonth())
							+ formatter.format((dpEndDate.getMonth() + 1))
							+ dpEndDate.getYear() + "0000";

					// Only year, month and day are set, so both calendars keep the current time of
					// day. The comparison therefore depends only on the day, and a start equal to
					// the end passes.
					Calendar cStart = Calendar.getInstance();
					cStart.set(Calendar.YEAR, dpStartDate.getYear());
					cStart.set(Calendar.MONTH, dpStartDate.getMonth());
					cStart.set(Calendar.DAY_OF_MONTH,
							dpStartDate.getDayOfMonth());

					Calendar cEnd = Calendar.getInstance();
					cEnd.set(Calendar.YEAR, dpEndDate.getYear());
					cEnd.set(Calendar.MONTH, dpEndDate.getMonth());
					cEnd.set(Calendar.DAY_OF_MONTH, dpEndDate.getDayOfMonth());

					if (cStart.getTimeInMillis() <= cEnd.getTimeInMillis()) {
						dateFilter.setStartDate(startDate);
						dateFilter.setEndDate(endDate);
						isValidSelection = true;
					} else {
						// On a reversed range, isValidSelection stays false and the activity
						// remains open behind the message.
						showMessage("", "Please select a valid date range." );
					}
				} else {
					// Show error

					Utils.showToast(getApplicationContext(),
							"Date selection not completed");
				}

			} else if (selectedOption == -1) {
				showMessage("Warning", "Selection not made");
			}

			// The activity finishes and returns a result only after one of the branches above
			// accepted the selection.
			if (isValidSelection) {
				Intent i = new Intent();
				// The caller reads these two extras, each in ddMMyyyy form followed by "0000".
				i.putExtra("start_date", dateFilter.getStartDate());
				i.putExtra("end_date", dateFilter.getEndDate());
				setResult(RESULT_OK, i);
				finish();
			}

		}

	};

	/**
	 * Re-highlights the button for the current selectedOption, for use after state is restored,
	 * since restoring does not fire the click handlers.
	 */
	private void updateSelections() {
		switch (selectedOption) {
		case 3:
			btnLast3Months.setTextColor(Color.BLUE);
			break;
		case 6:
			btnLast6Months.setTextColor(Color.BLUE);
			break;
		case 12:
			btnLast12Months.setTextColor(Color.BLUE);
			break;
		case 18:
			btnLast18Months.setTextColor(Color.BLUE);
			break;
		case 0:
			btnDateRange.setTextColor(Color.BLUE);
			break;
		default:
			break;
		}
		// The range panel's visibility is not saved with the state, so it is derived from the flag
		// here.
		if (isDateRangeSelected) {
			rlDateView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every button goes back to black and the range panel is hidden; callers then highlight their
	 * own choice.
	 */
	private void resetSelection() {
		btnLast3Months.setTextColor(Color.BLACK);
		btnLast6Months.setTextColor(Color.BLACK);
		btnLast12Months.setTextColor(Color.BLACK);
		btnLast18Months.setTextColor(Color.BLACK);
		btnDateRange.setTextColor(Color.BLACK);
		rlDateView.setVisibility(View.GONE);
	}

	public void updateActionBarText(String title, String userName) {
		LayoutInflater li = getLayoutInflater();
		View v = li.inflate(R.layout.action_bar_date_filter, null);
		ab.setCustomView(v);
	}

	/**
	 * The dialog cannot be dismissed with back or an outside tap; its single OK button closes it.
	 */
	protected void showMessage(final String title, final String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message)
				.setCancelable(false)
				.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog msg = builder.create();
		msg.show();
	}

	private void setDisabledTextViews(ViewGroup dp) {
		int n = dp.getChildCount();

		for (int x = 0; x < n; x++) {
			View v = dp.getChildAt(x);
			if (v instanceof TextView) {
				v.setEnabled(false);
			} else if (v instanceof ViewGroup) {
				setDisabledTextViews((ViewGroup) v);
			}
		}
	}

	@Override
	public void onOKAction(String actionId) {
		
	}
	
	/**
	 * Only year, month and day are set, so the result keeps the current time of day and time zone.
	 */
	public long datePickerToTimeInMS (DatePicker dp) {
		Calendar cStart = Calendar.getInstance();
		cStart.set(Calendar.YEAR, dp.getYear());
		cStart.set(Calendar.MONTH, dp.getMonth());
		cStart.set(Calendar.DAY_OF_MONTH,
				dp.getDayOfMonth());
		return cStart.getTimeInMillis();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys stored here must match those read back in onRestoreInstanceState.
		outState.putInt("selectedOption", selectedOption);
		outState.putBoolean("isDateRangeSelected", isDateRangeSelected);
		
		// The picker dates are stored as milliseconds and turned back into year, month and day on
		// restore.
		outState.putLong("dpStart", datePickerToTimeInMS(dpStartDate));
		outState.putLong("dpEnd", datePickerToTimeInMS(dpEndDate));
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The system calls this after onCreate, which has already filled the pickers and labels
		// with defaults; those are replaced here with the saved values.
		selectedOption = savedInstanceState.getInt("selectedOption");
		isDateRangeSelected = savedInstanceState.getBoolean("isDateRangeSelected");
		
		Calendar startCal = GregorianCalendar.getInstance();
		startCal.setTimeInMillis(savedInstanceState.getLong("dpStart"));
		dpStartDate.updateDate(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH));
		String strStartMonth = new DateFormatSymbols().getShortMonths()[startCal.get(Calendar.MONTH)];
		txtStartDate.setText("From : " + startCal.get(Calendar.DAY_OF_MONTH)+"-"+strStartMonth+"-"+startCal.get(Calendar.YEAR));

		Calendar endtCal = GregorianCalendar.getInstance();
		endtCal.setTimeInMillis(savedInstanceState.getLong("dpEnd"));
		String strEndMonth = new DateFormatSymbols().getShortMonths()[endtCal.get(Calendar.MONTH)];
		txtEndDate.setText("To : "+ endtCal.get(Calendar.DAY_OF_MONTH)+"-"+strEndMonth+"-"+endtCal.get(Calendar.YEAR));
		dpEndDate.updateDate(endtCal.get(Calendar.YEAR), endtCal.get(Calendar.MONTH), endtCal.get(Calendar.DAY_OF_MONTH));
		
		
		// Applies the restored option and flag to the button colours and the panel.
		updateSelections();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day, int startOrEnd) {
		// 0 selects the start date and any other value selects the end date. The dialog's picker
		// becomes the source that the Done handler and onSaveInstanceState read from.
		if ( startOrEnd == 0 ) {
			dpStartDate = view;	
			String strMonth = new DateFormatSymbols().getShortMonths()[month];
			txtStartDate.setText("From : " + day +"-"+strMonth+"-"+year);
			
		} else {
			dpEndDate = view;
			String strMonth = new DateFormatSymbols().getShortMonths()[month];
			txtEndDate.setText("To : "+ day +"-"+strMonth+"-"+year);
		}
	}
}

/*
 * Tests the date filter screen in both directions. A preset period picked from the letters screen
 * comes back as a result that reloads the list with an earlier start date. A custom range is
 * validated before any result is returned. The first test hands the filter's result code and
 * intent to the letters screen through its shadow, between pause and resume. The pick helper
 * drives the DatePickerDialog fragment tagged "datePicker" for one field at a time.
 */
package com.weldenia.govt.oib.iobtablet;

import static com.weldenia.govt.oib.ScreenTestSupport.dialog;
import static com.weldenia.govt.oib.ScreenTestSupport.ids;
import static com.weldenia.govt.oib.ScreenTestSupport.startLettersScreen;
import static com.weldenia.govt.oib.ScreenTestSupport.text;
import static com.weldenia.govt.oib.ServerTestSupport.USER;
import static com.weldenia.govt.oib.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weldenia.govt.oib.ServerTestSupport;
import com.weldenia.govt.oib.correspondence.OIBActivityCorrespondence;
import com.weldenia.govt.oibtablet.R;

/** The date filter: a period or a range of days picked for the letters list. */
@RunWith(RobolectricTestRunner.class)
public class OIBActivityDateFilterTest {

	@Rule
	public final ServerTestSupport signedIn = new ServerTestSupport(USER);

	@Test
	public void presetPeriodReloadsTheListAndShowsTheRange() throws Exception {
		ActivityController<OIBActivityCorrespondence> screen = startLettersScreen("{}");
		OIBActivityCorrespondence letters = screen.get();
		ListView list = (ListView) letters.findViewById(R.id.list_content);
		// The unfiltered first load shows 50 letters, so a smaller count later shows that the
		// filter narrowed the list.
		waitFor(() -> ids(list).size() == 50);

		letters.findViewById(R.id.actionDateRange).performClick();
		// The filter is built from the captured request intent, so it sees the same extras the
		// letters screen sent.
		Intent asked = shadowOf(letters).getNextStartedActivityForResult().intent;
		OIBActivityDateFilter filter = Robolectric.buildActivity(OIBActivityDateFilter.class, asked).setup().get();
		filter.findViewById(R.id.imgLast3Months).performClick();
		filter.findViewById(R.id.btnDone).performClick();
		assertTrue(filter.isFinishing());

		// The current adapter is kept so the wait below can tell when a new load replaces it.
		ListAdapter shown = list.getAdapter();
		// Pausing, delivering the result and resuming mirror the lifecycle of returning from
		// another activity.
		screen.pause();
		shadowOf(letters).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		screen.resume();
		waitFor(() -> list.getAdapter() != shown);

		// The expected start is three months before today, the same span the Last 3 Months option
		// covers.
		LocalDate from = LocalDate.now().minusMonths(3);
		// The label is "From:" followed by the day in dd-MMM-yyyy, formatted in the default
		// locale.
		assertEquals("From:" + from.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.getDefault())), text(letters.findViewById(R.id.txtStartDate)));
		assertTrue(ids(list).contains("5006")); // 60 days old
		assertTrue(ids(list).size() < 50);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String received = ((JSONObject) list.getAdapter().getItem(i)).getString("receivedDate");
			// The first eight characters of receivedDate are read as ddMMyyyy, and no row may fall
			// before the start day.
			assertFalse(LocalDate.parse(received.substring(0, 8), DateTimeFormatter.ofPattern("ddMMyyyy")).isBefore(from));
		}
	}

	@Test
	public void rangeStartingAfterItsEndIsRefused() throws Exception {
		OIBActivityDateFilter filter = Robolectric.buildActivity(OIBActivityDateFilter.class).setup().get();
		filter.findViewById(R.id.imgDateRange).performClick();
		LocalDate start = LocalDate.now().minusDays(10);
		pick(filter, R.id.txtStartDate, start);
		// The end day is one day before the start, which makes the range invalid.
		pick(filter, R.id.txtEndDate, start.minusDays(1));

		filter.findViewById(R.id.btnDone).performClick();
		assertEquals("Please select a valid date range.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refused range leaves the filter open, so the user can correct it.
		assertFalse(filter.isFinishing());

		// An end day equal to the start day is accepted.
		pick(filter, R.id.txtEndDate, start);
		filter.findViewById(R.id.btnDone).performClick();
		// Both extras use ddMMyyyy followed by "0000", so a one-day range gives the same string
		// for start and end.
		String day = start.format(DateTimeFormatter.ofPattern("ddMMyyyy")) + "0000";
		assertEquals(day, shadowOf(filter).getResultIntent().getStringExtra("start_date"));
		assertEquals(day, shadowOf(filter).getResultIntent().getStringExtra("end_date"));
	}

	/** Taps a From/To field and sets that day in the calendar it opens. */
	private static void pick(OIBActivityDateFilter filter, int field, LocalDate day) throws Exception {
		filter.findViewById(field).performClick();
		// The calendar appears as a fragment after the tap, so it is awaited before the dialog is
		// read.
		waitFor(() -> filter.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
		DatePickerDialog dialog = (DatePickerDialog) dialog(filter, "datePicker");
		// DatePickerDialog months start at zero, so getMonthValue() minus one gives the month it
		// expects.
		dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for the fragment to go means the next pick cannot find this old dialog.
		waitFor(() -> filter.getSupportFragmentManager().findFragmentByTag("datePicker") == null);
	}
}

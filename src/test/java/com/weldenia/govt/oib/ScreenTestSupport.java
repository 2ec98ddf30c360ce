/*
 * Static helpers the screen tests share to start screens under Robolectric, find fragment panes,
 * read list rows and dialogs, and tap them. Most readers first run the main looper through the
 * server support's idle, so that fragment transactions and posted work finish before a view is
 * looked up. waitForMenu polls through waitFor instead, because its rows arrive from a background
 * answer. Rows are read by asking the adapter for a fresh view at each position, so they reflect
 * the adapter's data rather than what is scrolled into sight. Dialog texts are gathered by walking
 * the view tree with texts.
 */
package com.weldenia.govt.oib;

import static com.weldenia.govt.oib.ServerTestSupport.idle;
import static com.weldenia.govt.oib.ServerTestSupport.waitFor;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weldenia.govt.oib.correspondence.OIBActivityCorrespondence;
import com.weldenia.govt.oib.folder_settings.OIBActivityFolderSettings;
import com.weldenia.govt.oibtablet.R;

import pl.polidea.sectionedlist.SectionListItem;

/** What the screen tests read and tap the same way: screens, panes, lists, dialogs and their texts. */
public class ScreenTestSupport {

	/** Starts the letters screen for filter as the sign-in does ("{}": the inbox). */
	public static ActivityController<OIBActivityCorrespondence> startLettersScreen(String filter) {
		// The filter travels as a JSON string under the extra strfilterJSONObj. The application
		// context is enough to address the activity class.
		return startLettersScreen(new Intent(RuntimeEnvironment.getApplication(), OIBActivityCorrespondence.class)
				.putExtra("strfilterJSONObj", filter));
	}

	/** Starts the letters screen with the intent the app made. */
	public static ActivityController<OIBActivityCorrespondence> startLettersScreen(Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// when the controller is returned.
		return Robolectric.buildActivity(OIBActivityCorrespondence.class, intent).setup();
	}

	/** Starts the folder settings screen as the menu does. */
	public static OIBActivityFolderSettings startFolderSettings() {
		// Unlike the letters screen, this returns the activity itself rather than its controller,
		// already set up and with no extras on its intent.
		return Robolectric.buildActivity(OIBActivityFolderSettings.class,
				new Intent(RuntimeEnvironment.getApplication(), OIBActivityFolderSettings.class)).setup().get();
	}

	/** Waits until the screen's sliding menu lists its rows and returns the menu. */
	public static ListView waitForMenu(Activity screen) throws InterruptedException {
		ListView menu = (ListView) screen.findViewById(R.id.list_main_menu);
		// The adapter is null until the menu is filled, so both checks are needed. An adapter with
		// no rows also counts as not ready.
		waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0);
		return menu;
	}

	/** Taps the menu row that shows name. */
	public static void clickMenuRow(ListView menu, String name) {
		ListAdapter adapter = menu.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, menu);
			// Section rows and plain rows keep their label in different views, so the item's type
			// picks which id to read.
			TextView text = (TextView) row.findViewById(adapter.getItem(i) instanceof SectionListItem ? R.id.menu_item_text : R.id.listTextView);
			// The match is exact and case-sensitive, and the loop stops at the first match, so a
			// duplicated label only ever taps the upper row.
			if (text.getText().toString().equals(name)) {
				menu.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no menu row " + name);
	}

	/** The view of the screen's fragment under tag, or null. */
	public static View view(FragmentActivity screen, String tag) {
		// Runs pending main-looper work first, so fragment transactions already committed are in
		// place before the lookup.
		idle();
		Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
		// Null both when no fragment has the tag and when the fragment has no view yet.
		return fragment == null ? null : fragment.getView();
	}

	/**
	 * The view must be a TextView; buttons qualify, being TextViews.
	 */
	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	public static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	/** The text of the view textId of each row of list. */
	public static List<String> rows(ListView list, int textId) {
		List<String> out = new ArrayList<String>();
		// Each row is built fresh from the adapter with no view to recycle, so every row is read,
		// not only those on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(text(list.getAdapter().getView(i, null, list), textId));
		}
		return out;
	}

	/** The letters of the list in pane (or of that list itself), each "subject on" or "subject off". */
	public static List<String> letterRows(View pane) {
		// The pane may itself be that list, because findViewById on a view also matches the view
		// itself.
		ListView list = (ListView) pane.findViewById(R.id.lvSubscriptions);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each entry joins the subject and the switch state; for example, a checked switch
			// gives "Property tax bills on".
			out.add(((TextView) row.findViewById(R.id.txtSubject)).getText() + " "
					+ (((ToggleButton) row.findViewById(R.id.tbSubscribe)).isChecked() ? "on" : "off"));
		}
		return out;
	}

	/** Taps the switch of the letter at position in the list in pane (or in that list itself). */
	public static void toggleLetter(View pane, int position) {
		ListView list = (ListView) pane.findViewById(R.id.lvSubscriptions);
		// The tap goes to a freshly built row view, so its effect shows only through the adapter's
		// data, which letterRows reads by rebuilding the rows.
		list.getAdapter().getView(position, null, list).findViewById(R.id.tbSubscribe).performClick();
	}

	/** The msgIds of the letters the list holds (without the pending row). */
	public static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A missing adapter yields an empty list instead of failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Null items, such as the pending row, are skipped. An item without msgId adds an
			// empty string.
			if (adapter.getItem(i) != null) {
				ids.add(((JSONObject) adapter.getItem(i)).optString("msgId"));
			}
		}
		return ids;
	}

	/** The day fromToday days from today as the letters list writes it. */
	public static String day(int fromToday) {
		// The pattern gives a two-digit day, the short month name in the default locale and a
		// four-digit year. day(6) is six days after the current date on the test machine's clock.
		return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.getDefault()));
	}

	/** The dialog of the screen's dialog fragment under tag. */
	public static Dialog dialog(FragmentActivity screen, String tag) {
		idle();
		// A tag with no fragment, or a fragment that is not a DialogFragment, fails here rather
		// than returning null.
		return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** Enters name in the name dialog and taps its Done. */
	public static void enterName(Dialog nameDialog, String name) {
		((EditText) nameDialog.findViewById(R.id.edtBox)).setText(name);
		// The text is set before the tap, so the dialog's Done reads the new name.
		nameDialog.findViewById(R.id.btnPositive).performClick();
	}

	/** Clicks the button labelled label of the confirmation now showing. */
	public static void answer(String label) {
		idle();
		// Only the most recently shown dialog is searched; an earlier one still open is not.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Buttons are matched by their label and not by their role, so this works whichever side
		// carries Yes. Positive is tried first.
		for (int id : new int[] { R.id.btnPositive, R.id.btnNegative }) {
			TextView button = (TextView) dialog.findViewById(id);
			if (button.getText().toString().equals(label)) {
				button.performClick();
				return;
			}
		}
		throw new AssertionError("no " + label + " button");
	}

	/** The text of the screen's message dialog shown under tag, or null. */
	public static String message(FragmentActivity screen, String tag) {
		idle();
		DialogFragment shown = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
		// Returns null when the fragment is gone or its dialog is not yet built. The trim drops
		// the newline that texts adds after the last line, giving for example "Information\nAlert
		// settings updated successfully.".
		return shown == null || shown.getDialog() == null ? null : texts(shown.getDialog().getWindow().getDecorView()).trim();
	}

	/** Clicks OK on the screen's message dialog now showing and returns its message. */
	public static String messageOk(FragmentActivity screen) {
		// The text is read first, so what is returned is what the dialog showed before OK.
		String message = message(screen, "messagedialog");
		((AlertDialog) dialog(screen, "messagedialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the OK tap posted, so the caller sees its effects.
		idle();
		return message;
	}

	/** The texts shown under view, one a line, buttons left out. */
	public static String texts(View view) {
		// Button extends TextView, so this check must come before the TextView one, or button
		// labels would be collected.
		if (view instanceof Button) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		String out = "";
		// The loop guard also covers views that are neither text nor group: they add an empty
		// string.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out += texts(((ViewGroup) view).getChildAt(i));
		}
		return out;
	}
}

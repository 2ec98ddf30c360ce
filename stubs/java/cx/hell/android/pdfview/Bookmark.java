/*
 * Stand-in for the PDF renderer, which is not rebuilt here: the last page of each document is kept
 * in the app's shared preferences, keyed by the document name.
 */
package cx.hell.android.pdfview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Store of the last page read per document name. Use as new Bookmark(ctx).open() ... close().
 */
public class Bookmark {
	private static final String PREFS_NAME = "pdf_bookmarks";
	private final Context context;
	private SharedPreferences prefs;

	public Bookmark(Context context) {
		this.context = context;
	}

	public Bookmark open() {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return this;
	}

	public void close() {
		prefs = null;
	}

	/**
	 * The last place stored for the document, or null when there is none.
	 */
	public BookmarkEntry getLast(String name) {
		if (!prefs.contains(name)) {
			return null;
		}
		return new BookmarkEntry(prefs.getInt(name, 0));
	}

	public void setLast(String name, BookmarkEntry entry) {
		prefs.edit().putInt(name, entry.page).commit();
	}
}

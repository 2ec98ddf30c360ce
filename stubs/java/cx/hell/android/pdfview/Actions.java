/*
 * Stand-in for the PDF renderer, which is not rebuilt here: maps the zoom buttons to the zoom
 * actions of the stand-in PagesView.
 */
package cx.hell.android.pdfview;

import android.content.SharedPreferences;

/**
 * Maps a button key to the action PagesView.doAction runs. Preferences "zoomPair" (clicks) and
 * "longZoomPair" (long clicks) switch a pair off with "0"; both default to "1" (on).
 */
public class Actions {
	public static final int ACTION_NONE = 0;
	public static final int ZOOM_IN = 1;
	public static final int ZOOM_OUT = 2;
	public static final int LONG_ZOOM_IN = 3;
	public static final int LONG_ZOOM_OUT = 4;

	public static final int ZOOM_DOWN_KEY = 1000000;
	public static final int ZOOM_UP_KEY = 1000001;
	public static final int LONG_ZOOM_DOWN_KEY = 1000002;
	public static final int LONG_ZOOM_UP_KEY = 1000003;

	private final boolean zoomPair;
	private final boolean longZoomPair;

	public Actions(SharedPreferences options) {
		zoomPair = Options.getIntFromString(options, "zoomPair", 1) != 0;
		longZoomPair = Options.getIntFromString(options, "longZoomPair", 1) != 0;
	}

	/**
	 * The action for a button key, ACTION_NONE for an unknown key or a pair switched off.
	 */
	public int getAction(int key) {
		switch (key) {
		case ZOOM_DOWN_KEY:
			return zoomPair ? ZOOM_OUT : ACTION_NONE;
		case ZOOM_UP_KEY:
			return zoomPair ? ZOOM_IN : ACTION_NONE;
		case LONG_ZOOM_DOWN_KEY:
			return longZoomPair ? LONG_ZOOM_OUT : ACTION_NONE;
		case LONG_ZOOM_UP_KEY:
			return longZoomPair ? LONG_ZOOM_IN : ACTION_NONE;
		default:
			return ACTION_NONE;
		}
	}
}

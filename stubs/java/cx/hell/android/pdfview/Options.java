/*
 * Stand-in for the PDF renderer, which is not rebuilt here: the colour modes of the page view and
 * the parsing of number preferences stored as text.
 */
package cx.hell.android.pdfview;

import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * Colour-mode helpers. Modes: 0 black on white, 1 white on black, 2 and 3 the same in grey,
 * 4 black on cream, 5 green on black, 6 red on black. Preference "colorMode" (text, default "0").
 */
public class Options {
	private static final int[] FORE_COLORS = { Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK, Color.GREEN, Color.RED };
	private static final int[] BACK_COLORS = { Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK, 0xFFFFF8DC, Color.BLACK, Color.BLACK };
	private static final boolean[] GRAY = { false, false, true, true, false, true, true };

	public static int getColorMode(SharedPreferences options) {
		int mode = getIntFromString(options, "colorMode", 0);
		return mode >= 0 && mode < FORE_COLORS.length ? mode : 0;
	}

	public static int getForeColor(int colorMode) {
		return FORE_COLORS[colorMode];
	}

	public static int getBackColor(int colorMode) {
		return BACK_COLORS[colorMode];
	}

	public static boolean isGray(int colorMode) {
		return GRAY[colorMode];
	}

	/**
	 * Reads a number stored as text; a missing or non-numeric value gives the default.
	 */
	public static int getIntFromString(SharedPreferences options, String key, int defaultValue) {
		try {
			return Integer.parseInt(options.getString(key, Integer.toString(defaultValue)));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}

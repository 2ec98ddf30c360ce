/*
 * Stand-in for the PDF renderer, which is not rebuilt here: it reads the document and tells only
 * whether it is a valid PDF (a "%PDF-" header and a "%%EOF" trailer), whether it is locked (an
 * "/Encrypt" entry) and how many pages it has (the "/Type /Page" objects). Nothing is rendered.
 */
package cx.hell.android.lib.pdf;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.weldenia.govt.oib.utils.OIB;

/**
 * A PDF document opened through a file descriptor.
 */
public class PDF {
	private static String TAG = PDF.class.getSimpleName();

	/**
	 * "/Type /Page" but not "/Type /Pages".
	 */
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	private boolean valid = false;
	private boolean invalidPassword = false;
	private int pageCount = 0;

	/**
	 * Reads the whole document from the start of the descriptor. The descriptor stays open: it
	 * belongs to the caller's memory file.
	 *
	 * @param box the page box to use; the stand-in does not render, so it is not used
	 */
	public PDF(FileDescriptor fd, int box) {
		if (fd == null) {
			return;
		}
		try {
			FileInputStream in = new FileInputStream(fd);
			in.getChannel().position(0);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				bytes.write(buf, 0, len);
			}
			String text = new String(bytes.toByteArray(), "ISO-8859-1");
			boolean wellFormed = text.startsWith("%PDF-") && text.contains("%%EOF");
			invalidPassword = wellFormed && text.contains("/Encrypt");
			valid = wellFormed && !invalidPassword;
			if (valid) {
				// Counts page objects in the raw bytes, so pages kept inside compressed object
				// streams (PDF 1.5 and later) are not counted, unlike a renderer that reads the
				// page tree.
				Matcher m = PAGE.matcher(text);
				while (m.find()) {
					pageCount++;
				}
			}
		} catch (IOException e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * True when the document is locked with a password, which the stand-in cannot open.
	 */
	public boolean isInvalidPassword() {
		return invalidPassword;
	}

	public int getPageCount() {
		return pageCount;
	}
}

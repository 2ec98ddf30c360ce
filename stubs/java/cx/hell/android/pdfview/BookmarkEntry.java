/*
 * Stand-in for the PDF renderer, which is not rebuilt here: a bookmark holds only the page.
 */
package cx.hell.android.pdfview;

/**
 * A place in a document: its 0-based page.
 */
public class BookmarkEntry {
	public final int page;

	public BookmarkEntry(int page) {
		this.page = page;
	}
}

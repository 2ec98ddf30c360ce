/*
 * Stand-in for the PDF renderer, which is not rebuilt here: the pages provider only hands the
 * page count of the document to the page view and keeps the render settings it is given.
 */
package cx.hell.android.pdfview;

import android.app.Activity;

import cx.hell.android.lib.pdf.PDF;

/**
 * Source of the pages of one document for PagesView.
 */
public class PDFPagesProvider {
	private final PDF pdf;
	/**
	 * Setters only store these; nothing reads them, whereas the renderer's provider draws and
	 * caches pages with them.
	 */
	private boolean gray;
	private boolean omitImages;
	private boolean renderAhead;
	private int extraCache = 0;

	public PDFPagesProvider(Activity activity, PDF pdf, boolean gray, boolean omitImages, boolean renderAhead) {
		this.pdf = pdf;
		this.gray = gray;
		this.omitImages = omitImages;
		this.renderAhead = renderAhead;
	}

	public int getPageCount() {
		return pdf.getPageCount();
	}

	public void setGray(boolean gray) {
		this.gray = gray;
	}

	/**
	 * @param extraCache extra bytes the renderer may use for cached pages
	 */
	public void setExtraCache(int extraCache) {
		this.extraCache = extraCache;
	}

	public void setOmitImages(boolean omitImages) {
		this.omitImages = omitImages;
	}

	public void setRenderAhead(boolean renderAhead) {
		this.renderAhead = renderAhead;
	}
}

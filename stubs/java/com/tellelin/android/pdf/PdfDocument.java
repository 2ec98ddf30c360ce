/*
 * Stand-in for the PDF renderer, which is not rebuilt here: the document only reads the file and
 * counts its pages as the stand-in cx.hell.android.lib.pdf.PDF does; it renders no page.
 */
package com.tellelin.android.pdf;

import java.io.FileInputStream;
import java.io.IOException;

import com.weldenia.govt.oib.utils.OIB;

import cx.hell.android.lib.pdf.PDF;

/**
 * A PDF file opened by name. An unreadable, invalid or locked file has no pages.
 */
public class PdfDocument implements CodecDocument {
	private static String TAG = PdfDocument.class.getSimpleName();

	private final int pageCount;

	private PdfDocument(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * @param password not used: a locked file is not opened
	 */
	public static PdfDocument openDocument(String fileName, String password) {
		int pageCount = 0;
		try {
			FileInputStream in = new FileInputStream(fileName);
			try {
				pageCount = new PDF(in.getFD(), 0).getPageCount();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			OIB.showLog(TAG, "Exception::" + e);
		}
		return new PdfDocument(pageCount);
	}

	public int getPageCount() {
		return pageCount;
	}

	/**
	 * No page is rendered by the stand-in, so there is none to give.
	 */
	public CodecPage getPage(int index) {
		return null;
	}
}

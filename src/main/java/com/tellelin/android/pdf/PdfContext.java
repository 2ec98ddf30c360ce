/*
 * Implements the codec context for PDF by opening documents through PdfDocument with a file name
 * and a password.
 */
package com.tellelin.android.pdf;

import android.content.ContentResolver;

public class PdfContext implements CodecContext
{
    static {
        // Runs when the class is first initialized, so the native library is loaded before any
        // document can be opened through this class.
        VuDroidLibraryLoader.load();
    }

    public void setContentResolver(ContentResolver contentResolver)
    {
    }

    public PdfDocument openDocument(String fileName, String password)
    {
        return PdfDocument.openDocument(fileName, password);
    }

	@Override
	public PdfDocument openDocument(String fileName) {
		return null;
	}

}

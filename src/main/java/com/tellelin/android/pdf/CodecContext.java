/*
 * Abstracts a decoder that opens documents by file name and can be given a content resolver.
 */
package com.tellelin.android.pdf;

import android.content.ContentResolver;

public interface CodecContext
{
    void setContentResolver(ContentResolver contentResolver);

    CodecDocument openDocument(String fileName);
}

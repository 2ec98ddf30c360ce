/*
 * Exposes a decoded document's page count and its pages by index.
 */
package com.tellelin.android.pdf;

public interface CodecDocument
{
    int getPageCount();

    CodecPage getPage(int index);
}

/*
 * Describes a page's size and decode status, waiting for decoding and rendering a slice of the
 * page into a bitmap.
 */
package com.tellelin.android.pdf;

import android.graphics.Bitmap;
import android.graphics.RectF;

public interface CodecPage
{
    int getWidth();

    int getHeight();

    void waitForDecode();

    Bitmap renderBitmap(int width, int height, RectF pageSliceBounds);

    boolean isDecoding();
}

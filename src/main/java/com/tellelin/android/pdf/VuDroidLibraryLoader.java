/*
 * Loads the native vudroid library behind a static flag, so calls after the first successful load
 * return without loading again.
 */
package com.tellelin.android.pdf;

import com.weldenia.govt.oib.utils.OIB;

public class VuDroidLibraryLoader
{

    private static String TAG = VuDroidLibraryLoader.class.getSimpleName();

    /**
     * Set only after loadLibrary returns, so if loading throws, the flag stays false and the next
     * call tries again.
     */
    private static boolean alreadyLoaded;

    public static void load()
    {
        try
        {
            if (!alreadyLoaded)
            {
                System.loadLibrary("vudroid");
                alreadyLoaded = true;
            }

        }
        catch (Exception e)
        {
            OIB.showFilteredLog(TAG, "exception loading file");
        }
    }
}

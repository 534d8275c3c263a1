/*
 * Passes debug and verbose messages to Android's Log under the given tag.
 */
package com.norvario.core.error;

import android.util.Log;

public class OCVLog
{
    public static void d(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void v(String tag, String message)
    {
        Log.v(tag, message);
    }
}

/*
 * Stand-in for the Places SDK (a Google server and its place picker screen): the picker is the
 * intent that IntentBuilder builds; its result intent carries the picked place's coordinates.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places
{
    private static String apiKey;

    public static void initialize(Context context, String key)
    {
        apiKey = key;
    }

    public static PlacesClient createClient(Context context)
    {
        if (apiKey == null)
        {
            throw new IllegalStateException("Places must be initialized first");
        }
        return new PlacesClient();
    }
}

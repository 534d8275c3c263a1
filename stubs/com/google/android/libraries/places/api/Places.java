/*
 * Stand-in for the Places SDK (a Google server and its place picker screen): the picker is the
 * intent that IntentBuilder builds; its result intent carries the picked place's coordinates.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places
{
    public static void initialize(Context context, String key)
    {
    }

    public static PlacesClient createClient(Context context)
    {
        return new PlacesClient();
    }
}

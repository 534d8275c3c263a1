/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services on a device): keeps
 * the map state that the app sets and reads, and draws nothing.
 */
package com.google.android.gms.maps.model;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A map style, the JSON text of a raw resource.
 */
public final class MapStyleOptions
{
    public final String json;

    public MapStyleOptions(String json)
    {
        this.json = json;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId)
    {
        try (InputStream in = context.getResources().openRawResource(resourceId))
        {
            return new MapStyleOptions(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e)
        {
            throw new IllegalArgumentException(e);
        }
    }
}

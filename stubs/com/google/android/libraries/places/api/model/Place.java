/*
 * Stand-in for the Places SDK (a Google server and its place picker screen): the picker is the
 * intent that IntentBuilder builds; its result intent carries the picked place's coordinates.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place
{
    public enum Field
    {
        LAT_LNG
    }

    private final LatLng latLng;

    public Place(LatLng latLng)
    {
        this.latLng = latLng;
    }

    public LatLng getLatLng()
    {
        return latLng;
    }
}

/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services on a device): keeps
 * the map state that the app sets and reads, and draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a GoogleMap, with its position, title and icon.
 */
public final class Marker
{
    private final List<Marker> map;
    private final MarkerOptions options;

    /**
     * A marker of options on a map that holds its markers in map.
     */
    public Marker(List<Marker> map, MarkerOptions options)
    {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition()
    {
        return options.position;
    }

    public String getTitle()
    {
        return options.title;
    }

    public BitmapDescriptor getIcon()
    {
        return options.icon;
    }

    public void hideInfoWindow()
    {
    }

    public void remove()
    {
        map.remove(this);
    }
}

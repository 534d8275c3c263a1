/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services on a device): keeps
 * the map state that the app sets and reads, and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection
{
    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion)
    {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion()
    {
        return visibleRegion;
    }
}

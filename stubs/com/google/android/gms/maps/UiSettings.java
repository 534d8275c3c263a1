/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services on a device): keeps
 * the map state that the app sets and reads, and draws nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings
{
    private boolean myLocationButtonEnabled = true, mapToolbarEnabled = true, allGesturesEnabled = true;

    public boolean isMyLocationButtonEnabled()
    {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled)
    {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMapToolbarEnabled()
    {
        return mapToolbarEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled)
    {
        mapToolbarEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled)
    {
        allGesturesEnabled = enabled;
    }
}

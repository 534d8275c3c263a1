/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services on a device): keeps
 * the map state that the app sets and reads, and draws nothing.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback
{
    void onMapReady(GoogleMap googleMap);
}

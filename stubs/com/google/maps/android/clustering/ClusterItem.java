/*
 * Stand-in for the Google Maps clustering utility (it draws on the Google Maps SDK, a renderer that
 * needs Google Play services on a device): every item is drawn as its own marker.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem
{
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}

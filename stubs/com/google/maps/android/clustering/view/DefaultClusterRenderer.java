/*
 * Stand-in for the Google Maps clustering utility (it draws on the Google Maps SDK, a renderer that
 * needs Google Play services on a device): every item is drawn as its own marker.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

/**
 * Draws an item as a plain marker; a subclass sets the marker's look before it is drawn.
 */
public class DefaultClusterRenderer<T extends ClusterItem>
{
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager)
    {
    }

    public void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions)
    {
    }
}

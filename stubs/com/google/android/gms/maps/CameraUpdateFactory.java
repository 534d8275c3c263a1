/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services on a device): keeps
 * the map state that the app sets and reads, and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory
{
    public static CameraUpdate newLatLng(LatLng latLng)
    {
        return new CameraUpdate(from -> new CameraPosition(latLng, from.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom)
    {
        return new CameraUpdate(from -> new CameraPosition(latLng, zoom));
    }

    /**
     * Centres the bounds at the largest zoom whose visible region (GoogleMap.getProjection) holds
     * them.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding)
    {
        double span = Math.max(Math.max(bounds.northeast.longitude - bounds.southwest.longitude,
                2 * (bounds.northeast.latitude - bounds.southwest.latitude)), 1e-6);
        float zoom = (float) Math.min(21, Math.floor(Math.log(360 / span) / Math.log(2)));
        return new CameraUpdate(from -> new CameraPosition(bounds.getCenter(), zoom));
    }
}

/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services on a device): keeps
 * the map state that the app sets and reads, and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move: the position it gives from the one before.
 */
public final class CameraUpdate
{
    interface Move
    {
        CameraPosition apply(CameraPosition from);
    }

    final Move move;

    CameraUpdate(Move move)
    {
        this.move = move;
    }
}

package com.norvario.core.base.coordinators;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Pair;

import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;

/**
 * The device's last known location, from Android's LocationManager.
 */
public class LocationCoordinator extends Coordinator
{
    private Pair<Double, Double> latLon;

    public LocationCoordinator(CoordinatorActivity activity)
    {
        super(activity);
    }

    /**
     * The newest location any enabled provider knows, or null; it is kept for getLatLon.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation()
    {
        LocationManager manager = (LocationManager) mAct.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try
        {
            for (String provider : manager.getProviders(true))
            {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime()))
                {
                    best = location;
                }
            }
        } catch (SecurityException e)
        {
            return null;
        }
        if (best != null)
        {
            latLon = new Pair<>(best.getLatitude(), best.getLongitude());
        }
        return best;
    }

    /**
     * Latitude and longitude of the last location found, or null.
     */
    public Pair<Double, Double> getLatLon()
    {
        return latLon;
    }
}

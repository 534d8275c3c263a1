/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services on a device): keeps
 * the map state that the app sets and reads, and draws nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Hands out its one GoogleMap through getMapAsync, posted as on a phone.
 */
public class MapView extends FrameLayout
{
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void getMapAsync(final OnMapReadyCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState)
    {
    }

    public void onStart()
    {
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onStop()
    {
    }

    public void onDestroy()
    {
    }
}

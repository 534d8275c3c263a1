/*
 * Stand-in for the Google Maps clustering utility (it draws on the Google Maps SDK, a renderer that
 * needs Google Play services on a device): every item is drawn as its own marker.
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps its items; cluster() draws each as a marker through the renderer. As the map's listener
 * it re-draws when the camera is idle and hands a tapped marker's item to the item listeners.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener
{
    public interface OnClusterItemClickListener<T extends ClusterItem>
    {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem>
    {
        void onClusterItemInfoWindowClick(T item);
    }

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private final Map<Marker, T> markers = new HashMap<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterItemClickListener<T> itemClickListener;
    private OnClusterItemInfoWindowClickListener<T> infoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map)
    {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer)
    {
        this.renderer = renderer;
    }

    public void addItem(T item)
    {
        items.add(item);
    }

    public void clearItems()
    {
        items.clear();
    }

    public void cluster()
    {
        for (Marker marker : markers.keySet())
        {
            marker.remove();
        }
        markers.clear();
        for (T item : items)
        {
            MarkerOptions options = new MarkerOptions().position(item.getPosition()).title(item.getTitle());
            renderer.onBeforeClusterItemRendered(item, options);
            markers.put(map.addMarker(options), item);
        }
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener)
    {
        itemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener)
    {
        infoWindowClickListener = listener;
    }

    @Override
    public void onCameraIdle()
    {
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        T item = markers.get(marker);
        return item != null && itemClickListener != null && itemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        T item = markers.get(marker);
        if (item != null && infoWindowClickListener != null)
        {
            infoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }
}

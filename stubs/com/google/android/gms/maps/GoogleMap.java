/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services on a device): keeps
 * the map state that the app sets and reads, and draws nothing.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map type, camera, markers and listeners. A camera move calls the camera-move listener
 * and then, posted, the camera-idle listener. clickMarker and clickInfoWindow do what a person's
 * tap on a marker or its info window does.
 */
public class GoogleMap
{
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapLoadedCallback
    {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener
    {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener
    {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraIdleListener
    {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener
    {
        void onCameraMove();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean indoorEnabled, buildingsEnabled, myLocationEnabled;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;

    public int getMapType()
    {
        return mapType;
    }

    public void setMapType(int type)
    {
        mapType = type;
    }

    public boolean isIndoorEnabled()
    {
        return indoorEnabled;
    }

    public void setIndoorEnabled(boolean enabled)
    {
        indoorEnabled = enabled;
    }

    public boolean isBuildingsEnabled()
    {
        return buildingsEnabled;
    }

    public void setBuildingsEnabled(boolean enabled)
    {
        buildingsEnabled = enabled;
    }

    public boolean isMyLocationEnabled()
    {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled)
    {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings()
    {
        return uiSettings;
    }

    public CameraPosition getCameraPosition()
    {
        return camera;
    }

    public void moveCamera(CameraUpdate update)
    {
        camera = update.move.apply(camera);
        if (cameraMoveListener != null)
        {
            cameraMoveListener.onCameraMove();
        }
        handler.post(() -> {
            if (cameraIdleListener != null)
            {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    public void animateCamera(CameraUpdate update)
    {
        // Jumps at once here, whereas the real animateCamera moves the camera over time.
        moveCamera(update);
    }

    /**
     * The region around the camera: 360 / 2^zoom degrees of longitude, half that of latitude.
     */
    public Projection getProjection()
    {
        // Worked from the zoom alone, unlike the real projection, which depends on the map view's
        // size. At zoom 10 the region spans about 0.35 degrees of longitude.
        double lng = 180 / Math.pow(2, camera.zoom), lat = lng / 2;
        LatLng target = camera.target;
        return new Projection(new VisibleRegion(new LatLngBounds(
                new LatLng(Math.max(-90, target.latitude - lat), target.longitude - lng),
                new LatLng(Math.min(90, target.latitude + lat), target.longitude + lng))));
    }

    public boolean setMapStyle(MapStyleOptions style)
    {
        // Applies nothing and always returns true, whereas the real method returns false when it
        // can't parse the style.
        return true;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback)
    {
        // Fires on the next main-looper turn, whereas the real callback waits until the map has
        // rendered.
        handler.post(callback::onMapLoaded);
    }

    public void clear()
    {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    /**
     * The markers on the map now.
     */
    public List<Marker> getMarkers()
    {
        return new ArrayList<>(markers);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener)
    {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
    {
        infoWindowClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener)
    {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener)
    {
        cameraMoveListener = listener;
    }

    public void clickMarker(Marker marker)
    {
        if (markerClickListener != null)
        {
            markerClickListener.onMarkerClick(marker);
        }
    }

    public void clickInfoWindow(Marker marker)
    {
        if (infoWindowClickListener != null)
        {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}

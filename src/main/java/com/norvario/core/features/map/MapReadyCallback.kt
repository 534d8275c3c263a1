package com.norvario.core.features.map

import android.annotation.SuppressLint
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.norvario.core.R

class MapReadyCallback(private val fragment: MapViewFragment2) : OnMapReadyCallback{
    /**
     * setMyLocationEnabled is only reached after requestPermissionWithForce(41) returns true, so
     * the missing-permission lint check is suppressed.
     */
    @SuppressLint("MissingPermission")
    override fun onMapReady(map: GoogleMap) {
        if (fragment.nightMode) {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                    fragment.mAct, R.raw.style_json))
        }

        // turn on location if possible
        if (fragment.mAct.permissionCoordinator.requestPermissionWithForce(41)) {
            map.setMyLocationEnabled(true)
        }

        var bounds: LatLngBounds = map.getProjection().getVisibleRegion().latLngBounds
        // Every camera move reloads the radar image for the bounds visible at that moment; radar
        // must already be non-null or this throws.
        map.setOnCameraMoveListener {
            Glide.with(fragment.mAct).load(fragment.getRadarUrl(map.projection.visibleRegion.latLngBounds)).into(fragment.radar!!)
        }
        // Center the camera on the visible region at zoom 12
        bounds = map.projection.visibleRegion.latLngBounds
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.center, 12f))

        // load current radar, this will be replaced every time the camera moves because of the camera move listener above
        Glide.with(fragment.mAct).load(fragment.getRadarUrl(map.projection.visibleRegion.latLngBounds)).into(fragment.radar!!)
    }
}

/*
 * Styles single pins on a clustered Google Map. Before each pin's marker is drawn, the pin's type
 * is looked up by name in the OCVMap and turned into a bitmap icon, and the pin's name becomes the
 * marker title. Clusters keep DefaultClusterRenderer's look.
 */
package com.norvario.core.features.map

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.norvario.core.models.OCVMap

/**
 * Draws each pin with the marker of its pin type and its name as the title.
 */
class CustomClusterRenderer(
    private val context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<OCVMap.Pin>,
    private val ocvMap: OCVMap
) : DefaultClusterRenderer<OCVMap.Pin>(context, map, clusterManager) {

    override fun onBeforeClusterItemRendered(item: OCVMap.Pin, markerOptions: MarkerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
            OCVMap.PinType.getMarker(ocvMap.getPinType(item.pinTypeName), context.resources)))
            .title(item.name)
    }
}
